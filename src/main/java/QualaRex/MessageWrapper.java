/*
 * Presents a mail message with a body, attachments, inline images and recipients as a flat
 * property API over one MimeHtmlMessage2, which it creates with itself passed in twice. Most
 * getters read straight from that instance. Most setters and actions call it inside a try that
 * rethrows EncodingException as WrappedException, which must be unchecked because no method here
 * declares a throws clause. Integer codes for auth, proxy, priority, importance and sensitivity
 * each have a getter and a setter that map between codes and upper-case names. Status and progress
 * callbacks are forwarded to an optional DiagnosticSink.
 */
package QualaRex;

import java.io.InputStream;
import java.util.Vector;

public class MessageWrapper implements ProgressListener
{

	/**
	 * The auth codes are not contiguous: 3 and 5 have no constant. getAuthTypeName throws for
	 * those values, and setAuthTypeName can never produce them.
	 */
	public static final int AUTH_USER_PASSWORD = 0;
	public static final int AUTH_CRAMMD5 = 1;
	public static final int AUTH_NTLM = 2;
	public static final int AUTH_SASLPLAIN = 4;
	public static final int AUTH_KERBEROS = 6;
	public static final int AUTH_XOAUTH2 = 7;
	/**
	 * Proxy codes 0 to 3 are the only values that getProxyTypeName reports and setProxyTypeName
	 * sets.
	 */
	public static final int PROXY_NONE = 0;
	public static final int PROXY_TUNNEL = 1;
	public static final int PROXY_SOCKS4 = 2;
	public static final int PROXY_SOCKS5 = 3;
	/**
	 * Priority and importance both use 0 for unspecified, and the constructor starts each at 0.
	 */
	public static final int PRIORITY_UNSPECIFIED = 0;
	public static final int PRIORITY_HIGH = 1;
	public static final int PRIORITY_NORMAL = 2;
	public static final int PRIORITY_LOW = 3;
	/**
	 * Importance NORMAL is 1 while PRIORITY_NORMAL is 2, so codes from one set must not be passed
	 * to the other's setter.
	 */
	public static final int IMPORTANCE_UNSPECIFIED = 0;
	public static final int IMPORTANCE_NORMAL = 1;
	public static final int IMPORTANCE_URGENT = 2;
	public static final int IMPORTANCE_NON_URGENT = 3;

	/**
	 * Created in the constructor and used by nearly every method without a null check. Only
	 * release tests it for null.
	 */
	private MimeHtmlMessage2 wrapped = null;
	/**
	 * May be null. Each callback at the end of the class checks it before forwarding.
	 */
	private DiagnosticSink listener = null;

	public MessageWrapper()
	{
		// Passes a null sink, so callbacks are dropped until setListener is called.
		this(null);
	}

	public MessageWrapper(DiagnosticSink listener)
	{
	  this.listener = listener;
	  try
	  {
	    // The initialized flag is raised while the defaults are applied and lowered afterwards.
	    // The empty catch means the flag is still lowered if one of the default setters threw
	    // EncodingException.
	    wrapped = new MimeHtmlMessage2(this, this);
	    wrapped.initialized = true;
	    wrapped.setConnectionFlag(false);
	    wrapped.setMode(MessageWrapper.AUTH_USER_PASSWORD);
	    wrapped.setAuthUser("");
	    wrapped.setAuthPassword("");
	    wrapped.setHost("");
	    wrapped.setSubject("");
	    wrapped.setPriority(MessageWrapper.PRIORITY_UNSPECIFIED);
	    wrapped.setMessageId("");
	    wrapped.setCharset("");
	    wrapped.setCc("");
	    wrapped.setHtmlComments(true);
	    wrapped.setImportance(MessageWrapper.IMPORTANCE_UNSPECIFIED);
	    wrapped.setTempFilePath("");
	    wrapped.setReturnReceipt("");
	    wrapped.setReturnPath("");
	    // Sensitivity 0 is the value getSensitivityName reports as UNSPECIFIED.
	    wrapped.setSensitivity(0);
	    wrapped.setDispositionNotification("");
	    wrapped.setSocketTimeout(60);
	  }
	  catch (EncodingException e)
	  {
	  }
	  wrapped.initialized = false;
	}

    public void setListener(DiagnosticSink listener)
    {
      // Takes effect from the next callback. Passing null stops forwarding.
      this.listener = listener;
    }

	/**
	 * Index bounds are left to Vector. An out-of-range index fails with whatever that class
	 * throws, not WrappedException.
	 */
	public void removeAttachment(int index)
	{
	  Vector _tempvector = wrapped.getAttachments();
	  // Vector shifts later elements down by one, so any index read before a removal no longer
	  // points at the same attachment.
	  _tempvector.removeElementAt(index);
	}

	public void clearAttachments()
	{
	  Vector _tempvector = wrapped.getAttachments();
	  _tempvector.clear();
	}

	public void addEmptyAttachment()
	{
	  Vector _tempvector = wrapped.getAttachments();
	  // Appends at the end, so the new part's index equals the count before the call.
	  _tempvector.add(new AttachmentPart());
	}

	public void addAttachment(String name)
	{
	  Vector _tempvector = wrapped.getAttachments();
	  _tempvector.add(new AttachmentPart(name));
	}

	public void addAttachment(String name, String value)
	{
	  Vector _tempvector = wrapped.getAttachments();
	  _tempvector.add(new AttachmentPart(name,value));
	}

	public void addAttachment(String name, InputStream stream)
	{
	  Vector _tempvector = wrapped.getAttachments();
	  // This class neither reads nor closes the stream. It only hands it to the new
	  // AttachmentPart.
	  _tempvector.add(new AttachmentPart(name,stream));
	}

	public void addAttachment(String name, InputStream stream, String type)
	{
	  Vector _tempvector = wrapped.getAttachments();
	  _tempvector.add(new AttachmentPart(name,stream,type));
	}

	public int getAttachmentCount()
	{
	  Vector _tempvector = wrapped.getAttachments();
	  return _tempvector.size();
	}

	public String getAttachmentName(int index)
	{
	  String _tempstr = null;
	  Vector _tempvector = wrapped.getAttachments();
	  // The index goes straight to elementAt, so the valid range is 0 to getAttachmentCount()
	  // minus one, and the element is cast to AttachmentPart.
	  _tempstr = ((AttachmentPart)_tempvector.elementAt(index)).getName();
	  return _tempstr;
	}

	public void setAttachmentName(int index, String name)
	{
	  try
	  {
	    Vector _tempvector = wrapped.getAttachments();
	    ((AttachmentPart)_tempvector.elementAt(index)).setName(name);
	  }
	  catch (EncodingException _e)
	  {
	    // EncodingException from the part's setter is rethrown as WrappedException. Every indexed
	    // setter in this class follows the same pattern.
	    throw new WrappedException(_e);
	  }
	}

	public InputStream getAttachmentStream(int index)
	{
	  InputStream _tempstream = null;
	  Vector _tempvector = wrapped.getAttachments();
	  _tempstream = ((AttachmentPart)_tempvector.elementAt(index)).getStream();
	  return _tempstream;
	}

	public void setAttachmentStream(int index, InputStream stream)
	{
	  try
	  {
	    Vector _tempvector = wrapped.getAttachments();
	    ((AttachmentPart)_tempvector.elementAt(index)).setStream(stream);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public String getAttachmentValue(int index)
	{
	  String _tempstr = null;
	  Vector _tempvector = wrapped.getAttachments();
	  _tempstr = ((AttachmentPart)_tempvector.elementAt(index)).getValue();
	  return _tempstr;
	}

	public void setAttachmentValue(int index, String value)
	{
	  try
	  {
	    Vector _tempvector = wrapped.getAttachments();
	    ((AttachmentPart)_tempvector.elementAt(index)).setValue(value);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public int getAuthType()
	{
	  int _temp = 0;
	  _temp = wrapped.getMode();
	  return _temp;
	}

	public String getAuthTypeName()
	{
	  String _tempstr = null;
	  try
	  {
	    // Reads the code through getAuthType, so the name tracks what getMode currently returns.
	    // An unknown code becomes a WrappedException, not a null result.
	    int val = getAuthType();
	    switch (val) {
	      case MessageWrapper.AUTH_USER_PASSWORD:
	        _tempstr = "USER_PASSWORD";
	        break;
	      case MessageWrapper.AUTH_CRAMMD5:
	        _tempstr = "CRAMMD5";
	        break;
	      case MessageWrapper.AUTH_NTLM:
	        _tempstr = "NTLM";
	        break;
	      case MessageWrapper.AUTH_SASLPLAIN:
	        _tempstr = "SASLPLAIN";
	        break;
	      case MessageWrapper.AUTH_KERBEROS:
	        _tempstr = "KERBEROS";
	        break;
	      case MessageWrapper.AUTH_XOAUTH2:
	        _tempstr = "XOAUTH2";
	        break;
        default:
          throw new EncodingException("The Enum value '" + val + "' is invalid.");
	    }
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	  return _tempstr;
	}

	public void setAuthTypeValue(int val)
	{
	  try
	  {
	    // This class applies no range check to the value. An EncodingException from setMode is
	    // rethrown as WrappedException.
	    wrapped.setMode(val);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public void setAuthTypeName(String name)
	{
	  try
	  {
	    if (name == null)
	      throw new EncodingException("The Enum string value can't be null.");
	    // Matching ignores case, so "ntlm" and "NTLM" both select code 2. A null or unmatched name
	    // throws WrappedException before the mode is touched.
	    if (name.equalsIgnoreCase("USER_PASSWORD"))
	      setAuthTypeValue(MessageWrapper.AUTH_USER_PASSWORD);
	    else
	    if (name.equalsIgnoreCase("CRAMMD5"))
	      setAuthTypeValue(MessageWrapper.AUTH_CRAMMD5);
	    else
	    if (name.equalsIgnoreCase("NTLM"))
	      setAuthTypeValue(MessageWrapper.AUTH_NTLM);
	    else
	    if (name.equalsIgnoreCase("SASLPLAIN"))
	      setAuthTypeValue(MessageWrapper.AUTH_SASLPLAIN);
	    else
	    if (name.equalsIgnoreCase("KERBEROS"))
	      setAuthTypeValue(MessageWrapper.AUTH_KERBEROS);
	    else
	    if (name.equalsIgnoreCase("XOAUTH2"))
	      setAuthTypeValue(MessageWrapper.AUTH_XOAUTH2);
	    else
	      throw new EncodingException("The Enum string value '" + name + "' is invalid.");
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public String getUsername()
	{
	  String _tempstr = null;
	  _tempstr = wrapped.getAuthUser();
	  return _tempstr;
	}

	public void setUsername(String username)
	{
	  try
	  {
	    wrapped.setAuthUser(username);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public String getPassword()
	{
	  String _tempstr = null;
	  _tempstr = wrapped.getAuthPassword();
	  return _tempstr;
	}

	public void setPassword(String password)
	{
	  try
	  {
	    wrapped.setAuthPassword(password);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public void setDomain(String domain)
	{
	  try
	  {
	    // The domain is stored as the wrapped hello name, and getDomain reads it back from there.
	    wrapped.setHelloName(domain);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public boolean isSubscribed()
	{
	  boolean _tempbool = false;
	  _tempbool = wrapped.isConnected();
	  return _tempbool;
	}

	public void setFlag(boolean flag)
	{
	  try
	  {
	    // True calls login and false calls disconnect, the same calls that connect and disconnect
	    // make below.
	    if (flag) wrapped.login(); else wrapped.disconnect();
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public String getDomain()
	{
	  String _tempstr = null;
	  _tempstr = wrapped.getHelloName();
	  return _tempstr;
	}

	public void setHostname(String hostname)
	{
	  try
	  {
	    // Writes the wrapped host, which the constructor set to an empty string. setHost further
	    // down takes a different path.
	    wrapped.setHost(hostname);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public void send()
	{
	  try
	  {
	    // Makes no network call here. It only gives the wrapped message a newly built
	    // FirewallSettings, which the proxy accessors below reach through getFirewall.
	    Object _tempobj = new FirewallSettings();
	    wrapped.setFirewall((FirewallSettings)_tempobj);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public int getProxyType()
	{
	  int _temp = 0;
	  // Each proxy accessor fetches the firewall object from getFirewall on every call instead of
	  // keeping a reference in this class.
	  FirewallSettings _tempobj = wrapped.getFirewall();
	  _temp = _tempobj.getType();
	  return _temp;
	}

	public String getProxyTypeName()
	{
	  String _tempstr = null;
	  try
	  {
	    // As with the auth name, any code outside 0 to 3 becomes a WrappedException.
	    int val = getProxyType();
	    switch (val) {
	      case MessageWrapper.PROXY_NONE:
	        _tempstr = "NONE";
	        break;
	      case MessageWrapper.PROXY_TUNNEL:
	        _tempstr = "TUNNEL";
	        break;
	      case MessageWrapper.PROXY_SOCKS4:
	        _tempstr = "SOCKS4";
	        break;
	      case MessageWrapper.PROXY_SOCKS5:
	        _tempstr = "SOCKS5";
	        break;
        default:
          throw new EncodingException("The Enum value '" + val + "' is invalid.");
	    }
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	  return _tempstr;
	}

	public void setProxyTypeValue(int val)
	{
	  try
	  {
	    FirewallSettings _tempobj = wrapped.getFirewall();
	    _tempobj.setType(val);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public void setProxyTypeName(String name)
	{
	  try
	  {
	    if (name == null)
	      throw new EncodingException("The Enum string value can't be null.");
	    // Case is ignored. For example, "socks5" maps to 3, while null or any other text throws
	    // WrappedException.
	    if (name.equalsIgnoreCase("NONE"))
	      setProxyTypeValue(MessageWrapper.PROXY_NONE);
	    else
	    if (name.equalsIgnoreCase("TUNNEL"))
	      setProxyTypeValue(MessageWrapper.PROXY_TUNNEL);
	    else
	    if (name.equalsIgnoreCase("SOCKS4"))
	      setProxyTypeValue(MessageWrapper.PROXY_SOCKS4);
	    else
	    if (name.equalsIgnoreCase("SOCKS5"))
	      setProxyTypeValue(MessageWrapper.PROXY_SOCKS5);
	    else
	      throw new EncodingException("The Enum string value '" + name + "' is invalid.");
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public String getProxyHost()
	{
	  String _tempstr = null;
	  FirewallSettings _tempobj = wrapped.getFirewall();
	  _tempstr = _tempobj.getHost();
	  return _tempstr;
	}

	public void setProxyHost(String host)
	{
	  try
	  {
	    FirewallSettings _tempobj = wrapped.getFirewall();
	    _tempobj.setHost(host);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	/**
	 * Reads the firewall's getUser. The setter below writes through setUser, so the two
	 * stay paired.
	 */
	public String getProxyUser()
	{
	  String _tempstr = null;
	  FirewallSettings _tempobj = wrapped.getFirewall();
	  _tempstr = _tempobj.getUser();
	  return _tempstr;
	}

	public void setProxyUser(String user)
	{
	  try
	  {
	    FirewallSettings _tempobj = wrapped.getFirewall();
	    _tempobj.setUser(user);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public int getProxyPort()
	{
	  int _temp = 0;
	  FirewallSettings _tempobj = wrapped.getFirewall();
	  _temp = _tempobj.getPort();
	  return _temp;
	}

	public void setProxyPort(int port)
	{
	  try
	  {
	    FirewallSettings _tempobj = wrapped.getFirewall();
	    // The port goes to the firewall object as given, with no range check in this class.
	    _tempobj.setPort(port);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	/**
	 * Reads the firewall's getPassword, matching setProxyPassword, which writes setPassword.
	 */
	public String getProxyPassword()
	{
	  String _tempstr = null;
	  FirewallSettings _tempobj = wrapped.getFirewall();
	  _tempstr = _tempobj.getPassword();
	  return _tempstr;
	}

	public void setProxyPassword(String password)
	{
	  try
	  {
	    FirewallSettings _tempobj = wrapped.getFirewall();
	    _tempobj.setPassword(password);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public String getSubject()
	{
	  String _tempstr = null;
	  _tempstr = wrapped.getSubject();
	  return _tempstr;
	}

	public void setSubject(String subject)
	{
	  try
	  {
	    wrapped.setSubject(subject);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public String getBody()
	{
	  String _tempstr = null;
	  // The body is read from and written to the wrapped HTML file path property. setBody writes
	  // the same property.
	  _tempstr = wrapped.getHtmlFilePath();
	  return _tempstr;
	}

	public void setBody(String body)
	{
	  try
	  {
	    wrapped.setHtmlFilePath(body);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public boolean isReadReceipt()
	{
	  boolean _tempbool = false;
	  _tempbool = wrapped.isIdle();
	  return _tempbool;
	}

	public void removeImage(int index)
	{
	  Vector _tempvector = wrapped.getImages();
	  // The image list follows the same index rules as attachments: Vector bounds, and later
	  // images shift down after a removal.
	  _tempvector.removeElementAt(index);
	}

	public void clearImages()
	{
	  Vector _tempvector = wrapped.getImages();
	  _tempvector.clear();
	}

	public void addEmptyImage()
	{
	  Vector _tempvector = wrapped.getImages();
	  // Adds an ImageResource built with no arguments. Its source, data and type can then be
	  // filled in by index.
	  _tempvector.add(new ImageResource());
	}

	public void addImage(String source)
	{
	  Vector _tempvector = wrapped.getImages();
	  _tempvector.add(new ImageResource(source));
	}

	public int getImageCount()
	{
	  Vector _tempvector = wrapped.getImages();
	  return _tempvector.size();
	}

	public String getImageSource(int index)
	{
	  String _tempstr = null;
	  Vector _tempvector = wrapped.getImages();
	  _tempstr = ((ImageResource)_tempvector.elementAt(index)).getSource();
	  return _tempstr;
	}

	public void setImageSource(int index, String source)
	{
	  try
	  {
	    Vector _tempvector = wrapped.getImages();
	    ((ImageResource)_tempvector.elementAt(index)).setSource(source);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public String getImageData(int index)
	{
	  String _tempstr = null;
	  Vector _tempvector = wrapped.getImages();
	  // Passes the stored bytes to StringCodec2.encode with the argument 8 and turns the result
	  // into a String. setImageData runs the inverse calls, stringToBytes and then decode with 8,
	  // in reverse order.
	  _tempstr = StringCodec2.bytesToString(StringCodec2.encode(8, ((ImageResource)_tempvector.elementAt(index)).getData()));
	  return _tempstr;
	}

	public void setImageData(int index, String data)
	{
	  try
	  {
	    Vector _tempvector = wrapped.getImages();
	    ((ImageResource)_tempvector.elementAt(index)).setData(StringCodec2.decode(8, StringCodec2.stringToBytes(data)));
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public String getImageType(int index)
	{
	  String _tempstr = null;
	  Vector _tempvector = wrapped.getImages();
	  // Returns the image's type as stored. setImageType writes the same property on the same
	  // indexed element.
	  _tempstr = ((ImageResource)_tempvector.elementAt(index)).getType();
	  return _tempstr;
	}

	public void setImageType(int index, String type)
	{
	  try
	  {
	    Vector _tempvector = wrapped.getImages();
	    ((ImageResource)_tempvector.elementAt(index)).setType(type);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public int getPriority()
	{
	  int _temp = 0;
	  _temp = wrapped.getPriority();
	  return _temp;
	}

	public String getPriorityName()
	{
	  String _tempstr = null;
	  try
	  {
	    // Same scheme as the other name getters: codes 0 to 3 map to names, and any other code
	    // throws WrappedException.
	    int val = getPriority();
	    switch (val) {
	      case MessageWrapper.PRIORITY_UNSPECIFIED:
	        _tempstr = "UNSPECIFIED";
	        break;
	      case MessageWrapper.PRIORITY_HIGH:
	        _tempstr = "HIGH";
	        break;
	      case MessageWrapper.PRIORITY_NORMAL:
	        _tempstr = "NORMAL";
	        break;
	      case MessageWrapper.PRIORITY_LOW:
	        _tempstr = "LOW";
	        break;
        default:
          throw new EncodingException("The Enum value '" + val + "' is invalid.");
	    }
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	  return _tempstr;
	}

	public void setPriority(int priority)
	{
	  try
	  {
	    wrapped.setPriority(priority);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public void setPriorityName(String name)
	{
	  try
	  {
	    if (name == null)
	      throw new EncodingException("The Enum string value can't be null.");
	    // Each match calls setPriority, so an EncodingException from the wrapped setter is wrapped
	    // twice, first inside setPriority and then again here only if it is still an
	    // EncodingException.
	    if (name.equalsIgnoreCase("UNSPECIFIED"))
	      setPriority(MessageWrapper.PRIORITY_UNSPECIFIED);
	    else
	    if (name.equalsIgnoreCase("HIGH"))
	      setPriority(MessageWrapper.PRIORITY_HIGH);
	    else
	    if (name.equalsIgnoreCase("NORMAL"))
	      setPriority(MessageWrapper.PRIORITY_NORMAL);
	    else
	    if (name.equalsIgnoreCase("LOW"))
	      setPriority(MessageWrapper.PRIORITY_LOW);
	    else
	      throw new EncodingException("The Enum string value '" + name + "' is invalid.");
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public String getFrom()
	{
	  String _tempstr = null;
	  _tempstr = wrapped.getFrom();
	  return _tempstr;
	}

	public String getReplyTo()
	{
	  String _tempstr = null;
	  _tempstr = wrapped.getReplyTo();
	  return _tempstr;
	}

	public void setReplyTo(String address)
	{
	  try
	  {
	    wrapped.setReplyTo(address);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public int getSensitivity()
	{
	  int _temp = 0;
	  // getSensitivity and getSensitivityType read the same wrapped value, and setSensitivity and
	  // setSensitivityType write the same one, so either pair can be used.
	  _temp = wrapped.getSensitivity();
	  return _temp;
	}

	public void setSensitivity(int value)
	{
	  try
	  {
	    wrapped.setSensitivity(value);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public String getMessageId()
	{
	  String _tempstr = null;
	  _tempstr = wrapped.getMessageId();
	  return _tempstr;
	}

	public void setMessageId(String messageId)
	{
	  try
	  {
	    // The constructor starts the message id as an empty string.
	    wrapped.setMessageId(messageId);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public String getInReplyTo()
	{
	  String _tempstr = null;
	  // The in-reply-to value is kept in the wrapped date property, and setInReplyTo writes that
	  // same property.
	  _tempstr = wrapped.getDate();
	  return _tempstr;
	}

	public void setInReplyTo(String inReplyTo)
	{
	  try
	  {
	    wrapped.setDate(inReplyTo);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public String getCharset()
	{
	  String _tempstr = null;
	  _tempstr = wrapped.getHtmlBody();
	  return _tempstr;
	}

	public void setCharset(String charset)
	{
	  try
	  {
	    wrapped.setCharset(charset);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public void setEnvelope(String sender)
	{
	  try
	  {
	    wrapped.setHtmlString(sender);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public String getTo()
	{
	  String _tempstr = null;
	  _tempstr = wrapped.getTo();
	  return _tempstr;
	}

	public void setTo(String to)
	{
	  try
	  {
	    wrapped.setTo(to);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public void removeRecipient(int index)
	{
	  Vector _tempvector = wrapped.getRecipients();
	  _tempvector.removeElementAt(index);
	}

	public void clearRecipients()
	{
	  Vector _tempvector = wrapped.getRecipients();
	  _tempvector.clear();
	}

	public void addRecipient()
	{
	  Vector _tempvector = wrapped.getRecipients();
	  // Adds a MailAddress built with no arguments. Its address, name, group and kind can then be
	  // set by index.
	  _tempvector.add(new MailAddress());
	}

	public void addRecipient(String address)
	{
	  Vector _tempvector = wrapped.getRecipients();
	  _tempvector.add(new MailAddress(address));
	}

	public void addRecipient(String address, int kind)
	{
	  Vector _tempvector = wrapped.getRecipients();
	  // The kind goes to the MailAddress constructor as given. getRecipientKind and
	  // setRecipientKind read and write it by index.
	  _tempvector.add(new MailAddress(address,kind));
	}

	public int getRecipientCount()
	{
	  Vector _tempvector = wrapped.getRecipients();
	  return _tempvector.size();
	}

	public String getRecipientAddress(int index)
	{
	  String _tempstr = null;
	  Vector _tempvector = wrapped.getRecipients();
	  // Recipient accessors use the same index rules as attachments, with the element cast to
	  // MailAddress.
	  _tempstr = ((MailAddress)_tempvector.elementAt(index)).getAddress();
	  return _tempstr;
	}

	public void setRecipientAddress(int index, String address)
	{
	  try
	  {
	    Vector _tempvector = wrapped.getRecipients();
	    ((MailAddress)_tempvector.elementAt(index)).setAddress(address);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public String getRecipientName(int index)
	{
	  String _tempstr = null;
	  Vector _tempvector = wrapped.getRecipients();
	  _tempstr = ((MailAddress)_tempvector.elementAt(index)).getDisplayName();
	  return _tempstr;
	}

	public void setRecipientName(int index, String name)
	{
	  try
	  {
	    Vector _tempvector = wrapped.getRecipients();
	    ((MailAddress)_tempvector.elementAt(index)).setDisplayName(name);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public String getRecipientGroup(int index)
	{
	  String _tempstr = null;
	  Vector _tempvector = wrapped.getRecipients();
	  _tempstr = ((MailAddress)_tempvector.elementAt(index)).getGroup();
	  return _tempstr;
	}

	public void setRecipientGroup(int index, String group)
	{
	  try
	  {
	    Vector _tempvector = wrapped.getRecipients();
	    ((MailAddress)_tempvector.elementAt(index)).setGroup(group);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public int getRecipientKind(int index)
	{
	  int _temp = 0;
	  Vector _tempvector = wrapped.getRecipients();
	  _temp = ((MailAddress)_tempvector.elementAt(index)).getKind();
	  return _temp;
	}

	public void setRecipientKind(int index, int kind)
	{
	  try
	  {
	    Vector _tempvector = wrapped.getRecipients();
	    ((MailAddress)_tempvector.elementAt(index)).setKind(kind);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public String getCc()
	{
	  String _tempstr = null;
	  _tempstr = wrapped.getCc();
	  return _tempstr;
	}

	public void setCc(String cc)
	{
	  try
	  {
	    // The constructor starts cc as an empty string. bcc below has no default set in the
	    // constructor.
	    wrapped.setCc(cc);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public String getBcc()
	{
	  String _tempstr = null;
	  _tempstr = wrapped.getBcc();
	  return _tempstr;
	}

	public void setBcc(String bcc)
	{
	  try
	  {
	    wrapped.setBcc(bcc);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public boolean isDeliveryReceipt()
	{
	  boolean _tempbool = false;
	  // The delivery receipt flag is held in the wrapped HTML comments property, which the
	  // constructor initializes with true.
	  _tempbool = wrapped.isHtmlComments();
	  return _tempbool;
	}

	public void setDeliveryReceipt(boolean receipt)
	{
	  try
	  {
	    wrapped.setHtmlComments(receipt);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public String getHeader()
	{
	  String _tempstr = null;
	  // Reads the wrapped other-headers property. setHeader writes the same property and replaces
	  // its whole value.
	  _tempstr = wrapped.getOtherHeaders();
	  return _tempstr;
	}

	public void setHeader(String value)
	{
	  try
	  {
	    wrapped.setOtherHeaders(value);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public int getImportance()
	{
	  int _temp = 0;
	  _temp = wrapped.getImportance();
	  return _temp;
	}

	public String getImportanceName()
	{
	  String _tempstr = null;
	  try
	  {
	    // Codes 0 to 3 map to names, and any other code throws WrappedException.
	    int val = getImportance();
	    switch (val) {
	      case MessageWrapper.IMPORTANCE_UNSPECIFIED:
	        _tempstr = "UNSPECIFIED";
	        break;
	      case MessageWrapper.IMPORTANCE_NORMAL:
	        _tempstr = "NORMAL";
	        break;
	      case MessageWrapper.IMPORTANCE_URGENT:
	        _tempstr = "URGENT";
	        break;
	      case MessageWrapper.IMPORTANCE_NON_URGENT:
	        _tempstr = "NON_URGENT";
	        break;
        default:
          throw new EncodingException("The Enum value '" + val + "' is invalid.");
	    }
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	  return _tempstr;
	}

	public void setImportance(int importance)
	{
	  try
	  {
	    wrapped.setImportance(importance);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public void setImportanceName(String name)
	{
	  try
	  {
	    if (name == null)
	      throw new EncodingException("The Enum string value can't be null.");
	    // Case is ignored. For example, "non_urgent" selects code 3.
	    if (name.equalsIgnoreCase("UNSPECIFIED"))
	      setImportance(MessageWrapper.IMPORTANCE_UNSPECIFIED);
	    else
	    if (name.equalsIgnoreCase("NORMAL"))
	      setImportance(MessageWrapper.IMPORTANCE_NORMAL);
	    else
	    if (name.equalsIgnoreCase("URGENT"))
	      setImportance(MessageWrapper.IMPORTANCE_URGENT);
	    else
	    if (name.equalsIgnoreCase("NON_URGENT"))
	      setImportance(MessageWrapper.IMPORTANCE_NON_URGENT);
	    else
	      throw new EncodingException("The Enum string value '" + name + "' is invalid.");
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public String getAttachmentsPath()
	{
	  String _tempstr = null;
	  // The attachments path is the wrapped temp file path, which the constructor initializes to
	  // an empty string.
	  _tempstr = wrapped.getTempFilePath();
	  return _tempstr;
	}

	public void setAttachmentsPath(String path)
	{
	  try
	  {
	    wrapped.setTempFilePath(path);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public String getSender()
	{
	  String _tempstr = null;
	  // The sender is kept in the wrapped return receipt property. The bounce address below uses
	  // the return path property instead.
	  _tempstr = wrapped.getReturnReceipt();
	  return _tempstr;
	}

	public void setSender(String sender)
	{
	  try
	  {
	    wrapped.setReturnReceipt(sender);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public String getBounceAddress()
	{
	  String _tempstr = null;
	  _tempstr = wrapped.getReturnPath();
	  return _tempstr;
	}

	public void setBounceAddress(String address)
	{
	  try
	  {
	    wrapped.setReturnPath(address);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public int getSensitivityType()
	{
	  int _temp = 0;
	  _temp = wrapped.getSensitivity();
	  return _temp;
	}

	public String getSensitivityName()
	{
	  String _tempstr = null;
	  try
	  {
	    // The sensitivity names use the literal codes 0 to 3, since no constants exist for them.
	    // setSensitivityName maps the same names back to the same codes.
	    int val = getSensitivityType();
	    switch (val) {
	      case 0:
	        _tempstr = "UNSPECIFIED";
	        break;
	      case 1:
	        _tempstr = "PERSONAL";
	        break;
	      case 2:
	        _tempstr = "PRIVATE";
	        break;
	      case 3:
	        _tempstr = "COMPANY_CONFIDENTIAL";
	        break;
        default:
          throw new EncodingException("The Enum value '" + val + "' is invalid.");
	    }
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	  return _tempstr;
	}

	public void setSensitivityType(int type)
	{
	  try
	  {
	    wrapped.setSensitivity(type);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public void setSensitivityName(String name)
	{
	  try
	  {
	    if (name == null)
	      throw new EncodingException("The Enum string value can't be null.");
	    // Case is ignored. For example, "private" selects 2, and an unmatched name throws
	    // WrappedException before anything is written.
	    if (name.equalsIgnoreCase("UNSPECIFIED"))
	      setSensitivityType(0);
	    else
	    if (name.equalsIgnoreCase("PERSONAL"))
	      setSensitivityType(1);
	    else
	    if (name.equalsIgnoreCase("PRIVATE"))
	      setSensitivityType(2);
	    else
	    if (name.equalsIgnoreCase("COMPANY_CONFIDENTIAL"))
	      setSensitivityType(3);
	    else
	      throw new EncodingException("The Enum string value '" + name + "' is invalid.");
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public String getReferences()
	{
	  String _tempstr = null;
	  // References are stored in the wrapped disposition notification property, which the
	  // constructor initializes to an empty string.
	  _tempstr = wrapped.getDispositionNotification();
	  return _tempstr;
	}

	public void setReferences(String references)
	{
	  try
	  {
	    wrapped.setDispositionNotification(references);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public int getTimeout()
	{
	  int _temp = 0;
	  // Returns the wrapped socket timeout, which the constructor set to 60.
	  _temp = wrapped.getSocketTimeout();
	  return _temp;
	}

	public void setTimeout(int timeout)
	{
	  try
	  {
	    wrapped.setSocketTimeout(timeout);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public String getCustomHeader()
	{
	  String _tempstr = null;
	  // The no-argument form reads getHeaderText. The String form below passes the name to config
	  // and returns its result.
	  _tempstr = wrapped.getHeaderText();
	  return _tempstr;
	}

	/**
	 * The value is handed to addAttachment, which adds it as one attachment.
	 */
	public void addCustomHeader(String value)
	{
	  try
	  {
	    wrapped.addAttachment(value);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public String getCustomHeader(String name)
	{
	  String _tempstr = null;
	  try
	  {
	    _tempstr = wrapped.config(name);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	  return _tempstr;
	}

	public void connect()
	{
	  try
	  {
	    wrapped.login();
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public void disconnect()
	{
	  try
	  {
	    wrapped.disconnect();
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public void reset()
	{
	  try
	  {
	    // reset delegates to processEvents on the wrapped message. save, further down, is the
	    // method that calls the wrapped reset.
	    wrapped.processEvents();
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public void flush()
	{
	  try
	  {
	    // flush delegates to onDisconnect on the wrapped message.
	    wrapped.onDisconnect();
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public void setHost(String host)
	{
	  try
	  {
	    // setHost passes the host to sendQueue. setHostname is the method that writes the wrapped
	    // host.
	    wrapped.sendQueue(host);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public String getHeaderValue(String name)
	{
	  String _tempstr = null;
	  try
	  {
	    // Returns whatever saveToQueue gives for the name. A WrappedException replaces any
	    // EncodingException.
	    _tempstr = wrapped.saveToQueue(name);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	  return _tempstr;
	}

	public void save()
	{
	  try
	  {
	    wrapped.reset();
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public void close()
	{
	  try
	  {
	    // close calls the wrapped send. release is the method that calls the wrapped close.
	    wrapped.send();
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public void attachStream(InputStream stream)
	{
	  try
	  {
	    // This class neither reads nor closes the stream. It is handed to setMessageStream as is.
	    wrapped.setMessageStream(stream);
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public void release()
	{
	  try
	  {
          if(wrapped!=null)wrapped.close();
	  }
	  catch (EncodingException _e)
	  {
	    throw new WrappedException(_e);
	  }
	}

	public void onStart(String method, int direction, String val)
	{
	  // ProgressListener callbacks forward to the sink under different method names, here onStart
	  // to reportAt, and do nothing when no sink is set.
	  if (listener != null)
	    listener.reportAt(method, direction, val);
	}

	public void onVersion(int version)
	{
	  // onVersion forwards to setLevel, and onWait below forwards to clearLevel. Each argument is
	  // passed unchanged.
	  if (listener != null)
	    listener.setLevel(version);
	}

	public void onInfo(int type, String val)
	{
	  if (listener != null)
	    listener.reportMessage(type, val);
	}

	public void onWarn(int type, String val)
	{
	  if (listener != null)
	    listener.reportWarning(type, val);
	}

	public void onWait(int waitTime)
	{
	  if (listener != null)
	    listener.clearLevel(waitTime);
	}

	public void onProgress(int sentBytes, long totalBytes, int percentReady)
	{
	  // Forwards the three values unchanged to recordMetric. totalBytes stays a long while
	  // sentBytes is an int.
	  if (listener != null)
	    listener.recordMetric(sentBytes, totalBytes, percentReady);
	}

}
