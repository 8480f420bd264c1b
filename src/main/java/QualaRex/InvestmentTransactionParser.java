/*
 * Captures one investment order from an OfxReader. read records the account and matches the
 * current tag name against a fixed code table. It then copies the buy, sell and unit types, the
 * order fields inside OO and the security id inside SECID into text buffers. The getters return
 * those buffers, getTypeLabel turns the stored index into a label, and formatFitId formats the
 * placement date with the BaseMessage from the last read, so read must come first.
 */
package QualaRex;

public class InvestmentTransactionParser extends BaseEntity
{
	/**
	 * codes and labels are parallel: the label for codes[i] is labels[i], so both must keep their
	 * eleven entries in the same order.
	 */
	private static final String[] codes = new String[11];
	private static final String[] labels = new String[11];
	static
	{
		int i=0;
		codes[i] = "OOBUYDEBT";
		labels[i++] = "Buy Debt";
		codes[i] = "OOBUYMF";
		labels[i++] = "Buy Mutual Fund";
		codes[i] = "OOBUYOPT";
		labels[i++] = "Buy Option";
		codes[i] = "OOBUYOTHER";
		labels[i++] = "Buy Other";
		codes[i] = "OOBUYSTOCK";
		labels[i++] = "Buy Stock";
		codes[i] = "OOSELLDEBT";
		labels[i++] = "Sell Debt";
		codes[i] = "OOSELLMF";
		labels[i++] = "Sell Mutual Fund";
		codes[i] = "OOSELLOPT";
		labels[i++] = "Sell Option";
		codes[i] = "OOSELLOTHER";
		labels[i++] = "Sell Other";
		codes[i] = "OOSELLSTOCK";
		labels[i++] = "Sell Stock";
		codes[i] = "SWITCHMF";
		labels[i++] = "Switch to Mutual Fund";
	}

	private TextBuffer3 accountId = new TextBuffer3();
	private TextBuffer3 buyType = new TextBuffer3();
	private TextBuffer3 datePlaced = new TextBuffer3();
	private TextBuffer3 formatSpec = new TextBuffer3();
	private TextBuffer3 duration = new TextBuffer3();
	private TextBuffer3 fitId = new TextBuffer3();
	private TextBuffer3 memo = new TextBuffer3();
	private TextBuffer3 restriction = new TextBuffer3();
	private TextBuffer3 securityId = new TextBuffer3();
	private TextBuffer3 sellType = new TextBuffer3();
	private TextBuffer3 subAccount = new TextBuffer3();
	private TextBuffer3 units = new TextBuffer3();
	private TextBuffer3 unitType = new TextBuffer3();

	/**
	 * Holds an index into codes, or 255 for the OTHER tag; getTypeLabel turns 255 into "Other".
	 */
	private int typeIndex = 255;
	
	private BaseMessage formatter = null;

	public InvestmentTransactionParser()
	{
	}

	public void read(OfxReader reader, BaseMessage formatter)
	{
		TextBuffer3 typeTemp = new TextBuffer3();
		// Kept for formatFitId, which returns an empty string while it is null.
		this.formatter = formatter;
		
		this.accountId.setValue(reader.getAccountId());
		typeTemp.setValue(reader.getTagName());
		// An OTHER tag sets 255. Otherwise codes are tried in table order and the first match
		// wins, and a name that matches none leaves typeIndex at its previous value, which is 255
		// on a fresh instance.
		if(!typeTemp.matches("OTHER"))
		{
			for(int i=0; i<codes.length; i++)
				if(typeTemp.matches(codes[i]))
				{
					typeIndex = i;
					break;
				}
		}
		else
			typeIndex = 255;

		readValue(reader, "BUYTYPE", this.buyType, false);
		readValue(reader, "SELLTYPE", this.sellType, false);
		readValue(reader, "UNITTYPE", this.unitType, false);

		// The remaining fields sit inside the OO child, so the reader descends there first.
		reader.navigate("OO");
		readField(reader, "DTPLACED", this.datePlaced);
		readField(reader, "DURATION", this.duration);
		readField(reader, "FITID", this.fitId);
		readValue(reader, "MEMO", this.memo, false);
		readField(reader, "RESTRICTION", this.restriction);
		readField(reader, "SUBACCT", this.subAccount);
		readField(reader, "UNITS", this.units);

		// The security id is stored as "UNIQUEIDTYPE:UNIQUEID".
		reader.navigate("SECID/UNIQUEIDTYPE");
		this.securityId.setValue(reader.getValue());
		this.securityId.append(":");
		// "../UNIQUEID" reaches the sibling of UNIQUEIDTYPE inside SECID.
		reader.navigate("../UNIQUEID");
		this.securityId.append(reader.getValue());
		// These two steps climb out of SECID and then out of OO, leaving the reader at the level
		// where read began.
		reader.navigate("../..");
		reader.navigate("..");
	}

	public int getTypeIndex()
	{
		return typeIndex;
	}

	public String getAccountId()
	{
		return this.accountId.getValue();
	}

	public String getBuyType()
	{
		return buyType.getValue();
	}

	public String getDuration()
	{
		return duration.getValue();
	}

	public String getFitId()
	{
		return fitId.getValue();
	}

	public String getMemo()
	{
		return memo.getValue();
	}

	public String getRestriction()
	{
		return restriction.getValue();
	}

	public String getSecurityId()
	{
		return securityId.getValue();
	}

	public String getSellType()
	{
		return sellType.getValue();
	}

	public String getSubAccount()
	{
		return subAccount.getValue();
	}

	public String getUnits()
	{
		return units.getValue();
	}

	public String getUnitType()
	{
		return unitType.getValue();
	}
	
	public String formatFitId()
	{
		if(formatter == null)
			return "";

		return formatter.format(formatSpec, datePlaced.getValue());
	}
	
	public String getTypeLabel()
	{
		if(typeIndex == 255)
			return "Other";
		return labels[typeIndex];
	}
}
