/*
 * Reads and writes accessor values as flat XML. read parses the whole input with InfoParser, which
 * calls back into this object. onResponse counts each element name and stores its attributes,
 * onHeader appends text to the shared output buffer, and onRequest saves that text under
 * name#count, e.g. "row#2". write emits one element per request value inside the root tag. Errors
 * raised in callbacks are held in lastError and rethrown by read after parsing; reset creates the
 * buffer and count table these paths need.
 */
package QualaRex;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Hashtable;
import java.util.Vector;

class XmlDataWriter extends FormatBase implements OfxRequestListener {

    //|-----------------------------------------------------------------------
    //| Member Variables
    //|-----------------------------------------------------------------------
    protected StringBuffer output;
    /**
     * Set by parser callbacks instead of throwing; read checks it after parse returns.
     */
    private Exception lastError;
    InfoParser parser;
    /**
     * Maps an element name to how many times it has opened so far, giving the #n suffix for stored
     * values and attributes.
     */
    private Hashtable nameCounts;

    //|-----------------------------------------------------------------------
    //| Methods - FormatBase implementation
    //|-----------------------------------------------------------------------

    //|--------------------------------------------
    //| Name: reset
    //| Params: none
    //| Returns: void
    //| Description: clears the output, the last error, the parser and the tag counts.
    //|--------------------------------------------
    @Override
    public void reset() {
        output = new StringBuffer();
        lastError = null;
        parser = null;
        nameCounts = new Hashtable();
    }

    //|--------------------------------------------
    //| Name: read
    //| Params: reader - input reader
    //| Returns: void
    //| Description: Reads all text from the reader and parses it into
    //|              the accessor's values.
    //|--------------------------------------------
    @Override
    public void read(InputStreamReader reader) throws FunctionException {

        ensureNode(); // ensure node
        // The callbacks read parser.getAttributes, so parser must be assigned before parse runs.
        parser = new InfoParser(this, new Object());
        parser.setValidating(false);
        parser.setNamespaceAware(false);
        char[] buf = new char[1024];
        StringBuffer total = new StringBuffer();
        int bytesRead = 0;

        try {
            // The whole input is read into memory in 1024-char chunks before parsing; a read
            // failure gets a fixed message.
            while ((bytesRead = reader.read(buf, 0, buf.length)) > 0)
                total.append(buf, 0, bytesRead);
        } catch (Exception e) {
            throw new FunctionException("rsb:read", "Unable to read from the file.");
        }

        parser.parse(total.toString());

        // Callback errors do not stop parsing; they surface here, and commit runs only when none
        // occurred.
        if (lastError != null)
            throw new FunctionException("rsb:read", lastError.getMessage());

        getAccessor().commit();
    }

    //|--------------------------------------------
    //| Name: write
    //| Params: writer - output writer
    //| Returns: void
    //| Description: Writes the accessor's values as XML elements inside
    //|              the root tag.
    //|--------------------------------------------
    @Override
    public void write(OutputStreamWriter writer) throws FunctionException {
        ensureNode(); // ensure node

        ColumnMetadata xSchema = getAccessor().getRequest();

        try {
            String prefix = xSchema.getValue("prefix");
            String[] columns = new String[0];

            // A prefix without a colon gets ":*" appended, so "ns" selects names matching "ns:*";
            // with no prefix, every name is written.
            if (prefix != null && !prefix.equals("")) {
                if (prefix.indexOf(':') == -1)
                    prefix += ":*";

                columns = xSchema.findNames(prefix);
            } else
                columns = xSchema.getNames();

            StringBuffer buffer = new StringBuffer();

            // As tags are written, the output buffer collects a parallel table of rows and cells,
            // while the XML elements go to the separate buffer that is sent to the writer.
            output.append("<table>");

            for (int i = 0; i < columns.length; i++) {
                String column = columns[i];
                String value = "";
                output.append("<tr>");
                int count = xSchema.getCount(column);

                // Repeated values are addressed as name#1 to name#count and each becomes its own
                // element; a single value uses the bare name.
                if (count > 1) {
                    for (int j = 0; j < count; j++) {
                        String name = column + "#" + (j + 1);
                        writeTag(buffer, name, xSchema.getValue(name));
                    }
                } else
                    writeTag(buffer, column, xSchema.getValue(column));
                output.append("</tr>");
            }

            output.append("</table>");
            // Writes the root open tag, the header hook, the buffered elements, then the close
            // tag; any failure becomes a fixed "Unable to write to file." error.
            writer.write("<" + getRootTag() + ">");
            writeHeader(writer);
            writer.write(buffer.toString());
            writer.write("</" + getRootTag() + ">");
        } catch (Exception e) {
            throw new FunctionException("rsb:write", "Unable to write to file.");
        }

    }

    //|-----------------------------------------------------------------------
    //| Methods - Protected XmlDataWriter
    //|-----------------------------------------------------------------------
    protected void writeTag(StringBuffer buffer, String name, String value) throws IOException {
        output.append("<td>" + name + "</td>");
        output.append("<td>" + value + "</td>");

        // Table cells are added even for names that are then skipped.
        if (shouldSkipTag(name)) return;

        // For the element name, '@' becomes '_', anything from '#' on is dropped, and a leading
        // prefix plus colon is removed; with prefix "ns", "ns:item@id#2" becomes "item_id".
        String tagName = name.replace('@', '_');
        int index = tagName.indexOf('#');

        if (index > -1)
            tagName = tagName.substring(0, index);

        if (tagName.startsWith(getPrefix() + ":"))
            tagName = tagName.substring(getPrefix().length() + 1);

        buffer.append("<" + tagName + ">");
        buffer.append(escape(value));
        buffer.append("</" + tagName + ">");
    }

    /**
     * Called once, right after the root open tag; writes nothing by default.
     */
    protected void writeHeader(OutputStreamWriter writer) throws FunctionException, IOException {
    }

    /**
     * Returning true keeps a name out of the XML buffer but not out of the table cells.
     */
    protected boolean shouldSkipTag(String tagName) {
        return false;
    }

    /**
     * Prefix stripped from element names in writeTag; empty by default.
     */
    protected String getPrefix() {
        return "";
    }

    /**
     * Escapes the &<>'" characters
     */
    protected static String escape(String input) {
        if (input == null) {
            return null;
        }
        // The buffer is created only at the first special character, so a string without any is
        // returned as the same instance; "a<b" gives "a&lt;b".
        StringBuffer buffer = null;
        int n = input.length(), j = 0;
        while (true) {
            int i = indexOfAny(input, SPECIAL_CHARS, j);
            if (i == -1) {
                if (buffer == null) {
                    return input;
                }
                buffer.append(input.toCharArray(), j, n - j);
                return buffer.toString();
            }
            if (buffer == null) {
                buffer = new StringBuffer();
            }
            buffer.append(input.toCharArray(), j, i - j);
            buffer.append(escapeChar(input.charAt(i)));
            // Scanning resumes just after the escaped character.
            j = i + 1;
        }
    }

    /**
     * Converts escaped characters to normal format
     */
    protected static String unescape(String input) {
        if (input == null) {
            return null;
        }
        // Each '&' goes to unescapeEntity, which reports through len where scanning resumes;
        // "&lt;x" gives "<x", while "&foo;" stays as it is.
        StringBuffer buffer = null;
        int n = input.length(), j = 0;
        while (true) {
            int i = input.indexOf('&', j);
            if (i == -1) {
                if (buffer == null) {
                    return input;
                }
                buffer.append(input.toCharArray(), j, n - j);
                return buffer.toString();
            }
            if (buffer == null) {
                buffer = new StringBuffer();
            }
            buffer.append(input.toCharArray(), j, i - j);
            int[] len = new int[1];
            buffer.append(unescapeEntity(input, i, len));
            j = len[0];
        }
    }

    private static String escapeChar(char ch) {
        // ESCAPES holds character and entity pairs, with keys at even indexes and replacements at
        // odd ones; a character not in the table comes back unchanged.
        int n = ESCAPES.length;
        for (int i = 0; i < n; i += 2) {
            String keyword = ESCAPES[i];
            String escapeString = ESCAPES[i + 1];
            if (keyword.charAt(0) == ch) {
                return escapeString;
            }
        }
        return new String(new char[]{ch});
    }

    private static String unescapeEntity(String input, int position, int[] len) {
        int n = input.length() - position;
        // Entities are tried in table order, and "&amp;" matches only itself, so the order of
        // entries does not change the result.
        for (int i = 0; i < ESCAPES.length; i += 2) {
            String keyword = ESCAPES[i];
            String escapeString = ESCAPES[i + 1];
            int m = escapeString.length();
            // Entities longer than the remaining text are skipped before matching.
            if (m <= n) {
                if (escapeString.regionMatches(0, input, position, m)) {
                    len[0] = position + escapeString.length();
                    return keyword;
                }
            }
        }
        // When no entity matches, the '&' itself is returned and scanning moves one character on.
        len[0] = position + 1;
        char ch = input.charAt(position);
        return new String(new char[]{ch});
    }

    /**
     * Root element wrapped around the written values.
     */
    protected String getRootTag() {
        return "rsb:item";
    }

    //|---------------------------------------------------
    //| Name: indexOfAny
    //| Parameters:
    //|     input - A sequence of Unicode characters.
    //|     searchTerms - An array of Unicode characters.
    //|     begin - The search starting position.
    //| Return value:
    //|     If searchTerms is found, its start position
    //|     Otherwise, -1.
    //| Description: Searches input, starting at begin,
    //| for any of the Unicode characters in the searchTerms.
    //| If one or more of the characters in searchTerms are found,
    //| the position of the found character is returned.
    //|---------------------------------------------------
    private static int indexOfAny(String input, char[] searchTerms, int begin) {
        if (input == null || input.equals("")) {
            return -1;
        }
        if (searchTerms == null) {
            return -1;
        }
        int n = input.length();
        // A begin past the end is clamped, so the search finds nothing.
        if (begin > n) {
            begin = n;
        }
        int m = n - 1;
        int l = searchTerms.length;
        int k = l - 1;
        for (int i = begin; i < n; i++) {
            char ch = input.charAt(i);
            for (int j = 0; j < l; j++) {
                char term = searchTerms[j];
                if (term == ch) {
                    // A match returns at once unless it is a high surrogate that is neither the
                    // last input character nor the last search term; then the next term must also
                    // equal the next character. SPECIAL_CHARS holds no surrogates, so its matches
                    // return immediately.
                    if ((i >= m) || (j >= k) || (ch < IN_HIGH_SURROGATE_RANGE_MIN) || (ch > IN_HIGH_SURROGATE_RANGE_MAX)) {
                        return i;
                    }
                    char nextTerm = searchTerms[j + 1];
                    char nextCh = input.charAt(i + 1);
                    if (nextTerm == nextCh) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    public void onHeader(String header) {
        try {
            // Appends to the buffer that onResponse creates for the current element and that
            // onRequest later stores.
            output.append(header);
        } catch (Exception e) {
            lastError = e;
        }
    }

    public void onFooter(String footer) {
    }

    //|--------------------------------------------------
    //| Stores the collected text of the closed element
    //| under its name and occurrence count
    //|--------------------------------------------------
    public void onRequest(String request, String prefix, String name, boolean template) {
        SchemaAccessor xSchema = getAccessor();

        try {
            // Text is stored only for an element counted by onResponse while a buffer is present,
            // unescaped first; "x&amp;y" in the first "a" element is stored as "a#1" = "x&y".
            Integer count = (Integer) nameCounts.get(name);
            if (output != null && count != null)
                xSchema.setValue(name + "#" + count.intValue(), unescape(output.toString()));

            output = null;
        } catch (Exception e) {
            lastError = e;
        }
    }

    public void onError(String error) {
    }

    public void onLog(int logCode, String message) {
    }

    public void onEvent(String eventName, String[] parameters) {
    }

    public void onWarning(String warning) {
    }

    public void onDebug(String debug) {
    }

    public void onInfo(String info) {
    }

    public void onProperty(String name, String value) {
    }

    //|--------------------------------------------------
    //| Counts the opened element and stores its attributes
    //|--------------------------------------------------
    public void onResponse(String response, String prefix, String name, boolean template) {
        SchemaAccessor xSchema = getAccessor();
        // A fresh buffer for each opened element keeps text from running across elements.
        output = new StringBuffer();

        try {
            // A "starttag" element, compared case-insensitively, is not counted; it only sets the
            // current item's filter to "*".
            if (name.toLowerCase().equals("starttag")) {
                xSchema.getCurrentItem().setFilter("*");
            } else {
                int count;

                // Counts start at 1 and grow by one for each repeat of the name.
                if (!nameCounts.containsKey(name)) {
                    count = 1;
                    nameCounts.put(name, new Integer(1));
                } else {
                    count = (((Integer) nameCounts.get(name)).intValue()) + 1;
                    nameCounts.remove(name);
                    nameCounts.put(name, new Integer(count));
                }

                Vector attributes = parser.getAttributes();
                XmlAttributeNode node;
                String path;
                String attr;

                if (attributes.size() > 0) {
                    for (int i = 0; i < attributes.size(); i++) {
                        node = (XmlAttributeNode) attributes.get(i);
                        attr = node.getName();
                        String value = node.getValue();
                        // Attributes are stored as name_attr#count, so id="7" on the second "row"
                        // becomes "row_id#2" = "7"; errors in this method are dropped.
                        path = name + "_" + attr + "#" + count;
                        xSchema.setValue(path, value);
                    }
                }
            }

        } catch (Exception e) {
        }
    }

    public void onAttribute(String key, String value) {
    }


    /**
     * The keys here must match SPECIAL_CHARS, because escape finds characters through
     * SPECIAL_CHARS and replaces them through this table.
     */
    private static String[] ESCAPES = new String[]{"<", "&lt;", ">", "&gt;", "\"", "&quot;",
            "'", "&apos;", "&", "&amp;"};
    private static char[] SPECIAL_CHARS = {'<', '>', '"', '\'', '&'};
    /**
     * The UTF-16 high-surrogate range, which indexOfAny uses to match surrogate pairs.
     */
    private static final int IN_HIGH_SURROGATE_RANGE_MIN = 0xd800;
    private static final int IN_HIGH_SURROGATE_RANGE_MAX = 0xdbff;
}
