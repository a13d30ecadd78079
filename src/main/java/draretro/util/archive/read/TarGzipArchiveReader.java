/*
 * Reads gzip-compressed tar archives by handing TarArchiveReader a GZIPInputStream over the
 * buffered file stream.
 */
package draretro.util.archive.read;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;

public class TarGzipArchiveReader extends TarArchiveReader {

    @Override
    protected InputStream getInputStream(File handle) {
        InputStream fileStream = null;
        try {
            fileStream = super.getInputStream(handle);
            // GZIPInputStream reads and checks the gzip header as soon as it is built, so a file
            // that is not gzip fails here and its stream is closed.
            return new GZIPInputStream(new BufferedInputStream(fileStream));
        } catch ( Exception e ){
            IOUtils.closeQuietly(fileStream);
            throw new IllegalStateException(e);
        }
    }
}
