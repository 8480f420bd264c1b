/*
 * Exposes a configuration and connection object as typed Java properties, all stored in one
 * SettingsCore instance that this class creates and keeps. Nearly every public method forwards to
 * core, to core.getProxy() or core.getAuth(), or to one of three KeyInfo2 records (core.getCert(),
 * core.getKeyStore(), core.getSignature()). Each forwarding call that can throw wraps the checked
 * CodedException2 in an unchecked SettingRuntimeException. Numeric enum settings also get a Name
 * getter and setter that translate through hard-coded string tables. Headers, custom parameters
 * and items are indexed lists read with casts, and byte arrays are cloned before they reach the
 * core. As a ResultHandler, the class passes each callback it receives on to an optional
 * SettingsListener2, and drops the callback when no listener is set.
 */
package QualaRex;

/**
 * Applies to the whole class. The list accessors below add to the core's lists and cast what
 * elementAt returns to Cookie3, NameValuePair5 or TextValue by hand, so an element of another type
 * fails with a ClassCastException at the call rather than at compile time.
 */
@SuppressWarnings("unchecked")
public class ComponentSettings implements ResultHandler {

  /**
   * Values returned by getMode and accepted by setMode. getModeName and setModeName translate
   * exactly these six, 0 to 5; any other stored number makes getModeName throw.
   */
  public static final int MODE_APPLICATION = 0;
  public static final int MODE_WEB_SERVER = 1;
  public static final int MODE_DEVICE = 2;
  public static final int MODE_MOBILE = 3;
  public static final int MODE_BROWSER = 4;
  public static final int MODE_JWT = 5;

  /**
   * Values for getRedirectMode and setRedirectMode, named NEVER, ALWAYS and SAME_SCHEME by the
   * Name accessors. The constructor starts at 0, REDIRECT_NEVER.
   */
  public static final int REDIRECT_NEVER = 0;
  public static final int REDIRECT_ALWAYS = 1;
  public static final int REDIRECT_SAME_SCHEME = 2;

  /**
   * Created once in the constructor and never reassigned afterwards; every property and operation
   * reads through it. closeCore is the only method that tests it for null.
   */
  private SettingsCore core = null;
  /**
   * May be null. Each callback checks it before forwarding, so a null listener turns every
   * callback into a no-op; setListener can change it at any time.
   */
  private SettingsListener2 listener = null;

  /**
   * Starts with no listener, so callbacks from the core are dropped until setListener is called.
   */
  public ComponentSettings() {
    this(null);
  }

  /**
   * Stores the listener before the core exists, so it is already in place if the core calls back
   * while defaults are applied.
   */
  public ComponentSettings(SettingsListener2 listener) {
    this.listener = listener;

    // Defaults are applied while the core is flagged as initializing.
    try {
      // The same object is passed in both argument positions; the second use is as the
      // ResultHandler whose callbacks reach the listener.
      core = new SettingsCore(this, this);
      // Stays true while the defaults below are applied, so the core can tell these calls apart
      // from later caller changes.
      core.initializing = true;
      core.setDefaultFlag(false);
      core.setUrl("");
      core.setUsername("");
      core.setEnabled(false);
      core.setPort("");
      core.setPath("");
      // 0 is MODE_APPLICATION.
      core.setMode(0);
      core.setTitle("");
      // 0 is REDIRECT_NEVER.
      core.setRedirectMode(0);
      core.setBaseDir("");
      core.setLocale("");
      core.setEncoding("");
      core.setCodepage("");
      core.setFormat("");
      // Default connect timeout of 60, read back by getConnectTimeout and changed through
      // setConnectTimeout.
      core.setConnectTimeout(60);
      // Long literal, because setBufferLimit takes a long.
      core.setBufferLimit(0L);
    } catch (CodedException2 ex) {
    }
    // Sits outside the try, so the flag is cleared even when a default setter throws. A
    // CodedException2 from one setter is ignored, but the setters after it in the block are then
    // skipped.
    core.initializing = false;
  }

  /**
   * Replaces the callback target; passing null stops forwarding from the next callback on.
   */
  public void setListener(SettingsListener2 listener) {
    this.listener = listener;
  }

  public String getUrl() {
    return core.getUrl();
  }

  /**
   * Pattern shared by every setter in this class: call the core and rethrow a CodedException2 as
   * SettingRuntimeException(ex), so callers need no checked-exception handling but can still reach
   * the original through the wrapper.
   */
  public void setUrl(String paramValue) {
    try {
      core.setUrl(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public String getUsername() {
    return core.getUsername();
  }

  public void setUsername(String paramValue) {
    try {
      core.setUsername(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public boolean isEnabled() {
    return core.isEnabled();
  }

  public void setEnabled(boolean paramValue) {
    try {
      core.setEnabled(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public String getHost() {
    return core.getHost();
  }

  /**
   * Host is not among the constructor defaults, so its starting value is whatever SettingsCore
   * holds.
   */
  public void setHost(String paramValue) {
    try {
      core.setHost(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public String getPort() {
    return core.getPort();
  }

  public void setPort(String paramValue) {
    try {
      core.setPort(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public String getPath() {
    return core.getPath();
  }

  public void setPath(String paramValue) {
    try {
      core.setPath(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public int getMode() {
    return core.getMode();
  }

  /**
   * Maps the stored number to its name through the MODE_ constants. For example, a stored 4
   * returns "BROWSER".
   */
  public String getModeName() {
    try {
      int paramValue = getMode();

      switch (paramValue) {
        case MODE_APPLICATION:
          return "APPLICATION";
        case MODE_WEB_SERVER:
          return "WEB_SERVER";
        case MODE_DEVICE:
          return "DEVICE";
        case MODE_MOBILE:
          return "MOBILE";
        case MODE_BROWSER:
          return "BROWSER";
        case MODE_JWT:
          return "JWT";
        default:
          // Thrown inside the try only so the catch below wraps it. A stored 9 surfaces as a
          // SettingRuntimeException carrying "The Enum value '9' is invalid."
          throw new CodedException2("The Enum value '" + paramValue + "' is invalid.");
      }
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public void setMode(int paramValue) {
    try {
      core.setMode(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Accepts names in any letter case and routes them through setMode, so any check the core makes
   * on the number still applies.
   */
  public void setModeName(String paramValue) {
    try {
      // Checked before equalsIgnoreCase, which would otherwise be called on null; the message is
      // wrapped like any other CodedException2.
      if (paramValue == null) {
        throw new CodedException2("The Enum string value can't be null.");
      }

      // Case-insensitive match: "web_server" or "Web_Server" both end in setMode(1).
      if (paramValue.equalsIgnoreCase("APPLICATION")) {
        setMode(MODE_APPLICATION);
      } else if (paramValue.equalsIgnoreCase("WEB_SERVER")) {
        setMode(MODE_WEB_SERVER);
      } else if (paramValue.equalsIgnoreCase("DEVICE")) {
        setMode(MODE_DEVICE);
      } else if (paramValue.equalsIgnoreCase("MOBILE")) {
        setMode(MODE_MOBILE);
      } else if (paramValue.equalsIgnoreCase("BROWSER")) {
        setMode(MODE_BROWSER);
      } else if (paramValue.equalsIgnoreCase("JWT")) {
        setMode(MODE_JWT);
      } else {
        throw new CodedException2("The Enum string value '" + paramValue + "' is invalid.");
      }
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public String getTitle() {
    return core.getTitle();
  }

  public void setTitle(String paramValue) {
    try {
      core.setTitle(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Active state is not set by the constructor; its first value comes from SettingsCore.
   */
  public boolean isActive() {
    return core.isActive();
  }

  public void setActive(boolean paramValue) {
    try {
      core.setActive(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public String getLabel() {
    return core.getLabel();
  }

  /**
   * Sets the core's label property. The setLabel(int, String) overload further down is a
   * ResultHandler callback that forwards to the listener and leaves this value untouched.
   */
  public void setLabel(String paramValue) {
    try {
      core.setLabel(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Removes by position directly on the core's header list; no bounds check is made here, so the
   * list's own behaviour decides what an out-of-range index does.
   */
  public void removeHeader(int paramIndex) {
    core.getHeaders().removeElementAt(paramIndex);
  }

  public void clearHeaders() {
    core.getHeaders().clear();
  }

  /**
   * Appends a Cookie3 built by its no-argument constructor; its fields can then be set by index
   * through setHeaderKind and setHeaderTag.
   */
  public void addHeader() {
    core.getHeaders().add(new Cookie3());
  }

  /**
   * Appends at the end, so the new entry's index is getHeaderCount() minus one after the call.
   */
  public void addHeader(String paramName, String paramValue) {
    core.getHeaders().add(new Cookie3(paramName, paramValue));
  }

  public int getHeaderCount() {
    return core.getHeaders().size();
  }

  /**
   * Every header getter casts the element at headerIndex to Cookie3 and reads one field.
   */
  public String getHeaderName(int headerIndex) {
    return ((Cookie3) core.getHeaders().elementAt(headerIndex)).getName();
  }

  public String getHeaderValue(int headerIndex) {
    return ((Cookie3) core.getHeaders().elementAt(headerIndex)).getValue();
  }

  /**
   * Reads the Cookie3 name, the same field getHeaderName returns.
   */
  public String getHeaderKind(int headerIndex) {
    return ((Cookie3) core.getHeaders().elementAt(headerIndex)).getName();
  }

  /**
   * Writes the Cookie3 name; a CodedException2 from setName is wrapped as usual.
   */
  public void setHeaderKind(int headerIndex, String paramValue) {
    try {
      ((Cookie3) core.getHeaders().elementAt(headerIndex)).setName(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Reads the Cookie3 path string.
   */
  public String getHeaderFlag(int headerIndex) {
    return ((Cookie3) core.getHeaders().elementAt(headerIndex)).getPath();
  }

  /**
   * Reads the Cookie3 secure flag as a boolean.
   */
  public boolean isHeaderFlag(int headerIndex) {
    return ((Cookie3) core.getHeaders().elementAt(headerIndex)).isSecure();
  }

  /**
   * Reads the Cookie3 value, the same field getHeaderValue returns.
   */
  public String getHeaderTag(int headerIndex) {
    return ((Cookie3) core.getHeaders().elementAt(headerIndex)).getValue();
  }

  /**
   * Writes the Cookie3 value, so the change shows through both getHeaderTag and getHeaderValue.
   */
  public void setHeaderTag(int headerIndex, String paramValue) {
    try {
      ((Cookie3) core.getHeaders().elementAt(headerIndex)).setValue(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Hands a new ResetAction to the core for each call.
   */
  public void applyDefaults() {
    try {
      core.applyDefaults(new ResetAction());
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Proxy settings live on the object from core.getProxy(); these accessors read and write it in
   * place.
   */
  public int getProxyType() {
    return core.getProxy().getType();
  }

  /**
   * Table: 0 NONE, 1 TUNNEL, 2 SOCKS4, 3 SOCKS5. Any other value throws through the default
   * branch, wrapped like the others.
   */
  public String getProxyTypeName() {
    try {
      int paramValue = getProxyType();

      switch (paramValue) {
        case 0:
          return "NONE";
        case 1:
          return "TUNNEL";
        case 2:
          return "SOCKS4";
        case 3:
          return "SOCKS5";
        default:
          throw new CodedException2("The Enum value '" + paramValue + "' is invalid.");
      }
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public void setProxyType(int paramValue) {
    try {
      core.getProxy().setType(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Case-insensitive reverse of getProxyTypeName. For example, "socks5" becomes setProxyType(3),
   * and null or an unknown name throws a wrapped CodedException2.
   */
  public void setProxyTypeName(String paramValue) {
    try {
      if (paramValue == null) {
        throw new CodedException2("The Enum string value can't be null.");
      }

      if (paramValue.equalsIgnoreCase("NONE")) {
        setProxyType(0);
      } else if (paramValue.equalsIgnoreCase("TUNNEL")) {
        setProxyType(1);
      } else if (paramValue.equalsIgnoreCase("SOCKS4")) {
        setProxyType(2);
      } else if (paramValue.equalsIgnoreCase("SOCKS5")) {
        setProxyType(3);
      } else {
        throw new CodedException2("The Enum string value '" + paramValue + "' is invalid.");
      }
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public String getProxyHost() {
    return core.getProxy().getHost();
  }

  public void setProxyHost(String paramValue) {
    try {
      core.getProxy().setHost(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public String getProxyPort() {
    return core.getProxy().getPort();
  }

  public void setProxyPort(String paramValue) {
    try {
      core.getProxy().setPort(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * The timeout is an int on the proxy object, separate from getConnectTimeout, which reads the
   * core.
   */
  public int getProxyTimeout() {
    return core.getProxy().getTimeout();
  }

  public void setProxyTimeout(int paramValue) {
    try {
      core.getProxy().setTimeout(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public String getProxyUser() {
    return core.getProxy().getUser();
  }

  public void setProxyUser(String paramValue) {
    try {
      core.getProxy().setUser(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Returns the raw number; getRedirectModeName translates it using the REDIRECT_ constants.
   */
  public int getRedirectMode() {
    return core.getRedirectMode();
  }

  public String getRedirectModeName() {
    try {
      int paramValue = getRedirectMode();

      switch (paramValue) {
        case REDIRECT_NEVER:
          return "NEVER";
        case REDIRECT_ALWAYS:
          return "ALWAYS";
        case REDIRECT_SAME_SCHEME:
          return "SAME_SCHEME";
        default:
          throw new CodedException2("The Enum value '" + paramValue + "' is invalid.");
      }
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public void setRedirectMode(int paramValue) {
    try {
      core.setRedirectMode(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Case-insensitive: "same_scheme" becomes setRedirectMode(2). "NEVER" maps to 0 here, while
   * setAuthLevelName maps "NEVER" to 2, so the two tables must not be mixed.
   */
  public void setRedirectModeName(String paramValue) {
    try {
      if (paramValue == null) {
        throw new CodedException2("The Enum string value can't be null.");
      }

      if (paramValue.equalsIgnoreCase("NEVER")) {
        setRedirectMode(REDIRECT_NEVER);
      } else if (paramValue.equalsIgnoreCase("ALWAYS")) {
        setRedirectMode(REDIRECT_ALWAYS);
      } else if (paramValue.equalsIgnoreCase("SAME_SCHEME")) {
        setRedirectMode(REDIRECT_SAME_SCHEME);
      } else {
        throw new CodedException2("The Enum string value '" + paramValue + "' is invalid.");
      }
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public String getCipher() {
    return core.getCipher();
  }

  public void setCipher(String paramValue) {
    try {
      core.setCipher(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public String getCipherDetail() {
    return core.getCipherDetail();
  }

  public void setCipherDetail(String paramValue) {
    try {
      core.setCipherDetail(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Read-only; no setter exists in this class.
   */
  public boolean isSecure() {
    return core.isSecure();
  }

  public String getCertPath() {
    return core.getCertPath();
  }

  public void setCertPath(String paramValue) {
    try {
      core.setCertPath(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public String getKeyName() {
    return core.getKeyName();
  }

  public void setKeyName(String paramValue) {
    try {
      core.setKeyName(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public String getKeyValue() {
    return core.getKeyValue();
  }

  public void setKeyValue(String paramValue) {
    try {
      core.setKeyValue(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Removes by position from the core's custom parameter list without a bounds check here.
   */
  public void removeCustomParam(int paramIndex) {
    core.getCustomParams().removeElementAt(paramIndex);
  }

  public void clearCustomParams() {
    core.getCustomParams().clear();
  }

  /**
   * Appends an entry built by the no-argument NameValuePair5 constructor, to be filled in by
   * index.
   */
  public void addCustomParam() {
    core.getCustomParams().add(new NameValuePair5());
  }

  /**
   * Appends at the end; the new entry is then at index countCustomParams() minus one.
   */
  public void addCustomParam(String paramName, String paramValue) {
    core.getCustomParams().add(new NameValuePair5(paramName, paramValue));
  }

  public int countCustomParams() {
    return core.getCustomParams().size();
  }

  /**
   * Casts the element to NameValuePair5; the other custom-parameter accessors by index do the
   * same.
   */
  public String getCustomParamName(int paramIndex) {
    return ((NameValuePair5) core.getCustomParams().elementAt(paramIndex)).getName();
  }

  public void setCustomParamName(int paramIndex, String paramValue) {
    try {
      ((NameValuePair5) core.getCustomParams().elementAt(paramIndex)).setName(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public String getCustomParamValue(int paramIndex) {
    return ((NameValuePair5) core.getCustomParams().elementAt(paramIndex)).getValue();
  }

  public void setCustomParamValue(int paramIndex, String paramValue) {
    try {
      ((NameValuePair5) core.getCustomParams().elementAt(paramIndex)).setValue(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Only size and per-index field access are offered for items; nothing here adds or removes them,
   * so entries come from the core.
   */
  public int countItems() {
    return core.getItems().size();
  }

  /**
   * Reads the TextValue label of the item at the index.
   */
  public String getItemA(int paramIndex) {
    return ((TextValue) core.getItems().elementAt(paramIndex)).getLabel();
  }

  public void setItemA(int paramIndex, String paramValue) {
    try {
      ((TextValue) core.getItems().elementAt(paramIndex)).setLabel(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Reads the TextValue text of the item at the index.
   */
  public String getItemB(int paramIndex) {
    return ((TextValue) core.getItems().elementAt(paramIndex)).getText();
  }

  public void setItemB(int paramIndex, String paramValue) {
    try {
      ((TextValue) core.getItems().elementAt(paramIndex)).setText(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Returns whatever array the core hands back.
   */
  public byte[] getData() {
    return core.getData();
  }

  /**
   * Clones a non-null array before storing it, so later changes to the caller's array do not reach
   * the core; null is passed through unchanged.
   */
  public void setData(byte[] paramValue) {
    try {
      core.setData(paramValue != null ? paramValue.clone() : null);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Stores the array StringCodec2.copyRange builds from paramValue between paramStart and
   * paramEnd, so only that slice reaches the core.
   */
  public void setDataRange(byte[] paramValue, int paramStart, int paramEnd) {
    try {
      core.setData(StringCodec2.copyRange(paramValue, paramStart, paramEnd));
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Uses String.getBytes() with no charset, so the platform default encoding decides the bytes; a
   * null string throws NullPointerException before the core is called, and that exception is not
   * wrapped.
   */
  public void setDataString(String paramValue) {
    try {
      core.setData(paramValue.getBytes());
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Text form of the data, read from the core's own method rather than decoded here.
   */
  public String getDataText() {
    return core.getDataText();
  }

  public void setDataText(String paramText) {
    try {
      core.setDataText(paramText);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Each addRule overload builds a ProxyConfig2 and passes it to core.addRule; the no-argument
   * form adds one built with defaults.
   */
  public void addRule() {
    try {
      core.addRule(new ProxyConfig2());
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public void addRule(String paramPattern, int paramOperation) {
    try {
      core.addRule(new ProxyConfig2(paramPattern, paramOperation));
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Same as the two-argument form, but the ProxyConfig2 also receives a host and port, both as
   * strings.
   */
  public void addRule(String paramPattern, int paramOperation, String paramHost, String paramPort) {
    try {
      core.addRule(new ProxyConfig2(paramPattern, paramOperation, paramHost, paramPort));
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Auth settings live on the object from core.getAuth().
   */
  public int getAuthType() {
    return core.getAuth().getType();
  }

  /**
   * Table: 0 BASIC, 1 DIGEST, 2 PROPRIETARY, 3 NONE, 4 NTLM, 5 NEGOTIATE. "NONE" is 3 here but 0
   * in the proxy type table.
   */
  public String getAuthTypeName() {
    try {
      int paramValue = getAuthType();

      switch (paramValue) {
        case 0:
          return "BASIC";
        case 1:
          return "DIGEST";
        case 2:
          return "PROPRIETARY";
        case 3:
          return "NONE";
        case 4:
          return "NTLM";
        case 5:
          return "NEGOTIATE";
        default:
          throw new CodedException2("The Enum value '" + paramValue + "' is invalid.");
      }
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public void setAuthType(int paramValue) {
    try {
      core.getAuth().setType(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Case-insensitive reverse of getAuthTypeName. For example, "ntlm" becomes setAuthType(4).
   */
  public void setAuthTypeName(String paramValue) {
    try {
      if (paramValue == null) {
        throw new CodedException2("The Enum string value can't be null.");
      }

      if (paramValue.equalsIgnoreCase("BASIC")) {
        setAuthType(0);
      } else if (paramValue.equalsIgnoreCase("DIGEST")) {
        setAuthType(1);
      } else if (paramValue.equalsIgnoreCase("PROPRIETARY")) {
        setAuthType(2);
      } else if (paramValue.equalsIgnoreCase("NONE")) {
        setAuthType(3);
      } else if (paramValue.equalsIgnoreCase("NTLM")) {
        setAuthType(4);
      } else if (paramValue.equalsIgnoreCase("NEGOTIATE")) {
        setAuthType(5);
      } else {
        throw new CodedException2("The Enum string value '" + paramValue + "' is invalid.");
      }
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public String getAuthUser() {
    return core.getAuth().getUser();
  }

  public void setAuthUser(String paramValue) {
    try {
      core.getAuth().setUser(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Returns the auth object's password mode number; setAuthPasswordMode is its setter.
   */
  public int getAuthPassword() {
    return core.getAuth().getPasswordMode();
  }

  public void setAuthPasswordMode(int paramValue) {
    try {
      core.getAuth().setPasswordMode(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public String getAuthDomain() {
    return core.getAuth().getDomain();
  }

  public void setAuthDomain(String paramValue) {
    try {
      core.getAuth().setDomain(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public int getAuthLevel() {
    return core.getAuth().getLevel();
  }

  /**
   * Table: 0 AUTOMATIC, 1 ALWAYS, 2 NEVER, 3 TUNNEL. Unknown values throw, wrapped.
   */
  public String getAuthLevelName() {
    try {
      int paramValue = getAuthLevel();

      switch (paramValue) {
        case 0:
          return "AUTOMATIC";
        case 1:
          return "ALWAYS";
        case 2:
          return "NEVER";
        case 3:
          return "TUNNEL";
        default:
          throw new CodedException2("The Enum value '" + paramValue + "' is invalid.");
      }
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public void setAuthLevel(int paramValue) {
    try {
      core.getAuth().setLevel(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Case-insensitive. "tunnel" becomes setAuthLevel(3), while setProxyTypeName maps "TUNNEL" to 1.
   */
  public void setAuthLevelName(String paramValue) {
    try {
      if (paramValue == null) {
        throw new CodedException2("The Enum string value can't be null.");
      }

      if (paramValue.equalsIgnoreCase("AUTOMATIC")) {
        setAuthLevel(0);
      } else if (paramValue.equalsIgnoreCase("ALWAYS")) {
        setAuthLevel(1);
      } else if (paramValue.equalsIgnoreCase("NEVER")) {
        setAuthLevel(2);
      } else if (paramValue.equalsIgnoreCase("TUNNEL")) {
        setAuthLevel(3);
      } else {
        throw new CodedException2("The Enum string value '" + paramValue + "' is invalid.");
      }
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public String getAuthRealm() {
    return core.getAuth().getRealm();
  }

  public void setAuthRealm(String paramValue) {
    try {
      core.getAuth().setRealm(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public String getBaseDir() {
    return core.getBaseDir();
  }

  public void setBaseDir(String paramValue) {
    try {
      core.setBaseDir(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Charset is not among the constructor defaults, unlike locale, encoding and codepage, which
   * start as "".
   */
  public String getCharset() {
    return core.getCharset();
  }

  public void setCharset(String paramValue) {
    try {
      core.setCharset(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public String getLocale() {
    return core.getLocale();
  }

  public void setLocale(String paramValue) {
    try {
      core.setLocale(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public String getEncoding() {
    return core.getEncoding();
  }

  public void setEncoding(String paramValue) {
    try {
      core.setEncoding(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public String getCodepage() {
    return core.getCodepage();
  }

  public void setCodepage(String paramValue) {
    try {
      core.setCodepage(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public String getFormat() {
    return core.getFormat();
  }

  public void setFormat(String paramValue) {
    try {
      core.setFormat(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Every addCertEntry overload builds a new KeyInfo2 and hands it to the core.
   * Byte-array arguments are cloned first, so the record does not share the caller's arrays.
   */
  public void addCertEntry() {
    try {
      core.addCertEntry(new KeyInfo2());
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Builds a KeyInfo2 from a path string alone.
   */
  public void addCertEntry(String paramPath) {
    try {
      core.addCertEntry(new KeyInfo2(paramPath));
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Clones the array before the KeyInfo2 receives it; null stays null.
   */
  public void addCertEntry(byte[] paramData) {
    try {
      core.addCertEntry(new KeyInfo2(paramData != null ? paramData.clone() : null));
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Four-argument form with format, password, path and subject, all passed in that order.
   */
  public void addCertEntry(int paramFormat, String paramPassword, String paramPath, String paramSubject) {
    try {
      core.addCertEntry(new KeyInfo2(paramFormat, paramPassword, paramPath, paramSubject));
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Same as the form above, but with data bytes in the last position, cloned when not null.
   */
  public void addCertEntry(int paramFormat, String paramPassword, String paramPath, byte[] paramData) {
    try {
      core.addCertEntry(new KeyInfo2(paramFormat, paramPassword, paramPath,
          paramData != null ? paramData.clone() : null));
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Certificate bytes come second and are cloned; password and subject follow.
   */
  public void addCertEntry(int paramFormat, byte[] paramCertificate, String paramPassword, String paramSubject) {
    try {
      core.addCertEntry(new KeyInfo2(paramFormat,
          paramCertificate != null ? paramCertificate.clone() : null, paramPassword, paramSubject));
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Both the certificate bytes and the key bytes are cloned separately, so the entry owns two
   * fresh arrays.
   */
  public void addCertEntry(int paramFormat, byte[] paramCertificate, String paramPassword, byte[] paramKey) {
    try {
      core.addCertEntry(new KeyInfo2(paramFormat,
          paramCertificate != null ? paramCertificate.clone() : null, paramPassword,
          paramKey != null ? paramKey.clone() : null));
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * The Cert accessors read and write the KeyInfo2 from core.getCert(); the KeyStore and Signature
   * groups below repeat the same calls on two other KeyInfo2 records.
   */
  public String getCertSubject() {
    return core.getCert().getSubject();
  }

  public byte[] getCertData() {
    return core.getCert().getEncoded();
  }

  /**
   * Cloned before loadCertificate, like the other byte-array setters.
   */
  public void setCertData(byte[] paramValue) {
    try {
      core.getCert().loadCertificate(paramValue != null ? paramValue.clone() : null);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Loads only the slice that StringCodec2.copyRange cuts from paramValue.
   */
  public void setCertDataRange(byte[] paramValue, int paramStart, int paramEnd) {
    try {
      core.getCert().loadCertificate(StringCodec2.copyRange(paramValue, paramStart, paramEnd));
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Loads the string's bytes in the platform default charset; null text throws
   * NullPointerException, which is not wrapped.
   */
  public void setCertText(String paramText) {
    try {
      core.getCert().loadCertificate(paramText.getBytes());
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public String getCertIssuer() {
    return core.getCert().getIssuer();
  }

  public String getCertSerial() {
    return core.getCert().getSerialNumber();
  }

  /**
   * Writes the field that getCertSerial reads through getSerialNumber.
   */
  public void setCertSerial(String paramValue) {
    try {
      core.getCert().setSerial(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public String getCertNotBefore() {
    return core.getCert().getNotBefore();
  }

  public String getCertNotAfter() {
    return core.getCert().getNotAfter();
  }

  public String getCertKeyUsage() {
    return core.getCert().getKeyUsageText();
  }

  public void setCertKeyUsage(String paramValue) {
    try {
      core.getCert().setKeyUsageText(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public String getCertExtensions() {
    return core.getCert().getExtensionText();
  }

  public boolean isCertExtensionCritical() {
    return core.getCert().isExtensionCritical();
  }

  public String getCertThumbprint() {
    return core.getCert().getFingerprint();
  }

  public String getCertAlgorithm() {
    return core.getCert().getKeyAlgorithm();
  }

  public String getCertPublicKey() {
    return core.getCert().getPublicKeyString();
  }

  public void setCertPublicKey(String paramValue) {
    try {
      core.getCert().setPublicKey(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public int getCertVersion() {
    return core.getCert().getVersion();
  }

  public String getCertFriendlyName() {
    return core.getCert().getDescription();
  }

  public String getCertPrivateKeyId() {
    return core.getCert().getPrivateKeyId();
  }

  /**
   * Writes through setBytes with the string's default-charset bytes, the same field setCertBytes
   * and getCertBytes use; getCertPrivateKeyId reads getPrivateKeyId instead.
   */
  public void setCertPrivateKeyId(String paramValue) {
    try {
      core.getCert().setBytes(paramValue.getBytes());
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public byte[] getCertBytes() {
    return core.getCert().getBytes();
  }

  public void setCertBytes(byte[] paramValue) {
    try {
      core.getCert().setBytes(paramValue != null ? paramValue.clone() : null);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public void setCertBytesRange(byte[] paramValue, int paramStart, int paramEnd) {
    try {
      core.getCert().setBytes(StringCodec2.copyRange(paramValue, paramStart, paramEnd));
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public String getCertPassword() {
    return core.getCert().getPassword();
  }

  public void setCertPassword(String paramValue) {
    try {
      core.getCert().setStorePassword(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Store type number of the cert record, translated by getCertFormatName.
   */
  public int getCertFormat() {
    return core.getCert().getStoreType();
  }

  /**
   * Eighteen entries, 0 to 17. This table appears three times, for the cert, key store and
   * signature records, and again in each matching Name setter, so a change must be made in all six
   * places.
   */
  public String getCertFormatName() {
    try {
      int paramValue = getCertFormat();

      switch (paramValue) {
        case 0:
          return "USER";
        case 1:
          return "MACHINE";
        case 2:
          return "PFXFILE";
        case 3:
          return "PFXBLOB";
        case 4:
          return "JKSFILE";
        case 5:
          return "JKSBLOB";
        case 6:
          return "PEMKEY_FILE";
        case 7:
          return "PEMKEY_BLOB";
        case 8:
          return "PUBLIC_KEY_FILE";
        case 9:
          return "PUBLIC_KEY_BLOB";
        case 10:
          return "SSHPUBLIC_KEY_BLOB";
        case 11:
          return "P7BFILE";
        case 12:
          return "P7BBLOB";
        case 13:
          return "SSHPUBLIC_KEY_FILE";
        case 14:
          return "PPKFILE";
        case 15:
          return "PPKBLOB";
        case 16:
          return "XMLFILE";
        case 17:
          return "XMLBLOB";
        default:
          throw new CodedException2("The Enum value '" + paramValue + "' is invalid.");
      }
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public void setCertFormat(int paramValue) {
    try {
      core.getCert().setStoreType(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Case-insensitive lookup into the same 0 to 17 table. For example, "PemKey_Blob" becomes
   * setCertFormat(7) and "sshpublic_key_file" becomes 13.
   */
  public void setCertFormatName(String paramValue) {
    try {
      if (paramValue == null) {
        throw new CodedException2("The Enum string value can't be null.");
      }

      if (paramValue.equalsIgnoreCase("USER")) {
        setCertFormat(0);
      } else if (paramValue.equalsIgnoreCase("MACHINE")) {
        setCertFormat(1);
      } else if (paramValue.equalsIgnoreCase("PFXFILE")) {
        setCertFormat(2);
      } else if (paramValue.equalsIgnoreCase("PFXBLOB")) {
        setCertFormat(3);
      } else if (paramValue.equalsIgnoreCase("JKSFILE")) {
        setCertFormat(4);
      } else if (paramValue.equalsIgnoreCase("JKSBLOB")) {
        setCertFormat(5);
      } else if (paramValue.equalsIgnoreCase("PEMKEY_FILE")) {
        setCertFormat(6);
      } else if (paramValue.equalsIgnoreCase("PEMKEY_BLOB")) {
        setCertFormat(7);
      } else if (paramValue.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
        setCertFormat(8);
      } else if (paramValue.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
        setCertFormat(9);
      } else if (paramValue.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
        setCertFormat(10);
      } else if (paramValue.equalsIgnoreCase("P7BFILE")) {
        setCertFormat(11);
      } else if (paramValue.equalsIgnoreCase("P7BBLOB")) {
        setCertFormat(12);
      } else if (paramValue.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
        setCertFormat(13);
      } else if (paramValue.equalsIgnoreCase("PPKFILE")) {
        setCertFormat(14);
      } else if (paramValue.equalsIgnoreCase("PPKBLOB")) {
        setCertFormat(15);
      } else if (paramValue.equalsIgnoreCase("XMLFILE")) {
        setCertFormat(16);
      } else if (paramValue.equalsIgnoreCase("XMLBLOB")) {
        setCertFormat(17);
      } else {
        throw new CodedException2("The Enum string value '" + paramValue + "' is invalid.");
      }
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Converts the record's key store bytes to a string with StringCodec2.fromBytes;
   * setCertStoreName converts back with StringCodec2.toBytes.
   */
  public String getCertStoreName() {
    return StringCodec2.fromBytes(core.getCert().getKeyStoreData());
  }

  public void setCertStoreName(String paramValue) {
    try {
      core.getCert().setKeyStoreData(StringCodec2.toBytes(paramValue));
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Location, path, user and alias are read-only here; only store type text and flags have setters
   * in this group.
   */
  public String getCertStoreLocation() {
    return core.getCert().getStoreLocation();
  }

  public String getCertStorePath() {
    return core.getCert().getStorePath();
  }

  public String getCertStoreUser() {
    return core.getCert().getStoreUser();
  }

  public String getCertStoreType() {
    return core.getCert().getStoreTypeText();
  }

  public void setCertStoreType(String paramValue) {
    try {
      core.getCert().setStoreTypeText(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Int flags on the cert record, stored without any check here.
   */
  public int getCertStoreFlags() {
    return core.getCert().getStoreFlags();
  }

  public void setCertStoreFlags(int paramValue) {
    try {
      core.getCert().setStoreFlags(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public String getCertStoreAlias() {
    return core.getCert().getAlias();
  }

  /**
   * Mirrors the addCertEntry overloads, but each KeyInfo2 goes to core.addCertStoreEntry.
   */
  public void addCertStoreEntry() {
    try {
      core.addCertStoreEntry(new KeyInfo2());
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public void addCertStoreEntry(String paramPath) {
    try {
      core.addCertStoreEntry(new KeyInfo2(paramPath));
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public void addCertStoreEntry(byte[] paramData) {
    try {
      // Cloned before use; null passes through.
      core.addCertStoreEntry(new KeyInfo2(paramData != null ? paramData.clone() : null));
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public void addCertStoreEntry(int paramFormat, String paramPassword, String paramPath, String paramSubject) {
    try {
      core.addCertStoreEntry(new KeyInfo2(paramFormat, paramPassword, paramPath, paramSubject));
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public void addCertStoreEntry(int paramFormat, String paramPassword, String paramPath, byte[] paramData) {
    try {
      core.addCertStoreEntry(new KeyInfo2(paramFormat, paramPassword, paramPath,
          paramData != null ? paramData.clone() : null));
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public void addCertStoreEntry(int paramFormat, byte[] paramCertificate, String paramPassword, String paramSubject) {
    try {
      core.addCertStoreEntry(new KeyInfo2(paramFormat,
          paramCertificate != null ? paramCertificate.clone() : null, paramPassword, paramSubject));
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public void addCertStoreEntry(int paramFormat, byte[] paramCertificate, String paramPassword, byte[] paramKey) {
    try {
      // Certificate and key arrays are cloned independently before the KeyInfo2 is built.
      core.addCertStoreEntry(new KeyInfo2(paramFormat,
          paramCertificate != null ? paramCertificate.clone() : null, paramPassword,
          paramKey != null ? paramKey.clone() : null));
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * The key-store accessors read a KeyInfo2 from core.getKeyStore(). Each name here is
   * bound to a fixed record field, so renaming either side needs care.
   */
  public String getKeyStoreName() {
    return core.getKeyStore().getSubject();
  }

  public byte[] getKeyStoreData() {
    return core.getKeyStore().getEncoded();
  }

  /**
   * Loads cloned bytes into the key store record through loadCertificate.
   */
  public void setKeyStoreData(byte[] paramValue) {
    try {
      core.getKeyStore().loadCertificate(paramValue != null ? paramValue.clone() : null);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Loads the copyRange slice into the key store record.
   */
  public void setKeyStoreDataRange(byte[] paramValue, int paramStart, int paramEnd) {
    try {
      core.getKeyStore().loadCertificate(StringCodec2.copyRange(paramValue, paramStart, paramEnd));
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Default-charset bytes of the text; null throws NullPointerException before any core call.
   */
  public void setKeyStoreText(String paramText) {
    try {
      core.getKeyStore().loadCertificate(paramText.getBytes());
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Returns the key store record's issuer string.
   */
  public String getKeyStoreSubject() {
    return core.getKeyStore().getIssuer();
  }

  /**
   * Returns the record's serial number; setKeyStoreIssuer writes that same field through
   * setSerial.
   */
  public String getKeyStoreIssuer() {
    return core.getKeyStore().getSerialNumber();
  }

  public void setKeyStoreIssuer(String paramValue) {
    try {
      core.getKeyStore().setSerial(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Returns the record's not-before string.
   */
  public String getKeyStoreAlias() {
    return core.getKeyStore().getNotBefore();
  }

  /**
   * Returns the record's not-after string.
   */
  public String getKeyStorePassword() {
    return core.getKeyStore().getNotAfter();
  }

  /**
   * Key usage text of the record; setKeyStoreFlags writes it back.
   */
  public String getKeyStoreFlags() {
    return core.getKeyStore().getKeyUsageText();
  }

  public void setKeyStoreFlags(String paramValue) {
    try {
      core.getKeyStore().setKeyUsageText(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Extension text; isKeyStoreMode returns the matching critical flag.
   */
  public String getKeyStoreMode() {
    return core.getKeyStore().getExtensionText();
  }

  public boolean isKeyStoreMode() {
    return core.getKeyStore().isExtensionCritical();
  }

  /**
   * Returns the record's fingerprint string.
   */
  public String getKeyStoreFormat() {
    return core.getKeyStore().getFingerprint();
  }

  public String getKeyStoreTarget() {
    return core.getKeyStore().getKeyAlgorithm();
  }

  /**
   * Public key string; setKeyStoreSource writes it through setPublicKey.
   */
  public String getKeyStoreSource() {
    return core.getKeyStore().getPublicKeyString();
  }

  public void setKeyStoreSource(String paramValue) {
    try {
      core.getKeyStore().setPublicKey(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Returns the record's version number.
   */
  public int getKeyStoreSlot() {
    return core.getKeyStore().getVersion();
  }

  public String getKeyStoreOwner() {
    return core.getKeyStore().getDescription();
  }

  public String getKeyStoreGroup() {
    return core.getKeyStore().getPrivateKeyId();
  }

  public byte[] getKeyStoreBytes() {
    return core.getKeyStore().getBytes();
  }

  /**
   * Cloned before setBytes; getKeyStoreBytes reads the same field.
   */
  public void setKeyStoreBytes(byte[] paramValue) {
    try {
      core.getKeyStore().setBytes(paramValue != null ? paramValue.clone() : null);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public void setKeyStoreBytesRange(byte[] paramValue, int paramStart, int paramEnd) {
    try {
      core.getKeyStore().setBytes(StringCodec2.copyRange(paramValue, paramStart, paramEnd));
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Default-charset bytes through setBytes; null text throws NullPointerException, unwrapped.
   */
  public void setKeyStoreBytesText(String paramText) {
    try {
      core.getKeyStore().setBytes(paramText.getBytes());
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Reads the record's password; setKeyStoreKeyId writes it through setStorePassword.
   */
  public String getKeyStoreKeyId() {
    return core.getKeyStore().getPassword();
  }

  public void setKeyStoreKeyId(String paramValue) {
    try {
      core.getKeyStore().setStorePassword(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public int getKeyStoreKeyFormat() {
    return core.getKeyStore().getStoreType();
  }

  /**
   * Same 0 to 17 table as getCertFormatName, applied to the key store record's store type.
   */
  public String getKeyStoreKeyFormatName() {
    try {
      int paramValue = getKeyStoreKeyFormat();

      switch (paramValue) {
        case 0:
          return "USER";
        case 1:
          return "MACHINE";
        case 2:
          return "PFXFILE";
        case 3:
          return "PFXBLOB";
        case 4:
          return "JKSFILE";
        case 5:
          return "JKSBLOB";
        case 6:
          return "PEMKEY_FILE";
        case 7:
          return "PEMKEY_BLOB";
        case 8:
          return "PUBLIC_KEY_FILE";
        case 9:
          return "PUBLIC_KEY_BLOB";
        case 10:
          return "SSHPUBLIC_KEY_BLOB";
        case 11:
          return "P7BFILE";
        case 12:
          return "P7BBLOB";
        case 13:
          return "SSHPUBLIC_KEY_FILE";
        case 14:
          return "PPKFILE";
        case 15:
          return "PPKBLOB";
        case 16:
          return "XMLFILE";
        case 17:
          return "XMLBLOB";
        default:
          throw new CodedException2("The Enum value '" + paramValue + "' is invalid.");
      }
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public void setKeyStoreKeyFormat(int paramValue) {
    try {
      core.getKeyStore().setStoreType(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Same case-insensitive table as setCertFormatName. For example, "jksblob" becomes
   * setKeyStoreKeyFormat(5).
   */
  public void setKeyStoreKeyFormatName(String paramValue) {
    try {
      if (paramValue == null) {
        throw new CodedException2("The Enum string value can't be null.");
      }

      if (paramValue.equalsIgnoreCase("USER")) {
        setKeyStoreKeyFormat(0);
      } else if (paramValue.equalsIgnoreCase("MACHINE")) {
        setKeyStoreKeyFormat(1);
      } else if (paramValue.equalsIgnoreCase("PFXFILE")) {
        setKeyStoreKeyFormat(2);
      } else if (paramValue.equalsIgnoreCase("PFXBLOB")) {
        setKeyStoreKeyFormat(3);
      } else if (paramValue.equalsIgnoreCase("JKSFILE")) {
        setKeyStoreKeyFormat(4);
      } else if (paramValue.equalsIgnoreCase("JKSBLOB")) {
        setKeyStoreKeyFormat(5);
      } else if (paramValue.equalsIgnoreCase("PEMKEY_FILE")) {
        setKeyStoreKeyFormat(6);
      } else if (paramValue.equalsIgnoreCase("PEMKEY_BLOB")) {
        setKeyStoreKeyFormat(7);
      } else if (paramValue.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
        setKeyStoreKeyFormat(8);
      } else if (paramValue.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
        setKeyStoreKeyFormat(9);
      } else if (paramValue.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
        setKeyStoreKeyFormat(10);
      } else if (paramValue.equalsIgnoreCase("P7BFILE")) {
        setKeyStoreKeyFormat(11);
      } else if (paramValue.equalsIgnoreCase("P7BBLOB")) {
        setKeyStoreKeyFormat(12);
      } else if (paramValue.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
        setKeyStoreKeyFormat(13);
      } else if (paramValue.equalsIgnoreCase("PPKFILE")) {
        setKeyStoreKeyFormat(14);
      } else if (paramValue.equalsIgnoreCase("PPKBLOB")) {
        setKeyStoreKeyFormat(15);
      } else if (paramValue.equalsIgnoreCase("XMLFILE")) {
        setKeyStoreKeyFormat(16);
      } else if (paramValue.equalsIgnoreCase("XMLBLOB")) {
        setKeyStoreKeyFormat(17);
      } else {
        throw new CodedException2("The Enum string value '" + paramValue + "' is invalid.");
      }
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Decodes the record's key store bytes with StringCodec2.fromBytes; setKeyStorePrivateKey writes
   * that field through StringCodec2.toBytes.
   */
  public String getKeyStoreProvider() {
    return StringCodec2.fromBytes(core.getKeyStore().getKeyStoreData());
  }

  public void setKeyStorePrivateKey(String paramValue) {
    try {
      core.getKeyStore().setKeyStoreData(StringCodec2.toBytes(paramValue));
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Location, path and user of the key store record, in that order across these three getters.
   */
  public String getKeyStoreCertificate() {
    return core.getKeyStore().getStoreLocation();
  }

  public String getKeyStoreChain() {
    return core.getKeyStore().getStorePath();
  }

  public String getKeyStoreAttributes() {
    return core.getKeyStore().getStoreUser();
  }

  /**
   * Returns the store type text as a String; setKeyStoreProvider writes that same field.
   */
  public String getKeyStoreCount() {
    return core.getKeyStore().getStoreTypeText();
  }

  public void setKeyStoreProvider(String paramValue) {
    try {
      core.getKeyStore().setStoreTypeText(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Reads the int store flags; setKeyStoreCount writes them.
   */
  public int getKeyStoreEntryCount() {
    return core.getKeyStore().getStoreFlags();
  }

  public void setKeyStoreCount(int paramValue) {
    try {
      core.getKeyStore().setStoreFlags(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Returns the record's alias.
   */
  public String getKeyStoreEntryName() {
    return core.getKeyStore().getAlias();
  }

  /**
   * The signature accessors also sit on a KeyInfo2, from core.getSignature(). Each public
   * name is tied to a fixed record field.
   */
  public String getSignatureName() {
    return core.getSignature().getSubject();
  }

  public byte[] getSignatureData() {
    return core.getSignature().getEncoded();
  }

  /**
   * Clones and loads into the signature record.
   */
  public void setSignatureData(byte[] paramValue) {
    try {
      core.getSignature().loadCertificate(paramValue != null ? paramValue.clone() : null);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Loads the copyRange slice into the signature record.
   */
  public void setSignatureDataRange(byte[] paramValue, int paramStart, int paramEnd) {
    try {
      core.getSignature().loadCertificate(StringCodec2.copyRange(paramValue, paramStart, paramEnd));
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Default-charset bytes of the text; null throws NullPointerException before any core call.
   */
  public void setSignatureText(String paramText) {
    try {
      core.getSignature().loadCertificate(paramText.getBytes());
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Returns the signature record's issuer string.
   */
  public String getSignatureHash() {
    return core.getSignature().getIssuer();
  }

  /**
   * Serial number; setSignatureKeyId writes it through setSerial.
   */
  public String getSignatureKeyId() {
    return core.getSignature().getSerialNumber();
  }

  public void setSignatureKeyId(String paramValue) {
    try {
      core.getSignature().setSerial(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Not-before and not-after strings of the signature record, in that order.
   */
  public String getSignatureTime() {
    return core.getSignature().getNotBefore();
  }

  public String getSignatureCertificate() {
    return core.getSignature().getNotAfter();
  }

  /**
   * Key usage text; setSignatureHash, further down, writes this same field.
   */
  public String getSignatureAlgorithm() {
    return core.getSignature().getKeyUsageText();
  }

  public void setSignatureHash(String paramValue) {
    try {
      core.getSignature().setKeyUsageText(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Extension text; isSignatureValid returns the critical flag of the same record.
   */
  public String getSignatureSalt() {
    return core.getSignature().getExtensionText();
  }

  public boolean isSignatureValid() {
    return core.getSignature().isExtensionCritical();
  }

  /**
   * Fingerprint, key algorithm and public key string, in that order; setSignatureCertificate
   * writes the public key.
   */
  public String getSignatureSigner() {
    return core.getSignature().getFingerprint();
  }

  public String getSignatureIssuer() {
    return core.getSignature().getKeyAlgorithm();
  }

  public String getSignatureCurve() {
    return core.getSignature().getPublicKeyString();
  }

  public void setSignatureCertificate(String paramValue) {
    try {
      core.getSignature().setPublicKey(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Returns the record's version number as an int.
   */
  public int getSignatureCount() {
    return core.getSignature().getVersion();
  }

  public String getSignatureLabel() {
    return core.getSignature().getDescription();
  }

  public String getSignaturePolicy() {
    return core.getSignature().getPrivateKeyId();
  }

  public byte[] getSignatureBytes() {
    return core.getSignature().getBytes();
  }

  /**
   * Cloned before setBytes; getSignatureBytes reads that field.
   */
  public void setSignatureBytes(byte[] paramValue) {
    try {
      core.getSignature().setBytes(paramValue != null ? paramValue.clone() : null);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public void setSignatureBytesRange(byte[] paramValue, int paramStart, int paramEnd) {
    try {
      core.getSignature().setBytes(StringCodec2.copyRange(paramValue, paramStart, paramEnd));
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Default-charset bytes through setBytes; null text throws NullPointerException.
   */
  public void setSignatureBytesText(String paramText) {
    try {
      core.getSignature().setBytes(paramText.getBytes());
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Reads the signature record's password; setSignatureRaw writes it through setStorePassword.
   */
  public String getSignatureRaw() {
    return core.getSignature().getPassword();
  }

  public void setSignatureRaw(String paramValue) {
    try {
      core.getSignature().setStorePassword(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public int getSignatureFormat() {
    return core.getSignature().getStoreType();
  }

  /**
   * Same 0 to 17 table as getCertFormatName, for the signature record.
   */
  public String getSignatureFormatName() {
    try {
      int paramValue = getSignatureFormat();

      switch (paramValue) {
        case 0:
          return "USER";
        case 1:
          return "MACHINE";
        case 2:
          return "PFXFILE";
        case 3:
          return "PFXBLOB";
        case 4:
          return "JKSFILE";
        case 5:
          return "JKSBLOB";
        case 6:
          return "PEMKEY_FILE";
        case 7:
          return "PEMKEY_BLOB";
        case 8:
          return "PUBLIC_KEY_FILE";
        case 9:
          return "PUBLIC_KEY_BLOB";
        case 10:
          return "SSHPUBLIC_KEY_BLOB";
        case 11:
          return "P7BFILE";
        case 12:
          return "P7BBLOB";
        case 13:
          return "SSHPUBLIC_KEY_FILE";
        case 14:
          return "PPKFILE";
        case 15:
          return "PPKBLOB";
        case 16:
          return "XMLFILE";
        case 17:
          return "XMLBLOB";
        default:
          throw new CodedException2("The Enum value '" + paramValue + "' is invalid.");
      }
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public void setSignatureFormat(int paramValue) {
    try {
      core.getSignature().setStoreType(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Same case-insensitive table. For example, "xmlfile" becomes setSignatureFormat(16).
   */
  public void setSignatureFormatName(String paramValue) {
    try {
      if (paramValue == null) {
        throw new CodedException2("The Enum string value can't be null.");
      }

      if (paramValue.equalsIgnoreCase("USER")) {
        setSignatureFormat(0);
      } else if (paramValue.equalsIgnoreCase("MACHINE")) {
        setSignatureFormat(1);
      } else if (paramValue.equalsIgnoreCase("PFXFILE")) {
        setSignatureFormat(2);
      } else if (paramValue.equalsIgnoreCase("PFXBLOB")) {
        setSignatureFormat(3);
      } else if (paramValue.equalsIgnoreCase("JKSFILE")) {
        setSignatureFormat(4);
      } else if (paramValue.equalsIgnoreCase("JKSBLOB")) {
        setSignatureFormat(5);
      } else if (paramValue.equalsIgnoreCase("PEMKEY_FILE")) {
        setSignatureFormat(6);
      } else if (paramValue.equalsIgnoreCase("PEMKEY_BLOB")) {
        setSignatureFormat(7);
      } else if (paramValue.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
        setSignatureFormat(8);
      } else if (paramValue.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
        setSignatureFormat(9);
      } else if (paramValue.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
        setSignatureFormat(10);
      } else if (paramValue.equalsIgnoreCase("P7BFILE")) {
        setSignatureFormat(11);
      } else if (paramValue.equalsIgnoreCase("P7BBLOB")) {
        setSignatureFormat(12);
      } else if (paramValue.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
        setSignatureFormat(13);
      } else if (paramValue.equalsIgnoreCase("PPKFILE")) {
        setSignatureFormat(14);
      } else if (paramValue.equalsIgnoreCase("PPKBLOB")) {
        setSignatureFormat(15);
      } else if (paramValue.equalsIgnoreCase("XMLFILE")) {
        setSignatureFormat(16);
      } else if (paramValue.equalsIgnoreCase("XMLBLOB")) {
        setSignatureFormat(17);
      } else {
        throw new CodedException2("The Enum string value '" + paramValue + "' is invalid.");
      }
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * StringCodec2.fromBytes over the record's key store bytes; setSignatureScheme writes through
   * toBytes.
   */
  public String getSignatureScheme() {
    return StringCodec2.fromBytes(core.getSignature().getKeyStoreData());
  }

  public void setSignatureScheme(String paramValue) {
    try {
      core.getSignature().setKeyStoreData(StringCodec2.toBytes(paramValue));
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Store location, path, user and type text of the signature record; setSignatureParams writes
   * the type text.
   */
  public String getSignatureVersion() {
    return core.getSignature().getStoreLocation();
  }

  public String getSignatureDigest() {
    return core.getSignature().getStorePath();
  }

  public String getSignatureParams() {
    return core.getSignature().getStoreUser();
  }

  public String getSignatureSubject() {
    return core.getSignature().getStoreTypeText();
  }

  public void setSignatureParams(String paramValue) {
    try {
      core.getSignature().setStoreTypeText(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Int store flags of the signature record; setSignatureTimeout writes them.
   */
  public int getSignatureTimeout() {
    return core.getSignature().getStoreFlags();
  }

  public void setSignatureTimeout(int paramValue) {
    try {
      core.getSignature().setStoreFlags(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Reads the signature record's alias field; the core's own connect timeout is read by
   * getConnectTimeout below.
   */
  public String getConnectTimeoutText() {
    return core.getSignature().getAlias();
  }

  /**
   * Read straight from the core, not from the cert record.
   */
  public String getCertStoreNameText() {
    return core.getCertStoreNameText();
  }

  /**
   * Core value, 60 after construction unless changed.
   */
  public int getConnectTimeout() {
    return core.getConnectTimeout();
  }

  public void setConnectTimeout(int paramValue) {
    try {
      core.setConnectTimeout(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Read-only buffer from the core, returned as the core gives it.
   */
  public byte[] getRawBuffer() {
    return core.getRawBuffer();
  }

  public long getBufferLimit() {
    return core.getBufferLimit();
  }

  /**
   * Starts at 0L from the constructor; any range check belongs to the core.
   */
  public void setBufferLimit(long paramValue) {
    try {
      core.setBufferLimit(paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public String getTrailer() {
    return core.getTrailer();
  }

  /**
   * setTrailer and addTrailer both pass a name and value to the core; getTrailer returns a single
   * string.
   */
  public void setTrailer(String paramName, String paramValue) {
    try {
      core.setTrailer(paramName, paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public void addTrailer(String paramName, String paramValue) {
    try {
      core.addTrailer(paramName, paramValue);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Lookup by key through the core; failures are wrapped like the setters.
   */
  public String getValueByKey(String paramKey) {
    try {
      return core.getValueByKey(paramKey);
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public void resetConnection() {
    try {
      core.resetConnection();
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Even the error getters can throw CodedException2, so they are wrapped too.
   */
  public String getLastError() {
    try {
      return core.getLastError();
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public String getLastErrorDetail() {
    try {
      return core.getLastErrorDetail();
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Connection operations pass straight to the core; any failure comes back as
   * SettingRuntimeException.
   */
  public void connect() {
    try {
      core.connect();
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public void disconnect() {
    try {
      core.disconnect();
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public void sendRequest() {
    try {
      core.sendRequest();
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  public void receiveResponse() {
    try {
      core.receiveResponse();
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * Closes the core when it exists. Because core is not cleared, later calls still reach the
   * closed core.
   */
  public void closeCore() {
    try {
      if (core != null) {
        core.close();
      }
    } catch (CodedException2 ex) {
      throw new SettingRuntimeException(ex);
    }
  }

  /**
   * ResultHandler callbacks start here. Each one forwards its arguments unchanged when a listener
   * is set, and otherwise does nothing and returns.
   */
  public void setTextAt(int paramIndex, String paramValue) {
    if (listener != null) {
      listener.setTextAt(paramIndex, paramValue);
    }
  }

  public void addIntField(String paramEventName, int paramFlags, String paramArguments) {
    if (listener != null) {
      listener.addIntField(paramEventName, paramFlags, paramArguments);
    }
  }

  public void setNameAt(int paramIndex, String paramValue) {
    if (listener != null) {
      listener.setNameAt(paramIndex, paramValue);
    }
  }

  public void closeRow(int paramIndex) {
    if (listener != null) {
      listener.closeRow(paramIndex);
    }
  }

  /**
   * This overload is the callback: it goes to the listener and leaves the core's label alone,
   * unlike setLabel(String).
   */
  public void setLabel(int paramLevel, String paramMessage) {
    if (listener != null) {
      listener.setLabel(paramLevel, paramMessage);
    }
  }

  public void putPair(String paramItemA, String paramItemB) {
    if (listener != null) {
      listener.putPair(paramItemA, paramItemB);
    }
  }

  public void addColumns(String paramAction, String[] paramRequire) {
    if (listener != null) {
      listener.addColumns(paramAction, paramRequire);
    }
  }

  /**
   * The boolean array is passed by reference, so any element the listener writes is visible to
   * whoever passed the array in.
   */
  public void addFlags(String paramLegacy, boolean[] paramFlag) {
    if (listener != null) {
      listener.addFlags(paramLegacy, paramFlag);
    }
  }

  public void addTable(String paramEvents, String paramData, String[] paramUpdate, String[] paramSql) {
    if (listener != null) {
      listener.addTable(paramEvents, paramData, paramUpdate, paramSql);
    }
  }

  public void addEntry(String paramState, String paramDestination, String paramData, String paramProtocols, String paramTypes, boolean paramSecure) {
    if (listener != null) {
      listener.addEntry(paramState, paramDestination, paramData, paramProtocols, paramTypes, paramSecure);
    }
  }

  /**
   * paramAccepted is passed by reference as well, so a listener can set its elements and the
   * caller sees the result after the call.
   */
  public void fireBinary(byte[] paramServerCertificate, String paramStatus, String paramBlocks, String paramVaultName, boolean[] paramAccepted) {
    if (listener != null) {
      listener.fireBinary(paramServerCertificate, paramStatus, paramBlocks, paramVaultName, paramAccepted);
    }
  }

  public void fireMessage(String paramMessage) {
    if (listener != null) {
      listener.fireMessage(paramMessage);
    }
  }

  public void skipRows(int paramOffset) {
    if (listener != null) {
      listener.skipRows(paramOffset);
    }
  }

  public void addNumbered(String paramSubject, int paramItem, String paramTitle) {
    if (listener != null) {
      listener.addNumbered(paramSubject, paramItem, paramTitle);
    }
  }

  /**
   * Offset is a long and size an int; both go to the listener along with the content array as
   * received.
   */
  public void writeBlock(int paramEventId, long paramOffset, int paramSize, byte[] paramContent) {
    if (listener != null) {
      listener.writeBlock(paramEventId, paramOffset, paramSize, paramContent);
    }
  }
}
