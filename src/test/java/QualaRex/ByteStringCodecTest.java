package QualaRex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The byte/string conversions, Base64 and the other transfer encodings the shared helpers apply.
 */
class ByteStringCodecTest {

    @Test
    void rawConversionKeepsEveryByteAndTextConversionIsUtf8() {
        byte[] all = new byte[256];
        for (int i = 0; i < 256; i++)
            all[i] = (byte) i;
        assertArrayEquals(all, StringCodec2.stringToBytes(StringCodec2.bytesToString(all)));
        assertArrayEquals(new byte[] { (byte) 0xC3, (byte) 0xA9 }, StringCodec2.toBytes("\u00e9"));
        assertEquals("\u00e9\u20ac", StringCodec2.toText(StringCodec2.toBytes("\u00e9\u20ac")));
        // a missing charset name means UTF-8, not an error
        assertEquals("\u00e9", StringCodec2.decode(StringCodec2.encode("\u00e9", null), ""));
    }

    @Test
    void base64EncodesWithOptionalLineBreaksAndDecodesAcrossThem() {
        assertEquals("dXNlcjpwYXNz", StringCodec2.encode(1, "user:pass"));
        byte[] data = new byte[100];
        String wrapped = StringCodec2.bytesToString(StringCodec2.encodeBase64(data, true));
        assertEquals(76, wrapped.indexOf("\r\n"));
        assertFalse(StringCodec2.bytesToString(StringCodec2.encodeBase64(data, false)).contains("\n"));
        assertArrayEquals(data, StringCodec2.decodeBase64(wrapped));
        assertEquals("user:pass", StringCodec2.decode(1, "dXNl\r\ncjpwYXNz"));
    }

    @Test
    void hexUrlAndDigestFormats() {
        assertEquals("00ff10", StringCodec2.bytesToString(StringCodec2.encodeBytes(8, new byte[] { 0, (byte) 255, 16 })));
        assertArrayEquals(new byte[] { 0, (byte) 255, 16 }, StringCodec2.decodeBytes(8, StringCodec2.stringToBytes("00:FF:10")));
        assertEquals("0000ABCD", StringCodec2.toHex(0xABCDL, 4, true));
        assertEquals("a+b%26c%3D", StringCodec2.encode(3, "a b&c="));
        assertEquals("a b&c=", StringCodec2.decode(3, "a+b%26c%3D"));
        // format 6 gives the raw MD5 digest, which format 8 then writes as hex (a key fingerprint)
        byte[] md5 = StringCodec2.transform(6, StringCodec2.toBytes("abc"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StringCodec2.bytesToString(StringCodec2.transform(8, md5)));
        assertThrows(IllegalArgumentException.class, () -> StringCodec2.decodeBytes(8, StringCodec2.stringToBytes("0g")));
    }

    @Test
    void pemWrapsInLinesAndUnwrapsPastHeaders() {
        byte[] der = new byte[100];
        der[0] = 0x30;
        String pem = StringCodec2.bytesToString(StringCodec2.toPem(der, "CERTIFICATE"));
        assertTrue(pem.startsWith("-----BEGIN CERTIFICATE-----\r\n"));
        assertTrue(pem.endsWith("-----END CERTIFICATE-----\r\n"));
        assertEquals(64, pem.split("\r\n")[1].length());
        String withHeaders = pem.replace("-----\r\n", "-----\r\nProc-Type: 4,ENCRYPTED\r\n\r\n");
        assertArrayEquals(der, StringCodec2.decodePem(withHeaders));
    }

    @Test
    void numbersAreBigEndianAndSplitHonoursTrimAndEmptyParts() {
        assertArrayEquals(new byte[] { 1, 0, 0, 0 }, StringCodec2.intToBytes(0x01000000));
        byte[] buf = new byte[3];
        StringCodec2.writeLong(0x0A0B0CL, buf, 0, 3);
        assertArrayEquals(new byte[] { 0x0A, 0x0B, 0x0C }, buf);
        assertEquals(0x0A0B0CL, StringCodec2.readLong(buf, 0, 3));
        assertFalse(StringCodec2.isPositive(new byte[] { (byte) 0x80 }));
        assertArrayEquals(new byte[] { 0, (byte) 0x80 }, StringCodec2.padLeft(1, new byte[] { (byte) 0x80 }));
        assertArrayEquals(new String[] { "a", "b" }, StringCodec2.split(" a ,, b", ",", true));
        assertArrayEquals(new String[] { "a", "", "b" }, StringCodec2.split("a==b", "=", true, true));
    }

    @Test
    void recordBufferWritesPlaceholdersAndReadsDer() {
        RecordOutput record = new RecordOutput();
        record.putByte((byte) 22);
        int mark = record.size();
        record.writeShort(0);
        record.writeInt24(0x010203);
        record.setValueAt(mark, 0x1234L);
        assertArrayEquals(new byte[] { 22, 0x12, 0x34, 1, 2, 3 }, record.toByteArray());
        assertEquals(0x010203, record.int24At(3));

        RecordOutput der = new RecordOutput(new byte[] { 0x30, 0x06, 0x02, 0x01, 0x05, 0x02, 0x01, 0x07 });
        assertEquals(6, der.readSequenceHeader());
        assertArrayEquals(new byte[] { 5 }, der.readIntegerBytes());
        assertArrayEquals(new byte[] { 7 }, der.readIntegerBytes());
        assertThrows(CodedException2.class, der::readByte);
    }

    @Test
    void quotedPrintableAndMailboxNames() throws Exception {
        Base64Encoder codec = new Base64Encoder(null, new Object());
        codec.setFormat(2);
        codec.setInput(StringCodec2.toBytes("a=b \u00e9"));
        codec.process(2);
        assertEquals("a=3Db =C3=A9", StringCodec2.bytesToString(codec.getOutput()));
        codec.setInput(StringCodec2.stringToBytes("a=3Db=\r\nc"));
        codec.process(1);
        assertEquals("a=bc", StringCodec2.bytesToString(codec.getOutput()));
        codec.setInput(StringCodec2.stringToBytes("100=%"));
        assertThrows(CodedException2.class, () -> codec.process(1));

        codec.setUtf7Mode(true);
        assertEquals("~peter/mail/&U,BTFw-/&ZeVnLIqe-", codec.encodeMailboxName("~peter/mail/\u53f0\u5317/\u65e5\u672c\u8a9e"));
        assertEquals("a&b", codec.decodeMailboxName(codec.encodeMailboxName("a&b")));
    }

    @Test
    void booleanSettingsAcceptTheUsualSpellings() {
        assertTrue(BooleanParser.parse(" Yes "));
        assertTrue(BooleanParser.parse("1"));
        assertFalse(BooleanParser.parse("false"));
        assertFalse(BooleanParser.parse(null));
        assertEquals(0, BooleanParser.toInt(""));
        assertEquals(60, BooleanParser.parseInt(" 60 "));
    }
}
