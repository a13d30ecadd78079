/*
 * Readers are bound to a file by create, then iterated to yield its entries as ArchiveItem
 * objects.
 */
package draretro.util.archive.read;

public interface ArchiveReader extends Iterable<ArchiveItem> {
    void                                    create                              ( String name ) throws Exception;
    String                                  getName                             (             );
    
}
