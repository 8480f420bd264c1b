/*
 * Static helpers for moving between bytes and text across the package: bounded array copies,
 * integer packing in both byte orders, hex formatting, splitting and joining strings, charset
 * conversion, PEM-style armouring and GUID byte reordering. Format work goes to a new CipherStream
 * on each call. Setters configure it and then encode or decode runs it. The wrappers that run it
 * inside a try return EMPTY_BYTES on EncodingException. The PEM helpers use containsBinary to
 * decide whether a block still needs its text form produced or removed. No state is shared between
 * calls apart from constant arrays.
 */
package QualaRex;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class BinaryCodec extends CodecBase {
  /**
   * Marker lines are kept as ISO-8859-1 bytes so they can be matched byte for byte against raw
   * input.
   */
  static final byte[] BEGIN_CERT_MARKER = latin1Bytes("-----BEGIN CERTIFICATE-----");
  static final byte[] END_CERT_MARKER = latin1Bytes("-----END CERTIFICATE-----");
  static final String[] CHARSET_NAMES = new String[]{"ISO-2022-JP","UTF-8","SHIFT_JIS","EUC-JP"};
  public static String orEmptyString(String value) { return (value == null ? "" : value); }
  public static byte[] orEmptyBytes(byte[] data) { return (data == null ? EMPTY_BYTES : data); }
  /**
   * Unlike orEmptyBytes, this returns a new array even for non-null input, so the caller may
   * change the result without touching the argument.
   */
  public static byte[] copyOrEmpty(byte[] data) { return (data == null ? EMPTY_BYTES : copyOfRange(data, 0, data.length)); }
  /**
   * Clamps instead of throwing: offset is forced into 0..data.length and length is cut so the
   * range ends at data.length. For example, a 10-byte array with offset 8 and length 5 yields the
   * last 2 bytes, and offset -3 is treated as 0.
   */
  public static byte[] copyRange(byte[] data, int offset, int length) {
    if (data == null) {
      return EMPTY_BYTES;
    } else {
      if (offset < 0) {
        offset = 0;
      } else if (offset > data.length) {
        offset = data.length;
      }
      if (length < 0)
        length = 0;
      if (offset + length > data.length)
        length = data.length - offset;
      return copyOfRange(data, offset, length);
    }
  }
  /**
   * Expects an already valid range; copyRange is the bounds-checked entry point.
   */
  private static byte[] copyOfRange(byte[] data, int offset, int length) {
    byte[] result = new byte[length];
    HashtableUtil.copyBytes(data, offset, result, 0, length);
    return result;
  }
  static byte[] stringToBytes(String value) {
    return (value == null ? EMPTY_BYTES : getDefaultBytes(value));
  }
  /**
   * Strips every trailing CR and LF and appends exactly one CRLF, so abc followed by two LFs
   * becomes abc followed by CRLF. A string made only of line breaks returns an empty string rather
   * than a lone CRLF.
   */
  static String ensureTrailingNewline(String value) {
    if (value == null || value.length() == 0)
      return "";
    for (int i = value.length() - 1; i >= 0; i--)
      if (value.charAt(i) != '\r' && value.charAt(i) != '\n')
        return value.substring(0, i + 1) + "\r\n";
    return "";
  }
  /**
   * Runs the decode path of CipherStream with format 1; encodeBase64Text does the same on the
   * Latin-1 bytes of its text.
   */
  static byte[] decodeBase64(byte[] value) { return encodeWithType(1, value); }
  static byte[] encodeBase64Text(String text) { return encodeWithType(1, latin1Bytes(text)); }
  /**
   * These wrappers all end in encodeRangeLineLength with line length 76; the boolean only toggles
   * setIncludeNewLines.
   */
  static byte[] encodeBase64(byte[] value) { return encodeBytes(value, true); }
  static byte[] encodeBytes(byte[] data, boolean includeNewLines) { return encodeRangeWrapped(data, 0, data.length, includeNewLines); }
  static String encodeBase64String(byte[] value) { return bytesToStringDefault(encodeBase64Range(value, 0, value.length)); }
  static byte[] encodeBase64Range(byte[] data, int offset, int length) { return encodeRangeWrapped(data, offset, length, true); }
  static byte[] encodeRangeWrapped(byte[] data, int offset, int length, boolean includeNewLines) { return encodeRangeLineLength(data, offset, length, includeNewLines, 76); }
  /**
   * A new CipherStream is built on every call, so nothing carries over between calls.
   * setBreakLines(false) is always applied here, and the caller's flag goes to setIncludeNewLines
   * instead. An EncodingException yields EMPTY_BYTES, so a failure looks the same as empty input.
   */
  static byte[] encodeRangeLineLength(byte[] data, int offset, int length, boolean includeNewLines, int lineLength) {
    CipherStream cs = new CipherStream(null, new Object());
    cs.setIncludeNewLines(includeNewLines);
    cs.setBreakLines(false);
    cs.setEncodeInput(data, offset, length);
    cs.setFormat(1);
    cs.setLineLength(lineLength);
    try { cs.encode(); } catch (EncodingException ee) { return EMPTY_BYTES; }
    return cs.getEncoded();
  }
  /**
   * encodeTextWithType and decodeTextWithType both run the decode path and differ only in charset.
   * The first takes and returns default-charset text. The second feeds UTF-8 bytes and reads the
   * result as UTF-8, dropping one trailing zero byte.
   */
  static String encodeTextWithType(int type, String text) { return bytesToStringDefault(encodeWithType(type, getDefaultBytes(text))); }
  static String decodeTextWithType(int type, String text) { return bytesToUtf8(encodeWithType(type, utf8Bytes(text))); }
  static byte[] encodeWithType(int type, byte[] data) { return encodeRawRange(type, data, 0, data.length); }
  /**
   * This is the decode-side counterpart of encodeRangeOpt: decode option off, input range and
   * format set, and EMPTY_BYTES returned instead of propagating an EncodingException.
   */
  static byte[] encodeRawRange(int type, byte[] data, int offset, int length) {
    CipherStream cs = new CipherStream(null, new Object());
    cs.setDecodeOption(false);
    cs.setDecodeInput(data, offset, length);
    cs.setFormat(type);
    try { cs.decode(); } catch (EncodingException ee) { return EMPTY_BYTES; }
    return cs.getDecoded();
  }
  /**
   * encodeStringRaw and decodeStringRaw both run the encode path through encodeRangeOpt with line
   * breaking off, differing only in charset in the same way as the pair above.
   */
  static String encodeStringRaw(int type, String value) { return bytesToStringDefault(encodeRawBytes(type, getDefaultBytes(value))); }
  static String decodeStringRaw(int type, String value) { return bytesToUtf8(encodeRawBytes(type, utf8Bytes(value))); }
  /**
   * Same as encodeStringRaw, but every CRLF pair is removed from the result to give a single line;
   * a lone CR or LF stays.
   */
  static String encodeStringRawOneLine(int type, String value) { return bytesToStringDefault(encodeRawBytes(type, getDefaultBytes(value))).replaceAll("\r\n", ""); }
  static byte[] encodeRawBytes(int type, byte[] data) { return encodeRangeOpt(type, data, 0, data.length, false); }
  static byte[] encodeRange(int type, byte[] data, int offset, int length) { return encodeRangeOpt(type, data, offset, length, false); }
  /**
   * break76 is passed to setBreakLines. No line length is set here, unlike encodeRangeLineLength,
   * so CipherStream keeps whatever it holds by default.
   */
  static byte[] encodeRangeOpt(int type, byte[] data, int offset, int length, boolean break76) {
    CipherStream cs = new CipherStream(null, new Object());
    cs.setBreakLines(break76);
    cs.setEncodeInput(data, offset, length);
    cs.setFormat(type);
    try { cs.encode(); } catch (EncodingException ee) { return EMPTY_BYTES; }
    return cs.getEncoded();
  }
  /**
   * With htol false, bytes are read most significant first; otherwise they are read least
   * significant first. For bytes 12 34, the first order gives 0x1234 and the second 0x3412. In the
   * big-endian loop, reading more than four bytes shifts the earliest bytes out of the int.
   */
  static int readIntBytes(byte[] data, int offset, int numBytes, boolean htol) {
    int result = 0;
    if (!htol) {
      while (numBytes-->0) result = (result << 8) | (data[offset++] & 0xFF);
    } else {
      for (int i=0; i<numBytes; i++)
        result |= (data[offset++] & 0xFF) << (8*i);
    }
    return result;
  }
  static int readBigEndianInt(byte[] data, int offset, int len) { return readIntBytes(data, offset, len, false); }
  /**
   * Big-endian only; masking each byte with 0xFF keeps it unsigned, so bytes at or above 0x80 do
   * not sign-extend into higher bits.
   */
  static long readLongBytes(byte[] data, int offset, int numBytes) {
    long result = 0;
    while (numBytes-->0) result = (result << 8) | ((long)data[offset++] & 0xFF);
    return result;
  }
  /**
   * Zero is accepted as well as positive values. A negative number keeps the default message,
   * while a parse failure replaces it with the exception's description. Both end in
   * EncodingException code 202.
   */
  static int parsePositiveInt(String s) throws EncodingException {
    String err = "Invalid argument: could parse a positive integer value from \"" + s + "\".";
    try {
      int n = Integer.parseInt(s);
      if (n >= 0)
        return n;
    } catch (Exception ex) {
      err = "Error parsing positive integer: " + EncodingException.describe(ex);
    }
    throw new EncodingException(202, err);
  }
  /**
   * Surrounding whitespace is trimmed before parsing. Any failure, including a null argument
   * failing on trim, becomes EncodingException 202.
   */
  static int parseInt(String s) throws EncodingException {
    try {
      return Integer.parseInt(s.trim());
    } catch (Exception ex) {
      throw new EncodingException(202, "Error parsing integer: " + EncodingException.describe(ex));
    }
  }
  /**
   * Keeps only the significant low-order bytes, at least one, and writes them least significant
   * first. For 0x1234, the mask walks down from 0xFF000000 until 0x0000FF00 hits, giving length 2
   * and result 34 12. Zero gives a single 00 byte, and any negative value keeps all four bytes.
   */
  static byte[] intToMinimalBytes(int value) {
    int i = 4;
    int m = 0xFF000000;
    while (i > 1 && (m & value) == 0) {
      i--;
      m = (m >>> 8);
    }
    byte[] result = new byte[i];
    for (int j = 0; j < i; j++) {
      result[j] = (byte)value;
      value = (value >>> 8);
    }
    return result;
  }
  /**
   * Big-endian with at most four bytes; high bytes that do not fit are dropped, so 0x1234 with
   * numBytes 1 gives just 34.
   */
  static byte[] intToBytesLimited(int value, int numBytes) {
    numBytes = Math.min(numBytes, 4);
    byte[] result = new byte[numBytes];
    for (int i = 0; i < numBytes; i++) {
      result[numBytes-i-1] = (byte)(value & 0xFF);
      value >>= 8;
    }
    return result;
  }
  /**
   * Reads at most four bytes and never past the array end, so a 6-byte array read at offset 4 for
   * 4 bytes uses only the last 2.
   */
  static int readBigEndianIntBounded(byte[] data, int offset, int numBytes) {
    numBytes = Math.min(numBytes, 4);
    numBytes = Math.min(numBytes, data.length - offset);
    int result = 0;
    for (int i=offset; i<offset+numBytes; i++)
      result = (result << 8) | (data[i] & 0xFF);
    return result;
  }
  /**
   * Returns two uppercase hex digits. Values below 16 get a leading zero, so 10 gives 0A. Longer
   * output keeps only its first two characters, so 0x1AB gives 1A, and -1 (printed as ffffffff)
   * gives FF.
   */
  static String toHexByte(int b) throws EncodingException {
    try {
      String result = toHexDigits(b).toUpperCase();
      if (result.length() > 2)
        return result.substring(0, 2);
      else if (result.length() >= 2)
        return result;
      else
        return "0" + result;
    } catch (Exception e) {
      throw new EncodingException(202, "Invalid argument.");
    }
  }
  static String toHexString(byte[] data) throws EncodingException {
    return toHexStringWithSeparator(data, " ");
  }
  /**
   * Each byte is masked to 0..255 before formatting, so each part is exactly two digits. The
   * separator goes only between bytes, so 0A and FF with a space give 0A FF with no trailing
   * space.
   */
  static String toHexStringWithSeparator(byte[] data, String separator) throws EncodingException {
    if (data == null) return "";
    StringBuffer result = new StringBuffer();
    for (int i=0; i<data.length; i++) {
      result.append(toHexByte(data[i] & 0xFF));
      if (i < data.length - 1)
        result.append(separator);
    }
    return result.toString();
  }
  public static byte[] pemDecodeCertificate(byte[] data) { return pemDecodeWithLabel(data, "CERTIFICATE"); }
  static byte[] pemEncodeCertificate(byte[] cert) { return pemEncodeWithLabel(cert, "CERTIFICATE"); }
  static byte[] pemEncodeWithLabel(byte[] value, String blockType) { return pemEncodeWithDashes(value, blockType, 5); }
  static byte[] pemEncodeWithDashes(byte[] value, String blockType, int numDashes) { return pemEncodeWithText(value, blockType, numDashes, ""); }
  static byte[] pemEncodeWithText(byte[] value, String blockType, int numDashes, String headers) { return pemEncodeFull(value, blockType, numDashes, 72, headers); }
  /**
   * numDashes sets the run of dashes and pads with spaces up to five. So 3 gives a header of three
   * dashes, two spaces, BEGIN and the upper-cased type, two spaces and three dashes. Null or empty
   * input returns EMPTY_BYTES before anything is built.
   */
  static byte[] pemEncodeFull(byte[] value, String blockType, int numDashes, int blocksize, String headers) {
    if (value == null || value.length == 0)
      return EMPTY_BYTES;
    if (headers == null)
      headers = "";
    else if (headers.length() > 0 && !headers.endsWith("\r\n"))
      headers += "\r\n";
    String dashes = "";
    String spaces = "";
    for (int i = 0; i < numDashes; i++)
      dashes = dashes + '-';
    for (int i = numDashes; i < 5; i++)
      spaces = spaces + ' ';
    byte[] header = latin1Bytes(dashes + spaces + "BEGIN " + blockType.toUpperCase() + spaces + dashes + "\r\n");
    byte[] footer = latin1Bytes(dashes + spaces + "END " + blockType.toUpperCase() + spaces + dashes + "\r\n");
    // Only input with a high-bit byte in its first 5000 bytes is run through CipherStream format
    // 1, wrapped at blocksize; other input is inserted unchanged.
    if (containsBinary(value)) {
      CipherStream cs = new CipherStream(null, new Object());
      cs.setEncodeInput(value, 0, value.length);
      cs.setFormat(1);
      cs.setLineLength(blocksize);
      // This encode has no try block, so an EncodingException here leaves the method instead of
      // becoming EMPTY_BYTES as in the wrappers above.
      cs.encode();
      value = cs.getEncoded();
    }
    // LINE_END is added only when the body does not already end with it, keeping the footer on its
    // own line.
    byte[] br = ByteArrayBuilder.endsWith(value, LINE_END) ? EMPTY_BYTES : LINE_END;
    return (new ByteArrayBuilder()).append(header).append(headers).append(value).append(br).append(footer).toByteArray();
  }
  /**
   * Samples at most the first 5000 bytes. A byte of 0x80 or above is negative in Java, and that is
   * what marks the data as binary. Data whose first high byte lies past index 5000 counts as text.
   */
  static boolean containsBinary(byte[] value) {
    int len = Math.min(5000, value.length);
    for (int i = 0; i < len; i++) {
      if (value[i] < 0)
        return true;
    }
    return false;
  }
  /**
   * Extracts the body between the BEGIN and END lines for the given type. When that body has no
   * high-bit bytes, it is decoded with format 1; a body that already has one is returned as the
   * extracted range.
   */
  static byte[] pemDecodeWithLabel(byte[] value, String blockType) {
    if (value == null || value.length == 0)
      return EMPTY_BYTES;
    byte[] s = latin1Bytes("-----BEGIN " + blockType.toUpperCase() + "-----");
    byte[] e = latin1Bytes("-----END " + blockType.toUpperCase() + "-----");
    ByteArrayBuilder ba = new ByteArrayBuilder();
    ba.setBytes(value);
    int start = ba.indexOf(s);
    if (start == -1) {
      // no PEM header found: the input may be a file path
      File f = new File(bytesToStringDefault(value));
      // When the input names an existing file, the file's whole contents replace value and the
      // marker search is repeated. If no such file exists, value is left as is and start stays -1.
      if (f.exists()) {
        InputStream _in = null;
        try {
          _in = new BufferedInputStream(new FileInputStream(f));
          value = new byte[(int)f.length()];
          int x = 0, pos = 0;
          // read may return fewer bytes than asked for, so the loop repeats until the buffer is
          // full or the stream ends.
          while ((x = _in.read(value, pos, value.length - pos)) > 0)
            pos += x;
          _in.close();
          ba.setBytes(value);
        } catch (IOException ie) {
          return EMPTY_BYTES;
        }
      }
      start = ba.indexOf(s);
    }
    // Without a BEGIN marker the body starts at index 0, so a bare block with no armour is taken
    // whole.
    if (start >= 0)
      start += s.length;
    else if (start < 0)
      start = 0;
    // The END search starts after the BEGIN marker. If it finds nothing it returns -1, which is
    // below start, so the body runs to the end of the data.
    int end = ba.indexOf(e, start);
    if (end < start)
      end = value.length;
    value = copyRange(value, start, end - start);
    if (!containsBinary(value))
      value = decodeBase64(value);
    return value;
  }
  /**
   * Both arrays go through pemDecodeCertificate first, so an armoured certificate and its decoded
   * bytes compare equal; input without markers can also be read as a file path on the way.
   */
  static boolean equalsOrEmpty(byte[] value1, byte[] value2) { return ByteArrayBuilder.bytesEqual(pemDecodeCertificate(value1), pemDecodeCertificate(value2)); }
  /**
   * Two nulls are equal; one null, or any difference in length or bytes, is unequal.
   */
  static boolean arraysEqualNullSafe(byte[] array1, byte[] array2) {
    if (array1 == null && array2 == null)
      return true;
    if (array1 == null || array2 == null || array1.length != array2.length)
      return false;
    for (int i = 0; i < array1.length; i++)
      if (array1[i] != array2[i])
        return false;
    return true;
  }
  /**
   * A null array gives length 0 here and an empty string from joinRange.
   */
  public static String joinStrings(String separator, String[] array) { return joinRange(separator, array, 0, (array != null ? array.length : 0)); }
  /**
   * length is cut to what remains after start, so joining a, b, c from index 1 with length 5 gives
   * b,c. Null elements are appended as the text null by StringBuffer.
   */
  public static String joinRange(String separator, String[] array, int start, int length) {
    if (array == null)
      return "";
    length = Math.min(length, array.length - start);
    StringBuffer result = new StringBuffer();
    for (int i=start; i<start + length; i++) {
      if (i != start)
        result.append(separator);
      result.append(array[i]);
    }
    return result.toString();
  }
  /**
   * Each character of delimiters is a separator on its own. Splitting "a, ,b" on comma with trim
   * gives a and b; with addEmpty also set, it gives a, an empty string and b. A delimiter at the
   * very end yields no trailing empty token even with addEmpty, because the last piece is added
   * only when start is below the length.
   */
  public static String[] splitStringWithOptions(String value, String delimiters, boolean trim, boolean addEmpty) {
    if (value == null || value.length() == 0)
      return new String[0];
    char[] s = value.toCharArray();
    char[] d = delimiters.toCharArray();
    Vector result = new Vector();
    int start = 0;
    for (int i=0; i<s.length; i++) {
      for (int j=0; j<d.length; j++) {
        if (s[i] == d[j]) {
          int tokenStart = start;
          int e = i;
          if (trim) {
            while (tokenStart < e && Character.isWhitespace(s[tokenStart]))
              tokenStart++;
            while (tokenStart < e && Character.isWhitespace(s[e - 1]))
              e--;
          }
          if (tokenStart != e || addEmpty)
            result.add(value.substring(tokenStart, e));
          start = i + 1;
          // Stops checking the remaining delimiters once one matches, so a character listed twice
          // still ends only one token.
          break;
        }
      }
    }
    if (start < value.length()) {
      String str = value.substring(start);
      if (trim) str = str.trim();
      if (str.length() > 0 || addEmpty)
        result.add(str);
    }
    return (String[])result.toArray(new String[0]);
  }
  public static String[] splitStringTrimmed(String value, String delimiters, boolean trim) { return splitStringWithOptions(value, delimiters, trim, false); }
  public static String[] splitString(String value, String delimiters) { return splitStringTrimmed(value, delimiters, false); }
  /**
   * Calls value.equals on each element, so value must be non-null while null elements are allowed;
   * the index of the first match is returned.
   */
  public static int indexOf(Object[] array, Object value) {
    for (int i=0; i<array.length; i++)
      if (value.equals(array[i]))
        return i;
    return -1;
  }
  public static boolean containsItem(Object[] array, Object value) {
    return (indexOf(array, value) >= 0);
  }
  /**
   * An empty range returns an empty string before the charset is looked at. A null or empty
   * charset name, or one that fails, falls back to ISO-8859-1, which maps every byte to one
   * character.
   */
  static String decodeRangeWithCharset(byte[] data, int offset, int length, String charset) {
		if (length == 0)
			return "";
    if (charset != null && charset.length() > 0) {
      try {
        return new String(data, offset, length, charset);
      } catch (Exception ex) {
      }
    }
    return bytesToLatin1Range(data, offset, length);
  }
  static String decodeBytesWithCharset(byte[] data, String charset) { return decodeRangeWithCharset(data, 0, data.length, charset); }
  /**
   * Uses the platform default charset, so results can differ between systems; the Latin-1 and
   * UTF-8 variants below name their charset.
   */
  static String bytesToStringDefault(byte[] data) { return new String(data); }
  static String bytesToStringRange(byte[] data, int offset, int length) { return new String(data, offset, length); }
  static String bytesToLatin1(byte[] data) {
    try {
      return new String(data, "ISO-8859-1");
    } catch (UnsupportedEncodingException e) {
      return new String(data);
    }
  }
  static String bytesToLatin1Range(byte[] data, int offset, int length) {
    try {
      return new String(data, offset, length, "ISO-8859-1");
    } catch (UnsupportedEncodingException e) {
      return new String(data, offset, length);
    }
  }
  /**
   * Drops one trailing zero byte, so 41 00 decodes to A; only the last byte is checked.
   */
  static String bytesToUtf8(byte[] data) {
    if (data != null && data.length > 0 && data[data.length - 1] == 0)
      return bytesToUtf8Range(data, 0, data.length - 1);
    return bytesToUtf8Range(data, 0, data.length);
  }
  static String bytesToUtf8Range(byte[] buf, int offset, int length) {
    try {
      return new String(buf, offset, length, "UTF8");
    } catch (UnsupportedEncodingException e) {
      return new String(buf, offset, length);
    }
  }
  /**
   * A null or empty charset name means the platform default. Any failure, including an unsupported
   * name, is rethrown wrapped in EncodingException.
   */
  static byte[] getBytesWithCharset(String s, String charsetName) throws EncodingException {
    try {
      if (charsetName == null || charsetName.length() == 0)
        return s.getBytes();
      return s.getBytes(charsetName);
    } catch (Exception e) {
      throw new EncodingException(e);
    }
  }
  static byte[] getDefaultBytes(String value) { return value.getBytes(); }
  /**
   * Falls back to the default charset if ISO-8859-1 is reported unsupported; the UTF-8 helper
   * below uses the same pattern.
   */
  static byte[] latin1Bytes(String value) {
    try {
      return value.getBytes("ISO-8859-1");
    } catch (UnsupportedEncodingException e) {
      return value.getBytes();
    }
  }
  static byte[] utf8Bytes(String value) {
    try {
      return value.getBytes("UTF8");
    } catch (UnsupportedEncodingException e) {
      return value.getBytes();
    }
  }
  static String toHexDigits(int value) { return Integer.toHexString(value); }
  /**
   * Parsing goes through Integer, so the accepted range is that of int even though a long is
   * returned; parseHexLong covers the full long range.
   */
  static long parseHexInt(String hexString) { return Integer.parseInt(hexString, 16); }
  static long parseHexLong(String hexString) { return Long.parseLong(hexString, 16); }
  /**
   * These are thin wrappers around StringBuffer and String methods that add no checks of their
   * own.
   */
  public static char charAt(StringBuffer sb, int index) { return sb.charAt(index); }
  public static String substring(StringBuffer sb, int start, int end) { return sb.substring(start, end); }

  public static String substringFrom(StringBuffer sb, int start) { return sb.substring(start); }
  public static String substringFrom(String value, int start) { return value.substring(start); }
  public static String substring(String value, int start, int end) { return value.substring(start, end); }
  public static boolean equalsIgnoreCase(String str, String anotherStr) { return str.equalsIgnoreCase(anotherStr); }
  public static boolean stringsEqual(String str, String anotherStr) { return str.equals(anotherStr); }
  public static long parseDecimalLong(String value) { return parseLongRadix(value, 10); }
  public static long parseLongRadix(String value, int radix) { return Long.parseLong(value, radix); }
  /**
   * Packs value into valueLen big-endian bytes, passes them to CipherStream.reorderBytes with
   * htol, and reads the result as default-charset text.
   */
  static String longToString(long value, int valueLen, boolean htol) { return bytesToStringDefault(CipherStream.reorderBytes(longToBytes(value, valueLen), htol)); }
  /**
   * Stops at the end of the array, so asking for 8 bytes at offset 8 of a 10-byte array reads only
   * 2 and returns a smaller value instead of throwing.
   */
  public static long readBigEndianLong(byte[] data, int offset, int numBytes) {
    long result = 0;
    while (numBytes > 0 && offset < data.length) {
      result = (result << 8) | ((long)data[offset++] & 0xFF);
      numBytes--;
    }
    return result;
  }
  /**
   * Reads from the last byte of the range back to the first, so 34 12 gives 0x1234. If the full
   * range does not fit inside the array at the start, the loop never runs and 0 is returned.
   */
  public static long readLittleEndianLong(byte[] data, int offset, int numBytes) {
    long result = 0;
    while (numBytes > 0 && offset + numBytes <= data.length) {
      result = (result << 8) | ((long)data[offset + numBytes - 1] & 0xFF);
      numBytes--;
    }
    return result;
  }

  public static byte[] intToBytes4(int value) { return longToBytes((long)value, 4); }
  public static byte[] longToBytes(long value, int numBytes) {
    byte[] result = new byte[numBytes];
    writeBigEndianLong(value, result, 0, numBytes);
    return result;
  }

  /**
   * Fills from the last position backward, so the least significant byte lands at offset +
   * numBytes - 1; with numBytes below 8, the high bytes of value are dropped.
   */
  public static void writeBigEndianLong(long value, byte[] dest, int offset, int numBytes) {
    for (int i = offset + numBytes - 1; i >= offset; i--) {
      dest[i] = (byte)(value & 0xFF);
      value >>= 8;
    }
  }

  /**
   * Same packing in the opposite order: the least significant byte goes to offset.
   */
  public static void writeLittleEndianLong(long value, byte[] dest, int offset, int numBytes) {
    for (int i = offset; i < offset + numBytes; i++) {
      dest[i] = (byte)(value & 0xFF);
      value >>= 8;
    }
  }

	/**
	 * Unlike joinRange, there is no null check on the array; the separator follows every element
	 * except the last.
	 */
	public static String joinArray(String[] array, String separator)
	{
		StringBuffer bldr = new StringBuffer();
		for (int i = 0; i < array.length; i++)
			bldr.append(array[i] + (i < array.length - 1 ? separator : ""));
		return bldr.toString();
	}

	public static boolean isEmpty(String message)
	{
		return (message == null || message.length() <= 0);
	}

	/**
	 * Random version 4 UUID text from java.util.UUID.
	 */
	public static String newRandomGuid()
	{
		return java.util.UUID.randomUUID().toString();
	}

	/**
	 * Reverses bytes 0 to 3 and swaps 4 with 5 and 6 with 7, then reads two big-endian longs into
	 * java.util.UUID. So 00 01 02 03 at the front print as 03020100. The swaps are made in the
	 * caller's array, which stays reordered after the call.
	 */
	public static String bytesToGuid(byte[] guid)
	{
		if (guid == null || guid.length <= 0)
			return "";
		// Fewer than 16 bytes is rejected; bytes past index 15 are ignored.
		if (guid.length < 16)
			throw new EncodingException(202, "Too short GUID bytes");
		try {
			byte b = guid[0]; guid[0] = guid[3]; guid[3] = b;
			b = guid[1]; guid[1] = guid[2]; guid[2] = b;
			b = guid[4]; guid[4] = guid[5]; guid[5] = b;
			b = guid[6]; guid[6] = guid[7]; guid[7] = b;
			long comp1 = BinaryCodec.readBigEndianLong(guid, 0, 8);
			long comp2 = BinaryCodec.readBigEndianLong(guid, 8, 8);
			return (new java.util.UUID(comp1, comp2)).toString();
		} catch (Exception e) {
			throw new EncodingException(e, 202, "Invalid GUID bytes");
		}
	}

	public static byte[] guidToBytes(String guid)
	{
		if (isEmpty(guid))
			return EMPTY_BYTES;
		// Hyphens are removed and the text goes through the decode path with format 8. The same
		// three swaps as in bytesToGuid are then applied, so both methods reorder identical
		// positions.
		byte[] bytes = encodeWithType(8, getDefaultBytes(guid.replaceAll("\\-", "")));
		if (bytes.length < 16)
			throw new EncodingException(202, "Too short GUID string");
		byte b = bytes[0]; bytes[0] = bytes[3]; bytes[3] = b;
		b = bytes[1]; bytes[1] = bytes[2]; bytes[2] = b;
		b = bytes[4]; bytes[4] = bytes[5]; bytes[5] = b;
		b = bytes[6]; bytes[6] = bytes[7]; bytes[7] = b;
		return bytes;
	}

  /**
   * Neither argument may be null; the result holds data1 followed by data2.
   */
  public static byte[] concatBytes(byte[] data1, byte[] data2) {
    byte[] result = new byte[data1.length + data2.length];
    HashtableUtil.copyBytes(data1, 0, result, 0, data1.length);
    HashtableUtil.copyBytes(data2, 0, result, data1.length, data2.length);
    return result;
  }


}
