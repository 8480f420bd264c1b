/*
 * Supplies the OFX operations with fixed tag names, numeric slot and level values, and fragments
 * of table metadata written as input and output elements, which callers join into larger
 * descriptions. The fiUrlInput to brokerIdInput builders each return one required input, and they
 * add a default attribute only for a non-empty argument. applyConnectionSettings reads version,
 * logging, timeout, proxy, firewall and free-form configuration values from a SchemaAccessor and
 * pushes them onto an OfxStatementRequest as setConfig lines and setter calls, ending with a fixed
 * user agent.
 */
package QualaRex;

/**
 * Holds shared constant names and values, and the shared table metadata fragments for the OFX
 * operations. Slot and level ints are public and not final, so any class in the package can
 * reassign them, and every later reader sees the new value.
 */
public class OfxConstants {


    /**
     * OFX_TAG, VERSION and CDATA_TAG are final, so unlike the int and fragment fields below, these
     * three cannot be reassigned.
     */
    public static final String OFX_TAG = "OFX";


    public static final String VERSION = "5652";

    public static final String CDATA_TAG = "CData";


	/**
	 * Each slot and level starts equal to the number in its name. Because these fields are not
	 * final, the compiler does not inline them, and code reads their current value at run time.
	 */
	static public int slotZero		= 0;
	static public int slotOne		= 1;
	static public int slotTwo		= 2;
	static public int slotThree		= 3;

	/**
	 * Nine levels, levelZero through levelEight, start at 0 through 8.
	 */
	static public int levelZero		= 0;
	static public int levelOne		= 1;
	static public int levelTwo		= 2;
	static public int levelThree	= 3;
	static public int levelFour		= 4;
	static public int levelFive		= 5;
	static public int levelSix		= 6;
	static public int levelSeven	= 7;
	static public int levelEight	= 8;

	// General namespace.
	static public String ofxNamespace = "<ns prefix=ofx name=http://www.rssbus.com/ns?OfxOps/v1/>";

	// General Ofx Table Inputs.
	static public String userInput				= "<input name=user        desc='Your user ID used when signing on to the OFX Financial Institution's service.' source='ofx_user' required=true/>";
	/**
	 * Each input element carries a name plus attributes such as desc, source, values, default and
	 * required. password mirrors user, with source 'ofx_password' parallel to 'ofx_user'.
	 */
	static public String passwordInput			= "<input name=password    desc='Your password used when signing on to the OFX Financial Institution's service.' source='ofx_password' required=true/>";
	/**
	 * The values list allows 102, 103, 200, 201, 203, 210 and 211, with 102 as the default.
	 * applyConnectionSettings forwards whatever ofxversion value it reads as an OFXVersion= line.
	 */
	static public String ofxVersionInput		= "<input name=ofxversion  desc='The OFX API version used in all requests sent to the OFX Financial Institution's service.' values='102,103,200,201,203,210,211' default='102' required=true/>";
	/**
	 * One field holds two input elements joined by + with nothing between them, so adding this
	 * field to a table adds both ofxreadfile and ofxwritefile.
	 */
	static public String readWriteFileInputs	= "<input name=ofxreadfile desc='A filepath to read a local file containing OFX data. If specified, transactions will be read from the file instead of contacting the bank directly.' />" +
												  "<input name=ofxwritefile desc='A filepath to write a local file containing OFX data. This will cause the provider to log the OFX response returned by the Financial Institution.' />";
	static public String logFileInput			= "<input name=logfile     desc='Filepath to log the full request and responses, including the OFX data.' />";
	/**
	 * outputagg accepts TRUE or FALSE, defaults to FALSE and is not marked required.
	 */
	static public String outputAggInput			= "<input name=outputagg   desc='Whether to output aggregates' values='TRUE,FALSE' default=FALSE />";

	// General Ofx Table Account Inputs.
	static public String accountTypeInput		= "<input name=accounttype desc='The account type of the bank account.' values='CHECKING,SAVINGS,MONEY MARKET,LINE OF CREDIT' default='CHECKING' required=true/>";
	/**
	 * ccnumber is required but has no values list or default, so its element puts no limit on the
	 * string given.
	 */
	static public String ccNumberInput			= "<input name=ccnumber    desc='Credit card number.' required=true />";
	/**
	 * sorttxns allows ASC or DESC, with ASC as the default, and is optional.
	 */
	static public String sortTxnsInput			= "<input name=sorttxns    desc='Sorts the transactions by date.' values='ASC,DESC' default='ASC' />";
	/**
	 * loantype lists nine allowed values, defaults to AUTO and is required.
	 */
	static public String loanTypeInput			= "<input name=loantype    desc='The type of loan associated with the account.' values='AUTO,CONSUMER,MORTGAGE,COMMERCIAL,STUDENT,MILITARY,SMALL BUSINESS,CONSTRUCTION,HOME EQUITY' default='AUTO' required=true/>";

	// General Ofx Table Filters.
	static public String maxRowsInput			= "<input name=filter_maxrows desc='Maximum number of rows returned by the query' required=false />";
	/**
	 * Both filters state required=false explicitly, while other optional inputs here, such as
	 * sorttxns, logfile and outputagg, leave required out.
	 */
	static public String clientUidInput			= "<input name=ClientUID   desc='Unique ID identifying the OFX client.  Only required when ClientUidReq is true.' required=false />";

	// General Ofx Transactions Filters.
	static public String startEndDateInputs		= "<input name=filter_startdate desc='Start date of requested transaction list.' />" +
												  "<input name=filter_enddate desc='End date of requested transaction list.' />";

	// General Ofx Positions Filters.
	static public String asOfDateInput			= "<input name=asofdate desc='Date for returned list of positions' />";

	// General Ofx Accounts Outputs.
	static public String accountOutputs			=  "<output name=accounttype        desc='Indicates the type of account.'/>" +
												   "<output name=aggregate        desc='Account information aggregate.'/>" +
												   "<output name=bankid           desc='If 'ServiceType' is 'BANK' this idicates routing and transit number. If 'ServiceType' is 'INVESTMENT' this indicates broker id.'/>" +
												   "<output name=branchid         desc='Bank branch ID, only applicable for bank accounts.'/>" +
												   "<output name=checking         desc='Whether the account has check writing privileges.'/>" +
												   "<output name=description      desc='Account description.'/>" +
												   "<output name=id               desc='Account number.'/>" +
												   "<output name=istransferdest   desc='Whether this account is the transfer destination.'/>" +
												   "<output name=istransfersrc    desc='Whether this account is the transfer source.'/>" +
												   "<output name=key              desc='Account Key.'/>" +
												   "<output name=phone            desc='Telephone number for the account.'/>" +
												   "<output name=servicetype      desc='Service-specific account type.'/>" +
												   "<output name=status           desc='Status of the account.'/>" +
												   "<output name=supportdownload  desc='Whether the account supports transaction detail downloads.'/>" +
												   "<output name=usproducttype    desc='Investment account classification.'/>";
	/**
	 * Each of these fields is a single output element, so a table can pick balances one at a time.
	 * The available, ledger and principal balances each have a matching date output in the next
	 * field.
	 */
	static public String availBalanceOutput		=  "<output name=availbalance      desc='Indicates the available balance.'/>";
	static public String availBalanceDateOutput =  "<output name=availbalancedate  desc='Date of the available balance.'/>";
	static public String ledgerBalanceOutput	=  "<output name=ledgerbalance     desc='Indicates the ledger balance.'/>";
	static public String ledgerBalanceDateOutput=  "<output name=ledgerbalancedate desc='Date of the ledger balance.'/>";
	static public String principalBalanceOutput	=  "<output name=prinbalance       desc='Indicates the principal balance.'/>";
	static public String principalBalanceDateOutput=  "<output name=prinbalancedate   desc='Date of the principal balance.'/>";
	static public String totalPrincipalLtdOutput=  "<output name=totalprincipalltd desc='Total principal paid loan to date.'/>";
	static public String totalPrincipalYtdOutput=  "<output name=totalprincipalytd desc='Total principal paid year to date.'/>";
	static public String currencyCodeOutput		=  "<output name=currencycode      desc='Default currency code for transactions.'/>";
	
	// General Ofx Statements Outputs.
	static public String statementDateOutput	=  "<output name=statementdate     desc='Date and time for the statement download.' />";

	// General Ofx Transactions Outputs.
	static public String transactionOutputs		=  "<output name=aggregate      desc='Transaction information aggregate.'/>" +
												   "<output name=amount       desc='Amount of money exchanged during a given transaction.'/>" +
												   "<output name=date         desc='Date the transaction was made by the account holder as recorded by the financial institution.'/>" +
												   "<output name=dateposted   desc='Date the transaction was posted to the financial institution.'/>" +
												   "<output name=escrow       desc='Total amount of payment applied to escrow.'/>" +
												   "<output name=fitid        desc='Transaction ID assigned by the financial institution.'/>" +
												   "<output name=interest     desc='Amount of payment applied to interest. (Loan statements only)'/>" +
												   "<output name=memo         desc='Notice from the payee to the customer.'/>" +
												   "<output name=payeename    desc='Name of Payee.'/>" +
												   "<output name=principal    desc='Amount of payment applied to principal (Loan statements only)'/>" +
												   "<output name=txntypedesc  desc='Description of the transaction type.'/>";
	/**
	 * The check outputs are kept apart from transactionOutputs, so a table lists checknumber,
	 * imageref and imagereftype only when it adds this field too.
	 */
	static public String checkOutputs			=  "<output name=checknumber    desc='Check number of the original check.'/>" +
												   "<output name=imageref     desc='Unique identifier for transaction image.'/>" +
												   "<output name=imagereftype desc='Transaction image retrieval method.'/>";

	// General Ofx Investment Transaction Outputs.
	static public String investmentTxnOutputs	=  "<output   name=aggregate   desc='Transaction information aggregate.' />" +
												   "<output name=dateposted  desc='Date when the transaction trade occured.' />" +
												   "<output name=datesettle  desc='Date when the settlement occured. For stock splits, this is the execution date.' />" +
												   "<output name=fitid       desc='Transaction ID assigned by the financial institution.' />" +
												   "<output name=memo        desc='Information regarding the transaction from the broker to the customer.' />" +
												   "<output name=name        desc='Name for the transaction, if provided by the server.' />" +
												   "<output name=securityid  desc='Security ID for this investment transaction.' />" +
												   "<output name=subacctfund desc='Sub-account associated with the funds for the transaction.' />" +
												   "<output name=subacctsec  desc='Sub-account type for the security.' />" +
												   "<output name=total       desc='Transaction amount including fees, commissions, taxes, etc.' />" +
												   "<output name=typedesc    desc='Description of the transaction type.' />" +
												   "<output name=unitprice   desc='Price per commonly-quoted unit, excluding markup/markdown.' />" +
												   "<output name=units       desc='The quantity for security-based actions other than stock splits.' />";

	// General Ofx Position Outputs.
	static public String positionOutputs		=  "<output   name=aggregate     desc='Positions information aggregate.' />" +
												   "<output name=account       desc='Indicates the type of sub-account where the position is held in.' />" +
												   "<output name=datepriceasof desc='Date and time of unit price and market value. Can be 0 if unit price and market value are unknown.' />" +
												   "<output name=marketvalue   desc='Current market value of this position.' />" +
												   "<output name=memo          desc='Memo regarding this position.' />" +
												   "<output name=option        desc='Indicates position type for the given sub-account where this position takes place.' />" +
												   "<output name=securityid    desc='Security ID for this investment transaction.' />" +
												   "<output name=typedesc      desc='Description of the transaction type.' />" +
												   "<output name=unitprice     desc='Unit price of the position.' />" +
												   "<output name=units         desc='Quantity of positions (stock, bonds or options).' />";

	static public String openOrderOutputs		=  "<output   name=aggregate   desc='Open orders information aggregate.' />" +
												   "<output name=buytype     desc='Type of purchase for this open order.' />" +
												   "<output name=dateplaced  desc='Date and time the order was placed.' />" +
												   "<output name=duration    desc='Indicates how long the open order is good for.' />" +
												   "<output name=fitid       desc='Transaction Id assigned by the financial institution.' />" +
												   "<output name=memo        desc='Other information about an open order.' />" +
												   "<output name=restriction desc='Special restriction on the open order.' />" +
												   "<output name=securityid  desc='Security ID for this open order.' />" +
												   "<output name=selltype    desc='Type of sale.' />" +
												   "<output name=subaccttype desc='This identifies the type of a sub-account.' />" +
												   "<output name=typedesc    desc='Description of the open order type.' />" +
												   "<output name=unitprice   desc='Quantity of the security the open order is for.' />" +
												   "<output name=units       desc='What the units represent (shares and currency).' />";

	/**
	 * These names carry a sec_ prefix, so they stay distinct from aggregate and unitprice in the
	 * transaction, position and open-order fragments.
	 */
	static public String securityOutputs		=  "<output   name=sec_aggregate     desc='Security information aggregate.' />" +
												   "<output name=sec_assetclass    desc='Asset Class for the security.' />" +
												   "<output name=sec_name          desc='Full name of the security.' />" +
												   "<output name=sec_ticker        desc='Ticker symbol of the security.' />" +
												   "<output name=sec_unitprice     desc='This is the current unit price of the security as provided by the server. It may be a real-time or delayed quote.' />" +
												   "<output name=sec_yield         desc='Current yield reported as portion of the fund's assets.' />";

	static public String balanceOutputs			=  "<output   name=aggregate       desc='Open orders information aggregate.' />" +
												   "<output name=name            desc='The name for the current balance.' />" +
												   "<output name=amount          desc='The value of the current balance.' />" +
												   "<output name=description     desc='Description of the current balance.' />" +
												   "<output name=typedescription desc='Description of the balance type. (Dollars, percentage, etc)' />";

	/**
	 * This field holds the opening balance and date range of a statement; the closing figures are
	 * in statementTotalsOutput or creditCardStatementOutputs.
	 */
	static public String statementOutputs		=  "<output   name=aggregate       desc='Open orders information aggregate.' />" +
												   "<output name=balanceopening  desc='Opening statement balance.' />" +
												   "<output name=dateopen        desc='Opening statement date.' />" +
												   "<output name=dateclose       desc='Closing statement date.' />" +
												   "<output name=datestart       desc='Start date of transaction data for this statement.' />" +
												   "<output name=dateend         desc='End date of transaction data for this statement.' />";

	/**
	 * balanceclosing, totalcredit, totaldebit and totalfees also appear in
	 * creditCardStatementOutputs.
	 */
	static public String statementTotalsOutput	=  "<output   name=balanceclosing desc='Closing statement balance.' />" +
												   "<output name=totalcredit    desc='Total credit posted on the account for this statement (period indicated by DateStart and DateEnd).' />" +
												   "<output name=totaldebit     desc='Total of debit posted on the account for this statement (period indicated by DateStart and DateEnd).' />" +
												   "<output name=totalfees      desc='Total fees.' />" +
												   "<output name=totalinterest  desc='Total interest.' />";

	/**
	 * Compared with statementTotalsOutput, this field adds datedue, minimumpayment and creditlimit
	 * and leaves out totalinterest.
	 */
	static public String creditCardStatementOutputs = "<output   name=balanceclosing desc='Closing statement balance.' />" +
													  "<output name=datedue        desc='Next payment due date.' />" +
													  "<output name=minimumpayment desc='Next minimum amount due.' />" +
													  "<output name=creditlimit    desc='Current credit limit.' />" +
													  "<output name=totalcredit    desc='Total credit posted on the account for this statement (period indicated by DateStart and DateEnd).' />" +
													  "<output name=totaldebit     desc='Total of debit posted on the account for this statement (period indicated by DateStart and DateEnd).' />" +
													  "<output name=totalfees      desc='Total fees.' />";

	/**
	 * datedue and minimumpayment repeat names from creditCardStatementOutputs, and totalinterest
	 * repeats a name from statementTotalsOutput.
	 */
	static public String loanOutputs			=  "<output name=datedue            desc='Next payment due date.' />" +
												   "<output name=minimumpayment   desc='Next minimum amount due.' />" +
												   "<output name=interestrate     desc='Current loan interest rate.' />" +
												   "<output name=interestratetype desc='Type of the current loan interest rate.' />" +
												   "<output name=totalinterest    desc='Total interest.' />";
	/**
	 * Constructs an Expression for the Table Input fi_url.
	 * @param defaultValue Default value.
	 * @return Table input element.
	 */
	public static String fiUrlInput(String defaultValue) {

		// The element is built in three pieces: name and desc, an optional default, then the
		// closing required=true/>. Example: fiUrlInput("") ends with desc='...' required=true/>,
		// while fiUrlInput("X") puts default='X' between them.
		String tableInput = "<input name=fi_url         desc='URL of the OFX Financial Institution to sign on and fetch data.'";

		// defaultValue must not be null, because equals is called on it. A non-empty value is
		// copied between single quotes without any change.
		if (!defaultValue.equals(""))
			tableInput += " default='" + defaultValue + "'";

		tableInput += " required=true/>";

		return tableInput;
	}

	/**
	 * Constructs an Expression for the Table Input fi_id.
	 * @param defaultValue Default value.
	 * @return Table input element.
	 */
	public static String fiIdInput(String defaultValue) {

		// Same three-piece pattern as fiUrlInput, only the name and desc differ. fiIdInput("")
		// gives an element with no default attribute.
		String tableInput = "<input name=fi_id        desc='Financial institution identifier used to sign on.'";

		if (!defaultValue.equals(""))
			tableInput += " default='" + defaultValue + "'";

		tableInput += " required=true/>";

		return tableInput;
	}

	/**
	 * Constructs an Expression for the Table Input fi_orgname.
	 * @param defaultValue Default value.
	 * @return Table input element.
	 */
	public static String fiOrgNameInput(String defaultValue) {

		// Same pattern; a null defaultValue fails at the equals check, as in every builder here.
		String tableInput = "<input name=fi_orgname  desc='Financial institution organization name used to sign on.'";

		if (!defaultValue.equals(""))
			tableInput += " default='" + defaultValue + "'";

		tableInput += " required=true/>";

		return tableInput;
	}

	/**
	 * Constructs an Expression for the Table Input appid.
	 * @param defaultValue Default value.
	 * @return Table input element.
	 */
	public static String appIdInput(String defaultValue) {

		// Same pattern for appid.
		String tableInput = "<input name=appid  desc='Unique identifier of your OFX application.'";

		if (!defaultValue.equals(""))
			tableInput += " default='" + defaultValue + "'";

		tableInput += " required=true/>";

		return tableInput;
	}

	/**
	 * Constructs an Expression for the Table Input appversion.
	 * @param defaultValue Default value.
	 * @return Table input element.
	 */
	public static String appVersionInput(String defaultValue) {

		// Same pattern for appversion.
		String tableInput = "<input name=appversion  desc='Version of your OFX application.'";

		if (!defaultValue.equals(""))
			tableInput += " default='" + defaultValue + "'";

		tableInput += " required=true/>";

		return tableInput;
	}

	/**
	 * Constructs an Expression for the Table Input bankid.
	 * @param defaultValue Default value.
	 * @return Table input element.
	 */
	public static String bankIdInput(String defaultValue) {

		// Same pattern for bankid; the desc text is the only difference from the other builders.
		String tableInput = "<input name=bankid  desc='Number that identifies the bank. (Has different meanings depending on the location of the bank)'";

		if (!defaultValue.equals(""))
			tableInput += " default='" + defaultValue + "'";

		tableInput += " required=true/>";

		return tableInput;
	}

	/**
	 * Constructs an Expression for the Table Input accountid.
	 * @param defaultValue Default value.
	 * @return Table input element.
	 */
	public static String accountIdInput(String defaultValue) {

		// Same pattern for accountid.
		String tableInput = "<input name=accountid  desc='The account number for which to download transactions from.'";

		if (!defaultValue.equals(""))
			tableInput += " default='" + defaultValue + "'";

		tableInput += " required=true/>";

		return tableInput;
	}

	/**
	 * Constructs an Expression for the Table Input brokerid.
	 * @param defaultValue Default value.
	 * @return Table input element.
	 */
	public static String brokerIdInput(String defaultValue) {

		// Same pattern for brokerid.
		String tableInput = "<input name=brokerid    desc='Broker ID of the financial institution.'";

		if (!defaultValue.equals(""))
			tableInput += " default='" + defaultValue + "'";

		tableInput += " required=true/>";

		return tableInput;
	}	

	/**
	 * Applies the connection inputs (logging, timeout, proxy, firewall, internal config) to a request.
	 * @param acc Source of the connection inputs.
	 * @param req Request component receiving the settings.
	 * @throws FunctionException Exception.
	 */
	public static void applyConnectionSettings(SchemaAccessor acc, OfxStatementRequest req) throws FunctionException {
		// The OFX version picks SGML (1.x) or XML (2.x) requests.
		if (!StringUtil.isNullOrEmpty(acc.getValue("ofxversion"))) {
			// Only a non-empty ofxversion is sent, passed as read, so 102 becomes OFXVersion=102;
			// otherwise the request keeps its own setting.
			req.setConfig("OFXVersion=" + acc.getValue("ofxversion"));
		}

		// Set request parameters.
		if (!StringUtil.isNullOrEmpty(acc.getValue("logtofile"))) {
			// A non-empty logtofile value first turns HTTP compression off, then sets
			// RecordToFile.
			req.setConfig("AllowHTTPCompression=false");
			req.setConfig("RecordToFile=" + acc.getValue("logtofile"));
		}

		// Only a parsed timeout above zero is applied; zero or a negative number leaves the
		// request's current timeout.
		int connectTimeout = BooleanParser.parseInt(acc.getValue("timeout"));
		if (connectTimeout > 0) {
			req.setTimeout(connectTimeout);
		}

		// Proxy parameters.
		if (!StringUtil.isNullOrEmpty(acc.getValue("proxy_server")) && (!(acc.getValue("proxy_auto").equals("true")))) {
			// This block runs only when proxy_server is non-empty and proxy_auto is not exactly
			// the lowercase string true. proxy_port is passed as read, even if empty.
			req.setConfig("ProxyServer=" + acc.getValue("proxy_server"));
			req.setConfig("ProxyPort=" + acc.getValue("proxy_port"));

			String proxyAuthScheme = acc.getValue("proxy_authscheme");
			if (!StringUtil.isNullOrEmpty(proxyAuthScheme)) {
				// Scheme names are matched ignoring case: basic 0, digest 1, proprietary 2, none
				// 3, ntlm 4. Any other name sends no ProxyAuthScheme line.
				if (proxyAuthScheme.equalsIgnoreCase("basic")) {
					req.setConfig("ProxyAuthScheme=0");
				} else if (proxyAuthScheme.equalsIgnoreCase("digest")) {
					req.setConfig("ProxyAuthScheme=1");
				} else if (proxyAuthScheme.equalsIgnoreCase("proprietary")) {
					req.setConfig("ProxyAuthScheme=2");
				} else if (proxyAuthScheme.equalsIgnoreCase("none")) {
					req.setConfig("ProxyAuthScheme=3");
				} else if (proxyAuthScheme.equalsIgnoreCase("ntlm")) {
					req.setConfig("ProxyAuthScheme=4");
				}
			}

			// The proxy user and password are sent independently of each other, each only when it
			// is non-empty.
			if (!StringUtil.isNullOrEmpty(acc.getValue("proxy_user")))
				req.setConfig("ProxyUser=" + acc.getValue("proxy_user"));

			if (!StringUtil.isNullOrEmpty(acc.getValue("proxy_password")))
            	req.setConfig("ProxyPassword=" + acc.getValue("proxy_password"));

			String proxyAuthToken = acc.getValue("proxy_authtoken");
			if (!StringUtil.isNullOrEmpty(proxyAuthToken))
            	req.setConfig("ProxyAuthorization=" + proxyAuthToken);

			// The same variable now holds proxy_ssltype, mapped ignoring case as auto 0, always 1,
			// never 2, tunnel 3; any other value sends nothing.
			proxyAuthToken = acc.getValue("proxy_ssltype");
			if (proxyAuthToken.equalsIgnoreCase("auto")) {
				req.setConfig("ProxySSLType=0");
			} else if (proxyAuthToken.equalsIgnoreCase("always")) {
				req.setConfig("ProxySSLType=1");
			} else if (proxyAuthToken.equalsIgnoreCase("never")) {
				req.setConfig("ProxySSLType=2");
			} else if (proxyAuthToken.equalsIgnoreCase("tunnel")) {
				req.setConfig("ProxySSLType=3");
			}
		}

		// Firewall parameters.
		String firewallHost = acc.getValue("firewall_server");
		// Firewall settings do not depend on the proxy block and run only for a non-empty
		// firewall_server. resetFirewall is called before the host, port, credentials and type are
		// set.
		if (!StringUtil.isNullOrEmpty(firewallHost)) {
			req.resetFirewall();
			req.setFirewallHost(firewallHost);
			// The port comes from firewall_port through BooleanParser.parseInt.
			req.setFirewallPort(BooleanParser.parseInt(acc.getValue("firewall_port")));
			String firewallUser = acc.getValue("firewall_user");
			// The password is set only together with a non-empty user, and it is then passed as
			// read.
			if (!StringUtil.isNullOrEmpty(firewallUser)) {
				req.setFirewallUser(firewallUser);
				req.setFirewallPassword(acc.getValue("firewall_password"));
			}
			String firewallType = acc.getValue("firewall_type");
			// Types are matched ignoring case: none 0, tunnel 1, socks4 2, socks5 3. Any other
			// value leaves setFirewallType uncalled.
			if (firewallType.equalsIgnoreCase("none")) {
				req.setFirewallType(0);
			} else if (firewallType.equalsIgnoreCase("tunnel")) {
				req.setFirewallType(1);
			} else if (firewallType.equalsIgnoreCase("socks4")) {
				req.setFirewallType(2);
			} else if (firewallType.equalsIgnoreCase("socks5")) {
				req.setFirewallType(3);
			}
		}

		// Apply optional parameters.
		if (acc.getValueCount("internalconfig") > 0) {
			// Each internalconfig entry goes to setConfig whole, as an already formed config line,
			// in index order from 0 and after all settings above.
			int count = acc.getItems().count("internalconfig");

			for (int i=0; i < count; i++)
				req.setConfig(acc.getValueAt("internalconfig",i));
		}

		// This line is set last, after the internalconfig lines, so it follows any UserAgent line
		// given there.
		req.setConfig("UserAgent=Sample Data Provider Engine - www.provider.example");
	}
}
