package QualaRex;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class ODataClient2  extends BaseResponseHandler
{
  /**
   * Constructs a new client. If the passed output object implements ArchiveListener
   * it receives the callbacks.
   * @param userOutput Output object, used as listener when it implements ArchiveListener
   * @param config Control for this object
   */
  public ODataClient2(Object userOutput, Object config)
  {
    super(userOutput, config);

    if (userOutput instanceof ArchiveListener)
      listener = (ArchiveListener)userOutput;

    xmlParser = new XmlReader(null, config);
    resetClientState();
  }

  @Override
  public void dispose(boolean disposing)
  {
    if (xmlParser != null)
      xmlParser.close();
    super.dispose(disposing);
  }

  /**
   * Sets the additional request headers.
   * @param value The headers.
   */
  @Override
  public void setOtherHeaders(String value)
  {
    customHeaders = extractHeaders(value);
  }

  /**
   * Gets the additional request headers.
   * @return The headers.
   */
  @Override
  public String getOtherHeaders()
  {
    return customHeaders;
  }

  /**
   * Gets the SkipToken Value for the $skiptoken OData query when retrieving entries.
   * @return The $skiptoken value. Filled from the "next" link of a retrieved feed.
   */
  public String getSkipToken()
  {
    return skipToken;
  }

  /**
   * Sets the SkipToken Value for the $skiptoken OData query when retrieving entries.
   * @param value The $skiptoken value.
   */
  public void setSkipToken(String value)
  {
    skipToken = value;
  }

  /**
   * Gets the ATOM feed information after a get request.
   * @return The ATOM feed information.
   */
  public AtomFeed2 getFeedInfo()
  {
    return feedInfo;
  }

  /**
   * Sets the ATOM feed information.
   * @param value The ATOM feed information.
   */
  public void setFeedInfo(AtomFeed2 value)
  {
    feedInfo = value;
  }

  /**
   * Gets the current entry's id.
   * @return ID of the ATOM entry.
   */
  public String getEntryId()
  {
    return currentEntry().getId();
  }

  /**
   * Sets the current entry's id.
   * @param value id.
   */
  public void setEntryId(String value)
  {
    currentEntry().setId(value);
  }

  /**
   * Gets the current entry's value in the selected name and email format.
   * @return A single name/email string or a delimited set of name/email strings.
   */
  public String getPropertyValue()
  {
    return currentEntry().getAuthor(nameAndEmailFormat);
  }

  /**
   * Sets the current entry's value using the selected name and email format.
   * @param value A single name/email string or a delimited set of name/email strings.
   */
  public void setPropertyValue(String value)
  {
    currentEntry().setAuthor(nameAndEmailFormat, value);
  }

  /**
   * Gets the number of entries in the current feed.
   * @return Count of entries.
   */
  public int getEntryCount()
  {
    return entries.size();
  }

  /**
   * Gets the current entry's ETag value (used to check update or delete conditions).
   * @return Current ETag.
   */
  public String getEtag()
  {
    return currentEntry().getEtag();
  }

  /**
   * Sets the current entry's Etag value (used to check update or delete conditions).
   * @param value ETag.
   */
  public void setEtag(String value)
  {
    currentEntry().setEtag(value);
  }

  /**
   * Gets the index position of the current entry in the entry set.
   * @return The current index
   */
  public int getEntryIndex()
  {
    return entryIndex;
  }

  /**
   * Sets the index position of the current entry in the entry set. Setting it to -1
   * clears the entries and resets the index to 0.
   * @param value The new index.
   */
  public void setEntryIndex(int value)
  {
    // -1 is the only accepted negative value. It discards all entries and gives a fresh
    // emptyEntry, so later entry getters and setters act on a blank entry.
    if (value == -1)
    {
      entryIndex = 0;
      entries.clear();
      emptyEntry = new AtomEntry2();
    }
    else if (value >= 0 && value < getEntryCount())
    {
      selectEntry(value);
    }
    else
      throw new CodedException2(432, "Invalid index (out of bounds).");
  }

  /**
   * Selects an entry and takes its location as the resource path.
   * @param value Index of the entry.
   */
  private void selectEntry(int value)
  {
    entryIndex = value;
    // Selecting an entry also makes its location the resource path. Any resourcePath set earlier
    // is overwritten.
    resourcePath = currentEntry().getEditLink();
  }

  private AtomEntry2 currentEntry()
  {
    // If there are no entries, or the index is out of range, getters and setters act on emptyEntry
    // and never throw.
    if ((entryIndex >= 0) && (entryIndex < getEntryCount()))
      return (AtomEntry2)entries.get(entryIndex);

    return emptyEntry;
  }

  /**
   * Gets the current entry's set of entry links.
   * @return Vector of entry links.
   */
  public Vector getEntryLinks()
  {
    return currentEntry().getLinks();
  }

  /**
   * Gets the current entry's set of association links.
   * @return Vector of association links.
   */
  public Vector getAssociationLinks()
  {
    return currentEntry().getProperties();
  }

  /**
   * Gets the ATOM entry content type.
   * @return The Content type.
   */
  public String getContentType()
  {
    return currentEntry().getTitle();
  }

  /**
   * Sets the ATOM entry content type.
   * @param value The new content type.
   */
  public void setContentType(String value)
  {
    currentEntry().setTitle(value);
  }

  /**
   * Gets the key value of an ATOM entry.
   * @return The key.
   */
  public String getEntryKey()
  {
    return currentEntry().getUpdated();
  }

  /**
   * Sets the ATOM location value.
   * @param value The new location.
   */
  public void setEntryLocation(String value)
  {
    currentEntry().setUpdated(value);
  }

  /**
   * Gets the ATOM update link value.
   * @return The update link.
   */
  public String getEditLink()
  {
    return currentEntry().getEditLink();
  }

  /**
   * Gets an ATOM relation link value.
   * @return The relation link
   */
  public String getRelatedLink()
  {
    return currentEntry().getContent();
  }

  /**
   * Sets the ATOM entry key value.
   * @param value The new key.
   */
  public void setEntryKey(String value)
  {
    currentEntry().setUpdated(value);
  }

  /**
   * Gets the additional query that is appended to the URL.
   * A string in the form of "A=1" or "A=1&B=2".
   * @return A "&" delimited set of additional URL query parameters.
   */
  public String getExtraQuery()
  {
    return extraQuery;
  }

  /**
   * Sets the additional query that is appended to the URL.
   * A string in the form of "A=1" or "A=1&B=2".
   * @param value A "&" delimited set of additional URL query parameters.
   */
  public void setExtraQuery(String value)
  {
    extraQuery = value;
  }

  /**
   * Gets the $filter for the OData query when retrieving entries.
   * @return The $filter text.
   */
  public String getFilter()
  {
    return filter;
  }

  /**
   * Sets the $filter for the OData query when retrieving entries.
   * @param value The $filter text.
   */
  public void setFilter(String value)
  {
    filter = value;
  }

  /**
   * Gets the $orderby for the OData query when retrieving entries.
   * @return The $orderby text.
   */
  public String getOrderBy()
  {
    return orderBy;
  }

  /**
   * Sets the $orderby for the OData query when retrieving entries.
   * @param value The $orderby text.
   */
  public void setOrderBy(String value)
  {
    orderBy = value;
  }

  /**
   * Gets the $select for the OData query when retrieving entries.
   * @return The $select text.
   */
  public String getSelect()
  {
    return select;
  }

  /**
   * Sets the $select for the OData query when retrieving entries.
   * @param value The $select text.
   */
  public void setSelect(String value)
  {
    select = value;
  }

  /**
   * Gets the $skip for the OData query when retrieving entries.
   * @return The $skip text.
   */
  public String getSkip()
  {
    return skip;
  }

  /**
   * Sets the $skip for the OData query when retrieving entries.
   * @param value The $skip text.
   */
  public void setSkip(String value)
  {
    skip = value;
  }

  /**
   * Gets the $top for the OData query when retrieving entries.
   * @return The $top text.
   */
  public String getTop()
  {
    return top;
  }

  /**
   * Sets the $top for the OData query when retrieving entries.
   * @param value The $top text.
   */
  public void setTop(String value)
  {
    top = value;
  }

  /**
   * Gets the relative path attached to ServiceRootURI to get the resource.
   * @return Relative path appended to ServiceRootURI to access the resource.
   */
  public String getResourcePath()
  {
    return resourcePath;
  }

  /**
   * Sets the relative path attached to ServiceRootURI to get the resource.
   * @param value Relative path appended to ServiceRootURI to access the resource.
   */
  public void setResourcePath(String value)
  {
    resourcePath = value;
  }

  /**
   * Gets the details of the currently selected navigation property.
   * @return The selected NavigationProperty object or null if none selected.
   */
  public RelationshipEntry getNavigationProperty()
  {
    if ((navigationPropertyIndex >= 0) && (navigationPropertyIndex < getNavigationPropertyCount()))
      return (RelationshipEntry)currentEntityType().getNavigationProperties().get(navigationPropertyIndex);

    return null;
  }

  /**
   * Gets the number of navigation properties in the selected entity set.
   * @return The navigation property count.
   */
  public int getNavigationPropertyCount()
  {
    EntityType etype = currentEntityType();
    if (etype == null)
      return 0;

    return etype.getNavigationProperties().size();
  }

  /**
   * Gets the zero-based index of the current navigation property.
   * @return Current NavigationProperty index.
   */
  public int getNavigationPropertyIndex()
  {
    return navigationPropertyIndex;
  }

  /**
   * Sets the zero-based index of the current navigation property.
   * @param value New NavigationProperty index.
   */
  public void setNavigationPropertyIndex(int value)
  {
    if ((value >= 0) && (value < getNavigationPropertyCount()))
    {
      selectNavigationProperty(value);
    }
    else
      throw new CodedException2(432, "Invalid index (out of bounds).");
  }

  private void selectNavigationProperty(int value)
  {
    navigationPropertyIndex = value;
  }

  /**
   * Gets the current selected entity set.
   * @return The selected EntitySet object or null if none selected.
   */
  public EntityNode getEntitySet()
  {
    if ((entitySetIndex >= 0) && (entitySetIndex < getEntitySetCount()))
      return (EntityNode)entitySets.get(entitySetIndex);

    return null;
  }

  /**
   * Finds the entity type of the selected entity set.
   * @return The entity type, or null if no entity set is selected.
   */
  private EntityType currentEntityType()
  {
    EntityNode entitySet = getEntitySet();
    if (entitySet == null)
      return null;

    int index = indexOfByName(entityTypes, entitySet.getEntityType(), true);
    // A selected entity set whose type is not among the loaded entity types throws 903. Because of
    // this, every count and getter that depends on it can throw too.
    if (index < 0)
      throw new CodedException2(903, "Cannot find entity type: " + entitySet.getEntityType() + ".");
    else
      return (EntityType)entityTypes.get(index);
  }

  /**
   * Gets the number of entity set definitions.
   * @return Count of entity sets.
   */
  public int getEntitySetCount()
  {
    return entitySets.size();
  }

  /**
   * Gets the zero-based index of the selected entity set.
   * @return The current entity set index.
   */
  public int getEntitySetIndex()
  {
    return entitySetIndex;
  }

  /**
   * Sets the zero-based index of the selected entity set.
   * @param value New entity set index.
   */
  public void setEntitySetIndex(int value)
  {
    if ((value >= 0) && (value < getEntitySetCount()))
    {
      selectEntitySet(value);
    }
    else
      throw new CodedException2(432, "Invalid index (out of bounds).");
  }

  private void selectEntitySet(int value)
  {
    entitySetIndex = value;
    // The property selection is reset first, so propertyIndex and complexTypeIndex follow the new
    // entity type before onValue is raised.
    selectProperty(0);

    EntityType entityType = currentEntityType();
    if (entityType != null)
    {
      for (int i = 0; i < entityType.getProperties().size(); i++)
      {
        // For each property of the entity type, onValue reports the name, then the type name, then
        // the nullable flag.
        TypedAttribute property = (TypedAttribute)currentEntityType().getProperties().get(i);
        onValue(property.getName(), property.getEdmType(), property.isNullable());
      }
    }
    // The navigation index is set to 0 without a range check, so it can be 0 even when the type
    // has no navigation properties.
    selectNavigationProperty(0);
  }

  /**
   * Gets the key names of the selected entity type.
   * @return The key names, or null if no entity set is selected.
   */
  public String[] getKeyNames()
  {
    EntityType entityType = currentEntityType();
    if (entityType == null)
      return null;

    return entityType.getKeys();
  }

  /**
   * Gets the selected entity set property.
   * @return The selected property object or null if none selected.
   */
  public TypedAttribute getProperty()
  {
    if ((propertyIndex >= 0) && (propertyIndex < getPropertyCount()))
      return (TypedAttribute)currentEntityType().getProperties().get(propertyIndex);

    return null;
  }

  /**
   * Gets the number of property definitions for the selected entity set.
   * @return Count of properties.
   */
  public int getPropertyCount()
  {
    EntityType entityType = currentEntityType();
    if (entityType == null)
      return 0;

    return entityType.getProperties().size();
  }

  /**
   * Gets the zero-based index of the selected entity set property.
   * @return The current property index.
   */
  public int getPropertyIndex()
  {
    return propertyIndex;
  }

  /**
   * Sets the zero-based index of the selected entity set property.
   * @param value Sets the selected Property object using its index
   */
  public void setPropertyIndex(int value)
  {
    if ((value >= 0) && (value < getPropertyCount()))
    {
      selectProperty(value);
    }
    else
      throw new CodedException2(432, "Invalid index (out of bounds).");
  }

  private void selectProperty(int value)
  {
    if ((value >= 0) && (value < getPropertyCount()))
    {
      propertyIndex = value;
      // When the property type is not a known complex type, indexOfByName returns -1, so
      // getComplexType() returns null.
      complexTypeIndex = indexOfByName(complexTypes, getProperty().getEdmType(), true);
      selectComplexProperty(0);
    }
    else
      propertyIndex = 0;
  }

  /**
   * Gets the complex type of the selected property.
   * @return The selected ComplexType object or null if none selected.
   */
  public PropertyList getComplexType()
  {
    if ((complexTypeIndex >= 0) && (complexTypeIndex < complexTypes.size()))
      return (PropertyList)complexTypes.get(complexTypeIndex);

    return null;
  }

  /**
   * Gets the details of the currently selected ComplexProperty.
   * @return The selected complex property or null if none selected.
   */
  public TypedAttribute getComplexProperty()
  {
    PropertyList complexType = getComplexType();
    if (complexType == null)
      return null;

    if ((complexPropertyIndex >= 0) && (complexPropertyIndex < complexType.getProperties().size()))
      return (TypedAttribute)complexType.getProperties().get(complexPropertyIndex);

    return null;
  }

  /**
   * Gets the number of properties of the selected complex type.
   * @return Count of complex properties.
   */
  public int getComplexPropertyCount()
  {
    PropertyList complexType = getComplexType();
    if (complexType == null)
      return 0;

    return complexType.getProperties().size();
  }

  /**
   * Gets the zero-based index of the selected complex property.
   * @return The current complex property index.
   */
  public int getComplexPropertyIndex()
  {
    return complexPropertyIndex;
  }

  /**
   * Sets the zero-based index of the selected complex property.
   * @param value New complex property index.
   */
  public void setComplexPropertyIndex(int value)
  {
    if ((value >= 0) && (value < getComplexPropertyCount()))
    {
      selectComplexProperty(value);
    }
    else
      throw new CodedException2(432, "Invalid index (out of bounds).");
  }

  private void selectComplexProperty(int value)
  {
    complexPropertyIndex = value;
  }

  /**
   * Gets the URL designating the root of the OData Web Service.
   * @return The ServiceRootURI value.
   */
  public String getServiceRootUri()
  {
    return serviceRootUri;
  }

  /**
   * Sets the URL designating the root of the OData Web Service.
   * @param value New ServiceRootURI value.
   */
  public void setServiceRootUri(String value)
  {
    serviceRootUri = value;
  }

  public Vector getRequestHeaders()
  {
    return xmlParser.getElementNamespaces();
  }

  public Vector getResponseHeaders()
  {
    return xmlParser.getDeclarations();
  }

  public String getTypeName()
  {
    return xmlParser.getName();
  }

  public String getKind()
  {
    return xmlParser.getValue();
  }

  public String getLocalName()
  {
    return xmlParser.getLocalName();
  }

  public String getDataValue()
  {
    return xmlParser.getPrefix();
  }

  /**
   * Moves the XML parser to the given path.
   * @param value The new path.
   */
  public void navigateTo(String value)
  {
    xmlParser.setPath(value);
  }

  public String getTextName()
  {
    return xmlParser.getAttributeText();
  }

  public String getElementName()
  {
    return xmlParser.getPath();
  }

  public String getTextValue()
  {
    return xmlParser.getContent();
  }

  /**
   * How to handle parsing strings in the Name and Email format (0 to 2).
   */
  private int getNameAndEmailFormat()
  {
    return nameAndEmailFormat;
  }

  /**
   * How to handle parsing strings in the Name and Email format (0 to 2).
   */
  private void setNameAndEmailFormat(int value)
  {
    if (value >= 0 && value <= 2)
      nameAndEmailFormat = value;
    else
      throw new CodedException2(905, "NameAndEmailFormat must be between 0 and 2.");
  }

  /**
   * Clears state and other data objects to default settings.
   */
  private void resetClientState()
  {
    entitySets.clear();
    entityTypes.clear();
    complexTypes.clear();

    // The indexes are set to 0, not -1. After a reset, the index getters report 0 even though
    // nothing is loaded.
    entitySetIndex = 0;
    propertyIndex = 0;
    complexPropertyIndex = 0;
    navigationPropertyIndex = 0;
    complexTypeIndex = 0;

    customHeaders = "";

    feedInfo = new AtomFeed2();
    emptyEntry = new AtomEntry2();
    entryIndex = 0;
    entries.clear();
    // xmlParser must already exist, so the constructor creates it before calling this method.
    xmlParser.reset();
    totalCount = 0;

    super.reset();
  }

  /**
   * Returns true if the string is null or has a total length of zero.
   * @param value String to check
   */
  static boolean isNullOrEmpty(String value)
  {
    return ((value == null) || (value.length() <= 0));
  }

  /**
   * Case insensitive equivalent to "equals"; false if either string is null or empty.
   */
  static boolean equalsIgnoreCase(String first, String second)
  {
    if (isNullOrEmpty(first) || isNullOrEmpty(second))
      return false;

    return first.equalsIgnoreCase(second);
  }

  /**
   * Appends two paths together.
   * @param path
   * @param value
   * @return Combined path.
   */
  private String joinPath(String path, String value)
  {
    if (isNullOrEmpty(value))
      return path;
    else if (isNullOrEmpty(path))
      return value;
    return path + (path.endsWith("/") ? "" : "/") + value;
  }

  /**
   * Appends query to string.
   * @param url The URL to add the query string to
   * @param query The query to add.
   * @return Query added to URL...
   */
  private String appendQuery(String url, String query)
  {
    if (isNullOrEmpty(query))
      return url;

    // "?" is used as the separator when the URL has no query yet, and "&" otherwise. For example,
    // appending "$top=5" to "a?x=1" gives "a?x=1&$top=5".
    return url + ((url.indexOf("?") < 0) ? "?" : "&") + query;
  }

  /**
   * Sends a request to the server using URL
   * @param method The HTTP method (1=GET, 2=POST, etc.).
   * @param url
   * @param data the data to be sent.
   */
  private void sendRequest(int method, String url, String data)
  {
    if (isNullOrEmpty(data))
    {
      // Null or empty data is sent as emptyBody, never as null.
      sendRawRequest(method, url, emptyBody);
    }
    else
    {
      sendRawRequest(method, url, StringCodec.toBytes(data));
    }
  }

  /**
   * Prepares an HTTP request and sends the request to the OData service Uri
   * @param method The HTTP method (1=GET, 2=POST, etc.).
   * @param url The URL to send the request to.
   * @param data The data to be sent.
   */
  private void sendRawRequest(int method, String url, byte[] data)
  {
    // Any CodedException2 thrown by sendHttpRequest is held here, so the response body can be
    // decoded and examined before the error is rethrown.
    CodedException2 tempE = null;

    this.setFollowRedirects(1);
    setUrl(url);
    setPostData(data);

    // Custom headers are added to the base headers only for this one request; they are removed
    // again after the send.
    if (getOtherHeaders().length() > 0)
      super.setOtherHeaders(super.getOtherHeaders() + getOtherHeaders());

    try
    {
      doAction(method);
    }
    catch (CodedException2 ex)
    {
      tempE = ex;
    }

    // The If-Match header from deleteEntry, updateEntry or updateProperty is added to the base
    // headers along with the custom headers, so the base headers are cleared here after every
    // send. A header added for one request therefore never reaches the next one.
    super.setOtherHeaders("");

    byte[] outputData = getTransferredData();
    String output = "";
    // A leading UTF-8 byte order mark is skipped. If it were kept, the decoded text would start
    // with U+FEFF ahead of the root element.
    if (ByteArrayBuilder.startsWith(outputData, utf8Bom))
      output = StringCodec.decode(outputData, utf8Bom.length, outputData.length - utf8Bom.length);
    else
      output = StringCodec.decode(outputData);

    if (tempE != null)
    {
      // The original exception is rethrown when the body is empty, or when the error code is 151
      // and the formatted status starts with "4". In every other case the response body becomes
      // the message of a new 902 error, so the server's error text reaches the caller.
      if (isNullOrEmpty(output) || ((tempE.getErrorCode() == 151) && getStatusCode(getStatusLine()).startsWith("4")))
        throw tempE;
      else
        throw new CodedException2(902, output);
    }

    // An empty body, for example from DELETE or HEAD, is not parsed. This leaves the current
    // entries and schema as they were.
    if (isNullOrEmpty(output))
      return;

    parseResponse(output);
  }

  private void parseResponse(String response)
  {
    // The parser is reset and set to build a DOM before every parse. The feed, entry and error
    // branches below walk currentElement and XPaths, and those only work against a built DOM.
    xmlParser.reset();
    xmlParser.setValidate(false);
    xmlParser.setBuildDom(true);
    xmlParser.parse(response);
    xmlParser.setPath("/");

    // Dispatch depends only on the root element name, compared without regard to case. An unknown
    // root changes nothing.
    String currentRoot = xmlParser.getLocalName();
    if (equalsIgnoreCase(currentRoot, "edmx"))
    {
      // Schema
      parseMetadata();
    }
    else if (equalsIgnoreCase(currentRoot, "feed"))
    {
      // Feed
      entries.clear();
      skipToken = "";
      xmlParser.setPath("/feed");
      feedInfo.setRoot((FeedElement)xmlParser.root);

      // childIndex counts every child of the feed, but the path index counts only entries and is
      // 1-based. For example, if the children are <title>, <entry>, <entry>, the second entry gets
      // childIndex 2 and the path "/feed/entry[2]".
      TreeNode child = xmlParser.root.getFirstChild();
      int childIndex = 0;
      while (child != null)
      {
        if (equalsIgnoreCase("entry", child.getName()))
        {
          // Entry
          AtomEntry2 newEntry = new AtomEntry2(child, xmlParser.root, childIndex, "", "/feed/entry[" + (entries.size() + 1) + "]");
          entries.add(newEntry);
          notifyEntryParsed(newEntry);
        }
        else if (equalsIgnoreCase("link", child.getName()) && child.hasAttribute("rel", "next"))
        {
          // The "next" link carries the $skiptoken of the following page
          for (int i = 0; i < child.matchers.size(); i++)
          {
            XmlAttribute currentAttribute = (XmlAttribute)child.matchers.get(i);
            if (equalsIgnoreCase(currentAttribute.getName(), "href"))
            {
              String attributeValue = currentAttribute.getValue();
              // Everything after "$skiptoken=" up to the end of the href is kept, including any
              // parameters that follow it. Only the first href attribute is looked at. If there is
              // no next link, the skipToken stays empty.
              int index = attributeValue.indexOf("$skiptoken=");
              if (index >= 0)
                skipToken = attributeValue.substring(index + "$skiptoken=".length(), attributeValue.length());
              break;
            }
          }
        }
        else if (equalsIgnoreCase("count", child.getName()))
        {
          // TotalCount
          try
          {
            // A count that cannot be converted to a number resets totalCount to 0 instead of
            // failing the whole feed parse.
            totalCount = StringUtil.parseInt(xmlParser.getContent());
          }
          catch (Exception ex)
          {
            totalCount = 0;
          }
        }
        childIndex++;
        child = child.getNextSibling();
      }
      // selectEntry(0) also sets resourcePath to the location of the first entry. For an empty
      // feed, currentEntry() returns emptyEntry, so resourcePath takes the location of emptyEntry.
      selectEntry(0);
    }
    else if (equalsIgnoreCase(currentRoot, "entry"))
    {
      // Entry
      entries.clear();
      xmlParser.setPath("/entry");
      AtomEntry2 newEntry = new AtomEntry2(xmlParser.root, xmlParser.root, 0, "", "/entry");

      // Grab the Etag if it was in the content
      String etag = xmlParser.getAttribute("etag");
      if (isNullOrEmpty(etag))
      {
        // Fall back to the ETag response header
        etag = findEtagHeader();
      }

      if (!isNullOrEmpty(etag))
        newEntry.setEtag(etag);

      entries.add(newEntry);
      notifyEntryParsed(newEntry);
      selectEntry(0);
    }
    else if (equalsIgnoreCase(currentRoot, "error"))
    {
      // The code and message parts are joined as "Code: X, Message: Y". Either part is left out
      // when it is empty, and an error with neither part gives an empty 902 message.
      String code = "";
      if (xmlParser.trySelect("/error/code") && !isNullOrEmpty(xmlParser.getContent()))
        code += "Code: " + xmlParser.getContent();
      if (xmlParser.trySelect("/error/message") && !isNullOrEmpty(xmlParser.getContent()))
      {
        if (!isNullOrEmpty(code))
          code += ", ";
        code += "Message: " + xmlParser.getContent();
      }
      throw new CodedException2(902, code);
    }
  }

  /**
   * The first received header whose label is "etag", compared without regard to case, is used. If
   * there is none the result is "", and callers treat "" as no ETag.
   */
  private String findEtagHeader()
  {
    for (int i = 0; i < headers.size(); i++)
    {
      NameValuePair5 cv = (NameValuePair5)headers.elementAt(i);
      if (equalsIgnoreCase(cv.getName(), "etag"))
        return cv.getValue();
    }

    return "";
  }

  /**
   * All schema lists and selection indexes are cleared before parsing, so a second metadata
   * response replaces the first rather than adding to it.
   */
  private void parseMetadata()
  {
    entitySets.clear();
    entityTypes.clear();
    complexTypes.clear();
    Vector associations = new Vector();
    complexPropertyIndex = 0;
    navigationPropertyIndex = 0;
    complexTypeIndex = 0;
    propertyIndex = 0;
    entitySetIndex = 0;

    xmlParser.setPath("/Edmx/DataServices");
    // Schema and child positions in these XPaths are 1-based. Each iteration sets its own XPath
    // before reading, because the nested lookups move the parser.
    for (int i = 1; xmlParser.selectIfExists("/Edmx/DataServices/Schema[" + (i) + "]"); i++)
    {
      String ns = xmlParser.getAttribute("Namespace");
      int numTypes = xmlParser.getChildCount();
      for (int j = 1; j <= numTypes; j++)
      {
        String curLocation = "/Edmx/DataServices/Schema[" + (i) + "]/[" + (j) + "]";
        xmlParser.setPath(curLocation);
        if (equalsIgnoreCase(xmlParser.getLocalName(), "EntityContainer"))
        {
          for (int k = 1; xmlParser.selectIfExists(curLocation + "/EntitySet[" + (k) + "]"); k++)
          {
            // The EntitySet constructor is given the parser itself. The loop relies on it to read
            // the current EntitySet, because k is used only in the exists() check.
            EntityNode es = new EntityNode(ns, xmlParser);
            onEntitySetLoaded(es.getName());
            entitySets.add(es);
          }
        }
        else if (equalsIgnoreCase(xmlParser.getLocalName(), "EntityType"))
          entityTypes.add(new EntityType(ns, xmlParser));
        else if (equalsIgnoreCase(xmlParser.getLocalName(), "ComplexType"))
          complexTypes.add(new PropertyList(ns, xmlParser));
        else if (equalsIgnoreCase(xmlParser.getLocalName(), "Association"))
          associations.add(new BoundaryPair(ns, xmlParser));
      }
    }

    // Expand each navigation property using association information
    for (int i = 0; i < entityTypes.size(); i++)
    {
      EntityType entityType = (EntityType)entityTypes.get(i);
      for (int j = 0; j < entityType.getNavigationProperties().size(); j++)
      {
        RelationshipEntry property = (RelationshipEntry)entityType.getNavigationProperties().get(j);
        int index = indexOfByName(associations, property.getRelationship(), true);
        if (index < 0)
          throw new CodedException2(903, "Cannot find relationship: " + property.getRelationship() + ".");

        BoundaryPair association = (BoundaryPair)associations.get(index);
        property.setReferenceKey(association.getSummary());
        property.setConstraintName(association.getLongDescription());

        AssociationEnd2 role = association.findBoundary(property.getFromRole());
        if (role == null)
          throw new CodedException2(903, "Cannot find from role: " + property.getFromRole() + ".");

        property.setFromCardinality(role.getSummary());
        property.setFromEntity(role.getType());
        property.setFromCount(role.getMultiplicity());
        property.setFromDescription(role.getLongDescription());
        // An onDelete action of 0 does not overwrite the property's value. If both ends define an
        // action, the value from the "to" role wins because it is applied second.
        if (role.getOnDeleteAction() != 0)
          property.setReferenceCount(role.getOnDeleteAction());

        role = association.findBoundary(property.getToRole());
        if (role == null)
          throw new CodedException2(903, "Cannot find to role: " + property.getToRole() + ".");

        property.setToCardinality(role.getSummary());
        property.setToEntity(role.getType());
        property.setToCount(role.getMultiplicity());
        property.setToDescription(role.getLongDescription());
        if (role.getOnDeleteAction() != 0)
          property.setReferenceCount(role.getOnDeleteAction());
      }
    }

    // Reset entity set and update properties to the first ones
    setEntitySetIndex(0);
  }

  /**
   * Finds index by name
   * @param list List of objects to search
   * @param value The name to look for
   * @param isClass Whether the name is qualified with the element's namespace
   * @return The index or -1 if value is null or empty or not found.
   */
  private int indexOfByName(Vector list, String value, boolean isClass)
  {
    if (isNullOrEmpty(value))
      return -1;

    for (int i = 0; i < list.size(); i++)
    {
      DocumentedItem element = (DocumentedItem)list.get(i);
      // With isClass set, the name is compared in its namespace-qualified form, such as
      // "Ns.Customer". Without it, only the bare name is compared. The comparison ignores case.
      if (equalsIgnoreCase(value, (isClass ? element.getPrefix() + "." : "") + element.getName()))
        return i;
    }

    return -1;
  }

  /**
   * Finds an AtomEntry2 object by a given xPath.
   * @param xPath An XPath-like string to search for the path.
   * @return The AtomEntry2 object matching the xPath. Null if it cannot be found.
   */
  private AtomEntry2 findEntryByPath(String xPath)
  {
    if (isNullOrEmpty(xPath))
      return null;

    // The path is lowercased before matching, so "Entry[2]/..." and "entry[2]/..." refer to the
    // same entry.
    String currentPath = xPath.toLowerCase();
    int i = currentPath.indexOf("entry[");
    if (i >= 0)
    {
      // Entry index
      int j = currentPath.indexOf("]/");
      if (j == -1)
        return null;

      String entryNumber = currentPath.substring(i + "entry[".length(), j);
      try
      {
        i = Integer.parseInt(entryNumber);
      }
      catch (Exception ex)
      {
        return null;
      }

      if (i > 0 && i <= getEntryCount())
        return (AtomEntry2)entries.get(i - 1);
      else
        return null;
    }
    else if (currentPath.indexOf("entry/") >= 0)
    {
      // Origin entry
      if (getEntryCount() > 0)
        return (AtomEntry2)entries.get(0);
      else
        return emptyEntry;
    }
    else if (currentPath.indexOf("/") == -1)
    {
      // Current entry
      return currentEntry();
    }

    return null;
  }

  /**
   * Returns a property path from the given complete entry xPath.
   * @param xPath An XPath-like string to reduce to an actual entry property path.
   * @param entry The AtomEntry2 object to search for properties.
   * @return The property path. Empty string if it cannot be found.
   */
  private String resolvePath(String xPath, AtomEntry2 entry)
  {
    if (isNullOrEmpty(xPath))
      return "";
    // When the path contains "content/properties/", the result starts there. Otherwise it starts
    // at the first "properties/".
    int i = xPath.indexOf("properties/");
    if (i >= 0)
    {
      // Absolute path
      if (xPath.indexOf("content/properties/") >= 0)
        i = xPath.indexOf("content/properties/");
      return xPath.substring(i);
    }

    String baseTerminator = null;
    // A relative path takes its base from the unit of the entry's first association link. The base
    // is cut just after "properties/" and the result is resolved again as an absolute path.
    if ((entry != null) && (entry.getProperties().size() != 0))
      baseTerminator = ((ConfigItem)entry.getProperties().get(0)).getUnit();

    if (baseTerminator != null)
    {
      // Relative path
      i = baseTerminator.indexOf("properties/");
      // If the base has no "properties/", the path cannot be resolved. Otherwise the joined
      // path contains "properties/", so the recursion ends.
      if (i >= 0)
        return resolvePath(baseTerminator.substring(0, i + "properties/".length()) + xPath, entry);
    }

    // Cannot be resolved
    return "";
  }

  /**
   * Adds the current entry using the resource path.
   */
  public void addEntry()
  {
    AtomEntry2 entry = currentEntry();

    String encodedResourcePath = encodeUrlPart(resourcePath, false);
    String url = joinPath(serviceRootUri, encodedResourcePath);
    url = appendQuery(url, extraQuery);
    super.setContentType("application/atom+xml");
    sendRawRequest(2, url, entry.serialize(xmlParser.getNamespaces(), false));
  }

  public void executeRequest(String action, String uri, String requestBody)
  {
    // A null or empty action means GET. Comparison happens after converting to upper case.
    if (isNullOrEmpty(action))
      action = "GET";
    action = action.toUpperCase();

    int method = 1;
    if (equalsIgnoreCase(action, "GET"))
      method = 1;
    else if (equalsIgnoreCase(action, "DELETE"))
      method = 6;
    else if (equalsIgnoreCase(action, "HEAD"))
      method = 3;
    else if (equalsIgnoreCase(action, "POST"))
      method = 2;
    else if (equalsIgnoreCase(action, "PUT"))
      method = 5;
    else if (equalsIgnoreCase(action, "MERGE"))
    {
      // MERGE is sent as method 5 with its own verb name. Any other unknown verb keeps method 1
      // but has its name set, so it is sent with that verb name instead of GET.
      setHttpMethod(action);
      method = 5;
    }
    else
      setHttpMethod(action);

    sendRequest(method, uri, requestBody);
  }

  /**
   * Deletes the current entry using the resource path.
   */
  public void deleteEntry()
  {
    // Check if conditional delete is required
    if (!isNullOrEmpty(getEtag()) && !hasHeader("If-Match"))
      super.setOtherHeaders("If-Match:" + getEtag() + "\r\n" + super.getOtherHeaders());

    String encodedResourcePath = encodeUrlPart(resourcePath, false);
    String url = joinPath(serviceRootUri, encodedResourcePath);
    url = appendQuery(url, extraQuery);
    sendRequest(6, url, "");

    // Remove the entry from the entries list
    if (entryIndex < entries.size())
    {
      entries.removeElementAt(entryIndex);
      if (entryIndex >= entries.size())
        setEntryIndex(entries.size() - 1);
    }
  }

  /**
   * Checks whether the request headers contain the given text (case insensitive).
   * @param value Header text to look for.
   * @return True if found.
   */
  private boolean hasHeader(String value)
  {
    // The check is a plain substring search across all header text, ignoring case, so the name
    // appearing inside a value also counts as a match.
    String headers = super.getOtherHeaders() + customHeaders;
    if (isNullOrEmpty(headers))
      return false;
    return (headers.toLowerCase().indexOf(value.toLowerCase()) >= 0);
  }

  /**
   * Gets the property value by the specified xPath (an XPath-like format).
   * @param xPath Either an absolute path containing "properties/", or a path relative
   *   to the properties of the entry's first association link.
   */
  public String getValueByPath(String xPath)
  {
    AtomEntry2 entry = findEntryByPath(xPath);
    String propertyPath = resolvePath(xPath, entry);
    if ((entry == null) || isNullOrEmpty(propertyPath))
      throw new CodedException2(207, "Invalid xPath, please check if xPath is correct.");
    return entry.getValue(propertyPath);
  }

  /**
   * Sets a property value by the specified xPath (an XPath-like format).
   * @param xPath Either an absolute path containing "properties/", or a path relative
   *   to the properties of the entry's first association link.
   * @param value The new value of the property
   */
  public void setValueByPath(String xPath, String value)
  {
    AtomEntry2 entry = findEntryByPath(xPath);
    String propertyPath = resolvePath(xPath, entry);
    if ((entry == null) || isNullOrEmpty(propertyPath))
      throw new CodedException2(207, "Invalid xPath, please check if xPath is correct.");
    entry.setValue(propertyPath, value);
  }

  /**
   * Requests the data model of the OData source by appending "$metadata" to the
   * ServiceRootURI. If no ServiceRootURI is set an exception is thrown.
   */
  public void getSchema()
  {
    if (isNullOrEmpty(serviceRootUri))
      throw new CodedException2(901, "The ServiceRootURI must be set before get schema.");

    String url = serviceRootUri;
    // "$metadata" is added only if the root URI does not already contain it, so a root that ends
    // in $metadata is not doubled.
    if (url.indexOf("$metadata") < 0)
      url = joinPath(url, "$metadata");

    sendRequest(1, url, "");
  }

  /**
   * Performs an HTTP GET on the resource path with the configured query options.
   * If no ServiceRootURI is set an exception is thrown.
   */
  public void queryService()
  {
    if (isNullOrEmpty(serviceRootUri))
      throw new CodedException2(901, "The ServiceRootURI must be set before do action.");

    // Options are added in a fixed order: extraQuery first, then $filter, $orderby, $select,
    // $skip, $top and $skiptoken. Each value is encoded as a query parameter, while the resource
    // path is encoded as a path. The skipToken of the previous feed's next link is sent unless it
    // is cleared.
    String url = appendQuery(joinPath(serviceRootUri, encodeUrlPart(resourcePath, false)), extraQuery);
    if (!isNullOrEmpty(filter))
      url = appendQuery(url, "$filter=" + encodeUrlPart(filter, true));
    if (!isNullOrEmpty(orderBy))
      url = appendQuery(url, "$orderby=" + encodeUrlPart(orderBy, true));
    if (!isNullOrEmpty(select))
      url = appendQuery(url, "$select=" + encodeUrlPart(select, true));
    if (!isNullOrEmpty(skip))
      url = appendQuery(url, "$skip=" + encodeUrlPart(skip, true));
    if (!isNullOrEmpty(top))
      url = appendQuery(url, "$top=" + encodeUrlPart(top, true));
    if (!isNullOrEmpty(skipToken))
      url = appendQuery(url, "$skiptoken=" + encodeUrlPart(skipToken, true));

    sendRequest(1, url, "");
  }

  /**
   * Clears and resets entries, feed and schema data.
   */
  public void reset()
  {
    resetClientState();
  }

  /**
   * Selects the specified entity set.
   * @param value EntitySet name.
   */
  public void selectEntitySetByName(String value)
  {
    int index = indexOfByName(entitySets, value, false);
    if (index < 0)
      throw new CodedException2(432, "Could not find schema entity: " + value + ".");

    setEntitySetIndex(index);
  }

  /**
   * Selects the specified entity set property.
   * @param value Property name.
   */
  public void selectPropertyByName(String value)
  {
    EntityType entityType = currentEntityType();
    if (entityType == null)
      throw new CodedException2(432, "Could not find schema property: " + value + ".");

    int index = indexOfByName(entityType.getProperties(), value, false);
    if (index < 0)
      throw new CodedException2(432, "Could not find schema property: " + value + ".");

    setPropertyIndex(index);
  }

  /**
   * Selects the specified complex type.
   * @param value ComplexType name.
   */
  public void selectComplexTypeByName(String value)
  {
    int index = indexOfByName(complexTypes, value, false);
    if (index < 0)
      throw new CodedException2(432, "Could not find schema complex type: " + value + ".");

    // complexTypeIndex is set directly. setComplexPropertyIndex(0) then throws 432 if the selected
    // type has no properties.
    complexTypeIndex = index;
    setComplexPropertyIndex(0);
  }

  /**
   * Updates the current entry using the resource path.
   */
  public void updateEntry()
  {
    AtomEntry2 entry = currentEntry();

    // Check if conditional update is required
    if (!isNullOrEmpty(getEtag()) && !hasHeader("If-Match"))
      super.setOtherHeaders("If-Match:" + getEtag() + "\r\n" + super.getOtherHeaders());

    String encodedResourcePath = encodeUrlPart(resourcePath, false);
    String url = joinPath(serviceRootUri, encodedResourcePath);
    url = appendQuery(url, extraQuery);
    super.setContentType("application/atom+xml");
    sendRawRequest(5, url, entry.serialize(xmlParser.getNamespaces(), false));
  }

  /**
   * Updates a property of the current record.
   * @param xPath The XPath of the property to update.
   * @param value The new value of the property.
   */
  public void updateProperty(String xPath, String value)
  {
    // Change entry body
    xmlParser.setPath(xPath);
    // The request body is a single element rebuilt from the node at xPath. It keeps all namespaces
    // declared in the document and the node's own attributes, and its text is replaced with the
    // new value.
    FeedElement valueRoot = (FeedElement)xmlParser.current;

    XmlWriter2 valueWriter = new XmlWriter2(null, syncObject);
    valueWriter.setIndent(" ");
    valueWriter.writeXmlDeclaration("1.0", true, true);
    valueWriter.writeStartElement(valueRoot.getName(), valueRoot.getUri());
    for (int i = 0; i < xmlParser.getNamespaces().size(); i++)
    {
      NamespaceEntry currentNamespace = (NamespaceEntry)xmlParser.getNamespaces().get(i);
      String keyContent = "xmlns";
      if (!isNullOrEmpty(currentNamespace.getPrefix()))
        keyContent += ":" + currentNamespace.getPrefix();
      valueWriter.writeAttribute(keyContent, "", currentNamespace.getUri());
    }

    for (int i = 0; i < valueRoot.matchers.size(); i++)
    {
      XmlAttribute currentAttribute = (XmlAttribute)valueRoot.matchers.elementAt(i);
      String currentPrefix = currentAttribute.getPrefix();
      if (!isNullOrEmpty(currentPrefix))
        currentPrefix += ":";
      valueWriter.writeAttribute(currentPrefix + currentAttribute.getName(), currentAttribute.namespace, currentAttribute.getValue());
    }

    // Set the new value
    valueWriter.writeCharacters(value);
    valueWriter.writeEndElement();

    // Execute
    String encodedResourcePath = encodeUrlPart(resourcePath, false);
    String url = joinPath(serviceRootUri, encodedResourcePath);
    url = appendQuery(url, extraQuery);
    super.setContentType("application/xml");

    // Check if conditional update is required
    if (!isNullOrEmpty(getEtag()) && !hasHeader("If-Match"))
      super.setOtherHeaders("If-Match:" + getEtag() + "\r\n" + super.getOtherHeaders());

    sendRawRequest(5, url, valueWriter.toByteArray());

    // Change value
    setValueByPath(xPath, value);

    String etag = findEtagHeader();
    if (!isNullOrEmpty(etag))
      setEtag(etag);
  }


  /**
   * Checks whether the parsed document has an element at the given path.
   * @param xPath The XPath of the element to check
   * @return Result of the check
   */
  public boolean hasElement(String xPath)
  {
    return xmlParser.hasElement(xPath);
  }


  /**
   * Processes the client-specific properties and passes all others to the base class.
   * @param nvp The property which is to be processed.
   * @return The property's value when it is read, otherwise "".
   */
  @Override
  protected String accessProperty(ConfigEntry nvp)
    throws CodedException2
  {
    if (nvp.matchesName("TransferredHeaders"))
    {
      if (nvp.isValueless())
        return super.getTransferredHeaders();
    }
    else if (nvp.matchesName("ReadFile") && !nvp.isValueless())
    {
      ByteArrayBuilder data = new ByteArrayBuilder();
      InputStream readStream = null;
      try
      {
        int nn;
        // The whole file is read into memory and parsed as if it were a service response. It can
        // replace the feed, entry or schema data, just as a received response would.
        readStream = new BufferedInputStream(new FileInputStream(nvp.getValue()));

        byte[] readBuffer = new byte[16384];
        while ((nn = readStream.read(readBuffer, 0, readBuffer.length)) > 0)
          data.append(readBuffer, 0, nn);
      }
      catch (IOException ex)
      {
        throw new CodedException2(305, "Can't read file \"" + nvp.getValue() + "\".");
      }
      finally
      {
        if (readStream != null)
        {
          try
          {
            readStream.close();
          }
          catch (IOException whoCares)
          {
          }
        }
      }

      // A read failure becomes error 305. Failing to close the stream is ignored, because the data
      // has already been read by then.
      parseResponse(data.toString());
    }
    else if (nvp.matchesName("NameAndEmailFormat"))
    {
      if (nvp.isValueless())
        return "" + getNameAndEmailFormat();

      // Values outside 0 to 2 are rejected with error 905 and the previous format is kept.
      setNameAndEmailFormat(nvp.getInt());
    }
    else if (nvp.matchesName("Category"))
    {
      if (nvp.isValueless())
        return currentEntry().getCategory();

      currentEntry().setCategory(nvp.getValue());
    }
    else if (nvp.matchesName("GenerateEntryXML") && nvp.isValueless())
      return StringCodec.toText(currentEntry().serialize(xmlParser.getNamespaces(), true));
    else
      return super.accessProperty(nvp);

    return "";
  }

  /////////////////////////////////////////////////////////////////////////////////////////
  // Callbacks forwarded to ArchiveListener
  /////////////////////////////////////////////////////////////////////////////////////////
  /**
   * Notifies that an entity set has been loaded (while parsing METADATA).
   * @param value Name of loaded entity set.
   */
  public void onEntitySetLoaded(String value)
  {
    if (listener != null)
      listener.onComment(value);
  }

  /**
   * The id, key, content type and ETag are passed in the parameter order of onEntry.
   */
  private void notifyEntryParsed(AtomEntry2 entry)
  {
    onEntry(entry.getId(), entry.getUpdated(), entry.getTitle(), entry.getEtag());
  }

  /**
   * Notifies that an entry has been parsed, with its id, key, content type and ETag.
   */
  public void onEntry(String relationship, String role, String type, String mediaEtag)
  {
    if (listener != null)
      listener.onLink(relationship, role, type, mediaEtag);
  }

  /**
   * Notifies a property of the selected entity type: its name, type and flag.
   */
  public void onValue(String type, String xPath, boolean content)
  {
    if (listener != null)
      listener.onFile(type, xPath, content);
  }

  /**
   * Forwards a warning to the listener.
   * @param code Warning code
   * @param description Description of the warning
   */
  @Override
  public void fireDisconnected(int code, String description)
  {
    if (listener != null)
      listener.onWarning(code, description);
  }

  /**
   * Forwards an error to the base class and the listener.
   * @param code Error code
   * @param description Description of the error.
   */
  @Override
  public void fireConnected(int code, String description)
  {
    // The base class handles the error before the listener is notified.
    super.fireConnected(code, description);
    if (listener != null)
      listener.onError(code, description);
  }

  /**
   *  Forwards a name/value pair to the listener.
   *  @param name The name.
   *  @param value The value.
   */
  @Override
  public void notifyHeaderLine(String name, String value)
  {
    if (listener != null)
      listener.onEntry(name, value);
  }

  @Override
  public void notifyCookie(String id, String family, String minimum, String maximum,
    String name, boolean value)
  {
    if (listener != null)
      listener.onEntryFull(id, family, minimum, maximum, name, value);
  }

  /**
   * Forwarded to the listener for direction 1 only.
   * @param direction Transfer direction.
   */
  @Override
  public void fireTransferStart(int direction)
  {
    // Progress, data and status events are passed on only for direction 1. All other directions
    // are dropped.
    if ((direction == 1) && (listener != null))
      listener.onProgress(direction);
  }

  /**
   * Forwards a chunk of data to the listener for direction 1 only.
   */
  @Override
  public void fireData(int direction, long index, int contentType, byte[] chunk)
  {
    if ((direction == 1) && (listener != null))
      listener.onData(direction, index, contentType, chunk);
  }

  /**
   * Forwarded to the listener for direction 1 only.
   * @param direction Transfer direction.
   */
  @Override
  public void onProgress(int direction)
  {
    if ((direction == 1) && (listener != null))
      listener.onStatus(direction);
  }

  /**
   * Forwards an informational message to the listener.
   * @param code Message code
   * @param description Description of the message.
   */
  @Override
  public void onStatus(int code, String description)
  {
    if (listener != null)
      listener.onInfo(code, description);
  }

  @Override
  public void notifyRedirect(String name, int id, String value)
  {
    if (listener != null)
      listener.onNotice(name, id, value);
  }

  private ArchiveListener listener = null;

  // UTF-8 byte order mark
  private static final byte[] utf8Bom = {(byte)239, (byte)187, (byte)191};

  private String serviceRootUri = "";
  private String resourcePath = "";
  private String extraQuery = "";
  private String filter = "";
  private String orderBy = "";
  private String select = "";
  private String skip = "";
  private String top = "";
  private String skipToken = "";

  private int nameAndEmailFormat;

  private int entitySetIndex = 0;
  private int propertyIndex = 0;
  private int complexPropertyIndex = 0;
  private int navigationPropertyIndex = 0;
  private int complexTypeIndex = 0;
  private XmlReader xmlParser;
  private AtomFeed2 feedInfo = new AtomFeed2();
  private int entryIndex = 0;
  private Vector entries = new Vector();

  private Vector entitySets = new Vector();
  private Vector entityTypes = new Vector();
  private Vector complexTypes = new Vector();
  private AtomEntry2 emptyEntry = new AtomEntry2();
  private int totalCount = 0;
  private String customHeaders = "";
}
