package QualaRex;

/**
 * Helper functions for reading values by path.
 */
class PathFormatter {

    public PathFormatter() {
    }

    /**
    * Reads the value at path from the HtmlParser.
    * @param parser Path/value parser.
    * @param path to value
    */
    public String readValue(HtmlParser parser, String path) {
        if (parser.hasPath(path)) {
            try {
                parser.setPath(path);
                return parser.getValue();

            } catch (EncodingException e) {
                return "";
            }
        }
        return "";
    }

    /**
    * Reads the value at path index from the HtmlParser.
    * @param parser Path/value parser.
    * @param path to value
    * @param index of value
    */
    public String readValueAt(HtmlParser parser, String path, int index) {
        // The index is zero-based here, but the path index is one-based, so index 0 replaces %
        // with "1".
        return this.readValue(parser, formatIndexed(path, new int[]{index + 1}));
    }

    /**
    * Reads the value at the path followed by the given suffix; an empty path starts at the root.
    * @param parser Path/value parser.
    * @param path to value
    * @param index suffix appended to the path
    */
    public String readPath(HtmlParser parser, String path, String index) {
        StringBuffer s = new StringBuffer();
        // An empty path is resolved from the root, and the current path becomes the prefix.
        if (path.length() == 0) {
            try {
                parser.setPath("/"); //$NON-NLS-1$
            } catch (EncodingException e) {
                return ""; //$NON-NLS-1$
            }
            s.append("/"); //$NON-NLS-1$
            s.append(parser.currentPath());
        } else {
            s.append(path);
        }

        s.append(index);
        return this.readValue(parser, s.toString());
    }

    /**
    * Formats each indexed value by converting it to a string and calling format.
    */
    public static String formatIndexed(String format, int[] indexes) {
        String[] strings = new String[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            strings[i] = "" + indexes[i];
        }
        return PathFormatter.format(format, strings);
    }

    /**
    * Replaces occurrences of the % sign and the character after it in the format with values in values.
    */
    public static String format(String format, String[] values) {
        String result = "";
        int arg = 0;
        for (int i = 0; i < format.length(); i++) {
            if (format.charAt(i) == '%') {
                // Each '%' uses up the character after it; a '%' with no value left is dropped, so
                // "a%1b" with no values gives "ab".
                if (arg < values.length) {
                    result += values[arg];
                }
                i++;
                ++arg;
            } else {
                result += format.charAt(i);
            }
        }
        return result;
    }

    /**
    * Convert string to an integer.
    */
    public int parseInt(String numString) {
        if (numString == null || numString.length() == 0) {
            return 0;
        }
        int i = 0;
        int m = 1;
        // Only a leading '-' is read as a sign, and parsing stops at the first non-digit, so
        // "-12x3" gives -12.
        if ('-' == numString.charAt(0)) {
            m = -1;
            i++;
        }
        int num = 0;
        while (i < numString.length()) {
            if (numString.charAt(i) < '0' || numString.charAt(i) > '9') {
                break;
            }
            num = num * 10 + (numString.charAt(i) - '0');
            i++;
        }
        return m * num;
    }
}
