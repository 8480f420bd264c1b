package QualaRex;

/**
 * One intrabank funds transfer (OFX INTRA): the accounts it goes from and to (BANKACCTFROM,
 * BANKACCTTO), its amount, due date and memo, and what the institution answered for it: its
 * server id (SRVRTID), processing status (XFERPRCSTS) and dates.
 */
public class TransferRecord extends BaseEntity
{
	/**
	 * Account types by code, as OFX writes them (ACCTTYPE); a credit card (4) is a CCACCTFROM or
	 * CCACCTTO aggregate instead of a bank account one.
	 */
	static final String[] ACCOUNT_TYPES = { "CHECKING", "SAVINGS", "MONEYMRKT", "CREDITLINE", "CREDITCARD" };

	private TextBuffer3 transactionUid = new TextBuffer3();
	private TextBuffer3 transactionId = new TextBuffer3();
	private TextBuffer3 fromBankId = new TextBuffer3();
	private TextBuffer3 fromBranchId = new TextBuffer3();
	private TextBuffer3 fromAccountId = new TextBuffer3();
	private int fromAccountType = 0;
	private TextBuffer3 fromAccountKey = new TextBuffer3();
	private TextBuffer3 toBankId = new TextBuffer3();
	private TextBuffer3 toBranchId = new TextBuffer3();
	private TextBuffer3 toAccountId = new TextBuffer3();
	private int toAccountType = 0;
	private TextBuffer3 toAccountKey = new TextBuffer3();
	private TextBuffer3 amount = new TextBuffer3();
	private TextBuffer3 memo = new TextBuffer3();
	private TextBuffer3 scheduledDate = new TextBuffer3();
	private TextBuffer3 status = new TextBuffer3();
	private TextBuffer3 statusDate = new TextBuffer3();
	private TextBuffer3 initiatedDate = new TextBuffer3();
	private TextBuffer3 postedDate = new TextBuffer3();
	private TextBuffer3 createdDate = new TextBuffer3();
	private TextBuffer3 modifiedDate = new TextBuffer3();

	public TransferRecord()
	{
	}

	/** A transfer known to the institution by its server id (to modify or cancel it). */
	public TransferRecord(String transactionId)
	{
		this.transactionId.setValue(transactionId);
	}

	/** The account to synchronize the transfers of. */
	public TransferRecord(String bankId, String accountId, int accountType)
	{
		this(bankId, "", accountId, accountType, "", "", "", "", 0, "", "", "");
	}

	public TransferRecord(String bankId, String accountId, int accountType, String toAccountId, int toAccountType, String amount)
	{
		this(bankId, "", accountId, accountType, "", bankId, "", toAccountId, toAccountType, "", amount, "");
	}

	public TransferRecord(String bankId, String accountId, int accountType, String toBankId, String toAccountId, int toAccountType,
		String amount)
	{
		this(bankId, "", accountId, accountType, "", toBankId, "", toAccountId, toAccountType, "", amount, "");
	}

	public TransferRecord(String bankId, String accountId, int accountType, String toAccountId, int toAccountType, String amount,
		String memo)
	{
		this(bankId, "", accountId, accountType, "", bankId, "", toAccountId, toAccountType, "", amount, memo);
	}

	public TransferRecord(String bankId, String accountId, int accountType, String toBankId, String toAccountId, int toAccountType,
		String amount, String memo)
	{
		this(bankId, "", accountId, accountType, "", toBankId, "", toAccountId, toAccountType, "", amount, memo);
	}

	public TransferRecord(String bankId, String branchId, String accountId, int accountType, String toAccountId, int toAccountType,
		String amount, String memo)
	{
		this(bankId, branchId, accountId, accountType, "", bankId, branchId, toAccountId, toAccountType, "", amount, memo);
	}

	public TransferRecord(String bankId, String branchId, String accountId, int accountType, String toBankId, String toAccountId,
		int toAccountType, String amount, String memo)
	{
		this(bankId, branchId, accountId, accountType, "", toBankId, "", toAccountId, toAccountType, "", amount, memo);
	}

	public TransferRecord(String bankId, String branchId, String accountId, int accountType, String accountKey, String toBankId,
		String toBranchId, String toAccountId, int toAccountType, String toAccountKey, String amount)
	{
		this(bankId, branchId, accountId, accountType, accountKey, toBankId, toBranchId, toAccountId, toAccountType, toAccountKey, amount, "");
	}

	public TransferRecord(String bankId, String branchId, String accountId, int accountType, String accountKey, String toBankId,
		String toBranchId, String toAccountId, int toAccountType, String toAccountKey, String amount, String memo)
	{
		setFromBankId(bankId);
		setFromBranchId(branchId);
		setFromAccountId(accountId);
		setFromAccountType(accountType);
		setFromAccountKey(accountKey);
		setToBankId(toBankId);
		setToBranchId(toBranchId);
		setToAccountId(toAccountId);
		setToAccountType(toAccountType);
		setToAccountKey(toAccountKey);
		setAmount(amount);
		setMemo(memo);
	}

	/**
	 * Reads a transfer transaction response (INTRATRNRS) the reader stands on: the INTRARS,
	 * INTRAMODRS or INTRACANRS it holds. The reader comes back to the transaction.
	 */
	public void parse(OfxReader reader)
	{
		readField(reader, "TRNUID", transactionUid, false);
		String rs = reader.exists("INTRARS") ? "INTRARS" : reader.exists("INTRAMODRS") ? "INTRAMODRS" : "INTRACANRS";
		if (!reader.exists(rs))
			return;
		reader.moveTo(rs);
		readField(reader, "SRVRTID", transactionId, false);
		if (rs.equals("INTRACANRS"))
			status.setValue("CANCELEDON");
		if (reader.exists("XFERINFO"))
		{
			reader.moveTo("XFERINFO");
			readAccount(reader, reader.exists("CCACCTFROM") ? "CCACCTFROM" : "BANKACCTFROM", fromBankId, fromBranchId, fromAccountId, fromAccountKey, true);
			readAccount(reader, reader.exists("CCACCTTO") ? "CCACCTTO" : "BANKACCTTO", toBankId, toBranchId, toAccountId, toAccountKey, false);
			readField(reader, "TRNAMT", amount, false);
			readField(reader, "DTDUE", scheduledDate, false);
			readField(reader, "MEMO", memo, false);
			reader.moveTo("..");
		}
		readField(reader, "DTXFERPRJ", initiatedDate, false);
		readField(reader, "DTPOSTED", postedDate, false);
		if (reader.exists("XFERPRCSTS"))
		{
			reader.moveTo("XFERPRCSTS");
			readField(reader, "XFERPRCCODE", status, false);
			readField(reader, "DTXFERPRC", statusDate, false);
			reader.moveTo("..");
			if (rs.equals("INTRARS"))
				createdDate.setValue(statusDate.getValue());
			else
				modifiedDate.setValue(statusDate.getValue());
		}
		reader.moveTo("..");
	}

	private void readAccount(OfxReader reader, String aggregate, TextBuffer3 bankId, TextBuffer3 branchId, TextBuffer3 accountId,
		TextBuffer3 accountKey, boolean from)
	{
		if (!reader.exists(aggregate))
			return;
		reader.moveTo(aggregate);
		readField(reader, "BANKID", bankId, false);
		readField(reader, "BRANCHID", branchId, false);
		readField(reader, "ACCTID", accountId, false);
		readField(reader, "ACCTKEY", accountKey, false);
		TextBuffer3 type = new TextBuffer3();
		readField(reader, "ACCTTYPE", type, false);
		if (aggregate.startsWith("CC"))
			type.setValue("CREDITCARD");
		for (int i = 0; i < ACCOUNT_TYPES.length; i++)
			if (ACCOUNT_TYPES[i].equalsIgnoreCase(type.getValue()))
			{
				if (from) fromAccountType = i;
				else toAccountType = i;
			}
		reader.moveTo("..");
	}

	public String getTransactionUid() { return transactionUid.getValue(); }
	public String getTransactionId() { return transactionId.getValue(); }
	public void setTransactionId(String value) { transactionId.setValue(value); }
	public String getScheduledDate() { return scheduledDate.getValue(); }
	public void setScheduledDate(String value) { scheduledDate.setValue(value); }
	public String getCreatedDate() { return createdDate.getValue(); }
	public String getMemo() { return memo.getValue(); }
	public void setMemo(String value) { memo.setValue(value); }
	public String getInitiatedDate() { return initiatedDate.getValue(); }
	public String getPostedDate() { return postedDate.getValue(); }
	public String getStatusDate() { return statusDate.getValue(); }
	public String getStatus() { return status.getValue(); }
	public String getModifiedDate() { return modifiedDate.getValue(); }
	public String getAmount() { return amount.getValue(); }
	public void setAmount(String value) { amount.setValue(value); }
	public String getFromBankId() { return fromBankId.getValue(); }
	public void setFromBankId(String value) { fromBankId.setValue(value); }
	public String getFromBranchId() { return fromBranchId.getValue(); }
	public void setFromBranchId(String value) { fromBranchId.setValue(value); }
	public String getFromAccountId() { return fromAccountId.getValue(); }
	public void setFromAccountId(String value) { fromAccountId.setValue(value); }
	public int getFromAccountType() { return fromAccountType; }
	public String getFromAccountKey() { return fromAccountKey.getValue(); }
	public void setFromAccountKey(String value) { fromAccountKey.setValue(value); }
	public String getToBankId() { return toBankId.getValue(); }
	public void setToBankId(String value) { toBankId.setValue(value); }
	public String getToBranchId() { return toBranchId.getValue(); }
	public void setToBranchId(String value) { toBranchId.setValue(value); }
	public String getToAccountId() { return toAccountId.getValue(); }
	public void setToAccountId(String value) { toAccountId.setValue(value); }
	public int getToAccountType() { return toAccountType; }
	public String getToAccountKey() { return toAccountKey.getValue(); }
	public void setToAccountKey(String value) { toAccountKey.setValue(value); }

	/** 0 CHECKING, 1 SAVINGS, 2 MONEYMRKT, 3 CREDITLINE, 4 CREDITCARD. */
	public void setFromAccountType(int type) throws CodedException
	{
		fromAccountType = checkType(type);
	}

	public void setToAccountType(int type) throws CodedException
	{
		toAccountType = checkType(type);
	}

	private static int checkType(int type) throws CodedException
	{
		if (type < 0 || type >= ACCOUNT_TYPES.length)
			throw new CodedException(202, "AccountType is invalid.");
		return type;
	}
}
