/*
 * RSS item element built on `XmlElement`, whose getters and setters read and write child values
 * through path strings such as `enclosure@url`. A cached XML string is kept in `xmlContent`.
 * `toXmlString` rebuilds it through `writeTo` only when `dirty` is set, while `parseXml` and the
 * parser constructor store source text directly. The footer text is written after the element's
 * own output. The `permaLink` field and the `guid@isPermaLink` value are kept in step by the guid
 * methods.
 */
package QualaRex;

import java.util.Vector;

public class RssItem extends XmlElement{

  /**
   * Defaults to true; it is written out as the permalink attribute whenever a non-empty guid is
   * set.
   */
  private boolean permaLink = true;
  /**
   * Cached XML returned by `toXmlString` while `dirty` is false.
   */
  private String xmlContent = "";
  private String footer = "";

  public RssItem() {
    this("", "", "");
  }

  public RssItem(String title, String description) {
    this(title, description, "");
  }

  /**
   * `dirty` is set first so that the first `toXmlString` call serializes the values set here.
   */
  public RssItem(String title, String description, String link) {
    super("item", "");
    dirty = true;
    setTitle(title);
    setDescription(description);
    setLink(link);
  }

  /**
   * Rebuilds the source XML by wrapping the node's parser text in an item tag. Each entry of
   * `node.attributes` becomes an xmlns declaration, written with a prefix only when its URI is
   * non-empty.
   */
  RssItem(HtmlParser parser, TreeNode node, boolean full) {
    super(parser, node, full);
    StringBuffer buffer = new StringBuffer("<item");
    Vector namespaces = node.attributes;
    for (int i = 0;i < namespaces.size();i++) {
      XmlNamespace ns = (XmlNamespace) namespaces.elementAt(i);
      if (ns.getUri().length() > 0) {
        buffer.append(" xmlns:" + ns.getUri() + "=\"" + ns.getPrefix() + "\"");
      }
      else {
        buffer.append(" xmlns=\"" + ns.getPrefix() + "\"");
      }
    }
    buffer.append(">" + parser.getText(node.position, node.flags) + "</item>");
    xmlContent = buffer.toString();
  }

  /**
   * `dirty` is not cleared here, so once it is set every later call serializes again.
   */
  public String toXmlString() throws ProtocolException2 {
    if (dirty) {
      StringBuffer buffer = new StringBuffer();
      writeTo(buffer);
      xmlContent = buffer.toString();
    }
    return (xmlContent);
  }

  /**
   * Clears existing content, then adds each top-level child of the parsed root as a full
   * `XmlElement`. The input string becomes the cache and `dirty` is cleared, so `toXmlString`
   * returns the data exactly as given.
   */
  public void parseXml(String data) throws ProtocolException2 {
    reset();
    HtmlParser instance = new HtmlParser(this, new Object());
    instance.parse(data, true);
    TreeNode rootNode = instance.root;
    parseNode(instance, rootNode, false);
    for (TreeNode node = rootNode.getFirstChild();node != null;node = node.getNextSibling()) {
      XmlElement element = new XmlElement(instance, node, true);
      if (element != null) {
        this.add(element);
      }
    }
    xmlContent = data;
    dirty = false;
  }

  public String getAuthor() throws ProtocolException2 {
    return (getValueAt("author"));
  }

  public String getCategory() throws ProtocolException2 {
    return (getValueAt("category"));
  }

  public String getCategoryDomain() throws ProtocolException2 {
    return (getValueAt("category@domain"));
  }

  public String getComments() throws ProtocolException2 {
    return (getValueAt("comments"));
  }

  public String getDescription() throws ProtocolException2 {
    return (getValueAt("description"));
  }

  public String getEnclosureLength() throws ProtocolException2 {
    return (getValueAt("enclosure@length"));
  }

  public String getEnclosureType() throws ProtocolException2 {
    return (getValueAt("enclosure@type"));
  }

  public String getEnclosureUrl() throws ProtocolException2 {
    return (getValueAt("enclosure@url"));
  }

  public String getGuid() throws ProtocolException2 {
    return (getValueAt("guid"));
  }

  /**
   * When the attribute is present, only the exact text "true" sets the flag; when it is absent,
   * the last stored flag is returned, which is true unless set otherwise.
   */
  public boolean isPermaLink() throws ProtocolException2 {
    if (getValueAt("guid@isPermaLink").length() > 0) {
      permaLink = getValueAt("guid@isPermaLink").equals("true");
    }
    return (permaLink);
  }

  public String getLink() throws ProtocolException2 {
    return (getValueAt("link"));
  }

  public String getPubDate() throws ProtocolException2 {
    return (getValueAt("pubDate"));
  }

  public String getSource() throws ProtocolException2 {
    return (getValueAt("source"));
  }

  public String getSourceUrl() throws ProtocolException2 {
    return (getValueAt("source@url"));
  }

  public String getTitle() throws ProtocolException2 {
    return (getValueAt("title"));
  }

  public void setAuthor(String data) throws ProtocolException2 {
    setValueAt("author", data);
  }

  public void setCategory(String data) throws ProtocolException2 {
    setValueAt("category", data);
  }

  public void setCategoryDomain(String data) throws ProtocolException2 {
    setValueAt("category@domain", data);
  }

  public void setComments(String data) throws ProtocolException2 {
    setValueAt("comments", data);
  }

  public void setDescription(String data) throws ProtocolException2 {
    setValueAt("description", data);
  }

  public void setEnclosureLength(String data) throws ProtocolException2 {
    setValueAt("enclosure@length", data);
  }

  public void setEnclosureType(String data) throws ProtocolException2 {
    setValueAt("enclosure@type", data);
  }

  public void setEnclosureUrl(String data) throws ProtocolException2 {
    setValueAt("enclosure@url", data);
  }

  /**
   * An empty id clears the permalink attribute; otherwise the current flag is written with it. A
   * `setPermaLink` call made before the guid existed still takes effect here.
   */
  public void setGuid(String id) throws ProtocolException2 {
    setValueAt("guid", id);
    if (id.length() == 0) {
      setValueAt("guid@isPermaLink", "");
    }
    else {
      setValueAt("guid@isPermaLink", permaLink ? "true" : "false");
    }
  }

  /**
   * The flag is always stored, but the attribute is written only while a guid exists.
   */
  public void setPermaLink(boolean bPermaLink) throws ProtocolException2 {
    permaLink = bPermaLink;
    if (getGuid().length() > 0) {
      setValueAt("guid@isPermaLink", bPermaLink ? "true" : "false");
    }
  }

  public void setLink(String link) throws ProtocolException2 {
    setValueAt("link", link);
  }

  public void setPubDate(String data) throws ProtocolException2 {
    setValueAt("pubDate", data);
  }

  public void setSource(String data) throws ProtocolException2 {
    setValueAt("source", data);
  }

  public void setSourceUrl(String data) throws ProtocolException2 {
    setValueAt("source@url", data);
  }

  public void setTitle(String data) throws ProtocolException2 {
    setValueAt("title", data);
  }

  /**
   * Sets `dirty` because the footer exists only in serialized output.
   */
  public void setFooter(String data) {
    footer = data;
    dirty = true;
  }

  /**
   * Children that implement `Cloneable` are cloned, and the rest are shared with the copy. The
   * footer is copied, but the `permaLink` field and the XML cache are not, so the copy starts with
   * the default flag.
   */
  @Override
  public Object clone() {
    RssItem ret = new RssItem();
    for (int i = 0;i < this.size();i++) {
      if (this.elementAt(i) instanceof Cloneable) {
        ret.add(((XmlElement) this.elementAt(i)).clone());
      }
      else {
        ret.add(this.elementAt(i));
      }
    }
    ret.setFooter(footer);
    return (ret);
  }

  @Override
  public void writeTo(StringBuffer buffer) {
    super.writeTo(buffer);
    if (footer.length() > 0) {
      buffer.append(footer + "\r\n");
    }
  }

}
