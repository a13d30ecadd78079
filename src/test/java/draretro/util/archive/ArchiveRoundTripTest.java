/*
 * Checks each archive format by writing entries through a writer, confirming the file's leading
 * bytes, and reading the entries back through the matching reader. It also checks that the tar and
 * zip readers and writers report errors. These are a missing file on create, next before hasNext,
 * remove, and a failed close. Every file lives under a per-test temporary folder.
 */
package draretro.util.archive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import draretro.util.archive.read.ArchiveItem;
import draretro.util.archive.read.ArchiveReader;
import draretro.util.archive.read.TarArchiveReader;
import draretro.util.archive.read.TarBzip2ArchiveReader;
import draretro.util.archive.read.TarGzipArchiveReader;
import draretro.util.archive.read.ZipArchiveReader;
import draretro.util.archive.write.ArchiveWriter;
import draretro.util.archive.write.TarArchiveWriter;
import draretro.util.archive.write.TarBzip2ArchiveWriter;
import draretro.util.archive.write.TarGzipArchiveWriter;
import draretro.util.archive.write.ZipArchiveWriter;

public class ArchiveRoundTripTest {
    /**
     * The rule gives each test method a fresh directory that JUnit deletes afterwards, so fixed
     * names such as "a.tar" cannot collide.
     */
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void tarRoundTrip() throws Exception {
        // The tar case passes an empty signature, so the leading-byte comparison in roundTrip
        // checks nothing for it.
        roundTrip(new TarArchiveWriter(), new TarArchiveReader(), "a.tar", new byte[0]);
    }

    @Test
    public void tarGzipRoundTrip() throws Exception {
        roundTrip(new TarGzipArchiveWriter(), new TarGzipArchiveReader(), "a.tar.gz", new byte[] {0x1f, (byte) 0x8b});
    }

    @Test
    public void tarBzip2RoundTrip() throws Exception {
        roundTrip(new TarBzip2ArchiveWriter(), new TarBzip2ArchiveReader(), "a.tar.bz2", "BZh".getBytes(StandardCharsets.US_ASCII));
    }

    @Test
    public void zipRoundTrip() throws Exception {
        roundTrip(new ZipArchiveWriter(), new ZipArchiveReader(), "a.zip", "PK".getBytes(StandardCharsets.US_ASCII));
    }

    @Test
    public void createRefusesMissingFile() throws Exception {
        // The path is inside the temporary folder but never created.
        String missing = new File(_folder.getRoot(), "missing").getPath();
        for (ArchiveReader reader : new ArchiveReader[] {new TarArchiveReader(), new ZipArchiveReader()}) {
            try {
                // Both readers must fail at create with IllegalStateException; any other exception
                // type escapes the catch and errors the test.
                reader.create(missing);
                fail(reader.getClass().getSimpleName() + " accepted a missing file");
            } catch (IllegalStateException expected) {
            }
        }
    }

    @Test
    public void iteratorRefusesNextBeforeHasNextAndRemove() throws Exception {
        ArchiveReader[] readers = {new TarArchiveReader(), new ZipArchiveReader()};
        ArchiveWriter[] writers = {new TarArchiveWriter(), new ZipArchiveWriter()};
        for (int i = 0; i < readers.length; i++) {
            // Each format gets its own file, "e0" and "e1", holding one one-byte entry.
            String path = new File(_folder.getRoot(), "e" + i).getPath();
            writers[i].create(path);
            writers[i].write("one.txt", new byte[] {1});
            writers[i].close();
            readers[i].create(path);
            try {
                // The archive is not empty, yet a fresh iterator must throw NoSuchElementException
                // when next is called without a prior hasNext.
                readers[i].iterator().next();
                fail("next before hasNext");
            } catch (NoSuchElementException expected) {
            }
            try {
                // Removal through the iterator must be rejected with
                // UnsupportedOperationException.
                readers[i].iterator().remove();
                fail("remove");
            } catch (UnsupportedOperationException expected) {
            }
        }
    }

    @Test
    public void closeReportsFullDisk() throws Exception {
        // /dev/full accepts the open and fails every write with "No space left on device"; both
        // writers hold their trailer back until close.
        assumeTrue(new File("/dev/full").canWrite());
        // The tar writer is given an entry and the zip writer none, so the zip failure can only
        // come from close.
        ArchiveWriter tar = new TarArchiveWriter();
        tar.create("/dev/full");
        tar.write("one.txt", new byte[] {1});
        ArchiveWriter zip = new ZipArchiveWriter();
        zip.create("/dev/full");
        // Each close must surface the write failure as an IOException; returning normally fails
        // the test.
        for (ArchiveWriter writer : new ArchiveWriter[] {tar, zip}) {
            try {
                writer.close();
                fail(writer.getClass().getSimpleName() + " reported a failed close as success");
            } catch (IOException expected) {
            }
        }
    }

    private void roundTrip(ArchiveWriter writer, ArchiveReader reader, String fileName, byte[] signature) throws Exception {
        String path = new File(_folder.getRoot(), fileName).getPath();
        // The names cover a non-empty file, an empty file, a directory entry marked by a trailing
        // slash and a file inside that directory.
        String[] names = {"hello.txt", "empty", "dir/", "dir/inner.txt"};
        byte[][] data = {"hello, archive".getBytes(StandardCharsets.UTF_8), new byte[0], new byte[0], {0, 1, 2, (byte) 255}};
        writer.create(path);
        for (int i = 0; i < names.length; i++) {
            writer.write(names[i], data[i]);
        }
        writer.close();

        byte[] written = Files.readAllBytes(new File(path).toPath());
        // Arrays.copyOf takes the first signature.length bytes of the file, padding with zeros if
        // the file is shorter, so only the leading bytes are compared.
        assertArrayEquals(signature, Arrays.copyOf(written, signature.length));

        reader.create(path);
        Iterator<ArchiveItem> items = reader.iterator();
        // Indices 0, 1 and 3 are expected in order; the directory entry "dir/" at index 2 must not
        // be returned by the reader.
        for (int i : new int[] {0, 1, 3}) {
            assertTrue(items.hasNext());
            ArchiveItem item = items.next();
            assertEquals(names[i], item.getName());
            assertArrayEquals(data[i], item.getData());
        }
        // After the three file entries the iterator must be exhausted, so any extra or duplicated
        // entry fails here.
        assertFalse(items.hasNext());
    }
}
