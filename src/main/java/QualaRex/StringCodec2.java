package QualaRex;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

/**
 * Static byte and string helpers shared by the whole package: copies and ranges of byte arrays,
 * text and raw (one byte per char) conversions, hex, base64, URL and PEM encodings, big-endian
 * number packing, and null-safe string comparisons.
 *
 * Raw conversions (bytesToString, stringToBytes ...) map each byte to the char of the same value
 * (ISO-8859-1); text conversions (toText, toBytes ...) use UTF-8.
 *
 * Encoding formats taken by encode, decode and transform: 1 base64, 3 URL (form) encoding,
 * 6 MD5 digest, 8 hex (lower case).
 */
public class StringCodec2 {

    public static final int FORMAT_BASE64 = 1;
    public static final int FORMAT_URL = 3;
    public static final int FORMAT_MD5 = 6;
    public static final int FORMAT_HEX = 8;

    public static final byte[] EMPTY = new byte[0];

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /* ---- copies and ranges ---- */

    /** Returns a copy of the array; null stays null. */
    public static byte[] copy(byte[] data) {
        return data == null ? null : data.clone();
    }

    public static byte[] copyBytes(byte[] data) {
        return copy(data);
    }

    public static byte[] copyOf(byte[] data) {
        return copy(data);
    }

    /** Copies the whole array, so a value that fails to encode fails at the caller's call. */
    public static byte[] validate(byte[] data) {
        return copy(data);
    }

    public static byte[] toByteArray(byte[] data) {
        return copy(data);
    }

    /** Returns length bytes of data starting at offset. */
    public static byte[] copyRange(byte[] data, int offset, int length) {
        byte[] result = new byte[length];
        System.arraycopy(data, offset, result, 0, length);
        return result;
    }

    public static byte[] slice(byte[] data, int offset, int length) {
        return copyRange(data, offset, length);
    }

    public static byte[] subArray(byte[] data, int offset, int length) {
        return copyRange(data, offset, length);
    }

    public static byte[] copyOfRange(byte[] data, int offset, int length) {
        return copyRange(data, offset, length);
    }

    /** A null array becomes the empty array. */
    public static byte[] nonNull(byte[] data) {
        return data == null ? EMPTY : data;
    }

    /** Cuts the array to its first length bytes, or pads it with zero bytes at the end. */
    public static byte[] resize(int length, byte[] data) {
        return Arrays.copyOf(data, length);
    }

    public static byte[] fitLength(int length, byte[] data) {
        return resize(length, data);
    }

    /** Puts count zero bytes in front of the data. */
    public static byte[] padLeft(int count, byte[] data) {
        byte[] result = new byte[count + data.length];
        System.arraycopy(data, 0, result, count, data.length);
        return result;
    }

    public static byte[] prependZeros(int count, byte[] data) {
        return padLeft(count, data);
    }

    /** True when the data read as a signed big-endian number is not negative (high bit clear). */
    public static boolean isPositive(byte[] data) {
        return data.length == 0 || (data[0] & 0x80) == 0;
    }

    /** True unless every byte is printable ASCII or white space (that is, the data is text). */
    public static boolean isBinary(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            int b = data[i] & 0xFF;
            if (b >= 0x7F || (b < 0x20 && b != '\r' && b != '\n' && b != '\t'))
                return true;
        }
        return false;
    }

    /* ---- comparisons ---- */

    /** Byte-wise equality; two nulls are equal. */
    public static boolean bytesEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean areEqual(byte[] a, byte[] b) {
        return bytesEqual(a, b);
    }

    public static boolean sameBytes(byte[] a, byte[] b) {
        return bytesEqual(a, b);
    }

    /** Case-insensitive equality; two nulls are equal, one null is not. */
    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean namesEqual(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    public static boolean namesMatch(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    public static boolean sameText(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    public static boolean textEquals(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    public static boolean equalsNoCase(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    public static boolean matches(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    /* ---- strings ---- */

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    /** True for null, empty or white space only. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** A null string becomes the empty string. */
    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static String normalize(String s) {
        return nullToEmpty(s);
    }

    public static String sanitize(String s) {
        return nullToEmpty(s);
    }

    public static String clean(String s) {
        return nullToEmpty(s);
    }

    /** Joins the two strings; a null part counts as empty. */
    public static String join(String s1, String s2) {
        return nullToEmpty(s1) + nullToEmpty(s2);
    }

    public static String valueOf(int value) {
        return String.valueOf(value);
    }

    public static String copyRangeText(String s, int start, int end) {
        return s.substring(start, end);
    }

    public static String copyTextFrom(String s, int start) {
        return s.substring(start);
    }

    public static String substringRange(String s, int start, int end) {
        return s.substring(start, end);
    }

    public static String substringFrom(String s, int start) {
        return s.substring(start);
    }

    public static String newLine() {
        return System.lineSeparator();
    }

    public static String newGuid() {
        return UUID.randomUUID().toString();
    }

    /** A random identifier of 32 hex digits. */
    public static String uniqueId() {
        return newGuid().replace("-", "");
    }

    public static int parseInt(String s) {
        return Integer.parseInt(s.trim());
    }

    public static int parseHex(String s) {
        return (int) Long.parseLong(s.trim(), 16);
    }

    public static long parseHexLong(String s) {
        return Long.parseLong(s.trim(), 16);
    }

    public static String[] split(String s, String delimiters) {
        return split(s, delimiters, true, false);
    }

    public static String[] split(String s, String delimiters, boolean trim) {
        return split(s, delimiters, trim, false);
    }

    /**
     * Splits at every char of delimiters. With trim each part is trimmed; with addEmpty empty parts
     * are kept, otherwise dropped. A null string gives no parts.
     */
    public static String[] split(String s, String delimiters, boolean trim, boolean addEmpty) {
        ArrayList<String> parts = new ArrayList<String>();
        if (s == null)
            return new String[0];
        int start = 0;
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || delimiters.indexOf(s.charAt(i)) >= 0) {
                String part = s.substring(start, i);
                if (trim)
                    part = part.trim();
                if (addEmpty || part.length() > 0)
                    parts.add(part);
                start = i + 1;
            }
        }
        return parts.toArray(new String[parts.size()]);
    }

    /* ---- raw conversions: one byte per char ---- */

    public static String bytesToString(byte[] data) {
        return new String(data, StandardCharsets.ISO_8859_1);
    }

    public static String bytesToString(byte[] data, int offset, int length) {
        return new String(data, offset, length, StandardCharsets.ISO_8859_1);
    }

    public static byte[] stringToBytes(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    public static String asString(byte[] data) {
        return bytesToString(data);
    }

    public static String toRawString(byte[] data) {
        return bytesToString(data);
    }

    public static String toHexString(byte[] data) {
        return bytesToString(data);
    }

    public static String format(byte[] data) {
        return bytesToString(data);
    }

    public static String bytesToAscii(byte[] data) {
        return bytesToString(data);
    }

    public static String rangeToAscii(byte[] data, int offset, int length) {
        return bytesToString(data, offset, length);
    }

    public static String fromBytes(byte[] data, int offset, int length) {
        return bytesToString(data, offset, length);
    }

    public static String fromBytes(byte[] data) {
        return bytesToString(data);
    }

    public static byte[] asciiToBytes(String s) {
        return stringToBytes(s);
    }

    public static byte[] asciiBytes(String s) {
        return stringToBytes(s);
    }

    public static byte[] toRawBytes(String s) {
        return stringToBytes(s);
    }

    public static byte[] toByteArray(String s) {
        return stringToBytes(s);
    }

    /* ---- text conversions: UTF-8, or the charset given ---- */

    public static byte[] toBytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    public static String toText(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }

    public static String toText(byte[] data, int offset, int length) {
        return new String(data, offset, length, StandardCharsets.UTF_8);
    }

    public static String toTextRange(byte[] data, int offset, int length) {
        return toText(data, offset, length);
    }

    public static String decodeUtf8(byte[] data) {
        return toText(data);
    }

    public static byte[] encodeUtf8(String s) {
        return toBytes(s);
    }

    public static String toEncodedText(byte[] data, int offset, int length) {
        return toText(data, offset, length);
    }

    public static String bytesToText(byte[] data) {
        return toText(data);
    }

    public static String decode(byte[] data) {
        return toText(data);
    }

    public static String decodeAll(byte[] data) {
        return toText(data);
    }

    public static String decodeString(byte[] data) {
        return toText(data);
    }

    public static String decode(byte[] data, int offset, int length) {
        return toText(data, offset, length);
    }

    public static String decodeString(byte[] data, int offset, int length) {
        return toText(data, offset, length);
    }

    public static byte[] textToBytes(String s) {
        return toBytes(s);
    }

    public static byte[] encode(String s) {
        return toBytes(s);
    }

    public static byte[] encodeText(String s) {
        return toBytes(s);
    }

    public static byte[] getStringBytes(String s) {
        return toBytes(s);
    }

    public static byte[] toOutputBytes(String s) {
        return toBytes(s);
    }

    public static byte[] valueBytes(String s) {
        return toBytes(s);
    }

    public static byte[] passwordToBytes(String s) {
        return toBytes(s);
    }

    public static byte[] toStoreName(String s) {
        return toBytes(s);
    }

    /** Encodes in the named charset, or in UTF-8 when the name is null or empty. */
    public static byte[] toBytes(String s, String charset) {
        return s.getBytes(charsetOf(charset));
    }

    private static Charset charsetOf(String name) {
        return isEmpty(name) ? StandardCharsets.UTF_8 : Charset.forName(name);
    }

    public static byte[] getBytes(String s, String charset) {
        return toBytes(s, charset);
    }

    public static byte[] encode(String s, String charset) {
        return toBytes(s, charset);
    }

    public static byte[] encodeCharset(String s, String charset) {
        return toBytes(s, charset);
    }

    /** Decodes in the named charset, or in UTF-8 when the name is null or empty. */
    public static String decode(byte[] data, String charset) {
        return new String(data, charsetOf(charset));
    }

    public static String decode(byte[] data, int offset, int length, String charset) {
        return new String(data, offset, length, charsetOf(charset));
    }

    public static String decodeString(byte[] data, String charset) {
        return decode(data, charset);
    }

    public static String decodeCharset(byte[] data, String charset) {
        return decode(data, charset);
    }

    public static String toTextInCharset(byte[] data, String charset) {
        return decode(data, charset);
    }

    /** The platform's default charset, as file names in archives without a charset flag use. */
    public static byte[] encodeDefault(String s) {
        return s.getBytes(Charset.defaultCharset());
    }

    public static byte[] toDefaultBytes(String s) {
        return encodeDefault(s);
    }

    public static String decodeDefault(byte[] data) {
        return new String(data, Charset.defaultCharset());
    }

    /* ---- numbers ---- */

    /** Reads length bytes as a big-endian number. */
    public static long readLong(byte[] data, int offset, int length) {
        long result = 0;
        for (int i = 0; i < length; i++)
            result = (result << 8) | (data[offset + i] & 0xFF);
        return result;
    }

    public static long getLong(byte[] data, int offset, int length) {
        return readLong(data, offset, length);
    }

    public static int bytesToInt(byte[] data, int offset, int length) {
        return (int) readLong(data, offset, length);
    }

    public static int getNumber(byte[] data, int offset, int length) {
        return bytesToInt(data, offset, length);
    }

    /** Writes the low length bytes of value big-endian into data at offset. */
    public static void writeLong(long value, byte[] data, int offset, int length) {
        for (int i = length - 1; i >= 0; i--) {
            data[offset + i] = (byte) value;
            value >>>= 8;
        }
    }

    public static void putLong(long value, byte[] data, int offset, int length) {
        writeLong(value, data, offset, length);
    }

    public static void putNumber(int value, byte[] data, int offset, int length) {
        writeLong(value & 0xFFFFFFFFL, data, offset, length);
    }

    public static byte[] longToBytes(long value, int length) {
        byte[] result = new byte[length];
        writeLong(value, result, 0, length);
        return result;
    }

    public static byte[] intToBytes(int value) {
        return longToBytes(value & 0xFFFFFFFFL, 4);
    }

    public static byte[] intToBytes(int value, int length) {
        return longToBytes(value & 0xFFFFFFFFL, length);
    }

    public static byte[] intToBytesOfLength(int value, int length) {
        return intToBytes(value, length);
    }

    public static byte[] numberToBytes(int value, int length) {
        return intToBytes(value, length);
    }

    /** Hex digits of value, zero-padded to two digits per byte of byteCount. */
    public static String toHex(long value, int byteCount, boolean upperCase) {
        StringBuilder sb = new StringBuilder(Long.toHexString(value));
        while (sb.length() < byteCount * 2)
            sb.insert(0, '0');
        return upperCase ? sb.toString().toUpperCase() : sb.toString();
    }

    public static String toHex(long value, int byteCount) {
        return toHex(value, byteCount, true);
    }

    public static String toHexCode(long value, int byteCount, boolean upperCase) {
        return toHex(value, byteCount, upperCase);
    }

    public static String toHex(int value) {
        return Integer.toHexString(value).toUpperCase();
    }

    /* ---- hex, base64, URL, digests ---- */

    public static String toHex(byte[] data) {
        return toHex(data, 0, data.length);
    }

    public static String toHex(byte[] data, int offset, int length) {
        char[] out = new char[length * 2];
        for (int i = 0; i < length; i++) {
            int b = data[offset + i] & 0xFF;
            out[2 * i] = HEX_DIGITS[b >> 4];
            out[2 * i + 1] = HEX_DIGITS[b & 0x0F];
        }
        return new String(out);
    }

    /** Decodes hex digits two by two; white space and colons between pairs are skipped. */
    public static byte[] fromHex(String hex) {
        hex = hex.replaceAll("[\\s:]", "");
        if (hex.length() % 2 != 0)
            throw new IllegalArgumentException("Odd number of hex digits.");
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0)
                throw new IllegalArgumentException("Invalid hex digit.");
            result[i] = (byte) ((hi << 4) | lo);
        }
        return result;
    }

    public static byte[] encodeBase64(byte[] data, boolean lineBreaks) {
        return (lineBreaks ? Base64.getMimeEncoder() : Base64.getEncoder()).encode(data);
    }

    /**
     * Base64 of length bytes of data at offset; with lineBreaks the text is broken into lines of
     * lineLength chars (rounded down to a multiple of 4) ending in CRLF.
     */
    public static byte[] encodeBase64(byte[] data, int offset, int length, boolean lineBreaks, int lineLength) {
        java.util.Base64.Encoder encoder = lineBreaks
                ? Base64.getMimeEncoder(lineLength, new byte[] { '\r', '\n' })
                : Base64.getEncoder();
        return encoder.encode(copyRange(data, offset, length));
    }

    public static String toBase64(byte[] data) {
        return bytesToString(encodeBase64(data, false));
    }

    /**
     * Decodes base64 text; line breaks and any other chars outside the base64 alphabet are
     * skipped.
     */
    public static byte[] decodeBase64(String text) {
        return Base64.getMimeDecoder().decode(text);
    }

    public static byte[] fromBase64(String text) {
        return decodeBase64(text);
    }

    public static byte[] decode(String base64) {
        return decodeBase64(base64);
    }

    public static byte[] digest(byte[] data) {
        return digest("SHA-1", data);
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Encodes length bytes of data at offset in the given format (see the class comment). */
    public static byte[] encode(int format, byte[] data, int offset, int length) {
        return encodeBytes(format, copyRange(data, offset, length), false);
    }

    public static byte[] padBytes(int format, byte[] data, int offset, int length) {
        return encode(format, data, offset, length);
    }

    public static byte[] encodeBytes(int format, byte[] data) {
        return encodeBytes(format, data, false);
    }

    public static byte[] transform(int format, byte[] data) {
        return encodeBytes(format, data, false);
    }

    /** As encode; lineBreaks breaks base64 output into lines of 76 chars. */
    public static byte[] encodeBytes(int format, byte[] data, boolean lineBreaks) {
        switch (format) {
            case FORMAT_BASE64:
                return encodeBase64(data, lineBreaks);
            case FORMAT_URL:
                return stringToBytes(urlEncode(bytesToString(data)));
            case FORMAT_MD5:
                return digest("MD5", data);
            case FORMAT_HEX:
                return stringToBytes(toHex(data));
            default:
                throw new IllegalArgumentException("Unsupported encoding format: " + format);
        }
    }

    /** Reverses encodeBytes; a digest (format 6) can't be reversed. */
    public static byte[] decodeBytes(int format, byte[] data) {
        switch (format) {
            case FORMAT_BASE64:
                return decodeBase64(bytesToString(data));
            case FORMAT_URL:
                return stringToBytes(urlDecode(bytesToString(data)));
            case FORMAT_HEX:
                return fromHex(bytesToString(data));
            default:
                throw new IllegalArgumentException("Unsupported decoding format: " + format);
        }
    }

    public static byte[] encode(int format, byte[] data) {
        return encodeBytes(format, data, false);
    }

    public static byte[] decode(int format, byte[] data) {
        return decodeBytes(format, data);
    }

    public static byte[] convert(int format, byte[] data) {
        return decodeBytes(format, data);
    }

    /**
     * Encodes text in the given format. URL encoding works on the text itself (UTF-8 escapes);
     * the other formats encode its UTF-8 bytes.
     */
    public static String encode(int format, String s) {
        if (format == FORMAT_URL)
            return urlEncode(s);
        return bytesToString(encodeBytes(format, toBytes(s)));
    }

    public static String encodeValue(int format, String s) {
        return encode(format, s);
    }

    public static String encodeBase64(int format, String s) {
        return encode(format, s);
    }

    /** Reverses encode(format, s). */
    public static String decode(int format, String s) {
        if (format == FORMAT_URL)
            return urlDecode(s);
        return toText(decodeBytes(format, stringToBytes(s)));
    }

    public static String decodeValue(int format, String s) {
        return decode(format, s);
    }

    private static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /* ---- PEM ---- */

    /** Wraps DER data in a PEM block of the given type, base64 lines of 64 chars. */
    public static byte[] toPem(byte[] data, String type) {
        return toPem(data, type, 5, 64, "");
    }

    public static byte[] wrapPem(byte[] data, String type) {
        return toPem(data, type, 5, 64, "");
    }

    public static byte[] pemWrap(byte[] data, String type) {
        return toPem(data, type, 5, 64, "");
    }

    /**
     * Wraps data in a PEM block: a BEGIN line with dashes dashes on each side, the headers as
     * given, the base64 text in lines of lineLength chars, and the END line. Lines end in CRLF.
     */
    public static byte[] toPem(byte[] data, String type, int dashes, int lineLength, String headers) {
        char[] d = new char[dashes];
        Arrays.fill(d, '-');
        String dash = new String(d);
        String base64 = bytesToString(encodeBase64(data, false));
        StringBuilder sb = new StringBuilder();
        sb.append(dash).append("BEGIN ").append(type).append(dash).append("\r\n");
        sb.append(headers == null ? "" : headers);
        for (int i = 0; i < base64.length(); i += lineLength)
            sb.append(base64, i, Math.min(base64.length(), i + lineLength)).append("\r\n");
        sb.append(dash).append("END ").append(type).append(dash).append("\r\n");
        return stringToBytes(sb.toString());
    }

    /**
     * Returns the DER data of the first PEM block in data: the text between the BEGIN and END
     * lines, less any "Name: value" header lines, base64-decoded. Data without a BEGIN line is
     * returned unchanged.
     */
    public static byte[] decodePem(byte[] data) {
        return decodePem(bytesToString(data));
    }

    public static byte[] decodePem(String text) {
        int begin = text.indexOf("-----BEGIN");
        if (begin < 0)
            return stringToBytes(text);
        int bodyStart = text.indexOf('\n', begin);
        int end = text.indexOf("-----END", begin);
        if (bodyStart < 0 || end < 0 || end < bodyStart)
            throw new IllegalArgumentException("Incomplete PEM block.");
        StringBuilder body = new StringBuilder();
        for (String line : text.substring(bodyStart + 1, end).split("\n")) {
            if (line.indexOf(':') < 0)
                body.append(line.trim());
        }
        return decodeBase64(body.toString());
    }
    /** The data as text for a message: printable ASCII as is, any other byte as [hh]. */
    public static String printable(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; data != null && i < data.length; i++) {
            int b = data[i] & 0xFF;
            if (b >= 0x20 && b < 0x7F)
                sb.append((char) b);
            else
                sb.append('[').append(HEX_DIGITS[b >> 4]).append(HEX_DIGITS[b & 0x0F]).append(']');
        }
        return sb.toString();
    }

    /** The char at index, or '\0' when index is outside s (such as the last char of an empty text). */
    public static char charAt(CharSequence s, int index) {
        return index >= 0 && index < s.length() ? s.charAt(index) : '\0';
    }

    /** Makes every line break CRLF: a lone CR or a lone LF becomes CRLF. */
    public static String normalizeLineBreaks(String s) {
        return s.replaceAll("\r\n|\r|\n", "\r\n");
    }

}
