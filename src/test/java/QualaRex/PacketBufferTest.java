package QualaRex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** The packet buffer that key blobs are written into and read back from. */
class PacketBufferTest {

    @Test
    void writtenFieldsReadBackInOrderWithBigEndianLengths() {
        PacketBuffer3 out = new PacketBuffer3();
        out.writeString("ssh-rsa");
        out.writeCString("key");
        out.writeShort(0xFFFF);
        out.writeLengthPrefixed(new byte[] { 1, 2, 3 });
        byte[] blob = out.toByteArray();
        assertArrayEquals(new byte[] { 0, 0, 0, 7, 's' }, StringCodec2.copyRange(blob, 0, 5));

        PacketBuffer3 in = new PacketBuffer3(blob);
        assertEquals("ssh-rsa", in.readString());
        assertEquals("key", in.readCString());
        assertEquals(-1, in.readShort());
        assertArrayEquals(new byte[] { 1, 2, 3 }, in.readLengthPrefixed());
        assertEquals(blob.length, in.getLimit());
    }

    @Test
    void cStringCutAtAZeroCharacterIsStillTerminated() {
        PacketBuffer3 out = new PacketBuffer3();
        out.writeCString("ab\0cd");
        out.writeCString("key");
        PacketBuffer3 in = new PacketBuffer3(out.toByteArray());
        assertEquals("ab", in.readCString());
        assertEquals("key", in.readCString());
    }

    @Test
    void smppBufferCStringCutAtAZeroCharacterIsStillTerminated() {
        PacketBuffer out = new PacketBuffer();
        out.putCString("ab\0cd");
        out.putCString("key");
        PacketBuffer in = new PacketBuffer(out.toByteArray());
        assertEquals("ab", in.readString());
        assertEquals("key", in.readString());
    }

    @Test
    void readingPastTheEndIsRefused() {
        PacketBuffer3 in = new PacketBuffer3(new byte[] { 0, 0, 0, 9, 1, 2 });
        CodedException e = assertThrows(CodedException.class, in::readLengthPrefixed);
        assertEquals("Packet too short.", e.getMessage());
    }
}
