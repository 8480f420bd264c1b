package QualaRex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Zip archives: writing, reading and changing them, with java.util.zip and zip(1)/unzip(1) on the other side. */
class ZipArchiveTest {

    @TempDir
    Path dir;

    static final byte[] TEXT = CompressionStreamsTest.sample();
    static final byte[] SMALL = "stored as it is\n".getBytes();

    static int run(File cwd, String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).directory(cwd).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        return p.waitFor();
    }

    static void writeEntry(StreamWriterAdapter writer, RecordBlock entry, byte[] data) throws Exception {
        writer.writeRecord(entry);
        writer.write(data, 0, 10);
        writer.write(data, 10, data.length - 10);
        writer.finish();
    }

    static RecordBlock stored(String name, byte[] data) {
        RecordBlock entry = new RecordBlock(name);
        entry.setMethod(0);
        entry.setSize(data.length);
        return entry;
    }

    static byte[] entry(ZipFile zip, String name) throws Exception {
        for (int i = 0; i < zip.entryCount; i++)
            if (zip.getEntry(i).getName().equals(name))
                return CompressionStreamsTest.readAll(zip.getInputStream(i));
        throw new AssertionError("no entry " + name);
    }

    @Test
    void writtenArchivesReadByJavaAndUnzip() throws Exception {
        // A plain stream gets data descriptors; a random-access file gets its local headers patched.
        File streamed = dir.resolve("streamed.zip").toFile();
        try (OutputStream out = new FileOutputStream(streamed)) {
            StreamWriterAdapter writer = new StreamWriterAdapter(out, new CompressionStream(), "");
            writeEntry(writer, new RecordBlock("dir/text.txt"), TEXT);
            writeEntry(writer, stored("small.txt", SMALL), SMALL);
            writer.flush();
        }
        File seekable = dir.resolve("seekable.zip").toFile();
        StreamWriterAdapter writer = new StreamWriterAdapter(new RandomAccessFile(seekable, "rw"), new CompressionStream(), "");
        writeEntry(writer, new RecordBlock("dir/text.txt"), TEXT);
        writeEntry(writer, stored("small.txt", SMALL), SMALL);
        writer.close();

        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(streamed)) {
            assertArrayEquals(TEXT, zip.getInputStream(zip.getEntry("dir/text.txt")).readAllBytes());
            assertArrayEquals(SMALL, zip.getInputStream(zip.getEntry("small.txt")).readAllBytes());
        }
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(seekable.toPath()))) {
            assertEquals("dir/text.txt", in.getNextEntry().getName());
            assertArrayEquals(TEXT, in.readAllBytes());
            assertEquals("small.txt", in.getNextEntry().getName());
            assertArrayEquals(SMALL, in.readAllBytes());
        }
        assertEquals(0, run(dir.toFile(), "unzip", "-tq", streamed.getPath()));
        assertEquals(0, run(dir.toFile(), "unzip", "-tq", seekable.getPath()));
        ZipFile ours = new ZipFile(seekable.getPath(), "", null, false);
        assertArrayEquals(TEXT, entry(ours, "dir/text.txt"));
        ours.close();
    }

    @Test
    void setEncodingGivesTheCharsetOfTheEntryNamesAndNoComment() throws Exception {
        File file = dir.resolve("cp437.zip").toFile();
        try (OutputStream out = new FileOutputStream(file)) {
            StreamWriterAdapter writer = new StreamWriterAdapter(out, new CompressionStream(), "");
            writer.setEncoding("Cp437");
            writeEntry(writer, new RecordBlock("\u00dcberweisung.txt"), TEXT);
            writer.flush();
        }
        assertEquals(0, run(dir.toFile(), "unzip", "-tq", file.getPath()));
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(file, java.nio.charset.Charset.forName("Cp437"))) {
            assertEquals("\u00dcberweisung.txt", zip.entries().nextElement().getName());
            assertEquals(null, zip.getComment());
        }
    }

    @Test
    void readsArchivesFromJavaAndZipTool() throws Exception {
        Files.write(dir.resolve("text.txt"), TEXT);
        Files.write(dir.resolve("small.txt"), SMALL);
        File javaZip = dir.resolve("java.zip").toFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(javaZip))) {
            out.putNextEntry(new ZipEntry("text.txt"));
            out.write(TEXT);
            ZipEntry st = new ZipEntry("small.txt");
            st.setMethod(ZipEntry.STORED);
            st.setSize(SMALL.length);
            java.util.zip.CRC32 crc = new java.util.zip.CRC32();
            crc.update(SMALL);
            st.setCrc(crc.getValue());
            out.putNextEntry(st);
            out.write(SMALL);
        }
        assertEquals(0, run(dir.toFile(), "zip", "-q", "deflate.zip", "text.txt", "small.txt"));
        assertEquals(0, run(dir.toFile(), "zip", "-q", "-Z", "bzip2", "bzip2.zip", "text.txt"));
        assertEquals(0, run(dir.toFile(), "zip", "-q", "-P", "secret", "crypt.zip", "text.txt"));

        for (String name : new String[] {"java.zip", "deflate.zip", "bzip2.zip"}) {
            ZipFile zip = new ZipFile(dir.resolve(name).toString(), "", null, false);
            assertArrayEquals(TEXT, entry(zip, "text.txt"), name);
            if (!name.startsWith("bzip2"))
                assertArrayEquals(SMALL, entry(zip, "small.txt"), name);
            zip.close();
        }
        ZipFile crypt = new ZipFile(dir.resolve("crypt.zip").toString(), "", null, false);
        assertEquals(105, assertThrows(ErrorUtil.class, () -> crypt.getInputStream(0)).getCode());
        crypt.setPassword("secret".getBytes());
        assertArrayEquals(TEXT, entry(crypt, "text.txt"));
        crypt.setPassword("wrong".getBytes());
        assertThrows(ErrorUtil.class, () -> CompressionStreamsTest.readAll(crypt.getInputStream(0)));
        crypt.close();
    }

    @Test
    void ppmdEntriesBothWaysWith7Zip() throws Exception {
        // Words enough to fill 1 MB of model memory several times: 7-Zip's -mx=9 then cuts off old
        // contexts, and the encoder here starts its model afresh.
        StringBuilder words = new StringBuilder();
        java.util.Random random = new java.util.Random(3);
        while (words.length() < 400000)
            words.append(Integer.toString(random.nextInt(50000), 36)).append(random.nextInt(9) == 0 ? ".\n" : " ");
        byte[] big = words.toString().getBytes();
        Files.write(dir.resolve("big.txt"), big);
        assertEquals(0, run(dir.toFile(), "7zz", "a", "-tzip", "-mm=PPMd", "-mx=9", "-mmem=1m", "theirs.zip", "big.txt"));
        ZipFile theirs = new ZipFile(dir.resolve("theirs.zip").toString(), "", null, false);
        assertArrayEquals(big, entry(theirs, "big.txt"));
        theirs.close();

        File ours = dir.resolve("ours.zip").toFile();
        StreamWriterAdapter writer = new StreamWriterAdapter(new RandomAccessFile(ours, "rw"), new PpmdEncoder(6, 1), "");
        for (String name : new String[] {"big.txt", "text.txt"}) {
            RecordBlock entry = new RecordBlock(name);
            entry.setMethod(98);
            writeEntry(writer, entry, name.equals("big.txt") ? big : TEXT);
        }
        writer.close();
        assertEquals(0, run(dir.toFile(), "7zz", "t", ours.getPath()));
        ZipFile zip = new ZipFile(ours.getPath(), "", null, false);
        assertArrayEquals(big, entry(zip, "big.txt"));
        assertArrayEquals(TEXT, entry(zip, "text.txt"));
        zip.close();
    }

    @Test
    void encryptedEntriesRoundTrip() throws Exception {
        File file = dir.resolve("enc.zip").toFile();
        StreamWriterAdapter writer = new StreamWriterAdapter(new RandomAccessFile(file, "rw"), new CompressionStream(), "");
        RecordBlock zipCrypto = new RecordBlock("zipcrypto.txt");
        zipCrypto.setEncrypted(true);
        zipCrypto.setFlags(1 | 8);
        zipCrypto.setPassword("pw".getBytes());
        writeEntry(writer, zipCrypto, TEXT);
        RecordBlock aes = new RecordBlock("aes.txt");
        aes.setAes(true);
        aes.setPassword("pw".getBytes());
        writeEntry(writer, aes, TEXT);
        writer.close();

        assertEquals(0, run(dir.toFile(), "unzip", "-P", "pw", "-tq", file.getPath(), "zipcrypto.txt"));
        ZipFile zip = new ZipFile(file.getPath(), "", null, false);
        zip.setPassword("pw".getBytes());
        assertArrayEquals(TEXT, entry(zip, "zipcrypto.txt"));
        assertArrayEquals(TEXT, entry(zip, "aes.txt"));
        zip.setPassword("other".getBytes());
        assertEquals(105, assertThrows(ErrorUtil.class, () -> entry(zip, "aes.txt")).getCode());
        zip.close();
    }

    /** PKWARE's AES-128 key for strong encryption: SHA-1 of the parts, then SHA-1 of that XOR 0x36 (first 16 bytes). */
    static SecretKeySpec strongKey(byte[]... parts) throws Exception {
        java.security.MessageDigest sha = java.security.MessageDigest.getInstance("SHA-1");
        for (byte[] part : parts)
            sha.update(part);
        byte[] hash = sha.digest(), inner = new byte[64];
        for (int i = 0; i < 64; i++)
            inner[i] = (byte) (0x36 ^ (i < hash.length ? hash[i] : 0));
        return new SecretKeySpec(Arrays.copyOf(sha.digest(inner), 16), "AES");
    }

    /** a.txt under PKWARE strong encryption (AES-128, password only), stored (0) or deflated (8). */
    static File strongZip(Path dir, int method, byte[] data, String password) throws Exception {
        byte[] packed = data;
        if (method == 8) {
            java.util.zip.Deflater deflater = new java.util.zip.Deflater(9, true);
            deflater.setInput(data);
            deflater.finish();
            packed = Arrays.copyOf(packed = new byte[data.length + 64], deflater.deflate(packed));
        }
        byte[] iv = new byte[16], random = new byte[32], check = new byte[16], name = "a.txt".getBytes();
        new java.util.Random(7).nextBytes(iv);
        new java.util.Random(8).nextBytes(check);
        Arrays.fill(random, 16, 32, (byte) 16);
        CRC32 crc = new CRC32();
        crc.update(check, 0, 12);
        ByteBuffer.wrap(check).order(ByteOrder.LITTLE_ENDIAN).putInt(12, (int) crc.getValue());
        Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, strongKey(password.getBytes()), new IvParameterSpec(iv));
        byte[] erd = aes.doFinal(random);
        aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, strongKey(iv, Arrays.copyOf(random, 16)), new IvParameterSpec(iv));
        byte[] verifier = aes.update(check), body = aes.doFinal(packed);
        crc.reset();
        crc.update(data);
        int size = 86 + body.length;
        ByteBuffer out = ByteBuffer.allocate(2 * 47 + 16 + size + 22).order(ByteOrder.LITTLE_ENDIAN);
        for (int central = 0; central < 2; central++) {
            out.putInt(central == 0 ? 0x04034b50 : 0x02014b50);
            if (central == 1)
                out.putShort((short) 51);
            out.putShort((short) 51).putShort((short) 0x41).putShort((short) method).putShort((short) 0).putShort((short) 0x21);
            out.putInt((int) crc.getValue()).putInt(size).putInt(data.length).putShort((short) 5).putShort((short) 12);
            if (central == 1)
                out.putShort((short) 0).putShort((short) 0).putShort((short) 0).putInt(0).putInt(0);
            out.put(name).putShort((short) 0x17).putShort((short) 8).putShort((short) 2).putShort((short) 0x660E).putShort((short) 128).putShort((short) 1);
            if (central == 0)
                out.putShort((short) 16).put(iv).putInt(64).putShort((short) 3).putShort((short) 0x660E).putShort((short) 128)
                    .putShort((short) 1).putShort((short) 32).put(erd).putInt(0).putShort((short) 16).put(verifier).put(body);
        }
        out.putInt(0x06054b50).putInt(0).putShort((short) 1).putShort((short) 1).putInt(63).putInt(47 + size).putShort((short) 0);
        File file = dir.resolve("strong.zip").toFile();
        Files.write(file.toPath(), out.array());
        return file;
    }

    /** A strongly encrypted entry reads back, as 7-Zip reads it, and a wrong password is refused as such. */
    @Test
    void strongEncryptionChecksThePassword() throws Exception {
        File file = strongZip(dir, 8, TEXT, "pw");
        assertEquals(0, run(dir.toFile(), "7zz", "t", "-ppw", file.getPath()));
        ZipFile zip = new ZipFile(file.getPath(), "", null, false);
        zip.setPassword("pw".getBytes());
        assertArrayEquals(TEXT, entry(zip, "a.txt"));
        zip.setPassword("other".getBytes());
        assertEquals(105, assertThrows(ErrorUtil.class, () -> entry(zip, "a.txt")).getCode());
        zip.close();
    }

    /** A stored entry under strong encryption reads back without the cipher's padding, then ends. */
    @Test
    void strongEncryptionStoredEntryReadsBack() throws Exception {
        File file = strongZip(dir, 0, SMALL, "pw");
        assertEquals(0, run(dir.toFile(), "7zz", "t", "-ppw", file.getPath()));
        ZipFile zip = new ZipFile(file.getPath(), "", null, false);
        zip.setPassword("pw".getBytes());
        assertArrayEquals(SMALL, assertTimeoutPreemptively(Duration.ofSeconds(10), () -> entry(zip, "a.txt")));
        zip.close();
    }

    @Test
    void entryAddedInPlace() throws Exception {
        File file = dir.resolve("grow.zip").toFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry("first.txt"));
            out.write(SMALL);
        }
        RandomAccessDataFile zip = new RandomAccessDataFile(file.getPath(), new CompressionStream(), "", null);
        zip.readZip64Sizes(new RecordBlock("second.txt"));
        zip.write(TEXT, 0, TEXT.length);
        zip.getZip64Extra();
        zip.rollback();
        zip.close();

        try (java.util.zip.ZipFile check = new java.util.zip.ZipFile(file)) {
            assertArrayEquals(SMALL, check.getInputStream(check.getEntry("first.txt")).readAllBytes());
            assertArrayEquals(TEXT, check.getInputStream(check.getEntry("second.txt")).readAllBytes());
        }
    }

    @Test
    void entryReplacedWithALongerComment() throws Exception {
        File file = dir.resolve("replace.zip").toFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            ZipEntry first = new ZipEntry("first.txt");
            first.setComment("c1");
            out.putNextEntry(first);
            out.write(SMALL);
            out.putNextEntry(new ZipEntry("second.txt"));
            out.write(TEXT);
        }
        TarEntry replacement = new TarEntry();
        replacement.setName("first.txt");
        replacement.setData(TEXT);
        replacement.setComment("a longer comment");
        ZipProgress prog = new ZipProgress();
        prog.entryList.add(replacement);
        ZipFile zip = new ZipFile(file.getPath(), "", null, false);
        zip.replaceEntries(new boolean[] { true, false }, prog.entryList, prog);
        zip.close();

        try (java.util.zip.ZipFile check = new java.util.zip.ZipFile(file)) {
            assertEquals("a longer comment", check.getEntry("first.txt").getComment());
            assertArrayEquals(TEXT, check.getInputStream(check.getEntry("first.txt")).readAllBytes());
            assertArrayEquals(TEXT, check.getInputStream(check.getEntry("second.txt")).readAllBytes());
        }
    }

    @Test
    void refusesDamagedArchives() throws Exception {
        File file = dir.resolve("java.zip").toFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry("text.txt"));
            out.write(TEXT);
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        assertEquals(101, assertThrows(ErrorUtil.class,
            () -> new ZipFile(Arrays.copyOf(bytes, bytes.length - 30), "", null, false)).getCode());

        byte[] damaged = bytes.clone();
        damaged[100] ^= 0x55;
        ZipFile zip = new ZipFile(damaged, "", null, false);
        assertThrows(ErrorUtil.class, () -> CompressionStreamsTest.readAll(zip.getInputStream(0)));
    }
}
