/*
 * Helpers for a CSV operation. They read its parameters from a SchemaAccessor, load, write or
 * delete the CSV file, and provide utilities for column checks, name sanitizing, value comparison
 * and field quoting. getStringParam trims each parameter and turns null or empty into "", and the
 * list and map getters are built on it. Reads, writes and deletes each look up the service
 * registered under "file.service", and reads and writes use UTF-8. Paths are passed through
 * resolvePath first. Failures are raised as ExceptionWrapper with a message.
 */
package QualaRex;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class CsvOps {
    public static final String NS_DECLARATION = "<ns prefix=csv name=http://www.product.example/ns?CsvOps/v2/>";
    public static final String OPERATION_TAG = "rsb:csv";

    // Constants
    public static final String FILE_INPUT = "file";
    public static final String DATA_INPUT = "data";
    public static final String FROM_ROW = "fromrow";
    public static final String MAX_ROWS = "maxrows";
    /**
     * Names that end in ":*" are patterns. getMapChecked strips the part before the '*' from each
     * matching input name and uses the rest as the key.
     */
    public static final String REC_PREFIX = "rec:*";
    public static final String NEW_PREFIX = "new:*";
    public static final String OP_PREFIX = "op:*";
    public static final String COLS = "cols";
    public static final String COLNAMES = "colnames";
    public static final String SORT = "sort";
    public static final String MAP_PREFIX = "map:*";
    public static final String UNIT_TEST_FLAG = "thisisunittestflg";
    public static final String SEPARATOR = "separator";
    public static final String REQUIRE_HEADER = "requireheader";
    public static final String WILDCARD = "*";

    // defaults
    public static final int DEFAULT_FROM_ROW = 0;
    public static final int DEFAULT_MAX_ROWS = -1;

    // Documentation
    public static final String FILE_INPUT_DOC = "<input name=file desc='The path to the comma delimited file.'/>";
    public static final String DATA_INPUT_DOC = "<input name=data desc='The data of the comma delimited file.' style='multiline'/>";
    public static final String FROM_ROW_DOC = "<input name=fromrow desc='Number of rows to skip from start. Default" +
            " (0) starts at the first row.' default='0'/>";
    public static final String MAX_ROWS_DOC = "<input name=maxrows desc='Maximum number of rows to return from the" +
            " database. Default (-1) gets all of the results.' default='-1'/>";
    public static final String REC_INPUT_DOC = "<input name=rec:* desc='The record attributes that will be used for" +
            " searching.'/>";
    public static final String NEW_INPUT_DOC = "<input name=new:* desc='The record attributes that will be used for" +
            " the update.' required=true/>";
    public static final String OP_INPUT_DOC = "<input name=op:* desc='The operator used to filter rows as per" +
            " criteria specified using rec:*.' values='=,<>,>,<,>=,<=,LIKE' default='='/>";
    public static final String COLS_DOC = "<input name=cols desc='The columns that will constitute the result. These" +
            " can be comma separated. Default (*) includes all columns.' default='*' required=true/>";
    public static final String COLNAMES_DOC = "<input name=colnames desc='The column names that will be used for the" +
            " result. These can be comma separated.' />";
    public static final String SORT_DOC = "<input name=sort desc='The columns used to sort the result preceded" +
            " with +/- for ascending or descending. These can be comma separated.'/>";
    public static final String SEPARATOR_DOC = "<input name=separator desc='The separator used to seperate columns.'" +
            " values='comma,tab' default='comma' />";
    public static final String REQUIRE_HEADER_DOC = "<input name=requireheader desc='The boolean value that indicates" +
            " whether the first row of data was treated as column header. If FALSE, use generic column names (i.e. c1, c2, etc)." +
            "' values='TRUE,FALSE' default='TRUE' />";
    public static final String OUTPUT_DOC = "<output name=* desc='Output varies based upon the cols parameter and table definition.' />";

    private static final String FILE_SERVICE_KEY = "file.service";
    /**
     * readData and writeData both use this encoding.
     */
    private static String CHARSET_NAME = "UTF-8";

    /**
     * matchstr is a regular expression, and '$' and '\' in replacestr have special meaning, as
     * String.replaceAll defines.
     */
    public static String replaceAllText(String input, String matchstr, String replacestr) {
        return input.replaceAll(matchstr, replacestr);
    }

    /**
     * A null argument throws NullPointerException when it is unboxed, and an argument that is not
     * an Integer throws ClassCastException.
     */
    public static int unboxInt(final Object input) {
        return (Integer) input;
    }

    public static int parseInt(final String input) throws NumberFormatException {
        return Integer.parseInt(input);
    }

    public static boolean isEmpty(String s) {
        if (s == null || s.length() <= 0) {
            return true;
        }

        return false;
    }

    /**
     * Check if there are no column mappings
     *
     * @param accessor     SchemaAccessor
     * @throws FunctionException
     */
    public static void checkNoColumnMappings(SchemaAccessor accessor) throws FunctionException {
        // Any input whose name matches "map:*" is enough to reject the call.
        String[] keys = accessor.getInputs().findNames(MAP_PREFIX);
        if (keys != null && keys.length > 0) {
            throw new ExceptionWrapper("Column mappings are not supported in this version.");
        }
    }

    /**
     * A non-empty "data" input always wins. The file is read only when both "data" and the
     * unit-test flag input are empty, and in that case the file path must not be empty. If "data"
     * is empty but the flag is set, the method returns whatever "data" held, which is null or "".
     */
    public static String readData(SchemaAccessor accessor) throws FunctionException {
        String filePath = getStringParam(accessor, FILE_INPUT);
        String data = accessor.getInput(DATA_INPUT);

        if (isEmpty(data) && isEmpty(accessor.getInput(UNIT_TEST_FLAG))) {
            if (isEmpty(filePath)) {
                throw new ExceptionWrapper("The data and file should not be both empty.");
            }

            filePath = accessor.resolvePath(filePath);
            StringBuffer buffer = new StringBuffer();
            InputStream inputStream = null;
            InputStreamReader streamReader = null;
            try {
                inputStream = getFileService(accessor).openInputStream(filePath, "r", false);
                streamReader = new InputStreamReader(inputStream, CHARSET_NAME);
                int value;
                // Reads one character at a time, so the whole file ends up in memory as a single
                // string.
                while ((value = streamReader.read()) != -1) {
                    buffer.append((char) value);
                }
                data = buffer.toString();
            } catch (Throwable throwable) {
                throw new ExceptionWrapper("Unable to read the file " + filePath + ". Error: " + throwable.getMessage());
            } finally {
                if (streamReader != null) {
                    try {
                        streamReader.close();
                    } catch (IOException ie) {
                        throw new ExceptionWrapper(ie.getMessage());
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ie) {
                        throw new ExceptionWrapper(ie.getMessage());
                    }
                }
            }
        }
        return data;
    }

    /**
     * An empty file parameter makes this method do nothing, and data is discarded. Otherwise the
     * whole string is written with UTF-8.
     */
    public static void writeData(SchemaAccessor accessor, String data) throws FunctionException {
        String filePath = getStringParam(accessor, FILE_INPUT);

        if (isEmpty(filePath)) {
            return;
        }

        filePath = accessor.resolvePath(filePath);
        OutputStream outputStream = null;
        OutputStreamWriter streamWriter = null;
        try {
            outputStream = getFileService(accessor).openOutputStream(filePath, "w", true);
            streamWriter = new OutputStreamWriter(outputStream, CHARSET_NAME);
            streamWriter.write(data);
        } catch (Throwable throwable) {
            throw new ExceptionWrapper("Failed to create new file: " + filePath + ". " + throwable.getMessage());
        } finally {
            if (streamWriter != null) {
                try {
                    streamWriter.close();
                } catch (IOException ie) {
                    throw new ExceptionWrapper(ie.getMessage());
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ie) {
                    throw new ExceptionWrapper(ie.getMessage());
                }
            }
        }
    }

    public static void deleteFile(SchemaAccessor accessor) throws FunctionException {
        String filePath = getStringParam(accessor, FILE_INPUT);
        if (isEmpty(filePath)) {
            return;
        }

        filePath = accessor.resolvePath(filePath);
        try {
            // An IOException from the service is re-raised with the path included.
            getFileService(accessor).deleteFile(filePath);
        } catch (IOException e) {
            throw new ExceptionWrapper("Unable to delete " + filePath + ". Error: " + e.getMessage());
        }
    }

    /**
     * The empty check runs before trimming. A whitespace-only value such as "  " therefore passes
     * the check and comes back as "".
     */
    public static String getStringParam(SchemaAccessor accessor, String param)
            throws FunctionException {
        String val = accessor.getInput(param);
        if (isEmpty(val)) {
            return "";
        }

        return val.trim();
    }

    public static String[] getTrimmedList(SchemaAccessor accessor, String param)
            throws FunctionException {
        return getList(accessor, param, true);
    }

    public static String[] getList(SchemaAccessor accessor, String param, boolean trim)
            throws FunctionException {
        return getListChecked(accessor, param, trim, false, null);
    }

    /**
     * With trim set, entries that are empty before trimming are dropped, but entries made only of
     * spaces survive and become "". For example, "a,,b" gives [a, b], and "a, ,b" gives [a, "",
     * b]. If every entry is dropped, the method returns null, the same as a missing parameter.
     */
    public static String[] getListChecked(SchemaAccessor accessor, String param, boolean trim, boolean doCheck, Vector input)
            throws FunctionException {
        String val = getStringParam(accessor, param);
        if (isEmpty(val)) {
            return null;
        }

        String[] list = val.split(",");
        if (trim) {
            Vector v = new Vector();
            for (int i = 0; i < list.length; i++) {
                if (!isEmpty(list[i])) {
                    v.add(list[i]);
                }
            }
            if (v.size() == 0) {
                return null;
            }

            list = new String[v.size()];
            v.toArray(list);
        }

        // Every entry is trimmed here whatever the trim flag says. The flag only decides whether
        // empty entries are dropped.
        for (int i = 0; i < list.length; i++) {
            list[i] = list[i].trim();
            if (doCheck) {
                // checkColumnIn lowercases the entry, so the input vector must hold lowercase
                // column names.
                checkColumnIn(list[i], input, param);
            }
        }

        return list;
    }

    public static Hashtable getMap(SchemaAccessor accessor, String pattern) throws FunctionException {
        return getMapChecked(accessor, pattern, false, null);
    }

    public static Hashtable getMapChecked(SchemaAccessor accessor, String pattern, boolean doCheck, Vector input) throws FunctionException {
        String[] keys = accessor.getInputs().findNames(pattern);
        if (keys == null || keys.length <= 0) {
            return null;
        }

        Hashtable map = new Hashtable();

        for (int i = 0; i < keys.length; i++) {
            String name = keys[i];

            if (doCheck) {
                // The substring starts at pattern.length() - 1, which removes the pattern minus
                // its '*'. For "rec:*" (5 characters), the name "rec:City" becomes the key "City".
                checkColumnIn(name.substring(pattern.length() - 1), input, name);
            }

            map.put(name.substring(pattern.length() - 1), accessor.getInput(name));
        }

        return map;
    }

    public static void checkColumn(String columnName, Vector columnList)
            throws FunctionException {
        checkColumnIn(columnName, columnList, null);
    }

    /**
     * The name is lowercased before the lookup, and a null name is looked up as null. The source
     * is appended to the message, so a call through checkColumn prints "null" there.
     */
    public static void checkColumnIn(String columnName, Vector columnList, String source)
            throws FunctionException {
        if (columnName != null) {
            columnName = columnName.toLowerCase();
        }

        if (!columnList.contains(columnName)) {
            throw new ExceptionWrapper("The column name " + columnName + " could not be found in the data. " + source);
        }
    }

    /**
     * Accepts 'c' or 'C' followed by an integer: "c3" gives 3 and "C12" gives 12. There is no
     * range check, so "c-1" gives -1. "cx" or "name" throw, and the message shows the lowercased
     * name with a leading "c" already removed.
     */
    public static int parseColumnIndex(String columnName) throws FunctionException {
        if (!isEmpty(columnName)) {
            columnName = columnName.toLowerCase();
            if (columnName.startsWith("c")) {
                columnName = columnName.substring("c".length());
                try {
                    return parseInt(columnName);
                } catch (Exception te) {
                }
            }
        }
        throw new ExceptionWrapper("The column name " + columnName + " could not be found in the data. ");
    }

    public static RemoteFileAccess getFileService(SchemaAccessor accessor)
            throws FunctionException {
        // If the registered object is not a RemoteFileAccess, the cast throws ClassCastException.
        RemoteFileAccess service = (RemoteFileAccess) accessor.getService(FILE_SERVICE_KEY);
        if (service == null) {
            throw new ExceptionWrapper("The Service '" + FILE_SERVICE_KEY + "' can not be found.");
        }

        return service;
    }

    /**
     * Letters, digits, '-', '_' and ':' are kept, and each run of other characters becomes a
     * single '_'. A ':' that follows a kept character other than '_' is also turned into '_'. A
     * leading ':' is kept. For example, "a b!!c" gives "a_b_c" and ":x:y" gives ":x_y". A literal
     * '_' counts as the last character, so "a_!b" gives "a_b".
     */
    public static String sanitizeName(String input) {
        StringBuffer output = new StringBuffer();
        boolean firstLetter = false;
        char lastChar = '.';
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (!Character.isLetterOrDigit(c) && c != '-' && c != '_' && c != ':') {
                if (lastChar != '_') {
                    output.append('_');
                    lastChar = '_';
                }
            } else if (c == ':' && firstLetter && lastChar != '_') {
                // not allowed to have ':' in the middle
                output.append('_');
                lastChar = '_';
            } else {
                firstLetter = true;
                lastChar = c;
                output.append(c);
            }
        }

        // This is one regex pass over non-overlapping pairs. "a__b" becomes "a_b", but "a___b"
        // becomes "a__b".
        return replaceAllText(output.toString(), "__", "_");
    }

    /**
     * Only the exact lowercase words "comma" and "tab" are accepted, and a missing value means
     * comma. "Tab" or "," throw.
     */
    public static String getSeparator(SchemaAccessor accessor) throws FunctionException {
        String separator = getStringParam(accessor, SEPARATOR);
        if (isEmpty(separator)) {
            separator = "comma";
        }

        if ("comma".equals(separator)) {
            return ",";
        } else if ("tab".equals(separator)) {
            return "\t";
        } else {
            throw new ExceptionWrapper("Invalid operator " + separator);
        }
    }

    /**
     * The separator is always a comma, whatever the operation's separator parameter says.
     */
    public static String quoteIfNeeded(String input) {
        String separator = ",";
        return quoteField(input, separator);
    }

    /**
     * Only the exact text "TRUE" after trimming counts as true. "true", "yes" and a missing input
     * all give false.
     */
    public static boolean getBooleanParam(SchemaAccessor accessor, String param) throws FunctionException {
        String val = getStringParam(accessor, param);
        return "TRUE".equals(val);
    }

    public static boolean isRequireHeader(SchemaAccessor accessor) throws FunctionException {
        return getBooleanParam(accessor, REQUIRE_HEADER);
    }

    // helper method to parse date or number
    private static Object parseValue(String s) {
        try {
            return new Double(Double.parseDouble(s));
        } catch (Exception e) {
        }

        try {
            return DateFormat.getDateInstance().parse(s);
        } catch (Exception e) {
        }

        return s;
    }

    /**
     * Null sorts before any string, and two nulls are equal. Two numeric values compare
     * numerically, so "10" is greater than "9", and two dates compare chronologically. Any other
     * mix compares the original strings. The cache maps each raw string to its parsed form, which
     * can be the string itself, so repeated comparisons during a sort parse each value only once.
     * The caller supplies the cache and owns it.
     */
    public static int compareValues(String v1, String v2, Hashtable cache) {
        int ret = 0;
        if (v1 == null) {
            if (v2 != null) {
                ret = -1;
            }
        } else if (v2 == null) {
            ret = 1;
        } else {
            Object t1 = cache.containsKey(v1) ? cache.get(v1) : parseValue(v1);
            Object t2 = cache.containsKey(v2) ? cache.get(v2) : parseValue(v2);

            if (t1 instanceof Double && t2 instanceof Double) {
                ret = Double.compare(((Double) t1).doubleValue(), ((Double) t2).doubleValue());
            } else if (t1 instanceof Date && t2 instanceof Date) {
                ret = ((Date) t1).compareTo((Date) t2);
            } else {
                ret = v1.compareTo(v2);
            }

            if (!cache.containsKey(v1)) {
                cache.put(v1, t1);
            }
            if (!cache.containsKey(v2)) {
                cache.put(v2, t2);
            }
        }

        return ret;
    }

    /**
     * The field is quoted only when it contains the separator, and any quotes inside are doubled.
     * For example, a,"b" becomes "a,""b""". A field with a quote but no separator is returned
     * unchanged, and an empty field becomes "".
     */
    public static String quoteField(String o, String separator) {
        String s = o;
        if (!StringUtil.isNullOrEmpty(s) && s.indexOf(separator) > -1) {
            StringBuilder buf = new StringBuilder(s.length());
            buf.append("\"");
            for (int j = 0; j < s.length(); j++) {
                if (s.charAt(j) == '\"') {
                    buf.append("\"\"");
                } else {
                    buf.append(s.charAt(j));
                }
            }
            buf.append("\"");
            s = buf.toString();
        } else if ("".equals(s)) {
            s = "\"\"";
        }
        return s;
    }
}
