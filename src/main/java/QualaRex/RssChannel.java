/*
 * Models an RSS channel as an XmlNode whose children hold the channel fields. Each getter and
 * setter reads or writes element text through a string key such as "title", "image/url" or
 * "category@domain", so the field names exist only in those strings. Construction applies
 * defaults, marks the node initialized, and then stores the title and description. writeImageXml
 * and writeTextInputXml render the optional image and text-input blocks as CRLF-separated markup
 * into a StringBuffer. clone rebuilds the child list on a new instance.
 */
package QualaRex;

public class RssChannel extends XmlNode
{
  public RssChannel()
  {
    this("", "");
  }

  public RssChannel(String title, String description)
  {
    // Order: the "channel" element is created, defaults are applied, m_initialized is set, and
    // then title and description are stored. The no-argument constructor stores empty strings for
    // both.
    super("channel", "");
    initDefaults();
    this.m_initialized = true;
    this.setTitle(title);
    this.setDescription(description);
  }

  @Override
  public void initDefaults()
  {
    // Base defaults are applied first, and the generator and docs values are written after them.
    super.initDefaults();
    // Every new channel starts with these generator and docs values until a setter replaces them.
    this.setGenerator("Feedkit Version 8.0 RSS Component");
    this.setDocs("http://backend.userland.com/rss2");
  }

  public String getCategory() throws CodedException2
  {
    return this.getElementText("category");
  }

  public String getCategoryDomain() throws CodedException2
  {
    return this.getElementText("category@domain");
  }

  public String getCopyright() throws CodedException2
  {
    return this.getElementText("copyright");
  }

  public String getDescription() throws CodedException2
  {
    return this.getElementText("description");
  }

  public String getDocs() throws CodedException2
  {
    return this.getElementText("docs");
  }

  public String getGenerator() throws CodedException2
  {
    return this.getElementText("generator");
  }

  public String getImageDescription() throws CodedException2
  {
    // Image and text-input fields use keys with an "image/" or "textInput/" prefix; the category
    // domain uses "category@domain", which is separate from the plain "category" key.
    return this.getElementText("image/description");
  }

  public String getImageHeight() throws CodedException2
  {
    return this.getElementText("image/height");
  }

  public String getImageLink() throws CodedException2
  {
    return this.getElementText("image/link");
  }

  public String getImageTitle() throws CodedException2
  {
    return this.getElementText("image/title");
  }

  public String getImageUrl() throws CodedException2
  {
    return this.getElementText("image/url");
  }

  public String getImageWidth() throws CodedException2
  {
    return this.getElementText("image/width");
  }

  public String getLanguage() throws CodedException2
  {
    return this.getElementText("language");
  }

  public String getLastBuildDate() throws CodedException2
  {
    return this.getElementText("lastBuildDate");
  }

  public String getLink() throws CodedException2
  {
    return this.getElementText("link");
  }

  public String getManagingEditor() throws CodedException2
  {
    return this.getElementText("managingEditor");
  }

  public String getPubDate() throws CodedException2
  {
    return this.getElementText("pubDate");
  }

  public String getSkipDays() throws CodedException2
  {
    return this.getElementText("skipDays");
  }

  public String getSkipHours() throws CodedException2
  {
    return this.getElementText("skipHours");
  }

  public String getTextInputDescription() throws CodedException2
  {
    return this.getElementText("textInput/description");
  }

  public String getTextInputLink() throws CodedException2
  {
    return this.getElementText("textInput/link");
  }

  public String getTextInputName() throws CodedException2
  {
    return this.getElementText("textInput/name");
  }

  public String getTextInputTitle() throws CodedException2
  {
    return this.getElementText("textInput/title");
  }

  public String getTitle() throws CodedException2
  {
    return this.getElementText("title");
  }

  public String getTtl() throws CodedException2
  {
    return this.getElementText("ttl");
  }

  public String getWebMaster() throws CodedException2
  {
    return this.getElementText("webMaster");
  }

  /**
   * Each setter takes its value in a parameter named language, whatever the field, and stores it
   * under the same key its getter reads.
   */
  public void setCategory(String language) throws CodedException2
  {
    this.setElementText("category", language);
  }

  public void setCategoryDomain(String language) throws CodedException2
  {
    this.setElementText("category@domain", language);
  }

  public void setCopyright(String language) throws CodedException2
  {
    this.setElementText("copyright", language);
  }

  public void setDescription(String language) throws CodedException2
  {
    this.setElementText("description", language);
  }

  public void setDocs(String language) throws CodedException2
  {
    this.setElementText("docs", language);
  }

  public void setGenerator(String language) throws CodedException2
  {
    this.setElementText("generator", language);
  }

  public void setImageDescription(String language) throws CodedException2
  {
    this.setElementText("image/description", language);
  }

  public void setImageHeight(String language) throws CodedException2
  {
    this.setElementText("image/height", language);
  }

  public void setImageLink(String language) throws CodedException2
  {
    this.setElementText("image/link", language);
  }

  public void setImageTitle(String language) throws CodedException2
  {
    this.setElementText("image/title", language);
  }

  public void setImageUrl(String language) throws CodedException2
  {
    this.setElementText("image/url", language);
  }

  public void setImageWidth(String language) throws CodedException2
  {
    this.setElementText("image/width", language);
  }

  public void setLanguage(String language) throws CodedException2
  {
    this.setElementText("language", language);
  }

  public void setLastBuildDate(String language) throws CodedException2
  {
    this.setElementText("lastBuildDate", language);
  }

  public void setLink(String language) throws CodedException2
  {
    this.setElementText("link", language);
  }

  public void setManagingEditor(String language) throws CodedException2
  {
    this.setElementText("managingEditor", language);
  }

  public void setPubDate(String language) throws CodedException2
  {
    this.setElementText("pubDate", language);
  }

  public void setSkipDays(String language) throws CodedException2
  {
    this.setElementText("skipDays", language);
  }

  public void setSkipHours(String language) throws CodedException2
  {
    this.setElementText("skipHours", language);
  }

  public void setTitle(String language) throws CodedException2
  {
    this.setElementText("title", language);
  }

  public void setTtl(String language) throws CodedException2
  {
    this.setElementText("ttl", language);
  }

  public void setWebMaster(String language) throws CodedException2
  {
    this.setElementText("webMaster", language);
  }

  /**
   * Writes nothing unless title, url and link are all non-empty, because those three are emitted
   * unconditionally. Description, height and width follow only when non-empty. For example, title
   * "T", url "u", link "l" and width "88" give
   * "<image>\r\n<title>T</title>\r\n<url>u</url>\r\n<link>l</link>\r\n<width>88</width>\r\n</image>\r\n".
   */
  public void writeImageXml(StringBuffer sb)
  {
    if (this.getImageTitle().length() == 0 ||
        this.getImageUrl().length() == 0 ||
        this.getImageLink().length() == 0) return;
    sb.append("<image>\r\n<title>" +
        this.getImageTitle() + "</title>\r\n");
    sb.append("<url>" + this.getImageUrl() + "</url>\r\n");
    sb.append("<link>" + this.getImageLink() + "</link>\r\n");
    if (this.getImageDescription().length() > 0)
      sb.append("<description>" +
          this.getImageDescription() +
          "</description>\r\n");
    if (this.getImageHeight().length() > 0)
      sb.append("<height>" + this.getImageHeight() + "</height>\r\n");
    if (this.getImageWidth().length() > 0)
      sb.append("<width>" + this.getImageWidth() + "</width>\r\n");
    sb.append("</image>\r\n");
  }

  /**
   * All four fields are required; if any is empty, the whole block is omitted. The element is the
   * lowercase "textinput", with description first, then link and name, and title last alongside
   * the closing tag.
   */
  public void writeTextInputXml(StringBuffer sb)
  {
    if (this.getTextInputDescription().length() == 0 ||
        this.getTextInputLink().length() == 0 ||
        this.getTextInputName().length() == 0 ||
        this.getTextInputTitle().length() == 0) return;
    sb.append("<textinput>\r\n<description>" +
        this.getTextInputDescription() + "</description>\r\n");
    sb.append("<link>" + this.getTextInputLink() + "</link>\r\n");
    sb.append("<name>" + this.getTextInputName() + "</name>\r\n");
    sb.append("<title>" + this.getTextInputTitle() +
        "</title>\r\n</textinput>\r\n");
  }

  @Override
  public Object clone()
  {
    // The copy starts from the default constructor; its default children give way to the original's.
    RssChannel newCopy = new RssChannel();
    // Without this clear, the copy would hold its own constructor's entries in addition to the
    // copied ones.
    newCopy.children.clear();
    for (int i = 0; i < this.size(); i++)
    {
      // Cloneable children are cast to XmlNode and cloned. Any other child is added as a shared
      // reference, so a change to it shows in both channels.
      if (this.elementAt(i) instanceof Cloneable)
      {
        newCopy.add(((XmlNode) this.elementAt(i)).clone());
      }
      else
      {
        newCopy.add(this.elementAt(i));
      }
    }
    return newCopy;
  }
}
