package QualaRex;

import java.util.Arrays;
import java.util.Vector;

//-------------------------------------------------------------------------------
//  Formats rss output in a report
//-------------------------------------------------------------------------------

public class ConsoleReport implements RecordWriter2 {
    /**
     * Holds text between flushes; writeOutput replaces it with a new buffer after each successful
     * write.
     */
    private StringBuffer output = new StringBuffer(); //The report output buffer
    private String headerText = "";
    private String bodyText = "";
    private int selectedCount = 0;
    private Vector selectedItems = null;
    private int itemCount = 0;
    private int maxWidth = 20;
    /**
     * Zero selects the one-item-per-line layout; writeEnd sets it to 1 for the right-aligned
     * column layout.
     */
    private int rightJustify = 0;

    /**
     * Adds one item to bodyText. In column mode the first item also fixes the column set and
     * builds headerText, and every later row reuses those columns.
     */
    private void appendItem(AttributeItem item) {
        //Build the list of items
        Vector allItemVec = item.searchItems(null, false);
        String[] allItems = new String[allItemVec.size()];
        for (int i = 0; i < allItemVec.size(); i++) {
            allItems[i] = (String) allItemVec.elementAt(i);
        }
        // Sorting gives a stable key order, so the column order chosen from the first item matches
        // the order used for every row.
        Arrays.sort(allItems);
        if (rightJustify == 0) {
            //Output the one-item-per-line format
            bodyText += "\n  ##### Item " + itemCount + "#####\n";
            for (int i = 0; i < allItems.length; i++) {
                String key = allItems[i];
                ColumnDefinition colDef = FileUtil2.parseName(key);
                if (colDef == null)
                    continue;
                bodyText += "\n" + padField(key) + " : " + joinValues(item.lookupValues(key,
                        true));
            }
        } else {
            //Output the column format
            if (selectedItems == null) {
                //
                //Create a list of selected columns
                //
                selectedItems = new Vector();
                for (int i = 0; i < allItems.length; i++) {
                    String key = allItems[i];
                    ColumnDefinition colDef = FileUtil2.parseName(key);
                    // Columns with the "rss" prefix are left out, as are keys that parseName
                    // rejects.
                    if (colDef == null || (colDef.prefix != null && colDef.prefix.equals("rss")))
                        continue; //Skip rss columns
                    //Create a vector of selected items
                    selectedItems.add(key);
                    headerText += padField(colDef.localName);
                    bodyText += padField(joinValues(item.lookupValues(key, true)));
                    selectedCount++;
                }
                // When every column was an rss column, the report falls back to showing all keys
                // so it never prints an empty row.
                if (selectedCount == 0) {
                    //Add the rss columns since no
                    //other columns were selected
                    for (int i = 0; i < allItems.length; i++) {
                        String key = allItems[i];
                        // This loop does not check for null as the loops above do, so it relies on
                        // parseName accepting every key here.
                        ColumnDefinition colDef = FileUtil2.parseName(key);
                        selectedItems.add(key);
                        headerText += padField(colDef.localName);
                        bodyText += padField(joinValues(item.lookupValues(key, true)));
                        selectedCount++;
                    }
                }
            } else {
                //Add row data for each of the selected items
                for (int i = 0; i < selectedItems.size(); i++) {
                    String key = (String) selectedItems.elementAt(i);
                    bodyText += padField(joinValues(item.lookupValues(key, true)));
                }
            }
        }
    }

    //This method appends each result to the existing buffer
    public void process(RequestContext context, AttributeItem e) throws FunctionException {
        //Reset fields
        selectedCount = 0;
        // The count is never reset, so only the very first item in this writer's lifetime writes
        // the header line.
        itemCount++;
        headerText = "";
        bodyText = "";

        appendItem(e);
        if (itemCount == 1) {
            output.append(headerText + "\n");
        }
        //Use line breaks to separate each item of output
        output.append(bodyText + "\n");
        // Each item is flushed right away, so output never holds more than one item.
        writeOutput(context);
    }

    public void writeStart(RequestContext context) throws FunctionException {
        //Flush the output
        writeOutput(context);
    }

    private void writeOutput(RequestContext context) throws FunctionException {
        try {
            // The output buffer is replaced only after a successful write. If the write fails, its
            // text stays and is sent again with the next flush.
            byte[] outputBytes = StringCodec2.encode(output.toString());
            if (context.outputStream != null) {
                context.outputStream.write(outputBytes);
                context.outputStream.flush();
            }
            output = new StringBuffer();
        } catch (Exception e) {
            throw new FunctionException("rsb:console_repsonse",
                    "Unable to write to the console." +
            "The write failed because of the following error." + ErrorUtil.describe(e));
        }
    }

    /**
     * A single value is returned unescaped. With several values, each has its commas escaped with
     * '/' before the values are joined with commas. Null gives "".
     */
    private String joinValues(Vector values) {
        String joinedValues = "";
        if (values != null) {
            if (values.size() == 1) {
                joinedValues = (String) values.elementAt(0);
            } else {
                for (int i = 0; i < values.size(); i++) {
                    if (i != 0)
                        joinedValues += ',';
                    joinedValues += FileUtil2.escapeChars((String) values.elementAt(i),
                            new char[] { ',' }, '/');
                }
            }
        }
        return joinedValues;
    }

    /**
     * The result is always exactly maxWidth characters. For example, with maxWidth 20, a
     * 25-character value becomes its first 14 characters plus " ...", which is 18 characters, then
     * padded to 20.
     */
    private String padField(String input) {
        //Truncate the value if it does not fit in the column
        if (input.length() > maxWidth - 1) {
            input = input.substring(0, maxWidth - 6) + " ...";
        }
        //Right justify or left justify the
        //String
        while (maxWidth - input.length() > 0) {
            if (rightJustify == 0)
                input += " ";
            else
                input = " " + input;
        }
        return input;
    }

    public void writeError(RequestContext context, FunctionException e) throws FunctionException {
        //Errors are not written here; they are rethrown to the caller
        throw e;
    }

    /**
     * The responder calls this before the first item (see RecordWriter2), so the options set the
     * layout of every row. A width that parses to 0 keeps the current width, and the width never
     * goes below 10.
     */
    public void writeEnd(RequestContext context) throws FunctionException {
        if (context.options.rightAligned) {
            rightJustify = 1;
        }
        String maxWidthString = context.options.columnWidth;
        if (maxWidthString != null) {
            int maxWidthInt = FileUtil2.parseIntSafe(maxWidthString);
            if (maxWidthInt != 0) {
                maxWidth = maxWidthInt;
            }
            //Lower limit
            if (maxWidth < 10)
                maxWidth = 10;
        }
    }
}
