package QualaRex;

import java.util.Vector;

/**
 * This class stores a cookie and related information.
 */
@SuppressWarnings("serial")
public class Cookie3 extends FeedBase
{

  private String name;
  private String value;
  private String expires;
  private String domain;
  private String path;
  private boolean secure;
  private boolean httpOnly;

  /**
   * Extract a cookie and related information from a set-cookie header string value. 
   */
  public static Cookie3 parse(String setCookieString)
  {
    // Returns null when the header holds no pairs; the first pair is the name and value.
    Cookie3 cookie = null;

    Vector vc = NameValuePair7.parse(setCookieString);
    if (vc.size() > 0)
    {
      // The first pair is the name and value of the cookie. 
      NameValuePair7 first = (NameValuePair7) vc.elementAt(0);
      String name = first.getName();
      String value = first.getValue();
      String expires = NameValuePair7.getValueOf(vc, "expires");
      String domain = NameValuePair7.getValueOf(vc, "domain");
      String path = NameValuePair7.getValueOf(vc, "path");
      boolean isSecure = NameValuePair7.containsName(vc, "secure");
      // Parsed cookies are never marked HttpOnly, while the constructors without that flag default
      // it to true.
      cookie = new Cookie3(name, value, expires, domain, path, isSecure, false);
    }

    return cookie;
  }

  public Cookie3()
  {
    this("", "", "", "", "", false, true);
  }

  public Cookie3(String name, String value)
  {
    this(name, value, "", "", "", false, true);
  }

  public Cookie3(String name, String value, String expires, String domain, String path, boolean isSecure, boolean isHttpOnly)
  {
    this.name = name;
    this.value = value;
    this.expires = expires;
    this.domain = domain;
    this.path = path;
    this.secure = isSecure;
    this.httpOnly = isHttpOnly;
  }

  public String getName()
  {
    return name;
  }

  public String getValue()
  {
    return value;
  }

  public String getExpires()
  {
    return expires;
  }

  public String getDomain()
  {
    return domain;
  }

  public String getPath()
  {
    return path;
  }

  public boolean isSecure()
  {
    return secure;
  }

  /**
   * Set the name of the object. 
   */
  public void setName(String name)
  {
    this.name = name;
  }

  public void setValue(String newValue)
  {
    value = newValue;
  }
  
  public boolean isHttpOnly() 
  {
    return httpOnly; 
  }

  /**
   * Compare two cookies for equality. The string value compares just the cookie name.
   * The object value compares the name, the domain and the path.
   */
  @Override
  public boolean equals(Object other)
  {
    if (other instanceof String)
      return name.equals(other);
    else if (other instanceof Cookie3) 
    {
      Cookie3 otherCookie = (Cookie3) other;
      return name.equals(otherCookie.name) && domain.equals(otherCookie.domain) && path.equals(otherCookie.path);
    }
    else
      return super.equals(other);
  }

  @Override
  public int hashCode()
  {
    // Uses the inherited hash, which does not follow the name, domain and path rule in equals.
    return super.hashCode();
  }

  @Override
  public String toString()
  {
    return name + "=" + value;
  }

  @Override
  public Object clone() throws CloneNotSupportedException 
  {
    return super.clone(); 
  }  
}
