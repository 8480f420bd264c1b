package QualaRex;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.UUID;

/**
 * Writes TDS values (little-endian) for TdsProtocol.writeRawValue: a Java value (Number, Boolean,
 * String, Date, byte[]) in the wire form of one column type. For the variable types, length is
 * the declared length (0xFFFF marks a max type, sent in chunks), precision and scale those of the
 * column.
 */
class ValueWriter
{
	private static final int MAX_LENGTH = 0xFFFF;
	private static final long PLP_NULL = -1L;
	private static final long DAY_MILLIS = 86400000L;

	// --- Strings and bytes with a length prefix ---

	public static void writeBVarChar(DataWriter w, String value) throws IOException
	{
		String text = value == null ? "" : value;
		w.writeByte(text.length());
		w.writeUtf16(text);
	}

	public static void writeUsVarChar(DataWriter w, String value) throws IOException
	{
		String text = value == null ? "" : value;
		w.writeShortLE(text.length());
		w.writeUtf16(text);
	}

	public static void writeBVarBytes(DataWriter w, byte[] value) throws IOException
	{
		if (value == null)
		{
			w.writeByte(0);
			return;
		}
		w.writeByte(value.length);
		w.writeBytes(value);
	}

	// --- Variable-length character and binary types ---

	public static void writeBigVarBinary(DataWriter w, long tdsVersion, int length, short precision, short scale,
			Object data) throws IOException
	{
		writeVarBytes(w, length, toBytes(data));
	}

	public static void writeBigVarChar(DataWriter w, long tdsVersion, TokenInfo collation, int length, short precision,
			short scale, Object data) throws IOException, ProtocolException
	{
		writeVarBytes(w, length, data == null ? null : encode(collation, toText(data)));
	}

	public static void writeBigBinary(DataWriter w, int length, short precision, short scale, Object data)
			throws IOException
	{
		writeFixedBytes(w, length, toBytes(data), (byte) 0);
	}

	public static void writeBigChar(DataWriter w, TokenInfo collation, int length, short precision, short scale,
			Object data) throws IOException, ProtocolException
	{
		writeFixedBytes(w, length, data == null ? null : encode(collation, toText(data)), (byte) ' ');
	}

	public static void writeNVarChar(DataWriter w, long tdsVersion, int length, short precision, short scale,
			Object data) throws IOException
	{
		writeVarBytes(w, length, data == null ? null : DataWriter.encodeString(toText(data), CharsetConstants.UTF16LE));
	}

	public static void writeNChar(DataWriter w, int length, short precision, short scale, Object data)
			throws IOException
	{
		byte[] bytes = data == null ? null : DataWriter.encodeString(toText(data), CharsetConstants.UTF16LE);
		if (bytes == null)
		{
			w.writeShortLE(MAX_LENGTH);
			return;
		}
		// Padded with UTF-16 spaces to the declared byte length.
		byte[] padded = new byte[Math.max(length, bytes.length)];
		for (int i = 0; i < padded.length; i += 2)
		{
			padded[i] = ' ';
		}
		System.arraycopy(bytes, 0, padded, 0, bytes.length);
		w.writeShortLE(padded.length);
		w.writeBytes(padded);
	}

	public static void writeVarBinary(DataWriter w, int length, short precision, short scale, Object data)
			throws IOException
	{
		writeByteLength(w, toBytes(data));
	}

	public static void writeVarChar(DataWriter w, int length, short precision, short scale, Object data)
			throws IOException
	{
		writeByteLength(w, data == null ? null : DataWriter.encodeString(toText(data), CharsetConstants.ASCII));
	}

	public static void writeBinary(DataWriter w, int length, short precision, short scale, Object data)
			throws IOException
	{
		writeByteLength(w, toBytes(data));
	}

	public static void writeChar(DataWriter w, int length, short precision, short scale, Object data)
			throws IOException
	{
		writeByteLength(w, data == null ? null : DataWriter.encodeString(toText(data), CharsetConstants.ASCII));
	}

	// --- Text, ntext and image: the text pointer is written by TdsProtocol.writeValue ---

	public static void writeText(DataWriter w, TokenInfo collation, int length, short precision, short scale,
			Object data) throws IOException, ProtocolException
	{
		writeLongBytes(w, data == null ? null : encode(collation, toText(data)));
	}

	public static void writeNText(DataWriter w, int length, short precision, short scale, Object data)
			throws IOException
	{
		writeLongBytes(w, data == null ? null : DataWriter.encodeString(toText(data), CharsetConstants.UTF16LE));
	}

	public static void writeImage(DataWriter w, int length, short precision, short scale, Object data)
			throws IOException
	{
		writeLongBytes(w, toBytes(data));
	}

	public static void writeUdt(DataWriter w, int length, short precision, short scale, Object data)
			throws ProtocolException
	{
		throw new ProtocolException(0, ErrorMessages.dataTypeNameNotSupported("UDTTYPE"));
	}

	public static void writeXml(DataWriter w, int length, short precision, short scale, Object data)
			throws ProtocolException
	{
		throw new ProtocolException(0, ErrorMessages.dataTypeNameNotSupported("XMLTYPE"));
	}

	/** A sql_variant is sent as an nvarchar variant: base type, collation and maximum length. */
	public static void writeSqlVariant(DataWriter w, int length, short precision, short scale, Object data)
			throws IOException
	{
		if (data == null)
		{
			w.writeIntLE(0);
			return;
		}
		byte[] bytes = DataWriter.encodeString(toText(data), CharsetConstants.UTF16LE);
		TokenInfo collation = CollationRegistry.findByCode(38735446068L);
		w.writeIntLE(2 + 5 + 2 + bytes.length);
		w.writeByte(0xE7);
		w.writeByte(7);
		writeCollation(w, collation);
		w.writeShortLE(8000);
		w.writeBytes(bytes);
	}

	// --- Fixed-length types ---

	public static void writeNull(DataWriter w, Object data)
	{
		// The NULL type has no value bytes.
	}

	public static void writeInt1(DataWriter w, Object data) throws IOException
	{
		w.writeByte((int) toLong(data));
	}

	public static void writeBit(DataWriter w, Object data) throws IOException
	{
		w.writeByte(toBoolean(data) ? 1 : 0);
	}

	public static void writeInt2(DataWriter w, Object data) throws IOException
	{
		w.writeShortLE((int) toLong(data));
	}

	public static void writeInt4(DataWriter w, Object data) throws IOException
	{
		w.writeIntLE((int) toLong(data));
	}

	public static void writeInt8(DataWriter w, Object data) throws IOException
	{
		w.writeLongLE(toLong(data));
	}

	public static void writeReal(DataWriter w, Object data) throws IOException
	{
		w.writeIntLE(Float.floatToIntBits((float) toDouble(data)));
	}

	public static void writeFloat(DataWriter w, Object data) throws IOException
	{
		w.writeLongLE(Double.doubleToLongBits(toDouble(data)));
	}

	/** Money is the value times 10000 as 8 bytes, the high 4 bytes first. */
	public static void writeMoney(DataWriter w, Object data) throws IOException
	{
		long units = toDecimal(data).movePointRight(4).setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
		w.writeIntLE((int) (units >> 32));
		w.writeIntLE((int) units);
	}

	public static void writeSmallMoney(DataWriter w, Object data) throws IOException
	{
		w.writeIntLE(toDecimal(data).movePointRight(4).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
	}

	/** Days since 1900-01-01, then the time of day in 1/300 seconds. */
	public static void writeDateTime(DataWriter w, Object data) throws IOException
	{
		long[] parts = dayAndMillis(toDate(data), 1900);
		w.writeIntLE((int) parts[0]);
		w.writeIntLE((int) ((parts[1] * 3 + 5) / 10));
	}

	/** Days since 1900-01-01, then minutes of the day, each as 2 bytes. */
	public static void writeSmallDateTime(DataWriter w, Object data) throws IOException
	{
		long[] parts = dayAndMillis(toDate(data), 1900);
		w.writeShortLE((int) parts[0]);
		w.writeShortLE((int) (parts[1] / 60000L));
	}

	// --- Nullable types with a one-byte length ---

	public static void writeIntN(DataWriter w, int length, short precision, short scale, Object data)
			throws IOException
	{
		if (data == null)
		{
			w.writeByte(0);
			return;
		}
		w.writeByte(length);
		switch (length)
		{
		case 1:
			writeInt1(w, data);
			break;
		case 2:
			writeInt2(w, data);
			break;
		case 8:
			writeInt8(w, data);
			break;
		default:
			writeInt4(w, data);
		}
	}

	public static void writeBitN(DataWriter w, int length, Object data) throws IOException
	{
		if (data == null)
		{
			w.writeByte(0);
			return;
		}
		w.writeByte(1);
		writeBit(w, data);
	}

	public static void writeFloatN(DataWriter w, int length, short precision, short scale, Object data)
			throws IOException
	{
		if (data == null)
		{
			w.writeByte(0);
			return;
		}
		w.writeByte(length == 4 ? 4 : 8);
		if (length == 4)
			writeReal(w, data);
		else
			writeFloat(w, data);
	}

	public static void writeMoneyN(DataWriter w, int length, short precision, short scale, Object data)
			throws IOException
	{
		if (data == null)
		{
			w.writeByte(0);
			return;
		}
		w.writeByte(length == 4 ? 4 : 8);
		if (length == 4)
			writeSmallMoney(w, data);
		else
			writeMoney(w, data);
	}

	public static void writeDateTimeN(DataWriter w, int length, short precision, short scale, Object data)
			throws IOException
	{
		if (data == null)
		{
			w.writeByte(0);
			return;
		}
		w.writeByte(length == 4 ? 4 : 8);
		if (length == 4)
			writeSmallDateTime(w, data);
		else
			writeDateTime(w, data);
	}

	public static void writeGuid(DataWriter w, Object data) throws IOException
	{
		if (data == null)
		{
			w.writeByte(0);
			return;
		}
		UUID id = data instanceof UUID ? (UUID) data : UUID.fromString(toText(data));
		long high = id.getMostSignificantBits();
		long low = id.getLeastSignificantBits();
		w.writeByte(16);
		// The first three groups are little-endian, the last eight bytes as written.
		w.writeIntLE((int) (high >>> 32));
		w.writeShortLE((int) (high >>> 16));
		w.writeShortLE((int) high);
		w.writeLong(low);
	}

	/** Sign byte (1 positive) and the unscaled value, little-endian, in 4, 8, 12 or 16 bytes. */
	public static void writeDecimalN(DataWriter w, int length, short precision, short scale, Object data)
			throws IOException
	{
		if (data == null)
		{
			w.writeByte(0);
			return;
		}
		BigInteger unscaled = toDecimal(data).setScale(scale, BigDecimal.ROUND_HALF_UP).unscaledValue();
		int size = precision <= 9 ? 4 : precision <= 19 ? 8 : precision <= 28 ? 12 : 16;
		byte[] magnitude = unscaled.abs().toByteArray();
		w.writeByte(size + 1);
		w.writeByte(unscaled.signum() < 0 ? 0 : 1);
		for (int i = 0; i < size; i++)
		{
			int index = magnitude.length - 1 - i;
			w.writeByte(index >= 0 ? magnitude[index] : 0);
		}
	}

	public static void writeDecimal(DataWriter w, int length, short precision, short scale, Object data)
			throws IOException
	{
		writeDecimalN(w, length, precision, scale, data);
	}

	/** Days since 0001-01-01 in 3 bytes. */
	public static void writeDateN(DataWriter w, Object data) throws IOException
	{
		if (data == null)
		{
			w.writeByte(0);
			return;
		}
		w.writeByte(3);
		writeBytesLE(w, dayAndMillis(toDate(data), 1)[0], 3);
	}

	/** The time of day in units of 10^-scale seconds. */
	public static void writeTimeN(DataWriter w, int length, short scale, Object data) throws IOException
	{
		if (data == null)
		{
			w.writeByte(0);
			return;
		}
		int size = timeLength(scale);
		w.writeByte(size);
		writeBytesLE(w, timeUnits(dayAndMillis(toDate(data), 1)[1], scale), size);
	}

	public static void writeDateTime2N(DataWriter w, int length, short scale, Object data) throws IOException
	{
		if (data == null)
		{
			w.writeByte(0);
			return;
		}
		int size = timeLength(scale);
		long[] parts = dayAndMillis(toDate(data), 1);
		w.writeByte(size + 3);
		writeBytesLE(w, timeUnits(parts[1], scale), size);
		writeBytesLE(w, parts[0], 3);
	}

	public static void writeDateTimeOffsetN(DataWriter w, int length, short precision, short scale, Object data)
			throws ProtocolException
	{
		throw new ProtocolException(0, ErrorMessages.dataTypeNameNotSupported("DATETIMEOFFSETNTYPE"));
	}

	// --- Helpers ---

	private static void writeCollation(DataWriter w, TokenInfo collation) throws IOException
	{
		long code = collation.getValue();
		w.writeInt((int) (code >>> 8));
		w.writeByte((int) (code & 0xFF));
	}

	/** A 2-byte length (0xFFFF for null) and the bytes; a max type goes out in chunks. */
	private static void writeVarBytes(DataWriter w, int length, byte[] bytes) throws IOException
	{
		if (length == MAX_LENGTH)
		{
			if (bytes == null)
			{
				w.writeLongLE(PLP_NULL);
				return;
			}
			w.writeLongLE(bytes.length);
			if (bytes.length > 0)
			{
				w.writeIntLE(bytes.length);
				w.writeBytes(bytes);
			}
			w.writeIntLE(0);
			return;
		}
		if (bytes == null)
		{
			w.writeShortLE(MAX_LENGTH);
			return;
		}
		w.writeShortLE(bytes.length);
		w.writeBytes(bytes);
	}

	private static void writeFixedBytes(DataWriter w, int length, byte[] bytes, byte pad) throws IOException
	{
		if (bytes == null)
		{
			w.writeShortLE(MAX_LENGTH);
			return;
		}
		byte[] padded = new byte[Math.max(length, bytes.length)];
		java.util.Arrays.fill(padded, pad);
		System.arraycopy(bytes, 0, padded, 0, bytes.length);
		w.writeShortLE(padded.length);
		w.writeBytes(padded);
	}

	private static void writeByteLength(DataWriter w, byte[] bytes) throws IOException
	{
		if (bytes == null)
		{
			w.writeByte(0);
			return;
		}
		w.writeByte(bytes.length);
		w.writeBytes(bytes);
	}

	/** A 4-byte length and the bytes; null is sent as an empty text pointer. */
	private static void writeLongBytes(DataWriter w, byte[] bytes) throws IOException
	{
		if (bytes == null)
		{
			w.writeByte(0);
			return;
		}
		w.writeIntLE(bytes.length);
		w.writeBytes(bytes);
	}

	private static void writeBytesLE(DataWriter w, long value, int count) throws IOException
	{
		for (int i = 0; i < count; i++)
		{
			w.writeByte((int) (value >>> (8 * i)));
		}
	}

	static int timeLength(short scale)
	{
		return scale <= 2 ? 3 : scale <= 4 ? 4 : 5;
	}

	private static long timeUnits(long millis, short scale)
	{
		BigDecimal seconds = BigDecimal.valueOf(millis, 3);
		return seconds.movePointRight(scale).setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
	}

	/** Whole days since January 1st of baseYear and milliseconds into the day, in local time. */
	private static long[] dayAndMillis(Date date, int baseYear)
	{
		Calendar local = Calendar.getInstance();
		local.setTime(date);
		GregorianCalendar utc = new GregorianCalendar(java.util.TimeZone.getTimeZone("UTC"));
		utc.setGregorianChange(new Date(Long.MIN_VALUE));
		utc.clear();
		utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
		long dayStart = utc.getTimeInMillis();
		utc.clear();
		utc.set(baseYear, Calendar.JANUARY, 1);
		long days = (dayStart - utc.getTimeInMillis()) / DAY_MILLIS;
		long millis = ((local.get(Calendar.HOUR_OF_DAY) * 60L + local.get(Calendar.MINUTE)) * 60L
				+ local.get(Calendar.SECOND)) * 1000L + local.get(Calendar.MILLISECOND);
		return new long[] { days, millis };
	}

	private static byte[] encode(TokenInfo collation, String text) throws ProtocolException
	{
		if (collation == null)
			collation = CollationRegistry.findByCode(38735446068L);
		return collation.toBytes(text);
	}

	private static String toText(Object data)
	{
		if (data instanceof byte[])
			return new String((byte[]) data, CharsetConstants.UTF16LE);
		if (data instanceof Date && !(data instanceof Timestamp))
			return new Timestamp(((Date) data).getTime()).toString();
		return data.toString();
	}

	private static byte[] toBytes(Object data) throws IOException
	{
		if (data == null)
			return null;
		if (data instanceof byte[])
			return (byte[]) data;
		return DataWriter.encodeString(data.toString(), CharsetConstants.UTF16LE);
	}

	private static long toLong(Object data)
	{
		if (data instanceof Number)
			return ((Number) data).longValue();
		if (data instanceof Boolean)
			return ((Boolean) data).booleanValue() ? 1 : 0;
		return new BigDecimal(data.toString().trim()).longValue();
	}

	private static double toDouble(Object data)
	{
		if (data instanceof Number)
			return ((Number) data).doubleValue();
		return Double.parseDouble(data.toString().trim());
	}

	private static BigDecimal toDecimal(Object data)
	{
		if (data instanceof BigDecimal)
			return (BigDecimal) data;
		if (data instanceof Number)
			return new BigDecimal(data.toString());
		return new BigDecimal(data.toString().trim());
	}

	private static boolean toBoolean(Object data)
	{
		if (data instanceof Boolean)
			return ((Boolean) data).booleanValue();
		if (data instanceof Number)
			return ((Number) data).intValue() != 0;
		String text = data.toString().trim();
		return text.equalsIgnoreCase("true") || text.equals("1");
	}

	private static Date toDate(Object data)
	{
		if (data instanceof Date)
			return (Date) data;
		String text = data.toString().trim();
		if (text.length() == 10)
			return java.sql.Date.valueOf(text);
		return Timestamp.valueOf(text.replace('T', ' '));
	}
}
