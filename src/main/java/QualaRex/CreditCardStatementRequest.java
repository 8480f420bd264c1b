/*
 * Builds OFX credit card statement requests and closing-statement requests, and parses their
 * responses into balances, dates, transactions and closing records. Callers set the account and
 * any dates. buildStatementRequest or buildEndStatementRequest then fixes the request type (0 or
 * 1), validates and calls buildMessage, while buildRequestBody fills the version-specific
 * template. parseResponse reads through the shared reader, picks the statement or closing branch
 * from whichever response element is present, and positions itself by statementIndex. The aliased
 * accessors near the end map generic setting names onto these fields and onto inherited OFX
 * settings.
 */
package QualaRex;

import java.util.Vector;

public class CreditCardStatementRequest extends OfxRequest2 {
	/**
	 * Holds the template chosen by buildRequest. Its ~0~ to ~4~ placeholders are filled from the
	 * five entries built in buildRequestBody.
	 */
	private OfxRequestBuilder messageBuilder = new OfxRequestBuilder();
	/**
	 * Zero-based, while response paths use it plus one: index 0 reads the first CCSTMTTRNRS and
	 * index 2 reads [3].
	 */
	private int statementIndex;
	private TextBuffer3 accountId = new TextBuffer3();
	private TextBuffer3 startDate = new TextBuffer3();
	private TextBuffer3 startDateRaw = new TextBuffer3();
	private TextBuffer3 endDate = new TextBuffer3();
	private TextBuffer3 endDateRaw = new TextBuffer3();
	private TextBuffer3 availableBalance = new TextBuffer3();
	private TextBuffer3 availableBalanceDate = new TextBuffer3();
	private TextBuffer3 availableBalanceDateRaw = new TextBuffer3();
	private TextBuffer3 ledgerBalance = new TextBuffer3();
	private TextBuffer3 ledgerBalanceDate = new TextBuffer3();
	private TextBuffer3 ledgerBalanceDateRaw = new TextBuffer3();
	private TextBuffer3 currency = new TextBuffer3();
	StatementMapper closingRecord = new StatementMapper();
	private StatusListener listener = null;

	/**
	 * Holds TransactionRecord entries in response order. clear empties it, which the indexing loop
	 * in parseResponse depends on.
	 */
	private Vector transactions = new Vector();
	/**
	 * Holds StatementMapper entries, one per CCCLOSING element read.
	 */
	private Vector closingBalances = new Vector();

	public CreditCardStatementRequest(Object sInfo, Object cInfo) {
		super(sInfo, cInfo);
		// Status and error notifications reach the server-info object only when it is also a
		// StatusListener; otherwise they are dropped.
		if (sInfo instanceof StatusListener)
			listener = (StatusListener) sInfo;
		// A constructor cannot pass on the CodedException from reset, so it is routed to
		// handleError.
		try {
			initialize();
		} catch (CodedException e) {
			handleError((Exception) e);
		}
	}

	public void setAccountId(String accountValue) throws CodedException {
		accountId.set(accountValue);
	}

	public int setEndDate(String endDateValue) throws CodedException {
		return setValue(endDate, endDateValue);
	}

	public int setStartDate(String sDateValue) throws CodedException {
		return setValue(startDate, sDateValue);
	}

	public void setStatementIndex(int index) throws CodedException {
		// Negative indexes are refused with code 432, the same code parseResponse raises when the
		// indexed statement does not exist.
		if (index < 0)
			throw new CodedException(432,
					"Statement index is invalid.");
		statementIndex = index;
	}

	public int getStatementIndex() {
		return statementIndex;
	}

	public String getAccountId() {
		return accountId.getText();
	}

	public String getStartDate() {
		return formatDate(startDateRaw, startDate);
	}

	public String getEndDate() {
		return formatDate(endDateRaw, endDate);
	}

	public String getCurrency() {
		return currency.getText();
	}

	public String getAvailableBalance() {
		return formatAmount(availableBalance.getText());
	}

	public String getLedgerBalance() {
		return formatAmount(ledgerBalance.getText());
	}

	public String getAvailableBalanceDate() {
		return formatDate(availableBalanceDateRaw, availableBalanceDate);
	}

	public String getLedgerBalanceDate() {
		return formatDate(ledgerBalanceDateRaw, ledgerBalanceDate);
	}

	public Vector getTransactions() {
		return transactions;
	}

	public Vector getClosingBalances() {
		return closingBalances;
	}

	/** The OFX text of the i'th closing statement. */
	public String getClosingAggregate(int i) {
		// Converts the zero-based i to a one-based path index, so i = 0 reads CCCLOSING[1]. A
		// missing element yields an empty string instead of an error.
		String path = "/CREDITCARDMSGSRSV1/CCSTMTENDTRNRS/CCSTMTENDRS/CCCLOSING[" + (i + 1) + "]";
		if (!reader.hasPath(path))
			return "";
		reader.moveTo(path);
		return reader.getCurrentHeader();
	}

	private void initialize() throws CodedException {
		reset();
	}

	private int buildRequest() throws CodedException {
		// Version 1 templates leave elements unclosed, and version 2 closes each one. In all of
		// them ~0~ is the transaction id, ~1~ the account, and ~2~ and ~3~ the date tags.
		if (version.matches("1")) {
			if (getRequestType() == 0)
				messageBuilder
						.setTemplate("<CCSTMTTRNRQ>\r\n"
								+ "<TRNUID>~0~\r\n"
								+ "<CCSTMTRQ>\r\n"
								+ "<CCACCTFROM>\r\n"
								+ "<ACCTID>~1~\r\n"
								+ "</CCACCTFROM>\r\n"
								+ "<INCTRAN>\r\n"
								+ "~2~~3~<INCLUDE>Y\r\n"
								+ "</INCTRAN>\r\n"
								+ "</CCSTMTRQ>\r\n" + "</CCSTMTTRNRQ>\r\n");
			else if (getRequestType() == 1)
				messageBuilder
						.setTemplate("<CCSTMTENDTRNRQ>\r\n"
								+ "<TRNUID>~0~\r\n"
								+ "<CCSTMTENDRQ>\r\n"
								+ "<CCACCTFROM>\r\n"
								+ "<ACCTID>~1~\r\n"
								+ "</CCACCTFROM>\r\n"
								+ "~2~~3~"
								+ "</CCSTMTENDRQ>\r\n" + "</CCSTMTENDTRNRQ>\r\n");
		} else if (version.matches("2")) {
			// Type 0 asks for a statement with transactions and type 1 for closing statements.
			// Only the version 2 closing template has the ~4~ slot that carries the image flag.
			if (getRequestType() == 0)
				messageBuilder
						.setTemplate("<CCSTMTTRNRQ>\r\n"
								+ "<TRNUID>~0~</TRNUID>\r\n"
								+ "<CCSTMTRQ>\r\n"
								+ "<CCACCTFROM>\r\n"
								+ "<ACCTID>~1~</ACCTID>\r\n"
								+ "</CCACCTFROM>\r\n"
								+ "<INCTRAN>\r\n"
								+ "~2~~3~<INCLUDE>Y</INCLUDE>\r\n"
								+ "</INCTRAN>\r\n"
								+ "</CCSTMTRQ>\r\n" + "</CCSTMTTRNRQ>\r\n");
			else if (getRequestType() == 1)
				messageBuilder
						.setTemplate("<CCSTMTENDTRNRQ>\r\n"
								+ "<TRNUID>~0~</TRNUID>\r\n"
								+ "<CCSTMTENDRQ>\r\n"
								+ "<CCACCTFROM>\r\n"
								+ "<ACCTID>~1~</ACCTID>\r\n"
								+ "</CCACCTFROM>\r\n"
								+ "~2~~3~~4~"
								+ "</CCSTMTENDRQ>\r\n" + "</CCSTMTENDTRNRQ>\r\n");
		}
		// Always returns 0. A version or request type outside these cases leaves the previous
		// template in messageBuilder.
		return 0;
	}

	public int reset() throws CodedException {
		// Clears the request inputs first and then the parsed results through clear, so reset also
		// empties the account and dates that clear keeps.
		setAccountId("");
		setEndDate("");
		setStartDate("");
		setStatementIndex(0);
		clear();
		return 0;
	}

	@Override
	public int clear() throws CodedException {
		// Balances reset to "0" and not to empty.
		availableBalance.set("0");
		availableBalanceDate.set("");
		ledgerBalance.set("0");
		ledgerBalanceDate.set("");
		currency.set("");
		transactions.clear();
		closingBalances.clear();
		return super.clear();
	}

	@Override
	public void restart() throws CodedException {
		// Request fields are reset before the base restart runs.
		reset();
		super.restart();
	}

	private void validate() throws CodedException {
		// The account number is required for both request types (code 2000), and images are
		// refused for statement requests (code 202). This check is why the request type must be
		// set before validate runs.
		if (lengthOf(getAccountId()) == 0)
			throw new CodedException(
					2000,
					"Missing required field: CC Account Number is missing in the request.");

		if (includeImages() && getRequestType() == 0)
			throw new CodedException(
					202,
					"Transaction Images are not available for Credit Card statements.");
	}

	@Override
	public void buildRequestBody(TextBuffer3 sb, boolean addRoot) {
		// The template is chosen again on each call, since the version and request type can change
		// between builds.
		buildRequest();
		String[] paramArray = new String[5];
		// Each body gets a fresh transaction UID.
		newTransactionUid(transactionUid);
		paramArray[0] = transactionUid.getValue();
		paramArray[1] = getAccountId();

		TextBuffer3 startDateTag = new TextBuffer3();
		// An empty date emits nothing. Otherwise the tag ends in CRLF, with a closing tag added
		// only for version 2.
		if (startDate.length() > 0) {
			startDateTag.set("<DTSTART>");
			startDateTag.append(startDate.getText());
			if (version.matches("2"))
				startDateTag.append("</DTSTART>");
			startDateTag.append("\r\n");
		}
		paramArray[2] = startDateTag.getText();

		TextBuffer3 endDateTag = new TextBuffer3();
		if (endDate.length() > 0) {
			endDateTag.set("<DTEND>");
			endDateTag.append(endDate.getText());
			if (version.matches("2"))
				endDateTag.append("</DTEND>");
			endDateTag.append("\r\n");
		}
		paramArray[3] = endDateTag.getText();

		TextBuffer3 includeImagesTag = new TextBuffer3();
		// Only closing requests (type 1) ask for images; validate has already rejected images on
		// statement requests.
		if (includeImages()
				&& getRequestType() == 1)
			includeImagesTag.set("<INCSTMTIMG>Y</INCSTMTIMG>\r\n");
		paramArray[4] = includeImagesTag.getText();

		if (addRoot)
			sb.append("<CREDITCARDMSGSRQV1>\r\n");
		messageBuilder.build(sb, paramArray, 5, false);
		if (addRoot)
			sb.append("</CREDITCARDMSGSRQV1>\r\n");
	}

	public int buildStatementRequest() throws CodedException {
		// The type is set before validate because validate checks it.
		setRequestType(0);
		validate();
		return buildMessage();
	}

	public int buildEndStatementRequest() throws CodedException {
		setRequestType(1);
		validate();
		return buildMessage();
	}

	@Override
	public int parseResponse() throws CodedException {
		TextBuffer3 exp = new TextBuffer3();
		// Entering the message-set wrapper when it exists lets the remaining paths work whether or
		// not the response includes it.
		if (reader.exists("CREDITCARDMSGSRSV1"))
			reader.enter("CREDITCARDMSGSRSV1");
		if (reader.exists("CCSTMTTRNRS/")) {
			setRequestType(0);
			// For a non-zero index the reader moves to the sibling [index + 1]. A reader error 207
			// there is reported as 432, and any other error is rewrapped.
			if (getStatementIndex() > 0) {
				exp.set("[");
				exp.append(getStatementIndex() + 1);
				exp.append("]");
				try {
					reader.enter(exp.getText());
				} catch (CodedException ce) {
					if (ce.getCode() == 207)
						throw new CodedException(
								432,
								"Invalid StatementIndex.");
					else
						throw new CodedException(ce);
				}
			}
		} else if (reader
				.exists("CCSTMTENDTRNRS/"))
			setRequestType(1);

		if (getRequestType() == 0) {
			// When matchTag returns 0 for the current path, the parent tag is cleared and a
			// non-zero index is re-entered through the parent. Otherwise CCSTMTTRNRS becomes the
			// parent tag.
			if (matchTag(reader.getCurrentPath(),
					"CCSTMTTRNRS") == 0) {
				setParentTag("");
				if (getStatementIndex() > 0) {
					reader.enter("..");
					exp.set("[");
					exp.append(getStatementIndex() + 1);
					exp.append("]");
					reader.enter(exp.getText());
				}
			} else
				setParentTag("CCSTMTTRNRS");
			// Each path is relative to where the previous read left the reader, moving from CURDEF
			// to the account, then the ledger balance and its date. Reordering these reads breaks
			// the paths.
			readField(currency, reader, "CCSTMTRS/CURDEF",
					true);
			readField(accountId, reader, "../CCACCTFROM/ACCTID",
					true);
			readField(ledgerBalance, reader, "../../LEDGERBAL/BALAMT",
					true);
			readField(ledgerBalanceDate, reader, "../DTASOF",
					true);
			// Without AVAILBAL the available balance becomes empty, not the 0 that clear sets.
			if (reader.exists("../../AVAILBAL/")) {
				readField(availableBalance, reader, "../../AVAILBAL/BALAMT",
						true);
				readField(availableBalanceDate, reader, "../DTASOF",
						true);
			} else {
				availableBalance.set("");
				availableBalanceDate.set("");
			}

			if (reader.exists("../../BANKTRANLIST")) {
				reader.enter("../../BANKTRANLIST");
				readField(startDate, reader, "DTSTART",
						false);

				// A found DTSTART moves the reader, so DTEND is then reached through the parent.
				// When no start date was read, DTEND is looked up in place.
				if (startDate.length() > 0) {
					readField(endDate, reader,
							"../DTEND", false);
				} else {
					readField(endDate, reader, "DTEND",
							false);
				}

				// Steps back to BANKTRANLIST when either date moved the reader, so that STMTTRN[n]
				// resolves from the list.
				if (startDate.length() > 0 || endDate.length() > 0) {
					reader.enter("..");
				}

				while (true) {
					// The next index is transactions.size() + 1, so STMTTRN[1], [2] and so on are
					// read until one is missing. This requires the list to be empty at the start.
					exp.set("STMTTRN[");
					exp.append((transactions.size() + 1));
					exp.append("]");
					if (!reader.exists(exp.getText()))
						break;
					TransactionRecord record = new TransactionRecord();
					transactions.add(record);
					TransactionRecord rec = (TransactionRecord) transactions
							.lastElement();
					// The record is already in the list when it is filled from its element.
					// Afterwards the reader returns to the list level for the next index.
					reader.enter(exp.getText());
					rec.read(reader, this);
					reader.enter("..");
				}
			}
		} else if (getRequestType() == 1) {
			// The parent tag is /CCSTMTENDTRNRS when matchTag returns 0 for the current path, and
			// CCSTMTENDTRNRS otherwise.
			if (matchTag(reader.getCurrentPath(),
					"CCSTMTENDTRNRS") == 0)
				setParentTag("/CCSTMTENDTRNRS");
			else
				setParentTag("CCSTMTENDTRNRS");
			readField(currency, reader, "CCSTMTENDRS/CURDEF",
					true);
			// Steps up from the currency field so that CCCLOSING[n] is found beside it.
			reader.enter("..");

			// The index is taken from closingBalances.size(), so the list must start empty.
			while (true) {
				exp.set("CCCLOSING[");
				exp.append((closingBalances.size() + 1));
				exp.append("]");
				if (!reader.exists(exp.getText()))
					break;
				StatementMapper record = new StatementMapper();
				closingBalances.add(record);
				StatementMapper rec = (StatementMapper) closingBalances
						.lastElement();
				reader.enter(exp.getText());
				rec.parse(reader, this);
				reader.enter("..");
			}
		}
		return 0;
	}

	@Override
	protected String resolveField(KeyValueParam param) throws CodedException {
		// For each recognised name, a flag-only parameter reads the value. Writes, and non-flag
		// forms of the two correction names, return an empty string.
		if (param.matches("StatementIndex")) {
			if (param.isFlagOnly())
				return (statementIndex + "");
			else
				statementIndex = param.getInt();
		} else if (param.matches("CorrectFITID")) {
			// The transaction is picked by the parameter's index, and an index outside the parsed
			// list makes Vector.get throw.
			if (param.isFlagOnly())
				return ((TransactionRecord) transactions.get(param.getIndex())).getFitId();
		} else if (param.matches("CorrectAction")) {
			if (param.isFlagOnly())
				return ((TransactionRecord) transactions.get(param.getIndex()))
						.getCorrectAction();
		} else
			return super.resolveField(param);
		return "";
	}

	// The settings under the names the facade (OfxRequest) gives them, in the order of its defaults.
	private boolean active = false;

	public void setActive(boolean b) { active = b; }
	public boolean isActive() { return active; }
	/** The card number. */
	public void setHost(String value) throws CodedException { setAccountId(value); }
	public String getHost() { return getAccountId(); }
	/**
	 * These pairs forward to inherited OFX settings: institution URL, application id and version,
	 * organization name, user, password and institution id.
	 */
	public void setProxyHost(String value) { setFiUrl(value); }
	public String getProxyHost() { return getFiUrl(); }
	public void setFileName(String value) { setAppId(value); }
	public String getFileName() { return getAppId(); }
	public void setLocale(String value) { setAppVersion(value); }
	public String getLocale() { return getAppVersion(); }
	/** Whether closing statements come with their images. */
	public void setKeepAlive(boolean b) { setIncludeImages(b); }
	public boolean isEnabled() { return getIncludeImages(); }
	public void setCacheDirectory(String value) { setFiOrgName(value); }
	public String getCacheDirectory() { return getFiOrgName(); }
	public void setPrivateKeyPath(String value) { setUser(value); }
	public String getPrivateKeyPath() { return getUser(); }
	public void setSessionId(String value) { setPassword(value); }
	public String getSessionId() { return getPassword(); }
	public void setTempDirectory(String value) { setFiId(value); }
	public String getTempDirectory() { return getFiId(); }
	/**
	 * The end and start dates are set through setFileLocation and setLogFile, and getRemoteName
	 * and getLogFile read them back formatted.
	 */
	public void setFileLocation(String value) throws CodedException { setEndDate(value); }
	/** The OFX version (102 ... 211). */
	public void setRemoteHost(String value) { setOfxVersion(value); }
	public String getRemoteHost() { return getOfxVersion(); }
	public void setEncoding(String value) { setLanguage(value); }
	public String getEncoding() { return getLanguage(); }
	public void setLogFile(String value) throws CodedException { setStartDate(value); }
	public String getLogFile() { return getStartDate(); }
	/**
	 * These getters expose parsed response values: end date, currency, ledger balance and date,
	 * available balance and date, and the format version.
	 */
	public String getRemoteName() { return getEndDate(); }
	public String getLocalDirectory() { return getCurrency(); }
	public String getRemoteDirectory() { return getLedgerBalance(); }
	public String getProxyDomain() { return getLedgerBalanceDate(); }
	public String getBanner() { return getAvailableBalance(); }
	public String getStatusText() { return getAvailableBalanceDate(); }
	public String getRemoteBanner() { return getFormatVersion(); }
	/** The closing statements (StatementMapper). */
	public Vector getChannels() { return closingBalances; }
	/** The transactions of the statement (TransactionRecord). */
	public Vector getItems() { return transactions; }
	public String translate(String setting) throws CodedException { return config(setting); }
	/**
	 * Clears only parsed results and balances, keeping the account and dates, which reset would
	 * also clear.
	 */
	public void flush() throws CodedException { clear(); }
	public void disconnect() { interrupt(); }
	/**
	 * These setters write or read an OFX file at once rather than storing the path.
	 */
	public void setOutputPath(String fileName) throws CodedException { writeOfxFile(fileName); }
	public void setInputPath(String fileName) throws CodedException { readOfxFile(fileName); }
	public void dispose() throws CodedException { release(); }

	/** Fetches a statement image by its IMAGEREF and IMAGEREFTYPE. */
	public byte[] encrypt(String imageRef, String imageRefType) throws CodedException {
		return fetchImage(imageRef, imageRefType);
	}

	@Override
	public void notifyListener(String message, int code, String status,
			String extension) {
		// The extension argument is not forwarded.
		if (listener != null)
			listener.notifyStatus(message, code, status);
	}

	@Override
	public void notifyError(int code, String message) {
		if (listener != null)
			listener.notifyCode(code, message);
	}
}
