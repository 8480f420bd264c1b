package QualaRex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The encoder component (CryptoContext through CipherStream): RFC 4648 base64 and hex vectors. */
class TransferEncodingTest
{
	private static byte[] ascii(String s)
	{
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	@Test
	void base64RoundTripsTheRfc4648Vectors()
	{
		String[][] vectors = { { "f", "Zg==" }, { "fo", "Zm8=" }, { "foo", "Zm9v" }, { "foobar", "Zm9vYmFy" } };
		for (String[] v : vectors)
		{
			byte[] plain = ascii(v[0]);
			assertEquals(v[1], new String(BinaryCodec.encodeRangeLineLength(plain, 0, plain.length, true, 76), StandardCharsets.ISO_8859_1));
			assertEquals(v[0], new String(BinaryCodec.encodeRawRange(1, ascii(v[1]), 0, v[1].length()), StandardCharsets.ISO_8859_1));
		}
	}

	@Test
	void base64BreaksLinesAtTheLineLength()
	{
		byte[] plain = new byte[60];
		String encoded = new String(BinaryCodec.encodeRangeLineLength(plain, 0, plain.length, true, 76), StandardCharsets.ISO_8859_1);
		assertEquals(76, encoded.indexOf("\r\n"));
		assertFalse(new String(BinaryCodec.encodeRangeLineLength(plain, 0, plain.length, false, 76), StandardCharsets.ISO_8859_1).contains("\r\n"));
	}

	@Test
	void writtenInputIsEncodedByMode()
	{
		CipherStream cs = new CipherStream(null, new Object());
		cs.mode = 8;
		cs.write(new byte[] { 0x0A, (byte) 0xFF });
		cs.process(2);
		assertEquals("0AFF", new String(cs.readAll(), StandardCharsets.ISO_8859_1).toUpperCase());
		assertEquals(0, cs.readAll().length);
	}

	@Test
	void uuencodeToTheCallersStreamAndYencWithItsTrailerLineDecode() throws Exception
	{
		CryptoContext uu = new CryptoContext(null, new Object());
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		uu.setFormat(CryptoContext.FORMAT_0);
		uu.setRawData(ascii("begin 644 hello.txt\r\n,2&5L;&\\L('=O<FQD\r\n`\r\nend\r\n"));
		uu.setOutputStream(out);
		uu.decode();
		assertEquals("Hello, world", new String(out.toByteArray(), StandardCharsets.ISO_8859_1));

		CryptoContext yenc = new CryptoContext(null, new Object());
		yenc.setFormat(CryptoContext.FORMAT_5);
		yenc.setRawData(ascii("=ybegin line=128 size=12 name=hello.txt\r\nr\u008f\u0096\u0096\u0099VJ\u00a1\u0099\u009c\u0096\u008e\r\n"
				+ "=yend size=12 crc32=e79aa9c2\r\n"));
		yenc.decode();
		assertEquals("Hello, world", new String(yenc.getEncodedData(), StandardCharsets.ISO_8859_1));
	}

	@Test
	void splitOutputRollsOverToNumberedParts(@TempDir Path dir) throws Exception
	{
		String name = dir.resolve("part??.bin").toString();
		try (SplitFileOutputStream out = new SplitFileOutputStream(name, 4, false))
		{
			out.write(ascii("0123456789"));
			assertEquals(3, out.getPartCount());
		}
		assertEquals("4567", Files.readString(dir.resolve("part01.bin"), StandardCharsets.ISO_8859_1));
		assertEquals("89", Files.readString(dir.resolve("part02.bin"), StandardCharsets.ISO_8859_1));
		assertThrows(ErrorUtil.class, () -> new SplitFileOutputStream(name, 4, false));
	}
}
