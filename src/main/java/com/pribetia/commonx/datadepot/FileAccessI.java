package com.pribetia.commonx.datadepot;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads byte ranges of one file, for the chunks of a cloud upload.
 */
public class FileAccessI {

    private final String path;

    /** A file that can't be opened fails here; each read opens the file again and closes it. */
    public FileAccessI(String path, long startPos) throws IOException {
        this.path = path;
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            file.seek(startPos);
        }
    }

    /** The bytes from start (inclusive) to end (exclusive). */
    public synchronized Detail getContent(long start, long end) {
        Detail detail = new Detail();
        detail.b = new byte[(int) (end - start)];
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            file.seek(start);
            file.readFully(detail.b);
            detail.length = detail.b.length;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return detail;
    }

    public static class Detail {
        public byte[] b;
        public int length;
    }
}
