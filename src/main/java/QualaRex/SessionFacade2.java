/*
 * Wraps one SecureSession behind a flat set of getters, setters and actions so that callers never
 * handle its checked CodedException2. Setters and actions that call into the session, or into its
 * proxy, primary, secondary or tertiary sub-objects, run inside try/catch and rethrow failures as
 * the unchecked SettingRuntimeException; plain getters call straight through with no catch. Proxy
 * type, store format and TLS mode are integers that also get name accessors, which translate
 * between fixed strings and numbers without regard to case. The facade passes itself to the
 * session it builds, and its on* methods at the end relay callbacks to an optional ResultSink that
 * setListener can swap at any time.
 */
package QualaRex;

public class SessionFacade2 implements TlsStack {

	/**
	 * The four proxy kinds as integers. getProxyTypeName and setProxyTypeName map 0 to 3 to and
	 * from NONE, TUNNEL, SOCKS4 and SOCKS5, and no other number has a name.
	 */
	public final static int PROXY_NONE = 0;

	public final static int PROXY_TUNNEL = 1;

	public final static int PROXY_SOCKS4 = 2;

	public final static int PROXY_SOCKS5 = 3;


	/**
	 * The one session that every member delegates to. It is created in the constructor, and no
	 * member of this class assigns it again.
	 */
	private SecureSession m_oSession = null;

	/**
	 * Receiver for the relayed callbacks. It may be null, and then each on* method drops its
	 * event. The constructor sets it, and setListener can replace it.
	 */
	private ResultSink m_oSink = null;

	/**
	 * Builds a facade with no sink, so callbacks are discarded until setListener supplies one.
	 */
	public SessionFacade2()
	{
		this(null);
	}

	public SessionFacade2(ResultSink p_oSink)
	{
		m_oSink = p_oSink;

		try
		{
			// The facade is passed for both constructor arguments. It implements TlsStack and
			// holds the on* relay methods near the end of the class.
			m_oSession = new SecureSession(this, this);

			// defaults are applied while the flag is set; failures here are ignored
			m_oSession.readOnly = true;
			// The starting state is disabled, with an empty name, label, tag and remark, TLS mode
			// 0 and 60 retries. All of these calls share one try block, so if one throws, the
			// calls after it are skipped.
			m_oSession.setEnabled(false);

			m_oSession.setSessionName("");
			m_oSession.setLabel("");
			m_oSession.setTag("");
			m_oSession.setRemark("");
			// Mode 0 reads back through getTlsModeName as AUTOMATIC.
			m_oSession.setTlsMode(0);
			m_oSession.setRetries(60);
		}
		catch(CodedException2 ex)
		{
		}

		// This sits outside the try, so the flag is cleared both when every default succeeded and
		// when one threw and the empty catch swallowed it.
		m_oSession.readOnly = false;
	}

	/**
	 * Replaces the sink that the on* relays read. Passing null silences them. The new sink sees
	 * only events delivered after this assignment.
	 */
	public void setListener(ResultSink p_oSink)
	{
		m_oSink = p_oSink;
	}

	public String getSessionName()
	{
		return m_oSession.getSessionName();
	}

	/**
	 * The checked CodedException2 from the session is passed to a new SettingRuntimeException,
	 * which is unchecked, so callers need no throws clause. Every wrapping method below follows
	 * this same pattern.
	 */
	public void setSessionName(String value)
	{
		try
		{
			m_oSession.setSessionName(value);
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public void setLogFile(String value)
	{
		try
		{
			m_oSession.setLogFile(value);
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * Getters like this one have no catch. The Java compiler would reject an unhandled checked
	 * exception, so the session method they call declares no CodedException2.
	 */
	public boolean isReady()
	{
		return m_oSession.isReady();
	}

	public void setSecure(boolean value)
	{
		try
		{
			m_oSession.setSecure(value);
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * Opens nothing directly. It hands the session a newly built ResetAction as its command
	 * adapter, so each call supplies a separate instance.
	 */
	public void connect()
	{
		try
		{
			m_oSession.setCommandAdapter(new ResetAction());
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * Looks up the proxy object through getProxy() on every call and returns the raw integer.
	 * getProxyTypeName is the form that checks the range.
	 */
	public int getProxyType()
	{
		return m_oSession.getProxy().getType();
	}

	/**
	 * The default branch throws CodedException2 only for the catch below to wrap it. An unknown
	 * value such as 7 therefore reaches the caller as SettingRuntimeException, with 7 named in the
	 * message.
	 */
	public String getProxyTypeName()
	{
		try
		{
			int i = getProxyType();

			switch(i)
			{
			case PROXY_NONE:
				return "NONE";
			case PROXY_TUNNEL:
				return "TUNNEL";
			case PROXY_SOCKS4:
				return "SOCKS4";
			case PROXY_SOCKS5:
				return "SOCKS5";
			default:
				throw new CodedException2("The Enum value '" + i + "' is invalid.");
			}
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * No range check happens here, so any integer goes to the proxy's setType. Only the name form
	 * limits input to the four constants.
	 */
	public void setProxyType(int value)
	{
		try
		{
			m_oSession.getProxy().setType(value);
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * Matching ignores case, so "socks5" and "Socks5" both call setProxyType(3). A null or an
	 * unknown string raises CodedException2, which the catch wraps. A failure inside setProxyType
	 * already arrives as SettingRuntimeException; this catch does not intercept that type, so it
	 * propagates unchanged.
	 */
	public void setProxyTypeName(String value)
	{
		try
		{
			if(value == null)
				throw new CodedException2("The Enum string value can't be null.");
			else if(value.equalsIgnoreCase("NONE"))
				setProxyType(PROXY_NONE);
			else if(value.equalsIgnoreCase("TUNNEL"))
				setProxyType(PROXY_TUNNEL);
			else if(value.equalsIgnoreCase("SOCKS4"))
				setProxyType(PROXY_SOCKS4);
			else if(value.equalsIgnoreCase("SOCKS5"))
				setProxyType(PROXY_SOCKS5);
			else
				throw new CodedException2("The Enum string value '" + value + "' is invalid.");
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * Each proxy getter and setter fetches the proxy object again through getProxy() rather than
	 * keeping a reference.
	 */
	public String getProxyHost()
	{
		return m_oSession.getProxy().getHost();
	}

	public void setProxyHost(String value)
	{
		try
		{
			m_oSession.getProxy().setHost(value);
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public String getProxyUser()
	{
		return m_oSession.getProxy().getUser();
	}

	public void setProxyUser(String value)
	{
		try
		{
			m_oSession.getProxy().setUser(value);
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public int getProxyPort()
	{
		return m_oSession.getProxy().getPort();
	}

	public void setProxyPort(int value)
	{
		try
		{
			m_oSession.getProxy().setPort(value);
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public String getProxyPassword()
	{
		return m_oSession.getProxy().getPassword();
	}

	/**
	 * Stored through the proxy's setPassword, with no copying or transformation in this class.
	 */
	public void setProxyPassword(String value)
	{
		try
		{
			m_oSession.getProxy().setPassword(value);
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public boolean isOpen()
	{
		return m_oSession.isOpen();
	}

	public String getLastMessage()
	{
		return m_oSession.getLastMessage();
	}

	public String getStatusText()
	{
		return m_oSession.getStatusText();
	}

	/**
	 * The session is the only holder of the user name here; the facade keeps no copy and offers no
	 * getter for it.
	 */
	public void setUserName(String value)
	{
		try
		{
			m_oSession.setUserName(value);
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public String getLabel()
	{
		return m_oSession.getLabel();
	}

	public void setLabel(String value)
	{
		try
		{
			m_oSession.setLabel(value);
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public String getTag()
	{
		return m_oSession.getTag();
	}

	public void setTag(String value)
	{
		try
		{
			m_oSession.setTag(value);
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public String getRemark()
	{
		return m_oSession.getRemark();
	}

	public void setRemark(String value)
	{
		try
		{
			m_oSession.setRemark(value);
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public int getTimeout()
	{
		return m_oSession.getTimeout();
	}

	public void setTimeout(int value)
	{
		try
		{
			m_oSession.setTimeout(value);
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * Hands the session a KeyInfo2 built with the no-argument constructor. The load overloads
	 * below differ only in which KeyInfo2 constructor they use.
	 */
	public void loadEmptyPayload()
	{
		try
		{
			m_oSession.loadPayload(new KeyInfo2());
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * The string goes to KeyInfo2 unchanged. Strings are immutable, so unlike the byte variants it
	 * is not copied.
	 */
	public void loadPayloadText(String payload)
	{
		try
		{
			m_oSession.loadPayload(new KeyInfo2(payload));
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * The array is cloned before wrapping, so edits the caller makes to payload after this call do
	 * not reach the array handed to KeyInfo2. A null stays null. The conditional expression has
	 * static type byte[], so the byte[] overload is chosen even for null.
	 */
	public void loadPayloadBytes(byte[] payload)
	{
		try
		{
			m_oSession.loadPayload(new KeyInfo2((payload != null) ? (byte[])payload.clone() : ((byte[])null)));
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * Four-field form with an id, origin, ip and payload, all passed as given.
	 */
	public void loadPayloadFields(int id, String origin, String ip, String payload)
	{
		try
		{
			m_oSession.loadPayload(new KeyInfo2(id, origin, ip, payload));
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * Same four fields, but payload is a byte array that is cloned when it is non-null.
	 */
	public void loadPayloadFieldsBytes(int id, String origin, String ip, byte[] payload)
	{
		try
		{
			m_oSession.loadPayload(new KeyInfo2(id, origin, ip, (payload != null) ? (byte[])payload.clone() : ((byte[])null)));
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * Only the second argument is bytes here, cloned when non-null; ip and payload pass through as
	 * strings.
	 */
	public void loadPayloadLeadBytes(int id, byte[] source, String ip, String payload)
	{
		try
		{
			m_oSession.loadPayload(new KeyInfo2(id, (source != null) ? (byte[])source.clone() : ((byte[])null), ip, payload));
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * The two byte arrays are cloned independently. Either may be null, and a null one is passed
	 * on as null.
	 */
	public void loadPayloadBothBytes(int id, byte[] source, String ip, byte[] payload)
	{
		try
		{
			m_oSession.loadPayload(new KeyInfo2(id, (source != null) ? (byte[])source.clone() : ((byte[])null), ip, (payload != null) ? (byte[])payload.clone() : ((byte[])null)));
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * Returns the primary object's getIssuerDn. setPrimaryText below feeds loadCertificate rather
	 * than setting this property directly.
	 */
	public String getPrimaryText()
	{
		return m_oSession.getPrimary().getIssuerDn();
	}

	/**
	 * Returns getEncoded() as it comes, without the clone that the setters apply to incoming
	 * arrays.
	 */
	public byte[] getPrimaryBytes()
	{
		return m_oSession.getPrimary().getEncoded();
	}

	/**
	 * Cloned before loadCertificate, so later edits to the caller's array are not seen by the
	 * array passed in.
	 */
	public void setPrimaryBytes(byte[] value)
	{
		try
		{
			m_oSession.getPrimary().loadCertificate((value != null) ? (byte[])value.clone() : ((byte[])null));
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * Loads whatever StringCodec2.copyRange returns for value, offset and length. This method does
	 * no argument checking of its own.
	 */
	public void setPrimaryBytesRange(byte[] value, int offset, int length)
	{
		try
		{
			m_oSession.getPrimary().loadCertificate(StringCodec2.copyRange(value, offset, length));
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * String.getBytes() encodes with the platform default charset, so non-ASCII text can give
	 * different bytes on different machines. A null value throws NullPointerException, which the
	 * catch does not wrap.
	 */
	public void setPrimaryText(String value)
	{
		try
		{
			m_oSession.getPrimary().loadCertificate(value.getBytes());
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * Backed by the primary object's getSubjectDn.
	 */
	public String getPrimaryFingerprint()
	{
		return m_oSession.getPrimary().getSubjectDn();
	}

	/**
	 * Reads the primary's extended key usage, the same property the setter below writes.
	 */
	public String getPrimaryIssuer()
	{
		return m_oSession.getPrimary().getExtendedKeyUsage();
	}

	public void setPrimaryIssuer(String value)
	{
		try
		{
			m_oSession.getPrimary().setExtendedKeyUsage(value);
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * Backed by getSerialNumber on the primary object.
	 */
	public String getPrimarySubject()
	{
		return m_oSession.getPrimary().getSerialNumber();
	}

	/**
	 * Backed by getSshPublicKeyFingerprint on the primary object.
	 */
	public String getPrimarySerial()
	{
		return m_oSession.getPrimary().getSshPublicKeyFingerprint();
	}

	/**
	 * Backed by getDescription. The setter below writes setDescription, so this pair reads and
	 * writes one property.
	 */
	public String getPrimaryThumbprint()
	{
		return m_oSession.getPrimary().getDescription();
	}

	public void setPrimaryThumbprint(String value)
	{
		try
		{
			m_oSession.getPrimary().setDescription(value);
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * Backed by getPublicKeyText on the primary object.
	 */
	public String getPrimaryExpiry()
	{
		return m_oSession.getPrimary().getPublicKeyText();
	}

	/**
	 * Reports hasPrivateKey on the primary object.
	 */
	public boolean isPrimaryPrivateKey()
	{
		return m_oSession.getPrimary().hasPrivateKey();
	}

	/**
	 * Backed by getPrivateKeyAlgorithm.
	 */
	public String getPrimaryComment()
	{
		return m_oSession.getPrimary().getPrivateKeyAlgorithm();
	}

	/**
	 * Backed by getPrivateKeyText.
	 */
	public String getPrimaryUsage()
	{
		return m_oSession.getPrimary().getPrivateKeyText();
	}

	/**
	 * Reads getKeyAlgorithm, the property setPrimaryProvider writes.
	 */
	public String getPrimaryProvider()
	{
		return m_oSession.getPrimary().getKeyAlgorithm();
	}

	public void setPrimaryProvider(String value)
	{
		try
		{
			m_oSession.getPrimary().setKeyAlgorithm(value);
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * Returns getKeyUsageBits as an int.
	 */
	public int getPrimaryKeyLength()
	{
		return m_oSession.getPrimary().getKeyUsageBits();
	}

	/**
	 * Backed by getSignatureAlgorithm.
	 */
	public String getPrimaryContainer()
	{
		return m_oSession.getPrimary().getSignatureAlgorithm();
	}

	/**
	 * Backed by getNotBefore, returned as a String.
	 */
	public String getPrimaryStore()
	{
		return m_oSession.getPrimary().getNotBefore();
	}

	/**
	 * Returns the key store data array uncloned. The three setters below write the same property:
	 * a cloned array, a copyRange slice, or default-charset text.
	 */
	public byte[] getPrimaryCertificate()
	{
		return m_oSession.getPrimary().getKeyStoreData();
	}

	public void setPrimaryCertificate(byte[] value)
	{
		try
		{
			m_oSession.getPrimary().setKeyStoreData((value != null) ? (byte[])value.clone() : ((byte[])null));
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public void setPrimaryCertificateRange(byte[] value, int offset, int length)
	{
		try
		{
			// Same StringCodec2.copyRange path as setPrimaryBytesRange, but the result goes to
			// setKeyStoreData.
			m_oSession.getPrimary().setKeyStoreData(StringCodec2.copyRange(value, offset, length));
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public void setPrimaryCertificateText(String value)
	{
		try
		{
			// Encodes with the platform default charset, and a null value throws
			// NullPointerException without being wrapped.
			m_oSession.getPrimary().setKeyStoreData(value.getBytes());
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * Backed by getAlias. setPrimaryPassword writes setAlias, so the pair reads and writes one
	 * property.
	 */
	public String getPrimaryPassword()
	{
		return m_oSession.getPrimary().getAlias();
	}

	public void setPrimaryPassword(String value)
	{
		try
		{
			m_oSession.getPrimary().setAlias(value);
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * The raw store type, which getPrimaryFormatName turns into a name.
	 */
	public int getPrimaryFormat()
	{
		return m_oSession.getPrimary().getStoreType();
	}

	/**
	 * Turns store type 0 to 17 into fixed names; for example, 3 gives PFXBLOB and 13 gives
	 * SSHPUBLIC_KEY_FILE. Any other value, such as 18 or -1, reaches the caller as
	 * SettingRuntimeException. The secondary and tertiary objects repeat the same table.
	 */
	public String getPrimaryFormatName()
	{
		try
		{
			int i = getPrimaryFormat();

			switch(i)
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
				throw new CodedException2("The Enum value '" + i + "' is invalid.");
			}
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * Passes the raw number with no range check here.
	 */
	public void setPrimaryFormat(int value)
	{
		try
		{
			m_oSession.getPrimary().setStoreType(value);
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * The reverse of getPrimaryFormatName, ignoring case: "pemkey_blob" sets 7. Names are compared
	 * in order until the first match. A null or an unknown name throws CodedException2, which the
	 * catch wraps.
	 */
	public void setPrimaryFormatName(String value)
	{
		try
		{
			if(value == null)
				throw new CodedException2("The Enum string value can't be null.");
			else if(value.equalsIgnoreCase("USER"))
				setPrimaryFormat(0);
			else if(value.equalsIgnoreCase("MACHINE"))
				setPrimaryFormat(1);
			else if(value.equalsIgnoreCase("PFXFILE"))
				setPrimaryFormat(2);
			else if(value.equalsIgnoreCase("PFXBLOB"))
				setPrimaryFormat(3);
			else if(value.equalsIgnoreCase("JKSFILE"))
				setPrimaryFormat(4);
			else if(value.equalsIgnoreCase("JKSBLOB"))
				setPrimaryFormat(5);
			else if(value.equalsIgnoreCase("PEMKEY_FILE"))
				setPrimaryFormat(6);
			else if(value.equalsIgnoreCase("PEMKEY_BLOB"))
				setPrimaryFormat(7);
			else if(value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
				setPrimaryFormat(8);
			else if(value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
				setPrimaryFormat(9);
			else if(value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
				setPrimaryFormat(10);
			else if(value.equalsIgnoreCase("P7BFILE"))
				setPrimaryFormat(11);
			else if(value.equalsIgnoreCase("P7BBLOB"))
				setPrimaryFormat(12);
			else if(value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
				setPrimaryFormat(13);
			else if(value.equalsIgnoreCase("PPKFILE"))
				setPrimaryFormat(14);
			else if(value.equalsIgnoreCase("PPKBLOB"))
				setPrimaryFormat(15);
			else if(value.equalsIgnoreCase("XMLFILE"))
				setPrimaryFormat(16);
			else if(value.equalsIgnoreCase("XMLBLOB"))
				setPrimaryFormat(17);
			else
				throw new CodedException2("The Enum string value '" + value + "' is invalid.");
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * Reads getSubjectName. The setter of the same name writes setStorePassword, which is a
	 * different property from the one read here.
	 */
	public String getPrimaryAlgorithm()
	{
		return m_oSession.getPrimary().getSubjectName();
	}

	public void setPrimaryAlgorithm(String value)
	{
		try
		{
			m_oSession.getPrimary().setStorePassword(value);
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * Backed by getSubjectAltNames.
	 */
	public String getPrimaryKeyFile()
	{
		return m_oSession.getPrimary().getSubjectAltNames();
	}

	/**
	 * Backed by getNotAfter.
	 */
	public String getPrimarySigner()
	{
		return m_oSession.getPrimary().getNotAfter();
	}

	/**
	 * Backed by getVersionText.
	 */
	public String getPrimaryOwner()
	{
		return m_oSession.getPrimary().getVersionText();
	}

	/**
	 * Reads getKeyUsageText, the property the setter below writes.
	 */
	public String getPrimaryExtension()
	{
		return m_oSession.getPrimary().getKeyUsageText();
	}

	public void setPrimaryExtension(String value)
	{
		try
		{
			m_oSession.getPrimary().setKeyUsageText(value);
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * Reads getKeyUsageFlags as an int, the property setPrimaryVersion writes.
	 */
	public int getPrimaryVersion()
	{
		return m_oSession.getPrimary().getKeyUsageFlags();
	}

	public void setPrimaryVersion(int value)
	{
		try
		{
			m_oSession.getPrimary().setKeyUsageFlags(value);
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * Backed by getFingerprint on the primary object.
	 */
	public String getPrimaryDescription()
	{
		return m_oSession.getPrimary().getFingerprint();
	}

	/**
	 * Passes an empty KeyInfo2 to setBuffer, the same way loadEmptyPayload does for
	 * loadPayload.
	 */
	public void addKeyInfo()
	{
		try
		{
			m_oSession.setBuffer(new KeyInfo2());
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * Builds a KeyInfo2 the same way loadPayloadText does, but passes it to setBuffer instead of
	 * loadPayload.
	 */
	public void setBufferText(String payload)
	{
		try
		{
			m_oSession.setBuffer(new KeyInfo2(payload));
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * Clones a non-null array as loadPayloadBytes does, and the byte[] overload is chosen even for
	 * null.
	 */
	public void setBufferBytes(byte[] payload)
	{
		try
		{
			m_oSession.setBuffer(new KeyInfo2((payload != null) ? (byte[])payload.clone() : ((byte[])null)));
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * Four-field string form, passed to setBuffer as given.
	 */
	public void setBufferFields(int id, String origin, String ip, String payload)
	{
		try
		{
			m_oSession.setBuffer(new KeyInfo2(id, origin, ip, payload));
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * Four-field form with payload bytes cloned when non-null.
	 */
	public void setBufferFieldsBytes(int id, String origin, String ip, byte[] payload)
	{
		try
		{
			m_oSession.setBuffer(new KeyInfo2(id, origin, ip, (payload != null) ? (byte[])payload.clone() : ((byte[])null)));
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * Clones source when non-null; ip and payload stay strings.
	 */
	public void setBufferLeadBytes(int id, byte[] source, String ip, String payload)
	{
		try
		{
			m_oSession.setBuffer(new KeyInfo2(id, (source != null) ? (byte[])source.clone() : ((byte[])null), ip, payload));
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * Both arrays are cloned independently, and null ones stay null.
	 */
	public void setBufferBothBytes(int id, byte[] source, String ip, byte[] payload)
	{
		try
		{
			m_oSession.setBuffer(new KeyInfo2(id, (source != null) ? (byte[])source.clone() : ((byte[])null), ip, (payload != null) ? (byte[])payload.clone() : ((byte[])null)));
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * The secondary accessors match the primary ones one for one, fetching getSecondary() again on
	 * each call with the same property mapping; this one reads getIssuerDn.
	 */
	public String getSecondaryText()
	{
		return m_oSession.getSecondary().getIssuerDn();
	}

	public byte[] getSecondaryBytes()
	{
		return m_oSession.getSecondary().getEncoded();
	}

	/**
	 * Cloned before loadCertificate, as for the primary object.
	 */
	public void setSecondaryBytes(byte[] value)
	{
		try
		{
			m_oSession.getSecondary().loadCertificate((value != null) ? (byte[])value.clone() : ((byte[])null));
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * Loads the result of StringCodec2.copyRange for the secondary object.
	 */
	public void setSecondaryBytesRange(byte[] value, int offset, int length)
	{
		try
		{
			m_oSession.getSecondary().loadCertificate(StringCodec2.copyRange(value, offset, length));
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * Uses the default charset, and a null value throws NullPointerException without being
	 * wrapped.
	 */
	public void setSecondaryText(String value)
	{
		try
		{
			m_oSession.getSecondary().loadCertificate(value.getBytes());
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * Backed by getSubjectDn on the secondary object.
	 */
	public String getSecondaryFingerprint()
	{
		return m_oSession.getSecondary().getSubjectDn();
	}

	public String getSecondaryIssuer()
	{
		return m_oSession.getSecondary().getExtendedKeyUsage();
	}

	public void setSecondaryIssuer(String value)
	{
		try
		{
			m_oSession.getSecondary().setExtendedKeyUsage(value);
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public String getSecondarySubject()
	{
		return m_oSession.getSecondary().getSerialNumber();
	}

	public String getSecondarySerial()
	{
		return m_oSession.getSecondary().getSshPublicKeyFingerprint();
	}

	public String getSecondaryThumbprint()
	{
		return m_oSession.getSecondary().getDescription();
	}

	/**
	 * Writes setDescription, the property getSecondaryThumbprint reads.
	 */
	public void setSecondaryThumbprint(String value)
	{
		try
		{
			m_oSession.getSecondary().setDescription(value);
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public String getSecondaryExpiry()
	{
		return m_oSession.getSecondary().getPublicKeyText();
	}

	public boolean isSecondaryPrivateKey()
	{
		return m_oSession.getSecondary().hasPrivateKey();
	}

	public String getSecondaryComment()
	{
		return m_oSession.getSecondary().getPrivateKeyAlgorithm();
	}

	public String getSecondaryUsage()
	{
		return m_oSession.getSecondary().getPrivateKeyText();
	}

	public String getSecondaryProvider()
	{
		return m_oSession.getSecondary().getKeyAlgorithm();
	}

	public void setSecondaryProvider(String value)
	{
		try
		{
			m_oSession.getSecondary().setKeyAlgorithm(value);
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public int getSecondaryKeyLength()
	{
		return m_oSession.getSecondary().getKeyUsageBits();
	}

	public String getSecondaryContainer()
	{
		return m_oSession.getSecondary().getSignatureAlgorithm();
	}

	public String getSecondaryStore()
	{
		return m_oSession.getSecondary().getNotBefore();
	}

	/**
	 * Returns the secondary key store data uncloned.
	 */
	public byte[] getSecondaryCertificate()
	{
		return m_oSession.getSecondary().getKeyStoreData();
	}

	public void setSecondaryCertificate(byte[] value)
	{
		try
		{
			m_oSession.getSecondary().setKeyStoreData((value != null) ? (byte[])value.clone() : ((byte[])null));
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public void setSecondaryCertificateRange(byte[] value, int offset, int length)
	{
		try
		{
			m_oSession.getSecondary().setKeyStoreData(StringCodec2.copyRange(value, offset, length));
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public void setSecondaryCertificateText(String value)
	{
		try
		{
			m_oSession.getSecondary().setKeyStoreData(value.getBytes());
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public String getSecondaryPassword()
	{
		return m_oSession.getSecondary().getAlias();
	}

	public void setSecondaryPassword(String value)
	{
		try
		{
			m_oSession.getSecondary().setAlias(value);
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public int getSecondaryFormat()
	{
		return m_oSession.getSecondary().getStoreType();
	}

	/**
	 * Same 0 to 17 name table as getPrimaryFormatName, applied to the secondary store type.
	 */
	public String getSecondaryFormatName()
	{
		try
		{
			int i = getSecondaryFormat();

			switch(i)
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
				throw new CodedException2("The Enum value '" + i + "' is invalid.");
			}
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public void setSecondaryFormat(int value)
	{
		try
		{
			m_oSession.getSecondary().setStoreType(value);
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * The reverse of getSecondaryFormatName, ignoring case; for example, "xmlfile" sets 16.
	 */
	public void setSecondaryFormatName(String value)
	{
		try
		{
			if(value == null)
				throw new CodedException2("The Enum string value can't be null.");
			else if(value.equalsIgnoreCase("USER"))
				setSecondaryFormat(0);
			else if(value.equalsIgnoreCase("MACHINE"))
				setSecondaryFormat(1);
			else if(value.equalsIgnoreCase("PFXFILE"))
				setSecondaryFormat(2);
			else if(value.equalsIgnoreCase("PFXBLOB"))
				setSecondaryFormat(3);
			else if(value.equalsIgnoreCase("JKSFILE"))
				setSecondaryFormat(4);
			else if(value.equalsIgnoreCase("JKSBLOB"))
				setSecondaryFormat(5);
			else if(value.equalsIgnoreCase("PEMKEY_FILE"))
				setSecondaryFormat(6);
			else if(value.equalsIgnoreCase("PEMKEY_BLOB"))
				setSecondaryFormat(7);
			else if(value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
				setSecondaryFormat(8);
			else if(value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
				setSecondaryFormat(9);
			else if(value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
				setSecondaryFormat(10);
			else if(value.equalsIgnoreCase("P7BFILE"))
				setSecondaryFormat(11);
			else if(value.equalsIgnoreCase("P7BBLOB"))
				setSecondaryFormat(12);
			else if(value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
				setSecondaryFormat(13);
			else if(value.equalsIgnoreCase("PPKFILE"))
				setSecondaryFormat(14);
			else if(value.equalsIgnoreCase("PPKBLOB"))
				setSecondaryFormat(15);
			else if(value.equalsIgnoreCase("XMLFILE"))
				setSecondaryFormat(16);
			else if(value.equalsIgnoreCase("XMLBLOB"))
				setSecondaryFormat(17);
			else
				throw new CodedException2("The Enum string value '" + value + "' is invalid.");
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public String getSecondaryAlgorithm()
	{
		return m_oSession.getSecondary().getSubjectName();
	}

	/**
	 * Writes setStorePassword, while getSecondaryAlgorithm reads getSubjectName.
	 */
	public void setSecondaryAlgorithm(String value)
	{
		try
		{
			m_oSession.getSecondary().setStorePassword(value);
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public String getSecondaryKeyFile()
	{
		return m_oSession.getSecondary().getSubjectAltNames();
	}

	public String getSecondarySigner()
	{
		return m_oSession.getSecondary().getNotAfter();
	}

	public String getSecondaryOwner()
	{
		return m_oSession.getSecondary().getVersionText();
	}

	public String getSecondaryExtension()
	{
		return m_oSession.getSecondary().getKeyUsageText();
	}

	public void setSecondaryExtension(String value)
	{
		try
		{
			m_oSession.getSecondary().setKeyUsageText(value);
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public int getSecondaryVersion()
	{
		return m_oSession.getSecondary().getKeyUsageFlags();
	}

	public void setSecondaryVersion(int value)
	{
		try
		{
			m_oSession.getSecondary().setKeyUsageFlags(value);
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * Backed by getFingerprint on the secondary object.
	 */
	public String getSecondaryDescription()
	{
		return m_oSession.getSecondary().getFingerprint();
	}

	/**
	 * The tertiary accessors follow the same pattern through getTertiary(); this one reads
	 * getIssuerDn.
	 */
	public String getTertiaryText()
	{
		return m_oSession.getTertiary().getIssuerDn();
	}

	public byte[] getTertiaryBytes()
	{
		return m_oSession.getTertiary().getEncoded();
	}

	/**
	 * Cloned before loadCertificate on the tertiary object.
	 */
	public void setTertiaryBytes(byte[] value)
	{
		try
		{
			m_oSession.getTertiary().loadCertificate((value != null) ? (byte[])value.clone() : ((byte[])null));
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public void setTertiaryBytesRange(byte[] value, int offset, int length)
	{
		try
		{
			m_oSession.getTertiary().loadCertificate(StringCodec2.copyRange(value, offset, length));
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * Default-charset encoding, and a null value throws NullPointerException without being
	 * wrapped.
	 */
	public void setTertiaryText(String value)
	{
		try
		{
			m_oSession.getTertiary().loadCertificate(value.getBytes());
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * Backed by getSubjectDn on the tertiary object.
	 */
	public String getTertiaryFingerprint()
	{
		return m_oSession.getTertiary().getSubjectDn();
	}

	public String getTertiaryIssuer()
	{
		return m_oSession.getTertiary().getExtendedKeyUsage();
	}

	public void setTertiaryIssuer(String value)
	{
		try
		{
			m_oSession.getTertiary().setExtendedKeyUsage(value);
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public String getTertiarySubject()
	{
		return m_oSession.getTertiary().getSerialNumber();
	}

	public String getTertiarySerial()
	{
		return m_oSession.getTertiary().getSshPublicKeyFingerprint();
	}

	public String getTertiaryThumbprint()
	{
		return m_oSession.getTertiary().getDescription();
	}

	/**
	 * Writes setDescription, which getTertiaryThumbprint reads back.
	 */
	public void setTertiaryThumbprint(String value)
	{
		try
		{
			m_oSession.getTertiary().setDescription(value);
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public String getTertiaryExpiry()
	{
		return m_oSession.getTertiary().getPublicKeyText();
	}

	public boolean isTertiaryPrivateKey()
	{
		return m_oSession.getTertiary().hasPrivateKey();
	}

	public String getTertiaryComment()
	{
		return m_oSession.getTertiary().getPrivateKeyAlgorithm();
	}

	public String getTertiaryUsage()
	{
		return m_oSession.getTertiary().getPrivateKeyText();
	}

	public String getTertiaryProvider()
	{
		return m_oSession.getTertiary().getKeyAlgorithm();
	}

	public void setTertiaryProvider(String value)
	{
		try
		{
			m_oSession.getTertiary().setKeyAlgorithm(value);
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public int getTertiaryKeyLength()
	{
		return m_oSession.getTertiary().getKeyUsageBits();
	}

	public String getTertiaryContainer()
	{
		return m_oSession.getTertiary().getSignatureAlgorithm();
	}

	public String getTertiaryStore()
	{
		return m_oSession.getTertiary().getNotBefore();
	}

	/**
	 * Returns the tertiary key store data without cloning it.
	 */
	public byte[] getTertiaryCertificate()
	{
		return m_oSession.getTertiary().getKeyStoreData();
	}

	public void setTertiaryCertificate(byte[] value)
	{
		try
		{
			m_oSession.getTertiary().setKeyStoreData((value != null) ? (byte[])value.clone() : ((byte[])null));
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public void setTertiaryCertificateRange(byte[] value, int offset, int length)
	{
		try
		{
			m_oSession.getTertiary().setKeyStoreData(StringCodec2.copyRange(value, offset, length));
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public void setTertiaryCertificateText(String value)
	{
		try
		{
			m_oSession.getTertiary().setKeyStoreData(value.getBytes());
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public String getTertiaryPassword()
	{
		return m_oSession.getTertiary().getAlias();
	}

	public void setTertiaryPassword(String value)
	{
		try
		{
			m_oSession.getTertiary().setAlias(value);
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public int getTertiaryFormat()
	{
		return m_oSession.getTertiary().getStoreType();
	}

	/**
	 * Same store-type name table; for example, 15 gives PPKBLOB, and out-of-range values become
	 * SettingRuntimeException.
	 */
	public String getTertiaryFormatName()
	{
		try
		{
			int i = getTertiaryFormat();

			switch(i)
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
				throw new CodedException2("The Enum value '" + i + "' is invalid.");
			}
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public void setTertiaryFormat(int value)
	{
		try
		{
			m_oSession.getTertiary().setStoreType(value);
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * Names are matched without regard to case; for example, "jksfile" sets 4, and null or unknown
	 * names throw.
	 */
	public void setTertiaryFormatName(String value)
	{
		try
		{
			if(value == null)
				throw new CodedException2("The Enum string value can't be null.");
			else if(value.equalsIgnoreCase("USER"))
				setTertiaryFormat(0);
			else if(value.equalsIgnoreCase("MACHINE"))
				setTertiaryFormat(1);
			else if(value.equalsIgnoreCase("PFXFILE"))
				setTertiaryFormat(2);
			else if(value.equalsIgnoreCase("PFXBLOB"))
				setTertiaryFormat(3);
			else if(value.equalsIgnoreCase("JKSFILE"))
				setTertiaryFormat(4);
			else if(value.equalsIgnoreCase("JKSBLOB"))
				setTertiaryFormat(5);
			else if(value.equalsIgnoreCase("PEMKEY_FILE"))
				setTertiaryFormat(6);
			else if(value.equalsIgnoreCase("PEMKEY_BLOB"))
				setTertiaryFormat(7);
			else if(value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
				setTertiaryFormat(8);
			else if(value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
				setTertiaryFormat(9);
			else if(value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
				setTertiaryFormat(10);
			else if(value.equalsIgnoreCase("P7BFILE"))
				setTertiaryFormat(11);
			else if(value.equalsIgnoreCase("P7BBLOB"))
				setTertiaryFormat(12);
			else if(value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
				setTertiaryFormat(13);
			else if(value.equalsIgnoreCase("PPKFILE"))
				setTertiaryFormat(14);
			else if(value.equalsIgnoreCase("PPKBLOB"))
				setTertiaryFormat(15);
			else if(value.equalsIgnoreCase("XMLFILE"))
				setTertiaryFormat(16);
			else if(value.equalsIgnoreCase("XMLBLOB"))
				setTertiaryFormat(17);
			else
				throw new CodedException2("The Enum string value '" + value + "' is invalid.");
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public String getTertiaryAlgorithm()
	{
		return m_oSession.getTertiary().getSubjectName();
	}

	/**
	 * Writes setStorePassword, while getTertiaryAlgorithm reads getSubjectName.
	 */
	public void setTertiaryAlgorithm(String value)
	{
		try
		{
			m_oSession.getTertiary().setStorePassword(value);
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public String getTertiaryKeyFile()
	{
		return m_oSession.getTertiary().getSubjectAltNames();
	}

	public String getTertiarySigner()
	{
		return m_oSession.getTertiary().getNotAfter();
	}

	public String getTertiaryOwner()
	{
		return m_oSession.getTertiary().getVersionText();
	}

	public String getTertiaryExtension()
	{
		return m_oSession.getTertiary().getKeyUsageText();
	}

	public void setTertiaryExtension(String value)
	{
		try
		{
			m_oSession.getTertiary().setKeyUsageText(value);
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public int getTertiaryVersion()
	{
		return m_oSession.getTertiary().getKeyUsageFlags();
	}

	public void setTertiaryVersion(int value)
	{
		try
		{
			m_oSession.getTertiary().setKeyUsageFlags(value);
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * Backed by getFingerprint on the tertiary object.
	 */
	public String getTertiaryDescription()
	{
		return m_oSession.getTertiary().getFingerprint();
	}

	public int getTlsMode()
	{
		return m_oSession.getTlsMode();
	}

	/**
	 * Maps 0 to AUTOMATIC, 1 to IMPLICIT, 2 to EXPLICIT and 3 to NONE, so the constructor's
	 * default of 0 reads as AUTOMATIC. NONE is 3 here, whereas the proxy table uses 0 for NONE.
	 */
	public String getTlsModeName()
	{
		try
		{
			int i = getTlsMode();

			switch(i)
			{
			case 0:
				return "AUTOMATIC";
			case 1:
				return "IMPLICIT";
			case 2:
				return "EXPLICIT";
			case 3:
				return "NONE";
			default:
				throw new CodedException2("The Enum value '" + i + "' is invalid.");
			}
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public void setTlsMode(int value)
	{
		try
		{
			m_oSession.setTlsMode(value);
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * Ignores case: "explicit" sets 2, and "none" sets 3, not the 0 that setProxyTypeName uses for
	 * the same word.
	 */
	public void setTlsModeName(String value)
	{
		try
		{
			if(value == null)
				throw new CodedException2("The Enum string value can't be null.");
			else if(value.equalsIgnoreCase("AUTOMATIC"))
				setTlsMode(0);
			else if(value.equalsIgnoreCase("IMPLICIT"))
				setTlsMode(1);
			else if(value.equalsIgnoreCase("EXPLICIT"))
				setTlsMode(2);
			else if(value.equalsIgnoreCase("NONE"))
				setTlsMode(3);
			else
				throw new CodedException2("The Enum string value '" + value + "' is invalid.");
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public int getMaxLength()
	{
		return m_oSession.getMaxLength();
	}

	/**
	 * Replaces the count of 60 that the constructor applies.
	 */
	public void setRetries(int value)
	{
		try
		{
			m_oSession.setRetries(value);
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * Unlike the plain getters, this one needs a catch: because the catch compiles, the session's
	 * getMessageFor must declare CodedException2, and that exception is wrapped here.
	 */
	public String getMessageFor(String code)
	{
		try
		{
			return m_oSession.getMessageFor(code);
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * Each lifecycle action from here to stop forwards one call and wraps its failure. The facade
	 * itself enforces no order among open, start, stop, flush, reset and close.
	 */
	public void reset()
	{
		try
		{
			m_oSession.reset();
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public void close()
	{
		try
		{
			m_oSession.close();
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public void flush()
	{
		try
		{
			m_oSession.flush();
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public void open()
	{
		try
		{
			m_oSession.open();
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public void start()
	{
		try
		{
			m_oSession.start();
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	public void stop()
	{
		try
		{
			m_oSession.stop();
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * The only member that checks for a null session before calling it. The field is not cleared
	 * afterwards, so later calls still reach the disposed session.
	 */
	public void dispose()
	{
		try
		{
			if(m_oSession != null)
				m_oSession.dispose();
		}
		catch(CodedException2 ex)
		{
			throw new SettingRuntimeException(ex);
		}
	}

	/**
	 * m_oSink is read on every event, so a sink set or cleared through setListener applies from
	 * the next event onward. Arguments pass through unchanged.
	 */
	public void onNamedResult(String uri, int id, String origin)
	{
		if(m_oSink != null)
			m_oSink.onNamedResult(uri, id, origin);
	}

	public void onCodeResult(int id, String origin)
	{
		if(m_oSink != null)
			m_oSink.onCodeResult(id, origin);
	}

	public void onCodeError(int id, String origin)
	{
		if(m_oSink != null)
			m_oSink.onCodeError(id, origin);
	}

	/**
	 * accept is the same array object the sink receives, so any element the sink writes is visible
	 * to whoever called this method. With no sink, the array keeps whatever it held on entry.
	 */
	public void onSignedResult(byte[] key, String keyType, String fingerprint, String origin, boolean[] accept)
	{
		if(m_oSink != null)
			m_oSink.onSignedResult(key, keyType, fingerprint, origin, accept);
	}

	/**
	 * Relays one message line, or drops it when no sink is set.
	 */
	public void onMessage(String line)
	{
		if(m_oSink != null)
			m_oSink.onMessage(line);
	}
}
