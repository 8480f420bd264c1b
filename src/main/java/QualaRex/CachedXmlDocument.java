package QualaRex;

import java.util.Vector;

/**
 * HTTP client that parses XML or JSON responses into a cache and forwards
 * events to a listener.
 */
public class CachedXmlDocument extends HttpClient2 implements
    XmlDocumentHandler, CacheAwareHandler {
  // The cache of nodes and leaf elements.
  protected HtmlParser xmlCache;
  private JsonCacheStore jsonCache;
  protected boolean useXml = true;

  // The object that is notified of all events during transmission.
  private TextWriter listener;
  private String currentFilter;

  /**
   * Initializes the CachedXmlDocument class.
   *
   * @param listener The instance that will be notified of socket events and
   * will receive output data.
   * @param settings The encapsulation of the provider settings.
   */
  public CachedXmlDocument(Object listener, Object settings) {
    super(listener, settings);
    if(listener instanceof TextWriter)
      this.listener = (TextWriter) listener;

    // Create the XML and JSON caches.
    this.xmlCache = new HtmlParser(this, this.syncObject);
    this.jsonCache = new JsonCacheStore(this, this.syncObject);

    // Resets the transfer state and caches so each new instance starts clean; an EncodingException
    // from the reset is ignored.
    try {
      resetDocument();
    }
    catch (EncodingException ex) {
    }
  }

  @Override
  public void closeControl(boolean disposing) {
    if (this.xmlCache != null) {
      this.xmlCache.close();
    }

    if (this.jsonCache != null) {
      this.jsonCache.close();
    }

    super.closeControl(disposing);
  }

  @Override
  protected String accessProperty(ConfigEntry property)
      throws EncodingException {
    // A valueless entry reads the property; a valued one writes it and falls through to return an
    // empty string.
    if (property.matchesName("From")) {
      if (property.isValueless()) {
        return "" + super.getFrom();
      }
      super.setFrom(property.getRawValue());
    }
    else if (property.matchesName("CacheContent")) {
      if (property.isValueless()) {
        return "" + this.xmlCache.isCacheEnabled();
      }
      this.xmlCache.setCacheEnabled(property.getBoolean());
    }
    else if (property.matchesName("ParseJSON")) {
      if (property.isValueless()) {
        return "";
      }
      parseJson();
    }
    else if (property.matchesName("AttachedFile")) {
      if (property.isValueless()) {
        return this.getInputFile();
      }
      this.setInputFile(property.getValue());
    }
    else {
      return super.accessProperty(property);
    }

    return "";
  }

  /**
   * Resets the transfer state and clears the caches.
   */
  public void resetDocument() throws EncodingException {
    // Here -1 takes away any limit on the transferred data, and the filter goes back to empty.
    setTransferLimit(-1L);
    this.currentFilter = "";
    setPostData(StringCodec2.EMPTY);
    // Action 4 is passed on to the base class as part of the reset.
    super.performAction(4);

    setContentType("text/xml");

    // The caches are cleared only after the base action, so nothing is left over from the earlier
    // response.
    this.xmlCache.clear();
    this.jsonCache.clear();
  }

  /**
   * Downloads the content specified, parses any XML at publishes
   * it as the current stream.
   *
   * @param file The location of the download file.
   */
  @Override
  public void get(String file) throws EncodingException {
    requestAndParse(file, 1);
  }

  /**
   * Uploads the content specified and then downloads the response
   * from the server and parses it as the current stream.
   *
   * @param file The location of the upload file.
   */
  @Override
  public void post(String file) throws EncodingException {
    requestAndParse(file, 2);
  }

  /**
   * Uploads the content specified and then downloads the response
   * from the server and parses it as the current stream.
   *
   * @param file The location of the upload file.
   */
  @Override
  public void put(String file) throws EncodingException {
    requestAndParse(file, 5);
  }

  /**
   * Sets the URL, runs action num (1 get, 2 post, 5 put), then routes the reply by content type.
   */
  private void requestAndParse(String file, int num) throws EncodingException {
    this.setUrl(file);
    performAction(num);
    // This is a substring test, so application/xml, text/xml and application/json are all matched;
    // xml is checked first.
    if (this.getReturnedContentType().indexOf("xml") >= 0) {
      this.parseXml();
    }
    else if (this.getReturnedContentType().indexOf("json") >= 0) {
      parseJson();
    }
    else{
      this.onBinary(this.getTransferredData());
    }
  }

  /**
   * When a filter is set and matches, the filter is applied and an EncodingException is always
   * thrown with the filter's error text, even with code 0.
   */
  protected void parseXml() {
    this.useXml = true;
    this.xmlCache.clear();
    this.xmlCache.setContent(StringCodec.decode(this.getTransferredData()));
    // An empty filter skips this step, so the whole document stays available.
    if (this.currentFilter.length() > 0 && this.xmlCache.matchesFilter(this.currentFilter)) {
      this.xmlCache.applyFilter(this.currentFilter);
      throw new EncodingException(0, this.xmlCache.getFilterError());
    }
  }

  /**
   * Same flow as the XML parse, but useXml is turned off so the accessors below read from the JSON
   * cache.
   */
  private void parseJson() {
    this.useXml = false;
    this.jsonCache.clear();
    this.jsonCache.setContent(StringCodec.decode(this.getTransferredData()));
    if (this.currentFilter.length() > 0 && this.jsonCache.matchesFilter(this.currentFilter)) {
      this.jsonCache.applyFilter(this.currentFilter);
      throw new EncodingException(0, this.jsonCache.getFilterError());
    }

  }
//------------------------------------------------------------------------------
// BEGIN XML CALLBACK METHODS
//------------------------------------------------------------------------------

  public String getCachedField(String filter) {
    // Most of the accessors below check useXml, so they answer from whichever cache was filled
    // last; several of them give empty results while JSON is active.
    return this.useXml ? this.xmlCache.getField(filter) : "";
  }

  public boolean hasCachedField(String filter) {
    return this.useXml ? this.xmlCache.matches(filter) : this.jsonCache.matchesFilter(filter);
  }

  /**
   * This one reads only the XML cache, whatever the active format.
   */
  public boolean isFiltering() {
    return this.xmlCache.isFiltering();
  }

  public void setFullCache(boolean value) {
    this.xmlCache.setFullCache(value);
    this.fullCache = value;
  }

  public boolean isDocumentLoaded() {
    return this.useXml ? this.xmlCache.isDirty() : this.jsonCache.isDirty();
  }

  /**
   * Strict mode is set on both caches so a later switch of format keeps the setting.
   */
  public void setFiltering(boolean value) {
    this.xmlCache.setStrict(value);
    this.jsonCache.setStrict(value);
  }

  public Vector getChildElements() {
    return this.useXml ? this.xmlCache.getElements() : new Vector();
  }

  /**
   * JSON nodes are wrapped as TreeNodes that keep only name and text, with no parent, namespace or
   * child lists.
   */
  public Vector getNodes() {
    if(this.useXml)
      return this.xmlCache.getNodes();

    Vector jsonNodes = this.jsonCache.getNodes();
    Vector retList = new Vector();
    for(int i=0; i< jsonNodes.size(); i++){
      XmlPathNode jsonNode = (XmlPathNode)jsonNodes.get(i);

      TreeNode tn = new TreeNode(null, "", jsonNode.getName(), "", "", new Vector(), new Vector(),0, 0);
      tn.setText(jsonNode.getText());
      retList.add(tn);
    }
    return retList;
  }

  public String getEncoding() {
    return this.useXml ? this.xmlCache.getEncoding() : this.jsonCache.getEncoding();
  }

  public String getPathSeparator() {
    return this.useXml ? this.xmlCache.getSeparator() : "";
  }

  public String getRootName() {
    return this.useXml ? this.xmlCache.getRootName() : this.jsonCache.getRootName();
  }

  public String getLocalName() {
    return this.useXml ? this.xmlCache.getLocalName() : this.jsonCache.getLocalName();
  }

  public void applyFilter(String filter) throws EncodingException {
    if(this.useXml)
      this.xmlCache.applyFilter(filter);
    else
     this.jsonCache.applyFilter(filter);
  }

  public String getCurrentPath() {
    return this.useXml ? this.xmlCache.getPath() : "";
  }

  public String getCurrentValue() {
    return this.useXml ? this.xmlCache.getCurrentValue() : this.jsonCache.getCurrentValue();
  }

  public String getFilterError() {
    return this.useXml ? this.xmlCache.getFilterError() : this.jsonCache.getFilterError();
  }

  public Vector getRecords() {
    return this.useXml ? this.xmlCache.getRecords() : new Vector();
  }

  public String getCurrentFilter() {
    return this.currentFilter;
  }

  public void setCurrentFilter(String value) {
    this.currentFilter = value;
  }


//------------------------------------------------------------------------------
// BEGIN TRANSFERLISTENER CALLBACK METHODS
//------------------------------------------------------------------------------

  /**
   * Processes error messages.
   *
   * @param code The error code.
   * @param description Description of the error.
   */
  @Override
  public void fireDisconnected(int code, String description) {
    if (this.listener != null) {
      this.listener.writeCode(code, description);
    }
  }

  /**
   * Process a response status line from the server.
   *
   * @param status The code indicating the status
   * @param step The step passed on to the listener
   * @param description The description of the message
   * @param statusLine The entire status line; unused.
   */
  @Override
  public void fireConnectionStatus(String status, int step,
                                  String description, String statusLine) {
    if (this.listener != null) {
      this.listener.writeTriple(status, step, description);
    }
  }

  /**
   * Indicates a request is being made for this activity to occur.
   *
   * @param transmitType The type of transmission Data or Event.
   * @param settings The flags that represent the capabilities of this
   * activity.
   */
  @Override
  public void notifyRequest(String transmitType, boolean[] settings) {
    if (this.listener != null) {
      this.listener.writeFlags(transmitType, settings);
    }
  }

  /**
   * Indicates that this activity is finished and is returning data.
   *
   * @param transmitType The type of transmission.
   * @param rawData Raw data for the activity.
   */
  @Override
  public void fireConnected(int transmitType, String rawData) {
    if (this.listener != null) {
      this.listener.writeNotice(transmitType, rawData);
    }
  }

  /**
   * Method called when a HTTP response header detected
   *
   * @param header The name of the header
   * @param value The value of the header
   */
  @Override
  public void notifyHeaderLine(String header, String value) {
    // Header lines and cookies are held back while an error is pending; the other events are always
    // forwarded.
    if (this.listener != null && this.pendingException == null) {
      this.listener.writePair(header, value);
    }
  }

  /**
   * Forwards a received cookie to the listener.
   *
   * @param cookieName The name of the cookie
   * @param cookieValue The cookie content value
   * @param path The cookie path
   * @param host The cookie host
   * @param serverAddress The ip of the server sending the cookie
   * @param persistent True if the cookie is persistent, False indicates
   * session only
   */
  @Override
  public void notifyCookie(String cookieName, String cookieValue, String path,
                            String host, String serverAddress, boolean persistent) {
    if (this.listener != null && this.pendingException == null) {
      this.listener.writeAuth(cookieName, cookieValue, path, host, serverAddress, persistent);
    }
  }

  /**
   * Transferred when a HTTP status is returned.
   *
   * @param status The status that is returned (e.g. 200)
   * @param description The description of the status message (e.g. OK)
   */
  @Override
  public void onStatus(int status, String description) {
    if (this.listener != null) {
      this.listener.writeStatus(status, description);
    }
  }

  /**
   * Transferred when a redirect is performed (internal or external).
   *
   * @param redirectLocation The location redirected to
   * @param step The step in redirections
   * @param message The redirect message
   */
  @Override
  public void notifyRedirect(String redirectLocation, int step, String message) {
    if (this.listener != null) {
      this.listener.writeIntTriple(redirectLocation, step, message);
    }
  }

  /**
   * Raised by the transmitter for binary data.
   *
   * @param value The bytes to handle.
   */
  public void onBinary(byte[] value) {
    if (this.listener != null) {
      this.listener.writeBytes(value);
    }
  }

//------------------------------------------------------------------------------
// BEGIN XML CALLBACK METHODS
//------------------------------------------------------------------------------

  /**
   * Notifies the listener of a comment.
   *
   * @param value The value of the comment.
   */
  public void onComment(String value) {
    if (this.listener != null) {
      this.listener.writeHeader(value);
    }
  }

  /**
   * Notifies a listener of a property.
   *
   * @param pathParts values for any envelope elements encountered.
   * @param name The name of the encountered property.
   * @param value The field.
   * @param isINode Flag passed on to the listener.
   */
  public void onProperty(String pathParts, String name, String value,
                               boolean isINode) {
    if (this.listener != null) {
      this.listener.writeSegment(pathParts, name, value, isINode);
    }
  }

  /**
   * Notifies the listener of a property that has only a name.
   *
   * @param xmlns The property name.
   */
  public void notifyText(String xmlns) {
    if (this.listener != null) {
      this.listener.writeSegment("", xmlns, "",false);
    }
  }

  /**
   * Notifies the listener that a new namespace has been applied.
   *
   * @param xmlns The new namespace prefix value.
   */
  public void onNamespace(String xmlns) {
    if (this.listener != null) {
      this.listener.writeLine(xmlns);
    }
  }

  /**
   * Notifies the listener that the properties of a file were updated.
   *
   * @param path The path of the file changed.
   * @param properties The properties returned.
   */
  public void onPropertyList(String path, String[] properties) {
    if (this.listener != null) {
      this.listener.writeArgs(path, properties);
    }
  }

  /**
   * Notifies the listener that the href was located.
   *
   * @param href The path referenced by the operation performed.
   */
  public void onHref(String href) {
    if (this.listener != null) {
      this.listener.writeTail(href);
    }
  }

  /**
   * Notifies the listener that a lock operation succeeded.
   *
   * @param href The path referenced by the operation performed.
   */
  public void onLock(String href) {
    if (this.listener != null) {
      this.listener.writeKey(href);
    }
  }

  /**
   * Notifies the listener that an unlock operation succeeded.
   *
   * @param href The path referenced by the operation performed.
   */
  public void onUnlock(String href) {
    if (this.listener != null) {
      this.listener.writeValue(href);
    }
  }

  /**
   * Notifies the listener that a copy operation succeeded.
   *
   * @param source The source of the copy.
   * @param destination The destination of the copy.
   */
  public void onCopy(String source, String destination) {
    if (this.listener != null) {
      this.listener.writeAttribute(source, destination);
    }
  }

  /**
   * Notifies the listener that a move operation succeeded.
   *
   * @param source The source of the file changed.
   * @param destination The destination the file was moved too.
   * @param sourceLockToken Value passed on to the listener.
   * @param directory Indicates whether or not this is a directory.
   */
  public void onMove(String source, String destination, String sourceLockToken,
                       boolean directory) {
    if (this.listener != null) {
      this.listener.writeEntry(source, destination, sourceLockToken, directory);
    }
  }

  /**
   * Forwards the given name to the listener as a move event.
   *
   * @param parent The parent name.
   */
  public void notifyEmpty(String parent) {
    // Sends an empty source with the given name as destination through the move callback.
    if (this.listener != null) {
      this.listener.writeEntry("", parent, "", false);
    }
  }

  /**
   * Notifies the listener that a delete operation succeeded.
   *
   * @param target The target of the delete operation.
   * @param status Resource status.
   */
  public void onDelete(String target, String status) {
    if (this.listener != null) {
      this.listener.writeOption(target, status);
    }
  }

  // The value last given to setFullCache; the XML cache keeps it without a getter.
  private boolean fullCache = false;

  public boolean isFullCache() {
    return this.fullCache;
  }

  /**
   * The namespaces (XmlNamespace) declared in the cached XML document; none while JSON is active.
   */
  public Vector getNamespaces() {
    return this.useXml ? this.xmlCache.getNamespaces() : new Vector();
  }
}
