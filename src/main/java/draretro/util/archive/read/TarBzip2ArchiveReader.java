/*
 * Reads bzip2-compressed tar archives by overriding getInputStream, so the tar parsing in
 * TarArchiveReader reads from a bzip2 decompressor layered over the file.
 */
package draretro.util.archive.read;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.hadoop.io.compress.bzip2.CBZip2InputStream;

public class TarBzip2ArchiveReader extends TarArchiveReader {

    @Override
    protected InputStream getInputStream(File handle) {
        InputStream fileStream = null;
        try {
            fileStream = super.getInputStream(handle);
            // skip the two-byte "BZ" header, which the bzip2 stream does not expect
            fileStream.read();
            fileStream.read();
            // The header bytes are read from the raw file stream before buffering is added, so
            // exactly those two bytes are consumed.
            return new CBZip2InputStream(new BufferedInputStream(fileStream));
        } catch ( Exception e ){
            // If the header reads or decompressor setup fail, the opened file is closed before the
            // unchecked rethrow.
            IOUtils.closeQuietly(fileStream);
            throw new IllegalStateException(e);
        }
    }
}
