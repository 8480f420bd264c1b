/*
 * Presents a connection engine, held in client, as one flat object of properties and actions:
 * host, login and proxy settings, three certificate slots, SSL and transfer modes, and directory,
 * file and stream operations. Almost every method forwards one call to client, or to a certificate
 * or proxy object it returns, and rethrows any CodedException2 as SettingRuntimeException. The
 * mode properties also come as text names mapped to and from their integer codes by switch
 * statements and case-insensitive comparisons. The constructor registers this object with the
 * engine, which reports events back through the fire methods; each is forwarded to the optional
 * FileEventListener or dropped when none is set.
 */
package QualaRex;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements CombinedEventListener so that it can be handed to FtpEngine as its callback target,
 * letting engine events come back through the fire methods below.
 */
public class OfxVersion
	implements CombinedEventListener
{
	// public enums
	public static final int PROXY_NONE = 0;
	public static final int PROXY_TUNNEL = 1;
	public static final int PROXY_SOCKS4 = 2;
	public static final int PROXY_SOCKS5 = 3;
	/**
	 * Transfer mode codes for setTransferMode; TRANSFER_DEFAULT is applied by the constructor, and
	 * the name methods translate them to and from DEFAULT, ASCII and BINARY.
	 */
	public static final int TRANSFER_DEFAULT = 0;
	public static final int TRANSFER_ASCII = 1;
	public static final int TRANSFER_BINARY = 2;

	// members
	private FtpEngine client = null;
	/**
	 * Optional receiver for forwarded events; it may be null, in which case each fire method drops
	 * its event, and setListener can swap it at any time.
	 */
	private FileEventListener listener = null;

	public OfxVersion()
	{
		// With no listener, events raised by the engine are dropped until setListener supplies
		// one.
		this(null);
	}

	public OfxVersion(FileEventListener listener)
	{
		this.listener = listener;

		try
		{
			// This object is passed twice, once for each of the two parameters the FtpEngine
			// constructor takes, so both routes of callbacks come back through the fire methods.
			client = new FtpEngine(this, this);

			// Raised only while the default setters below run; it is cleared after the try block,
			// whether or not one of them threw.
			client.initializing = true;

			// The defaults run in this order; if one throws CodedException2, the empty catch
			// swallows it and the setters after it are skipped, so construction still completes.
			client.setKeepAlive(false);
			client.setHost("");
			client.setSslCertificate("");
			client.setDebug(false);
			client.setCompressed(true);
			client.setUserAgent("");
			client.setServerBanner("");
			client.setCurrentDirectory("");
			client.setRemoteOs("");
			// SSL mode 0 is AUTOMATIC in getSslModeName.
			client.setSslMode(0);
			// Port 21 is the default until setServerPort changes it.
			client.setServerPort(21);
			client.setTransferMode(TRANSFER_DEFAULT);
			client.setInitialDirectory("");
		}
		catch (CodedException2 e)
		{
		}

		// Cleared outside the try so the flag ends false even when a default setter threw
		// part-way.
		client.initializing = false;
	}

	public void setListener(FileEventListener listener)
	{
		// Takes effect on the next fire call; events already delivered are not replayed.
		this.listener = listener;
	}

	public String getHost()
	{

		return client.getHost();
	}

	public void setHost(String value)
	{
		// This wrapping recurs in every setter and action below: CodedException2 is caught and
		// rethrown as SettingRuntimeException with the original as cause. Because it is thrown
		// without a throws clause, SettingRuntimeException must be unchecked, so callers need no
		// try block.
		try
		{
			client.setHost(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void setUserName(String value)
	{
		try
		{
			client.setUserName(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public boolean isConnected()
	{
		return client.isConnected();
	}

	public void setPassiveMode(boolean value)
	{
		try
		{
			client.setPassiveMode(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public int getEntryCount()
	{
		// Reads the engine's entry list afresh on each call, so the count reflects whatever the
		// engine holds at that moment.
		return client.getEntries().size();
	}

	public String getEntryName(int index)
	{
		// The index must lie in 0 to getEntryCount() minus 1; nothing here checks it. Each
		// getEntry call fetches the list again, so reading several fields of one entry assumes the
		// list does not change between calls.
		return client.getEntries().elementAt(index).getName();
	}

	public String getEntryPath(int index)
	{
		// Returns the entry's getLine value.
		return client.getEntries().elementAt(index).getLine();
	}

	public long getEntrySize(int index)
	{
		// The size is a long, so entries beyond the int range are reported without truncation.
		return client.getEntries().elementAt(index).getSize();
	}

	public String getEntryModified(int index)
	{
		return client.getEntries().elementAt(index).getModified();
	}

	public boolean isEntryDirectory(int index)
	{
		return client.getEntries().elementAt(index).isDirectory();
	}

	public boolean isAuthenticated()
	{
		return client.isAuthenticated();
	}

	public long getTotalBytes()
	{
		return client.getTotalBytes();
	}

	public String getLastError()
	{
		return client.getLastError();
	}

	public void connect()
	{
		try
		{
			// A fresh ResetAction is created for every connect call; no action object is shared
			// between connections.
			client.connect(new ResetAction());
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public int getProxyType()
	{
		// Returns the raw code held by the proxy settings; it is not range-checked here, unlike
		// getProxyTypeName.
		return client.getProxySettings().getType();
	}

	public String getProxyTypeName()
	{
		try
		{

			// Maps the stored code to its name, for example 3 gives SOCKS5. A code outside 0 to 3
			// reaches the default branch, whose CodedException2 is caught below and rethrown as
			// SettingRuntimeException.
			int index = this.getProxyType();
			switch (index)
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
				throw new CodedException2("The Enum value '" + index
					+ "' is invalid.");
			}
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);

		}
	}

	public void setProxyType(int value)
	{
		try
		{
			// The integer is passed straight through, so any validation depends on the proxy
			// settings object.
			client.getProxySettings().setType(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void setProxyType(String value)
	{
		try
		{
			// A null name is rejected with a CodedException2 before any comparison, and the catch
			// below turns it into SettingRuntimeException.
			if (value == null)
			{
				throw new CodedException2(
					"The Enum string value can't be null.");
			}

			// Comparison ignores case, so "Socks4" selects PROXY_SOCKS4, code 2; the chosen code
			// then goes through setProxyType(int). A name matching none of the four branches
			// throws.
			if (value.equalsIgnoreCase("NONE"))
			{
				this.setProxyType(PROXY_NONE);
			}
			else if (value.equalsIgnoreCase("TUNNEL"))
			{
				this.setProxyType(PROXY_TUNNEL);
			}
			else if (value.equalsIgnoreCase("SOCKS4"))
			{
				this.setProxyType(PROXY_SOCKS4);
			}
			else if (value.equalsIgnoreCase("SOCKS5"))
			{
				this.setProxyType(PROXY_SOCKS5);
			}
			else
			{
				throw new CodedException2("The Enum string value '"
					+ value + "' is invalid.");
			}
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public String getProxyHost()
	{
		// Proxy host, user, port and password all read and write the same object returned by
		// getProxySettings.
		return client.getProxySettings().getHost();
	}

	public void setProxyHost(String value)
	{
		try
		{
			client.getProxySettings().setHost(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public String getProxyUser()
	{
		return client.getProxySettings().getUser();
	}

	public void setProxyUser(String value)
	{
		try
		{
			client.getProxySettings().setUser(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public int getProxyPort()
	{
		return client.getProxySettings().getPort();
	}

	public void setProxyPort(int value)
	{
		try
		{
			client.getProxySettings().setPort(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public String getProxyPassword()
	{
		return client.getProxySettings().getPassword();
	}

	public void setProxyPassword(String value)
	{
		try
		{
			// The password is stored as given in the proxy settings; getProxyPassword reads it
			// back from the same object.
			client.getProxySettings().setPassword(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public boolean isSslEnabled()
	{
		// Reports the engine's SSL state; whether it changes with setSslMode or only after connect
		// depends on the engine.
		return client.isSslEnabled();
	}

	public String getSslSubject()
	{
		return client.getSslSubject();
	}

	public String getVersion()
	{
		// Returns the engine's last reply text.
		return client.getLastReply();
	}

	public void setSslCertificate(String value)
	{
		try
		{
			// Replaced by an empty string in the constructor; this setter overwrites that default.
			client.setSslCertificate(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public String getLocalAddress()
	{

		return client.getLocalAddress();
	}

	public void setLocalAddress(String value)
	{
		try
		{
			// Stored in the engine; getLocalAddress reads it back from the same place.
			client.setLocalAddress(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public boolean isDebug()
	{
		return client.isDebug();
	}

	public void setDebug(boolean value)
	{
		try
		{
			client.setDebug(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public boolean isCompressed()
	{
		return client.isCompressed();
	}

	public void setCompressed(boolean value)
	{
		try
		{
			// The constructor turns compression on; this setter is the only way to turn it off.
			client.setCompressed(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public String getUserAgent()
	{

		return client.getUserAgent();
	}

	public void setUserAgent(String value)
	{
		try
		{
			client.setUserAgent(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public String getServerBanner()
	{

		return client.getServerBanner();
	}

	public void setServerBanner(String value)
	{
		try
		{
			client.setServerBanner(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public String getCurrentDirectory()
	{

		return client.getCurrentDirectory();
	}

	public void setCurrentDirectory(String value)
	{
		try
		{
			// Writes the engine's current directory field; the constructor starts it as an empty
			// string.
			client.setCurrentDirectory(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public String getRemoteOs()
	{

		return client.getRemoteOs();
	}

	public void setRemoteOs(String value)
	{
		try
		{
			client.setRemoteOs(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public int getTimeout()
	{
		return client.getTimeout();
	}

	public void setTimeout(int value)
	{
		try
		{
			// Passed straight to the engine; no range or unit is checked here.
			client.setTimeout(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void sendRequest()
	{
		try
		{
			// Sends with an empty KeyInfo2, built by its no-argument constructor.
			client.sendRequest(new KeyInfo2());
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	/**
	 * Each sendRequest overload wraps its arguments in a new KeyInfo2. The overloads
	 * differ only in which parts are given as text and which as raw bytes.
	 */
	public void sendRequest(String encodedDocument)
	{
		try
		{
			client.sendRequest(new KeyInfo2(encodedDocument));
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void sendRequest(byte[] encodedDocument)
	{
		try
		{
			// The array is cloned before wrapping, so later changes the caller makes to its own
			// array cannot reach the request; a null array stays null.
			client.sendRequest(new KeyInfo2(encodedDocument != null ? encodedDocument
				.clone()
				: null));
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void sendRequest(int storeType, String keyStoreData,
		String alias, String pendingPassword)
	{
		try
		{
			// Strings are immutable, so the text parts go into KeyInfo2 without copying; only byte
			// arrays are cloned in these overloads.
			client.sendRequest(new KeyInfo2(storeType, keyStoreData,
				alias, pendingPassword));
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void sendRequest(int storeType, String keyStoreData,
		String alias, byte[] encodedDocument)
	{
		try
		{
			client.sendRequest(new KeyInfo2(storeType, keyStoreData,
				alias, encodedDocument != null ? encodedDocument.clone()
					: null));
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void sendRequest(int storeType, byte[] keyStoreData,
		String alias, String pendingPassword)
	{
		try
		{
			// Only the byte-array key store data is cloned here; alias and pendingPassword are
			// passed as they are.
			client.sendRequest(new KeyInfo2(storeType,
				keyStoreData != null ? keyStoreData.clone() : null,
				alias, pendingPassword));
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void sendRequest(int storeType, byte[] keyStoreData,
		String alias, byte[] encodedDocument)
	{
		try
		{
			// Both arrays are cloned independently, and either may be null without failing here.
			client.sendRequest(new KeyInfo2(storeType,
				keyStoreData != null ? keyStoreData.clone() : null,
				alias,
				encodedDocument != null ? encodedDocument.clone() : null));
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public String getClientCertText()
	{
		// The client certificate group begins here; each accessor goes through getClientCert() and
		// reads or writes one field. This one returns the certificate's issuer DN.
		return client.getClientCert().getIssuerDn();
	}

	public byte[] getClientCertBytes()
	{
		// The array from getEncoded is returned as it comes; no copy is made at this level.
		return (client.getClientCert().getEncoded());
	}

	public void setClientCertBytes(byte[] value)
	{
		try
		{
			// Loads a certificate from a copy of the caller's bytes, so later changes to that
			// array have no effect; null is passed through as null.
			client.getClientCert().loadCertificate(
				value != null ? value.clone() : null);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void setClientCertDataRange(byte[] value, int offset, int size)
	{
		try
		{
			// The caller's array goes uncloned to StringCodec2.slice together with offset and
			// size; the result of that call is what gets loaded.
			client.getClientCert().loadCertificate(
				StringCodec2.slice(value, offset, size));
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void setClientCertText(String value)
	{
		try
		{
			// getBytes uses the platform default charset; a null value raises
			// NullPointerException, which is not a CodedException2 and so escapes unwrapped.
			client.getClientCert().loadCertificate(value.getBytes());
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public String getClientCertSubject()
	{

		return client.getClientCert().getSubjectDn();
	}

	public String getClientCertIssuer()
	{

		// Returns the certificate's extended key usage text.
		return client.getClientCert().getExtendedKeyUsage();
	}

	public void setClientCertPassword(String value)
	{
		try
		{
			// Writes the value into the certificate's extended key usage field.
			client.getClientCert().setExtendedKeyUsage(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public String getClientCertSerial()
	{

		return client.getClientCert().getSerialNumber();
	}

	public String getClientCertThumbprint()
	{

		// Returns the certificate's SSH public key fingerprint.
		return client.getClientCert().getSshPublicKeyFingerprint();
	}

	public String getClientCertAlias()
	{

		// Alias reads and writes the certificate's description field; setClientCertAlias below
		// writes the same one.
		return client.getClientCert().getDescription();
	}

	public void setClientCertAlias(String value)
	{
		try
		{
			client.getClientCert().setDescription(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public String getClientCertAlgorithm()
	{

		return client.getClientCert().getPublicKeyText();
	}

	public boolean hasClientCertPrivateKey()
	{
		// True when the certificate object reports a private key.
		return client.getClientCert().hasPrivateKey();
	}

	public String getClientCertFriendlyName()
	{

		return client.getClientCert().getPrivateKeyAlgorithm();
	}

	public String getClientCertFile()
	{

		return client.getClientCert().getPrivateKeyText();
	}

	public String getClientCertStorePath()
	{

		// Store path reads the key algorithm field, and setClientCertStorePath writes that same
		// field.
		return client.getClientCert().getKeyAlgorithm();
	}

	public void setClientCertStorePath(String value)
	{
		try
		{
			client.getClientCert().setKeyAlgorithm(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public int getClientCertKeySize()
	{
		// Returns the certificate's key usage bits as an int.
		return client.getClientCert().getKeyUsageBits();
	}

	public String getClientCertStoreName()
	{

		return client.getClientCert().getSignatureAlgorithm();
	}

	public String getClientCertContainer()
	{

		return client.getClientCert().getNotBefore();
	}

	public byte[] getClientCertData()
	{
		// Returns the key store data array directly, with no copy at this level.
		return (client.getClientCert().getKeyStoreData());
	}

	public void setClientCertData(byte[] value)
	{
		try
		{
			// Sets key store data from a clone of the caller's array; null stays null.
			client.getClientCert().setKeyStoreData(
				value != null ? value.clone() : null);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void setClientCertBytesRange(byte[] value, int offset, int size)
	{
		try
		{
			// Same slicing as setClientCertDataRange, but the result is stored as key store data
			// instead of being loaded as a certificate.
			client.getClientCert().setKeyStoreData(
				StringCodec2.slice(value, offset, size));
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void setClientCertDataText(String value)
	{
		try
		{
			// Key store data from text uses the platform default charset; a null value fails with
			// NullPointerException before the engine is reached.
			client.getClientCert().setKeyStoreData(value.getBytes());
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public String getClientCertEncoding()
	{

		// Encoding reads the certificate's alias; setClientCertEncoding writes that same alias.
		return client.getClientCert().getAlias();
	}

	public void setClientCertEncoding(String value)
	{
		try
		{
			client.getClientCert().setAlias(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public int getClientCertFormat()
	{
		// Returns the raw store type code, which getClientCertFormatName turns into a name.
		return client.getClientCert().getStoreType();
	}

	public String getClientCertFormatName()
	{
		try
		{

			// Eighteen codes, 0 to 17, each have a name; for example 4 gives JKSFILE and 17 gives
			// XMLBLOB. Any other code, such as 18, throws and is wrapped as
			// SettingRuntimeException.
			int index = this.getClientCertFormat();
			switch (index)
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
				throw new CodedException2("The Enum value '" + index
					+ "' is invalid.");
			}
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);

		}
	}

	public void setClientCertFormat(int value)
	{
		try
		{
			// The code goes straight to setStoreType; unlike the name getter, no range check is
			// done here.
			client.getClientCert().setStoreType(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void setClientCertFormatName(String value)
	{
		try
		{
			if (value == null)
			{
				throw new CodedException2(
					"The Enum string value can't be null.");
			}

			// Names match case-insensitively and map back to the same codes as
			// getClientCertFormatName, so "pfxblob" sets 3; an unknown name throws and is wrapped.
			if (value.equalsIgnoreCase("USER"))
			{
				this.setClientCertFormat(0);
			}
			else if (value.equalsIgnoreCase("MACHINE"))
			{
				this.setClientCertFormat(1);
			}
			else if (value.equalsIgnoreCase("PFXFILE"))
			{
				this.setClientCertFormat(2);
			}
			else if (value.equalsIgnoreCase("PFXBLOB"))
			{
				this.setClientCertFormat(3);
			}
			else if (value.equalsIgnoreCase("JKSFILE"))
			{
				this.setClientCertFormat(4);
			}
			else if (value.equalsIgnoreCase("JKSBLOB"))
			{
				this.setClientCertFormat(5);
			}
			else if (value.equalsIgnoreCase("PEMKEY_FILE"))
			{
				this.setClientCertFormat(6);
			}
			else if (value.equalsIgnoreCase("PEMKEY_BLOB"))
			{
				this.setClientCertFormat(7);
			}
			else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
			{
				this.setClientCertFormat(8);
			}
			else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
			{
				this.setClientCertFormat(9);
			}
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
			{
				this.setClientCertFormat(10);
			}
			else if (value.equalsIgnoreCase("P7BFILE"))
			{
				this.setClientCertFormat(11);
			}
			else if (value.equalsIgnoreCase("P7BBLOB"))
			{
				this.setClientCertFormat(12);
			}
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
			{
				this.setClientCertFormat(13);
			}
			else if (value.equalsIgnoreCase("PPKFILE"))
			{
				this.setClientCertFormat(14);
			}
			else if (value.equalsIgnoreCase("PPKBLOB"))
			{
				this.setClientCertFormat(15);
			}
			else if (value.equalsIgnoreCase("XMLFILE"))
			{
				this.setClientCertFormat(16);
			}
			else if (value.equalsIgnoreCase("XMLBLOB"))
			{
				this.setClientCertFormat(17);
			}
			else
			{
				throw new CodedException2("The Enum string value '"
					+ value + "' is invalid.");
			}
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public String getClientCertPath()
	{

		// Returns the certificate's subject name.
		return client.getClientCert().getSubjectName();
	}

	public void setClientCertPath(String value)
	{
		try
		{
			// Writes the value as the certificate's store password.
			client.getClientCert().setStorePassword(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public String getClientCertDescription()
	{

		return client.getClientCert().getSubjectAltNames();
	}

	public String getClientCertUsage()
	{

		// Returns the certificate's not-after text.
		return client.getClientCert().getNotAfter();
	}

	public String getClientCertDigest()
	{

		return client.getClientCert().getVersionText();
	}

	public String getClientCertNotes()
	{

		return client.getClientCert().getKeyUsageText();
	}

	public void setClientCertNotes(String value)
	{
		try
		{
			client.getClientCert().setKeyUsageText(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public int getClientCertIndex()
	{
		// Index reads and writes the certificate's key usage flags as an int.
		return client.getClientCert().getKeyUsageFlags();
	}

	public void setClientCertIndex(int value)
	{
		try
		{
			client.getClientCert().setKeyUsageFlags(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public String getClientCertInfo()
	{

		// Returns the certificate's fingerprint text.
		return client.getClientCert().getFingerprint();
	}

	public void sendSecondRequest()
	{
		try
		{
			// The sendSecondRequest overloads mirror sendRequest, with the same empty, text and
			// cloned-byte forms, but call the engine's sendSecondRequest.
			client.sendSecondRequest(new KeyInfo2());
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void sendSecondRequest(String encodedDocument)
	{
		try
		{
			client.sendSecondRequest(new KeyInfo2(encodedDocument));
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void sendSecondRequest(byte[] encodedDocument)
	{
		try
		{
			// Cloned before wrapping, so the request holds its own copy of the caller's bytes.
			client.sendSecondRequest(new KeyInfo2(
				encodedDocument != null ? encodedDocument.clone() : null));
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void sendSecondRequest(int storeType, String keyStoreData,
		String alias, String pendingPassword)
	{
		try
		{
			client.sendSecondRequest(new KeyInfo2(storeType,
				keyStoreData, alias, pendingPassword));
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void sendSecondRequest(int storeType, String keyStoreData,
		String alias, byte[] encodedDocument)
	{
		try
		{
			client.sendSecondRequest(new KeyInfo2(storeType,
				keyStoreData, alias, encodedDocument != null ? encodedDocument
					.clone() : null));
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void sendSecondRequest(int storeType, byte[] keyStoreData,
		String alias, String pendingPassword)
	{
		try
		{
			// Only the key store bytes are cloned; alias and pendingPassword are immutable strings
			// and pass as they are.
			client.sendSecondRequest(new KeyInfo2(storeType,
				keyStoreData != null ? keyStoreData.clone() : null,
				alias, pendingPassword));
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void sendSecondRequest(int storeType, byte[] keyStoreData,
		String alias, byte[] encodedDocument)
	{
		try
		{
			client.sendSecondRequest(new KeyInfo2(storeType,
				keyStoreData != null ? keyStoreData.clone() : null,
				alias, encodedDocument != null ? encodedDocument.clone()
					: null));
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public String getServerCertText()
	{
		// The server certificate group mirrors the client one field for field, but every call goes
		// through getServerCert().
		return client.getServerCert().getIssuerDn();
	}

	public byte[] getServerCertBytes()
	{
		return (client.getServerCert().getEncoded());
	}

	public void setServerCertBytes(byte[] value)
	{
		try
		{
			// The certificate is loaded from a copy of the caller's array; null is passed on as
			// null.
			client.getServerCert().loadCertificate(
				value != null ? value.clone() : null);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void setServerCertBytesRange(byte[] value, int offset, int size)
	{
		try
		{
			// Slices the caller's uncloned array with offset and size before loading, as in the
			// client group.
			client.getServerCert().loadCertificate(
				StringCodec2.slice(value, offset, size));
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void setServerCertText(String value)
	{
		try
		{
			// Decodes text with the platform default charset; null fails with NullPointerException
			// outside the wrapping.
			client.getServerCert().loadCertificate(value.getBytes());
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public String getServerCertSubject()
	{

		return client.getServerCert().getSubjectDn();
	}

	public String getServerCertIssuer()
	{

		// Returns the server certificate's extended key usage text; setServerCertPassword writes
		// the same field.
		return client.getServerCert().getExtendedKeyUsage();
	}

	public void setServerCertPassword(String value)
	{
		try
		{
			client.getServerCert().setExtendedKeyUsage(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public String getServerCertSerial()
	{

		return client.getServerCert().getSerialNumber();
	}

	public String getServerCertThumbprint()
	{

		return client.getServerCert().getSshPublicKeyFingerprint();
	}

	public String getServerCertAlias()
	{

		// Alias maps to the server certificate's description field in both directions.
		return client.getServerCert().getDescription();
	}

	public void setServerCertAlias(String value)
	{
		try
		{
			client.getServerCert().setDescription(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public String getServerCertAlgorithm()
	{

		return client.getServerCert().getPublicKeyText();
	}

	public boolean hasServerCertPrivateKey()
	{
		return client.getServerCert().hasPrivateKey();
	}

	public String getServerCertFriendlyName()
	{

		return client.getServerCert().getPrivateKeyAlgorithm();
	}

	public String getServerCertFile()
	{

		return client.getServerCert().getPrivateKeyText();
	}

	public String getServerCertStorePath()
	{

		return client.getServerCert().getKeyAlgorithm();
	}

	public void setServerCertStorePath(String value)
	{
		try
		{
			// Writes the key algorithm field that getServerCertStorePath reads back.
			client.getServerCert().setKeyAlgorithm(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public int getServerCertKeySize()
	{
		return client.getServerCert().getKeyUsageBits();
	}

	public String getServerCertStoreName()
	{

		return client.getServerCert().getSignatureAlgorithm();
	}

	public String getServerCertContainer()
	{

		return client.getServerCert().getNotBefore();
	}

	public byte[] getServerCertData()
	{
		return (client.getServerCert().getKeyStoreData());
	}

	public void setServerCertData(byte[] value)
	{
		try
		{
			// Key store data is copied from the caller's array before it is stored.
			client.getServerCert().setKeyStoreData(
				value != null ? value.clone() : null);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void setServerCertDataRange(byte[] value, int offset, int size)
	{
		try
		{
			client.getServerCert().setKeyStoreData(
				StringCodec2.slice(value, offset, size));
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void setServerCertDataText(String value)
	{
		try
		{
			// Stores the platform-default-charset bytes of the text as key store data.
			client.getServerCert().setKeyStoreData(value.getBytes());
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public String getServerCertEncoding()
	{

		return client.getServerCert().getAlias();
	}

	public void setServerCertEncoding(String value)
	{
		try
		{
			// Encoding maps to the server certificate's alias in both directions.
			client.getServerCert().setAlias(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public int getServerCertFormat()
	{
		return client.getServerCert().getStoreType();
	}

	public String getServerCertFormatName()
	{
		try
		{

			// Uses the same 0 to 17 name table as the client format; a code such as 2 gives
			// PFXFILE, and anything outside the table is wrapped as SettingRuntimeException.
			int index = this.getServerCertFormat();
			switch (index)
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
				throw new CodedException2("The Enum value '" + index
					+ "' is invalid.");
			}
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);

		}
	}

	public void setServerCertFormat(int value)
	{
		try
		{
			client.getServerCert().setStoreType(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void setServerCertFormatName(String value)
	{
		try
		{
			if (value == null)
			{
				throw new CodedException2(
					"The Enum string value can't be null.");
			}

			// Case-insensitive parse back to the server store type code, for example "ppkfile"
			// gives 14; null and unknown names both throw before any write.
			if (value.equalsIgnoreCase("USER"))
			{
				this.setServerCertFormat(0);
			}
			else if (value.equalsIgnoreCase("MACHINE"))
			{
				this.setServerCertFormat(1);
			}
			else if (value.equalsIgnoreCase("PFXFILE"))
			{
				this.setServerCertFormat(2);
			}
			else if (value.equalsIgnoreCase("PFXBLOB"))
			{
				this.setServerCertFormat(3);
			}
			else if (value.equalsIgnoreCase("JKSFILE"))
			{
				this.setServerCertFormat(4);
			}
			else if (value.equalsIgnoreCase("JKSBLOB"))
			{
				this.setServerCertFormat(5);
			}
			else if (value.equalsIgnoreCase("PEMKEY_FILE"))
			{
				this.setServerCertFormat(6);
			}
			else if (value.equalsIgnoreCase("PEMKEY_BLOB"))
			{
				this.setServerCertFormat(7);
			}
			else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
			{
				this.setServerCertFormat(8);
			}
			else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
			{
				this.setServerCertFormat(9);
			}
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
			{
				this.setServerCertFormat(10);
			}
			else if (value.equalsIgnoreCase("P7BFILE"))
			{
				this.setServerCertFormat(11);
			}
			else if (value.equalsIgnoreCase("P7BBLOB"))
			{
				this.setServerCertFormat(12);
			}
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
			{
				this.setServerCertFormat(13);
			}
			else if (value.equalsIgnoreCase("PPKFILE"))
			{
				this.setServerCertFormat(14);
			}
			else if (value.equalsIgnoreCase("PPKBLOB"))
			{
				this.setServerCertFormat(15);
			}
			else if (value.equalsIgnoreCase("XMLFILE"))
			{
				this.setServerCertFormat(16);
			}
			else if (value.equalsIgnoreCase("XMLBLOB"))
			{
				this.setServerCertFormat(17);
			}
			else
			{
				throw new CodedException2("The Enum string value '"
					+ value + "' is invalid.");
			}
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public String getServerCertPath()
	{

		return client.getServerCert().getSubjectName();
	}

	public void setServerCertPath(String value)
	{
		try
		{
			// Writes the value as the server certificate's store password, while getServerCertPath
			// reads its subject name.
			client.getServerCert().setStorePassword(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public String getServerCertDescription()
	{

		return client.getServerCert().getSubjectAltNames();
	}

	public String getServerCertUsage()
	{

		return client.getServerCert().getNotAfter();
	}

	public String getServerCertDigest()
	{

		return client.getServerCert().getVersionText();
	}

	public String getServerCertNotes()
	{

		return client.getServerCert().getKeyUsageText();
	}

	public void setServerCertNotes(String value)
	{
		try
		{
			client.getServerCert().setKeyUsageText(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public int getServerCertIndex()
	{
		return client.getServerCert().getKeyUsageFlags();
	}

	public void setServerCertIndex(int value)
	{
		try
		{
			// The int is written as the server certificate's key usage flags with no range check
			// here.
			client.getServerCert().setKeyUsageFlags(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public String getServerCertInfo()
	{

		return client.getServerCert().getFingerprint();
	}

	public String getTrustedCertText()
	{
		// The trusted certificate group follows the same layout again through getTrustedCert();
		// this returns its issuer DN.
		return client.getTrustedCert().getIssuerDn();
	}

	public byte[] getTrustedCertBytes()
	{
		return (client.getTrustedCert().getEncoded());
	}

	public void setTrustedCertBytes(byte[] value)
	{
		try
		{
			// Loads from a clone of the caller's bytes, so the trusted certificate does not share
			// the caller's array.
			client.getTrustedCert().loadCertificate(
				value != null ? value.clone() : null);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void setTrustedCertBytesRange(byte[] value, int offset, int size)
	{
		try
		{
			// The caller's array is passed uncloned to StringCodec2.slice with offset and size,
			// and the result is loaded.
			client.getTrustedCert().loadCertificate(
				StringCodec2.slice(value, offset, size));
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void setTrustedCertText(String value)
	{
		try
		{
			// Text is turned into bytes with the platform default charset before loading.
			client.getTrustedCert().loadCertificate(value.getBytes());
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public String getTrustedCertSubject()
	{

		return client.getTrustedCert().getSubjectDn();
	}

	public String getTrustedCertIssuer()
	{

		return client.getTrustedCert().getExtendedKeyUsage();
	}

	public void setTrustedCertPassword(String value)
	{
		try
		{
			// Writes the trusted certificate's extended key usage field, which
			// getTrustedCertIssuer returns.
			client.getTrustedCert().setExtendedKeyUsage(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public String getTrustedCertSerial()
	{

		return client.getTrustedCert().getSerialNumber();
	}

	public String getTrustedCertThumbprint()
	{

		return client.getTrustedCert().getSshPublicKeyFingerprint();
	}

	public String getTrustedCertAlias()
	{

		return client.getTrustedCert().getDescription();
	}

	public void setTrustedCertAlias(String value)
	{
		try
		{
			// Writes the trusted certificate's description field, read back by
			// getTrustedCertAlias.
			client.getTrustedCert().setDescription(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public String getTrustedCertAlgorithm()
	{

		return client.getTrustedCert().getPublicKeyText();
	}

	public boolean hasTrustedCertPrivateKey()
	{
		return client.getTrustedCert().hasPrivateKey();
	}

	public String getTrustedCertFriendlyName()
	{

		return client.getTrustedCert().getPrivateKeyAlgorithm();
	}

	public String getTrustedCertFile()
	{

		return client.getTrustedCert().getPrivateKeyText();
	}

	public String getTrustedCertStorePath()
	{

		return client.getTrustedCert().getKeyAlgorithm();
	}

	public void setTrustedCertStorePath(String value)
	{
		try
		{
			client.getTrustedCert().setKeyAlgorithm(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public int getTrustedCertKeySize()
	{
		return client.getTrustedCert().getKeyUsageBits();
	}

	public String getTrustedCertStoreName()
	{

		return client.getTrustedCert().getSignatureAlgorithm();
	}

	public String getTrustedCertContainer()
	{

		return client.getTrustedCert().getNotBefore();
	}

	public byte[] getTrustedCertData()
	{
		return (client.getTrustedCert().getKeyStoreData());
	}

	public void setTrustedCertData(byte[] value)
	{
		try
		{
			// Stores a copy of the caller's bytes as trusted key store data; null stays null.
			client.getTrustedCert().setKeyStoreData(
				value != null ? value.clone() : null);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void setTrustedCertDataRange(byte[] value, int offset, int size)
	{
		try
		{
			client.getTrustedCert().setKeyStoreData(
				StringCodec2.slice(value, offset, size));
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void setTrustedCertDataText(String value)
	{
		try
		{
			// A null value raises NullPointerException here, which the CodedException2 catch does
			// not intercept.
			client.getTrustedCert().setKeyStoreData(value.getBytes());
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public String getTrustedCertEncoding()
	{

		return client.getTrustedCert().getAlias();
	}

	public void setTrustedCertEncoding(String value)
	{
		try
		{
			client.getTrustedCert().setAlias(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public int getTrustedCertFormat()
	{
		return client.getTrustedCert().getStoreType();
	}

	public String getTrustedCertFormatName()
	{
		try
		{

			// Same eighteen-name table; for example 7 gives PEMKEY_BLOB, and any code outside 0 to
			// 17 is rejected and wrapped.
			int index = this.getTrustedCertFormat();
			switch (index)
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
				throw new CodedException2("The Enum value '" + index
					+ "' is invalid.");
			}
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);

		}
	}

	public void setTrustedCertFormat(int value)
	{
		try
		{
			client.getTrustedCert().setStoreType(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void setTrustedCertFormatName(String value)
	{
		try
		{
			if (value == null)
			{
				throw new CodedException2(
					"The Enum string value can't be null.");
			}

			// Case-insensitive parse to a trusted store type code, for example "xmlfile" gives 16;
			// null and unknown names throw and are wrapped.
			if (value.equalsIgnoreCase("USER"))
			{
				this.setTrustedCertFormat(0);
			}
			else if (value.equalsIgnoreCase("MACHINE"))
			{
				this.setTrustedCertFormat(1);
			}
			else if (value.equalsIgnoreCase("PFXFILE"))
			{
				this.setTrustedCertFormat(2);
			}
			else if (value.equalsIgnoreCase("PFXBLOB"))
			{
				this.setTrustedCertFormat(3);
			}
			else if (value.equalsIgnoreCase("JKSFILE"))
			{
				this.setTrustedCertFormat(4);
			}
			else if (value.equalsIgnoreCase("JKSBLOB"))
			{
				this.setTrustedCertFormat(5);
			}
			else if (value.equalsIgnoreCase("PEMKEY_FILE"))
			{
				this.setTrustedCertFormat(6);
			}
			else if (value.equalsIgnoreCase("PEMKEY_BLOB"))
			{
				this.setTrustedCertFormat(7);
			}
			else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
			{
				this.setTrustedCertFormat(8);
			}
			else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
			{
				this.setTrustedCertFormat(9);
			}
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
			{
				this.setTrustedCertFormat(10);
			}
			else if (value.equalsIgnoreCase("P7BFILE"))
			{
				this.setTrustedCertFormat(11);
			}
			else if (value.equalsIgnoreCase("P7BBLOB"))
			{
				this.setTrustedCertFormat(12);
			}
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
			{
				this.setTrustedCertFormat(13);
			}
			else if (value.equalsIgnoreCase("PPKFILE"))
			{
				this.setTrustedCertFormat(14);
			}
			else if (value.equalsIgnoreCase("PPKBLOB"))
			{
				this.setTrustedCertFormat(15);
			}
			else if (value.equalsIgnoreCase("XMLFILE"))
			{
				this.setTrustedCertFormat(16);
			}
			else if (value.equalsIgnoreCase("XMLBLOB"))
			{
				this.setTrustedCertFormat(17);
			}
			else
			{
				throw new CodedException2("The Enum string value '"
					+ value + "' is invalid.");
			}
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public String getTrustedCertPath()
	{

		return client.getTrustedCert().getSubjectName();
	}

	public void setTrustedCertPath(String value)
	{
		try
		{
			// Writes the value as the trusted certificate's store password.
			client.getTrustedCert().setStorePassword(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public String getTrustedCertDescription()
	{

		return client.getTrustedCert().getSubjectAltNames();
	}

	public String getTrustedCertUsage()
	{

		return client.getTrustedCert().getNotAfter();
	}

	public String getTrustedCertDigest()
	{

		return client.getTrustedCert().getVersionText();
	}

	public String getTrustedCertNotes()
	{

		return client.getTrustedCert().getKeyUsageText();
	}

	public void setTrustedCertNotes(String value)
	{
		try
		{
			client.getTrustedCert().setKeyUsageText(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public int getTrustedCertIndex()
	{
		return client.getTrustedCert().getKeyUsageFlags();
	}

	public void setTrustedCertIndex(int value)
	{
		try
		{
			// Stores the int as the trusted certificate's key usage flags.
			client.getTrustedCert().setKeyUsageFlags(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public String getTrustedCertInfo()
	{

		return client.getTrustedCert().getFingerprint();
	}

	public int getSslMode()
	{
		return client.getSslMode();
	}

	public String getSslModeName()
	{
		try
		{

			// Four SSL mode codes have names, 0 to 3; for example 2 gives EXPLICIT, and any other
			// code is wrapped as SettingRuntimeException.
			int index = this.getSslMode();
			switch (index)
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
				throw new CodedException2("The Enum value '" + index
					+ "' is invalid.");
			}
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);

		}
	}

	public void setSslMode(int value)
	{
		try
		{
			// The code goes to the engine without a range check; only the name methods limit it to
			// 0 to 3.
			client.setSslMode(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void setSslModeName(String value)
	{
		try
		{
			if (value == null)
			{
				throw new CodedException2(
					"The Enum string value can't be null.");
			}

			// Case-insensitive parse, so "implicit" sets 1; null and unknown names throw before
			// setSslMode is reached.
			if (value.equalsIgnoreCase("AUTOMATIC"))
			{
				this.setSslMode(0);
			}
			else if (value.equalsIgnoreCase("IMPLICIT"))
			{
				this.setSslMode(1);
			}
			else if (value.equalsIgnoreCase("EXPLICIT"))
			{
				this.setSslMode(2);
			}
			else if (value.equalsIgnoreCase("NONE"))
			{
				this.setSslMode(3);
			}
			else
			{
				throw new CodedException2("The Enum string value '"
					+ value + "' is invalid.");
			}
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public String getServerHost()
	{

		// Server host is a separate engine property from the one read by getHost.
		return client.getServerHost();
	}

	public void setServerHost(String value)
	{
		try
		{
			client.setServerHost(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public int getServerPort()
	{
		return client.getServerPort();
	}

	public void setServerPort(int value)
	{
		try
		{
			// Replaces the port 21 default set by the constructor.
			client.setServerPort(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public int getTransferMode()
	{
		return client.getTransferMode();
	}

	public String getTransferModeName()
	{
		try
		{

			// Maps the transfer code to a name, for example TRANSFER_BINARY, code 2, gives BINARY;
			// other codes are wrapped as SettingRuntimeException.
			int index = this.getTransferMode();
			switch (index)
			{
			case TRANSFER_DEFAULT:
				return "DEFAULT";
			case TRANSFER_ASCII:
				return "ASCII";
			case TRANSFER_BINARY:
				return "BINARY";
			default:
				throw new CodedException2("The Enum value '" + index
					+ "' is invalid.");
			}
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);

		}
	}

	public void setTransferMode(int value)
	{
		try
		{
			client.setTransferMode(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void setTransferModeName(String value)
	{
		try
		{
			if (value == null)
			{
				throw new CodedException2(
					"The Enum string value can't be null.");
			}

			// Case-insensitive match against the three transfer names, so "ascii" selects
			// TRANSFER_ASCII; anything else throws and is wrapped.
			if (value.equalsIgnoreCase("DEFAULT"))
			{
				this.setTransferMode(TRANSFER_DEFAULT);
			}
			else if (value.equalsIgnoreCase("ASCII"))
			{
				this.setTransferMode(TRANSFER_ASCII);
			}
			else if (value.equalsIgnoreCase("BINARY"))
			{
				this.setTransferMode(TRANSFER_BINARY);
			}
			else
			{
				throw new CodedException2("The Enum string value '"
					+ value + "' is invalid.");
			}
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public String getInitialDirectory()
	{

		return client.getInitialDirectory();
	}

	public void setInitialDirectory(String value)
	{
		try
		{
			client.setInitialDirectory(value);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void disconnect()
	{
		try
		{
			// Ends the connection through the engine; the listener and certificate objects stay in
			// place for reuse.
			client.disconnect();
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void abort()
	{
		try
		{
			// abort goes to the engine's abort, a different call from abortTransfer below.
			client.abort();
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public String getFileInfo(String fileName)
	{
		try
		{
			// Returns the engine's text result directly; a CodedException2 from the lookup is
			// wrapped like the setters.
			return client.getFileInfo(fileName);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void sendCommand(String command)
	{
		try
		{
			// The command string is passed to the engine as given, with no checking here.
			client.sendCommand(command);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void clearResponse()
	{
		try
		{
			client.clearResponse();
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void login()
	{
		try
		{
			client.login();
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void logout()
	{
		try
		{
			client.logout();
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void listDirectory()
	{
		try
		{
			client.listDirectory();
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void changeDirectory()
	{
		try
		{
			client.changeDirectory();
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void createDirectory()
	{
		try
		{
			client.createDirectory();
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void removeDirectory()
	{
		try
		{
			client.removeDirectory();
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void deleteFile(String fileName)
	{
		try
		{
			client.deleteFile(fileName);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void renameFile(String fileName)
	{
		try
		{
			client.renameFile(fileName);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void uploadFile(String fileName)
	{
		try
		{
			client.uploadFile(fileName);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void download(OutputStream destination)
	{
		try
		{
			// The stream is handed to the engine; this method neither opens nor closes it, so the
			// caller keeps ownership.
			client.download(destination);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void upload(InputStream source)
	{
		try
		{
			// As with download, the caller supplies and closes the source stream.
			client.upload(source);
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void abortTransfer()
	{
		try
		{
			client.abortTransfer();
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void resumeTransfer()
	{
		try
		{
			client.resumeTransfer();
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	public void close()
	{
		try
		{
			// The only method that checks client for null before using it; every other method
			// dereferences it directly.
			if (client != null)
				client.close();
		}
		catch (CodedException2 e)
		{
			throw new SettingRuntimeException(e);
		}
	}

	// callback processes
	public void fireMessage(String fileName, int transferredBytes,
		String message)
	{
		// Forwards to the listener's onOpen with the same three arguments; with no listener the
		// event is dropped.
		if (this.listener != null)
			this.listener.onOpen(fileName, transferredBytes, message);
	}

	public void fireFileEntry(String path, String detail, boolean resume,
		long singleTransfer, String totalTransfer)
	{
		// Forwards all five arguments to onTransfer in the same order.
		if (listener != null)
			listener.onTransfer(path, detail, resume, singleTransfer,
				totalTransfer);
	}

	public void fireStatus(int finish)
	{
		// Forwards the int to the listener's onClose.
		if (this.listener != null)
			this.listener.onClose(finish);
	}

	public void fireResponse(int type, String fileName)
	{
		// Forwards to onError; unlike a thrown exception, nothing here stops the engine.
		if (this.listener != null)
			this.listener.onError(type, fileName);
	}

	public void fireError(int encodingErrors, String errors)
	{
		// Forwards both arguments to onWarning.
		if (this.listener != null)
			this.listener.onWarning(encodingErrors, errors);
	}

	public void fireSslCertificate(byte[] desCipher, String cert,
		String signature, String certput, boolean[] accepted)
	{
		// The accepted array is passed by reference, so any value the listener stores in it is
		// visible to the engine after this returns; with no listener it stays as the engine left
		// it.
		if (listener != null)
			listener.onData(desCipher, cert, signature, certput, accepted);
	}

	public void fireText(String option)
	{
		// Forwards the text to the listener's onName.
		if (listener != null)
			listener.onName(option);
	}

	public void fireProgress(int send)
	{
		// Forwards the int to the listener's onStatus.
		if (this.listener != null)
			this.listener.onStatus(send);
	}

	public void fireDataReceived(int dataConnection, long contentLenth,
		int errors, byte[] dataBytes)
	{
		// The byte array goes to onBlock uncopied, so the listener sees the engine's own array.
		if (this.listener != null)
			this.listener.onBlock(dataConnection, contentLenth, errors,
				dataBytes);
	}
}
