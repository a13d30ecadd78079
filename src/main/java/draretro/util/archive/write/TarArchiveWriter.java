/*
 * Writes a tar archive: create opens the output through getOutputStream, which subclasses override
 * to add compression, and wraps it in a tar stream; write then adds one entry at a time, and close
 * finishes the archive.
 */
package draretro.util.archive.write;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarOutputStream;

public class TarArchiveWriter implements ArchiveWriter {
    // PUBLIC METHODS
    
    @Override
    public final void               create                      ( String fileName ) throws Exception
    {
        _name = fileName;
        _tarFile = new TarOutputStream(getOutputStream(_name));
    }
    
    @Override
    public final String             getName                     (             )                               {return _name;}
    
    @Override
    public final void               write                       ( String entryName, byte[] entryData ) throws Exception {
        // Each entry gets mode 0444, read-only for owner, group and others, and user and group id
        // 0; the size is set before putNextEntry because the tar header records it.
        TarEntry entry = new TarEntry(entryName);
        entry.setSize(entryData.length);
        entry.setMode(0444);
        entry.setIds(0, 0);
        _tarFile.putNextEntry(entry);
        _tarFile.write(entryData);
        _tarFile.closeEntry();
    }
  
    @Override 
    public final void               close                       (             ) throws Exception
    {
        // Closing the tar stream also closes any compressor and the file beneath it; a failure to
        // write the trailer is thrown to the caller.
        _tarFile.close();
    }
    
    protected OutputStream           getOutputStream            ( String fileName ) throws Exception 
    {
        // The file stream is buffered here, beneath any compressor a subclass adds on top.
        return new BufferedOutputStream(new FileOutputStream(fileName));
    }
    
    // PRIVATE DATA
    
    private TarOutputStream _tarFile;
    private String          _name;
}
