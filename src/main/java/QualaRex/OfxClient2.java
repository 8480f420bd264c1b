/*
 * Exposes an OFX transfer engine through flat getters, setters and actions that forward to one
 * OfxEngine, which the constructor creates. Values land in one of four places: on the engine
 * itself, on its firewall settings, on three certificate holders reached through getCertHolder,
 * getKeyHolder and getServerCertHolder, or on transfer records. Transfer records are reached by
 * index or through the current getTransfer() record. Integer codes for proxy, store and account
 * types come with name methods that translate both ways through fixed tables. Engine-backed
 * setters and actions rethrow CodedException as RsbRuntimeException, and the on-methods at the end
 * relay events to an optional listener.
 */
package QualaRex;

/**
 * These methods throw RsbRuntimeException without declaring it, so it must be unchecked. Engine
 * failures therefore reach OfxClientApi callers as runtime exceptions they may catch or let pass.
 */
public class OfxClient2
   implements OfxClientApi
{
// Fields
   private OfxEngine engine = null;

   /**
    * Receiver of relayed engine events; null means events are dropped, because each on-method
    * tests it before forwarding. It is given at construction and can be replaced later through
    * setListener.
    */
   private OfxEventListener listener = null;

// Methods
   // Initialization
   public OfxClient2()
   {
      // Delegates with no listener, so the on-methods drop events until setListener supplies one.
      // The cast only makes the target parameter type explicit for the null argument.
      this((OfxEventListener) null);
   }

   public OfxClient2(OfxEventListener listener)
   {
   // Initialize
      this.listener = listener;

      // All defaults are written inside one try, so a CodedException from any engine setter stops
      // the remaining defaults without escaping the constructor.
      try
      {
         // The client is passed for both constructor arguments, so the engine receives two
         // references back to this object; the role each one plays is decided inside OfxEngine.
         engine = new OfxEngine(this, this);
         // The flag stays raised while the defaults below are written and is lowered after the try
         // block. How the engine reacts to it is decided inside OfxEngine.
         engine.initializing = true;

      // Load properties
         engine.setVerbose(false);
         // Besides verbose set to false, the text settings start as empty strings; the OFX version
         // and the timeout below are the only non-empty defaults.
         engine.setFiUrl("");
         engine.setUser("");
         engine.setFiId("");
         engine.setFiOrgName("");
         engine.setAppId("");
         engine.setAppVersion("");
         engine.setClientUid("");
         engine.setLanguage("");
         // The OFX version starts as the string "102"; getKeyAlias returns it until setKeyAlias
         // replaces it.
         engine.setOfxVersion("102");
         // The timeout starts at 60, the value getTimeoutSeconds returns until setTimeoutSeconds
         // changes it.
         engine.setTimeout(60);
      }
      catch (CodedException ce) { }

      // Runs after the try whether or not a default setter threw. If one setter fails, the
      // settings after it keep whatever the engine started with, but the flag is still lowered.
      engine.initializing = false;
   }

   /**
    * Swaps the listener used by the on-methods; passing null turns relaying off for later events.
    */
   public void setListener(OfxEventListener listener)
   {
      this.listener = listener;
   }

   /**
    * Reads the engine's FI URL, the value setProxyServer writes; it is an empty string after
    * construction.
    */
   public String getProxyServer()
   {
      return engine.getFiUrl();
   }

   /**
    * Writes the FI URL. Like the other engine-backed setters, it catches a CodedException from the
    * engine and rethrows it wrapped in RsbRuntimeException.
    */
   public void setProxyServer(String value)
   {
      try
      {
         engine.setFiUrl(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Reads the engine user, empty after construction.
    */
   public String getProxyUser()
   {
      return engine.getUser();
   }

   /**
    * Writes the engine user, wrapping engine failures.
    */
   public void setProxyUser(String value)
   {
      try
      {
         engine.setUser(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Replaces the whole firewall settings object with a new FirewallSettings2. Type, host, port,
    * user and password therefore revert together to that object's starting values instead of being
    * reset one field at a time.
    */
   public void clearState()
   {
      try
      {
         engine.setFirewall(new FirewallSettings2());
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Reads the type code from whichever firewall object the engine holds now, so after clearState
    * it reflects the new object.
    */
   public int getProxyType()
   {
      return engine.getFirewall().getType();
   }

   /**
    * Translates the type code to a name: 0 gives NONE, 1 TUNNEL, 2 SOCKS4 and 3 SOCKS5. A code
    * such as 7 reaches the default branch, whose CodedException is caught just below and rethrown
    * as RsbRuntimeException.
    */
   public String getProxyTypeName()
   {
      try
      {
         int env = getProxyType();

      // Return Enum value name
         switch (env)
         {
            case 0:
               return "NONE";
            case 1:
               return "TUNNEL";
            case 2:
               return "SOCKS4";
            case 3:
               return "SOCKS5";
            default:
               // Thrown inside the try, so the catch below turns it into the same runtime
               // exception the setters use.
               throw new CodedException(new StringBuilder().append("The Enum value '").append(env).append("' is invalid.").toString());
         }
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Passes the code straight to the firewall object with no range check in this method; any limit
    * on valid codes lies in its setType.
    */
   public void setProxyType(int value)
   {
      try
      {
         engine.getFirewall().setType(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Inverse of getProxyTypeName, matching case-insensitively, so "socks5" and "SOCKS5" both set 3
    * through setProxyType. An unknown name becomes a CodedException that is wrapped like the
    * others.
    */
   public void setProxyTypeName(String text)
   {
      try
      {
         // Null is rejected first because the comparisons below call equalsIgnoreCase on text. On
         // null that call would throw NullPointerException instead of a coded error.
         if (text == null)
            throw new CodedException("The Enum string value can't be null.");
         else if (text.equalsIgnoreCase("NONE"))
            setProxyType(0);
         else if (text.equalsIgnoreCase("TUNNEL"))
            setProxyType(1);
         else if (text.equalsIgnoreCase("SOCKS4"))
            setProxyType(2);
         else if (text.equalsIgnoreCase("SOCKS5"))
            setProxyType(3);
         else
            throw new CodedException(new StringBuilder().append("The Enum string value '").append(text).append("' is invalid.").toString());
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Returns the firewall host field.
    */
   public String getProxyPassword()
   {
      return engine.getFirewall().getHost();
   }

   /**
    * Writes the firewall host, the value getProxyPassword reads back.
    */
   public void setProxyPassword(String value)
   {
      try
      {
         engine.getFirewall().setHost(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Returns the firewall password field.
    */
   public String getProxyDomain()
   {
      return engine.getFirewall().getPassword();
   }

   /**
    * Writes the firewall password that getProxyDomain returns.
    */
   public void setProxyDomain(String value)
   {
      try
      {
         engine.getFirewall().setPassword(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Port of the current firewall object; clearState replaces it along with that object.
    */
   public int getProxyPort()
   {
      return engine.getFirewall().getPort();
   }

   /**
    * Passes the port with no range check in this method; limits, if any, come from the firewall's
    * setPort.
    */
   public void setProxyPort(int value)
   {
      try
      {
         engine.getFirewall().setPort(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Returns the firewall user field.
    */
   public String getProxyAuthScheme()
   {
      return engine.getFirewall().getUser();
   }

   /**
    * Writes the firewall user that getProxyAuthScheme returns.
    */
   public void setProxyAuthScheme(String value)
   {
      try
      {
         engine.getFirewall().setUser(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Returns the engine's FI id, empty after construction.
    */
   public String getRemoteHost()
   {
      return engine.getFiId();
   }

   /**
    * Writes the engine's FI id.
    */
   public void setRemoteHost(String value)
   {
      try
      {
         engine.setFiId(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Returns the engine's lost-sync flag; this class has no setter for it.
    */
   public boolean isTlsEnabled()
   {
      return engine.isLostSync();
   }

   /**
    * Returns the FI organization name.
    */
   public String getLocalAddress()
   {
      return engine.getFiOrgName();
   }

   /**
    * Writes the FI organization name that getLocalAddress returns.
    */
   public void setLocalAddress(String value)
   {
      try
      {
         engine.setFiOrgName(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Returns the engine's app id.
    */
   public String getLogFile()
   {
      return engine.getAppId();
   }

   /**
    * Writes the engine's app id.
    */
   public void setLogFile(String value)
   {
      try
      {
         engine.setAppId(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Returns the engine's app version.
    */
   public String getSessionCache()
   {
      return engine.getAppVersion();
   }

   /**
    * Writes the engine's app version.
    */
   public void setSessionCache(String value)
   {
      try
      {
         engine.setAppVersion(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Returns the engine's client UID.
    */
   public String getSslVersion()
   {
      return engine.getClientUid();
   }

   /**
    * Writes the engine's client UID.
    */
   public void setSslVersion(String value)
   {
      try
      {
         engine.setClientUid(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Returns the engine's token; this class has no setter for it.
    */
   public String getCertFile()
   {
      return engine.getToken();
   }

   /**
    * Returns the engine-level password, separate from the passwords stored on the certificate
    * holders.
    */
   public String getCertPassword()
   {
      return engine.getPassword();
   }

   /**
    * Writes the engine-level password.
    */
   public void setCertPassword(String value)
   {
      try
      {
         engine.setPassword(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Returns the engine language, empty after construction.
    */
   public String getKeyFile()
   {
      return engine.getLanguage();
   }

   /**
    * Writes the engine language.
    */
   public void setKeyFile(String value)
   {
      try
      {
         engine.setLanguage(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Returns the OFX version string, which is "102" unless setKeyAlias changed it.
    */
   public String getKeyAlias()
   {
      return engine.getOfxVersion();
   }

   /**
    * Writes the OFX version; any validation of the string happens in setOfxVersion.
    */
   public void setKeyAlias(String value)
   {
      try
      {
         engine.setOfxVersion(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Hands the engine a new empty CertificateHolder through addCertHolder. The cert accessors
    * below then act on whichever holder getCertHolder returns.
    */
   public void clearCertData()
   {
      try
      {
         engine.addCertHolder(new CertificateHolder());
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Builds the holder from a single string and gives it to the engine.
    */
   public void addCertText(String value)
   {
      try
      {
         engine.addCertHolder(new CertificateHolder(value));
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * The array is cloned, so later changes the caller makes to it do not reach the holder. Null is
    * passed on as null, because calling clone on null would throw.
    */
   public void addCertData(byte[] value)
   {
      try
      {
         engine.addCertHolder(new CertificateHolder(value != null ? value.clone() : null));
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Builds the four-argument holder from a length and three strings and hands it to the engine
    * unchanged.
    */
   public void addCertEntry(int length, String format, String delimiter, String suffix)
   {
      try
      {
         engine.addCertHolder(new CertificateHolder(length, format, delimiter, suffix));
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Same form with the last argument as bytes; the password array is cloned, or null passed
    * through, as in addCertData.
    */
   public void addCertEntryBytes(int length, String format, String delimiter, byte[] password)
   {
      try
      {
         engine.addCertHolder(new CertificateHolder(length, format, delimiter, password != null ? password.clone() : null));
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Takes a length, key bytes and two strings; the key array is copied before it reaches the
    * holder.
    */
   public void addCertEntryKeyBytes(int length, byte[] key, String keyFormat, String delimiter)
   {
      try
      {
         engine.addCertHolder(new CertificateHolder(length, key != null ? key.clone() : null, keyFormat, delimiter));
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Both byte arrays are cloned independently, so either may be null while the other is still
    * copied.
    */
   public void addCertEntryAllBytes(int length, byte[] cipher, String keyFormat, byte[] password)
   {
      try
      {
         engine.addCertHolder(new CertificateHolder(length, cipher != null ? cipher.clone() : null, keyFormat, password != null ? password.clone() : null));
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Subject name of the current cert holder; getCertSubjectText returns the same field.
    */
   public String getCertSubject()
   {
      return engine.getCertHolder().getSubjectName();
   }

   /**
    * Encoded form of the current holder; no clone is made here, so sharing or copying is decided
    * by getEncoded.
    */
   public byte[] getCertBytes()
   {
      return engine.getCertHolder().getEncoded();
   }

   /**
    * Stores the bytes through the current holder's setKeyBytes, cloning first so the caller keeps
    * its own array.
    */
   public void setCertBytes(byte[] cipher)
   {
      try
      {
         engine.getCertHolder().setKeyBytes(cipher != null ? cipher.clone() : null);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   public void setCertBytesRange(byte[] cipher, int startIdx, int length)
   {
      try
      {
         // Copies length bytes starting at startIdx, for example startIdx 4 and length 16 keeps
         // bytes 4 through 19. The result is a new array, so no clone is needed. The bounds rules
         // are those of StringCodec2.copyRange.
         engine.getCertHolder().setKeyBytes(StringCodec2.copyRange(cipher, startIdx, length));
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Encodes the text with the platform default charset. A null value throws NullPointerException,
    * which is not a CodedException and so reaches the caller unwrapped.
    */
   public void setCertText(String value)
   {
      try
      {
         engine.getCertHolder().setKeyBytes(value.getBytes());
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Issuer name of the current cert holder.
    */
   public String getCertIssuer()
   {
      return engine.getCertHolder().getIssuerName();
   }

   /**
    * Returns the holder's extended key usage field, the one setCertSerial writes.
    */
   public String getCertSerial()
   {
      return engine.getCertHolder().getExtendedKeyUsage();
   }

   /**
    * Writes the holder's extended key usage.
    */
   public void setCertSerial(String value)
   {
      try
      {
         engine.getCertHolder().setExtendedKeyUsage(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Returns the holder's serial number, which setCertSubjectAlt writes.
    */
   public String getCertExpiry()
   {
      return engine.getCertHolder().getSerialNumber();
   }

   /**
    * Returns the holder's key password, written by setCertKeyUsage.
    */
   public String getCertThumbprint()
   {
      return engine.getCertHolder().getKeyPassword();
   }

   /**
    * Returns the holder's private key string; this class has no setter for it.
    */
   public String getCertCommonName()
   {
      return engine.getCertHolder().getPrivateKeyString();
   }

   /**
    * Writes the holder's key password, which getCertThumbprint reads.
    */
   public void setCertKeyUsage(String value)
   {
      try
      {
         engine.getCertHolder().setKeyPassword(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Returns the holder's key algorithm.
    */
   public String getCertOrg()
   {
      return engine.getCertHolder().getKeyAlgorithm();
   }

   /**
    * Reports whether the current holder has a private key.
    */
   public boolean hasCertPrivateKey()
   {
      return engine.getCertHolder().hasPrivateKey();
   }

   /**
    * Friendly name of the current holder, read-only here.
    */
   public String getCertFriendlyName()
   {
      return engine.getCertHolder().getFriendlyName();
   }

   /**
    * Signature algorithm of the current holder.
    */
   public String getCertSignatureAlgorithm()
   {
      return engine.getCertHolder().getSignatureAlgorithm();
   }

   /**
    * Subject alternative names; getCertAlternateNames reads the same field.
    */
   public String getCertAlternateSubject()
   {
      return engine.getCertHolder().getSubjectAltNames();
   }

   /**
    * Writes the holder's serial number, the value getCertExpiry returns.
    */
   public void setCertSubjectAlt(String value)
   {
      try
      {
         engine.getCertHolder().setSerialNumber(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Returns the holder's version as an int.
    */
   public int getCertKeyLength()
   {
      return engine.getCertHolder().getVersion();
   }

   /**
    * Holder thumbprint, the same value getCertSha1Thumbprint returns.
    */
   public String getCertKeyStoreName()
   {
      return engine.getCertHolder().getThumbprint();
   }

   /**
    * Holder fingerprint, shared with getCertMd5Thumbprint.
    */
   public String getCertSubjectAlt()
   {
      return engine.getCertHolder().getFingerprint();
   }

   /**
    * Only reads: returns the holder's cert bytes and changes no state.
    */
   public byte[] clearKeyBytes()
   {
      return engine.getCertHolder().getCertBytes();
   }

   /**
    * Stores a clone of the array as the holder's cert bytes. These are kept separately from the
    * key bytes that setCertBytes writes.
    */
   public void setCertStoreBytes(byte[] value)
   {
      try
      {
         engine.getCertHolder().setCertBytes(value != null ? value.clone() : null);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Stores the range produced by StringCodec2.copyRange as cert bytes, using the same range rules
    * as setCertBytesRange.
    */
   public void setCertStoreBytesRange(byte[] value, int startIdx, int length)
   {
      try
      {
         engine.getCertHolder().setCertBytes(StringCodec2.copyRange(value, startIdx, length));
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Stores the text's default-charset bytes as cert bytes; null text throws NullPointerException
    * before the engine is reached.
    */
   public void setCertStoreText(String value)
   {
      try
      {
         engine.getCertHolder().setCertBytes(value.getBytes());
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Password stored on the current cert holder, separate from the engine-level password.
    */
   public String getCertStorePassword()
   {
      return engine.getCertHolder().getPassword();
   }

   /**
    * Writes the holder password.
    */
   public void setCertStorePassword(String value)
   {
      try
      {
         engine.getCertHolder().setPassword(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Integer store type of the current holder; getCertStoreTypeName turns it into a name.
    */
   public int getCertStoreType()
   {
      return engine.getCertHolder().getStoreType();
   }

   /**
    * Maps codes 0 through 17 to fixed names, for example 2 to PFXFILE and 16 to XMLFILE. Any other
    * code, such as 18 or -1, ends in a wrapped CodedException.
    */
   public String getCertStoreTypeName()
   {
      try
      {
         int env = getCertStoreType();

      // Return Enum value name
         switch (env)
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
            default:
               throw new CodedException(new StringBuilder().append("The Enum value '").append(env).append("' is invalid.").toString());
         }
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Passes the code through with no range check in this method.
    */
   public void setCertStoreType(int value)
   {
      try
      {
         engine.getCertHolder().setStoreType(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Case-insensitive inverse of the table in getCertStoreTypeName; for example "jksblob" sets 5.
    * Null or an unknown name becomes a wrapped CodedException.
    */
   public void setCertStoreTypeName(String text)
   {
      try
      {
         // The null test comes first, so the equalsIgnoreCase calls below never run on null.
         if (text == null)
            throw new CodedException("The Enum string value can't be null.");
         else if (text.equalsIgnoreCase("USER"))
            setCertStoreType(0);
         else if (text.equalsIgnoreCase("MACHINE"))
            setCertStoreType(1);
         else if (text.equalsIgnoreCase("PFXFILE"))
            setCertStoreType(2);
         else if (text.equalsIgnoreCase("PFXBLOB"))
            setCertStoreType(3);
         else if (text.equalsIgnoreCase("JKSFILE"))
            setCertStoreType(4);
         else if (text.equalsIgnoreCase("JKSBLOB"))
            setCertStoreType(5);
         else if (text.equalsIgnoreCase("PEMKEY_FILE"))
            setCertStoreType(6);
         else if (text.equalsIgnoreCase("PEMKEY_BLOB"))
            setCertStoreType(7);
         else if (text.equalsIgnoreCase("PUBLIC_KEY_FILE"))
            setCertStoreType(8);
         else if (text.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
            setCertStoreType(9);
         else if (text.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
            setCertStoreType(10);
         else if (text.equalsIgnoreCase("P7BFILE"))
            setCertStoreType(11);
         else if (text.equalsIgnoreCase("P7BBLOB"))
            setCertStoreType(12);
         else if (text.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
            setCertStoreType(13);
         else if (text.equalsIgnoreCase("PPKFILE"))
            setCertStoreType(14);
         else if (text.equalsIgnoreCase("PPKBLOB"))
            setCertStoreType(15);
         else if (text.equalsIgnoreCase("XMLFILE"))
            setCertStoreType(16);
         else if (text.equalsIgnoreCase("XMLBLOB"))
            setCertStoreType(17);
         else
            throw new CodedException(new StringBuilder().append("The Enum string value '").append(text).append("' is invalid.").toString());
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Reads the subject name, while setCertSubjectText writes the alias, a different holder field.
    */
   public String getCertSubjectText()
   {
      return engine.getCertHolder().getSubjectName();
   }

   /**
    * Writes the holder alias.
    */
   public void setCertSubjectText(String value)
   {
      try
      {
         engine.getCertHolder().setAlias(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Subject alternative names, the same field getCertAlternateSubject returns.
    */
   public String getCertAlternateNames()
   {
      return engine.getCertHolder().getSubjectAltNames();
   }

   /**
    * Fingerprint of the current holder.
    */
   public String getCertMd5Thumbprint()
   {
      return engine.getCertHolder().getFingerprint();
   }

   /**
    * Thumbprint of the current holder.
    */
   public String getCertSha1Thumbprint()
   {
      return engine.getCertHolder().getThumbprint();
   }

   /**
    * Key usage as text; getCertUsageFlags reads the bit form from the same holder.
    */
   public String getCertUsage()
   {
      return engine.getCertHolder().getKeyUsageText();
   }

   /**
    * Writes key usage as text through the holder's setKeyUsage.
    */
   public void setCertUsage(String value)
   {
      try
      {
         engine.getCertHolder().setKeyUsage(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Key usage as an int bit set.
    */
   public int getCertUsageFlags()
   {
      return engine.getCertHolder().getKeyUsageBits();
   }

   /**
    * Writes the key usage bits.
    */
   public void setCertUsageFlags(int value)
   {
      try
      {
         engine.getCertHolder().setKeyUsageBits(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Returns the holder location.
    */
   public String getCertDescription()
   {
      return engine.getCertHolder().getLocation();
   }

   /**
    * Hands the engine a new empty holder through addKeyHolder. The key accessors below read
    * through getKeyHolder instead of getCertHolder, mirroring the cert group.
    */
   public void clearKeyData()
   {
      try
      {
         engine.addKeyHolder(new CertificateHolder());
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Builds a key holder from one string.
    */
   public void addKeyText(String value)
   {
      try
      {
         engine.addKeyHolder(new CertificateHolder(value));
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * The array is cloned and null passed on as null, as in addCertData.
    */
   public void addKeyData(byte[] value)
   {
      try
      {
         engine.addKeyHolder(new CertificateHolder(value != null ? value.clone() : null));
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Four-argument holder for the key side, handed over unchanged.
    */
   public void addKeyEntry(int length, String format, String delimiter, String suffix)
   {
      try
      {
         engine.addKeyHolder(new CertificateHolder(length, format, delimiter, suffix));
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * The password bytes are cloned before the holder sees them.
    */
   public void addKeyEntryBytes(int length, String format, String delimiter, byte[] password)
   {
      try
      {
         engine.addKeyHolder(new CertificateHolder(length, format, delimiter, password != null ? password.clone() : null));
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * The key bytes are cloned before the holder sees them.
    */
   public void addKeyEntryKeyBytes(int length, byte[] key, String keyFormat, String delimiter)
   {
      try
      {
         engine.addKeyHolder(new CertificateHolder(length, key != null ? key.clone() : null, keyFormat, delimiter));
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Both arrays are cloned independently; either may be null.
    */
   public void addKeyEntryAllBytes(int length, byte[] cipher, String keyFormat, byte[] password)
   {
      try
      {
         engine.addKeyHolder(new CertificateHolder(length, cipher != null ? cipher.clone() : null, keyFormat, password != null ? password.clone() : null));
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Subject name of the key holder, the same field getKeySubjectText reads.
    */
   public String getKeyProvider()
   {
      return engine.getKeyHolder().getSubjectName();
   }

   /**
    * Encoded form of the key holder, returned without a copy here.
    */
   public byte[] getKeyBytes()
   {
      return engine.getKeyHolder().getEncoded();
   }

   /**
    * Sets the key holder's key bytes through setKeyBytes to a clone of the array.
    */
   public void addKeyBytes(byte[] value)
   {
      try
      {
         engine.getKeyHolder().setKeyBytes(value != null ? value.clone() : null);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Same range handling as setCertBytesRange, applied to the key holder's key bytes.
    */
   public void setKeyBytesRange(byte[] value, int startIdx, int length)
   {
      try
      {
         engine.getKeyHolder().setKeyBytes(StringCodec2.copyRange(value, startIdx, length));
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Stores the text's default-charset bytes as key bytes; null text throws NullPointerException
    * unwrapped.
    */
   public void setKeyText(String value)
   {
      try
      {
         engine.getKeyHolder().setKeyBytes(value.getBytes());
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Issuer of the key holder.
    */
   public String getKeyIssuer()
   {
      return engine.getKeyHolder().getIssuerName();
   }

   /**
    * Returns the key holder's extended key usage, which setKeyFingerprint writes.
    */
   public String getKeyFingerprint()
   {
      return engine.getKeyHolder().getExtendedKeyUsage();
   }

   /**
    * Writes the key holder's extended key usage.
    */
   public void setKeyFingerprint(String value)
   {
      try
      {
         engine.getKeyHolder().setExtendedKeyUsage(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Returns the key holder's serial number, written by setKeySubjectAlt.
    */
   public String getKeyExpiry()
   {
      return engine.getKeyHolder().getSerialNumber();
   }

   /**
    * Returns the key holder's key password, written by setKeyUsage.
    */
   public String getKeyThumbprint()
   {
      return engine.getKeyHolder().getKeyPassword();
   }

   /**
    * Writes the key password, which getKeyThumbprint reads; getKeyUsage reads the private key
    * string, not this field.
    */
   public void setKeyUsage(String value)
   {
      try
      {
         engine.getKeyHolder().setKeyPassword(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Private key string of the key holder, read-only here.
    */
   public String getKeyUsage()
   {
      return engine.getKeyHolder().getPrivateKeyString();
   }

   /**
    * Key algorithm of the key holder.
    */
   public String getKeyAlgorithm()
   {
      return engine.getKeyHolder().getKeyAlgorithm();
   }

   /**
    * Reports whether the key holder has a private key.
    */
   public boolean isKeyValid()
   {
      return engine.getKeyHolder().hasPrivateKey();
   }

   /**
    * Friendly name of the key holder, read-only here.
    */
   public String getKeyFriendlyName()
   {
      return engine.getKeyHolder().getFriendlyName();
   }

   /**
    * Signature algorithm of the key holder.
    */
   public String getKeySigner()
   {
      return engine.getKeyHolder().getSignatureAlgorithm();
   }

   /**
    * Subject alternative names of the key holder.
    */
   public String getKeySubjectAlt()
   {
      return engine.getKeyHolder().getSubjectAltNames();
   }

   /**
    * Writes the key holder's serial number.
    */
   public void setKeySubjectAlt(String value)
   {
      try
      {
         engine.getKeyHolder().setSerialNumber(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Version of the key holder as an int.
    */
   public int getKeyLength()
   {
      return engine.getKeyHolder().getVersion();
   }

   /**
    * Thumbprint, the same value getKeySha1Thumbprint returns.
    */
   public String getKeyStoreName()
   {
      return engine.getKeyHolder().getThumbprint();
   }

   /**
    * Fingerprint, the same value getKeyMd5Thumbprint returns.
    */
   public String getKeyHash()
   {
      return engine.getKeyHolder().getFingerprint();
   }

   /**
    * Cert bytes of the key holder, returned without a copy here.
    */
   public byte[] getKeyStoreBytes()
   {
      return engine.getKeyHolder().getCertBytes();
   }

   /**
    * Stores a clone as the key holder's cert bytes, separate from its key bytes.
    */
   public void setKeyStoreBytes(byte[] value)
   {
      try
      {
         engine.getKeyHolder().setCertBytes(value != null ? value.clone() : null);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Stores the copyRange result as the key holder's cert bytes.
    */
   public void setKeyStoreBytesRange(byte[] value, int startIdx, int length)
   {
      try
      {
         engine.getKeyHolder().setCertBytes(StringCodec2.copyRange(value, startIdx, length));
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Stores the text's default-charset bytes as cert bytes; null text throws NullPointerException.
    */
   public void setKeyStoreText(String value)
   {
      try
      {
         engine.getKeyHolder().setCertBytes(value.getBytes());
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Password stored on the key holder.
    */
   public String getKeyStorePassword()
   {
      return engine.getKeyHolder().getPassword();
   }

   /**
    * Writes the key holder password.
    */
   public void setKeyStorePassword(String value)
   {
      try
      {
         engine.getKeyHolder().setPassword(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Store type code of the key holder.
    */
   public int getKeyStoreType()
   {
      return engine.getKeyHolder().getStoreType();
   }

   /**
    * Same eighteen-name table as getCertStoreTypeName, applied to the key holder; for example 13
    * gives SSHPUBLIC_KEY_FILE.
    */
   public String getKeyStoreTypeName()
   {
      try
      {
         int env = getKeyStoreType();

      // Return Enum value name
         switch (env)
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
            default:
               throw new CodedException(new StringBuilder().append("The Enum value '").append(env).append("' is invalid.").toString());
         }
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Passes the code through with no range check in this method.
    */
   public void setKeyStoreType(int value)
   {
      try
      {
         engine.getKeyHolder().setStoreType(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Case-insensitive inverse of the table; for example "ppkfile" sets 14. Null is tested first so
    * equalsIgnoreCase is not called on it.
    */
   public void setKeyStoreTypeName(String text)
   {
      try
      {
         if (text == null)
            throw new CodedException("The Enum string value can't be null.");
         else if (text.equalsIgnoreCase("USER"))
            setKeyStoreType(0);
         else if (text.equalsIgnoreCase("MACHINE"))
            setKeyStoreType(1);
         else if (text.equalsIgnoreCase("PFXFILE"))
            setKeyStoreType(2);
         else if (text.equalsIgnoreCase("PFXBLOB"))
            setKeyStoreType(3);
         else if (text.equalsIgnoreCase("JKSFILE"))
            setKeyStoreType(4);
         else if (text.equalsIgnoreCase("JKSBLOB"))
            setKeyStoreType(5);
         else if (text.equalsIgnoreCase("PEMKEY_FILE"))
            setKeyStoreType(6);
         else if (text.equalsIgnoreCase("PEMKEY_BLOB"))
            setKeyStoreType(7);
         else if (text.equalsIgnoreCase("PUBLIC_KEY_FILE"))
            setKeyStoreType(8);
         else if (text.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
            setKeyStoreType(9);
         else if (text.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
            setKeyStoreType(10);
         else if (text.equalsIgnoreCase("P7BFILE"))
            setKeyStoreType(11);
         else if (text.equalsIgnoreCase("P7BBLOB"))
            setKeyStoreType(12);
         else if (text.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
            setKeyStoreType(13);
         else if (text.equalsIgnoreCase("PPKFILE"))
            setKeyStoreType(14);
         else if (text.equalsIgnoreCase("PPKBLOB"))
            setKeyStoreType(15);
         else if (text.equalsIgnoreCase("XMLFILE"))
            setKeyStoreType(16);
         else if (text.equalsIgnoreCase("XMLBLOB"))
            setKeyStoreType(17);
         else
            throw new CodedException(new StringBuilder().append("The Enum string value '").append(text).append("' is invalid.").toString());
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Reads the subject name; setKeySubjectText writes the alias instead.
    */
   public String getKeySubjectText()
   {
      return engine.getKeyHolder().getSubjectName();
   }

   /**
    * Writes the key holder alias.
    */
   public void setKeySubjectText(String value)
   {
      try
      {
         engine.getKeyHolder().setAlias(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Subject alternative names of the key holder.
    */
   public String getKeyAlternateNames()
   {
      return engine.getKeyHolder().getSubjectAltNames();
   }

   /**
    * Fingerprint of the key holder.
    */
   public String getKeyMd5Thumbprint()
   {
      return engine.getKeyHolder().getFingerprint();
   }

   /**
    * Thumbprint of the key holder.
    */
   public String getKeySha1Thumbprint()
   {
      return engine.getKeyHolder().getThumbprint();
   }

   /**
    * Key usage as text; getKeyUsageFlags gives the bit form.
    */
   public String getKeyUsageName()
   {
      return engine.getKeyHolder().getKeyUsageText();
   }

   /**
    * Writes usage text through the holder's setKeyUsage, unlike setKeyUsage on this class, which
    * writes the key password.
    */
   public void setKeyUsageName(String value)
   {
      try
      {
         engine.getKeyHolder().setKeyUsage(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Key usage bits of the key holder.
    */
   public int getKeyUsageFlags()
   {
      return engine.getKeyHolder().getKeyUsageBits();
   }

   /**
    * Writes the key usage bits.
    */
   public void setKeyUsageFlags(int value)
   {
      try
      {
         engine.getKeyHolder().setKeyUsageBits(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Location of the key holder.
    */
   public String getKeyDescription()
   {
      return engine.getKeyHolder().getLocation();
   }

   /**
    * This class has no add method for the server holder, so these accessors act on whatever
    * getServerCertHolder returns. The first one reads its subject name.
    */
   public String getServerCertSubject()
   {
      return engine.getServerCertHolder().getSubjectName();
   }

   /**
    * Encoded form of the server holder, returned without a copy here.
    */
   public byte[] getServerCertBytes()
   {
      return engine.getServerCertHolder().getEncoded();
   }

   /**
    * Stores a clone as the server holder's key bytes.
    */
   public void setServerCertBytes(byte[] value)
   {
      try
      {
         engine.getServerCertHolder().setKeyBytes(value != null ? value.clone() : null);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Stores the copyRange result as the server holder's key bytes.
    */
   public void setServerCertBytesRange(byte[] value, int startIdx, int length)
   {
      try
      {
         engine.getServerCertHolder().setKeyBytes(StringCodec2.copyRange(value, startIdx, length));
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Stores default-charset bytes as key bytes; null text throws NullPointerException unwrapped.
    */
   public void setServerCertText(String value)
   {
      try
      {
         engine.getServerCertHolder().setKeyBytes(value.getBytes());
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Issuer of the server holder.
    */
   public String getServerCertIssuer()
   {
      return engine.getServerCertHolder().getIssuerName();
   }

   /**
    * Returns the server holder's extended key usage, which setServerCertSerial writes.
    */
   public String getServerCertSerial()
   {
      return engine.getServerCertHolder().getExtendedKeyUsage();
   }

   /**
    * Writes the server holder's extended key usage.
    */
   public void setServerCertSerial(String value)
   {
      try
      {
         engine.getServerCertHolder().setExtendedKeyUsage(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Returns the server holder's serial number, written by setServerCertSubjectAlt.
    */
   public String getServerCertExpiry()
   {
      return engine.getServerCertHolder().getSerialNumber();
   }

   /**
    * Returns the server holder's key password, written by setServerCertKeyUsage.
    */
   public String getServerCertThumbprint()
   {
      return engine.getServerCertHolder().getKeyPassword();
   }

   /**
    * Private key string of the server holder.
    */
   public String getServerCertCommonName()
   {
      return engine.getServerCertHolder().getPrivateKeyString();
   }

   /**
    * Writes the server holder's key password.
    */
   public void setServerCertKeyUsage(String value)
   {
      try
      {
         engine.getServerCertHolder().setKeyPassword(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Key algorithm of the server holder.
    */
   public String getServerCertOrg()
   {
      return engine.getServerCertHolder().getKeyAlgorithm();
   }

   /**
    * Reports whether the server holder has a private key.
    */
   public boolean hasServerCertPrivateKey()
   {
      return engine.getServerCertHolder().hasPrivateKey();
   }

   /**
    * Friendly name of the server holder.
    */
   public String getServerCertFriendlyName()
   {
      return engine.getServerCertHolder().getFriendlyName();
   }

   /**
    * Signature algorithm of the server holder.
    */
   public String getServerCertSignatureAlgorithm()
   {
      return engine.getServerCertHolder().getSignatureAlgorithm();
   }

   /**
    * Subject alternative names of the server holder.
    */
   public String getServerCertAlternateSubject()
   {
      return engine.getServerCertHolder().getSubjectAltNames();
   }

   /**
    * Writes the server holder's serial number.
    */
   public void setServerCertSubjectAlt(String value)
   {
      try
      {
         engine.getServerCertHolder().setSerialNumber(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Version of the server holder as an int.
    */
   public int getServerCertKeyLength()
   {
      return engine.getServerCertHolder().getVersion();
   }

   /**
    * Thumbprint, the same value getServerCertSha1Thumbprint returns.
    */
   public String getServerCertKeyStoreName()
   {
      return engine.getServerCertHolder().getThumbprint();
   }

   /**
    * Fingerprint, the same value getServerCertMd5Thumbprint returns.
    */
   public String getServerCertSubjectAlt()
   {
      return engine.getServerCertHolder().getFingerprint();
   }

   /**
    * Cert bytes of the server holder, returned without a copy here.
    */
   public byte[] getServerCertStoreBytes()
   {
      return engine.getServerCertHolder().getCertBytes();
   }

   /**
    * Stores a clone as the server holder's cert bytes.
    */
   public void setServerCertStoreBytes(byte[] value)
   {
      try
      {
         engine.getServerCertHolder().setCertBytes(value != null ? value.clone() : null);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Stores the copyRange result as the server holder's cert bytes.
    */
   public void setServerCertStoreBytesRange(byte[] value, int startIdx, int length)
   {
      try
      {
         engine.getServerCertHolder().setCertBytes(StringCodec2.copyRange(value, startIdx, length));
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Stores default-charset bytes as cert bytes; null text throws NullPointerException.
    */
   public void setServerCertStoreText(String value)
   {
      try
      {
         engine.getServerCertHolder().setCertBytes(value.getBytes());
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Password stored on the server holder.
    */
   public String getServerCertStorePassword()
   {
      return engine.getServerCertHolder().getPassword();
   }

   /**
    * Writes the server holder password.
    */
   public void setServerCertStorePassword(String value)
   {
      try
      {
         engine.getServerCertHolder().setPassword(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Store type code of the server holder.
    */
   public int getServerCertStoreType()
   {
      return engine.getServerCertHolder().getStoreType();
   }

   /**
    * Same eighteen-name table; for example 0 gives USER and 1 gives MACHINE, and any other code is
    * a wrapped CodedException.
    */
   public String getServerCertStoreTypeName()
   {
      try
      {
         int env = getServerCertStoreType();

      // Return Enum value name
         switch (env)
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
            default:
               throw new CodedException(new StringBuilder().append("The Enum value '").append(env).append("' is invalid.").toString());
         }
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Passes the code through with no range check in this method.
    */
   public void setServerCertStoreType(int value)
   {
      try
      {
         engine.getServerCertHolder().setStoreType(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Case-insensitive inverse of the table; for example "xmlblob" sets 17. Null is rejected before
    * any comparison.
    */
   public void setServerCertStoreTypeName(String text)
   {
      try
      {
         if (text == null)
            throw new CodedException("The Enum string value can't be null.");
         else if (text.equalsIgnoreCase("USER"))
            setServerCertStoreType(0);
         else if (text.equalsIgnoreCase("MACHINE"))
            setServerCertStoreType(1);
         else if (text.equalsIgnoreCase("PFXFILE"))
            setServerCertStoreType(2);
         else if (text.equalsIgnoreCase("PFXBLOB"))
            setServerCertStoreType(3);
         else if (text.equalsIgnoreCase("JKSFILE"))
            setServerCertStoreType(4);
         else if (text.equalsIgnoreCase("JKSBLOB"))
            setServerCertStoreType(5);
         else if (text.equalsIgnoreCase("PEMKEY_FILE"))
            setServerCertStoreType(6);
         else if (text.equalsIgnoreCase("PEMKEY_BLOB"))
            setServerCertStoreType(7);
         else if (text.equalsIgnoreCase("PUBLIC_KEY_FILE"))
            setServerCertStoreType(8);
         else if (text.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
            setServerCertStoreType(9);
         else if (text.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
            setServerCertStoreType(10);
         else if (text.equalsIgnoreCase("P7BFILE"))
            setServerCertStoreType(11);
         else if (text.equalsIgnoreCase("P7BBLOB"))
            setServerCertStoreType(12);
         else if (text.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
            setServerCertStoreType(13);
         else if (text.equalsIgnoreCase("PPKFILE"))
            setServerCertStoreType(14);
         else if (text.equalsIgnoreCase("PPKBLOB"))
            setServerCertStoreType(15);
         else if (text.equalsIgnoreCase("XMLFILE"))
            setServerCertStoreType(16);
         else if (text.equalsIgnoreCase("XMLBLOB"))
            setServerCertStoreType(17);
         else
            throw new CodedException(new StringBuilder().append("The Enum string value '").append(text).append("' is invalid.").toString());
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Reads the subject name; setServerCertSubjectText writes the alias instead.
    */
   public String getServerCertSubjectText()
   {
      return engine.getServerCertHolder().getSubjectName();
   }

   /**
    * Writes the server holder alias.
    */
   public void setServerCertSubjectText(String value)
   {
      try
      {
         engine.getServerCertHolder().setAlias(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Subject alternative names of the server holder.
    */
   public String getServerCertAlternateNames()
   {
      return engine.getServerCertHolder().getSubjectAltNames();
   }

   /**
    * Fingerprint of the server holder.
    */
   public String getServerCertMd5Thumbprint()
   {
      return engine.getServerCertHolder().getFingerprint();
   }

   /**
    * Thumbprint of the server holder.
    */
   public String getServerCertSha1Thumbprint()
   {
      return engine.getServerCertHolder().getThumbprint();
   }

   /**
    * Key usage as text for the server holder.
    */
   public String getServerCertUsage()
   {
      return engine.getServerCertHolder().getKeyUsageText();
   }

   /**
    * Writes the server holder's usage text.
    */
   public void setServerCertUsage(String value)
   {
      try
      {
         engine.getServerCertHolder().setKeyUsage(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Key usage bits of the server holder.
    */
   public int getServerCertUsageFlags()
   {
      return engine.getServerCertHolder().getKeyUsageBits();
   }

   /**
    * Writes the server holder's key usage bits.
    */
   public void setServerCertUsageFlags(int value)
   {
      try
      {
         engine.getServerCertHolder().setKeyUsageBits(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Location of the server holder.
    */
   public String getServerCertDescription()
   {
      return engine.getServerCertHolder().getLocation();
   }

   /**
    * Size of the engine's transfer list; the indexed accessors below take indexes from 0 up to
    * this value minus 1.
    */
   public int getTransferCount()
   {
      return engine.getTransfers().size();
   }

   /**
    * Transaction id of the record at index; this class has no setter for it.
    */
   public String getTransferTransactionId(int index)
   {
      return ((TransferRecord) engine.getTransfers().elementAt(index)).getTransactionId();
   }

   /**
    * Scheduled date of the indexed record.
    */
   public String getTransferScheduledDate(int index)
   {
      return ((TransferRecord) engine.getTransfers().elementAt(index)).getScheduledDate();
   }

   /**
    * Sets the scheduled date on the indexed record; only a CodedException from setScheduledDate is
    * wrapped.
    */
   public void setTransferScheduledDate(int index, String value)
   {
      try
      {
         ((TransferRecord) engine.getTransfers().elementAt(index)).setScheduledDate(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Created date of the indexed record, read-only here.
    */
   public String getTransferCreatedDate(int index)
   {
      return ((TransferRecord) engine.getTransfers().elementAt(index)).getCreatedDate();
   }

   /**
    * Memo of the indexed record.
    */
   public String getTransferMemo(int index)
   {
      return ((TransferRecord) engine.getTransfers().elementAt(index)).getMemo();
   }

   /**
    * Writes the memo of the indexed record.
    */
   public void setTransferMemo(int index, String value)
   {
      try
      {
         ((TransferRecord) engine.getTransfers().elementAt(index)).setMemo(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Initiated date of the indexed record, read-only here.
    */
   public String getTransferInitiatedDate(int index)
   {
      return ((TransferRecord) engine.getTransfers().elementAt(index)).getInitiatedDate();
   }

   /**
    * Posted date of the indexed record, read-only here.
    */
   public String getTransferPostedDate(int index)
   {
      return ((TransferRecord) engine.getTransfers().elementAt(index)).getPostedDate();
   }

   /**
    * Status date of the indexed record, read-only here.
    */
   public String getTransferStatusDate(int index)
   {
      return ((TransferRecord) engine.getTransfers().elementAt(index)).getStatusDate();
   }

   /**
    * Source bank id of the indexed record.
    */
   public String getTransferFromBankId(int index)
   {
      return ((TransferRecord) engine.getTransfers().elementAt(index)).getFromBankId();
   }

   /**
    * Writes the source bank id of the indexed record.
    */
   public void setTransferFromBankId(int index, String value)
   {
      try
      {
         ((TransferRecord) engine.getTransfers().elementAt(index)).setFromBankId(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Source account id of the indexed record.
    */
   public String getTransferFromAccountId(int index)
   {
      return ((TransferRecord) engine.getTransfers().elementAt(index)).getFromAccountId();
   }

   /**
    * Writes the source account id of the indexed record.
    */
   public void setTransferFromAccountId(int index, String value)
   {
      try
      {
         ((TransferRecord) engine.getTransfers().elementAt(index)).setFromAccountId(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Source account type code, using the same 0 to 4 codes that getFromAccountTypeName names.
    */
   public int getTransferFromAccountType(int index)
   {
      return ((TransferRecord) engine.getTransfers().elementAt(index)).getFromAccountType();
   }

   /**
    * Writes the source account type code with no range check in this method.
    */
   public void setTransferFromAccountType(int index, int value)
   {
      try
      {
         ((TransferRecord) engine.getTransfers().elementAt(index)).setFromAccountType(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Source branch id of the indexed record.
    */
   public String getTransferFromBranchId(int index)
   {
      return ((TransferRecord) engine.getTransfers().elementAt(index)).getFromBranchId();
   }

   /**
    * Writes the source branch id.
    */
   public void setTransferFromBranchId(int index, String value)
   {
      try
      {
         ((TransferRecord) engine.getTransfers().elementAt(index)).setFromBranchId(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Source account key of the indexed record.
    */
   public String getTransferFromAccountKey(int index)
   {
      return ((TransferRecord) engine.getTransfers().elementAt(index)).getFromAccountKey();
   }

   /**
    * Writes the source account key.
    */
   public void setTransferFromAccountKey(int index, String value)
   {
      try
      {
         ((TransferRecord) engine.getTransfers().elementAt(index)).setFromAccountKey(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Amount of the indexed record, kept as a string.
    */
   public String getTransferAmount(int index)
   {
      return ((TransferRecord) engine.getTransfers().elementAt(index)).getAmount();
   }

   /**
    * Writes the amount string; any format check is left to setAmount.
    */
   public void setTransferAmount(int index, String value)
   {
      try
      {
         ((TransferRecord) engine.getTransfers().elementAt(index)).setAmount(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Status of the indexed record; this class has no setter for it.
    */
   public String getTransferStatus(int index)
   {
      return ((TransferRecord) engine.getTransfers().elementAt(index)).getStatus();
   }

   /**
    * Destination bank id of the indexed record.
    */
   public String getTransferToBankId(int index)
   {
      return ((TransferRecord) engine.getTransfers().elementAt(index)).getToBankId();
   }

   /**
    * Writes the destination bank id.
    */
   public void setTransferToBankId(int index, String value)
   {
      try
      {
         ((TransferRecord) engine.getTransfers().elementAt(index)).setToBankId(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Destination account id of the indexed record.
    */
   public String getTransferToAccountId(int index)
   {
      return ((TransferRecord) engine.getTransfers().elementAt(index)).getToAccountId();
   }

   /**
    * Writes the destination account id.
    */
   public void setTransferToAccountId(int index, String value)
   {
      try
      {
         ((TransferRecord) engine.getTransfers().elementAt(index)).setToAccountId(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Destination account type code of the indexed record.
    */
   public int getTransferToAccountType(int index)
   {
      return ((TransferRecord) engine.getTransfers().elementAt(index)).getToAccountType();
   }

   /**
    * Writes the destination account type code with no range check in this method.
    */
   public void setTransferToAccountType(int index, int value)
   {
      try
      {
         ((TransferRecord) engine.getTransfers().elementAt(index)).setToAccountType(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Destination branch id of the indexed record.
    */
   public String getTransferToBranchId(int index)
   {
      return ((TransferRecord) engine.getTransfers().elementAt(index)).getToBranchId();
   }

   /**
    * Writes the destination branch id.
    */
   public void setTransferToBranchId(int index, String value)
   {
      try
      {
         ((TransferRecord) engine.getTransfers().elementAt(index)).setToBranchId(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Destination account key of the indexed record.
    */
   public String getTransferToAccountKey(int index)
   {
      return ((TransferRecord) engine.getTransfers().elementAt(index)).getToAccountKey();
   }

   /**
    * Writes the destination account key.
    */
   public void setTransferToAccountKey(int index, String value)
   {
      try
      {
         ((TransferRecord) engine.getTransfers().elementAt(index)).setToAccountKey(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Modified date of the indexed record, read-only here.
    */
   public String getTransferModifiedDate(int index)
   {
      return ((TransferRecord) engine.getTransfers().elementAt(index)).getModifiedDate();
   }

   /**
    * Engine timeout, 60 after construction.
    */
   public int getTimeoutSeconds()
   {
      return engine.getTimeout();
   }

   /**
    * Writes the engine timeout; any limit is enforced by setTimeout.
    */
   public void setTimeoutSeconds(int value)
   {
      try
      {
         engine.setTimeout(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Adds a blank TransferRecord, whose fields can then be filled through the setters.
    */
   public void addTransfer()
   {
      try
      {
         engine.addTransfer(new TransferRecord());
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Full form: passes all twelve arguments to the TransferRecord constructor in the same order,
    * including both branches, both account keys and a memo.
    */
   public void addTransfer(String bankId, String branchId, String accountId, int accountType, String accountKey, String toBankId, String toBranchId, String toAccountId, int toAccountType, String toAccountKey, String amount, String memo)
   {
      try
      {
         engine.addTransfer(new TransferRecord(bankId, branchId, accountId, accountType, accountKey, toBankId, toBranchId, toAccountId, toAccountType, toAccountKey, amount, memo));
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * The same full form without the memo.
    */
   public void addTransfer(String bankId, String branchId, String accountId, int accountType, String accountKey, String toBankId, String toBranchId, String toAccountId, int toAccountType, String toAccountKey, String amount)
   {
      try
      {
         engine.addTransfer(new TransferRecord(bankId, branchId, accountId, accountType, accountKey, toBankId, toBranchId, toAccountId, toAccountType, toAccountKey, amount));
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Leaves out both account keys and the destination branch.
    */
   public void addTransfer(String bankId, String branchId, String accountId, int accountType, String toBankId, String toAccountId, int toAccountType, String amount, String memo)
   {
      try
      {
         engine.addTransfer(new TransferRecord(bankId, branchId, accountId, accountType, toBankId, toAccountId, toAccountType, amount, memo));
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Also leaves out the destination bank id.
    */
   public void addTransfer(String bankId, String branchId, String accountId, int accountType, String toAccountId, int toAccountType, String amount, String memo)
   {
      try
      {
         engine.addTransfer(new TransferRecord(bankId, branchId, accountId, accountType, toAccountId, toAccountType, amount, memo));
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Has no branch ids, but gives both the source and the destination bank id.
    */
   public void addTransfer(String bankId, String accountId, int accountType, String toBankId, String toAccountId, int toAccountType, String amount, String memo)
   {
      try
      {
         engine.addTransfer(new TransferRecord(bankId, accountId, accountType, toBankId, toAccountId, toAccountType, amount, memo));
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Has no branch ids and no destination bank id.
    */
   public void addTransfer(String bankId, String accountId, int accountType, String toAccountId, int toAccountType, String amount, String memo)
   {
      try
      {
         engine.addTransfer(new TransferRecord(bankId, accountId, accountType, toAccountId, toAccountType, amount, memo));
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * The bank-to-bank form without a memo.
    */
   public void addTransfer(String bankId, String accountId, int accountType, String toBankId, String toAccountId, int toAccountType, String amount)
   {
      try
      {
         engine.addTransfer(new TransferRecord(bankId, accountId, accountType, toBankId, toAccountId, toAccountType, amount));
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Shortest two-account form: source bank, account and type, then destination account and type,
    * and the amount.
    */
   public void addTransfer(String bankId, String accountId, int accountType, String toAccountId, int toAccountType, String amount)
   {
      try
      {
         engine.addTransfer(new TransferRecord(bankId, accountId, accountType, toAccountId, toAccountType, amount));
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Gives the source account only; destination fields must be set afterwards.
    */
   public void addTransfer(String bankId, String accountId, int accountType)
   {
      try
      {
         engine.addTransfer(new TransferRecord(bankId, accountId, accountType));
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Builds the record from an id string alone.
    */
   public void addTransfer(String transferId)
   {
      try
      {
         engine.addTransfer(new TransferRecord(transferId));
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * The unindexed accessors from here on act on engine.getTransfer(), the current record: the
    * transfer added last, which the next request carries.
    */
   public String getTransactionId()
   {
      return engine.getTransfer().getTransactionId();
   }

   /**
    * Scheduled date of the current record.
    */
   public String getScheduledDate()
   {
      return engine.getTransfer().getScheduledDate();
   }

   /**
    * Writes the scheduled date of the current record.
    */
   public void setScheduledDate(String value)
   {
      try
      {
         engine.getTransfer().setScheduledDate(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Created date of the current record, read-only here.
    */
   public String getCreatedDate()
   {
      return engine.getTransfer().getCreatedDate();
   }

   /**
    * Memo of the current record.
    */
   public String getMemo()
   {
      return engine.getTransfer().getMemo();
   }

   /**
    * Writes the memo of the current record.
    */
   public void setMemo(String value)
   {
      try
      {
         engine.getTransfer().setMemo(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Initiated date, read-only here.
    */
   public String getInitiatedDate()
   {
      return engine.getTransfer().getInitiatedDate();
   }

   /**
    * Posted date, read-only here.
    */
   public String getPostedDate()
   {
      return engine.getTransfer().getPostedDate();
   }

   /**
    * Status date, read-only here.
    */
   public String getStatusDate()
   {
      return engine.getTransfer().getStatusDate();
   }

   /**
    * Source bank id of the current record.
    */
   public String getFromBankId()
   {
      return engine.getTransfer().getFromBankId();
   }

   /**
    * Writes the source bank id of the current record.
    */
   public void setFromBankId(String value)
   {
      try
      {
         engine.getTransfer().setFromBankId(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Source account id of the current record.
    */
   public String getFromAccountId()
   {
      return engine.getTransfer().getFromAccountId();
   }

   /**
    * Writes the source account id of the current record.
    */
   public void setFromAccountId(String value)
   {
      try
      {
         engine.getTransfer().setFromAccountId(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Source account type code of the current record.
    */
   public int getFromAccountType()
   {
      return engine.getTransfer().getFromAccountType();
   }

   /**
    * Maps the codes 0 to 4 to CHECKING, SAVINGS, MONEY_MARKET, LINE_OF_CREDIT and CREDIT_CARD; for
    * example 1 gives SAVINGS, and 5 throws a wrapped CodedException.
    */
   public String getFromAccountTypeName()
   {
      try
      {
         int env = getFromAccountType();

      // Return Enum value name
         switch (env)
         {
            case 0:
               return "CHECKING";
            case 1:
               return "SAVINGS";
            case 2:
               return "MONEY_MARKET";
            case 3:
               return "LINE_OF_CREDIT";
            case 4:
               return "CREDIT_CARD";
            default:
               throw new CodedException(new StringBuilder().append("The Enum value '").append(env).append("' is invalid.").toString());
         }
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Writes the source account type code with no range check in this method.
    */
   public void setFromAccountType(int value)
   {
      try
      {
         engine.getTransfer().setFromAccountType(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Case-insensitive inverse of the account type table; for example "money_market" sets 2 on the
    * current record, and null is rejected first.
    */
   public void setFromAccountTypeName(String text)
   {
      try
      {
         if (text == null)
            throw new CodedException("The Enum string value can't be null.");
         else if (text.equalsIgnoreCase("CHECKING"))
            setFromAccountType(0);
         else if (text.equalsIgnoreCase("SAVINGS"))
            setFromAccountType(1);
         else if (text.equalsIgnoreCase("MONEY_MARKET"))
            setFromAccountType(2);
         else if (text.equalsIgnoreCase("LINE_OF_CREDIT"))
            setFromAccountType(3);
         else if (text.equalsIgnoreCase("CREDIT_CARD"))
            setFromAccountType(4);
         else
            throw new CodedException(new StringBuilder().append("The Enum string value '").append(text).append("' is invalid.").toString());
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Source branch id of the current record.
    */
   public String getFromBranchId()
   {
      return engine.getTransfer().getFromBranchId();
   }

   /**
    * Writes the source branch id of the current record.
    */
   public void setFromBranchId(String value)
   {
      try
      {
         engine.getTransfer().setFromBranchId(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Source account key of the current record.
    */
   public String getFromAccountKey()
   {
      return engine.getTransfer().getFromAccountKey();
   }

   /**
    * Writes the source account key of the current record.
    */
   public void setFromAccountKey(String value)
   {
      try
      {
         engine.getTransfer().setFromAccountKey(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Amount of the current record, kept as a string.
    */
   public String getAmount()
   {
      return engine.getTransfer().getAmount();
   }

   /**
    * Writes the amount string of the current record.
    */
   public void setAmount(String value)
   {
      try
      {
         engine.getTransfer().setAmount(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Status of the current record; this class has no setter for it.
    */
   public String getStatus()
   {
      return engine.getTransfer().getStatus();
   }

   /**
    * Destination bank id of the current record.
    */
   public String getToBankId()
   {
      return engine.getTransfer().getToBankId();
   }

   /**
    * Writes the destination bank id of the current record.
    */
   public void setToBankId(String value)
   {
      try
      {
         engine.getTransfer().setToBankId(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Destination account id of the current record.
    */
   public String getToAccountId()
   {
      return engine.getTransfer().getToAccountId();
   }

   /**
    * Writes the destination account id of the current record.
    */
   public void setToAccountId(String value)
   {
      try
      {
         engine.getTransfer().setToAccountId(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Destination account type code of the current record.
    */
   public int getToAccountType()
   {
      return engine.getTransfer().getToAccountType();
   }

   /**
    * Same five-name account type table applied to the destination; for example 4 gives
    * CREDIT_CARD.
    */
   public String getToAccountTypeName()
   {
      try
      {
         int env = getToAccountType();

      // Return Enum value name
         switch (env)
         {
            case 0:
               return "CHECKING";
            case 1:
               return "SAVINGS";
            case 2:
               return "MONEY_MARKET";
            case 3:
               return "LINE_OF_CREDIT";
            case 4:
               return "CREDIT_CARD";
            default:
               throw new CodedException(new StringBuilder().append("The Enum value '").append(env).append("' is invalid.").toString());
         }
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Writes the destination account type code with no range check in this method.
    */
   public void setToAccountType(int value)
   {
      try
      {
         engine.getTransfer().setToAccountType(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Case-insensitive inverse for the destination type; for example "checking" sets 0, and null is
    * rejected first.
    */
   public void setToAccountTypeName(String text)
   {
      try
      {
         if (text == null)
            throw new CodedException("The Enum string value can't be null.");
         else if (text.equalsIgnoreCase("CHECKING"))
            setToAccountType(0);
         else if (text.equalsIgnoreCase("SAVINGS"))
            setToAccountType(1);
         else if (text.equalsIgnoreCase("MONEY_MARKET"))
            setToAccountType(2);
         else if (text.equalsIgnoreCase("LINE_OF_CREDIT"))
            setToAccountType(3);
         else if (text.equalsIgnoreCase("CREDIT_CARD"))
            setToAccountType(4);
         else
            throw new CodedException(new StringBuilder().append("The Enum string value '").append(text).append("' is invalid.").toString());
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Destination branch id of the current record.
    */
   public String getToBranchId()
   {
      return engine.getTransfer().getToBranchId();
   }

   /**
    * Writes the destination branch id of the current record.
    */
   public void setToBranchId(String value)
   {
      try
      {
         engine.getTransfer().setToBranchId(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Destination account key of the current record.
    */
   public String getToAccountKey()
   {
      return engine.getTransfer().getToAccountKey();
   }

   /**
    * Writes the destination account key of the current record.
    */
   public void setToAccountKey(String value)
   {
      try
      {
         engine.getTransfer().setToAccountKey(value);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Modified date of the current record, read-only here.
    */
   public String getModifiedDate()
   {
      return engine.getTransfer().getModifiedDate();
   }

   /**
    * Hands the path string to engine.cancelTransfer; no file is opened in this method.
    */
   public void loadFile(String filePath)
   {
      try
      {
         engine.cancelTransfer(filePath);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Returns whatever engine.config produces for the text, wrapping any CodedException.
    */
   public String encodeText(String text)
   {
      try
      {
         return engine.config(text);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Hands the path string to engine.modifyTransfer; nothing in this method writes a file.
    */
   public void saveFile(String filePath)
   {
      try
      {
         engine.modifyTransfer(filePath);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Engine state is reset through clear. The listener field here is left untouched.
    */
   public void reset()
   {
      try
      {
         engine.clear();
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Returns the result of engine.synchronizeTransfers for the given text.
    */
   public String decodeText(String text)
   {
      try
      {
         return engine.synchronizeTransfers(text);
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Calls engine.transfer; a CodedException from it reaches the caller wrapped in
    * RsbRuntimeException.
    */
   public void process()
   {
      try
      {
         engine.transfer();
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * The null check covers the case where the constructor failed before assigning engine. Calling
    * close more than once is harmless: engine.interrupt only breaks off an exchange under way.
    */
   public void close()
   {
      try
      {
         if (engine != null)
            engine.interrupt();
      }
      catch (CodedException ce)
      {
         throw new RsbRuntimeException(ce);
      }
   }

   /**
    * Forwards log events to reportEvent with the same arguments; with no listener the event is
    * dropped.
    */
   public void onLog(String source, int eventType, String text)
   {
      if (listener != null)
         listener.reportEvent(source, eventType, text);
   }

   /**
    * Forwards status as reportCode with the same two arguments, or drops it when no listener is
    * set.
    */
   public void onStatus(int completed, String text)
   {
      if (listener != null)
         listener.reportCode(completed, text);
   }

   /**
    * The isAborted array is passed by reference, so a value the listener stores in it is visible
    * to the caller after return. With no listener the array stays as the caller passed it.
    */
   public void onCertificate(byte[] info, String format, String delimiter, String suffix, boolean[] isAborted)
   {
      if (listener != null)
         listener.writeEncrypted(info, format, delimiter, suffix, isAborted);
   }

   /**
    * Forwards the message body to reportText, or drops it without a listener.
    */
   public void onMessage(String body)
   {
      if (listener != null)
         listener.reportText(body);
   }

   /**
    * Passes all eight strings to reportDetails in the same order; without a listener nothing
    * happens.
    */
   public void onProgress(String fidSource, String fidTarget, String packetSource, String packetTarget, String sentTarget, String dataCode, String name, String type)
   {
      if (listener != null)
         listener.reportDetails(fidSource, fidTarget, packetSource, packetTarget, sentTarget, dataCode, name, type);
   }
}
