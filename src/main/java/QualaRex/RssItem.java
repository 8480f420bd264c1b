package QualaRex;

import java.util.Vector;

/**
 * Cached XML text is kept in xmlContent and is rebuilt from the child elements only while dirty is
 * set.
 */
public class RssItem extends XmlElement{

  private boolean permaLink = true;
  private String xmlContent = "";
  private String footer = "";

  public RssItem() {
    this("", "", "");
  }

  public RssItem(String title, String description) {
    this(title, description, "");
  }

  public RssItem(String title, String description, String link) {
    super("item", "");
    dirty = true;
    setTitle(title);
    setDescription(description);
    setLink(link);
  }

  /**
   * Builds the cached text by wrapping the parsed node's raw text in an item tag that re-declares
   * the node's namespace attributes.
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

  public String toXmlString() throws ProtocolException2 {
    if (dirty) {
      StringBuffer buffer = new StringBuffer();
      appendXml(buffer);
      xmlContent = buffer.toString();
    }
    return (xmlContent);
  }

  public void parseXml(String data) throws ProtocolException2 {
    reset();
    HtmlParser instance = new HtmlParser(this, new Object());
    instance.parse(data, true);
    TreeNode rootNode = instance.root;
    loadNode(instance, rootNode, false);
    // Only direct children of the root become elements; deeper nodes stay inside each child.
    for (TreeNode node = rootNode.getFirstChild();node != null;node = node.getNextSibling()) {
      XmlElement element = new XmlElement(instance, node, true);
      if (element != null) {
        this.add(element);
      }
    }
    // The input text becomes the cache and dirty is cleared, so toXmlString returns data exactly
    // as given until something marks the item dirty again.
    xmlContent = data;
    dirty = false;
  }

  public String getAuthor() throws ProtocolException2 {
    return (getValue("author"));
  }

  public String getCategory() throws ProtocolException2 {
    return (getValue("category"));
  }

  public String getCategoryDomain() throws ProtocolException2 {
    return (getValue("category@domain"));
  }

  public String getComments() throws ProtocolException2 {
    return (getValue("comments"));
  }

  public String getDescription() throws ProtocolException2 {
    return (getValue("description"));
  }

  public String getEnclosureLength() throws ProtocolException2 {
    return (getValue("enclosure@length"));
  }

  public String getEnclosureType() throws ProtocolException2 {
    return (getValue("enclosure@type"));
  }

  public String getEnclosureUrl() throws ProtocolException2 {
    return (getValue("enclosure@url"));
  }

  public String getGuid() throws ProtocolException2 {
    return (getValue("guid"));
  }

  /**
   * An explicit isPermaLink attribute overrides the stored flag, and its value is written back
   * into the field. Any value other than "true" counts as false.
   */
  public boolean isPermaLink() throws ProtocolException2 {
    if (getValue("guid@isPermaLink").length() > 0) {
      permaLink = getValue("guid@isPermaLink").equals("true");
    }
    return (permaLink);
  }

  public String getLink() throws ProtocolException2 {
    return (getValue("link"));
  }

  public String getPubDate() throws ProtocolException2 {
    return (getValue("pubDate"));
  }

  public String getSource() throws ProtocolException2 {
    return (getValue("source"));
  }

  public String getSourceUrl() throws ProtocolException2 {
    return (getValue("source@url"));
  }

  public String getTitle() throws ProtocolException2 {
    return (getValue("title"));
  }

  public void setAuthor(String data) throws ProtocolException2 {
    setValue("author", data);
  }

  public void setCategory(String data) throws ProtocolException2 {
    setValue("category", data);
  }

  public void setCategoryDomain(String data) throws ProtocolException2 {
    setValue("category@domain", data);
  }

  public void setComments(String data) throws ProtocolException2 {
    setValue("comments", data);
  }

  public void setDescription(String data) throws ProtocolException2 {
    setValue("description", data);
  }

  public void setEnclosureLength(String data) throws ProtocolException2 {
    setValue("enclosure@length", data);
  }

  public void setEnclosureType(String data) throws ProtocolException2 {
    setValue("enclosure@type", data);
  }

  public void setEnclosureUrl(String data) throws ProtocolException2 {
    setValue("enclosure@url", data);
  }

  /**
   * An empty guid clears isPermaLink; otherwise the attribute mirrors the current permaLink flag.
   */
  public void setGuid(String id) throws ProtocolException2 {
    setValue("guid", id);
    if (id.length() == 0) {
      setValue("guid@isPermaLink", "");
    }
    else {
      setValue("guid@isPermaLink", permaLink ? "true" : "false");
    }
  }

  /**
   * The flag is stored even when no guid exists, so a later setGuid can apply it.
   */
  public void setPermaLink(boolean bPermaLink) throws ProtocolException2 {
    permaLink = bPermaLink;
    if (getGuid().length() > 0) {
      setValue("guid@isPermaLink", bPermaLink ? "true" : "false");
    }
  }

  public void setLink(String link) throws ProtocolException2 {
    setValue("link", link);
  }

  public void setPubDate(String data) throws ProtocolException2 {
    setValue("pubDate", data);
  }

  public void setSource(String data) throws ProtocolException2 {
    setValue("source", data);
  }

  public void setSourceUrl(String data) throws ProtocolException2 {
    setValue("source@url", data);
  }

  public void setTitle(String data) throws ProtocolException2 {
    setValue("title", data);
  }

  public void setFooter(String data) {
    footer = data;
    dirty = true;
  }

  @Override
  public Object clone() {
    // Cloneable children are deep-copied; other children are shared with the copy.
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
  public void writeXml(StringBuffer buffer) {
    super.writeXml(buffer);
    // The footer follows the element XML on its own CRLF-terminated line and is left out when
    // empty.
    if (footer.length() > 0) {
      buffer.append(footer + "\r\n");
    }
  }

}
