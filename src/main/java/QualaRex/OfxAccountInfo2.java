package QualaRex;

/**
 * One account of a signup account-information response (ACCTINFO): its description and phone,
 * and, from its BANKACCTINFO, CCACCTINFO, INVACCTINFO or LOANACCTINFO, its ids, type, status and
 * the services the institution offers for it.
 */
public class OfxAccountInfo2 extends BaseEntity
{
	private static final String[][] SERVICES = { { "BANKACCTINFO", "BANKING", "BANKACCTFROM" },
		{ "CCACCTINFO", "CREDITCARD", "CCACCTFROM" }, { "INVACCTINFO", "INVESTMENT", "INVACCTFROM" },
		{ "LOANACCTINFO", "LOAN", "LOANACCTFROM" } };

	private TextBuffer3 header = new TextBuffer3();
	private TextBuffer3 description = new TextBuffer3();
	private TextBuffer3 phone = new TextBuffer3();
	private TextBuffer3 category = new TextBuffer3();
	private TextBuffer3 bankId = new TextBuffer3();
	private TextBuffer3 branchId = new TextBuffer3();
	private TextBuffer3 accountNumber = new TextBuffer3();
	private TextBuffer3 accountType = new TextBuffer3();
	private TextBuffer3 accountKey = new TextBuffer3();
	private TextBuffer3 serviceStatus = new TextBuffer3();
	private TextBuffer3 productType = new TextBuffer3();
	private TextBuffer3 checking = new TextBuffer3();
	private TextBuffer3 transferSrc = new TextBuffer3();
	private TextBuffer3 transferDest = new TextBuffer3();
	private TextBuffer3 txDownload = new TextBuffer3();

	/** Reads the ACCTINFO the reader stands on, and leaves the reader there. */
	public void readAccount(OfxReader reader)
	{
		header.setValue(reader.getCurrentHeader());
		readField(reader, "DESC", description, false);
		readField(reader, "PHONE", phone, false);
		for (String[] s : SERVICES)
		{
			if (!reader.hasElement(s[0])) continue;
			category.setValue(s[1]);
			reader.select(s[0]);
			reader.select(s[2]);
			readField(reader, s[1].equals("INVESTMENT") ? "BROKERID" : "BANKID", bankId, false);
			readField(reader, "BRANCHID", branchId, false);
			readField(reader, s[1].equals("LOAN") ? "LOANACCTID" : "ACCTID", accountNumber, true);
			readField(reader, s[1].equals("LOAN") ? "LOANACCTTYPE" : "ACCTTYPE", accountType, false);
			readField(reader, "ACCTKEY", accountKey, false);
			reader.select("..");
			if (s[1].equals("INVESTMENT"))
				readField(reader, "INVACCTTYPE", accountType, false);
			readField(reader, "SVCSTATUS", serviceStatus, false);
			readField(reader, "USPRODUCTTYPE", productType, false);
			readField(reader, "CHECKING", checking, false);
			readField(reader, "XFERSRC", transferSrc, false);
			readField(reader, "XFERDEST", transferDest, false);
			readField(reader, "SUPTXDL", txDownload, false);
			reader.select("..");
			break;
		}
	}

	public String getAccountHeader() { return header.getValue(); }
	public String getDescription() { return description.getValue(); }
	public String getPhone() { return phone.getValue(); }
	/** BANKING, CREDITCARD, INVESTMENT or LOAN. */
	public String getCategory() { return category.getValue(); }
	/** The routing number, or the broker id of an investment account. */
	public String getBankId() { return bankId.getValue(); }
	public String getBranchId() { return branchId.getValue(); }
	public String getAccountNumber() { return accountNumber.getValue(); }
	public String getAccountType() { return accountType.getValue(); }
	public String getAccountKey() { return accountKey.getValue(); }
	public String getServiceStatus() { return serviceStatus.getValue(); }
	public String getProductType() { return productType.getValue(); }
	public boolean isChecking() { return checking.matches("Y"); }
	public boolean isTransferSrc() { return transferSrc.matches("Y"); }
	public boolean isTransferDest() { return transferDest.matches("Y"); }
	public boolean isSupportsTxDownload() { return txDownload.matches("Y"); }
}
