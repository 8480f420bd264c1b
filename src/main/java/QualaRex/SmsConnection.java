/*
 * Exposes an SmppConnection through unchecked getters, setters and actions, and relays the
 * connection's parse events to a replaceable listener. The constructor builds the connection with
 * this object as its callback target and applies defaults. After that, most setters and actions
 * forward to the connection and turn EncodingException into WrappedException. The ...Name methods
 * map the int constants declared here to upper-case names and back, ignoring case and throwing for
 * unknown values. Recipient entries are NamedCounter objects kept in the connection's recipient
 * list and addressed by index.
 */
package QualaRex;

/**
 * Wraps an SmppConnection and forwards its listener callbacks to an optional ParseListener. Checked
 * EncodingException from the connection is rethrown as WrappedException, so callers need no throws
 * clause.
 */
public class SmsConnection implements ParseListener
{
	/**
	 * Assigned only in the constructor; every accessor below reads and writes through it.
	 */
	private SmppConnection connection = null;
	/**
	 * May be null, in which case callbacks are dropped; setListener can replace it at any time.
	 */
	private ParseListener listener = null;

	/**
	 * Proxy type codes as stored on the connection's firewall object; getProxyTypeName and
	 * setProxyTypeName convert them to and from NONE, TUNNEL, SOCKS4 and SOCKS5.
	 */
	public static final int PROXY_NONE = 0;
	public static final int PROXY_TUNNEL = 1;
	public static final int PROXY_SOCKS4 = 2;
	public static final int PROXY_SOCKS5 = 3;
	/**
	 * Protocol codes, mapped to the names SMPP and CIMD2 by getProtocolName and setProtocolName.
	 */
	public static final int PROTOCOL_SMPP = 0;
	public static final int PROTOCOL_CIMD2 = 1;
	/**
	 * Service type codes 0 to 7, mapped to names of the form SERVICE_CMT by getServiceTypeName and
	 * setServiceTypeName.
	 */
	public static final int SERVICE_TYPE_DEFAULT = 0;
	public static final int SERVICE_TYPE_CMT = 1;
	public static final int SERVICE_TYPE_CPT = 2;
	public static final int SERVICE_TYPE_VMN = 3;
	public static final int SERVICE_TYPE_VMA = 4;
	public static final int SERVICE_TYPE_WAP = 5;
	public static final int SERVICE_TYPE_USSD = 6;
	public static final int SERVICE_TYPE_CBS = 7;
	/**
	 * Version codes; VERSION_50 is 0 and is the version the constructor applies by default.
	 */
	public static final int VERSION_50 = 0;
	public static final int VERSION_34 = 1;
	public static final int VERSION_33 = 2;
	/**
	 * Builds a connection with no listener, so every parse event is ignored until setListener is
	 * called.
	 */
	public SmsConnection()
	{
		this(null);
	}
	public SmsConnection(ParseListener listener)
	{
		this.listener = listener;
		try
		{
			// This object is passed as both callback arguments, so events raised by the connection
			// arrive at the forwarding methods at the end of this class.
			connection = new SmppConnection(this, this);
			// The initialized flag is raised only while the defaults below are applied, and it is
			// lowered again after the try block whether or not a setter threw.
			connection.initialized = true;
			
			connection.setConnectionFlag(false);
			connection.setPassword("");
			// Priority 1 is the value getPriorityName reports as MESSAGE_PRIORITY_NORMAL.
			connection.setPriority(1);
			connection.setAddressRange("");
			connection.setProtocol(PROTOCOL_SMPP);
			connection.setHostAddress("");
			connection.setDestinationAddress("");
			connection.setServiceType(SERVICE_TYPE_DEFAULT);
			// The default port is 2775; setSourceTon writes this same field, so setting a TON
			// replaces the port.
			connection.setPort(2775);
			connection.setHost("");
			connection.setSmppVersion(VERSION_50);
			connection.setSystemType("");
			connection.setSocketTimeout(60);
			connection.setLocalHost("");
		}
		catch(EncodingException exception)
		{
		}
		connection.initialized = false;
	}

	/**
	 * Takes effect from the next callback; passing null silences forwarding without affecting the
	 * connection.
	 */
	public void setListener(ParseListener listener)
	{
		this.listener = listener;
	}

	public boolean isConnected()
	{
		return connection.isConnected();
	}

	/**
	 * Connects and binds with the user id and password set on the connection.
	 */
	public void connect()
	{
		try
		{
			connection.setConnectionFlag(true);
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	/**
	 * The code is read from the firewall without checks; a value outside 0 to 3 shows up only
	 * through getProxyTypeName.
	 */
	public int getProxyType()
	{
		return connection.getFirewall().getType();
	}

	public String getProxyTypeName()
	{
		try
	    {
			int value = this.getProxyType();
			// Example: a firewall type of 2 returns SOCKS4, while 7 falls through to the throw,
			// which this method's own catch turns into a WrappedException.
			switch(value)
			{
				case PROXY_NONE: return "NONE";
				case PROXY_TUNNEL: return "TUNNEL";
				case PROXY_SOCKS4: return "SOCKS4";
				case PROXY_SOCKS5: return "SOCKS5";
			}
			throw new EncodingException("The Enum value '" + value + "' is invalid.");
	    }
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}

	}

	public void setProxyType(int proxyType)
	{
		try
		{
			connection.getFirewall().setType(proxyType);
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	public void setProxyTypeName(String proxyType)
	{
		try
		{
			// Null and unknown names go through the same EncodingException-to-WrappedException
			// path as a failure from the firewall itself; because case is ignored, "socks5"
			// selects PROXY_SOCKS5.
			if(proxyType == null) throw new EncodingException("The Enum string value can't be null.");
			if(proxyType.equalsIgnoreCase("NONE")) this.setProxyType(PROXY_NONE);
			else if(proxyType.equalsIgnoreCase("TUNNEL")) this.setProxyType(PROXY_TUNNEL);
			else if(proxyType.equalsIgnoreCase("SOCKS4")) this.setProxyType(PROXY_SOCKS4);
			else if(proxyType.equalsIgnoreCase("SOCKS5")) this.setProxyType(PROXY_SOCKS5);
			else throw new EncodingException("The Enum string value '" + proxyType + "' is invalid.");
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	/**
	 * The proxy host, user, port and password accessors all use the same firewall object that
	 * holds the proxy type.
	 */
	public String getProxyHost()
	{
		return connection.getFirewall().getHost();
	}

	public void setProxyHost(String data)
	{
		try
		{
			connection.getFirewall().setHost(data);
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}

	}

	public String getProxyUser()
	{
		return connection.getFirewall().getUser();
	}

	public void setProxyUser(String data)
	{
		try
		{
			connection.getFirewall().setUser(data);
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	public int getProxyPort()
	{
		return connection.getFirewall().getPort();
	}

	public void setProxyPort(int data)
	{
		try
		{
			connection.getFirewall().setPort(data);
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	public String getProxyPassword()
	{
		return connection.getFirewall().getPassword();
	}

	public void setProxyPassword(String data)
	{
		try
		{
			connection.getFirewall().setPassword(data);
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	public boolean isSsl()
	{
		return connection.isIdle();
	}

	/**
	 * The system id is stored as the connection's user id, which is the value connect() binds
	 * with.
	 */
	public String getSystemId()
	{
		return connection.getUserId();
	}

	public void setSystemId(String value)
	{            
		try
		{
			connection.setUserId(value);
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	public String getPassword()
	{
		return connection.getPassword();
	}

	public void setPassword(String value)
	{            
		try
		{
			connection.setPassword(value);
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	public String getSystemType()
	{
		return connection.getSystemType();
	}

	public int getPriority()
	{
		return connection.getPriority();
	}

	public String getPriorityName()
	{
		try
	    {
			int value = this.getPriority();
			// Stored priorities 0 to 3 map to LOW, NORMAL, HIGH and URGENT; any other value ends
			// in a WrappedException.
			switch(value)
			{
				case 0: return "MESSAGE_PRIORITY_LOW";
				case 1: return "MESSAGE_PRIORITY_NORMAL";
				case 2: return "MESSAGE_PRIORITY_HIGH";
				case 3: return "MESSAGE_PRIORITY_URGENT";
			}
			throw new EncodingException("The Enum value '" + value + "' is invalid.");
	    }
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	public void setPriority(int priority)
	{
		try
		{
			connection.setPriority(priority);
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	public void setPriorityName(String priority)
	{
		try
		{
			if(priority == null) throw new EncodingException("The Enum string value can't be null.");
			// Example: "message_priority_urgent" matches regardless of case and stores 3 through
			// setPriority, which wraps any connection failure.
			if(priority.equalsIgnoreCase("MESSAGE_PRIORITY_LOW")) this.setPriority(0);
			else if(priority.equalsIgnoreCase("MESSAGE_PRIORITY_NORMAL")) this.setPriority(1);
			else if(priority.equalsIgnoreCase("MESSAGE_PRIORITY_HIGH")) this.setPriority(2);
			else if(priority.equalsIgnoreCase("MESSAGE_PRIORITY_URGENT")) this.setPriority(3);
			else throw new EncodingException("The Enum string value '" + priority + "' is invalid.");
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	public String getAddressRange()
	{
		return connection.getAddressRange();
	}

	/**
	 * The session id and the system type share one stored value on the connection: this writes
	 * what both getSystemType and getSessionId read.
	 */
	public void setSessionId(String value)
	{            
		try
		{
			connection.setSystemType(value);
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	public void setAddressRange(String value)
	{            
		try
		{
			connection.setAddressRange(value);
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	public int getProtocol()
	{
		return connection.getProtocol();
	}

	public String getProtocolName()
	{
		try
	    {
			int value = this.getProtocol();
			// Only codes 0 and 1 have names; the constructor's default, PROTOCOL_SMPP, reads back
			// as "SMPP".
			switch(value)
			{
				case PROTOCOL_SMPP: return "SMPP";
				case PROTOCOL_CIMD2: return "CIMD2";
			}
			throw new EncodingException("The Enum value '" + value + "' is invalid.");
	    }
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	public void setProtocol(int protocol)
	{
		try
		{
			connection.setProtocol(protocol);
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	public void setProtocolName(String protocol)
	{            
		try
		{
			if(protocol == null) throw new EncodingException("The Enum string value can't be null.");
			if(protocol.equalsIgnoreCase("SMPP")) this.setProtocol(PROTOCOL_SMPP);
			else if(protocol.equalsIgnoreCase("CIMD2")) this.setProtocol(PROTOCOL_CIMD2);
			else throw new EncodingException("The Enum string value '" + protocol + "' is invalid.");
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	/**
	 * The entry methods act directly on the connection's recipient list and do not catch anything,
	 * so a bad index fails with whatever the list throws.
	 */
	public void removeEntry(int index)
	{
		connection.getRecipients().removeElementAt(index);
	}

	public void clearEntries()
	{
		connection.getRecipients().clear();
	}

	/**
	 * An empty entry comes from NamedCounter's no-argument constructor; its address and type can
	 * be filled in later through setEntryAddress and setEntryType.
	 */
	public void addEmptyEntry()
	{
		connection.getRecipients().add(new NamedCounter());
	}

	public void addEntry(String name)
	{
		connection.getRecipients().add(new NamedCounter(name));
	}

	public void addEntryWithType(String name, int type)
	{
		// The entry type is stored as the NamedCounter's count, which is what getEntryType
		// returns.
		connection.getRecipients().add(new NamedCounter(name, type));
	}

	public int getEntryCount()
	{
		return connection.getRecipients().size();
	}

	public String getEntryAddress(int index)
	{
		// The cast holds for every entry added by the add methods above, since each of them adds a
		// NamedCounter.
		return ((NamedCounter)connection.getRecipients().elementAt(index)).getName();
	}

	/**
	 * The entry is looked up first, then NamedCounter checks the name; only that check's
	 * EncodingException is wrapped.
	 */
	public void setEntryAddress(int index, String value)
	{            
		try
		{
			((NamedCounter)connection.getRecipients().elementAt(index)).setName(value);
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	public int getEntryType(int index)
	{
		return ((NamedCounter)connection.getRecipients().elementAt(index)).getCount();
	}

	public void setEntryType(int index, int value)
	{            
		try
		{
			((NamedCounter)connection.getRecipients().elementAt(index)).setCount(value);
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	/**
	 * The source address is kept as the connection's host address, which the constructor
	 * initialises to an empty string.
	 */
	public String getSourceAddress()
	{
		return connection.getHostAddress();
	}

	public void setSourceAddress(String value)
	{            
		try
		{
			connection.setHostAddress(value);
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	public String getDestinationAddress()
	{
		return connection.getDestinationAddress();
	}

	public void setDestinationAddress(String value)
	{            
		try
		{
			connection.setDestinationAddress(value);
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	public int getServiceType()
	{
		return connection.getServiceType();
	}

	public String getServiceTypeName()
	{
		try
	    {
			int value = this.getServiceType();
			// Example: a stored service type of 6 returns SERVICE_USSD, and 8 or above throws.
			switch(value)
			{
				case SERVICE_TYPE_DEFAULT: return "SERVICE_DEFAULT";
				case SERVICE_TYPE_CMT: return "SERVICE_CMT";
				case SERVICE_TYPE_CPT: return "SERVICE_CPT";
				case SERVICE_TYPE_VMN: return "SERVICE_VMN";
				case SERVICE_TYPE_VMA: return "SERVICE_VMA";
				case SERVICE_TYPE_WAP: return "SERVICE_WAP";
				case SERVICE_TYPE_USSD: return "SERVICE_USSD";
				case SERVICE_TYPE_CBS: return "SERVICE_CBS";
			}
			throw new EncodingException("The Enum value '" + value + "' is invalid.");
	    }
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	public void setServiceType(int serviceType)
	{
		try
		{
			connection.setServiceType(serviceType);
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	public void setServiceTypeName(String serviceType)
	{
		try
		{
			if(serviceType == null) throw new EncodingException("The Enum string value can't be null.");
			if(serviceType.equalsIgnoreCase("SERVICE_DEFAULT")) this.setServiceType(SERVICE_TYPE_DEFAULT);
			else if(serviceType.equalsIgnoreCase("SERVICE_CMT")) this.setServiceType(SERVICE_TYPE_CMT);
			else if(serviceType.equalsIgnoreCase("SERVICE_CPT")) this.setServiceType(SERVICE_TYPE_CPT);
			else if(serviceType.equalsIgnoreCase("SERVICE_VMN")) this.setServiceType(SERVICE_TYPE_VMN);
			else if(serviceType.equalsIgnoreCase("SERVICE_VMA")) this.setServiceType(SERVICE_TYPE_VMA);
			else if(serviceType.equalsIgnoreCase("SERVICE_WAP")) this.setServiceType(SERVICE_TYPE_WAP);
			else if(serviceType.equalsIgnoreCase("SERVICE_USSD")) this.setServiceType(SERVICE_TYPE_USSD);
			else if(serviceType.equalsIgnoreCase("SERVICE_CBS")) this.setServiceType(SERVICE_TYPE_CBS);
			else throw new EncodingException("The Enum string value '" + serviceType + "' is invalid.");
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	/**
	 * The source TON is read from the connection's port field, so it returns 2775 until
	 * setSourceTon or another port write changes it.
	 */
	public int getSourceTon()
	{
		return connection.getPort();
	}

	public void setSourceTon(int value)
	{            
		try
		{
			connection.setPort(value);
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	/**
	 * The source NPI is held as a string in the connection's host field, which starts empty.
	 */
	public String getSourceNpi()
	{
		return connection.getHost();
	}

	public void setSourceNpi(String npi)
	{
		try
		{
			connection.setHost(npi);
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	public int getVersion()
	{
		return connection.getSmppVersion();
	}

	public String getVersionName()
	{
		try
	    {
			int value = this.getVersion();
			// Example: a stored version of 1 returns VERSION_34; any value other than 0, 1 or 2
			// throws.
			switch(value)
			{
				case VERSION_50: return "VERSION_50";
				case VERSION_34: return "VERSION_34";
				case VERSION_33: return "VERSION_33";
			}
			throw new EncodingException("The Enum value '" + value + "' is invalid.");
	    }
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	public void setVersion(int version)
	{
		try
		{
			connection.setSmppVersion(version);
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	public void setVersionName(String version)
	{
		try
		{
			if(version == null) throw new EncodingException("The Enum string value can't be null.");
			if(version.equalsIgnoreCase("VERSION_50")) this.setVersion(VERSION_50);
			else if(version.equalsIgnoreCase("VERSION_34")) this.setVersion(VERSION_34);
			else if(version.equalsIgnoreCase("VERSION_33")) this.setVersion(VERSION_33);
			else throw new EncodingException("The Enum string value '" + version + "' is invalid.");
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	public String getSessionId()
	{
		return connection.getSystemType();
	}

	/**
	 * Reads back 60 unless setTimeout has changed the value applied by the constructor.
	 */
	public int getTimeout()
	{
		return connection.getSocketTimeout();
	}

	public void setTimeout(int timeout)
	{
		try
		{
			connection.setSocketTimeout(timeout);
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	public String getLocalAddress()
	{
		return connection.getLocalHost();
	}

	public void setLocalAddress(String value)
	{            
		try
		{
			connection.setLocalHost(value);
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	public void setAddressAt(int index, String address)
	{
		try
		{
			connection.addRecipient(index, address);
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	public void setHostName(String value)
	{            
		try
		{
			connection.cancelMessage(value);
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	public void bind()
	{            
		try
		{
			connection.enquireLink();
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	public void sendText(String text)
	{            
		try
		{
			connection.queryStatus(text);
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	/**
	 * Returns the connection's result unchanged; only EncodingException is converted on the way
	 * out.
	 */
	public String sendQuery(String query)
	{            
		try
		{
			return connection.config(query);
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	public void setProperty(String name, String value)
	{            
		try
		{
			connection.connect(name, value);
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	public void unbind()
	{            
		try
		{
			connection.disconnect();
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	public void reset()
	{            
		try
		{
			connection.processEvents();
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	public void sendKeepAlive()
	{            
		try
		{
			connection.onDisconnect();
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	public void setOption(String name, String value)
	{            
		try
		{
			connection.sendMessage(name, value);
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	public byte[] processBytes(int type, byte[] source)
	{            
		try
		{
			return connection.sendPacket(type, source);
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	public String decodeBytes(byte[] buffer)
	{            
		try
		{
			return connection.sendMessageData(buffer);
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	public String encodeText(String text)
	{            
		try
		{
			return connection.sendText(text);
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	/**
	 * The null check guards the connection field, and a failure while closing is rethrown as
	 * WrappedException.
	 */
	public void close()
	{
		try
		{
			if(connection != null) connection.close();
		}
		catch(EncodingException exception)
		{
			throw new WrappedException(exception);
		}
	}

	/**
	 * The connection invokes the callbacks below. Each one checks the listener at call time, so
	 * events that occur while no listener is set are dropped, not queued.
	 */
	public void reportError(int code, String message)
	{
		if(listener != null) listener.reportError(code, message);
	}

	public void logEntry(String entry, int direction, String text)
	{
		if(listener != null) listener.logEntry(entry, direction, text);
	}

	public void reportWarning(int code, String message)
	{
		if(listener != null) listener.reportWarning(code, message);
	}

	public void reportInfo(int code, String message)
	{
		if(listener != null) listener.reportInfo(code, message);
	}

	public void onArchiveHeader(String node, String name, String value, String level, int ordinal, int newValue, int protocolType, String localName, int[] neighbors)
	{
		if(listener != null) listener.onArchiveHeader(node, name, value, level, ordinal, newValue, protocolType, localName, neighbors);
	}

	public void onFieldEvent(String name, int contextType, int type, String level)
	{
		if(listener != null) listener.onFieldEvent(name, contextType, type, level);
	}

	/**
	 * The key array is handed to the listener as received, with no copy made here.
	 */
	public void onBlock(int context, byte[] encryptionKey, int length, int type, String name, String description, int position)
	{
		if(listener != null) listener.onBlock(context, encryptionKey, length, type, name, description, position);
	}

	/**
	 * Flush is forwarded only to the listener and does not touch the connection.
	 */
	public void flush()
	{            
		if(listener != null) listener.flush();
	}
}
