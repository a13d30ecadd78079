/*
 * Reads a plain tar file entry by entry: create checks that the file is readable and stores it,
 * and each call to iterator opens a fresh stream on it through getInputStream, which subclasses
 * override to put a decompressor in front. hasNext advances past directory entries to the next
 * file entry and keeps it pending, and next copies that entry's bytes into memory and clears it,
 * so callers alternate hasNext and next. The stream is closed quietly when the archive ends, when
 * hasNext or next fails, and on remove.
 */
package draretro.util.archive.read;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.apache.commons.io.IOUtils;
import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarInputStream;

public class TarArchiveReader implements ArchiveReader {

    //
    // PUBLIC METHODS
    //

    @Override
    public final Iterator<ArchiveItem> iterator() {
        // Every call builds a new iterator with its own stream, so the archive can be walked more
        // than once, each walk starting at its first entry.
        return new TarArchiveIterator();
    }
    
    @Override
    public final void                           create                              ( String name ) throws Exception
    {
        // Only readability is checked here and the file is not opened until iterator is called, so
        // create must run before iterator or getName.
        _handle = new File(name);
        if (!_handle.canRead()) {
            throw new IllegalStateException("file \"" + name + "\" does not exist, or is not readable");
        }
    }
    
    /**
     * Returns the absolute path of the file stored by create.
     */
    @Override
    public final String                         getName                             (             )                               {return _handle.getAbsolutePath();}

    //
    // PROTECTED METHODS
    //
     
    protected InputStream getInputStream(File handle) {
        // Subclasses override this to wrap the raw file stream in a decompressor; a missing file
        // is rethrown unchecked because Iterator methods cannot declare checked exceptions.
        try {
            return new FileInputStream(handle);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
    
    //
    // INNER CLASSES
    //
    
    private class TarArchiveIterator implements Iterator<ArchiveItem> {
        public TarArchiveIterator() {
            // The tar stream reads from whatever getInputStream returns, so a subclass's
            // decompressor sits between the file and the tar parser.
            _archiveStream = new TarInputStream(getInputStream(_handle));
            // No entry is pending until hasNext finds one.
            _currentEntry = null;
        }
        
        

        @Override
        public boolean hasNext() {
            // An entry found by an earlier call stays pending until next takes it, so a second
            // call skips nothing.
            if( null != _currentEntry ){
                return true;
            }
            try {

                boolean result = true;
                boolean keepGoing = true;
                
                // advance to the next non-directory entry, closing the stream at the end
                while( keepGoing ) {
                    _currentEntry = _archiveStream.getNextEntry();
                    // A null entry marks the end of the archive.
                    if( null == _currentEntry ){
                        IOUtils.closeQuietly(_archiveStream);
                        keepGoing = false;
                        result = false;
                    } else {
                        // Directory entries make the loop run again; for entries dir/ then
                        // dir/a.txt, one hasNext call reads both and leaves dir/a.txt pending.
                        if ( ! _currentEntry.isDirectory() ) {
                            keepGoing = false;
                            result = true;
                        }
                    }
                }
                
                return result;
            } catch ( Exception e ) {
                // A read failure closes the stream and is rethrown unchecked, since hasNext cannot
                // declare checked exceptions.
                IOUtils.closeQuietly(_archiveStream);
                throw new IllegalStateException(e);
            }
        }

        @Override
        public ArchiveItem next() {
            // Reached when next comes without a hasNext since the last next, or after hasNext
            // returned false.
            if( null == _currentEntry ){
                // The stream is closed before throwing, so this iteration cannot be resumed.
                IOUtils.closeQuietly(_archiveStream);
                throw new NoSuchElementException();
            }
            try {
                String itemName = _currentEntry.getName();
                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                // copyEntryContents copies the current entry's bytes into the buffer, so the whole
                // entry is held in memory at once.
                _archiveStream.copyEntryContents(byteBuffer);
                ArchiveItem result = new ArchiveItem(itemName, byteBuffer.toByteArray());
                // Clearing the pending entry makes the next hasNext advance the stream instead of
                // reporting the same entry again.
                _currentEntry = null;
                return result;
            } catch (Exception e) {
                IOUtils.closeQuietly(_archiveStream);
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void remove() {
            // The stream is closed before the unsupported-operation error, which ends this
            // iteration.
            IOUtils.closeQuietly(_archiveStream);
            throw new UnsupportedOperationException();
        }

        /**
         * Both fields belong to one iterator, so separate iterators over the same reader keep
         * separate positions.
         */
        private TarInputStream _archiveStream;
        private TarEntry _currentEntry;
    }

    //
    // MEMBERS
    //
    private File _handle;
}
