/*
 * Unpacks a token from the low five bytes of a long. The constructor reverses their byte order,
 * reads a 20-bit prefix, 8-bit flags, a 4-bit version and an 8-bit extra from the result, keeps
 * the five bytes in raw, and picks a charset by prefix. toBytes and decodeString convert text with
 * that charset and wrap I/O errors as a ProtocolException with code 0. The hasFlag methods each
 * test one bit of flags.
 */
package QualaRex;

import java.io.IOException;
import java.nio.charset.Charset;

public class TokenInfo {
    private static final int FLAG_IGNORE_CASE = 0x00000001;
    private static final int FLAG_IGNORE_ACCENT = 0x00000002;
    private static final int FLAG_4 = 0x00000004;
    private static final int FLAG_8 = 0x00000008;
    private static final int FLAG_BINARY = 0x00000010;
    private static final int FLAG_BINARY2 = 0x00000020;
    private static final long PREFIX_MASK = 0xFFFFF;
    private static final int BYTE_MASK = 0xFF;
    private static final int LOW_BYTE_MASK = 0xFF;
    private static final int NIBBLE_MASK = 0x0F;

    private String label;
    private long value;

    private int prefix;
    private byte flags;
    private byte version;
    private byte extra;
    private byte[] raw = new byte[5];

    private Charset charset;

    /**
     * Constructs a TokenInfo from a packed long value.
     */
    public TokenInfo(String label, long value) {
        // Basics.
        this.label = label;
        this.value = value;

        // Reverse its structure.
        long backwards = (value >>> 32) & BYTE_MASK;
        backwards = backwards | ((value >>> 16) & (BYTE_MASK << 8));
        backwards = backwards | (value & (BYTE_MASK << 16));
        // The long cast keeps 0xFF << 24 positive; as an int it would be negative and sign-extend,
        // letting the mask keep bits above 31.
        backwards = backwards | ((value << 16) & ((long) BYTE_MASK << 24));
        backwards = backwards | ((value << 32) & ((long) BYTE_MASK << 32));

        // Take the fields apart.
        prefix = (int) (backwards & PREFIX_MASK);
        // The cast to byte makes flag values from 0x80 upward read back negative from getFlags;
        // the bit tests are unaffected.
        flags = (byte) ((backwards >>> 20) & BYTE_MASK);
        version = (byte) ((backwards >>> 28) & NIBBLE_MASK);
        extra = (byte) ((backwards >>> 32) & BYTE_MASK);

        // Build the bytes.
        raw[0] = (byte) (backwards & BYTE_MASK);
        raw[1] = (byte) ((backwards >>> 8) & BYTE_MASK);
        raw[2] = (byte) ((backwards >>> 16) & BYTE_MASK);
        raw[3] = (byte) ((backwards >>> 24) & BYTE_MASK);
        raw[4] = (byte) ((backwards >>> 32) & BYTE_MASK);

        // Look up the charset for the prefix.
        charset = CharsetConstants.forCode(getPrefix());
    }

    public String getLabel() {
        return label;
    }


    public byte[] toBytes(String text) throws ProtocolException {
        try {
            return DataWriter.encodeString(text, charset);
        } catch (IOException e) {
            throw new ProtocolException(0,
                                     ErrorUtil.describe(e));
        }
    }

    public String decodeString(byte[] data, int offset, int length)
        throws ProtocolException {
        try {
            return PacketReader.readString(data, offset, length, charset);
        } catch (IOException e) {
            throw new ProtocolException(0,
                                     ErrorUtil.describe(e));
        }
    }

    public long getValue() {
        return value;
    }


    /**
     * Returns the internal array itself, so changes made by the caller alter this object's bytes.
     */
    public byte[] getRaw() {
        return raw;
    }


    public int getPrefix() {
        return prefix;
    }


    public byte getFlags() {
        return flags;
    }


    public byte getVersion() {
        return version;
    }


    public byte getExtra() {
        return extra;
    }


    public boolean hasFlag1() {
        return (flags & FLAG_IGNORE_CASE) != 0;
    }


    public boolean hasFlag2() {
        return (flags & FLAG_IGNORE_ACCENT) != 0;
    }


    public boolean hasFlag4() {
        return (flags & FLAG_4) != 0;
    }


    public boolean hasFlag8() {
        return (flags & FLAG_8) != 0;
    }


    public boolean hasFlag16() {
        return (flags & FLAG_BINARY) != 0;
    }


    public boolean hasFlag32() {
        return (flags & FLAG_BINARY2) != 0;
    }
}
