package QualaRex;

/**
 * One transaction (STMTTRN) of a bank or credit card statement: its type, dates, amount, ids,
 * payee and check details. A loan statement's LOANSTMTTRN gives the same fields and its split
 * into principal, interest and escrow (LOANTRNAMT).
 */
public class TransactionRecord extends BaseEntity
{
	private static final String[][] TYPES = {
		{ "CREDIT", "Generic credit" }, { "DEBIT", "Generic debit" }, { "INT", "Interest earned or paid" },
		{ "DIV", "Dividend" }, { "FEE", "FI fee" }, { "SRVCHG", "Service charge" }, { "DEP", "Deposit" },
		{ "ATM", "ATM debit or credit" }, { "POS", "Point of sale debit or credit" }, { "XFER", "Transfer" },
		{ "CHECK", "Check" }, { "PAYMENT", "Electronic payment" }, { "CASH", "Cash withdrawal" },
		{ "DIRECTDEP", "Direct deposit" }, { "DIRECTDEBIT", "Merchant initiated debit" },
		{ "REPEATPMT", "Repeating payment/standing order" }, { "HOLD", "Hold" }, { "OTHER", "Other" } };

	private TextBuffer3 aggregate = new TextBuffer3();
	private TextBuffer3 transactionType = new TextBuffer3();
	private TextBuffer3 datePosted = new TextBuffer3();
	private TextBuffer3 dateUser = new TextBuffer3();
	private TextBuffer3 amount = new TextBuffer3();
	private TextBuffer3 fitId = new TextBuffer3();
	private TextBuffer3 correctionId = new TextBuffer3();
	private TextBuffer3 correctionAction = new TextBuffer3();
	private TextBuffer3 serverTransactionId = new TextBuffer3();
	private TextBuffer3 checkNumber = new TextBuffer3();
	private TextBuffer3 referenceNumber = new TextBuffer3();
	private TextBuffer3 sic = new TextBuffer3();
	private TextBuffer3 payeeId = new TextBuffer3();
	private TextBuffer3 name = new TextBuffer3();
	private TextBuffer3 payee = new TextBuffer3();
	private TextBuffer3 memo = new TextBuffer3();
	private TextBuffer3 imageRef = new TextBuffer3();
	private TextBuffer3 imageRefType = new TextBuffer3();
	private TextBuffer3 principal = new TextBuffer3();
	private TextBuffer3 interest = new TextBuffer3();
	private TextBuffer3 escrow = new TextBuffer3();
	private TextBuffer3 dateFormat = new TextBuffer3();
	private BaseMessage message = null;

	/** Reads the STMTTRN (or LOANSTMTTRN) the reader stands on, and leaves the reader there. */
	public void read(OfxReader reader, BaseMessage m)
	{
		message = m;
		aggregate.setValue(reader.getCurrentHeader());
		readField(reader, "TRNTYPE", transactionType, true);
		readField(reader, "DTPOSTED", datePosted, true);
		readField(reader, "DTUSER", dateUser, false);
		readField(reader, "TRNAMT", amount, true);
		readField(reader, "FITID", fitId, true);
		readField(reader, "CORRECTFITID", correctionId, false);
		readField(reader, "CORRECTACTION", correctionAction, false);
		readField(reader, "SRVRTID", serverTransactionId, false);
		readField(reader, "CHECKNUM", checkNumber, false);
		readField(reader, "REFNUM", referenceNumber, false);
		readField(reader, "SIC", sic, false);
		readField(reader, "PAYEEID", payeeId, false);
		readField(reader, "NAME", name, false);
		if (reader.hasElement("PAYEE/NAME"))
			readField(reader, "PAYEE/NAME", payee, false);
		else
			payee.setValue(name.getValue());
		if (reader.getElementName().equals("PAYEE"))
			reader.select("..");
		readField(reader, "MEMO", memo, false);
		if (reader.hasElement("IMAGEDATA"))
		{
			reader.select("IMAGEDATA");
			readField(reader, "IMAGEREF", imageRef, false);
			readField(reader, "IMAGEREFTYPE", imageRefType, false);
			reader.select("..");
		}
		if (reader.hasElement("LOANTRNAMT"))
		{
			reader.select("LOANTRNAMT");
			readField(reader, "PRINCIPAL", principal, false);
			readField(reader, "INTEREST", interest, false);
			readField(reader, "ESCRWTOTALAMT", escrow, false);
			reader.select("..");
		}
	}

	public void parse(OfxReader reader, BaseMessage m)
	{
		read(reader, m);
	}

	public String getAggregate() { return aggregate.getValue(); }
	public String getTransactionType() { return transactionType.getValue(); }

	public String getTypeDescription()
	{
		for (String[] t : TYPES)
			if (transactionType.matches(t[0])) return t[1];
		return transactionType.getValue();
	}

	/** The TRNTYPE as its place in the OFX list of types (CREDIT 0 ... OTHER 17); OTHER when unknown. */
	public int getTypeCode()
	{
		for (int i = 0; i < TYPES.length; i++)
			if (transactionType.matches(TYPES[i][0])) return i;
		return TYPES.length - 1;
	}

	/** The raw posting date, in OFX form. */
	public String getDatePostedValue() { return datePosted.getValue(); }
	public String getDatePosted() { return date(datePosted); }
	public String getDateUser() { return date(dateUser); }
	public String getAmount() { return amount(amount); }
	public String getFitId() { return fitId.getValue(); }
	public String getCorrectionId() { return correctionId.getValue(); }
	public String getCorrectionAction() { return correctionAction.getValue(); }
	public String getCorrectAction() { return correctionAction.getValue(); }
	public String getServerTransactionId() { return serverTransactionId.getValue(); }
	public String getCheckNumber() { return checkNumber.getValue(); }
	public String getReferenceNumber() { return referenceNumber.getValue(); }
	public String getSic() { return sic.getValue(); }
	public String getPayeeId() { return payeeId.getValue(); }
	public String getName() { return name.getValue(); }
	public String getPayee() { return payee.getValue(); }
	public String getMemo() { return memo.getValue(); }
	public String getImageRef() { return imageRef.getValue(); }
	public String getImageRefType() { return imageRefType.getValue(); }
	public String getPrincipal() { return amount(principal); }
	public String getInterest() { return amount(interest); }
	public String getEscrow() { return amount(escrow); }

	private String date(TextBuffer3 d)
	{
		return message == null ? d.getValue() : message.formatDate(dateFormat, d.getValue());
	}

	private String amount(TextBuffer3 a)
	{
		return message == null ? a.getValue() : message.formatAmount(a.getValue());
	}
}
