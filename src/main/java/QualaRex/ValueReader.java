package QualaRex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Reads TDS values (little-endian) for TdsProtocol.readValueByType, giving Java values: String,
 * byte[], Integer, Long, Short, Boolean, Double, Float, BigDecimal, Timestamp, java.sql.Date,
 * java.sql.Time, UUID, or null.
 */
class ValueReader
{
	private static final int MAX_LENGTH = 0xFFFF;
	private static final long PLP_NULL = -1L;
	private static final long DAY_MILLIS = 86400000L;

	// --- Strings and bytes with a length prefix, and the login record's offset fields ---

	public static String readBVarChar(PacketReader r) throws IOException
	{
		return utf16(r.readBytes(r.readUnsignedByte() * 2));
	}

	public static String readUsVarChar(PacketReader r) throws IOException
	{
		return utf16(r.readBytes(r.readUnsignedShort() * 2));
	}

	public static byte[] readUsVarBytes(PacketReader r) throws IOException
	{
		return r.readBytes(r.readUnsignedShort());
	}

	/** A name of a transaction request: a one-byte length and that many bytes. */
	public static byte[] readName(PacketReader r) throws IOException
	{
		return r.readBytes(r.readUnsignedByte());
	}

	/** length UTF-16 characters at the absolute offset; the read position stays where it was. */
	public static String readStringAt(PacketReader r, int offset, int length) throws IOException
	{
		return utf16(readBytesAt(r, offset, length * 2));
	}

	/** A login password: length characters at offset, in the login record's scrambled form. */
	public static String readPasswordAt(PacketReader r, int offset, int length) throws IOException
	{
		return TdsProtocol.decodeString(readBytesAt(r, offset, length * 2));
	}

	public static byte[] readBytesAt(PacketReader r, int offset, int length) throws IOException
	{
		if (length == 0)
			return new byte[0];
		r.mark();
		try
		{
			r.seek(offset);
			return r.readBytes(length);
		}
		finally
		{
			r.reset();
		}
	}

	// --- Variable-length character and binary types ---

	public static byte[] readBigVarBinary(PacketReader r, long tdsVersion, int length) throws IOException
	{
		return length == MAX_LENGTH ? readPlp(r) : readShortBytes(r);
	}

	public static String readBigVarChar(PacketReader r, TokenInfo collation, int length) throws IOException, ProtocolException
	{
		return decode(collation, length == MAX_LENGTH ? readPlp(r) : readShortBytes(r));
	}

	public static byte[] readBigBinary(PacketReader r) throws IOException
	{
		return readShortBytes(r);
	}

	public static String readBigChar(PacketReader r, TokenInfo collation) throws IOException, ProtocolException
	{
		return decode(collation, readShortBytes(r));
	}

	public static String readNVarChar(PacketReader r, int length) throws IOException
	{
		return utf16(length == MAX_LENGTH ? readPlp(r) : readShortBytes(r));
	}

	public static String readNChar(PacketReader r) throws IOException
	{
		return utf16(readShortBytes(r));
	}

	public static byte[] readVarBinary(PacketReader r) throws IOException
	{
		return readByteBytes(r);
	}

	public static String readVarChar(PacketReader r) throws IOException
	{
		byte[] bytes = readByteBytes(r);
		return bytes == null ? null : new String(bytes, CharsetConstants.ASCII);
	}

	public static byte[] readBinary(PacketReader r) throws IOException
	{
		return readByteBytes(r);
	}

	public static String readChar(PacketReader r) throws IOException
	{
		return readVarChar(r);
	}

	// --- Text, ntext and image: a text pointer and timestamp, then a 4-byte length ---

	public static String readText(PacketReader r, TokenInfo collation) throws IOException, ProtocolException
	{
		return decode(collation, readLongBytes(r));
	}

	public static String readNText(PacketReader r) throws IOException
	{
		return utf16(readLongBytes(r));
	}

	public static byte[] readImage(PacketReader r) throws IOException
	{
		return readLongBytes(r);
	}

	public static Object readUdt(PacketReader r) throws ProtocolException
	{
		throw new ProtocolException(0, ErrorMessages.dataTypeNameNotSupported("UDTTYPE"));
	}

	public static Object readXml(PacketReader r) throws ProtocolException
	{
		throw new ProtocolException(0, ErrorMessages.dataTypeNameNotSupported("XMLTYPE"));
	}

	/** A sql_variant: 4-byte length, base type, property bytes, then the value of that type. */
	public static Object readSqlVariant(PacketReader r) throws IOException, ProtocolException
	{
		long total = r.readUnsignedInt();
		if (total == 0)
			return null;
		int baseType = r.readUnsignedByte();
		int propLength = r.readUnsignedByte();
		byte[] props = r.readBytes(propLength);
		byte[] value = r.readBytes((int) total - 2 - propLength);
		PacketReader v = new PacketReader(value);
		switch (baseType)
		{
		case 0xE7:
		case 0xEF:
			return utf16(value);
		case 0xA7:
		case 0xAF:
			return new String(value, CharsetConstants.ASCII);
		case 0xA5:
		case 0xAD:
			return value;
		case 48:
			return readInt1(v);
		case 50:
			return readBit(v);
		case 52:
			return readInt2(v);
		case 56:
			return readInt4(v);
		case 127:
			return readInt8(v);
		case 59:
			return readReal(v);
		case 62:
			return readFloat(v);
		case 60:
			return readMoney(v);
		case 122:
			return readSmallMoney(v);
		case 61:
			return readDateTime(v);
		case 58:
			return readSmallDateTime(v);
		case 36:
			return toUuid(value);
		case 106:
		case 108:
			return readDecimalValue(v, props.length > 1 ? props[1] : 0, value.length - 1);
		default:
			throw new ProtocolException(0, ErrorMessages.dataTypeNotSupported((byte) baseType));
		}
	}

	// --- Fixed-length types ---

	public static Object readNull(PacketReader r)
	{
		return null;
	}

	public static Short readInt1(PacketReader r) throws IOException
	{
		return Short.valueOf((short) r.readUnsignedByte());
	}

	public static Boolean readBit(PacketReader r) throws IOException
	{
		return Boolean.valueOf(r.readUnsignedByte() != 0);
	}

	public static Short readInt2(PacketReader r) throws IOException
	{
		return Short.valueOf(r.readShort());
	}

	public static Integer readInt4(PacketReader r) throws IOException
	{
		return Integer.valueOf(r.readInt());
	}

	public static Long readInt8(PacketReader r) throws IOException
	{
		return Long.valueOf(r.readLong());
	}

	public static Float readReal(PacketReader r) throws IOException
	{
		return Float.valueOf(Float.intBitsToFloat(r.readInt()));
	}

	public static Double readFloat(PacketReader r) throws IOException
	{
		return Double.valueOf(Double.longBitsToDouble(r.readLong()));
	}

	/** The value times 10000 as 8 bytes, the high 4 bytes first. */
	public static BigDecimal readMoney(PacketReader r) throws IOException
	{
		long high = r.readInt();
		long low = r.readUnsignedInt();
		return BigDecimal.valueOf((high << 32) | low, 4);
	}

	public static BigDecimal readSmallMoney(PacketReader r) throws IOException
	{
		return BigDecimal.valueOf(r.readInt(), 4);
	}

	/** Days since 1900-01-01, then the time of day in 1/300 seconds. */
	public static Timestamp readDateTime(PacketReader r) throws IOException
	{
		int days = r.readInt();
		long ticks = r.readUnsignedInt();
		return toTimestamp(days, 1900, (ticks * 10 + 1) / 3);
	}

	public static Timestamp readSmallDateTime(PacketReader r) throws IOException
	{
		int days = r.readUnsignedShort();
		int minutes = r.readUnsignedShort();
		return toTimestamp(days, 1900, minutes * 60000L);
	}

	// --- Nullable types with a one-byte length ---

	public static Object readIntN(PacketReader r) throws IOException
	{
		switch (r.readUnsignedByte())
		{
		case 0:
			return null;
		case 1:
			return readInt1(r);
		case 2:
			return readInt2(r);
		case 8:
			return readInt8(r);
		default:
			return readInt4(r);
		}
	}

	public static Boolean readBitN(PacketReader r) throws IOException
	{
		return r.readUnsignedByte() == 0 ? null : readBit(r);
	}

	public static Object readFloatN(PacketReader r) throws IOException
	{
		switch (r.readUnsignedByte())
		{
		case 0:
			return null;
		case 4:
			return readReal(r);
		default:
			return readFloat(r);
		}
	}

	public static BigDecimal readMoneyN(PacketReader r) throws IOException
	{
		switch (r.readUnsignedByte())
		{
		case 0:
			return null;
		case 4:
			return readSmallMoney(r);
		default:
			return readMoney(r);
		}
	}

	public static Timestamp readDateTimeN(PacketReader r) throws IOException
	{
		switch (r.readUnsignedByte())
		{
		case 0:
			return null;
		case 4:
			return readSmallDateTime(r);
		default:
			return readDateTime(r);
		}
	}

	public static UUID readGuid(PacketReader r) throws IOException
	{
		int length = r.readUnsignedByte();
		return length == 0 ? null : toUuid(r.readBytes(length));
	}

	/** Sign byte (1 positive) and the unscaled value, little-endian. */
	public static BigDecimal readDecimalN(PacketReader r, short precision, short scale) throws IOException
	{
		int length = r.readUnsignedByte();
		if (length == 0)
			return null;
		return readDecimalValue(r, scale, length - 1);
	}

	public static BigDecimal readDecimal(PacketReader r) throws IOException
	{
		return readDecimalN(r, (short) 38, (short) 0);
	}

	/** Days since 0001-01-01 in 3 bytes. */
	public static java.sql.Date readDateN(PacketReader r) throws IOException
	{
		if (r.readUnsignedByte() == 0)
			return null;
		return new java.sql.Date(toTimestamp(readLE(r, 3), 1, 0).getTime());
	}

	public static java.sql.Time readTimeN(PacketReader r, short scale) throws IOException
	{
		int length = r.readUnsignedByte();
		if (length == 0)
			return null;
		long millis = fromTimeUnits(readLE(r, length), scale);
		return new java.sql.Time(toTimestamp(0, 1970, millis).getTime());
	}

	public static Timestamp readDateTime2N(PacketReader r, short scale) throws IOException
	{
		int length = r.readUnsignedByte();
		if (length == 0)
			return null;
		long units = readLE(r, length - 3);
		long days = readLE(r, 3);
		return toTimestamp(days, 1, fromTimeUnits(units, scale));
	}

	public static Object readDateTimeOffsetN(PacketReader r) throws ProtocolException
	{
		throw new ProtocolException(0, ErrorMessages.dataTypeNameNotSupported("DATETIMEOFFSETNTYPE"));
	}

	// --- Helpers ---

	private static BigDecimal readDecimalValue(PacketReader r, int scale, int size) throws IOException
	{
		int sign = r.readUnsignedByte();
		byte[] le = r.readBytes(size);
		byte[] be = new byte[size + 1];
		for (int i = 0; i < size; i++)
		{
			be[size - i] = le[i];
		}
		BigInteger unscaled = new BigInteger(be);
		return new BigDecimal(sign == 0 ? unscaled.negate() : unscaled, scale);
	}

	private static byte[] readShortBytes(PacketReader r) throws IOException
	{
		int length = r.readUnsignedShort();
		return length == MAX_LENGTH ? null : r.readBytes(length);
	}

	private static byte[] readByteBytes(PacketReader r) throws IOException
	{
		int length = r.readUnsignedByte();
		return length == 0 ? null : r.readBytes(length);
	}

	private static byte[] readLongBytes(PacketReader r) throws IOException
	{
		return r.readBytes((int) r.readUnsignedInt());
	}

	/** A value sent in chunks: total length (all ones for null), chunks, a zero chunk length. */
	private static byte[] readPlp(PacketReader r) throws IOException
	{
		long total = r.readLong();
		if (total == PLP_NULL)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int chunk;
		while ((chunk = r.readInt()) != 0)
		{
			out.write(r.readBytes(chunk));
		}
		return out.toByteArray();
	}

	private static long readLE(PacketReader r, int count) throws IOException
	{
		long value = 0;
		for (int i = 0; i < count; i++)
		{
			value |= ((long) r.readUnsignedByte()) << (8 * i);
		}
		return value;
	}

	private static long fromTimeUnits(long units, short scale)
	{
		return BigDecimal.valueOf(units, scale).movePointRight(3).setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
	}

	/** The local date days after January 1st of baseYear, at millis into that day. */
	private static Timestamp toTimestamp(long days, int baseYear, long millis)
	{
		GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		utc.setGregorianChange(new java.util.Date(Long.MIN_VALUE));
		utc.clear();
		utc.set(baseYear, Calendar.JANUARY, 1);
		utc.setTimeInMillis(utc.getTimeInMillis() + days * DAY_MILLIS);
		Calendar local = Calendar.getInstance();
		local.clear();
		local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
		return new Timestamp(local.getTimeInMillis() + millis);
	}

	private static UUID toUuid(byte[] b)
	{
		long high = ((long) (b[3] & 0xFF) << 56) | ((long) (b[2] & 0xFF) << 48) | ((long) (b[1] & 0xFF) << 40)
				| ((long) (b[0] & 0xFF) << 32) | ((long) (b[5] & 0xFF) << 24) | ((long) (b[4] & 0xFF) << 16)
				| ((long) (b[7] & 0xFF) << 8) | (b[6] & 0xFF);
		long low = 0;
		for (int i = 8; i < 16; i++)
		{
			low = (low << 8) | (b[i] & 0xFF);
		}
		return new UUID(high, low);
	}

	private static String utf16(byte[] bytes)
	{
		return bytes == null ? null : new String(bytes, CharsetConstants.UTF16LE);
	}

	private static String decode(TokenInfo collation, byte[] bytes) throws ProtocolException
	{
		if (bytes == null)
			return null;
		if (collation == null)
			collation = CollationRegistry.findByCode(38735446068L);
		return collation.decodeString(bytes, 0, bytes.length);
	}
}
