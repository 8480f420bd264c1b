/*
 * Sends mail over SMTP on top of the HttpTransfer base class. It holds one message: sender, a
 * shared recipient list, header fields and a body. A public action goes through performAction,
 * which lets only one action run at a time. A send builds the header block, connects and logs in
 * if needed, then writes the envelope, DATA, headers, body and the closing "." line. If a queue
 * stream is open, the same command stream is written to a file instead of the socket. sendQueue
 * later replays such files against a live server. Progress and protocol lines go to an optional
 * EventSink5 listener.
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

public class SmtpClient2 extends HttpTransfer {

    protected static final byte[] readyCode = StringCodec2.asciiBytes("220");
    protected static final byte[] okCode = StringCodec2.asciiBytes("250");
    protected static final byte[] startTlsCommand = StringCodec2.asciiBytes("STARTTLS\r\n");
    /**
     * Action code now running, or 0 when idle. performAction sets it under the lock and clears it
     * in its finally block. isIdle reads it, and sendCommandTo checks for 5 so that it logs EXPN
     * reply lines.
     */
    private int currentAction = 0;
    /**
     * Fold limit passed to the header encoders while foldHeaders is true. setMaxHeaderLength turns
     * negative values into 0.
     */
    private int maxHeaderLength = 72;
    /**
     * When true, connectAndLogin tries EHLO first and falls back to HELO only if EHLO gets an
     * error reply.
     */
    private boolean useEhlo = true;
    /**
     * The three stop flags match recipient kinds 0, 1 and 2 (To, Cc and Bcc, as the setters tag
     * them). When a flag is false, a failed RCPT for that kind is reported and the loop goes on to
     * the next recipient instead of aborting the send.
     */
    private boolean stopOnToErrors = true;
    private boolean stopOnCcErrors = true;
    private boolean stopOnBccErrors = false;
    private String sender = "";
    private String replyTo = "";
    private String subject = "";
    private String otherHeaders = "";
    private String messageText = "";
    /**
     * An empty value makes connectAndLogin greet with the local host name.
     */
    private String helloName = "";
    private String extraCommand = "";
    private String authUser = "";
    private String authPassword = "";
    /**
     * Used in MAIL FROM in place of the sender when non-empty.
     */
    private String returnPath = "";
    /**
     * While non-null, sendEnvelope writes commands to this stream without reading replies, and
     * performAction skips connecting. openOutputFile opens it and closeQueueStream closes it and
     * sets it back to null.
     */
    private OutputStream queueStream = null;
    /**
     * Decides what happens to a queued file after it is sent. When true it is renamed to ".sent";
     * when false the ".sending" file is deleted.
     */
    private boolean keepQueue = false;
    /**
     * Cached encoded body. null means getMessageBytes must encode messageText again. The
     * constructor's resetMessage sets it to null, so this initial value does not last.
     */
    private byte[] messageBytes = EMPTY_BYTES;
    private String returnReceipt = "";
    private String dispositionNotification = "";
    // Priority, 0-none, 1-normal, 2-urgent, 3-non-urgent
    private int priority = 0;
    // Importance, 0-none, 1-high, 2-normal, 3-low
    private int importance = 0;
    // Sensitivity, 0-none, 1-personal, 2-private, 3-company-confidential
    private int sensitivity = 0;
    /**
     * Set only when the constructor's listener is an EventSink5. Every event forwarder below does
     * nothing while it is null.
     */
    private EventSink5 listener = null;
    // When dateHeader is "*", generatedDate is used.
    private String dateHeader = "*";
    /**
     * Filled only by buildHeaders(true), that is, once per send. resetMessage clears it.
     */
    private String generatedDate = "";
    // When messageIdHeader is "*", generatedMessageId is used.
    private String messageIdHeader = "*";
    private String generatedMessageId = "";
    /**
     * Lets sendEnvelope run with no kind-0 (To) recipient.
     */
    private boolean allowEmptyTo = false;
    /**
     * MailAddress entries tagged with kind 0, 1 or 2. The To, Cc and Bcc setters and getters all
     * share this one list. expandList and verifyAddress replace its whole contents with a single
     * entry.
     */
    private Vector recipients = new Vector();
    private Vector headers = new Vector();
    /**
     * Last header block built by buildHeaders; headers holds the same block split into entries.
     */
    private String headerText = "";
    private boolean foldHeaders = true;
    /**
     * When true, RSET is sent before each live envelope and before each replayed queue file.
     */
    private boolean sendRset = true;
    private String authorizationIdentity = "";
    /**
     * Compared without case against "md5" to choose the nonce generator's argument for generated
     * Message-Ids. Any other value selects the other argument.
     */
    private String messageIdAlgorithm = "MD5";

    /**
     * Lines are CRLF-delimited. Buffer and port setup errors are swallowed here. resetMessage then
     * leaves messageBytes null, so the first getMessageBytes encodes the empty messageText.
     */
    public SmtpClient2(Object clientListener, Object clientException) {
        super(clientListener, clientException);
        if (clientListener instanceof EventSink5) {
            listener = (EventSink5) clientListener;
        }
        setDelimiter(CRLF_BYTES);
        try {
            setInBufferSize(4096);
            setOutBufferSize(256 * 1024);
            setRemotePort(25);
        } catch (ProtocolException2 ex) {
        }
        resetMessage();
        state2 = 25;
    }

    @Override
    public void setMode(int mode) throws ProtocolException2 {
        // Mode 6 is rejected with code 702 before the base class sees it.
        if (mode == 6) {
            throw new ProtocolException2(702,
                    "This functionality is not available in the Java edition.");
        }
        super.setMode(mode);
    }

    /**
     * Each property name handled here works both ways. A query with no value returns the current
     * setting as text; a query with a value stores it and returns "". Unknown names go to the base
     * class. OtherHeaders and ReturnPath take the raw value; the other names take getValue.
     */
    @Override
    protected String accessProperty(ConfigEntry query) throws ProtocolException2 {
        String baseResult = "";
        if (query.matchesName("KeepQueue")) {
            if (query.isValueless()) {
                return "" + keepQueue;
            }
            keepQueue = query.getBoolean();
        } else if (query.matchesName("MaxHeaderLength")) {
            if (query.isValueless()) {
                return "" + getMaxHeaderLength();
            }
            setMaxHeaderLength(query.getInt());
        } else if (query.matchesName("AllowEmptyTo")) {
            if (query.isValueless()) {
                return "" + isAllowEmptyTo();
            }
            setAllowEmptyTo(query.getBoolean());
        } else if (query.matchesName("Hello")) {
            if (query.isValueless()) {
                return "" + getHelloName();
            }
            setHelloName(query.getValue());
        } else if (query.matchesName("StopOnBccErrors")) {
            if (query.isValueless()) {
                return "" + stopOnBccErrors;
            }
            stopOnBccErrors = query.getBoolean();
        } else if (query.matchesName("StopOnToErrors")) {
            if (query.isValueless()) {
                return "" + stopOnToErrors;
            }
            stopOnToErrors = query.getBoolean();
        } else if (query.matchesName("StopOnCcErrors")) {
            if (query.isValueless()) {
                return "" + stopOnCcErrors;
            }
            stopOnCcErrors = query.getBoolean();
        } else if (query.matchesName("OtherHeaders")) {
            if (query.isValueless()) {
                return getOtherHeaders();
            }
            setOtherHeaders(query.getRawValue());
        } else if (query.matchesName("ReturnPath")) {
            if (query.isValueless()) {
                return getReturnPath();
            }
            setReturnPath(query.getRawValue());
        } else if (query.matchesName("FoldHeaders")) {
            if (query.isValueless()) {
                return "" + foldHeaders;
            }
            foldHeaders = query.getBoolean();
        } else if (query.matchesName("AuthorizationIdentity")) {
            if (query.isValueless()) {
                return "" + authorizationIdentity;
            }
            authorizationIdentity = query.getValue();
        } else if (query.matchesName("MessageIdAlgorithm")) {
            if (query.isValueless()) {
                return messageIdAlgorithm;
            }
            messageIdAlgorithm = query.getValue();
        } else if (query.matchesName("SendRSET")) {
            if (query.isValueless()) {
                return "" + sendRset;
            }
            sendRset = query.getBoolean();
        } else {
            return super.accessProperty(query);
        }
        return baseResult;
    }

    /**
     * Action 1 connects and logs in. performAction keeps the connection open afterwards because
     * stayConnected is always true for this action.
     */
    public void login() throws ProtocolException2 {
        performAction(1);
    }

    public void disconnect() throws ProtocolException2 {
        performAction(2);
    }

    /**
     * Replaces all recipients with one kind-0 entry, so getTo yields exactly this address for the
     * EXPN command. The expanded list comes back through logText, one reply line at a time.
     */
    public void expandList(String address) throws ProtocolException2 {
        recipients.clear();
        recipients.add(new MailAddress("", address, "", 0));
        performAction(5);
    }

    /**
     * A missing directory fails with 202. An empty match list returns without connecting.
     * Otherwise it logs in once and replays the files in the order File.list gives them. An
     * exception from one file stops the rest, and the finally block still sends QUIT and cleans
     * up.
     */
    public void sendQueue(String fullpath) throws ProtocolException2 {
        // Sends any queued messages to this server.
        File queueDir;
        String[] entries;
        queueDir = new File(fullpath);
        fullpath = queueDir.getAbsolutePath();
        if (!queueDir.exists()) {
            String errorMsg = "Could not find QueueDir \"" + fullpath + "\".";
            throw new ProtocolException2(202,
                    errorMsg);
        }
        entries = queueDir.list(new QueuedFileFilter());
        if (entries.length == 0) {
            return;
        }
        try {
            connectAndLogin();
            for (int i = 0; i < entries.length; i++) {
                sendQueuedFile(fullpath, entries[i]);
            }
        } finally {
            forceDisconnect();
            cleanup();
        }
    }

    /**
     * Claims the file by renaming it to ".sending" before reading it. Lines are read as commands
     * and their replies checked until a blank line or the "DATA" line. The remaining bytes are
     * sent raw, and a null command then reads the final reply. A successful file is deleted or
     * renamed to ".sent"; any other outcome renames it to ".failed".
     */
    private void sendQueuedFile(String queueDir, String queueFileName) throws ProtocolException2 {
        resetState();
        File qf = null;
        RandomAccessFile raf = null;
        String line = "";
        if (!queueDir.endsWith(File.separator)) {
            queueDir = queueDir + File.separator;
        }
        queueFileName = queueDir + queueFileName;
        // Everything before the last dot, e.g. "/q/msg1.queued" gives "/q/msg1", so the working
        // names become "/q/msg1.sending", "/q/msg1.sent" or "/q/msg1.failed".
        String queuePathPrefix = queueFileName.substring(0,
                queueFileName.lastIndexOf("."));
        boolean sent = false;
        try {
            qf = new File(queueFileName);
            if (!qf.renameTo(new File(queuePathPrefix + ".sending"))) {
                throw new ProtocolException2(306,
                        "Could not create file \"" + queuePathPrefix
                        + ".sending\".");
            }
            qf = new File(queuePathPrefix + ".sending");
            raf = new RandomAccessFile(qf.getAbsolutePath(), "r");
            // Queue files are written without RSET (sendEnvelope skips it while queueStream is
            // set), so it is sent here, once per file.
            if (sendRset) {
                sendCommandAndCheckReply("RSET");
            }
            while (true) {
                line = raf.readLine();
                if (line.length() > 0) {
                    sendCommandAndCheckReply(line);
                } else {
                    break;
                }
                if (line.equals("DATA")) {
                    break;
                }
            }
            // Chunk size follows the output buffer size, or 65536 bytes when that is 0.
            byte[] fileBuffer = new byte[getOutBufferSize() == 0 ? 65536 : getOutBufferSize()];
            int bytesRead = 0;
            onDepth(0);
            // After DATA the file holds the header block, body, CRLF and "." line exactly as
            // sendEnvelope wrote them, so the bytes go out unchanged.
            while ((bytesRead = raf.read(fileBuffer, 0, fileBuffer.length)) > 0) {
                sendChunkAt(fileBuffer, 0, bytesRead, 2);
            }
            onProgress(0);
            sendCommandAndCheckReply(null);
            sent = true;
        } catch (IOException ex) {
            throw new ProtocolException2(305,
                    "Could not read file.");
        } finally {
            try {
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException ex) {
            }
            if (sent) {
                if (keepQueue) {
                    // rename to .sent
                    if (!qf.renameTo(new File(queuePathPrefix + ".sent"))) {
                        throw new ProtocolException2(306,
                                "Could not create file \"" + queuePathPrefix + ".sent\".");
                    }
                } else {
                    // delete .sending
                    if (!qf.delete()) {
                        throw new ProtocolException2(304,
                                "Could not delete file \"" + queuePathPrefix + ".sending\".");
                    }
                }
            } else {
                // rename to .failed
                if (!qf.renameTo(new File(queuePathPrefix + ".failed"))) {
                    throw new ProtocolException2(306,
                            "Could not create file \"" + queuePathPrefix + ".failed\".");
                }
            }
        }
    }

    /**
     * Writes the whole session to localFileName by running send() while queueStream is set, so
     * performAction skips connecting and no server replies are read. The stream is closed even if
     * the send fails. The file is then renamed to a ".queued" name and that path returned.
     */
    public String saveToQueue(String localFileName) throws ProtocolException2 {
        String fullName = "";
        File outFile;
        outFile = new File(localFileName);
        localFileName = outFile.getAbsolutePath();
        try {
            openOutputFile(localFileName);
            send();
        } finally {
            closeQueueStream();
        }
        int count = 0;
        // The extension is dropped only if its dot comes after the last separator. "/out/msg.tmp"
        // gives base "/out/msg"; "/out.d/msg" keeps the whole name.
        int dotPos = localFileName.lastIndexOf(".");
        String baseName = dotPos > localFileName.lastIndexOf(File.separator)
                ? localFileName.substring(0, dotPos) : localFileName;
        fullName = baseName;
        // Tries base.queued, then base_0.queued up to base_9999.queued (10001 attempts). If every
        // rename fails, the original file path is returned.
        boolean renamed;
        // renameTo always targets fullName + ".queued". The returned path is the queued name once
        // the rename succeeds.
        while (!(renamed = outFile.renameTo(new File(fullName + ".queued")))
                && count < 10000) {
            fullName = baseName + "_" + count++;
        }
        return renamed ? new File(fullName + ".queued").getAbsolutePath() : outFile.getAbsolutePath();
    }

    /**
     * Action 4 only clears message fields. With no open connection, the disconnect in
     * performAction finds nothing to close.
     */
    public void reset() throws ProtocolException2 {
        performAction(4);
    }

    /**
     * send, sendAndMail, sendOrMail and sendToTerminal differ only in the envelope verb: action 3
     * is MAIL, 7 is SAML, 8 is SOML and 9 is SEND, chosen in sendByType.
     */
    public void send() throws ProtocolException2 {
        performAction(3);
    }

    public void sendAndMail() throws ProtocolException2 {
        performAction(7);
    }

    public void sendToTerminal() throws ProtocolException2 {
        performAction(9);
    }

    public void sendOrMail() throws ProtocolException2 {
        performAction(8);
    }

    /**
     * After VRFY the recipients are replaced again, this time with the server's final reply line
     * as a single kind-0 entry.
     */
    public void verifyAddress(String address) throws ProtocolException2 {
        recipients.clear();
        recipients.add(new MailAddress("", address, "", 0));
        performAction(6);
    }

    public void setMessageStream(InputStream source) throws ProtocolException2 {
        // Sets the stream that supplies the message; a non-null stream
        // clears the input file name.
        setInputStream(source);
        if (inputStream != null) {
            inputFile = "";
        }
    }

    /**
     * Reports the command and the reply to the listener but does not check the reply code. It is
     * used only to close the XOAUTH2 exchange after a challenge.
     */
    private void sendUncheckedCommand(String command) throws ProtocolException2 {
        onLine(0, command);
        sendCommand(command, "\r\n");
        onLine(1, result);
    }

    /**
     * A null command sends nothing and only reads and checks the next reply, for example the
     * greeting or the reply after DATA ends.
     */
    void sendCommandAndCheckReply(String command) throws ProtocolException2 {
        sendCommandTo(command, (OutputStream) null);
    }

    /**
     * With a destination stream, the command plus CRLF is written there and the method returns
     * without reading any reply. That is why queued sends never see server errors. Otherwise the
     * command goes to the socket and the reply lines are checked in the loop below.
     */
    void sendCommandTo(String command, OutputStream destination) throws ProtocolException2 {
        boolean hasError = false;
        if (command != null) {
            onLine(0, command);
        }
        if (destination != null) {
            try {
                destination.write(StringCodec2.toBytes(command + "\r\n"));
            } catch (IOException ex) {
                throw new ProtocolException2(304,
                        ex.getMessage());
            }
            return;
        } else {
            sendCommand(command, "\r\n");
        }
        // Reads reply lines until one ends the exchange. 1xx and "250-" continuation lines wait
        // for another line; a final 2xx or any 3xx returns. Anything else, or an empty line,
        // throws 161. Example: "250-SIZE" loops, "250 OK" returns, "354 Go ahead" returns, "550
        // No" throws.
        do {
            hasError = false;
            onLine(1, result);
            if (result.length() > 0) {
                switch (result.charAt(0)) {
                    case '1':
                        break;
                    case '2':
                        if (result.length() > 3) {
                            // During EXPN, each 2xx line is logged without its code and separator.
                            // "250-Ann <a@x>" logs "Ann <a@x>".
                            if (currentAction == 5 && command != null && command.startsWith("EXPN")) {
                                logText(result.substring(4));
                            }
                            if (result.charAt(3) == '-') {
                                hasError = false;
                                break;
                            }
                        }
                        return;
                    // A 3xx reply leaves the challenge or prompt in result for the caller. AUTH
                    // challenges and the DATA go-ahead depend on this.
                    case '3':
                        return;
                    default:
                        hasError = true;
                        break;
                }
            } else {
                hasError = true;
            }
            if (hasError) {
                throw new ProtocolException2(161,
                        "SMTP protocol error. " + result + ".");
            }
            waitForResponse();
        } while (true);
    }

    private String extractAddress(String address) {
        int startPos = address.indexOf(60) + 1;
        int endPos = address.indexOf(62);
        if (endPos == -1) {
            endPos = address.length();
        }
        // The result is capped at 256 characters from the start position.
        if (endPos - startPos > 256) {
            endPos = startPos + 256;
        }
        return address.substring(startPos, endPos);
    }

    private Vector splitToVector(String headerText) {
        Vector tempHeaders = new Vector();
        HeaderParser2.parseInto(tempHeaders, headerText);
        return tempHeaders;
    }

    /**
     * The getters rebuild with useGenerated false, so they show the Date and Message-Id from the
     * last send (or none) rather than making new ones.
     */
    public Vector getHeaders() {
        buildHeaders(false);
        return headers;
    }

    public String getHeaderText() {
        buildHeaders(false);
        return headerText;
    }

    /**
     * Folds to maxHeaderLength only while foldHeaders is true; otherwise the limit is
     * Integer.MAX_VALUE. With skipUtf8 true, the name and value go separately to
     * encodeHeaderWithCharset; with false they are joined and passed to encodeHeader.
     */
    private String formatHeader(String header, String value, boolean skipUtf8) {
        String result = "";
        boolean optimize = foldHeaders;
        int limit = optimize ? maxHeaderLength : Integer.MAX_VALUE;
        if (skipUtf8) {
            result = charsetConfig.encodeHeaderWithCharset(header, value, limit);
        } else {
            result = charsetConfig.encodeHeader(header + value, limit);
        }
        return result;
    }

    /**
     * Builds the header block in this order: To, From, Content-Type, Subject, Reply-To, Date,
     * Message-Id, Cc, the receipt headers, Priority, Importance, Sensitivity, then otherHeaders.
     * Bcc addresses are never written into the headers. The block is stored in headerText and,
     * split, in headers.
     */
    public void buildHeaders(boolean useGenerated) {
        // An otherHeaders value starting with CRLF is taken as the complete header block. The
        // leading CRLF is stripped and nothing is generated.
        if (getOtherHeaders().startsWith("\r\n")) {
            headerText = getOtherHeaders().substring(2);
            headers = splitToVector(headerText);
            return;
        }
        StringBuffer headerBuffer = new StringBuffer();
        String toHeader = getTo();
        if (toHeader.length() > 0) {
            headerBuffer.append(
                    formatHeader("To: ", toHeader, true) + "\r\n");
        }
        if (sender.length() > 0) {
            headerBuffer.append(formatHeader("From: ", sender, true) + "\r\n");
        }
        if (getCharset().length() > 0) {
            String existingTypeHeader = getOtherHeaders();
            int typeHeaderPos = existingTypeHeader.toLowerCase().indexOf("content-type:");
            // Content-Type is added unless otherHeaders already has "content-type:" at the start
            // of a line. "X-A: 1\r\nContent-Type: x" has it at 8, right after the CRLF at 6, so
            // none is added. "X-Content-Type: a" has it at 2 with no CRLF before it, so one is
            // added. Only the first match is checked.
            if (typeHeaderPos == -1
                    || (typeHeaderPos > 0
                    && existingTypeHeader.lastIndexOf("\r\n", typeHeaderPos) + 2 != typeHeaderPos)) {
                headerBuffer.append(
                        formatHeader("Content-Type: ", "text/plain; charset="
                        + getCharset(), false) + "\r\n");
            }
        }
        if (subject.length() > 0) {
            headerBuffer.append(formatHeader("Subject: ", subject, true) + "\r\n");
        }
        if (replyTo.length() > 0) {
            headerBuffer.append(formatHeader("Reply-To: ", replyTo, true) + "\r\n");
        }
        String dateValue = "";
        // "*" means a generated Date. A send makes a fresh one, while a getter reuses the last
        // one; if none was made yet, no Date header appears. Any other value is written as-is, and
        // an empty value omits the header.
        if (dateHeader.equals("*")) {
            if (useGenerated) {
                generatedDate = DateHelper.currentHttpDate();
            }
            if (generatedDate.length() > 0) {
                dateValue = generatedDate;
            }
        } else {
            dateValue = dateHeader;
        }
        if (dateValue.length() > 0) {
            headerBuffer.append(formatHeader("Date: ", dateValue, false) + "\r\n");
        }
        String messageIdValue = "";
        // Same "*" rule as Date. A fresh id is a nonce joined to the sender's domain by
        // appendEmailDomain and wrapped in angle brackets.
        if (messageIdHeader.equals("*")) {
            if (useGenerated) {
                generatedMessageId = "<"
                        + NonceGenerator.appendEmailDomain(NonceGenerator.generateNonce(null,
                                        StringCodec2.equalsIgnoreCase("md5", messageIdAlgorithm) ? 6 : 7), sender) + ">";
            }
            if (generatedMessageId.length() > 0) {
                messageIdValue = generatedMessageId;
            }
        } else {
            messageIdValue = messageIdHeader;
        }
        if (messageIdValue.length() > 0) {
            headerBuffer.append(formatHeader("Message-Id: ", messageIdValue, false) + "\r\n");
        }
        String ccValue = getCc();
        if (ccValue.length() > 0) {
            headerBuffer.append(formatHeader("Cc: ", ccValue, true) + "\r\n");
        }
        // These two headers are appended as given, without encoding or folding.
        if (returnReceipt.length() > 0) {
            headerBuffer.append("Return-Receipt-To: " + returnReceipt + "\r\n");
        }
        if (dispositionNotification.length() > 0) {
            headerBuffer.append("Disposition-Notification-To: "
                    + dispositionNotification + "\r\n");
        }
        // Values outside 1 to 3 add no header, here and in the two switches that follow.
        switch (priority) {
            case 3:
                headerBuffer.append("Priority: Non-Urgent\r\n");
                break;
            case 2:
                headerBuffer.append("Priority: Urgent\r\n");
                break;
            case 1:
                headerBuffer.append("Priority: Normal\r\n");
                break;
        }
        switch (importance) {
            case 1:
                headerBuffer.append("Importance: High\r\n");
                break;
            case 2:
                headerBuffer.append("Importance: Normal\r\n");
                break;
            case 3:
                headerBuffer.append("Importance: Low\r\n");
        }
        switch (sensitivity) {
            case 1:
                headerBuffer.append("Sensitivity: Personal\r\n");
                break;
            case 2:
                headerBuffer.append("Sensitivity: Private\r\n");
                break;
            case 3:
                headerBuffer.append("Sensitivity: Company-Confidential\r\n");
        }
        if (getOtherHeaders().length() > 0) {
            headerBuffer.append(getOtherHeaders());
        }
        headerText = headerBuffer.toString();
        headers = splitToVector(headerText);
    }

    /**
     * Runs one envelope and DATA transfer, either live or into queueStream. It needs a sender
     * (else 164) and at least one kind-0 recipient unless allowEmptyTo is set (else 165). Both
     * checks run before anything is sent or written.
     */
    private void sendEnvelope(String envCommand) throws ProtocolException2 {
        boolean valid = false;
        if (sender.length() == 0) {
            throw new ProtocolException2(164,
                    "Please specify a sender (From).");
        }
        for (int i = 0; i < recipients.size(); i++) {
            if (getRecipient(i).getKind() == 0) {
                valid = true;
                break;
            }
        }
        if (!valid) {
            if (!allowEmptyTo) {
                throw new ProtocolException2(165,
                        "Please specify a recepient (To).");
            }
        }
        if (queueStream == null) {
            if (sendRset) {
                sendCommandAndCheckReply("RSET");
            }
        }
        sendCommandTo(
                envCommand + " FROM: <"
                + extractAddress(returnPath.length() > 0 ? returnPath : sender) + ">",
                queueStream);
        for (int i = 0; i < recipients.size(); i++) {
            MailAddress currRecipient = getRecipient(i);
            // Entries with an empty address are skipped.
            if (currRecipient.getAddress().length() == 0) {
                continue;
            }
            try {
                String endPrefix;
                if (currRecipient.getGroup().length() > 0) {
                    endPrefix = " " + currRecipient.getGroup();
                } else {
                    endPrefix = "";
                }
                sendCommandTo("RCPT TO: <" + currRecipient.getAddress() + ">"
                        + endPrefix,
                        queueStream);
            } catch (ProtocolException2 ex) {
                // With the defaults, a failed Bcc RCPT (kind 2) is reported and skipped. A failed
                // To or Cc RCPT is rethrown and ends the send before DATA.
                if ((currRecipient.getKind() == 0 && !stopOnToErrors) || (currRecipient.getKind() == 1 && !stopOnCcErrors) || (currRecipient.getKind() == 2 && !stopOnBccErrors)) {
                    reportError(ex);
                } else {
                    throw ex;
                }
            }
        }
        sendCommandTo("DATA", queueStream);
        // The header block is followed by an empty line, which separates it from the body.
        writeTextTo(getHeaderText() + "\r\n", queueStream);
        byte[] messageBuffer = getMessageBytes();
        // The progress total is the encoded body plus the bytes of the input file or stream. A
        // 1000-byte body and a 4000-byte file give 5000. When the total is 0, no body is written
        // at all.
        long fileLength = getAvailableBytes();
        long sessionLength = fileLength + messageBuffer.length;
        if (sessionLength != 0) {
            chunks[0].total = sessionLength;
            totalBytes = 0;
            onDepth(0);
            // The in-memory body is passed through foldLines before it is written. The file or
            // stream contents follow without that step.
            writeBytesTo(MimeCharsetCodec.foldLines(new ByteArrayBuilder()
                    .append(messageBuffer)).getBytes(), 2, queueStream);
            if (fileLength != 0) {
                readFileTo(inputFile, 2, 1, false, queueStream);
            }
            onProgress(0);
        }
        // CRLF then a "." line ends DATA. Live, the reply to "." is checked like any other
        // command.
        writeTextTo("\r\n", queueStream);
        sendCommandTo(".", queueStream);
    }

    /**
     * Building with useGenerated true gives every send its own Date and Message-Id when those are
     * "*". Action codes other than 3, 7, 8 and 9 only build the headers.
     */
    private void sendByType(int envelopeType) throws ProtocolException2 {
        buildHeaders(true);
        switch (envelopeType) {
            case 3:
                sendEnvelope("MAIL");
                break;
            case 7:
                sendEnvelope("SAML");
                break;
            case 8:
                sendEnvelope("SOML");
                break;
            case 9:
                sendEnvelope("SEND");
        }
    }

    /**
     * getTo supplies the address, passed through the header encoder with "EXPN " as the name and
     * maxHeaderLength as the limit.
     */
    private void sendExpn() throws ProtocolException2 {
        sendCommandAndCheckReply(charsetConfig.encodeHeaderWithCharset("EXPN ", getTo(), maxHeaderLength));
    }

    /**
     * result holds the final reply line after the check, and that line becomes the only recipient.
     */
    private void sendVrfy() throws ProtocolException2 {
        sendCommandAndCheckReply(charsetConfig.encodeHeaderWithCharset("VRFY ", getTo(), maxHeaderLength));
        recipients.clear();
        recipients.add(new MailAddress("", result, "", 0));
    }

    /**
     * Clears only message content: sender, recipients, headers, body and input file. Host, port,
     * authentication, hello name and the behaviour flags stay. Date and Message-Id go back to "*",
     * so the next send generates both again.
     */
    protected void resetMessage() {
        generatedMessageId = "";
        generatedDate = "";
        returnPath = "";
        returnReceipt = "";
        dispositionNotification = "";
        inputFile = "";
        messageText = "";
        messageBytes = null;
        otherHeaders = "";
        subject = "";
        replyTo = "";
        sender = "";
        messageIdHeader = "*";
        dateHeader = "*";
        priority = 0;
        importance = 0;
        sensitivity = 0;
        // Remove all of the recipients.
        recipients.clear();
    }

    @Override
    void updateActiveAuthMode() {
        activeAuthMode = 3;
    }

    /**
     * Does nothing if already connected. Otherwise it connects, reads the greeting, greets with
     * EHLO or HELO, then authenticates according to mode. Any ProtocolException2 forces a
     * disconnect and is rethrown, so a failed login never leaves a half-open session.
     */
    private void connectAndLogin() throws ProtocolException2 {
        if (!isConnected()) {
            String localHost = helloName;
            if (helloName.length() == 0) {
                localHost = HashtableUtil.getLocalHostName();
            }
            onLine(2, "Connecting to mail server.");
            finish();
            boolean greetingSent = false;
            try {
                // Auth mode 0 on a port other than 25 starts SSL at once. On port 25, mode 0 falls
                // through to mode 2: read the greeting, send HELO and STARTTLS, then start SSL.
                // Mode 1 starts SSL at once.
                switch (getAuthMode()) {
                    case 0:
                        if (getRemotePort() != 25) {
                            startSsl();
                            break;
                        }
                        // on port 25 this continues with STARTTLS
                    case 2:
                        sendCommandAndCheckReply(null);
                        greetingSent = true;
                        sendCommandAndCheckReply("HELO " + localHost);
                        sendCommandAndCheckReply("STARTTLS");
                        startSsl();
                        break;
                    case 1:
                        startSsl();
                        break;
                }
                // After STARTTLS the greeting was already read, so it is not read again.
                if (!greetingSent) {
                    sendCommandAndCheckReply(null);
                }
                boolean useHelo = true;
                if (useEhlo) {
                    try {
                        sendCommandAndCheckReply("EHLO " + localHost);
                        useHelo = false;
                    } catch (ProtocolException2 ex) {
                    }
                }
                if (useHelo) {
                    sendCommandAndCheckReply("HELO " + localHost);
                }
                // For AUTH LOGIN, the user name and the password each go through this
                // CipherStream, and its output is sent as the answer to the server's 3xx prompt.
                // Both must be non-empty, or no authentication is attempted.
                CipherStream ostream = new CipherStream(null,
                        lock);
                ostream.mode = 1;
                switch (mode) {
                    case 0:
                        if (authUser.length() > 0 && authPassword.length() > 0) {
                            sendCommandAndCheckReply("AUTH LOGIN");
                            ostream.write(StringCodec2.toBytes(authUser));
                            ostream.process(2);
                            sendCommandAndCheckReply(StringCodec2.bytesToText(ostream.readAll()));
                            ostream.write(StringCodec2.toBytes(authPassword));
                            ostream.process(2);
                            sendCommandAndCheckReply(StringCodec2.bytesToText(ostream.readAll()));
                        }
                        break;
                    case 1:
                        // The CRAM-MD5 challenge is the text after the first space of the 334
                        // reply. The HMAC over it, computed with the user and password, is sent as
                        // the answer.
                        sendCommandAndCheckReply("AUTH CRAM-MD5");
                        sendCommandAndCheckReply(StringCodec2.bytesToText(
                                computeHmac(StringCodec2.toBytes(result.substring(result.indexOf(" ") + 1)), authUser,
                                        authPassword)));
                        break;
                    case 2:
                        // NTLM takes two steps. The first message goes with AUTH NTLM; the second
                        // is built from the server's reply taken from its first space on.
                        sendCommandAndCheckReply("AUTH NTLM "
                                + buildNtlmAuth("NTLM", authUser, authPassword,
                                        getRemoteHost(), ""));
                        sendCommandAndCheckReply(buildNtlmAuth("NTLM", authUser, authPassword,
                                getRemoteHost(), result.substring(result.indexOf(" "))));
                        break;
                    // The Kerberos target defaults to "SMTP/" plus the remote host when no SPN is
                    // configured.
                    case 6:
                        String targetName = getKerberosSpn();
                        if (targetName == null || targetName.length() == 0) {
                            targetName = "SMTP/" + getRemoteHost();
                        }
                        sendCommandAndCheckReply("AUTH GSSAPI "
                                + buildNtlmAuth("Kerberos", authUser, authPassword,
                                        targetName, ""));
                        sendCommandAndCheckReply(buildNtlmHeader(result.substring(
                                        result.indexOf(" ") + 1), authUser));
                        break;
                    case 4:
                        // PLAIN sends the user, password and authorization identity as one line
                        // with the AUTH command.
                        CredentialHasher plainCodec = new CredentialHasher();
                        plainCodec.setIndex(1);
                        sendCommandAndCheckReply("AUTH PLAIN "
                                + plainCodec.computeDigest(authUser, authPassword,
                                        authorizationIdentity));
                        break;
                    case 7:
                        XoauthSaslAuth oauth2Codec = new XoauthSaslAuth();
                        oauth2Codec.setFormat(1);
                        sendCommandAndCheckReply("AUTH XOAUTH2 "
                                + oauth2Codec.createToken(authUser,
                                        authPassword, authorizationIdentity));
                        // A 334 reply to XOAUTH2 carries an error payload. It is decoded, a line
                        // break is sent to end the exchange, and 161 is thrown with the decoded
                        // text. Any other mode sends no AUTH command.
                        if (result.startsWith("334 ")) {
                            String errorBase64 = result.substring(4).trim();
                            String authError = StringCodec2.bytesToText(
                                    StringCodec2.decodeBase64(errorBase64));
                            sendUncheckedCommand("\r\n");
                            throw new ProtocolException2(161,
                                    "SMTP protocol error.  Invalid SASL XOAUTH2 credentials. "
                                    + authError + ".");
                        }
                        break;
                    default:
                        break;
                }
            } catch (ProtocolException2 ex) {
                forceDisconnect();
                throw ex;
            }
        }
    }

    /**
     * Sends QUIT as a best effort, then closes through openConnection(false). Every error is
     * swallowed so that finally blocks can call it safely.
     */
    private void forceDisconnect() {
        if (isConnected()) {
            try {
                onLine(2, "Forcing disconnection from SMTP server.");
                sendCommandAndCheckReply("QUIT");
            } catch (Exception ignored) {
            }
            try {
                openConnection(false);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    void resetState() {
        super.resetState();
    }

    /**
     * True only while no performAction call is between its start and its finally block.
     */
    public boolean isIdle() {
        return currentAction == 0;
    }

    /**
     * Action 0 only calls onDisconnect and skips the busy check.
     */
    protected void performAction(int actionType) throws ProtocolException2 {
        if (actionType == 0) {
            onDisconnect();
            return;
        }
        boolean stayConnected = false;
        synchronized (lock) {
            // A second action while one is running fails at once with 166 instead of waiting.
            if (currentAction != 0) {
                throw new ProtocolException2(166,
                        "Busy performing current action.");
            }
            resetState();
            currentAction = actionType;
        }
        // A connection opened just for this action is closed afterwards. One that was already
        // open, or opened by login, stays open. Example: send() while disconnected connects, sends
        // and quits; send() after login() leaves the session open.
        stayConnected = isConnected() || actionType == 1;
        try {
            switch (actionType) {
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
                    // While writing to a queue file, no network connection is made.
                    if (queueStream == null) {
                        connectAndLogin();
                    }
                    sendByType(actionType);
                    break;
                case 4:
                    resetMessage();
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
                        sendCommandAndCheckReply(extraCommand);
                    }
                    break;
            }
        } finally {
            // An error recorded by the base class in pendingException is rethrown after the
            // optional disconnect. Code 201 also closes the connection first.
            EncodingException saveEx = pendingException;
            if (!stayConnected) {
                forceDisconnect();
            }
            synchronized (lock) {
                try {
                    if (saveEx != null) {
                        if (saveEx.getCode() == 201) {
                            openConnection(false);
                        }
                        throw saveEx;
                    }
                } finally {
                    // Cleared in an inner finally so that the busy flag is reset even when the
                    // saved exception is thrown.
                    currentAction = 0;
                }
            }
            cleanup();
        }
    }

    /**
     * Indexes outside the list throw 202. A null slot is replaced with an empty MailAddress, so
     * the result is never null.
     */
    public MailAddress getRecipient(int index) throws ProtocolException2 {
        ensureRecipient(index);
        return (MailAddress) recipients.elementAt(index);
    }

    void ensureRecipient(int index) throws ProtocolException2 {
        if (index >= 0 && index < recipients.size()) {
            if (recipients.elementAt(index) == null) {
                recipients.setElementAt(new MailAddress(), index);
            }
        } else {
            throw new ProtocolException2(202,
                    "Invalid MessageRecipientIndex");
        }
    }

    /**
     * Returns the live list, not a copy, so changes to it alter the next send.
     */
    public Vector getRecipients() {
        return recipients;
    }

    public void setAuthUser(String authUser) {
        this.authUser = authUser != null ? authUser : "";
    }

    public String getAuthUser() {
        return authUser;
    }

    public void setAuthPassword(String authPassword) {
        this.authPassword = authPassword != null ? authPassword : "";
    }

    public String getAuthPassword() {
        return authPassword;
    }

    public String getHost() {
        return getRemoteHost();
    }

    public void setHost(String host) throws ProtocolException2 {
        try {
            setRemoteHost(host);
        } catch (ProtocolException2 ex) {
            throw ex;
        }
    }

    public int getPort() {
        return getRemotePort();
    }

    public void setPort(int port) throws ProtocolException2 {
        setRemotePort(port);
    }

    public String getFrom() {
        return sender;
    }

    /**
     * A null sender is stored as "", and sendEnvelope then rejects the send with 164.
     */
    public void setFrom(String sender) {
        this.sender = sender != null ? sender : "";
    }

    /**
     * Parses the addresses into the shared recipient list, tagged kind 0. getTo joins the kind-0
     * entries back into text. Cc and Bcc below use kinds 1 and 2 on the same list.
     */
    public void setTo(String to) {
        String toValue = to != null ? to : "";
        HeaderTokenizer.parseInto(recipients, toValue, 0);
    }

    public String getTo() {
        return HeaderTokenizer.joinValues(recipients, 0);
    }

    public void setCc(String cc) {
        String ccValue = cc != null ? cc : "";
        HeaderTokenizer.parseInto(recipients, ccValue, 1);
    }

    public String getCc() {
        return HeaderTokenizer.joinValues(recipients, 1);
    }

    public void setBcc(String bcc) {
        String bccValue = bcc != null ? bcc : "";
        HeaderTokenizer.parseInto(recipients, bccValue, 2);
    }

    public String getBcc() {
        return HeaderTokenizer.joinValues(recipients, 2);
    }

    public String getReturnPath() {
        return returnPath;
    }

    public void setReturnPath(String returnPath) {
        this.returnPath = StringCodec2.nullToEmpty(returnPath);
    }

    public String getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(String replyTo) {
        if( replyTo != null ) {
            this.replyTo = replyTo;
        }else {
            this.replyTo = "";
        }
    }

    /**
     * Returns the last generated date while the field is "*". Before any send it returns "*"
     * itself.
     */
    public String getDate() {
        return dateHeader.equals("*") && generatedDate.length() > 0 ? generatedDate
                : dateHeader;
    }

    public void setDate(String date) {
        dateHeader = date;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        if( subject != null ) {
            this.subject = subject;
        }else {
            this.subject = "";
        }
    }

    public String getOtherHeaders() {
        return otherHeaders;
    }

    public final void setOtherHeaders(String otherHeaders) {
        storeOtherHeaders(otherHeaders);
    }

    protected void storeOtherHeaders(String otherHeaders) {
        // setOtherHeaders is final and delegates here, so subclasses change storage by overriding
        // this method. The text passes through extractHeaders before it is stored.
        this.otherHeaders = extractHeaders(otherHeaders);
    }

    /**
     * Encodes messageText with the configured charset only when the cache is null. An encoding
     * failure caches an empty array, so the body is then sent empty.
     */
    public byte[] getMessageBytes() {
        if (messageBytes == null) {
            try {
                messageBytes = charsetConfig.encodeString(messageText);
            } catch (ProtocolException2 ex) {
                messageBytes = EMPTY_BYTES;
            }
        }
        return messageBytes;
    }

    /**
     * Stores the array reference as given. Passing null makes the next access encode messageText
     * again.
     */
    public void setMessageBytes(byte[] buffer) {
        this.messageBytes = buffer;
    }

    /**
     * Bytes take priority over text. They are decoded with the charset, falling back to
     * bytesToText if decoding fails.
     */
    public String getMessageText() {
        if (messageBytes != null) {
            try {
                return StringCodec2.decodeString(messageBytes,
                        getCharset());
            } catch (ProtocolException2 ex) {
                return StringCodec2.bytesToText(messageBytes);
            }
        } else {
            return messageText;
        }
    }

    /**
     * Clearing messageBytes makes the next getMessageBytes encode this text.
     */
    public void setMessageText(String messageText) throws ProtocolException2 {
        this.messageText = messageText != null ? messageText : "";
        messageBytes = null;
    }

    public String getHelloName() {
        return helloName;
    }

    public void setHelloName(String helloName) {
        this.helloName = helloName != null ? helloName : "";
    }

    public boolean isAllowEmptyTo() {
        return allowEmptyTo;
    }

    public void setAllowEmptyTo(boolean allowEmptyTo) {
        this.allowEmptyTo = allowEmptyTo;
    }

    public int getMaxHeaderLength() {
        return maxHeaderLength;
    }

    public boolean isUseEhlo() {
        return useEhlo;
    }

    public void setUseEhlo(boolean useEhlo) {
        this.useEhlo = useEhlo;
    }

    /**
     * Negative values are stored as 0.
     */
    public void setMaxHeaderLength(int value) {
        maxHeaderLength = value > 0 ? value : 0;
    }

    /**
     * Action 10 connects and logs in if needed, then sends the command with its reply checked. An
     * empty command sends nothing after login.
     */
    public void sendExtraCommand(String extraCommand) throws ProtocolException2 {
        this.extraCommand = extraCommand != null ? extraCommand : "";
        performAction(10);
    }

    /**
     * Opened under the lock, after any earlier queue stream is closed, so only one file is written
     * at a time. An open failure becomes 303.
     */
    private void openOutputFile(String fileName) throws ProtocolException2 {
        synchronized (lock) {
            try {
                closeQueueStream();
                queueStream = new BufferedOutputStream(new FileOutputStream(
                        fileName));
            } catch (IOException ex) {
                throw new ProtocolException2(
                        303, ex.getMessage());
            }
        }
    }

    private void closeQueueStream() {
        synchronized (lock) {
            if (queueStream != null) {
                try {
                    queueStream.close();
                } catch (IOException ex) {
                } finally {
                    // Set to null even if close fails, so later sends go to the network again.
                    queueStream = null;
                }
            }
        }
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public String getReturnReceipt() {
        return returnReceipt;
    }

    public void setReturnReceipt(String returnReceipt) throws ProtocolException2 {
        this.returnReceipt = StringCodec2.nullToEmpty(returnReceipt);
    }

    public int getImportance() {
        return importance;
    }

    public void setImportance(int importance) throws ProtocolException2 {
        this.importance = importance;
    }

    public String getMessageId() {
        return messageIdHeader.equals("*") && generatedMessageId.length() > 0 ? generatedMessageId
                : messageIdHeader;
    }

    /**
     * Strips all leading '<' and trailing '>', adds the sender's domain through appendEmailDomain,
     * then wraps the result once. "<<abc>" gives "<" + appendEmailDomain("abc", sender) + ">". The
     * sender is read now, so From must be set first. null, "" and "*" are stored unchanged, and
     * "*" means generate one on send.
     */
    public void setMessageId(String messageId) throws ProtocolException2 {
        if (messageId != null && messageId.length() > 0
                && !messageId.equals("*")) {
            int start = 0, end = messageId.length();
            while (start < messageId.length() && messageId.charAt(start) == '<') {
                ++start;
            }
            while (end > start && messageId.charAt(end - 1) == '>') {
                --end;
            }
            String templateId = messageId.substring(start, end);
            messageId = "<" + NonceGenerator.appendEmailDomain(templateId, sender) + ">";
        }
        messageIdHeader = messageId;
    }

    public String getDispositionNotification() {
        return dispositionNotification;
    }

    public void setDispositionNotification(String value) throws ProtocolException2 {
        this.dispositionNotification = StringCodec2.nullToEmpty(value);
    }

    // UiEvents
    @Override
    public void fireConnectionStatus(String fileName, int state, String type, String message) {
        // The message argument is not passed to the listener.
        if (listener != null) {
            listener.recordEvent(fileName, state, type);
        }
    }

    /**
     * Status 0 is logged as connected. Any other status is reported as error 162 through
     * reportError rather than thrown.
     */
    @Override
    public void fireConnected(int connectStatus, String message) {
        if ( connectStatus == 0) {
            onLine(2, "Connected.");
        }else {
            reportError(new ProtocolException2(162,
                    "Error communicating with server."));
        }
    }

    @Override
    public void fireDisconnected(int connectStatus, String message) {
        if ( connectStatus == 0) {
            onLine(2, "Disconnected.");
        }else {
            reportError(new ProtocolException2(162,
                    "Error communicating with server."));
        }
    }

    public void onDepth(int depth) {
        if (listener != null) {
            listener.setDepth(depth);
        }
    }

    /**
     * Progress percentages come from chunks[level], which sendEnvelope sizes from the body and
     * file lengths.
     */
    @Override
    public void onChunk(int level, long depth, byte[] bytes) {
        if (listener != null) {
            listener.setOffset(level, depth, chunks[level].updatePercent(depth));
        }
    }

    @Override
    public void onProgress(int level) {
        if (listener != null) {
            listener.setMarker(level);
        }
    }

    @Override
    public void onStatus(int statusLevel, String message) {
        if (listener != null) {
            listener.setValue(statusLevel, message);
        }
    }

    /**
     * Level 0 carries sent commands, level 1 server replies and level 2 client status text, as the
     * calls in this class use them.
     */
    @Override
    public void onLine(int statusLevel, String statusValue) {
        if (listener != null) {
            listener.setTag(statusLevel, statusValue);
        }
    }

    /**
     * Receives the member lines of EXPN replies.
     */
    public void logText(String line) {
        if (listener != null) {
            listener.logText(line);
        }
    }

}
