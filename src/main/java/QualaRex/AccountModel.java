package QualaRex;

import java.util.Vector;

/**
 * The bank account model under OfxAccountAdapter: it asks an institution for a bank account's
 * statement (STMTTRNRQ: its transactions, ledger and available balances) or its closing
 * statements (STMTENDTRNRQ), and holds what the response gives.
 */
public class AccountModel extends BaseMessage
{
	private static final String[] ACCOUNT_TYPES = { "CHECKING", "SAVINGS", "MONEYMRKT", "CREDITLINE" };

	private OfxRequestBuilder template = new OfxRequestBuilder();
	private TextBuffer3 bankId = new TextBuffer3();
	private TextBuffer3 accountId = new TextBuffer3();
	private TextBuffer3 accountKey = new TextBuffer3();
	private int accountType = 0;
	private boolean hideTransactions = false;
	private TextBuffer3 dtStart = new TextBuffer3();
	private TextBuffer3 dtEnd = new TextBuffer3();

	// Response fields.
	private TextBuffer3 currency = new TextBuffer3();
	private TextBuffer3 balance = new TextBuffer3();
	private TextBuffer3 balanceDate = new TextBuffer3();
	private TextBuffer3 balanceDateFormatted = new TextBuffer3();
	private TextBuffer3 availableBalance = new TextBuffer3();
	private TextBuffer3 availableBalanceDate = new TextBuffer3();
	private TextBuffer3 availableBalanceDateFormatted = new TextBuffer3();
	private Vector transactions = new Vector();
	private Vector statements = new Vector();

	public AccountModel(Object requestContext, Object tag)
	{
		super(requestContext, tag);
	}

	// ------------------------------------------------------------------ settings

	public void setUrl(String value) { setFiUrl(value); }
	public String getUrl() { return getFiUrl(); }
	public void setOrganization(String value) { setFiOrgName(value); }
	public String getOrganization() { return getFiOrgName(); }
	public void setUserId(String value) { setUser(value); }
	public String getUserId() { return getUser(); }
	public void setBankId(String value) { bankId.setValue(value); }
	public String getBankId() { return bankId.getValue(); }
	public void setAccountId(String value) { accountId.setValue(value); }
	public String getAccountId() { return accountId.getValue(); }
	/** The account key (ACCTKEY) some institutions add to the account. */
	public void setAccountKey(String value) { accountKey.setValue(value); }
	public String getAccountKey() { return accountKey.getValue(); }
	/** Whether the statement leaves out the transactions (INCLUDE N). */
	public void setHideTransactions(boolean b) { hideTransactions = b; }
	public boolean isHideTransactions() { return hideTransactions; }
	/** The OFX version of the requests (102 ... 211). */
	public void setNewLanguage(String value) { setOfxVersion(value); }
	public String getNewLanguage() { return getOfxVersion(); }
	/** The timeout of the requests, in seconds. */
	public void setReturnCode(int seconds) { setTimeout(seconds); }

	/** 0 CHECKING, 1 SAVINGS, 2 MONEY MARKET, 3 LINE OF CREDIT. */
	public void setAccountType(int type) throws CodedException
	{
		if (type < 0 || type >= ACCOUNT_TYPES.length)
			throw new CodedException(2000, "The account type " + type + " is invalid.");
		accountType = type;
	}

	public int getAccountType() { return accountType; }

	public void setStartDate(String date) throws CodedException { setDateField(dtStart, date); }
	public void setEndDate(String date) throws CodedException { setDateField(dtEnd, date); }
	public String getStartDate() { return getDateField(new TextBuffer3(), dtStart); }
	public String getEndDate() { return getDateField(new TextBuffer3(), dtEnd); }

	// The settings under the names the facade (OfxAccountAdapter) gives them.
	private boolean connected = false;

	public void setConnected(boolean b) { connected = b; }
	public boolean isConnected() { return connected; }
	/** The CLIENTUID of the sign-on. */
	public void setSRToken(String value) { setClientUid(value); }
	public String getSRToken() { return getClientUid(); }
	public void setPreviousPassword(String value) { setFiId(value); }
	public String getPreviousPassword() { return getFiId(); }
	public void setNewPassword(String date) throws CodedException { setStartDate(date); }
	public String getNewPassword() { return getStartDate(); }
	public void setNewCountryCode(String date) throws CodedException { setEndDate(date); }
	public String getNewCountryCode() { return getEndDate(); }
	public void setTimeStamp(String value) { setLanguage(value); }
	public String getTimeStamp() { return getLanguage(); }
	public int getReturnCode() { return getTimeout(); }
	public String getStatusMessage() { return getSignonMessage(); }
	public String getAccountDescription() { return getCurrency(); }
	public String getAccountStatus() { return getFormatVersion(); }
	public String getCountryName(String setting) throws CodedException { return config(setting); }
	public void requestAccountInfo() throws CodedException { requestStatement(); }
	public void changePassword() throws CodedException { requestClosings(); }
	public byte[] getCertificateBytes(String imageRef, String imageRefType) throws CodedException { return fetchImage(imageRef, imageRefType); }
	public void requestCertificate(String fileName) throws CodedException { readOfxFile(fileName); }
	public void respondToChallenge(String fileName) throws CodedException { writeOfxFile(fileName); }
	public void synchronize() { interrupt(); }

	// ------------------------------------------------------------------ requests

	/** Downloads the account's statement. */
	public int requestStatement() throws CodedException
	{
		setRequestType(0);
		validate();
		return sendRequest();
	}

	/** Downloads the account's closing statements. */
	public int requestClosings() throws CodedException
	{
		setRequestType(1);
		validate();
		return sendRequest();
	}

	private void validate() throws CodedException
	{
		if (bankId.length() == 0)
			throw new CodedException(2000, "Missing required field: Bank Id is missing in the request.");
		if (accountId.length() == 0)
			throw new CodedException(2000, "Missing required field: Account Id is missing in the request.");
	}

	public void writeRequest(TextBuffer3 buf, boolean addHeaderTrailer)
	{
		boolean xml = version.matches("2");
		String rq = getRequestType() == 0 ? "STMT" : "STMTEND";
		template.setTemplate("<" + rq + "TRNRQ>\r\n"
			+ "<TRNUID>~0~" + close(xml, "TRNUID") + "\r\n"
			+ "<" + rq + "RQ>\r\n"
			+ "<BANKACCTFROM>\r\n"
			+ "<BANKID>~1~" + close(xml, "BANKID") + "\r\n"
			+ "<ACCTID>~2~" + close(xml, "ACCTID") + "\r\n"
			+ "<ACCTTYPE>~3~" + close(xml, "ACCTTYPE") + "\r\n"
			+ "~4~"
			+ "</BANKACCTFROM>\r\n"
			+ (getRequestType() == 0 ? "<INCTRAN>\r\n~5~~6~<INCLUDE>~7~" + close(xml, "INCLUDE") + "\r\n</INCTRAN>\r\n" : "~5~~6~")
			+ "</" + rq + "RQ>\r\n"
			+ "</" + rq + "TRNRQ>\r\n");
		String[] values = new String[8];
		newTransactionUid(transactionUid);
		values[0] = transactionUid.getValue();
		values[1] = bankId.getValue();
		values[2] = accountId.getValue();
		values[3] = ACCOUNT_TYPES[accountType];
		values[4] = accountKey.length() > 0 ? "<ACCTKEY>" + accountKey.getValue() + close(xml, "ACCTKEY") + "\r\n" : "";
		values[5] = dtStart.length() > 0 ? "<DTSTART>" + dtStart.getValue() + close(xml, "DTSTART") + "\r\n" : "";
		values[6] = dtEnd.length() > 0 ? "<DTEND>" + dtEnd.getValue() + close(xml, "DTEND") + "\r\n" : "";
		values[7] = hideTransactions ? "N" : "Y";
		if (addHeaderTrailer) buf.append("<BANKMSGSRQV1>\r\n");
		template.write(buf, values, values.length, false);
		if (addHeaderTrailer) buf.append("</BANKMSGSRQV1>\r\n");
	}

	private static String close(boolean xml, String tag)
	{
		return xml ? "</" + tag + ">" : "";
	}

	public int clearData() throws CodedException
	{
		currency.setValue("");
		balance.setValue("");
		balanceDate.setValue("");
		availableBalance.setValue("");
		availableBalanceDate.setValue("");
		transactions.clear();
		statements.clear();
		return super.clearData();
	}

	public int parseResponse() throws CodedException
	{
		if (parser.hasPath("BANKMSGSRSV1"))
			parser.moveTo("BANKMSGSRSV1");
		if (parser.hasPath("STMTTRNRS"))
		{
			setRequestType(0);
			enterTransactionResponse("STMTTRNRS");
			readValue(currency, parser, "STMTRS/CURDEF", true);
			parser.moveTo("..");
			readBalance(balance, balanceDate, "LEDGERBAL");
			readBalance(availableBalance, availableBalanceDate, "AVAILBAL");
			if (parser.hasPath("BANKTRANLIST"))
			{
				parser.moveTo("BANKTRANLIST");
				while (parser.hasPath("STMTTRN[" + (transactions.size() + 1) + "]"))
				{
					TransactionRecord t = new TransactionRecord();
					transactions.add(t);
					parser.moveTo("STMTTRN[" + transactions.size() + "]");
					t.read(parser, this);
					parser.moveTo("..");
				}
			}
		}
		else if (parser.hasPath("STMTENDTRNRS"))
		{
			setRequestType(1);
			enterTransactionResponse("STMTENDTRNRS");
			readValue(currency, parser, "STMTENDRS/CURDEF", true);
			parser.moveTo("..");
			while (parser.hasPath("CLOSING[" + (statements.size() + 1) + "]"))
			{
				StatementMapper c = new StatementMapper();
				statements.add(c);
				parser.moveTo("CLOSING[" + statements.size() + "]");
				c.parse(parser, this);
				parser.moveTo("..");
			}
		}
		else
			throw new CodedException(2000, "The response holds no bank statement.");
		return 0;
	}

	private void readBalance(TextBuffer3 amount, TextBuffer3 date, String aggregate) throws CodedException
	{
		if (!parser.hasPath(aggregate)) return;
		parser.moveTo(aggregate);
		readValue(amount, parser, "BALAMT", true);
		readValue(date, parser, "../DTASOF", true);
		parser.moveTo("../..");
	}

	// ------------------------------------------------------------------ response

	public String getCurrency() { return currency.getValue(); }
	/** The ledger balance. */
	public String getBalance() { return formatAmount(balance.getValue()); }
	public String getBalanceDate() { return getDateField(balanceDateFormatted, balanceDate); }
	public String getAvailableBalance() { return formatAmount(availableBalance.getValue()); }
	public String getAvailableBalanceDate() { return getDateField(availableBalanceDateFormatted, availableBalanceDate); }
	/** The transactions of the statement (TransactionRecord). */
	public Vector getTransactions() { return transactions; }
	/** The closing statements (StatementMapper). */
	public Vector getStatements() { return statements; }

	/** The OFX text of the i'th closing statement. */
	public String getStatementAggregate(int i)
	{
		String path = "/BANKMSGSRSV1/STMTENDTRNRS/STMTENDRS/CLOSING[" + (i + 1) + "]";
		if (!parser.hasPath(path)) return "";
		parser.moveTo(path);
		return parser.getCurrentHeader();
	}
}
