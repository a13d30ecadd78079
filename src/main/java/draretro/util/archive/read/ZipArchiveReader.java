/*
 * Reads a zip file entry by entry in the same pattern as the tar reader: create checks that the
 * file is readable, and each iterator opens its own ZipInputStream on it. hasNext skips directory
 * entries, logs each file entry at debug level and keeps the found entry pending; next drains that
 * entry's bytes into memory through a 1 MB read buffer and a reusable output buffer, then clears
 * it. Once the end is reached the stream is closed and set to null, so further hasNext calls
 * return false.
 */
package draretro.util.archive.read;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class ZipArchiveReader implements ArchiveReader {

    //
    // PUBLIC METHODS
    //

    @Override
    public Iterator<ArchiveItem> iterator() {
        // Each call returns a new iterator with its own stream, so walks over the same reader do
        // not share a position.
        return new ZipArchiveIterator();
    }
    
    @Override
    public void                                 create                              ( String name ) throws Exception
    {
        // Only readability is checked here; the file is opened per iterator, so create must run
        // before iterator or getName.
        _handle = new File(name);
        if (!_handle.canRead()) {
            throw new IllegalStateException("file \"" + name + "\" does not exist, or is not readable");
        }
    }
    
    /**
     * Returns the absolute path of the file stored by create.
     */
    @Override
    public String                               getName                             (             )                               {return _handle.getAbsolutePath();}

    //
    // INNER CLASSES
    //
    private static final Logger _log = Logger.getLogger(ZipArchiveReader.class);

    private class ZipArchiveIterator implements Iterator<ArchiveItem> {
        public ZipArchiveIterator() {
            try {
                // Each iterator opens its own stream; it is closed when hasNext reaches the end,
                // on an error in hasNext or next, or on remove.
                _archiveStream = new ZipInputStream(new FileInputStream(_handle));
                _currentEntry = null;
                // The read buffer and output buffer are allocated once per iterator and reused for
                // every entry it returns.
                _readBuffer = new byte[_READ_BUFFER_SIZE];
                _writeBuffer = new ByteArrayOutputStream(_READ_BUFFER_SIZE);
                // Holds only the byte count of the latest read inside next.
                _readCount = 0;
            } catch ( FileNotFoundException e ) {
                throw new IllegalStateException(e);
            }
        }
        
        

        @Override
        public boolean hasNext() {
            // An entry found by an earlier call stays pending until next takes it, and once the
            // end is reached the stream is closed and set to null.
            if( null != _currentEntry ){
                return true;
            }
            // A null stream means hasNext already reached the end, so the answer stays false
            // without touching the closed stream.
            if( null == _archiveStream ){
                return false;
            }
            try {
                boolean keepGoing = true;
                boolean result = true;
                
                // advance to the next non-directory entry, closing the stream at the end
                while( keepGoing ) {
                    // A null entry marks the end of the archive, and a directory entry makes the
                    // loop read again.
                    _currentEntry = _archiveStream.getNextEntry();
                    if( null == _currentEntry ){
                        IOUtils.closeQuietly(_archiveStream);
                        // Setting the stream to null is what lets later hasNext calls return
                        // false.
                        _archiveStream = null;
                        keepGoing = false;
                        result = false;
                    } else {
                        if ( ! _currentEntry.isDirectory() ) {
                            // Only file entries are logged, since directories never reach this
                            // branch.
                            _log.debug(_currentEntry);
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
                // ZipInputStream.read returns -1 at the end of the current entry, not of the whole
                // file, so this loop drains exactly one entry, at most 1 MB per read; a 2.5 MB
                // entry takes at least three reads.
                while(-1 != (_readCount = _archiveStream.read(_readBuffer) ) ) {
                    _writeBuffer.write(_readBuffer, 0, _readCount);
                }
                
                String itemName = _currentEntry.getName();
                // toByteArray returns a copy, so resetting the output buffer afterwards leaves the
                // returned item intact.
                byte[] itemData = _writeBuffer.toByteArray();
                ArchiveItem result = new ArchiveItem(itemName, itemData);
                // Clearing the pending entry makes the next hasNext advance to the following
                // entry.
                _currentEntry = null;
                
                return result;
            } catch (IOException e) {
                IOUtils.closeQuietly(_archiveStream);
                // The original message and cause are both kept on the unchecked exception.
                throw new IllegalStateException(e.getMessage(), e);
            } finally {
                // The reset runs on success and on failure, so the next entry starts with an empty
                // output buffer.
                _writeBuffer.reset();
                _readCount = 0;
            }
        }

        @Override
        public void remove() {
            // The stream is closed before the unsupported-operation error, which ends this
            // iteration.
            IOUtils.closeQuietly(_archiveStream);
            throw new UnsupportedOperationException();
        }

        private ZipInputStream _archiveStream;
        private ZipEntry _currentEntry;
        
        /**
         * 1048576 is 1024 × 1024 bytes, the most that one read call can fill.
         */
        private static final int _READ_BUFFER_SIZE = 1048576; // 1MB
        private final byte[] _readBuffer;
        /**
         * Starts at 1 MB and grows as needed to hold an entry larger than that.
         */
        private final ByteArrayOutputStream _writeBuffer;
        private int _readCount;
    }

    //
    // MEMBERS
    //
    private File _handle;
}
