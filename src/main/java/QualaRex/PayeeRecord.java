package QualaRex;

/**
 * A payee of the bill payment service (BillPayRequest): its id in the payee list and at the
 * institution, its name, address, phone and the account it is paid to, and the transaction and
 * status the last payee response gave it.
 */
public class PayeeRecord extends BaseEntity
{
	private TextBuffer3 transactionUid = new TextBuffer3();
	private TextBuffer3 status = new TextBuffer3();
	private TextBuffer3 payeeId = new TextBuffer3();
	private TextBuffer3 payeeListId = new TextBuffer3();
	private TextBuffer3 idScope = new TextBuffer3();
	private TextBuffer3 daysToPay = new TextBuffer3();
	private TextBuffer3 name = new TextBuffer3();
	private TextBuffer3 address1 = new TextBuffer3();
	private TextBuffer3 address2 = new TextBuffer3();
	private TextBuffer3 address3 = new TextBuffer3();
	private TextBuffer3 city = new TextBuffer3();
	private TextBuffer3 state = new TextBuffer3();
	private TextBuffer3 postalCode = new TextBuffer3();
	private TextBuffer3 country = new TextBuffer3();
	private TextBuffer3 phone = new TextBuffer3();
	private TextBuffer3 payAccount = new TextBuffer3();

	public void clear()
	{
		TextBuffer3[] all = { transactionUid, status, payeeId, payeeListId, idScope, daysToPay, name, address1, address2,
			address3, city, state, postalCode, country, phone, payAccount };
		for (TextBuffer3 t : all) t.setValue("");
	}

	/**
	 * Reads a payee transaction response (PAYEETRNRS) the reader stands on: its TRNUID, status
	 * code, and the payee of its PAYEERS, PAYEEMODRS or PAYEEDELRS. The reader comes back to the
	 * transaction.
	 */
	public void parse(OfxReader reader)
	{
		readField(reader, "TRNUID", transactionUid, false);
		readField(reader, "STATUS/CODE", status, false);
		if (reader.getCurrentName().equalsIgnoreCase("STATUS")) reader.moveTo("..");
		String rs = reader.exists("PAYEERS") ? "PAYEERS" : reader.exists("PAYEEMODRS") ? "PAYEEMODRS" : "PAYEEDELRS";
		if (!reader.exists(rs)) return;
		reader.moveTo(rs);
		readField(reader, "PAYEELSTID", payeeListId, false);
		readPayee(reader);
		if (reader.exists("EXTDPAYEE"))
		{
			reader.moveTo("EXTDPAYEE");
			readField(reader, "PAYEEID", payeeId, false);
			readField(reader, "IDSCOPE", idScope, false);
			readField(reader, "DAYSTOPAY", daysToPay, false);
			reader.moveTo("..");
		}
		readField(reader, "PAYACCT", payAccount, false);
		reader.moveTo("..");
	}

	/**
	 * Reads the payee of a payment transaction response (PMTTRNRS) the reader stands on, from
	 * the PMTINFO of its PMTRS or PMTMODRS (or of the one it stands on). The reader comes back to
	 * where it stood.
	 */
	public void parsePaymentPayee(OfxReader reader)
	{
		String rs = reader.exists("PMTINFO") ? "PMTINFO" : reader.exists("PMTRS/PMTINFO") ? "PMTRS/PMTINFO" : "PMTMODRS/PMTINFO";
		if (!reader.exists(rs)) return;
		reader.moveTo(rs);
		readField(reader, "PAYEELSTID", payeeListId, false);
		if (reader.exists("PAYEEID")) readField(reader, "PAYEEID", payeeId, false);
		readPayee(reader);
		readField(reader, "PAYACCT", payAccount, false);
		reader.moveTo(rs.equals("PMTINFO") ? ".." : "../..");
	}

	private void readPayee(OfxReader reader)
	{
		if (!reader.exists("PAYEE")) return;
		reader.moveTo("PAYEE");
		readField(reader, "NAME", name, false);
		readField(reader, "ADDR1", address1, false);
		readField(reader, "ADDR2", address2, false);
		readField(reader, "ADDR3", address3, false);
		readField(reader, "CITY", city, false);
		readField(reader, "STATE", state, false);
		readField(reader, "POSTALCODE", postalCode, false);
		readField(reader, "COUNTRY", country, false);
		readField(reader, "PHONE", phone, false);
		reader.moveTo("..");
	}

	public String getTransactionUid() { return transactionUid.getValue(); }
	public String getStatus() { return status.getValue(); }
	public String getPayeeId() { return payeeId.getValue(); }
	public void setPayeeId(String value) { payeeId.setValue(value); }
	public String getPayeeListId() { return payeeListId.getValue(); }
	public void setPayeeListId(String value) { payeeListId.setValue(value); }
	public String getIdScope() { return idScope.getValue(); }
	public void setIdScope(String value) { idScope.setValue(value); }
	public void setDaysToPay(String value) { daysToPay.setValue(value); }
	public String getName() { return name.getValue(); }
	public void setName(String value) { name.setValue(value); }
	public String getAddress1() { return address1.getValue(); }
	public String getAddress2() { return address2.getValue(); }
	public String getAddress3() { return address3.getValue(); }
	public String getCity() { return city.getValue(); }
	public String getState() { return state.getValue(); }
	public String getPostalCode() { return postalCode.getValue(); }
	public String getCountry() { return country.getValue(); }
	public String getPhone() { return phone.getValue(); }
	public String getPayAccount() { return payAccount.getValue(); }

	public PayeeRecord()
	{
	}

	/** A payee known to the institution by its PAYEEID alone. */
	public PayeeRecord(String payeeId)
	{
		setPayeeId(payeeId);
	}

	/** A payee given by the six fields an OFX PAYEE aggregate requires. */
	public PayeeRecord(String name, String address1, String city, String state, String postalCode, String phone)
	{
		setName(name);
		setAddress1(address1);
		setCity(city);
		setState(state);
		setPostalCode(postalCode);
		setPhone(phone);
	}

	/** A payee of the payee list: its list id, name, PAYEEID, address, phone and the account paid to. */
	public PayeeRecord(String payeeListId, String name, String payeeId, String address1, String address2, String city,
		String state, String postalCode, String phone, String payAccount)
	{
		this(name, address1, city, state, postalCode, phone);
		setPayeeListId(payeeListId);
		setPayeeId(payeeId);
		setAddress2(address2);
		setPayAccount(payAccount);
	}

	public String getDaysToPay() { return daysToPay.getValue(); }
	public void setAddress1(String value) { address1.setValue(value); }
	public void setAddress2(String value) { address2.setValue(value); }
	public void setAddress3(String value) { address3.setValue(value); }
	public void setCity(String value) { city.setValue(value); }
	public void setState(String value) { state.setValue(value); }
	public void setPostalCode(String value) { postalCode.setValue(value); }
	public void setCountry(String value) { country.setValue(value); }
	public void setPhone(String value) { phone.setValue(value); }
	public void setPayAccount(String value) { payAccount.setValue(value); }
}
