package QualaRex;

/**
 * One balance of an investment statement's BALLIST: its name, description, type (DOLLAR,
 * PERCENT or NUMBER), value and date.
 */
public class BalanceEntry extends BaseEntity
{
	private TextBuffer3 name = new TextBuffer3();
	private TextBuffer3 description = new TextBuffer3();
	private TextBuffer3 balanceType = new TextBuffer3();
	private TextBuffer3 value = new TextBuffer3();
	private TextBuffer3 dtAsOf = new TextBuffer3();
	private TextBuffer3 currency = new TextBuffer3();
	private TextBuffer3 aggregate = new TextBuffer3();
	private TextBuffer3 dateFormat = new TextBuffer3();
	private BaseMessage message = null;

	/** Reads the BAL element the reader stands on, and leaves the reader there. */
	public void parse(OfxReader reader, BaseMessage m)
	{
		message = m;
		aggregate.setValue(reader.getCurrentHeader());
		readField(reader, "NAME", name, true);
		readField(reader, "DESC", description, true);
		readField(reader, "BALTYPE", balanceType, true);
		readField(reader, "VALUE", value, true);
		readField(reader, "DTASOF", dtAsOf, false);
		readField(reader, "CURRENCY/CURSYM", currency, false);
		if (currency.length() > 0)
			reader.select("..");
	}

	public String getName() { return name.getValue(); }
	public String getDescription() { return description.getValue(); }
	public String getBalanceType() { return balanceType.getValue(); }
	public String getCurrency() { return currency.getValue(); }
	public String getAggregate() { return aggregate.getValue(); }

	/** The value: an amount for DOLLAR balances, the number as given for the others. */
	public String getValue()
	{
		if (message == null || !balanceType.matches("DOLLAR")) return value.getValue();
		return message.formatAmount(value.getValue());
	}

	public String getDateAsOf()
	{
		return message == null ? "" : message.formatDate(dateFormat, dtAsOf.getValue());
	}
}
