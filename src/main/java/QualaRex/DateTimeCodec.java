/*
 * Converts between Date values and compact little-endian byte layouts for date, time, datetime and
 * small datetime, and coerces loosely typed Objects into binary, boolean, integer, GUID, double
 * and date forms. Date work runs on a private tick scale: toTicks and fromTicks shift epoch
 * milliseconds by a fixed offset and scale by ticksPerMillisecond, and the day-based layouts count
 * days from epochTicks or zeroTicks. Every encoder has a decoder reading the same layout, and
 * decodeDateTime2 reads a time-then-date layout. The class is stateless, and most methods rethrow
 * any failure as ProtocolException with code 0.
 */
package QualaRex;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.UUID;

class DateTimeCodec
{
	/**
	 * Ticks per day, equal to 86,400,000 milliseconds times ticksPerMillisecond, so one tick is
	 * 100 nanoseconds.
	 */
	private static final long ticksPerDay = 864000000000L;

	private static final long ticksPerMillisecond = 10000;

	/**
	 * Multiplying whole milliseconds by 0.3 gives units of 1/300 second, and dividing such units
	 * by it gives milliseconds; for example, 300 units become 1000 ms.
	 */
	private static final double fractionScale = 300.0 / 1000.0;

	/**
	 * Base added to the day counts of the small datetime and datetime layouts. It is an exact
	 * multiple of ticksPerDay, so a tick total taken modulo ticksPerDay is still the time of day
	 * once this base is subtracted.
	 */
	private static final long epochTicks = 599266080000000000L;

	/**
	 * Base for the date and datetime2 layouts, whose day counts start at tick zero.
	 */
	private static final long zeroTicks = 0L;

	public static Date decodeSmallDateTime(byte[] value)
		throws ProtocolException
	{
		try
		{
			long daysTicks = zeroTicks;
			// Bytes 0-1 hold the day count little-endian. Masking after the shift removes the sign
			// extension Java applies to negative bytes, so 0x80 in byte 1 contributes 0x8000
			// rather than a negative number; {0x02, 0x00, 0x3C, 0x00} decodes as 2 days plus 60
			// minutes.
			daysTicks += (value[0] & 0xFF | (value[1] << 8) & 0xFF00) * ticksPerDay;

			// Round manually; minutes resolution.
			daysTicks += (long) ((value[2] & 0xFF | (value[3] << 8) & 0xFF00) + (0.5)) * 600000000;

			GregorianCalendar calendar = new GregorianCalendar();
			// fromTicks turns the combined tick count back into epoch milliseconds, and the
			// calendar only carries that instant into a Date.
			calendar.setTimeInMillis(fromTicks(epochTicks + daysTicks));
			return calendar.getTime();
		}
		catch (Exception e)
		{
			throw new ProtocolException(0, ErrorUtil.describe(e));
		}
	}

	public static Date decodeDateTime(byte[] value)
		throws ProtocolException
	{
		try
		{
			long daysTicks = zeroTicks;
			// Bytes 0-3 are a 32-bit little-endian day count; the last mask is a long, so the top
			// byte widens without turning negative. Bytes 4-7 hold 1/300 second units: 3 units /
			// 0.3 = 10 ms, plus 0.5 and truncated, times 10,000 = 100,000 ticks.
			daysTicks += (value[0] & 0xFF | (value[1] << 8) & 0xFF00 | (value[2] << 16) & 0xFF0000 | (value[3] << 24) & 0xFF000000L) * ticksPerDay;

			// Round manually; the time part is in 1/300 second units.
			daysTicks += (long) (((value[4] & 0xFF | (value[5] << 8) & 0xFF00 | (value[6] << 16) & 0xFF0000 | (value[7] << 24) & 0xFF000000L)
					/ fractionScale + 0.5))
					* ticksPerMillisecond;

			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTimeInMillis(fromTicks(epochTicks + daysTicks));
			return calendar.getTime();
		}
		catch (Exception e)
		{
			throw new ProtocolException(0, ErrorUtil.describe(e));
		}
	}

	public static Date decodeDate(byte[] value)
		throws ProtocolException
	{
		try
		{
			long daysTicks = zeroTicks;
			// Three little-endian day bytes are counted from zeroTicks, with no epochTicks added,
			// so the result falls at the start of that day on the tick scale.
			daysTicks += (value[0] & 0xFF | (value[1] << 8) & 0xFF00 | (value[2] << 16) & 0xFF0000) * ticksPerDay;

			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTimeInMillis(fromTicks(daysTicks));
			return calendar.getTime();
		}
		catch (Exception e)
		{
			throw new ProtocolException(0, ErrorUtil.describe(e));
		}
	}

	public static Date decodeTime(byte[] source, short fractional_digits)
		throws ProtocolException
	{
		try
		{

			long value = 0;

			// The fractional precision sets the width: up to 2 digits uses 3 bytes, 3 or 4 digits
			// use 4 bytes, and anything higher uses 5 bytes; encodeTime writes the same widths.
			if (fractional_digits <= 2)
			{
				// 3 bytes
				value = source[0] & 0xFF | (source[1] << 8) & 0xFF00 | (source[2] << 16) & 0xFF0000;
			}
			else if (fractional_digits <= 4)
			{
				// 4 bytes (fractional digits are 3 or 4)
				value = source[0] & 0xFF | (source[1] << 8) & 0xFF00 | (source[2] << 16) & 0xFF0000
						| (source[3] << 24) & 0xFF000000L;
			}
			else
			{
				// 5 bytes
				value = source[0] & 0xFF | (source[1] << 8) & 0xFF00 | (source[2] << 16) & 0xFF0000
						| (source[3] << 24) & 0xFF000000L | ((long) source[4] << 32) & 0xFF00000000L;
			}

			// Scales the count to ticks by 10^(7 - digits): with 3 digits a stored 1000 becomes
			// 1000 × 10^4 = 10,000,000 ticks, one second. The date part is the zero day of the
			// tick scale.
			long timeTicks = (long) (value * Math.pow(10, 7 - fractional_digits));

			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTimeInMillis(fromTicks(timeTicks));
			return calendar.getTime();
		}
		catch (Exception e)
		{
			throw new ProtocolException(0, ErrorUtil.describe(e));
		}
	}

	public static Date decodeDateTime2(byte[] source, short fractional_digits)
		throws ProtocolException
	{
		try
		{
			long value = 0;
			int daysOffset = 0;

			// Uses the same time widths as decodeTime, and daysOffset records where the three day
			// bytes start, so a 7-digit value is 5 time bytes followed by days in bytes 5-7, 8
			// bytes in all.
			if (fractional_digits <= 2)
			{
				// 3 bytes
				value = source[0] & 0xFF | (source[1] << 8) & 0xFF00 | (source[2] << 16) & 0xFF0000;
				daysOffset = 3;
			}
			else if (fractional_digits <= 4)
			{
				// 4 bytes (fractional digits are 3 or 4)
				value = source[0] & 0xFF | (source[1] << 8) & 0xFF00 | (source[2] << 16) & 0xFF0000
						| (source[3] << 24) & 0xFF000000L;
				daysOffset = 4;
			}
			else
			{
				// 5 bytes
				value = source[0] & 0xFF | (source[1] << 8) & 0xFF00 | (source[2] << 16) & 0xFF0000
						| (source[3] << 24) & 0xFF000000L | ((long) source[4] << 32) & 0xFF00000000L;
				daysOffset = 5;
			}

			long daysTicks = zeroTicks;
			long timeTicks = (long) (value * Math.pow(10, 7 - fractional_digits));

			// Time and day ticks are summed from zeroTicks; epochTicks plays no part in this
			// layout.
			daysTicks += (timeTicks);
			daysTicks += (source[daysOffset] & 0xFF | (source[daysOffset + 1] << 8) & 0xFF00 | (source[daysOffset + 2] << 16) & 0xFF0000)
						* ticksPerDay;

			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTimeInMillis(fromTicks(daysTicks));
			return calendar.getTime();
		}
		catch (Exception e)
		{
			throw new ProtocolException(0, ErrorUtil.describe(e));
		}
	}

	// Encoding Functions

	public static byte[] encodeSmallDateTime(Date datetime)
		throws ProtocolException
	{
		try
		{
			byte[] destination = new byte[4];

			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(datetime);

			long datetimeTicks = toTicks(calendar.getTimeInMillis());

			// remainder is the time of day in ticks and Times the whole days after epochTicks.
			// Days go little-endian into bytes 0-1 and minutes (600,000,000 ticks each) into bytes
			// 2-3, the layout decodeSmallDateTime reads; only the low 16 bits of each are kept.
			long remainder = datetimeTicks % ticksPerDay;
			int Times = (int) ((datetimeTicks - epochTicks - remainder) / ticksPerDay);
			// Round manually.
			long minutes = (long) (0.5 + (remainder / 600000000));

			destination[0] = (byte) (0xFF & Times);
			destination[1] = (byte) (0xFF & (Times >> 8));
			destination[2] = (byte) (0xFF & minutes);
			destination[3] = (byte) (0xFF & (minutes >> 8));
			return destination;
		}
		catch (Exception e)
		{
			throw new ProtocolException(0, ErrorUtil.describe(e));
		}
	}

	public static byte[] encodeDate(Date date)
		throws ProtocolException
	{
		try
		{
			byte[] destination = new byte[3];

			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(date);

			long datetimeTicks = toTicks(calendar.getTimeInMillis());

			// Days are counted from zeroTicks and stored in three little-endian bytes, keeping
			// only the low 24 bits, and decodeDate reads them back at the start of the day, so the
			// time of day does not survive.
			long remainder = (datetimeTicks - zeroTicks) % ticksPerDay;
			int Times = (int) ((datetimeTicks - zeroTicks - remainder) / ticksPerDay);
			// Round manually.
			long fraction = (long) (0.5 + (remainder / ticksPerMillisecond) * fractionScale);

			destination[0] = (byte) (0xFF & Times);
			destination[1] = (byte) (0xFF & (Times >> 8));
			destination[2] = (byte) (0xFF & (Times >> 16));

			return destination;
		}
		catch (Exception e)
		{
			throw new ProtocolException(0, ErrorUtil.describe(e));
		}
	}

	public static byte[] encodeDateTime(Date date)
		throws ProtocolException
	{
		try
		{
			byte[] destination = new byte[8];

			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(date);
			long datetimeTicks = toTicks(calendar.getTimeInMillis());

			// The whole-millisecond part of the time of day is scaled to 1/300 second units:
			// 100,000 ticks = 10 ms, times 0.3 = 3, plus 0.5 truncates to 3. Days after epochTicks
			// go into bytes 0-3 and the fraction into bytes 4-7, little-endian, as decodeDateTime
			// expects.
			long remainder = datetimeTicks % ticksPerDay;
			int Times = (int) ((datetimeTicks - epochTicks - remainder) / ticksPerDay);
			// Round manually.
			long fraction = (long) (0.5 + (remainder / ticksPerMillisecond) * fractionScale);

			destination[0] = (byte) (0xFF & Times);
			destination[1] = (byte) (0xFF & (Times >> 8));
			destination[2] = (byte) (0xFF & (Times >> 16));
			destination[3] = (byte) (0xFF & (Times >> 24));
			destination[4] = (byte) (0xFF & fraction);
			destination[5] = (byte) (0xFF & (fraction >> 8));
			destination[6] = (byte) (0xFF & (fraction >> 16));
			destination[7] = (byte) (0xFF & (fraction >> 24));

			return destination;
		}
		catch (Exception e)
		{
			throw new ProtocolException(0, ErrorUtil.describe(e));
		}
	}

	public static byte[] encodeTime(Date date, short fractional_digits)
		throws ProtocolException
	{
		try
		{
			byte[] destination;
			// Takes the Date's epoch milliseconds directly, keeps the time of day in ticks and
			// scales it by 10^(digits - 7): one second with 3 digits gives 10,000,000 × 10^-4 =
			// 1000, written little-endian in the width decodeTime expects.
			long timeTicks = toTicks(date.getTime());
			long value = (long) ((timeTicks % ticksPerDay) * Math.pow(10, fractional_digits - 7));

			if (fractional_digits <= 2)
			{
				destination = new byte[3];// 3 bytes
				destination[0] = (byte) (0xFF & value);
				destination[1] = (byte) (0xFF & (value >> 8));
				destination[2] = (byte) (0xFF & (value >> 16));
			}
			else if (fractional_digits <= 4)
			{
				destination = new byte[4];// 4 bytes
				destination[0] = (byte) (0xFF & value);
				destination[1] = (byte) (0xFF & (value >> 8));
				destination[2] = (byte) (0xFF & (value >> 16));
				destination[3] = (byte) (0xFF & (value >> 24));
			}
			else
			{
				destination = new byte[5];// 5 bytes
				destination[0] = (byte) (0xFF & value);
				destination[1] = (byte) (0xFF & (value >> 8));
				destination[2] = (byte) (0xFF & (value >> 16));
				destination[3] = (byte) (0xFF & (value >> 24));
				destination[4] = (byte) (0xFF & (value >> 32));
			}

			return destination;
		}
		catch (Exception e)
		{
			throw new ProtocolException(0, ErrorUtil.describe(e));
		}
	}

	public static String toStringValue(Object value)
		throws ProtocolException
	{
		try
		{
			// A null value throws NullPointerException here, which the caller sees as
			// ProtocolException.
			return value.toString();
		}
		catch (Exception e)
		{
			throw new ProtocolException(0, ErrorUtil.describe(e));
		}
	}

	public static byte[] toBinary(Object value)
		throws ProtocolException
	{
		// A byte array is returned as the same array, not a copy.
		if (value instanceof byte[])
			return (byte[]) value;

		if (value instanceof String)
		{
			try
			{
				// Strings become their ASCII encoding rather than a parsed number.
				return DataWriter.encodeString((String) value, CharsetConstants.ASCII);
			}
			catch (IOException e)
			{
				throw new ProtocolException(0, ErrorUtil.describe(e));
			}
		}

		long number;

		if (value instanceof String)
			number = Long.parseLong((String) value);
		else if (value instanceof Byte)
			number = (Byte) value;
		else if (value instanceof Long)
			number = (Long) value;
		else if (value instanceof Short)
			number = (Short) value;
		else if (value instanceof Integer)
			number = (Integer) value;
		else
		{
			throw new ProtocolException(0, ErrorMessages.cannotConvert(value,
					"Binary"));
		}

		// Big-endian bytes of the number without leading zero bytes.
		byte[] ret = new byte[8];
		// start stays -1 until the first nonzero byte and is then the next write index. Bytes go
		// out most significant first with leading zero bytes dropped: 0x0102 gives {0x01, 0x02}, a
		// negative number keeps all 8 bytes, and zero gives an empty array.
		int start = -1;
		for (int i = 1; i <= 8; i++)
		{
			byte bb = (byte) (0XFF & (number >>> (64 - (i * 8))));
			if (start > -1)
				ret[start++] = bb;
			else if (bb != 0)
			{
				// It's the first nonzero byte
				ret[0] = bb;
				start = 1;
			}
		}
		if (start >= 0)
		{
			byte[] trimmed = new byte[start];
			System.arraycopy(ret, 0, trimmed, 0, trimmed.length);
			ret = trimmed;
		}
		else
			ret = new byte[0];
		return ret;
	}

	public static boolean toBoolean(Object value)
		throws ProtocolException
	{
		if (value instanceof Boolean)
			return (Boolean) value;

		if (value instanceof String)
		{
			// Only the text true, in any letter case, maps to true; every other string, including
			// 1, maps to false.
			if (((String) value).equalsIgnoreCase("True"))
				return true;
			return false;
		}

		try
		{
			// Other values go through toInt32 and only the lowest bit counts: 3 gives true and 2
			// gives false.
			return (toInt32(value) & 0x1) > 0;
		}
		catch (Exception e)
		{
			throw new ProtocolException(0, ErrorMessages.cannotConvert(value,
					"Boolean"));
		}
	}

	public static int toInt32(Object value)
		throws ProtocolException
	{
		try
		{
			// The cast keeps the low 32 bits, so a Long of 4,294,967,301 becomes 5.
			return (int) toLongValue(value);
		}
		catch (Exception e)
		{
			try
			{
				if (value instanceof String)
					return Integer.parseInt((String) value);

				// This is thrown inside the inner try, so the catch below rewraps it with
				// ErrorUtil.describe before it reaches the caller.
				throw new ProtocolException(0, ErrorMessages.cannotConvert(value,
						"Int32"));
			}
			catch (Exception retryError)
			{
				throw new ProtocolException(0, ErrorUtil.describe(retryError));
			}
		}
	}

	public static long toInt64(Object value)
		throws ProtocolException
	{
		try
		{
			// Works like toInt32 but without narrowing, so the full 64-bit value is kept.
			return toLongValue(value);
		}
		catch (Exception e)
		{
			try
			{
				if (value instanceof String)
					return Long.parseLong((String) value);

				throw new ProtocolException(0, ErrorMessages.cannotConvert(value,
						"Int64"));
			}
			catch (Exception retryError)
			{
				throw new ProtocolException(0, ErrorUtil.describe(retryError));
			}
		}
	}

	public static byte[] toGuid(Object value)
		throws ProtocolException
	{
		if (value instanceof byte[])
		{
			// Return the first 16 bytes of the binary value, or if shorter
			// than that, pad the binary value to be 16 bytes in length.
			byte[] ret = new byte[16];
			byte[] valueBytes = (byte[]) value;
			// Bytes past index 15 are ignored, and a shorter array leaves the remaining bytes
			// zero.
			for (int i = 0; i < valueBytes.length && i < 16; i++)
				ret[i] = valueBytes[i];
			return ret;
		}
		if (value instanceof String)
		{
			// A malformed string makes UUID.fromString throw IllegalArgumentException, which is
			// not wrapped. The first three groups are stored little-endian and the last eight
			// bytes big-endian: 00112233-4455-6677-8899-aabbccddeeff becomes 33 22 11 00 55 44 77
			// 66 88 99 aa bb cc dd ee ff, and toUuidString reverses this.
			UUID u = UUID.fromString((String) value);
			long leastSig = u.getLeastSignificantBits();
			long mostSig = u.getMostSignificantBits();

			byte[] g = new byte[16];
			g[0] = (byte) (0xFF & (mostSig >>> 32));
			g[1] = (byte) (0xFF & (mostSig >>> 40));
			g[2] = (byte) (0xFF & (mostSig >>> 48));
			g[3] = (byte) (0xFF & (mostSig >>> 56));
			g[4] = (byte) (0xFF & (mostSig >>> 16));
			g[5] = (byte) (0xFF & (mostSig >>> 24));
			g[6] = (byte) (0xFF & (mostSig >>> 0));
			g[7] = (byte) (0xFF & (mostSig >>> 8));
			g[8] = (byte) (0xFF & (leastSig >>> 56));
			g[9] = (byte) (0xFF & (leastSig >>> 48));
			g[10] = (byte) (0xFF & (leastSig >>> 40));
			g[11] = (byte) (0xFF & (leastSig >>> 32));
			g[12] = (byte) (0xFF & (leastSig >>> 24));
			g[13] = (byte) (0xFF & (leastSig >>> 16));
			g[14] = (byte) (0xFF & (leastSig >>> 8));
			g[15] = (byte) (0xFF & (leastSig >>> 0));

			return g;
		}
		throw new ProtocolException(0, ErrorMessages.cannotConvert(value,
				"Guid"));
	}

	public static double toDouble(Object value)
		throws ProtocolException
	{
		try
		{
			double instvalue;

			// Only Float and Double get past here; any other type, Integer included, fails the
			// cast and reaches the catch, where only a String is parsed. A null fails when
			// unboxed.
			if (value instanceof Float)
				instvalue = (Float) value;
			else
				instvalue = (Double) value;

			return instvalue;
		}
		catch (Exception e)
		{
			try
			{
				if (value instanceof String)
					return Double.parseDouble((String) value);

				throw new ProtocolException(0, ErrorMessages.cannotConvert(value,
						"Double"));
			}
			catch (Exception retryError)
			{
				throw new ProtocolException(0, ErrorUtil.describe(retryError));
			}
		}
	}

	public static Date toDateTime(Object value)
		throws ProtocolException
	{
		try
		{
			// A Date is returned as is and Strings go to DateFormatter.parse; the cannot-convert
			// error thrown below is caught by this method's own catch and rewrapped.
			if (value instanceof Date)
				return (Date) value;

			if (value instanceof Timestamp)
				return new Date(((Timestamp) value).getTime());

			if (value instanceof String)
				return DateFormatter.parse((String) value).getDate();

			throw new ProtocolException(0, ErrorMessages.cannotConvert(value,
					"Datetime"));
		}
		catch (Exception e)
		{
			throw new ProtocolException(0, ErrorUtil.describe(e));
		}
	}

	public static String toUuidString(byte[] value)
		throws ProtocolException
	{
		try
		{
			// The first three groups are stored little-endian, the rest big-endian.
			long mostSig = 0;
			long leastSig = 0;
			// order places the first eight input bytes into the most significant half, undoing the
			// byte swaps made by toGuid; value needs at least 16 bytes.
			int[] order = { 3, 2, 1, 0, 5, 4, 7, 6 };
			for (int i = 0; i < 8; i++)
			{
				mostSig = (mostSig << 8) | (value[order[i]] & 0xFF);
				leastSig = (leastSig << 8) | (value[8 + i] & 0xFF);
			}
			return new UUID(mostSig, leastSig).toString();
		}
		catch (Exception e)
		{
			throw new ProtocolException(0, ErrorUtil.describe(e));
		}
	}

	// Helper Functions

	private static long toTicks(long millis)// converts milliseconds into ticks
	{
		// Adds a fixed millisecond offset, then scales to ticks; fromTicks undoes both steps
		// exactly for whole milliseconds.
		return (millis + 62135625600000L) * ticksPerMillisecond;
	}

	private static long fromTicks(long ticks)// converts ticks into milliseconds
	{
		// Integer division drops sub-millisecond ticks, so 12,345 ticks past a millisecond
		// boundary give 1 ms.
		return (ticks / ticksPerMillisecond - 62135625600000L);
	}

	private static long toLongValue(Object value)
		throws ProtocolException
	{
		// Types are checked in this order, and null or any other type, such as Double, fails with
		// a cannot-convert error.
		if (value instanceof String)
			return Long.parseLong((String) value);

		if (value instanceof Byte)
			return (Byte) value;

		if (value instanceof Integer)
			return (Integer) value;

		if (value instanceof Short)
			return (Short) value;

		if (value instanceof Long)
			return (Long) value;

		throw new ProtocolException(0, ErrorMessages.cannotConvert(value,
			"Integer or Long"));
	}

}
