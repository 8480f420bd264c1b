/*
 * Performs a two-step whois lookup over a line-mode connection on port 43. query first asks the
 * configured server about the domain and scans the reply lines for a "whois server:" entry to
 * learn the registrar server. It then connects to that server, sends the domain and gathers every
 * reply line into response2 until the connection ends. state4 is checked and set under lock, and
 * while it is nonzero, query and the two server setters fail with code 531.
 */
package QualaRex;

public class WhoisClient extends HttpTransfer
{
	/**
	 * 0 means idle and 1 means a query is running; query resets it to 0 in its finally block.
	 */
	private int state4 = 0;
	private String registrarServer = "";
	/**
	 * True only when registrarServer came from a referral. Such a value is cleared at the start of
	 * the next query, while a value set through setRegistrarServer is reused.
	 */
	private boolean registrarDiscovered = false;
	private String configuredServer = "whois.internic.net";
	private StringBuffer response2 = new StringBuffer();
	private ConnectionEventListener listener = null;
	private String target = null;

	public WhoisClient(Object cb, Object cb_obj)
	{
		super(cb, cb_obj);
		if(cb instanceof ConnectionEventListener)
			listener = (ConnectionEventListener)cb;
		try
		{
			setPort(43);
			setSingleLineMode(true);
		}
		catch(EncodingException e)
		{
		}
	}

	public boolean isIdle()
	{
		return state4 == 0;
	}

	public void query(String domain) throws EncodingException
	{
		// A null domain is ignored, and an empty one only calls shutdownConnection.
		if(domain == null)
			return;
		else if(domain.length() == 0)
		{
			shutdownConnection();
			return;
		}

		synchronized(lock)
		{
			if(state4 != 0)
				throw new EncodingException(531, "Busy performing current action.");
			resetState();
			state4 = 1;
			this.target = domain;
			if(registrarDiscovered)
			{
				registrarServer = "";
				registrarDiscovered = false;
			}
		}
		try
		{
			// Ask the configured server which whois server holds the domain.
			if(registrarServer.length() == 0)
			{
				setRemoteHost(configuredServer);

				synchronized(lock)
				{
					doConnect(true, true);
				}
				writeBytes(StringCodec2.toBytes("domain " + domain + "\r\n"));

				while(registrarServer.length() == 0)
				{
					waitForResponse();
					int start = 0, end = 0;
					// Lines are read until one contains "whois server:" in any case. The value is
					// the text after it, skipping leading spaces and tabs and stopping at the next
					// space, tab or end of line.
					if((start = result.toLowerCase().indexOf("whois server:")) != -1)
					{
						try
						{
							start += "whois server:".length();
							while(result.charAt(start) == ' ' || result.charAt(start) == '\t')
								start++;
						}
						catch(IndexOutOfBoundsException e)
						{
						}
						try
						{
							end = start;
							while(result.charAt(end) != ' ' && result.charAt(end) != '\t')
								end++;
						}
						catch(IndexOutOfBoundsException e)
						{
						}
						// For "Whois Server:  abc", start skips the two blanks and end runs off
						// the line end (the exception just ends the scan), giving "abc". A blank
						// value gives an empty string, and the loop keeps reading.
						registrarServer = result.substring(start, end);
						registrarDiscovered = true;
					}
				}

				synchronized(lock)
				{
					doConnect(false, true);
				}
			}

			// The previous reply is cleared only here, so after a failed referral getDomainInfo
			// still returns the old text.
			response2.setLength(0);
			setRemoteHost(registrarServer);

			openConnection(true);
			writeBytes(StringCodec2.toBytes(domain + "\r\n"));

			try
			{
				// Every line received while connected is appended with CRLF, and the loop ends
				// when the connection closes.
				while(isConnected())
				{
					waitForResponse();
					response2.append(result).append("\r\n");
				}
			}
			catch(EncodingException e)
			{
				// Code 32000 is swallowed so the collected reply is kept; any other code
				// propagates.
				if(e.getCode() != 32000)
					throw e;
			}
		}
		finally
		{
			synchronized(lock)
			{
				try
				{
					doConnect(false, true);
				}
				catch(EncodingException ignored)
				{
				}
				// Whatever happened, the client returns to idle under lock so that a new query can
				// start.
				state4 = 0;
				cleanup();
			}

			// Raised after cleanup when no registrar server was found or supplied.
			if(registrarServer.length() == 0)
				throw new EncodingException(125, "Can't find registrar server for domain. Please supply in the Server property.");
		}
	}

	public String getDomainInfo()
	{
		return response2.toString();
	}

	public String getRegistrarServer()
	{
		return registrarServer;
	}

	public void setRegistrarServer(String value) throws EncodingException
	{
		synchronized(lock) {
			if(state4 != 0)	throw new EncodingException(531, "Busy performing current action.");
			// A null value becomes empty, which makes the next query ask the configured server
			// again.
			registrarServer = value != null ? value : "";
			registrarDiscovered = false;
		}
	}

	public String getConfiguredServer()
	{
		return configuredServer;
	}

	public void setConfiguredServer(String value) throws EncodingException
	{
		synchronized(lock) {
			if(state4 != 0)	throw new EncodingException(531, "Busy performing current action.");
			configuredServer = value != null ? value : "";
		}
	}

	public int getPort()
	{
		return getRemotePort();
	}

	public void setPort(int port) throws EncodingException
	{
		setRemotePort(port);
	}

	@Override
	public void fireConnected(int statusCode, String description)
	{
		if(listener != null)
			listener.connected(statusCode, description);
	}

	@Override
	public void fireConnectionStatus(String str, int code, String description, String detail)
	{
		if(listener != null)
			listener.connectionStatus(str, code, description);
	}

	@Override
	public void fireDisconnected(int step, String description)
	{
		if(listener != null)
			listener.disconnected(step, description);
	}

	@Override
	public void onError(int ipConnError, String errorMsg)
	{
		if(listener != null)
			listener.error(ipConnError, errorMsg);
	}
}
