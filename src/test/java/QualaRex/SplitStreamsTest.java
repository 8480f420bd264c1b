package QualaRex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Numbered part files: splitting on write, joining on read, and reading a byte range. */
class SplitStreamsTest {

    @TempDir
    Path dir;

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[3];
        for (int n; (n = in.read(chunk, 0, chunk.length)) != -1; )
            out.write(chunk, 0, n);
        return out.toByteArray();
    }

    @Test
    void partsAreNumberedCappedAndReadBackInOrder() throws Exception {
        String pattern = dir.resolve("part??.bin").toString();
        byte[] data = "0123456789".getBytes("US-ASCII");
        SplitOutputStream out = new SplitOutputStream(pattern, 4, false);
        out.write(data, 0, 6);
        out.write(data, 6, 4);
        out.close();

        assertEquals(4, new File(dir.toFile(), "part00.bin").length());
        assertEquals(4, new File(dir.toFile(), "part01.bin").length());
        assertEquals(2, new File(dir.toFile(), "part02.bin").length());

        NumberedFileInputStream in = new NumberedFileInputStream(pattern);
        assertArrayEquals(data, readAll(in));
        in.close();
    }

    @Test
    void existingPartIsRefusedWithoutOverwrite() throws Exception {
        Files.write(dir.resolve("log00.txt"), new byte[] { 1 });
        EncodingException e = assertThrows(EncodingException.class,
                () -> new SplitOutputStream(dir.resolve("log??.txt").toString(), 10, false));
        assertEquals(8, e.getCode());
    }

    @Test
    void rangeStreamReadsOnlyItsRange() throws Exception {
        Path file = dir.resolve("data.bin");
        Files.write(file, "abcdefghij".getBytes("US-ASCII"));
        try (RandomAccessFile raf = new RandomAccessFile(file.toFile(), "r")) {
            RangeInputStream in = new RangeInputStream(raf, 2, 5);
            assertEquals('c', in.read());
            assertEquals("defg", new String(readAll(in), "US-ASCII"));
            assertEquals(0, in.available());
        }
    }
}
