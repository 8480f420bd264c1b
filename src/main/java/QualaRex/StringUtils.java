/*
 * String helpers that report failures as FunctionException named after the operation. They convert
 * between strings and bytes with a named charset, Base64-encode, parse ints and booleans with
 * defaults, parse dates with a fallback and escape five XML characters. Null input to the byte and
 * string converters gives null back. tryParse returns its default instead of throwing.
 */
package QualaRex;

import java.text.NumberFormat;
import java.util.Hashtable;


class StringUtils {
    public static final String ENCODING_UTF8 = "utf-8";

    /**
     * Filled on the first escapeXml call. Keys are the decimal character codes written as strings,
     * for example "38" for '&'.
     */
    private static Hashtable entityMap = null;

    public static boolean isEmpty(String s) {
        if (s == null || s.length() <= 0) {
            return true;
        }

        return false;
    }

    public static byte[] getBytes(String s, String enc)
            throws FunctionException {
        if (s == null) {
            return null;
        }

        try {
            return s.getBytes(enc);
        } catch (Exception e) {
            throw new FunctionException("getBytes", ErrorCode.describe(e));
        }
    }

    public static String getString(byte[] b, String enc)
            throws FunctionException {
        if (b == null) {
            return null;
        }

        return getStringRange(b, 0, b.length, enc);
    }

    public static String getStringRange(byte[] b, int offset, int len,
                                        String enc) throws FunctionException {
        if (b == null) {
            return null;
        }

        try {
            return new String(b, offset, len, enc);
        } catch (Exception e) {
            throw new FunctionException("getString", ErrorCode.describe(e));
        }
    }

    public static String base64EncodeString(String s)
            throws FunctionException {
        return base64Encode(getBytes(s, ENCODING_UTF8));
    }

    /**
     * Null or empty input gives "" rather than an exception.
     */
    public static String base64Encode(byte[] b) {
        if (b != null && b.length > 0) {
            return java.util.Base64.getEncoder().encodeToString(b);
        }

        return "";
    }

    /**
     * Parses with NumberFormat in the default locale. The number is read from the start of the
     * string, so any trailing text is ignored, and intValue truncates. For example, "12abc" gives
     * 12 and "3.9" gives 3. Text that does not begin with a number throws.
     */
    public static int getIntValue(String s, int dfltValue)
            throws FunctionException {
        if (isEmpty(s)) {
            return dfltValue;
        }

        try {
            return NumberFormat.getInstance().parse(s).intValue();
        } catch (Exception e) {
            throw new FunctionException("getValueAsInt", "Error parsing int value [" + s + "].");
        }
    }

    /**
     * A whitespace-only string passes the empty check, trims to "" and then throws. "Yes" and "
     * TRUE " give true.
     */
    public static boolean getBooleanValue(String s, boolean dfltValue)
            throws FunctionException {
        if (isEmpty(s)) {
            return dfltValue;
        }

        s = s.trim().toLowerCase();
        if (s.equals("1") || s.equals("y") || s.equals("yes") || s.equals("true")) {
            return true;
        } else if (s.equals("0") || s.equals("n") || s.equals("no") || s.equals("false")) {
            return false;
        }

        throw new FunctionException("getValueAsBool", "Error parsing boolean value [" + s + "].");
    }

    public static String defaultIfEmpty(String str, String def) {
        return isEmpty(str) ? def : str;
    }

    /**
     * Any exception from parsing returns defaultValue.
     */
    public static DateValue tryParse(String str, DateValue defaultValue) {
        try {
            return DateValue.parseDateTime(str);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static String escapeXml(String text) {
        if (entityMap == null) {
            entityMap = new Hashtable();
            entityMap.put("39", "&apos;");
            entityMap.put("34", "&quot;");
            entityMap.put("38", "&amp;");
            entityMap.put("60", "&lt;");
            entityMap.put("62", "&gt;");
        }

        StringBuffer s = new StringBuffer();
        // Characters that are not in the map are copied unchanged, so "a<b" becomes "a&lt;b". A
        // null text throws NullPointerException.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (entityMap.containsKey("" + (int) c)) {
                s.append(entityMap.get("" + (int) c));
            } else {
                s.append(c);
            }
        }

        return s.toString();
    }
}
