/*
 * Writes records as comma- or tab-delimited text to the request output, one row per `process`
 * call, with a header row built when the first record is written. `writeEnd` reads the trace and
 * request parameters to pick the delimiter, the attachment file name, the rss-column exclusion and
 * the requested column list. `writeRow` reads those fields each time it runs, so a change made by
 * `writeEnd` only affects rows written after it. Each row or error row goes into `buffer`, and
 * `flushBuffer` then encodes it with `StringCodec2`, writes it to `context.output` and starts an
 * empty buffer.
 */
package QualaRex;

import java.util.Vector;

public class DelimitedTextWriter implements RecordWriter2 {

  public static final String MIME_TSV_TYPE = "text/tsv";
  public static final String MIME_EXCEL_TYPE = "application/vnd.ms-excel";

  private char delimiter = ',';
  private StringBuffer buffer = new StringBuffer();
  private boolean excludeRss = false;
  private String headerLine = "";
  /**
   * Fixed by the first `writeRow` call; later records are written with these columns only.
   */
  private Vector columns = null;
  private String lineSeparator = "\r\n";
  private int rowCount = 0;
  private Vector requestedColumns;

  /**
   * The first call builds the header and fixes the column list. It uses the requested columns if
   * set, otherwise the names this first item reports. Names that `FileUtil2.parseName` rejects are
   * skipped, and so are rss-prefixed names when `excludeRss` is true. Each cell holds the item's
   * values for one column, joined by spaces and escaped.
   */
  private void writeRow(AttributeItem item) {
    // write a header row
    if (columns == null) {
      columns = new Vector();
      boolean firstOut = true;
      if (requestedColumns == null) {
        requestedColumns = item.searchItems((String)null, false);
      }
      if (requestedColumns.size() > 0) {
        // use the order defined in columnnames
        for (int i = 0; i < requestedColumns.size(); i++) {
          String col = (String)requestedColumns.elementAt(i);
          ColumnDefinition colItem = FileUtil2.parseName(col);
          // just an extra safety check to make sure no rss columns are returned when excludeRss is true
          if (colItem == null || colItem.prefix != null 
                  && colItem.prefix.equals("rss") 
                  && excludeRss) {
            continue;
          }
          if (!firstOut) { 
            headerLine += delimiter; 
          } 
          else {
            firstOut = false;
          }
          columns.add(col);
          headerLine += escapeField(colItem.name);
        }	
      }	
      // Appended even when no column survived, which gives an empty first line.
      buffer.append(headerLine);
      buffer.append(lineSeparator);
    }

    for (int i = 0; i < columns.size(); i++) {
      if (i != 0) {
        buffer.append(delimiter);
      }
      String searchItem = (String)columns.elementAt(i);
      buffer.append(escapeField(joinValues(item.lookupValues(searchItem,true))));
    }
  }

  /**
   * Quotes the field when it contains the delimiter or a double quote, doubles every quote and
   * drops CR and LF characters. With a comma delimiter, a"b,c becomes "a""b,c". Text whose only
   * special characters are line breaks is not quoted, because they are removed.
   */
  private String escapeField(String s) {
    String ret = "";
    boolean delimFound = false;
    boolean quoteFound = false;
    if (s.indexOf(delimiter) != -1) { delimFound=true; }
    if (s.indexOf('"') != -1) { quoteFound = true; }

    if (delimFound || quoteFound) {
      ret += "\"";
    }
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '"') {
        ret += "\"\"";
      }
      else if (c != '\r' && c != '\n') {
        ret += c;
      }
    }
    if (delimFound || quoteFound) {
      ret += "\"";
    }

    return ret;
  }

  /**
   * The separator goes before every row but the first, so the output has no trailing line break;
   * the header's own separator is added inside `writeRow`.
   */
  public void process(RequestContext context, AttributeItem item) throws FunctionException {
    if (rowCount != 0) {
      buffer.append(lineSeparator);
    }
    writeRow(item);
    rowCount++;
    flushBuffer(context);
  }

  public void writeStart(RequestContext context) throws FunctionException {
  }


  /**
   * `buffer` is replaced even when `output` is null, so text written without an output stream is
   * dropped. Any write failure becomes a `FunctionException` carrying the described cause.
   */
  private void flushBuffer(RequestContext context) throws FunctionException {
    try {
      byte[] data = StringCodec2.toBytes(buffer.toString());
      if (context.output != null) {
        context.output.write(data);
        context.output.flush();
      }
      buffer = new StringBuffer();
    } 
    catch (Exception ex) {
      throw new FunctionException("rsb:console_repsonse", "Unable to write csv/tsv to the response." +
          "The write failed because of the following error." + ErrorUtil.describe(ex));
    }
  }

  /**
   * A null or empty vector gives an empty string, and one value is returned unchanged. Several
   * values are joined by single spaces, so [a, b, c] gives "a b c".
   */
  private String joinValues(Vector val) {
    String ret = "";
    if (val != null) {
      if (val.size() == 1) {
        ret = (String)val.elementAt(0);
      }
      else {
        for (int i = 0; i < val.size(); i++) {
          if (i != 0) ret += " ";
          ret += (String)val.elementAt(i);
        }
      }
    }
    return ret;
  }

  /**
   * Writes the code and message as a two-field row. `rowCount` is not incremented, so an error
   * written first is not followed by a separator before the next row.
   */
  public void writeError(RequestContext context, FunctionException ex) throws FunctionException {
    if (rowCount != 0) buffer.append(lineSeparator);
    buffer.append(escapeField("rsb:ecode:: " + ex.getCode()));
    buffer.append(delimiter);
    buffer.append(escapeField("rsb:emessage:: " + ex.getMessage()));
    flushBuffer(context);
  }

  /**
   * A trace format of exactly "csv" selects a comma; any other format selects a tab. The
   * attachment name comes from the trace's filename entry, else from the feed's rss:title plus the
   * extension, else export.csv or export.tsv.
   */
  public void writeEnd(RequestContext context) throws FunctionException {
    String tracePart = context.trace.format;
    if (FileUtil2.traceContains("ex_non_rss", context.trace)) {
      excludeRss = true;
    }
    String filename = null;
    String rssTitle = null;
    if (FileUtil2.traceContains("filename", context.trace)) {
      String name = context.trace.value;
      // Skips the 8 letters of "filename" plus the one character after them. For a trace value
      // "filename=data.csv\tmode" this yields "data.csv", ending at the next tab or at the end of
      // the string.
      int pos1 = name.indexOf("filename") + 9;
      int pos2 = name.indexOf('\t', pos1);
      if (pos2 > pos1) {
        filename = name.substring(pos1, pos2);
      }
      else {
        filename = name.substring(pos1);
      }
    }
    else {
      rssTitle = context.getFeedItem().getAttribute("rss:title");
    }	

    if (tracePart.equals("csv")) {
      String attachmentName = "export.csv";
      if (filename != null) {
        attachmentName = filename;
      }
      else if (rssTitle != null) {
        attachmentName = rssTitle + ".csv";
      }
      // The `Content-Disposition` header is set only if an `_httpheaders` item exists.
      if (context.getItem("_httpheaders") != null) {
        context.getItem("_httpheaders").setAttribute("Content-Disposition", "attachment; filename=" + attachmentName);
      }

      delimiter = ',';
    }
    else {
      String attachmentName = "export.tsv";
      if (filename != null) {
        attachmentName = filename;
      }
      else if (rssTitle != null) {
        attachmentName = rssTitle + ".tsv";
      }
      if (context.getItem("_httpheaders") != null) {
        context.getItem("_httpheaders").setAttribute("Content-Disposition", "attachment; filename=" + attachmentName);
      }

      delimiter = '\t';
    }
    // Comma-separated names are lower-cased. They take effect only if the header has not been
    // written yet.
    String names = context.getParams().getAttribute("prov:columnnames");
    if (!StringUtil.isNullOrEmpty(names)) {
      requestedColumns = new Vector();
      String[] split = StringUtil.splitByChar(names, true, ',');

      for (String name : split) {
        requestedColumns.add(name.toLowerCase());
      }
    }
  }
}
