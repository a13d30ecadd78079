/*
 * Writers are used in order: create names and opens the output, write adds each entry from a name
 * and its full bytes, and close finishes the archive.
 */
package draretro.util.archive.write;

public interface ArchiveWriter {
    void                                    create                              ( String name ) throws Exception;
    String                                  getName                             (             );
    void                                    write                               ( String entryName, byte[] entryData ) throws Exception;
    void                                    close                               (             ) throws Exception;
}
