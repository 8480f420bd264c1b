/*
 * Turns a streamed JSON parse into column/value rows by keeping three parallel paths as elements
 * open and close. pathBuilder holds the concrete path with array indexes, schemaPathBuilder
 * replaces them with [i], and namePathBuilder can be re-rooted when a wildcard group matches. Each
 * push on these paths saves the previous lengths on a stack so that popPaths can undo it. Scalar
 * text gathers in valueBuffer and is flushed by addValue into the row for the current group or
 * subtree, and closeSegment moves finished rows to rootObjects. Parser callbacks never throw: the
 * first exception is kept and rethrown by the next startParsing, finishParsing or collectResults
 * call.
 */
package QualaRex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/*
  JsonXmlConverter converts a JSON document into relational rows.  Parser callbacks build the current
  element path; values found under the configured group paths are collected into metadata rows.

  finishParsing() commits each collected row to the context, or passes it to a ContextListener if one is set.

  collectResults() can be called instead to retrieve the collected rows.  Captured segments can be
  rendered as either XML or JSON.

  getResultMap() contains any mapped values found outside of the groups.
 */
public class JsonXmlConverter extends ItemHelper  implements CacheEventListener
{
  /**
   * The two serialization formats for captured segments; setFormat accepts only these values,
   * compared in lower case.
   */
  public static String XML_FORMAT = "xml";
  public static String JSON_FORMAT = "json";

  /**
   * Option strings for setRepeatMode, which compares in lower case; any value other than
   * pushasdelimited selects one column per element.
   */
  public static String PUSH_EACH_ENTRY_OPTION = "pusheachentry";
  public static String PUSH_AS_DELIMITED_OPTION = "pushasdelimited";
  private static int REPEAT_PER_ELEMENT = 0;
  private static int REPEAT_AS_DELIMITED = 1;
  private int repeatMode = REPEAT_PER_ELEMENT;

  /**
   * Set by the first exception caught in a parser callback; while it is non-null, onValue,
   * onStartElement and onEndElement return at once.
   */
  protected Exception lastException;

  /**
   * Column names keyed by normalized path; onEndElement looks up the concrete path first and,
   * inside the target subtree, the schema path.
   */
  protected Hashtable  attributeMap;
  // maps schema paths to column names
  protected Hashtable  nameMap = new Hashtable();
  /**
   * Column name to values found outside any group; every value becomes its own header on every
   * emitted row, and getResultMap exposes this table.
   */
  protected Hashtable<String,Vector<String>>  listValues = new Hashtable<String,Vector<String>>();
  /**
   * Normalized group paths (key equals value); onStartElement starts a group when either the
   * concrete or the schema path is a key.
   */
  protected Hashtable<String,String>  includePaths = new Hashtable<String,String>();
  protected Hashtable<String,String>  wildcardPaths = new Hashtable<String,String>();

  /**
   * Finished rows in completion order, emitted by emitRoots or returned by collectResults.
   */
  protected ArrayList<ColumnMetadata> rootObjects = new ArrayList<ColumnMetadata>();
  protected ArrayList<ColumnMetadata> pendingRoots = new ArrayList<ColumnMetadata>(); // nested records are closed before their enclosing group
  /**
   * addValue writes to nestedContext while inside the target subtree and to rootContext otherwise;
   * closeSegment replaces each with a fresh item when its segment closes.
   */
  protected ColumnMetadata rootContext, nestedContext;
  protected String encoding = "utf-8";

  /**
   * Holds the text of the current element; several values are joined with separator, e.g. "a" then
   * "b" gives "a,b".
   */
  protected StringBuffer valueBuffer = new StringBuffer();
  protected boolean valueEmpty = true;   // true while the current value is null or not yet set
  /**
   * Concrete, schema and name paths, e.g. /json/items[2]/price, /json/items[i]/price and a name
   * path like the schema path.
   */
  protected StringBuilder pathBuilder = new StringBuilder(1024);
  protected StringBuilder schemaPathBuilder = new StringBuilder(1024);
  protected StringBuilder namePathBuilder = new StringBuilder(1024);
  // keep stack of node/path lengths as we go
  protected Vector<Integer> pathLengths = new Vector<Integer>();
  /**
   * Each entry is the length of its builder before a push, so every push must add to all three
   * stacks and popPaths removes one entry from each.
   */
  protected Vector<Integer> schemaPathLengths = new Vector<Integer>();
  protected Vector<Integer> namePathLengths = new Vector<Integer>();

  protected String rootPath; // root path to stream records off to metadata
  /**
   * Normalized schema path of an inner record; when the schema path equals it, values go to
   * nestedContext until closeSegment reaches it.
   */
  protected String targetPath;
  protected String wildcardPath;

  /**
   * inTarget stays true from a group's start until closeSegment sees the group's own name end;
   * inTargetSubtree does the same for targetPath.
   */
  protected boolean inTarget = false;
  protected boolean inTargetSubtree = false;
  public boolean generateNames = true;
  protected int depth = 0;

  protected boolean useArrayIndexing = true;  // true if array indexes should be included in the paths
  /**
   * When set, addValue prefixes keys that have no colon with this value and a colon.
   */
  protected String namespacePrefix = null;
  protected RequestContext context;

  /**
   * Created anew by configure; the callbacks read its name and index stacks to find array nesting
   * and element positions.
   */
  JsonParser  parserHandler;
  /**
   * When set, receives the context for each row in place of pushOutputItem.
   */
  protected ContextListener listener;

  /**
   * Schema paths to column names whose values are joined with separator into one column instead of
   * being added one by one.
   */
  Hashtable           elementNameMap = new Hashtable();
  /**
   * Joined values by column: elementValues outside groups (added to every row at emit time),
   * targetValues inside a group (flushed when it closes), subtreeValues inside the target subtree
   * (flushed at its close).
   */
  Hashtable<String,StringBuilder> elementValues = new Hashtable<String,StringBuilder>();
  Hashtable<String,StringBuilder> targetValues = new Hashtable<String,StringBuilder>();
  Hashtable<String,StringBuilder> subtreeValues = new Hashtable<String,StringBuilder>();

  private String separator = ",";
  private String format = JSON_FORMAT; // valid options are xml and json
  /**
   * Paths whose whole subtree is serialized into a single column value while capturing.
   */
  private Hashtable     valueMap = new Hashtable();
  /**
   * capturing runs from the start of a valueMap element until emitRow stores its serialized text;
   * captureDepth is the name stack depth where the row paths begin.
   */
  private boolean capturing = false;
  private int captureDepth = 0;
  private XmlTreeBuilder xmlBuilder;
  private XPathBuilder jsonBuilder;
  /**
   * Passed to the JSON builder's setPretty when a capture starts.
   */
  private boolean trimValues = true;

  /**
   * lastKey is the name of the element that closed last and lastToken the last end token; together
   * they detect a repeated end event for the same element, so that its value is not added twice.
   */
  private String  lastKey = "";
  private String  lastToken = "";
  StringBuilder   nameBuilder = new StringBuilder();
  StringBuilder   rowPathBuilder = new StringBuilder();


  /**
   * A null context is rejected because every row is created from it; the inherited map flag is
   * passed on to the two new row items.
   */
  public JsonXmlConverter(RequestContext value) throws FunctionException
  {
    if(value == null)
      throw new FunctionException("JsonBase", "The context must be specified for JsonBase to create items.");
    this.context = value;
    rootContext  = new Arguments(context.newItem());
    nestedContext = new Arguments(context.newItem());
    if(isUsesMap())
      setUsesMap(true);
  }

  /**
   * Keeps both current row items in step with the inherited flag; rows made later by emitRoots
   * enable themselves.
   */
  @Override
  public void setUsesMap(boolean value)
  {
    rootContext.setEnabled(value);
    nestedContext.setEnabled(value);
    super.setUsesMap(value);
  }

  // the main entry point to parse a json document at the /json root path
  public void parseJson(String jsonText) throws FunctionException
  {
    // Uses no attribute map, a group at /json and generated column names.
    parseWithOptions(jsonText, null, "/json", true);
  }

  // the main entry point to parse a json document at a specific document/sub-document root path
  public void parseWithPath(String jsonText, String rootPath) throws FunctionException
  {
    parseWithOptions(jsonText, null, rootPath, true);
  }

  /**
   * parses a JSON document, using the specified group path and (optional) attribute map.
   * The group path may be a wildcard ending in /*.
   *
   * @param jsonText
   * @param attributes
   * @param rootPath
   * @param manageNames
   * @throws FunctionException
   */
  public void parseWithOptions(String jsonText, Hashtable attributes, String rootPath, boolean manageNames) throws FunctionException
  {
    ArrayList<String> paths = new ArrayList<String>();
    paths.add(rootPath);
    parseWithPaths(jsonText, attributes, paths, manageNames);
  }

  /**
   * configure must come first, because it creates the parser and resets the per-document state
   * that the callbacks fill.
   */
  public void parseWithPaths(String jsonText, Hashtable attributes, ArrayList<String> paths, boolean manageNames) throws FunctionException
  {
    configure(attributes, paths, manageNames);

    startParsing(jsonText); // parser callbacks collect the rows
    finishParsing(); // emits the collected rows
  }

  /**
   * An empty path adds no entry, so configure falls back to the /json group.
   */
  public void configurePath(Hashtable attributes, String path, boolean manageNames) throws FunctionException
  {
    ArrayList<String> paths = new ArrayList<String>();
    if(path.length() > 0)
      paths.add(path);
    configure(attributes, paths, manageNames);
  }

  public void configure(Hashtable attributes, ArrayList<String> paths, boolean manageNames) throws FunctionException
  {
    // This converter supplies the parser's callbacks, and path tracking is left to the builders in
    // this class.
    parserHandler = new JsonParser(this, this);
    parserHandler.setTrackPaths(false);
    parserHandler.setIgnoreWhitespace(false);
    generateNames = manageNames;
    // rows and values collected from an earlier document start empty again
    rootObjects = new ArrayList<ColumnMetadata>();
    pendingRoots = new ArrayList<ColumnMetadata>();
    listValues = new Hashtable<String,Vector<String>>();
    elementValues = new Hashtable<String,StringBuilder>();
    rootContext  = new Arguments(context.newItem());
    nestedContext = new Arguments(context.newItem());
    if(isUsesMap())
      setUsesMap(true);
    // The path builders and their length stacks start empty so that the first pushes record length
    // zero.
    pathBuilder.setLength(0);
    schemaPathBuilder.setLength(0);
    namePathBuilder.setLength(0);
    pathLengths.clear();
    schemaPathLengths.clear();
    namePathLengths.clear();

    // A null map yields an empty table, so later containsKey lookups always have a map to query.
    attributeMap = normalizeKeys(attributes);
    // With no paths, /json is added to the existing include table instead of replacing it.
    if(paths.size() == 0)
      includePaths.put("/json", "/json");
    else
    {
      Hashtable normalized = new Hashtable();
      String item;
      for(Iterator iter = paths.iterator();iter.hasNext();)
      {
        item = (String) iter.next();
        if(item.endsWith("/*")) // wildcard -- shortcircuit path matching
        {
          item = normalizePath(item);
          wildcardPaths.put(item,item);
        }
        else
        {
          item = normalizePath(item);
          normalized.put(item, item);
        }
      }
      includePaths = normalized;
    }
    // Events are enabled only after all tables and builders are ready.
    parserHandler.setEmitEvents(true);
  }

  public void startParsing(String jsonText) throws FunctionException
  {
    // An error left from an earlier parse stops the new one before it starts.
    throwPendingError();
    parserHandler.parse(jsonText);
  }

  public void finishParsing() throws FunctionException
  {
    throwPendingError();
    // Values added after the last group closed, or outside any group, still form a final row.
    if(hasValues(rootContext))
      rootObjects.add(rootContext);
    emitRoots();
  }

  public void setArrayIndexing(boolean value)
  {
    this.useArrayIndexing = value;
  }

  public void setNamespacePrefix(String value)
  {
    this.namespacePrefix = value;
  }

  public void setRepeatMode(String value)
  {
    if(value.toLowerCase().equals(PUSH_AS_DELIMITED_OPTION))
      this.repeatMode = REPEAT_AS_DELIMITED;
    else
      this.repeatMode = REPEAT_PER_ELEMENT;
  }

  public void setTargetPath(String value)
  {
    // Normalized like the group paths so that it can be compared with schemaPathBuilder directly.
    targetPath = normalizePath(value);
  }

  public void setAttributeMap(Hashtable map)
  {
    // Fills nameMap, which onEndElement checks against the schema path, not attributeMap.
    nameMap = normalizeKeys(map);
  }

  /**
   * Turns a dotted or backslashed path into the slash form used by the builders, e.g.
   * "items.item[0]" becomes "/items/item[0]", then "/json/items/item[0]", then "/json/items/item".
   * The /json prefix test ignores case, a trailing slash is dropped and every [0] is removed; an
   * empty path returns "" with no prefix.
   */
  public String normalizePath(String path)
  {
    if(path.length() <= 0)
      return "";

    path = path.replaceAll("\\\\","/");
    path = path.replaceAll("\\.","/");
    path = path.replaceAll("//","/");
    if(!path.startsWith("/"))
      path = "/" + path;
    if(!path.toLowerCase().startsWith("/json"))
      path = "/json" + path;
    if(path.endsWith("/"))
      path = path.substring(0,path.length()-1);
    path = path.replaceAll("\\[0\\]","");
    return path;
  }

  /**
   * Only keys are normalized and values are kept; if two keys normalize to the same path, the one
   * enumerated last wins.
   */
  public Hashtable normalizeKeys(Hashtable map)
  {
    Hashtable normalized = new Hashtable();
    if(map == null)
      return normalized;

    String key;
    String value;
    Enumeration keys = map.keys();
    while(keys.hasMoreElements())
    {
      key = (String) keys.nextElement();
      value = (String) map.get(key);
      key = normalizePath(key);
      normalized.put(key,value);
    }
    return normalized;
  }

  public void setEncoding(String value)
  {
    this.encoding = value;
  }

  public void setListener(ContextListener value)
  {
    this.listener = value;
  }

  public void setValueMap(Hashtable map)
  {
    this.valueMap = normalizeKeys(map);
  }

  public void setElementNameMap(Hashtable value)
  {
    this.elementNameMap = normalizeKeys(value);
  }

  public void setFormat(String value)
  {
   // Any other value leaves the current format unchanged.
   value = value.toLowerCase();
   if(value.equals(JSON_FORMAT) || value.equals(XML_FORMAT))
       this.format = value.toLowerCase();

  }

  public void setTrimValues(boolean value)
  {
    this.trimValues = value;
  }

  public void setSeparator(String value)
  {
    this.separator = value;
  }

  /**
   * A stored FunctionException is rethrown as is; any other exception is wrapped with its message.
   */
  private void throwPendingError() throws FunctionException
  {
    if(lastException != null)
    {
      if(lastException instanceof FunctionException)
        throw (FunctionException) lastException;
      else
        throw new FunctionException("JSON parsing error.",StringUtil.getErrorMessage(lastException));
    }
  }

  private void emitRoots()  throws FunctionException
  {
    // lower-case the collected keys when a map is used
    if(isUsesMap() && rootObjects.size() > 0)
    {
      // Only the first row's map has its keys lower-cased; list and element keys are lower-cased
      // for all rows.
      ColumnMetadata first = rootObjects.get(0);
      StringUtil.toLowerCaseKeys(first.getMap());
      listValues = toLowerCaseKeys3(listValues);
      elementValues = toLowerCaseKeys2(elementValues);
    }

    // emit one row per collected root object
    ColumnMetadata row;
    for(int i = 0; i < rootObjects.size();i++)
    {
      // Each stored row is copied into a fresh output item, so the stored rows themselves stay
      // unchanged.
      row = new Arguments(context.newOutputItem());
      if(isUsesMap())
        row.setEnabled(true);
      row.removeParameter("*");
      row.copyFrom(rootObjects.get(i));
      Enumeration keys = listValues.keys();
      String key;
      Vector<String> myList;
      String value;

      // Every stored list value becomes its own header, so a column found three times outside the
      // groups adds three headers to each row.
      while(keys.hasMoreElements())
      {
        key = (String) keys.nextElement();
        myList = listValues.get(key);
        for(Iterator iter = myList.iterator();iter.hasNext();)
        {
          value = (String) iter.next();
          row.addHeader(key, value);
        }
      }
      keys = elementValues.keys();
      while(keys.hasMoreElements())
      {
        key = (String) keys.nextElement();
        row.addHeader(key, elementValues.get(key).toString());
      }

      // Without a listener the context pushes the output item; otherwise the listener receives the
      // context.
      if(listener == null)
        context.pushOutputItem();
      else
        listener.addResult(context);
    }
  }

  /**
   * Does the same work as finishParsing, but adds the list and element values to the stored rows
   * themselves and returns them without emitting anything.
   */
  public ArrayList<ColumnMetadata> collectResults() throws FunctionException
  {
    throwPendingError();
    if(hasValues(rootContext))
      rootObjects.add(rootContext);
    // lower-case the collected keys when a map is used
    if(isUsesMap() && rootObjects.size() > 0)
    {
      ColumnMetadata first = rootObjects.get(0);
      StringUtil.toLowerCaseKeys(first.getMap());
      listValues = toLowerCaseKeys3(listValues);
      elementValues = toLowerCaseKeys2(elementValues);

    }
    for(int i = 0; i < rootObjects.size();i++)
    {
      Enumeration keys = listValues.keys();
      String key;
      Vector<String> myList;
      String value;

      // The inner loop uses up the enumeration, so the outer loop ends after one pass.
      while(keys.hasMoreElements())
      {
        while(keys.hasMoreElements())
        {
          key = (String) keys.nextElement();
          myList = listValues.get(key);
          for(Iterator iter = myList.iterator();iter.hasNext();)
          {
            value = (String) iter.next();
            rootObjects.get(i).addHeader(key, value);
          }
        }
      }
      keys = elementValues.keys();
      while(keys.hasMoreElements())
      {
        key = (String) keys.nextElement();
        rootObjects.get(i).addHeader(key, elementValues.get(key).toString());
      }
    }
    return rootObjects;
  }

  /**
   * Builds a column name from the current position. Inside the subtree it is the schema path after
   * rootPath, e.g. rootPath /json/data and schema /json/data/sub/x give "sub/x". Inside a group it
   * drops the root path and the first element after it, e.g. /json/data/item/price gives
   * "item/price". Elsewhere it is "/". Slashes and "[" become "_" and "." and "]" are dropped, so
   * "item/price" gives "item_price" and "a[2]" gives "a_2".
   */
  private String currentElementName()
  {
    String path = "/";
    if(inTargetSubtree)
    {
      if(targetPath.length() <= schemaPathBuilder.length())
        path = schemaPathBuilder.substring(rootPath.length() + 1);
    }
    else if(inTarget)
    {
      String fullPath = pathBuilder.toString();
      int firstSlash = rootPath.lastIndexOf('/');
      int lastSlash = fullPath.lastIndexOf('/');
      // Requires a slash past the root path that is not the last character; otherwise the name
      // stays "/".
      if(lastSlash > firstSlash && lastSlash != fullPath.length()-1)
      {
        // drop the root path and the first element after it
        path = fullPath.substring(firstSlash+1);
        int nameStart = path.indexOf('/');
        path = path.substring(nameStart + 1);
      }
    }
    // sanitize path for use as column name
    char[] buffer = new char[path.length()];
    int pos = 0;
    char item;
    for(int i =0;i < path.length();i++)
    {
      item = path.charAt(i);
      if(item == '/' || item == '[')
      {
        buffer[pos] = '_';
        pos++;
      }
      else if (item == '.' || item == ']')  // dropped
      {

      }
      else
      {
        buffer[pos] = item;
        pos++;
      }
    }
    return new String(buffer,0,pos);
  }

  public String stripQuotes(String value)
  {
    // Removes one pair of enclosing double quotes, e.g. "\"abc\"" becomes abc; a value quoted on
    // only one side is returned unchanged.
    if((value.charAt(0) == '"') && (value.charAt(value.length()-1) == '"'))
      value = value.substring(1,value.length()-1);
    return value;
  }

  public void onValue(String value)
  {
    if(this.lastException != null)
      return;
    try
    {
      String var = "";
      // Outside a capture, or when capturing as XML, the token is unescaped and unquoted, and the
      // literal null becomes no text with valueEmpty set.
      if(!capturing || format.equals(XML_FORMAT))
      {
        var = value;
        if(!var.equals("null"))
        {
          var = StringUtil.unescapeJson(var);
          var = stripQuotes(var);
          valueEmpty= false;
        }
        else
        {
          var = null;
          valueEmpty = true;
        }
      }
      else if(format.equals(JSON_FORMAT))
      {
        // A JSON capture keeps the raw token so that strings keep their quotes in the serialized
        // segment.
        var = value;
      }
      // The separator is added even for null, so "a" followed by null leaves "a,".
      if(valueBuffer.length() > 0)
        valueBuffer.append(separator);
      if(var != null)
        valueBuffer.append(var);
    }
    catch (Exception x)
    {
      lastException = x;
    }
  }

  public void onStartElement(String elementName)
  {
    // note: any exceptions are stored and rethrown by throwPendingError()
    if(this.lastException != null)
      return;
    try
    {
      // Zero-based position of this element on the parser's name stack.
      int depth = parserHandler.getNameStack().size() -1;
      String key = "";
      // The parent on the name stack is "[", so this element is an array member whose index is
      // read one level up.
      if(isArrayAt(depth))
      {
        int arrayIndex = ((Integer)parserHandler.getIndexStack().get(depth-1)).intValue();
        if(useArrayIndexing)  // append array index to NESTED array columns {array1:[{object1},{object2},[item1]]
        {
          // found NESTED array -- append key, [0];[1] or [2] etc.
          if(elementName.equals("["))
          {

            // An opening bracket inside an array pushes "[n]" onto the concrete path and "[i]"
            // onto the other two; a doubly nested array first adds "/" so the levels stay apart.
            pathLengths.add(pathBuilder.length());
            schemaPathLengths.add(schemaPathBuilder.length());
            namePathLengths.add(namePathBuilder.length());

            if(isNestedArrayAt(depth))  // we are in a nested array
            {
              pathBuilder.append("/");
              schemaPathBuilder.append("/");
              namePathBuilder.append("/");
            }

            pathBuilder.append("[").append(arrayIndex).append("]");
            schemaPathBuilder.append("[i]");
            namePathBuilder.append("[i]");
          }
          else if(isNestedArrayAt(depth))  // make sure node index is set to an array for [array1,array2] - not [array1] and [{Object}]
          {
            pathLengths.add(pathBuilder.length());
            pathBuilder.append("/").append("[").append(arrayIndex).append("]");
            schemaPathLengths.add(schemaPathBuilder.length());
            schemaPathBuilder.append("/[i]");
            namePathLengths.add(namePathBuilder.length());
            namePathBuilder.append("/[i]");
          }
          else if(arrayIndex > 0 && !pathBuilder.toString().equals(rootPath)) // it's not a root object[{}] + there's no preceeding element to name the array...
          {
            pathLengths.add(pathBuilder.length());

            pathBuilder.append("[").append(arrayIndex).append("]");
            schemaPathLengths.add(schemaPathBuilder.length());
            namePathLengths.add(namePathBuilder.length());
          }
        }
      }
      else if(!elementName.equals("{") && !elementName.equals("["))
      {
        key = pathBuilder + "/*";
        pathLengths.add(pathBuilder.length());
        pathBuilder.append("/").append(elementName);
        schemaPathLengths.add(schemaPathBuilder.length());
        schemaPathBuilder.append("/").append(elementName);
        namePathLengths.add(namePathBuilder.length());
        namePathBuilder.append("/").append(elementName);
      }
      // check for inTarget / if wildcard matched, populate namePathBuilder and set the root path
      if(!inTarget)
      {
        if(wildcardPaths.containsKey(key))
        {
          // The name path is rebuilt to start at the wildcard key, and rootPath becomes the schema
          // path of the child that matched, so that closeSegment ends the group when that child
          // closes.
          wildcardPath = key;
          namePathBuilder.setLength(0);
          namePathLengths.clear();
          namePathLengths.addAll(pathLengths);
          namePathLengths.add(pathBuilder.length());
          namePathBuilder.append(key);

          rootPath = schemaPathBuilder.toString();
          inTarget = true;
        }
        else if(includePaths.containsKey(pathBuilder.toString()) || includePaths.containsKey(schemaPathBuilder.toString()))
        {
          inTarget = true;
          rootPath = schemaPathBuilder.toString();
        }
      }
      if(schemaPathBuilder.toString().equals(targetPath))
        inTargetSubtree = true;
      // Capture begins only inside a group, with a non-empty valueMap and when the schema or name
      // path is mapped; a fresh XML or JSON builder collects the segment.
      if(!capturing && inTarget && valueMap.size() > 0 && (valueMap.containsKey(schemaPathBuilder.toString()) || valueMap.containsKey(namePathBuilder.toString())))
      {
        // when we reach the start of a target value
        // start recording the segment

        captureDepth = depth;
        capturing = true;
        if(format.equals(XML_FORMAT))
        {
          xmlBuilder = new XmlTreeBuilder();
          xmlBuilder.setIndent(false);
          xmlBuilder.setIncludeRoot(true);
        }
        else if(format.equals(JSON_FORMAT))
        {
          jsonBuilder = new XPathBuilder();
          jsonBuilder.setPretty(trimValues);
        }
      }
      // Text still buffered when an object or array opens is stored first as a column named for
      // the current position; when the concrete path ends in "]" the trailing "_n" is cut, e.g.
      // "item_2" becomes "item".
      if(valueBuffer.length() > 0)
      {

        if(elementName.equals("{") || elementName.equals("["))
        {
          String name = currentElementName();
          if(useArrayIndexing && pathBuilder.charAt(pathBuilder.length()-1) == ']')
          {
            name = name.substring(0,name.lastIndexOf('_'));
          }
          addValue(name,valueBuffer.toString());
        }
      }

      // The element that just opened has no value yet.
      valueEmpty = true;
    }
    catch(Exception x)
    {
      lastException = x;
    }
  }

  public void onEndElement(String elementName)
  {
    // note: any exceptions are stored and rethrown by throwPendingError()
    if(this.lastException != null)
      return;
    int depth = parserHandler.getNameStack().size() -1;
    // Structural end tokens are handled here and return early; named elements and array members
    // continue below.
    if(elementName.equals("]") || elementName.equals("}") || elementName.equals("json"))
    // record segment is ending, but we don't know if we should add a column for the value until we know what it is
    {

      if(isArrayAt(depth))
      {
        // A nested array level only undoes the push made when it opened.
        if(useArrayIndexing && isNestedArrayAt(depth))
        {
          popPaths();
        }
        else
        {
          if(!capturing)
          {
            try
            {
              // When not capturing, the close may end a group or subtree, which also empties the
              // value state.
              if(closeSegment(elementName))
                valueEmpty = true;
            }
            catch(Exception x)
            {
              this.lastException = x;
            }
          }
          if(elementName.equals("]"))
          {
            // In delimited mode the whole joined buffer becomes one column when the array closes
            // directly after its last value.
            if(repeatMode == REPEAT_AS_DELIMITED && StringUtil.isNullOrEmpty(lastToken))
            {
                try {
                  addValue(currentElementName(),valueBuffer.toString());
                }
                catch (Exception x) {
                  this.lastException = x;
                }
            }
            if(useArrayIndexing)
              popPaths(); // except for nested ['','']
          }
          else if(useArrayIndexing)
          {
            // Pops only under the same condition that made the matching push in onStartElement,
            // index above zero and not at rootPath.
            int arrayIndex = ((Integer)parserHandler.getIndexStack().get(depth-1)).intValue();
            if(arrayIndex >= 1 && !pathBuilder.toString().equals(rootPath))
              popPaths();
          }
        }
      }
      // In delimited mode a closing array whose schema path is in elementNameMap adds its whole
      // joined buffer to the table for the current level.
      if(repeatMode == REPEAT_AS_DELIMITED && elementName.equals("]") && lastToken.length() == 0 && elementNameMap.containsKey(schemaPathBuilder.toString()))
      {
        String name = (String) elementNameMap.get(schemaPathBuilder.toString());
        if(inTargetSubtree)
        {
            if(subtreeValues.containsKey(name))
            {
              StringBuilder list = subtreeValues.get(name);
              list.append(separator).append(valueBuffer.toString());
            }
            else
              subtreeValues.put(name,new StringBuilder(valueBuffer.toString()));
        }
        else if(inTarget)
        {
            if(targetValues.containsKey(name))
            {
              StringBuilder list = targetValues.get(name);
              list.append(separator).append(valueBuffer.toString());
            }
            else
              targetValues.put(name,new StringBuilder(valueBuffer.toString()));
        }
        else
        {
          if(elementValues.containsKey(name))
          {
            StringBuilder list = elementValues.get(name);
            list.append(separator).append(valueBuffer.toString());
          }
          else
          {
            elementValues.put(name,new StringBuilder(valueBuffer.toString()));
          }
        }
      }
      // After a structural token, lastKey is the parent name on the stack, or empty at the top
      // level.
      lastKey = depth > 0 ? (String) parserHandler.getNameStack().get(depth-1) : "";
      lastToken = elementName;
      return;
    }
    String name = elementName;
    // an empty element name ends an array member; use the name on the stack
    if(StringUtil.isNullOrEmpty(elementName))
      name = (String) parserHandler.getNameStack().get(depth);
    boolean isArrayMember = (StringUtil.isNullOrEmpty(elementName) && name.equals("["));

    String key = null;
    String pathKey = pathBuilder.toString();
    String schemaKey = schemaPathBuilder.toString();
    try
    {
      // subtree values will potentially use different mapping than outer values
      if(attributeMap.containsKey(pathKey))
      {
        // When lastKey equals this name the end event repeats the previous close, and nothing is
        // stored.
        if(!lastKey.equals(elementName))
        {
          key = (String) attributeMap.get(pathKey);
          if(!inTarget)
          {

            // Outside a group the value goes to listValues and the key is cleared; inside a group
            // the key is kept so the code below adds the value to the current row.
            if(!listValues.containsKey(key))
              listValues.put(key, new Vector<String>());
            else if(isArrayMember && repeatMode == REPEAT_AS_DELIMITED) // discard everything so far!
              listValues.get(key).clear();
            listValues.get(key).add(valueBuffer.toString());
            // done
            key = null;
          }
        }
      }
      else if(nameMap.containsKey(schemaKey))
      {
        // Same handling as above, but keyed by schema path through nameMap.
        if(!lastKey.equals(elementName))
        {
          key = (String) nameMap.get(schemaKey);
          if(!inTarget)
          {
            if(!listValues.containsKey(key))
              listValues.put(key, new Vector<String>());
            else if(isArrayMember && repeatMode == REPEAT_AS_DELIMITED) // discard everything so far!
              listValues.get(key).clear();
            listValues.get(key).add(valueBuffer.toString());
            // done
            key = null;
          }
        }
      }
      else if(elementNameMap.containsKey(schemaKey))
      {
        if(!lastKey.equals(elementName))
        {
          // append if already exists
          String trimmedKey = (String) elementNameMap.get(schemaKey);
          // Values are joined into the subtree, group or top-level table; in delimited mode array
          // members are skipped, because the closing bracket adds the whole buffer at once.
          if(inTargetSubtree)
          {
            if(isArrayMember && repeatMode == REPEAT_AS_DELIMITED)
            {
              // already added
            }
            else
            {
              if(subtreeValues.containsKey(trimmedKey))
              {
                StringBuilder list = subtreeValues.get(trimmedKey);
                list.append(separator).append(valueBuffer.toString());
              }
              else
                subtreeValues.put(trimmedKey,new StringBuilder(valueBuffer.toString()));
            }
          }
          else if(inTarget) // group level
          {
            if(isArrayMember && repeatMode == REPEAT_AS_DELIMITED)
            {
              // already added
            }
            else
            {
              if(targetValues.containsKey(trimmedKey))
              {
                StringBuilder list = targetValues.get(trimmedKey);
                list.append(separator).append(valueBuffer.toString());
              }
              else
                targetValues.put(trimmedKey,new StringBuilder(valueBuffer.toString()));
            }
          }
          else // top level scalars
          {
            if(isArrayMember && repeatMode == REPEAT_AS_DELIMITED)
            {
              // already added
            }
            else
            {
              if(elementValues.containsKey(trimmedKey))
              {
                StringBuilder list = elementValues.get(trimmedKey);
                list.append(separator).append(valueBuffer.toString());
              }
              else
              {
                elementValues.put(trimmedKey,new StringBuilder(valueBuffer.toString()));
              }
            }
          }
          key = null;
        }
      }
      else if(inTargetSubtree && attributeMap.containsKey(schemaKey))
      {
        key = (String) attributeMap.get(schemaKey);
      }
      else if(generateNames && inTarget && !capturing)
      {
        // grab parent name as map key
        key = currentElementName();
        if(!name.equals("[")) // strip the index suffix
        {
          // The "_n" suffix of an array position is cut off, e.g. key "item_3" with index 3 builds
          // "_3" and leaves "item"; with index 0 nothing is cut.
          int arrayIndex = ((Integer)parserHandler.getIndexStack().get(depth-1)).intValue();
          nameBuilder.setLength(0);
          nameBuilder.append("_").append(arrayIndex);
          if(arrayIndex > 0)
          {
            key = key.substring(0,key.length() - nameBuilder.length());
          }
        }
      }
      // While capturing, the value goes into the segment builder instead of a column.
      if(capturing)
        emitRow(elementName, isArrayMember);
      else if(!StringUtil.isNullOrEmpty(key))
      {
        if(repeatMode == REPEAT_AS_DELIMITED)
        {
          // Delimited mode skips array members (empty name); it adds the value and records the key
          // under json:repeatElementOrder unless this close repeats the previous one with no new
          // value.
          if(!StringUtil.isNullOrEmpty(elementName))
          {
            if(!lastKey.equals(elementName) || !valueEmpty)
            {
              addValue(StringUtil.toIdentifier(key), valueEmpty ? null : valueBuffer.toString());
              addValue("json:repeatElementOrder", key);
            }
          }
        }
        else if(repeatMode == REPEAT_PER_ELEMENT)
        {
          // Per-element mode adds every array member and every non-repeated close, so each repeat
          // becomes its own header.
          if(!lastKey.equals(elementName) || isArrayMember)
          {
            addValue(StringUtil.toIdentifier(key), valueEmpty ? null : valueBuffer.toString());
            addValue("json:repeatElementOrder", key);
          }
        }
      }
      if(name.equals(elementName))
      {  // close the group or nested record if this element ends it
        closeSegment(elementName);
      }
    }
    catch (Exception x)
    {
      lastException = x;
    }
    // In delimited mode an array member's text stays in the buffer, so values build up with
    // separators until the array closes.
    if(!elementName.equals("") || capturing || repeatMode == REPEAT_PER_ELEMENT)
    {
      valueBuffer.setLength(0);
      valueEmpty= true;
    }
    // Array members do not pop here; after any other element, lastKey is cleared when this close
    // repeats the name that just ended an object, and is set to the name otherwise.
    if(!isArrayMember)
    {
      popPaths();
      if(lastKey.equals(elementName) && lastToken.equals("}"))
        lastKey = "";
      else
        lastKey = name;
    }
    else
      lastKey = depth > 0 ? (String) parserHandler.getNameStack().get(depth-1) : "";

    lastToken = elementName;
  }

  /**
   * True when the element at this depth sits directly inside an array; depths below 1 have no
   * parent.
   */
  private boolean isArrayAt(int depth)
  {
    if(depth < 1)   // index is zero-based
      return false;
    if(((String) parserHandler.getNameStack().get(depth-1)).equals("["))
      return true;
    return false;
  }

  /**
   * True when the grandparent is an array, which marks an array nested directly in an array.
   */
  private boolean isNestedArrayAt(int depth)
  {
    if(depth < 2)   // index is zero-based
      return false;
    if(((String) parserHandler.getNameStack().get(depth-2)).equals("["))
      return true;
    return false;
  }

  /**
   * The prefix is skipped for keys that already contain a colon, e.g. with prefix "ns", "price"
   * becomes "ns:price" while "json:repeatElementOrder" is unchanged. Clearing the buffer here
   * means that every flush also resets the value state.
   */
  private void addValue(String key, String value) throws FunctionException
  {
    ColumnMetadata row = rootContext;
    if(this.inTargetSubtree)
      row = nestedContext;

    if(StringUtil.isNullOrEmpty(namespacePrefix) || key.contains(":"))
      row.addHeader(key,value);
    else
      row.addHeader(namespacePrefix + ":" + key,value);
    valueBuffer.setLength(0);
    valueEmpty = true;
  }

  /**
   * Returns true when the schema path is the group's root or the target subtree, after flushing
   * that level's joined values into the current row.
   */
  private boolean closeSegment(String elementName) throws FunctionException
  {
    String schemaKey = schemaPathBuilder.toString();
    if(schemaKey.equals(this.rootPath))
    {
      if(isUsesMap())
        targetValues = toLowerCaseKeys2(targetValues);
      String key;
      Enumeration keys = targetValues.keys();
      while(keys.hasMoreElements())
      {
        key = (String) keys.nextElement();
        addValue(key, targetValues.get(key).toString());
      }
      targetValues.clear();
      // The group stays open for structural tokens and only ends when its own named element
      // closes.
      if(pathBuilder.toString().endsWith(elementName) && !StringUtil.isNullOrEmpty(elementName))
        inTarget = false;

      // nested records closed earlier get the values of the surrounding record
      if(pendingRoots.size() > 0)
      {
        ColumnMetadata root;
        for(Iterator iter = pendingRoots.iterator();iter.hasNext();)
        {
          root = (ColumnMetadata) iter.next();
          copyValues(rootContext,root,false); // copy from surrounding metadata record
          rootObjects.add(root);
        }
        pendingRoots = new ArrayList<ColumnMetadata>();
      }
      else if(inTarget || hasValues(rootContext))
      {
        if(StringUtil.isNullOrEmpty(wildcardPath) || !(rootPath + "/*").equals(wildcardPath))  // skip the current metadata...
          rootObjects.add(rootContext);
      }
      rootContext = createItem(context,rootContext); // create a new root object
      return true;
    }
    else if(schemaKey.equals(this.targetPath)) // end of an inner metadata record, if using nested paths
    {
      if(this.isUsesMap())
        subtreeValues = toLowerCaseKeys2(subtreeValues);
      String key;
      Enumeration keys = subtreeValues.keys();
      while(keys.hasMoreElements())
      {
        key = (String) keys.nextElement();
        addValue(key, subtreeValues.get(key).toString());
      }
      subtreeValues.clear();

      // Inner records close before their group, so each is parked in pendingRoots until the group
      // closes and copies its values into them.
      if(schemaKey.endsWith(elementName))
        inTargetSubtree = false;
      // when using nested groups, the inner record ends before its group -- defer it until the group closes
      if(inTargetSubtree || hasValues(nestedContext))
      {
        // store the inner metadata object & create a new one to be used for the current object...
        pendingRoots.add(nestedContext);
        nestedContext = createItem(context,nestedContext);
      }
      return true;
    }
    return false;
  }

  /**
   * Undoes one push by restoring each builder to its saved length and dropping that length, so
   * each call must match exactly one earlier push.
   */
  private void popPaths()
  {
      int pos = pathLengths.size() - 1;
      int len = pathLengths.get(pos);
      pathBuilder.setLength(len);
      pathLengths.remove(pos);

      pos = schemaPathLengths.size() - 1;
      len = schemaPathLengths.get(pos);
      schemaPathBuilder.setLength(len);
      schemaPathLengths.remove(pos);

      pos = namePathLengths.size() - 1;
      len = namePathLengths.get(pos);
      namePathBuilder.setLength(len);
      namePathLengths.remove(pos);
  }

  /**
   * Adds the current value to the captured segment under a path built from the name stack, then
   * ends the capture when the element that started it closes.
   */
  private void emitRow(String elementName, boolean isArrayMember) throws FunctionException
  {
    int depth = parserHandler.getNameStack().size() -1;
    // A repeated close for the same element at a non-zero index has already been written.
    if(lastKey.equals(elementName) && ((Integer)parserHandler.getIndexStack().get(depth)).intValue() > 0)
    {
      // value already captured
    }
    else
    {
      rowPathBuilder.setLength(0);
      // Objects add nothing; arrays add "/Row" except for a single, non-nested array at the
      // deepest level; names add "/name" or "/~empty~"; indexes above zero add "[n]". For example
      // order(0), {(0), items(1) gives "/order/items[1]".
      for(int i = captureDepth; i <= depth;i++)
      {
        // objects are not part of the row path
        if(!((String) parserHandler.getNameStack().get(i)).equals("{"))
        {
          if(((String) parserHandler.getNameStack().get(i)).equals("["))
          {
            if(i != depth || ((String) parserHandler.getNameStack().get(i-1)).equals("[")) // only include array title at close if it's a single element
              rowPathBuilder.append("/Row");
          }
          else
          {
            rowPathBuilder.append("/");
            if(StringUtil.isNullOrEmpty((String)parserHandler.getNameStack().get(i)))
              rowPathBuilder.append("~empty~");
            else
              rowPathBuilder.append((String)parserHandler.getNameStack().get(i));
          }
          if(((Integer)parserHandler.getIndexStack().get(i)).intValue() > 0)
          {
            rowPathBuilder.append("[").append(parserHandler.getIndexStack().get(i)).append("]");
          }
        }
      }

      if(format.equals(XML_FORMAT))
        xmlBuilder.addValue(rowPathBuilder.toString(), valueBuffer.toString());
      else if(format.equals(JSON_FORMAT))
      {
        // Array members, empty arrays and empty objects are added with an explicit container type,
        // so an empty container keeps its kind.
        if(isArrayMember) // add the array index for the end point
          jsonBuilder.addValueAt(rowPathBuilder.toString(), valueBuffer.toString(), JsonElement.TYPE_ARRAY);
        else if(lastToken.equals("]") && lastKey.equals(elementName)) // empty array
          jsonBuilder.addValueAt(rowPathBuilder.toString(), valueEmpty ? null : valueBuffer.toString(), JsonElement.TYPE_ARRAY);
        else if(lastToken.equals("}") && lastKey.equals(elementName)) // empty object
          jsonBuilder.addValueAt(rowPathBuilder.toString(), valueEmpty ? null : valueBuffer.toString(), JsonElement.TYPE_OBJECT);
        else
          jsonBuilder.addValue(rowPathBuilder.toString(), valueBuffer.toString());
      }
    }
    String path = schemaPathBuilder.toString();
    String namePath = namePathBuilder.toString();
    // Reaching the mapped element itself stores the whole serialized segment under its column,
    // chosen by schema path before name path.
    if(this.inTarget && !isArrayMember)
    {

      if(valueMap.containsKey(path) || valueMap.containsKey(namePath))
      {
        String key = null;
        if(format.equals(XML_FORMAT))
        {
          if(valueMap.containsKey(path))
            key = (String)valueMap.get(path);
          else {
            key = (String)valueMap.get(namePath);
          }
          addValue(key, xmlBuilder.toString());
        }
        else if(format.equals(JSON_FORMAT))
        {
          if(valueMap.containsKey(path))
            key = (String)valueMap.get(path);
          else {
            key = (String)valueMap.get(namePath);
          }
          addValue(key, jsonBuilder.toString());
        }
        capturing = false;
      }
    }
  }

  // Unused parser callbacks
  public void onIndexedEvent(int type, String value)
  {
  }
  public void onIndexedMark(int index, String value)
  {
  }
  public void onPair(String left, String right)
  {
  }

  public void onIndexedString(int index, String value) {
  }

  public void onNumberedString(String name, int number, String value) {
  }

  public void onName(String value) {
  }

  public void onFlags(String name, boolean[] positions) {
  }

  public void onSixFields(String first, String last, String birth, String phone, String email, boolean state) {
  }

  public void onTriple(String left, int middle, String right) {
  }

/**
 * Returns the mapped values collected outside of the groups.
 *
 * @return
 */
  public Hashtable<String, Vector<String>> getResultMap()
  {
    return listValues;
  }
}
