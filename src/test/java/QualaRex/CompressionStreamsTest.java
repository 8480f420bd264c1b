package QualaRex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** zlib, gzip and raw deflate streams: round trips, interop with java.util.zip and gzip(1), bad input. */
class CompressionStreamsTest {

    @TempDir
    Path dir;

    /** Text with repeats, and a CRC-32 at or above 0x80000000 so the trailer check sees an unsigned value. */
    static byte[] sample() {
        for (int n = 0; ; n++) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 3000 + n; i++)
                sb.append("row ").append(i % 97).append(' ').append(i * 31 % 1009).append('\n');
            byte[] data = sb.toString().getBytes();
            CRC32 crc = new CRC32();
            crc.update(data);
            if (crc.getValue() >= 0x80000000L)
                return data;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[777];
        for (int n; (n = in.read(chunk, 0, chunk.length)) != -1; )
            out.write(chunk, 0, n);
        in.close();
        return out.toByteArray();
    }

    static byte[] write(OutputStream out, ByteArrayOutputStream sink, byte[] data) throws IOException {
        out.write(data, 0, 100);
        out.write(data, 100, data.length - 100);
        out.close();
        return sink.toByteArray();
    }

    @Test
    void zlibRoundTripAndInterop() throws Exception {
        byte[] data = sample();
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        byte[] zlib = write(new ZlibOutputStream(sink), sink, data);
        assertArrayEquals(data, readAll(new ZlibInputStream(new ByteArrayInputStream(zlib))));
        assertArrayEquals(data, readAll(new InflaterInputStream(new ByteArrayInputStream(zlib))));
        ByteArrayOutputStream sink2 = new ByteArrayOutputStream();
        byte[] zlib2 = write(new ZlibOutputStream2(sink2), sink2, data);
        assertArrayEquals(data, readAll(new InflaterInputStream(new ByteArrayInputStream(zlib2))));

        ByteArrayOutputStream javaSink = new ByteArrayOutputStream();
        byte[] javaZlib = write(new DeflaterOutputStream(javaSink), javaSink, data);
        assertArrayEquals(data, readAll(new ZlibInputStream(new ByteArrayInputStream(javaZlib))));
        assertArrayEquals(data, readAll(new ZlibInputStream2(new ByteArrayInputStream(javaZlib))));
        assertArrayEquals(data, readAll(new ZlibInputStream3(new ByteArrayInputStream(javaZlib))));
    }

    @Test
    void zlibRefusesTruncatedOrAlteredData() throws Exception {
        byte[] data = sample();
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        byte[] zlib = write(new ZlibOutputStream(sink), sink, data);

        byte[] cut = Arrays.copyOf(zlib, zlib.length / 2);
        assertEquals(130, assertThrows(ErrorUtil.class, () -> readAll(new ZlibInputStream(new ByteArrayInputStream(cut)))).getCode());
        byte[] noTrailer = Arrays.copyOf(zlib, zlib.length - 2);
        assertEquals(130, assertThrows(ErrorUtil.class, () -> readAll(new ZlibInputStream(new ByteArrayInputStream(noTrailer)))).getCode());

        byte[] badSum = zlib.clone();
        badSum[badSum.length - 1] ^= 1;
        ErrorUtil e = assertThrows(ErrorUtil.class, () -> readAll(new ZlibInputStream(new ByteArrayInputStream(badSum))));
        assertEquals(127, e.getCode());

        byte[] badHeader = zlib.clone();
        badHeader[1] ^= 1;
        assertThrows(IOException.class, () -> new ZlibInputStream(new ByteArrayInputStream(badHeader)));
    }

    @Test
    void gzipRoundTripAndInterop() throws Exception {
        byte[] data = sample();
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        byte[] gz = write(new GzipDeflater(sink), sink, data);
        assertArrayEquals(data, readAll(new GZIPInputStream(new ByteArrayInputStream(gz))));

        ByteArrayOutputStream javaSink = new ByteArrayOutputStream();
        byte[] javaGz = write(new GZIPOutputStream(javaSink), javaSink, data);
        GzipReader reader = new GzipReader(new ByteArrayInputStream(javaGz));
        reader.readHeader();
        assertArrayEquals(data, readAll(reader));

        // Two members one after the other, as gzip(1) reads them.
        byte[] two = Arrays.copyOf(gz, gz.length + javaGz.length);
        System.arraycopy(javaGz, 0, two, gz.length, javaGz.length);
        GzipReader members = new GzipReader(new ByteArrayInputStream(two));
        members.readHeader();
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] chunk = new byte[1000];
        while (true) {
            for (int n; (n = members.read(chunk, 0, chunk.length)) != -1; )
                all.write(chunk, 0, n);
            if (!members.hasMoreData())
                break;
            members.unreadHeader();
            members.readHeader();
        }
        assertEquals(2 * data.length, all.size());
    }

    @Test
    void gzipInteropWithGzipTool() throws Exception {
        byte[] data = sample();
        File plain = dir.resolve("data.txt").toFile();
        Files.write(plain.toPath(), data);
        Process p = new ProcessBuilder("gzip", "-k", "-n", "-9", plain.getPath()).start();
        assertEquals(0, p.waitFor());
        GzipReader reader = new GzipReader(Files.newInputStream(dir.resolve("data.txt.gz")));
        reader.readHeader();
        assertArrayEquals(data, readAll(reader));

        File ours = dir.resolve("ours.gz").toFile();
        try (OutputStream out = new GzipDeflater(Files.newOutputStream(ours.toPath()))) {
            out.write(data);
        }
        p = new ProcessBuilder("gzip", "-t", ours.getPath()).start();
        assertEquals(0, p.waitFor());
        p = new ProcessBuilder("gzip", "-dc", ours.getPath()).start();
        assertArrayEquals(data, readAll(p.getInputStream()));
    }

    @Test
    void gzipRefusesBadCrcAndTruncation() throws Exception {
        byte[] data = sample();
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        byte[] gz = write(new GzipDeflater(sink), sink, data);

        byte[] badCrc = gz.clone();
        badCrc[gz.length - 8] ^= 1;
        GzipReader reader = new GzipReader(new ByteArrayInputStream(badCrc));
        reader.readHeader();
        ErrorUtil e = assertThrows(ErrorUtil.class, () -> readAll(reader));
        assertEquals(127, e.getCode());

        GzipReader cut = new GzipReader(new ByteArrayInputStream(Arrays.copyOf(gz, gz.length - 20)));
        cut.readHeader();
        assertEquals(130, assertThrows(ErrorUtil.class, () -> readAll(cut)).getCode());

        byte[] notGzip = "plain text".getBytes();
        assertThrows(ErrorUtil.class, () -> new GzipReader(new ByteArrayInputStream(notGzip)).readHeader());
    }

    @Test
    void lz77CompressorWritesDeflateThatJavaInflates() throws Exception {
        byte[] random = new byte[70000];
        new java.util.Random(5).nextBytes(random);
        for (byte[] data : new byte[][] {sample(), random, new byte[0]}) {
            ByteArrayOutputStream sink = new ByteArrayOutputStream();
            CompressingWriter writer = new CompressingWriter(new MarkableFileWriter(sink, null), new LZ77Compressor());
            writer.write(data, 0, data.length);
            writer.close();
            java.util.zip.Inflater inflater = new java.util.zip.Inflater(true);
            inflater.setInput(sink.toByteArray());
            byte[] back = new byte[data.length + 1];
            assertEquals(data.length, inflater.inflate(back));
            assertTrue(inflater.finished());
            assertArrayEquals(data, Arrays.copyOf(back, data.length));
        }
    }

    @Test
    void deflate64DecoderReadsDeflateBlocks() throws Exception {
        // Without length-258 matches or distances over 32K, deflate data is valid Deflate64; levels 0, 1 and 9
        // give stored, fixed and dynamic blocks.
        byte[] data = sample();
        for (int level : new int[] {0, 1, 9}) {
            java.util.zip.Deflater d = new java.util.zip.Deflater(level, true);
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream out = new DeflaterOutputStream(raw, d)) {
                out.write(data);
            }
            byte[] deflated = raw.toByteArray();
            assertArrayEquals(data, readAll(new InflaterStream(new ByteArrayInputStream(deflated), new DeflateCodes(), 512)), "level " + level);
            ErrorUtil e = assertThrows(ErrorUtil.class,
                () -> readAll(new InflaterStream(new ByteArrayInputStream(Arrays.copyOf(deflated, deflated.length / 2)), new DeflateCodes(), 512)));
            assertEquals(130, e.getCode());
        }
    }
}
