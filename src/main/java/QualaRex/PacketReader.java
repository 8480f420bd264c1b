package QualaRex;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Reads a TDS packet body from a byte array: numbers little-endian unless the name ends in BE,
 * with an absolute seek and a mark to come back to.
 */
class PacketReader
{
    private byte[] data;
    private int pos;
    private int marked;

    public PacketReader(byte[] data)
    {
        this.data = data == null ? new byte[0] : data;
    }

    public static String decode(byte[] data, int offset, int length, Charset charset)
    {
        return new String(data, offset, length, charset);
    }

    public static String readString(byte[] data, int offset, int length, Charset charset) throws IOException
    {
        if (offset < 0 || length < 0 || offset + length > data.length) throw new EOFException();
        return decode(data, offset, length, charset);
    }

    public boolean hasRemaining()
    {
        return pos < data.length;
    }

    public void mark()
    {
        marked = pos;
    }

    public void reset()
    {
        pos = marked;
    }

    /** Moves to the absolute position. */
    public void seek(int position) throws IOException
    {
        if (position < 0 || position > data.length) throw new EOFException();
        pos = position;
    }

    public void skip(int count) throws IOException
    {
        seek(pos + count);
    }

    private void need(int count) throws IOException
    {
        if (count < 0 || pos + count > data.length) throw new EOFException();
    }

    public int readByte() throws IOException
    {
        need(1);
        return data[pos++];
    }

    public int readUnsignedByte() throws IOException
    {
        return readByte() & 0xFF;
    }

    public int readUnsignedShort() throws IOException
    {
        need(2);
        int v = (data[pos] & 0xFF) | (data[pos + 1] & 0xFF) << 8;
        pos += 2;
        return v;
    }

    public short readShort() throws IOException
    {
        return (short) readUnsignedShort();
    }

    public int readUnsignedShortBE() throws IOException
    {
        need(2);
        int v = (data[pos] & 0xFF) << 8 | (data[pos + 1] & 0xFF);
        pos += 2;
        return v;
    }

    public int readInt() throws IOException
    {
        need(4);
        int v = (data[pos] & 0xFF) | (data[pos + 1] & 0xFF) << 8 | (data[pos + 2] & 0xFF) << 16 | (data[pos + 3] & 0xFF) << 24;
        pos += 4;
        return v;
    }

    public long readUnsignedInt() throws IOException
    {
        return readInt() & 0xFFFFFFFFL;
    }

    public long readLong() throws IOException
    {
        long low = readUnsignedInt();
        return low | ((long) readInt()) << 32;
    }

    public byte[] readBytes(int count) throws IOException
    {
        need(count);
        byte[] result = new byte[count];
        System.arraycopy(data, pos, result, 0, count);
        pos += count;
        return result;
    }

    public void readFully(byte[] buffer, int count) throws IOException
    {
        need(count);
        System.arraycopy(data, pos, buffer, 0, count);
        pos += count;
    }

    /** Reads count single-byte characters. */
    public String readString(int count) throws IOException
    {
        return decode(readBytes(count), 0, count, CharsetConstants.ASCII);
    }

    /** The rest of the body as UTF-16LE text. */
    public String readRemaining() throws IOException
    {
        byte[] rest = readBytes(data.length - pos);
        return decode(rest, 0, rest.length, CharsetConstants.UTF16LE);
    }
}
