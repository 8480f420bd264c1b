/*
 * Drives an IMAP session over a line-based ProtocolClient connection: each public action stores
 * its inputs in fields and calls startAction with a numeric action code. performAction holds the
 * lock to refuse a second action at the same time (or to end a running IDLE), connects first when
 * needed, records the code in state and builds the IMAP command in one switch. sendTagged writes
 * the tagged line and reads replies until its tag returns, passing each untagged line to a parser
 * chosen by state and subState. The parsers fill the message, header, part and mailbox fields and
 * report to the ImapListener. waitForResponse folds server literals into responseText, and the
 * finally block of performAction always puts state back to 0 and rethrows any pending error.
 */
package QualaRex;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class ImapFolder extends ProtocolClient {

	private String aclIdentifier = "";
	private String aclRights = "";
	/**
	 * Action code of the command now running, or 0 when none is running. sendTagged,
	 * waitForResponse, storeBodyPart and parseFetchBody all branch on it. The value 52 marks an
	 * IDLE that is still waiting for its tagged reply.
	 */
	private int state = 0;
	/**
	 * Sub-step of the current action: 29 while a search sends one FETCH per found id, and 30 while
	 * runSortSearch waits for a SORT reply. sendTagged routes untagged lines differently in each
	 * case. performAction resets it to 0 before and after each action.
	 */
	private int subState = 0;
	private String rawCommand = "";
	private String mailboxName = "Inbox";
	private String flags = "";
	private String contentEncoding = "";
	private String charset = "";
	private String contentType = "";
	private int messageCount = 0;
	private String envelopeDate = "";
	private String internalDate = "";
	private String flagList = "";
	private String fromAddress = "";
	/**
	 * The value -1 means no limit. storeHeader compares it with headers.size(), so a limit of 0
	 * keeps no headers, while the listener still hears about each one.
	 */
	private int headerLimit = -1;
	/**
	 * True when the last named header was over the limit, so that its continuation lines are
	 * dropped along with it.
	 */
	private boolean headerDropped = false;
	private Vector headers = (new Vector());
	private String uid = "";
	private String inReplyTo = "";
	private String messageId = "";
	private String replyTo = "";
	private String sender = "";
	private String messageSet = "";
	private String gmailMessageId = "";
	private String gmailThreadId = "";
	private String gmailLabels = "";
	/**
	 * RFC822.SIZE and the single-part body size always set this field and messageSizeLong
	 * together. getSize reads this field, and the MessageSizeLong property reads or overwrites
	 * only the other one.
	 */
	private long messageSize = 0L;
	private long messageSizeLong = 0L;
	private String subject = "";
	/**
	 * Raw body bytes of the last fetched body or part, or of the text set for APPEND.
	 * parseFetchItems and parseFetchBody replace it with a fresh builder, so bodies from different
	 * fetches never mix.
	 */
	private ByteArrayBuilder bodyBuffer = (new ByteArrayBuilder());
	/**
	 * Charset that getBodyText uses to decode bodyBuffer. An empty value falls back to
	 * charsetConfig. parseFetchBody fills it from the message or part charset, and every setter of
	 * the body clears it.
	 */
	private String bodyCharset = "";
	private String renameTo = "";
	private String partId = "";
	private String password = "";
	private int recentCount = 0;
	private String mimePartHeaders = "";
	private String searchCriteria = "";
	private String sortCriteria = "";
	/**
	 * Item list for each FETCH issued after a search, and the base for buildFetchItems in
	 * fetchMessageInfo. The FetchOption property reads and replaces it. parseMessageResponse also
	 * checks it for "BODY" to decide which untagged lines to ignore.
	 */
	private String fetchItems = "(FLAGS INTERNALDATE RFC822.SIZE ENVELOPE BODYSTRUCTURE)";
	private boolean idleEnabled = false;
	private boolean uidMode = false;
	private boolean peekMode = false;
	private String user = "";
	/**
	 * Raw untagged SEARCH or SORT line kept by sendTagged. Action 9 first sets it to "", so a
	 * search that gets no untagged reply leaves it empty and simpleSearch then returns "".
	 */
	private String lastSearchResponse = null;
	/**
	 * Set after a SELECT or EXAMINE gets its tagged OK, because sendWithArg throws before this is
	 * reached on any other reply. It is cleared when a new connection starts. checkMailboxSelected
	 * refuses most message actions while it is false.
	 */
	private boolean mailboxSelected = false;
	private boolean overwrite = false;
	/**
	 * rangeStart and rangeEnd are 1-based byte positions for partial fetches, with 0 meaning "not
	 * set". Actions 21 and 22 turn them into a zero-based <offset.length> suffix.
	 */
	private long rangeStart = 0L;
	private long rangeEnd = 0L;
	private boolean ignoreEmptyHeaders = false;
	private boolean parsePartHeaders = false;
	private boolean autoDecodeHeaders = true;
	private boolean alwaysReturnUids = false;
	private String uidValidity = "";
	/**
	 * When true, a search only lists the matching ids as MessageInfo entries and sends no FETCH
	 * for them. The FetchAfterSearch property exposes the opposite value.
	 */
	private boolean simpleSearchMode = false;
	private String authzid = "";
	private boolean reserved = false;
	private String partTransferEncoding = "";
	private String partCharset = "";
	/**
	 * Number used as the IMAP tag. sendTagged increments it before every command, so tags run "1",
	 * "2", "3" and so on. sendCommandLine matches replies against the latest value.
	 */
	private int tagCounter = 0;
	private ImapListener listener = null;
	/**
	 * partLimit, infoLimit and mailboxLimit cap how many entries the vectors keep: -1 keeps all, 0
	 * keeps none, and n keeps the first n. The listener is told about every entry either way.
	 */
	private int partLimit = -1;
	private int infoLimit = -1;
	private int mailboxLimit = -1;
	private Vector addresses = new Vector();

	private Vector bodyParts = new Vector();
	private Vector messageInfos = new Vector();
	private Vector mailboxes = new Vector();
	private boolean utf7MailboxNames = true;
	/**
	 * Codec switched to UTF-7 mode in the constructor. encodeMailbox and decodeMailbox use it for
	 * mailbox names, and decodeContent reuses it in decode mode for transfer encodings other than
	 * base64.
	 */
	private Base64Encoder utf7Codec = new Base64Encoder(null, new Object());
	private String appendDateTime = "";
	private boolean useAttachmentNameParam = true;
	/**
	 * When storeOperation is empty, buildStoreItems sends FLAGS with flagList. Otherwise it sends
	 * this item name with storeValue in parentheses.
	 */
	protected String storeOperation = "";
	protected String storeValue = "";
	private boolean includeHeaders = false;

	/**
	 * If the owner implements ImapListener it becomes the listener; otherwise no events are
	 * raised. The CRLF delimiter makes each waitForResponse call return one server line. The
	 * buffer size and default port 143 are applied inside a try, and a CodedException2 from either
	 * setter is ignored, so construction always succeeds.
	 */
	public ImapFolder(Object owner, Object context) {
		super(owner, context);
		if (owner instanceof ImapListener) {
			this.listener = (ImapListener) owner;
		}

		this.setDelimiter(CRLF_BYTES);
		this.utf7Codec.setUtf7Mode(true);

		try {
			this.setInBufferSize(262144);
			this.setRemotePort(143);
		} catch (CodedException2 ignored) {
			;
		}

		this.modeFlag = 143;
	}

	/**
	 * Keeps listener in step with the owner. An owner that is not an ImapListener leaves the
	 * previous listener in place rather than clearing it.
	 */
	@Override
	public void setOwner(Object target) {
		if (target instanceof ImapListener) {
			this.listener = (ImapListener) target;
		}

		super.setOwner(target);
	}

	/**
	 * Mechanism 6, which the connect step answers with AUTHENTICATE GSSAPI, is rejected with error
	 * 702. Any other value goes to setTimeout. The AuthMechanism property reads it back through
	 * getTimeout, and the connect step picks the login exchange from the timeout field.
	 */
	public void setAuthMechanism(int mechanism) throws CodedException2 {
		if (mechanism == 6) {
			throw new CodedException2(702, "This functionality is not available in the Java edition.");
		} else {
			super.setTimeout(mechanism);
		}
	}

	/**
	 * Encoding 0 clears the charset spec and 1 sets ISO-2022-JP. Any other value only reaches
	 * setCharsetMode and leaves the spec as it was.
	 */
	public void setCharsetEncoding(int encoding) {
		super.setCharsetMode(encoding);
		if (encoding == 0) {
			this.charsetConfig.setCharsetSpec((String) null);
		} else if (encoding == 1) {
			this.charsetConfig.setCharsetSpec("ISO-2022-JP");
		}

	}

	@Override
	protected String accessProperty(ConfigEntry property) throws CodedException2 {
		if (property.matchesName("AlwaysReturnUIDs")) {
			if (property.isValueless()) {
				return "" + this.alwaysReturnUids;
			}

			this.alwaysReturnUids = property.getBoolean();
		} else if (property.matchesName("PrivateSimpleSearch")) {
			if (property.isValueless()) {
				// A read of this property sends a SEARCH with the current searchCriteria and
				// returns the matching ids, for example "2 5 9".
				return this.simpleSearch();
			}
		} else if (property.matchesName("FetchOption")) {
			if (property.isValueless()) {
				return this.fetchItems;
			}

			this.fetchItems = property.getValue();
		} else if (property.matchesName("EnableIMAPIDLE")) {
			if (property.isValueless()) {
				return "" + this.idleEnabled;
			}

			this.idleEnabled = property.getBoolean();
		} else if (property.matchesName("MessagePartLimit")) {
			if (property.isValueless()) {
				return "" + this.partLimit;
			}

			this.partLimit = property.getInt();
		} else if (property.matchesName("MessageInfoLimit")) {
			if (property.isValueless()) {
				return "" + this.infoLimit;
			}

			this.infoLimit = property.getInt();
		} else if (property.matchesName("MailboxLimit")) {
			if (property.isValueless()) {
				return "" + this.mailboxLimit;
			}

			this.mailboxLimit = property.getInt();
		} else if (property.matchesName("HeaderLimit")) {
			if (property.isValueless()) {
				return "" + this.headerLimit;
			}

			this.headerLimit = property.getInt();
		} else if (property.matchesName("IgnoreEmptyHeaderFields")) {
			if (property.isValueless()) {
				return "" + this.ignoreEmptyHeaders;
			}

			this.ignoreEmptyHeaders = property.getBoolean();
		} else if (property.matchesName("AuthorizationIdentity")) {
			if (property.isValueless()) {
				return "" + this.authzid;
			}

			this.authzid = property.getValue();
		} else if (property.matchesName("AutoDecodeHeaders")) {
			if (property.isValueless()) {
				return "" + this.isAutoDecodeHeaders();
			}

			this.setAutoDecodeHeaders(property.getBoolean());
		} else if (property.matchesName("FetchAfterSearch")) {
			if (property.isValueless()) {
				// The stored flag has the opposite meaning, so FetchAfterSearch=true sets
				// simpleSearchMode to false, and the value read back is inverted again.
				return "" + !this.simpleSearchMode;
			}

			this.simpleSearchMode = !property.getBoolean();
		} else if (property.matchesName("MessageSizeLong")) {
			if (property.isValueless()) {
				return "" + this.messageSizeLong;
			}

			this.messageSizeLong = property.getLong();
		} else if (property.matchesName("FetchMessageMIMEPartHeaders")) {
			if (property.isValueless()) {
				return "";
			}

			// Action 51 reaches parsePartStructure, which sets mimePartHeaders, so the write
			// returns the header text just fetched.
			this.fetchPartHeaders(property.getRawValue());
			return this.mimePartHeaders;
		} else if (property.matchesName("UTF7MailboxNames")) {
			if (property.isValueless()) {
				return "" + this.utf7MailboxNames;
			}

			this.utf7MailboxNames = property.getBoolean();
		} else if (property.matchesName("AppendToMailboxDateTime")) {
			if (property.isValueless()) {
				return this.appendDateTime;
			}

			this.appendDateTime = property.getValue();
		} else if (property.matchesName("UseAttachmentNameParam")) {
			if (property.isValueless()) {
				return "" + this.useAttachmentNameParam;
			}

			this.useAttachmentNameParam = property.getBoolean();
		} else if (property.matchesName("AuthMechanism")) {
			if (property.isValueless()) {
				return "" + this.getTimeout();
			}

			this.setAuthMechanism(property.getInt());
		} else {
			if (!property.matchesName("IncludeHeaders")) {
				return super.accessProperty(property);
			}

			if (property.isValueless()) {
				return "" + this.includeHeaders;
			}

			this.includeHeaders = property.getBoolean();
		}

		return "";
	}

	/**
	 * Every public action method maps to one action code in the performAction switch. For example,
	 * append is 10, which sends APPEND with the current headers and body to mailboxName.
	 */
	public void append() throws CodedException2 {
		this.startAction(10);
	}

	public void check() throws CodedException2 {
		this.startAction(12);
	}

	public void close() throws CodedException2 {
		this.startAction(14);
	}

	public void connect() throws CodedException2 {
		this.startAction(2);
	}

	public void copyMessages() throws CodedException2 {
		this.startAction(11);
	}

	public void createMailbox() throws CodedException2 {
		this.startAction(6);
	}

	public void deleteMailbox() throws CodedException2 {
		this.startAction(7);
	}

	public void deleteMessages() throws CodedException2 {
		this.startAction(27);
	}

	/**
	 * The identifier goes into a field before the action starts, because performAction builds the
	 * DELETEACL and SETACL commands from fields, not from parameters.
	 */
	public void deleteAcl(String identifier) throws CodedException2 {
		this.aclIdentifier = identifier;
		this.startAction(32);
	}

	public void getAcl() throws CodedException2 {
		this.startAction(31);
	}

	public void setAcl(String identifier, String rights) throws CodedException2 {
		this.aclIdentifier = identifier;
		this.aclRights = rights;
		this.startAction(33);
	}

	// Runs a search without fetching and returns the ids listed after "* SEARCH"
	private String simpleSearch() throws CodedException2 {
		// Setting the flag first makes action 9 list the ids without fetching them. The finally
		// block clears it again even when the search throws.
		this.simpleSearchMode = true;

		String result;
		try {
			this.search(this.searchCriteria);
			// The ids are whatever follows the second space. For "* SEARCH 2 5 9" the spaces are
			// at 1 and 8, so the result is "2 5 9". A bare "* SEARCH" has no second space and
			// gives "".
			int firstSpace = this.lastSearchResponse.indexOf(" ");
			if (firstSpace == -1) {
				return "";
			}

			int secondSpace = this.lastSearchResponse.indexOf(" ", firstSpace + 1);
			if (secondSpace == -1) {
				return "";
			}

			result = this.lastSearchResponse.substring(secondSpace + 1);
		} finally {
			this.simpleSearchMode = false;
		}

		return result;
	}

	public void logout() throws CodedException2 {
		this.startAction(3);
	}

	public void examine() throws CodedException2 {
		this.startAction(5);
	}

	public void expunge() throws CodedException2 {
		this.startAction(13);
	}

	public void fetchHeaders() throws CodedException2 {
		this.startAction(20);
	}

	public void fetchMessageInfo() throws CodedException2 {
		// Both charsets are cleared so that parseFetchBody cannot pick up a charset left over from
		// an earlier message or part.
		this.charset = "";
		this.partCharset = "";
		this.startAction(19);
	}

	public void fetchPart(String part) throws CodedException2 {
		// An existing output file is only replaced when overwrite is true; otherwise the call
		// fails with 318 before anything is sent.
		if (!this.overwrite && this.outputFileName.length() > 0 && (new File(this.outputFileName)).exists()) {
			throw new CodedException2(318, "LocalFile already exists and Overwrite is False.");
		} else {
			this.setPartId(part);
			// With parsePartHeaders on, action 50 first fetches BODY[part.MIME], where
			// parseMimeHeaders records the part's transfer encoding and charset. storeBodyPart and
			// parseFetchBody then use these for the body.
			if (this.parsePartHeaders) {
				this.partTransferEncoding = "";
				this.partCharset = "";
				this.startAction(50);
			}

			try {
				// When the part's MIME header must be kept with the body, the file is opened at
				// offset 0 here and action 51 writes the header lines before action 22 streams the
				// body. A failure to open is reported through onError instead of stopping the
				// fetch.
				if (this.hasOutput() && this.includeHeaders) {
					try {
						if (this.outputFileName.length() != 0) {
							this.openOutputFile(0L);
						}
					} catch (CodedException2 e) {
						this.setException((Exception) e);
						this.onError(e.getErrorCode(), e.getMessage());
					}

					// performAction is called directly because action 51 builds its item from the
					// part argument, while runAction would pass "".
					this.performAction(51, part);
				}

				this.startAction(22);
			} finally {
				// The outputs are closed in every case, including when the header or body fetch
				// throws.
				this.closeOutputs();
			}

		}
	}

	public void fetchMessageText() throws CodedException2 {
		if (!this.overwrite && this.outputFileName.length() > 0 && (new File(this.outputFileName)).exists()) {
			throw new CodedException2(318, "LocalFile already exists and Overwrite is False.");
		} else {
			try {
				if (this.hasOutput() && this.includeHeaders) {
					try {
						if (this.outputFileName.length() != 0) {
							this.openOutputFile(0L);
						}
					} catch (CodedException2 e) {
						this.setException((Exception) e);
						this.onError(e.getErrorCode(), e.getMessage());
					}

					// Action 20 fetches the message header. parseFetchResponse passes it to
					// parseHeaders, which writes it to the open output because includeHeaders is
					// set. Action 21 then appends the text.
					this.startAction(20);
				}

				this.startAction(21);
			} finally {
				this.closeOutputs();
			}

		}
	}

	public void listMailboxes() throws CodedException2 {
		this.startAction(15);
	}

	public void listSubscribed() throws CodedException2 {
		this.startAction(16);
	}

	public String toUtf7(String text) throws CodedException2 {
		// This conversion does not depend on utf7MailboxNames, unlike encodeMailbox.
		return ModifiedUtf7.encode(text);
	}

	public void moveMessages() throws CodedException2 {
		this.startAction(26);
	}

	public void noop() throws CodedException2 {
		this.startAction(1);
	}

	public void renameMailbox(String newName) throws CodedException2 {
		this.renameTo = newName;
		this.startAction(8);
	}

	public void setFlags() throws CodedException2 {
		this.startAction(23);
	}

	public void search(String criteria) throws CodedException2 {
		// A null value is stored as "", and action 9 reads the field, not the argument.
		this.searchCriteria = criteria != null ? criteria : "";
		this.startAction(9);
	}

	public void select() throws CodedException2 {
		this.startAction(4);
	}

	public void addFlags(String flagValues) throws CodedException2 {
		this.flagList = flagValues;
		this.startAction(24);
	}

	public void removeFlags() throws CodedException2 {
		this.startAction(25);
	}

	public void subscribe() throws CodedException2 {
		this.startAction(17);
	}

	public void unsubscribe() throws CodedException2 {
		this.startAction(18);
	}

	public void downloadTo(OutputStream stream) throws CodedException2 {
		// When a stream is set, the file name is cleared so that a fetch writes to the stream and
		// does not open a file.
		this.setOutputStream(stream);
		if (this.outputStream != null) {
			this.outputFileName = "";
		}

	}

	public void fetchPartHeaders(String part) throws CodedException2 {
		this.performAction(51, part);
	}

	public boolean isPeek() {
		return this.peekMode;
	}

	public void setPeek(boolean peek) throws CodedException2 {
		this.peekMode = peek;
	}

	public void setRangeStart(long start) throws CodedException2 {
		this.rangeStart = start;
	}

	public long getRangeStart() {
		return this.rangeStart;
	}

	public void setRangeEnd(long end) throws CodedException2 {
		this.rangeEnd = end;
	}

	public long getRangeEnd() {
		return this.rangeEnd;
	}

	public void sendCommand(String command) throws CodedException2 {
		this.rawCommand = command != null ? command : "";
		// Only with EnableIMAPIDLE on does the word IDLE (in any case) become action 52, which
		// keeps the session idling until the next action sends DONE. Any other text is sent as
		// given, with a tag added, as action 28.
		if (this.idleEnabled && this.rawCommand.equalsIgnoreCase("IDLE")) {
			this.startAction(52);
		} else {
			this.startAction(28);
		}

	}

	public String getMailboxName() {
		return this.mailboxName;
	}

	public void setMailboxName(String name) throws CodedException2 {
		this.mailboxName = name != null ? name : "";
	}

	public String getFlags() {
		return this.flags;
	}

	public Vector getAddresses() {
		return this.addresses;
	}

	public Vector getMessageInfos() {
		return this.messageInfos;
	}

	public int getMessageInfoCount() {
		return this.messageInfos.size();
	}

	public Vector getBodyParts() {
		return this.bodyParts;
	}

	public int getBodyPartCount() {
		return this.bodyParts.size();
	}

	public Vector getMailboxes() {
		return this.mailboxes;
	}

	public int getMailboxCount() {
		return this.mailboxes.size();
	}

	public int getPort() {
		return this.getRemotePort();
	}

	public void setPort(int port) throws CodedException2 {
		this.setRemotePort(port);
	}

	public String getHost() {
		return this.getRemoteHost();
	}

	public void setHost(String host) throws CodedException2 {
		this.setRemoteHost(host);
	}

	public String getContentEncoding() {
		return this.contentEncoding;
	}

	public String getContentType() {
		return this.contentType;
	}

	public int getMessageCount() {
		return this.messageCount;
	}

	public String getEnvelopeDate() {
		return this.envelopeDate;
	}

	public String getInternalDate() {
		return this.internalDate;
	}

	public String getFlagList() {
		return this.flagList;
	}

	public void setFlagList(String flagValues) throws CodedException2 {
		this.flagList = flagValues != null ? flagValues : "";
	}

	public String getFrom() {
		return this.fromAddress;
	}

	public Vector getHeaders() {
		return this.headers;
	}

	public void addRawHeader(String header) {
		// HeaderParser2 parses the raw header text into the same headers vector that fetches fill
		// and that APPEND sends.
		HeaderParser2.parseInto(this.headers, header);
	}

	public String getHeaderText() {
		return this.buildHeaderText(false);
	}

	public String getUid() {
		return this.uid;
	}

	public String getInReplyTo() {
		return this.inReplyTo;
	}

	public String getMessageId() {
		return this.messageId;
	}

	public String getReplyTo() {
		return this.replyTo;
	}

	public String getSender() {
		return this.sender;
	}

	public String getMessageSet() {
		return this.messageSet;
	}

	public void setMessageSet(String set) throws CodedException2 {
		this.messageSet = set != null ? set : "";
	}

	public long getSize() {
		return this.messageSize;
	}

	public String getSubject() {
		return this.subject;
	}

	public String getBodyText() {
		// The bytes are decoded with bodyCharset when a fetch set one, and with charsetConfig
		// otherwise, so text stored by setBodyText decodes with the same settings that encoded it.
		return this.bodyCharset.length() > 0 ? StringCodec2.decode(this.bodyBuffer.toByteArray(), this.bodyCharset)
				: this.charsetConfig.decodeBytes(this.bodyBuffer.toByteArray());
	}

	public void setBodyText(String text) throws CodedException2 {
		String value = text != null ? text : "";
		// The bodyCharset is cleared because these bytes now follow charsetConfig, not any fetched
		// charset.
		this.bodyBuffer.setBytes(this.charsetConfig.encodeString(value));
		this.bodyCharset = "";
	}

	public void setParsePartHeaders(boolean parse) {
		this.parsePartHeaders = parse;
	}

	public boolean isParsePartHeaders() {
		return this.parsePartHeaders;
	}

	public void setAutoDecodeHeaders(boolean decode) {
		this.autoDecodeHeaders = decode;
	}

	public boolean isAutoDecodeHeaders() {
		return this.autoDecodeHeaders;
	}

	public boolean isOverwrite() {
		return this.overwrite;
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	public void setPartId(String part) throws CodedException2 {
		this.partId = part != null ? part : "";
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) throws CodedException2 {
		this.password = password != null ? password : "";
	}

	public int getRecentCount() {
		return this.recentCount;
	}

	public String getSortCriteria() {
		return this.sortCriteria;
	}

	public void setSortCriteria(String criteria) throws CodedException2 {
		if (criteria == null) {
			criteria = "";
		}

		// strip enclosing parentheses
		while (criteria.startsWith("(")) {
			int end = criteria.length();
			if (criteria.charAt(end - 1) == 41) {
				--end;
			}

			criteria = criteria.substring(1, end);
		}

		this.sortCriteria = criteria;
	}

	public boolean isUidMode() {
		return this.uidMode;
	}

	public String getUidValidity() {
		return this.uidValidity;
	}

	public void setUidMode(boolean uidMode) throws CodedException2 {
		this.uidMode = uidMode;
	}

	public String getUser() {
		return this.user;
	}

	public void setUser(String user) throws CodedException2 {
		this.user = user != null ? user : "";
	}

	@Override
	protected String decodeText(byte[] data, int offset, int length) {
		// Literal chunks and percent escapes are decoded with the primary charset of
		// charsetConfig.
		return this.charsetConfig.decodeWithPrimary(data, offset, length);
	}

	protected int getInitialBufferSize() {
		return 0;
	}

	protected String normalizeSearch(String criteria) {
		// Action 9 passes plain SEARCH criteria through this method and sends them as returned.
		// SORT criteria skip it.
		return criteria;
	}

	@Override
	void waitForResponse() throws CodedException2 {
		// For body fetches (21 and 22), parseFetchBody reads the literal one line at a time
		// itself, so the literal handling below is skipped.
		if (this.state != 21 && this.state != 22) {
			StringBuffer response = (new StringBuffer());

			while (true) {
				super.waitForResponse();
				response.append(this.responseText);
				// The first line that does not end in "}" ends the response. responseText then
				// holds every line read, with literal contents in place, such as "* 1 FETCH
				// (BODY[HEADER] {5}\r\nHello)".
				if (!this.responseText.endsWith("}")) {
					this.responseText = response.toString();
					return;
				}

				// a literal "{n}" follows: read exactly n more characters into the response
				int start = this.responseText.lastIndexOf("{") + 1;
				int literalLength = Integer.parseInt(this.responseText.substring(start, this.responseText.length() - 1));
				response.append("\r\n");
				// total tells the progress tracker how large the transfer is, e.g. 1024 for
				// "{1024}".
				this.buffers[1].total = literalLength;
				if (literalLength > 0) {
					if (this.state != 19) {
						this.notifyStart(1);
					}

					// An empty delimiter stops the connection from splitting the literal at CRLF,
					// so the bytes arrive as they were sent.
					this.setDelimiter(EMPTY_BYTES);

					// The literal is counted in bytes: count is taken from the raw buffer before
					// decoding. A processEvents call that delivers nothing just repeats the loop.
					synchronized (this.lock) {
						int received = 0;

						while (received < literalLength) {
							int remaining = literalLength - received;
							// The read limit stops processEvents from reading past the literal, so
							// bytes that belong to the next response stay unread.
							this.setSingleLineMode(false);
							this.transport.setReadLimit(remaining);
							this.setFlushOnWrite(true);
							this.processEvents();
							if (this.buffer.length() > 0) {
								int count = Math.min(remaining, this.buffer.length());
								received += count;
								String chunk = this.decodeText(this.buffer.toByteArray(), 0, count);
								this.buffer.delete(0, count);
								// Progress events are suppressed during message-info fetches
								// (state 19), where literals only carry structure data.
								if (this.state != 19) {
									this.notifyProgress(1, received, chunk);
								}

								response.append(chunk);
							}
						}

						this.setSingleLineMode(true);
						this.setFlushOnWrite(false);
					}

					if (this.state != 19) {
						this.notifyStop(1);
					}

					// The read limit is lifted and the CRLF delimiter restored, so the next
					// waitForResponse reads the line that continues the response, often just ")".
					this.transport.setReadLimit(0);
					this.setDelimiter(CRLF_BYTES);
				}
			}
		} else {
			super.waitForResponse();
		}
	}

	/**
	 * Any parse failure, including null or "abc", gives 0, so a malformed EXISTS or RECENT count
	 * becomes 0 and no exception is raised.
	 */
	static int parseIntOrZero(String text) {
		try {
			return Integer.parseInt(text);
		} catch (Exception e) {
			return 0;
		}
	}

	static long parseLongOrZero(String text) {
		try {
			return Long.parseLong(text);
		} catch (Exception e) {
			return 0L;
		}
	}

	private String findParameter(String parameters, String name) {
		// The parameters are read as key/value token pairs, and keys are compared
		// case-insensitively. The first matching value is decoded with decodeHeaderText. No match,
		// or a key with no value after it, gives "".
		TokenReader reader = new TokenReader(parameters, true);

		while (true) {
			if (reader.hasMore()) {
				String key = reader.next();
				if (reader.hasMore()) {
					String value = reader.next();
					if (!key.equalsIgnoreCase(name)) {
						continue;
					}

					return this.decodeHeaderText(value);
				}

				return "";
			}

			return "";
		}
	}

	// Skips the nested parts of a multipart structure and returns the subtype that follows them
	private String findMultipartSubtype(String structure) {
		// Items that begin with "(" are the child parts. The first item that does not is the
		// subtype, which is unquoted into the result. For ("TEXT" ...)("IMAGE" ...) "MIXED" the
		// result is MIXED. An empty structure gives "".
		String token = null;
		StringBuffer subtype = (new StringBuffer());

		TokenReader reader;
		for (reader = new TokenReader(structure, true); reader.hasMore()
				&& (token == null || token.startsWith("(")); token = reader.nextItem(false)) {
			;
		}

		if (token != null) {
			TokenReader.unquote(token, 0, subtype);
		}

		return subtype.toString();
	}

	private void parseStatusResponse() {
		// The token after "*" and the one after it decide the case. "* FLAGS (\Seen)" sets flags,
		// "* 12 EXISTS" sets messageCount to 12, and "* 2 RECENT" sets recentCount. For "* OK
		// [UIDVALIDITY 42] ..." the text between the keyword and "]" is trimmed to "42".
		TokenReader reader = new TokenReader(this.responseText);
		reader.next();
		String first = reader.next();
		String second = reader.next();
		if (first.equalsIgnoreCase("FLAGS")) {
			this.flags = second;
		} else if (second.equalsIgnoreCase("EXISTS")) {
			this.messageCount = parseIntOrZero(first);
		} else if (second.equalsIgnoreCase("RECENT")) {
			this.recentCount = parseIntOrZero(first);
		} else if (first.equalsIgnoreCase("OK")) {
			// The keyword is searched for in a lower-cased copy, but the value is cut from the
			// original text at the same positions, which have the same length.
			int start = this.responseText.toLowerCase().indexOf("uidvalidity");
			if (start == -1) {
				return;
			}

			start += "uidvalidity".length();
			int end = this.responseText.indexOf("]", start);
			if (end == -1) {
				return;
			}

			this.uidValidity = this.responseText.substring(start, end).trim();
		}

	}

	private void parseListResponse() throws CodedException2 {
		// Lines that isStatusLine recognises (EXISTS, RECENT, EXPUNGE) are skipped here after
		// their counts are updated. For "* LIST (\HasNoChildren) "/" Work" the flags are
		// (\HasNoChildren), the delimiter is "/", and the name is decoded from UTF-7 when that is
		// on.
		if (!this.isStatusLine()) {
			TokenReader reader = new TokenReader(this.responseText);
			reader.next();
			reader.next();
			String mailboxFlags = reader.next();
			String delimiter = reader.next();
			String name = this.decodeMailbox(reader.next());
			this.addMailbox(name, delimiter, mailboxFlags);
		}
	}

	private MailAddress parseAddress(String address) {
		// An address group holds a name, an item that is skipped, the mailbox and the host. The
		// email is built as mailbox@host, so a NIL host gives text such as "user@NIL".
		TokenReader reader = new TokenReader(address, true);
		String name = this.decodeHeaderText(reader.next());
		reader.next();
		String mailbox = reader.next();
		String host = reader.next();
		String email = mailbox + "@" + host;
		return new MailAddress(name, email, "", 0);
	}

	private String parseAddressList(String list) {
		// Each address group is formatted and the results are joined with ", ". NIL, empty or "()"
		// gives "". The loop ends when nextItem returns "".
		String value = this.nilToEmpty(list);
		if (value.length() > 0 && !value.equals("()")) {
			TokenReader reader = new TokenReader(value, true);
			String address = reader.nextItem(false);
			StringBuffer result = new StringBuffer(this.parseAddress(address).format());

			while ((address = reader.nextItem(false)).length() > 0) {
				result.append(", ").append(this.parseAddress(address).format());
			}

			return result.toString();
		} else {
			return "";
		}
	}

	private Vector parseAddressVector(String list) {
		// Gives the same addresses as parseAddressList but as MailAddress objects, so that
		// parseEnvelope can set their kind. An empty vector comes back for NIL or "()".
		Vector result = new Vector();
		String value = this.nilToEmpty(list);
		if (value.length() > 0 && !value.equals("()")) {
			TokenReader reader = new TokenReader(value, true);
			result.addElement(this.parseAddress(reader.nextItem(false)));

			String address;
			while ((address = reader.nextItem(false)).length() > 0) {
				result.addElement(this.parseAddress(address));
			}

			return result;
		} else {
			return result;
		}
	}

	private void parseEnvelope(String envelope) {
		// Envelope fields are read in their fixed order: date, subject, from, sender, reply-to,
		// to, cc, bcc, in-reply-to, message-id. From, sender and reply-to become formatted
		// strings. To, cc and bcc addresses are added to addresses with kinds 0, 1 and 2.
		// parseFetchItems replaces addresses for each message, so each message starts with an
		// empty list.
		TokenReader reader = new TokenReader(envelope, true);
		this.envelopeDate = this.nilToEmpty(reader.next());
		this.subject = this.decodeHeaderText(reader.next());
		this.fromAddress = this.parseAddressList(reader.nextItem(false));
		this.sender = this.parseAddressList(reader.nextItem(false));
		this.replyTo = this.parseAddressList(reader.nextItem(false));
		Vector list = this.parseAddressVector(reader.nextItem(false));

		MailAddress recipient;
		int index;
		for (index = 0; index < list.size(); ++index) {
			recipient = (MailAddress) list.elementAt(index);
			recipient.setKind(0);
			this.addresses.add(recipient);
		}

		list = this.parseAddressVector(reader.nextItem(false));

		for (index = 0; index < list.size(); ++index) {
			recipient = (MailAddress) list.elementAt(index);
			recipient.setKind(1);
			this.addresses.add(recipient);
		}

		list = this.parseAddressVector(reader.nextItem(false));

		for (index = 0; index < list.size(); ++index) {
			recipient = (MailAddress) list.elementAt(index);
			recipient.setKind(2);
			this.addresses.add(recipient);
		}

		this.inReplyTo = this.nilToEmpty(reader.next());
		this.messageId = this.nilToEmpty(reader.next());
	}

	private boolean isStatusLine() {
		return this.isUntaggedResponse("");
	}

	private boolean isUntaggedResponse(String keywords) {
		// The second token is taken as a number and the third as the keyword. EXISTS and RECENT
		// also update their counters. Any other keyword counts only if it appears in keywords, as
		// a substring match. isStatusLine passes "", so only EXISTS, RECENT and EXPUNGE match.
		TokenReader reader = new TokenReader(this.responseText);
		reader.next();
		String number = reader.next();
		String keyword = reader.next();
		if (keyword.equalsIgnoreCase("EXISTS")) {
			this.messageCount = parseIntOrZero(number);
			return true;
		} else if (keyword.equalsIgnoreCase("RECENT")) {
			this.recentCount = parseIntOrZero(number);
			return true;
		} else if (keyword.equalsIgnoreCase("EXPUNGE")) {
			return true;
		} else {
			return !StringCodec2.isEmpty(keywords) && keywords.indexOf(keyword) >= 0;
		}
	}

	private void parseBodyStructure(String structure) {
		// Each message clears bodyParts. If the first item is a parenthesised group, the message
		// is multipart: contentType becomes multipart/<subtype>, and the children are numbered
		// "1", "2", and so on. Otherwise the single part's type, CHARSET parameter, encoding and
		// size are read, skipping the id and description fields. No MessagePart entry is added in
		// that case.
		TokenReader reader = new TokenReader(structure, true);
		this.bodyParts.clear();
		String token = reader.nextItem(false);
		if (token.startsWith("(")) {
			String subtype = this.findMultipartSubtype(structure);
			this.contentType = "multipart/" + subtype;

			int index;
			for (index = 1; token.startsWith("("); token = reader.nextItem(false)) {
				this.parseBodyPart(token, "" + index++, subtype);
			}

		} else {
			String subtype = reader.next();
			this.contentType = token + "/" + subtype;
			String parameters = reader.next();
			this.charset = this.findParameter(parameters, "CHARSET");
			reader.next();
			reader.next();
			this.contentEncoding = reader.next();
			// A single-part body size overwrites messageSize. If BODYSTRUCTURE follows RFC822.SIZE
			// in the reply, the body size is what ends up in the MessageInfo.
			this.messageSize = this.messageSizeLong = parseLongOrZero(reader.next());
		}
	}

	private void parseBodyPart(String structure, String partNumber, String parentSubtype) {
		// Nested multipart children get dotted numbers: under part "2" they become "2.1", "2.2",
		// and so on. The recursion passes each child's own multipart subtype as parentSubtype.
		TokenReader reader = new TokenReader(structure, true);
		String token = reader.nextItem(false);
		if (token.startsWith("(")) {
			String subtype = this.findMultipartSubtype(structure);

			int index;
			for (index = 1; token.startsWith("("); token = reader.nextItem(false)) {
				String prefix = partNumber.length() != 0 ? partNumber + "." : partNumber;
				this.parseBodyPart(token, prefix + index++, subtype);
			}

		} else {
			String mimeType = token.toLowerCase() + '/' + reader.next().toLowerCase();
			String parameters = reader.next();
			String contentId = this.nilToEmpty(reader.next());
			reader.next();
			String encoding = reader.next();
			long size = parseLongOrZero(reader.next());
			String disposition = "";
			// A message/rfc822 part carries an envelope, a nested body and a line count after the
			// usual fields, and then optional extension data before the disposition. The part
			// itself is recorded first and its nested body second.
			if (mimeType.equalsIgnoreCase("message/rfc822")) {
				reader.next();
				String nested = reader.nextItem(false);
				reader.next();
				if (reader.hasMore()) {
					reader.next();
				}

				if (reader.hasMore()) {
					disposition = this.nilToEmpty(reader.next());
				}

				this.addBodyPart(partNumber, size, mimeType, "", encoding, parameters, parentSubtype, contentId, disposition);
				if (nested.length() == 0) {
					return;
				}

				// A nested body that is a single part gets number partNumber.1, so attached
				// message "2" holding plain text yields part "2.1". A nested multipart keeps "2",
				// and its children become "2.1", "2.2", and so on through the recursion.
				if (nested.length() > 1 && nested.charAt(1) != "(".charAt(0)) {
					partNumber = partNumber + ".1";
				}

				this.parseBodyPart(nested, partNumber, "");
			} else {
				String parameterList = "";

				try {
					// The outer parentheses are removed before the NAME lookup. Values shorter
					// than two characters throw IndexOutOfBoundsException, which is caught,
					// leaving an empty list.
					parameterList = parameters.substring(1, parameters.length() - 1);
				} catch (IndexOutOfBoundsException e) {
					;
				}

				// Text parts carry a line-count field that other single parts lack, so one extra
				// token is skipped before the optional fields and the disposition.
				if (mimeType.startsWith("text/")) {
					reader.next();
				}

				if (reader.hasMore()) {
					reader.next();
				}

				if (reader.hasMore()) {
					disposition = this.nilToEmpty(reader.next());
				}

				String fileName = this.findParameter(parameterList, "NAME");
				// The disposition is searched when the NAME parameter is off, or when NAME is
				// missing and a disposition exists. If neither FILENAME nor FILENAME* is found,
				// fileName keeps the NAME value, possibly empty.
				if (!this.useAttachmentNameParam || fileName.length() == 0 && disposition.length() > 0) {
					String dispositionName = "";
					int extended = 0;

					// look for FILENAME first, then for the RFC 2231 form FILENAME*
					while (true) {
						TokenReader dispositionReader;
						for (dispositionReader = new TokenReader(disposition, true); dispositionReader.hasMore()
								&& dispositionName.length() == 0; dispositionName = this.findParameter(
										dispositionReader.next(), "FILENAME" + (extended != 0 ? "*" : ""))) {
							;
						}

						if (dispositionName.length() > 0) {
							if (extended != 0 && this.autoDecodeHeaders) {
								dispositionName = this.decodeRfc2231(dispositionName);
							}
						} else if (extended == 0) {
							extended = 1;
							continue;
						}

						if (dispositionName.length() > 0) {
							fileName = dispositionName;
						}
						break;
					}
				}

				this.addBodyPart(partNumber, size, mimeType, fileName, encoding, parameters, parentSubtype, contentId, disposition);
			}

		}
	}

	private String decodeRfc2231(String value) {
		// The value may take the form charset'language'text. For "us-ascii''a%20b.txt" the charset
		// is us-ascii, the text is "a%20b.txt", and "%20" becomes one byte, giving "a b.txt". A
		// value without two distinct quotes is decoded whole, with an empty charset.
		if (StringCodec2.isEmpty(value)) {
			return value;
		} else {
			int firstQuote = value.indexOf("'");
			int lastQuote = value.lastIndexOf("'");
			String valueCharset = "";
			if (firstQuote != lastQuote && firstQuote != -1 && lastQuote != -1) {
				valueCharset = value.substring(0, firstQuote);
				value = value.substring(lastQuote + 1);
			}

			if (StringCodec2.isEmpty(value)) {
				return value;
			} else {
				byte[] bytes = StringCodec2.getBytes(value, this.charsetConfig.getCharsetSpec());
				ByteArrayBuilder decoded = new ByteArrayBuilder();

				for (int i = 0; i < bytes.length; ++i) {
					byte current = bytes[i];
					// A "%" is decoded only when two more bytes follow it. A trailing "%" or "%4"
					// is copied as is.
					if (current == 37 && i + 2 < bytes.length) {
						decoded.append((byte) (int) (StringCodec2.parseHex(this.charsetConfig.decodeWithPrimary(bytes, i + 1, 2))
								& 255L));
						i += 2;
					} else {
						decoded.append(current);
					}
				}

				return StringCodec2.decode(decoded.toByteArray(), valueCharset);
			}
		}
	}

	private void parseMessageResponse() throws CodedException2 {
		// Lines with a "*" that are really EXISTS, RECENT or EXPUNGE are left out. The second
		// token is the sequence number, which parseFetchItems takes as uid until a UID item
		// replaces it.
		if (!this.isStatusLine()) {
			TokenReader reader = new TokenReader(this.responseText);
			reader.next();
			String sequence = reader.next();
			reader.next();
			TokenReader items = new TokenReader(reader.nextItem(false), true);
			if (this.state != 50) {
				// When the requested items include BODY, a FETCH line without BODY is ignored.
				// Such a line is, for example, "* 4 FETCH (FLAGS (\Seen))" sent on its own, and
				// ignoring it stops it from adding an empty MessageInfo.
				if (this.fetchItems.contains("BODY") && !this.responseText.contains("BODY")) {
					return;
				}

				this.parseFetchItems(sequence, items);
			} else {
				this.parseMimeHeaders(items);
			}

		}
	}

	private void parseMimeHeaders(TokenReader items) {
		// Every item is read, but only BODY[<partId>.MIME] is examined, and only while
		// parsePartHeaders is on. Its Content-Transfer-Encoding value and the charset parameter of
		// its Content-Type are kept for the body fetch that follows.
		String name;
		while ((name = items.next()).length() > 0) {
			String value = items.nextItem(false);
			if (this.parsePartHeaders && name.equalsIgnoreCase("BODY[" + this.partId + ".MIME]")) {
				HeaderParser2 parser = new HeaderParser2(value);

				for (int i = 0; i < parser.size(); ++i) {
					String headerName = parser.getName(i);
					if (headerName.equalsIgnoreCase("Content-Transfer-Encoding")) {
						this.partTransferEncoding = parser.getValue(i);
					} else if (headerName.equalsIgnoreCase("Content-Type")) {
						Vector parameters = NameValuePair7.parse(parser.getValue(i));

						for (int j = 0; j < parameters.size(); ++j) {
							NameValuePair7 parameter = (NameValuePair7) parameters.elementAt(j);
							if (parameter.matchesName("charset")) {
								this.partCharset = parameter.getValue();
							}
						}
					}
				}
			}
		}

	}

	private void parsePartStructure() {
		// Only the first FETCH item is used. When its name starts with BODY, the trimmed header
		// text is kept in mimePartHeaders and parsed into headers. parseHeaders also writes it to
		// the output when includeHeaders is set.
		this.headers.clear();
		TokenReader reader = new TokenReader(this.responseText);
		reader.next();
		reader.next();
		reader.next();
		TokenReader items = new TokenReader(reader.nextItem(false), true);
		String name;
		if ((name = items.next()).length() > 0 && name.startsWith("BODY")) {
			this.mimePartHeaders = items.nextItem(false).trim();
			this.parseHeaders(this.mimePartHeaders);
		}

	}

	private void parseFetchItems(String sequence, TokenReader items) throws CodedException2 {
		// Every field for a single message is reset first, so values from the previous message in
		// a multi-message reply do not leak into this one. The sequence number serves as the id
		// unless a UID item follows. Exactly one MessageInfo is added for each FETCH line that
		// reaches this method.
		this.uid = sequence;
		this.subject = "";
		this.contentType = "";
		this.contentEncoding = "";
		this.inReplyTo = "";
		this.messageId = "";
		this.flagList = "";
		this.fromAddress = "";
		this.sender = "";
		this.replyTo = "";
		this.envelopeDate = "";
		this.internalDate = "";
		this.bodyBuffer = new ByteArrayBuilder();
		this.bodyCharset = "";
		this.gmailMessageId = "";
		this.gmailThreadId = "";
		this.gmailLabels = "";
		this.headers.clear();
		this.messageSize = 0L;
		this.addresses = new Vector();

		String name;
		while ((name = items.next()).length() > 0) {
			String value = items.nextItem(false);
			if (name.equalsIgnoreCase("UID")) {
				this.uid = value;
			} else if (name.equalsIgnoreCase("FLAGS")) {
				this.flagList = this.nilToEmpty(value);
			} else if (name.equalsIgnoreCase("INTERNALDATE")) {
				this.internalDate = this.nilToEmpty(value);
			} else if (name.equalsIgnoreCase("RFC822.SIZE")) {
				this.messageSize = this.messageSizeLong = parseLongOrZero(value);
			} else if (name.equalsIgnoreCase("ENVELOPE")) {
				this.parseEnvelope(value);
			} else if (!name.equalsIgnoreCase("BODY") && !name.equalsIgnoreCase("BODYSTRUCTURE")) {
				if (name.equalsIgnoreCase("X-GM-THRID")) {
					this.gmailThreadId = this.nilToEmpty(value);
				} else if (name.equalsIgnoreCase("X-GM-MSGID")) {
					this.gmailMessageId = this.nilToEmpty(value);
				} else if (name.equalsIgnoreCase("X-GM-LABELS")) {
					this.gmailLabels = this.decodeMailbox(this.nilToEmpty(value));
				}
			} else {
				this.parseBodyStructure(value);
			}
		}

		this.addMessageInfo(this.uid, this.subject, this.envelopeDate, this.fromAddress, this.flagList, this.messageSize,
				this.gmailMessageId, this.gmailThreadId, this.gmailLabels);
	}

	private void parseFetchResponse() {
		// Used for header fetches (action 20). Names are upper-cased, and any item starting with
		// BODY or RFC822 is treated as a header block. headers is cleared on each FETCH line, so
		// after a multi-message fetch it holds the last message's headers.
		if (!this.isStatusLine()) {
			this.headers.clear();
			TokenReader reader = new TokenReader(this.responseText);
			reader.next();
			reader.next();
			reader.next();
			TokenReader items = new TokenReader(reader.nextItem(false), true);

			String name;
			String value;
			while ((name = items.next().toUpperCase()).length() > 0) {
				value = items.nextItem(false);
				if (name.equals("UID")) {
					this.uid = value;
				} else if (name.startsWith("BODY") || name.startsWith("RFC822")) {
					this.parseHeaders(value.trim());
				}
			}

		}
	}

	private void parseHeaders(String text) {
		// The text is split into lines on CRLF after its line breaks are normalized. A line
		// starting with whitespace continues the last header (name ""). "Subject: hi" gives name
		// "Subject" and value " hi", with the space kept. A line with no colon is also treated as
		// a continuation.
		int progress = 0;
		if (this.includeHeaders && this.hasOutput()) {
			// Progress counts each line plus 2 for its CRLF, and 2 more for the closing blank line
			// that ends the header block in the output.
			this.buffers[1].total = text.length() + 4;
			this.notifyStart(1);
		}

		String[] lines = StringCodec2.split(StringCodec2.normalizeLineBreaks(text), "\r\n");

		for (int i = 0; i < lines.length; ++i) {
			if (this.includeHeaders && this.hasOutput()) {
				try {
					this.writeBytes(StringCodec2.getBytes(lines[i], this.charsetConfig.getCharsetSpec()), CRLF_BYTES);
				} catch (CodedException2 e) {
					this.setException((Exception) e);
					this.onError(e.getErrorCode(), e.getMessage());
				}

				progress += lines[i].length() + 2;
				this.notifyProgress(1, progress, lines[i] + "\r\n");
			}

			String name = "";
			String value = lines[i];
			if (!Character.isWhitespace(lines[i].charAt(0))) {
				int colon = lines[i].indexOf(":");
				if (colon > 0) {
					name = value.substring(0, colon);
					value = value.substring(colon + 1);
				} else if (colon == 0 && this.ignoreEmptyHeaders) {
					name = value.substring(colon + 1).trim();
					value = "";
				}
			}

			String decoded = this.decodeHeaderText(value);
			this.storeHeader(name, decoded, decoded.equals(value));
		}

		if (this.includeHeaders && this.hasOutput()) {
			try {
				this.writeBytes(EMPTY_BYTES, CRLF_BYTES);
			} catch (CodedException2 e) {
				this.setException((Exception) e);
				this.onError(e.getErrorCode(), e.getMessage());
			}

			progress += 2;
			this.notifyProgress(1, progress, "\r\n");
			this.notifyStop(1);
		}

	}

	private byte[] decodeContent(int format, String text) {
		// Format 1 is base64, decoded with StringCodec2. Every other format goes to utf7Codec in
		// decode mode with that format number, which storeBodyPart uses with 2 for
		// quoted-printable. A codec failure gives an empty array, so the line adds nothing.
		if (format == 1) {
			return StringCodec2.decodeBase64(text);
		} else {
			this.utf7Codec.setEncodeMode(false);
			this.utf7Codec.setInput(this.charsetConfig.encodeString(text));
			this.utf7Codec.setFormat(format);

			try {
				this.utf7Codec.process();
			} catch (CodedException2 e) {
				return EMPTY_BYTES;
			}

			return this.utf7Codec.getOutput();
		}
	}

	private void storeBodyPart(String line, int progress) {
		// Transfer decoding applies only with parsePartHeaders on: the message encoding for text
		// fetches (state 21), and the part's MIME encoding otherwise. Without it, lines are stored
		// as text with CRLF added back.
		byte[] bytes = null;
		boolean appendLineBreak = true;

		try {
			String encoding = "";
			if (this.parsePartHeaders) {
				if (this.state == 21) {
					encoding = this.contentEncoding;
				} else {
					encoding = this.partTransferEncoding;
				}
			}

			if (encoding != null && encoding.length() > 0) {
				if (encoding.equalsIgnoreCase("quoted-printable")) {
					bytes = this.decodeContent(2, line);
					// A quoted-printable line ending in "=" is a soft break, so no CRLF is added
					// and the next line joins it.
					appendLineBreak = !line.endsWith("=");
				} else if (encoding.equalsIgnoreCase("base64")) {
					bytes = this.decodeContent(1, line);
					// Base64 line breaks are not part of the data, so none are added back.
					appendLineBreak = false;
				} else if (!encoding.equalsIgnoreCase("7bit") && !encoding.equalsIgnoreCase("8bit")
						&& !encoding.equalsIgnoreCase("binary")) {
					// An encoding the code does not recognise raises error 317, which is reported
					// through onError; this line is then skipped, and the parts that follow are
					// still processed.
					throw new CodedException2(317, "Unknown content encoding \"" + encoding + "\".");
				}
			}
		} catch (CodedException2 e) {
			this.onError(e.getErrorCode(), e.getMessage());
			this.setException((Exception) e);
			return;
		}

		if (bytes == null) {
			bytes = this.charsetConfig.encodeString(line);
		}

		if (appendLineBreak) {
			byte[] extended = new byte[bytes.length + 2];
			System.arraycopy(bytes, 0, extended, 0, bytes.length);
			System.arraycopy(CRLF_BYTES, 0, extended, bytes.length, 2);
			bytes = extended;
			line = line + "\r\n";
		}

		// Bytes go to the file or stream when one is set; otherwise they collect in bodyBuffer for
		// getBodyText and getBodyBytes.
		if (this.hasOutput()) {
			try {
				this.writeBytes(bytes, EMPTY_BYTES);
			} catch (CodedException2 e) {
				this.setException((Exception) e);
				this.onError(e.getErrorCode(), e.getMessage());
			}
		} else {
			this.bodyBuffer.appendBytes(bytes);
		}

		this.notifyProgress(1, progress, line);
	}

	private void parseFetchBody() throws CodedException2 {
		// The value -1 means the body came as a quoted string rather than a "{n}" literal.
		int literalLength = -1;
		if (!this.isStatusLine()) {
			if (this.responseText.endsWith("}")) {
				literalLength = Integer.parseInt(this.responseText.substring(this.responseText.lastIndexOf("{") + 1,
						this.responseText.length() - 1));
			} else {
				// without a literal the body is a quoted string; check that parentheses are balanced
				int depth = 0;
				boolean inQuotes = false;

				for (int i = 0; i < this.responseText.length(); ++i) {
					// The parentheses are counted outside quotes, and a backslash inside quotes
					// skips the next character. With depth 0 the last quoted string becomes the
					// body. Otherwise the whole line is stored as the body.
					char current = this.responseText.charAt(i);
					if (current == 34) {
						inQuotes = !inQuotes;
					} else if (inQuotes && current == 92) {
						++i;
					} else if (current == 40) {
						++depth;
					} else if (current == 41) {
						--depth;
					}
				}

				String body = (new TokenReader(this.responseText)).lastQuoted();
				if (depth == 0) {
					if (StringCodec2.isEmpty(body)) {
						return;
					}

					int position = this.responseText.lastIndexOf(body);
					// The body must sit right after a quote character in the line, or nothing is
					// stored for it.
					if (position <= 0 || this.responseText.charAt(position - 1) != 34) {
						return;
					}

					this.responseText = body;
				}
			}

			this.bodyBuffer = new ByteArrayBuilder();
			// With includeHeaders on, fetchPart and fetchMessageText opened the output before the
			// header lines were written, so it is only opened here when headers are not included.
			if (this.hasOutput() && !this.includeHeaders) {
				try {
					if (this.outputFileName.length() != 0) {
						this.openOutputFile(0L);
					}
				} catch (CodedException2 e) {
					this.setException((Exception) e);
					this.onError(e.getErrorCode(), e.getMessage());
				}
			}

			this.buffers[1].total = literalLength;
			this.notifyStart(1);
			int received = 0;
			if (literalLength < 0) {
				this.storeBodyPart(this.responseText, received);
			} else {
				while (received < literalLength) {
					// In states 21 and 22, waitForResponse returns one line without its CRLF. For
					// {10}, the lines "hello" and "abc" count 7 and 10 and end the loop. A line
					// that would pass the length is cut to the bytes still owed.
					this.waitForResponse();
					if (received + this.responseText.length() > literalLength) {
						this.responseText = this.responseText.substring(0, literalLength - received);
					}

					received += this.responseText.length() + 2;
					this.storeBodyPart(this.responseText, received);
				}
			}

			this.notifyStop(1);
			// The charset comes from the message BODYSTRUCTURE for text fetches, then from the
			// part MIME header when parsed, and is empty otherwise.
			if (this.state == 21 && this.charset.length() > 0) {
				this.bodyCharset = this.charset;
			} else if (this.parsePartHeaders && this.partCharset.length() > 0) {
				this.bodyCharset = this.partCharset;
			} else {
				this.bodyCharset = "";
			}

		}
	}

	private void parseAclResponse() throws CodedException2 {
		// The reply lists identifier and rights pairs after the mailbox name. "* ACL Work anne
		// lrs" reports (Work, anne, lrs) to the listener.
		if (!this.isStatusLine()) {
			TokenReader reader = new TokenReader(this.responseText);
			reader.next();
			reader.next();
			String mailbox = this.decodeMailbox(reader.next());

			while (reader.hasMore()) {
				this.notifyAcl(mailbox, reader.next(), reader.next());
			}

		}
	}

	private void sendCommandLine(String line, boolean checkOk) throws CodedException2 {
		// Sends an untagged SASL continuation line and logs both directions. responseText holds
		// the server's reply when sendCommand returns, as the code reads it right after. Error 311
		// is raised when checkOk is set and that reply is not OK.
		this.notifyLine(0, line);
		this.sendCommand(line, "\r\n");
		this.notifyLine(1, this.responseText);
		// The reply is matched against the numeric tagCounter, the tag sendTagged writes.
		if (checkOk && !this.responseText.startsWith(this.tagCounter + " OK ")) {
			throw new CodedException2(311, "IMAP protocol error. " + this.responseText + ".");
		}
	}

	private void sendTagged(String command, String firstArg, String secondArg, String literal) throws CodedException2 {
		// Builds "<tag> COMMAND arg1 arg2", writing an empty argument as "" and leaving out a null
		// one. With a literal, its byte length after charsetConfig encoding is added as {n}, and
		// the literal and a CRLF are sent after the server's first reply. An example is 5 APPEND
		// "Work" (\Seen) {120}.
		StringBuffer line = (new StringBuffer());
		String tag = String.valueOf(++this.tagCounter);
		line.append(tag).append(' ');
		line.append(command);
		if (firstArg != null) {
			line.append(" ").append(firstArg.length() > 0 ? firstArg : "\"\"");
		}

		if (secondArg != null) {
			line.append(" ").append(secondArg.length() > 0 ? secondArg : "\"\"");
		}

		if (literal != null) {
			int length = this.charsetConfig.encodeString(literal).length;
			line.append(" {").append(length).append("}");
		}

		String text = line.toString();
		this.notifyLine(0, text);
		this.sendCommand(text, "\r\n");
		if (literal != null) {
			this.notifyLine(1, this.responseText);
			this.notifyLine(0, literal);
			this.sendText(literal);
			this.sendBytes(CRLF_BYTES);
		}

		while (true) {
			this.notifyLine(1, this.responseText);
			// During runSortSearch (subState 30), "* SORT 3 1 2" becomes message set "3,1,2", and
			// any other untagged line sets it to "". In a search the raw line is kept instead.
			if (this.responseText.startsWith("*")) {
				if (this.subState == 30) {
					switch (this.state) {
					case 9:
						this.lastSearchResponse = this.responseText;
						break;
					default:
						this.setMessageSet(
								this.responseText.startsWith("* SORT ") ? this.responseText.substring(7).replace(' ', ',')
										: "");
					}
				} else {
					switch (this.state) {
					case 1:
					case 4:
					case 5:
					case 52:
						this.parseStatusResponse();
						break;
					case 9:
						// During the per-id FETCH pass of a search, untagged FETCH lines build
						// MessageInfo entries. In the first pass any line other than FETCH,
						// EXISTS, RECENT or EXPUNGE is kept as the search result.
						if (this.subState == 29) {
							this.parseMessageResponse();
						} else if (!this.isUntaggedResponse("FETCH")) {
							this.lastSearchResponse = this.responseText;
						}
						break;
					case 15:
					case 16:
						this.parseListResponse();
						break;
					case 19:
					case 50:
						this.parseMessageResponse();
						break;
					case 20:
						this.parseFetchResponse();
						break;
					case 21:
					case 22:
						this.parseFetchBody();
						break;
					case 31:
						this.parseAclResponse();
						break;
					case 51:
						this.parsePartStructure();
					}
				}
			} else if (this.responseText.startsWith("+")) {
				// During connect a "+" is a SASL challenge, so control returns for sendCommandLine
				// to answer it. In other actions, such as the literal of APPEND or the
				// continuation of IDLE, the "+" is skipped and reading goes on.
				switch (this.state) {
				case 2:
					return;
				}
			} else if (this.responseText.startsWith(tag)) {
				// Only a reply carrying this command's tag ends the loop. OK returns; NO, BAD or
				// anything else raises 311 with the server's text. Lines with other prefixes are
				// only logged.
				if (this.responseText.startsWith(tag + " OK ")) {
					return;
				}

				throw new CodedException2(311, "IMAP protocol error. " + this.responseText + ".");
			}

			// Literals are merged into responseText here, except in states 21 and 22.
			this.waitForResponse();
		}
	}

	private void sendSimple(String command) throws CodedException2 {
		this.sendTagged(command, (String) null, (String) null, (String) null);
	}

	private void sendWithArg(String command, String argument) throws CodedException2 {
		this.sendTagged(command, argument, (String) null, (String) null);
	}

	private void sendWithArgs(String command, String firstArg, String secondArg) throws CodedException2 {
		this.sendTagged(command, firstArg, secondArg, (String) null);
	}

	void checkMailboxSelected() throws CodedException2 {
		if (!this.mailboxSelected) {
			throw new CodedException2(314, "Please select a mailbox first.");
		}
	}

	private void checkMessageSet() throws CodedException2 {
		// runSortSearch may first replace messageSet with the server's sorted ids. An empty set
		// after that fails with 315.
		this.runSortSearch();
		if (this.messageSet.length() == 0) {
			throw new CodedException2(315, "MessageSet cannot be empty for this Action.");
		}
	}

	private String parenthesize(String text) {
		// "\\Seen" becomes "(\\Seen)". Any text already starting with "(" is returned unchanged,
		// even when it has no closing parenthesis.
		return text.startsWith("(") ? text : "(" + text + ")";
	}

	private String buildFetchItems() {
		// With AlwaysReturnUIDs on and UID not already listed, UID is added inside the
		// parentheses: "FLAGS" becomes "(FLAGS UID)", and the default list becomes "(...
		// BODYSTRUCTURE UID)".
		if (!this.alwaysReturnUids) {
			return this.fetchItems;
		} else if (this.fetchItems.indexOf("UID") != -1) {
			return this.fetchItems;
		} else {
			String items = this.parenthesize(this.fetchItems);
			if (items.endsWith(")")) {
				items = items.substring(0, items.length() - 1);
			}

			return items + " UID)";
		}
	}

	public boolean isIdle() {
		// True only when state is 0. A session waiting in IDLE (state 52) returns false.
		return this.state == 0;
	}

	public void startAction(int action) throws CodedException2 {
		this.runAction(action);
	}

	@Override
	void updateActiveAuthMode() {
		this.activeAuthMode = 3;
	}

	private void runAction(int action) throws CodedException2 {
		this.performAction(action, "");
	}

	private void performAction(int action, String part) throws CodedException2 {
		// Action 0 disconnects without the busy check.
		if (action == 0) {
			this.onDisconnect();
		} else {
			synchronized (this.lock) {
				// A second action while another one runs fails with 312. The exception is state
				// 52, where the new action only sends DONE and returns, which ends the IDLE. The
				// caller must call the action again to run it.
				if (this.state != 0 && action != 0 && this.state != 52) {
					throw new CodedException2(312, "Busy performing current action.");
				}

				// any new action while idling ends the IDLE command
				if (this.state == 52) {
					this.sendText("DONE\r\n");
					this.notifyLine(0, "DONE");
					return;
				}

				// The nested connect runs before state is set, so it passes the busy check.
				// Because synchronized is reentrant, the held lock does not block it, and its
				// finally block resets state to 0 before this action takes over.
				this.resetState();
				if (!this.isConnected() && action != 2 && action != 3) {
					this.runAction(2);
				}

				this.state = action;
				this.subState = 0;
			}

			try {
				switch (action) {
				case 1:
					this.sendSimple("NOOP");
					break;
				case 2:
					if (!this.isConnected()) {
						this.notifyLine(2, "Connecting to IMAP server.");
						this.mailboxSelected = false;
						this.closeConnection();
						boolean greetingRead = false;
						// Auth mode 0 uses implicit TLS on any port other than 143. On 143 it
						// falls through to STARTTLS, as mode 2 does: the greeting is read,
						// STARTTLS is sent, and TLS starts. Mode 1 always uses implicit TLS, and
						// other modes stay plain. The greeting is read after TLS when it was not
						// read before.
						switch (this.getAuthMode()) {
						case 0:
							if (this.getRemotePort() != 143) {
								this.startSsl();
								break;
							}
						case 2:
							this.waitForResponse();
							greetingRead = true;
							this.notifyLine(1, this.responseText);
							this.sendSimple("STARTTLS");
							this.startSsl();
							break;
						case 1:
							this.startSsl();
							break;
						default:
							break;
						}

						if (!greetingRead) {
							this.waitForResponse();
							this.notifyLine(1, this.responseText);
						}
					}

					// The mechanism chosen earlier selects the exchange: 0 quoted LOGIN, 1
					// CRAM-MD5, 2 NTLM in two steps, 3 and 4 PLAIN, 5 DIGEST-MD5, 6 GSSAPI, and 7
					// XOAUTH2. The AUTHENTICATE commands return on the server's "+" challenge,
					// because state is 2.
					switch (this.timeout) {
					case 0:
						this.sendWithArgs("LOGIN", TokenReader.quote(this.user, true), TokenReader.quote(this.password, false));
						break;
					case 1:
						this.sendSimple("AUTHENTICATE CRAM-MD5");
						// The challenge is the text after the first space of the "+" line, and the
						// HMAC reply is computed from it with the user and password.
						this.sendCommandLine(StringUtil.toText(this.computeHmac(
								StringCodec2.toBytes(this.responseText.substring(this.responseText.indexOf(" ") + 1)),
								this.user, this.password)), true);
						break;
					case 2:
						this.sendSimple("AUTHENTICATE NTLM");
						this.sendCommandLine(this.buildNtlmAuth("NTLM", this.user, this.password, this.getRemoteHost(), ""),
								false);
						this.sendCommandLine(this.buildNtlmAuth("NTLM", this.user, this.password, this.getRemoteHost(),
								this.responseText.substring(this.responseText.indexOf(" "))), true);
						break;
					case 3:
					case 4: {
						this.sendSimple("AUTHENTICATE PLAIN");
						CredentialHasher plainAuth = new CredentialHasher();
						plainAuth.setIndex(1);
						this.sendCommandLine(plainAuth.computeDigest(this.user, this.password, this.authzid), true);
						break;
					}
					case 5: {
						DigestAuth2 digestAuth = new DigestAuth2();
						digestAuth.setMode(1);
						digestAuth.setService("imap/" + this.getHost());
						this.sendSimple("AUTHENTICATE DIGEST-MD5");
						digestAuth.setChallenge(this.responseText.substring(this.responseText.indexOf(" ") + 1));
						// CRLFs are removed from the digest response so it goes out as one line.
						// An empty line then answers the server's final challenge and waits for
						// the tagged OK.
						this.sendCommandLine(digestAuth.createResponse(this.user, this.password, this.authzid).replaceAll("\r\n", ""),
								false);
						this.sendCommandLine("", true);
						break;
					}
					case 6: {
						this.sendSimple("AUTHENTICATE GSSAPI");
						String servicePrincipal = this.getKerberosSpn();
						if (servicePrincipal == null || servicePrincipal.length() == 0) {
							servicePrincipal = "IMAP4/" + this.getRemoteHost();
						}

						this.sendCommandLine(this.buildNtlmAuth("Kerberos", this.user, this.password, servicePrincipal, ""),
								false);
						this.sendCommandLine(this.buildNtlmHeader(
								this.responseText.substring(this.responseText.indexOf(" ") + 1), this.user),
								true);
						break;
					}
					case 7: {
						XoauthSaslAuth oauth = new XoauthSaslAuth();
						oauth.setFormat(1);
						this.sendWithArg("AUTHENTICATE XOAUTH2", oauth.createToken(this.user, this.password, this.authzid));
						// A "+ " reply to XOAUTH2 means the token was refused: its base64 details
						// are decoded, an empty line ends the exchange, and 311 is raised with
						// those details.
						if (this.responseText.startsWith("+ ")) {
							String details = StringUtil.toText(StringCodec2.decodeBase64(this.responseText.substring(2).trim()));
							this.sendCommandLine("\r\n", false);
							throw new CodedException2(311,
									"IMAP protocol error.  Invalid SASL XOAUTH2 credentials. " + details + ".");
						}
						break;
					}
					default:
						break;
					}
					break;
				case 3:
					if (this.isConnected()) {
						this.sendSimple("LOGOUT");
						this.notifyLine(2, "Forcing disconnection from IMAP server.");
						this.shutdownConnection();
					}
					break;
				case 4:
					// The counters are cleared before SELECT so that the untagged FLAGS, EXISTS,
					// RECENT and OK lines fill them for the new mailbox. EXAMINE clears the same
					// values except uidValidity.
					this.flags = "";
					this.recentCount = 0;
					this.messageCount = 0;
					this.uidValidity = "";
					this.sendWithArg("SELECT", this.encodeMailbox(this.mailboxName));
					this.mailboxSelected = true;
					break;
				case 5:
					this.flags = "";
					this.recentCount = 0;
					this.messageCount = 0;
					this.sendWithArg("EXAMINE", this.encodeMailbox(this.mailboxName));
					this.mailboxSelected = true;
					break;
				case 6:
					this.sendWithArg("CREATE", this.encodeMailbox(this.mailboxName));
					break;
				case 7:
					this.sendWithArg("DELETE", this.encodeMailbox(this.mailboxName));
					break;
				case 8:
					this.sendWithArgs("RENAME", this.encodeMailbox(this.mailboxName),
							this.encodeMailbox(this.renameTo));
					break;
				case 9: {
					this.checkMailboxSelected();
					this.lastSearchResponse = "";
					this.messageInfos.clear();
					String criteria = this.searchCriteria;
					String command;
					// With sort criteria the command becomes SORT (<criteria>) <charset> with
					// UTF-8 as the default, and empty criteria become ALL. UID mode, or
					// AlwaysReturnUIDs, adds the UID prefix.
					if (this.sortCriteria.length() > 0) {
						String charsetName = this.getCharset();
						if (charsetName.length() == 0) {
							charsetName = "UTF-8";
						}

						command = "SORT (" + this.sortCriteria + ") " + charsetName;
						if (criteria.length() == 0) {
							criteria = "ALL";
						}
					} else {
						command = "SEARCH";
						criteria = this.normalizeSearch(criteria);
					}

					if (this.uidMode || this.alwaysReturnUids) {
						command = "UID " + command;
					}

					this.sendWithArg(command, criteria);
					// In simple mode each id after "* SEARCH" or "* SORT" becomes a MessageInfo
					// holding only that id. The message fields are cleared so nothing from an
					// earlier fetch stays visible.
					if (this.simpleSearchMode) {
						this.gmailLabels = "";
						this.gmailThreadId = "";
						this.gmailMessageId = "";
						this.internalDate = "";
						this.envelopeDate = "";
						this.replyTo = "";
						this.sender = "";
						this.fromAddress = "";
						this.flagList = "";
						this.messageId = "";
						this.inReplyTo = "";
						this.uid = "";
						this.contentEncoding = "";
						this.contentType = "";
						this.subject = "";
						this.setBodyText("");
						this.messageSize = 0L;
						this.headers.clear();
						this.addresses.clear();
						TokenReader reader = new TokenReader(this.lastSearchResponse);
						reader.next();
						reader.next();

						String id;
						while ((id = reader.next()).length() > 0) {
							this.uid = id;
							this.addMessageInfo(this.uid, "", "", "", "", 0L, "", "", "");
						}

						this.uid = "";
						break;
					}

					TokenReader reader = new TokenReader(this.lastSearchResponse);
					reader.next();
					reader.next();
					// Otherwise one FETCH with fetchItems is sent per id, so "* SEARCH 4 7" leads
					// to FETCH 4 and then FETCH 7. Each reply is parsed by parseMessageResponse
					// under subState 29.
					this.subState = 29;
					String fetchCommand = !this.uidMode && !this.alwaysReturnUids ? "FETCH" : "UID FETCH";

					String id;
					while ((id = reader.next()).length() > 0) {
						this.sendWithArgs(fetchCommand, id, this.fetchItems);
					}
					break;
				}
				case 10: {
					this.checkMailboxSelected();
					// The message is the folded headers, a blank line and the body text. Flags
					// become a parenthesised list, and a date string D is wrapped as "D" after
					// them, as in (\Seen) "D".
					String message = (this.headers.size() > 0 ? this.buildHeaderText(true) + "\r\n" : "") + this.getBodyText();
					String options = null;
					if (this.flagList != null && this.flagList.length() > 0) {
						options = this.parenthesize(this.flagList);
					}

					if (this.appendDateTime != null && this.appendDateTime.length() > 0) {
						String prefix;
						if (options != null && options.length() > 0) {
							prefix = options + " ";
						} else {
							prefix = "";
						}

						if (!this.appendDateTime.startsWith("\"")) {
							prefix = prefix + "\"";
						}

						options = prefix + this.appendDateTime;
						if (!this.appendDateTime.endsWith("\"")) {
							options = options + "\"";
						}
					}

					this.sendTagged("APPEND", this.encodeMailbox(this.mailboxName), options, message);
					break;
				}
				case 11:
					this.checkMailboxSelected();
					this.checkMessageSet();
					this.sendWithArgs(this.uidMode ? "UID COPY" : "COPY", this.messageSet,
							this.encodeMailbox(this.mailboxName));
					break;
				case 12:
					this.checkMailboxSelected();
					this.sendSimple("CHECK");
					break;
				case 13:
					this.checkMailboxSelected();
					this.sendSimple("EXPUNGE");
					break;
				case 14:
					this.checkMailboxSelected();
					this.sendSimple("CLOSE");
					break;
				case 15:
					this.mailboxes.clear();
					// mailboxName is the pattern and the reference is "". Both LIST and LSUB clear
					// the earlier mailbox list first.
					this.sendWithArg("LIST \"\"", this.encodeMailbox(this.mailboxName));
					break;
				case 16:
					this.mailboxes.clear();
					this.sendWithArg("LSUB \"\"", this.encodeMailbox(this.mailboxName));
					break;
				case 17:
					this.sendWithArg("SUBSCRIBE", this.encodeMailbox(this.mailboxName));
					break;
				case 18:
					this.sendWithArg("UNSUBSCRIBE", this.encodeMailbox(this.mailboxName));
					break;
				case 19: {
					// messageInfos is cleared before the checks, so a failed check still leaves
					// the list empty.
					this.messageInfos.clear();
					this.checkMailboxSelected();
					this.checkMessageSet();
					String items = this.buildFetchItems();
					this.sendWithArgs(this.uidMode ? "UID FETCH" : "FETCH", this.messageSet, items);
					break;
				}
				case 20: {
					this.checkMailboxSelected();
					this.checkMessageSet();
					String items = this.peekMode ? "BODY.PEEK[HEADER]" : "RFC822.HEADER";
					if (this.alwaysReturnUids) {
						items = "(" + items + " UID" + ")";
					}

					this.sendWithArgs(this.uidMode ? "UID FETCH" : "FETCH", this.messageSet, items);
					break;
				}
				case 21: {
					this.checkMailboxSelected();
					this.checkMessageSet();
					String items;
					// Ranges are 1-based and inclusive. Start 11 and end 20 give
					// BODY.PEEK[]<10.10>, meaning offset 10 and length 10. Start 5 with no end
					// gives <4.4294967295>, which reads to the end.
					if (this.rangeStart > 0L || this.rangeEnd > 0L) {
						items = "BODY.PEEK[]<" + (this.rangeStart == 0L ? 0L : this.rangeStart - 1L) + "."
								+ (this.rangeEnd > 0L ? this.rangeEnd - (this.rangeStart == 0L ? 0L : this.rangeStart - 1L)
										: 4294967295L) + ">";
					} else {
						items = this.peekMode ? "BODY.PEEK[TEXT]" : "RFC822.TEXT";
					}

					if (this.alwaysReturnUids) {
						items = "(" + items + " UID)";
					}

					this.sendWithArgs(this.uidMode ? "UID FETCH" : "FETCH", this.messageSet, items);
					break;
				}
				case 22:
					this.checkMailboxSelected();
					// A part fetch needs partId and rangeEnd >= rangeStart, or it fails with 315.
					// Start 1 and end 512 on part 1.2 give BODY[1.2]<0.512>. The message set is
					// sent as it is, without checkMessageSet.
					if (this.partId.length() != 0 && this.rangeEnd >= this.rangeStart) {
						String items = "BODY" + (this.peekMode ? ".PEEK" : "") + "[" + this.partId + "]";
						if (this.rangeStart > 0L || this.rangeEnd > 0L) {
							items = items + "<" + (this.rangeStart == 0L ? 0L : this.rangeStart - 1L) + "."
									+ (this.rangeEnd > 0L ? this.rangeEnd - (this.rangeStart == 0L ? 0L : this.rangeStart - 1L) : 0L) + ">";
						}

						this.sendWithArgs(this.uidMode ? "UID FETCH" : "FETCH", this.messageSet, items);
						break;
					}

					throw new CodedException2(315, "A valid PartId is required for this Action.");
				case 23:
					this.checkMailboxSelected();
					this.checkMessageSet();
					this.sendWithArgs(this.uidMode ? "UID STORE" : "STORE", this.messageSet, this.buildStoreItems(23));
					break;
				case 24:
					this.checkMailboxSelected();
					this.checkMessageSet();
					this.sendWithArgs(this.uidMode ? "UID STORE" : "STORE", this.messageSet, this.buildStoreItems(24));
					break;
				case 25:
					this.checkMailboxSelected();
					this.checkMessageSet();
					this.sendWithArgs(this.uidMode ? "UID STORE" : "STORE", this.messageSet, this.buildStoreItems(25));
					break;
				case 26:
					this.checkMailboxSelected();
					this.checkMessageSet();
					// A move copies the messages and then marks the originals \Deleted. They stay
					// in the mailbox until an EXPUNGE.
					this.sendWithArgs(this.uidMode ? "UID COPY" : "COPY", this.messageSet,
							this.encodeMailbox(this.mailboxName));
					this.sendWithArgs(this.uidMode ? "UID STORE" : "STORE", this.messageSet, "+FLAGS (\\Deleted)");
					break;
				case 27:
					this.checkMailboxSelected();
					this.checkMessageSet();
					this.sendWithArgs(this.uidMode ? "UID STORE" : "STORE", this.messageSet, "+FLAGS (\\Deleted)");
					break;
				case 28:
					this.sendSimple(this.rawCommand);
					break;
				case 31:
					this.sendWithArg("GETACL", this.encodeMailbox(this.mailboxName));
					break;
				case 32:
					this.sendWithArgs("DELETEACL", this.encodeMailbox(this.mailboxName), this.aclIdentifier);
					break;
				case 33:
					this.sendWithArgs("SETACL", this.encodeMailbox(this.mailboxName),
							this.aclIdentifier + " " + this.aclRights);
					break;
				case 50:
					this.checkMailboxSelected();
					if (this.partId.length() != 0 && this.rangeEnd >= this.rangeStart) {
						String items = "BODY[" + this.partId + ".MIME]";
						this.sendWithArgs(this.uidMode ? "UID FETCH" : "FETCH", this.messageSet, items);
						break;
					}

					throw new CodedException2(315, "A valid PartId is required for this Action.");
				case 51: {
					this.checkMailboxSelected();
					this.checkMessageSet();
					this.mimePartHeaders = "";
					String items = "BODY[" + part + ".MIME]";
					this.sendWithArgs(this.uidMode ? "UID FETCH" : "FETCH", this.messageSet, items);
					break;
				}
				case 52: {
					// The socket timeout is turned off so that the wait for the tagged IDLE reply
					// cannot time out. That reply comes only after a later action sends DONE.
					// Meanwhile untagged EXISTS and RECENT lines update the counters. ownerThread
					// is saved across cleanup and restored afterwards.
					int idleTimeout = this.getSocketTimeout();
					this.setSocketTimeout(0);
					Thread thread = this.ownerThread;
					this.cleanup();

					try {
						this.sendSimple("IDLE");
					} finally {
						this.setSocketTimeout(idleTimeout);
						this.ownerThread = thread;
					}
					break;
				}
				default:
					break;
				}
			} finally {
				synchronized (this.lock) {
					// State always goes back to 0 here, even on error, so the next action is not
					// refused as busy. A pending error with code 201 also shuts the connection
					// before it is rethrown. Body fetches close their outputs last.
					this.state = 0;
					this.cleanup();
					this.subState = 0;
					if (this.pendingException != null) {
						if (this.pendingException.getCode() == 201) {
							try {
								this.shutdownConnection();
							} catch (CodedException2 ignored) {
								;
							}
						}

						this.throwPendingException();
					}

					switch (action) {
					case 21:
					case 22:
						this.closeOutputs();
						break;
					default:
					}
				}
			}

		}
	}

	private String buildStoreItems(int action) {
		// Action 24 adds "+" and action 25 adds "-". With flagList "\\Seen", action 24 gives
		// "+FLAGS (\\Seen)" and action 23 gives "FLAGS (\\Seen)".
		String prefix = "";
		if (action == 24) {
			prefix = prefix + "+";
		} else if (action == 25) {
			prefix = prefix + "-";
		}

		String items;
		if (this.storeOperation.length() == 0) {
			items = prefix + "FLAGS " + this.parenthesize(this.flagList);
		} else {
			items = prefix + this.storeOperation + " " + this.parenthesize(this.storeValue);
		}

		return items;
	}

	private String encodeMailbox(String name) throws CodedException2 {
		// The name is quoted first, and the quoted form is then UTF-7 encoded when
		// UTF7MailboxNames is on. A codec IOException is rethrown as CodedException2.
		String quoted = TokenReader.quote(name, true);
		if (this.utf7MailboxNames) {
			try {
				quoted = this.utf7Codec.encodeMailboxName(quoted);
			} catch (IOException e) {
				throw new CodedException2(e);
			}
		}

		return quoted;
	}

	private String decodeMailbox(String name) throws CodedException2 {
		// Names are only decoded when UTF7MailboxNames is on; otherwise the server's text is kept
		// as it is.
		if (this.utf7MailboxNames) {
			try {
				name = this.utf7Codec.decodeMailboxName(name);
			} catch (IOException e) {
				throw new CodedException2(e);
			}
		}

		return name;
	}

	// With sort criteria set, replaces the message set by the server's sorted id list
	private void runSortSearch() throws CodedException2 {
		if (this.sortCriteria.length() > 0) {
			this.checkMailboxSelected();
			this.lastSearchResponse = "";
			// The command is (criteria) <charset> <target>, where the target is messageSet, then
			// searchCriteria, then ALL. With DATE and set "1:10" the line is SORT (DATE) UTF-8
			// 1:10, and the "* SORT" reply replaces messageSet.
			String sort = (this.getSortCriteria().startsWith("(") ? "" : "(") + this.sortCriteria
					+ (this.getSortCriteria().endsWith(")") ? "" : ")");
			String charsetName = this.getCharset().length() > 0 ? this.getCharset() : "UTF-8";
			String target = this.getMessageSet().length() > 0 ? this.messageSet
					: (this.searchCriteria.length() > 0 ? this.searchCriteria : "ALL");
			this.subState = 30;
			this.sendWithArg(this.uidMode ? "UID SORT" : "SORT", sort + " " + charsetName + " " + target);
			this.subState = 0;
		}

	}

	String buildHeaderText(boolean fold) {
		// Folded output, used by APPEND, encodes each header through charsetConfig with a line
		// width of 72. The plain form used by getHeaderText joins "Name: value" lines. Both end
		// every header with CRLF.
		String text = "";

		for (int i = 0; i < this.headers.size(); ++i) {
			TextValue header = (TextValue) this.headers.elementAt(i);
			if (fold) {
				text = text
						+ this.charsetConfig.encodeHeaderWithCharset(header.getLabel() + ": ", header.getText(), 72)
						+ "\r\n";
			} else {
				text = text + header.getLabel() + ": " + header.getText() + "\r\n";
			}
		}

		return text;
	}

	private String decodeHeaderText(String text) {
		// NIL or null gives "". Otherwise the value is normalized and decoded only when
		// AutoDecodeHeaders is on.
		String value = this.nilToEmpty(text);
		if (value.length() <= 0) {
			return "";
		} else {
			return this.autoDecodeHeaders ? HeaderParser2.decodeHeader(StringCodec2.normalize(value)) : value;
		}
	}

	public void appendBody(byte[] data) {
		// Passes data to writeBody, which sets the buffer to exactly these bytes and clears
		// bodyCharset.
		this.writeBody(data, true);
	}

	public void writeBody(byte[] data, boolean resetCharset) {
		this.bodyBuffer.setBytes(data);
		if (resetCharset) {
			this.bodyCharset = "";
		}

	}

	public byte[] getBodyBytes() {
		return this.bodyBuffer.toByteArray();
	}

	@Override
	public void fireConnectionStatus(String text, int code, String detail, String extra) {
		// Forwards text, code and detail to onMailboxData; extra is not passed on.
		if (this.listener != null) {
			this.listener.onMailboxData(text, code, detail);
		}

	}

	public void notifyStart(int direction) {
		if (this.listener != null) {
			this.listener.onTransferStart(direction);
		}

	}

	public void notifyStop(int direction) {
		if (this.listener != null) {
			this.listener.onTransferEnd(direction);
		}

	}

	public void notifyHeader(String name, String value) {
		if (this.listener != null) {
			this.listener.onHeader(name, value);
		}

	}

	// An empty name marks a continuation line of the previous header
	private void storeHeader(String name, String value, boolean unchanged) {
		// A line with no name continues the last header; lines that continue a header dropped by
		// the limit are dropped too instead of appended. Every line is still reported.
		if (name.length() != 0 || this.headerDropped) {
			this.headerDropped = this.headerLimit != -1 && this.headers.size() >= this.headerLimit;
			if (!this.headerDropped) {
				this.headers.addElement(new TextValue(name, value));
			}
		} else {
			((TextValue) this.headers.lastElement()).appendText(value, false);
		}

		this.notifyHeader(name, value);
	}

	public void notifyLine(int direction, String text) {
		// The direction is 0 for lines sent, 1 for lines received and 2 for notes from this class.
		// The text also becomes the status shown by setStatus.
		this.setStatus(0, text);
		if (this.listener != null) {
			this.listener.onLog(direction, text);
		}

	}

	public void notifyAcl(String mailbox, String identifier, String rights) {
		if (this.listener != null) {
			this.listener.onAcl(mailbox, identifier, rights);
		}

	}

	public void addMailbox(String name, String delimiter, String mailboxFlags) {
		// The limit check decides only what is stored. With a limit of 2 and five LIST lines, two
		// entries are kept and the listener gets all five.
		if (this.mailboxLimit == -1 || this.mailboxLimit > 0 && this.getMailboxCount() < this.mailboxLimit) {
			MailboxEntry entry = new MailboxEntry(name, delimiter, mailboxFlags);
			this.mailboxes.addElement(entry);
		}

		if (this.listener != null) {
			this.listener.onMailbox(name, delimiter, mailboxFlags);
		}

	}

	public void addMessageInfo(String id, String messageSubject, String date, String from, String messageFlags, long size,
			String gmMessageId, String gmThreadId, String gmLabels) {
		// The same limit rule applies to MessageInfo entries. The X-GM values are stored but not
		// passed to the listener.
		if (this.infoLimit == -1 || this.infoLimit > 0 && this.getMessageInfoCount() < this.infoLimit) {
			FileRecord info = new FileRecord(id, messageSubject, date, from, messageFlags, size, gmMessageId, gmThreadId,
					gmLabels);
			this.messageInfos.addElement(info);
		}

		if (this.listener != null) {
			this.listener.onMessageInfo(id, messageSubject, date, from, messageFlags, size);
		}

	}

	public void addBodyPart(String part, long size, String mimeType, String fileName, String encoding,
			String parameters, String parentSubtype, String contentId, String disposition) {
		if (this.partLimit == -1 || this.partLimit > 0 && this.getBodyPartCount() < this.partLimit) {
			MessagePart messagePart = new MessagePart(part, size, mimeType, fileName, encoding, parameters, parentSubtype,
					contentId, disposition);
			this.bodyParts.addElement(messagePart);
		}

		if (this.listener != null) {
			this.listener.onMessagePart(part, size, mimeType, fileName, encoding, parameters, parentSubtype, contentId,
					disposition);
		}

	}

	public void notifyProgress(int direction, int bytes, String text) {
		if (this.listener != null) {
			// The percentage comes from the total set in buffers[direction] before the transfer,
			// such as the literal length.
			this.listener.onProgress(direction, bytes, String.valueOf(this.buffers[direction].computePercent(bytes)), text);
		}

	}

	private String nilToEmpty(String value) {
		// Null or NIL in any letter case becomes "", so absent IMAP values read as empty strings.
		return value != null && !value.equalsIgnoreCase("NIL") ? value : "";
	}
}
