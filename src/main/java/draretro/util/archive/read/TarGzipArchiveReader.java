package draretro.util.archive.read;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Reads .tar.gz; GZIPInputStream reads the gzip header when constructed, so a bad header fails
 * here.
 */
public class TarGzipArchiveReader extends TarArchiveReader {

    @Override
    protected InputStream getInputStream(File handle) {
        try {
            return new GZIPInputStream(new BufferedInputStream(super.getInputStream(handle)));
        } catch ( Exception e ){
            throw new IllegalStateException(e);
        }
    }
}
