/*
 * Picks an archive writer and reader pair from the first argument's suffix, stores each remaining
 * argument's file contents as an entry, then reopens the finished archive and lists what it holds.
 * The writer must be closed before the reader is created on the same path.
 */
import java.nio.file.Files;
import java.nio.file.Paths;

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

/**
 * Writes the given files into an archive whose format follows its name (.tar, .tar.gz, .tar.bz2
 * or .zip), reads it back, and prints each entry's name and size.
 * Usage: ArchiveExample ARCHIVE FILE...
 */
public class ArchiveExample {
    public static void main(String[] args) throws Exception {
        String archive = args[0];
        ArchiveWriter writer;
        ArchiveReader reader;
        // Each branch pairs a writer and reader of one format; "x.tar.gz" fails endsWith(".tar"),
        // so it falls through to its own branch rather than being taken as plain tar.
        if (archive.endsWith(".tar")) {
            writer = new TarArchiveWriter();
            reader = new TarArchiveReader();
        } else if (archive.endsWith(".tar.gz")) {
            writer = new TarGzipArchiveWriter();
            reader = new TarGzipArchiveReader();
        } else if (archive.endsWith(".tar.bz2")) {
            writer = new TarBzip2ArchiveWriter();
            reader = new TarBzip2ArchiveReader();
        } else if (archive.endsWith(".zip")) {
            writer = new ZipArchiveWriter();
            reader = new ZipArchiveReader();
        } else {
            throw new IllegalArgumentException("not .tar, .tar.gz, .tar.bz2 or .zip: " + archive);
        }

        // Writing finishes with close before the reader opens the path, so the reader sees a
        // completed archive.
        writer.create(archive);
        // The loop starts at 1 because args[0] is the archive; each entry is named by its path
        // string as typed, and with no further arguments no entries are written.
        for (int i = 1; i < args.length; i++) {
            writer.write(args[i], Files.readAllBytes(Paths.get(args[i])));
        }
        writer.close();

        reader.create(archive);
        // The reader is iterable; the printed size is the length of the entry's data array.
        for (ArchiveItem item : reader) {
            System.out.println(item.getName() + "\t" + item.getData().length + " bytes");
        }
    }
}
