/*
 * Holds one archive entry as its name and full byte content; the array passed in is stored and
 * returned as is, not copied.
 */
package draretro.util.archive.read;

public class ArchiveItem {
    public                      ArchiveItem         ( String name, byte[] data )    {_name = name; _data = data;}
    public byte[]               getData             (                       )       {return _data;}
    public String               getName             (                       )       {return _name;}
    
    private final String        _name;
    private final byte[]        _data;
}
