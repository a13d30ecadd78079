package draretro.util.archive.read;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.hadoop.io.compress.bzip2.CBZip2InputStream;

/**
 * Reads .tar.bz2 by decompressing the file stream before the tar layer parses it.
 */
public class TarBzip2ArchiveReader extends TarArchiveReader {

    @Override
    protected InputStream getInputStream(File handle) {
        InputStream tempStream = null;
        try {
            tempStream = super.getInputStream(handle);
            // skip the two-byte "BZ" header, which the bzip2 stream does not expect
            tempStream.read();
            tempStream.read();
            return new CBZip2InputStream(new BufferedInputStream(tempStream));
        } catch ( Exception e ){
            IOUtils.closeQuietly(tempStream);
            // Unchecked so the tar iterator constructor can call this.
            throw new IllegalStateException(e);
        }
    }
}
