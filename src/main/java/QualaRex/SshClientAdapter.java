/*
 * Exposes a signup client (the private Client, an OfxSignupRequest subclass) as flat property
 * getters and setters, and relays its log, code, error and certificate callbacks to an optional
 * ResponseHandler4. Nearly every setter forwards to the client, its firewall object or one of
 * three CertificateHolder objects, and rethrows a checked CodedException wrapped in the unchecked
 * RsbRuntimeException. Fixed switch statements and if-chains turn the proxy type and certificate
 * store types into integer codes and back. Settings are applied first, then listAccounts runs the
 * client's signup, and the indexed account getters read the client's account list.
 */
package QualaRex;

/**
 * Serves as the client's LogWriter. The callback methods at the end forward to the listener only
 * when one is set, so events raised while no listener is set are dropped.
 */
public class SshClientAdapter implements LogWriter
{
  /**
   * Assigned only in the constructor and never replaced. Every property below reads or writes
   * through it.
   */
  private Client client = null;
  /**
   * May stay null; every forwarding callback checks it before use. setEventHandler can replace it
   * at any time, and only later callbacks see the new value.
   */
  private ResponseHandler4 listener = null;

  public SshClientAdapter()
  {
    // Delegates with a null listener, so callbacks are dropped until setEventHandler supplies one.
    this(null);
  }

  public SshClientAdapter(ResponseHandler4 listener)
  {
    // Assigned before the client is built, so any callback the client raises while the defaults
    // below are applied can already reach the listener.
    this.listener = listener;

    try
    {
      // Passes this adapter in. Client hands it to its superclass and keeps it as the owner that
      // receives certificate prompts.
      client = new Client(this);

      // Raised while the default values below are assigned, then cleared after the try block.
      client.initializing = true;
      client.setVerbose(false);
      // Host, port, user, date, request, filter, filter type, language and authorization all
      // default to empty strings. Only the label and the timeout get non-empty defaults.
      client.setHostname("");
      client.setPort("");
      client.setUserName("");
      client.setDateUp("");
      client.setRequestValue("");
      client.setFilterValue("");
      client.setFilterType("");
      client.setLanguage("");
      client.setAuthorization("");
      // The label default is the literal "102"; getLabel returns it until setLabel changes it.
      client.setLabel("102");
      client.setTimeout(60);
    }
    catch (CodedException e) {}

    // Runs after the try block, so the flag is cleared even when a default setter throws
    // CodedException. The empty catch discards that exception.
    client.initializing = false;
  }

  public void setEventHandler(ResponseHandler4 listener)
  {
    // Takes effect for the next callback. No earlier events are replayed.
    this.listener = listener;
  }

  public int getItemCount()
  {
    // Reads the size of the client's account list directly. getAccountCount, by contrast, asks
    // client.getAccountCount for its value.
    return client.getAccounts().size();
  }

  public String getAccountType(int index)
  {
    // Each indexed getter fetches the element at index, casts it to OfxAccountInfo2 and returns
    // one field. Valid indexes run from 0 to getItemCount()-1; any other index fails in elementAt.
    return ((OfxAccountInfo2)client.getAccounts().elementAt(index)).getAccountType();
  }

  public String getAggregate(int index)
  {
    // Returns the element's account header value.
    return ((OfxAccountInfo2)client.getAccounts().elementAt(index)).getAccountHeader();
  }

  public String getBankId(int index)
  {
    return ((OfxAccountInfo2)client.getAccounts().elementAt(index)).getBankId();
  }

  public String getBranchId(int index)
  {
    return ((OfxAccountInfo2)client.getAccounts().elementAt(index)).getBranchId();
  }

  public boolean isChecking(int index)
  {
    return ((OfxAccountInfo2)client.getAccounts().elementAt(index)).isChecking();
  }

  public String getDescription(int index)
  {
    return ((OfxAccountInfo2)client.getAccounts().elementAt(index)).getDescription();
  }

  public String getAccountId(int index)
  {
    // Reads the element's account number.
    return ((OfxAccountInfo2)client.getAccounts().elementAt(index)).getAccountNumber();
  }

  public boolean isTransferDestination(int index)
  {
    return ((OfxAccountInfo2)client.getAccounts().elementAt(index)).isTransferDest();
  }

  public boolean isTransferSource(int index)
  {
    return ((OfxAccountInfo2)client.getAccounts().elementAt(index)).isTransferSrc();
  }

  public String getAccountKey(int index)
  {
    return ((OfxAccountInfo2)client.getAccounts().elementAt(index)).getAccountKey();
  }

  public String getPhone(int index)
  {
    return ((OfxAccountInfo2)client.getAccounts().elementAt(index)).getPhone();
  }

  public String getServiceType(int index)
  {
    // Reads the element's category value.
    return ((OfxAccountInfo2)client.getAccounts().elementAt(index)).getCategory();
  }

  public String getStatus(int index)
  {
    // Reads the element's service status.
    return ((OfxAccountInfo2)client.getAccounts().elementAt(index)).getServiceStatus();
  }

  public boolean supportsDownload(int index)
  {
    // Reads the element's isSupportsTxDownload flag.
    return ((OfxAccountInfo2)client.getAccounts().elementAt(index)).isSupportsTxDownload();
  }

  public String getUsProductType(int index)
  {
    // Reads the element's product type.
    return ((OfxAccountInfo2)client.getAccounts().elementAt(index)).getProductType();
  }

  public String getFiUrl()
  {
    // Returns the client's hostname property. setFiUrl writes the same value.
    return client.getHostname();
  }

  public void setFiUrl(String value)
  {
    try
    {
      // A CodedException from the client is rethrown wrapped in RsbRuntimeException. Every setter
      // below follows this pattern, so callers only ever see unchecked exceptions.
      client.setHostname(value);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public String getFiOrganization()
  {
    // Backed by the client's port property, which holds a String here. setFiOrganization writes
    // the same property.
    return client.getPort();
  }

  public void setFiOrganization(String value)
  {
    try
    {
      client.setPort(value);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  /**
   * Gives the client a fresh FirewallSettings2. The firewall getters and setters below act on
   * client.firewall(), so values set before this call are not carried over to the new object.
   */
  public void resetFirewall()
  {
    try
    {
      // The getters and setters below call client.firewall() on every use and never cache it, so
      // they address the new object as soon as this returns.
      client.setFirewall(new FirewallSettings2());
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public int getProxyTypeCode()
  {
    // Returns the raw integer from the current firewall object. getProxyType maps it to a name.
    return client.firewall().getType();
  }

  public String getProxyType()
  {
    try
    {
      int code = getProxyTypeCode();
      // Codes 0 to 3 map to NONE, TUNNEL, SOCKS4 and SOCKS5. Any other code falls through to the
      // throw. For example, 7 produces a CodedException naming '7', which the catch wraps.
      switch (code)
      {
        case 0:
          return "NONE";
        case 1:
          return "TUNNEL";
        case 2:
          return "SOCKS4";
        case 3:
          return "SOCKS5";
      }
      throw new CodedException("The Enum value '" + code + "' is invalid.");
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public void setProxyTypeCode(int code)
  {
    try
    {
      // Stores the code with no range check here. A code outside 0 to 3 set this way makes
      // getProxyType throw later.
      client.firewall().setType(code);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public void setProxyType(String value)
  {
    try
    {
      // A null name is rejected with a CodedException, which the catch wraps like any other
      // failure.
      if (value == null)
        throw new CodedException("The Enum string value can't be null.");
      // Names match regardless of case, so "socks5" sets code 3. This chain is the inverse of
      // getProxyType's switch; the two must be changed together or a round trip stops returning
      // the same value.
      if (value.equalsIgnoreCase("NONE"))
      {
        setProxyTypeCode(0);
      }
      else if (value.equalsIgnoreCase("TUNNEL"))
      {
        setProxyTypeCode(1);
      }
      else if (value.equalsIgnoreCase("SOCKS4"))
      {
        setProxyTypeCode(2);
      }
      else if (value.equalsIgnoreCase("SOCKS5"))
      {
        setProxyTypeCode(3);
      }
      else
      {
        // Any unlisted name, including an empty string, ends here without changing the stored
        // code.
        throw new CodedException("The Enum string value '" + value + "' is invalid.");
      }
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public String getFirewallHost()
  {
    // Host, user, port and password are all read from whatever object client.firewall() returns at
    // the time of the call.
    return client.firewall().getHost();
  }

  public void setFirewallHost(String value)
  {
    try
    {
      client.firewall().setHost(value);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public String getFirewallUser()
  {
    return client.firewall().getUser();
  }

  public void setFirewallUser(String value)
  {
    try
    {
      client.firewall().setUser(value);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public int getFirewallPort()
  {
    // Returns an int, while the client's own port property holds a String.
    return client.firewall().getPort();
  }

  public void setFirewallPort(int port)
  {
    try
    {
      client.firewall().setPort(port);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public String getFirewallPassword()
  {
    // Returned as held by the firewall object. Nothing in this adapter masks or encodes it.
    return client.firewall().getPassword();
  }

  public void setFirewallPassword(String value)
  {
    try
    {
      client.firewall().setPassword(value);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public void disconnect()
  {
    try
    {
      // Only replaces the client-certificate holder with an empty CertificateHolder, dropping any
      // loaded certificate. It does not call release on the client; close does that.
      client.setKeyStore(new CertificateHolder());
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public String getUser()
  {
    // Reads the client's user name. setUser writes it.
    return client.getUserName();
  }

  public void setUser(String value)
  {
    try
    {
      client.setUserName(value);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public String getDateUp()
  {
    // Passes the client's date value through as a String. No parsing happens here.
    return client.getDateUp();
  }

  public void setDateUp(String value)
  {
    try
    {
      client.setDateUp(value);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public String getFiId()
  {
    // Backed by the client's request value.
    return client.getRequestValue();
  }

  public void setFiId(String value)
  {
    try
    {
      client.setRequestValue(value);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public String getPassword()
  {
    // Backed by the client's authorization value.
    return client.getAuthorization();
  }

  public void setPassword(String value)
  {
    try
    {
      client.setAuthorization(value);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public String getLabel()
  {
    return client.getLabel();
  }

  public void setLabel(String value)
  {
    try
    {
      client.setLabel(value);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public String getAppId()
  {
    // Backed by the client's filter value.
    return client.getFilterValue();
  }

  public void setAppId(String value)
  {
    try
    {
      client.setFilterValue(value);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public String getFormatVersion()
  {
    // Read-only here: this adapter has no setter for the format version.
    return client.getFormatVersion();
  }

  public String getAppVersion()
  {
    return client.getAppVersion();
  }

  public void setAppVersion(String value)
  {
    try
    {
      client.setAppVersion(value);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public String getFilterType()
  {
    // Reads the client's filter type, which the constructor sets to an empty string.
    return client.getFilterType();
  }

  public void setFilterType(String value)
  {
    try
    {
      client.setFilterType(value);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public String getLanguage()
  {
    // Reads the client's language value, which the constructor sets to an empty string.
    return client.getLanguage();
  }

  public void setLanguage(String value)
  {
    try
    {
      client.setLanguage(value);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public String getKeyStoreSubject()
  {
    // Key-store getters read whatever holder keyStore() returns now. loadKeyStore and disconnect
    // replace that holder, so later reads describe the new one.
    return client.keyStore().getSubjectName();
  }

  public byte[] getKeyStoreEncoded()
  {
    // Returns the array the holder gives back. This method clones nothing on the way out, unlike
    // the byte setters.
    return client.keyStore().getEncoded();
  }

  public void setKeyStoreBytes(byte[] bytes)
  {
    try
    {
      // The array is cloned before it is handed over, so later changes to the caller's array do
      // not reach the holder. A null array is passed on as null.
      client.keyStore().setKeyBytes(bytes != null ? bytes.clone() : null);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  /**
   * Only bytes offset through offset+length-1 are used. For example, offset 4 and length 10 take
   * bytes 4 to 13. Bounds handling is left to StringCodec2.subArray.
   */
  public void setKeyStoreBytes(byte[] bytes, int offset, int length)
  {
    try
    {
      client.keyStore().setKeyBytes(StringCodec2.subArray(bytes, offset, length));
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public void setKeyStoreText(String value)
  {
    try
    {
      // Encodes with String.getBytes(), which uses the platform default charset. A null value
      // throws NullPointerException, which is not a CodedException and so escapes without the
      // RsbRuntimeException wrapper.
      client.keyStore().setKeyBytes(value.getBytes());
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public String getKeyStoreIssuer()
  {
    return client.keyStore().getIssuerName();
  }

  public String getKeyStoreExtendedKeyUsage()
  {
    return client.keyStore().getExtendedKeyUsage();
  }

  public void setKeyStoreExtendedKeyUsage(String value)
  {
    try
    {
      // Sets the extended key usage on the current holder only. A later load or disconnect
      // installs a new holder, which does not keep this value.
      client.keyStore().setExtendedKeyUsage(value);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public String getKeyStoreSshFingerprint()
  {
    return client.keyStore().getSshFingerprint();
  }

  public String getKeyStoreSerialNumber()
  {
    return client.keyStore().getSerialNumber();
  }

  public String getKeyStoreKeyPassword()
  {
    // Returns the key password stored in the current holder, which is distinct from the store
    // password read by getKeyStorePassword.
    return client.keyStore().getKeyPassword();
  }

  public void setKeyStoreKeyPassword(String value)
  {
    try
    {
      client.keyStore().setKeyPassword(value);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public String getKeyStorePrivateKeyAuto()
  {
    // The auto export and getPrivateKeyString are two separate holder methods. This adapter passes
    // each result through unchanged.
    return client.keyStore().exportPrivateKeyAuto();
  }

  public boolean keyStoreHasPrivateKey()
  {
    // Asks the holder directly, so the answer changes as soon as a new holder is loaded.
    return client.keyStore().hasPrivateKey();
  }

  public String getKeyStorePrivateKeyString()
  {
    return client.keyStore().getPrivateKeyString();
  }

  public String getKeyStorePublicKeyAuto()
  {
    return client.keyStore().exportPublicKeyAuto();
  }

  public String getKeyStoreKeyAlgorithm()
  {
    return client.keyStore().getKeyAlgorithm();
  }

  public void setKeyStoreSerialNumber(String value)
  {
    try
    {
      client.keyStore().setSerialNumber(value);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public int getKeyStoreVersion()
  {
    // Returns the holder's version as an int; no mapping is applied here.
    return client.keyStore().getVersion();
  }

  public String getKeyStoreThumbprint()
  {
    return client.keyStore().getThumbprint();
  }

  public String getKeyStoreFingerprint()
  {
    return client.keyStore().getFingerprint();
  }

  public byte[] getKeyStoreCertBytes()
  {
    return client.keyStore().getCertBytes();
  }

  public void setKeyStoreCertBytes(byte[] bytes)
  {
    try
    {
      // Cloned the same way as in setKeyStoreBytes, so the holder never shares the caller's array.
      client.keyStore().setCertBytes(bytes != null ? bytes.clone() : null);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public void setKeyStoreCertBytes(byte[] bytes, int offset, int length)
  {
    try
    {
      // Same offset and length rule as the ranged key-bytes setter: bytes offset to
      // offset+length-1, with bounds left to subArray.
      client.keyStore().setCertBytes(StringCodec2.subArray(bytes, offset, length));
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public void setKeyStoreCertText(String value)
  {
    try
    {
      // Same charset and null behaviour as setKeyStoreText.
      client.keyStore().setCertBytes(value.getBytes());
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public String getKeyStorePassword()
  {
    return client.keyStore().getPassword();
  }

  public void setKeyStorePassword(String value)
  {
    try
    {
      client.keyStore().setPassword(value);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public int getKeyStoreTypeCode()
  {
    // Returns the raw store-type code. getKeyStoreTypeName maps it to a name.
    return client.keyStore().getStoreType();
  }

  public String getKeyStoreTypeName()
  {
    try
    {
      int code = getKeyStoreTypeCode();
      // Codes 0 to 17 map to fixed names. The FILE and BLOB pairs are not always adjacent: 10 is
      // SSHPUBLIC_KEY_BLOB while 13 is SSHPUBLIC_KEY_FILE, so a code cannot be worked out by
      // arithmetic from its partner.
      switch (code)
      {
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
      }
      // Codes below 0 or above 17 end here, and the catch wraps the exception.
      throw new CodedException("The Enum value '" + code + "' is invalid.");
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public void setKeyStoreTypeCode(int code)
  {
    try
    {
      // Stored with no range check here. A code outside 0 to 17 set this way makes
      // getKeyStoreTypeName throw later.
      client.keyStore().setStoreType(code);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public void setKeyStoreTypeName(String value)
  {
    try
    {
      // A null name is rejected before any comparison, so equalsIgnoreCase is never called on
      // null.
      if (value == null)
        throw new CodedException("The Enum string value can't be null.");
      // Names match regardless of case. This table is the inverse of the switch above, and the
      // same table appears for the public-key and private-key holders. Six places must change
      // together.
      if (value.equalsIgnoreCase("USER"))
      {
        setKeyStoreTypeCode(0);
      }
      else if (value.equalsIgnoreCase("MACHINE"))
      {
        setKeyStoreTypeCode(1);
      }
      else if (value.equalsIgnoreCase("PFXFILE"))
      {
        setKeyStoreTypeCode(2);
      }
      else if (value.equalsIgnoreCase("PFXBLOB"))
      {
        setKeyStoreTypeCode(3);
      }
      else if (value.equalsIgnoreCase("JKSFILE"))
      {
        setKeyStoreTypeCode(4);
      }
      else if (value.equalsIgnoreCase("JKSBLOB"))
      {
        setKeyStoreTypeCode(5);
      }
      else if (value.equalsIgnoreCase("PEMKEY_FILE"))
      {
        setKeyStoreTypeCode(6);
      }
      else if (value.equalsIgnoreCase("PEMKEY_BLOB"))
      {
        setKeyStoreTypeCode(7);
      }
      else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
      {
        setKeyStoreTypeCode(8);
      }
      else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
      {
        setKeyStoreTypeCode(9);
      }
      else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
      {
        setKeyStoreTypeCode(10);
      }
      else if (value.equalsIgnoreCase("P7BFILE"))
      {
        setKeyStoreTypeCode(11);
      }
      else if (value.equalsIgnoreCase("P7BBLOB"))
      {
        setKeyStoreTypeCode(12);
      }
      else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
      {
        setKeyStoreTypeCode(13);
      }
      else if (value.equalsIgnoreCase("PPKFILE"))
      {
        setKeyStoreTypeCode(14);
      }
      else if (value.equalsIgnoreCase("PPKBLOB"))
      {
        setKeyStoreTypeCode(15);
      }
      else if (value.equalsIgnoreCase("XMLFILE"))
      {
        setKeyStoreTypeCode(16);
      }
      else if (value.equalsIgnoreCase("XMLBLOB"))
      {
        setKeyStoreTypeCode(17);
      }
      else
      {
        // An unknown name leaves the stored code unchanged.
        throw new CodedException("The Enum string value '" + value + "' is invalid.");
      }
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public String getKeyStoreFriendlyName()
  {
    // There is no alias getter; the friendly name is read instead, and setKeyStoreAlias writes the
    // alias.
    return client.keyStore().getFriendlyName();
  }

  public void setKeyStoreAlias(String value)
  {
    try
    {
      client.keyStore().setAlias(value);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public String getKeyStoreSubjectAltNames()
  {
    return client.keyStore().getSubjectAltNames();
  }

  public String getKeyStoreValidFrom()
  {
    return client.keyStore().getValidFrom();
  }

  public String getKeyStoreValidTo()
  {
    return client.keyStore().getValidTo();
  }

  public String getKeyStoreKeyUsageText()
  {
    // getKeyStoreKeyUsageText and getKeyStoreKeyUsageBits expose the key usage as text and as an
    // int bit set. Both read the same holder.
    return client.keyStore().getKeyUsageText();
  }

  public void setKeyStoreKeyUsage(String value)
  {
    try
    {
      client.keyStore().setKeyUsage(value);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public int getKeyStoreKeyUsageBits()
  {
    return client.keyStore().getKeyUsageBits();
  }

  public void setKeyStoreKeyUsageBits(int bits)
  {
    try
    {
      // The bits are passed to the holder unchanged, with no masking or validation in this
      // adapter.
      client.keyStore().setKeyUsageBits(bits);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public String getKeyStoreSignatureAlgorithm()
  {
    return client.keyStore().getSignatureAlgorithm();
  }

  public void resetPublicKey()
  {
    try
    {
      // Installs an empty accepted-certificate holder. certificateReceived reads this holder on
      // every call, so the change applies from the next certificate check on.
      client.setPublicKey(new CertificateHolder());
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public void setPublicKeyText(String value)
  {
    try
    {
      // Builds a new holder from the text and replaces the previous one rather than updating it.
      client.setPublicKey(new CertificateHolder(value));
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public void loadPublicKey(byte[] bytes)
  {
    try
    {
      // Cloned before construction, so the new holder never shares the caller's array.
      client.setPublicKey(new CertificateHolder(bytes != null ? bytes.clone() : null));
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public void loadPublicKey(int storeType, String file, String password, String keyPassword)
  {
    try
    {
      // The loadPublicKey overloads differ in whether the store comes as a file path or as bytes,
      // and whether the last argument is a string or key bytes. storeType goes straight to the
      // CertificateHolder constructor.
      client.setPublicKey(new CertificateHolder(storeType, file, password, keyPassword));
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public void loadPublicKey(int storeType, String file, String password, byte[] keyBytes)
  {
    try
    {
      // Only the key bytes are cloned; the file path and password strings are passed as given.
      client.setPublicKey(new CertificateHolder(storeType, file, password, keyBytes != null ? keyBytes.clone() : null));
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public void loadPublicKey(int storeType, byte[] fileBytes, String alias, String password)
  {
    try
    {
      // The argument order differs from the file-path overloads: with store bytes the third
      // argument is an alias, not a password.
      client.setPublicKey(new CertificateHolder(storeType, fileBytes != null ? fileBytes.clone() : null, alias, password));
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public void loadPublicKey(int storeType, byte[] fileBytes, String alias, byte[] keyBytes)
  {
    try
    {
      // Both arrays are cloned independently; either may be null.
      client.setPublicKey(new CertificateHolder(storeType, fileBytes != null ? fileBytes.clone() : null, alias, keyBytes != null ? keyBytes.clone() : null));
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public String getPublicKeySubject()
  {
    // Public-key getters read acceptedCertificate through publicKey(). The setters in this group
    // change fields of that same holder in place and do not replace it.
    return client.publicKey().getSubjectName();
  }

  public byte[] getPublicKeyEncoded()
  {
    return client.publicKey().getEncoded();
  }

  public void setPublicKeyBytes(byte[] bytes)
  {
    try
    {
      // Cloned like the key-store setter; null passes through as null.
      client.publicKey().setKeyBytes(bytes != null ? bytes.clone() : null);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public void setPublicKeyBytes(byte[] bytes, int offset, int length)
  {
    try
    {
      // Bytes offset to offset+length-1 are used; bounds handling is left to
      // StringCodec2.subArray.
      client.publicKey().setKeyBytes(StringCodec2.subArray(bytes, offset, length));
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public void setPublicKeyKeyText(String value)
  {
    try
    {
      // Default-charset encoding; a null value throws NullPointerException without the usual
      // wrapper.
      client.publicKey().setKeyBytes(value.getBytes());
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public String getPublicKeyIssuer()
  {
    return client.publicKey().getIssuerName();
  }

  public String getPublicKeyExtendedKeyUsage()
  {
    return client.publicKey().getExtendedKeyUsage();
  }

  public void setPublicKeyExtendedKeyUsage(String value)
  {
    try
    {
      client.publicKey().setExtendedKeyUsage(value);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public String getPublicKeySshFingerprint()
  {
    return client.publicKey().getSshFingerprint();
  }

  public String getPublicKeySerialNumber()
  {
    return client.publicKey().getSerialNumber();
  }

  public String getPublicKeyKeyPassword()
  {
    return client.publicKey().getKeyPassword();
  }

  public void setPublicKeyKeyPassword(String value)
  {
    try
    {
      client.publicKey().setKeyPassword(value);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public String getPublicKeyPrivateKeyAuto()
  {
    // Returns whatever the accepted-certificate holder exports. Its result is empty or not
    // depending on what that holder was loaded with.
    return client.publicKey().exportPrivateKeyAuto();
  }

  public boolean publicKeyHasPrivateKey()
  {
    return client.publicKey().hasPrivateKey();
  }

  public String getPublicKeyPrivateKeyString()
  {
    return client.publicKey().getPrivateKeyString();
  }

  public String getPublicKeyPublicKeyAuto()
  {
    return client.publicKey().exportPublicKeyAuto();
  }

  public String getPublicKeyKeyAlgorithm()
  {
    return client.publicKey().getKeyAlgorithm();
  }

  public void setPublicKeySerialNumber(String value)
  {
    try
    {
      client.publicKey().setSerialNumber(value);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public int getPublicKeyVersion()
  {
    return client.publicKey().getVersion();
  }

  public String getPublicKeyThumbprint()
  {
    return client.publicKey().getThumbprint();
  }

  public String getPublicKeyFingerprint()
  {
    return client.publicKey().getFingerprint();
  }

  public byte[] getPublicKeyCertBytes()
  {
    return client.publicKey().getCertBytes();
  }

  public void setPublicKeyCertBytes(byte[] bytes)
  {
    try
    {
      // Cloned before storing, so later changes to the caller's array do not reach the holder.
      client.publicKey().setCertBytes(bytes != null ? bytes.clone() : null);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public void setPublicKeyCertBytes(byte[] bytes, int offset, int length)
  {
    try
    {
      // Same ranged copy through StringCodec2.subArray as the other ranged setters.
      client.publicKey().setCertBytes(StringCodec2.subArray(bytes, offset, length));
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public void setPublicKeyCertText(String value)
  {
    try
    {
      // Same default-charset and null behaviour as the other text setters.
      client.publicKey().setCertBytes(value.getBytes());
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public String getPublicKeyPassword()
  {
    return client.publicKey().getPassword();
  }

  public void setPublicKeyPassword(String value)
  {
    try
    {
      client.publicKey().setPassword(value);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public int getPublicKeyStoreTypeCode()
  {
    return client.publicKey().getStoreType();
  }

  public String getPublicKeyStoreTypeName()
  {
    try
    {
      // Uses the same 0 to 17 table as the key-store and private-key versions.
      int code = getPublicKeyStoreTypeCode();
      switch (code)
      {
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
      }
      // Out-of-range codes reach this throw and come back to the caller wrapped.
      throw new CodedException("The Enum value '" + code + "' is invalid.");
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public void setPublicKeyStoreTypeCode(int code)
  {
    try
    {
      // No range check here; an invalid code only surfaces when the name getter is called.
      client.publicKey().setStoreType(code);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public void setPublicKeyStoreTypeName(String value)
  {
    try
    {
      // Null is rejected before the chain, as in the other name setters.
      if (value == null)
        throw new CodedException("The Enum string value can't be null.");
      // The inverse of the switch above, matched regardless of case. Keep it in step with the
      // other five copies of the table.
      if (value.equalsIgnoreCase("USER"))
      {
        setPublicKeyStoreTypeCode(0);
      }
      else if (value.equalsIgnoreCase("MACHINE"))
      {
        setPublicKeyStoreTypeCode(1);
      }
      else if (value.equalsIgnoreCase("PFXFILE"))
      {
        setPublicKeyStoreTypeCode(2);
      }
      else if (value.equalsIgnoreCase("PFXBLOB"))
      {
        setPublicKeyStoreTypeCode(3);
      }
      else if (value.equalsIgnoreCase("JKSFILE"))
      {
        setPublicKeyStoreTypeCode(4);
      }
      else if (value.equalsIgnoreCase("JKSBLOB"))
      {
        setPublicKeyStoreTypeCode(5);
      }
      else if (value.equalsIgnoreCase("PEMKEY_FILE"))
      {
        setPublicKeyStoreTypeCode(6);
      }
      else if (value.equalsIgnoreCase("PEMKEY_BLOB"))
      {
        setPublicKeyStoreTypeCode(7);
      }
      else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
      {
        setPublicKeyStoreTypeCode(8);
      }
      else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
      {
        setPublicKeyStoreTypeCode(9);
      }
      else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
      {
        setPublicKeyStoreTypeCode(10);
      }
      else if (value.equalsIgnoreCase("P7BFILE"))
      {
        setPublicKeyStoreTypeCode(11);
      }
      else if (value.equalsIgnoreCase("P7BBLOB"))
      {
        setPublicKeyStoreTypeCode(12);
      }
      else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
      {
        setPublicKeyStoreTypeCode(13);
      }
      else if (value.equalsIgnoreCase("PPKFILE"))
      {
        setPublicKeyStoreTypeCode(14);
      }
      else if (value.equalsIgnoreCase("PPKBLOB"))
      {
        setPublicKeyStoreTypeCode(15);
      }
      else if (value.equalsIgnoreCase("XMLFILE"))
      {
        setPublicKeyStoreTypeCode(16);
      }
      else if (value.equalsIgnoreCase("XMLBLOB"))
      {
        setPublicKeyStoreTypeCode(17);
      }
      else
      {
        // An unknown name leaves the stored code unchanged.
        throw new CodedException("The Enum string value '" + value + "' is invalid.");
      }
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public String getPublicKeyFriendlyName()
  {
    return client.publicKey().getFriendlyName();
  }

  public void setPublicKeyAlias(String value)
  {
    try
    {
      // Sets the alias on the existing accepted-certificate holder; there is no matching getter.
      client.publicKey().setAlias(value);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public String getPublicKeySubjectAltNames()
  {
    return client.publicKey().getSubjectAltNames();
  }

  public String getPublicKeyValidFrom()
  {
    return client.publicKey().getValidFrom();
  }

  public String getPublicKeyValidTo()
  {
    return client.publicKey().getValidTo();
  }

  public String getPublicKeyKeyUsageText()
  {
    // Text and bits forms of the key usage both come from the same holder.
    return client.publicKey().getKeyUsageText();
  }

  public void setPublicKeyKeyUsage(String value)
  {
    try
    {
      client.publicKey().setKeyUsage(value);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public int getPublicKeyKeyUsageBits()
  {
    return client.publicKey().getKeyUsageBits();
  }

  public void setPublicKeyKeyUsageBits(int bits)
  {
    try
    {
      // The bits are passed on unchanged, with no validation in this adapter.
      client.publicKey().setKeyUsageBits(bits);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public String getPublicKeySignatureAlgorithm()
  {
    return client.publicKey().getSignatureAlgorithm();
  }

  public String getPrivateKeySubject()
  {
    // Every call in this group goes through privateKey(), which rebuilds its holder whenever the
    // client returns a different server-certificate array. Changes made through the setters below
    // last only until that happens.
    return client.privateKey().getSubjectName();
  }

  public byte[] getPrivateKeyEncoded()
  {
    // With no server certificate yet, this reads an empty holder built by privateKey(), never
    // null.
    return client.privateKey().getEncoded();
  }

  public void setPrivateKeyBytes(byte[] bytes)
  {
    try
    {
      // Edits the cached holder in place. A new array from getServerCertificateBytes discards
      // these bytes on the next access.
      client.privateKey().setKeyBytes(bytes != null ? bytes.clone() : null);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public void setPrivateKeyBytes(byte[] bytes, int offset, int length)
  {
    try
    {
      // Bytes offset to offset+length-1 are copied through StringCodec2.subArray into the cached
      // holder.
      client.privateKey().setKeyBytes(StringCodec2.subArray(bytes, offset, length));
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public void setPrivateKeyText(String value)
  {
    try
    {
      // Default-charset encoding; a null value throws NullPointerException, which is not wrapped.
      client.privateKey().setKeyBytes(value.getBytes());
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public String getPrivateKeyIssuer()
  {
    return client.privateKey().getIssuerName();
  }

  public String getPrivateKeyExtendedKeyUsage()
  {
    return client.privateKey().getExtendedKeyUsage();
  }

  public void setPrivateKeyExtendedKeyUsage(String value)
  {
    try
    {
      client.privateKey().setExtendedKeyUsage(value);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public String getPrivateKeySshFingerprint()
  {
    return client.privateKey().getSshFingerprint();
  }

  public String getPrivateKeySerialNumber()
  {
    return client.privateKey().getSerialNumber();
  }

  public String getPrivateKeyKeyPassword()
  {
    return client.privateKey().getKeyPassword();
  }

  public void setPrivateKeyKeyPassword(String value)
  {
    try
    {
      client.privateKey().setKeyPassword(value);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public String getPrivateKeyPrivateKeyAuto()
  {
    return client.privateKey().exportPrivateKeyAuto();
  }

  public boolean privateKeyHasPrivateKey()
  {
    // Answered by the holder built from the latest server-certificate array.
    return client.privateKey().hasPrivateKey();
  }

  public String getPrivateKeyPrivateKeyString()
  {
    return client.privateKey().getPrivateKeyString();
  }

  public String getPrivateKeyPublicKeyAuto()
  {
    return client.privateKey().exportPublicKeyAuto();
  }

  public String getPrivateKeyKeyAlgorithm()
  {
    return client.privateKey().getKeyAlgorithm();
  }

  public void setPrivateKeySerialNumber(String value)
  {
    try
    {
      client.privateKey().setSerialNumber(value);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public int getPrivateKeyVersion()
  {
    return client.privateKey().getVersion();
  }

  public String getPrivateKeyThumbprint()
  {
    return client.privateKey().getThumbprint();
  }

  public String getPrivateKeyFingerprint()
  {
    return client.privateKey().getFingerprint();
  }

  public byte[] getPrivateKeyCertBytes()
  {
    return client.privateKey().getCertBytes();
  }

  public void setPrivateKeyCertBytes(byte[] bytes)
  {
    try
    {
      // Cloned before storing; the change lasts only while the server-certificate array stays the
      // same object.
      client.privateKey().setCertBytes(bytes != null ? bytes.clone() : null);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public void setPrivateKeyCertBytes(byte[] bytes, int offset, int length)
  {
    try
    {
      // Same ranged copy as the other ranged setters, applied to the cached holder.
      client.privateKey().setCertBytes(StringCodec2.subArray(bytes, offset, length));
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public void setPrivateKeyCertText(String value)
  {
    try
    {
      // Same charset and null behaviour as the other text setters.
      client.privateKey().setCertBytes(value.getBytes());
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public String getPrivateKeyPassword()
  {
    return client.privateKey().getPassword();
  }

  public void setPrivateKeyPassword(String value)
  {
    try
    {
      client.privateKey().setPassword(value);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public int getPrivateKeyStoreTypeCode()
  {
    return client.privateKey().getStoreType();
  }

  public String getPrivateKeyStoreTypeName()
  {
    try
    {
      // Same 0 to 17 mapping as the other two store-type name getters.
      int code = getPrivateKeyStoreTypeCode();
      switch (code)
      {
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
      }
      // Reached for any code outside 0 to 17.
      throw new CodedException("The Enum value '" + code + "' is invalid.");
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public void setPrivateKeyStoreTypeCode(int code)
  {
    try
    {
      // Stored without a range check, and lost like the other private-key setters when
      // privateKey() rebuilds its holder.
      client.privateKey().setStoreType(code);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public void setPrivateKeyStoreTypeName(String value)
  {
    try
    {
      // Null is rejected before the chain.
      if (value == null)
        throw new CodedException("The Enum string value can't be null.");
      // The inverse of the switch above, matched regardless of case. It is the sixth copy of the
      // table.
      if (value.equalsIgnoreCase("USER"))
      {
        setPrivateKeyStoreTypeCode(0);
      }
      else if (value.equalsIgnoreCase("MACHINE"))
      {
        setPrivateKeyStoreTypeCode(1);
      }
      else if (value.equalsIgnoreCase("PFXFILE"))
      {
        setPrivateKeyStoreTypeCode(2);
      }
      else if (value.equalsIgnoreCase("PFXBLOB"))
      {
        setPrivateKeyStoreTypeCode(3);
      }
      else if (value.equalsIgnoreCase("JKSFILE"))
      {
        setPrivateKeyStoreTypeCode(4);
      }
      else if (value.equalsIgnoreCase("JKSBLOB"))
      {
        setPrivateKeyStoreTypeCode(5);
      }
      else if (value.equalsIgnoreCase("PEMKEY_FILE"))
      {
        setPrivateKeyStoreTypeCode(6);
      }
      else if (value.equalsIgnoreCase("PEMKEY_BLOB"))
      {
        setPrivateKeyStoreTypeCode(7);
      }
      else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
      {
        setPrivateKeyStoreTypeCode(8);
      }
      else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
      {
        setPrivateKeyStoreTypeCode(9);
      }
      else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
      {
        setPrivateKeyStoreTypeCode(10);
      }
      else if (value.equalsIgnoreCase("P7BFILE"))
      {
        setPrivateKeyStoreTypeCode(11);
      }
      else if (value.equalsIgnoreCase("P7BBLOB"))
      {
        setPrivateKeyStoreTypeCode(12);
      }
      else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
      {
        setPrivateKeyStoreTypeCode(13);
      }
      else if (value.equalsIgnoreCase("PPKFILE"))
      {
        setPrivateKeyStoreTypeCode(14);
      }
      else if (value.equalsIgnoreCase("PPKBLOB"))
      {
        setPrivateKeyStoreTypeCode(15);
      }
      else if (value.equalsIgnoreCase("XMLFILE"))
      {
        setPrivateKeyStoreTypeCode(16);
      }
      else if (value.equalsIgnoreCase("XMLBLOB"))
      {
        setPrivateKeyStoreTypeCode(17);
      }
      else
      {
        // An unknown name leaves the stored code unchanged.
        throw new CodedException("The Enum string value '" + value + "' is invalid.");
      }
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public String getPrivateKeyFriendlyName()
  {
    return client.privateKey().getFriendlyName();
  }

  public void setPrivateKeyAlias(String value)
  {
    try
    {
      // Sets the alias on the cached holder; there is no matching getter.
      client.privateKey().setAlias(value);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public String getPrivateKeySubjectAltNames()
  {
    return client.privateKey().getSubjectAltNames();
  }

  public String getPrivateKeyValidFrom()
  {
    return client.privateKey().getValidFrom();
  }

  public String getPrivateKeyValidTo()
  {
    return client.privateKey().getValidTo();
  }

  public String getPrivateKeyKeyUsageText()
  {
    // Text and bits forms of the key usage come from the same cached holder.
    return client.privateKey().getKeyUsageText();
  }

  public void setPrivateKeyKeyUsage(String value)
  {
    try
    {
      client.privateKey().setKeyUsage(value);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public int getPrivateKeyKeyUsageBits()
  {
    return client.privateKey().getKeyUsageBits();
  }

  public void setPrivateKeyKeyUsageBits(int bits)
  {
    try
    {
      // The bits are passed on unchanged, with no validation in this adapter.
      client.privateKey().setKeyUsageBits(bits);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public String getPrivateKeySignatureAlgorithm()
  {
    return client.privateKey().getSignatureAlgorithm();
  }

  public void loadKeyStore(byte[] bytes)
  {
    try
    {
      // Replaces the client-certificate holder rather than updating it. Values set through the
      // key-store setters on the old holder are not carried over.
      client.setKeyStore(new CertificateHolder(bytes != null ? bytes.clone() : null));
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public void loadKeyStoreText(String value)
  {
    try
    {
      // Builds the replacement holder from the given text.
      client.setKeyStore(new CertificateHolder(value));
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public void loadKeyStore(int storeType, String file, String password, String keyPassword)
  {
    try
    {
      // The file path and both passwords go to CertificateHolder as given; storeType goes through
      // unchanged.
      client.setKeyStore(new CertificateHolder(storeType, file, password, keyPassword));
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public void loadKeyStore(int storeType, String file, String password, byte[] keyBytes)
  {
    try
    {
      // Only the key bytes are cloned.
      client.setKeyStore(new CertificateHolder(storeType, file, password, keyBytes != null ? keyBytes.clone() : null));
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public void loadKeyStore(int storeType, byte[] fileBytes, String alias, String password)
  {
    try
    {
      // With store bytes the third argument is an alias, not a password, unlike the file-path
      // overloads.
      client.setKeyStore(new CertificateHolder(storeType, fileBytes != null ? fileBytes.clone() : null, alias, password));
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public void loadKeyStore(int storeType, byte[] fileBytes, String alias, byte[] keyBytes)
  {
    try
    {
      // Both arrays are cloned independently before the holder is built.
      client.setKeyStore(new CertificateHolder(storeType, fileBytes != null ? fileBytes.clone() : null, alias, keyBytes != null ? keyBytes.clone() : null));
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public int getAccountCount()
  {
    // Delegates to the client's own count, whereas getItemCount measures the account list
    // directly.
    return client.getAccountCount();
  }

  public void setTimeout(int seconds)
  {
    try
    {
      // Passes the value straight to the client; the constructor default is 60.
      client.setTimeout(seconds);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public String config(String value)
  {
    try
    {
      // Passes the string to client.resolve and returns its result, wrapping a CodedException like
      // the setters.
      return client.resolve(value);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public void listAccounts()
  {
    try
    {
      // Runs the client's signup. The indexed account getters read client.getAccounts()
      // afterwards.
      client.signup();
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public void loadResponse(String value)
  {
    try
    {
      // Only sets the client's account filter to value; nothing is parsed in this method.
      client.setAccountFilter(value);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public void prepare()
  {
    try
    {
      // Delegates to the client's prepare step; a CodedException comes back wrapped.
      client.prepare();
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public void writeToFile(String value)
  {
    try
    {
      // Only sets the client's request path; this method does not write anything itself.
      client.setRequestPath(value);
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public void close()
  {
    try
    {
      // The null check lets close run even if the client was never assigned. The field is not
      // cleared, so calling close again calls release again.
      if (client != null)
        client.release();
    }
    catch (CodedException e)
    {
      throw new RsbRuntimeException(e);
    }
  }

  public void logEntry(String source, int level, String message)
  {
    // Forwarded as onSection with the same three arguments.
    if (listener != null)
      listener.onSection(source, level, message);
  }

  public void logCode(int code, String message)
  {
    // Forwarded as onValue with the code and message unchanged.
    if (listener != null)
      listener.onValue(code, message);
  }

  public void onKeyPrompt(byte[] keyBytes, String keyName, String prompt, String hint, boolean[] accepted)
  {
    // The accepted array is passed by reference, so a listener that sets accepted[0] changes the
    // result the caller sees. certificateReceived may already have set it to true before this
    // call.
    if (listener != null)
      listener.onBinary(keyBytes, keyName, prompt, hint, accepted);
  }

  public void onError(String message)
  {
    // Forwarded as onText; dropped when no listener is set.
    if (listener != null)
      listener.onText(message);
  }

  /**
   * The signup request with the certificates the adapter keeps for it: the client certificate
   * (keyStore) sent to a server that asks for one, a server certificate to accept (publicKey)
   * though no trusted authority signed it, and the certificate the server presented in the last
   * exchange (privateKey). The server's certificate is decided on as the adapter's key prompt.
   */
  private static class Client extends OfxSignupRequest
  {
    /**
     * Starts as an empty holder, so keyStore() returns a usable object before any load. It is
     * replaced only through setKeyStore.
     */
    private CertificateHolder clientCertificate = new CertificateHolder();
    /**
     * Read on every certificateReceived call; its encoded bytes decide whether a certificate is
     * accepted without asking.
     */
    private CertificateHolder acceptedCertificate = new CertificateHolder();
    /**
     * Built lazily by privateKey(); null only until the first call.
     */
    private CertificateHolder serverCertificate = null;
    /**
     * The array serverCertificate was built from. It is compared by reference to notice a new
     * server certificate.
     */
    private byte[] serverCertificateBytes = null;
    /**
     * Receives onKeyPrompt for each certificate passed to certificateReceived.
     */
    private final SshClientAdapter owner;

    Client(SshClientAdapter owner)
    {
      // The adapter is passed for both superclass constructor arguments.
      super(owner, owner);
      this.owner = owner;
    }

    CertificateHolder keyStore()
    {
      return clientCertificate;
    }

    void setKeyStore(CertificateHolder holder)
    {
      clientCertificate = holder;
    }

    CertificateHolder publicKey()
    {
      return acceptedCertificate;
    }

    void setPublicKey(CertificateHolder holder)
    {
      acceptedCertificate = holder;
    }

    CertificateHolder privateKey()
    {
      // The comparison is by reference, not by content. The holder is rebuilt whenever a different
      // array object comes back, even with equal bytes, and kept while the same object returns.
      // Example: on the first call with null, the cache is null, so an empty holder is built; a
      // later null reuses it, while a new array rebuilds it.
      byte[] der = getServerCertificateBytes();
      if (serverCertificate == null || der != serverCertificateBytes)
      {
        serverCertificateBytes = der;
        // A null array gives an empty holder, so privateKey() never returns null.
        serverCertificate = der == null ? new CertificateHolder() : new CertificateHolder(der);
      }
      return serverCertificate;
    }

    protected void certificateReceived(byte[] certificate, String subject, String issuer, String status, boolean[] accept)
    {
      // Automatic acceptance needs a non-empty stored encoding equal byte for byte to the
      // presented certificate. The null and length checks stop an empty holder from matching:
      // Arrays.equals alone would treat two nulls as equal.
      byte[] acceptedBytes = acceptedCertificate.getEncoded();
      // This only ever sets accept[0] to true. It never clears a value already in the array.
      if (acceptedBytes != null && acceptedBytes.length > 0 && java.util.Arrays.equals(acceptedBytes, certificate))
        accept[0] = true;
      // The prompt runs whether or not the certificate matched, so the listener sees every
      // certificate and can change accept[0] either way. With no listener the match result stands.
      // subject, issuer and status arrive as keyName, prompt and hint.
      owner.onKeyPrompt(certificate, subject, issuer, status, accept);
    }
  }
}
