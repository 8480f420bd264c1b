/*
 * Builds and parses a 16-byte record header that starts with a magic byte, then holds flags, a
 * big-endian count, and three little-endian ints for total size, offset and position. buildHeader
 * counts and appends a payload only when the payload flag is set. parseHeader returns null for
 * data that does not start with the magic byte. readExtras is a second step that takes the header
 * parseHeader returned and reads the payload that follows. Read failures surface as
 * ProtocolException3 with code 1.
 */
package QualaRex;

class RecordHeaders 
{
    public static final short MAGIC = 0x53;

    public static final short HEADER_SIZE = 16;

    public static final long FLAG_BIT0 = 0x01;
    public static final long FLAG_BIT1 = 0x02;
    public static final long FLAG_BIT2 = 0x04;
    public static final long FLAG_HAS_PAYLOAD = 0x08;


    public static boolean isValid(byte[] data)
    {
        return (data != null && data.length > 0 && data[0] == MAGIC);
    }


    public static byte[] buildHeader(
        byte flags, short count, int offset, int position, byte[] payload, int payloadLength)
    {
        // s is the total record size: 16 alone, or 16 plus the payload length when the payload
        // flag is set; a 10-byte payload with flags 0x08 gives 26.
        int s = HEADER_SIZE;
        if(payload != null)
        {
            // A payload passed without the flag is not counted in the size.
            if((flags & RecordHeaders.FLAG_HAS_PAYLOAD) > 0)
            {
                s += payload.length;
            }
        }

        byte[] buf = new byte[s];

        buf[0x0] = RecordHeaders.MAGIC;
        buf[0x1] = flags;
        // A count of 0x0102 is stored as 0x01 at byte 2 and 0x02 at byte 3.
        buf[0x2] = (byte)((count >>> 8) & 0xFF); // big-endian
        buf[0x3] = (byte)(count & 0xFF);

        // The least significant byte goes to the lowest index, so a size of 26 (0x1A) stores 0x1A,
        // 0, 0, 0 in bytes 4 to 7.
        buf[0x7] = (byte)((s      >>> 24) & 0xFF); // little-endian
        buf[0x6] = (byte)((s >>> 16) & 0xFF);
        buf[0x5] = (byte)((s >>> 8)  & 0xFF);
        buf[0x4] = (byte)( s         & 0xFF);

        buf[0xB] = (byte)((offset >>> 24) & 0xFF); // little-endian
        buf[0xA] = (byte)((offset >>> 16) & 0xFF);
        buf[0x9] = (byte)((offset >>> 8)  & 0xFF);
        buf[0x8] = (byte)( offset         & 0xFF);

        buf[0xF] = (byte)((position >>> 24) & 0xFF); // little-endian
        buf[0xE] = (byte)((position >>> 16) & 0xFF);
        buf[0xD] = (byte)((position >>> 8)  & 0xFF);
        buf[0xC] = (byte)( position         & 0xFF);

        if(payload != null)
        {
            // The payload is placed right after the fixed 16-byte header.
            System.arraycopy(payload, 0, buf, HEADER_SIZE, payloadLength);
        }
		
        return buf;
    }


    /**
     * Reads the payload that follows the header into the record.
     *
     * @throws ProtocolException3 If the data is too short or cannot be read.
     */
    public static void readExtras(RecordHeader h, byte[] data)
    throws ProtocolException3 
    {
        PacketReader pr = new PacketReader(data);

        try {
            // The payload starts at offset 0x10, immediately after the header.
            pr.seek(0x10);

            if((h.flags & FLAG_HAS_PAYLOAD) > 0)
            {
                // The payload length is the recorded total size less the 16 header bytes, so a
                // size of 26 gives 10.
                int osz = (int)(h.size - HEADER_SIZE);

                // The check uses the whole recorded size, since data holds the header as well as
                // the payload.
                if(data.length < h.size)
                {
                    throw new ProtocolException3(
                        1,
                        PacketMessages.invalidSizeMessage(osz, data.length));
                }

                h.second = pr.readBytes(osz);
            }
        }
        catch(Exception ex)
        {
            // Every failure, including the size check above, is rethrown as a ProtocolException3 with
            // code 1.
            throw new ProtocolException3(1, ErrorUtil.describe(ex));
        }
    }


    /**
     * Parses the record header, or returns null if the data does not start with the magic byte.
     *
     * @throws ProtocolException3 If the data cannot be read.
     */
    public static RecordHeader parseHeader(byte[] data)
    throws ProtocolException3
    {
        PacketReader pr = new PacketReader(data);

        try {

            //
            // Record header.
            // ----------------------------------------------------
            RecordHeader h = new RecordHeader();
            h.major = (byte)pr.readByte();

            // A different first byte returns null before any other field is read.
            if(h.major != RecordHeaders.MAGIC) return null;

            h.flags = (byte)pr.readByte();
            // Masking with 0xFFFF keeps count unsigned, so a stored 0xFFFF reads as 65535 rather
            // than -1.
            h.count = 0xFFFF & pr.readShort();
            h.size = pr.readInt();

            h.offset = pr.readInt();
            h.position = pr.readInt();

            // first keeps a copy of the raw 16 header bytes; it stays all zero when data is
            // shorter than the header.
            h.first = new byte[0x10];
            if(data != null && data.length >= HEADER_SIZE)
                System.arraycopy(data, 0, h.first, 0, HEADER_SIZE);

            return h;
        }
        catch(Exception ex)
        {
            throw new ProtocolException3(1, ErrorUtil.describe(ex));
        }
    }

}
