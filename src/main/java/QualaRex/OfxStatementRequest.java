package QualaRex;

import java.util.Vector;

/**
 * Builds an investment statement request (regular or end-of-period) and parses its response into
 * lists and balances.
 */
public class OfxStatementRequest extends BaseMessage
{
	// Request fields.
	private OfxRequestBuilder template;
	private TextBuffer3 accountId;
	private TextBuffer3 brokerId;
	private TextBuffer3 dtStart;
	private TextBuffer3 dtStartFormatted;
	private TextBuffer3 dtEnd;
	private TextBuffer3 dtEndFormatted;
	private TextBuffer3 dtAsOf;
	private TextBuffer3 dtAsOfFormatted;
	private boolean includeTransactions;
	private boolean includePositions;
	private boolean includeOpenOrders;
	private boolean includeBalances;

	// Response fields.
	private TextBuffer3 dtServerFormatted;
	private TextBuffer3 currencyDefault;
	private TextBuffer3 marketingInfo;
	private TextBuffer3 dtServer;
	
	private Vector closings;
	private Vector transactions;
	private Vector positions;
	private TextBuffer3 availableCash;
	private TextBuffer3 marginBalance;
	private TextBuffer3 shortBalance;
	private TextBuffer3 buyPower;
	private Vector balances;
	private Vector openOrders;
	private Vector securities;

	private ValueListener listener;
	private OfxStatementSource owner;
	
	/** Creates a new investment statement request with no context. */
	public OfxStatementRequest()
	{
		this(null, null);
	}

	/** Creates a new investment statement request. */
	public OfxStatementRequest(Object requestContext, Object tag)
	{
		super(requestContext, tag);

		// The context receives status and error reports when it is a listener.
		listener = requestContext instanceof ValueListener ? (ValueListener)requestContext : null;

		// Templates.
		template = new OfxRequestBuilder();

		// Request fields.
		accountId = new TextBuffer3();
		brokerId = new TextBuffer3();
		dtStart = new TextBuffer3();
		dtStartFormatted = new TextBuffer3();
		dtEnd = new TextBuffer3();
		dtEndFormatted = new TextBuffer3();
		dtAsOf = new TextBuffer3();
		dtAsOfFormatted = new TextBuffer3();

		// Response fields.
		dtServerFormatted = new TextBuffer3();
		currencyDefault = new TextBuffer3();
		marketingInfo = new TextBuffer3();
		dtServer = new TextBuffer3();
		availableCash = new TextBuffer3();
		marginBalance = new TextBuffer3();
		shortBalance = new TextBuffer3();
		buyPower = new TextBuffer3();
		
		closings = new Vector();
		transactions = new Vector();
		positions = new Vector();
		openOrders = new Vector();
		balances = new Vector();
		securities = new Vector();
		
		// Initialize any remaining fields.
		try { initDefaults(); }
		catch(CodedException ex) { handleException(ex); }
	}

	/** Sets the Account Number. Required. */
	public int setAccountId(String value) throws CodedException
	{
		accountId.setValue(value);
		return 0;
	}
	/** Sets the Broker Identifier. Required. */
	public int setBrokerId(String value) throws CodedException
	{
		brokerId.setValue(value);
		return 0;
	}

	/** Sets the ending cut-off date. */
	public int setDtEnd(String date) throws CodedException
	{
		setDateField(dtEnd, date);
		return 0;
	}

	/** Sets the beginning cut-off date. */
	public int setDtStart(String date) throws CodedException
	{
		setDateField(dtStart, date);
		return 0;
	}
	/** Controls whether or not all transactions are returned in the response message. */
	public int setIncludeTransactions(boolean b) throws CodedException
	{
		includeTransactions = b;
		return 0;
	}

	/** Controls whether or not all positions are returned in the response message. */
	public int setIncludePositions(boolean b) throws CodedException
	{
		includePositions = b;
		return 0;
	}
	
	/** Sets the date at which positions should be taken into account. */
	public int setDtAsOf(String date) throws CodedException
	{
		setDateField(dtAsOf, date);
		return 0;
	}

	/** Controls whether or not all open orders are returned in the response message. */
	public int setIncludeOpenOrders(boolean b) throws CodedException
	{
		includeOpenOrders = b;
		return 0;
	}
	
	/** Controls whether or not all balances are returned in the response message. */
	public int setIncludeBalances(boolean b) throws CodedException
	{
		includeBalances = b;
		return 0;
	}
	
	/** Returns the Account Number. */
	public String getAccountId()
	{
		return accountId.getValue();
	}

	/** Returns the Broker Identifier. */
	public String getBrokerId()
	{
		return brokerId.getValue();
	}

	/** Returns the setting indicating whether or not all transactions are returned in the response message. */
	public boolean getIncludeTransactions()
	{
		return includeTransactions;
	}

	/** Returns the setting indicating whether or not all positions are returned in the response message. */
	public boolean getIncludePositions()
	{
		return includePositions;
	}
	
	/** Returns the setting indicating whether or not all open orders are returned in the response message. */
	public boolean getIncludeOpenOrders()
	{
		return includeOpenOrders;
	}
	
	/** Returns the setting indicating whether or not all balances are returned in the response message. */
	public boolean getIncludeBalances()
	{
		return includeBalances;
	}
	
	/** Returns the Marketing Information. */
	public String getMarketingInfo()
	{
		return marketingInfo.getValue();
	}

	/** Returns the Default Currency Symbol. */
	public String getCurrencyDefault()
	{
		return currencyDefault.getValue();
	}

	/** Returns the beginning cut-off date. */
	public String getDtStart()
	{
		return getDateField(dtStartFormatted, dtStart);
	}

	/** Returns the ending cut-off date. */
	public String getDtEnd()
	{
		return getDateField(dtEndFormatted, dtEnd);
	}

	/** Returns the date at which positions should be taken into account. */
	public String getDtAsOf()
	{
		return getDateField(dtAsOfFormatted, dtAsOf);
	}
	
	/** Returns the as-of date of the statement in the response message. */
	public String getDtServer()
	{
		return getDateField(dtServerFormatted, dtServer);
	}

	/** Returns the list of closing statements. */
	public Vector getClosings()
	{
		return closings;
	}
	
	/** Returns the list of transactions. */
	public Vector getTransactions()
	{
		return transactions;
	}
	
	/** Returns the list of positions. */
	public Vector getPositions()
	{
		return positions;
	}

	/** Returns the list of open orders. */
	public Vector getOpenOrders()
	{
		return openOrders;
	}

	/** Returns the available cash balance. */
	public String getAvailableCash()
	{
		return formatAmount(availableCash.getValue());
	}

	/** Returns the margin balance. */
	public String getMarginBalance()
	{
		return formatAmount(marginBalance.getValue());
	}

	/** Returns the short balance. */
	public String getShortBalance()
	{
		return formatAmount(shortBalance.getValue());
	}

	/** Returns the buying power. */
	public String getBuyPower()
	{
		return formatAmount(buyPower.getValue());
	}

	/** Returns the list of balance entries. */
	public Vector getBalances()
	{
		return balances;
	}

	/** Returns the list of securities. */
	public Vector getSecurities()
	{
		return securities;
	}
	
	/**
	 * Resets every request field and clears the response cache, then turns on all four include
	 * flags.
	 */
	private int initDefaults() throws CodedException
	{
		resetFields();
		includeOpenOrders = true;
		includeBalances = true;
		includeTransactions = true;
		includePositions = true;

		return 0;
	}

	private int buildTemplate() throws CodedException
	{
		// Version 1 templates leave elements unclosed. Version 2 closes every element and adds the
		// ~10~ images slot.
		if(version.matches("1"))
		{
			// Request type 0 is the regular statement and type 1 the end statement. Any other type
			// leaves the template unchanged.
			if(getRequestType()==0)
				template.setTemplate("<INVSTMTTRNRQ>\r\n"+
						"<TRNUID>~0~\r\n"+
						"<INVSTMTRQ>\r\n"+
						"<INVACCTFROM>\r\n"+
						"<BROKERID>~1~\r\n"+
						"<ACCTID>~2~\r\n"+
						"</INVACCTFROM>\r\n"+
						"<INCTRAN>\r\n"+
						"~3~"+
						"~4~"+
						"<INCLUDE>~5~\r\n"+
						"</INCTRAN>\r\n"+
						"<INCOO>~8~\r\n"+
						"<INCPOS>\r\n"+
						"~7~"+
						"<INCLUDE>~6~\r\n"+
						"</INCPOS>\r\n"+
						"<INCBAL>~9~\r\n"+
						"</INVSTMTRQ>\r\n"+
						"</INVSTMTTRNRQ>\r\n");
			else if(getRequestType()==1)
				template.setTemplate("<INVSTMTENDTRNRQ>\r\n"+
						"<TRNUID>~0~\r\n"+
						"<INVSTMTENDRQ>\r\n"+
						"<INVACCTFROM>\r\n"+
						"<BROKERID>~1~\r\n"+
						"<ACCTID>~2~\r\n"+
						"</INVACCTFROM>\r\n"+
						"~3~"+
						"~4~"+
						"</INVSTMTENDRQ>\r\n"+
						"</INVSTMTENDTRNRQ>\r\n");
		}
		else if(version.matches("2"))
		{
			if(getRequestType()==0)
				template.setTemplate("<INVSTMTTRNRQ>\r\n"+
						"<TRNUID>~0~</TRNUID>\r\n"+
						"<INVSTMTRQ>\r\n"+
						"<INVACCTFROM>\r\n"+
						"<BROKERID>~1~</BROKERID>\r\n"+
						"<ACCTID>~2~</ACCTID>\r\n"+
						"</INVACCTFROM>\r\n"+
						"<INCTRAN>\r\n"+
						"~3~"+
						"~4~"+
						"<INCLUDE>~5~</INCLUDE>\r\n"+
						"</INCTRAN>\r\n"+
						"<INCOO>~8~</INCOO>\r\n"+
						"<INCPOS>\r\n"+
						"~7~"+
						"<INCLUDE>~6~</INCLUDE>\r\n"+
						"</INCPOS>\r\n"+
						"<INCBAL>~9~</INCBAL>\r\n"+
						"~10~"+
						"</INVSTMTRQ>\r\n"+
						"</INVSTMTTRNRQ>\r\n");
			else if(getRequestType()==1)
				template.setTemplate("<INVSTMTENDTRNRQ>\r\n"+
						"<TRNUID>~0~</TRNUID>\r\n"+
						"<INVSTMTENDRQ>\r\n"+
						"<INVACCTFROM>\r\n"+
						"<BROKERID>~1~</BROKERID>\r\n"+
						"<ACCTID>~2~</ACCTID>\r\n"+
						"</INVACCTFROM>\r\n"+
						"~3~"+
						"~4~"+
						"~10~"+
						"</INVSTMTENDRQ>\r\n"+
						"</INVSTMTENDTRNRQ>\r\n");
		}
		return 0;
	}

	private int resetFields() throws CodedException
	{
		setAccountId("");
		setBrokerId("");
		setDtStart("");
		setDtEnd("");
		setIncludeTransactions(true);
		setIncludePositions(true);
		setDtAsOf("");
		setIncludeOpenOrders(true);
		setIncludeBalances(true);

		// The response cache is cleared as part of the reset, so stale parsed data never outlives
		// a field reset.
		clearData();
		return 0;
	}

	/** Clears the response cache. */
	@Override
	public int clearData() throws CodedException
	{
		// Response fields.
		marketingInfo.setValue("");
		dtServer.setValue("");
		currencyDefault.setValue("");
		// Amounts default to "0" rather than empty, so formatAmount always has a number to format.
		availableCash.setValue("0");
		marginBalance.setValue("0");
		shortBalance.setValue("0");
		buyPower.setValue("0");
		
		balances.clear();
		closings.clear();
		openOrders.clear();
		positions.clear();
		securities.clear();
		transactions.clear();

		return super.clearData();
	}

	/** Resets the request fields to their default state. */
	@Override
	public void resetRequest() throws CodedException
	{
		resetFields();
		super.resetRequest();
	}

	/** Writes the request to the given text buffer. */
	@Override
	public void writeRequest(TextBuffer3 buf, boolean add_header_trailer)
	{
		// Select the template for the request type and version.
		buildTemplate();

		// Each index fills the matching ~n~ placeholder. Slots 3, 4, 7 and 10 may be empty
		// strings, which drops those elements.
		String[] values = new String[11];
		// Each write generates a fresh transaction UID, so writing twice gives different TRNUIDs.
		newTransactionUid(transactionUid);
		values[0] = transactionUid.getValue();
		values[1] = getBrokerId();
		values[2] = getAccountId();

		// Get the include fields.
		values[5] = getIncludeTransactions()?"Y":"N";
		values[6] = getIncludePositions()?"Y":"N";
		values[8] = getIncludeOpenOrders()?"Y":"N";
		values[9] = getIncludeBalances()?"Y":"N";

		// Get the date range values for the <INCTRAN> section.
		TextBuffer3 sb = new TextBuffer3();
		// A date element is emitted only when its date is set. Version 2 adds the closing tag.
		if(dtStart.length()>0)
		{
			sb.setValue("<DTSTART>");
			sb.append(dtStart.getValue());
			if(version.matches("2"))
				sb.append("</DTSTART>");
			sb.append("\r\n");
		}
		values[3] = sb.getValue();

		sb = new TextBuffer3();
		if(dtEnd.length()>0)
		{
			sb.setValue("<DTEND>");
			sb.append(dtEnd.getValue());
			if(version.matches("2"))
				sb.append("</DTEND>");
			sb.append("\r\n");
		}
		values[4] = sb.getValue();

		sb = new TextBuffer3();
		if(dtAsOf.length()>0)
		{
			sb.setValue("<DTASOF>");
			sb.append(dtAsOf.getValue());
			if(version.matches("2"))
				sb.append("</DTASOF>");
			sb.append("\r\n");
		}
		values[7] = sb.getValue();

		// Images.
		sb = new TextBuffer3();
		// The images element name depends on the request type. Version 1 templates never use slot
		// 10.
		if(getIncludeImages())
		{
			if(getRequestType()==0)
				sb.setValue("<INCTRANIMG>Y</INCTRANIMG>\r\n");
			else if(getRequestType()==1)
				sb.setValue("<INCSTMTIMG>Y</INCSTMTIMG>\r\n");
		}
		values[10] = sb.getValue();

		// The message-set wrapper is optional, so callers that write their own wrapper can pass
		// false.
		if(add_header_trailer)
			buf.append("<INVSTMTMSGSRQV1>\r\n");
		template.write(buf, values, values.length, false);
		if(add_header_trailer)
			buf.append("</INVSTMTMSGSRQV1>\r\n");
	}

	/** Raises an exception if any of the required fields are not set. */
	private void validateRequired() throws CodedException
	{
		if (textLength(getBrokerId()) == 0)
			throw new CodedException(2000, "Missing required field: Broker Id is missing in the request.");

		if (textLength(getAccountId()) == 0)
			throw new CodedException(2000, "Missing required field: Account Number is missing in the request.");
	}

	/** Builds a regular statement from a brokerage account. */
	public int buildStatement() throws CodedException
	{
		// Switches back to the regular statement type, which buildEndStatement leaves at 1.
		setRequestType(0);
		validateRequired();
		return sendRequest();
	}

	/** Builds a statement for the end of a closing period. */
	public int buildEndStatement() throws CodedException
	{
		// Switches to the end statement type before validating and sending, and leaves it set
		// afterwards.
		setRequestType(1);

		validateRequired();
		return sendRequest();
	}
	
	/** Parses the response message into the properties of this object. */
	@Override
	public int parseResponse() throws CodedException
	{
		int ret = 0;

		// Jump into the message set.
		if(parser.hasPath("INVSTMTMSGSRSV1"))
			parser.moveTo("INVSTMTMSGSRSV1");

		// Select the proper regular or end statement transaction response.
		if(parser.hasPath("INVSTMTTRNRS/"))
			setRequestType(0);
		else if(parser.hasPath("INVSTMTENDTRNRS/"))
			setRequestType(1);

		TextBuffer3 name = new TextBuffer3();
		StatementMapper closing;
		TransactionEntry entry;
		InvestmentPosition pos;
		BalanceEntry blnc;
		InvestmentTransactionParser openorder;
		InvestmentSecurityInfo securitie;
	
		if(getRequestType()==0)
		{
			// Verify that we are in the transaction response aggregate.
			if(compareText(parser.getPath(),"INVSTMTTRNRS")==0)
				enterTransactionResponse("/INVSTMTTRNRS");
			else if(parser.hasPath("INVSTMTTRNRS"))
				enterTransactionResponse("INVSTMTTRNRS");


			// Parse the response fields.
			readValue(currencyDefault, parser, "INVSTMTRS/CURDEF", true);
			readValue(dtServer, parser, "../DTASOF", true);
			readValue(marketingInfo, parser, "../MKTGINFO", false);
			
			readValue(accountId, parser, "../INVACCTFROM/ACCTID", true);
			readValue(brokerId, parser, "../BROKERID", true);
		
			// Climbs back out of the account aggregate, so the list checks below see the
			// statement's direct children.
			parser.moveTo("../");

			// Investment transaction list.
			if(parser.hasPath("../INVTRANLIST"))
			{
				parser.moveTo("../INVTRANLIST");
			
				readValue(dtStart, parser, "DTSTART", true);
				readValue(dtEnd, parser, "../DTEND", true);
				parser.moveTo("..");
			
				// Transactions follow DTSTART and DTEND, so their positions start at 3.
				while(true)
				{
					name.setValue("[");
					// Indexes are 1-based. Transactions follow DTSTART and DTEND, so the first one
					// is [3].
					name.append(transactions.size()+3);
					name.append("]");
					if(!parser.hasPath(name.getValue()))
						break;

					// Append another transaction entry.
					transactions.add(new TransactionEntry());
					// The entry is added before parsing, so a failing parse leaves a partly filled
					// entry in the list.
					entry = (TransactionEntry)transactions.lastElement();
					parser.moveTo(name.getValue());
					entry.parse(parser, this);
					parser.moveTo("..");
				}
			}
		
			// Positions.
			if(parser.hasPath("../INVPOSLIST"))
			{
				parser.moveTo("../INVPOSLIST");
				while(true)
				{
					name.setValue("[");
					// List positions are 1-based, and the count of parsed entries is the next
					// index to try.
					name.append(positions.size()+1);
					name.append("]");
					if(!parser.hasPath(name.getValue()))
						break;

					// Append another position entry.
					positions.add(new InvestmentPosition());
					pos = (InvestmentPosition)positions.lastElement();
					parser.moveTo(name.getValue());
					pos.parse(parser, this);
					parser.moveTo("..");
				}
			}
		
			// Balances.
			if(parser.hasPath("../INVBAL"))
			{
				parser.moveTo("../INVBAL");
				readValue(availableCash, parser, "AVAILCASH", true);
				readValue(marginBalance, parser, "../MARGINBALANCE", true);
				readValue(shortBalance, parser, "../SHORTBALANCE", true);
				readValue(buyPower, parser, "../BUYPOWER", false);

				// Balances.
				if(parser.hasPath("../BALLIST"))
				{
					parser.moveTo("../BALLIST");
					while(true)
					{
						name.setValue("[");
						name.append(balances.size()+1);
						name.append("]");
						if(!parser.hasPath(name.getValue()))
							break;

						// Append another balance entry.
						balances.add(new BalanceEntry());
						blnc = (BalanceEntry)balances.lastElement();
						parser.moveTo(name.getValue());
						blnc.parse(parser, this);
						parser.moveTo("..");
					}
				}
				// Returns from BALLIST or INVBAL to the statement level for the open orders check.
				parser.moveTo("..");
			}

			// Open orders.
			if(parser.hasPath("../INVOOLIST"))
			{
				parser.moveTo("../INVOOLIST");
				while(true)
				{
					name.setValue("[");
					name.append(openOrders.size()+1);
					name.append("]");
					if(!parser.hasPath(name.getValue()))
						break;

					// Append another open order entry.
					openOrders.add(new InvestmentTransactionParser());
					openorder = (InvestmentTransactionParser)openOrders.lastElement();
					parser.moveTo(name.getValue());
					openorder.read(parser, this);
					parser.moveTo("..");
				}
			}
		
			// Security list.
			parser.moveTo("/");
			if(parser.hasPath("SECLISTMSGSRSV1/SECLIST"))
			{
				parser.moveTo("SECLISTMSGSRSV1/SECLIST");
				while(true)
				{
					name.setValue("[");
					name.append(securities.size()+1);
					name.append("]");
					if(!parser.hasPath(name.getValue()))
						break;

					// Append another security entry.
					securities.add(new InvestmentSecurityInfo());
					securitie = (InvestmentSecurityInfo)securities.lastElement();
					parser.moveTo(name.getValue());
					securitie.readFrom(parser);
					parser.moveTo("..");
				}
			}
		}
		else if(getRequestType()==1)
		{
			// Verify that we are in the end statement transaction response aggregate.
			if(compareText(parser.getPath(),"INVSTMTENDTRNRS")==0)
				enterTransactionResponse("/INVSTMTENDTRNRS");
			else
				enterTransactionResponse("INVSTMTENDTRNRS");

			readValue(currencyDefault, parser, "INVSTMTENDRS/CURDEF", true);

			// Get all closing statements.
			parser.moveTo("..");
			while(true)
			{
				name.setValue("INVCLOSING[");
				name.append(closings.size()+1);
				name.append("]");
				if(!parser.hasPath(name.getValue()))
					break;

				// Append another closing entry.
				closings.add(new StatementMapper());
				closing = (StatementMapper)closings.lastElement();
				parser.moveTo(name.getValue());
				closing.parse(parser, this);
				parser.moveTo("..");
			}
		}
		return ret;
	}
	
	/** Returns the value of the correction field named by the parameter. */
	@Override
	protected String getCorrectionValue(KeyValueParam cp) throws CodedException
	{
		if(cp.matches("CorrectFITID"))
		{
			if(cp.isFlagOnly())
			{
				// The index comes from the parameter and is not range-checked here.
				TransactionEntry entry = (TransactionEntry)transactions.get(cp.getIndex());
				return entry.getCorrectFitId();
			}
		}
		else if(cp.matches("CorrectAction"))
		{
			if(cp.isFlagOnly())
			{
				TransactionEntry entry = (TransactionEntry)transactions.get(cp.getIndex());
				return entry.getCorrectAction();
			}
		}
		else
		{
			// Not handled.
			return super.getCorrectionValue(cp);
		}
		// Recognised names without the flag-only form return an empty string.
		return "";
	}

	/** Forwards the given status to the listener, if any. */
	@Override
	public void reportStatus(String msg, int code, String txt, String detail)
	{
		if (listener != null)
			listener.onNamedItem(msg, code, txt);
		if (owner != null)
			owner.onNamedItem(msg, code, txt);
	}
	
	/** Forwards the given error to the listener, if any. */
	@Override
	public void reportError(int msg, String txt)
	{
		if (listener != null)
			listener.onIndexedItem(msg, txt);
		if (owner != null)
			owner.onIndexedItem(msg, txt);
	}

	/** Hands the server's certificate to the owner, if any, which may change the decision in accept[0]. */
	@Override
	protected void certificateReceived(byte[] certificate, String subject, String issuer, String status, boolean[] accept)
	{
		super.certificateReceived(certificate, subject, issuer, status, accept);
		if (owner != null)
			owner.onData(certificate, subject, issuer, status, accept);
	}

	// The operations' view of the statement: settings under their names, and the parsed lists
	// read by index.

	/** Sets the object that receives status and error reports, when it is a listener, and the server's certificate when it is an owner. */
	public void setListener(Object o)
	{
		listener = o instanceof ValueListener ? (ValueListener)o : null;
		owner = o instanceof OfxStatementSource ? (OfxStatementSource)o : null;
	}
	public void setOwner(Object o) { setListener(o); }
	public void setSource(Object o) { setListener(o); }
	public void setFiOrganization(String value) { setFiOrgName(value); }
	public void setApplicationId(String value) { setAppId(value); }
	public void setApplicationVersion(String value) { setAppVersion(value); }
	public void setStartDate(String date) throws CodedException { setDtStart(date); }
	public void setEndDate(String date) throws CodedException { setDtEnd(date); }
	public void setAsOfDate(String date) throws CodedException { setDtAsOf(date); }
	public void setIncludeBalance(boolean b) throws CodedException { setIncludeBalances(b); }
	/** The fifth include flag of the request: images of the transactions (INCTRANIMG). */
	public void setIncludeOptions(boolean b) { setIncludeImages(b); }
	public void setInclude401k(boolean b) { setIncludeImages(b); }
	public String field(String setting) throws CodedException { return config(setting); }
	public int submit() throws CodedException { return buildStatement(); }
	public int send() throws CodedException { return buildStatement(); }
	public String getRequestDescription() { return getRequestUrl(); }
	public void setOutputFile(String fileName) throws CodedException { writeOfxFile(fileName); }
	/** Reads a saved response given as text. */
	public int readOfx(String text) throws CodedException { return readResponseText(text); }
	public int setRawContent(String text) throws CodedException { return readResponseText(text); }
	public String getStatementDate() { return getDtServer(); }
	public String getCurrencyCode() { return getCurrencyDefault(); }

	/** The OFX text of the n'th element (from 0) of a list in the statement, or "". */
	private String listAggregate(String list, int n)
	{
		String path = "/INVSTMTMSGSRSV1/INVSTMTTRNRS/INVSTMTRS/" + list + "/[" + (n + 1) + "]";
		if (!parser.hasPath(path)) return "";
		parser.moveTo(path);
		return parser.getCurrentHeader();
	}

	private TransactionEntry transaction(int i) { return (TransactionEntry)transactions.get(i); }
	public int getTransactionCount() { return transactions.size(); }
	public String getTransactionAggregate(int i) { return transaction(i).getAggregate(); }
	public String getTransactionDate(int i) { return transaction(i).getDateTrade(); }
	public String getTransactionSettleDate(int i) { return transaction(i).getDateSettle(); }
	public String getTransactionFitId(int i) { return transaction(i).getFitId(); }
	public String getTransactionMemo(int i) { return transaction(i).getMemo(); }
	public String getTransactionName(int i) { return transaction(i).getName(); }
	public String getTransactionSecurityId(int i) { return transaction(i).getSecurityId(); }
	public String getTransactionSubAcctFund(int i) { return transaction(i).getSubAcctFund(); }
	public String getTransactionSubAcctSec(int i) { return transaction(i).getSubAcctSec(); }
	public String getTransactionTotal(int i) { return transaction(i).getTotal(); }
	public String getTransactionTypeDescription(int i) { return transaction(i).getTypeDescription(); }
	public String getTransactionUnitPrice(int i) { return transaction(i).getUnitPrice(); }
	public String getTransactionUnits(int i) { return transaction(i).getUnits(); }

	private InvestmentPosition position(int i) { return (InvestmentPosition)positions.get(i); }
	public int getPositionCount() { return positions.size(); }
	public String getPositionAggregate(int i) { return listAggregate("INVPOSLIST", i); }
	public String getPositionAccount(int i) { return position(i).getHeldInAcct(); }
	public String getPositionPriceDate(int i) { return position(i).getFormattedPriceDate(); }
	public String getPositionMarketValue(int i) { return position(i).getFormattedMarketValue(); }
	public String getPositionMemo(int i) { return position(i).getMemo(); }
	public String getPositionOption(int i) { return position(i).getPosType(); }
	public String getPositionSecurityId(int i) { return position(i).getUniqueId(); }
	public String getPositionTypeDesc(int i) { return position(i).getTypeLabel(); }
	public String getPositionUnitPrice(int i) { return formatAmount(position(i).getUnitPrice()); }
	public String getPositionUnits(int i) { return position(i).getUnits(); }

	private InvestmentTransactionParser order(int i) { return (InvestmentTransactionParser)openOrders.get(i); }
	public int getOpenOrderCount() { return openOrders.size(); }
	public String getAggregate(int i) { return listAggregate("INVOOLIST", i); }
	public String getBuyType(int i) { return order(i).getBuyType(); }
	public String getDatePlaced(int i) { return order(i).formatFitId(); }
	public String getDuration(int i) { return order(i).getDuration(); }
	public String getFitId(int i) { return order(i).getFitId(); }
	public String getMemo(int i) { return order(i).getMemo(); }
	public String getRestriction(int i) { return order(i).getRestriction(); }
	public String getSecurityRef(int i) { return order(i).getSecurityId(); }
	public String getSellType(int i) { return order(i).getSellType(); }
	public String getSubAccountType(int i) { return order(i).getSubAccount(); }
	public String getTypeDescription(int i) { return order(i).getTypeLabel(); }
	public String getUnits(int i) { return order(i).getUnits(); }
	/** The order's limit price (OO/LIMITPRICE), or "" for a market order. */
	public String getUnitPrice(int i)
	{
		String path = "/INVSTMTMSGSRSV1/INVSTMTTRNRS/INVSTMTRS/INVOOLIST/[" + (i + 1) + "]/OO/LIMITPRICE";
		if (!parser.hasPath(path)) return "";
		parser.moveTo(path);
		return formatAmount(parser.getValue());
	}

	private InvestmentSecurityInfo security(int i) { return (InvestmentSecurityInfo)securities.get(i); }
	public int getSecurityCount() { return securities.size(); }
	public String getSecurityId(int i) { return security(i).getSecId(); }
	public String getSecurityAggregate(int i) { return security(i).getInfoHeader(); }
	public String getSecurityAssetClass(int i) { return security(i).getAssetClass(); }
	public String getSecurityName(int i) { return security(i).getSecName(); }
	public String getSecurityTicker(int i) { return security(i).getTicker(); }
	public String getSecurityUnitPrice(int i) { return formatAmount(security(i).getUnitPrice()); }
	public String getSecurityYield(int i) { return security(i).getYield(); }
	public String getSecAggregate(int i) { return getSecurityAggregate(i); }
	public String getSecAssetClass(int i) { return getSecurityAssetClass(i); }
	public String getSecName(int i) { return getSecurityName(i); }
	public String getSecTicker(int i) { return getSecurityTicker(i); }
	public String getSecUnitPrice(int i) { return getSecurityUnitPrice(i); }
	public String getSecYield(int i) { return getSecurityYield(i); }

	private BalanceEntry balance(int i) { return (BalanceEntry)balances.get(i); }
	public int getBalanceCount() { return balances.size(); }
	public String getBalanceName(int i) { return balance(i).getName(); }
	public String getBalanceDescription(int i) { return balance(i).getDescription(); }
	public String getBalanceType(int i) { return balance(i).getBalanceType(); }
	public String getBalanceValue(int i) { return balance(i).getValue(); }
	public String getBalanceDate(int i) { return balance(i).getDateAsOf(); }
	public String getBalanceAggregate(int i) { return balance(i).getAggregate(); }
}
