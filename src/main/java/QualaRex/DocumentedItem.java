/*
 * Holds a name, a prefix, a summary and a long description for documented items. The name and
 * texts are read from the parser's current element and its optional Documentation child.
 */
package QualaRex;

abstract class DocumentedItem extends BaseCookie
{
  private String prefix = "";
  private String name = "";
  private String longDescription = "";
  private String summary = "";

  public DocumentedItem()
  {
  }
  public DocumentedItem(String prefix, HtmlParser doc)
  {
    this.prefix = prefix;
    name = doc.getAttribute("Name");
    // The starting path is saved so the parser can be returned to it after the optional Summary
    // and LongDescription lookups, whether or not they are found.
    String path = doc.getCurrentPath();

    if (doc.tryNavigate(path + "/Documentation/Summary"))
      summary = doc.getInnerText();
    if (doc.tryNavigate(path + "/Documentation/LongDescription"))
      longDescription = doc.getInnerText();
    doc.navigate(path);
  }

  public String getPrefix()
  {
    return prefix;
  }

  public String getName()
  {
    return name;
  }

  public String getLongDescription()
  {
    return longDescription;
  }

  public void setLongDescription(String value)
  {
    longDescription = value;
  }

  public String getSummary()
  {
    return summary;
  }

  public void setSummary(String value)
  {
    summary = value;
  }

  protected String stripPrefix(String value)
  {
    if (ODataClient.isEmpty(value))
      return value;

    // The removal skips one extra character past the prefix, a separator. With prefix "ns", the
    // value "ns.Item" becomes "Item".
    if(value.startsWith(prefix))
      value = value.substring(prefix.length() + 1);
    return value;
  }
}
