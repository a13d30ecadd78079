package draretro.util.archive.write;

import java.io.File;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

public class ZipArchiveWriter implements ArchiveWriter {
    @Override
    public void create(String name) throws Exception {
        _name = name;
        _zipFile = new ZipOutputStream(new File(_name));
        // java.util.zip, which ZipArchiveReader uses, reads entry names as UTF-8.
        _zipFile.setEncoding("UTF-8");
    }
    
    @Override
    public String getName()                                                                                             {return _name;}

    //REV which is it?: "/" or "\\"?
    @Override
    public void write(String entryName, byte[] entryData) throws Exception {
        // Entry names are stored exactly as given.
        ZipEntry entry = new ZipEntry(entryName);
        entry.setSize(entryData.length);
        // No closeEntry here; the next putNextEntry or close finishes the open entry.
        _zipFile.putNextEntry(entry);
        _zipFile.write(entryData);
    }

    @Override
    public void close() throws Exception {
        // Closing finishes the archive; without it the zip is incomplete, so a failure here is
        // thrown to the caller.
        _zipFile.close();
    }

    private ZipOutputStream _zipFile;
    private String _name;
}
