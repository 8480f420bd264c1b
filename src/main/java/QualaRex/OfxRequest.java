/*
 * Wraps a credit-card statement request in a facade of plain getters, setters and actions, each of
 * which forwards to one private Session: a subclass of CreditCardStatementRequest that also keeps
 * three certificate holders. Setters and actions catch CodedException from the session and rethrow
 * it as RsbRuntimeException, while most getters call through with no try block. Indexed getters
 * read elements of the session's channel, item, transaction and closing-balance lists by position,
 * casting each element to StatementMapper or TransactionRecord. The session is built with this
 * object as its callback target, so its events come back through the StatusListener and write
 * methods near the end and are passed on to the RecordListener, if one is set.
 */
package QualaRex;

public class OfxRequest
implements StatusListener {

  /**
   * The one session behind every call; it is created in the constructor and never replaced, so all
   * settings, certificates and results live in it for the life of this object.
   */
  private Session session = null;
  /**
   * Optional receiver of the session's events; while it is null, each notify and on method checks
   * for that and drops the event instead of failing.
   */
  private RecordListener listener = null;

  /**
   * Builds a facade with no listener, so events raised by the session are dropped until
   * setListener supplies one.
   */
  public OfxRequest() {
    this(null);
  }

  /**
   * Creates the session, applies a fixed set of defaults with the session's initializing flag
   * raised, then lowers the flag so that later setter calls run as ordinary changes.
   */
  public OfxRequest(final RecordListener listener) {
    this.listener = listener;
    try {
      // The facade is passed to the session so that the session's progress and certificate events
      // are delivered to the callback methods of this class.
      this.session = new Session(this);
      // flag stays raised while the defaults are applied
      this.session.initializing = true;
      // The defaults run in this order inside one try block; if any setter throws, the remaining
      // defaults are skipped and the exception is dropped without a trace. Every default here is
      // empty, false, or zero-length text, except the remote host and the timeout of 60.
      this.session.setActive(false);
      this.session.setHost("");
      this.session.setUserName("");
      this.session.setPassword("");
      this.session.setProxyHost("");
      this.session.setFileName("");
      this.session.setLocale("");
      this.session.setKeepAlive(false);
      this.session.setCacheDirectory("");
      this.session.setPrivateKeyPath("");
      this.session.setSessionId("");
      this.session.setTempDirectory("");
      this.session.setFileLocation("");
      this.session.setRemoteHost("102");
      this.session.setEncoding("");
      this.session.setTimeout(60);
    } catch (CodedException ex) {
    }
    // Lowering the flag sits after the try block, so it runs whether the defaults all succeeded or
    // one of them threw and was swallowed.
    this.session.initializing = false;
  }

  /**
   * Replaces the receiver for all later events; passing null silences them, because every
   * forwarding method checks for null before calling the listener.
   */
  public void setListener(final RecordListener listener) {
    this.listener = listener;
  }

  /**
   * Getters here call the session directly; only the setters and actions wrap CodedException into
   * RsbRuntimeException.
   */
  public String getHost() {
    return this.session.getHost();
  }

  public String getUserName() {
    return this.session.getUserName();
  }

  public String getPassword() {
    return this.session.getPassword();
  }

  /**
   * Pattern shared by the setters and actions in this class: the value goes to the session
   * unchanged, and a CodedException it raises is wrapped in RsbRuntimeException so that callers
   * deal with one exception type and need no checked handling.
   */
  public void setHost(final String value) {
    try {
      this.session.setHost(value);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Size of the session's channel list; the indexed channel getters below accept indexes from 0 to
   * this count minus one.
   */
  public int getChannelCount() {
    return this.session.getChannels().size();
  }

  /**
   * Each channel getter fetches the element at the index, casts it to StatementMapper and returns
   * one field of it; this one returns the transaction UID field, not a field called name.
   */
  public String getChannelName(final int index) {
    return ((StatementMapper) this.session.getChannels().elementAt(index)).getTrnUid();
  }

  /**
   * Returns the mapper's FITID field; the channel getters' names differ from the mapper fields
   * they return, so the method body is the reference when mapping one to the other.
   */
  public String getChannelTarget(final int index) {
    return ((StatementMapper) this.session.getChannels().elementAt(index)).getFitId();
  }

  public String getChannelSource(final int index) {
    return ((StatementMapper) this.session.getChannels().elementAt(index)).getImageRef();
  }

  /**
   * Returns the image reference type field of the mapper at the given index.
   */
  public String getChannelStatus(final int index) {
    return ((StatementMapper) this.session.getChannels().elementAt(index)).getImageRefType();
  }

  public String getChannelDescription(final int index) {
    return ((StatementMapper) this.session.getChannels().elementAt(index)).getLoanRate();
  }

  public String getChannelOwner(final int index) {
    return ((StatementMapper) this.session.getChannels().elementAt(index)).getLoanRateValue();
  }

  /**
   * Returns the mapper's opening-balance field; getChannelLabel returns the closing-balance field,
   * and getOpeningBalance and getClosingBalance further down read the same two fields from the
   * closing-balance list.
   */
  public String getChannelMode(final int index) {
    return ((StatementMapper) this.session.getChannels().elementAt(index)).getDtOpenBalance();
  }

  public String getChannelLabel(final int index) {
    return ((StatementMapper) this.session.getChannels().elementAt(index)).getDtCloseBalance();
  }

  public String getChannelPath(final int index) {
    return ((StatementMapper) this.session.getChannels().elementAt(index)).getFinChg();
  }

  /**
   * Returns the loan interest field; getChannelDescription and getChannelOwner return the loan
   * rate and loan rate value fields respectively.
   */
  public String getChannelId(final int index) {
    return ((StatementMapper) this.session.getChannels().elementAt(index)).getLoanInt();
  }

  /**
   * Returns the payments-and-credits total; getChannelTag returns purchases-and-advances, the two
   * fields that getTotalCredit and getTotalDebit read for closing statements.
   */
  public String getChannelKind(final int index) {
    return ((StatementMapper) this.session.getChannels().elementAt(index)).getPayAndCredit();
  }

  public String getChannelTag(final int index) {
    return ((StatementMapper) this.session.getChannels().elementAt(index)).getPurAndAdv();
  }

  public String getChannelInfo(final int index) {
    return ((StatementMapper) this.session.getChannels().elementAt(index)).getDtOpen();
  }

  public String getChannelValue(final int index) {
    return ((StatementMapper) this.session.getChannels().elementAt(index)).getDtClose();
  }

  public String getChannelExtra(final int index) {
    return ((StatementMapper) this.session.getChannels().elementAt(index)).getDtPostStart();
  }

  public String getChannelFlag(final int index) {
    return ((StatementMapper) this.session.getChannels().elementAt(index)).getDtPostEnd();
  }

  /**
   * Returns the minimum payment due; getChannelKey returns the credit limit and getChannelTitle
   * the payment due date.
   */
  public String getChannelDetail(final int index) {
    return ((StatementMapper) this.session.getChannels().elementAt(index)).getMinPmtDue();
  }

  public String getChannelKey(final int index) {
    return ((StatementMapper) this.session.getChannels().elementAt(index)).getCreditLimit();
  }

  public String getChannelTitle(final int index) {
    return ((StatementMapper) this.session.getChannels().elementAt(index)).getDtPmtDue();
  }

  /**
   * Read-only here: this class offers no setter for the local or remote directory, so their values
   * come from the session alone.
   */
  public String getLocalDirectory() {
    return this.session.getLocalDirectory();
  }

  public String getRemoteDirectory() {
    return this.session.getRemoteDirectory();
  }

  public void setUserName(final String value) {
    try {
      this.session.setUserName(value);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Reads the proxy host stored on the session itself, which is separate from the firewall object
   * that getProxyServer and setProxyServer use.
   */
  public String getProxyHost() {
    return this.session.getProxyHost();
  }

  public void setPassword(final String value) {
    try {
      this.session.setPassword(value);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Read-only: no setter for the proxy domain exists in this class.
   */
  public String getProxyDomain() {
    return this.session.getProxyDomain();
  }

  public void setProxyHost(final String value) {
    try {
      this.session.setProxyHost(value);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Hands the session a new FirewallSettings2 object. The proxy getters and setters below all
   * reach it through getFirewall, so after this call they read and write the new object rather
   * than the one held before.
   */
  public void connect() {
    try {
      this.session.setFirewall(new FirewallSettings2());
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Raw proxy type code of the current firewall object; getProxyType turns it into a name.
   */
  public int getProxyTypeCode() {
    return this.session.getFirewall().getType();
  }

  /**
   * Maps the code to its name: 0 is NONE, 1 TUNNEL, 2 SOCKS4 and 3 SOCKS5, which is the same table
   * setProxyType uses in reverse, so the two must change together.
   */
  public String getProxyType() {
    try {
      final int nCode = getProxyTypeCode();
      switch (nCode) {
        case 0: {
          return "NONE";
        }
        case 1: {
          return "TUNNEL";
        }
        case 2: {
          return "SOCKS4";
        }
        case 3: {
          return "SOCKS5";
        }
        default: {
          // Thrown inside the try, so the catch below turns it into RsbRuntimeException; for
          // example a code of 7 surfaces as that runtime exception with the message naming 7.
          throw new CodedException("The Enum value '" + nCode + "' is invalid.");
        }
      }
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * The code is passed to the firewall unchanged; this method applies no range check of its own,
   * so a code outside 0 to 3 is accepted here but later makes getProxyType throw.
   */
  public void setProxyTypeCode(final int nCode) {
    try {
      this.session.getFirewall().setType(nCode);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Matches the name ignoring case against the four names and stores the matching code, so
   * "socks5" and "SOCKS5" both store 3.
   */
  public void setProxyType(final String value) {
    try {
      // A null name is rejected up front rather than reaching equalsIgnoreCase, and is reported as
      // the same wrapped exception as an unknown name.
      if (value == null) {
        throw new CodedException("The Enum string value can't be null.");
      } else {
        if (value.equalsIgnoreCase("NONE")) {
          setProxyTypeCode(0);
        } else {
          if (value.equalsIgnoreCase("TUNNEL")) {
            setProxyTypeCode(1);
          } else {
            if (value.equalsIgnoreCase("SOCKS4")) {
              setProxyTypeCode(2);
            } else {
              if (value.equalsIgnoreCase("SOCKS5")) {
                setProxyTypeCode(3);
              } else {
                // Reached for any name outside the four, for example "HTTP", in which case the
                // stored type is left as it was.
                throw new CodedException("The Enum string value '" + value + "' is invalid.");
              }
            }
          }
        }
      }
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Proxy user, password, port and server all read and write fields of the current firewall
   * object, so calling connect afterwards puts a new object in its place.
   */
  public String getProxyUser() {
    return this.session.getFirewall().getUser();
  }

  public void setProxyUser(final String value) {
    try {
      this.session.getFirewall().setUser(value);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  public String getProxyPassword() {
    return this.session.getFirewall().getPassword();
  }

  public void setProxyPassword(final String value) {
    try {
      this.session.getFirewall().setPassword(value);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  public int getProxyPort() {
    return this.session.getFirewall().getPort();
  }

  /**
   * The port goes to the firewall unchanged; any range check happens there, and a CodedException
   * it raises is wrapped like the others.
   */
  public void setProxyPort(final int port) {
    try {
      this.session.getFirewall().setPort(port);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  public String getProxyServer() {
    return this.session.getFirewall().getHost();
  }

  public void setProxyServer(final String value) {
    try {
      this.session.getFirewall().setHost(value);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  public String getFileName() {
    return this.session.getFileName();
  }

  public void setFileName(final String value) {
    try {
      this.session.setFileName(value);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  public String getLocale() {
    return this.session.getLocale();
  }

  public void setLocale(final String value) {
    try {
      this.session.setLocale(value);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Read-only flag from the session; nothing in this class sets it directly.
   */
  public boolean isEnabled() {
    return this.session.isEnabled();
  }

  /**
   * Write-only here: no getter for keep-alive exists in this class.
   */
  public void setKeepAlive(final boolean keepAlive) {
    try {
      this.session.setKeepAlive(keepAlive);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Log file value as stored on the session; setLogFile below changes it.
   */
  public String getLogFile() {
    return this.session.getLogFile();
  }

  public String getTempDirectory() {
    return this.session.getTempDirectory();
  }

  public String getCacheDirectory() {
    return this.session.getCacheDirectory();
  }

  public void setCacheDirectory(final String value) {
    try {
      this.session.setCacheDirectory(value);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  public String getPrivateKeyPath() {
    return this.session.getPrivateKeyPath();
  }

  public void setPrivateKeyPath(final String value) {
    try {
      this.session.setPrivateKeyPath(value);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  public String getSessionId() {
    return this.session.getSessionId();
  }

  public void setSessionId(final String value) {
    try {
      this.session.setSessionId(value);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * The banner and remote banner are separate session values, both read-only in this class.
   */
  public String getBanner() {
    return this.session.getBanner();
  }

  public void setTempDirectory(final String value) {
    try {
      this.session.setTempDirectory(value);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Read-only status text kept by the session.
   */
  public String getStatusText() {
    return this.session.getStatusText();
  }

  public String getRemoteBanner() {
    return this.session.getRemoteBanner();
  }

  public void setLogFile(final String value) {
    try {
      this.session.setLogFile(value);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  public String getRemoteName() {
    return this.session.getRemoteName();
  }

  public void setFileLocation(final String value) {
    try {
      this.session.setFileLocation(value);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  public String getRemoteHost() {
    return this.session.getRemoteHost();
  }

  public void setRemoteHost(final String value) {
    try {
      this.session.setRemoteHost(value);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Replaces the client certificate with an empty holder, discarding the previous one with any
   * edits made through the setClient methods.
   */
  public void importKey() {
    try {
      this.session.setClientCertificate(new CertificateHolder());
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Builds the client certificate from one string and replaces the previous holder; how the string
   * is read is up to CertificateHolder.
   */
  public void importKeyFromString(final String value) {
    try {
      this.session.setClientCertificate(new CertificateHolder(value));
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * The array is cloned before it reaches the holder, so later changes to the caller's array do
   * not reach the stored certificate; a null array is passed on as null.
   */
  public void importKeyFromBytes(final byte[] arr) {
    try {
      this.session.setClientCertificate(new CertificateHolder((arr != null) ? arr
          .clone() : null));
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Builds the client certificate from a store type code, a store, a password and a subject, and
   * replaces the previous holder.
   */
  public void importKeyFromParts(final int nCode, final String store, final String password,
      final String subject) {
    try {
      this.session.setClientCertificate(new CertificateHolder(nCode, store, password, subject));
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Same as the overload above, but the last part is a byte array, cloned before use.
   */
  public void importKeyFromPartsBytes(final int nCode, final String store, final String password,
      final byte[] arr) {
    try {
      this.session.setClientCertificate(new CertificateHolder(nCode, store, password,
          (arr != null) ? arr.clone() : null));
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Variant whose store is given as bytes (cloned) with a text subject.
   */
  public void importKeyFromBytesParts(final int nCode, final byte[] arr, final String password,
      final String subject) {
    try {
      this.session.setClientCertificate(new CertificateHolder(nCode, (arr != null) ? arr
          .clone() : null, password, subject));
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Variant with both the store and the last part given as bytes; each array is cloned separately,
   * and each may be null on its own.
   */
  public void importKeyFromBytesPartsBytes(final int nCode, final byte[] arr, final String password,
      final byte[] keyBytes) {
    try {
      this.session.setClientCertificate(new CertificateHolder(nCode, (arr != null) ? arr
          .clone() : null, password, (keyBytes != null) ? keyBytes.clone() : null));
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Every getClient method reads the holder the session holds at the moment of the call, so after
   * an importKey call they describe the new holder.
   */
  public String getClientSubject() {
    return this.session.getClientCertificate().getSubjectName();
  }

  /**
   * Returns whatever the holder returns; no copy is made here, unlike the setter below, which
   * clones its input.
   */
  public byte[] getClientData() {
    return this.session.getClientCertificate().getCertBytes();
  }

  /**
   * Clones the input so the stored bytes are not shared with the caller; null stays null.
   */
  public void setClientData(final byte[] arr) {
    try {
      this.session.getClientCertificate().setCertBytes((arr != null) ? arr.clone() : null);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * No clone is made here; the holder receives whatever slice returns for the given offset and
   * count.
   */
  public void setClientDataRange(final byte[] arr, final int nOffset, final int nCount) {
    try {
      // The offset and count go to StringCodec2.slice as given. Range checks, if any, happen there.
      this.session.getClientCertificate().setCertBytes(StringCodec2.slice(arr, nOffset, nCount));
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Converts with String.getBytes(), which uses the platform's default charset, so the stored
   * bytes can differ between platforms for non-ASCII text. A null value throws
   * NullPointerException, which the catch below does not wrap.
   */
  public void setClientDataText(final String value) {
    try {
      this.session.getClientCertificate().setCertBytes(value.getBytes());
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * getClientIssuer and getClientIssuerName read the same issuer-name field of the holder.
   */
  public String getClientIssuer() {
    return this.session.getClientCertificate().getIssuerName();
  }

  public String getClientThumbprint() {
    return this.session.getClientCertificate().getThumbprint();
  }

  public void setClientPassword(final String value) {
    try {
      this.session.getClientCertificate().setPassword(value);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Alias, name, comment and description for the client certificate all return the same
   * friendly-name field.
   */
  public String getClientAlias() {
    return this.session.getClientCertificate().getFriendlyName();
  }

  /**
   * Path, location and storage all read the holder's location field; only setClientStorage writes
   * it.
   */
  public String getClientPath() {
    return this.session.getClientCertificate().getLocation();
  }

  public String getClientLocation() {
    return this.session.getClientCertificate().getLocation();
  }

  /**
   * Writes the extended key usage field, which getClientFormatName reads back.
   */
  public void setClientFormat(final String value) {
    try {
      this.session.getClientCertificate().setExtendedKeyUsage(value);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Reads the key usage as text; setClientUsage writes the key usage through setKeyUsage.
   */
  public String getClientUsage() {
    return this.session.getClientCertificate().getKeyUsageText();
  }

  /**
   * Reports whether the holder has a private key.
   */
  public boolean isClientExportable() {
    return this.session.getClientCertificate().hasPrivateKey();
  }

  public String getClientName() {
    return this.session.getClientCertificate().getFriendlyName();
  }

  public String getClientComment() {
    return this.session.getClientCertificate().getFriendlyName();
  }

  public String getClientDescription() {
    return this.session.getClientCertificate().getFriendlyName();
  }

  public void setClientUsage(final String value) {
    try {
      this.session.getClientCertificate().setKeyUsage(value);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Key size and key algorithm are read-only here; getClientEncoding returns the key algorithm.
   */
  public int getClientKeySize() {
    return this.session.getClientCertificate().getKeySize();
  }

  public String getClientEncoding() {
    return this.session.getClientCertificate().getKeyAlgorithm();
  }

  public String getClientFormatName() {
    return this.session.getClientCertificate().getExtendedKeyUsage();
  }

  /**
   * Reads the DER bytes, while setClientBytes writes the key bytes, so a value set here is not
   * necessarily what this getter returns.
   */
  public byte[] getClientBytes() {
    return this.session.getClientCertificate().getDerBytes();
  }

  /**
   * Clones the input and stores it as the key bytes; null stays null.
   */
  public void setClientBytes(final byte[] arr) {
    try {
      this.session.getClientCertificate().setKeyBytes((arr != null) ? arr.clone() : null);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Stores the slice as the key bytes, with no clone, matching setClientDataRange.
   */
  public void setClientBytesRange(final byte[] arr, final int nOffset, final int nCount) {
    try {
      this.session.getClientCertificate().setKeyBytes(StringCodec2.slice(arr, nOffset, nCount));
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Uses the platform's default charset; a null value throws NullPointerException, which is not
   * wrapped.
   */
  public void setClientBytesText(final String value) {
    try {
      this.session.getClientCertificate().setKeyBytes(value.getBytes());
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  public String getClientSignature() {
    return this.session.getClientCertificate().getSignatureAlgorithm();
  }

  public void setClientSignature(final String value) {
    try {
      this.session.getClientCertificate().setSignatureAlgorithm(value);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Raw store type code; getClientTypeName turns it into a name.
   */
  public int getClientType() {
    return this.session.getClientCertificate().getStoreType();
  }

  /**
   * The store type table maps codes 0 to 17 to names in this order; the same table appears in the
   * server and trusted getters and in the three name setters, and all six must match. For example,
   * a code of 7 gives "PEMKEY_BLOB".
   */
  public String getClientTypeName() {
    try {
      final int nCode = getClientType();
      switch (nCode) {
        case 0: {
          return "USER";
        }
        case 1: {
          return "MACHINE";
        }
        case 2: {
          return "PFXFILE";
        }
        case 3: {
          return "PFXBLOB";
        }
        case 4: {
          return "JKSFILE";
        }
        case 5: {
          return "JKSBLOB";
        }
        case 6: {
          return "PEMKEY_FILE";
        }
        case 7: {
          return "PEMKEY_BLOB";
        }
        case 8: {
          return "PUBLIC_KEY_FILE";
        }
        case 9: {
          return "PUBLIC_KEY_BLOB";
        }
        case 10: {
          return "SSHPUBLIC_KEY_BLOB";
        }
        case 11: {
          return "P7BFILE";
        }
        case 12: {
          return "P7BBLOB";
        }
        case 13: {
          return "SSHPUBLIC_KEY_FILE";
        }
        case 14: {
          return "PPKFILE";
        }
        case 15: {
          return "PPKBLOB";
        }
        case 16: {
          return "XMLFILE";
        }
        case 17: {
          return "XMLBLOB";
        }
        default: {
          // Any code outside 0 to 17 ends here and reaches the caller as RsbRuntimeException.
          throw new CodedException("The Enum value '" + nCode + "' is invalid.");
        }
      }
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * The code is handed to setStoreType unchanged, without a range check here.
   */
  public void setClientType(final int bAlgorithm) {
    try {
      this.session.getClientCertificate().setStoreType(bAlgorithm);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Matches the name ignoring case against the 18 names in table order and stores its code, so
   * "pfxfile" stores 2; null and unknown names both throw.
   */
  public void setClientTypeName(final String value) {
    try {
      if (value == null) {
        throw new CodedException("The Enum string value can't be null.");
      } else {
        if (value.equalsIgnoreCase("USER")) {
          setClientType(0);
        } else {
          if (value.equalsIgnoreCase("MACHINE")) {
            setClientType(1);
          } else {
            if (value.equalsIgnoreCase("PFXFILE")) {
              setClientType(2);
            } else {
              if (value.equalsIgnoreCase("PFXBLOB")) {
                setClientType(3);
              } else {
                if (value.equalsIgnoreCase("JKSFILE")) {
                  setClientType(4);
                } else {
                  if (value.equalsIgnoreCase("JKSBLOB")) {
                    setClientType(5);
                  } else {
                    if (value.equalsIgnoreCase("PEMKEY_FILE")) {
                      setClientType(6);
                    } else {
                      if (value.equalsIgnoreCase("PEMKEY_BLOB")) {
                        setClientType(7);
                      } else {
                        if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
                          setClientType(8);
                        } else {
                          if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
                            setClientType(9);
                          } else {
                            if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
                              setClientType(10);
                            } else {
                              if (value.equalsIgnoreCase("P7BFILE")) {
                                setClientType(11);
                              } else {
                                if (value.equalsIgnoreCase("P7BBLOB")) {
                                  setClientType(12);
                                } else {
                                  if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
                                    setClientType(13);
                                  } else {
                                    if (value.equalsIgnoreCase("PPKFILE")) {
                                      setClientType(14);
                                    } else {
                                      if (value.equalsIgnoreCase("PPKBLOB")) {
                                        setClientType(15);
                                      } else {
                                        if (value.equalsIgnoreCase("XMLFILE")) {
                                          setClientType(16);
                                        } else {
                                          if (value.equalsIgnoreCase("XMLBLOB")) {
                                            setClientType(17);
                                          } else {
                                            // Reached when no name matched; the stored store type
                                            // is left unchanged.
                                            throw new CodedException("The Enum string value '"
                                                + value + "' is invalid.");
                                          }
                                        }
                                      }
                                    }
                                  }
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Same location field that getClientPath and getClientLocation read.
   */
  public String getClientStorage() {
    return this.session.getClientCertificate().getLocation();
  }

  public void setClientStorage(final String value) {
    try {
      this.session.getClientCertificate().setLocation(value);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  public String getClientSerialNumber() {
    return this.session.getClientCertificate().getSerialNumber();
  }

  public String getClientValidFrom() {
    return this.session.getClientCertificate().getValidFrom();
  }

  public String getClientValidTo() {
    return this.session.getClientCertificate().getValidTo();
  }

  public String getClientIssuerName() {
    return this.session.getClientCertificate().getIssuerName();
  }

  /**
   * Writes the issuer name that getClientIssuer and getClientIssuerName read.
   */
  public void setClientIssuerName(final String value) {
    try {
      this.session.getClientCertificate().setIssuerName(value);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  public int getClientVersion() {
    return this.session.getClientCertificate().getVersion();
  }

  /**
   * The version is passed to the holder unchanged.
   */
  public void setClientVersion(final int nVersion) {
    try {
      this.session.getClientCertificate().setVersion(nVersion);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  public String getClientSubjectName() {
    return this.session.getClientCertificate().getSubjectName();
  }

  /**
   * The import methods named importCertificate replace the accepted certificate, not the client
   * certificate; this one installs an empty holder.
   */
  public void importCertificate() {
    try {
      this.session.setAcceptedCertificate(new CertificateHolder());
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Builds the accepted certificate from one string and replaces the previous holder.
   */
  public void importCertificateFromString(final String value) {
    try {
      this.session.setAcceptedCertificate(new CertificateHolder(value));
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Clones the array before the holder sees it; null stays null.
   */
  public void importCertificateFromBytes(final byte[] arr) {
    try {
      this.session.setAcceptedCertificate(new CertificateHolder((arr != null) ? arr
          .clone() : null));
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Builds the accepted certificate from a store type code, store, password and subject.
   */
  public void importCertificateFromParts(final int nCode, final String store, final String password,
      final String subject) {
    try {
      this.session.setAcceptedCertificate(new CertificateHolder(nCode, store, password, subject));
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Variant with the last part as a cloned byte array.
   */
  public void importCertificateFromPartsBytes(final int nCode, final String store, final String password,
      final byte[] arr) {
    try {
      this.session.setAcceptedCertificate(new CertificateHolder(nCode, store, password,
          (arr != null) ? arr.clone() : null));
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Variant with the store as a cloned byte array.
   */
  public void importCertificateFromBytesParts(final int nCode, final byte[] arr, final String password,
      final String subject) {
    try {
      this.session.setAcceptedCertificate(new CertificateHolder(nCode, (arr != null) ? arr
          .clone() : null, password, subject));
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Variant with both byte arrays cloned independently.
   */
  public void importCertificateFromBytesPartsBytes(final int nCode, final byte[] arr,
      final String password, final byte[] keyBytes) {
    try {
      this.session.setAcceptedCertificate(new CertificateHolder(nCode, (arr != null) ? arr
          .clone() : null, password, (keyBytes != null) ? keyBytes.clone() : null));
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * The getServer and setServer methods all act on the accepted certificate, which
   * importCertificate replaces; they do not read the certificate presented by the server, which
   * the getTrusted methods read.
   */
  public String getServerSubject() {
    return this.session.getAcceptedCertificate().getSubjectName();
  }

  public byte[] getServerData() {
    return this.session.getAcceptedCertificate().getCertBytes();
  }

  /**
   * Clones the input before storing it as certificate bytes.
   */
  public void setServerData(final byte[] arr) {
    try {
      this.session.getAcceptedCertificate().setCertBytes((arr != null) ? arr.clone() : null);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Stores a slice of the array as the accepted certificate's bytes, with no clone.
   */
  public void setServerDataRange(final byte[] arr, final int nOffset, final int nCount) {
    try {
      this.session.getAcceptedCertificate().setCertBytes(StringCodec2.slice(arr, nOffset, nCount));
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Stores the text as certificate bytes using the default charset; setServerBytesTextValue below
   * stores text as key bytes instead.
   */
  public void setServerBytesText(final String value) {
    try {
      this.session.getAcceptedCertificate().setCertBytes(value.getBytes());
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  public String getServerIssuer() {
    return this.session.getAcceptedCertificate().getIssuerName();
  }

  public String getServerThumbprint() {
    return this.session.getAcceptedCertificate().getThumbprint();
  }

  public void setServerPassword(final String value) {
    try {
      this.session.getAcceptedCertificate().setPassword(value);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Alias, name, comment and description for the accepted certificate all return the friendly-name
   * field.
   */
  public String getServerAlias() {
    return this.session.getAcceptedCertificate().getFriendlyName();
  }

  /**
   * Path, location and storage all read the location field.
   */
  public String getServerPath() {
    return this.session.getAcceptedCertificate().getLocation();
  }

  public String getServerLocation() {
    return this.session.getAcceptedCertificate().getLocation();
  }

  public void setServerUsage(final String value) {
    try {
      this.session.getAcceptedCertificate().setKeyUsage(value);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Returns the key usage as text; setServerUsage writes it through setKeyUsage.
   */
  public String getServerUsage() {
    return this.session.getAcceptedCertificate().getKeyUsageText();
  }

  /**
   * Reports whether the accepted certificate's holder has a private key.
   */
  public boolean isServerExportable() {
    return this.session.getAcceptedCertificate().hasPrivateKey();
  }

  public String getServerName() {
    return this.session.getAcceptedCertificate().getFriendlyName();
  }

  public String getServerComment() {
    return this.session.getAcceptedCertificate().getFriendlyName();
  }

  public String getServerDescription() {
    return this.session.getAcceptedCertificate().getFriendlyName();
  }

  /**
   * Writes the extended key usage that getServerFormatName reads back.
   */
  public void setServerFormat(final String value) {
    try {
      this.session.getAcceptedCertificate().setExtendedKeyUsage(value);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  public int getServerKeySize() {
    return this.session.getAcceptedCertificate().getKeySize();
  }

  public String getServerEncoding() {
    return this.session.getAcceptedCertificate().getKeyAlgorithm();
  }

  public String getServerFormatName() {
    return this.session.getAcceptedCertificate().getExtendedKeyUsage();
  }

  /**
   * Reads the DER bytes, while setServerBytes writes the key bytes.
   */
  public byte[] getServerBytes() {
    return this.session.getAcceptedCertificate().getDerBytes();
  }

  /**
   * Clones the input and stores it as key bytes.
   */
  public void setServerBytes(final byte[] arr) {
    try {
      this.session.getAcceptedCertificate().setKeyBytes((arr != null) ? arr.clone() : null);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Stores a slice as key bytes, with no clone.
   */
  public void setServerBytesRange(final byte[] arr, final int nOffset, final int nCount) {
    try {
      this.session.getAcceptedCertificate().setKeyBytes(StringCodec2.slice(arr, nOffset, nCount));
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Stores the text as key bytes using the default charset; a null value throws
   * NullPointerException, which is not wrapped.
   */
  public void setServerBytesTextValue(final String s) {
    try {
      this.session.getAcceptedCertificate().setKeyBytes(s.getBytes());
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  public String getServerSignature() {
    return this.session.getAcceptedCertificate().getSignatureAlgorithm();
  }

  public void setServerSignature(final String value) {
    try {
      this.session.getAcceptedCertificate().setSignatureAlgorithm(value);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Raw store type code of the accepted certificate.
   */
  public int getServerType() {
    return this.session.getAcceptedCertificate().getStoreType();
  }

  /**
   * Same 18-entry table as getClientTypeName; a code of 13 gives "SSHPUBLIC_KEY_FILE".
   */
  public String getServerTypeName() {
    try {
      final int nCode = getServerType();
      switch (nCode) {
        case 0: {
          return "USER";
        }
        case 1: {
          return "MACHINE";
        }
        case 2: {
          return "PFXFILE";
        }
        case 3: {
          return "PFXBLOB";
        }
        case 4: {
          return "JKSFILE";
        }
        case 5: {
          return "JKSBLOB";
        }
        case 6: {
          return "PEMKEY_FILE";
        }
        case 7: {
          return "PEMKEY_BLOB";
        }
        case 8: {
          return "PUBLIC_KEY_FILE";
        }
        case 9: {
          return "PUBLIC_KEY_BLOB";
        }
        case 10: {
          return "SSHPUBLIC_KEY_BLOB";
        }
        case 11: {
          return "P7BFILE";
        }
        case 12: {
          return "P7BBLOB";
        }
        case 13: {
          return "SSHPUBLIC_KEY_FILE";
        }
        case 14: {
          return "PPKFILE";
        }
        case 15: {
          return "PPKBLOB";
        }
        case 16: {
          return "XMLFILE";
        }
        case 17: {
          return "XMLBLOB";
        }
        default: {
          throw new CodedException("The Enum value '" + nCode + "' is invalid.");
        }
      }
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * The code is handed to the accepted certificate's setStoreType unchanged.
   */
  public void setServerType(final int bAlgorithm) {
    try {
      this.session.getAcceptedCertificate().setStoreType(bAlgorithm);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Same case-insensitive table as setClientTypeName, applied to the accepted certificate;
   * "xmlblob" stores 17.
   */
  public void setServerTypeName(final String value) {
    try {
      if (value == null) {
        throw new CodedException("The Enum string value can't be null.");
      } else {
        if (value.equalsIgnoreCase("USER")) {
          setServerType(0);
        } else {
          if (value.equalsIgnoreCase("MACHINE")) {
            setServerType(1);
          } else {
            if (value.equalsIgnoreCase("PFXFILE")) {
              setServerType(2);
            } else {
              if (value.equalsIgnoreCase("PFXBLOB")) {
                setServerType(3);
              } else {
                if (value.equalsIgnoreCase("JKSFILE")) {
                  setServerType(4);
                } else {
                  if (value.equalsIgnoreCase("JKSBLOB")) {
                    setServerType(5);
                  } else {
                    if (value.equalsIgnoreCase("PEMKEY_FILE")) {
                      setServerType(6);
                    } else {
                      if (value.equalsIgnoreCase("PEMKEY_BLOB")) {
                        setServerType(7);
                      } else {
                        if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
                          setServerType(8);
                        } else {
                          if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
                            setServerType(9);
                          } else {
                            if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
                              setServerType(10);
                            } else {
                              if (value.equalsIgnoreCase("P7BFILE")) {
                                setServerType(11);
                              } else {
                                if (value.equalsIgnoreCase("P7BBLOB")) {
                                  setServerType(12);
                                } else {
                                  if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
                                    setServerType(13);
                                  } else {
                                    if (value.equalsIgnoreCase("PPKFILE")) {
                                      setServerType(14);
                                    } else {
                                      if (value.equalsIgnoreCase("PPKBLOB")) {
                                        setServerType(15);
                                      } else {
                                        if (value.equalsIgnoreCase("XMLFILE")) {
                                          setServerType(16);
                                        } else {
                                          if (value.equalsIgnoreCase("XMLBLOB")) {
                                            setServerType(17);
                                          } else {
                                            // Reached when no name matched; nothing is stored.
                                            throw new CodedException("The Enum string value '"
                                                + value + "' is invalid.");
                                          }
                                        }
                                      }
                                    }
                                  }
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  public String getServerStorage() {
    return this.session.getAcceptedCertificate().getLocation();
  }

  /**
   * Writes the location field that the three location getters read.
   */
  public void setServerStorage(final String value) {
    try {
      this.session.getAcceptedCertificate().setLocation(value);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  public String getServerSerialNumber() {
    return this.session.getAcceptedCertificate().getSerialNumber();
  }

  public String getServerValidFrom() {
    return this.session.getAcceptedCertificate().getValidFrom();
  }

  public String getServerValidTo() {
    return this.session.getAcceptedCertificate().getValidTo();
  }

  public String getServerIssuerName() {
    return this.session.getAcceptedCertificate().getIssuerName();
  }

  public void setServerIssuerName(final String value) {
    try {
      this.session.getAcceptedCertificate().setIssuerName(value);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  public int getServerVersion() {
    return this.session.getAcceptedCertificate().getVersion();
  }

  /**
   * The version is passed to the holder unchanged.
   */
  public void setServerVersion(final int nVersion) {
    try {
      this.session.getAcceptedCertificate().setVersion(nVersion);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  public String getServerSubjectName() {
    return this.session.getAcceptedCertificate().getSubjectName();
  }

  /**
   * The getTrusted and setTrusted methods act on the holder built from the certificate bytes the
   * session received, through Session.getServerCertificate, which rebuilds that holder whenever
   * the byte array it came from changes.
   */
  public String getTrustedSubject() {
    return this.session.getServerCertificate().getSubjectName();
  }

  public byte[] getTrustedData() {
    return this.session.getServerCertificate().getCertBytes();
  }

  /**
   * The edit goes to the cached holder, so it lasts only until getServerCertificate sees a
   * different byte array and builds a new holder in its place.
   */
  public void setTrustedData(final byte[] arr) {
    try {
      this.session.getServerCertificate().setCertBytes((arr != null) ? arr.clone() : null);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Stores a slice of the array, with no clone; the same rebuild rule applies.
   */
  public void setTrustedDataRange(final byte[] arr, final int nOffset, final int nCount) {
    try {
      this.session.getServerCertificate().setCertBytes(StringCodec2.slice(arr, nOffset, nCount));
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Stores the text as certificate bytes using the default charset; a null value throws
   * NullPointerException, which is not wrapped.
   */
  public void setTrustedDataText(final String value) {
    try {
      this.session.getServerCertificate().setCertBytes(value.getBytes());
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  public String getTrustedIssuer() {
    return this.session.getServerCertificate().getIssuerName();
  }

  public String getTrustedThumbprint() {
    return this.session.getServerCertificate().getThumbprint();
  }

  /**
   * Sets the password on the cached holder; lost when the holder is rebuilt.
   */
  public void setTrustedPassword(final String value) {
    try {
      this.session.getServerCertificate().setPassword(value);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Alias, name, comment and description all return the friendly-name field of the received
   * certificate.
   */
  public String getTrustedAlias() {
    return this.session.getServerCertificate().getFriendlyName();
  }

  /**
   * Path, location and storage all read the location field.
   */
  public String getTrustedPath() {
    return this.session.getServerCertificate().getLocation();
  }

  public String getTrustedLocation() {
    return this.session.getServerCertificate().getLocation();
  }

  public void setTrustedFormat(final String value) {
    try {
      this.session.getServerCertificate().setExtendedKeyUsage(value);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Reads the key usage text; setTrustedUsage writes through setKeyUsage.
   */
  public String getTrustedUsage() {
    return this.session.getServerCertificate().getKeyUsageText();
  }

  /**
   * Reports whether the received certificate's holder has a private key, which for a holder built
   * from bytes alone depends on what those bytes contain.
   */
  public boolean isTrustedExportable() {
    return this.session.getServerCertificate().hasPrivateKey();
  }

  public String getTrustedName() {
    return this.session.getServerCertificate().getFriendlyName();
  }

  public String getTrustedComment() {
    return this.session.getServerCertificate().getFriendlyName();
  }

  public String getTrustedDescription() {
    return this.session.getServerCertificate().getFriendlyName();
  }

  public void setTrustedUsage(final String value) {
    try {
      this.session.getServerCertificate().setKeyUsage(value);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  public int getTrustedKeySize() {
    return this.session.getServerCertificate().getKeySize();
  }

  public String getTrustedEncoding() {
    return this.session.getServerCertificate().getKeyAlgorithm();
  }

  public String getTrustedFormatName() {
    return this.session.getServerCertificate().getExtendedKeyUsage();
  }

  /**
   * Reads the DER bytes, while setTrustedBytes writes the key bytes.
   */
  public byte[] getTrustedBytes() {
    return this.session.getServerCertificate().getDerBytes();
  }

  /**
   * Clones the input and stores it as key bytes on the cached holder.
   */
  public void setTrustedBytes(final byte[] arr) {
    try {
      this.session.getServerCertificate().setKeyBytes((arr != null) ? arr.clone() : null);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  public void setTrustedBytesRange(final byte[] arr, final int nOffset, final int nCount) {
    try {
      this.session.getServerCertificate().setKeyBytes(StringCodec2.slice(arr, nOffset, nCount));
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  public void setTrustedBytesText(final String value) {
    try {
      this.session.getServerCertificate().setKeyBytes(value.getBytes());
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  public String getTrustedSignature() {
    return this.session.getServerCertificate().getSignatureAlgorithm();
  }

  public void setTrustedSignature(final String value) {
    try {
      this.session.getServerCertificate().setSignatureAlgorithm(value);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Store type code of the received certificate's holder.
   */
  public int getTrustedType() {
    return this.session.getServerCertificate().getStoreType();
  }

  /**
   * Same 18-entry table as the client and server versions; a code of 0 gives "USER".
   */
  public String getTrustedTypeName() {
    try {
      final int nCode = getTrustedType();
      switch (nCode) {
        case 0: {
          return "USER";
        }
        case 1: {
          return "MACHINE";
        }
        case 2: {
          return "PFXFILE";
        }
        case 3: {
          return "PFXBLOB";
        }
        case 4: {
          return "JKSFILE";
        }
        case 5: {
          return "JKSBLOB";
        }
        case 6: {
          return "PEMKEY_FILE";
        }
        case 7: {
          return "PEMKEY_BLOB";
        }
        case 8: {
          return "PUBLIC_KEY_FILE";
        }
        case 9: {
          return "PUBLIC_KEY_BLOB";
        }
        case 10: {
          return "SSHPUBLIC_KEY_BLOB";
        }
        case 11: {
          return "P7BFILE";
        }
        case 12: {
          return "P7BBLOB";
        }
        case 13: {
          return "SSHPUBLIC_KEY_FILE";
        }
        case 14: {
          return "PPKFILE";
        }
        case 15: {
          return "PPKBLOB";
        }
        case 16: {
          return "XMLFILE";
        }
        case 17: {
          return "XMLBLOB";
        }
        default: {
          throw new CodedException("The Enum value '" + nCode + "' is invalid.");
        }
      }
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * The code is handed to setStoreType on the cached holder unchanged.
   */
  public void setTrustedType(final int bAlgorithm) {
    try {
      this.session.getServerCertificate().setStoreType(bAlgorithm);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Same case-insensitive table as the other two name setters, applied to the cached
   * received-certificate holder.
   */
  public void setTrustedTypeName(final String value) {
    try {
      if (value == null) {
        throw new CodedException("The Enum string value can't be null.");
      } else {
        if (value.equalsIgnoreCase("USER")) {
          setTrustedType(0);
        } else {
          if (value.equalsIgnoreCase("MACHINE")) {
            setTrustedType(1);
          } else {
            if (value.equalsIgnoreCase("PFXFILE")) {
              setTrustedType(2);
            } else {
              if (value.equalsIgnoreCase("PFXBLOB")) {
                setTrustedType(3);
              } else {
                if (value.equalsIgnoreCase("JKSFILE")) {
                  setTrustedType(4);
                } else {
                  if (value.equalsIgnoreCase("JKSBLOB")) {
                    setTrustedType(5);
                  } else {
                    if (value.equalsIgnoreCase("PEMKEY_FILE")) {
                      setTrustedType(6);
                    } else {
                      if (value.equalsIgnoreCase("PEMKEY_BLOB")) {
                        setTrustedType(7);
                      } else {
                        if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
                          setTrustedType(8);
                        } else {
                          if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
                            setTrustedType(9);
                          } else {
                            if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
                              setTrustedType(10);
                            } else {
                              if (value.equalsIgnoreCase("P7BFILE")) {
                                setTrustedType(11);
                              } else {
                                if (value.equalsIgnoreCase("P7BBLOB")) {
                                  setTrustedType(12);
                                } else {
                                  if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
                                    setTrustedType(13);
                                  } else {
                                    if (value.equalsIgnoreCase("PPKFILE")) {
                                      setTrustedType(14);
                                    } else {
                                      if (value.equalsIgnoreCase("PPKBLOB")) {
                                        setTrustedType(15);
                                      } else {
                                        if (value.equalsIgnoreCase("XMLFILE")) {
                                          setTrustedType(16);
                                        } else {
                                          if (value.equalsIgnoreCase("XMLBLOB")) {
                                            setTrustedType(17);
                                          } else {
                                            // Reached when no name matched; nothing is stored.
                                            throw new CodedException("The Enum string value '"
                                                + value + "' is invalid.");
                                          }
                                        }
                                      }
                                    }
                                  }
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  public String getTrustedStorage() {
    return this.session.getServerCertificate().getLocation();
  }

  /**
   * Writes the location on the cached holder; lost when the holder is rebuilt.
   */
  public void setTrustedStorage(final String value) {
    try {
      this.session.getServerCertificate().setLocation(value);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  public String getTrustedSerialNumber() {
    return this.session.getServerCertificate().getSerialNumber();
  }

  public String getTrustedValidFrom() {
    return this.session.getServerCertificate().getValidFrom();
  }

  public String getTrustedValidTo() {
    return this.session.getServerCertificate().getValidTo();
  }

  public String getTrustedIssuerName() {
    return this.session.getServerCertificate().getIssuerName();
  }

  /**
   * Writes the issuer name on the cached holder; lost when the holder is rebuilt.
   */
  public void setTrustedIssuerName(final String value) {
    try {
      this.session.getServerCertificate().setIssuerName(value);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  public int getTrustedVersion() {
    return this.session.getServerCertificate().getVersion();
  }

  /**
   * The version is passed unchanged to the cached holder.
   */
  public void setTrustedVersion(final int nVersion) {
    try {
      this.session.getServerCertificate().setVersion(nVersion);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  public String getTrustedSubjectName() {
    return this.session.getServerCertificate().getSubjectName();
  }

  /**
   * The constructor's default is 60.
   */
  public int getTimeout() {
    return this.session.getTimeout();
  }

  /**
   * The timeout goes to the session unchanged; a CodedException it raises is wrapped.
   */
  public void setTimeout(final int timeout) {
    try {
      this.session.setTimeout(timeout);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Size of the session's item list; the indexed item getters accept indexes from 0 to this count
   * minus one.
   */
  public int getItemCount() {
    return this.session.getItems().size();
  }

  public String getItemId(final int index) {
    // The cast assumes every element of the item list is a TransactionRecord.
    return ((TransactionRecord) this.session.getItems().elementAt(index)).getFitId();
  }

  /**
   * Each item getter reads one TransactionRecord field; this one returns the name, getItemLabel
   * returns the payee and getItemSource the payee ID.
   */
  public String getItemName(final int index) {
    return ((TransactionRecord) this.session.getItems().elementAt(index)).getName();
  }

  /**
   * Returns the transaction type as text; getItemCode returns a numeric type code and
   * getItemDescription the type description.
   */
  public String getItemKind(final int index) {
    return ((TransactionRecord) this.session.getItems().elementAt(index)).getTransactionType();
  }

  /**
   * Returns the correction action; getItemKey returns the correction ID.
   */
  public String getItemStatus(final int index) {
    return ((TransactionRecord) this.session.getItems().elementAt(index)).getCorrectionAction();
  }

  public String getItemDescription(final int index) {
    return ((TransactionRecord) this.session.getItems().elementAt(index)).getTypeDescription();
  }

  public String getItemLabel(final int index) {
    return ((TransactionRecord) this.session.getItems().elementAt(index)).getPayee();
  }

  public String getItemTag(final int index) {
    return ((TransactionRecord) this.session.getItems().elementAt(index)).getAggregate();
  }

  public String getItemSource(final int index) {
    return ((TransactionRecord) this.session.getItems().elementAt(index)).getPayeeId();
  }

  /**
   * Returns the server transaction ID field.
   */
  public String getItemTarget(final int index) {
    return ((TransactionRecord) this.session.getItems().elementAt(index)).getServerTransactionId();
  }

  public String getItemPath(final int index) {
    return ((TransactionRecord) this.session.getItems().elementAt(index)).getImageRef();
  }

  public String getItemKey(final int index) {
    return ((TransactionRecord) this.session.getItems().elementAt(index)).getCorrectionId();
  }

  public String getItemTitle(final int index) {
    return ((TransactionRecord) this.session.getItems().elementAt(index)).getMemo();
  }

  /**
   * Returns the user date field, the same field getTxnDate reads from the transaction list.
   */
  public String getItemDetail(final int index) {
    return ((TransactionRecord) this.session.getItems().elementAt(index)).getDateUser();
  }

  /**
   * Only getter in this group that returns an int: the record's numeric type code.
   */
  public int getItemCode(final int index) {
    return ((TransactionRecord) this.session.getItems().elementAt(index)).getTypeCode();
  }

  /**
   * Returns the amount as text, as the record stores it; no number parsing happens here.
   */
  public String getItemValue(final int index) {
    return ((TransactionRecord) this.session.getItems().elementAt(index)).getAmount();
  }

  /**
   * Returns the session's result as it is; the key and value go through unchanged.
   */
  public byte[] encrypt(final String value, final String key) {
    try {
      return this.session.encrypt(value, key);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Delegates the reset to the session and wraps any CodedException; which fields it clears is
   * decided by the session.
   */
  public void reset() {
    try {
      this.session.reset();
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Delegates to the session's flush and wraps any CodedException.
   */
  public void flush() {
    try {
      this.session.flush();
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  public String getEncoding() {
    return this.session.getEncoding();
  }

  /**
   * The encoding value goes to the session unchanged; the constructor's default is empty text.
   */
  public void setEncoding(final String value) {
    try {
      this.session.setEncoding(value);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Returns the session's translation of the value, wrapping any CodedException.
   */
  public String translate(final String value) {
    try {
      return this.session.translate(value);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Delegates to the session and wraps any CodedException.
   */
  public void disconnect() {
    try {
      this.session.disconnect();
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * The output and input paths go to the session unchanged.
   */
  public void setOutputPath(final String value) {
    try {
      this.session.setOutputPath(value);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  public void setInputPath(final String value) {
    try {
      this.session.setInputPath(value);
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Guards against a null session before disposing, then wraps any CodedException the session
   * raises.
   */
  public void dispose() {
    try {
      if (this.session != null) {
        this.session.dispose();
      }
    } catch (CodedException ex) {
      throw new RsbRuntimeException(ex);
    }
  }

  /**
   * Passes a progress event with its text, number and detail to the listener's onEntry; dropped
   * when no listener is set.
   */
  public void notifyStatus(final String text, final int nLoc, final String detail) {
    if (this.listener != null) {
      this.listener.onEntry(text, nLoc, detail);
    }
  }

  /**
   * Passes a coded event to the listener's onTag; dropped when no listener is set.
   */
  public void notifyCode(final int nCode, final String text) {
    if (this.listener != null) {
      this.listener.onTag(nCode, text);
    }
  }

  /**
   * The accept array object itself is passed to onBinary, so a value the listener stores in it is
   * visible to the code that raised the event once this returns.
   */
  public void onCertificateReceived(final byte[] arr, final String subject, final String issuer,
      final String status, final boolean[] accept) {
    if (this.listener != null) {
      this.listener.onBinary(arr, subject, issuer, status, accept);
    }
  }

  /**
   * Passes trace text to the listener's onText; dropped when no listener is set.
   */
  public void onTrace(final String text) {
    if (this.listener != null) {
      this.listener.onText(text);
    }
  }

  // The events of AttributeVisitor that a statement request raises go to the listener as above;
  // the others are never raised by it.
  public void writeNamedInt(final String text, final int nLoc, final String detail) {
    // Forwards to notifyStatus, so this and the StatusListener entry point reach the same listener
    // method.
    notifyStatus(text, nLoc, detail);
  }

  public void writeIntText(final int nCode, final String text) {
    // Forwards to notifyCode.
    notifyCode(nCode, text);
  }

  public void writeBytesFields(final byte[] arr, final String subject, final String issuer,
      final String status, final boolean[] accept) {
    // Forwards to onCertificateReceived with the same accept array.
    onCertificateReceived(arr, subject, issuer, status, accept);
  }

  public void writeText(final String text) {
    // Forwards to onTrace.
    onTrace(text);
  }

  /**
   * This and the other empty write methods below drop their arguments; nothing reaches the
   * listener if they are called.
   */
  public void writeIndexedText(final int idx, final String value) {
  }

  public void writeIndex(final int i) {
  }

  public void writeIndexedValue(final int idx, final String value) {
  }

  public void writeQuad(final String owner, final String contl, final String contr, final String disable) {
  }

  public void writePair(final String owner, final String cptxtid) {
  }

  public void writeKeyValue(final String key, final String value) {
  }

  public void writeFlags(final String value, final boolean[] values) {
  }

  public void writeSixFields(final String key, final String name, final String long2, final String stype,
      final String ninValue, final boolean compound) {
  }

  public void writeTag(final int tagValue) {
  }

  public void writeNamedIndex(final String name, final int num, final String id) {
  }

  public void writeLongBlock(final int val1, final long val2, final int val3, final byte[] z) {
  }

  // The statement operations (ListCCTransactions, ListCCClosingDetails) call the settings,
  // requests and results by these names.
  public void setFiUrl(final String value) {
    // The methods from here on call the session without a try block, so anything the session
    // throws reaches the caller unwrapped.
    this.session.setFiUrl(value);
  }

  /**
   * Returns the URL the session has built or stored for the request.
   */
  public String getRequestUrl() {
    return this.session.getRequestUrl();
  }

  /**
   * The institution's organization name and ID go to the session unchanged.
   */
  public void setFiOrgName(final String value) {
    this.session.setFiOrgName(value);
  }

  public void setFiId(final String value) {
    this.session.setFiId(value);
  }

  /**
   * The application ID and version go to the session unchanged.
   */
  public void setAppId(final String value) {
    this.session.setAppId(value);
  }

  public void setAppVersion(final String value) {
    this.session.setAppVersion(value);
  }

  public void setUser(final String value) {
    // The user value goes to the session's setUser, which is separate from setUserName used by the
    // constructor and setUserName above.
    this.session.setUser(value);
  }

  public void setCcNumber(final String value) {
    // The card number is stored as the session's account ID.
    this.session.setAccountId(value);
  }

  public void setStartDate(final String value) {
    // Start and end dates are passed as text, unchanged; their format is checked, if at all, by
    // the session.
    this.session.setStartDate(value);
  }

  public void setEndDate(final String value) {
    this.session.setEndDate(value);
  }

  /** Sets ("Name=value") or reads ("Name") a configuration setting. */
  public String config(final String setting) {
    // The whole setting string goes to the session, which decides whether it is a read or a write
    // and what to return.
    return this.session.config(setting);
  }

  public String addSetting(final String setting) {
    // Same as config: the setting string goes through unchanged and the result is returned.
    return config(setting);
  }

  public void resetFirewall() {
    // These firewall methods call the session's own firewall setters directly, not the getFirewall
    // object used by the setProxy methods.
    this.session.resetFirewall();
  }

  public void setFirewallType(final int nCode) {
    // The code is passed to the session unchanged.
    this.session.setFirewallType(nCode);
  }

  public void setFirewallHost(final String value) {
    this.session.setFirewallHost(value);
  }

  public void setFirewallPort(final int port) {
    this.session.setFirewallPort(port);
  }

  public void setFirewallUser(final String value) {
    this.session.setFirewallUser(value);
  }

  public void setFirewallPassword(final String value) {
    this.session.setFirewallPassword(value);
  }

  /** Downloads the card's statement: its balances and transactions. */
  public void requestStatement() {
    // Asks the session to build and run the statement request; the balances and getTxn results
    // below are read from the session afterwards.
    this.session.buildStatementRequest();
  }

  /** Downloads the card's closing statements. */
  public void send() {
    // Asks the session to build and run the closing-statement request, whose results getCount and
    // the closing getters read.
    this.session.buildEndStatementRequest();
  }

  public String getRequestText() {
    // Returns the request text the session holds.
    return this.session.getRequestText();
  }

  public void writeOfxFile(final String fileName) {
    // Hands the file name to the session, which writes the file.
    this.session.writeOfxFile(fileName);
  }

  /** Reads a saved response instead of asking the server. */
  public void readOfxResponse(final String text) {
    // The text goes to the session's response reader unchanged.
    this.session.readResponseText(text);
  }

  public void loadFromBytes(final byte[] data) {
    // ISO-8859-1 maps each byte to the character with the same value from 0 to 255, so no byte is
    // rejected or altered; for example byte 0xE9 becomes U+00E9. A null array throws
    // NullPointerException from the String constructor.
    readOfxResponse(new String(data, java.nio.charset.StandardCharsets.ISO_8859_1));
  }

  /**
   * The balance and its date are returned as text, as the session stores them.
   */
  public String getAvailBalance() {
    return this.session.getAvailableBalance();
  }

  public String getAvailBalanceDate() {
    return this.session.getAvailableBalanceDate();
  }

  /**
   * The ledger balance and its date, as text from the session.
   */
  public String getLedgerBalance() {
    return this.session.getLedgerBalance();
  }

  public String getLedgerBalanceDate() {
    return this.session.getLedgerBalanceDate();
  }

  /**
   * Returns the session's currency value.
   */
  public String getCurrencyCode() {
    return this.session.getCurrency();
  }

  /**
   * Size of the session's transaction list; getTxn indexes run from 0 to this count minus one.
   */
  public int getTransactionCount() {
    return this.session.getTransactions().size();
  }

  /**
   * Fetches and casts one element, so an index outside the list fails here for every getTxn
   * method.
   */
  private TransactionRecord transaction(final int index) {
    return (TransactionRecord) this.session.getTransactions().elementAt(index);
  }

  /**
   * Each getTxn method reads one field of the record that the helper returns.
   */
  public String getTxnAggregate(final int index) {
    return transaction(index).getAggregate();
  }

  public String getTxnAmount(final int index) {
    return transaction(index).getAmount();
  }

  /**
   * Returns the user date; getTxnDatePosted returns the posted date.
   */
  public String getTxnDate(final int index) {
    return transaction(index).getDateUser();
  }

  public String getTxnDatePosted(final int index) {
    return transaction(index).getDatePosted();
  }

  /**
   * Escrow, interest and principal are each returned as the record's own text fields.
   */
  public String getTxnEscrow(final int index) {
    return transaction(index).getEscrow();
  }

  public String getTxnFitId(final int index) {
    return transaction(index).getFitId();
  }

  public String getTxnInterest(final int index) {
    return transaction(index).getInterest();
  }

  public String getTxnMemo(final int index) {
    return transaction(index).getMemo();
  }

  /**
   * Returns the payee field.
   */
  public String getTxnPayeeName(final int index) {
    return transaction(index).getPayee();
  }

  public String getTxnPrincipal(final int index) {
    return transaction(index).getPrincipal();
  }

  public String getTxnTypeDesc(final int index) {
    return transaction(index).getTypeDescription();
  }

  /** The number of closing statements. */
  public int getCount() {
    // getCount and the closing getters index the session's closing-balance list, which is separate
    // from the channel list, though both hold StatementMapper elements.
    return this.session.getClosingBalances().size();
  }

  private StatementMapper closing(final int index) {
    // Fetches and casts one closing statement; an index outside the list fails here.
    return (StatementMapper) this.session.getClosingBalances().elementAt(index);
  }

  public String getAggregate(final int index) {
    // Unlike the other closing getters, the aggregate comes from the session by index rather than
    // from the mapper.
    return this.session.getClosingAggregate(index);
  }

  public String getOpeningBalance(final int index) {
    // Returns the opening-balance field of the closing statement; getClosingBalance returns the
    // closing-balance field.
    return closing(index).getDtOpenBalance();
  }

  public String getClosingBalance(final int index) {
    return closing(index).getDtCloseBalance();
  }

  public String getOpenDate(final int index) {
    // The open and close dates are the statement period's dates; getStartDate and getEndDate
    // return the posting start and end fields.
    return closing(index).getDtOpen();
  }

  public String getCloseDate(final int index) {
    return closing(index).getDtClose();
  }

  public String getStartDate(final int index) {
    return closing(index).getDtPostStart();
  }

  public String getEndDate(final int index) {
    return closing(index).getDtPostEnd();
  }

  public String getDueDate(final int index) {
    // Returns the payment due date field; getMinimumPayment returns the minimum payment due.
    return closing(index).getDtPmtDue();
  }

  public String getMinimumPayment(final int index) {
    return closing(index).getMinPmtDue();
  }

  public String getCreditLimit(final int index) {
    return closing(index).getCreditLimit();
  }

  public String getTotalCredit(final int index) {
    // Credit is the payments-and-credits total, debit the purchases-and-advances total, and fees
    // the finance charge.
    return closing(index).getPayAndCredit();
  }

  public String getTotalDebit(final int index) {
    return closing(index).getPurAndAdv();
  }

  public String getTotalFees(final int index) {
    return closing(index).getFinChg();
  }

  /**
   * The statement request with the certificates the facade keeps for it: the client certificate
   * sent to a server that asks for one, a server certificate to accept though no trusted authority
   * signed it, and the certificate the server presented in the last exchange.
   */
  private static class Session extends CreditCardStatementRequest {
    /**
     * Starts as an empty holder, so the getClient methods work before any importKey call.
     */
    private CertificateHolder clientCertificate = new CertificateHolder();
    /**
     * Starts as an empty holder; importCertificate calls replace it.
     */
    private CertificateHolder acceptedCertificate = new CertificateHolder();
    /**
     * Null until the first getServerCertificate call builds it.
     */
    private CertificateHolder serverCertificate = null;
    /**
     * The byte array the cached holder was built from, kept so that a new array can be detected.
     */
    private byte[] serverCertificateBytes = null;

    Session(final OfxRequest owner) {
      // The facade fills both constructor arguments, so both kinds of callback the superclass
      // makes go to the same OfxRequest.
      super(owner, owner);
    }

    CertificateHolder getClientCertificate() {
      return this.clientCertificate;
    }

    void setClientCertificate(final CertificateHolder holder) {
      // The holder is stored as given; nothing here rejects null, and a null holder makes each
      // getClient call throw NullPointerException.
      this.clientCertificate = holder;
    }

    CertificateHolder getAcceptedCertificate() {
      return this.acceptedCertificate;
    }

    void setAcceptedCertificate(final CertificateHolder holder) {
      // Stored as given, with the same null rule as the client certificate.
      this.acceptedCertificate = holder;
    }

    CertificateHolder getServerCertificate() {
      // Current certificate bytes from the superclass, read anew on each call.
      final byte[] der = getServerCertificateBytes();
      // The check compares references, not contents: a new array rebuilds the holder even when its
      // bytes are equal, while the same array changed in place keeps the old holder, along with
      // edits made through the setTrusted methods.
      if (this.serverCertificate == null || der != this.serverCertificateBytes) {
        this.serverCertificateBytes = der;
        // With no received bytes, an empty holder is used, so the getTrusted methods still have a
        // holder to read.
        this.serverCertificate = der == null ? new CertificateHolder() : new CertificateHolder(der);
      }
      return this.serverCertificate;
    }
  }
}
