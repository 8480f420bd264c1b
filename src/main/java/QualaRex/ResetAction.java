/*
 * Holds firewall settings (host, port, type, user, password, authorization, auto-detect, note) on
 * top of FeedBase. Every setter except setNote and setConnected throws error 211 while connected,
 * so settings must be changed before setConnected(true). Changing user or password rebuilds
 * authorization from them.
 */
package QualaRex;

public class ResetAction
    extends FeedBase
{

  public ResetAction()
  {
  }

  public String getAuthorization()
  {
    return authorization;
  }

  public String getHost()
  {
    return host;
  }

  public String getPassword()
  {
    return password;
  }

  public int getPort()
  {
    return port;
  }

  public int getType()
  {
    return type;
  }

  public String getUser()
  {
    return user;
  }

  public boolean isConnected()
  {
    return connected;
  }

  public boolean isAutoDetect()
  {
    return autoDetect;
  }

  public String getNote()
  {
    return note;
  }

  public void setAuthorization(String value) throws CodedException2
  {
    if (connected)
    {
      throw new CodedException2(211,
          "Cannot change Firewall Authorization while connected.");
    }
    this.authorization = (value != null) ? value : "";
  }

  public void setHost(String value)
  {
    if (connected)
    {
      throw new CodedException2(211,
          "Cannot change Firewall Host while connected.");
    }
    this.host = (value != null) ? value : "";
  }

  public void setPassword(String password)
  {
    if (connected)
    {
      throw new CodedException2(211,
          "Cannot change Firewall Password while connected.");
    }
    this.password = password;

    // Rebuilding here overwrites any value given earlier to setAuthorization.
    encodeCredentials();
  }

  public void setPort(int port)
  {
    if (connected)
    {
      throw new CodedException2(211,
          "Cannot change Firewall Port while connected.");
    }
    this.port = port;
  }

  public void setType(int type)
  {
    if (connected)
    {
      throw new CodedException2(211,
          "Cannot change Firewall Type while connected.");
    }
    this.type = type;

    // Default port for the firewall type.
    if (this.port == 0)
    {
      // Only fills an unset port: type 1 gives 80 and any other type 1080; a port already set,
      // even by an earlier setType, is kept.
      this.port = type == 1 ? 80 : 1080;
    }
  }

  public void setUser(String value)
  {
    if (connected)
    {
      throw new CodedException2(211,
          "Cannot change Firewall User while connected.");
    }
    // Null becomes empty so encodeCredentials can call length() on user.
    this.user = (value != null) ? value : "";

    encodeCredentials();
  }

  public void setAutoDetect(boolean autoDetect)
  {
    // True is always rejected with error 702 before the connected check, so only false is ever
    // stored.
    if (autoDetect)
    {
      throw new CodedException2(702,
          "Automatic firewall detection functionality is not available in Java.");
    }

    if (connected)
    {
      throw new CodedException2(211,
          "Cannot change Firewall AutoDetect while connected.");
    }

    this.autoDetect = autoDetect;
  }

  public void setNote(String note)
  {
    this.note = note;
  }

  // Builds the authorization value from "user:password".
  private void encodeCredentials()
  {
    // With both parts empty, authorization is cleared rather than encoding a lone colon.
    if (user.length() == 0 && password.length() == 0)
    {
      authorization = "";
      return;
    }

    Base64Encoder b64 = new Base64Encoder(null, new Object());
    b64.mode = 1;
    byte[] bytes = StringCodec2.toBytes(user + ":" + password);
    b64.setInput(bytes);

    // An encoder error is ignored and authorization is still taken from the encoder's output.
    try
    {
      b64.process(2);
    }
    catch (CodedException2 ex)
    {
    }
    authorization = StringUtil.bytesToString(b64.getOutput());
  }

  public void setConnected(boolean value)
  {
    // The connected guards in the setters read only this flag, which nothing else in the class
    // changes.
    this.connected = value;
  }

  private boolean connected = false;
  private String authorization = "";
  private String host = "";
  private String password = "";
  private int port = 0;
  private int type = 0;
  private String user = "";
  private boolean autoDetect = false;
  private String note = "";
}
