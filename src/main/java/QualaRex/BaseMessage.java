package QualaRex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;
import java.util.Vector;

/**
 * The OFX message engine under the statement requests: it holds the institution and sign-on
 * settings, writes the OFX headers (1.x SGML or 2.x XML, chosen by the OFX version) and the
 * SIGNONMSGSRQV1 block around the message a subclass writes, posts the request to the
 * institution's URL, checks the sign-on status, and hands the response reader to the subclass's
 * parseResponse. A response can also be read from a saved file, and the raw response, headers
 * included, written to one.
 */
public abstract class BaseMessage
{
	/** The OFX major version, "1" (SGML) or "2" (XML), that the request templates follow. */
	protected TextBuffer3 version = new TextBuffer3("1");
	/** The same major version, under the name the signup and profile messages read. */
	protected TextBuffer3 ofxVersion = version;
	protected TextBuffer3 transactionUid = new TextBuffer3();
	protected TextBuffer3 transactionId = transactionUid;
	protected OfxReader parser = new OfxReader();
	/** The response reader, under the names the messages read it by. */
	protected OfxReader reader = parser;
	protected OfxReader responseReader = parser;
	protected OfxReader m_Response = parser;
	protected TextBuffer3 m_Version = version;
	protected TextBuffer3 m_TransactionUid = transactionUid;
	/** The message this one is part of, if any (the second argument of the constructor). */
	protected Object m_Parent;
	/** The error met while the last response was parsed, if any. */
	protected TextBuffer3 parseError = new TextBuffer3();
	/** The answers (MfaPhraseConfig: phrase id and answer) to the institution's MFA challenges. */
	protected Vector challenges = new Vector();
	/** Set when the sign-on carries the answers to the MFA challenges. */
	protected boolean mfaRequested = false;
	/** Set when the request context takes the statuses itself; the messages then log none. */
	protected StatusListener statusHandler = null;

	private int requestType = 0;
	private boolean includeImages = false;

	private String fiUrl = "";
	private String fiId = "";
	private String fiOrgName = "";
	private String user = "";
	private String password = "";
	private String appId = "QWIN";
	private String appVersion = "1400";
	private String ofxVersionText = "102";
	private String clientUid = "";
	private String dateFormat = "";
	private int timeout = 60;

	private String proxyServer = "";
	private int proxyPort = 80;
	private String proxyUser = "";
	private String proxyPassword = "";
	private String proxyAuthorization = "";
	private String userAgent = "";
	private String recordToFile = "";
	private FirewallSettings2 firewall = new FirewallSettings2();
	private String language = "";
	private boolean verbose = false;
	/** The certificate (DER) the server presented in the last exchange; null before one. */
	private byte[] serverCertificateBytes = null;
	private HttpClient2 connection = null;

	private String requestText = "";
	private String responseText = "";
	private String statusLine = "";
	private String sentHeaders = "";
	private String responseHeaders = "";

	/** Status of the last sign-on: its code and message. */
	private int signonCode = 0;
	private String signonMessage = "";

	/** Raised while the facade loads the defaults. */
	public boolean initializing;

	protected Object requestContext;
	protected Object tag;

	protected BaseMessage(Object requestContext, Object tag)
	{
		this.requestContext = requestContext;
		this.tag = tag;
		this.m_Parent = tag;
		if (requestContext instanceof StatusListener)
			statusHandler = (StatusListener)requestContext;
	}

	// ------------------------------------------------------------------ settings

	public void setFiUrl(String value) { fiUrl = value == null ? "" : value; }
	public String getFiUrl() { return fiUrl; }
	public String getRequestUrl() { return fiUrl; }
	public void setFiId(String value) { fiId = value == null ? "" : value; }
	public String getFiId() { return fiId; }
	public void setFiOrgName(String value) { fiOrgName = value == null ? "" : value; }
	public String getFiOrgName() { return fiOrgName; }
	public void setUser(String value) { user = value == null ? "" : value; }
	public String getUser() { return user; }
	public void setPassword(String value) { password = value == null ? "" : value; }
	public void setAppId(String value) { appId = value == null ? "" : value; }
	public String getAppId() { return appId; }
	public void setAppVersion(String value) { appVersion = value == null ? "" : value; }
	public String getAppVersion() { return appVersion; }
	public void setTimeout(int seconds) { timeout = seconds; }
	public int getTimeout() { return timeout; }
	public String getPassword() { return password; }
	public String getClientUid() { return clientUid; }
	public void setClientUid(String value) { clientUid = value == null ? "" : value; }

	/** Sets the OFX version (102, 103, 200 ... 211); 1xx is sent as SGML, 2xx as XML. */
	public void setOfxVersion(String value)
	{
		if (value == null || value.trim().length() == 0) return;
		ofxVersionText = value.trim();
		version.setValue(ofxVersionText.substring(0, 1));
	}

	public String getOfxVersion() { return ofxVersionText; }

	public int getRequestType() { return requestType; }
	public void setRequestType(int type) { requestType = type; }
	public boolean getIncludeImages() { return includeImages; }
	public void setIncludeImages(boolean b) { includeImages = b; }

	/**
	 * Sets ("Name=value") or reads ("Name") a configuration setting and returns its value: the
	 * DateFormat of dates given and returned, ClientUID, OFXVersion, Timeout, and, after a
	 * request, StatusLine, SentHeaders, TransferredRequest, TransferredHeaders and
	 * TransferredData. Other names go to the message's getCorrectionValue.
	 */
	public String config(String setting) throws CodedException
	{
		KeyValueParam p = new KeyValueParam(setting);
		if (p.matches("DateFormat"))
		{
			if (p.isFlagOnly()) return dateFormat;
			dateFormat = p.getValue();
		}
		else if (p.matches("ClientUID"))
		{
			if (p.isFlagOnly()) return clientUid;
			clientUid = p.getValue();
		}
		else if (p.matches("OFXVersion"))
		{
			if (p.isFlagOnly()) return ofxVersionText;
			setOfxVersion(p.getValue());
		}
		else if (p.matches("Timeout"))
		{
			if (p.isFlagOnly()) return String.valueOf(timeout);
			timeout = p.getInt();
		}
		else if (p.matches("ProxyServer")) proxyServer = p.getValue();
		else if (p.matches("ProxyPort")) proxyPort = p.getValue().length() == 0 ? 80 : p.getInt();
		else if (p.matches("ProxyUser")) proxyUser = p.getValue();
		else if (p.matches("ProxyPassword")) proxyPassword = p.getValue();
		else if (p.matches("ProxyAuthorization")) proxyAuthorization = p.getValue();
		else if (p.matches("UserAgent")) userAgent = p.getValue();
		else if (p.matches("RecordToFile")) recordToFile = p.getValue();
		// Responses are read as they come; the client asks for no compression, so these change nothing.
		else if (p.matches("AllowHTTPCompression") || p.matches("ProxyAuthScheme") || p.matches("ProxySSLType")) return "";
		else if (p.matches("StatusLine")) return statusLine;
		else if (p.matches("SentHeaders")) return sentHeaders;
		else if (p.matches("TransferredRequest")) return requestText;
		else if (p.matches("TransferredHeaders")) return responseHeaders;
		else if (p.matches("TransferredData")) return responseText;
		else return getCorrectionValue(p);
		return "";
	}

	public String setConfig(String setting) throws CodedException
	{
		return config(setting);
	}

	/** Clears the firewall settings: the request goes out directly (or through the proxy). */
	public void resetFirewall()
	{
		firewall = new FirewallSettings2();
	}

	/** 0 none, 1 tunnel (an HTTP proxy), 2 SOCKS4, 3 SOCKS5. */
	public void setFirewallType(int type) { firewall.setType(type); }
	public void setFirewallHost(String value) { firewall.setHost(value == null ? "" : value); }
	public void setFirewallPort(int port) { firewall.setPort(port); }
	public void setFirewallUser(String value) { firewall.setUser(value == null ? "" : value); }
	public void setFirewallPassword(String value) { firewall.setPassword(value == null ? "" : value); }

	public FirewallSettings2 firewall() { return firewall; }
	public FirewallSettings2 getFirewall() { return firewall; }
	public void setFirewall(FirewallSettings2 f) { firewall = f; }

	// The signup facade names the settings in its own words.
	public String getHostname() { return fiUrl; }
	public void setHostname(String value) { setFiUrl(value); }
	public String getPort() { return fiOrgName; }
	public void setPort(String value) { setFiOrgName(value); }
	public String getUserName() { return user; }
	public void setUserName(String value) { setUser(value); }
	public String getAuthorization() { return password; }
	public void setAuthorization(String value) { setPassword(value); }
	public String getRequestValue() { return fiId; }
	public void setRequestValue(String value) { setFiId(value); }
	public String getFilterValue() { return appId; }
	public void setFilterValue(String value) { setAppId(value); }
	public String getFilterType() { return clientUid; }
	public void setFilterType(String value) { clientUid = value == null ? "" : value; }
	/** The LANGUAGE of the sign-on; ENG when none is set. */
	public String getLanguage() { return language; }
	public void setLanguage(String value) { language = value == null ? "" : value; }
	public String getLabel() { return ofxVersionText; }
	public void setLabel(String value) { setOfxVersion(value); }
	/** When set, the request and response texts are reported as statuses too. */
	public void setVerbose(boolean b) { verbose = b; }

	/** The certificate (DER) the server presented in the last exchange; null before one. */
	public byte[] getServerCertificateBytes() { return serverCertificateBytes; }

	/**
	 * Fetches a statement image by its IMAGEREF when IMAGEREFTYPE is URL or FORMURL. An OPAQUE
	 * reference needs an image request the institution defines; none is sent.
	 */
	public byte[] fetchImage(String imageRef, String imageRefType) throws CodedException
	{
		if (!"URL".equalsIgnoreCase(imageRefType) && !"FORMURL".equalsIgnoreCase(imageRefType))
			throw new CodedException(202, "Images of reference type " + imageRefType + " can not be fetched.");
		try (InputStream in = new URL(imageRef).openStream())
		{
			return readAll(in);
		}
		catch (IOException e)
		{
			throw new CodedException(e, 2000, "Could not fetch the image " + imageRef + ": " + e.getMessage());
		}
	}

	/** The OFX version the last response declares in its header. */
	public String getFormatVersion()
	{
		int at = responseText.indexOf("VERSION");
		if (at < 0) return "";
		int from = at + "VERSION".length();
		while (from < responseText.length() && "=:\"".indexOf(responseText.charAt(from)) >= 0) from++;
		int to = from;
		while (to < responseText.length() && Character.isDigit(responseText.charAt(to))) to++;
		return responseText.substring(from, to);
	}

	public String resolve(String setting) throws CodedException { return config(setting); }
	/** Reads a saved response text instead of asking the server. */
	public void setAccountFilter(String responseText) throws CodedException { readResponseText(responseText); }
	/** Writes the last raw response to the file. */
	public void setRequestPath(String fileName) throws CodedException { writeOfxFile(fileName); }
	/** The DTACCTUP (last update of the account list) of the last response. */
	public String getDateUp()
	{
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("<DTACCTUP>([^<\\r\\n]*)", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(responseText);
		return m.find() ? m.group(1).trim() : "";
	}

	/** The number of ACCTINFO aggregates in the last response. */
	public int getAccountCount()
	{
		int n = 0;
		String text = responseText.toUpperCase();
		for (int at = text.indexOf("<ACCTINFO>"); at >= 0; at = text.indexOf("<ACCTINFO>", at + 1)) n++;
		return n;
	}

	/** Releases what the last exchange holds. */
	public void release() throws CodedException { clearData(); }

	/** The value of a setting that only the message knows; none here. */
	protected String getCorrectionValue(KeyValueParam p) throws CodedException
	{
		throw new CodedException(2000, "Unknown configuration setting: " + p.getName() + ".");
	}

	// ------------------------------------------------------------------ events

	/** Receives a status the server reported that was no error. */
	public void reportStatus(String msg, int code, String txt, String detail)
	{
		onMessage(msg, code, txt, detail);
	}

	/** Receives an error met while the message was set up. */
	public void reportError(int code, String txt)
	{
		onStatus(code, txt);
	}

	public void reportError(Exception ex)
	{
		if (ex instanceof CodedException) handleException((CodedException)ex);
		else reportError(2000, ex.getMessage());
	}

	/** Receives a status the server reported that was no error. */
	public void onMessage(String type, int code, String severity, String message)
	{
		onWarning(type, code, severity, message);
	}

	/** The same, under the name the profile message takes it by. */
	public void onWarning(String type, int code, String severity, String message)
	{
		onStatus(type, code, severity, message);
	}

	/** The same, under the name the bill payment message takes it by. */
	public void onStatus(String type, int code, String severity, String message)
	{
	}

	/** Receives an error code and its text. */
	public void onStatus(int code, String message)
	{
		onError(code, message);
	}

	/** The same, under the name the bill payment message takes it by. */
	public void onError(int code, String message)
	{
	}

	protected void handleError(Exception ex)
	{
		reportError(ex);
	}

	protected void handleException(Exception ex)
	{
		reportError(ex);
	}

	protected void handleException(CodedException ex)
	{
		reportError(ex.getCode(), ex.getMessage());
	}

	// ------------------------------------------------------------------ request

	/** Resets the request; the response data is cleared too. */
	public void resetRequest() throws CodedException
	{
		requestType = 0;
		clearData();
	}

	/** Clears the data read from the last response; the messages add their own fields. */
	public int clearFields() throws CodedException
	{
		return clearData();
	}

	/** Resets what a synchronization request carries over from the last one; none here. */
	public int resetSync() throws CodedException
	{
		return 0;
	}

	/** Clears the data read from the last response. */
	public int clearData() throws CodedException
	{
		responseText = "";
		parseError.setValue("");
		signonCode = 0;
		signonMessage = "";
		return 0;
	}

	/** Writes the message's own request (its message set, or just its transaction). */
	public void writeRequest(TextBuffer3 buf, boolean addHeaderTrailer)
	{
		write(buf, addHeaderTrailer);
	}

	/** Writes the message's own request, for the messages that name it so. */
	public void write(TextBuffer3 buf, boolean addHeaderTrailer)
	{
		throw new CodedException(2000, "The message writes no request.");
	}

	public int reset() throws CodedException
	{
		resetRequest();
		return 0;
	}

	/** Prepares the request document without sending it (see getRequestText). */
	public void prepare() throws CodedException
	{
		requestText = buildRequestText();
	}

	/** Writes the whole request document into buf and returns it. */
	protected String formatRequest(TextBuffer3 buf, String date)
	{
		buf.setValue(buildRequestText());
		return buf.getValue();
	}

	/** Reads the message's own part of the response; the reader stands on the OFX element. */
	public abstract int parseResponse() throws CodedException;

	/** Gives a transaction a new unique id. */
	protected void newTransactionUid(TextBuffer3 uid)
	{
		uid.setValue(UUID.randomUUID().toString());
	}

	protected void newTransactionId(TextBuffer3 uid)
	{
		newTransactionUid(uid);
	}

	protected void nextTransactionId(TextBuffer3 uid)
	{
		newTransactionUid(uid);
	}

	protected void generateTransactionUid(TextBuffer3 uid)
	{
		newTransactionUid(uid);
	}

	/** The whole request document: headers, sign-on and the message. */
	public String buildRequestText()
	{
		boolean xml = version.matches("2");
		TextBuffer3 buf = new TextBuffer3();
		if (xml)
		{
			buf.append("<?xml version=\"1.0\" encoding=\"USASCII\" standalone=\"no\"?>\r\n");
			buf.append("<?OFX OFXHEADER=\"200\" VERSION=\"" + ofxVersionText + "\" SECURITY=\"NONE\" OLDFILEUID=\"NONE\" NEWFILEUID=\"NONE\"?>\r\n");
		}
		else
		{
			buf.append("OFXHEADER:100\r\nDATA:OFXSGML\r\nVERSION:" + ofxVersionText + "\r\nSECURITY:NONE\r\n");
			buf.append("ENCODING:USASCII\r\nCHARSET:1252\r\nCOMPRESSION:NONE\r\nOLDFILEUID:NONE\r\nNEWFILEUID:NONE\r\n\r\n");
		}
		buf.append("<OFX>\r\n<SIGNONMSGSRQV1>\r\n<SONRQ>\r\n");
		leaf(buf, "DTCLIENT", new SimpleDateFormat("yyyyMMddHHmmss.SSS").format(new Date()));
		leaf(buf, "USERID", user);
		leaf(buf, "USERPASS", password);
		leaf(buf, "LANGUAGE", language.length() > 0 ? language : "ENG");
		if (fiOrgName.length() > 0 || fiId.length() > 0)
		{
			buf.append("<FI>\r\n");
			leaf(buf, "ORG", fiOrgName);
			if (fiId.length() > 0) leaf(buf, "FID", fiId);
			buf.append("</FI>\r\n");
		}
		leaf(buf, "APPID", appId);
		leaf(buf, "APPVER", appVersion);
		if (clientUid.length() > 0) leaf(buf, "CLIENTUID", clientUid);
		if (mfaRequested)
			for (int i = 0; i < challenges.size(); i++)
			{
				MfaPhraseConfig answer = (MfaPhraseConfig)challenges.get(i);
				buf.append("<MFACHALLENGEANSWER>\r\n");
				leaf(buf, "MFAPHRASEID", answer.getIdRules());
				leaf(buf, "MFAPHRASEA", answer.getValueRules());
				buf.append("</MFACHALLENGEANSWER>\r\n");
			}
		buf.append("</SONRQ>\r\n</SIGNONMSGSRQV1>\r\n");
		writeRequest(buf, true);
		buf.append("</OFX>\r\n");
		return buf.getValue();
	}

	void leaf(TextBuffer3 buf, String name, String value)
	{
		buf.append("<" + name + ">" + OfxRequestBuilder.escape(value == null ? "" : value));
		if (version.matches("2")) buf.append("</" + name + ">");
		buf.append("\r\n");
	}

	/** Sends the request to the institution and reads its response. */
	protected int sendRequest() throws CodedException
	{
		if (fiUrl.length() == 0)
			throw new CodedException(2000, "Missing required field: the financial institution's URL is not set.");
		clearFields();
		requestText = buildRequestText();
		if (verbose) reportStatus("REQUEST", 0, "INFO", requestText);
		responseText = post(fiUrl, requestText);
		if (verbose) reportStatus("RESPONSE", 0, "INFO", responseText);
		return readResponseText(responseText);
	}

	/**
	 * Posts the OFX request to url through the HttpClient2 client (its own socket, through the
	 * firewall or the proxy; https on JSSE) and returns the response body.
	 */
	private String post(String url, String body) throws CodedException
	{
		final byte[][] certificate = { null };
		final String[] refused = { null };
		HttpClient2 client = new HttpClient2(new ControlListener()
		{
			public void dispatchMessage(String message)
			{
			}

			/** The server certificate (Base64 lines) goes to the same decision as before, as DER. */
			public void handleNtlmRequest(byte[] encoded, String subject, String issuer, String status, boolean[] accept)
			{
				certificate[0] = Base64.getMimeDecoder().decode(encoded);
				String reason = accept[0] ? "" : status;
				certificateReceived(certificate[0], subject, issuer, reason, accept);
				refused[0] = accept[0] ? null : reason;
			}
		}, new Object());
		connection = client;
		try
		{
			String firewallHost = firewall.getHost() == null ? "" : firewall.getHost();
			if (firewall.getType() != 0 && firewallHost.length() > 0)
			{
				FirewallSettings f = new FirewallSettings();
				f.setHost(firewallHost);
				f.setPort(firewall.getPort());
				f.setType(firewall.getType());
				f.setUser(firewall.getUser());
				f.setPassword(firewall.getPassword());
				client.setFirewall(f);
			}
			else if (proxyServer.length() > 0)
			{
				ProxyConfig2 proxy = new ProxyConfig2(proxyServer, proxyPort);
				if (proxyUser.length() > 0)
				{
					proxy.setUsername(proxyUser);
					proxy.setPassword(proxyPassword);
				}
				if (proxyAuthorization.length() > 0)
					proxy.setAuthHeader(proxyAuthorization);
				client.setProxy(proxy);
			}
			if (userAgent.length() > 0)
				client.setUserAgent(userAgent);
			client.setSocketTimeout(timeout);
			client.setAllowCompression(false);
			client.setFollowRedirects(2);
			client.setContentType("application/x-ofx");
			client.setAccept("*/*, application/x-ofx");
			client.setPostData(body.getBytes(StandardCharsets.ISO_8859_1));
			EncodingException failure = null;
			try
			{
				client.post(url);
			}
			catch (EncodingException e)
			{
				failure = e;
			}
			sentHeaders = client.sentHeaders == null ? "" : new String(client.sentHeaders, StandardCharsets.ISO_8859_1);
			if (sentHeaders.endsWith("\r\n\r\n"))
				sentHeaders = sentHeaders.substring(0, sentHeaders.length() - 2);
			if (refused[0] != null)
				throw new CodedException(failure, 2000, "Could not reach the OFX server: the server certificate was not accepted" + (refused[0].length() > 0 ? ": " + refused[0] : "."));
			statusLine = client.getStatusLine();
			if (statusLine.length() == 0)
				throw new CodedException(failure, 2000, "Could not reach the OFX server: " + (failure == null ? "no answer within the timeout." : failure.getMessage()));
			if (certificate[0] != null)
				serverCertificateBytes = certificate[0];
			responseHeaders = client.getTransferredHeaders();
			String text = new String(client.getTransferredData(), StandardCharsets.ISO_8859_1);
			if (recordToFile.length() > 0)
				record(recordToFile, body, text);
			String[] status = statusLine.split(" ");
			int code = toInt(status.length > 1 ? status[1] : "");
			if (code != 200)
				throw new CodedException(code, "The OFX server answered " + statusLine + (text.length() > 0 ? ": " + text : "."));
			if (failure != null)
				throw new CodedException(failure, 2000, "Could not reach the OFX server: " + failure.getMessage());
			return text;
		}
		catch (IOException e)
		{
			throw new CodedException(e, 2000, "Could not reach the OFX server: " + e.getMessage());
		}
		finally
		{
			connection = null;
			client.closeControl(true);
		}
	}

	/** Breaks off the exchange under way, if any. */
	public void interrupt()
	{
		HttpClient2 client = connection;
		if (client != null) client.onDisconnect();
	}

	/**
	 * Hands the server's certificate to the request context, which may change the decision in
	 * accept[0]: the facades take it as the SSL server authentication event of AttributeVisitor,
	 * an operation given as the context takes it as onData of TransferListener.
	 */
	protected void certificateReceived(byte[] certificate, String subject, String issuer, String status, boolean[] accept)
	{
		if (requestContext instanceof AttributeVisitor)
			((AttributeVisitor)requestContext).writeBytesFields(certificate, subject, issuer, status, accept);
		else if (requestContext instanceof TransferListener)
			((TransferListener)requestContext).onData(certificate, subject, issuer, status, accept);
	}

	/** Appends the request and the response to the RecordToFile file. */
	private void record(String fileName, String request, String response) throws IOException
	{
		OutputStream out = new FileOutputStream(fileName, true);
		out.write(("[Request]\r\n" + sentHeaders + "\r\n" + request + "\r\n[Response]\r\n" + statusLine + "\r\n"
			+ responseHeaders + "\r\n" + response + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0) buf.write(b, 0, n);
		in.close();
		return buf.toByteArray();
	}

	/**
	 * Reads a response document: the sign-on status must be 0 (else the server's code and
	 * message are raised), then the message reads its part.
	 */
	public int readResponseText(String text) throws CodedException
	{
		responseText = text;
		if (text.indexOf("<OFX>") < 0 && text.indexOf("<ofx>") < 0)
			throw new CodedException(2000, "The response is no OFX document.");
		try
		{
			parser.parse(text);
		}
		catch (RuntimeException e)
		{
			parseError.setValue(e.getMessage());
			throw e;
		}
		if (parser.exists("SIGNONMSGSRSV1/SONRS/STATUS/CODE"))
		{
			parser.moveTo("SIGNONMSGSRSV1/SONRS/STATUS");
			signonCode = toInt(parser.exists("CODE") ? textAt("CODE") : "0");
			signonMessage = parser.exists("MESSAGE") ? textAt("MESSAGE") : "";
			parser.moveTo("/");
			if (signonCode != 0)
				throw new CodedException(signonCode, "Sign-on failed (" + signonCode + ")" + (signonMessage.length() > 0 ? ": " + signonMessage : "."));
		}
		return parseResponse();
	}

	private String textAt(String path)
	{
		parser.moveTo(path);
		String s = parser.getText();
		parser.moveTo("..");
		return s;
	}

	private static int toInt(String s)
	{
		try { return Integer.parseInt(s.trim()); }
		catch (NumberFormatException e) { return 2000; }
	}

	public int getSignonCode() { return signonCode; }
	public String getSignonMessage() { return signonMessage; }
	public String getRequestText() { return requestText; }
	public String getResponseText() { return responseText; }

	/** Reads a response saved to a file instead of asking the server. */
	public int readOfxFile(String fileName) throws CodedException
	{
		try
		{
			return readResponseText(new String(Files.readAllBytes(new File(fileName).toPath()), StandardCharsets.ISO_8859_1));
		}
		catch (IOException e)
		{
			throw new CodedException(e, 2000, "Could not read the OFX file " + fileName + ": " + e.getMessage());
		}
	}

	/** Writes the last raw response, OFX headers included, to a file. */
	public void writeOfxFile(String fileName) throws CodedException
	{
		try
		{
			OutputStream out = new FileOutputStream(fileName);
			out.write(responseText.getBytes(StandardCharsets.ISO_8859_1));
			out.close();
		}
		catch (IOException e)
		{
			throw new CodedException(e, 2000, "Could not write the OFX file " + fileName + ": " + e.getMessage());
		}
	}

	// ------------------------------------------------------------------ response

	/**
	 * Enters a transaction response (a path that starts with "/" names the one the reader already
	 * stands on) and checks its status: an error status raises the server's code and message,
	 * any other status that is not 0 is reported.
	 */
	protected void enterTransactionResponse(String path) throws CodedException
	{
		if (!path.startsWith("/"))
		{
			if (!parser.exists(path))
				throw new CodedException(2000, "The response holds no " + path + ".");
			parser.moveTo(path);
		}
		if (parser.exists("STATUS"))
		{
			parser.moveTo("STATUS");
			int code = toInt(parser.exists("CODE") ? textAt("CODE") : "0");
			String severity = parser.exists("SEVERITY") ? textAt("SEVERITY") : "";
			String message = parser.exists("MESSAGE") ? textAt("MESSAGE") : "";
			parser.moveTo("..");
			if (code != 0)
			{
				if (severity.equalsIgnoreCase("ERROR"))
					throw new CodedException(code, "The server returned an error (" + code + ")" + (message.length() > 0 ? ": " + message : "."));
				reportStatus(parser.getCurrentName(), code, severity, message);
			}
		}
	}

	/**
	 * Reads the text at the path into value and leaves the reader on that element; a missing
	 * element gives empty text and leaves the reader where it was, or fails when required.
	 */
	protected void readValue(TextBuffer3 value, OfxReader reader, String path, boolean required) throws CodedException
	{
		if (!reader.exists(path))
		{
			value.setValue("");
			if (required)
				throw new CodedException(2000, "Missing required element " + path + " in " + reader.getCurrentName() + ".");
			return;
		}
		reader.moveTo(path);
		value.setValue(reader.getText());
	}

	protected int compare(String a, String b)
	{
		return compareText(a, b);
	}

	protected void readStatus(String path) throws CodedException
	{
		enterTransactionResponse(path);
	}

	protected void setBaseNode(String path) throws CodedException
	{
		enterTransactionResponse(path);
	}

	protected void setResponsePath(String path) throws CodedException
	{
		enterTransactionResponse(path);
	}

	protected void readElement(TextBuffer3 value, OfxReader reader, String path, boolean required) throws CodedException
	{
		readValue(value, reader, path, required);
	}

	protected int compareNode(String a, String b)
	{
		return compareText(a, b);
	}

	protected int length(String s)
	{
		return textLength(s);
	}

	/** The place (1 based) among the children of the reader's element of the first one named name; 0 when none. */
	protected int findIndex(OfxReader reader, String path, String name)
	{
		OfxReader2.OfxElement e = reader.resolve(".");
		for (int i = 0; e != null && i < e.children.size(); i++)
			if (e.children.get(i).matches(name)) return i + 1;
		return 0;
	}

	/** Sends the request and reads the response. */
	public int submit() throws CodedException
	{
		return sendRequest();
	}

	protected int compareText(String a, String b)
	{
		return (a == null ? "" : a).compareToIgnoreCase(b == null ? "" : b);
	}

	protected int textLength(String s)
	{
		return s == null ? 0 : s.length();
	}

	// ------------------------------------------------------------------ dates and amounts

	/**
	 * Stores a date given in the DateFormat setting (or, without one, in OFX form) in OFX form,
	 * yyyyMMddHHmmss.SSS.
	 */
	protected void setDateField(TextBuffer3 field, String date) throws CodedException
	{
		if (date == null || date.length() == 0 || dateFormat.length() == 0)
		{
			field.setValue(date);
			return;
		}
		try
		{
			field.setValue(new SimpleDateFormat("yyyyMMddHHmmss.SSS").format(new SimpleDateFormat(dateFormat).parse(date)));
		}
		catch (ParseException e)
		{
			throw new CodedException(2000, "The date '" + date + "' does not follow the format " + dateFormat + ".");
		}
	}

	/** Returns an OFX date field in the DateFormat setting; formatted receives the result too. */
	protected String getDateField(TextBuffer3 formatted, TextBuffer3 field)
	{
		formatted.setValue(formatDate(null, field.getValue()));
		return formatted.getValue();
	}

	/** An OFX date field in the DateFormat setting (as getDateField). */
	public String convertDate(TextBuffer3 formatted, TextBuffer3 field)
	{
		return getDateField(formatted, field);
	}

	/**
	 * Formats an OFX date (yyyyMMdd[HHmmss[.XXX]][[offset:zone]]) with the given pattern, or the
	 * DateFormat setting when the pattern is empty; the date's own clock time is kept. Without a
	 * pattern, or for text that is no OFX date, the text is returned as it is.
	 */
	public String formatDate(TextBuffer3 pattern, String ofxDate)
	{
		String p = pattern != null && pattern.length() > 0 ? pattern.getValue() : dateFormat;
		Date d = parseOfxDate(ofxDate);
		if (p.length() == 0 || d == null) return ofxDate == null ? "" : ofxDate;
		return new SimpleDateFormat(p).format(d);
	}

	public String format(TextBuffer3 pattern, String ofxDate)
	{
		return formatDate(pattern, ofxDate);
	}

	/** The date of an OFX date text, read as local clock time; null when it is none. */
	static Date parseOfxDate(String s)
	{
		if (s == null) return null;
		String d = s.trim();
		int cut = d.indexOf('[');
		if (cut >= 0) d = d.substring(0, cut);
		cut = d.indexOf('.');
		String millis = "000";
		if (cut >= 0)
		{
			millis = (d.substring(cut + 1) + "000").substring(0, 3);
			d = d.substring(0, cut);
		}
		if (d.length() < 8 || d.length() > 14) return null;
		for (int i = 0; i < d.length(); i++)
			if (!Character.isDigit(d.charAt(i))) return null;
		d = (d + "000000").substring(0, 14);
		try
		{
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			f.setLenient(false);
			return f.parse(d + millis);
		}
		catch (ParseException e)
		{
			return null;
		}
	}

	/**
	 * An OFX amount as a plain decimal: a leading '+' is dropped and a decimal comma becomes a
	 * point; empty text stays empty.
	 */
	public String formatAmount(String amount)
	{
		if (amount == null) return "";
		String a = amount.trim();
		if (a.startsWith("+")) a = a.substring(1);
		if (a.indexOf(',') >= 0 && a.indexOf('.') < 0) a = a.replace(',', '.');
		return a;
	}
}
