package QualaRex;

/**
 * One transaction of an investment statement's INVTRANLIST (BUYSTOCK, SELLMF, INCOME,
 * INVBANKTRAN ...): its kind, its INVTRAN (or, for a banking transaction, STMTTRN) fields, the
 * security it concerns and its amounts.
 */
public class TransactionEntry extends BaseEntity
{
	private static final String[][] TYPES = {
		{ "BUYDEBT", "Buy debt" }, { "BUYMF", "Buy mutual fund" }, { "BUYOPT", "Buy option" },
		{ "BUYOTHER", "Buy other" }, { "BUYSTOCK", "Buy stock" }, { "CLOSUREOPT", "Closure of option" },
		{ "INCOME", "Income" }, { "INVEXPENSE", "Investment expense" }, { "JRNLFUND", "Journal fund" },
		{ "JRNLSEC", "Journal security" }, { "MARGININTEREST", "Margin interest" },
		{ "REINVEST", "Reinvestment" }, { "RETOFCAP", "Return of capital" }, { "SELLDEBT", "Sell debt" },
		{ "SELLMF", "Sell mutual fund" }, { "SELLOPT", "Sell option" }, { "SELLOTHER", "Sell other" },
		{ "SELLSTOCK", "Sell stock" }, { "SPLIT", "Split" }, { "TRANSFER", "Transfer" },
		{ "INVBANKTRAN", "Banking transaction" } };

	private TextBuffer3 type = new TextBuffer3();
	private TextBuffer3 aggregate = new TextBuffer3();
	private TextBuffer3 fitId = new TextBuffer3();
	private TextBuffer3 dtTrade = new TextBuffer3();
	private TextBuffer3 dtSettle = new TextBuffer3();
	private TextBuffer3 memo = new TextBuffer3();
	private TextBuffer3 name = new TextBuffer3();
	private TextBuffer3 securityId = new TextBuffer3();
	private TextBuffer3 units = new TextBuffer3();
	private TextBuffer3 unitPrice = new TextBuffer3();
	private TextBuffer3 total = new TextBuffer3();
	private TextBuffer3 subAcctSec = new TextBuffer3();
	private TextBuffer3 subAcctFund = new TextBuffer3();
	private TextBuffer3 correctFitId = new TextBuffer3();
	private TextBuffer3 correctAction = new TextBuffer3();
	private TextBuffer3 dateFormat = new TextBuffer3();
	private BaseMessage message = null;

	/** Reads the transaction the reader stands on, and leaves the reader there. */
	public void parse(OfxReader reader, BaseMessage m)
	{
		message = m;
		type.setValue(reader.getElementName());
		aggregate.setValue(reader.getCurrentHeader());
		int depth = 0;
		if (reader.hasElement("INVBUY")) { reader.select("INVBUY"); depth = 1; }
		else if (reader.hasElement("INVSELL")) { reader.select("INVSELL"); depth = 1; }

		if (reader.hasElement("STMTTRN"))
		{
			// a banking transaction inside the investment account
			reader.select("STMTTRN");
			readField(reader, "FITID", fitId, false);
			readField(reader, "DTPOSTED", dtTrade, false);
			readField(reader, "DTAVAIL", dtSettle, false);
			readField(reader, "TRNAMT", total, false);
			readField(reader, "NAME", name, false);
			readField(reader, "MEMO", memo, false);
			readField(reader, "CORRECTFITID", correctFitId, false);
			readField(reader, "CORRECTACTION", correctAction, false);
			reader.select("..");
		}
		else if (reader.hasElement("INVTRAN"))
		{
			reader.select("INVTRAN");
			readField(reader, "FITID", fitId, true);
			readField(reader, "DTTRADE", dtTrade, true);
			readField(reader, "DTSETTLE", dtSettle, false);
			readField(reader, "MEMO", memo, false);
			reader.select("..");
		}
		if (reader.hasElement("SECID/UNIQUEID"))
		{
			reader.select("SECID/UNIQUEIDTYPE");
			securityId.setValue(reader.getText());
			securityId.append(":");
			reader.select("../UNIQUEID");
			securityId.append(reader.getText());
			reader.select("../..");
		}
		else
			securityId.setValue("");
		readField(reader, "UNITS", units, false);
		readField(reader, "UNITPRICE", unitPrice, false);
		if (reader.hasElement("TOTAL"))
			readField(reader, "TOTAL", total, false);
		readField(reader, "SUBACCTSEC", subAcctSec, false);
		readField(reader, "SUBACCTFUND", subAcctFund, false);
		if (subAcctFund.length() == 0)
			readField(reader, "SUBACCTTO", subAcctFund, false);
		for (int i = 0; i < depth; i++)
			reader.select("..");
	}

	public String getType() { return type.getValue(); }

	public String getTypeDescription()
	{
		for (String[] t : TYPES)
			if (type.matches(t[0])) return t[1];
		return type.getValue();
	}

	public String getAggregate() { return aggregate.getValue(); }
	public String getFitId() { return fitId.getValue(); }
	public String getMemo() { return memo.getValue(); }
	public String getName() { return name.getValue(); }
	public String getSecurityId() { return securityId.getValue(); }
	public String getSubAcctSec() { return subAcctSec.getValue(); }
	public String getSubAcctFund() { return subAcctFund.getValue(); }
	public String getCorrectFitId() { return correctFitId.getValue(); }
	public String getCorrectAction() { return correctAction.getValue(); }
	public String getUnits() { return units.getValue(); }

	/** The raw trade (or posting) date, in OFX form. */
	public String getDateTradeValue() { return dtTrade.getValue(); }

	public String getDateTrade()
	{
		return message == null ? "" : message.formatDate(dateFormat, dtTrade.getValue());
	}

	public String getDateSettle()
	{
		return message == null ? "" : message.formatDate(dateFormat, dtSettle.getValue());
	}

	public String getUnitPrice()
	{
		return message == null ? "" : message.formatAmount(unitPrice.getValue());
	}

	public String getTotal()
	{
		return message == null ? "" : message.formatAmount(total.getValue());
	}
}
