package QualaRex;

/**
 * Represents bill payment.
 */
public class BillPayment extends BaseEntity implements Cloneable
{

  private TextBuffer3 billRefInfo = new TextBuffer3();

  private TextBuffer3 memo = new TextBuffer3();

  private TextBuffer3 currency = new TextBuffer3();

  /**
   * Account type codes run from 0 to 3, as CHECKING, SAVINGS, MONEYMRKT and CREDITLINE.
   */
  private int destinationAccountType = 0;

  private int originAccountType = 0;

  private TextBuffer3 branchId = new TextBuffer3();

  private TextBuffer3 accountType = new TextBuffer3();

  private TextBuffer3 routingNumber = new TextBuffer3();

  private TextBuffer3 payAccount = new TextBuffer3();

  private TextBuffer3 datePaid = new TextBuffer3();

  private TextBuffer3 dateFormat = new TextBuffer3();

  private TextBuffer3 paymentStatusCode = new TextBuffer3();

  private TextBuffer3 status = new TextBuffer3();

  private TextBuffer3 transactionKey = new TextBuffer3();

  private TextBuffer3 amount = new TextBuffer3();

  private TextBuffer3 dateDue = new TextBuffer3();

  private TextBuffer3 checkNumber = new TextBuffer3();

  private TextBuffer3 bankId = new TextBuffer3();

  private TextBuffer3 accountId = new TextBuffer3();

  private TextBuffer3 serverTransactionId = new TextBuffer3();

  private TextBuffer3 payeeId = new TextBuffer3();

  private TextBuffer3 payeeListId = new TextBuffer3();

  private TextBuffer3 payeeName = new TextBuffer3();

  private TextBuffer3 transactionUid = new TextBuffer3();
  
  /**
   * Message formatter set by parse.
   */
  private BaseMessage formatter = null;

  /**
   * Parses a string to an AccountType value.
   * @return An AccountType value; 0 if the string is not recognized.
   * @param accountTypeStr The account type as a string.
   */
  private static int parseAccountType(String accountTypeStr)
  {
    // Unrecognised strings fall through to 0, so they cannot be told apart from CHECKING.
    TextBuffer3 text = new TextBuffer3();
    text.setValue(accountTypeStr);

    if (text.matches("CHECKING"))
    {
      return 0;
    }

    if (text.matches("SAVINGS"))
    {
      return 1;
    }

    if (text.matches("MONEYMRKT"))
    {
      return 2;
    }

    if (text.matches("CREDITLINE"))
    {
      return 3;
    }
    return 0;
  }

  /**
   * Constructs a new instance.
   */
  public BillPayment()
  {
    amount.clear();
    accountId.clear();
    bankId.clear();
    transactionKey.clear();
    branchId.clear();
    currency.clear();
    memo.clear();
    checkNumber.clear();
    payeeName.clear();
    status.clear();
    paymentStatusCode.clear();
    payAccount.clear();
    payeeId.clear();
    serverTransactionId.clear();
    // The destination type defaults to 1, while the origin type defaults to 0.
    destinationAccountType = 1;
    routingNumber.clear();
    originAccountType = 0;
    datePaid.clear();
    dateDue.clear();
    payeeListId.clear();
    transactionUid.clear();
    billRefInfo.clear();
  }

  /**
   * Resets the object to its starting state.
   * @return An error code indicating processing result.
   */
  public int reset()
  {
    amount.clear();
    accountId.clear();
    bankId.clear();
    transactionKey.clear();
    branchId.clear();
    currency.clear();
    memo.clear();
    checkNumber.clear();
    payeeName.clear();
    paymentStatusCode.clear();
    payAccount.clear();
    payeeId.clear();
    serverTransactionId.clear();
    // These are the same defaults the constructor sets; keep the two methods in step.
    destinationAccountType = 1;
    routingNumber.clear();
    originAccountType = 0;
    datePaid.clear();
    dateDue.clear();
    payeeListId.clear();
    transactionUid.clear();
    billRefInfo.clear();
    status.clear();
    return 0;
  }

  /**
   * Extracts object data using an OfxReader instance.
   * @param reader An OfxReader instance.
   * @param formatter An OFX message formatter.
   */
  public void parse(OfxReader reader, BaseMessage formatter)
  {
    this.formatter = formatter;
    
    transactionUid.setValue(reader.getText());

    // Exactly one of the four response kinds is handled; the check order decides which one wins.
    if (reader.hasElement("PMTRS") || reader.hasElement("PMTMODRS"))
    {
      if (reader.hasElement("PMTRS"))
      {
        reader.moveTo("PMTRS");
        status.setValue("ADDED");
      }
      else
      {
        reader.moveTo("PMTMODRS");
        status.setValue("MODIFIED");
      }

      // PAYEELSTID is tried here first and again inside PMTINFO only if it is still empty.
      readField(reader, "SRVRTID", serverTransactionId);
      readField(reader, "PAYEELSTID", payeeListId, false);
      readField(reader, "CURDEF", currency, false);
      readField(reader, "CHECKNUM", checkNumber, false);
      reader.moveTo("PMTINFO");

      // A PAYEE element supplies the name; otherwise a PAYEEID is read instead.
      if (reader.hasElement("PAYEE"))
      {
        reader.moveTo("PAYEE");
        payeeName.setValue(reader.getText());
        reader.moveTo("..");
      }
      else
      {
        readField(reader, "PAYEEID", payeeId);
      }

      if (payeeListId.length() == 0)
      {
        readField(reader, "PAYEELSTID", payeeListId, false);
      }

      readField(reader, "PAYACCT", payAccount);
      readField(reader, "TRNAMT", amount);
      readField(reader, "DTDUE", dateDue);

      // DTDUE is rewritten through the formatter passed to this method, so a null formatter fails
      // here.
      dateDue.setValue(this.formatter.convertDate(dateFormat, dateDue));

      readField(reader, "MEMO", memo, false);
      readField(reader, "BILLREFINFO", billRefInfo, false);
      reader.moveTo("BANKACCTFROM");
      readField(reader, "BANKID", bankId);
      readField(reader, "ACCTID", accountId);
      readField(reader, "ACCTTYPE", accountType);
      originAccountType = parseAccountType(accountType.getValue());
      reader.moveTo("..");

      // When BANKACCTTO is present, its bank and account ids overwrite the origin values read
      // above. Only the account types are kept separately.
      if (reader.hasElement("BANKACCTTO"))
      {
        accountType.clear();
        reader.moveTo("BANKACCTTO");
        readField(reader, "BANKID", bankId);
        readField(reader, "ACCTID", accountId);
        readField(reader, "ACCTTYPE", accountType);
        destinationAccountType = parseAccountType(accountType.getValue());
        reader.moveTo("..");
      }

      // This steps out of PMTINFO into its sibling PMTPRCSTS.
      reader.moveTo("../PMTPRCSTS");
      readField(reader, "PMTPRCCODE", paymentStatusCode);
      readField(reader, "DTPMTPRC", datePaid);

      reader.moveTo("..");
    }
    else if (reader.hasElement("PMTCANCRS"))
    {
      reader.moveTo("PMTCANCRS");
      status.setValue("CANCELLED");
      // A cancellation sets both fields to "CANCELLED" without reading a status code.
      paymentStatusCode.setValue("CANCELLED");
      readField(reader, "SRVRTID", serverTransactionId);
    }
    else if (reader.hasElement("PMTINQRS"))
    {
      reader.moveTo("PMTINQRS");
      readField(reader, "SRVRTID", serverTransactionId);
      readField(reader, "CHECKNUM", checkNumber, false);
      reader.moveTo("PMTPRCSTS");
      readField(reader, "PMTPRCCODE", paymentStatusCode);
      readField(reader, "DTPMTPRC", datePaid);
      reader.moveTo("..");
    }

    // This final step out balances the moveTo into the response element.
    reader.moveTo("..");
  }

  /**
   * Creates a new instance using the supplied information.
   * @param cancelRequestId Server Transaction Id of the payment.
   * @throws CodedException Thrown if any parameters fail validation.
   */
  public BillPayment(String cancelRequestId) throws CodedException
  {
    lookupServerTransactionId(cancelRequestId);
  }

  /**
   * Creates a new instance using the supplied info.
   * @param inquiryRequestTid The Server Transaction Id of a payment.
   * @param bankId   Value for BankId.
   * @param accountId   Value for AccountId.
   * @param accountType   Value for the origin AccountType.
   * @throws CodedException Thrown if any parameters fail validation.
   */
  public BillPayment(String inquiryRequestTid, String bankId, String accountId, int accountType) throws CodedException
  {
    lookupServerTransactionId(inquiryRequestTid);
    lookupBankId(bankId);
    lookupAccountId(accountId);
    setOriginAccountType(accountType);
  }

  /**
   * Creates a new instance using the supplied info.
   * @param bankId   Value for BankId.
   * @param accountId   Value for AccountId.
   * @param accountType   Value for the origin AccountType.
   * @throws CodedException Thrown if any parameters fail validation.
   */
  public BillPayment(String bankId, String accountId, int accountType) throws CodedException
  {
    lookupBankId(bankId);
    lookupAccountId(accountId);
    setOriginAccountType(accountType);
  }

  /**
   * Creates a new instance using the supplied info.
   * @param bankId   Value for BankId.
   * @param accountId   Value for AccountId.
   * @param accountType   Value for the origin AccountType.
   * @param routingNumber   Value for RoutingNumber.
   * @param branchId   Value for BranchId.
   * @param payAccountType   Value for DestinationAccountType.
   * @param amount   Value for Amount.
   * @param dueDate Due Date.
   * @param memo   Value for Memo.
   * @throws CodedException Thrown if any parameters fail validation.
   */
  public BillPayment(String bankId, String accountId, int accountType, String routingNumber, String branchId, int payAccountType, String amount, String dueDate, String memo) throws CodedException
  {
    lookupBankId(bankId);
    lookupAccountId(accountId);
    setOriginAccountType(accountType);
    lookupRoutingNumber(routingNumber);
    lookupBranchId(branchId);
    setDestinationAccountType(payAccountType);
    lookupAmount(amount);
    lookupDateDue(dueDate);
    lookupMemo(memo);
  }

  /**
   * Creates a new instance using the supplied info.
   * @param serverTransactionId   Value for ServerTransactionId.
   * @param bankId   Value for BankId.
   * @param accountId   Value for AccountId.
   * @param accountType   Value for the origin AccountType.
   * @param routingNumber   Value for RoutingNumber.
   * @param branchId   Value for BranchId.
   * @param payAccountType   Value for DestinationAccountType.
   * @param amount   Value for Amount.
   * @param dueDate Due Date.
   * @param memo   Value for Memo.
   * @throws CodedException Thrown if any parameters fail validation.
   */
  public BillPayment(String serverTransactionId, String bankId, String accountId, int accountType, String routingNumber, String branchId, int payAccountType, String amount, String dueDate, String memo) throws CodedException
  {
    lookupServerTransactionId(serverTransactionId);
    lookupBankId(bankId);
    lookupAccountId(accountId);
    setOriginAccountType(accountType);
    lookupRoutingNumber(routingNumber);
    lookupBranchId(branchId);
    setDestinationAccountType(payAccountType);
    lookupAmount(amount);
    lookupDateDue(dueDate);
    lookupMemo(memo);
  }

  /**
   * Creates a new instance using the supplied info.
   * @param bankId   Value for BankId.
   * @param accountId   Value for AccountId.
   * @param accountType   Value for the origin AccountType.
   * @param amount   Value for Amount.
   * @param dueDate Due Date.
   * @param memo   Value for Memo.
   * @throws CodedException Thrown if any parameters fail validation.
   */
  public BillPayment(String bankId, String accountId, int accountType, String amount, String dueDate, String memo) throws CodedException
  {
    lookupBankId(bankId);
    lookupAccountId(accountId);
    setOriginAccountType(accountType);
    lookupAmount(amount);
    lookupDateDue(dueDate);
    lookupMemo(memo);
  }

  /**
   * Creates a new instance using the supplied info.
   * @param bankId   Value for BankId.
   * @param accountId   Value for AccountId.
   * @param accountType   Value for the origin AccountType.
   * @param amount   Value for Amount.
   * @param dueDate Due Date.
   * @throws CodedException Thrown if any parameters fail validation.
   */
  public BillPayment(String bankId, String accountId, int accountType, String amount, String dueDate) throws CodedException
  {
    lookupBankId(bankId);
    lookupAccountId(accountId);
    setOriginAccountType(accountType);
    lookupAmount(amount);
    lookupDateDue(dueDate);
  }

  /**
   * Assigns the BankId value.
   * @param bankId   Value for BankId.
   * @return A code representing processing status.
   * @throws CodedException Thrown if the value is rejected.
   */
  public int lookupBankId(String bankId) throws CodedException
  {
    return this.bankId.setValue(bankId);
  }

  /**
   * Assigns the AccountId value.
   * @param accountId   Value for AccountId.
   * @return A code representing processing status.
   * @throws CodedException Thrown if the value is rejected.
   */
  public int lookupAccountId(String accountId) throws CodedException
  {
    return this.accountId.setValue(accountId);
  }

  /**
   * Assigns the RoutingNumber value.
   * @param routingNumber   Value for RoutingNumber.
   * @return A code representing processing status.
   * @throws CodedException Thrown if the value is rejected.
   */
  public int lookupRoutingNumber(String routingNumber) throws CodedException
  {
    return this.routingNumber.setValue(routingNumber);
  }

  /**
   * Assigns the BranchId value.
   * @param branchId   Value for BranchId.
   * @return A code representing processing status.
   * @throws CodedException Thrown if the value is rejected.
   */
  public int lookupBranchId(String branchId) throws CodedException
  {
    return this.branchId.setValue(branchId);
  }

  /**
   * Assigns the Amount value.
   * @param amount   Value for Amount.
   * @return A code representing processing status.
   * @throws CodedException Thrown if the value is rejected.
   */
  public int lookupAmount(String amount) throws CodedException
  {
    return this.amount.setValue(amount);
  }

  /**
   * Assigns the DateDue value.
   * @param dueDate   Value for DateDue.
   * @return A code representing processing status.
   * @throws CodedException Thrown if the value is rejected.
   */
  public int lookupDateDue(String dueDate) throws CodedException
  {
    return this.dateDue.setValue(dueDate);
  }

  /**
   * Assigns the Memo value.
   * @param memo   Value for Memo.
   * @return A code representing processing status.
   * @throws CodedException Thrown if the value is rejected.
   */
  public int lookupMemo(String memo) throws CodedException
  {
    return this.memo.setValue(memo);
  }

  /**
   * Assigns the BillRefInfo value.
   * @param billRefInfo   Value for BillRefInfo.
   * @return A code representing processing status.
   * @throws CodedException Thrown if the value is rejected.
   */
  public int lookupBillRefInfo(String billRefInfo) throws CodedException
  {
    return this.billRefInfo.setValue(billRefInfo);
  }

  /**
   * Assigns the ServerTransactionId value.
   * @param serverTransactionId   Value for ServerTransactionId.
   * @return A code representing processing status.
   * @throws CodedException Thrown if the value is rejected.
   */
  public int lookupServerTransactionId(String serverTransactionId) throws CodedException
  {
    return this.serverTransactionId.setValue(serverTransactionId);
  }

  /**
   * Validates and stores the OriginAccountType value.
   * @param accountType   Value for the origin AccountType (0 to 3).
   * @throws CodedException Thrown if the value is out of range.
   */
  public void setOriginAccountType(int accountType) throws CodedException
  {
    // Valid values are 0 to 3. A value of 4 or more, or below 0, throws code 202.
    if (accountType < 0 || accountType >= 4)
    {
      throw new CodedException(202, "Origin AccountType is invalid.");
    }
    this.originAccountType = accountType;
  }

  /**
   * Validates and stores the DestinationAccountType value.
   * @param payAccountType   Value for the destination AccountType (0 to 3).
   * @throws CodedException Thrown if the value is out of range.
   */
  public void setDestinationAccountType(int payAccountType) throws CodedException
  {
    // Uses the same 0 to 3 range and code 202 as the origin type.
    if (payAccountType < 0 || payAccountType >= 4)
    {
      throw new CodedException(202, "Destination AccountType is invalid.");
    }
    this.destinationAccountType = payAccountType;
  }

  /**
   * Gets the value of the BankId field.
   * @return A string value containing the BankId field.
   */
  public String getBankId()
  {
    return bankId.getValue();
  }

  /**
   * Gets the value of the AccountId field.
   * @return A string value containing the AccountId field.
   */
  public String getAccountId()
  {
    return accountId.getValue();
  }

  /**
   * Gets the origin account type.
   * @return The origin account type.
   */
  public int getOriginAccountType()
  {
    return originAccountType;
  }

  /**
   * Gets the value of the RoutingNumber field.
   * @return A string value containing the RoutingNumber field.
   */
  public String getRoutingNumber()
  {
    return routingNumber.getValue();
  }

  /**
   * Gets the value of the BranchId field.
   * @return A string value containing the BranchId field.
   */
  public String getBranchId()
  {
    return branchId.getValue();
  }

  /**
   * Gets the destination account type.
   * @return The destination account type.
   */
  public int getDestinationAccountType()
  {
    return destinationAccountType;
  }

  /**
   * Gets the value of the TransactionUid field.
   * @return A string value containing the TransactionUid field.
   */
  public String getTransactionUid()
  {
    return transactionUid.getValue();
  }

  /**
   * Gets the value of the Amount field.
   * @return A string value containing the Amount field.
   */
  public String getAmount()
  {
    return amount.getValue();
  }

  /**
   * Gets the value of the Currency field.
   * @return A string value containing the Currency field.
   */
  public String getCurrency()
  {
    return currency.getValue();
  }

  /**
   * Gets the value of the ServerTransactionId field.
   * @return A string value containing the ServerTransactionId field.
   */
  public String getServerTransactionId()
  {
    return serverTransactionId.getValue();
  }

  /**
   * Gets the value of the CheckNumber field.
   * @return A string value containing the CheckNumber field.
   */
  public String getCheckNumber()
  {
    return checkNumber.getValue();
  }

  /**
   * Gets the value of the PayeeId field.
   * @return A string value containing the PayeeId field.
   */
  public String getPayeeId()
  {
    return payeeId.getValue();
  }

  /**
   * Gets the value of the PayAccount field.
   * @return A string value containing the PayAccount field.
   */
  public String getPayAccount()
  {
    return payAccount.getValue();
  }

  /**
   * Gets the value of the PayeeListId field.
   * @return A string value containing the PayeeListId field.
   */
  public String getPayeeListId()
  {
    return payeeListId.getValue();
  }

  /**
   * Gets the value of the PayeeName field.
   * @return A string value containing the PayeeName field.
   */
  public String getPayeeName()
  {
    return payeeName.getValue();
  }

  /**
   * Gets the value of the Memo field.
   * @return A string value containing the Memo field.
   */
  public String getMemo()
  {
    return memo.getValue();
  }

  /**
   * Gets the value of the BillRefInfo field.
   * @return A string value containing the BillRefInfo field.
   */
  public String getBillRefInfo()
  {
    return billRefInfo.getValue();
  }

  /**
   * Gets the value of the PaymentStatusCode field.
   * @return A string value containing the PaymentStatusCode field.
   */
  public String getPaymentStatusCode()
  {
    return paymentStatusCode.getValue();
  }

  /**
   * Gets the value of the Status field.
   * @return A string value containing the Status field.
   */
  public String getStatus()
  {
    return status.getValue();
  }

  /**
   * Gets the DatePaid as a formatted date.
   * @return The formatted DatePaid, or an empty string if no formatter is set.
   */
  public String getFormattedDatePaid()
  {
    // Before parse has supplied a formatter, this returns "".
    if (formatter == null)
    {
      return "";
    }
    return this.formatter.formatDate(dateFormat, datePaid.getValue());
  }

  /**
   * Gets the value of the DueDate field.
   * @return A string value containing the DueDate field.
   */
  public String getDateDueText()
  {
    return dateDue.getValue();
  }
}
