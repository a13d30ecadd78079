/*
 * Writes bzip2-compressed tar archives by layering a bzip2 compressor over the buffered file
 * stream after writing two header bytes.
 */
package draretro.util.archive.write;

import java.io.OutputStream;

import org.apache.tools.bzip2.CBZip2OutputStream;

public class TarBzip2ArchiveWriter extends TarArchiveWriter {
    @Override
    protected OutputStream      getOutputStream         ( String fileName ) throws Exception
    {
        OutputStream parentStream = super.getOutputStream(fileName);
        // the bzip2 stream does not write the "BZ" header itself
        parentStream.write('B');
        parentStream.write('Z');
        // The header bytes go to the buffered file stream, ahead of all compressed data.
        return new CBZip2OutputStream(parentStream);
    }
}
