package QualaRex;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The state behind a CertificateHandle: the loaded certificate or key (KeyInfo2), the store it
 * comes from, and named settings. As the visitor given to KeyStoreAccess.importEntry it passes
 * each certificate found on to the handle's events.
 */
class KeyEntryData
{
  /** Raised while the handle applies its defaults. */
  boolean initializing = false;

  private final CertificateEvents events;
  private final Object owner;
  private KeyInfo2 keyInfo = new KeyInfo2();
  private final Vector extensions = new Vector();
  private byte[] privateKeyData = new byte[0];
  private String privateKeyAlias = "";
  private int storeTypeCode = 0;
  private boolean modified = false;
  private String charset = "UTF-8";
  private final Hashtable settings = new Hashtable();

  KeyEntryData(CertificateEvents events, Object owner)
  {
    this.events = events;
    this.owner = owner;
  }

  /** Reports one certificate of a store to the events. */
  public void visit(byte[] encoded, String subject, String issuer, String serialNumber, boolean hasPrivateKey)
  {
    if (events != null)
      events.onEntryAddedBool(encoded, subject, issuer, serialNumber, hasPrivateKey);
  }

  public void setModified(boolean modified)
  {
    this.modified = modified;
  }

  public void setKeyInfo(KeyInfo2 keyInfo)
  {
    this.keyInfo = keyInfo;
    modified = true;
  }

  public KeyInfo2 getCertificate()
  {
    return keyInfo;
  }

  /** The extensions of the loaded certificate, or those added to a new one. */
  public Vector getExtensions()
  {
    Vector loaded = keyInfo.getExtensions();
    return loaded != null ? loaded : extensions;
  }

  public byte[] getPrivateKeyData()
  {
    return privateKeyData;
  }

  public void setPrivateKeyData(byte[] privateKeyData)
  {
    this.privateKeyData = privateKeyData == null ? new byte[0] : privateKeyData;
    modified = true;
  }

  public void setPrivateKeyAlias(String privateKeyAlias)
  {
    this.privateKeyAlias = privateKeyAlias;
    modified = true;
  }

  public String getPrivateKeyPasswordHint()
  {
    return privateKeyAlias;
  }

  public int getStoreTypeCode()
  {
    return storeTypeCode;
  }

  public void setStoreTypeCode(int storeTypeCode)
  {
    this.storeTypeCode = storeTypeCode;
    modified = true;
  }

  public String getCharset()
  {
    return charset;
  }

  public String lookupValue(String name)
  {
    Object value = settings.get(name);
    return value == null ? "" : value.toString();
  }

  public String getNamedString(String name, String defaultValue)
  {
    Object value = settings.get(name);
    return value == null ? defaultValue : value.toString();
  }

  public void setNamedString(String name, String value)
  {
    settings.put(name, value);
  }

  public void setNamedInt(String name, int value)
  {
    settings.put(name, String.valueOf(value));
  }

  public void setNamedIntValue(String name, int value)
  {
    setNamedInt(name, value);
  }

  /** Appends value to the named list, separated by delimiter. */
  public void setNamedStrings(String name, String delimiter, String value)
  {
    String old = lookupValue(name);
    settings.put(name, old.length() == 0 ? value : old + delimiter + value);
  }

  public void setBytesWithName(byte[] data, String name)
  {
    settings.put(name, getSubstring(data, 0));
  }

  /** Takes a "name=value" setting. */
  public void setNamedValue(String setting)
  {
    int eq = setting.indexOf('=');
    if (eq < 0)
      throw new AsnException(201, "Invalid setting: " + setting);
    settings.put(setting.substring(0, eq).trim(), setting.substring(eq + 1).trim());
  }

  /** Opens the certificate given by the store type, store and alias set so far. */
  public void load()
  {
    keyInfo = new KeyInfo2(storeTypeCode, privateKeyData, privateKeyAlias, lookupValue("Password"));
  }

  /** Writes the encoded certificate to a file. */
  public void saveFile(String filename)
  {
    try (FileOutputStream out = new FileOutputStream(filename))
    {
      out.write(keyInfo.getRawBytes());
    }
    catch (IOException e)
    {
      throw new AsnException(271, "Cannot write file: " + e.getMessage());
    }
  }

  /** The encoded certificate in base64. */
  public String getContent()
  {
    return Base64.getEncoder().encodeToString(keyInfo.getRawBytes());
  }

  /** The key size set for a new key, else the bit length of the loaded certificate's public key. */
  public int getKeySize()
  {
    Object value = settings.get("KeySize");
    if (value != null)
      return Integer.parseInt(value.toString());
    java.security.PublicKey key = keyInfo.getPublicKey();
    if (key instanceof java.security.interfaces.RSAKey)
      return ((java.security.interfaces.RSAKey) key).getModulus().bitLength();
    if (key instanceof java.security.interfaces.DSAKey)
      return ((java.security.interfaces.DSAKey) key).getParams().getP().bitLength();
    if (key instanceof java.security.interfaces.ECKey)
      return ((java.security.interfaces.ECKey) key).getParams().getOrder().bitLength();
    return 0;
  }

  public String getCommonName()
  {
    return subjectPart("CN");
  }

  public String getOrganization()
  {
    return subjectPart("O");
  }

  public String getOrganizationUnit()
  {
    return subjectPart("OU");
  }

  public String getCountry()
  {
    return subjectPart("C");
  }

  public void setCommonName(String value)
  {
    settings.put("CN", value);
  }

  public void setOrganization(String value)
  {
    settings.put("O", value);
  }

  public void commit()
  {
    modified = false;
  }

  public String getSubstring(byte[] data, int offset)
  {
    try
    {
      return new String(data, offset, data.length - offset, charset);
    }
    catch (java.io.UnsupportedEncodingException e)
    {
      throw new AsnException(271, "Unsupported charset: " + charset);
    }
  }

  public void close()
  {
    keyInfo.releaseEntry();
  }

  /** The value of one attribute of the subject DN, or the one set for a new certificate. */
  private String subjectPart(String type)
  {
    String dn = keyInfo.getSubjectDn();
    for (String part : dn.split(","))
    {
      int eq = part.indexOf('=');
      if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(type))
        return part.substring(eq + 1).trim();
    }
    return lookupValue(type);
  }
}
