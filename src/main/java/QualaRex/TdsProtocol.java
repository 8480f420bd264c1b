/*
 * Encodes and decodes the TDS wire format: 8-byte packet headers, pre-login option tables,
 * response tokens such as messages, environment changes, login acknowledgement, done and
 * return-value tokens, and the column type info and values those tokens carry. Variable-length
 * tokens are built in a scratch DataWriter so their two-byte little-endian length can be written
 * before the body is copied to the caller's writer. Readers consume a PacketReader in order and
 * use mark/reset to peek at markers or to jump to offset-addressed data and come back. Type
 * handling is split into paired dispatchers, writeTypeInfo/readTypeInfo for metadata and
 * writeRawValue/readValueByType for values, which hand each type to ValueWriter and ValueReader.
 * Every method is static and keeps no state; failures leave as ProtocolException3, with code 0
 * from the write methods and code 1 from most read methods.
 */
package QualaRex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Low-level TDS packet library.
 *
 * Provides static methods for building/parsing TDS packets,
 * writing TDS tokens and reading TDS requests and values.
 * No connection state - all methods are stateless.
 */
public class TdsProtocol {

    // -- Packet header (8 bytes) --
    // Type(1), Status(1), Length(2), SPID(2), PacketID(1), Window(1)

    public static final short SHORT_HEADER_LENGTH = 8;

    // -- TDS protocol versions --

    public static final long VERSION_70 = 0x70L;
    /**
     * Versions are compared numerically, as in tdsVersion >= VERSION_73, so callers must pass a
     * value from this set; VERSION_70 and VERSION_71 are small values, VERSION_73A and later are
     * far larger, and each constant in the list is greater than the one before it.
     */
    public static final long VERSION_71 = 0x71L;
    public static final long VERSION_73A = 0x01000071L;
    public static final long VERSION_73 = 0x02000972L;
    public static final long VERSION_74 = 0x03000A73L;
    public static final long VERSION_74_SP = 0x03000B73L;
    public static final long VERSION_80 = 0x04000074L;

    // -- Token type codes --

    public static final byte TOKEN_ALTMETADATA = -120;
    /**
     * Codes above 0x7F are held as negative Java bytes: TOKEN_DONE (-3) is 0xFD, TOKEN_ERROR (-86)
     * is 0xAA and TOKEN_INFO (-85) is 0xAB, the hex form that the method comments use.
     */
    public static final byte TOKEN_ALTROW = -45;
    public static final byte TOKEN_COLINFO = -91;
    public static final byte TOKEN_COLMETADATA = -127;
    public static final byte TOKEN_DONE = -3;
    public static final byte TOKEN_DONEINPROC = -1;
    public static final byte TOKEN_DONEPROC = -2;
    public static final byte TOKEN_ENVCHANGE = -29;
    public static final byte TOKEN_ERROR = -86;
    public static final byte TOKEN_FEATUREEXTACK = -82;
    public static final byte TOKEN_INFO = -85;
    public static final byte TOKEN_LOGINACK = -83;
    public static final byte TOKEN_NBCROW = -46;
    public static final byte TOKEN_OFFSET = 120;
    public static final byte TOKEN_ORDER = -87;
    public static final byte TOKEN_RETURNSTATUS = 121;
    public static final byte TOKEN_RETURNVALUE = -84;
    public static final byte TOKEN_ROW = -47;
    public static final byte TOKEN_SESSIONSTATE = -28;
    public static final byte TOKEN_SSPI = -19;
    public static final byte TOKEN_TABNAME = -92;

    // -- Flag/mode enum constants --

    public static final byte STATUS_NORMAL = 1;
    public static final byte STATUS_NONE = 0;
    public static final byte STATUS_FLAG_A = 1;
    public static final byte STATUS_FLAG_B = 1;
    public static final byte TYPE_CODE_2 = 2;
    public static final byte TYPE_CODE_3 = 3;
    public static final byte TYPE_CODE_4 = 4;
    public static final byte TYPE_CODE_5 = 5;
    public static final byte TYPE_CODE_6 = 6;
    public static final byte TYPE_CODE_7 = 7;
    public static final byte TYPE_CODE_8 = 8;
    public static final byte TYPE_CODE_9 = 9;
    public static final byte TYPE_CODE_10 = 10;
    public static final byte TYPE_CODE_11 = 11;
    public static final byte TYPE_CODE_12 = 12;
    public static final byte TYPE_CODE_13 = 13;
    public static final byte TYPE_CODE_15 = 15;
    public static final byte TYPE_CODE_16 = 16;
    public static final byte TYPE_CODE_17 = 17;
    public static final byte TYPE_CODE_18 = 18;
    public static final byte TYPE_CODE_19 = 19;
    public static final byte TYPE_CODE_20 = 20;
    public static final byte FLAG_NONE = 0;
    public static final byte FLAG_ONE = 1;
    public static final byte FLAG_TWO = 2;
    public static final byte FLAG_THREE = 3;
    public static final byte FLAG_FOUR = 4;
    public static final byte FLAG_FIVE = 5;
    public static final byte FLAG_SIX = 6;
    public static final byte FLAG_SEVEN = 7;
    public static final byte FLAG_ALL = -1;
    public static final byte MODE_ZERO = 0;
    public static final byte MODE_ONE = 1;
    public static final byte MODE_TWO = 2;
    public static final byte MODE_THREE = 3;
    public static final short PARAM_ZERO = 0;
    public static final short PARAM_ONE = 1;
    public static final short PARAM_TWO = 2;
    public static final short PARAM_THREE = 3;
    public static final short PARAM_FOUR = 4;
    public static final short PARAM_SIX = 6;
    public static final short PARAM_SEVEN = 7;
    public static final short PARAM_FOURTEEN = 14;
    public static final short PARAM_SIXTEEN = 16;
    public static final short PARAM_SEVENTEEN = 17;
    public static final short PARAM_EIGHTEEN = 18;
    public static final short OPTION_ZERO = 0;
    public static final short OPTION_ONE = 1;
    public static final short OPTION_TWO = 2;
    public static final short OPTION_EIGHT = 8;
    public static final short OPTION_SIXTEEN = 16;
    public static final byte BOOL_FALSE = 0;
    public static final byte BOOL_TRUE = 1;
    public static final byte FLAG_OFF = 0;
    public static final byte FLAG_ON = 1;
    public static final byte ENCRYPT_OFF = 0;
    public static final byte ENCRYPT_ON = 1;
    public static final byte ENCRYPT_REQUIRED = 2;
    public static final byte LOCK_OFF = 0;
    public static final byte LOCK_ON = 1;
    public static final byte READONLY_OFF = 0;
    public static final byte READONLY_ON = 1;
    public static final byte NULLABLE_OFF = 0;
    public static final byte NULLABLE_ON = 1;
    public static final byte IDENTITY_OFF = 0;
    public static final byte IDENTITY_ON = 1;
    public static final byte UPDATE_OFF = 0;
    public static final byte UPDATE_ON = 1;
    public static final byte CURSOR_OFF = 0;
    public static final byte CURSOR_ON = 1;
    public static final byte SCROLL_ZERO = 0;
    public static final byte SCROLL_ONE = 1;
    public static final byte SCROLL_TWO = 2;
    public static final byte SCROLL_THREE = 3;
    public static final byte FETCH_ZERO = 0;
    public static final byte FETCH_ONE = 1;
    public static final byte SORT_ZERO = 0;
    public static final byte SORT_ONE = 1;
    public static final byte DIR_ZERO = 0;
    public static final byte DIR_ONE = 1;
    public static final byte TXN_ZERO = 0;
    public static final byte TXN_ONE = 1;
    public static final byte ISO_ZERO = 0;
    public static final byte ISO_ONE = 1;
    public static final byte CLOSE_ZERO = 0;
    public static final byte CLOSE_ONE = 1;

    // -- Bitmask flags (powers of 2) --

    public static final short FLAG_ORDER_1 = 1;
    public static final short FLAG_ORDER_2 = 2;
    public static final short FLAG_ORDER_4 = 4;
    public static final short FLAG_ORDER_16 = 16;
    public static final short FLAG_ORDER_32 = 32;
    public static final short FLAG_ORDER_256 = 256;

    // -- Column type codes --

    public static final byte TYPE_NULL = 0;
    public static final byte TYPE_CODE_11_ALT = 11;
    public static final byte TYPE_CODE_12_ALT = 12;
    public static final byte TYPE_CODE_13_ALT = 13;
    public static final byte TYPE_CODE_14 = 14;
    public static final byte TYPE_CODE_15_ALT = 15;
    public static final byte TYPE_CODE_16_ALT = 16;
    public static final byte TYPE_CODE_17_ALT = 17;
    public static final byte TYPE_CODE_18_ALT = 18;
    public static final byte TYPE_CODE_20_ALT = 20;
    public static final byte TYPE_CODE_21 = 21;
    public static final byte TYPE_NULLTYPE = 31;
    public static final byte TYPE_INT1 = 48;
    public static final byte TYPE_BIT = 50;
    public static final byte TYPE_INT2 = 52;
    public static final byte TYPE_INT4 = 56;
    public static final byte TYPE_DATETIM4 = 58;
    public static final byte TYPE_FLT4 = 59;
    public static final byte TYPE_MONEY = 60;
    public static final byte TYPE_DATETIME = 61;
    public static final byte TYPE_FLT8 = 62;
    public static final byte TYPE_MONEY4 = 122;
    public static final byte TYPE_INT8 = 127;
    public static final byte TYPE_GUID = 36;
    public static final byte TYPE_INTN = 38;
    public static final byte TYPE_DECIMAL = 55;
    public static final byte TYPE_NUMERIC = 63;
    public static final byte TYPE_BITN = 104;
    public static final byte TYPE_DECIMALN = 106;
    public static final byte TYPE_NUMERICN = 108;
    public static final byte TYPE_FLTN = 109;
    public static final byte TYPE_MONEYN = 110;
    public static final byte TYPE_DATETIMN = 111;
    public static final byte TYPE_DATEN = 40;
    public static final byte TYPE_TIMEN = 41;
    public static final byte TYPE_DATETIME2N = 42;
    public static final byte TYPE_DATETIMEOFFSETN = 43;
    public static final byte TYPE_CHAR = 47;
    public static final byte TYPE_VARCHAR = 39;
    public static final byte TYPE_BINARY = 45;
    public static final byte TYPE_VARBINARY = 37;
    /**
     * As with tokens, codes above 0x7F are negative bytes, and some equal token codes
     * (TYPE_BIGVARBINARY and TOKEN_COLINFO are both -91, TYPE_BIGBINARY and TOKEN_LOGINACK both
     * -83), so a byte must be known to be a type code before it is matched against these.
     */
    public static final byte TYPE_BIGVARBINARY = -91;
    public static final byte TYPE_BIGVARCHAR = -89;
    public static final byte TYPE_BIGBINARY = -83;
    public static final byte TYPE_BIGCHAR = -81;
    public static final byte TYPE_NVARCHAR = -25;
    public static final byte TYPE_NCHAR = -17;
    public static final byte TYPE_XML = -15;
    public static final byte TYPE_UDT = -16;
    public static final byte TYPE_TEXT = 35;
    public static final byte TYPE_IMAGE = 34;
    public static final byte TYPE_NTEXT = 99;
    public static final byte TYPE_SSVARIANT = 98;

    // -- Numeric constants --

    public static final short CONST_1 = 1;
    public static final short CONST_2 = 2;
    /**
     * Size of a header's own length field; readTokenHeader subtracts it and the two-byte type
     * field from the header length to get the size of the raw header data.
     */
    public static final short HEADER_LENGTH_FIELD_SIZE = 4;
    /**
     * Length of the zero text timestamp that writeTextTimestamp writes and skipHeader skips.
     */
    public static final short TEXT_TIMESTAMP_LENGTH = 8;
    public static final short CONST_16 = 16;
    public static final short CONST_32 = 32;
    public static final short CONST_192 = 192;
    public static final short CONST_256 = 256;
    public static final byte CONST_4_BYTE = 4;
    public static final byte CONST_8_BYTE = 8;
    public static final byte CONST_16_BYTE = 16;
    public static final byte CONST_32_BYTE = 32;
    public static final byte[] EMPTY_MARKER_2 = {-1, -1};
    public static final byte[] EMPTY_MARKER_4 = {-1, -1, -1, -1};
    public static final byte ZERO_BYTE = 0;
    public static final int ZERO_INT = 0;
    public static final byte[] EMPTY_MARKER_8 = {-1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * The two 0xFF bytes that readColumnInfo compares against to tell a procedure id from a
     * procedure name.
     */
    public static final byte[] EMPTY_MARKER_2_ALT = {-1, -1};

    public static final short COL_INDEX_1 = 1;
    public static final short COL_INDEX_2 = 2;
    public static final short COL_INDEX_3 = 3;
    public static final short COL_INDEX_4 = 4;
    public static final short COL_INDEX_5 = 5;
    public static final short COL_INDEX_6 = 6;
    public static final short COL_INDEX_7 = 7;
    public static final short COL_INDEX_8 = 8;
    public static final short COL_INDEX_9 = 9;
    public static final short COL_INDEX_10 = 10;
    public static final short COL_INDEX_11 = 11;
    public static final short COL_INDEX_12 = 12;
    public static final short COL_INDEX_13 = 13;
    public static final short COL_INDEX_14 = 14;
    public static final short COL_INDEX_15 = 15;

    public static final int CURSOR_OP_1 = 1;
    public static final int CURSOR_OP_2 = 2;
    public static final int CURSOR_OP_3 = 3;

    public static final short SCOPE_1 = 1;
    public static final short SCOPE_2 = 2;
    public static final short SCOPE_4 = 4;
    public static final short SCOPE_ONE = 1;
    public static final short SCOPE_TWO = 2;

    /**
     * Value lengths for TIMEN, DATETIME2N and DATETIMEOFFSETN, indexed by scale 0 to 7 in
     * scaledTimeLength; scale 5, for example, gives 5, 8 and 10 bytes.
     */
    public static final byte[] TIME_SCALE_LENGTHS_A = {3, 3, 3, 4, 4, 5, 5, 5};
    public static final byte[] TIME_SCALE_LENGTHS_B = {6, 6, 6, 7, 7, 8, 8, 8};
    public static final byte[] TIME_SCALE_LENGTHS_C = {8, 8, 8, 9, 9, 10, 10, 10};

    public static final int FUNC_1 = 1;
    public static final int FUNC_2 = 2;
    public static final int FUNC_3 = 3;
    public static final int FUNC_4 = 4;
    public static final int FUNC_5 = 5;
    public static final int FUNC_6 = 6;
    public static final int FUNC_7 = 7;
    public static final int FUNC_8 = 8;
    public static final int FUNC_9 = 9;
    public static final int FUNC_10 = 10;
    public static final int FUNC_11 = 11;
    public static final int FUNC_12 = 12;
    public static final int FUNC_13 = 13;
    public static final int FUNC_14 = 14;
    public static final int FUNC_15 = 15;
    public static final int FUNC_ZERO = 0;
    public static final int FUNC_ONE = 1;
    public static final int FUNC_5_ALT = 5;
    public static final int FUNC_6_ALT = 6;
    public static final int FUNC_7_ALT = 7;
    public static final int FUNC_8_ALT = 8;
    public static final int FUNC_9_ALT = 9;
    /**
     * Marker 0xF3 that readColumnEntry looks for from VERSION_74 on where type info would
     * otherwise start.
     */
    public static final byte TYPE_TVP = -13;

    // --- Packet building/parsing ---

    /**
     * Parse raw bytes into a Packet.
     * Header format: Type(1) Status(1) Length(2) SPID(2) PacketID(1) Window(1)
     * Returns null when the header length exceeds the data.
     */
    public static FlaggedBlock parsePacket(byte[] data) throws ProtocolException3 {
        // Fields are read in wire order, so the header must be at the start of data; fewer than 8
        // bytes makes a read fail, and the catch rethrows it with code 1.
        PacketReader r = new PacketReader(data);
        try {
            short type = (short) r.readUnsignedByte();
            short status = (short) r.readUnsignedByte();
            // Length and SPID are read big-endian, and the length counts the 8 header bytes as
            // well as the body.
            int length = r.readUnsignedShortBE();
            int spid = r.readUnsignedShortBE();
            short packetId = (short) r.readUnsignedByte();
            byte window = (byte) r.readUnsignedByte();
            // Only a length past the end of the array gives null; bytes beyond the length are left
            // unread. With 100 bytes of data and a length field of 64, the body is 56 bytes and
            // the last 36 bytes are ignored.
            if (length > data.length) return null;
            PacketHeader2 hdr = new PacketHeader2();
            hdr.type = type;
            hdr.status = status;
            hdr.length = length;
            hdr.spid = spid;
            hdr.packetId = packetId;
            hdr.window = window;
            FlaggedBlock pkt = new FlaggedBlock(hdr);
            pkt.data = r.readBytes(length - SHORT_HEADER_LENGTH);
            return pkt;
        } catch (Exception e) {
            throw new ProtocolException3(1, ExceptionText.describe(e));
        }
    }

    /**
     * Build a raw packet byte array with an 8-byte header.
     */
    public static byte[] buildPacket(short type, short status, short spid,
                                      short packetId, byte[] body, int bodyOffset) {
        // Byte 6 gets the low byte of packetId: the remainder by 256 is congruent to packetId
        // modulo 256, and the 0xff mask below turns a negative remainder into that byte, so -1
        // becomes 255.
        short bodyLen = (short) (packetId % 256);
        // The length field counts the header plus bodyOffset bytes of body; with bodyOffset 20 it
        // is 28, written as 0x00 0x1C. Only the low 16 bits fit in the field.
        int length = SHORT_HEADER_LENGTH + bodyOffset;
        byte[] packet = new byte[length];
        // Each field is masked to one byte; >>> binds tighter than &, so 0xff & length >>> 8 is
        // the high byte of the length and 0xff & spid >>> 8 the high byte of spid.
        packet[0] = (byte) (0xff & type);
        packet[1] = (byte) (0xff & status);
        packet[2] = (byte) (0xff & length >>> 8);
        packet[3] = (byte) (0xff & length);
        packet[4] = (byte) (0xff & spid >>> 8);
        packet[5] = (byte) (0xff & spid);
        packet[6] = (byte) (0xff & bodyLen);
        packet[7] = 0;
        // Copies bodyOffset bytes from the start of body; a body shorter than that makes
        // System.arraycopy throw IndexOutOfBoundsException.
        System.arraycopy(body, 0, packet, SHORT_HEADER_LENGTH, bodyOffset);
        return packet;
    }

    // --- Login ---

    /**
     * Write the option table and option data of a pre-login message:
     * version, encryption, instance name, thread id and MARS.
     */
    public static void writeLoginInfo(DataWriter w, int packetSize, short tdsVersion,
                                       boolean isEncrypted) throws ProtocolException3 {
        // The option table is written first and the option data after it, so each entry's offset
        // is counted ahead from the start of the table, which must be the first thing in this
        // message: version data at 26 (length 6), encryption at 32 (length 1), instance name at
        // 33.
        try {
            // Five option entries of five bytes each, plus the terminator
            int fixedLen = 5 * 5 + 1;

            // Version
            w.writeByte(0);
            // Table offsets and lengths go through writeShort, not the LE forms the token writers
            // below use.
            w.writeShort(fixedLen);
            w.writeShort(6);
            fixedLen += 6;

            // Encryption
            w.writeByte(1);
            w.writeShort(fixedLen);
            w.writeShort(1);
            fixedLen++;

            // Instance name (empty, null-terminated)
            byte[] hostnameBytes = DataWriter.encodeString("", CharsetConstants.ASCII);
            int instanceNameLen = hostnameBytes.length + 1;
            w.writeByte(2);
            w.writeShort(fixedLen);
            w.writeShort(instanceNameLen);
            // Thread id and MARS start where the instance name data ends; thread id has length 0,
            // so MARS shares its offset.
            int dataOffset = fixedLen + instanceNameLen;

            // Thread id (no data)
            w.writeByte(3);
            w.writeShort(dataOffset);
            w.writeShort(0);
            dataOffset += 0;

            // MARS
            w.writeByte(4);
            w.writeShort(dataOffset);
            w.writeShort(1);

            // Terminator
            w.writeByte(-1);

            // Version data
            w.writeInt(packetSize);
            w.writeShort(tdsVersion);

            // Encryption data
            w.writeByte(0);

            // Instance name data
            w.writeBytes(hostnameBytes);
            // This zero byte is the extra 1 counted in instanceNameLen.
            w.writeByte(0);

            // MARS data
            w.writeByte(isEncrypted ? 1 : 0);
        } catch (Exception e) {
            throw new ProtocolException3(0, ExceptionText.describe(e));
        }
    }

    // --- Messages ---

    /**
     * Write a message token 0xAB.
     * Format: int:number byte:state byte:class usvarchar:text bvarchar bvarchar line
     * The line is written as 4 bytes from VERSION_73 on, else as 2 bytes.
     */
    public static void writeFeatureBlock(DataWriter outer, long tdsVersion,
            int reqId, byte isStart, byte status, String ctx, String desc, String msg,
            int iso) throws ProtocolException3 {
        // The body goes into its own DataWriter so its size is known before the token byte and the
        // two-byte little-endian length are written; a 40-byte body comes out as the token byte,
        // 0x28 0x00, then the 40 bytes.
        try {
            DataWriter w = new DataWriter();
            w.writeIntLE(reqId);
            w.writeByte(isStart);
            w.writeByte(status);
            ValueWriter.writeUsVarChar(w, ctx);
            ValueWriter.writeBVarChar(w, desc);
            ValueWriter.writeBVarChar(w, msg);
            if (tdsVersion >= VERSION_73) w.writeIntLE(iso);
            else w.writeShortLE(iso);
            byte[] payload = w.toByteArray();
            outer.writeByte(TOKEN_INFO);
            outer.writeShortLE(payload.length);
            outer.writeBytes(payload);
        } catch (Exception e) {
            throw new ProtocolException3(0, ExceptionText.describe(e));
        }
    }

    /**
     * Write a message token 0xAA with the same layout as {@link #writeFeatureBlock}.
     */
    public static void writeLoginBlock(DataWriter outer, long tdsVersion, int reqId,
            byte isStart, byte status, String ctx, String desc, String msg,
            int iso) throws ProtocolException3 {
        // Same steps as writeFeatureBlock, differing only in the token byte, so a change to the
        // layout must be made in both methods.
        try {
            DataWriter w = new DataWriter();
            w.writeIntLE(reqId);
            w.writeByte(isStart);
            w.writeByte(status);
            ValueWriter.writeUsVarChar(w, ctx);
            ValueWriter.writeBVarChar(w, desc);
            ValueWriter.writeBVarChar(w, msg);
            if (tdsVersion >= VERSION_73) w.writeIntLE(iso);
            else w.writeShortLE(iso);
            byte[] payload = w.toByteArray();
            outer.writeByte(TOKEN_ERROR);
            outer.writeShortLE(payload.length);
            outer.writeBytes(payload);
        } catch (Exception e) {
            throw new ProtocolException3(0, ExceptionText.describe(e));
        }
    }

    /**
     * Write token 0xE3 with string values.
     * Format: byte:type bvarchar:schema bvarchar:userName
     */
    public static void writeStringPair(DataWriter outer, byte reqId,
            String userName, String schema) throws ProtocolException3 {
        // schema is written before userName, the reverse of the parameter order; both are
        // byte-length-prefixed strings.
        try {
            DataWriter w = new DataWriter();
            w.writeByte(reqId);
            ValueWriter.writeBVarChar(w, schema);
            ValueWriter.writeBVarChar(w, userName);
            byte[] payload = w.toByteArray();
            outer.writeByte(TOKEN_ENVCHANGE);
            outer.writeShortLE(payload.length);
            outer.writeBytes(payload);
        } catch (Exception e) {
            throw new ProtocolException3(0, ExceptionText.describe(e));
        }
    }

    /**
     * Write token 0xE3 with byte values.
     * Format: byte:type bvarbytes:userName bvarbytes:schema
     */
    public static void writeBytePairBlock(DataWriter outer, byte reqId,
            byte[] schema, byte[] userName) throws ProtocolException3 {
        // Here userName is written before schema, again the reverse of the parameter order; both
        // are byte-length-prefixed raw bytes rather than text.
        try {
            DataWriter w = new DataWriter();
            w.writeByte(reqId);
            ValueWriter.writeBVarBytes(w, userName);
            ValueWriter.writeBVarBytes(w, schema);
            byte[] payload = w.toByteArray();
            outer.writeByte(TOKEN_ENVCHANGE);
            outer.writeShortLE(payload.length);
            outer.writeBytes(payload);
        } catch (Exception e) {
            throw new ProtocolException3(0, ExceptionText.describe(e));
        }
    }

    /**
     * Write token 0xAD.
     * Format: byte:flags int:tdsVersion bvarchar:name int:rows
     */
    public static void writeParamValue(DataWriter outer, long tdsVersion, byte flags,
            String cursorName, int rows) throws ProtocolException3 {
        // tdsVersion is narrowed to its low 32 bits, which hold all of every VERSION_ constant,
        // and written little-endian after the flags byte.
        try {
            DataWriter w = new DataWriter();
            w.writeByte(flags);
            w.writeIntLE((int) tdsVersion);
            ValueWriter.writeBVarChar(w, cursorName);
            w.writeInt(rows);
            byte[] payload = w.toByteArray();
            outer.writeByte(TOKEN_LOGINACK);
            outer.writeShortLE(payload.length);
            outer.writeBytes(payload);
        } catch (Exception e) {
            throw new ProtocolException3(0, ExceptionText.describe(e));
        }
    }

    /**
     * Write token 0xFD.
     * Format: short:status short:command count
     * The count is written as 0 unless status bit 0x10 is set; it is 8 bytes
     * from VERSION_73 on, else 4 bytes.
     */
    public static void writeLongValue(DataWriter outer, long tdsVersion,
            short signature, short unknown, long rowCount)
            throws ProtocolException3 {
        // Written straight to outer with no length prefix, since the size is fixed per version: 1
        // + 2 + 2 + 8 = 13 bytes from VERSION_73 on, else 9.
        try {
            outer.writeByte(TOKEN_DONE);
            outer.writeShortLE(signature);
            outer.writeShortLE(unknown);
            // The count is zeroed unless status bit 0x10 is set: status 0x11 with a count of 5
            // writes 5, status 0x01 writes 0. Only the local parameter is reassigned.
            if ((signature & 0x10) == 0) rowCount = 0L;
            // Below VERSION_73 only the low 32 bits of the count are written.
            if (tdsVersion >= VERSION_73) outer.writeLongLE(rowCount);
            else outer.writeIntLE((int) rowCount);
        } catch (Exception e) {
            throw new ProtocolException3(0, ExceptionText.describe(e));
        }
    }

    // --- Type info ---

    /**
     * Write a collation: the code shifted right by 8 as an int, then its low byte.
     */
    public static void writeCollation(DataWriter outer, long tdsVersion, TokenInfo metaData) throws ProtocolException3 {
        // The code is split into its upper bits as a four-byte int and its low byte, the reverse
        // of readCollation: 0x1234567890 is written as the int 0x12345678 and then the byte 0x90.
        // tdsVersion has no effect here.
        try {
            long lcid = metaData.getValue();
            byte lcidLow = (byte) (int) (lcid & 0xffL);
            // Shifting right by 8 and narrowing to int keeps bits 8 to 39 of the code; the & ~0L
            // mask keeps every bit and changes nothing.
            outer.writeInt((int) (lcid >>> 8 & ~0L));
            outer.writeByte(lcidLow);
        } catch (Exception e) {
            throw new ProtocolException3(0, ExceptionText.describe(e));
        }
    }

    /**
     * Write precision and scale of a decimal type.
     * The first value is capped at 38, the second at the first.
     */
    public static void writePrecisionScale(DataWriter outer, long tdsVersion, byte scale, byte length) throws ProtocolException3 {
        // The first byte, named scale here, is the precision: 40 and 50 become 38 and 38, while 10
        // and 4 pass unchanged. Both are signed bytes, so negative values are not raised.
        if (scale > 38) scale = 38;
        if (length > scale) length = scale;
        try {
            outer.writeByte(scale);
            outer.writeByte(length);
        } catch (Exception e) {
            throw new ProtocolException3(0, ExceptionText.describe(e));
        }
    }

    /**
     * Write type info for a ColumnType.
     */
    public static void writeColumnTypeInfo(DataWriter outer, long tdsVersion, ColumnType typeInfo) throws ProtocolException3 {
        // precision and scale fill the overload and fieldoffset slots of writeTypeInfo; size is
        // narrowed to 16 bits, and codes with a one-byte length take the low byte of that.
        writeTypeInfo(outer, tdsVersion, typeInfo.typeCode, (short) (int) typeInfo.size,
            (byte) typeInfo.precision, (byte) typeInfo.scale, typeInfo.collation);
    }

    /**
     * Write type info -- dispatches on column type.
     */
    public static void writeTypeInfo(DataWriter outer, long tdsVersion, byte columnType, short size,
            byte overload, byte fieldoffset, TokenInfo metaData) throws ProtocolException3 {
        // The bytes after the type code must be the ones readTypeInfo consumes for the same code,
        // and each code rejected here is rejected there too, so a type added to one switch needs a
        // matching case in the other.
        try {
            switch (columnType) {
                // The long variable types carry a two-byte little-endian length; the character
                // ones add a five-byte collation, an int plus a byte.
                case TYPE_BIGVARBINARY:
                    outer.writeByte(columnType);
                    outer.writeShortLE(size);
                    break;
                case TYPE_BIGVARCHAR:
                    outer.writeByte(columnType);
                    outer.writeShortLE(size);
                    writeCollation(outer, tdsVersion, metaData);
                    break;
                case TYPE_BIGBINARY:
                    outer.writeByte(columnType);
                    outer.writeShortLE(size);
                    break;
                case TYPE_BIGCHAR:
                    outer.writeByte(columnType);
                    outer.writeShortLE(size);
                    writeCollation(outer, tdsVersion, metaData);
                    break;
                case TYPE_NVARCHAR:
                    outer.writeByte(columnType);
                    outer.writeShortLE(size);
                    writeCollation(outer, tdsVersion, metaData);
                    break;
                case TYPE_NCHAR:
                    outer.writeByte(columnType);
                    outer.writeShortLE(size);
                    writeCollation(outer, tdsVersion, metaData);
                    break;
                case TYPE_UDT:
                    throw new ProtocolException3(0, ErrorMessages.dataTypeNameNotSupported("UDTTYPE"));
                case TYPE_XML:
                    throw new ProtocolException3(0, ErrorMessages.dataTypeNameNotSupported("XMLTYPE"));
                case TYPE_NULLTYPE:
                case TYPE_INT1:
                case TYPE_BIT:
                case TYPE_INT2:
                case TYPE_INT4:
                case TYPE_DATETIM4:
                case TYPE_FLT4:
                case TYPE_MONEY:
                case TYPE_DATETIME:
                case TYPE_FLT8:
                case TYPE_MONEY4:
                case TYPE_INT8:
                    // Fixed-length types carry no further info
                    outer.writeByte(columnType);
                    break;
                case TYPE_IMAGE:
                    throw new ProtocolException3(0, ErrorMessages.dataTypeNameNotSupported("IMAGETYPE"));
                case TYPE_TEXT:
                    // text declares Integer.MAX_VALUE as its length and ntext below declares
                    // Integer.MAX_VALUE - 1; readValueWithNull looks for exactly these two lengths
                    // to skip the text pointer and timestamp.
                    outer.writeByte(columnType);
                    outer.writeIntLE(Integer.MAX_VALUE);
                    writeCollation(outer, tdsVersion, metaData);
                    break;
                case TYPE_GUID:
                    outer.writeByte(columnType);
                    outer.writeByte((byte) size);
                    break;
                case TYPE_VARBINARY:
                    throw new ProtocolException3(0, ErrorMessages.dataTypeNameNotSupported("VARBINARYTYPE"));
                case TYPE_INTN:
                    outer.writeByte(columnType);
                    outer.writeByte((byte) size);
                    break;
                case TYPE_VARCHAR:
                    throw new ProtocolException3(0, ErrorMessages.dataTypeNameNotSupported("VARCHARTYPE"));
                case TYPE_DATEN:
                    outer.writeByte(columnType);
                    break;
                case TYPE_TIMEN:
                    // Time types carry only a scale, taken from fieldoffset; readTypeInfo derives
                    // the value length from it.
                    outer.writeByte(columnType);
                    outer.writeByte(fieldoffset);
                    break;
                case TYPE_DATETIME2N:
                    outer.writeByte(columnType);
                    outer.writeByte(fieldoffset);
                    break;
                case TYPE_DATETIMEOFFSETN:
                    throw new ProtocolException3(0, ErrorMessages.dataTypeNameNotSupported("DATETIMEOFFSETNTYPE"));
                case TYPE_BINARY:
                    throw new ProtocolException3(0, ErrorMessages.dataTypeNameNotSupported("BINARYTYPE"));
                case TYPE_CHAR:
                    throw new ProtocolException3(0, ErrorMessages.dataTypeNameNotSupported("CHARTYPE"));
                case TYPE_DECIMAL:
                    throw new ProtocolException3(0, ErrorMessages.dataTypeNameNotSupported("DECIMALTYPE"));
                case TYPE_NUMERIC:
                    throw new ProtocolException3(0, ErrorMessages.dataTypeNameNotSupported("NUMERICTYPE"));
                case TYPE_SSVARIANT:
                    // sql_variant always declares the fixed length 8009, whatever size holds.
                    outer.writeByte(columnType);
                    outer.writeIntLE(8009);
                    break;
                case TYPE_NTEXT:
                    outer.writeByte(columnType);
                    outer.writeIntLE(2147483646);
                    writeCollation(outer, tdsVersion, metaData);
                    break;
                case TYPE_BITN:
                    outer.writeByte(columnType);
                    // The n-types write size as a one-byte length.
                    outer.writeByte(size);
                    break;
                case TYPE_DECIMALN:
                case TYPE_NUMERICN:
                    outer.writeByte(columnType);
                    outer.writeByte(size);
                    // Decimal and numeric add precision and scale after the length, capped by
                    // writePrecisionScale.
                    writePrecisionScale(outer, tdsVersion, overload, fieldoffset);
                    break;
                case TYPE_FLTN:
                    outer.writeByte(columnType);
                    outer.writeByte(size);
                    break;
                case TYPE_MONEYN:
                    outer.writeByte(columnType);
                    outer.writeByte(size);
                    break;
                case TYPE_DATETIMN:
                    outer.writeByte(columnType);
                    outer.writeByte(size);
                    break;
                default:
                    // Codes without a case, such as a token code passed by mistake, throw
                    // dataTypeNotSupported.
                    throw new ProtocolException3(0, ErrorMessages.dataTypeNotSupported(columnType));
            }
        } catch (Exception e) {
            // Whether a writer call fails or one of the throws above fires, the caller receives
            // ProtocolException3 with code 0.
            throw new ProtocolException3(0, ExceptionText.describe(e));
        }
    }

    // --- Column metadata ---

    /**
     * Write column metadata using a ColumnType object.
     */
    public static void writeColumnMetaData(DataWriter outer, long tdsVersion, String[] tableNames,
            String columnName, int userType, ColumnType typeInfo, short flags) throws ProtocolException3 {
        // size is narrowed to 16 bits and precision and scale to bytes; columnName becomes
        // writeColumnFull's catalog, the name written last, and userType its rowCount, the first
        // field.
        writeColumnFull(outer, tdsVersion, tableNames, columnName, userType, typeInfo.typeCode,
            (short) (int) typeInfo.size, (byte) typeInfo.precision, (byte) typeInfo.scale,
            flags, typeInfo.collation);
    }

    /**
     * Write column metadata: user type, flags, type info, the table name parts
     * for text, ntext and image, then the column name.
     */
    public static void writeColumnFull(DataWriter outer, long tdsVersion,
            String[] tableNames, String catalog, int rowCount,
            byte columnType, short size, byte precision,
            byte lengthVariant, short flags, TokenInfo metaData) throws ProtocolException3 {
        try {
            // The user type, held in rowCount, is 4 bytes from VERSION_73 on and 2 bytes before
            // it.
            if (tdsVersion >= VERSION_73) outer.writeIntLE(rowCount);
            else outer.writeShortLE(rowCount);
            outer.writeShortLE(flags);

            // precision and lengthVariant reach writePrecisionScale only for the decimal and
            // numeric n-types, and lengthVariant is the scale byte for the time types.
            writeTypeInfo(outer, tdsVersion, columnType, size, precision, lengthVariant, metaData);

            switch (columnType) {
            case TYPE_IMAGE:
            case TYPE_TEXT:
            case TYPE_NTEXT:
                // Write table names count
                int columnCount = (tableNames == null) ? 0 : tableNames.length;
                outer.writeByte(columnCount);
                for (int i = 0; i < columnCount; i++) {
                    ValueWriter.writeUsVarChar(outer, tableNames[i]);
                }
                break;
            default:
                break;
            }

            // The column name is a byte-length-prefixed string and always ends the entry.
            ValueWriter.writeBVarChar(outer, catalog);
        } catch (Exception e) {
            throw new ProtocolException3(0, ExceptionText.describe(e));
        }
    }

    // --- Table names ---

    /**
     * Write table names (token 0xA4). Requires VERSION_71 or later.
     */
    public static void writeTableNames(DataWriter outer, long tdsVersion, String[] hiddenColumns) throws ProtocolException3 {
        try {
            // The token byte is written before the version check, so when the version is below
            // VERSION_71 that byte is already in outer when the exception leaves.
            outer.writeByte(TOKEN_TABNAME);
            if (tdsVersion < VERSION_71) {
                throw new ProtocolException3(0,
                    ErrorMessages.featureNotSupported("write TABNAME", "<7.1"));
            }
            DataWriter w = new DataWriter();
            // The count of names is one byte and each name is a two-byte-length string.
            w.writeByte(hiddenColumns.length);
            for (String hiddenColumn : hiddenColumns) {
                ValueWriter.writeUsVarChar(w, hiddenColumn);
            }
            byte[] payload = w.toByteArray();
            outer.writeShortLE(payload.length);
            outer.writeBytes(payload);
        } catch (Exception e) {
            throw new ProtocolException3(0, ExceptionText.describe(e));
        }
    }

    /**
     * Write column info (token 0xA5): one entry per column, numbered from 1,
     * all in table 1, with the given status byte.
     */
    public static void writeColumnFlags(DataWriter outer, byte[] columns) throws ProtocolException3 {
        try {
            // The token byte goes first, then the body's length once every entry is in the scratch
            // writer. For columns {0x10, 0} the entries are (1, 1, 0x10) and (2, 1, 0), a six-byte
            // body with length 0x06 0x00.
            outer.writeByte(TOKEN_COLINFO);
            DataWriter w = new DataWriter();
            for (int i = 0; i < columns.length; i++) {
                // Column numbers start at 1 and are narrowed to a byte; the table number is always
                // 1.
                writeThreeBytes(w, (byte) (i + 1), (byte) 1, columns[i]);
            }
            byte[] payload = w.toByteArray();
            outer.writeShortLE(payload.length);
            outer.writeBytes(payload);
        } catch (Exception e) {
            throw new ProtocolException3(0, ExceptionText.describe(e));
        }
    }

    /**
     * Write a column info entry.
     * Format: byte:columnIndex byte:keyPart byte:keyScope
     */
    public static void writeThreeBytes(DataWriter outer, byte columnIndex,
            byte keyPart, byte keyScope) throws ProtocolException3 {
        // No token byte or length is written; callers such as writeColumnFlags frame the entries.
        try {
            outer.writeByte(columnIndex);
            outer.writeByte(keyPart);
            outer.writeByte(keyScope);
        } catch (Exception e) {
            throw new ProtocolException3(0, ExceptionText.describe(e));
        }
    }

    // --- Done and return tokens ---

    /**
     * Write token 0xFF.
     * Format: short:status short:command count (8 bytes from VERSION_73 on, else 4)
     */
    public static void writeTextPointer(DataWriter outer, long tdsVersion, short signature,
            short columnIndex, long rowNumber) throws ProtocolException3 {
        // Same layout as writeTextPointerUpdate and writeLongValue with a different token byte,
        // but unlike writeLongValue the count is written whatever the status bits are.
        try {
            outer.writeByte(TOKEN_DONEINPROC);
            outer.writeShortLE(signature);
            outer.writeShortLE(columnIndex);
            if (tdsVersion >= VERSION_73) outer.writeLongLE(rowNumber);
            else outer.writeIntLE((int) rowNumber);
        } catch (Exception e) {
            throw new ProtocolException3(0, ExceptionText.describe(e));
        }
    }

    /**
     * Write token 0x79 followed by an int.
     */
    public static void writeReturnStatus(DataWriter outer, int rowNumber) throws ProtocolException3 {
        try {
            // A fixed five-byte token: the code and one little-endian int, with no length field.
            outer.writeByte(TOKEN_RETURNSTATUS);
            outer.writeIntLE(rowNumber);
        } catch (Exception e) {
            throw new ProtocolException3(0, ExceptionText.describe(e));
        }
    }

    /**
     * Write token 0xAC: ordinal, name, status, user type, flags, type info and value.
     */
    public static void writeRpcParam(DataWriter outer, long tdsVersion, short columnIndex, String columnName,
            byte flags, int position, short ignore, ColumnType typeInfo, Object fieldDescriptor)
            throws ProtocolException3 {
        try {
            outer.writeByte(TOKEN_RETURNVALUE);
            outer.writeShortLE(columnIndex);
            ValueWriter.writeBVarChar(outer, columnName);
            outer.writeByte(flags);
            // The user type, passed as position, is 4 bytes from VERSION_73 on and 2 bytes before
            // it.
            if (tdsVersion >= VERSION_73) outer.writeIntLE(position);
            else outer.writeShortLE(position);
            outer.writeShortLE(ignore);
            writeColumnTypeInfo(outer, tdsVersion, typeInfo);
            // Type info and value both come from typeInfo, so the value is encoded as the declared
            // type; going through writeColumnValue means text, ntext and image values get no text
            // pointer here, unlike writeValue.
            writeColumnValue(outer, tdsVersion, typeInfo, fieldDescriptor);
        } catch (Exception e) {
            throw new ProtocolException3(0, ExceptionText.describe(e));
        }
    }

    /**
     * Write the text pointer length (16) followed by a zero text pointer of that length.
     */
    public static void writeTextPointer(DataWriter outer) throws ProtocolException3 {
        try {
            // The length byte 16 precedes 16 zero bytes, 17 bytes in all; on reading, skipBytes
            // takes the same length byte and skips that many bytes.
            outer.writeByte(16);
            outer.writeBytes(new byte[16]);
        } catch (Exception e) {
            throw new ProtocolException3(0, ExceptionText.describe(e));
        }
    }

    /**
     * Write a zero text timestamp (8 bytes).
     */
    public static void writeTextTimestamp(DataWriter outer) throws ProtocolException3 {
        try {
            outer.writeBytes(new byte[TEXT_TIMESTAMP_LENGTH]);
        } catch (Exception e) {
            throw new ProtocolException3(0, ExceptionText.describe(e));
        }
    }

    // --- Value writing ---

    /**
     * Write a value; non-null text, ntext and image values get a text pointer
     * and timestamp first.
     */
    public static void writeValue(DataWriter outer, long tdsVersion, byte columnType,
            TokenInfo metaData, int columnIndex, short scopeIdentity, short encryptionAlgo, Object data)
            throws ProtocolException3 {
        // A null text, ntext or image value goes to writeRawValue with no pointer or timestamp in
        // front; readValueWithNull takes a zero byte at that spot as null.
        switch (columnType) {
        case TYPE_IMAGE:
        case TYPE_TEXT:
        case TYPE_NTEXT:
            if (data != null) {
                writeTextPointer(outer);
                writeTextTimestamp(outer);
            }
            break;
        default:
            break;
        }
        // columnIndex, scopeIdentity and encryptionAlgo pass through unchanged; writeColumnValue
        // is the path that fills them from size, precision and scale.
        writeRawValue(outer, tdsVersion, columnType, metaData, columnIndex,
            scopeIdentity, encryptionAlgo, data);
    }

    /**
     * Write a value without text pointer using a ColumnType.
     */
    public static void writeColumnValue(DataWriter outer, long tdsVersion,
            ColumnType typeInfo, Object data) throws ProtocolException3 {
        // size, precision and scale fill writeRawValue's columnIndex, scopeIdentity and
        // encryptionAlgo slots, the same mapping readValueForType uses on the read side.
        writeRawValue(outer, tdsVersion, typeInfo.typeCode, typeInfo.collation, (int) typeInfo.size,
            typeInfo.precision, typeInfo.scale, data);
    }

    /**
     * Write a value with full dispatch for all column types.
     */
    public static void writeRawValue(DataWriter outer, long tdsVersion, byte columnType,
            TokenInfo metaData, int columnIndex, short scopeIdentity, short encryptionAlgo, Object data)
            throws ProtocolException3 {
        // Unlike writeTypeInfo, this switch has value writers for UDT, XML, image, varbinary,
        // varchar, binary, char, decimal, numeric and datetimeoffset; a type code without a case
        // writes nothing and raises no error.
        try {
        switch (columnType) {
        case TYPE_BIGVARBINARY:
            ValueWriter.writeBigVarBinary(outer, tdsVersion, columnIndex, scopeIdentity, encryptionAlgo, data);
            break;
        case TYPE_BIGVARCHAR:
            ValueWriter.writeBigVarChar(outer, tdsVersion, metaData, columnIndex,
                scopeIdentity, encryptionAlgo, data);
            break;
        case TYPE_BIGBINARY:
            ValueWriter.writeBigBinary(outer, columnIndex, scopeIdentity, encryptionAlgo, data);
            break;
        case TYPE_BIGCHAR:
            ValueWriter.writeBigChar(outer, metaData, columnIndex, scopeIdentity, encryptionAlgo, data);
            break;
        case TYPE_NVARCHAR:
            ValueWriter.writeNVarChar(outer, tdsVersion, columnIndex, scopeIdentity, encryptionAlgo, data);
            break;
        case TYPE_NCHAR:
            ValueWriter.writeNChar(outer, columnIndex, scopeIdentity, encryptionAlgo, data);
            break;
        case TYPE_UDT:
            ValueWriter.writeUdt(outer, columnIndex, scopeIdentity, encryptionAlgo, data);
            break;
        case TYPE_XML:
            ValueWriter.writeXml(outer, columnIndex, scopeIdentity, encryptionAlgo, data);
            break;
        case TYPE_NULLTYPE:
            ValueWriter.writeNull(outer, data);
            break;
        case TYPE_IMAGE:
            ValueWriter.writeImage(outer, columnIndex, scopeIdentity, encryptionAlgo, data);
            break;
        case TYPE_TEXT:
            ValueWriter.writeText(outer, metaData, columnIndex, scopeIdentity, encryptionAlgo, data);
            break;
        case TYPE_GUID:
            ValueWriter.writeGuid(outer, data);
            break;
        case TYPE_VARBINARY:
            ValueWriter.writeVarBinary(outer, columnIndex, scopeIdentity, encryptionAlgo, data);
            break;
        case TYPE_INTN:
            ValueWriter.writeIntN(outer, columnIndex, scopeIdentity, encryptionAlgo, data);
            break;
        case TYPE_VARCHAR:
            ValueWriter.writeVarChar(outer, columnIndex, scopeIdentity, encryptionAlgo, data);
            break;
        case TYPE_DATEN:
            ValueWriter.writeDateN(outer, data);
            break;
        case TYPE_TIMEN:
            // Time types get their scale through encryptionAlgo, which writeColumnValue fills from
            // typeInfo.scale.
            ValueWriter.writeTimeN(outer, columnIndex, encryptionAlgo, data);
            break;
        case TYPE_DATETIME2N:
            ValueWriter.writeDateTime2N(outer, columnIndex, encryptionAlgo, data);
            break;
        case TYPE_DATETIMEOFFSETN:
            ValueWriter.writeDateTimeOffsetN(outer, columnIndex, scopeIdentity, encryptionAlgo, data);
            break;
        case TYPE_BINARY:
            ValueWriter.writeBinary(outer, columnIndex, scopeIdentity, encryptionAlgo, data);
            break;
        case TYPE_CHAR:
            ValueWriter.writeChar(outer, columnIndex, scopeIdentity, encryptionAlgo, data);
            break;
        case TYPE_INT1:
            // The fixed-length types get only the data, since their size follows from the type
            // code alone.
            ValueWriter.writeInt1(outer, data);
            break;
        case TYPE_BIT:
            ValueWriter.writeBit(outer, data);
            break;
        case TYPE_INT2:
            ValueWriter.writeInt2(outer, data);
            break;
        case TYPE_DECIMAL:
        case TYPE_NUMERIC:
            ValueWriter.writeDecimal(outer, columnIndex, scopeIdentity, encryptionAlgo, data);
            break;
        case TYPE_INT4:
            ValueWriter.writeInt4(outer, data);
            break;
        case TYPE_DATETIM4:
            ValueWriter.writeSmallDateTime(outer, data);
            break;
        case TYPE_FLT4:
            ValueWriter.writeReal(outer, data);
            break;
        case TYPE_MONEY:
            ValueWriter.writeMoney(outer, data);
            break;
        case TYPE_DATETIME:
            ValueWriter.writeDateTime(outer, data);
            break;
        case TYPE_FLT8:
            ValueWriter.writeFloat(outer, data);
            break;
        case TYPE_SSVARIANT:
            ValueWriter.writeSqlVariant(outer, columnIndex, scopeIdentity, encryptionAlgo, data);
            break;
        case TYPE_NTEXT:
            ValueWriter.writeNText(outer, columnIndex, scopeIdentity, encryptionAlgo, data);
            break;
        case TYPE_BITN:
            ValueWriter.writeBitN(outer, columnIndex, data);
            break;
        case TYPE_DECIMALN:
        case TYPE_NUMERICN:
            ValueWriter.writeDecimalN(outer, columnIndex, scopeIdentity, encryptionAlgo, data);
            break;
        case TYPE_FLTN:
            ValueWriter.writeFloatN(outer, columnIndex, scopeIdentity, encryptionAlgo, data);
            break;
        case TYPE_MONEYN:
            ValueWriter.writeMoneyN(outer, columnIndex, scopeIdentity, encryptionAlgo, data);
            break;
        case TYPE_DATETIMN:
            ValueWriter.writeDateTimeN(outer, columnIndex, scopeIdentity, encryptionAlgo, data);
            break;
        case TYPE_MONEY4:
            ValueWriter.writeSmallMoney(outer, data);
            break;
        case TYPE_INT8:
            ValueWriter.writeInt8(outer, data);
            break;
        default:
            break;
       }
        } catch (Exception e) {
          // Failures leave with code 0, like the other writers.
          throw new ProtocolException3(0, ExceptionText.describe(e));
        }
    }

    /**
     * Write token 0xFE.
     * Format: short:status short:command count (8 bytes from VERSION_73 on, else 4)
     */
    public static void writeTextPointerUpdate(DataWriter outer, long tdsVersion, short signature,
            short columnIndex, long rowNumber) throws ProtocolException3 {
        // Same bytes as writeTextPointer(DataWriter, long, short, short, long) except for the
        // token byte, so a layout change belongs in both methods.
        try {
            outer.writeByte(TOKEN_DONEPROC);
            outer.writeShortLE(signature);
            outer.writeShortLE(columnIndex);
            if (tdsVersion >= VERSION_73) outer.writeLongLE(rowNumber);
            else outer.writeIntLE((int) rowNumber);
        } catch (Exception e) {
            throw new ProtocolException3(0, ExceptionText.describe(e));
        }
    }

    // --- Request reading ---

    /**
     * Read pre-login options.
     * Format: [ byte:option short:offset short:length ]* 0xFF, option data at the offsets.
     */
    public static Snapshot readEnvChange(PacketReader r) throws ProtocolException3 {
        try {
            Snapshot envchge = new Snapshot();
            byte type = (byte) r.readUnsignedByte();
            while (type != -1) {
                // newBlobLength is the value passed to seek below and oldBlobLength the value that
                // sizes the instance name.
                int newBlobLength = r.readUnsignedShortBE();
                int oldBlobLength = r.readUnsignedShortBE();

                try {
                    // The table position is marked before moving to the option data and restored
                    // in the finally block, so the next table entry is read from where this one
                    // ended, whether the data read succeeded or threw.
                    r.mark();
                    r.seek(newBlobLength);

                    // Data is read only when bytes remain at that position; otherwise the option's
                    // Snapshot field is left as it was.
                    if (r.hasRemaining()) {
                        if (type == 0) { // version
                            envchge.sequence = r.readInt();
                            envchge.version = (short) r.readUnsignedShortBE();
                        } else if (type == 1) { // encryption
                            envchge.flags = (byte) r.readUnsignedByte();
                        } else if (type == 2) { // instance name
                            // The instance name length counts its terminating zero, so one byte
                            // less is read as text, matching writeLoginInfo's instanceNameLen.
                            envchge.label = r.readString(oldBlobLength - 1);
                        } else if (type == 3) { // thread id
                            envchge.count = r.readInt();
                        } else if (type == 4) { // MARS
                            envchge.mode = (byte) r.readUnsignedByte();
                        } else if (type == 5) { // trace ids
                            // Trace ids are read into the Snapshot's key and digest arrays, 16
                            // bytes and then 20 bytes.
                            r.readFully(envchge.key, 16);
                            r.readFully(envchge.digest, 20);
                        } else if (type == 6) { // federated authentication required
                            envchge.status = (byte) r.readUnsignedByte();
                        } else if (type == 7) { // nonce
                            r.readFully(envchge.secret, 32);
                        } else {
                            // An option byte outside 0 to 7 ends the whole read with an exception
                            // instead of being passed over.
                            throw new ProtocolException3(1, ErrorMessages.unknownToken(type));
                        }
                    }
                } finally {
                    r.reset();
                }
                // The loop ends on the 0xFF terminator; a table without one goes on until a read
                // fails, which the catch rethrows with code 1.
                type = (byte) r.readUnsignedByte();
            }
            return envchge;
        } catch (Exception e) {
            throw new ProtocolException3(1, ExceptionText.describe(e));
        }
    }

    /**
     * Read a login record: fixed fields, then offset/length pairs that locate
     * the host, user, password, application, server, interface, language,
     * database, client id, SSPI, attach file and new password.
     */
    public static PacketHeader readLoginAck(PacketReader r) throws ProtocolException3 {
        // The fixed part is read field by field in wire order, then each variable field from an
        // offset/length pair; Java evaluates arguments left to right, so the two readUnsignedShort
        // calls in each call are consumed in the order offset, length.
        try {
            PacketHeader loginack = new PacketHeader();
            loginack.length = r.readUnsignedInt();
            loginack.serialNumber = r.readInt();
            loginack.sessionId = r.readUnsignedInt();
            loginack.counter = r.readUnsignedInt();
            loginack.offset = r.readUnsignedInt();
            loginack.expiry = r.readUnsignedInt();
            loginack.flagsA = (byte) r.readUnsignedByte();
            loginack.flagsB = (byte) r.readUnsignedByte();
            loginack.flagsC = (byte) r.readUnsignedByte();
            loginack.flagsD = (byte) r.readUnsignedByte();
            // The version field is read as four bytes and only its low byte is kept.
            loginack.version = (byte) r.readUnsignedInt();
            r.readFully(loginack.reserved, CONST_4_BYTE);
            loginack.host = ValueReader.readStringAt(r, r.readUnsignedShort(), r.readUnsignedShort());
            loginack.type = ValueReader.readStringAt(r, r.readUnsignedShort(), r.readUnsignedShort());
            loginack.owner = ValueReader.readPasswordAt(r, r.readUnsignedShort(), r.readUnsignedShort());
            loginack.name = ValueReader.readStringAt(r, r.readUnsignedShort(), r.readUnsignedShort());
            loginack.group = ValueReader.readStringAt(r, r.readUnsignedShort(), r.readUnsignedShort());
            // Unused offset/length pair
            r.readUnsignedShort();
            r.readUnsignedShort();
            loginack.label = ValueReader.readStringAt(r, r.readUnsignedShort(), r.readUnsignedShort());
            loginack.title = ValueReader.readStringAt(r, r.readUnsignedShort(), r.readUnsignedShort());
            loginack.comment = ValueReader.readStringAt(r, r.readUnsignedShort(), r.readUnsignedShort());
            // Six raw bytes sit between the pairs and are read into nonce before the last three
            // pairs.
            r.readFully(loginack.nonce, 6);

            loginack.payload = ValueReader.readBytesAt(r, r.readUnsignedShort(), r.readUnsignedShort());
            loginack.path = ValueReader.readStringAt(r, r.readUnsignedShort(), r.readUnsignedShort());
            loginack.author = ValueReader.readPasswordAt(r, r.readUnsignedShort(), r.readUnsignedShort());
            // The final field is a four-byte value after the last pair, so every pair must be
            // consumed before it.
            loginack.timestamp = r.readUnsignedInt();
            return loginack;
        } catch (Exception e) {
            throw new ProtocolException3(1, ExceptionText.describe(e));
        }
    }

    /**
     * Read the headers block, then the remaining text after it.
     */
    public static ReturnValue readReturnValue(PacketReader r) throws ProtocolException3 {
        try {
            ReturnValue returnValue = new ReturnValue();
            returnValue.headers = readTokenHeader(r);
            // seek is given the headers' total length, the first field of the block, before
            // everything left is taken as text.
            r.seek(returnValue.headers.length);
            returnValue.text = r.readRemaining();
            return returnValue;
        } catch (Exception e) {
            throw new ProtocolException3(1, ExceptionText.describe(e));
        }
    }

    /**
     * Read a procedure call: headers, then either 0xFFFF and a procedure id
     * or a procedure name, option flags and the parameters.
     */
    public static ColumnInfo5 readColumnInfo(PacketReader r, long tdsVersion) throws ProtocolException3 {
        try {
            ColumnInfo5 columnInfo = new ColumnInfo5();
            columnInfo.block = readTokenHeader(r);
            // The mark lets the two bytes be put back when they are not 0xFFFF, so the name is
            // then read from its own length field.
            r.mark();
            byte[] testBuffer = r.readBytes(CONST_2);
            if (testBuffer[0] == EMPTY_MARKER_2_ALT[0] && testBuffer[1] == EMPTY_MARKER_2_ALT[1]) {
                // After 0xFFFF a two-byte procedure id is kept in dataType and name stays unset.
                columnInfo.dataType = (short) r.readUnsignedShort();
            } else {
                r.reset();
                columnInfo.name = ValueReader.readUsVarChar(r);
            }
            columnInfo.flags = (short) r.readUnsignedShort();

            Vector<RestrictionEntry> vect = new Vector<RestrictionEntry>();
            // Parameters are read until the reader runs out, so the request must end exactly after
            // the last one; an empty remainder gives a zero-length array.
            while (r.hasRemaining()) {
                vect.add(readColumnEntry(r, tdsVersion));
            }

            // The zero-length array only gives toArray its element type; the next assignment
            // replaces it.
            columnInfo.constraints = new RestrictionEntry[0];
            columnInfo.constraints = vect.toArray(columnInfo.constraints);
            return columnInfo;
        } catch (Exception e) {
            throw new ProtocolException3(1, ExceptionText.describe(e));
        }
    }

    /**
     * Read one parameter: name, status flags, type info and value.
     * From VERSION_74 on, a 0xF3 byte in place of the type info ends the
     * parameter without type info or value.
     */
    public static RestrictionEntry readColumnEntry(PacketReader r, long tdsVersion) throws ProtocolException3 {
        try {
            RestrictionEntry fieldDescriptor = new RestrictionEntry();
            fieldDescriptor.name = ValueReader.readBVarChar(r);
            fieldDescriptor.flags = (byte) r.readUnsignedByte();
            boolean noValue = false;
            if (tdsVersion >= VERSION_74) {
                // From VERSION_74 on one byte is peeked: if it is TYPE_TVP it stays consumed and
                // the entry keeps no type info or value, otherwise reset puts it back for
                // readTypeInfo. Earlier versions never peek.
                r.mark();
                byte marker = (byte) r.readUnsignedByte();
                if (marker == TYPE_TVP) noValue = true; /*already read!*/ else r.reset();
            }
            if (noValue == false) {
                fieldDescriptor.attributeType = readTypeInfo(r, tdsVersion);
                // readValueWithNull gets size, precision and scale in its columnIndex,
                // scopeIdentity and encryptionAlgo slots, the same mapping as readValueForType.
                fieldDescriptor.value = readValueWithNull(r, tdsVersion, fieldDescriptor.attributeType.typeCode,
                    fieldDescriptor.attributeType.collation, (int) fieldDescriptor.attributeType.size,
                    fieldDescriptor.attributeType.precision, fieldDescriptor.attributeType.scale);
            }
            return fieldDescriptor;
        } catch (Exception e) {
            throw new ProtocolException3(1, ExceptionText.describe(e));
        }
    }

    /**
     * Read type info: the type code followed by the length, collation,
     * precision and scale that the type carries.
     */
    public static ColumnType readTypeInfo(PacketReader r, long tdsVersion) throws ProtocolException3 {
        try {
            ColumnType typeInfo = new ColumnType();
            // The code is read unsigned and narrowed to a signed byte so it can match the negative
            // constants: 0xE7 becomes -25, TYPE_NVARCHAR.
            byte typeCode = (byte) r.readUnsignedByte();
            typeInfo.typeCode = typeCode;
            switch (typeCode) {
                case TYPE_BIGVARBINARY:
                    // Lengths are two bytes for the long variable types, four bytes for text,
                    // ntext and sql_variant, and one byte for guid and the n-types.
                    typeInfo.size = r.readUnsignedShort();
                    break;
                case TYPE_BIGVARCHAR:
                    typeInfo.size = r.readUnsignedShort();
                    typeInfo.collation = readCollation(r, tdsVersion);
                    break;
                case TYPE_BIGBINARY:
                    typeInfo.size = r.readUnsignedShort();
                    break;
                case TYPE_BIGCHAR:
                    typeInfo.size = r.readUnsignedShort();
                    typeInfo.collation = readCollation(r, tdsVersion);
                    break;
                case TYPE_NVARCHAR:
                    typeInfo.size = r.readUnsignedShort();
                    typeInfo.collation = readCollation(r, tdsVersion);
                    break;
                case TYPE_NCHAR:
                    typeInfo.size = r.readUnsignedShort();
                    typeInfo.collation = readCollation(r, tdsVersion);
                    break;
                case TYPE_UDT:
                    throw new ProtocolException3(0, ErrorMessages.dataTypeNameNotSupported("UDTTYPE"));
                case TYPE_XML:
                    throw new ProtocolException3(0, ErrorMessages.dataTypeNameNotSupported("XMLTYPE"));
                case TYPE_NULLTYPE:
                case TYPE_INT1:
                case TYPE_BIT:
                case TYPE_INT2:
                case TYPE_INT4:
                case TYPE_DATETIM4:
                case TYPE_FLT4:
                case TYPE_MONEY:
                case TYPE_DATETIME:
                case TYPE_FLT8:
                case TYPE_MONEY4:
                case TYPE_INT8:
                    // Fixed-length types read nothing more, and size keeps whatever a new
                    // ColumnType holds.
                    break;
                case TYPE_IMAGE:
                    throw new ProtocolException3(0, ErrorMessages.dataTypeNameNotSupported("IMAGETYPE"));
                case TYPE_TEXT:
                    typeInfo.size = r.readUnsignedInt();
                    typeInfo.collation = readCollation(r, tdsVersion);
                    break;
                case TYPE_GUID:
                    typeInfo.size = r.readUnsignedByte();
                    break;
                case TYPE_VARBINARY:
                    throw new ProtocolException3(0, ErrorMessages.dataTypeNameNotSupported("VARBINARYTYPE"));
                case TYPE_INTN:
                    typeInfo.size = r.readUnsignedByte();
                    break;
                case TYPE_VARCHAR:
                    throw new ProtocolException3(0, ErrorMessages.dataTypeNameNotSupported("VARCHARTYPE"));
                case TYPE_DATEN:
                    typeInfo.size = r.readUnsignedByte();
                    break;
                case TYPE_TIMEN:
                    // For time and datetime2 the wire holds only the scale and size is derived
                    // from it: scale 3 gives 4 bytes for time and 7 for datetime2. A scale above 7
                    // fails in scaledTimeLength.
                    typeInfo.scale = (short) r.readUnsignedByte();
                    typeInfo.size = scaledTimeLength(typeCode, (byte) typeInfo.scale);
                    break;
                case TYPE_DATETIME2N:
                    typeInfo.scale = (short) r.readUnsignedByte();
                    typeInfo.size = scaledTimeLength(typeCode, (byte) typeInfo.scale);
                    break;
                case TYPE_DATETIMEOFFSETN:
                    throw new ProtocolException3(0, ErrorMessages.dataTypeNameNotSupported("DATETIMEOFFSETNTYPE"));
                case TYPE_BINARY:
                    throw new ProtocolException3(0, ErrorMessages.dataTypeNameNotSupported("BINARYTYPE"));
                case TYPE_CHAR:
                    throw new ProtocolException3(0, ErrorMessages.dataTypeNameNotSupported("CHARTYPE"));
                case TYPE_DECIMAL:
                    throw new ProtocolException3(0, ErrorMessages.dataTypeNameNotSupported("DECIMALTYPE"));
                case TYPE_NUMERIC:
                    throw new ProtocolException3(0, ErrorMessages.dataTypeNameNotSupported("NUMERICTYPE"));
                case TYPE_SSVARIANT:
                    typeInfo.size = r.readUnsignedInt();
                    break;
                case TYPE_NTEXT:
                    typeInfo.size = r.readUnsignedInt();
                    typeInfo.collation = readCollation(r, tdsVersion);
                    break;
                case TYPE_BITN:
                    typeInfo.size = r.readUnsignedByte();
                    break;
                case TYPE_DECIMALN:
                    // Decimal and numeric n-types carry length, precision and scale as three
                    // single bytes.
                    typeInfo.size = r.readUnsignedByte();
                    typeInfo.precision = (short) r.readUnsignedByte();
                    typeInfo.scale = (short) r.readUnsignedByte();
                    break;
                case TYPE_NUMERICN:
                    typeInfo.size = r.readUnsignedByte();
                    typeInfo.precision = (short) r.readUnsignedByte();
                    typeInfo.scale = (short) r.readUnsignedByte();
                    break;
                case TYPE_FLTN:
                    typeInfo.size = r.readUnsignedByte();
                    break;
                case TYPE_MONEYN:
                    typeInfo.size = r.readUnsignedByte();
                    break;
                case TYPE_DATETIMN:
                    typeInfo.size = r.readUnsignedByte();
                    break;
                default:
                    // Any other code, such as a token byte read in the wrong place, is rejected.
                    throw new ProtocolException3(0, ErrorMessages.dataTypeNotSupported(typeCode));
            }
            return typeInfo;
        } catch (Exception e) {
            throw new ProtocolException3(1, ExceptionText.describe(e));
        }
    }

    /**
     * Read column data using a ColumnType object.
     */
    public static Object readValueForType(PacketReader r, long tdsVersion,
            ColumnType typeInfo) throws ProtocolException3 {
        // Only the type dispatch happens here; the text pointer handling lives in
        // readValueWithNull.
        return readValueByType(r, tdsVersion, typeInfo.typeCode,
            typeInfo.collation, (int) typeInfo.size, typeInfo.precision, typeInfo.scale);
    }

    /**
     * Read column data with full type dispatch. Unknown types give null.
     */
    public static Object readValueByType(PacketReader r, long tdsVersion,
            byte columnType, TokenInfo metaData, int columnIndex, short scopeIdentity, short encryptionAlgo)
            throws ProtocolException3 {
        try {
            // The default null result cannot be told apart from a null value returned by one of
            // the type readers.
            switch (columnType) {
            case TYPE_BIGVARBINARY:
                return ValueReader.readBigVarBinary(r, tdsVersion, columnIndex);
            case TYPE_BIGVARCHAR:
                return ValueReader.readBigVarChar(r, metaData, columnIndex);
            case TYPE_BIGBINARY:
                return ValueReader.readBigBinary(r);
            case TYPE_BIGCHAR:
                return ValueReader.readBigChar(r, metaData);
            case TYPE_NVARCHAR:
                return ValueReader.readNVarChar(r, columnIndex);
            case TYPE_NCHAR:
                return ValueReader.readNChar(r);
            case TYPE_UDT:
                return ValueReader.readUdt(r);
            case TYPE_XML:
                return ValueReader.readXml(r);
            case TYPE_NULLTYPE:
                return ValueReader.readNull(r);
            case TYPE_IMAGE:
                return ValueReader.readImage(r);
            case TYPE_TEXT:
                return ValueReader.readText(r, metaData);
            case TYPE_GUID:
                return ValueReader.readGuid(r);
            case TYPE_VARBINARY:
                return ValueReader.readVarBinary(r);
            case TYPE_INTN:
                return ValueReader.readIntN(r);
            case TYPE_VARCHAR:
                return ValueReader.readVarChar(r);
            case TYPE_DATEN:
                return ValueReader.readDateN(r);
            case TYPE_TIMEN:
                // Time types get their scale in encryptionAlgo, and the decimal n-types get
                // precision and scale in scopeIdentity and encryptionAlgo.
                return ValueReader.readTimeN(r, encryptionAlgo);
            case TYPE_DATETIME2N:
                return ValueReader.readDateTime2N(r, encryptionAlgo);
            case TYPE_DATETIMEOFFSETN:
                return ValueReader.readDateTimeOffsetN(r);
            case TYPE_BINARY:
                return ValueReader.readBinary(r);
            case TYPE_CHAR:
                return ValueReader.readChar(r);
            case TYPE_INT1:
                return ValueReader.readInt1(r);
            case TYPE_BIT:
                return ValueReader.readBit(r);
            case TYPE_INT2:
                return ValueReader.readInt2(r);
            case TYPE_DECIMAL:
            case TYPE_NUMERIC:
                return ValueReader.readDecimal(r);
            case TYPE_INT4:
                return ValueReader.readInt4(r);
            case TYPE_DATETIM4:
                return ValueReader.readSmallDateTime(r);
            case TYPE_FLT4:
                return ValueReader.readReal(r);
            case TYPE_MONEY:
                return ValueReader.readMoney(r);
            case TYPE_DATETIME:
                return ValueReader.readDateTime(r);
            case TYPE_FLT8:
                return ValueReader.readFloat(r);
            case TYPE_SSVARIANT:
                return ValueReader.readSqlVariant(r);
            case TYPE_NTEXT:
                return ValueReader.readNText(r);
            case TYPE_BITN:
                return ValueReader.readBitN(r);
            case TYPE_DECIMALN:
            case TYPE_NUMERICN:
                return ValueReader.readDecimalN(r, scopeIdentity, encryptionAlgo);
            case TYPE_FLTN:
                return ValueReader.readFloatN(r);
            case TYPE_MONEYN:
                return ValueReader.readMoneyN(r);
            case TYPE_DATETIMN:
                return ValueReader.readDateTimeN(r);
            case TYPE_MONEY4:
                return ValueReader.readSmallMoney(r);
            case TYPE_INT8:
                return ValueReader.readInt8(r);
            default:
                return null;
            }
        } catch (Exception e) {
          throw new ProtocolException3(1, ExceptionText.describe(e));
        }
    }

    /**
     * Read a collation: an int shifted left by 8 combined with the following byte.
     */
    public static TokenInfo readCollation(PacketReader r, long tdsVersion)
            throws ProtocolException3 {
        try {
            // The int is read before the byte because Java evaluates operands left to right,
            // matching writeCollation's order. The int is widened to long before the shift so its
            // top bits survive: the int 0x12345678 and the byte 0x90 give 0x1234567890. & binds
            // tighter than |, and & ~0 leaves the byte unchanged.
            return CollationRegistry.findByCode((long) r.readInt() << 8 | r.readUnsignedByte() & ~0);
        } catch (Exception e) {
            throw new ProtocolException3(1, ExceptionText.describe(e));
        }
    }

    /**
     * Read a headers block: total length, header length and header type, then
     * the transaction descriptor and request count for type 2, or the raw
     * header data otherwise.
     */
    public static DataBlock readTokenHeader(PacketReader r)
            throws ProtocolException3 {
        try {
            DataBlock dataBlock = new DataBlock();
            // Only one header is read, whatever the total length says; readReturnValue uses that
            // total to get past the block.
            dataBlock.length = (int) r.readUnsignedInt();
            dataBlock.end = r.readUnsignedInt();
            dataBlock.flags = r.readUnsignedShort();
            // Type 2 is read as an 8-byte value and a 4-byte count; other types keep the header
            // length minus 6 bytes, the length and type fields already read, as raw data, so a
            // header length of 18 leaves 12 bytes.
            switch (dataBlock.flags) {
                case CONST_2:
                    dataBlock.timestamp = r.readLong();
                    dataBlock.start = r.readUnsignedInt();
                    break;
                default:
                    dataBlock.data =
                      readHeaderData(r, dataBlock.end - HEADER_LENGTH_FIELD_SIZE - CONST_2);
                    break;
            }
            return dataBlock;
        } catch (Exception e) {
            throw new ProtocolException3(1, ExceptionText.describe(e));
        }
    }

    /**
     * Read the given number of header data bytes, failing when the length is
     * negative or runs past the available data.
     */
    private static byte[] readHeaderData(PacketReader r, long length) throws Exception {
        // Bytes are copied one at a time with a remaining check before each, so a length larger
        // than the data fails at the first missing byte and nothing of that size is allocated in
        // advance.
        if (length < 0) throw new IOException("Invalid header length: " + length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (long i = 0; i < length; i++) {
            if (!r.hasRemaining()) throw new IOException("Header length exceeds data: " + length);
            out.write(r.readUnsignedByte());
        }
        return out.toByteArray();
    }

    /**
     * Read column metadata.
     * Format: short:columnCount [int:userType short:flags typeinfo bvarchar:name]*
     */
    public static FieldInfoArray readColumnList(PacketReader r,
            long tdsVersion) throws ProtocolException3 {
        try {
            // The count is unsigned, 0 to 65535; a count of 0 gives an empty array and no entries
            // are read.
            int n = r.readUnsignedShort();
            FieldInfo[] columnList = new FieldInfo[n];
            for (int i = 0; i < n; i++) {
                columnList[i] = new FieldInfo();
                // The user type is read as four bytes into ordinal, followed by flags, type info
                // and the byte-length-prefixed name.
                columnList[i].ordinal = (int) r.readUnsignedInt();
                columnList[i].flags = (short) r.readUnsignedShort();
                columnList[i].dataType = readTypeInfo(r, tdsVersion);
                columnList[i].label = ValueReader.readBVarChar(r);
            }
            FieldInfoArray holder = new FieldInfoArray();
            holder.columns = columnList;
            return holder;
        } catch (Exception e) {
            throw new ProtocolException3(1, ExceptionText.describe(e));
        }
    }

    /**
     * Read column data handling the null case.
     *
     * For image, text and ntext, a zero text pointer length means the
     * value is null. This must be intercepted before delegating
     * to readValueByType.
     */
    public static Object readValueWithNull(PacketReader r, long tdsVersion,
            byte columnType, TokenInfo metaData, int columnIndex, short scopeIdentity, short encryptionAlgo)
            throws ProtocolException3 {
        try {
            switch (columnType) {
            case TYPE_IMAGE:
            case TYPE_TEXT:
            case TYPE_NTEXT:
                // Check for null (text pointer length = 0)
                r.mark();
                int len = r.readUnsignedByte();
                // A zero stays consumed, so after a null the reader is already at the next field.
                if (len == 0) return null;
                else r.reset();
                // Skip text pointer and timestamp for the maximum-length forms
                if ((columnType == TYPE_NTEXT && columnIndex == Integer.MAX_VALUE - 1) ||
                    (columnType == TYPE_TEXT && columnIndex == Integer.MAX_VALUE)) {
                    // The sizes tested are the ones writeTypeInfo declares, Integer.MAX_VALUE for
                    // text and Integer.MAX_VALUE - 1 for ntext; skipBytes drops the length byte
                    // and a pointer of that length, skipHeader the 8-byte timestamp. Other sizes,
                    // and image, reach the value reader with the pointer length still ahead.
                    skipBytes(r);
                    skipHeader(r);
                }
                break;
            default:
                break;
            }
            // Delegate to standard value reader
            return readValueByType(r, tdsVersion, columnType, metaData,
                columnIndex, scopeIdentity, encryptionAlgo);
        } catch (Exception e) {
            throw new ProtocolException3(1, ExceptionText.describe(e));
        }
    }

    /**
     * Read a request made of a headers block, a request type and the fields
     * that the type carries.
     *
     * @param r the packet reader
     * @param tdsVersion the protocol version
     *
     * @return the request.
     */
    public static RawRecord readCursorResponse(PacketReader r, long tdsVersion)
            throws ProtocolException3 {
        RawRecord cursor = new RawRecord();
        // readTokenHeader is called outside the try, so its ProtocolException3 reaches the caller
        // as thrown.
        cursor.header = readTokenHeader(r);
        try {
            // The request type chosen here decides which fields follow; an unknown type throws
            // requestTypeNotSupported.
            cursor.flags = (short) r.readUnsignedShort();
            switch (cursor.flags) {
                case 0:
                case 1:
                    // Types 0 and 1 carry one block of bytes with a two-byte length.
                    cursor.payload = ValueReader.readUsVarBytes(r);
                    break;
                case 5:
                    cursor.kind = (byte) r.readUnsignedByte();
                    cursor.body = ValueReader.readName(r);
                    break;
                case 6:
                    // Type 6 carries nothing after the type.
                    break;
                case 7:
                case 8:
                    cursor.body = ValueReader.readName(r);
                    cursor.checksum = (byte) r.readUnsignedByte();
                    // For types 7 and 8, bit 0 of the byte after the name means a kind byte and a
                    // second name follow, and that second name replaces the first in body.
                    if ((cursor.checksum & 1) == 1) {
                        cursor.kind = (byte) r.readUnsignedByte();
                        cursor.body = ValueReader.readName(r);
                    }
                    break;
                case 9:
                    cursor.body = ValueReader.readName(r);
                    break;
                default:
                    throw new ProtocolException3(1,
                        ErrorMessages.requestTypeNotSupported(cursor.flags));
            }
            return cursor;
        } catch (Exception e) {
            throw new ProtocolException3(1, ExceptionText.describe(e));
        }
    }

    // --- Utility: string decoding ---

    /**
     * Decode an obscured string: XOR each byte with 0xA5 and swap its nibbles,
     * then decode the bytes as text.
     *
     * @param px byte array to decode
     *
     * @return decoded string
     * @throws IOException if the decoding fails
     */
    public static String decodeString(byte[] px) throws IOException {
        // Each byte is XORed with 0xA5 and then has its nibbles swapped: 0xB3 becomes 0x16, then
        // 0x61. The & 0xff before >>> 4 stops sign extension from filling the high nibble.
        byte[] b = new byte[px.length];

        // Bytes are handled in pairs, one UTF-16LE code unit at a time; an odd length makes px[i +
        // 1] run past the end and throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < px.length; i += 2) {
            byte c1 = (byte) (px[i] ^ 0xa5);
            byte c2 = (byte) (px[i + 1] ^ 0xa5);
            b[i] = (byte) ((c1 & 0xf) << 4 | (c1 & 0xff) >>> 4);
            b[i + 1] = (byte) ((c2 & 0xf) << 4 | (c2 & 0xff) >>> 4);
        }
        // The transformed bytes are decoded as UTF-16LE, so a 10-byte input gives 5 UTF-16 code
        // units.
        return PacketReader.decode(b, 0, b.length, CharsetConstants.UTF16LE);
    }

    /**
     * Skip a block preceded by a one-byte length.
     *
     * @param r the packet reader
     */
    public static void skipBytes(PacketReader r)
            throws ProtocolException3 {
        try {
            // The length byte is read unsigned, so up to 255 bytes are skipped; unlike most
            // readers here, failures carry code 0.
            int dbNameLen = r.readUnsignedByte();
            r.skip(dbNameLen);
        } catch (Exception e) {
            throw new ProtocolException3(0, ExceptionText.describe(e));
        }
    }

    /**
     * Skip 8 bytes.
     *
     * @param r the packet reader
     */
    public static void skipHeader(PacketReader r)
            throws ProtocolException3 {
        try {
            // Skips the 8-byte text timestamp that writeTextTimestamp writes, after skipBytes has
            // passed the text pointer.
            r.skip(TEXT_TIMESTAMP_LENGTH);
        } catch (Exception e) {
            throw new ProtocolException3(0, ExceptionText.describe(e));
        }
    }

    /**
     * Create a ColumnType holding only the type code.
     */
    private static ColumnType createTypeOnly(PacketReader r,
            byte typeCode, long tdsVersion) throws ProtocolException3 {
        try {
            ColumnType typeInfo = new ColumnType();
            typeInfo.typeCode = typeCode;
            return typeInfo;
        } catch (Exception e) {
            throw new ProtocolException3(1, ExceptionText.describe(e));
        }
    }

    /**
     * Create a ColumnType whose length is read as one byte.
     */
    private static ColumnType createTypeWithByte(PacketReader r,
            byte typeCode, long tdsVersion) throws ProtocolException3 {
        try {
            ColumnType typeInfo = new ColumnType();
            typeInfo.typeCode = typeCode;
            typeInfo.size = r.readUnsignedByte();
            return typeInfo;
        } catch (Exception e) {
            throw new ProtocolException3(1, ExceptionText.describe(e));
        }
    }

    /**
     * Create a ColumnType whose length is read as two bytes.
     */
    private static ColumnType createTypeWithShort(PacketReader r,
            byte typeCode, long tdsVersion) throws ProtocolException3 {
        try {
            ColumnType typeInfo = new ColumnType();
            typeInfo.typeCode = typeCode;
            typeInfo.size = r.readUnsignedShort();
            return typeInfo;
        } catch (Exception e) {
            throw new ProtocolException3(1, ExceptionText.describe(e));
        }
    }

    /**
     * Create a ColumnType whose length is read as four bytes.
     */
    private static ColumnType createTypeWithInt(PacketReader r,
            byte typeCode, long tdsVersion) throws ProtocolException3 {
        try {
            ColumnType typeInfo = new ColumnType();
            typeInfo.typeCode = typeCode;
            typeInfo.size = r.readUnsignedInt();
            return typeInfo;
        } catch (Exception e) {
            throw new ProtocolException3(1, ExceptionText.describe(e));
        }
    }

    /**
     * Value length of a time type for the given scale (0 to 7).
     */
    private static byte scaledTimeLength(byte typeCode,
            byte scale) throws ProtocolException3 {
        try {
            // The scale indexes an eight-entry table, so only 0 to 7 work; 8 or more, or a
            // negative byte from a read value above 127, throws ArrayIndexOutOfBoundsException.
            switch (typeCode) {
                case TYPE_TIMEN:   //TimeN
                    return TIME_SCALE_LENGTHS_A[scale];
                case TYPE_DATETIME2N:   //Datetime2N
                    return TIME_SCALE_LENGTHS_B[scale];
                case TYPE_DATETIMEOFFSETN: //Datetimeoffset
                    return TIME_SCALE_LENGTHS_C[scale];
                default:
                    throw new ProtocolException3(1, ErrorMessages.dataTypeNotSupported(typeCode));
            }
        } catch (Exception e) {
            // Every failure in the try, including the unsupported-type throw in the default case,
            // is replaced by an invalidPacket error naming the three time types.
            throw new ProtocolException3(1,
                ErrorMessages.invalidPacket("TIMENTYPE/DATETIME2NTYPE/DATETIMEOFFSETNTYPE"));
        }
    }
}
