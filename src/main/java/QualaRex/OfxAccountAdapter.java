/*
 * Wraps a private AccountModel subclass behind flat getters, setters and actions, so callers never
 * handle the model's checked CryptoException: each wrapped call rethrows it as an
 * RsbRuntimeException. The constructor writes defaults into the model while its initializing flag
 * is set. After that, every call reads or writes that same model, its firewall settings, or one of
 * the three KeyPairWrapper certificate holders it keeps. Integer codes for account type, firewall
 * type and certificate store type are turned into upper-case names and back, and statements and
 * transactions are read by zero-based index from the model's lists. Model events arrive through
 * the AttributeHandler methods and go on to the ReportListener only when one is set.
 */
package QualaRex;

/**
 * This adapter encapsulates an AccountModel object, simplifying
 * the interface and providing a convenient entry point for pushing
 * parsed values into an AccountModel.
 */
public class OfxAccountAdapter implements AttributeHandler
{
	/**
	 * Account type codes 0 to 4. getAccountTypeName and setAccountTypeName translate exactly these
	 * five values to and from their upper-case names, and the constructor starts every model at
	 * code 0.
	 */
	public static final int ACCT_TYPE_CHECKING = 0;
	public static final int ACCT_TYPE_SAVINGS = 1;
	public static final int ACCT_TYPE_MONEY_MARKET = 2;
	public static final int ACCT_TYPE_LINE_OF_CREDIT = 3;
	public static final int ACCT_TYPE_CREDIT_CARD = 4;
	/**
	 * The one model behind every method. It is assigned only in the constructor, so all accessors,
	 * actions and event paths share it for the adapter's whole lifetime.
	 */
	private Account account = null;
	/**
	 * Receiver for forwarded model events. It may be null, and then each event method drops its
	 * event silently.
	 */
	private ReportListener listener = null;
	/**
	 * Builds an adapter with no listener, so events are dropped until setListener supplies one.
	 */
	public OfxAccountAdapter()
	{
		this(null);
		
	}
	/**
	 * Stores the listener before building the model, so it is already in place when the model is
	 * created around this adapter. Every default is then written through the model's own setters.
	 */
	public OfxAccountAdapter(ReportListener aListener)
	{
		listener = aListener;
		
		try
		{
			// defaults are applied while the model is flagged as initializing
			account = new Account(this);
			// The flag is raised before the first default setter and stays raised for all of them,
			// so the model sees each construction-time write while it is flagged.
			account.initializing = true;
			account.setConnected(false);
			account.setBankId("");
			// A new adapter reports "CHECKING" until a type is set.
			account.setAccountType(ACCT_TYPE_CHECKING);
			account.setAccountId("");
			account.setAccountKey("");
			account.setSRToken("");
			account.setUrl("");
			account.setAppId("");
			account.setAppVersion("");
			account.setHideTransactions(false);
			account.setOrganization("");
			account.setUserId("");
			account.setPassword("");
			account.setPreviousPassword("");
			account.setNewCountryCode("");
			account.setNewLanguage("102");
			account.setTimeStamp("");
			account.setReturnCode(60);
			
		}
		catch (CryptoException cye)
		{
		}
		// Sits outside the try block, so the flag goes back to false on both ways out of it,
		// whether or not a default setter threw.
		account.initializing = false;
		
	}
	/**
	 * Replaces the event receiver at any time. Passing null turns forwarding off from then on,
	 * because each event method checks the field on every call.
	 */
	public void setListener(ReportListener aListener)
	{
		listener = aListener;
		
	}
	/**
	 * A getter that is plain delegation: it reads the model's current value and adds nothing.
	 */
	public String getBankId()
	{
		return account.getBankId();
		
	}
	/**
	 * Like each wrapped setter in this class, it passes the value unchanged to the model and turns
	 * a CryptoException into an RsbRuntimeException that wraps it, so callers need no
	 * checked-exception handling.
	 */
	public void setBankId(String aBankId)
	{
		try
		{
			account.setBankId(aBankId);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * Returns the raw integer code. Use getAccountTypeName when the upper-case text form is
	 * wanted.
	 */
	public int getAccountType()
	{
		return account.getAccountType();
		
	}
	/**
	 * Maps the stored code to a name through the ACCT_TYPE constants; for example, code 3 gives
	 * "LINE_OF_CREDIT". A code outside 0 to 4, such as 9, falls out of the switch and fails with
	 * "The Enum value '9' is invalid." wrapped in an RsbRuntimeException.
	 */
	public String getAccountTypeName()
	{
		try
		{
			int typeValue = getAccountType();
			switch (typeValue)
			{
			case ACCT_TYPE_CHECKING:
				return "CHECKING";
			case ACCT_TYPE_SAVINGS:
				return "SAVINGS";
			case ACCT_TYPE_MONEY_MARKET:
				return "MONEY_MARKET";
			case ACCT_TYPE_LINE_OF_CREDIT:
				return "LINE_OF_CREDIT";
			case ACCT_TYPE_CREDIT_CARD:
				return "CREDIT_CARD";
			
			}
			// Reached only when no case returned, so it covers every code other than 0 to 4,
			// including negative ones.
			throw new CryptoException("The Enum value '" + typeValue + "' is invalid.");

		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * Passes the code unchanged to the model. Only the name methods limit it to the five known
	 * codes.
	 */
	public void setAccountType(int aAcctType)
	{
		try
		{
			account.setAccountType(aAcctType);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * Compares case-insensitively, so "savings", "Savings" and "SAVINGS" all store code 1. A null
	 * or unlisted name is rejected before anything is stored, which leaves the previous type in
	 * place.
	 */
	public void setAccountTypeName(String aAcctType)
	{
		try
		{
			// Checked first because calling equalsIgnoreCase on a null reference would throw
			// NullPointerException instead of the Enum message.
			if (aAcctType == null)
			{
				throw new CryptoException("The Enum string value can't be null.");

			}
			if (aAcctType.equalsIgnoreCase("CHECKING"))
			{
				// setAccountType wraps its own failures, so any error from the model arrives here
				// already as an RsbRuntimeException.
				setAccountType(ACCT_TYPE_CHECKING);
				
			}
			else
				if (aAcctType.equalsIgnoreCase("SAVINGS"))
			{
				setAccountType(ACCT_TYPE_SAVINGS);
				
			}
			else
				if (aAcctType.equalsIgnoreCase("MONEY_MARKET"))
			{
				setAccountType(ACCT_TYPE_MONEY_MARKET);
				
			}
			else
				if (aAcctType.equalsIgnoreCase("LINE_OF_CREDIT"))
			{
				setAccountType(ACCT_TYPE_LINE_OF_CREDIT);
				
			}
			else
				if (aAcctType.equalsIgnoreCase("CREDIT_CARD"))
			{
				setAccountType(ACCT_TYPE_CREDIT_CARD);
				
			}
			else
			{
				// Any name not listed above ends here, and the message quotes it, for example "The
				// Enum string value 'LOAN' is invalid."
				throw new CryptoException("The Enum string value '" + aAcctType + "' is invalid.");

			}
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public String getAccountDescription()
	{
		return account.getAccountDescription();
		
	}
	public String getAccountStatus()
	{
		return account.getAccountStatus();
		
	}
	public String getAccountId()
	{
		return account.getAccountId();
		
	}
	/**
	 * Stores the identifier unchanged. The constructor's default is an empty string until this is
	 * called.
	 */
	public void setAccountId(String aAcctId)
	{
		try
		{
			account.setAccountId(aAcctId);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * Size of the model's statement list. Valid indexes for every getStatement method run from 0
	 * to this count minus 1.
	 */
	public int getStatementCount()
	{
		return account.getStatements().size();
		
	}
	/**
	 * Each getStatement method fetches the list element at index, casts it to StatementMapper and
	 * returns one field of it as text. An element of another type would fail with
	 * ClassCastException, and an index outside the list fails in the list's elementAt.
	 */
	public String getStatementAccountId(int index)
	{
		return ((StatementMapper) account.getStatements().elementAt(index)).getTrnUid();
		
	}
	public String getStatementCurrency(int index)
	{
		return ((StatementMapper) account.getStatements().elementAt(index)).getFitId();
		
	}
	public String getStatementPhone(int index)
	{
		return ((StatementMapper) account.getStatements().elementAt(index)).getImageRef();
		
	}
	public String getStatementAccountKey(int index)
	{
		return ((StatementMapper) account.getStatements().elementAt(index)).getImageRefType();
		
	}
	/**
	 * Values come back as the strings the StatementMapper holds; no parsing into dates or numbers
	 * is done here.
	 */
	public String getStatementEndDate(int index)
	{
		return ((StatementMapper) account.getStatements().elementAt(index)).getLoanRate();
		
	}
	public String getStatementSupportsTransfers(int index)
	{
		return ((StatementMapper) account.getStatements().elementAt(index)).getLoanRateValue();
		
	}
	public String getStatementMessage(int index)
	{
		return ((StatementMapper) account.getStatements().elementAt(index)).getDtOpenBalance();
		
	}
	public String getStatementStartDate(int index)
	{
		return ((StatementMapper) account.getStatements().elementAt(index)).getDtCloseBalance();
		
	}
	public String getStatementTransactionCount(int index)
	{
		return ((StatementMapper) account.getStatements().elementAt(index)).getFinChg();
		
	}
	public String getStatementAccountType(int index)
	{
		return ((StatementMapper) account.getStatements().elementAt(index)).getLoanInt();
		
	}
	public String getStatementBankId(int index)
	{
		return ((StatementMapper) account.getStatements().elementAt(index)).getPayAndCredit();
		
	}
	public String getStatementBranchId(int index)
	{
		return ((StatementMapper) account.getStatements().elementAt(index)).getPurAndAdv();
		
	}
	public String getStatementDescription(int index)
	{
		return ((StatementMapper) account.getStatements().elementAt(index)).getDtOpen();
		
	}
	public String getStatementStatus(int index)
	{
		return ((StatementMapper) account.getStatements().elementAt(index)).getDtClose();
		
	}
	public String getStatementServiceStatus(int index)
	{
		return ((StatementMapper) account.getStatements().elementAt(index)).getDtPostStart();
		
	}
	public String getStatementAvailableBalance(int index)
	{
		return ((StatementMapper) account.getStatements().elementAt(index)).getDtPostEnd();
		
	}
	public String getStatementAvailableBalanceDate(int index)
	{
		return ((StatementMapper) account.getStatements().elementAt(index)).getMinPmtDue();
		
	}
	public String getStatementBalance(int index)
	{
		return ((StatementMapper) account.getStatements().elementAt(index)).getCreditLimit();
		
	}
	public String getStatementBalanceDate(int index)
	{
		return ((StatementMapper) account.getStatements().elementAt(index)).getDtPmtDue();
		
	}
	/**
	 * Balance, available balance and balance date are read straight from the model as text.
	 */
	public String getBalance()
	{
		return account.getBalance();
		
	}
	public String getAccountKey()
	{
		return account.getAccountKey();
		
	}
	/**
	 * Stores the given string as the model's account key, unchanged.
	 */
	public void setAccountKey(String aAcctId)
	{
		try
		{
			account.setAccountKey(aAcctId);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public String getSRToken()
	{
		return account.getSRToken();
		
	}
	/**
	 * Passes the value unchanged to the model, wrapped like the other setters.
	 */
	public void setSRToken(String aSRToken)
	{
		try
		{
			account.setSRToken(aSRToken);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public String getUrl()
	{
		return account.getUrl();
		
	}
	/**
	 * Passes the URL unchanged to the model. The constructor default is an empty string.
	 */
	public void setUrl(String aUrl)
	{
		try
		{
			account.setUrl(aUrl);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * Replaces the model's firewall settings with a freshly constructed FirewallSettings2. Every
	 * firewall getter and setter below reaches the settings through account.getFirewall() on each
	 * call.
	 */
	public void resetFirewall()
	{
		try
		{
			account.setFirewall(new FirewallSettings2());
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * Returns the raw firewall type code. getFirewallTypeName gives its text form.
	 */
	public int getFirewallType()
	{
		return account.getFirewall().getType();
		
	}
	/**
	 * Codes 0 to 3 name NONE, TUNNEL, SOCKS4 and SOCKS5, the same numbering setFirewallTypeName
	 * uses, so a name round-trips: "socks5" stores 3, which reads back as "SOCKS5". Any other code
	 * fails as an invalid Enum value.
	 */
	public String getFirewallTypeName()
	{
		try
		{
			int typeValue = getFirewallType();
			switch (typeValue)
			{
			case 0:
				return "NONE";
			case 1:
				return "TUNNEL";
			case 2:
				return "SOCKS4";
			case 3:
				return "SOCKS5";
			
			}
			throw new CryptoException("The Enum value '" + typeValue + "' is invalid.");

		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * This method itself does no range check. Only getFirewallTypeName and setFirewallTypeName are
	 * tied to codes 0 to 3.
	 */
	public void setFirewallType(int aFirewallType)
	{
		try
		{
			account.getFirewall().setType(aFirewallType);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * Null or an unlisted name throws before setFirewallType is called, so the stored firewall
	 * type stays as it was.
	 */
	public void setFirewallTypeName(String aFirewallType)
	{
		try
		{
			if (aFirewallType == null)
			{
				throw new CryptoException("The Enum string value can't be null.");

			}
			if (aFirewallType.equalsIgnoreCase("NONE"))
			{
				setFirewallType(0);
				
			}
			else
				if (aFirewallType.equalsIgnoreCase("TUNNEL"))
			{
				setFirewallType(1);
				
			}
			else
				if (aFirewallType.equalsIgnoreCase("SOCKS4"))
			{
				setFirewallType(2);
				
			}
			else
				if (aFirewallType.equalsIgnoreCase("SOCKS5"))
			{
				setFirewallType(3);
				
			}
			else
			{
				throw new CryptoException("The Enum string value '" + aFirewallType + "' is invalid.");

			}
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public String getFirewallHost()
	{
		return account.getFirewall().getHost();
		
	}
	public void setFirewallHost(String aHost)
	{
		try
		{
			account.getFirewall().setHost(aHost);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public int getFirewallPort()
	{
		return account.getFirewall().getPort();
		
	}
	/**
	 * Passes the port number to the firewall settings unchanged; no range check happens in this
	 * method.
	 */
	public void setFirewallPort(int aPort)
	{
		try
		{
			account.getFirewall().setPort(aPort);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * Reports the firewall's auto-detect flag as an int: 1 when it is set, 0 when it is not.
	 */
	public int getFirewallAuthType()
	{
		return account.getFirewall().isAutoDetect() ? 1 : 0;
		
	}
	/**
	 * Any nonzero value turns auto-detect on. For example, 2 stores true, and getFirewallAuthType
	 * then returns 1, not 2.
	 */
	public void setFirewallAuthType(int aAuthType)
	{
		try
		{
			account.getFirewall().setAutoDetect(aAuthType != 0);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public String getFirewallUsername()
	{
		return account.getFirewall().getUser();
		
	}
	/**
	 * Sets the user on the settings object the model holds at the time of the call.
	 */
	public void setFirewallUsername(String aUsername)
	{
		try
		{
			account.getFirewall().setUser(aUsername);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public String getAppId()
	{
		return account.getAppId();
		
	}
	public void setAppId(String aAppId)
	{
		try
		{
			account.setAppId(aAppId);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public String getAppVersion()
	{
		return account.getAppVersion();
		
	}
	public void setAppVersion(String aAppVer)
	{
		try
		{
			account.setAppVersion(aAppVer);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public boolean isHideTransactions()
	{
		return account.isHideTransactions();
		
	}
	/**
	 * Passes the flag unchanged to the model. The constructor starts it at false.
	 */
	public void setHideTransactions(boolean aHideTransactions)
	{
		try
		{
			account.setHideTransactions(aHideTransactions);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public String getAvailableBalance()
	{
		return account.getAvailableBalance();
		
	}
	public String getBalanceDate()
	{
		return account.getBalanceDate();
		
	}
	public String getOrganization()
	{
		return account.getOrganization();
		
	}
	public void setOrganization(String aOrg)
	{
		try
		{
			account.setOrganization(aOrg);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public String getUserId()
	{
		return account.getUserId();
		
	}
	public void setUserId(String aUid)
	{
		try
		{
			account.setUserId(aUid);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public String getPassword()
	{
		return account.getPassword();
		
	}
	/**
	 * Sets the password on the model unchanged, wrapped like the other setters.
	 */
	public void setPassword(String aPwd)
	{
		try
		{
			account.setPassword(aPwd);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public String getPreviousPassword()
	{
		return account.getPreviousPassword();
		
	}
	public void setPreviousPassword(String aPrevPwd)
	{
		try
		{
			account.setPreviousPassword(aPrevPwd);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public String getStatusMessage()
	{
		return account.getStatusMessage();
		
	}
	public String getNewPassword()
	{
		return account.getNewPassword();
		
	}
	/**
	 * The new password is stored on the model only. changePassword is the action that uses the
	 * model's state afterwards.
	 */
	public void setNewPassword(String aNewPwd)
	{
		try
		{
			account.setNewPassword(aNewPwd);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public String getNewCountryCode()
	{
		return account.getNewCountryCode();
		
	}
	public void setNewCountryCode(String aNewCountryCode)
	{
		try
		{
			account.setNewCountryCode(aNewCountryCode);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public String getNewLanguage()
	{
		return account.getNewLanguage();
		
	}
	/**
	 * The constructor default is "102", and this replaces it with the caller's value.
	 */
	public void setNewLanguage(String aNewLanguage)
	{
		try
		{
			account.setNewLanguage(aNewLanguage);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * Puts a fresh, empty KeyPairWrapper in the client slot. Every getClientCert and setClientCert
	 * method afterwards reads or changes that new holder.
	 */
	public void resetClientCertificate()
	{
		try
		{
			account.setClientCertificate(new KeyPairWrapper());
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * Each setClientCertificate overload builds a new KeyPairWrapper from its arguments and
	 * replaces the whole client holder, so fields set earlier on the old holder are not carried
	 * over.
	 */
	public void setClientCertificate(String aFilename)
	{
		try
		{
			account.setClientCertificate(new KeyPairWrapper(aFilename));
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * The array is cloned before it reaches the holder, so later writes to aBlob by the caller do
	 * not change the stored certificate. Null is passed through as null.
	 */
	public void setClientCertificate(byte[] aBlob)
	{
		try
		{
			account.setClientCertificate(new KeyPairWrapper(aBlob != null ? aBlob.clone() : null));
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public void setClientCertificate(int aType, String aIssuer, String aSerialNumber, String aStoreName)
	{
		try
		{
			account.setClientCertificate(new KeyPairWrapper(aType, aIssuer, aSerialNumber, aStoreName));
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * Only the byte-array password is cloned. The issuer and serial number are Strings, which are
	 * immutable, so they need no copy.
	 */
	public void setClientCertificate(int aType, String aIssuer, String aSerialNumber, byte[] aPassword)
	{
		try
		{
			account.setClientCertificate(new KeyPairWrapper(aType, aIssuer, aSerialNumber, aPassword != null ? aPassword.clone() : null));
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * In this overload aFilename is a byte array, and it is cloned like the other arrays before
	 * the holder is built.
	 */
	public void setClientCertificate(int aType, byte[] aFilename, String aAlias, String aPassword)
	{
		try
		{
			account.setClientCertificate(new KeyPairWrapper(aType, aFilename != null ? aFilename.clone() : null, aAlias, aPassword));
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * Both arrays are cloned independently, and a null in either one is passed through as null.
	 */
	public void setClientCertificate(int aType, byte[] aFilename, String aAlias, byte[] aPassword)
	{
		try
		{
			account.setClientCertificate(new KeyPairWrapper(aType, aFilename != null ? aFilename.clone() : null, aAlias, aPassword != null ? aPassword.clone() : null));
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * Each client certificate accessor calls account.getClientCertificate() anew, so it follows
	 * whichever holder the last setClientCertificate or resetClientCertificate installed.
	 */
	public String getClientCertSubject()
	{
		return account.getClientCertificate().getSubjectName();
		
	}
	public byte[] getClientCertSubjectBytes()
	{
		return account.getClientCertificate().getSubjectBytes();
		
	}
	/**
	 * Stores a clone of aSubject in the current client holder, so the caller can reuse its array.
	 * Null is passed through.
	 */
	public void setClientCertSubjectBytes(byte[] aSubject)
	{
		try
		{
			account.getClientCertificate().setSubjectBytes(aSubject != null ? aSubject.clone() : null);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public void setClientCertSubjectBytes(byte[] aSubjectBuffer, int aOffset, int aLength)
	{
		try
		{
			// StringCodec2.slice takes aLength bytes starting at aOffset. For example, offset 4 and
			// length 10 take bytes 4 through 13 of the buffer.
			account.getClientCertificate().setSubjectBytes(StringCodec2.slice(aSubjectBuffer, aOffset, aLength));
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * getBytes() encodes with the JVM's default charset, so the bytes stored for non-ASCII text
	 * depend on that setting. A null argument throws NullPointerException from getBytes.
	 */
	public void setClientCertSubjectString(String aSubjectString)
	{
		try
		{
			account.getClientCertificate().setSubjectBytes(aSubjectString.getBytes());
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public String getClientCertEffectiveDate()
	{
		return account.getClientCertificate().getEffectiveDate();
		
	}
	public String getClientCertCommonName()
	{
		return account.getClientCertificate().getCommonName();
		
	}
	/**
	 * Changes the common name on the current holder only. Installing a new holder through
	 * setClientCertificate drops this value.
	 */
	public void setClientCertCommonName(String aCommonName)
	{
		try
		{
			account.getClientCertificate().setCommonName(aCommonName);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public String getClientCertExpirationDate()
	{
		return account.getClientCertificate().getExpirationDate();
		
	}
	public String getClientCertExtendedKeyUsage()
	{
		return account.getClientCertificate().getExtendedKeyUsage();
		
	}
	public String getClientCertIssuerDN()
	{
		return account.getClientCertificate().getIssuerDN();
		
	}
	public void setClientCertIssuerDN(String aIssuerDN)
	{
		try
		{
			account.getClientCertificate().setIssuerDN(aIssuerDN);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public String getClientCertFingerprint()
	{
		return account.getClientCertificate().getFingerprint();
		
	}
	public boolean isClientCertPrivateKeyAvailable()
	{
		return account.getClientCertificate().isPrivateKeyAvailable();
		
	}
	public String getClientCertPrivateKeyContainer()
	{
		return account.getClientCertificate().getPrivateKeyContainer();
		
	}
	public String getClientCertPublicKey()
	{
		return account.getClientCertificate().getPublicKeyText();
		
	}
	public String getClientCertTimeStamp()
	{
		return account.getClientCertificate().getTimeStamp();
		
	}
	/**
	 * Sets the time stamp on the current client holder, passing the string unchanged.
	 */
	public void setClientCertTimeStamp(String aTimeStamp)
	{
		try
		{
			account.getClientCertificate().setTimeStamp(aTimeStamp);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public int getClientCertPublicKeyLength()
	{
		return account.getClientCertificate().getPublicKeyLength();
		
	}
	public String getClientCertPublicKeyAlgorithm()
	{
		return account.getClientCertificate().getPublicKeyAlgorithm();
		
	}
	public String getClientCertSerialNumber()
	{
		return account.getClientCertificate().getSerialNumber();
		
	}
	public byte[] getClientCertData()
	{
		return account.getClientCertificate().getEncoded();
		
	}
	/**
	 * Sets the holder's certificate bytes from a clone of aData, so changes the caller makes to
	 * the array afterwards do not reach the holder.
	 */
	public void setClientCertData(byte[] aData)
	{
		try
		{
			account.getClientCertificate().setCertBytes(aData != null ? aData.clone() : null);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * Copies aLength bytes from aOffset in aDataBuffer through StringCodec2.slice; for instance,
	 * offset 16 and length 100 take bytes 16 through 115 into the holder.
	 */
	public void setClientCertData(byte[] aDataBuffer, int aOffset, int aLength)
	{
		try
		{
			account.getClientCertificate().setCertBytes(StringCodec2.slice(aDataBuffer, aOffset, aLength));
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * Encodes the text with the default charset, as in setClientCertSubjectString, before storing
	 * it as certificate bytes.
	 */
	public void setClientCertDataString(String aDataString)
	{
		try
		{
			account.getClientCertificate().setCertBytes(aDataString.getBytes());
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public String getClientCertHex()
	{
		return account.getClientCertificate().getHex();
		
	}
	/**
	 * Passes the hex string unchanged to the holder's setHex.
	 */
	public void setClientCertHex(String aHex)
	{
		try
		{
			account.getClientCertificate().setHex(aHex);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * Returns the raw store type code. getClientCertStoreTypeName maps it to one of 18 names.
	 */
	public int getClientCertStoreType()
	{
		return account.getClientCertificate().getStoreType();
		
	}
	/**
	 * Store type codes 0 to 17 map, in order, to the names below, the same table
	 * setClientCertStoreTypeName uses. For example, 4 gives "JKSFILE", and "jksfile" stores 4. Any
	 * other code, such as 18, fails as an invalid Enum value.
	 */
	public String getClientCertStoreTypeName()
	{
		try
		{
			int typeValue = getClientCertStoreType();
			switch (typeValue)
			{
			case 0:
				return "USER";
			case 1:
				return "MACHINE";
			case 2:
				return "PFXFILE";
			case 3:
				return "PFXBLOB";
			case 4:
				return "JKSFILE";
			case 5:
				return "JKSBLOB";
			case 6:
				return "PEMKEY_FILE";
			case 7:
				return "PEMKEY_BLOB";
			case 8:
				return "PUBLIC_KEY_FILE";
			case 9:
				return "PUBLIC_KEY_BLOB";
			case 10:
				return "SSHPUBLIC_KEY_BLOB";
			case 11:
				return "P7BFILE";
			case 12:
				return "P7BBLOB";
			case 13:
				return "SSHPUBLIC_KEY_FILE";
			case 14:
				return "PPKFILE";
			case 15:
				return "PPKBLOB";
			case 16:
				return "XMLFILE";
			case 17:
				return "XMLBLOB";
			
			}
			throw new CryptoException("The Enum value '" + typeValue + "' is invalid.");

		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * Passes the code unchanged to the holder. Only the name methods limit it to 0 to 17.
	 */
	public void setClientCertStoreType(int aStore)
	{
		try
		{
			account.getClientCertificate().setStoreType(aStore);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * Tries the names in table order and stops at the first case-insensitive match. Null or an
	 * unknown name throws before setClientCertStoreType runs.
	 */
	public void setClientCertStoreTypeName(String aStore)
	{
		try
		{
			if (aStore == null)
			{
				throw new CryptoException("The Enum string value can't be null.");

			}
			if (aStore.equalsIgnoreCase("USER"))
			{
				setClientCertStoreType(0);
				
			}
			else
				if (aStore.equalsIgnoreCase("MACHINE"))
			{
				setClientCertStoreType(1);
				
			}
			else
				if (aStore.equalsIgnoreCase("PFXFILE"))
			{
				setClientCertStoreType(2);
				
			}
			else
				if (aStore.equalsIgnoreCase("PFXBLOB"))
			{
				setClientCertStoreType(3);
				
			}
			else
				if (aStore.equalsIgnoreCase("JKSFILE"))
			{
				setClientCertStoreType(4);
				
			}
			else
				if (aStore.equalsIgnoreCase("JKSBLOB"))
			{
				setClientCertStoreType(5);
				
			}
			else
				if (aStore.equalsIgnoreCase("PEMKEY_FILE"))
			{
				setClientCertStoreType(6);
				
			}
			else
				if (aStore.equalsIgnoreCase("PEMKEY_BLOB"))
			{
				setClientCertStoreType(7);
				
			}
			else
				if (aStore.equalsIgnoreCase("PUBLIC_KEY_FILE"))
			{
				setClientCertStoreType(8);
				
			}
			else
				if (aStore.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
			{
				setClientCertStoreType(9);
				
			}
			else
				if (aStore.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
			{
				setClientCertStoreType(10);
				
			}
			else
				if (aStore.equalsIgnoreCase("P7BFILE"))
			{
				setClientCertStoreType(11);
				
			}
			else
				if (aStore.equalsIgnoreCase("P7BBLOB"))
			{
				setClientCertStoreType(12);
				
			}
			else
				if (aStore.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
			{
				setClientCertStoreType(13);
				
			}
			else
				if (aStore.equalsIgnoreCase("PPKFILE"))
			{
				setClientCertStoreType(14);
				
			}
			else
				if (aStore.equalsIgnoreCase("PPKBLOB"))
			{
				setClientCertStoreType(15);
				
			}
			else
				if (aStore.equalsIgnoreCase("XMLFILE"))
			{
				setClientCertStoreType(16);
				
			}
			else
				if (aStore.equalsIgnoreCase("XMLBLOB"))
			{
				setClientCertStoreType(17);
				
			}
			else
			{
				throw new CryptoException("The Enum string value '" + aStore + "' is invalid.");

			}
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public String getClientCertLocation()
	{
		return account.getClientCertificate().getLocation();
		
	}
	/**
	 * Sets the location string on the current client holder unchanged.
	 */
	public void setClientCertLocation(String aLocation)
	{
		try
		{
			account.getClientCertificate().setLocation(aLocation);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public String getClientCertSignatureAlgorithm()
	{
		return account.getClientCertificate().getSignatureAlgorithm();
		
	}
	public String getClientCertThumbprint()
	{
		return account.getClientCertificate().getThumbprint();
		
	}
	public String getClientCertUsage()
	{
		return account.getClientCertificate().getKeyUsageText();
		
	}
	public String getClientCertPassword()
	{
		return account.getClientCertificate().getPassword();
		
	}
	/**
	 * Sets the password on the client holder unchanged.
	 */
	public void setClientCertPassword(String aPassword)
	{
		try
		{
			account.getClientCertificate().setPassword(aPassword);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public int getClientCertKeyType()
	{
		return account.getClientCertificate().getKeyType();
		
	}
	public void setClientCertKeyType(int aKeyType)
	{
		try
		{
			account.getClientCertificate().setKeyType(aKeyType);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * The holder's version is turned into text with String.valueOf, so callers always get a String
	 * whatever type getVersion returns.
	 */
	public String getClientCertVersion()
	{
		return String.valueOf(account.getClientCertificate().getVersion());
		
	}
	/**
	 * The accepted-certificate methods mirror the client ones but act on the separate
	 * acceptedCertificate holder. Resetting or replacing one holder leaves the other untouched.
	 */
	public void resetAcceptedCertificate()
	{
		try
		{
			account.setAcceptedCertificate(new KeyPairWrapper());
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public void setAcceptedCertificate(String aFilename)
	{
		try
		{
			account.setAcceptedCertificate(new KeyPairWrapper(aFilename));
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * Clones the blob before building the new holder, so the caller's array stays independent of
	 * the stored certificate. Null passes through.
	 */
	public void setAcceptedCertificate(byte[] aBlob)
	{
		try
		{
			account.setAcceptedCertificate(new KeyPairWrapper(aBlob != null ? aBlob.clone() : null));
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public void setAcceptedCertificate(int aType, String aIssuer, String aSerialNumber, String aStoreName)
	{
		try
		{
			account.setAcceptedCertificate(new KeyPairWrapper(aType, aIssuer, aSerialNumber, aStoreName));
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public void setAcceptedCertificate(int aType, String aIssuer, String aSerialNumber, byte[] aPassword)
	{
		try
		{
			account.setAcceptedCertificate(new KeyPairWrapper(aType, aIssuer, aSerialNumber, aPassword != null ? aPassword.clone() : null));
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * Clones the byte-array file name, keeps alias and password as given, and replaces the whole
	 * accepted holder.
	 */
	public void setAcceptedCertificate(int aType, byte[] aFilename, String aAlias, String aPassword)
	{
		try
		{
			account.setAcceptedCertificate(new KeyPairWrapper(aType, aFilename != null ? aFilename.clone() : null, aAlias, aPassword));
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public void setAcceptedCertificate(int aType, byte[] aFilename, String aAlias, byte[] aPassword)
	{
		try
		{
			account.setAcceptedCertificate(new KeyPairWrapper(aType, aFilename != null ? aFilename.clone() : null, aAlias, aPassword != null ? aPassword.clone() : null));
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * As with the client certificate, each accepted-certificate accessor fetches the current
	 * holder on every call, so it follows the latest replacement.
	 */
	public String getAcceptedCertSubject()
	{
		return account.getAcceptedCertificate().getSubjectName();
		
	}
	public byte[] getAcceptedCertSubjectBytes()
	{
		return account.getAcceptedCertificate().getSubjectBytes();
		
	}
	/**
	 * Stores a clone of aSubject on the accepted holder. Null is passed through.
	 */
	public void setAcceptedCertSubjectBytes(byte[] aSubject)
	{
		try
		{
			account.getAcceptedCertificate().setSubjectBytes(aSubject != null ? aSubject.clone() : null);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public void setAcceptedCertSubjectBytes(byte[] aSubjectBuffer, int aOffset, int aLength)
	{
		try
		{
			// StringCodec2.slice takes aLength bytes starting at aOffset of the buffer.
			account.getAcceptedCertificate().setSubjectBytes(StringCodec2.slice(aSubjectBuffer, aOffset, aLength));
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * Encodes with the JVM's default charset. A null argument throws NullPointerException from
	 * getBytes.
	 */
	public void setAcceptedCertSubjectString(String aSubjectString)
	{
		try
		{
			account.getAcceptedCertificate().setSubjectBytes(aSubjectString.getBytes());
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public String getAcceptedCertEffectiveDate()
	{
		return account.getAcceptedCertificate().getEffectiveDate();
		
	}
	public String getAcceptedCertCommonName()
	{
		return account.getAcceptedCertificate().getCommonName();
		
	}
	/**
	 * Changes only the current accepted holder. A later setAcceptedCertificate or
	 * resetAcceptedCertificate discards it.
	 */
	public void setAcceptedCertCommonName(String aCommonName)
	{
		try
		{
			account.getAcceptedCertificate().setCommonName(aCommonName);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public String getAcceptedCertExpirationDate()
	{
		return account.getAcceptedCertificate().getExpirationDate();
		
	}
	public String getAcceptedCertExtendedKeyUsage()
	{
		return account.getAcceptedCertificate().getExtendedKeyUsage();
		
	}
	public String getAcceptedCertIssuerDN()
	{
		return account.getAcceptedCertificate().getIssuerDN();
		
	}
	public void setAcceptedCertIssuerDN(String aIssuerDN)
	{
		try
		{
			account.getAcceptedCertificate().setIssuerDN(aIssuerDN);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public String getAcceptedCertFingerprint()
	{
		return account.getAcceptedCertificate().getFingerprint();
		
	}
	public boolean isAcceptedCertPrivateKeyAvailable()
	{
		return account.getAcceptedCertificate().isPrivateKeyAvailable();
		
	}
	public String getAcceptedCertPrivateKeyContainer()
	{
		return account.getAcceptedCertificate().getPrivateKeyContainer();
		
	}
	public String getAcceptedCertPublicKey()
	{
		return account.getAcceptedCertificate().getPublicKeyText();
		
	}
	public String getAcceptedCertTimeStamp()
	{
		return account.getAcceptedCertificate().getTimeStamp();
		
	}
	public void setAcceptedCertTimeStamp(String aTimeStamp)
	{
		try
		{
			account.getAcceptedCertificate().setTimeStamp(aTimeStamp);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public int getAcceptedCertPublicKeyLength()
	{
		return account.getAcceptedCertificate().getPublicKeyLength();
		
	}
	public String getAcceptedCertPublicKeyAlgorithm()
	{
		return account.getAcceptedCertificate().getPublicKeyAlgorithm();
		
	}
	public String getAcceptedCertSerialNumber()
	{
		return account.getAcceptedCertificate().getSerialNumber();
		
	}
	public byte[] getAcceptedCertData()
	{
		return account.getAcceptedCertificate().getEncoded();
		
	}
	/**
	 * Stores a clone of aData as the accepted holder's certificate bytes.
	 */
	public void setAcceptedCertData(byte[] aData)
	{
		try
		{
			account.getAcceptedCertificate().setCertBytes(aData != null ? aData.clone() : null);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * Copies aLength bytes from aOffset in aDataBuffer through StringCodec2.slice; for example,
	 * offset 2 and length 3 take bytes 2, 3 and 4.
	 */
	public void setAcceptedCertData(byte[] aDataBuffer, int aOffset, int aLength)
	{
		try
		{
			account.getAcceptedCertificate().setCertBytes(StringCodec2.slice(aDataBuffer, aOffset, aLength));
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * Text is encoded with the default charset before it becomes certificate bytes.
	 */
	public void setAcceptedCertDataString(String aDataString)
	{
		try
		{
			account.getAcceptedCertificate().setCertBytes(aDataString.getBytes());
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public String getAcceptedCertHex()
	{
		return account.getAcceptedCertificate().getHex();
		
	}
	public void setAcceptedCertHex(String aHex)
	{
		try
		{
			account.getAcceptedCertificate().setHex(aHex);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public int getAcceptedCertStoreType()
	{
		return account.getAcceptedCertificate().getStoreType();
		
	}
	/**
	 * Uses the same 0 to 17 table as the client store type; for example, 11 gives "P7BFILE". A
	 * code outside the table fails as an invalid Enum value.
	 */
	public String getAcceptedCertStoreTypeName()
	{
		try
		{
			int typeValue = getAcceptedCertStoreType();
			switch (typeValue)
			{
			case 0:
				return "USER";
			case 1:
				return "MACHINE";
			case 2:
				return "PFXFILE";
			case 3:
				return "PFXBLOB";
			case 4:
				return "JKSFILE";
			case 5:
				return "JKSBLOB";
			case 6:
				return "PEMKEY_FILE";
			case 7:
				return "PEMKEY_BLOB";
			case 8:
				return "PUBLIC_KEY_FILE";
			case 9:
				return "PUBLIC_KEY_BLOB";
			case 10:
				return "SSHPUBLIC_KEY_BLOB";
			case 11:
				return "P7BFILE";
			case 12:
				return "P7BBLOB";
			case 13:
				return "SSHPUBLIC_KEY_FILE";
			case 14:
				return "PPKFILE";
			case 15:
				return "PPKBLOB";
			case 16:
				return "XMLFILE";
			case 17:
				return "XMLBLOB";
			
			}
			throw new CryptoException("The Enum value '" + typeValue + "' is invalid.");

		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * Passes the code unchanged to the accepted holder. Only the name methods limit it to 0 to 17.
	 */
	public void setAcceptedCertStoreType(int aStore)
	{
		try
		{
			account.getAcceptedCertificate().setStoreType(aStore);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * The same name table as the client version: a case-insensitive match stores its code, and
	 * null or an unknown name throws and stores nothing.
	 */
	public void setAcceptedCertStoreTypeName(String aStore)
	{
		try
		{
			if (aStore == null)
			{
				throw new CryptoException("The Enum string value can't be null.");

			}
			if (aStore.equalsIgnoreCase("USER"))
			{
				setAcceptedCertStoreType(0);
				
			}
			else
				if (aStore.equalsIgnoreCase("MACHINE"))
			{
				setAcceptedCertStoreType(1);
				
			}
			else
				if (aStore.equalsIgnoreCase("PFXFILE"))
			{
				setAcceptedCertStoreType(2);
				
			}
			else
				if (aStore.equalsIgnoreCase("PFXBLOB"))
			{
				setAcceptedCertStoreType(3);
				
			}
			else
				if (aStore.equalsIgnoreCase("JKSFILE"))
			{
				setAcceptedCertStoreType(4);
				
			}
			else
				if (aStore.equalsIgnoreCase("JKSBLOB"))
			{
				setAcceptedCertStoreType(5);
				
			}
			else
				if (aStore.equalsIgnoreCase("PEMKEY_FILE"))
			{
				setAcceptedCertStoreType(6);
				
			}
			else
				if (aStore.equalsIgnoreCase("PEMKEY_BLOB"))
			{
				setAcceptedCertStoreType(7);
				
			}
			else
				if (aStore.equalsIgnoreCase("PUBLIC_KEY_FILE"))
			{
				setAcceptedCertStoreType(8);
				
			}
			else
				if (aStore.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
			{
				setAcceptedCertStoreType(9);
				
			}
			else
				if (aStore.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
			{
				setAcceptedCertStoreType(10);
				
			}
			else
				if (aStore.equalsIgnoreCase("P7BFILE"))
			{
				setAcceptedCertStoreType(11);
				
			}
			else
				if (aStore.equalsIgnoreCase("P7BBLOB"))
			{
				setAcceptedCertStoreType(12);
				
			}
			else
				if (aStore.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
			{
				setAcceptedCertStoreType(13);
				
			}
			else
				if (aStore.equalsIgnoreCase("PPKFILE"))
			{
				setAcceptedCertStoreType(14);
				
			}
			else
				if (aStore.equalsIgnoreCase("PPKBLOB"))
			{
				setAcceptedCertStoreType(15);
				
			}
			else
				if (aStore.equalsIgnoreCase("XMLFILE"))
			{
				setAcceptedCertStoreType(16);
				
			}
			else
				if (aStore.equalsIgnoreCase("XMLBLOB"))
			{
				setAcceptedCertStoreType(17);
				
			}
			else
			{
				throw new CryptoException("The Enum string value '" + aStore + "' is invalid.");

			}
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public String getAcceptedCertLocation()
	{
		return account.getAcceptedCertificate().getLocation();
		
	}
	/**
	 * Sets the location on the accepted holder unchanged.
	 */
	public void setAcceptedCertLocation(String aLocation)
	{
		try
		{
			account.getAcceptedCertificate().setLocation(aLocation);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public String getAcceptedCertSignatureAlgorithm()
	{
		return account.getAcceptedCertificate().getSignatureAlgorithm();
		
	}
	public String getAcceptedCertThumbprint()
	{
		return account.getAcceptedCertificate().getThumbprint();
		
	}
	public String getAcceptedCertUsage()
	{
		return account.getAcceptedCertificate().getKeyUsageText();
		
	}
	public String getAcceptedCertPassword()
	{
		return account.getAcceptedCertificate().getPassword();
		
	}
	/**
	 * Sets the password on the accepted holder unchanged.
	 */
	public void setAcceptedCertPassword(String aPassword)
	{
		try
		{
			account.getAcceptedCertificate().setPassword(aPassword);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public int getAcceptedCertKeyType()
	{
		return account.getAcceptedCertificate().getKeyType();
		
	}
	public void setAcceptedCertKeyType(int aKeyType)
	{
		try
		{
			account.getAcceptedCertificate().setKeyType(aKeyType);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * Converted to text with String.valueOf, like the client version.
	 */
	public String getAcceptedCertVersion()
	{
		return String.valueOf(account.getAcceptedCertificate().getVersion());
		
	}
	/**
	 * Server certificate accessors go through Account.getServerCertificate, which rebuilds the
	 * holder whenever the model hands back a different byte array. A value set here lasts only
	 * until that happens.
	 */
	public String getServerCertSubject()
	{
		return account.getServerCertificate().getSubjectName();
		
	}
	public byte[] getServerCertSubjectBytes()
	{
		return account.getServerCertificate().getSubjectBytes();
		
	}
	/**
	 * Writes a clone of aSubject into the currently cached server holder, and null passes through.
	 */
	public void setServerCertSubjectBytes(byte[] aSubject)
	{
		try
		{
			account.getServerCertificate().setSubjectBytes(aSubject != null ? aSubject.clone() : null);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public void setServerCertSubjectBytes(byte[] aSubjectBuffer, int aOffset, int aLength)
	{
		try
		{
			// StringCodec2.slice takes aLength bytes starting at aOffset of the buffer.
			account.getServerCertificate().setSubjectBytes(StringCodec2.slice(aSubjectBuffer, aOffset, aLength));
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * Encodes with the default charset. A null argument throws NullPointerException from getBytes.
	 */
	public void setServerCertSubjectString(String aSubjectString)
	{
		try
		{
			account.getServerCertificate().setSubjectBytes(aSubjectString.getBytes());
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public String getServerCertEffectiveDate()
	{
		return account.getServerCertificate().getEffectiveDate();
		
	}
	public String getServerCertCommonName()
	{
		return account.getServerCertificate().getCommonName();
		
	}
	/**
	 * Changes the common name on the cached server holder only. It does not survive a rebuild
	 * triggered by new server certificate bytes.
	 */
	public void setServerCertCommonName(String aCommonName)
	{
		try
		{
			account.getServerCertificate().setCommonName(aCommonName);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public String getServerCertExpirationDate()
	{
		return account.getServerCertificate().getExpirationDate();
		
	}
	public String getServerCertExtendedKeyUsage()
	{
		return account.getServerCertificate().getExtendedKeyUsage();
		
	}
	public String getServerCertIssuerDN()
	{
		return account.getServerCertificate().getIssuerDN();
		
	}
	public void setServerCertIssuerDN(String aIssuerDN)
	{
		try
		{
			account.getServerCertificate().setIssuerDN(aIssuerDN);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public String getServerCertFingerprint()
	{
		return account.getServerCertificate().getFingerprint();
		
	}
	public boolean isServerCertPrivateKeyAvailable()
	{
		return account.getServerCertificate().isPrivateKeyAvailable();
		
	}
	public String getServerCertPrivateKeyContainer()
	{
		return account.getServerCertificate().getPrivateKeyContainer();
		
	}
	public String getServerCertPublicKey()
	{
		return account.getServerCertificate().getPublicKeyText();
		
	}
	public String getServerCertTimeStamp()
	{
		return account.getServerCertificate().getTimeStamp();
		
	}
	public void setServerCertTimeStamp(String aTimeStamp)
	{
		try
		{
			account.getServerCertificate().setTimeStamp(aTimeStamp);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public int getServerCertPublicKeyLength()
	{
		return account.getServerCertificate().getPublicKeyLength();
		
	}
	public String getServerCertPublicKeyAlgorithm()
	{
		return account.getServerCertificate().getPublicKeyAlgorithm();
		
	}
	public String getServerCertSerialNumber()
	{
		return account.getServerCertificate().getSerialNumber();
		
	}
	public byte[] getServerCertData()
	{
		return account.getServerCertificate().getEncoded();
		
	}
	/**
	 * Stores a clone of aData in the cached server holder. The model's own server certificate
	 * bytes, from which the holder is rebuilt, are not changed by this.
	 */
	public void setServerCertData(byte[] aData)
	{
		try
		{
			account.getServerCertificate().setCertBytes(aData != null ? aData.clone() : null);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * Copies aLength bytes from aOffset through StringCodec2.slice into the cached server holder.
	 */
	public void setServerCertData(byte[] aDataBuffer, int aOffset, int aLength)
	{
		try
		{
			account.getServerCertificate().setCertBytes(StringCodec2.slice(aDataBuffer, aOffset, aLength));
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * Text is encoded with the default charset before it is stored as the server holder's bytes.
	 */
	public void setServerCertDataString(String aDataString)
	{
		try
		{
			account.getServerCertificate().setCertBytes(aDataString.getBytes());
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public String getServerCertHex()
	{
		return account.getServerCertificate().getHex();
		
	}
	public void setServerCertHex(String aHex)
	{
		try
		{
			account.getServerCertificate().setHex(aHex);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public int getServerCertStoreType()
	{
		return account.getServerCertificate().getStoreType();
		
	}
	/**
	 * Same 0 to 17 store table as the other two holders; for example, 0 gives "USER" and 17 gives
	 * "XMLBLOB". Any other code fails as an invalid Enum value.
	 */
	public String getServerCertStoreTypeName()
	{
		try
		{
			int typeValue = getServerCertStoreType();
			switch (typeValue)
			{
			case 0:
				return "USER";
			case 1:
				return "MACHINE";
			case 2:
				return "PFXFILE";
			case 3:
				return "PFXBLOB";
			case 4:
				return "JKSFILE";
			case 5:
				return "JKSBLOB";
			case 6:
				return "PEMKEY_FILE";
			case 7:
				return "PEMKEY_BLOB";
			case 8:
				return "PUBLIC_KEY_FILE";
			case 9:
				return "PUBLIC_KEY_BLOB";
			case 10:
				return "SSHPUBLIC_KEY_BLOB";
			case 11:
				return "P7BFILE";
			case 12:
				return "P7BBLOB";
			case 13:
				return "SSHPUBLIC_KEY_FILE";
			case 14:
				return "PPKFILE";
			case 15:
				return "PPKBLOB";
			case 16:
				return "XMLFILE";
			case 17:
				return "XMLBLOB";
			
			}
			throw new CryptoException("The Enum value '" + typeValue + "' is invalid.");

		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * Passes the code unchanged to the cached server holder.
	 */
	public void setServerCertStoreType(int aStore)
	{
		try
		{
			account.getServerCertificate().setStoreType(aStore);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * Case-insensitive lookup in the same table; null or an unknown name throws before
	 * setServerCertStoreType runs.
	 */
	public void setServerCertStoreTypeName(String aStore)
	{
		try
		{
			if (aStore == null)
			{
				throw new CryptoException("The Enum string value can't be null.");

			}
			if (aStore.equalsIgnoreCase("USER"))
			{
				setServerCertStoreType(0);
				
			}
			else
				if (aStore.equalsIgnoreCase("MACHINE"))
			{
				setServerCertStoreType(1);
				
			}
			else
				if (aStore.equalsIgnoreCase("PFXFILE"))
			{
				setServerCertStoreType(2);
				
			}
			else
				if (aStore.equalsIgnoreCase("PFXBLOB"))
			{
				setServerCertStoreType(3);
				
			}
			else
				if (aStore.equalsIgnoreCase("JKSFILE"))
			{
				setServerCertStoreType(4);
				
			}
			else
				if (aStore.equalsIgnoreCase("JKSBLOB"))
			{
				setServerCertStoreType(5);
				
			}
			else
				if (aStore.equalsIgnoreCase("PEMKEY_FILE"))
			{
				setServerCertStoreType(6);
				
			}
			else
				if (aStore.equalsIgnoreCase("PEMKEY_BLOB"))
			{
				setServerCertStoreType(7);
				
			}
			else
				if (aStore.equalsIgnoreCase("PUBLIC_KEY_FILE"))
			{
				setServerCertStoreType(8);
				
			}
			else
				if (aStore.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
			{
				setServerCertStoreType(9);
				
			}
			else
				if (aStore.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
			{
				setServerCertStoreType(10);
				
			}
			else
				if (aStore.equalsIgnoreCase("P7BFILE"))
			{
				setServerCertStoreType(11);
				
			}
			else
				if (aStore.equalsIgnoreCase("P7BBLOB"))
			{
				setServerCertStoreType(12);
				
			}
			else
				if (aStore.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
			{
				setServerCertStoreType(13);
				
			}
			else
				if (aStore.equalsIgnoreCase("PPKFILE"))
			{
				setServerCertStoreType(14);
				
			}
			else
				if (aStore.equalsIgnoreCase("PPKBLOB"))
			{
				setServerCertStoreType(15);
				
			}
			else
				if (aStore.equalsIgnoreCase("XMLFILE"))
			{
				setServerCertStoreType(16);
				
			}
			else
				if (aStore.equalsIgnoreCase("XMLBLOB"))
			{
				setServerCertStoreType(17);
				
			}
			else
			{
				throw new CryptoException("The Enum string value '" + aStore + "' is invalid.");

			}
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public String getServerCertLocation()
	{
		return account.getServerCertificate().getLocation();
		
	}
	public void setServerCertLocation(String aLocation)
	{
		try
		{
			account.getServerCertificate().setLocation(aLocation);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public String getServerCertSignatureAlgorithm()
	{
		return account.getServerCertificate().getSignatureAlgorithm();
		
	}
	public String getServerCertThumbprint()
	{
		return account.getServerCertificate().getThumbprint();
		
	}
	public String getServerCertUsage()
	{
		return account.getServerCertificate().getKeyUsageText();
		
	}
	public String getServerCertPassword()
	{
		return account.getServerCertificate().getPassword();
		
	}
	/**
	 * Sets the password on the cached server holder, which a rebuild replaces.
	 */
	public void setServerCertPassword(String aPassword)
	{
		try
		{
			account.getServerCertificate().setPassword(aPassword);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public int getServerCertKeyType()
	{
		return account.getServerCertificate().getKeyType();
		
	}
	public void setServerCertKeyType(int aKeyType)
	{
		try
		{
			account.getServerCertificate().setKeyType(aKeyType);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * Converted to text with String.valueOf, as for the other holders.
	 */
	public String getServerCertVersion()
	{
		return String.valueOf(account.getServerCertificate().getVersion());
		
	}
	public String getTimeStamp()
	{
		return account.getTimeStamp();
		
	}
	/**
	 * Replaces the model's time stamp, which the constructor starts as an empty string.
	 */
	public void setTimeStamp(String aTimeStamp)
	{
		try
		{
			account.setTimeStamp(aTimeStamp);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public int getReturnCode()
	{
		return account.getReturnCode();
		
	}
	/**
	 * Overwrites the model's return code, which the constructor sets to 60.
	 */
	public void setReturnCode(int aReturnCode)
	{
		try
		{
			account.setReturnCode(aReturnCode);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * Size of the model's transaction list. Every getTransaction and getTx method takes an index
	 * from 0 to this count minus 1 and casts that element to TransactionRecord.
	 */
	public int getTransactionCount()
	{
		return account.getTransactions().size();
		
	}
	public String getTransactionAmount(int index)
	{
		// Returns the amount as the record's text, with no numeric parsing.
		return ((TransactionRecord) account.getTransactions().elementAt(index)).getAmount();
		
	}
	public String getTransactionPayee(int index)
	{
		return ((TransactionRecord) account.getTransactions().elementAt(index)).getPayee();
		
	}
	public String getTransactionDatePosted(int index)
	{
		return ((TransactionRecord) account.getTransactions().elementAt(index)).getDatePosted();
		
	}
	public String getTransactionCorrectionId(int index)
	{
		return ((TransactionRecord) account.getTransactions().elementAt(index)).getCorrectionId();
		
	}
	public String getTransactionCorrectionAction(int index)
	{
		return ((TransactionRecord) account.getTransactions().elementAt(index)).getCorrectionAction();
		
	}
	public String getTransactionPayeeId(int index)
	{
		return ((TransactionRecord) account.getTransactions().elementAt(index)).getPayeeId();
		
	}
	public String getTransactionDateUser(int index)
	{
		return ((TransactionRecord) account.getTransactions().elementAt(index)).getDateUser();
		
	}
	public String getTransactionFitId(int index)
	{
		return ((TransactionRecord) account.getTransactions().elementAt(index)).getFitId();
		
	}
	public String getTransactionName(int index)
	{
		return ((TransactionRecord) account.getTransactions().elementAt(index)).getName();
		
	}
	public String getTransactionSic(int index)
	{
		return ((TransactionRecord) account.getTransactions().elementAt(index)).getSic();
		
	}
	public String getTransactionMemo(int index)
	{
		return ((TransactionRecord) account.getTransactions().elementAt(index)).getMemo();
		
	}
	public String getTransactionCheckNumber(int index)
	{
		return ((TransactionRecord) account.getTransactions().elementAt(index)).getCheckNumber();
		
	}
	public String getTransactionReferenceNumber(int index)
	{
		return ((TransactionRecord) account.getTransactions().elementAt(index)).getReferenceNumber();
		
	}
	/**
	 * Unlike the surrounding text fields, this returns the record's numeric type code as an int.
	 */
	public int getTransactionType(int index)
	{
		return ((TransactionRecord) account.getTransactions().elementAt(index)).getTypeCode();
		
	}
	public String getTransactionServerId(int index)
	{
		return ((TransactionRecord) account.getTransactions().elementAt(index)).getServerTransactionId();
		
	}
	
	/**
	 * The lookup runs in the model and can throw CryptoException, which is wrapped like the
	 * setters' errors.
	 */
	public String getCountryName(String aCountryCode)
	{
		try
		{
			return account.getCountryName(aCountryCode);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * The actions from here on share one pattern: a single call into the model, with a
	 * CryptoException rethrown as an RsbRuntimeException, and results read afterwards through the
	 * getters.
	 */
	public void requestAccountInfo()
	{
		try
		{
			account.requestAccountInfo();
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * Returns the model's array as it is; the adapter neither copies nor checks it.
	 */
	public byte[] getCertificateBytes(String aSubject, String aSerialNumber)
	{
		try
		{
			return account.getCertificateBytes(aSubject, aSerialNumber);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * Uses the password fields already stored on the model, so set them before calling.
	 */
	public void changePassword()
	{
		try
		{
			account.changePassword();
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * Passes the certificate identifier unchanged to the model's request.
	 */
	public void requestCertificate(String aCertId)
	{
		try
		{
			account.requestCertificate(aCertId);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	public void synchronize()
	{
		try
		{
			account.synchronize();
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * Passes the challenge string unchanged to the model.
	 */
	public void respondToChallenge(String aChallenge)
	{
		try
		{
			account.respondToChallenge(aChallenge);
			
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * Guarded for a null model. On the constructor's normal path the field is set before any
	 * caller can reach this method.
	 */
	public void reset()
	{
		try
		{
			if (account != null)
			{
				account.reset();
				
			}
		}
		catch (CryptoException e)
		{
			throw new RsbRuntimeException(e);

		}		
	}
	/**
	 * Reached as an AttributeHandler event, and also through writeNamedInt. All three values go to
	 * the listener unchanged, and only when one is set.
	 */
	public void addNamedValue(String attributeName, int attributeId, String attributeValue)
	{
		if (listener!= null)
		{
			listener.onField(attributeName, attributeId, attributeValue);
			
		}		
	}
	/**
	 * Forwards the id and value to onIndexedField when a listener is set; otherwise the event is
	 * lost.
	 */
	public void setIndexedValue(int attributeId, String attributeValue)
	{
		if (listener!= null)
		{
			listener.onIndexedField(attributeId, attributeValue);
			
		}		
	}
	/**
	 * The byte array and the options array go to the listener as the same references, not copies,
	 * unlike the certificate setters, which clone.
	 */
	public void addBlock(byte[] anObject, String aName, String aTruename, String anAlg, boolean[] aDecoderOptions)
	{
		if (listener!= null)
		{
			listener.onBlock(anObject, aName, aTruename, anAlg, aDecoderOptions);
			
		}		
	}
	/**
	 * Forwards the tag text to onTag when a listener is present.
	 */
	public void addTag(String tag)
	{
		if (listener!= null)
		{
			listener.onTag(tag);
			
		}		
	}	

	// The events of AttributeVisitor that the account model raises go to the listener as above;
	// the others are never raised by it.
	public void writeNamedInt(String attributeName, int attributeId, String attributeValue)
	{
		addNamedValue(attributeName, attributeId, attributeValue);
	}
	public void writeIntText(int attributeId, String attributeValue)
	{
		setIndexedValue(attributeId, attributeValue);
	}
	public void writeBytesFields(byte[] anObject, String aName, String aTruename, String anAlg, boolean[] aDecoderOptions)
	{
		addBlock(anObject, aName, aTruename, anAlg, aDecoderOptions);
	}
	public void writeText(String tag)
	{
		addTag(tag);
	}
	public void writeIndexedText(int idx, String value)
	{
	}
	public void writeIndex(int i)
	{
	}
	public void writeIndexedValue(int idx, String value)
	{
	}
	public void writeQuad(String owner, String contl, String contr, String disable)
	{
	}
	public void writePair(String owner, String cptxtid)
	{
	}
	public void writeKeyValue(String key, String value)
	{
	}
	public void writeFlags(String value, boolean[] values)
	{
	}
	public void writeSixFields(String key, String name, String long2, String stype, String ninValue, boolean compound)
	{
	}
	public void writeTag(int tagValue)
	{
	}
	public void writeNamedIndex(String name, int num, String id)
	{
	}
	public void writeLongBlock(int val1, long val2, int val3, byte[] z)
	{
	}

	// The bank statement operation (ListBankTransactions) calls these by their own names.
	public void setFIId(String aFiId)
	{
		// Calls the model's setFiId directly. The forwarders from here to the end have no
		// try/catch wrapper like the ones used elsewhere in this class.
		account.setFiId(aFiId);
	}
	public void setStartDate(String aDate)
	{
		account.setStartDate(aDate);
	}
	public void setEndDate(String aDate)
	{
		account.setEndDate(aDate);
	}
	/** Sets ("Name=value") or reads ("Name") a configuration setting. */
	public String config(String aSetting)
	{
		return account.config(aSetting);
	}
	/**
	 * Passes the value in seconds unchanged to the model.
	 */
	public void setTimeout(int aSeconds)
	{
		account.setTimeout(aSeconds);
	}
	/**
	 * Sets the password on the firewall settings the model returns at the time of the call.
	 */
	public void setFirewallPassword(String aPassword)
	{
		account.getFirewall().setPassword(aPassword);
	}
	/** Downloads the account's statement: its balances and transactions. */
	public void download()
	{
		account.requestStatement();
	}
	/**
	 * Passes the file name unchanged to the model's writeOfxFile.
	 */
	public void writeFile(String aFileName)
	{
		account.writeOfxFile(aFileName);
	}
	/** Reads a saved response instead of asking the server. */
	public void readFile(String aFileName)
	{
		account.readOfxFile(aFileName);
	}
	/**
	 * Read from the model as text, like the other balance getters.
	 */
	public String getAvailableBalanceDate()
	{
		return account.getAvailableBalanceDate();
	}
	/**
	 * Reads the model's currency value under this adapter's method name.
	 */
	public String getCurrencyCode()
	{
		return account.getCurrency();
	}
	/**
	 * The getTx methods read further TransactionRecord fields under the same index and cast rules
	 * as getTransactionAmount.
	 */
	public String getTxAggregate(int index)
	{
		return ((TransactionRecord) account.getTransactions().elementAt(index)).getAggregate();
	}
	public String getTxEscrow(int index)
	{
		return ((TransactionRecord) account.getTransactions().elementAt(index)).getEscrow();
	}
	public String getTxInterest(int index)
	{
		return ((TransactionRecord) account.getTransactions().elementAt(index)).getInterest();
	}
	public String getTxPrincipal(int index)
	{
		return ((TransactionRecord) account.getTransactions().elementAt(index)).getPrincipal();
	}
	public String getTxTypeDescription(int index)
	{
		return ((TransactionRecord) account.getTransactions().elementAt(index)).getTypeDescription();
	}
	public String getTxImageRef(int index)
	{
		return ((TransactionRecord) account.getTransactions().elementAt(index)).getImageRef();
	}
	public String getTxImageRefType(int index)
	{
		return ((TransactionRecord) account.getTransactions().elementAt(index)).getImageRefType();
	}

	/**
	 * The account model with the certificates the adapter keeps for it: the client certificate
	 * sent to a server that asks for one, a server certificate to accept though no trusted
	 * authority signed it, and the certificate the server presented in the last exchange.
	 */
	private static class Account extends AccountModel
	{
		/**
		 * The client and accepted holders start as empty KeyPairWrapper objects, so their
		 * accessors have a holder to call before any certificate is set.
		 */
		private KeyPairWrapper clientCertificate = new KeyPairWrapper();
		private KeyPairWrapper acceptedCertificate = new KeyPairWrapper();
		/**
		 * Cached holder for the server certificate, built lazily by getServerCertificate. It stays
		 * null until the first call.
		 */
		private KeyPairWrapper serverCertificate = null;
		/**
		 * The array the cached server holder was built from. It is compared by reference to detect
		 * that the model has a new certificate.
		 */
		private byte[] serverCertificateBytes = null;

		Account(OfxAccountAdapter owner)
		{
			// Passes the adapter for both of AccountModel's constructor arguments.
			super(owner, owner);
		}
		KeyPairWrapper getClientCertificate()
		{
			return clientCertificate;
		}
		/**
		 * Assigns the holder directly, with no copy, and drops the previous one. The adapter
		 * always passes a newly built KeyPairWrapper.
		 */
		void setClientCertificate(KeyPairWrapper holder)
		{
			clientCertificate = holder;
		}
		KeyPairWrapper getAcceptedCertificate()
		{
			return acceptedCertificate;
		}
		void setAcceptedCertificate(KeyPairWrapper holder)
		{
			acceptedCertificate = holder;
		}
		/**
		 * Rebuilds lazily: the first call, or any call after getServerCertificateBytes returns a
		 * different array reference, creates a new holder. For example, before any exchange der is
		 * null, so a blank KeyPairWrapper is cached and later calls that still see null reuse it.
		 * Once the model supplies a new array, the next call builds a holder from it.
		 */
		KeyPairWrapper getServerCertificate()
		{
			byte[] der = getServerCertificateBytes();
			// != compares references, not contents. A new array with equal bytes still causes a
			// rebuild, and changes made inside the same array do not.
			if (serverCertificate == null || der != serverCertificateBytes)
			{
				serverCertificateBytes = der;
				// A null der gives an empty holder, so server certificate getters always have an
				// object to call.
				serverCertificate = der == null ? new KeyPairWrapper() : new KeyPairWrapper(der);
			}
			return serverCertificate;
		}
	}
}
