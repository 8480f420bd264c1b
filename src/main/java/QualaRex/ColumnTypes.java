/*
 * Converts between type names, numeric field-type codes and values. The three name lookups
 * upper-case the name, strip a leading "SYSTEM." and fall back to TEXT or VAR_STRING for anything
 * they do not match. writeValue turns text into binary output by running parseValue first and then
 * writing the result in a layout chosen by the code, and readValue reads those layouts back. The
 * parseX helpers never throw: bad input yields a zero default or EPOCH.
 */
package QualaRex;

import java.io.IOException;

class ColumnTypes {
  public static final int DECIMAL = 0;

  public static final int TINY = 1;

  public static final int SHORT = 2;

  public static final int LONG = 3;

  public static final int FLOAT = 4;

  public static final int DOUBLE = 5;

  public static final int NULL = 6;

  public static final int TIMESTAMP = 7;

  public static final int LONGLONG = 8;

  public static final int INT24 = 9;

  public static final int DATE = 10;

  public static final int TIME = 11;

  public static final int DATETIME = 12;

  public static final int YEAR = 13;

  public static final int NEWDATE = 14;

  public static final int VARCHAR = 15;

  public static final int BIT = 16;

  public static final int NEWDECIMAL = 246;

  public static final int ENUM = 247;

  public static final int SET = 248;

  public static final int TINY_BLOB = 249;

  public static final int MEDIUM_BLOB = 250;

  public static final int LONG_BLOB = 251;

  public static final int BLOB = 252;

  public static final int VAR_STRING = 253;

  public static final int STRING = 254;

  public static final int GEOMETRY = 255;

  public static final String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

  /**
   * Default that formatValue and parseValue pass to parseDate, so unreadable dates become
   * 1970-01-01 00:00:00 instead of an error.
   */
  public static final DateValue EPOCH = new DateValue(1970, 1, 1, 0, 0, 0);

  /**
   * Builds a column declaration for a type name; a null name becomes the empty string and so ends
   * at the TEXT default. Example: ("System.String", 100, true) strips the prefix and gives
   * "varchar(100)", while ("string", 600, true) gives "TEXT" because 600 exceeds 512.
   */
  public static String toSqlType(String type, int size, Boolean largeSize) {

    String common = (null == type) ? "" : type.toUpperCase();
    String sToken = "SYSTEM.";
    if (common.startsWith(sToken)) {
      common = common.substring(sToken.length());
    }

    if (common.equals("STRING")) {
      // Only STRING looks at size and largeSize; with largeSize false the varchar length is used
      // however large it is.
      if (largeSize && size > 512) {
        return "TEXT";
      }
      return java.lang.String.format("varchar(%d)", size);
    }
    else if (common.equals("DOUBLE")) {
      return "double(10, 5)";
    }
    else if (common.equals("DECIMAL")) {
      return "decimal(10,5)";
    }
    else if (common.equals("INT") || common.equals("INT32") || common.equals("INTEGER")) {
      return "int(11)";
    }
    else if (common.equals("LONG")) {
      return "bigint";
    }
    else if (common.equals("DATE")) {
      return "date";
    }
    else if (common.equals("DATETIME")){
      return "datetime";
    }
    else if (common.equals("BOOLEAN") || common.equals("BOOL")){
      return "TINYINT(1)";
    }
    return "TEXT";
  }

  /**
   * Returns the base type name and writes two numbers into info[0] and info[1], -1 where the type
   * has none, so info needs at least two slots. Unlike toSqlType, type must not be null, "BOOL"
   * falls through to TEXT, and an unmatched name leaves info untouched.
   */
  public static String toSqlTypeInfo(String type, int[] info) {
    String common = type.toUpperCase();
    String sToken = "SYSTEM.";
    if (common.startsWith(sToken)) {
      common = common.substring(sToken.length());
    }

    if (common.equals("STRING")) {
      info[0] = -1;
      info[1] = -1;
      return "varchar";
    }
    else if (common.equals("DOUBLE")) {
      info[0] = 10;
      info[1] = 5;
      return "double";
    }
    else if (common.equals("DECIMAL")) {
      info[0] = 10;
      info[1] = 5;
      return "decimal";
    }
    else if (common.equals("INT") || common.equals("INT32") || common.equals("INTEGER")) {
      info[0] = 10;
      info[1] = 0;
      return "int";
    }
    else if (common.equals("LONG")) {
      info[0] = 19;
      info[1] = 0;
      return "bigint";
    }
    else if (common.equals("DATE")) {
      info[0] = -1;
      info[1] = -1;
      return "date";
    }
    else if (common.equals("DATETIME")) {
      info[0] = -1;
      info[1] = -1;
      return "datetime";
    }
    else if (common.equals("BOOLEAN")) {
      info[0] = 1;
      info[1] = -1;
      return "TINYINT";
    }
    return "TEXT";
  }

  /**
   * The INT family maps to LONG (3) and LONG to LONGLONG (8); any other unmatched name, DECIMAL
   * included, falls back to VAR_STRING.
   */
  public static int toFieldType(String type) {
    String common = type.toUpperCase();
    String sToken = "SYSTEM.";
    if (common.startsWith(sToken)) {
      common = common.substring(sToken.length());
    }

    if (common.equals("STRING")) {
      return VAR_STRING;
    }
    else if (common.equals("DOUBLE")) {
      return DOUBLE;
    }
    else if (common.equals("INT") || common.equals("INT32") || common.equals("INTEGER")) {
      return LONG;
    }
    else if (common.equals("LONG")) {
      return LONGLONG;
    }
    else if (common.equals("DATE")) {
      return DATE;
    }
    else if (common.equals("DATETIME")) {
      return DATETIME;
    }
    else if (common.equals("BOOLEAN")) {
      return TINY;
    }
    return VAR_STRING;
  }

  /**
   * parseValue runs first, so an unparseable number is written as 0 and an unparseable date as
   * EPOCH. Codes without a case here, such as DECIMAL or BLOB, write nothing, and an IOException
   * from the writer is swallowed.
   */
  public static void writeValue(int type, PacketWriter writer, int columnSize, String stringValue){
    try {
      Object value = parseValue(type, stringValue);
      switch (type) {
        case TINY:
          writer.writeByte((Byte)value);
          break;
        case SHORT:
          writer.writeShort((Short)value);
          break;
        case LONG:
          writer.writeInt((Integer)value);
          break;
        case FLOAT:
          writer.writeFloat((Float)value);
          break;
        case DOUBLE:
          writer.writeDouble((Double)value);
          break;
        case LONGLONG:
          writer.writeLong((Long)value);
          break;
        case TIMESTAMP:
        case DATETIME:
          DateValue date = (DateValue)value;
          // The leading byte counts what follows: a 2-byte year, five one-byte fields and a 4-byte
          // millisecond value make 2 + 5 + 4 = 11.
          writer.writeByte(11);
          writer.writeShort(date.getYear());
          writer.writeByte(date.getMonth());
          writer.writeByte(date.getDay());
          writer.writeByte(date.getHour());
          writer.writeByte(date.getMinute());
          writer.writeByte(date.getSecond());
          writer.writeInt(date.getMillisecond());
          break;
        case DATE:
          date = (DateValue)value;
          // Date-only form: a 2-byte year plus month and day gives a length of 4.
          writer.writeByte(4);
          writer.writeShort(date.getYear());
          writer.writeByte(date.getMonth());
          writer.writeByte(date.getDay());
          break;
        case TIME:
          date = (DateValue)value;
          // Time form: five zero bytes, then hour, minute and second, then a 4-byte millisecond
          // value, 5 + 3 + 4 = 12.
          writer.writeByte(12);
          writer.writeBytes(new byte[5]);
          writer.writeByte(date.getHour());
          writer.writeByte(date.getMinute());
          writer.writeByte(date.getSecond());
          writer.writeInt(date.getMillisecond());
        break;
        case STRING:
        case VAR_STRING:
        case VARCHAR:
          String sValue = (String)value;
          writer.writeString(sValue, columnSize);
          break;
        case NULL:
          // Do nothing...
          break;
      }
    }
    catch (IOException ignored) {
    }
  }

  /**
   * Reads one value in the layouts writeValue produces, skipping the leading length byte of the
   * date and time forms; fieldLength matters only for the string and BLOB cases. Unknown codes and
   * any IOException give null, so null does not always mean a NULL column.
   */
  public static Object readValue(int type, OfxByteReader reader, int fieldLength){
    try {
      switch (type) {
        case TINY:
          return reader.readUnsignedByte();
        case SHORT:
          return reader.readUnsignedShort();
        case LONG:
          return reader.readInt();
        case LONGLONG:
          return reader.readLong();
        case FLOAT:
          return reader.readFloat();
        case DOUBLE:
          return reader.readDouble();
        case TIME:
          reader.readUnsignedByte();
          reader.skipBytes(5);
          int hour = reader.readUnsignedByte();
          int min = reader.readUnsignedByte();
          int sec = reader.readUnsignedByte();
          int millis = reader.readInt();
          // The returned value carries the decoded time on 1970-01-01.
          return new DateValue(1970, 1, 1, hour, min, sec);
        case TIMESTAMP:
        case DATETIME:
          reader.readUnsignedByte();
          int year = reader.readUnsignedShort();
          int month =reader.readUnsignedByte();
          int day = reader.readUnsignedByte();
          hour = reader.readUnsignedByte();
          min = reader.readUnsignedByte();
          sec = reader.readUnsignedByte();
          // Milliseconds are read to move the reader past them; the DateValue is built to whole
          // seconds.
          millis = reader.readInt();

          return new DateValue(year, month, day, hour, min, sec);
        case DATE:
          reader.readUnsignedByte();
          year = reader.readUnsignedShort();
          month =reader.readUnsignedByte();
          day = reader.readUnsignedByte();
          return new DateValue(year, month, day);
        case STRING:
        case VAR_STRING:
        case VARCHAR:
        case BLOB:
          return reader.readPrefixedString(fieldLength);
        case NULL:
          return null;
      }
    }
    catch (IOException ignored) {
    }

    return null;
  }

  /**
   * Null stays null, and an empty string becomes null except for the three string codes. DATETIME
   * and DATE text is parsed and printed again, so unreadable dates come back as EPOCH's text. BIT
   * maps "true" or "1", in any case, to "1" and all else to "0": "TRUE" gives "1", "yes" gives
   * "0".
   */
  public static String formatValue(int type, String stringValue) throws FunctionException {
    if (null == stringValue){
      return stringValue;
    }

    if (stringValue.length() <= 0 && type != STRING && type != VAR_STRING && type != VARCHAR){
      return null;
    }

    switch (type) {
      case DATETIME:
        return parseDate(stringValue, null, ColumnTypes.EPOCH).toDateTimeString();
      case DATE:
        DateValue value = parseDate(stringValue, null, ColumnTypes.EPOCH);
        return value.toDateString();
      case BIT:
        return (stringValue.equalsIgnoreCase("true") || stringValue.equalsIgnoreCase("1")) ? "1" : "0";
    }
    return stringValue;
  }

  /**
   * Produces the boxed value writeValue casts for each code, with zero defaults for bad numbers;
   * all date and time codes use the same pattern-free parse. Codes without a case give null.
   */
  public static Object parseValue(int type, String stringValue){
    switch (type) {
      case TINY:
        return parseByte(stringValue, (byte)0);
      case SHORT:
        return parseShort(stringValue, (short)0);
      case LONG:
        return parseInt(stringValue, 0);
      case LONGLONG:
        return parseLong(stringValue, 0L);
      case FLOAT:
        return parseFloat(stringValue, 0F);
      case DOUBLE:
        return parseDouble(stringValue, 0D);
      case TIME:
        return parseDate(stringValue, null, ColumnTypes.EPOCH);
      case TIMESTAMP:
      case DATETIME:
        return parseDate(stringValue, null, ColumnTypes.EPOCH);
      case DATE:
        return parseDate(stringValue, null, ColumnTypes.EPOCH);
      case STRING:
      case VAR_STRING:
      case VARCHAR:
        return stringValue;
      case NULL:
        return null;
    }
    return null;
  }

  /**
   * Each numeric helper catches any exception, so null, blank, malformed or out-of-range text
   * gives the default; e.g. parseByte("300", (byte)0) returns 0 because 300 exceeds the byte
   * range.
   */
  public static byte parseByte(String value, byte defaultValue) {
    try {
      return Byte.parseByte(value);
    } catch (Exception e) {
      return defaultValue;
    }
  }

  public static short parseShort(String value, short defaultValue) {
    try {
      return Short.parseShort(value);
    } catch (Exception e) {
      return defaultValue;
    }
  }

  public static double parseDouble(String value, double defaultValue) {
    try {
      return Double.parseDouble(value);
    } catch (Exception e) {
      return defaultValue;
    }
  }

  public static float parseFloat(String value, float defaultValue){
    try {
      return Float.parseFloat(value);
    } catch (Exception e) {
      return defaultValue;
    }
  }

  public static int parseInt(String value, int defaultValue) {
    try {
      return Integer.parseInt(value);
    } catch (Exception e) {
      return defaultValue;
    }
  }

  public static long parseLong(String value, long defaultValue) {
    try {
      return Long.parseLong(value);
    } catch (Exception e) {
      return defaultValue;
    }
  }

  /**
   * A non-empty pattern selects parseWithFormat, and null or empty falls back to parseDateTime;
   * any failure returns defaultValue.
   */
  public static DateValue parseDate(String value, String pattern, DateValue defaultValue) {
    try {
      if (null != pattern && pattern.length() > 0) {
        return DateValue.parseWithFormat(value, pattern);
      }else{
        return DateValue.parseDateTime(value);
      }
    } catch (Exception e) {
      return defaultValue;
    }
  }
}
