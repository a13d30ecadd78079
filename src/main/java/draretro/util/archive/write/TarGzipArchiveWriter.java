/*
 * Writes gzip-compressed tar archives by wrapping the parent's buffered file stream in a
 * GZIPOutputStream.
 */
package draretro.util.archive.write;

import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class TarGzipArchiveWriter extends TarArchiveWriter {
    @Override
    protected OutputStream      getOutputStream         ( String fileName ) throws Exception
    {
        return new GZIPOutputStream(super.getOutputStream(fileName));
    }
}
