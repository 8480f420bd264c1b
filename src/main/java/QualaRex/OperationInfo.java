/*
 * Describes one service operation as lists of input, output and data-attribute definitions, plus
 * parallel lists of namespace prefixes and URIs, and turns that description into documents and
 * checked request packages. The lists are filled from an item's info:* keys by the AttributeItem
 * constructor, or by parseString and loadFromFile; those two run an InfoParser that calls
 * onRequest once per element, and onRequest reads the parser's current element. writeResponse
 * renders the description in a format picked by the request. buildInfoItem and buildResultItem
 * check request input against the definitions through applyInputs and fill the meta item. A
 * non-empty data-attribute list switches several methods to a data-table view that leaves out
 * inputs, outputs or namespaces, and saveInfo and toInfoXml write the description back out as item
 * values or XML.
 */
package QualaRex;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Implements the request listener so that InfoParser can hand each parsed element back to this
 * object; onRequest is the only callback with a body.
 */
public class OperationInfo implements OfxRequestListener {
  /**
   * Mode values compared in writeResponse; mode starts at SUMMARY, which writes a summary row and
   * then every section. INPUTS_ONLY and DATA_ONLY both equal 1, so they select the same branch.
   * OUTPUTS and NAMESPACES narrow the output to their section, though data-attribute rows are
   * written in every mode.
   */
  public static int SUMMARY = 0;
  public static int INPUTS_ONLY = 1;
  public static int DATA_ONLY = 1;

  public static int NAMESPACES = 3;
  public static int OUTPUTS = 2;

  /**
   * Glob that writeResponse matches case-insensitively against data-attribute, input and output
   * names; the default * admits every name, and namespace rows are not filtered at all.
   */
  String filter = "*";

  /**
   * Definition lists of MethodDefinition entries, one per declared input, output or data
   * attribute, in declaration order; parseString and loadFromFile replace all three before
   * parsing.
   */
  Vector inputs = null;
  Vector outputs = null;
  Vector attributes = null;

  /**
   * Parallel lists: the prefix at index i belongs to the URI at the same index. Within this class
   * onRequest appends to them in pairs, and neither parse method clears them.
   */
  Vector namespacePrefixes = null;
  Vector namespaceUris = null;

  /**
   * Operation title; getDisplayName prefers it only for the generic name tested there, and
   * writeResponse and the build methods fall back to the display name when it is empty.
   */
  public String title = "";
  String link = "";

  String name = "";
  String keywords = "";
  /**
   * First namespace prefix, recorded by buildResultItem; it stays empty until that method runs on
   * an operation that declares a namespace.
   */
  String rootPrefix = "";

  String description = "";
  String style = "";
  /**
   * treatAs and url stay null unless the info element supplies them, and writeResponse then passes
   * null through to the meta and output items.
   */
  String treatAs = null;
  String url = null;
  String methods = "";

  String properties = "";

  int mode = SUMMARY;
  /**
   * Set from the info element's strict attribute; only the text true, in any case, makes it true.
   */
  boolean strict = false;

  /**
   * When true, writeResponse replaces the description with the META_NOTES sentences joined by
   * spaces.
   */
  public boolean showMeta = false;
  private static String[] META_NOTES = new String[] {
    "This service does not define any meta-information (see the keyword rsb:info in RSBScript guide).",
    "Please encourage the administrator of this service to describe the API of this service.",
    "Simple meta-information not only clarifies the usage but also facilitates calling the service using software tools."
  };

  /**
   * Assigned by parseString and loadFromFile before parsing starts; onRequest reads its current
   * element, so that callback depends on this field being set first.
   */
  private InfoParser parser = null;

  /**
   * Starts an empty description carrying only the operation name; the lists are filled later by
   * parseString or loadFromFile.
   */
  public OperationInfo(String opName) {
    inputs = new Vector();
    outputs = new Vector();
    attributes = new Vector();
    namespacePrefixes = new Vector();
    namespaceUris = new Vector();
    name = opName;
  }

  /**
   * Rebuilds a description from an item's info:operation keys, the same four operation-level keys
   * saveInfo writes. The name is mandatory, and without it FunctionException is raised; title,
   * description and methods default to empty text. Inputs, outputs and data attributes are then
   * loaded section by section.
   */
  public OperationInfo(AttributeItem item) throws FunctionException {
    inputs = new Vector();
    outputs = new Vector();
    attributes = new Vector();
    namespacePrefixes = new Vector();
    namespaceUris = new Vector();

    name = item.getFirstValue("info:operation", false);
    title = item.getFirstValue("info:operation@title", false);
    description = item.getFirstValue("info:operation@description", false);
    methods = item.getFirstValue("info:operation@methods", false);

    if (name == null) {
      throw new FunctionException("info", "Info was not found in the item specified.");
    }

    if (title == null) {
      title = "";
    }
    if (description == null) {
      description = "";
    }
    if (methods == null) {
      methods = "";
    }

    loadSection(item, "input");
    loadSection(item, "output");
    loadSection(item, "attr");
  }

  /**
   * Returns the title in place of the name only when the name is the generic literal tested here
   * and the title is non-empty. With that generic name and title Orders the result is Orders,
   * while the name getOrders gives getOrders whatever the title.
   */
  private String getDisplayName() {
    if (!FileUtil2.isEmpty(title) && name.equals("RSBOperation")){
      return title;
    }
    return name;
  }

  /**
   * Loads one section from item values laid out as parallel lists: key info:<section> holds the
   * names, and each key info:<section>@<field> holds that field for the entry at the same index.
   * One MethodDefinition per name is appended to the section's list, and entries beyond the end of
   * a shorter field list keep their MethodDefinition defaults.
   */
  private void loadSection(AttributeItem item, String section) throws FunctionException {
    Vector names = null;
    Vector all;
    String key = "info:input";
    Vector descriptions;

    // section selects both the key prefix and the list to append to; any other value raises an
    // internal-error FunctionException before anything is read.
    if (section.equals("input")) {
      key = "info:input";
      all = inputs;
    } else if (section.equals("output")) {
      key = "info:output";
      all = outputs;
    } else if (section.equals("attr")) {
      key = "info:attr";
      all = attributes;
    } else {
      throw new FunctionException("internal_error", "Invalid Attr type specified in Info.");
    }

    names = item.lookupValues(key, false);

    descriptions = item.lookupValues(key + "@description", false);

    Vector defaults = item.lookupValues(key + "@default", false);
    Vector nullDefaults = item.lookupValues(key + "@nulldefault", false);
    Vector allowedValues = item.lookupValues(key + "@value", false);
    Vector sources = item.lookupValues(key + "@source", false);
    Vector styles = item.lookupValues(key + "@style", false);
    Vector groups = item.lookupValues(key + "@group", false);
    Vector dataTypes = item.lookupValues(key + "@datatype", false);
    Vector others = item.lookupValues(key + "@other", false);
    Vector aliases = item.lookupValues(key + "@alias", false);

    Vector requiredFlags = item.lookupValues(key + "@required", false);
    // The names list drives the loop, so each field list is consulted only up to the number of
    // names.
    for (int i = 0; i < names.size(); i++) {
      MethodDefinition mDef = new MethodDefinition();

      mDef.name = (String) names.elementAt(i);

      if (descriptions != null && descriptions.size() > i) {
        mDef.description = (String) descriptions.elementAt(i);
      }
      if (defaults != null && defaults.size() > i) {
        mDef.defaultValue = (String) defaults.elementAt(i);
      }
      // Applied after the default so that nulldefault true can clear it: default "" with
      // nulldefault true ends as null, which keeps an absent default apart from an empty one, and
      // any other text leaves the default as copied.
      if (nullDefaults != null && nullDefaults.size() > i) {
        mDef.defaultValue = ((String) nullDefaults.elementAt(i)).equals("true") ? null : mDef.defaultValue;
      }
      if (sources != null && sources.size() > i) {
        mDef.source = (String) sources.elementAt(i);
      }
      if (styles != null && styles.size() > i) {
        mDef.style = (String) styles.elementAt(i);
      }
      if (groups != null && groups.size() > i) {
        mDef.group = (String) groups.elementAt(i);
      }
      if (dataTypes != null && dataTypes.size() > i) {
        mDef.dataType = (String) dataTypes.elementAt(i);
      }
      if (others != null && others.size() > i) {
        mDef.other = (String) others.elementAt(i);
      }
      if (aliases != null && aliases.size() > i) {
        mDef.alias = (String) aliases.elementAt(i);
      }
      if (requiredFlags != null && requiredFlags.size() > i) {
        // Only the text true, in any case, marks the entry required; other text leaves it false.
        mDef.required = ((String) requiredFlags.elementAt(i)).toLowerCase().equals("true");
      }
      if (allowedValues != null && allowedValues.size() > i) {
        // Allowed values arrive as one string split on commas by FileUtil2.splitTokens, and each
        // token is then trimmed in place, so a token " mid " is stored as mid.
        mDef.values = FileUtil2.splitTokens((String) allowedValues.elementAt(i), ",");
        int k = 0;
        while (k < mDef.values.size()) {
          String val = (String) mDef.values.elementAt(k);
          mDef.values.setElementAt(val.trim(), k);
          k++;
        }
      }

      all.add(mDef);
    }
  }

  /**
   * Builds one spreadsheet row of two string cells, label then value, each passed through
   * FileUtil2.escapeXml before insertion.
   */
  private StringBuffer rowXml(String label, String value) {
    StringBuffer buf = new StringBuffer();

    buf.append("\n   <Row ss:AutoFitHeight='0'>");
    buf.append("\n    <Cell><Data ss:Type='String'>" + FileUtil2.escapeXml(label) + "</Data></Cell>");
    buf.append("\n    <Cell><Data ss:Type='String'>" + FileUtil2.escapeXml(value) + "</Data></Cell>");
    buf.append("\n   </Row>");
    return buf;
  }

  /**
   * Plain-text usage listing for the infocon format: a name, description and methods header, then
   * either the input and output sections or, when data attributes exist, only those. Each entry is
   * rendered by formatAttribute.
   */
  private String buildUsageInfo() {
    String result = "";

    boolean foundOptional = false;
    boolean foundRequired = false;
    String requiredList = "";
    String optionalList = "";

    result += "\n\n Usage Info \n";
    result += "-------------\n\n";

    result += " " + label("Name") + getDisplayName() + "\n";
    result += " " + label("Description") + description + "\n";
    result += " " + label("Methods") + methods + "\n";

    // Inputs are split into required and optional lists in one pass, and each heading is printed
    // only when its list got at least one entry; outputs then get a heading before the first one.
    if (attributes.size() == 0) {
      for (int i = 0; i < inputs.size(); i++) {
        MethodDefinition mDef = (MethodDefinition) inputs.elementAt(i);

        if (!mDef.required) {
          foundOptional = true;
          optionalList += formatAttribute(mDef);
        } else {
          foundRequired = true;
          requiredList += formatAttribute(mDef);
        }
      }

      if (foundRequired) {
        result += "\n Required Input Attributes ";
        result += "\n---------------------------\n\n";
        result += requiredList;
      }

      if (foundOptional) {
        result += "\n Optional Input Attributes ";
        result += "\n---------------------------\n\n";
        result += optionalList;
      }

      for (int i = 0; i < outputs.size(); i++) {
        if (i == 0) {
          result += "\n Output Attributes ";
          result += "\n-------------------\n\n";
        }
        MethodDefinition mDef = (MethodDefinition) outputs.elementAt(i);
        result += formatAttribute(mDef);
      }
    } else {
      // With data attributes present, inputs and outputs are not listed at all.
      for (int i = 0; i < attributes.size(); i++) {
        if (i == 0) {
          result += "\n Data Attributes ";
          result += "\n-------------------\n\n";
        }
        MethodDefinition mDef = (MethodDefinition) attributes.elementAt(i);
        result += formatAttribute(mDef);
      }
    }

    return result;
  }

  /**
   * Builds a spreadsheet XML workbook whose web query posts the operation's parameters back to the
   * server and places the result in a named range. names and values are parallel lists of
   * parameter rows, gathered first from the current request and then from declared inputs. Each
   * row's 1-based position ties together its placeholder in the post string, its query parameter
   * name and the cell that parameter reads.
   */
  private String buildExcelXml(AttributeItem item, String fmt) {
    Vector names = new Vector();
    Vector values = new Vector();
    // The result range is one column per declared output, or 10 columns when no outputs are
    // declared.
    int width = outputs.size();
    if (width == 0) {
      width = 10;
    }

    // fmt comes from writeResponse as @html or @html-x, so the query fetches an HTML rendering of
    // this operation from the server root.
    String url = FileUtil2.getServerRootUrl() + "?" + fmt;
    String post = "";
    boolean isFirst = true;

    // Every value of a request attribute gets its own row, and the query placeholder is numbered
    // by that row's position among all parameter rows.
    Vector requestNames = item.findValues("*");
    for (int i = 0; i < requestNames.size(); i++) {
      String name = (String) requestNames.elementAt(i);
      // Names starting with @ are skipped and produce no parameter rows.
      if (name.startsWith("@")) {
        continue;
      }
      Vector itemValues = item.lookupValues(name, true);
      for (int j = 0; j < itemValues.size(); j++) {
        names.add(name);
        values.add((String) itemValues.elementAt(j));
        if (!isFirst) {
          // The post string sits inside an XML element, so the separator is written already
          // escaped as &amp;.
          post += "&amp;";
        }
        String escapedName = FileUtil2.escapeXml(name);
        // The placeholder number is names.size() right after the add, that row's 1-based position:
        // request values a=1, a=2, b=3 give placeholders a1, a2 and b3, each written as
        // name=["name plus position","name"] with the quotes escaped.
        post += escapedName + "=[&quot;" + escapedName + names.size() + "&quot;,&quot;" + escapedName + "&quot;]";
        isFirst = false;
      }
    }

    // Declared inputs add rows only for simple names that are required or carry a default and were
    // not already in the request, so request values take precedence and each such name appears
    // once.
    for (int i = 0; i < inputs.size(); i++) {
      MethodDefinition mDef = (MethodDefinition) inputs.elementAt(i);

      ColumnDefinition tokens = FileUtil2.parseName(mDef.name);
      if (tokens == null) {
        continue;
      }
      // Multi-value and wildcard names have no single cell to bind and are left out; names that
      // FileUtil2.parseName rejects are skipped as well.
      if (tokens.isMultiValue || tokens.isWildcard) {
        continue;
      }

      if (mDef.required || mDef.defaultValue != null) {
        if (!names.contains(mDef.name)) {
          names.add(mDef.name);
          // A required input without a default gets an empty value cell.
          values.add(mDef.defaultValue == null ? "" : mDef.defaultValue);
          if (!isFirst) {
            post += "&amp;";
          }
          String escapedName = FileUtil2.escapeXml(mDef.name);
          post += escapedName + "=[&quot;" + escapedName + names.size() + "&quot;,&quot;" + escapedName + "&quot;]";
          isFirst = false;
        }
      }
    }
    // Row 1 is the header and parameters fill rows 2 through n+1, so with three parameters the
    // result range sits on row 7, from column 1 to column width.
    int resultRow = names.size() + 4; // rows started from 1 + 3

    StringBuffer buf = new StringBuffer();

    buf.append("\n<?xml version='1.0'?>");
    buf.append("\n<?mso-application progid='Excel.Sheet'?>");
    buf.append("\n<Workbook xmlns='urn:schemas-microsoft-com:office:spreadsheet'");
    buf.append("\n xmlns:o='urn:schemas-microsoft-com:office:office'");
    buf.append("\n xmlns:x='urn:schemas-microsoft-com:office:excel'");
    buf.append("\n xmlns:ss='urn:schemas-microsoft-com:office:spreadsheet'");
    buf.append("\n xmlns:html='http://www.w3.org/TR/REC-html40'>");
    buf.append("\n <DocumentProperties xmlns='urn:schemas-microsoft-com:office:office'>");
    buf.append("\n  <Author>ExampleCo Excel Generator</Author>");
    buf.append("\n  <LastAuthor>ExampleCo Excel Generator</LastAuthor>");
    buf.append("\n  <Created>" + FileUtil2.currentIsoTimestamp() + "</Created>");
    buf.append("\n  <Company>ExampleCo</Company>");
    buf.append("\n  <Version>12.00</Version>");
    buf.append("\n </DocumentProperties>");
    buf.append("\n <Styles>");
    buf.append("\n  <Style ss:ID='s82'>");
    buf.append("\n   <Borders>");
    buf.append("\n    <Border ss:Position='Bottom' ss:LineStyle='Continuous' ss:Weight='1' />");
    buf.append("\n   </Borders>");
    buf.append("\n   <Font ss:FontName='Calibri' x:Family='Swiss' ss:Size='11' ss:Color='#000000' ss:Bold='1'/>");
    buf.append("\n  </Style>");
    buf.append("\n  <Style ss:ID='s83'>");
    buf.append("\n   <Borders>");
    buf.append("\n    <Border ss:Position='Bottom' ss:LineStyle='Continuous' ss:Weight='1' />");
    buf.append("\n   </Borders>");
    buf.append("\n   <Font ss:FontName='Calibri' x:Family='Swiss' ss:Size='11' ss:Color='#000000' ss:Italic='1'/>");
    buf.append("\n  </Style>");

    buf.append("\n </Styles>");
    buf.append("\n");
    // The worksheet is named after the display name, and the named range and every parameter
    // formula refer back to that name, so all three must stay the same text.
    buf.append("\n <Worksheet ss:Name='" + getDisplayName() + "'>");
    buf.append("\n  <Names>");
    // The named range covers row resultRow from column 1 to column width, and the query table
    // below targets it by that name.
    buf.append("\n   <NamedRange ss:Name='RSSBus_Result_Range' ss:RefersTo='=" + getDisplayName() +
               "!R" + resultRow + "C1:R" + resultRow + "C" + width + "'/>");
    buf.append("\n  </Names>");
    // The table's declared limits are fixed at 40 columns and 80 rows whatever the parameter
    // count.
    buf.append("\n  <Table ss:ExpandedColumnCount='40' ss:ExpandedRowCount='80' x:FullColumns='1' x:FullRows='1' ss:DefaultRowHeight='15'>");

    // The header row is written once, before the first parameter, so an operation with no
    // parameter rows gets an empty table.
    for (int i = 0; i < names.size(); i++) {
      if (i == 0) {
        buf.append("\n   <Row ss:AutoFitHeight='0'>");
        buf.append("\n    <Cell ss:StyleID='s82'><Data ss:Type='String'>Input Parameters</Data></Cell>");
        buf.append("\n    <Cell ss:StyleID='s83'><Data ss:Type='String'>(Please enable data connections to retrieve data from the service.)</Data></Cell>");

        // Pads the header with 25 empty cells carrying the italic bottom-border style.
        for (int k = 0; k < 25; k++) {
          buf.append("\n    <Cell ss:StyleID='s83'/>");
        }
        buf.append("\n   </Row>");
      }
      // Parameter i lands in row i+2 with its name in column 1 and its value in column 2.
      buf.append(rowXml((String) names.elementAt(i), (String) values.elementAt(i)));
    }

    buf.append("\n  </Table>");
    buf.append("\n  <QueryTable xmlns='urn:schemas-microsoft-com:office:excel'>");
    buf.append("\n   <RefreshOnFileOpen/>");
    buf.append("\n   <Name>RSSBus_Result_Range</Name>");
    buf.append("\n   <AutoFormatFont/>");
    buf.append("\n   <AutoFormatPattern/>");
    buf.append("\n   <QuerySource>");
    buf.append("\n    <QueryType>Web</QueryType>");
    buf.append("\n    <EnableRedirections/>");
    buf.append("\n    <RefreshedInXl9/>");
    buf.append("\n    <URLString x:HRef='" + url + "'/>");
    // post is inserted as text already escaped while it was assembled, so it is not escaped again
    // here.
    buf.append("\n    <WebPostString>" + post + "</WebPostString>");
    buf.append("\n    <HTMLTables>");
    buf.append("\n     <Number>1</Number>");
    buf.append("\n    </HTMLTables>");
    buf.append("\n    <VersionLastEdit>3</VersionLastEdit>");
    buf.append("\n    <VersionLastRefresh>3</VersionLastRefresh>");

    // One query parameter per row, named name plus (i+1), so it matches the placeholder built for
    // the same position in post.
    for (int i = 0; i < names.size(); i++) {
      String name = (String) names.elementAt(i);

      buf.append("\n    <Parameter>");
      buf.append("\n     <Name>" + FileUtil2.escapeXml(name) + (i + 1) + "</Name>");
      buf.append("\n     <SQLType>Character</SQLType>");
      buf.append("\n     <ParameterType>Formula</ParameterType>");
      // Reads column 2 of row i+2: the first parameter reads R2C2, the value cell written for it
      // above.
      buf.append("\n     <Formula>" + getDisplayName() + "!R" + (i + 2) + "C2</Formula>");
      buf.append("\n     <NonDefaultName/>");
      buf.append("\n     <RefreshOnChange/>");
      buf.append("\n    </Parameter>");
    }

    buf.append("\n   </QuerySource>");
    buf.append("\n  </QueryTable>");
    buf.append("\n </Worksheet>");
    buf.append("\n</Workbook>");

    return buf.toString();
  }

  /**
   * Build a simple jQuery Mobile interface for the service this operation belongs to.
   * @throws FunctionException
   */
  private String buildPhonePage() throws FunctionException {
    StringBuffer sb = new StringBuffer();
    // The local title shadows the field and falls back to the display name only when the field is
    // null, not when it is empty.
    String title = this.title;
    if (title == null)
      title = getDisplayName();

    sb.append(MobilePage.header(title));

    sb.append("<div data-role=\"page\">\n").
       append("  <div data-role=\"header\">\n");
    sb.append("    <h1>").append(title).append("</h1>\n").
       append("  </div>\n");
    sb.append("  <p>").append(description).append("</p>\n");

    StringBuffer required = new StringBuffer();
    StringBuffer optional = new StringBuffer();

    // Each input becomes one form field; names that FileUtil2.parseName rejects, and multi-value
    // or wildcard names, are left out.
    for (int i = 0; i < inputs.size(); i++) {
      MethodDefinition def = (MethodDefinition) inputs.elementAt(i);

      // skip multi-valued and wildcard attributes
      ColumnDefinition tokens = FileUtil2.parseName(def.name);
      if (tokens == null)
        continue;
      if (tokens.isMultiValue || tokens.isWildcard)
        continue;

      // Field ids use the input's index in inputs, so skipped entries leave gaps while the ids
      // stay distinct.
      String inputForm = MobilePage.inputField(def.name, "id" + i, def.style, def.defaultValue, def.description, def.values);
      if (def.required)
        required.append(inputForm);
      else
        optional.append(inputForm);
    }

    // The form posts back to the server root with the @phone query.
    sb.append("  <form action=\"").append(FileUtil2.getServerRootUrl()+"?@"+"phone").append("\" method=\"post\">\n");

    // Required fields come first under a heading and optional ones in a collapsed section; either
    // part is left out when it got no fields.
    if (required.length() > 0) {
      sb.append("    <h3>Required Parameters</h3>\n");
      sb.append(required);
    }
    if (optional.length() > 0) {
      sb.append("    <div data-role=\"collapsible\" data-collapsed=\"true\">\n" +
               "      <h3>Optional Parameters</h3>\n");
      sb.append(optional);
      sb.append("</div>\n");
    }

    sb.append("    <div data-role=\"fieldcontain\">\n" +
              "      <button type=\"submit\" data-theme=\"a\">Submit</button>\n" +
              "    </div>\n" +
              "  </form>\n");
    sb.append(MobilePage.footer());
    return sb.toString();
  }

  /**
   * Replaces the input, output and data-attribute lists with those parsed from XML text; empty
   * text returns without touching any state. Namespace lists are not cleared, so parsing twice
   * appends namespace pairs a second time.
   */
  public void parseString(String data) {
    if (FileUtil2.isEmpty(data)) {
      return;
    }

    inputs = new Vector();
    outputs = new Vector();
    attributes = new Vector();

    // onRequest fills the lists as the parser reports elements. Any exception is discarded, so
    // definitions reported before a failure stay in place.
    try {
      parser = new InfoParser(this, this);
      parser.setBuildDom(true);
      parser.parseText(data);
    }
    catch (Exception ignore) {
    }

  }

  /**
   * Accepts either a path or the XML text itself: an existing file is parsed from disk, otherwise
   * the argument is parsed as text. Empty input returns with all state unchanged; otherwise the
   * three definition lists are reset first.
   */
  public void loadFromFile(String filename) {
    if (FileUtil2.isEmpty(filename)) {
      return;
    }

    inputs = new Vector();
    outputs = new Vector();
    attributes = new Vector();

    try {
      parser = new InfoParser(this, this);
      parser.setBuildDom(true);

      try {
        // If the file exists but parsing it throws, the exception is discarded and control falls
        // through to parse the path string as text.
        if ((new File(filename)).exists()) {
          parser.parseFile(filename);
          return;
        }
      }
      catch (Exception ignore) {
      }
      // Reached when no file exists at that path or the file parse threw; any exception from here
      // ends the call without reporting.
      parser.parseText(filename);
    }
    catch (Exception e) {
      return;
    }
  }

  /**
   * Renders the description in the format named by ctx.request.format. Six formats build a whole
   * document, encode it with StringCodec2 into ctx.request.output and return at once. A null or
   * other format writes metadata as items instead: operation values on the meta item, then rows on
   * the output item in the order summary, data attributes, inputs, namespaces, outputs, each gated
   * by mode.
   */
  public void writeResponse(RequestContext ctx) throws FunctionException {
    if (ctx.request.format != null &&
        ctx.request.format.equals("infocon")) {
      String result = buildUsageInfo();
      ctx.request.output = StringCodec2.encode(result);
      return;
    }

    if (ctx.request.format != null &&
        ctx.request.format.equals("wsdl")) {
      String result = new WsdlGenerator().generateWsdl(this, ctx.getInputItem());
      ctx.request.output = StringCodec2.encode(result);
      return;
    }

    if (ctx.request.format != null &&
        ctx.request.format.equals("googlegadgetinfo")) {
      String result = buildGadgetXml();
      // Headers are set only when the context has a _httpheaders item; the body is produced either
      // way.
      if (ctx.findItem("_httpheaders") != null) {
        ctx.findItem("_httpheaders").setAttribute("Content-Type", "application/xml");
      }
      ctx.request.output = StringCodec2.encode(result);
      return;
    }

    if (ctx.request.format != null &&
        ctx.request.format.equals("iqy")) {
      String fmt = "@html";
      // A request whose trace contains ex_non_rss makes the workbook query @html-x in place of
      // @html.
      if (FileUtil2.traceContains("ex_non_rss", ctx.request)) {
        fmt = "@html-x";
      }
      String result = buildExcelXml(ctx.getInputItem(), fmt);

      if (ctx.findItem("_httpheaders") != null) {
        ctx.findItem("_httpheaders").setAttribute("Content-Type", "application/vnd.ms-excel");
        // The download file name is the display name with .xml appended.
        ctx.findItem("_httpheaders").setAttribute("Content-Disposition", "attachment; filename=" + getDisplayName() + ".xml");
      }
      ctx.request.output = StringCodec2.encode(result);
      return;
    }
    if (ctx.request.format != null &&
        ctx.request.format.equals("infoxml")) {
      String result = toInfoXml();
      ctx.request.output = StringCodec2.encode(result);
      return;
    }

    if (ctx.request.format != null &&
        ctx.request.format.equals("phoneinfo")) {
      String result = buildPhonePage();
      ctx.request.output = StringCodec2.encode(result);
      return;
    }

    String name = "";
    String description = "";

    // Item rows use the title, or the display name when the title is empty; the description falls
    // back to a generated sentence naming the operation.
    if (this.title != null && !this.title.equals("")) {
      name = this.title;
    }
    else {
      name = getDisplayName();
    }
    if (this.description != null && !this.description.equals("")) {
      description = this.description;
    }
    else {
      description = "Usage information for the operation " + getDisplayName() + ".";
    }

    // if we need to show meta
    if (showMeta) {
      // The notes replace the description entirely, each followed by a space, so the text ends
      // with a trailing space.
      description = "";
      for (int i = 0; i < META_NOTES.length; i++) {
        description += META_NOTES[i] + " ";
      }
    }

    // The meta item carries the operation values; url and treatAs may be null here.
    AttributeItem root = ctx.getMetaItem();
    root.setAttribute("rss:title", name);
    root.setAttribute("rss:description", description);
    root.setAttribute("info:methods", this.methods);
    root.setAttribute("info:keywords", this.keywords);
    root.setAttribute("info:url", url);
    root.setAttribute("info:treatas", treatAs);
    root.setAttribute("info:properties", properties);

    // One output item is reused for every row: it is filled and written, and its info:* values are
    // reset before the next row.
    AttributeItem item = ctx.getOutputItem();
    item.putExtraAttribute("info", "http://www.rssbus.com/ns?RsbOps/v2/info");

    // In SUMMARY mode a summary row goes first, carrying the same name and description as the meta
    // item.
    if (mode == SUMMARY) {
      item.setAttribute("info:type", "summary");
      item.setAttribute("info:name", name);
      item.setAttribute("info:title", name);
      item.setAttribute("info:description", description);
      item.setAttribute("info:methods", methods);
      item.setAttribute("info:keywords", keywords);
      item.setAttribute("info:url", url);
      item.setAttribute("info:treatas", treatAs);
      item.setAttribute("info:properties", properties);
      ctx.writeItem(item);
    }

    // Holds the names of written data-attribute rows so that an input with the same name is not
    // written again as an input row.
    Vector names = new Vector();

    if (this.attributes.size() != 0) {
      for (int i = 0; i < this.attributes.size(); i++) {
        // The reset runs before the filter check, so an entry the filter rejects still clears the
        // previous row's info values.
        item.resetAttribute("info:*");

        MethodDefinition def = (MethodDefinition) this.attributes.elementAt(i);

        if (!FileUtil2.matchesGlobIgnoreCase(def.name, filter)) {
          continue;
        }
        item.setAttribute("info:type", "data");
        item.setAttribute("info:name", def.name);
        names.add(def.name); // add to the list to skip them in inputs
        item.setAttribute("info:datatype", def.dataType);
        item.setAttribute("info:description", def.description);
        item.setAttribute("info:required", "" + (def.required ? "true" : "false"));
        item.setAttribute("info:iskey", "" + def.isKey);
        item.setAttribute("info:isreadonly", "" + def.isReadOnly);
        item.setAttribute("info:normalized", "" + def.normalized);
        item.setAttribute("info:properties", def.properties);
        item.setAttribute("info:columnsize", def.columnSize);
        item.setAttribute("info:other", def.other);
        item.setAttribute("info:alias", def.alias);
        item.setAttribute("info:scale", def.scale);
        item.setAttribute("info:references", def.references);
        if (def.values != null && def.values.size() > 0) {
          item.putValues("info:value", def.values);
        }
        // A null default is set explicitly rather than left out.
        if (def.defaultValue != null) {
          item.setAttribute("info:default", def.defaultValue);
        }
        else {
          item.setAttribute("info:default", (String) null);
        }

        // Each extra attribute gathered under the other prefix at parse time is written back as
        // other:<name>.
        Enumeration e = def.otherAttributes.keys();
        while (e.hasMoreElements()) {
          String aname = (String) e.nextElement();
          String aval = (String) def.otherAttributes.get(aname);
          String otherName = "other:" + aname;
          item.setAttribute(otherName, aval);
        }

        ctx.writeItem(item);
      }
    }

    // Input rows are written in SUMMARY mode and in mode 1.
    if (mode == SUMMARY || mode == INPUTS_ONLY) {
      for (int i = 0; i < this.inputs.size(); i++) {
        item.resetAttribute("info:*");
        MethodDefinition def = (MethodDefinition) this.inputs.elementAt(i);

        if (!FileUtil2.matchesGlobIgnoreCase(def.name, filter)) {
          continue;
        }
        if (names.contains(def.name)) {
          continue;  // this is property, not input
        }

        item.setAttribute("info:type", "input");
        item.setAttribute("info:name", def.name);
        item.setAttribute("info:datatype", def.dataType);
        item.setAttribute("info:description", def.description);
        item.setAttribute("info:required", "" + (def.required ? "true" : "false"));
        item.setAttribute("info:group", "" + def.group);
        item.setAttribute("info:source", def.source);
        item.setAttribute("info:style", def.style);
        item.setAttribute("info:other", def.other);
        item.setAttribute("info:alias", def.alias);

        if (def.values != null && def.values.size() > 0) {
          item.putValues("info:value", def.values);
        }

        if (def.defaultValue != null) {
          item.setAttribute("info:default", def.defaultValue);
        }
        else {
          item.setAttribute("info:default", (String) null);
        }

        Enumeration e = def.otherAttributes.keys();
        while (e.hasMoreElements()) {
          String aname = (String) e.nextElement();
          String aval = (String) def.otherAttributes.get(aname);
          String otherName = "other:" + aname;
          item.setAttribute(otherName, aval);
        }

        ctx.writeItem(item);
      }
    }

    // Namespace and output rows are written only for operations without data attributes.
    if (this.attributes.size() == 0) {
      if (mode == SUMMARY || mode == NAMESPACES) {
        // Namespace rows ignore the filter; each pairs a prefix with the URI at the same index.
        for (int i = 0; i < namespacePrefixes.size(); i++) {
          item.resetAttribute("info:*");
          String prefix = (String) namespacePrefixes.elementAt(i);
          String uri = (String) namespaceUris.elementAt(i);
          item.setAttribute("info:prefix", prefix);
          item.setAttribute("info:namespace", uri);
          item.setAttribute("info:type", "namespace");
          ctx.writeItem(item);
        }
      }

      if (mode == SUMMARY || mode == OUTPUTS) {
        for (int i = 0; i < outputs.size(); i++) {
          boolean noAttrName = false;
          item.resetAttribute("info:*");
          MethodDefinition def = (MethodDefinition) outputs.elementAt(i);

          if (!FileUtil2.matchesGlobIgnoreCase(def.name, filter)) {
            continue;
          }
          // Splits an explicit prefix off the output name, otherwise borrows the first declared
          // prefix: dc:creator stays dc:creator, while title with prefixes rss and dc becomes
          // rss:title. With no colon and no declared prefixes the bare name is used.
          String prefix = "";
          String name2 = def.name;
          int cpos;
          if ((cpos = name2.indexOf(':')) != -1) {
            prefix = name2.substring(0, cpos);
            name2 = name2.substring(cpos + 1);
          }
          else if (namespacePrefixes.size() > 0) {
            prefix = (String) namespacePrefixes.elementAt(0);
          }

          item.setAttribute("info:type", "output");
          item.setAttribute("info:name", (prefix.length() == 0 ? "" : prefix + ":") + name2);
          item.setAttribute("info:datatype", def.dataType);
          item.setAttribute("info:description", def.description);
          item.setAttribute("info:columnsize", def.columnSize);
          item.setAttribute("info:other", def.other);
          item.setAttribute("info:alias", def.alias);

          // info:ns is set only when there is a prefix: to the URI paired with it, or to a fixed
          // anonymous namespace URI when the prefix was not declared.
          if (!FileUtil2.isEmpty(prefix)) {
            boolean found = false;
            int j = 0;
            for (j = 0; j < namespacePrefixes.size(); j++) {
              if (prefix.equals( (String) namespacePrefixes.elementAt(j))) {
                item.setAttribute("info:ns", (String) namespaceUris.elementAt(j));
                found = true;
                break;
              }
            }
            if (!found || j == namespacePrefixes.size()) {
              item.setAttribute("info:ns", "http://www.rssbus.com/ns?RsbOps/v2/anonymous/");
            }
          }

          Enumeration e = def.otherAttributes.keys();
          while (e.hasMoreElements()) {
            String aname = (String) e.nextElement();
            String aval = (String) def.otherAttributes.get(aname);
            name2 = "other:" + aname;
            item.setAttribute(name2, aval);
          }

          ctx.writeItem(item);
        }
      }
    }
  }

  private String buildGadgetXml() {
    String height = "600";
    String width = "800";
    String menuGadget = "ExampleCo Gadget Generator";
    String menuGadgetEmail = "info@exampleco.example";
    String menuGadgetScrolling = "true";
    String contentIcon = "http://exampleco.example/favicon.ico";
    String menuGadgetTitleUrl = "http://www.exampleco.example";

    String xml = "";

    // build main request
    String requestUrl = FileUtil2.getServerRootUrl();
    String backendRequest = requestUrl + "?@igoogle";

    xml += "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
    xml += "\n\t<Module>";
    xml += "\n\t\t<ModulePrefs title=\"" + this.title + "\"";
    xml += "\n\t\t\t title_url=\"" + menuGadgetTitleUrl + "\"";
    xml += "\n\t\t\t height=\"" + height + "\"";
    xml += "\n\t\t\t width=\"" + width + "\"";
    xml += "\n\t\t\t author=\"" + menuGadget + "\"";
    xml += "\n\t\t\t author_email=\"" + menuGadgetEmail + "\"";
    xml += "\n\t\t\t scrolling=\"" + menuGadgetScrolling + "\">";
    xml += "\n\t\t\t<Icon>" + contentIcon + "</Icon>";
    xml += "\n\t\t</ModulePrefs>";

    for (int i = 0; i < this.inputs.size(); i++) {

      MethodDefinition def = (MethodDefinition) this.inputs.elementAt(i);

      String aval = null;
      String atype = "string";
      String required = "false";
      String secondary = "";

      // Inputs with allowed values become enum preferences with one EnumValue child per value; all
      // others are string preferences written as an empty element.
      if (def.required) {
        required = "true";
      }
      if (def.values != null && def.values.size() > 0) {
        for (int j = 0; j < def.values.size(); j++) {
          secondary += "\n\t\t\t<EnumValue value=\"" + (String) def.values.elementAt(j) + "\"/>";
        }
        atype = "enum";
      }

      xml += "\n\t\t<UserPref name=\"" + def.name + "\" display_name=\"" + def.description + "\"";
      xml += " datatype=\"" + atype + "\"";
      xml += " default_value=\"" + def.defaultValue + "\"";
      xml += " required=\"" + required;
      if (secondary.length() > 0) {
        xml += "\">" + secondary + "\n\t\t</UserPref>";
      }
      else {
        xml += "\"/>";
      }
    }

    // insert main iframe
    xml += "\n\t\t<Content preferred_width=\"" + width + "\" preferred_height=\"" + height + "\" type=\"url\" href=\"" +
        backendRequest + "\"/>";

    xml += "\n\t</Module>";

    return xml;
  }

  /**
   * The listener callbacks other than onRequest have empty bodies, so headers, footers, responses,
   * errors and log events from the parser are ignored.
   */
  public void onHeader(String s) {
  }

  public void onFooter(String s) {
  }

  /**
   * Called by InfoParser for each element; qname picks which definition to build and node is the
   * element being reported. Attribute names are lowercased local names, mostly matched by prefix,
   * so description and desc both set the description, and the first matching branch wins. Other
   * element names and unmatched attributes are ignored.
   */
  public void onRequest(String token, String qname, String target, boolean hasErros) {

    ElementNode node = parser.currentElement;

    // The info element sets operation-level fields and appends no definition.
    if (qname.equals("info")) {
      for (int i = 0; i < node.attributes.size(); i++) {
        XmlAttributeNode attrNode = (XmlAttributeNode) node.attributes.elementAt(i);
        String attrName = attrNode.getLocalName().toLowerCase();
        String attrVal = attrNode.getValue();

        if (attrName.startsWith("desc")) {
          this.description = attrVal;
        }
        else if (attrName.startsWith("url")) {
          this.url = attrVal;
        }
        else if (attrName.startsWith("title")) {
          this.title = attrVal;
        }
        else if (attrName.startsWith("style")) {
          this.style = attrVal;
        }
        else if (attrName.equals("link")) {
          this.link = attrVal;
        }
        else if (attrName.equalsIgnoreCase("strict")) {
          // strict becomes true only for the text true, in any case.
          this.strict = attrVal.toLowerCase().equals("true");
        }
        else if (attrName.equalsIgnoreCase("treatas")) {
          this.treatAs = attrVal;
        }
        else if (attrName.equalsIgnoreCase("keywords")) {
          this.keywords = attrVal;
        }
        else if (attrName.startsWith("prop")) {
          this.properties = attrVal;
        }
      }
    }
    else if (qname.equals("input")) {

      // Each input element adds one MethodDefinition, appended even when it carries no name
      // attribute.
      MethodDefinition mDef = new MethodDefinition();

      for (int i = 0; i < node.attributes.size(); i++) {
        XmlAttributeNode attrNode = (XmlAttributeNode) node.attributes.elementAt(i);
        String attrName = attrNode.getLocalName().toLowerCase();
        String attrVal = attrNode.getValue();
        String attrXs = attrNode.getPrefix().toLowerCase();

        // Attributes in the other prefix are kept by local name in otherAttributes and skip the
        // field matching below.
        if (attrXs.equals("other")) {
          mDef.otherAttributes.put(attrName, attrVal);
        }
        else {
          if (attrName.startsWith("desc")) {
            mDef.description = attrVal;
          }
          else if (attrName.startsWith("nam")) {
            mDef.name = attrVal;
          }
          else if (attrName.startsWith("req")) {
            mDef.required = attrVal.toLowerCase().equals("true");
          }
          else if (attrName.startsWith("def")) {
            mDef.defaultValue = attrVal;
          }
          else if (attrName.startsWith("type") && attrXs.equals("xs")) {
            mDef.dataType = attrVal;
          }
          else if (attrName.startsWith("value")) {
            // Comma-separated allowed values are split and each trimmed, as in loadSection.
            mDef.values = FileUtil2.splitTokens(attrVal, ",");
            for (int j = 0; j < mDef.values.size(); j++) {
              String val = (String) mDef.values.elementAt(j);
              mDef.values.setElementAt(val.trim(), j);
            }
          }
          else if (attrName.startsWith("style")) {
            mDef.style = attrVal;
          }
          else if (attrName.equals("source") || attrName.equals("src")) {
            mDef.source = attrVal;
            ColumnDefinition tokens = FileUtil2.parseName(mDef.source);
            if (tokens == null || tokens.isMultiValue || tokens.isWildcard) {
              mDef.source = null;
            }
            else {
              mDef.source = tokens.name;
            }
          }
          else if (attrName.equals("group")) {
            mDef.group = attrVal;
          }
          else if (attrName.startsWith("key")) {
            mDef.isKey = attrVal.toLowerCase().equals("true");
          }
          else if (attrName.startsWith("prop")) {
            mDef.properties = attrVal;
          }
          else if (attrName.startsWith("other")) {
            mDef.other = attrVal;
          }
          else if (attrName.startsWith("alias")) {
            mDef.alias = attrVal;
          }
        }
      }

      inputs.addElement(mDef);
    }
    else if (qname.equals("attr")) {
      // attr elements describe data-table columns and accept key, readonly, normalized, column
      // size, scale and reference fields besides the shared ones.
      MethodDefinition mDef = new MethodDefinition();

      for (int i = 0; i < node.attributes.size(); i++) {
        XmlAttributeNode attrNode = (XmlAttributeNode) node.attributes.elementAt(i);
        String attrName = attrNode.getLocalName().toLowerCase();
        String attrXs = attrNode.getPrefix().toLowerCase();
        String attrVal = attrNode.getValue();

        if (attrXs.equals("other")) {
          mDef.otherAttributes.put(attrName, attrVal);
        }
        else {
          if (attrName.startsWith("desc")) {
            mDef.description = attrVal;
          }
          else if (attrName.startsWith("nam")) {
            mDef.name = attrVal;
          }
          else if (attrName.startsWith("style")) {
            mDef.style = attrVal;
          }
          else if (attrName.startsWith("req")) {
            mDef.required = attrVal.toLowerCase().equals("true");
          }
          else if (attrName.startsWith("type") && attrXs.equals("xs")) {
            mDef.dataType = attrVal;
          }
          else if (attrName.startsWith("value")) {
            mDef.values = FileUtil2.splitTokens(attrVal, ",");
            for (int j = 0; j < mDef.values.size(); j++) {
              String val = (String) mDef.values.elementAt(j);
              mDef.values.setElementAt(val.trim(), j);
            }
          }
          else if (attrName.startsWith("key")) {
            mDef.isKey = attrVal.toLowerCase().equals("true");
          }
          else if (attrName.startsWith("readonly")) {
            mDef.isReadOnly = attrVal.toLowerCase().equals("true");
          }
          else if (attrName.startsWith("normalized")) {
            mDef.normalized = attrVal.toLowerCase().equals("true");
          }
          else if (attrName.startsWith("prop")) {
            mDef.properties = attrVal;
          }
          else if (attrName.equalsIgnoreCase("columnsize")) {
            mDef.columnSize = attrVal;
          }
          else if (attrName.equalsIgnoreCase("decimaldigits") ||
                   attrName.equalsIgnoreCase("numericscale") ||
                   attrName.equalsIgnoreCase("scale")) {
            mDef.scale = attrVal;
          }
          else if (attrName.startsWith("other")) {
            mDef.other = attrVal;
          }
          else if (attrName.startsWith("alias")) {
            mDef.alias = attrVal;
          }
          else if (attrName.startsWith("reference")) {
            mDef.references = attrVal;
          }
        }
      }

      this.attributes.addElement(mDef);

    }
    else if (qname.equals("ns")) {
      // An ns element declares one namespace from its pref* and name* attributes.
      NamespaceDeclaration ns = new NamespaceDeclaration();

      for (int i = 0; i < node.attributes.size(); i++) {
        XmlAttributeNode attrNode = (XmlAttributeNode) node.attributes.elementAt(i);
        String attrName = attrNode.getLocalName().toLowerCase();
        String attrVal = attrNode.getValue();

        if (attrName.startsWith("pref")) {
          ns.prefix = attrVal;
        }
        else if (attrName.startsWith("name")) {
          ns.uri = attrVal;
        }
      }

      ns.declare(ns.prefix, ns.uri);

      if (ns.prefix != null) { // do not add default NS
        // Prefix and URI are appended together so the two lists stay parallel; the URI is null
        // when no name attribute was given.
        this.namespacePrefixes.addElement(ns.prefix);
        this.namespaceUris.addElement(ns.uri);
      }
    }
    else if (qname.equals("output")) {
      // Output elements accept fewer fields, and name and group must match exactly, so an
      // attribute spelled nam or names is ignored.
      MethodDefinition mDef = new MethodDefinition();

      for (int i = 0; i < node.attributes.size(); i++) {
        XmlAttributeNode attrNode = (XmlAttributeNode) node.attributes.elementAt(i);
        String attrName = attrNode.getLocalName().toLowerCase();
        String attrXs = attrNode.getPrefix().toLowerCase();
        String attrVal = attrNode.getValue();

        if (attrXs.equals("other")) {
          mDef.otherAttributes.put(attrName, attrVal);
        }
        else {
          if (attrName.startsWith("desc")) {
            mDef.description = attrVal;
          }
          else if (attrName.equals("name")) {
            mDef.name = attrVal;
          }
          else if (attrName.startsWith("type") && attrXs.equals("xs")) {
            mDef.dataType = attrVal;
          }
          else if (attrName.equals("group")) {
            mDef.group = attrVal;
          }
          else if (attrName.equalsIgnoreCase("columnsize")) {
            mDef.columnSize = attrVal;
          }
          else if (attrName.startsWith("other")) {
            mDef.other = attrVal;
          }
          else if (attrName.startsWith("alias")) {
            mDef.alias = attrVal;
          }
        }
      }
      outputs.addElement(mDef);
    }
  }

  public void onProperty(String propertyName, String newValue) {
  }

  public void onAttribute(String attributeName, String newValue) {
  }

  public void onResponse(String xmlResponse, String target, String responseNamespace, boolean hasHeader) {
  }

  public void onError(String errorInfo) {
  }

  public void onLog(int level, String logDescription) {
  }

  public void onEvent(String fullName, String[] attrVals) {
  }

  public void onWarning(String warningMessage) {
  }

  public void onDebug(String debugMessage) {
  }

  public void onInfo(String infoMessage) {
  }

  /**
   * Formats a method definition instance into a string
   */
  private String formatAttribute(MethodDefinition def) {
    // The first line reads name : description, followed by indented lines for the allowed values
    // joined by comma and space and for a non-null default. Values low and high with default low
    // give three lines, the second ending Allowed Values : low, high.
    String result = "";

    result += " " + label(def.name) + def.description + "\n";

    if (def.values != null && def.values.size() > 0) {
      result += " " + label("") + " Allowed Values : ";
      for (int j = 0; j < def.values.size(); j++) {
        if (j != 0) {
          result += ", ";
        }
        result += (String) def.values.elementAt(j);
      }
      result += "\n";
    }
    if (def.defaultValue != null) {
      result += " " + label("") + " Default : " + def.defaultValue + "\n";
    }
    return result;
  }

  private String label(String name) {
    // Appends the colon separator; an empty name gives the bare separator used to indent follow-up
    // lines.
    return name + " : ";
  }

  public String getRootPrefix() {
    // Empty until buildResultItem has run on an operation with at least one namespace.
    return rootPrefix;

  }

  public String getDescription() {
    return description;
  }

  public Vector getInputs() {
    // Returns the live list, so a caller that changes it changes this description.
    return inputs;
  }

  public Vector getNamespaceUris() {
    return namespaceUris;
  }

  public Vector getOutputs() {
    return outputs;
  }

  public Vector getNamespacePrefixes() {
    return namespacePrefixes;
  }

  public String getSources() {
    // Joins the non-empty input sources, each with a leading space: sources user, none and
    // pwd_global give " user pwd_global".
    String result = "";
    String sourceName;
    for (int i = 0; i < inputs.size(); i++) {
      sourceName = ( (MethodDefinition) getInputs().get(i)).source;

      if (sourceName != null && !sourceName.equals("")) {
        result += " " + sourceName;
      }
    }
    return result;
  }

  /**
   * Builds the request package from the data attributes and the input data.
   * @param indata a package where input data is found
   * @param ctx a request context
   */
  public AttributeItem buildInfoItem(AttributeItem indata, RequestContext ctx) throws FunctionException {
    // Checks request data for a data-table operation and builds the package the operation
    // receives. Each data attribute's value comes from posted body data first, then a key from the
    // call path, then indata; declared inputs are then applied with no profile name, and the meta
    // item gets the title, description and link.
    AttributeItem meta = ctx.getMetaItem();
    AttributeItem post = ctx.getItem("_postdata");

    // Marks the posted-data item present before any body is parsed into it.
    post.setPresent(true);

    AttributeItem args = new AttributeItem("pathinfo_item");
    // Path arguments parsed from odata:path go into args; a successful parse adds FormatAsEntry to
    // the request trace.
    if (FileUtil2.parseCallArguments(meta.getFirstValue("odata:path", false), args)) {
      FileUtil2.appendTrace("FormatAsEntry", ctx.request);
    }
    boolean parseJson = false;
    // Body precedence is odata postdata, then atom, then json; only the json body sets parseJson.
    String postBody = meta.getFirstValue("odata:postdata", false);
    if (postBody == null) {
      postBody = meta.getFirstValue("atom:postdata", false);
    }
    if (postBody == null) {
      postBody = meta.getFirstValue("json:postdata", false);
      parseJson = (postBody != null);
    }
    if (postBody != null) {
      FileUtil2.parsePostData(ctx, post, postBody, parseJson);
      FileUtil2.appendTrace("FormatAsEntry", ctx.request);
    }

    AttributeItem pkg = new AttributeItem("info_item");
    Vector names = new Vector();

    for (int i = 0; i < attributes.size(); i++) {
      MethodDefinition mDef = (MethodDefinition) attributes.elementAt(i);
      String name = mDef.name;

      // Spaces are removed before parsing, so Order Id is looked up as OrderId, while error
      // messages quote the declared name.
      name = name.replace(" ", "");

      ColumnDefinition colDef = FileUtil2.parseName(name);
      if (colDef == null) {
        throw new FunctionException("rsb:info_check",
                                    "Info could not be processed. An invalid attribute name '" +
                                    mDef.name + "' was used.");
      }
      // Key names are collected before the multi-value branch, so multi-value keys are counted
      // too.
      if (mDef.isKey) {
          names.add(colDef.name);
      }

      if (colDef.isMultiValue || colDef.isWildcard) {
        // A wildcard name that is not also multi-value cannot be bound here and is rejected like
        // an invalid name.
        if (!colDef.isMultiValue) {
          throw new FunctionException("rsb:info_check",
                                      "Info could not be processed. An invalid attribute name '" +
                                      mDef.name + "' was used.");
        }
        // Every supplied value is checked against the allowed list, then all are stored under the
        // full name.
        Vector inputValues = indata.lookupValues(colDef.fullName, true);
        if (inputValues != null) {
          for (int j = 0; j < inputValues.size(); j++) {
            String val = (String) inputValues.get(j);
            // for Enum field, check if we provided one of the eligible values
            if ( (mDef.values != null) && (mDef.values.size() > 0)) {
              String s = "";
              int k = 0;
              // The scan stops at the first match; running off the end means no match, and s then
              // lists every allowed value, so values red and green with input blue fail naming
              // red, green.
              for (k = 0; k < mDef.values.size(); k++) {
                if (k != 0) {
                  s += ", ";
                }
                s += (String) mDef.values.elementAt(k);
                if (val.equals( (String) mDef.values.elementAt(k))) {
                  break;
                }
              }
              if (k == mDef.values.size()) {
                throw new FunctionException("rsb:info_check",
                                            "The operation " + getDisplayName() + " expects one of the following as a value for the attribute '" + mDef.name +
                                            "'. The eligible values are: " + s);
              }
            }
          }
        }
        pkg.putValues(colDef.fullName, inputValues);
        continue;
      }

      // look for this item in post data
      String val = post.getFirstValue(colDef.name, false);
      if (val == null) {
          val = post.getFirstValue(colDef.fullName, false);
      }
      // Key Attribute in an entity collection that gets the name of the entity as an attribute value :
      // GET EntitySet(customerId) is really same as GET EntitySet?$filter=customerId = 'customerId'
      if (val == null && mDef.isKey) {
          val = args.getAttribute(colDef.name);
      }

      // only a single value is allowed
      if (indata.countValues(colDef.name, true) > 1) {
        throw new FunctionException("rsb:info_check",
                                    "The data table " + getDisplayName() +
                                    " expects a single value for the attribute '" + mDef.name +
                                    "'. More than one value was provided.");
      }
      // Request data is read only after post data and path keys gave nothing, first by short name
      // and then by full name.
      if (val == null) {
        val = indata.getAttribute(colDef.name);
      }
      if (val == null) {
        val = indata.getAttribute(colDef.fullName);
      }
      // for Enum field, check if we provided one of the eligible values
      if (val != null) {
        if ( (mDef.values != null) && (mDef.values.size() > 0)) {
          String s = "";
          int j = 0;
          for (j = 0; j < mDef.values.size(); j++) {
            if (j != 0) {
              s += ", ";
            }
            s += (String) mDef.values.elementAt(j);
            if (val.equals( (String) mDef.values.elementAt(j))) {
              break;
            }
          }
          if (j == mDef.values.size()) {
            throw new FunctionException("rsb:info_check",
                                        "The data table " + getDisplayName() + " expects one of the following as a value for the attribute '" + mDef.name +
                                        "'. The eligible values are: " + s);
          }
        }
      }
      // Stored under the short name, even when the value is null.
      pkg.setValueRaw(colDef.name, val);
    }

    // With exactly one key attribute still unset, the path's _defaultVALUE argument fills it.
    if (names.size() == 1 && pkg.getAttribute((String) names.elementAt(0)) == null) {
        pkg.setValueRaw((String) names.elementAt(0), args.getFirstValue("_defaultVALUE", false));
    }

    // With no profile name, only sources ending in _global can supply input values here.
    applyInputs(pkg, indata, null);

    meta.setValueRaw("_opname", getDisplayName());

    if (title.length() > 0) {
      meta.setAttribute("rss:title", title);
    }
    else {
      meta.setAttribute("rss:title", getDisplayName());
    }
    meta.setAttribute("rss:description", description);
    // An existing rss:link is kept; otherwise the declared link is used, or failing that the
    // server root with the @html query.
    if (meta.valueCount("rss:link") == 0) {
      if (link.length() > 0) {
        meta.setAttribute("rss:link", link);
      }
      else {
        String url = FileUtil2.getServerRootUrl() + "?@html";
        if (url.length() > 0) {
          meta.setAttribute("rss:link", url);
        }
      }
    }

    return pkg;
  }

  /**
   * Copies the declared inputs from indata into pkg, filling in sources and defaults and checking the values.
   */
  private void applyInputs(AttributeItem pkg, AttributeItem indata, String name) throws FunctionException {
    // Each input is handled by the shape of its parsed name: simple names take one value and fall
    // back to a profile source and then the default, multi-value names copy every value, and
    // wildcard names copy every matching attribute. name is the profile store to consult, or null
    // for none.
    for (int i = 0; i < this.inputs.size(); i++) {
      MethodDefinition mDef = (MethodDefinition) inputs.elementAt(i);
      String strippedName = mDef.name;
      strippedName = strippedName.replace(" ", "");

      ColumnDefinition colDef = FileUtil2.parseName(strippedName);
      if (colDef == null) {
        throw ErrorFactory.create("rsb:info_check", "The inputs could not be processed. An invalid attribute name '{0}' was used.", new Object[] {mDef.name});
      }

      if (!colDef.isMultiValue && !colDef.isWildcard) {
        boolean found = false;

        // Values are counted under the full name: zero tries the fallbacks, one is checked and
        // copied, and more than one is an error.
        int ct = indata.countValues(colDef.fullName, true);
        if (ct <= 0) {
          found = false;
        }
        else if (ct == 1) {
          found = true;
          // for Enum field, check if we provided one of the eligible values
          String val = indata.getAttribute(colDef.fullName);
          // Allowed values are checked only when the definition lists some.
          if ( (mDef.values != null) && (mDef.values.size() > 0)) {
            String s = "";
            int j = 0;
            for (j = 0; j < mDef.values.size(); j++) {
              if (j != 0) {
                s += ", ";
              }
              s += (String) mDef.values.elementAt(j);
              if (val.equals( (String) mDef.values.elementAt(j))) {
                break;
              }
            }
            if (j == mDef.values.size()) {
              throw ErrorFactory.create("rsb:info_check", "The operation {0} expects one of the following as a value for the attribute {1}'. The eligible values are: {2}.",
                                    new Object[] { getDisplayName(), mDef.name, s
                                  });
            }
          }
          pkg.setValueRaw(colDef.fullName, indata.getAttribute(colDef.fullName));
        }
        else if (ct > 1) {
          throw ErrorFactory.create("rsb:info_check", "The operation {0} expects a single value for the attribute {1}. More than one value was provided.", new Object[] {getDisplayName(), mDef.name
                                });
        }

        // look in source
        if (!found) {
          // A source is looked up in the named profile first, then in the global profile only when
          // the source name ends with _global.
          if (!FileUtil2.isEmpty(mDef.source)) {
            String defValue = null;

            // look in the named profile
            if (defValue == null && name != null) {
              defValue = (new ProfileStore2(name)).getValue(mDef.source);
            }

            // look in global profile
            if (defValue == null && mDef.source.endsWith("_global")) {
              defValue = (new ProfileStore2(null)).getValue(mDef.source);
            }

            if (defValue != null) {
              pkg.setValueRaw(colDef.fullName, defValue);
              found = true;
            }
          }
        }

        // The declared default is the last fallback, so a request value beats a profile value,
        // which beats the default. For default 10 and source limit_global holding 50, an absent
        // request value gives 50, and 10 if the profile has none.
        if (!found) {
          if (mDef.defaultValue != null) {
            pkg.setValueRaw(colDef.fullName, mDef.defaultValue);
            found = true;
          }
        }

        // Required means one of the three routes found a value.
        if (mDef.required) {
          if (!found) {
            throw ErrorFactory.create("rsb:info_check", "The attribute {0} is required by {1}.", new Object[] {mDef.name, getDisplayName()
                                  });
          }
        }
      }
      else {
        if (colDef.isMultiValue) {
          Vector inputValues = indata.lookupValues(colDef.fullName, true);
          // A required multi-value input needs at least one value.
          if (mDef.required && (inputValues == null || inputValues.size() == 0)) {
            throw ErrorFactory.create("rsb:info_check", "The attribute {0} is required by {1}.", new Object[] {mDef.name, getDisplayName()
                                  });
          }
          if (inputValues != null) {
            for (int j = 0; j < inputValues.size(); j++) {
              String val = (String) inputValues.get(j);
              // for Enum field, check if we provided one of the eligible values
              if ( (mDef.values != null) && (mDef.values.size() > 0)) {
                String s = "";
                int k = 0;
                for (k = 0; k < mDef.values.size(); k++) {
                  if (k != 0) {
                    s += ", ";
                  }
                  s += (String) mDef.values.elementAt(k);
                  if (val.equals( (String) mDef.values.elementAt(k))) {
                    break;
                  }
                }
                if (k == mDef.values.size()) {
                  throw ErrorFactory.create("rsb:info_check", "The operation {0} expects one of the following as a value for the attribute {1}. The eligible values are: {2}.",
                                        new Object[] { getDisplayName(), mDef.name, s
                                      });
                }
              }
            }
          }
          // copy all values from indata
          pkg.putValues(colDef.fullName, inputValues);
        }
        else {
          // Wildcard inputs are matched against indata by searchItems on the declared name; every
          // matched attribute is checked and copied under its own name.
          Vector names = indata.searchItems(mDef.name, true);
          if (mDef.required) {
            if (names.size() == 0) {
              throw ErrorFactory.create("rsb:info_check", "At least one attribute matching {0} is required to call the operation {1}.", new Object[] {mDef.name, getDisplayName()
                                    });
            }
          }
          for (int j = 0; j < names.size(); j++) {
            String matchedName = (String) names.elementAt(j);
            Vector values = indata.lookupValues(matchedName, true);
            // for Enum field, check if we provided one of the eligible values
            if (values != null) {
              for (int iter = 0; iter < values.size(); iter++) {
                String val = (String) values.get(iter);
                if ( (mDef.values != null) && (mDef.values.size() > 0)) {
                  String s = "";
                  int k = 0;
                  for (k = 0; k < mDef.values.size(); k++) {
                    // Here the allowed values in the message are separated by newlines rather than
                    // commas.
                    s += (String) mDef.values.elementAt(k) + "\n";
                    if (val.equals( (String) mDef.values.elementAt(k))) {
                      break;
                    }
                  }
                  if (k == mDef.values.size()) {
                    throw ErrorFactory.create("rsb:info_check",
                                          "The operation {0} expects one of the following as a value for the attribute {1}. The eligible values are: {2}.",
                                          new Object[] {
                                          getDisplayName(), mDef.name, s
                                          });
                  }
                }
              }
            }
            pkg.putValues(matchedName, values);
          }
        }
      }
    }
  }

  /**
   * Complete a request package with various InfoMetaData
   * @param indata a package where input data is found
   * @param ctx a request context
   */
  public AttributeItem buildResultItem(AttributeItem indata, RequestContext ctx) throws FunctionException {
    // Prepares an operation call: checks inputs against the caller's profile, fills the meta item
    // and declares namespaces on the output item. It returns the new input package, and the output
    // item itself gets only namespace data.
    AttributeItem pkg = ctx.getOutputItem();

    // inputs package is self sufficient, root package needs some more info

    AttributeItem meta = ctx.getMetaItem();

    // The request's user name selects the profile store that applyInputs consults for sources.
    String name = ctx.request.userName;
    AttributeItem inputPkg = new AttributeItem("info_item");
    NamespaceDeclaration decl;

    applyInputs(inputPkg, indata, name);

    meta.setValueRaw("_opname", getDisplayName());

    if (title.length() > 0) {
      meta.setAttribute("rss:title", title);
    }
    else {
      meta.setAttribute("rss:title", getDisplayName());
    }
    meta.setAttribute("rss:description", description);
    if (meta.valueCount("rss:link") == 0) {
      if (link.length() > 0) {
        meta.setAttribute("rss:link", link);
      }
      else {
        String url = FileUtil2.getServerRootUrl() + "?@html";
        if (url.length() > 0) {
          meta.setAttribute("rss:link", url);
        }
      }
    }
    // treatas is copied to the meta item only when the item has none yet and the description
    // declares one.
    if (meta.valueCount("rss:treatas") == 0) {
      if (treatAs != null) {
        meta.setAttribute("rss:treatas", treatAs);
      }
    }

    // namespaces
    decl = new NamespaceDeclaration();
    // Every declared prefix is bound on the output item; the first also becomes its value and is
    // stored as rootPrefix for getRootPrefix.
    for (int i = 0; i >= 0 && i < namespacePrefixes.size(); i++) {
      String prefix = (String) namespacePrefixes.elementAt(i);

      pkg.putExtraAttribute(prefix, (String) namespaceUris.elementAt(i));
      if (i == 0) {
        pkg.addValue(prefix);
        rootPrefix = prefix;
      }
    }

    return inputPkg;
  }

  /**
   * Writes the description into an item as info:* values, one list per field with entries at
   * matching indexes. Operation-level values come first, then either namespaces, inputs and
   * outputs or, when data attributes exist, only those.
   */
  public void saveInfo(AttributeItem n) {
    n.setValueRaw("info:operation", name);
    n.setValueRaw("info:operation@title", title);
    n.setValueRaw("info:operation@description", description);
    n.setValueRaw("info:operation@methods", methods);

    if (this.attributes.size() == 0) {
      Vector prefixes = new Vector();
      Vector namespaces = new Vector();
      String name = "";
      for (int i = 0; i < namespacePrefixes.size(); i++) {
        name = (String) namespacePrefixes.elementAt(i);
        String ns = (String) namespaceUris.elementAt(i);
        prefixes.add(name);
        namespaces.add(ns);
      }
      n.putValues("info:prefix", prefixes);
      n.putValues("info:prefix@ns", namespaces);

      Vector names = new Vector();
      Vector descrs = new Vector();
      Vector defaults = new Vector();
      Vector sources = new Vector();
      Vector styles = new Vector();
      Vector groups = new Vector();
      Vector datatypes = new Vector();
      Vector others = new Vector();
      Vector aliases = new Vector();
      Vector keys = new Vector();
      Vector req = new Vector();
      Vector nullDefaults = new Vector();
      Vector values = new Vector();
      for (int i = 0; i < this.inputs.size(); i++) {
        MethodDefinition mDef = (MethodDefinition) this.inputs.elementAt(i);
        names.add(mDef.name);
        descrs.add(mDef.description);
        // A null default is written as empty text with nulldefault true, and a real default with
        // nulldefault false, so an empty default can be told apart from none.
        if (mDef.defaultValue == null) {
          defaults.add("");
          nullDefaults.add("true");
        }
        else {
          defaults.add(mDef.defaultValue);
          nullDefaults.add("false");
        }
        sources.add(mDef.source);
        styles.add(mDef.style);
        groups.add(mDef.group);
        datatypes.add(mDef.dataType);
        others.add(mDef.other);
        aliases.add(mDef.alias);
        keys.add(mDef.isKey ? "true" : "false");
        // Allowed values are joined into s with a bare comma.
        String s = "";
        if ( (mDef.values != null) && (mDef.values.size() > 0)) {
          for (int j = 0; j < mDef.values.size(); j++) {
            if (j != 0) {
              s += ",";
            }
            s += (String) mDef.values.elementAt(j);
          }
        }
        values.add(s);
        req.add("" + mDef.required);
      }
      n.putValues("info:input@name", names);
      n.putValues("info:input@description", descrs);
      n.putValues("info:input@default", defaults);
      n.putValues("info:input@nulldefault", nullDefaults);
      n.putValues("info:input@source", sources);
      n.putValues("info:input@style", styles);
      n.putValues("info:input@group", groups);
      n.putValues("info:input@ds:type", datatypes);
      n.putValues("info:input@other", others);
      n.putValues("info:input@alias", aliases);
      n.putValues("info:input@key", keys);
      n.putValues("info:input@required", req);

      Vector onames = new Vector();
      Vector odatatypes = new Vector();
      Vector odescrs = new Vector();
      Vector oothers = new Vector();
      Vector oaliases = new Vector();
      for (int i = 0; i < this.outputs.size(); i++) {
        MethodDefinition mDef = (MethodDefinition) this.outputs.elementAt(i);
        onames.add(mDef.name);
        odescrs.add(mDef.description);
        odatatypes.add(mDef.dataType);
        oothers.add(mDef.other);
        oaliases.add(mDef.alias);
      }
      n.putValues("info:output", onames);
      n.putValues("info:output@description", odescrs);
      n.putValues("info:output@datatype", odatatypes);
      n.putValues("info:output@other", oothers);
      n.putValues("info:output@alias", oaliases);

    }
    else {
      // Data attributes store a smaller field set, with key and read-only flags as true or false
      // text.
      Vector names = new Vector();
      Vector descrs = new Vector();
      Vector styles = new Vector();
      Vector dataTypes = new Vector();
      Vector others = new Vector();
      Vector aliases = new Vector();
      Vector keys = new Vector();
      Vector readonly = new Vector();
      Vector values = new Vector();
      for (int i = 0; i < this.attributes.size(); i++) {
        MethodDefinition mDef = (MethodDefinition) this.attributes.elementAt(i);
        names.add(mDef.name);
        descrs.add(mDef.description);
        styles.add(mDef.style);
        dataTypes.add(mDef.dataType);
        others.add(mDef.other);
        aliases.add(mDef.alias);
        keys.add(mDef.isKey ? "true" : "false");
        readonly.add(mDef.isReadOnly ? "true" : "false");
        String s = "";
        if ( (mDef.values != null) && (mDef.values.size() > 0)) {
          for (int j = 0; j < mDef.values.size(); j++) {
            if (j != 0) {
              s += ",";
            }
            s += (String) mDef.values.elementAt(j);
          }
        }
        values.add(s);
      }
      n.putValues("info:attr@name", names);
      n.putValues("info:attr@description", descrs);
      n.putValues("info:attr@style", styles);
      n.putValues("info:attr@xs:type", dataTypes);
      n.putValues("info:attr@other", others);
      n.putValues("info:attr@alias", aliases);
      n.putValues("info:attr@key", keys);
      n.putValues("info:attr@readonly", readonly);
    }
  }

  /**
   * Renders the description as an info element with escaped title and description. Without data
   * attributes it lists ns, input and output children; otherwise only attr children.
   */
  public String toInfoXml() {
    String result = "";

    result += "<info xmlns:rsb=\"http://www.rssbus.com/ns?RsbOps/v2/\" " +
        "xmlns:xs=\"http://www.w3.org/2001/XMLSchema-instance\" ";
    result += "title=\"" + FileUtil2.escapeXml(this.title) + "\"";
    result += " methods=\"" + this.methods + "\"";

    result += " description=\"" + FileUtil2.escapeXml(this.getDescription()) + "\">\n";

    if (this.attributes.size() == 0) {
      for (int i = 0; i < this.namespacePrefixes.size(); i++) {
        String prefix = (String) namespacePrefixes.elementAt(i);
        String name = (String) namespaceUris.elementAt(i);

        result += "<ns prefix=\"" + prefix + "\" name=\"" + name + "\"/>\n";
      }

      for (int i = 0; i < this.inputs.size(); i++) {
        MethodDefinition def = (MethodDefinition) this.inputs.elementAt(i);

        result += "<input name=\"" + def.name + "\" ";
        result += "description=\"" + FileUtil2.escapeXml(def.description) + "\" ";
        // Optional attributes are written only when non-empty, so an empty default is omitted.
        if (!FileUtil2.isEmpty(def.defaultValue)) {
          result += "default=\"" + FileUtil2.escapeXml(def.defaultValue) + "\" ";
        }
        if (!FileUtil2.isEmpty(def.source)) {
          result += "source=\"" + def.source + "\" ";
        }
        if (!FileUtil2.isEmpty(def.style)) {
          result += "style=\"" + def.style + "\" ";
        }
        if (!FileUtil2.isEmpty(def.group)) {
          result += "group=\"" + def.group + "\" ";
        }
        if (!FileUtil2.isEmpty(def.dataType)) {
          result += "xs:type=\"" + def.dataType + "\" ";
        }
        if (!FileUtil2.isEmpty(def.other)) {
          result += "other=\"" + def.other + "\" ";
        }
        if (!FileUtil2.isEmpty(def.alias)) {
          result += "alias=\"" + def.alias + "\" ";
        }
        if (def.isKey) {
          result += "key=\"true\" ";
        }
        if (def.values != null && def.values.size() > 0) {
          result += "values=\"";
          for (int j = 0; j < def.values.size(); j++) {
            if (j != 0) {
              result += ",";
            }
            result += (String) def.values.elementAt(j);
          }
          result += "\" ";
        }
        // required is written capitalized as True or False.
        String req = def.required ? "True" : "False";
        result += "required=\"" + req + "\" ";
        result += "/>\n";
      }

      for (int i = 0; i < this.outputs.size(); i++) {
        MethodDefinition def = (MethodDefinition) this.outputs.elementAt(i);

        result += "<output name=\"" + def.name + "\" ";

        if (!FileUtil2.isEmpty(def.dataType)) {
          result += "xs:type=\"" + def.dataType + "\" ";
        }
        if (!FileUtil2.isEmpty(def.other)) {
          result += "other=\"" + def.other + "\" ";
        }
        if (!FileUtil2.isEmpty(def.alias)) {
          result += "alias=\"" + def.alias + "\" ";
        }
        result += "description=\"" + def.description + "\"/>\n";

      }
    }
    else {
      for (int i = 0; i < this.attributes.size(); i++) {
        MethodDefinition attr = (MethodDefinition) this.attributes.elementAt(i);

        result += "<attr name=\"" + FileUtil2.escapeXml(attr.name) + "\" ";

        result += "description=\"" + FileUtil2.escapeXml(attr.description) + "\" ";
        if (!FileUtil2.isEmpty(attr.style)) {
          result += "style=\"" + attr.style + "\" ";
        }
        if (!FileUtil2.isEmpty(attr.dataType)) {
          result += "xs:type=\"" + attr.dataType + "\" ";
        }
        if (!FileUtil2.isEmpty(attr.columnSize)) {
          result += "columnsize=\"" + attr.columnSize + "\" ";
        }
        if (!FileUtil2.isEmpty(attr.other)) {
          result += "other=\"" + attr.other + "\" ";
        }
        if (!FileUtil2.isEmpty(attr.alias)) {
          result += "alias=\"" + attr.alias + "\" ";
        }
        if (attr.isKey) {
          result += "key=\"true\" ";
        }
        if (attr.values != null && attr.values.size() > 0) {
          result += "values=\"";
          for (int j = 0; j < attr.values.size(); j++) {
            if (j != 0) {
              result += ",";
            }
            result += FileUtil2.escapeXml( (String) attr.values.elementAt(j));
          }
          result += "\" ";
        }
        result += "/>\n";
      }
    }

    result += "</info>";

    return result;
  }

  public void setMode(int mode) {
    // Takes any int; writeResponse compares it against the mode constants.
    this.mode = mode;
  }

  public void setFilter(String filter) {
    // Replaces the glob that writeResponse applies to data-attribute, input and output names.
    this.filter = filter;
  }

  public void setMethods(String methods) {
    // Null or empty text leaves the current methods unchanged.
    if (methods != null && !methods.equals("")){
      this.methods = methods;
    }
  }

}
