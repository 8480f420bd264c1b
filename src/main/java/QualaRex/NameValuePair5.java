package QualaRex;

/**
 * A class for retaining and handling multiple values for the same name/value pair.
 */
@SuppressWarnings("serial")
public class NameValuePair5 extends BaseCookie
{
  private String name;
  private String value;

  public NameValuePair5()
  {
    this("", "");
  }

  public NameValuePair5(String name, String value)
  {
    this.name = name;
    this.value = value;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getName()
  {
    return name;
  }

  public void setValue(String value)
  {
    this.value = value;
  }

  public String getValue()
  {
    return value;
  }

  /**
   * A space goes in only when the value is already non-empty; a null value throws.
   */
  public void appendValue(String newValue)
  {
    if (this.value.length() > 0)
      this.value += " ";
    this.value += newValue;
  }

  /**
   * The appendSpace parameter indicates whether a space is to be appended before
   * appending the new value.
   */
  public void appendValue(String newValue, boolean appendSpace) 
  {
    if (this.value.length() > 0 && appendSpace)
      this.value += " ";
    this.value += newValue;
  }

  /**
   * Compare the given name to our name value ignoring case, return true if equal, false otherwise.
   */
  public boolean nameEquals(String name) 
  {
    // A null argument throws.
    return name.equalsIgnoreCase(this.name); 
  }
}
