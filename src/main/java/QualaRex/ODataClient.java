/*
 * Wraps an HTTP client that talks to an OData service and turns its Atom/XML replies into schema
 * objects and feed entries. Each request URL is built from serviceRootUri, entityPath, extraQuery
 * and the $ query options. executeRequest sends the request, strips a UTF-8 BOM from the body and
 * hands it to parseResponse, which picks metadata, feed, single-entry or error handling by the
 * root element's local name. Cursor fields choose the entity set, property, complex type, complex
 * property, navigation and entry that the getters act on, and selecting an entity set resets the
 * property and navigation cursors. Call fetchMetadata before the schema selectors, and note that
 * selecting an entry copies its edit link into entityPath, which postEntry, putEntry, deleteEntry
 * and updateEntry then target.
 */
package QualaRex;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class ODataClient extends HttpClient2 {
	// UTF-8 byte order mark
	private static final byte[] bomBytes = new byte[] {(byte)0xEF, (byte)0xBB, (byte)0xBF};
	/**
	 * Set only when the owner implements ODataListener; every notify and fire method checks it for
	 * null, so events are silently dropped otherwise.
	 */
	private ODataListener listener = null;
	private String serviceRootUri = "";
	private String entityPath = "";
	private String extraQuery = "";
	private String filter = "";
	private String orderBy = "";
	private String select = "";
	private String skip = "";
	private String top = "";
	private String skipToken = "";
	/**
	 * Schema cursors, all zero-based; they are reset together by resetClientState and
	 * parseMetadata.
	 */
	private int entitySetIndex = 0;
	private int propertyIndex = 0;
	private int complexPropertyIndex = 0;
	private int navigationIndex = 0;
	private int complexTypeIndex = 0;
	/**
	 * Loaded from the feed root on each feed response and replaced with a fresh instance on reset.
	 */
	private FeedInfo feedInfo = new FeedInfo();
	private int entryIndex = 0;
	/**
	 * AtomEntry objects from the most recent feed or entry response, in document order.
	 */
	private Vector entries = new Vector();
	/**
	 * Kept in the range 0 to 2 by setNameFormat and passed to the author getter and setter of the
	 * current entry.
	 */
	private int nameFormat = 0;
	private HtmlParser xmlDocument;
	private Vector entitySets = new Vector();
	private Vector entityTypes = new Vector();
	private Vector complexTypes = new Vector();
	/**
	 * Returned by currentEntry when entryIndex is out of range, so entry getters and setters on an
	 * empty list read and write this placeholder instead of failing.
	 */
	private AtomEntry emptyEntry = new AtomEntry();
	private int totalCount = 0;
	/**
	 * Extra headers held back from the base class; executeRequest appends them to the base headers
	 * for one request only.
	 */
	private java.lang.String pendingHeaders = "";
	public ODataClient(Object owner, Object context) {
		super(owner, context);
		if (owner instanceof ODataListener)
		listener = (ODataListener)owner;
		// Must be created before resetClientState, which calls xmlDocument.clear().
		xmlDocument = new HtmlParser(null, context);
		resetClientState();
	}
	@Override
	public void closeControl(boolean flag) {
		if (xmlDocument != null)
		xmlDocument.dispose();
		super.closeControl(flag);
	}
	@Override
	public void setOtherHeaders(String value) {
		// Stores the extracted headers locally instead of passing them to the base class, so they
		// are merged freshly into every request.
		pendingHeaders = extractHeaders(value);
	}
	@Override
	public String getOtherHeaders() {
		return pendingHeaders;
	}
	public void setSkipToken(String value) {
		skipToken = value;
	}
	public String getSkipToken() {
		return skipToken;
	}
	public FeedInfo getFeedInfo() {
		return feedInfo;
	}
	public void setFeedInfo(FeedInfo value) {
		feedInfo = value;
	}
	public java.lang.String getEntryId() {
		return currentEntry().getId();
	}
	public void setEntryId(String value) {
		currentEntry().setId(value);
	}
	public java.lang.String getEntryAuthor() {
		return currentEntry().getAuthorText(nameFormat);
	}
	public void setEntryAuthor(String value) {
		currentEntry().setAuthor(nameFormat, value);
	}
	public int getEntryCount() {
		return entries.size();
	}
	public java.lang.String getEntryEtag() {
		return currentEntry().getETag();
	}
	public void setEntryEtag(String value) {
		currentEntry().setETag(value);
	}
	public int getEntryIndex() {
		return entryIndex;
	}
	/**
	 * An index of -1 clears all entries and replaces the placeholder entry, while any other
	 * out-of-range index throws 432.
	 */
	public void selectEntry(int index) {
		if (index == -1) {
			entryIndex = 0;
			entries.clear();
			emptyEntry = new AtomEntry();
		}
		else {
			if (index < 0 || index >= getEntryCount())
			throw new EncodingException(432, "Invalid index (out of bounds).");
			applyEntryIndex(index);
		}
	}
	private void applyEntryIndex(int index) {
		entryIndex = index;
		// Copying the edit link into entityPath makes later put, delete and update calls target
		// the selected entry; with no entries this is the placeholder's edit link.
		entityPath = currentEntry().getEditLink();
	}
	private AtomEntry currentEntry() {
		return (entryIndex >= 0 && entryIndex < getEntryCount()) ? (AtomEntry)entries.get(entryIndex) : emptyEntry;
	}
	public java.util.Vector getEntryLinks() {
		return currentEntry().getLinks();
	}
	public java.util.Vector getEntryProperties() {
		return currentEntry().getProperties();
	}
	public java.lang.String getEntryTitle() {
		return currentEntry().getTitle();
	}
	public void setEntryTitle(String value) {
		currentEntry().setTitle(value);
	}
	public java.lang.String getEntryUpdated() {
		return currentEntry().getUpdated();
	}
	public void setEntryUpdated(String value) {
		currentEntry().setUpdated(value);
	}
	public java.lang.String getEntryContentType() {
		return currentEntry().getContentType();
	}
	public java.lang.String getEntryContent() {
		return currentEntry().getContent();
	}
	public void setEntryContent(String value) {
		currentEntry().setContent(value);
	}
	public java.lang.String getExtraQuery() {
		return extraQuery;
	}
	public void setExtraQuery(String value) {
		extraQuery = value;
	}
	public java.lang.String getFilter() {
		return filter;
	}
	public void setFilter(String value) {
		filter = value;
	}
	public java.lang.String getOrderBy() {
		return orderBy;
	}
	public void setOrderBy(String value) {
		orderBy = value;
	}
	public java.lang.String getSelect() {
		return select;
	}
	public void setSelect(String value) {
		select = value;
	}
	public java.lang.String getSkip() {
		return skip;
	}
	public void setSkip(String value) {
		skip = value;
	}
	public java.lang.String getTop() {
		return top;
	}
	public void setTop(String value) {
		top = value;
	}
	public java.lang.String getEntityPath() {
		return entityPath;
	}
	public void setEntityPath(String value) {
		entityPath = value;
	}
	public RelationshipEntry getCurrentNavigation() {
		// Returns null when no entity set is selected, because getNavigationCount is then 0 and
		// the bounds check fails.
		return (navigationIndex >= 0 && navigationIndex < getNavigationCount()) ? (RelationshipEntry)currentEntityType().getNavigationProperties().get(navigationIndex) : null;
	}
	public int getNavigationCount() {
		EntityType type = currentEntityType();
		return (type == null) ?
 0 : type.getNavigationProperties().size();
	}
	public int getNavigationIndex() {
		return navigationIndex;
	}
	public void selectNavigation(int index) {
		if (index < 0 || index >= getNavigationCount())
		throw new EncodingException(432, "Invalid index (out of bounds).");
		applyNavigationIndex(index);
	}
	private void applyNavigationIndex(int index) {
		navigationIndex = index;
	}
	public EntityNode getCurrentEntitySet() {
		return (entitySetIndex >= 0 && entitySetIndex < getEntitySetCount()) ? (EntityNode)entitySets.get(entitySetIndex) : null;
	}
	/**
	 * Matches the entity set's type name against "Namespace.Name" of each parsed entity type,
	 * case-insensitively; returns null only when no entity set is selected, and throws 903 when
	 * the named type is missing.
	 */
	private EntityType currentEntityType() {
		EntityNode entitySet = getCurrentEntitySet();
		if (entitySet == null)
		return null;
		int index = indexOfType(entityTypes, entitySet.getEntityType(), true);
		if (index < 0)
		throw new EncodingException(903, "Cannot find entity type: " + entitySet.getEntityType() + ".");
		return (EntityType)entityTypes.get(index);
	}
	public int getEntitySetCount() {
		return entitySets.size();
	}
	public int getEntitySetIndex() {
		return entitySetIndex;
	}
	public void selectEntitySet(int index) {
		if (index < 0 || index >= getEntitySetCount())
		throw new EncodingException(432, "Invalid index (out of bounds).");
		applyEntitySet(index);
	}
	/**
	 * The order matters: entitySetIndex is set first so that applyPropertyIndex and the property
	 * notifications read the new set's type; onSchemaProperty then fires once per property before
	 * the navigation cursor is reset.
	 */
	private void applyEntitySet(int index) {
		entitySetIndex = index;
		applyPropertyIndex(0);
		EntityType type = currentEntityType();
		if (type != null) {
			for (int i = 0; i < type.getProperties().size(); i++) {
				TypedAttribute property = (TypedAttribute)currentEntityType().getProperties().get(i);
				notifyProperty(property.getName(), property.getEdmType(), property.isNullable());
			}
		}
		applyNavigationIndex(0);
	}
	public java.lang.String[] getEntityTypeKeys() {
		EntityType type = currentEntityType();
		return (type == null) ? null : type.getKeys();
	}
	public TypedAttribute getCurrentProperty() {
		return (propertyIndex >= 0 && propertyIndex < getPropertyCount()) ? (TypedAttribute)currentEntityType().getProperties().get(propertyIndex) : null;
	}
	public int getPropertyCount() {
		EntityType type = currentEntityType();
		return (type == null) ? 0 : type.getProperties().size();
	}
	public int getPropertyIndex() {
		return propertyIndex;
	}
	public void selectProperty(int index) {
		if (index < 0 || index >= getPropertyCount())
		throw new EncodingException(432, "Invalid index (out of bounds).");
		applyPropertyIndex(index);
	}
	/**
	 * A valid index also points complexTypeIndex at the complex type whose qualified name equals
	 * the property's Edm type, or at -1 for a primitive type, which makes getCurrentComplexType
	 * return null. An invalid index, such as on a type with no properties, only resets
	 * propertyIndex to 0.
	 */
	private void applyPropertyIndex(int index) {
		if (index >= 0 && index < getPropertyCount()) {
			propertyIndex = index;
			complexTypeIndex = indexOfType(complexTypes, getCurrentProperty().getEdmType(), true);
			applyComplexPropertyIndex(0);
		}
		else {
			propertyIndex = 0;
		}
	}
	public PropertyList getCurrentComplexType() {
		return (complexTypeIndex >= 0 && complexTypeIndex < complexTypes.size()) ? (PropertyList)complexTypes.get(complexTypeIndex) : null;
	}
	public TypedAttribute getCurrentComplexProperty() {
		PropertyList complexType = getCurrentComplexType();
		if (complexType == null)
		return null;
		// Returns null both when no complex type is selected and when the cursor is past that
		// type's property list.
		return (complexPropertyIndex >= 0 && complexPropertyIndex < complexType.getProperties().size()) ? (TypedAttribute)complexType.getProperties().get(complexPropertyIndex) : null;
	}
	public int getComplexPropertyCount() {
		PropertyList complexType = getCurrentComplexType();
		return (complexType == null) ? 0 : complexType.getProperties().size();
	}
	public int getComplexPropertyIndex() {
		return complexPropertyIndex;
	}
	public void selectComplexProperty(int index) {
		if (index < 0 || index >= getComplexPropertyCount())
		throw new EncodingException(432, "Invalid index (out of bounds).");
		applyComplexPropertyIndex(index);
	}
	private void applyComplexPropertyIndex(int index) {
		complexPropertyIndex = index;
	}
	public String getServiceRootUri() {
		return serviceRootUri;
	}
	public void setServiceRootUri(String value) {
		serviceRootUri = value;
	}
	public java.util.Vector getXmlNamespaces() {
		return xmlDocument.getElementNamespaces();
	}
	public java.util.Vector getXmlDeclarations() {
		return xmlDocument.getDeclarations();
	}
	public java.lang.String getXmlName() {
		return xmlDocument.getName();
	}
	public java.lang.String getXmlValue() {
		return xmlDocument.getValue();
	}
	public java.lang.String getXmlText() {
		return xmlDocument.getText();
	}
	public java.lang.String getXmlPrefix() {
		return xmlDocument.getPrefix();
	}
	public void setXmlPath(String path) {
		xmlDocument.setPath(path);
	}
	public java.lang.String getXmlAttribute() {
		return xmlDocument.getAttributeText();
	}
	public java.lang.String getXmlPath() {
		return xmlDocument.getPath();
	}
	public java.lang.String getXmlContent() {
		return xmlDocument.getContent();
	}
	private int getNameFormat() {
		return nameFormat;
	}
	private void setNameFormat(int format) {
		// Values outside 0 to 2 throw 905 and leave the current format unchanged.
		if (format < 0 || format > 2)
		throw new EncodingException(905, "NameAndEmailFormat must be between 0 and 2.");
		nameFormat = format;
	}
	/**
	 * Clears schema, entries, cursors, pending headers and the parsed document before delegating
	 * to the base reset.
	 */
	private void resetClientState() {
		entitySets.clear();
		entityTypes.clear();
		complexTypes.clear();
		entitySetIndex = 0;
		propertyIndex = 0;
		complexPropertyIndex = 0;
		navigationIndex = 0;
		complexTypeIndex = 0;
		pendingHeaders = "";
		feedInfo = new FeedInfo();
		emptyEntry = new AtomEntry();
		entryIndex = 0;
		entries.clear();
		xmlDocument.clear();
		totalCount = 0;
		super.reset();
	}
	static boolean isEmpty(String value) {
		// True for null and for the zero-length string.
		return !(value != null && value.length() > 0);
	}
	static boolean sameText(String first, String second) {
		// Either side empty yields false, so two empty strings never match; "Feed" and "feed"
		// match because the comparison ignores case.
		return (isEmpty(first) || isEmpty(second)) ? false : first.equalsIgnoreCase(second);
	}
	private String joinPath(String base, String part) {
		if (isEmpty(part))
		return base;
		if (isEmpty(base))
		return part;
		return base + (base.endsWith("/") ? "" : "/") + part;
	}
	/**
	 * Uses "?" for the first option and "&" after that, e.g. "u" then "$top=5" gives "u?$top=5",
	 * and adding "$skip=2" gives "u?$top=5&$skip=2".
	 */
	private String appendQuery(String url, String query) {
		if (isEmpty(query))
		return url;
		return url + (url.indexOf("?") < 0 ? "?" : "&") + query;
	}
	/**
	 * An empty or null body is sent as StringCodec2.EMPTY rather than as encoded text.
	 */
	private void sendRequest(int action, String url, String body) {
		if (isEmpty(body))
		executeRequest(action, url, StringCodec2.EMPTY);
		else
		executeRequest(action, url, StringCodec.toBytes(body));
	}
	/**
	 * Sends one request and parses its reply; any exception from performAction is held back so
	 * that the response body can still be read and reported.
	 */
	private void executeRequest(int action, String url, byte[] data) {
		EncodingException error = null;
		setFollowRedirects(1);
		setUrl(url);
		setPostData(data);
		if (getOtherHeaders().length() > 0)
		super.setOtherHeaders(super.getOtherHeaders() + getOtherHeaders());
		try {
			performAction(action);
		} catch (EncodingException exception) {
			error = exception;
		}
		// Clears the base headers after every request, including failed ones, so per-request
		// headers such as If-Match never carry over to the next call.
		super.setOtherHeaders("");
		byte[] response = getTransferredData();
		String text = "";
		if (ByteArrayBuilder.startsWith(response, bomBytes))
		text = StringCodec.decode(response, bomBytes.length, response.length - bomBytes.length);
		else
		text = StringCodec.decode(response);
		if (error != null) {
			// a response body is reported unless the failure was a 4xx status (code 151)
			if (!isEmpty(text) && (error.getCode() != 151 || !getStatusCode(getStatusLine()).startsWith("4")))
			throw new EncodingException(902, text);
			else
			throw error;
		}
		// An empty body, for example from a delete, leaves the previously parsed entries and
		// schema untouched.
		if (isEmpty(text))
		return;
		parseResponse(text);
	}
	private void parseResponse(String text) {
		// The document is cleared and reparsed on every reply, so the Xml getters always reflect
		// the latest response whatever its root.
		xmlDocument.clear();
		xmlDocument.setValidate(false);
		xmlDocument.setBuildDom(true);
		xmlDocument.parse(text);
		xmlDocument.setPath("/");
		java.lang.String rootName = xmlDocument.getLocalName();
		if (sameText(rootName, "edmx")) {
			parseMetadata();
		}
		else if (sameText(rootName, "feed")) {
			entries.clear();
			// Clearing the token means a feed with no next link ends paging, so fetchEntries stops
			// sending a stale $skiptoken.
			skipToken = "";
			xmlDocument.setPath("/feed");
			feedInfo.load(xmlDocument.root);
			TreeNode node = xmlDocument.root.getFirstChild();
			// position counts every child of the feed, while the XPath index counts only entries;
			// children title, link, entry, entry give positions 2 and 3 with paths /feed/entry[1]
			// and /feed/entry[2].
			int position = 0;
			while (node != null) {
				if (sameText("entry", node.getName()))
				{
					AtomEntry entry = new AtomEntry(node, xmlDocument.root, position, "", "/feed/entry[" + (entries.size() + 1) + "]");
					entries.add(entry);
					notifyEntryLoaded(entry);
				}
				else if (sameText("link", node.getName()) && node.hasAttribute("rel", "next"))
				{
					for (int i = 0; i < node.matchers.size(); i++)
					{
						XmlAttribute attribute = (XmlAttribute)node.matchers.get(i);
						if (sameText(attribute.getName(), "href"))
						{
							String href = attribute.getValue();
							int start = href.indexOf("$skiptoken=");
							if (start >= 0)
							skipToken = href.substring(start + "$skiptoken=".length(), href.length());
							break;
						}
					}
				}
				else if (sameText("count", node.getName()))
				{
					try
					{
						totalCount = BinaryCodec.parseInt(xmlDocument.getContent());
					}
					catch (Exception exception)
					{
						// Any parse failure yields a total count of 0 instead of an exception.
						totalCount = 0;
					}
				}
				node = node.getNextSibling();
				position++;
			}
			// Selects the first entry and updates entityPath; an empty feed selects the
			// placeholder entry.
			applyEntryIndex(0);
		}
		else if (sameText(rootName, "entry")) {
			entries.clear();
			xmlDocument.setPath("/entry");
			AtomEntry entry = new AtomEntry(xmlDocument.root, xmlDocument.root, 0, "", "/entry");
			// Prefers the etag attribute on the entry element and falls back to the ETag response
			// header.
			String etag = xmlDocument.getAttribute("etag");
			if (isEmpty(etag))
			etag = findEtag();
			if (!isEmpty(etag))
			entry.setETag(etag);
			entries.add(entry);
			notifyEntryLoaded(entry);
			applyEntryIndex(0);
		}
		else if (sameText(rootName, "error")) {
			// Builds text such as "Code: 404, Message: Not found"; either part is left out when
			// its element is missing or empty, and 902 is always thrown.
			String message = "";
			if (xmlDocument.trySelect("/error/code") && !isEmpty(xmlDocument.getContent()))
			message = message + "Code: " + xmlDocument.getContent();
			if (xmlDocument.trySelect("/error/message") && !isEmpty(xmlDocument.getContent()))
			{
				if (!isEmpty(message))
				message = message + ", ";
				message = message + "Message: " + xmlDocument.getContent();
			}
			throw new EncodingException(902, message);
		}
	}
	private String findEtag() {
		// Scans the base class's response headers and returns the first header named etag,
		// ignoring case, or "" when there is none.
		for (int i = 0; i < headers.size(); i++) {
			NameValuePair5 header = (NameValuePair5)headers.elementAt(i);
			if (sameText(header.getName(), "etag"))
			return header.getValue();
		}
		return "";
	}
	/**
	 * Rebuilds all schema lists from a $metadata document and resets every schema cursor, then
	 * links each navigation property to its association.
	 */
	private void parseMetadata() {
		entitySets.clear();
		entityTypes.clear();
		complexTypes.clear();
		Vector associations = new Vector();
		complexPropertyIndex = 0;
		navigationIndex = 0;
		complexTypeIndex = 0;
		propertyIndex = 0;
		entitySetIndex = 0;
		xmlDocument.setPath("/Edmx/DataServices");
		// selectIfExists serves as the loop test and also moves the cursor onto that schema, so
		// getAttribute and getChildCount read it; the 1-based loop ends at the first missing
		// Schema.
		for (int i = 1; xmlDocument.selectIfExists("/Edmx/DataServices/Schema[" + i + "]"); i++) {
			String namespace = xmlDocument.getAttribute("Namespace");
			int childCount = xmlDocument.getChildCount();
			for (int j = 1; j <= childCount; j++) {
				String path = "/Edmx/DataServices/Schema[" + i + "]/[" + j + "]";
				// "/[j]" selects the j-th child whatever its name; children other than the four
				// handled kinds are skipped.
				xmlDocument.setPath(path);
				if (sameText(xmlDocument.getLocalName(), "EntityContainer")) {
					// Each successful selectIfExists leaves the cursor on that EntitySet, which
					// the EntityNode constructor reads; onEntitySet fires per set in document
					// order.
					for (int k = 1; xmlDocument.selectIfExists(path + "/EntitySet[" + k + "]"); k++) {
						EntityNode entitySet = new EntityNode(namespace, xmlDocument);
						notifyEntitySet(entitySet.getName());
						entitySets.add(entitySet);
					}
				}
				else if (sameText(xmlDocument.getLocalName(), "EntityType")) {
					entityTypes.add(new EntityType(namespace, xmlDocument));
				}
				else if (sameText(xmlDocument.getLocalName(), "ComplexType")) {
					complexTypes.add(new PropertyList(namespace, xmlDocument));
				}
				else if (sameText(xmlDocument.getLocalName(), "Association")) {
					associations.add(new DualEndpoint(namespace, xmlDocument));
				}
			}
		}
		// copy association and role details onto each navigation property
		for (int i = 0; i < entityTypes.size(); i++) {
			EntityType type = (EntityType)entityTypes.get(i);
			for (int j = 0; j < type.getNavigationProperties().size(); j++) {
				RelationshipEntry navigation = (RelationshipEntry)type.getNavigationProperties().get(j);
				// Associations are matched by qualified "Namespace.Name" against the navigation's
				// relationship; a missing association or role end throws 903 and abandons the rest
				// of the linking.
				int index = indexOfType(associations, navigation.getRelationship(), true);
				if (index < 0)
				throw new EncodingException(903, "Cannot find relationship: " + navigation.getRelationship() + ".");
				DualEndpoint association = (DualEndpoint)associations.get(index);
				navigation.setReferenceKey(association.getSummary());
				navigation.setConstraintName(association.getLongDescription());
				AssociationEnd from = association.getEnd(navigation.getFromRole());
				if (from == null)
				throw new EncodingException(903, "Cannot find from role: " + navigation.getFromRole() + ".");
				navigation.setFromCardinality(from.getSummary());
				navigation.setFromEntity(from.getType());
				navigation.setFromCount(from.getMultiplicity());
				navigation.setFromDescription(from.getLongDescription());
				if (from.getOnDeleteAction() != 0)
				navigation.setReferenceCount(from.getOnDeleteAction());
				AssociationEnd to = association.getEnd(navigation.getToRole());
				if (to == null)
				throw new EncodingException(903, "Cannot find to role: " + navigation.getToRole() + ".");
				navigation.setToCardinality(to.getSummary());
				navigation.setToEntity(to.getType());
				navigation.setToCount(to.getMultiplicity());
				navigation.setToDescription(to.getLongDescription());
				// When both ends carry an on-delete action, the to end's value overwrites the from
				// end's.
				if (to.getOnDeleteAction() != 0)
				navigation.setReferenceCount(to.getOnDeleteAction());
			}
		}
		// Selects the first entity set and fires its property events; metadata with no entity sets
		// throws 432 here.
		selectEntitySet(0);
	}
	/**
	 * Compares case-insensitively against "Prefix.Name" when qualified and against the bare name
	 * otherwise, returning the first match; e.g. qualified "NorthwindModel.Product" matches prefix
	 * "northwindmodel" and name "product". An empty name returns -1.
	 */
	private int indexOfType(Vector items, String name, boolean qualified) {
		if (isEmpty(name))
		return -1;
		for (int i = 0; i < items.size(); i++) {
			DocumentedItem item = (DocumentedItem)items.get(i);
			if (sameText(name, (qualified ? item.getPrefix() + "." : "") + item.getName()))
			return i;
		}
		return -1;
	}
	/**
	 * Maps an XPath to an entry: "/feed/entry[2]/content/properties/Name" gives entries[1]; a bad
	 * or out-of-range number gives null; "entry/" gives the first entry or the placeholder; a path
	 * with no slash gives the current entry. Any other shape, including "entry[n]" without a
	 * following "]/", gives null.
	 */
	private AtomEntry findEntry(String path) {
		if (isEmpty(path))
		return null;
		path = path.toLowerCase();
		int start = path.indexOf("entry[");
		if (start >= 0) {
			int end = path.indexOf("]/");
			if (end != -1) {
				int number = 0;
				java.lang.String digits = path.substring(start + 6, end);
				try
				{
					number = Integer.parseInt(digits);
				}
				catch (Exception exception)
				{
					return null;
				}
				if (number <= 0 || number > getEntryCount())
				return null;
				return (AtomEntry)entries.get(number - 1);
			}
		}
		else if (path.indexOf("entry/") >= 0) {
			if (getEntryCount() > 0)
			return (AtomEntry)entries.get(0);
			else
			return emptyEntry;
		}
		else if (path.indexOf("/") == -1) {
			return currentEntry();
		}
		return null;
	}
	// relative paths are resolved against the properties path of the entry's first property
	private String resolvePropertiesPath(String path, AtomEntry entry) {
		if (isEmpty(path))
		return "";
		int index = path.indexOf("properties/");
		if (index >= 0) {
			if (path.indexOf("content/properties/") >= 0)
			index = path.indexOf("content/properties/");
			return path.substring(index);
		}
		String basePath = null;
		if (entry != null && entry.getProperties().size() != 0) {
			basePath = ((DataProperty)entry.getProperties().get(0)).getPath();
		}
		if (basePath != null) {
			int baseIndex = basePath.indexOf("properties/");
			return resolvePropertiesPath(basePath.substring(0, baseIndex + 11) + path, entry);
		}
		return "";
	}
	/**
	 * Serializes the current entry with the parsed namespaces and sends it as action 2, the code
	 * sendHttpRequest uses for POST.
	 */
	public void postEntry() {
		AtomEntry entry = currentEntry();
		String url = appendQuery(joinPath(serviceRootUri, encodeUrlPart(entityPath, false)), extraQuery);
		setContentType("application/atom+xml");
		executeRequest(2, url, entry.serialize(xmlDocument.getNamespaces(), false));
	}
	/**
	 * Maps names to action codes: GET 1, POST 2, HEAD 3, PUT 5, DELETE 6. MERGE and any unknown
	 * name also set an explicit HTTP method, MERGE with action 5 and others with action 1. The URL
	 * is used as given, not joined to the service root.
	 */
	public void sendHttpRequest(String method, String url, String body) {
		if (isEmpty(method))
		method = "GET";
		method = method.toUpperCase();
		int action = 1;
		if (sameText(method, "GET"))
		action = 1;
		else if (sameText(method, "DELETE"))
		action = 6;
		else if (sameText(method, "HEAD"))
		action = 3;
		else if (sameText(method, "POST"))
		action = 2;
		else if (sameText(method, "PUT"))
		action = 5;
		else if (sameText(method, "MERGE"))
		{
			setHttpMethod(method);
			action = 5;
		}
		else
		setHttpMethod(method);
		sendRequest(action, url, body);
	}
	public void deleteEntry() {
		// Adds If-Match from the entry's ETag only when neither the base nor the pending headers
		// already mention If-Match.
		if (!isEmpty(getEntryEtag()) && !hasHeader("If-Match"))
		super.setOtherHeaders("If-Match:" + getEntryEtag() + "\r\n" + super.getOtherHeaders());
		String url = appendQuery(joinPath(serviceRootUri, encodeUrlPart(entityPath, false)), extraQuery);
		sendRequest(6, url, "");
		// Removal happens only after the request returns, since a failure throws first.
		if (entryIndex < entries.size())
		entries.removeElementAt(entryIndex);
		// Deleting the last of three entries selects the new last one; deleting the only entry
		// calls selectEntry(-1) and clears everything; otherwise entryIndex now refers to the
		// following entry.
		if (entryIndex >= entries.size()) {
			selectEntry(entries.size() - 1);
		}
	}
	private boolean hasHeader(String name) {
		String allHeaders = super.getOtherHeaders() + pendingHeaders;
		if (isEmpty(allHeaders))
		return false;
		// A case-insensitive substring test over the raw header text, not a parse of header names.
		return allHeaders.toLowerCase().indexOf(name.toLowerCase()) >= 0;
	}
	public String getValue(String path) {
		AtomEntry entry = findEntry(path);
		String propertyPath = resolvePropertiesPath(path, entry);
		// Both a matching entry and a resolved properties path are required; otherwise 207 is
		// thrown.
		if (entry != null && !isEmpty(propertyPath))
		return entry.getValue(propertyPath);
		throw new EncodingException(207, "Invalid xPath, please check if xPath is correct.");
	}
	public void setValue(String path, String value) {
		AtomEntry entry = findEntry(path);
		String propertyPath = resolvePropertiesPath(path, entry);
		if (entry != null && !isEmpty(propertyPath))
		entry.setValue(propertyPath, value);
		else
		throw new EncodingException(207, "Invalid xPath, please check if xPath is correct.");
	}
	public void fetchMetadata() {
		if (isEmpty(serviceRootUri))
		throw new EncodingException(901, "The ServiceRootURI must be set before get schema.");
		String url = serviceRootUri;
		if (url.indexOf("$metadata") < 0)
		url = joinPath(url, "$metadata");
		sendRequest(1, url, "");
	}
	/**
	 * Options are appended in a fixed order, each value URL-encoded; the skip token saved from the
	 * last feed's next link lets repeated calls page forward.
	 */
	public void fetchEntries() {
		if (isEmpty(serviceRootUri))
		throw new EncodingException(901, "The ServiceRootURI must be set before do action.");
		String url = appendQuery(joinPath(serviceRootUri, encodeUrlPart(entityPath, false)), extraQuery);
		if (!isEmpty(filter))
		url = appendQuery(url, "$filter=" + encodeUrlPart(filter, true));
		if (!isEmpty(orderBy))
		url = appendQuery(url, "$orderby=" + encodeUrlPart(orderBy, true));
		if (!isEmpty(select))
		url = appendQuery(url, "$select=" + encodeUrlPart(select, true));
		if (!isEmpty(skip))
		url = appendQuery(url, "$skip=" + encodeUrlPart(skip, true));
		if (!isEmpty(top))
		url = appendQuery(url, "$top=" + encodeUrlPart(top, true));
		if (!isEmpty(skipToken))
		url = appendQuery(url, "$skiptoken=" + encodeUrlPart(skipToken, true));
		sendRequest(1, url, "");
	}
	public void resetClient() {
		resetClientState();
	}
	public void selectEntitySetByName(String name) {
		// Entity sets are matched by bare name, not namespace-qualified.
		int index = indexOfType(entitySets, name, false);
		if (index < 0)
		throw new EncodingException(432, "Could not find schema entity: " + name + ".");
		selectEntitySet(index);
	}
	public void selectPropertyByName(String name) {
		EntityType type = currentEntityType();
		if (type == null)
		throw new EncodingException(432, "Could not find schema property: " + name + ".");
		int index = indexOfType(type.getProperties(), name, false);
		if (index < 0)
		throw new EncodingException(432, "Could not find schema property: " + name + ".");
		selectProperty(index);
	}
	public void selectComplexTypeByName(String name) {
		int index = indexOfType(complexTypes, name, false);
		if (index < 0)
		throw new EncodingException(432, "Could not find schema complex type: " + name + ".");
		// complexTypeIndex is assigned before selectComplexProperty checks bounds, so a complex
		// type with no properties throws 432 while staying selected.
		complexTypeIndex = index;
		selectComplexProperty(0);
	}
	/**
	 * Like postEntry but sent as action 5 with an If-Match header taken from the entry's ETag.
	 */
	public void putEntry() {
		AtomEntry entry = currentEntry();
		if (!isEmpty(getEntryEtag()) && !hasHeader("If-Match"))
		super.setOtherHeaders("If-Match:" + getEntryEtag() + "\r\n" + super.getOtherHeaders());
		String url = appendQuery(joinPath(serviceRootUri, encodeUrlPart(entityPath, false)), extraQuery);
		setContentType("application/atom+xml");
		executeRequest(5, url, entry.serialize(xmlDocument.getNamespaces(), false));
	}
	/**
	 * Rebuilds the element at path from the last parsed response as a standalone XML document,
	 * with its namespace declarations and attributes and value as its text, and sends it as action
	 * 5. The local copy and ETag are updated only after the request returns without throwing.
	 */
	public void updateEntry(String path, String value) {
		xmlDocument.setPath(path);
		TreeNode element = xmlDocument.current;
		XmlWriter writer = new XmlWriter(null, syncObject);
		writer.setIndent(" ");
		writer.writeDeclaration("1.0", true, true);
		writer.startElement(element.getName(), element.getUri());
		for (int i = 0; i < xmlDocument.getNamespaces().size(); i++) {
			// a parsed namespace holds its prefix in getUri and its URI in getPrefix
			XmlNamespace namespace = (XmlNamespace)xmlDocument.getNamespaces().get(i);
			String attributeName = "xmlns";
			if (!isEmpty(namespace.getUri()))
			attributeName += ":" + namespace.getUri();
			writer.writeAttribute(attributeName, "", namespace.getPrefix());
		}
		for (int i = 0; i < element.matchers.size(); i++) {
			XmlAttribute attribute = (XmlAttribute)element.matchers.elementAt(i);
			String attributeName = attribute.getPrefix();
			if (!isEmpty(attributeName))
			attributeName += ":";
			// Prefixed attributes are written as "prefix:name"; unprefixed ones keep the bare
			// name.
			writer.writeAttribute(attributeName + attribute.getName(), attribute.namespace, attribute.getValue());
		}
		writer.writeText(value);
		writer.endElement();
		String url = appendQuery(joinPath(serviceRootUri, encodeUrlPart(entityPath, false)), extraQuery);
		setContentType("application/xml");
		if (!isEmpty(getEntryEtag()) && !hasHeader("If-Match"))
		super.setOtherHeaders("If-Match:" + getEntryEtag() + "\r\n" + super.getOtherHeaders());
		executeRequest(5, url, writer.getBytes());
		setValue(path, value);
		// A new ETag from the response headers replaces the entry's one; with none, the old ETag
		// stays.
		String etag = findEtag();
		if (!isEmpty(etag))
		setEntryEtag(etag);
	}
	public boolean hasXmlElement(String path) {
		return xmlDocument.hasElement(path);
	}
	/**
	 * Handles configuration entries: reading TransferredHeaders, loading a file with ReadFile,
	 * getting or setting NameAndEmailFormat and Category, and reading GenerateEntryXML; any other
	 * name goes to the base class. Setters and a valued TransferredHeaders return "".
	 */
	@Override
	protected String accessProperty(ConfigEntry entry) throws EncodingException{
		if (entry.matchesName("TransferredHeaders")) {
			if (entry.isValueless())
			return super.getTransferredHeaders();
		}
		else if (entry.matchesName("ReadFile") && !entry.isValueless()) {
			ByteArrayBuilder content = new ByteArrayBuilder();
			InputStream stream = null;
			try
			{
				stream = new BufferedInputStream(new FileInputStream(entry.getValue()));
				byte[] buffer = new byte[16384];
				int count = 0;
				// Reads 16 KB chunks until read returns -1 at end of file, then parses the whole
				// content as if it were a response, so saved metadata or feeds can be loaded
				// offline.
				while ((count = stream.read(buffer, 0, buffer.length)) > 0)
				{
					content.append(buffer, 0, count);
				}
			}
			catch (IOException exception)
			{
				// Any read error becomes 305 naming the file; the stream is still closed in
				// finally.
				throw new EncodingException(305, "Can't read file \"" + entry.getValue() + "\".");
			}
			finally
			{
				if (stream != null)
				{
					try
					{
						stream.close();
					}
					catch (IOException exception)
					{
					}
				}
			}
			parseResponse(content.toString());
		}
		else if (entry.matchesName("NameAndEmailFormat")) {
			if (entry.isValueless())
			return "" + getNameFormat();
			else
			setNameFormat(entry.getInt());
		}
		else if (entry.matchesName("Category")) {
			if (entry.isValueless())
			return currentEntry().getCategory();
			else
			currentEntry().setCategory(entry.getValue());
		}
		else if (entry.matchesName("GenerateEntryXML") && entry.isValueless()) {
			// Serializes with a true flag, where postEntry and putEntry pass false.
			return StringCodec.decode(currentEntry().serialize(xmlDocument.getNamespaces(), true));
		}
		else
		return super.accessProperty(entry);
		return "";
	}
	public void notifyEntitySet(String name) {
		if (listener != null)
		listener.onEntitySet(name);
	}
	/**
	 * Called after the entry is added to the list, so the listener sees a count that includes it.
	 */
	private void notifyEntryLoaded(AtomEntry entry) {
		notifyEntry(entry.getId(), entry.getUpdated(), entry.getTitle(), entry.getETag());
	}
	public void notifyEntry(String id, String updated, String title, String etag) {
		if (listener != null)
		listener.onEntry(id, updated, title, etag);
	}
	public void notifyProperty(String name, String typeName, boolean nullable) {
		if (listener != null)
		listener.onSchemaProperty(name, typeName, nullable);
	}
	/**
	 * Forwards to onError without calling the base implementation.
	 */
	@Override
	public void fireDisconnected(int code, String message) {
		if (listener != null)
		listener.onError(code, message);
	}
	@Override
	public void fireConnected(int code, String message) {
		// The base handler runs before the listener hears onResult.
		super.fireConnected(code, message);
		if (listener != null)
		listener.onResult(code, message);
	}
	@Override
	public void notifyHeaderLine(String name, String value) {
		if (listener != null)
		listener.onHeader(name, value);
	}
	@Override
	public void notifyCookie(String name, String value, String expires, String domain, String path, boolean secure) {
		if (listener != null)
		listener.onCookie(name, value, expires, domain, path, secure);
	}
	@Override
	public void fireTransferStart(int direction) {
		// Transfer start, data and end events are forwarded only for direction 1; other directions
		// are dropped.
		if (direction == 1 && listener != null)
		listener.onTransferStart(direction);
	}
	@Override
	public void fireData(int direction, long total, int length, byte[] data) {
		if (direction == 1 && listener != null)
		listener.onTransfer(direction, total, length, data);
	}
	@Override
	public void onProgress(int direction) {
		if (direction == 1 && listener != null)
		listener.onTransferEnd(direction);
	}
	@Override
	public void onStatus(int code, String text) {
		if (listener != null)
		listener.onStatus(code, text);
	}
	@Override
	public void notifyRedirect(String location, int code, String text) {
		if (listener != null)
		listener.onRedirect(location, code, text);
	}
}
