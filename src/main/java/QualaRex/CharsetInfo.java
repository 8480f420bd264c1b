/*
 * Keeps a fixed table of three charsets and converts between strings and bytes by charset id. Each
 * entry links a numeric id, a charset name, a collation name and a Java encoding name. Lookups
 * scan CHARSETS in order and return the first match, or null when nothing matches. decodeString
 * and encodeString find the Java encoding through findById and fall back to "utf8" when the id is
 * not in the table.
 */
package QualaRex;

class CharsetInfo {
    public static final int DEFAULT_CHARSET_ID = 33;
    public static final int LATIN1_ID = 8;

    /**
     * The field is public and not final, so the array and its entries can be replaced at runtime.
     * Lookups use whatever the field holds when they run, and if ids or names are duplicated the
     * earlier entry wins.
     */
    public static CharsetInfo CHARSETS[] = {
            new CharsetInfo(DEFAULT_CHARSET_ID, "utf8", "utf8_general_ci", true, true, 1, "utf-8", "utf-8", 1, "UTF-8 Unicode", 3),
            new CharsetInfo(LATIN1_ID, "latin1", "latin1_swedish_ci", true, true, 1, "latin1", "latin1", 1, "cp1252 West European", 1),
            new CharsetInfo(24, "gb2312", "gb2312_chinese_ci", true, true, 1, "gb2312", "gb2312", 1,
                    "GB2312 Simplified Chinese", 2)
    };

    private int id;
    private int charLength;
    private int priority;
    private String charsetName;
    private String collationName;
    private String displayName;
    private boolean supportsDecode;
    private boolean supportsEncode;
    private String javaName;
    private String javaEncoding;
    private byte[] buffer;

    /**
     * This constructor leaves id at 0, the collation and display names null, both support flags
     * false and buffer null. The static lookups only search CHARSETS, so they find an instance
     * built this way only if it is added to that array.
     */
    public CharsetInfo(String charsetName, String javaName, String javaEncoding, int priority) {
        this.charsetName = charsetName;
        this.javaName = javaName;
        this.javaEncoding = javaEncoding;
        this.priority = priority;
    }

    private CharsetInfo(int id, String charsetName, String collationName, boolean supportsDecode, boolean supportsEncode, int charLength, String javaName, String javaEncoding, int bufferSize, String displayName, int priority) {
        this.id = id;
        this.charsetName = charsetName;
        this.collationName = collationName;
        this.supportsDecode = supportsDecode;
        this.supportsEncode = supportsEncode;
        this.charLength = charLength;
        this.javaName = javaName;
        this.javaEncoding = javaEncoding;
        // The buffer length comes from bufferSize, and every entry in the table passes 1.
        this.buffer = new byte[bufferSize];
        this.displayName = displayName;
        this.priority = priority;
    }

    public int getId() {
        return id;
    }

    public String getCharsetName() {
        return charsetName;
    }

    public String getJavaEncoding() {
        return javaEncoding;
    }

    public String getCollationName() {
        return collationName;
    }

    public boolean isSupportsDecode() {
        return supportsDecode;
    }

    public boolean isSupportsEncode() {
        return supportsEncode;
    }

    public int getCharLength() {
        return charLength;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Returns the entry's own buffer, so anything written into it is seen by later callers for the
     * same id. An unknown id gets a new one-byte array on every call.
     */
    public static byte[] getBufferById(int id) {
        CharsetInfo ci = findById(id);
        if (ci != null) {
            return ci.buffer;
        }

        return new byte[1];
    }

    public static String getJavaEncodingById(int id) {
        CharsetInfo ci = findById(id);
        if (ci != null) {
            return ci.javaEncoding;
        }

        return null;
    }

    /**
     * The match ignores case, so "UTF8" finds the entry named "utf8". A null argument throws
     * NullPointerException at equalsIgnoreCase.
     */
    public static CharsetInfo findByName(String charsetName) {
        for (int i = 0; i < CHARSETS.length; i++) {
            CharsetInfo ci = CHARSETS[i];
            if (charsetName.equalsIgnoreCase(ci.getCharsetName())) {
                return ci;
            }
        }

        return null;
    }

    public static CharsetInfo findByCollation(String collationName) {
        for (int i = 0; i < CHARSETS.length; i++) {
            CharsetInfo ci = CHARSETS[i];
            if (collationName.equalsIgnoreCase(ci.getCollationName())) {
                return ci;
            }
        }

        return null;
    }

    public static CharsetInfo findById(int id) {
        for (int i = 0; i < CHARSETS.length; i++) {
            CharsetInfo ci = CHARSETS[i];
            if (id == ci.id) {
                return ci;
            }
        }

        return null;
    }

    /**
     * Null bytes decode to an empty string, and any decoding exception makes the method return
     * null. For example, id 8 decodes with "latin1" and id 99 falls back to "utf8".
     */
    public static String decodeString(byte[] b, int charsetId) {
        if (b == null) {
            return "";
        }
        String enc = getJavaEncodingById(charsetId);
        if (enc == null) {
            enc = "utf8";
        }

        try {
            return new String(b, enc);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null input and an encoding failure both return an empty array. The encoding is chosen
     * exactly as in decodeString.
     */
    public static byte[] encodeString(String s, int charsetId) {
        if (s == null) {
            return new byte[0];
        }

        String enc = getJavaEncodingById(charsetId);
        if (enc == null) {
            enc = "utf8";
        }

        try {
            return s.getBytes(enc);
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
