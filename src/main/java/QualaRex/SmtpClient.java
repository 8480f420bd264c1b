/*
 * Drives an SMTP session for one message at a time. Callers fill in sender, recipients, headers
 * and body through the setters. Public actions such as connect, send, verify and expand all go
 * through runAction, which lets only one action run at once and dispatches the requested step.
 * Connecting reads the greeting, sets up TLS as the auth mode asks, says EHLO or HELO and logs in;
 * sending builds the header block, issues the envelope commands and streams headers and body after
 * DATA. While queueMessage has a file open, the same command lines go into that file instead of to
 * the server, and sendQueuedDirectory later replays such files over one connection and renames
 * each by its outcome.
 */
package QualaRex;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Vector;

public class SmtpClient extends ProtocolClient {

/**
 * ASCII byte forms of the greeting and success reply codes and of the STARTTLS command line.
 */
protected static final byte[] greetingCode = StringCodec2.asciiBytes("220");

protected static final byte[] okCode = StringCodec2.asciiBytes("250");

protected static final byte[] startTlsCommand = StringCodec2.asciiBytes("STARTTLS\r\n");
/**
 * 0 means idle; otherwise it holds the action code runAction is running, which sendCommand reads
 * to pass EXPN reply lines on.
 */
private int currentAction = 0;
/**
 * Header fold width used when foldHeaders is on, and the width for EXPN and VRFY command lines.
 */
private int lineLength = 72;
private boolean useEhlo = true;
/**
 * Whether a rejected RCPT TO for a To, Cc or Bcc recipient aborts the send; when false the error
 * is only reported and the recipient loop goes on.
 */
private boolean stopOnToErrors = true;
private boolean stopOnCcErrors = true;
private boolean stopOnBccErrors = false;
private String fromAddress = "";
private String replyToAddress = "";
private String subject = "";
private String otherHeaders = "";
private String bodyText = "";
private String helloName = "";
private String extraCommand = "";
private String username = "";
private String password = "";
private String returnPath = "";
/**
 * Non-null only between openQueueFile and closeQueueFile; while set, command lines are written to
 * this queue file instead of being sent, and no replies are read.
 */
private OutputStream outputStream2 = null;
private boolean keepQueueFiles = false;
/**
 * Null means bodyText has been set and is still to be encoded by getMessageBytes.
 */
private byte[] messageBytes = EMPTY_BYTES;
private String returnReceiptTo = "";
private String dispositionNotificationTo = "";
private int priority = 0;
private int importance = 0;
private int sensitivity = 0;
private MailEventListener listener = null;
/**
 * A value of "*" asks buildHeaders to generate the header during a send; the generated value is
 * kept in the paired generated field until resetFields.
 */
private String dateHeader = "*";
private String generatedDate = "";
private String messageIdHeader = "*";
private String generatedMessageId = "";
private boolean allowEmptyTo = false;
/**
 * MailAddress entries whose kind is 0 for To, 1 for Cc and 2 for Bcc, as setTo, setCc and setBcc
 * store them.
 */
private Vector recipients = new Vector();
/**
 * Filled by buildHeaders; the public getters rebuild it on each call.
 */
private Vector headerLines = new Vector();
private String headerText = "";
private boolean foldHeaders = true;
private boolean sendRset = true;
private String authIdentity = "";
private String messageIdAlgorithm = "MD5";

/**
 * Installs the parent as listener when it implements MailEventListener, makes CRLF the reply line
 * delimiter, and sets 4096-byte input and 262144-byte output buffers with port 25. A failure from
 * these setters is ignored, so construction always completes.
 */
public SmtpClient(Object parent, Object messageInterface)
{
	super(parent, messageInterface);
	if (parent instanceof MailEventListener)
		listener = (MailEventListener)parent;
	setDelimiter(CRLF_BYTES);
	try {
		setInBufferSize(4096);
		setOutBufferSize(262144);
		setRemotePort(25);
	} catch (CodedException2 e) {
	}
	resetFields();
	modeFlag = 25;
}


/**
 * The value is stored through setTimeout, which connectAndLogin later reads to pick the AUTH
 * mechanism; 6 is refused with error 702 before anything is stored.
 */
public void setProxyType(int property) throws CodedException2
{
	if (property == 6) {
		throw new CodedException2(702, "This functionality is not available in the Java edition.");
	}
	setTimeout(property);
}


/**
 * Gets or sets a named option. A parameter with no value returns the current setting as text; one
 * with a value stores it and returns an empty string. Unknown names go to the superclass.
 */
@Override
protected String accessProperty(ConfigEntry param) throws CodedException2
{
	if (param.matchesName("KeepQueue"))
	{
		if (param.isValueless()) return "" + keepQueueFiles;
		keepQueueFiles = param.getBoolean();
	}
	else if (param.matchesName("MaxHeaderLength"))
	{
		if (param.isValueless()) return "" + getMaxHeaderLength();
		setMaxHeaderLength(param.getInt());
	}
	else if (param.matchesName("AllowEmptyTo"))
	{
		if (param.isValueless()) return "" + isAllowEmptyTo();
		setAllowEmptyTo(param.getBoolean());
	}
	else if (param.matchesName("Hello"))
	{
		if (param.isValueless()) return "" + getHelloName();
		setHelloName(param.getValue());
	}
	else if (param.matchesName("StopOnBccErrors"))
	{
		if (param.isValueless()) return "" + stopOnBccErrors;
		stopOnBccErrors = param.getBoolean();
	}
	else if (param.matchesName("StopOnToErrors"))
	{
		if (param.isValueless()) return "" + stopOnToErrors;
		stopOnToErrors = param.getBoolean();
	}
	else if (param.matchesName("StopOnCcErrors"))
	{
		if (param.isValueless()) return "" + stopOnCcErrors;
		stopOnCcErrors = param.getBoolean();
	}
	else if (param.matchesName("OtherHeaders"))
	{
		if (param.isValueless()) return getOtherHeaders();
		setOtherHeaders(param.getRawValue());
	}
	else if (param.matchesName("ReturnPath"))
	{
		if (param.isValueless()) return getReturnPath();
		setReturnPath(param.getRawValue());
	}
	else if (param.matchesName("FoldHeaders"))
	{
		if (param.isValueless()) return "" + foldHeaders;
		foldHeaders = param.getBoolean();
	}
	else if (param.matchesName("AuthorizationIdentity"))
	{
		if (param.isValueless()) return authIdentity + "";
		authIdentity = param.getValue();
	}
	else if (param.matchesName("MessageIdAlgorithm"))
	{
		if (param.isValueless()) return messageIdAlgorithm;
		messageIdAlgorithm = param.getValue();
	}
	else if (param.matchesName("SendRSET"))
	{
		if (param.isValueless()) return sendRset + "";
		sendRset = param.getBoolean();
	}
	else return super.accessProperty(param);
	return "";
}


public void connect() throws CodedException2
{
	runAction(1);
}


public void disconnect() throws CodedException2
{
	runAction(2);
}


/**
 * Replaces all recipients with the list name as a single To entry, because sendExpn sends the To
 * list; each 2xx reply line is then passed to notifyReply.
 */
public void expand(String emailListName) throws CodedException2
{
	recipients.clear();
	recipients.add(new MailAddress("", emailListName, "", 0));
	runAction(5);
}


/**
 * Connects and logs in once for all matching files and always disconnects afterwards. An empty
 * listing returns without connecting, and an error on one file stops the remaining files.
 */
public void sendQueuedDirectory(String path) throws CodedException2
{
	File dir = new File(path);
	path = dir.getAbsolutePath();
	if (!dir.exists()) {
		String error = "Could not find QueueDir \"" + path + "\".";
		throw new CodedException2(202, error);
	}
	String fns[] = dir.list(new QueueFileFilter());
	if (fns.length == 0) return;
	try {
		connectAndLogin();
		for (int i=0; i<fns.length; i++) {
			this.sendQueuedFile(path, fns[i]);
		}
	}
	finally {
		forceDisconnect();
		cleanup();
	}
}


/**
 * Renames the file to .sending before reading so it is not picked up twice, replays its command
 * lines, and streams the rest raw. Afterwards it renames the file to .sent, deletes it, or renames
 * it to .failed. Example: q/msg.queued becomes q/msg.sending, then q/msg.sent when keepQueueFiles
 * is set.
 */
private void sendQueuedFile(String basePath, String fileName) throws CodedException2
{
	resetState();
	File sendingFile = null;
	RandomAccessFile raf = null;
	if (!basePath.endsWith(File.separator)) basePath = basePath + File.separator;
	String pendingPath = basePath + fileName;
	String pendingBase = pendingPath.substring(0, pendingPath.lastIndexOf("."));
	String banner = "";
	int sent = 0;
	try {
		sendingFile = new File(pendingPath);
		if (!sendingFile.renameTo(new File(pendingBase + ".sending"))) {
			String error = "Could not create file \""+pendingBase+".sending\".";
			throw new CodedException2(306, error);
		}
		sendingFile = new File(pendingBase + ".sending");
		raf = new RandomAccessFile(sendingFile.getAbsolutePath(), "r");
		if (sendRset) sendLine("RSET");
		String line = "";
		// replay the stored envelope commands up to and including DATA
		while((line = raf.readLine()).length() > 0) {
			sendLine(line);
			if (line.equals("DATA")) break;
		}
		// The remaining bytes are the header, body and final dot line written after DATA. They are
		// sent unchanged in chunks of the output buffer size, or of 64 KiB when that size is 0.
		int blockSize = getOutBufferSize();
		if (blockSize == 0) blockSize = 64*1024;
		byte[] bytes = new byte[blockSize];
		int bytesRead = 0;
		int totalBytesRead = 0;
		onProgress(0);
		while ((bytesRead = raf.read(bytes, 0, bytes.length)) > 0) {
			sendChunkAt(bytes, 0, bytesRead, 2);
		}
		onComplete(0);
		// With a null line, as used for the greeting in connectAndLogin, only the server's reply
		// is checked; here it is the reply to the dot that ends the data.
		sendLine(null);
		sent = 1;
	}
	catch (IOException ex) {
		throw new CodedException2(305, "Could not read file.");
	}
	finally {
		try {
			if (raf != null) raf.close();
		} catch (IOException ex) {
		}
		// Runs on success and failure alike. sent is set only after the final reply was accepted,
		// so any exception leaves the file as .failed. A rename or delete error here replaces any
		// exception already thrown.
		String error = null;
		if (sent != 0) {
			if (keepQueueFiles) {
				if (!sendingFile.renameTo(new File(pendingBase + ".sent"))) {
					error = "Could not create file \""+pendingBase+".sent\".";
					throw new CodedException2(306, error);
				}
			}
			else {
				if (!sendingFile.delete()) {
					error = "Could not delete file \""+pendingBase+".sending\".";
					throw new CodedException2(304, error);
				}
			}
		}
		else {
			if (!sendingFile.renameTo(new File(pendingBase + ".failed"))) {
				error = "Could not create file \""+pendingBase+".failed\".";
				throw new CodedException2(306, error);
			}
		}
	}
}


/**
 * With the queue file open, send runs the normal MAIL, RCPT and DATA steps, but sendCommand writes
 * each line to the file, so no connection is opened and no RSET is written. The file is then
 * renamed to .queued; if that name is taken, suffixes _0, _1 and so on up to 10000 are tried. For
 * example, /q/msg.tmp becomes /q/msg.queued, or else /q/msg_0.queued. Returns the old path when no
 * rename succeeds.
 */
public String queueMessage(String path) throws CodedException2
{
	Object ex = null;
	File oldFile = new File(path);
	path = oldFile.getAbsolutePath();
	try {
		openQueueFile(path);
		send();
	}
	finally {
		// Closed even when send throws, so later actions go back to the network.
		closeQueueFile();
	}
	int dot = path.lastIndexOf(".");
	// A dot counts as an extension only when it follows the last separator; for /a.b/msg the whole
	// path is the stem.
	if (dot <= path.lastIndexOf(File.separatorChar)) dot = path.length();
	String stem = path.substring(0, dot);
	String base = stem;
	int suffix = 0;
	boolean renamed = false;
	while (!(renamed = oldFile.renameTo(new File(base + ".queued"))) && suffix < 10000) {
		base = stem + "_" + suffix++;
	}
	return renamed ? new File(base + ".queued").getAbsolutePath() : oldFile.getAbsolutePath();
}


public void resetMessage() throws CodedException2
{
	runAction(4);
}


public void send() throws CodedException2
{
	runAction(3);
}


public void sendSaml() throws CodedException2
{
	runAction(7);
}


public void sendSend() throws CodedException2
{
	runAction(9);
}


public void sendSoml() throws CodedException2
{
	runAction(8);
}


public void verify(String emailAddressOrMailboxName) throws CodedException2
{
	recipients.clear();
	recipients.add(new MailAddress("", emailAddressOrMailboxName, "", 0));
	runAction(6);
}


/**
 * A non-null stream clears inputFile, so the stream supplies the body instead of a file.
 */
public void setBody(InputStream body) throws CodedException2
{
	setInputStream(body);
	if (inputStream != null) {
		inputFile = "";
	}
}


/**
 * Unlike sendLine, reports the line and the reply through onStatus without checking the reply
 * code.
 */
private void sendRaw(String line) throws CodedException2
{
	onStatus(0, line);
	sendCommand(line, "\r\n");
	onStatus(1, responseText);
	return;
}


public void sendLine(String line) throws CodedException2
{
	sendCommand(line, (OutputStream)null);
}


/**
 * Reads replies until a final line. A 1xx reply, or any 2xx line whose fourth character is '-',
 * means more lines follow; 3xx is accepted as an intermediate reply, such as the one after DATA;
 * anything else throws error 161. Example: "250-SIZE" reads on, "250 OK" ends.
 */
void sendCommand(String line, OutputStream outputStream2) throws CodedException2
{
	if (line != null) onStatus(0, line);
	// In queue mode the line goes to the file and no reply is read.
	if (outputStream2 != null) {
		try {
			outputStream2.write(StringCodec2.toBytes(line + "\r\n"));
		}
		catch (IOException e) {
			throw new CodedException2(304, e.getMessage());
		}
		return;
	}
	sendCommand(line, "\r\n");
	boolean getAnotherLine = false;
	while (true) {
		onStatus(1, responseText);
		int len = responseText.length();
		// An empty reply gives code 0 and so falls into the error branch.
		char resultCode = (len > 0) ? responseText.charAt(0) : 0;
		switch (resultCode) {
			case '1':
				getAnotherLine = true;
				break;
			case '2':
				if (len > 3) {
					// During EXPN, each 2xx line's text after the code and separator goes to the
					// listener.
					if (currentAction == 5) {
						notifyReply(responseText.substring(4));
					}
					boolean more = (responseText.charAt(3) == '-');
					if (more) getAnotherLine = true;
				}
				break;
			case '3':
				break;
			default:
				throw new CodedException2(161, "SMTP protocol error. " + responseText + ".");
		}
		if (!getAnotherLine) break;
		getAnotherLine = false;
		waitForResponse();
	}
}



private String extractAddress(String tag)
{
	int start = tag.indexOf('<');
	int end = tag.indexOf('>');
	start++;
	if (end == -1) end = tag.length();
	if (end - start > 256) end = start + 256;
	return tag.substring(start, end);
}


private Vector parseHeaders(String headerText)
{
	Vector result = new Vector();
	HeaderParser2.parse(result, headerText);
	return result;
}


/**
 * Rebuilds without generating a new Date or Message-Id, so these appear only after a send has
 * generated them or when they were set explicitly.
 */
public Vector getHeaderLines()
{
	buildHeaders(false);
	return headerLines;
}


public String getHeaderText()
{
	buildHeaders(false);
	return headerText;
}


/**
 * Folds to lineLength when foldHeaders is set, otherwise leaves the line unbounded. encodeValue
 * selects charset-aware encoding of the value alone, while false encodes the joined name and
 * value.
 */
private String formatHeader(String name, String value, boolean encodeValue)
{
	int maxLineLength = (foldHeaders) ? lineLength : Integer.MAX_VALUE;
	if (encodeValue) {
		return charsetConfig.encodeHeaderWithCharset(name, value, maxLineLength);
	}
	else {
		return charsetConfig.encodeHeader(name + value, maxLineLength);
	}
}


/**
 * When buildMessageId is true, a "*" Date or Message-Id is regenerated; otherwise the last
 * generated values, if any, are reused.
 */
public void buildHeaders(boolean buildMessageId)
{
	// Other headers that begin with CRLF are taken as the complete header block, and none of the
	// generated headers are added.
	if (getOtherHeaders().startsWith("\r\n")) {
		headerText = getOtherHeaders().substring(2);
		headerLines = parseHeaders(headerText);
		return;
	}
	StringBuffer headers = new StringBuffer();
	String to = getTo();
	if (to.length() > 0) {
		headers.append(formatHeader("To: ", to, true) + "\r\n");
	}
	if (fromAddress.length() > 0) {
		headers.append(formatHeader("From: ", fromAddress, true) + "\r\n");
	}
	// A Content-Type is added only when a charset is set and the other headers hold no
	// Content-Type at a line start. For example, "X-Content-Type: a" puts the match at position 2
	// with no CRLF before it, so the generated header is still added; a match at position 0
	// suppresses it.
	if (getCharset().length() > 0) {
		int pos = getOtherHeaders().toLowerCase().indexOf("content-type:");
		if (pos == -1 || (pos > 0 && getOtherHeaders().lastIndexOf("\r\n", pos)+2 != pos)) {
			headers.append(formatHeader("Content-Type: ",
				"text/plain; charset=" + getCharset(), false) + "\r\n");
		}
	}
	if (subject.length() > 0) {
		headers.append(formatHeader("Subject: ", subject, true) + "\r\n");
	}
	if (replyToAddress.length() > 0) {
		headers.append(formatHeader("Reply-To: ", replyToAddress, true) + "\r\n");
	}
	String dateValue = "";
	if (dateHeader.equals("*")) {
		if (buildMessageId) {
			generatedDate = DateHelper.currentHttpDate();
		}
		if (generatedDate.length() > 0) {
			dateValue = generatedDate;
		}
	}
	else {
		dateValue = dateHeader;
	}
	if (dateValue.length() > 0) {
		headers.append(formatHeader("Date: ", dateValue, false) + "\r\n");
	}
	String messageIdValue = "";
	if (messageIdHeader.equals("*")) {
		if (buildMessageId) {
			// The nonce kind depends on whether the algorithm name is md5, ignoring case. The
			// sender's domain is appended before the value is wrapped in angle brackets.
			String nonce = NonceGenerator.generateNonce(null, StringUtil.equalsIgnoreCase("md5", messageIdAlgorithm) ? 6 : 7);
			generatedMessageId = "<" + NonceGenerator.appendEmailDomain(nonce, fromAddress) + ">";
		}
		if (generatedMessageId.length() > 0) {
			messageIdValue = generatedMessageId;
		}
	}
	else {
		messageIdValue = messageIdHeader;
	}
	if (messageIdValue.length() > 0) {
		headers.append(formatHeader("Message-Id: ", messageIdValue, false) + "\r\n");
	}
	// Bcc addresses are never written into the headers; they reach the server only as RCPT TO
	// commands.
	String cc = getCc();
	if (cc.length() > 0) {
		headers.append(formatHeader("Cc: ", cc, true) + "\r\n");
	}
	if (returnReceiptTo.length() > 0) {
		headers.append("Return-Receipt-To: " + returnReceiptTo + "\r\n");
	}
	if (dispositionNotificationTo.length() > 0) {
		headers.append("Disposition-Notification-To: " + dispositionNotificationTo + "\r\n");
	}
	// Values outside 1 to 3 add no header for priority, importance or sensitivity.
	switch (priority) {
		case 1:
			headers.append("Priority: Normal\r\n");
			break;
		case 2:
			headers.append("Priority: Urgent\r\n");
			break;
		case 3:
			headers.append("Priority: Non-Urgent\r\n");
			break;
	}
	switch (importance) {
		case 1:
			headers.append("Importance: High\r\n");
			break;
		case 2:
			headers.append("Importance: Normal\r\n");
			break;
		case 3:
			headers.append("Importance: Low\r\n");
			break;
	}
	switch (sensitivity) {
		case 1:
			headers.append("Sensitivity: Personal\r\n");
			break;
		case 2:
			headers.append("Sensitivity: Private\r\n");
			break;
		case 3:
			headers.append("Sensitivity: Company-Confidential\r\n");
			break;
	}
	// Other headers go last, after all generated ones.
	if (getOtherHeaders().length() > 0) {
		headers.append(getOtherHeaders());
	}
	headerText = headers.toString();
	headerLines = parseHeaders(headerText);
	return;
}


/**
 * Requires a sender and, unless allowEmptyTo is set, at least one To recipient; Cc or Bcc
 * recipients alone are not enough.
 */
private void sendMailMessage(String commandName) throws CodedException2
{
	if (fromAddress.length() == 0) {
		throw new CodedException2(164, "Please specify a sender (From).");
	}
	boolean hasPrimaryToRecipient = false;
	for (int i = 0; i < recipients.size(); i++) {
		MailAddress r = getRecipient(i);
		if (r.getKind() == 0) {
			hasPrimaryToRecipient = true;
			break;
		}
	}
	if (!hasPrimaryToRecipient && !allowEmptyTo) {
		throw new CodedException2(165, "Please specify a recepient (To).");
	}
	// RSET is sent only on a live connection, never into a queue file.
	if (outputStream2 == null) {
		if (sendRset) sendLine("RSET");
	}
	// The envelope sender is the return path when set, else the From value, reduced to its bare
	// address by extractAddress.
	String address = returnPath;
	if (address.length() <= 0) address = fromAddress;
	address = extractAddress(address);
	sendCommand(commandName + " FROM: <" + address + ">", outputStream2);
	for (int i = 0; i < recipients.size(); i++) {
		MailAddress r = getRecipient(i);
		// Entries with an empty address are skipped; a non-empty group value is appended after the
		// address as command parameters.
		if (r.getAddress().length() == 0) continue;
		try {
			String parms = (r.getGroup().length() > 0) ? (" " + r.getGroup()) : "";
			sendCommand("RCPT TO: <" + r.getAddress() + ">" + parms, outputStream2);
		}
		catch (CodedException2 ex) {
			// A failure stops the send when the recipient's kind has its stop flag set, or when
			// its kind is not 0, 1 or 2. For example, a rejected Bcc with stopOnBccErrors false is
			// only reported, and the next recipient is tried.
			boolean stopOnError = ((r.getKind() != 0 || stopOnToErrors) &&
				(r.getKind() != 1 || stopOnCcErrors) &&
				(r.getKind() != 2 || stopOnBccErrors));
			if (stopOnError) {
				throw ex;
			}
			else {
				reportError(new EncodingException(ex.getErrorCode(), ex.getMessage()));
			}
		}
	}
	sendCommand("DATA", outputStream2);
	// A blank line separates the header block from the body.
	sendStringTo(getHeaderText() + "\r\n", outputStream2);
	byte[] bodyBytes = getMessageBytes();
	// The progress total is the in-memory body plus the bytes still available from inputFile; both
	// are skipped when the sum is 0.
	long totalSize = availableBytes();
	long overallSize = totalSize + bodyBytes.length;
	if (overallSize != 0) {
		buffers[0].total = overallSize;
		byteCount = 0;
		onProgress(0);
		// The in-memory body is line-folded before sending; the file body follows when there is
		// one.
		sendBytesTo(MimeCharsetCodec.foldLines(new ByteArrayBuilder().append(bodyBytes)).getBytes(), 2, outputStream2);
		if (totalSize != 0) {
			sendFileTo(inputFile, 2, 1, false, outputStream2);
		}
		onComplete(0);
	}
	sendStringTo("\r\n", outputStream2);
	// The final dot line ends DATA; its reply is checked like any other command.
	sendCommand(".", outputStream2);
}


/**
 * Builds headers with generation on, so each send gets a fresh Date and Message-Id when these are
 * "*". It then maps the action to the envelope command name.
 */
private void sendWithCommand(int action) throws CodedException2
{
	buildHeaders(true);
	switch (action) {
		case 3:
			sendMailMessage("MAIL");
			break;
		case 7:
			sendMailMessage("SAML");
			break;
		case 8:
			sendMailMessage("SOML");
			break;
		case 9:
			sendMailMessage("SEND");
			break;
	}
}


private void sendExpn() throws CodedException2
{
	sendLine(charsetConfig.encodeHeaderWithCharset("EXPN ", getTo(), lineLength));
}


/**
 * After VRFY, recipients are replaced by one To entry holding the server's reply text, so getTo
 * returns that reply.
 */
private void sendVrfy() throws CodedException2
{
	sendLine(charsetConfig.encodeHeaderWithCharset("VRFY ", getTo(), lineLength));
	recipients.clear();
	recipients.add(new MailAddress("", responseText, "", 0));
}


/**
 * Clears message content, recipients and generated values, but leaves connection settings,
 * credentials and option flags unchanged.
 */
protected void resetFields()
{
	generatedMessageId = "";
	generatedDate = "";
	returnPath = "";
	returnReceiptTo = "";
	dispositionNotificationTo = "";
	inputFile = "";
	bodyText = "";
	otherHeaders = "";
	subject = "";
	replyToAddress = "";
	fromAddress = "";
	messageIdHeader = "*";
	dateHeader = "*";
	priority = 0;
	importance = 0;
	sensitivity = 0;
	recipients.clear();
}


@Override
void updateActiveAuthMode()
{
	activeAuthMode = 3;
}


/**
 * Returns at once when already connected. TLS follows getAuthMode: 1 starts TLS at once; 2 reads
 * the greeting, says HELO and sends STARTTLS before TLS; 0 does the same on port 25 but starts TLS
 * directly on any other port; other values use no TLS.
 */
private void connectAndLogin() throws CodedException2
{
	if (isConnected()) return;
	String hello = helloName;
	if (helloName.length() == 0) hello = HashtableUtil.getLocalHostName();
	onStatus(2, "Connecting to mail server.");
	closeConnection();
	boolean serverGreetedOk = false;
	try {
		switch (getAuthMode()) {
			case 0:
				if (getRemotePort() != 25) {
					startSsl();
					break;
				}
				// on port 25 falls through to STARTTLS
			case 2:
				sendLine(null);
				serverGreetedOk = true;
				sendLine("HELO " + hello);
				sendLine("STARTTLS");
				startSsl();
				break;
			case 1:
				startSsl();
		}
		// The greeting is read here unless the STARTTLS path already read it before TLS.
		if (!serverGreetedOk) {
			sendLine(null);
		}
		boolean isSimpleProtocol = true;
		// EHLO is tried first when useEhlo is set; if the server rejects it, HELO is sent instead.
		if (useEhlo) {
			try {
				sendLine("EHLO " + hello);
				isSimpleProtocol = false;
			}
			catch (CodedException2 ex) {}
		}
		if (isSimpleProtocol) {
			sendLine("HELO " + hello);
		}
		Base64Encoder authEncoder = new Base64Encoder(null, lock);
		authEncoder.flags = 1;
		// The mechanism is chosen by timeout, the value setProxyType stores. 0 sends AUTH LOGIN
		// only when both username and password are non-empty; 1 selects CRAM-MD5, 2 NTLM, 4 PLAIN,
		// 6 GSSAPI and 7 XOAUTH2. Any other value sends no AUTH command.
		switch (timeout) {
			case 0:
				if (username.length() > 0 && password.length() > 0) {
					sendLine("AUTH LOGIN");
					authEncoder.setInput(StringCodec2.toBytes(username));
					authEncoder.encode(2);
					sendLine(StringCodec2.fromBytes(authEncoder.getOutput()));
					authEncoder.setInput(StringCodec2.toBytes(password));
					authEncoder.encode(2);
					sendLine(StringCodec2.fromBytes(authEncoder.getOutput()));
				}
				break;
			case 1:
				sendLine("AUTH CRAM-MD5");
				// The challenge is the text after the first space of the reply.
				byte[] decoded = StringCodec2.toBytes(responseText.substring(responseText.indexOf(" ") + 1));
				sendLine(StringCodec2.fromBytes(computeHmac(decoded, username, password)));
				break;
			case 2:
				{
					sendLine("AUTH NTLM " + buildNtlmAuth("NTLM", username, password, getRemoteHost(), ""));
					// The second NTLM message is built from the reply text from its first space
					// on.
					String nt = responseText.substring(responseText.indexOf(" "));
					sendLine(buildNtlmAuth("NTLM", username, password, getRemoteHost(), nt));
				}
				break;
			case 4:
				{
					CredentialHasher hasher = new CredentialHasher();
					hasher.setIndex(1);
					String c = hasher.computeDigest(username, password, authIdentity);
					sendLine("AUTH PLAIN " + c);
				}
				break;
			case 6:
				{
					String serviceName = getKerberosSpn();
					// Without a configured service principal, "SMTP/" plus the remote host name is
					// used.
					if (serviceName == null || serviceName.length() == 0) serviceName = "SMTP/" + getRemoteHost();
					sendLine("AUTH GSSAPI " + buildNtlmAuth("Kerberos", username, password, serviceName, ""));
					byte[] nt = StringCodec2.decodeBase64(responseText.substring(responseText.indexOf(" ") + 1));
					sendLine(buildNtlmHeader(responseText.substring(responseText.indexOf(" ") + 1), username));
				}
				break;
			case 7:
				{
					XoauthSaslAuth xoAuth = new XoauthSaslAuth();
					xoAuth.setFormat(1);
					String c = xoAuth.createToken(username, password, authIdentity);
					sendLine("AUTH XOAUTH2 " + c);
					// A 334 reply here carries an encoded error detail. An empty line ends the
					// exchange, and the decoded detail goes into the error.
					if (responseText.startsWith("334 ")) {
						String ce = responseText.substring(4).trim();
						ce = StringCodec2.fromBytes(StringCodec2.decodeBase64(ce));
						sendRaw("\r\n");
						String error = "SMTP protocol error.  Invalid SASL XOAUTH2 credentials. " + ce + ".";
						throw new CodedException2(161, error);
					}
				}
				break;
		}
	} catch (CodedException2 ex) {
		forceDisconnect();
		throw ex;
	}
}


/**
 * Sends QUIT and closes the socket, ignoring errors from either step; does nothing when not
 * connected.
 */
private void forceDisconnect()
{
	if (isConnected()) {
		try {
			onStatus(2, "Forcing disconnection from SMTP server.");
			sendLine("QUIT");
		} catch (Exception ex) {}
		try {
			shutdownConnection();
		} catch (Exception ex) {}
	}
}


@Override
void resetState()
{
	super.resetState();
}


public boolean isIdle()
{
	return (currentAction == 0);
}


/**
 * Only one action runs at a time: the busy check and the setting of currentAction happen under
 * lock, and a second caller gets error 166. Action 0 skips this and only triggers onDisconnect.
 */
protected void runAction(int action) throws CodedException2
{
	if (action == 0) {
		onDisconnect();
		return;
	}
	synchronized (lock) {
		if (currentAction != 0) {
			throw new CodedException2(166, "Busy performing current action.");
		}
		resetState();
		currentAction = action;
	}
	// The connection is closed after the action unless it was open beforehand or the action is
	// connect. For example, a send on a closed connection connects, sends and then disconnects.
	boolean keepConnected = (isConnected() || action == 1);
	EncodingException ex = null;
	try {
		switch (action) {
			case 1:
				connectAndLogin();
				break;
			case 2:
				forceDisconnect();
				break;
			case 3:
			case 7:
			case 8:
			case 9:
				if (outputStream2 == null) connectAndLogin();
				sendWithCommand(action);
				break;
			case 4:
				resetFields();
				break;
			case 5:
				connectAndLogin();
				sendExpn();
				break;
			case 6:
				connectAndLogin();
				sendVrfy();
				break;
			case 10:
				connectAndLogin();
				if (extraCommand.length() > 0) {
					sendLine(extraCommand);
				}
				break;
		}
	}
	finally {
		// An error stored while the action ran is rethrown here, after the connection has been
		// closed if needed; code 201 also shuts the connection down. currentAction is reset in the
		// inner finally, so the client is idle again even then, but cleanup is reached only when
		// nothing is rethrown.
		ex = pendingException;
		if (!keepConnected) forceDisconnect();		
		synchronized (lock) {
			try {
				if (ex != null) {
					if (ex.getCode() == 201) shutdownConnection();
					throw ex;
				}
			}
			finally {
				currentAction = 0;
			}
		}
		cleanup();
	}
}


public MailAddress getRecipient(int index) throws CodedException2
{
	ensureRecipient(index);
	return (MailAddress)recipients.elementAt(index);
}


/**
 * Rejects indexes outside the list with error 202 and fills a null slot with an empty MailAddress,
 * so getRecipient never returns null.
 */
void ensureRecipient(int index) throws CodedException2
{
	if (index < 0 || index >= recipients.size()) {
		throw new CodedException2(202, "Invalid MessageRecipientIndex");
	}
	if (recipients.elementAt(index) == null) {
		recipients.setElementAt(new MailAddress(), index);
	}
}


public Vector getRecipients()
{
	return recipients;
}


public void setUsername(String value)
{
	username = (value != null) ? value : "";
}


public String getUsername()
{
	return username;
}


public void setPassword(String value)
{
	password = (value != null) ? value : "";
}


public String getPassword()
{
	return password;
}


public String getServer()
{
	return getRemoteHost();
}


public void setServer(String addr) throws CodedException2
{
	try {
		setRemoteHost(addr);
	} catch (CodedException2 ex) {
		throw ex;
	}
}


public int getPort()
{
	return getRemotePort();
}


public void setPort(int value) throws CodedException2
{
	setRemotePort(value);
}


public String getFrom()
{
	return fromAddress;
}


public void setFrom(String value)
{
	fromAddress = (value != null) ? value : "";
}


/**
 * A null list is passed on as an empty string; kind 0 marks these entries as To, which
 * sendMailMessage requires unless allowEmptyTo is set.
 */
public void setTo(String addressList)
{
	RecipientList.setAddresses(recipients, (addressList != null) ? addressList : "", 0);
}


public String getTo()
{
	return RecipientList.getAddresses(recipients, 0);
}


public void setCc(String addressList)
{
	RecipientList.setAddresses(recipients, (addressList != null) ? addressList : "", 1);
}


public String getCc()
{
	return RecipientList.getAddresses(recipients, 1);
}


public void setBcc(String addressList)
{
	RecipientList.setAddresses(recipients, (addressList != null) ? addressList : "", 2);
}


public String getBcc()
{
	return RecipientList.getAddresses(recipients, 2);
}


public String getReturnPath()
{
	return returnPath;
}


public void setReturnPath(String value)
{
	returnPath = StringCodec2.nullToEmpty(value);
}


public String getReplyTo()
{
	return replyToAddress;
}


public void setReplyTo(String value)
{
	replyToAddress = (value != null) ? value : "";
}


/**
 * Returns the generated date while the setting is "*" and one exists; otherwise returns the stored
 * value, which may be "*".
 */
public String getDate()
{
	if (dateHeader.equals("*") && generatedDate.length() > 0) {
		return generatedDate;
	}
	return dateHeader;
}


public void setDate(String value)
{
	this.dateHeader = value;
}


public String getSubject()
{
	return subject;
}


public void setSubject(String value)
{
	subject = (value != null) ? value : "";
}


public String getOtherHeaders()
{
	return otherHeaders;
}


public final void setOtherHeaders(String value)
{
	applyOtherHeaders(value);
}


protected void applyOtherHeaders(String value)
{
	otherHeaders = extractHeaders(value);
}


/**
 * Encodes bodyText with the configured charset on first use after setBodyText; an encoding failure
 * yields an empty body rather than an error.
 */
public byte[] getMessageBytes()
{
	if (messageBytes == null) {
		try {
			messageBytes = charsetConfig.encodeString(bodyText);
		} catch (CodedException2 ex) {
			messageBytes = EMPTY_BYTES;
		}
	}
	return messageBytes;
}


public void setMessageBytes(byte[] value)
{
	this.messageBytes = value;
}


/**
 * Prefers the stored bytes, decoded with the charset, or with the default conversion if that
 * fails.
 */
public String getBodyText()
{
	if (messageBytes != null) {
		try {
			return StringCodec2.decode(messageBytes, getCharset());
		}
		catch (CodedException2 ex) {
			return StringCodec2.fromBytes(messageBytes);
		}
	}
	return bodyText;
}


/**
 * Clearing messageBytes makes the next getMessageBytes encode this text.
 */
public void setBodyText(String value) throws CodedException2
{
	bodyText = (value != null) ? value : "";
	messageBytes = null; 
}


public String getHelloName()
{
	return helloName;
}


public void setHelloName(String value)
{
	helloName = (value != null) ? value : "";
}


public boolean isAllowEmptyTo()
{
	return allowEmptyTo;
}


public void setAllowEmptyTo(boolean value)
{
	this.allowEmptyTo = value;
}


public int getMaxHeaderLength()
{
	return lineLength;
}


/**
 * Negative values are stored as 0.
 */
public void setMaxHeaderLength(int value)
{
	lineLength = (value > 0) ? value : 0;
}


/**
 * Runs through runAction, so the command is sent after connecting and logging in if needed, and
 * its reply is checked like any other.
 */
public void sendExtraCommand(String command) throws CodedException2
{
	extraCommand = (command != null) ? command : "";
	runAction(10);
}


public boolean isUseEhlo()
{
	return useEhlo;
}


public void setUseEhlo(boolean value)
{
	this.useEhlo = value;
}


/**
 * Opens the file that queueMessage fills; an earlier queue file is closed first, so only one is
 * open.
 */
private void openQueueFile(String path) throws CodedException2
{
	synchronized (lock) {
		try {
			closeQueueFile();
			outputStream2 = new BufferedOutputStream(new FileOutputStream(path));
		}
		catch (IOException ex) {
			throw new CodedException2(303, ex.getMessage());
		}
	}
}


/**
 * Setting outputStream2 back to null in finally returns sendCommand to network mode even if close
 * fails.
 */
private void closeQueueFile()
{
	synchronized (lock) {
		if (outputStream2 != null) {
			try {
				outputStream2.close();
			} catch (IOException ex) {
			}
			finally {
				outputStream2 = null;
			}
		}
	}
}


public void setPriority(int value)
{
	this.priority = value;
}


public int getPriority()
{
	return priority;
}


public void setSensitivity(int value)
{
	this.sensitivity = value;
}


public int getSensitivity()
{
	return sensitivity;
}


public String getReturnReceiptTo()
{
	return returnReceiptTo;
}


public void setReturnReceiptTo(String value) throws CodedException2
{
	returnReceiptTo = StringCodec2.nullToEmpty(value);
}


public int getImportance()
{
	return importance;
}


public void setImportance(int value) throws CodedException2
{
	this.importance = value;
}


public String getMessageId()
{
	if (messageIdHeader.equals("*") && generatedMessageId.length() > 0) {
		return generatedMessageId;
	}
	return messageIdHeader;
}


/**
 * Strips all leading '<' and trailing '>' characters, appends the domain taken from the current
 * From value, and wraps the result. Empty, null and "*" are stored unchanged, "*" meaning generate
 * on send. Example: "<abc>" becomes "<" + appendEmailDomain("abc", from) + ">"; because From is
 * read now, set it first.
 */
public void setMessageId(String value) throws CodedException2
{
	if (value != null && value.length() > 0 && !value.equals("*")) {
		int start = 0;
		int end = value.length();
		while (start < value.length() && value.charAt(start) == '<') {
			start++;
		}
		while (end > start && value.charAt(end-1) == '>') {
			end--;
		}
		String s = value.substring(start, end);
		s = NonceGenerator.appendEmailDomain(s, fromAddress);
		value = "<" + s + ">";
	}
	this.messageIdHeader = value;
}


public String getDispositionNotificationTo()
{
	return dispositionNotificationTo;
}


public void setDispositionNotificationTo(String value) throws CodedException2
{
	dispositionNotificationTo = StringCodec2.nullToEmpty(value);
}


/**
 * Forwards each trace line with its category and client text to the listener, if any.
 */
@Override
public void fireConnectionStatus(String traceLine, int traceCategory, String client, String server)
{
	if (listener != null) {
		listener.onTrace(traceLine, traceCategory, client);
	}
}


/**
 * A non-zero error code is reported as error 162 instead of a status line.
 */
@Override
public void fireConnected(int errorCode, String errorDesc)
{
	if (errorCode == 0) {
		onStatus(2, "Connected.");
	}
	else {
		reportError(new EncodingException(162, "Error communicating with server."));
	}
}


@Override
public void fireDisconnected(int errorCode, String errorDesc)
{
	if (errorCode == 0) {
		onStatus(2, "Disconnected.");
	}
	else {
		reportError(new EncodingException(162, "Error communicating with server."));
	}
}


/**
 * Progress and data events go to the listener's transfer callbacks; nothing happens without a
 * listener.
 */
public void onProgress(int index)
{
	if (listener != null) {
		listener.onTransferStarted(index);
	}
}


@Override
public void onTransferData(int byteStreamIndex, long byteStreamPos, byte[] data)
{
	if (listener != null) {
		listener.onTransfer(byteStreamIndex, byteStreamPos, data);
	}
}


public void onComplete(int index)
{
	if (listener != null) {
		listener.onTransferEnded(index);
	}
}


@Override
public void onError(int errorCode, String errorDesc)
{
	if (listener != null) {
		listener.onError(errorCode, errorDesc);
	}
}


@Override
public void onStatus(int state, String statusLine)
{
	if (listener != null) {
		listener.onStatus(state, statusLine);
	}
}


/**
 * Called from sendCommand with each EXPN reply line's text.
 */
public void notifyReply(String emailAddress)
{
	if (listener != null) {
		listener.onExpand(emailAddress);
	}
}


}
