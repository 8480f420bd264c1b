package QualaRex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Turns SAX-style parser callbacks into row items. Start and end events build three parallel
 * paths: an indexed one, a plain one and one used for repeat lookups. A value is mapped by its
 * path and added to the root item, or to the current item while inside the stop path.
 */
public class MessageWriter	extends ItemHelper
							implements OfxRequestListener {
	public static String xmlFormat = "xml", jsonFormat = "json";
// errors caught in parser callbacks - these are rethrown by checkError
	protected Exception error;
// mapping of normalized source paths to destination names
	protected Hashtable normalizedMap;
// mapping of normalized element paths to destination names
	protected Hashtable elementMap = new Hashtable<>();
// values found outside a row, added to every item
	protected Hashtable<String, Vector<String>> arrayValues = new Hashtable<>();
// paths at which a row starts
	protected Hashtable<String, String> includedPaths = new Hashtable<>();
// hold paths with wildcards
	protected Hashtable<String, String> wildcardPaths = new Hashtable<>();
// items of table data from xml
	protected ArrayList<ColumnMetadata> items = new ArrayList<>();
// items closed at the stop path, waiting for the values of the root item
	protected ArrayList<ColumnMetadata> pendingItems = new ArrayList<>();
// element counts for each nesting level
	protected ArrayList<Hashtable> levelCounts = new ArrayList<>();
// current nesting level while parsing
	protected int depth = 0;
// item of the current row, and item of the current stop path section
	protected ColumnMetadata rootItem, currentItem;
// indexed path, plain element path, and path used for repeat lookups
	protected StringBuilder currentPath = new StringBuilder(1024),
				elementPath = new StringBuilder(1024),
				fullPath = new StringBuilder(1024);
// previous path locations are popped while calling endElement to work
//  backwards up the hierarchy as elements close
	protected Vector<Integer> pathLengths = new Vector<>(),
			elementPathLengths = new Vector<>(),
			fullPathLengths = new Vector<>();
// path to the root element of the desired values
	protected String rootPath, stopPath = null, wildcardPath = null;
// namespace prefix of the current element
	protected String namespacePrefix = "";
// the number of attributes of the current element
	protected int childCount = 0;
// index of the current element at the current level
	protected int currentIndex = 0;
// flags for being inside a row, and inside the stop path
	protected boolean matched = false, stopped = false;
// flag for whether values without an explicit mapping are included
	public boolean strict = true;
// text encoding setting
	protected String encoding = "utf-8";
// for holding values as chars come in
	protected StringBuffer textBuffer = new StringBuffer();
// flag for whether generated names get the element's namespace prefix
	protected boolean namespaceAware = false;
// default namespace prefix for names without one
	protected String defaultNamespace = null;
// flag for whether item names get an index if more than one of that name
	protected boolean indexElements = true;
// maps element paths to names whose values are joined with the separator
	Hashtable attributeMap = new Hashtable<>();
// joined values found outside a row, added to every item
	Hashtable<String, StringBuilder> pendingAttributes = new Hashtable<>();
// hold attributes that should be added to the root item
	Hashtable<String, StringBuilder> rootAttributes = new Hashtable<>();
// holds attributes to add to the stop item
	Hashtable<String, StringBuilder> stopAttributes = new Hashtable<>();
// for joining multiple attributes
	private String separator = ",";
// format of captured repeating sets
	private String format = MessageWriter.xmlFormat;
// for processing repeating elements
	private Hashtable repeatMap = new Hashtable<>();
// true while inside a repeating set
	private boolean repeating = false;
// delimited by slashes
	private StringBuilder repeatBuffer = new StringBuilder(1024);
// previous repeat path locations are popped while calling endElement to work
//  backwards up the hierarchy as elements close
	protected Vector<Integer> repeatLengths = new Vector<>();
// for building xml
	private XmlTreeBuilder xmlWriter;
// for building json
	private XPathBuilder jsonWriter;
// holds context used to create items
	protected RequestContext context;
	InfoParser parser;
	protected RequestHandler listener;
	
// use context to get items
	public MessageWriter(	RequestContext requestContext)
	throws FunctionException{
		// check parameters
		if (requestContext == null)
			throw new FunctionException("RSBXmlBase",
				"The context must be specified for RSBXmlBase to create items.");
		// The context is kept because every row after the first is created from it, and output
		// items come from it when rows are delivered.
		context = requestContext;
		rootItem = new Arguments(requestContext.newItem());
		currentItem = new Arguments(requestContext.newItem());
		// Rebuilding both items through the setter makes them follow a map mode already set on the
		// base helper.
		if (isUsesMap()) {
			setUsesMap(true);
		}
	}

	@Override
	public void setUsesMap(boolean aFlag) {
		// The items are switched before the base flag, so both always agree with isUsesMap().
		rootItem.setEnabled(aFlag);
		currentItem.setEnabled(aFlag);
		super.setUsesMap(aFlag);
	}
						

// parse a document, taking rows from the root
	public void parse(	String xmlString)
	throws FunctionException {
		// A path of "/" makes the whole document a single row.
		parseWithMappings(xmlString, (Hashtable)null, "/", true);
	}
						
// parse a document, taking rows at the given path
	public void parseAt(
				String xmlString,
				String path)
	throws FunctionException {
		parseWithMappings(xmlString, (Hashtable)null, path, true);
	}
						
// parse with field mappings
	public void parseWithMappings(
				String xmlString,
				Hashtable aNamesMap,
				String aPath,
				boolean aFlag)
	throws FunctionException {
		// build an arraylist for a one-element array
		ArrayList<String> aPathList = new ArrayList<>();
		// The single path is wrapped in a list because initParse only takes a list of paths.
		aPathList.add(aPath);
		parseDocument(xmlString,
					aNamesMap,
					aPathList,
					aFlag);
	}
						
// parse with field mappings and deliver the items
	public void parseDocument(String xmlString,
				Hashtable aNameHash,
				ArrayList<String> aPathList,
				boolean aFlag)
	throws FunctionException {
		// init helpers and dependencies
		initParse(aNameHash, aPathList, aFlag);
		// trigger parsing
		parseString(xmlString);
		// deliver final item
		flushRoot();
	}
					
// initiate with parameters and parse separately
	public void parsePath(
				Hashtable aNameHash,
				String aPath,
				boolean aFlag)
	throws FunctionException {
		// An empty path adds nothing, so initParse treats the whole document as one row, as for
		// "/".
		ArrayList<String> delimPaths = new ArrayList<>();
		if(aPath.length() > 0)
			delimPaths.add(aPath);
		initParse(aNameHash, delimPaths, aFlag);
	}
						
// initialize for receiving xml to process
	public void initParse(Hashtable aNameHash,
				ArrayList<String> delimPaths,
				boolean aFlag)
	throws FunctionException {
		
		// A new parser is made on every init, so one writer can be set up again for another
		// document.
		parser = new InfoParser(this, this);
		parser.setValidate(false);
		parser.setBuildDom(false);
		parser.setResolveEntities(false);
		// state collected from an earlier document starts empty again
		items = new ArrayList<>();
		pendingItems = new ArrayList<>();
		arrayValues = new Hashtable<>();
		pendingAttributes = new Hashtable<>();
		rootAttributes = new Hashtable<>();
		stopAttributes = new Hashtable<>();
		levelCounts.clear();
		depth = 0;
		matched = false;
		stopped = false;
		rootItem = new Arguments(context.newItem());
		currentItem = new Arguments(context.newItem());
		if (isUsesMap()) {
			setUsesMap(true);
		}
		// apply requested handling for unmapped values
		strict = aFlag;
		// A null map gives an empty table, so later lookups never meet null.
		normalizedMap = normalizeKeys(aNameHash);
// without paths, or with the root path, every value belongs to one row
		if(delimPaths.size() == 0 ||
				delimPaths.get(0).equals("/")) {
			// Here matched is true before any element opens, so values in the root element itself
			// land in the row.
			includedPaths.put("/", "/");
			rootPath = "/";
			matched = true;
		}
		else {
			Hashtable<String, String> kvh = new Hashtable<>();
			for(String aPath : delimPaths) {
				if(aPath.endsWith("/*"))
					wildcardPaths.put(aPath, aPath);
				else {
					aPath = normalizePath(aPath);
					kvh.put(aPath, aPath);
				}
			}
			// This replaces any "/" entry from an earlier init with the new set of paths.
			includedPaths = kvh;
		}
	}
						
// parse a string of xml
	public void parseString(String dataString)
	throws FunctionException {
		// An error caught in an earlier callback is raised before parsing more input.
		checkError();
		parser.parse(dataString);
	}
						
// deliver final item if needed
	public void flushRoot()
	throws FunctionException {
		// The root item is only added when it holds values, so a document without matches yields
		// no item for it.
		checkError();
		// check root item for values
		if(hasValues(rootItem)) 
			items.add(rootItem);
		flushItems();
	}
						
// set flag for whether to use namespaces, or the tagname for column headers
	public void setNamespaceAware(boolean aFlag) {
		namespaceAware = aFlag;
	}

// set flag for whether to index elements in output
	public void setIndexElements(boolean indexFlag) {
		indexElements= indexFlag;
	}

// set default namespace prefix for names without one
	public void setDefaultNamespace(String uri) {
		defaultNamespace= uri;
	}

// set location to split responses
	public void setStopPath(String splitPath) {
		// Paths compare against elementPath, which has no indexes, so "ns:a/b[0]/" becomes "/a/b".
		stopPath = normalizePath(splitPath);
	}

// set hash for mapping element paths to output fields
	public void setElementMap(Hashtable anElementMap) {
		elementMap = normalizeKeys(anElementMap);
	}

// set hash for capturing repeating sets as xml or json
	public void setRepeatMap(Hashtable aRepeatMap) {
		repeatMap = aRepeatMap;
	}

// set hash for mapping attributes paths to output fields
	public void setAttributeMap(Hashtable anAttributeMap) {
		attributeMap = anAttributeMap;
	}

// set mode for capturing repeating items, default format is xml
	public void setFormat(String aMode) {
		String lowerMode = aMode.toLowerCase();
		// Any value other than json or xml is ignored, and the current format stays.
		if(lowerMode.equals(jsonFormat) ||
					lowerMode.equals(xmlFormat)) {
			format = lowerMode.toLowerCase();
		}
	}

// set separator for joined values
	public void setSeparator(String aString) {
		separator = aString;
	}

// set encoding setting
	public void setEncoding(String aString) {
		encoding = aString;
	}
						
// set callback that receives each item
	public void setListener(RequestHandler aCallback) {
		listener = aCallback;
	}
						
// use slashes, add a leading slash and remove a trailing one
	public String normalizePath(String aPath) {
		// An empty path stays empty and gets no leading slash.
		if(aPath.length() <= 0)
			return("");
		// Backslashes count as separators, so "a\b" and "a/b" normalize alike.
		aPath = aPath.replaceAll("\\\\", "/");
		if(!aPath.startsWith("/"))
			aPath = "/"+aPath;
		if(aPath.endsWith("/"))
			aPath = aPath.substring(0, aPath.length() - 1);
		// remove index qualifier and namespace prefixes
		aPath = aPath.replaceAll("\\[0\\]", "");
		String[] parts = StringUtil.splitByString(aPath, "/");
		aPath = "";
		for(int i = 0; i < parts.length; i++) {
			if(!StringUtil.isNullOrEmpty(parts[i])) {
				// The prefix is dropped up to the first colon. A part with no colon gives -1, so
				// substring(0) keeps it whole.
				int ndx = parts[i].indexOf(':');
				aPath += "/"+parts[i].substring(ndx+1, parts[i].length());
			}
		}
		return(aPath);
	}

	/**
	 * Copies a map with every key normalized. When two keys normalize alike, the last one
	 * enumerated wins.
	 */
	public Hashtable normalizeKeys(Hashtable aHash) {
		Hashtable newHash = new Hashtable<>();
		if(aHash == null)
			return (newHash);
		// normalize slashes in keys
		Enumeration keyEnum = aHash.keys();
		while(keyEnum.hasMoreElements()) {
			String srcKey = (String)keyEnum.nextElement();
			String destKey = (String)aHash.get(srcKey);
			newHash.put(normalizePath(srcKey), destKey);
		}
		return(newHash);
	}

	// throw the error caught in callback methods
	private void checkError() throws FunctionException {
		if(error != null) {
			if(error instanceof FunctionException)
				throw (FunctionException)error;
			// Errors that are not FunctionException are wrapped, so callers only ever see FunctionException.
			throw new FunctionException("XML parsing error.",
				StringUtil.getErrorMessage(error));
		} 
	}
	
	// if usesMap, convert ids to lowercase, then deliver each item with the collected values
	private void flushItems() throws FunctionException {
		if(isUsesMap() && items.size() > 0) {
			// Only the first item's keys are lowercased. The shared value tables are lowercased so
			// they match in map mode.
			StringUtil.toLowerCaseKeys(items.get(0).getMap());
			arrayValues = ItemHelper.toLowerCaseKeys3(arrayValues);
			pendingAttributes = ItemHelper.toLowerCaseKeys2(pendingAttributes);
		}
		ColumnMetadata anItem;
		for(int i = 0; i < items.size(); i++) {
			anItem = new Arguments(context.newOutputItem());
			if(isUsesMap())
				anItem.setEnabled(true);
			
			// Output items are cleared with "*" before the collected values are copied in.
			anItem.removeParameter("*");

			anItem.copyFrom(items.get(i));
			
			// process any repeating values
			Enumeration anEnum = arrayValues.keys();
			while(anEnum.hasMoreElements()) {
				String aKey = (String)anEnum.nextElement();
				for(String aValue : arrayValues.get(aKey)) {
					anItem.addHeader(aKey, aValue);
				}
			}
			
			// process any pending attributes
			Enumeration attrEnum = pendingAttributes.keys();
			while(attrEnum.hasMoreElements()) {
				String aKey = (String)attrEnum.nextElement();
				anItem.addHeader(aKey, pendingAttributes.get(aKey).toString());
			}
			
			// deliver item to listener
			if(listener == null) {
				// Without a listener the item is pushed into the context's output instead of
				// handed to a callback.
				context.pushOutputItem();
			}
			else 
				listener.addResult(context);
		}
	}
	
	// process any repeating data and return the table
	public ArrayList<ColumnMetadata> finishItems() throws FunctionException {
		// Same merge as flushItems, but the items are changed in place and returned instead of
		// delivered.
		checkError();
			
		// check root item for values
		if(hasValues(rootItem)) 
			items.add(rootItem);
		
		// if usesMap, convert ids to lowercase
		if(isUsesMap() && items.size() > 0) {
			StringUtil.toLowerCaseKeys(items.get(0).getMap());
			arrayValues = ItemHelper.toLowerCaseKeys3(arrayValues);
			pendingAttributes = ItemHelper.toLowerCaseKeys2(pendingAttributes);
		}
		for(int i = 0; i < items.size(); i++) {
			
			// process any repeating values
			Enumeration anEnum = arrayValues.keys();
			while(anEnum.hasMoreElements()) {
				String aKey = (String)anEnum.nextElement();
				for(String aValue : arrayValues.get(aKey)) {
					items.get(i).addHeader(aKey, aValue);
				}
			}
			
			// process any pending attributes
			Enumeration attrEnum = pendingAttributes.keys();
			while(attrEnum.hasMoreElements()) {
				String aKey = (String)attrEnum.nextElement();
				items.get(i).addHeader(aKey, pendingAttributes.get(aKey).toString());
			}
		}
		return(items);
	}
				
// update path values when parsing enters at new element
	private void enterElement(	String aName) {
		// Depth starts at 1 for the first element, so levelCounts index depth-1 holds the siblings
		// of this level.
		depth++;
		if(namespaceAware)
			aName = namespacePrefix+":"+aName;
		// adjust levelCounts array to the right dimension for this level
		if(levelCounts.size() < depth)
			levelCounts.add(new Hashtable());
		else
		if(depth < levelCounts.size()) {
			// Deeper levels are cleared when a shallower element opens, so child counts restart
			// under each new parent.
			for(int i = depth; i < levelCounts.size(); i++) {
				levelCounts.get(i).clear();
			}
		}
		// Elements opened directly at the row or stop path get no index, so each row starts
		// unindexed.
		if(!currentPath.toString().equals(rootPath)
				&& !currentPath.toString().equals(stopPath)) {
			int aCount = 0;
			// check level for index
			if(levelCounts.get(depth - 1).containsKey(aName)) {
				// The first sibling of a name is 0 and is never suffixed. The third "b" becomes
				// "b[2]".
				aCount = (Integer)levelCounts.get(depth - 1).get(aName);
				aCount++;
				levelCounts.get(depth - 1).put(aName, aCount);
			}
			else
				levelCounts.get(depth - 1).put(aName, aCount);
			currentIndex = aCount;
			if(currentIndex >= 1) {
				if(indexElements)
					currentPath.append("[").append(currentIndex).append("]");
				// add index to repeatBuffer also
				if(repeating)
					repeatBuffer.append("[").append(currentIndex).append("]");
			}
			return;
		}
		// don't index at the root
		currentIndex = 0;
	}
							
// translate element names to ids
	private String elementName(	String aName) {
// take the name relative to the root path
		if(stopped) {
			// While stopped, names are taken from the plain path relative to rootPath plus its
			// slash.
			if(stopPath.length() <= elementPath.length()) {
				aName = elementPath.substring(rootPath.equals("/") ? 1 : rootPath.length() + 1);
			}
		}
		else
		if(matched) {
			int startNdx = rootPath.length();
			// With root "/", only the leading slash is dropped; for "/a" the slash after the root
			// is skipped as well. "/r/b[1]/c" under root "/r" becomes "b_1_c".
			if(startNdx == 1
						&& rootPath.equals("/"))
				aName = currentPath.substring(startNdx);
			else
			if(startNdx < currentPath.length())
				aName = currentPath.substring(startNdx + 1);
		}
		// The array is sized to the input because the result never grows; dots and closing
		// brackets only shrink it.
		char[] newPath = new char[aName.length()];
		int aNdx = 0;
// replace slashes and brackets, drop dots
		for(int i = 0; i < aName.length(); i++) {
			char aChar = aName.charAt(i);
			if(aChar == '/'
					|| aChar == '[' ) {
				newPath[aNdx] = '_';
				aNdx++;
			} else if(aChar == '.'
					|| aChar == ']' ) {
				// just remove these
			} else {
				newPath[aNdx] = aChar;
				aNdx++;
			}
		}
		return(new String(newPath, 0, aNdx));
	}

// add the default namespace prefix to names without a prefix
	private String qualifyName(String elementName) {
		String aFieldName = elementName;
		// Only names with no colon get the default prefix. An empty default changes nothing.
		if(defaultNamespace != null
					&& !StringUtil.isNullOrEmpty(defaultNamespace)
					&& elementName.indexOf(':') == -1) {
			aFieldName = defaultNamespace+":"+elementName;
		}
		return(aFieldName);
	}
						
	public void onHeader(String aString) {
		if(error != null)
			return;
		try {
			// Text arrives in pieces, so it is collected until the element ends.
			textBuffer.append(StringUtil.decodeXmlEntities(aString));
		}
		catch(Exception anError) {
			error = anError;
		}
	}

// fired at start of element
	public void onResponse(
				String uri,
				String localName,
				String qName,
				boolean aFlag) {
		// After the first error, all callbacks are ignored until checkError raises it.
		if(error != null)
			return;
		// get prefix if namespace-aware
		int ndx = qName.indexOf(':');
		if(namespaceAware && (ndx > 0))
			namespacePrefix = qName.substring(0, ndx);
		// strip namespace from localName if needed
		ndx = localName.indexOf(':');
		if(ndx > 0) {
			localName = localName.substring(ndx + 1);
		}
		try {
			// The attribute count is read before the paths change, while the parser is still on
			// this element.
			childCount = parser.getAttributes().size();
			String wildcardPathLocal = currentPath.toString()+"/*";
			// build paths
			pathLengths.add(Integer.valueOf(currentPath.length()));
			currentPath.append("/").append(localName);
			elementPathLengths.add(Integer.valueOf(elementPath.length()));
			elementPath.append("/").append(localName);
			fullPathLengths.add(Integer.valueOf(fullPath.length()));
			fullPath.append("/").append(localName);
			String cp = currentPath.toString();
			String ep = elementPath.toString();
			if(repeating) {
				repeatLengths.add(Integer.valueOf(repeatBuffer.length()));
				repeatBuffer.append("/")
					.append(namespaceAware ? namespacePrefix+":" : "")
					.append(localName);
			}
			// enter the new element
			if(indexElements || repeating)
				enterElement(localName);
			// check if we've matched the root element label path
			if(!matched) {
				if(wildcardPaths.containsKey(wildcardPathLocal)) {
					// the local wildcard path starts the wildcard
					wildcardPath = wildcardPathLocal;
					fullPath.setLength(0);
					fullPathLengths.clear();
					fullPathLengths.addAll(pathLengths);
					fullPathLengths.add(Integer.valueOf(currentPath.length()));
					fullPath.append(wildcardPathLocal);
					// rootPath is set to the unindexed path, and onRequest ends a row when the
					// indexed path equals it. Later siblings such as "b[1]" then rely on the
					// wildcard reset at row end.
					rootPath = ep;
					matched = true;
				}
				else
				if(includedPaths.containsKey(cp)
						|| includedPaths.containsKey(ep)) {
					matched = true;
					rootPath = ep;
				}
			}
			// Stop status is set only after matching, so the element that starts a row may also be
			// the stop path.
			if(ep.equals(stopPath))
				stopped = true;
			// Repeating sets are only found inside a row, and they never nest.
			if(!repeating && matched && repeatMap.size() > 0) {
				// check for the start of a repeating set
				if(repeatMap.containsKey(ep)
							|| repeatMap.containsKey(fullPath.toString())) {
					repeating = true;
					repeatBuffer.setLength(0);
					repeatLengths.clear();
					repeatLengths.add(Integer.valueOf(repeatBuffer.length()));
					repeatBuffer.append("/")
							.append(namespaceAware ? namespacePrefix+":" : "")
							.append(localName);
					// enterElement runs here when indexing is off so the first repeat element gets
					// its level, as the matching depth-- in onRequest expects.
					if(!indexElements)
						enterElement(localName);
					if(format.equals(xmlFormat)) {
						xmlWriter = new XmlTreeBuilder();
						xmlWriter.setIndent(false);
					}
					else
					if(format.equals(jsonFormat)) {
						jsonWriter = new XPathBuilder();
						jsonWriter.setEscapeValues(true);
						jsonWriter.setMergeRows(true);
					}
				}
			}
			// add the attribute values to list
			for(int i = 0; i < childCount; i++) {
				String mappedName = null;
				String attrID =
							cp+"@"+parser.getAttributeName(i);
				// The key is the indexed path plus "@name", so mapping "/a/b@id" only hits the
				// first "b".
				if(normalizedMap.containsKey(attrID)) {
					mappedName = (String)normalizedMap.get(attrID);
					// hold values in arrayValues outside a row
					if(!matched) {
						if(!arrayValues.containsKey(mappedName))
							arrayValues.put(mappedName, new Vector<>());
						arrayValues.get(mappedName).add(parser.getAttributeValue(i));
						mappedName = null;
					}
				} else if(stopped
						&& normalizedMap.containsKey(ep)) {
					// While stopped the element's path must be mapped, and the lookup then uses
					// the plain path with "@name". That key may be absent, which gives a null name
					// and drops the value.
					attrID = ep+"@"+parser.getAttributeName(i);
					mappedName = (String)normalizedMap.get(attrID);
				} else if(strict
						&& matched) {
					// include non-mapped attributes
					mappedName = elementName("/")+"@"+parser.getAttributeName(i);
					if(namespaceAware && !StringUtil.isNullOrEmpty(namespacePrefix))
						mappedName = namespacePrefix+":"+mappedName;
				}
				if(mappedName != null) {
					// Inside a repeating set, attributes go only to the xml writer. With json they
					// are left out.
					if(repeating) {
						if(format.equals(xmlFormat)) {
							String attrLabel = repeatBuffer.toString()
									+"@"
									+parser.getAttributeName(i);
							flushRepeat(attrLabel,
									StringUtil.decodeXmlEntities(parser.getAttributeValue(i)));
						}
					} else
						addValue(qualifyName(mappedName),
								StringUtil.decodeXmlEntities(parser.getAttributeValue(i)));
				}
			}
		}
		catch(Exception anError) {
			error = anError;
		}
		// Text is reset on every element start, so an element's value is only the text after its
		// last child.
		textBuffer.setLength(0);
	}
	
// fired at end of element
	public void onRequest(
				String uri,
				String localName,
				String qName,
				boolean aFlag) {
		if(error != null)
			return;
		// decrement depth for indexing without consuming levelCounts
		if(indexElements || repeating)
			depth--;
		
		if(localName.indexOf(':') > 0) {
			localName = localName.substring(localName.indexOf(':') + 1);
		}
		String cp = currentPath.toString();
		String ep = elementPath.toString();
		try {
			String mappedName = null;
			// Order counts: the indexed mapping comes first, then the element mapping, then the
			// joined attribute mapping.
			if(normalizedMap.containsKey(cp)) {
				mappedName = (String)normalizedMap.get(cp);
				// hold values in arrayValues outside a row
				if(!matched) {
					if(!arrayValues.containsKey(mappedName))
						arrayValues.put(mappedName, new Vector<>());
					arrayValues.get(mappedName).add(textBuffer.toString());
					mappedName = null;
				}
			} else if(elementMap.containsKey(ep)) {
				mappedName = (String)elementMap.get(ep);
				// hold values in arrayValues outside a row
				if(!matched) {
					if(!arrayValues.containsKey(mappedName))
						arrayValues.put(mappedName, new Vector<>());
					arrayValues.get(mappedName).add(textBuffer.toString());
					mappedName = null;
				}
			} else if(attributeMap.containsKey(ep)) {
// map element values to attributes
				String aName = (String)attributeMap.get(ep);
				// Joined values go to the stop item, the row or every item, depending on where the
				// element closes.
				if(stopped) {
					if(stopAttributes.containsKey(aName)) {
						stopAttributes.get(aName)
									.append(separator)
									.append(textBuffer.toString());
					}
					else
						stopAttributes.put(aName,
									new StringBuilder(textBuffer.toString()));
				}
				else
				if(matched) {
					if(rootAttributes.containsKey(aName)) {
						rootAttributes.get(aName)
									.append(separator)
									.append(textBuffer.toString());
					}
					else
						rootAttributes.put(aName,
									new StringBuilder(textBuffer.toString()));
				} else {
					if(pendingAttributes.containsKey(aName)) {
						pendingAttributes.get(aName)
									.append(separator)
									.append(textBuffer.toString());
					}
					else
						pendingAttributes.put(aName, new StringBuilder(textBuffer.toString()));
				}
				// Joined values are held until the row or stop element closes, so nothing is added
				// now.
				mappedName = null;
			} else if(stopped
							&& normalizedMap.containsKey(ep)) {
				mappedName = (String)normalizedMap.get(ep);
			} else if(strict
							&& matched) {
				// include non-mapped elements
				mappedName = elementName("/");
				// Only elements with text lose their index suffix, so repeated leaf values share
				// one name. An empty element keeps its suffix.
				if(textBuffer.length() > 0) {
					// remove index suffix
					String aSuffix = "_"+StringUtil.intToString(currentIndex);
					if(currentIndex > 0)
						mappedName = mappedName.substring(0, mappedName.length() - aSuffix.length());
				}
				if(namespaceAware && !StringUtil.isNullOrEmpty(namespacePrefix))
					mappedName = namespacePrefix+":"+mappedName;
			}
			// Inside a repeating set every closing element goes to the writer, whether mapped or
			// not.
			if(repeating) {
				flushRepeat(repeatBuffer.toString(), textBuffer.toString());
			} else if(mappedName != null) {
				addValue(qualifyName(mappedName), textBuffer.toString());
				// The order of mapped names is kept under this reserved key, next to the values.
				addValue("xml:repeatElementOrder", mappedName);
			}
			// check if we've reached the end of this row
			if(cp.equals(rootPath)) {
				if(isUsesMap())
					rootAttributes = ItemHelper.toLowerCaseKeys2(rootAttributes);
				Enumeration anEnum = rootAttributes.keys();
				while(anEnum.hasMoreElements()) {
					String aKey = (String)anEnum.nextElement();
					addValue(aKey, rootAttributes.get(aKey).toString());
				}
				rootAttributes.clear();
				matched = false;
				// Items closed at stop paths get the row's values copied in and replace the row
				// item. Otherwise the row item is kept, except at a wildcard root.
				if(pendingItems.size() > 0) {
					for(ColumnMetadata anItem : pendingItems) {
						copyValues(rootItem, anItem, false);
						items.add(anItem);
					}
					pendingItems = new ArrayList<>();
				} else if(StringUtil.isNullOrEmpty(wildcardPath)
								|| !((rootPath + "/*").equals(wildcardPath))) {
					items.add(rootItem);	
				}
				// The next row's item is created from the context using the previous one, so
				// rootItem is never shared across rows.
				rootItem = createItem(context, rootItem);
				// advance start of wildcard if needed
				if(!StringUtil.isNullOrEmpty(wildcardPath)) {
					rootPath = wildcardPath.substring(0, (wildcardPath.length() - 2));
				}
			} else
			if(ep.equals(stopPath)) {
				if(isUsesMap())
					stopAttributes = ItemHelper.toLowerCaseKeys2(stopAttributes);
				Enumeration anEnum = stopAttributes.keys();
				while(anEnum.hasMoreElements()) {
					String aKey = (String)anEnum.nextElement();
					addValue(aKey, stopAttributes.get(aKey).toString());
				}
				stopAttributes.clear();
				stopped = false;
				// The finished section waits in pendingItems until its row ends and gives it the
				// row's values.
				pendingItems.add(currentItem);
				currentItem = createItem(context, currentItem);
			}
		}
		catch(Exception anError) {
			error = anError;
		}
		// adjust path to match stack
		int lastNdx = elementPathLengths.size() - 1;
		// A closing tag must match the last part of the plain path. Any other name is stored as an
		// unbalanced-tag error.
		if(elementPath.substring(elementPathLengths.get(lastNdx).intValue() + 1)
						.equals(localName)) {
			elementPath.setLength(elementPathLengths.get(lastNdx).intValue());
			elementPathLengths.remove(lastNdx);
		}
		else {
			error =
				new FunctionException("RSBXmlBaseFireEndElement",
							"Unbalanced element tag: "+localName);
		}
		lastNdx = pathLengths.size() - 1;
		currentPath.setLength(pathLengths.get(lastNdx).intValue());
		pathLengths.remove(lastNdx);
		lastNdx = fullPathLengths.size() - 1;
		fullPath.setLength(fullPathLengths.get(lastNdx).intValue());
		fullPathLengths.remove(lastNdx);
		// adjust repeatBuffer also
		if(repeating) {
			lastNdx = repeatLengths.size() - 1;
			// The guard skips popping once flushRepeat has cleared repeating and the stack is
			// empty.
			if(lastNdx >= 0) {
				repeatBuffer.setLength(repeatLengths.get(lastNdx).intValue());
				repeatLengths.remove(lastNdx);
			}
		}
		// The prefix is reset so the next element does not inherit this one's namespace.
		namespacePrefix = "";
		textBuffer.setLength(0);
	}
						
	public void onProperty(String key, String value) {
		if(error != null)
			return;
		// Character data is added without entity decoding, unlike onHeader.
		textBuffer.append(value);
	}

	public void onFooter(String endData) {
	}
	
	public void onLog(int level, String logMessage) {
	}
	
	public void onEvent(String aType, String[] theData) {
	}
	
	public void onError(String message) {
	}
					
	public void onWarning(String message) {
	}
	
	public void onDebug(String message) {
	}
	
	public void onAttribute(String key, String value) {
	}
	
	public void onInfo(String message) {
	}
	
	public Hashtable<String, Vector<String>> getArrayValues() { return arrayValues; }
	
	/** adds to the root item, or to the current item while stopped */ 
	private void addValue(
				String aKey,
				String aValue)
	throws FunctionException {
		// While stopped, values go to the section item instead of the row item.
		ColumnMetadata dest = rootItem;
		if(stopped) 
			dest = currentItem;
		dest.addHeader(aKey, aValue);
	}
	
	/** send repeat tag and value to the writer;
	 * when the repeating element closes, store its output in the item
	 */
	private void flushRepeat(String label, String aValue)
	throws FunctionException {
		// remove the index of the first level from the label
		int stopNdx = label.indexOf('[', 1);
		int startNdx = label.indexOf('/', 1);
		int atNdx = label.indexOf('@', 1);
		if(stopNdx > 0 && (startNdx < 0 || stopNdx < startNdx)) {
			if(atNdx > 0 && startNdx < 0) {
				// attribute has no path
				label = label.substring(0, stopNdx)+label.substring(atNdx);
			} else {
				label = label.substring(0, stopNdx)
						+(startNdx > 0 ? label.substring(startNdx) : "");
			}
		}
		if(format.equals(xmlFormat)) {
			xmlWriter.addValue(label, aValue);
		}
		else if( format.equals(jsonFormat)) {
			jsonWriter.addValue(label, aValue);
		}
		String ep = elementPath.toString();
		String fp = fullPath.toString();
		// store the set when its element closes, but not for attribute labels
		if(matched
				&& (repeatMap.containsKey(ep)
							|| repeatMap.containsKey(fp))
				&& atNdx < 0) {
			if(format.equals(xmlFormat)) {
				if(repeatMap.containsKey(ep))
					addValue((String)repeatMap.get(ep), xmlWriter.toString());
				else
					addValue((String)repeatMap.get(fp), xmlWriter.toString());
			}
			else if( format.equals(jsonFormat)) {
				if(repeatMap.containsKey(ep))
					addValue((String)repeatMap.get(ep), jsonWriter.toString());
				else
					addValue((String)repeatMap.get(fp), jsonWriter.toString());
			}
			// Clearing repeating ends the set, and the next start of a mapped element makes a new
			// writer.
			repeating = false;
		}
	}
}
