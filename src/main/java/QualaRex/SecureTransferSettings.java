package QualaRex;

import java.util.Vector;

/**
 * The loan statement request of the loan operations: it asks an institution for a loan
 * account's statement (LOANSTMTTRNRQ: transactions split into principal, interest and escrow,
 * and the principal balance) or its closing statements (LOANSTMTENDTRNRQ), and reads them by
 * index. The loan operations set it up under two sets of names, both kept here.
 */
public class SecureTransferSettings extends BaseMessage
{
	private static final String[] LOAN_TYPES = { "AUTO", "CONSUMER", "MORTGAGE", "COMMERCIAL", "STUDENT",
		"MILITARY", "SMALLBUSINESS", "CONSTRUCTION", "HOMEEQUITY" };

	private OfxRequestBuilder template = new OfxRequestBuilder();
	private TextBuffer3 accountId = new TextBuffer3();
	private TextBuffer3 dtStart = new TextBuffer3();
	private TextBuffer3 dtEnd = new TextBuffer3();
	private int loanType = 0;
	private TransferListener listener;

	// Response fields.
	private TextBuffer3 currency = new TextBuffer3();
	private TextBuffer3 principalBalance = new TextBuffer3();
	private TextBuffer3 principalBalanceDate = new TextBuffer3();
	private TextBuffer3 principalBalanceDateFormatted = new TextBuffer3();
	private TextBuffer3 availableBalance = new TextBuffer3();
	private TextBuffer3 availableBalanceDate = new TextBuffer3();
	private TextBuffer3 availableBalanceDateFormatted = new TextBuffer3();
	private TextBuffer3 totalPrincipalLtd = new TextBuffer3();
	private TextBuffer3 totalPrincipalYtd = new TextBuffer3();
	private TextBuffer3 noFormat = new TextBuffer3();
	private Vector transactions = new Vector();
	private Vector closings = new Vector();

	public SecureTransferSettings()
	{
		super(null, null);
	}

	// ------------------------------------------------------------------ settings

	/** Receives the status and error reports and the server's certificate, when it is a TransferListener. */
	public void setListener(Object o) { listener = o instanceof TransferListener ? (TransferListener)o : null; }
	public void setEventListener(Object o) { setListener(o); }
	public void setKeyStoreAlias(String url) { setFiUrl(url); }
	public String getKeyStoreAlias() { return getFiUrl(); }
	public String getUrl() { return getFiUrl(); }
	public void setFiOrganization(String org) { setFiOrgName(org); }
	public void setCertStorePassword(String org) { setFiOrgName(org); }
	public void setCertStore(String fid) { setFiId(fid); }
	public void setApplicationId(String appId) { setAppId(appId); }
	public void setOutputPath(String appId) { setAppId(appId); }
	public void setApplicationVersion(String appVersion) { setAppVersion(appVersion); }
	public void setTargetHost(String appVersion) { setAppVersion(appVersion); }
	public void setRequestTag(String user) { setUser(user); }
	public void setTargetPath(String password) { setPassword(password); }
	/** Sets the loan account id (LOANACCTID). */
	public void setHostName(String id) { accountId.setValue(id); }
	public String getAccountId() { return accountId.getValue(); }
	/** Sets the first date of the transactions asked for. */
	public void setDebugLevel(String date) throws CodedException { setDateField(dtStart, date); }
	/** Sets the last date of the transactions asked for. */
	public void setSslCipher(String date) throws CodedException { setDateField(dtEnd, date); }
	public void resetCertificate() { resetFirewall(); }

	/** 0 AUTO, 1 CONSUMER, 2 MORTGAGE, 3 COMMERCIAL, 4 STUDENT, 5 MILITARY, 6 SMALLBUSINESS, 7 CONSTRUCTION, 8 HOMEEQUITY. */
	public void setLoanType(int type) throws CodedException
	{
		if (type < 0 || type >= LOAN_TYPES.length)
			throw new CodedException(2000, "The loan type " + type + " is invalid.");
		loanType = type;
	}

	// ------------------------------------------------------------------ requests

	/** Downloads the loan statement. */
	public int download() throws CodedException
	{
		setRequestType(0);
		validate();
		return sendRequest();
	}

	/** Downloads the loan's closing statements. */
	public int connect() throws CodedException
	{
		setRequestType(1);
		validate();
		return sendRequest();
	}

	private void validate() throws CodedException
	{
		if (accountId.length() == 0)
			throw new CodedException(2000, "Missing required field: Loan Account Id is missing in the request.");
	}

	/** Reads a response saved to a file. */
	public int readResponse(String fileName) throws CodedException { return readOfxFile(fileName); }
	/** Reads a response given as text. */
	public int parseOfx(String text) throws CodedException { return readResponseText(text); }
	public void writeResponseFile(String fileName) throws CodedException { writeOfxFile(fileName); }

	public void writeRequest(TextBuffer3 buf, boolean addHeaderTrailer)
	{
		boolean xml = version.matches("2");
		String end = xml ? "</~>" : "";
		String rq = getRequestType() == 0 ? "LOANSTMT" : "LOANSTMTEND";
		template.setTemplate("<" + rq + "TRNRQ>\r\n"
			+ "<TRNUID>~0~" + end.replace("~", "TRNUID") + "\r\n"
			+ "<" + rq + "RQ>\r\n"
			+ "<LOANACCTFROM>\r\n"
			+ "<LOANACCTID>~1~" + end.replace("~", "LOANACCTID") + "\r\n"
			+ "<LOANACCTTYPE>~2~" + end.replace("~", "LOANACCTTYPE") + "\r\n"
			+ "</LOANACCTFROM>\r\n"
			+ (getRequestType() == 0 ? "<INCTRAN>\r\n~3~~4~<INCLUDE>Y" + end.replace("~", "INCLUDE") + "\r\n</INCTRAN>\r\n" : "~3~~4~")
			+ "</" + rq + "RQ>\r\n"
			+ "</" + rq + "TRNRQ>\r\n");
		String[] values = new String[5];
		newTransactionUid(transactionUid);
		values[0] = transactionUid.getValue();
		values[1] = accountId.getValue();
		values[2] = LOAN_TYPES[loanType];
		values[3] = dtStart.length() > 0 ? "<DTSTART>" + dtStart.getValue() + end.replace("~", "DTSTART") + "\r\n" : "";
		values[4] = dtEnd.length() > 0 ? "<DTEND>" + dtEnd.getValue() + end.replace("~", "DTEND") + "\r\n" : "";
		if (addHeaderTrailer) buf.append("<LOANMSGSRQV1>\r\n");
		template.write(buf, values, values.length, false);
		if (addHeaderTrailer) buf.append("</LOANMSGSRQV1>\r\n");
	}

	public int clearData() throws CodedException
	{
		currency.setValue("");
		principalBalance.setValue("");
		principalBalanceDate.setValue("");
		availableBalance.setValue("");
		availableBalanceDate.setValue("");
		totalPrincipalLtd.setValue("");
		totalPrincipalYtd.setValue("");
		transactions.clear();
		closings.clear();
		return super.clearData();
	}

	public int parseResponse() throws CodedException
	{
		if (parser.hasPath("LOANMSGSRSV1"))
			parser.moveTo("LOANMSGSRSV1");
		if (parser.hasPath("LOANSTMTTRNRS"))
		{
			setRequestType(0);
			enterTransactionResponse("LOANSTMTTRNRS");
			readValue(currency, parser, "LOANSTMTRS/CURDEF", true);
			parser.moveTo("..");
			readPair(principalBalance, principalBalanceDate, "PRINBAL");
			readPair(availableBalance, availableBalanceDate, "AVAILBAL");
			readLeaf(totalPrincipalLtd, "TOTALPRINLTD");
			readLeaf(totalPrincipalYtd, "TOTALPRINYTD");
			if (parser.hasPath("LOANTRANLIST"))
			{
				parser.moveTo("LOANTRANLIST");
				while (parser.hasPath("LOANSTMTTRN[" + (transactions.size() + 1) + "]"))
				{
					TransactionRecord t = new TransactionRecord();
					transactions.add(t);
					parser.moveTo("LOANSTMTTRN[" + transactions.size() + "]");
					t.read(parser, this);
					parser.moveTo("..");
				}
			}
		}
		else if (parser.hasPath("LOANSTMTENDTRNRS"))
		{
			setRequestType(1);
			enterTransactionResponse("LOANSTMTENDTRNRS");
			readValue(currency, parser, "LOANSTMTENDRS/CURDEF", true);
			parser.moveTo("..");
			while (parser.hasPath("LOANCLOSING[" + (closings.size() + 1) + "]"))
			{
				StatementMapper c = new StatementMapper();
				closings.add(c);
				parser.moveTo("LOANCLOSING[" + closings.size() + "]");
				c.parse(parser, this);
				parser.moveTo("..");
			}
		}
		else
			throw new CodedException(2000, "The response holds no loan statement.");
		return 0;
	}

	/** Reads the BALAMT and DTASOF of a balance aggregate of the statement, if it has one. */
	private void readPair(TextBuffer3 amount, TextBuffer3 date, String aggregate) throws CodedException
	{
		if (!parser.hasPath(aggregate)) return;
		parser.moveTo(aggregate);
		readLeaf(amount, "BALAMT");
		readLeaf(date, "DTASOF");
		parser.moveTo("..");
	}

	private void readLeaf(TextBuffer3 value, String name)
	{
		value.setValue(parser.hasPath(name) ? textOf(name) : "");
	}

	private String textOf(String path)
	{
		parser.moveTo(path);
		String s = parser.getText();
		parser.moveTo("..");
		return s;
	}

	public void reportStatus(String msg, int code, String txt, String detail)
	{
		if (listener != null) listener.onStatus(msg, code, txt);
	}

	public void reportError(int code, String txt)
	{
		if (listener != null) listener.onCode(code, txt);
	}

	/** Hands the server's certificate to the listener, which may change the decision in accept[0]. */
	protected void certificateReceived(byte[] certificate, String subject, String issuer, String status, boolean[] accept)
	{
		if (listener != null) listener.onData(certificate, subject, issuer, status, accept);
	}

	// ------------------------------------------------------------------ statement

	public String getCurrencyCode() { return currency.getValue(); }
	public String getPrincipalBalance() { return formatAmount(principalBalance.getValue()); }
	public String getPrincipalBalanceDate() { return getDateField(principalBalanceDateFormatted, principalBalanceDate); }
	public String getAvailableBalance() { return formatAmount(availableBalance.getValue()); }
	public String getAvailableBalanceDate() { return getDateField(availableBalanceDateFormatted, availableBalanceDate); }
	public String getTotalPrincipalLtd() { return formatAmount(totalPrincipalLtd.getValue()); }
	public String getTotalPrincipalYtd() { return formatAmount(totalPrincipalYtd.getValue()); }

	private TransactionRecord transaction(int i) { return (TransactionRecord)transactions.get(i); }
	public int getTransactionCount() { return transactions.size(); }
	public String getTransactionAggregate(int i) { return transaction(i).getAggregate(); }
	public String getTransactionAmount(int i) { return transaction(i).getAmount(); }
	/** The date the payment was made, or its posting date when the server gives none. */
	public String getTransactionDate(int i) { return transaction(i).getDateUser().length() > 0 ? transaction(i).getDateUser() : transaction(i).getDatePosted(); }
	public String getTransactionDatePosted(int i) { return transaction(i).getDatePosted(); }
	public String getTransactionEscrow(int i) { return transaction(i).getEscrow(); }
	public String getTransactionFitId(int i) { return transaction(i).getFitId(); }
	public String getTransactionInterest(int i) { return transaction(i).getInterest(); }
	public String getTransactionMemo(int i) { return transaction(i).getMemo(); }
	public String getTransactionPayeeName(int i) { return transaction(i).getPayee(); }
	public String getTransactionPrincipal(int i) { return transaction(i).getPrincipal(); }
	public String getTransactionTypeDescription(int i) { return transaction(i).getTypeDescription(); }

	// ------------------------------------------------------------------ closing statements

	private StatementMapper closing(int i) { return (StatementMapper)closings.get(i); }
	/** The number of closing statements. */
	public int getProxyCount() { return closings.size(); }

	/** The OFX text of the i'th closing statement. */
	public String getAggregate(int i)
	{
		String path = "/LOANMSGSRSV1/LOANSTMTENDTRNRS/LOANSTMTENDRS/LOANCLOSING[" + (i + 1) + "]";
		if (!parser.hasPath(path)) return "";
		parser.moveTo(path);
		return parser.getCurrentHeader();
	}

	public String getBalanceOpening(int i) { return closing(i).getDtOpenBalance(); }
	public String getDateOpen(int i) { return closing(i).getDtOpen(); }
	public String getDateClose(int i) { return closing(i).getDtClose(); }
	public String getDateStart(int i) { return closing(i).getDtPostStart(); }
	public String getDateEnd(int i) { return closing(i).getDtPostEnd(); }
	public String getDateDue(int i) { return closing(i).getDtPmtDue(); }
	public String getMinimumPayment(int i) { return closing(i).getMinPmtDue(); }
	public String getInterestRate(int i) { return closing(i).getLoanRate(); }
	public String getTotalInterest(int i) { return closing(i).getLoanInt(); }

	/** The type of the closing statement's interest rate (LOANIRATE/RATETYPE), or "". */
	public String getInterestRateType(int i)
	{
		String path = "/LOANMSGSRSV1/LOANSTMTENDTRNRS/LOANSTMTENDRS/LOANCLOSING[" + (i + 1) + "]/LOANIRATE/RATETYPE";
		if (!parser.hasPath(path)) return "";
		parser.moveTo(path);
		return parser.getValue();
	}
}
