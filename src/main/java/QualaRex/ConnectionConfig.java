package QualaRex;

/**
 * Wrapper that exposes the properties of one BillPayRequest and its proxy, payee, payment and
 * certificate objects. Every CodedException from the request is rethrown as RsbRuntimeException,
 * so callers never have to declare it.
 */
public class ConnectionConfig implements BillPayListener
{
  /**
   * Created in the constructor and never replaced, so every accessor goes through this one request
   * instance.
   */
  private BillPayRequest listener = null;  
  /**
   * May be null. Each callback checks it before forwarding, so a missing listener silently
   * discards events.
   */
  private BillPayListener settings = null;  


  // constructors
  /**
   * Default constructor
   */
  public ConnectionConfig() {
    // With no settings object, every event callback is dropped until setListener supplies one.
    this(null);
  }
  
  /**
   * Parameter constructor
   */
  public ConnectionConfig(BillPayListener settings_) {
    settings = settings_; 
  
    // Any CodedException from the default setters is swallowed here, so construction never fails
    // on a rejected default. Defaults after the one that threw stay unapplied.
    try {
      // create module
      listener = new BillPayRequest(this, this);

      // flag stays set while the defaults below are applied
      listener.initializing = true;
      listener.setStatusFlag(false);
      
      // config settings
      listener.setFiUrl("");
      listener.setUserName("");
      listener.setFiId("");
      listener.setFiOrgName("");
      listener.setAppId("");
      listener.setAppVersion("");
      listener.setClientUid("");
      listener.setLanguage("");
      // Timeout is a string property, while the limit below is an int. The default values are 102
      // and 60.
      listener.setOfxVersion("102");
      listener.setTimeout(60);
    }
    catch (CodedException e) {
    
    }
  
    // Runs after the try block whether or not a default setter threw, so the initializing flag is
    // always cleared once construction finishes.
    listener.initializing = false;
  }
  
  /**
   * Set the Event listener object
   */
  public void setListener(BillPayListener settings_)
  {
    // Replacing or clearing the listener takes effect for the next event. Events already delivered
    // are not replayed.
    settings = settings_;
  }


  // config methods
  /**
   * Get HostName property
   *
   * @return the current value of HostName
   */
  public String getHostName()
  {
    return listener.getFiUrl();
  }
  
  /**
   * Set HostName property
   *
   * @param value The new value of HostName
   */
  public void setHostName(String value)
  {
    try {
      listener.setFiUrl(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get UserName property
   *
   * @return the current value of UserName
   */
  public String getUserName()
  {
    return listener.getUserName();
  }
  
  /**
   * Set UserName property
   *
   * @param value The new value of UserName
   */
  public void setUserName(String value)
  {
    try {
      listener.setUserName(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }
  
  /**
   * Perform Connection Config action
   */
  public void connectAction()
  {
    try {
      // A new FirewallSettings2 object is created for each call, so no firewall state passed here
      // carries over between connects.
      listener.setFirewall(new FirewallSettings2());
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  public int getProxyTypeCode()
  {
    // Returns the raw code. Use getProxyType for the name, which throws on codes it does not know.
    return listener.getFirewall().getType();
  }

  public String getProxyType()
  {
    try {
      int typeCode = getProxyTypeCode();
      // Codes 0 to 3 map to the names below. Any other stored code ends in the exception after the
      // switch.
      switch( typeCode) {
        case 0: return "NONE";
        case 1: return "TUNNEL";
        case 2: return "SOCKS4";
        case 3: return "SOCKS5";
      }
      // Reached only for a code outside 0 to 3. It is wrapped below like every other
      // CodedException.
      throw new CodedException("The Enum value '" + typeCode + "' is invalid.");
    } 
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }
  }

  public void setProxyTypeCode(int typeCode)
  {
    try {
      // The code is stored without range checks here. A code outside 0 to 3 later makes
      // getProxyType throw.
      listener.getFirewall().setType(typeCode);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }
  }

  public void setProxyType(String typeName)
  {
    try {
      // A null name is reported as a CodedException rather than failing inside equalsIgnoreCase.
      if (typeName == null) {
        throw new CodedException("The Enum string value can't be null.");
      }
      // Matching ignores case, so "socks5" and "SOCKS5" both select code 3. The codes here must
      // stay in step with the switch in getProxyType.
      if (typeName.equalsIgnoreCase("NONE")) {
        setProxyTypeCode( 0 );
      }
      else if (typeName.equalsIgnoreCase("TUNNEL")) {
        setProxyTypeCode( 1 );
      }
      else if (typeName.equalsIgnoreCase("SOCKS4")) {
        setProxyTypeCode( 2 );
      }
      else if (typeName.equalsIgnoreCase("SOCKS5")) {
        setProxyTypeCode( 3 );
      }
      else {
        // Unknown names are rejected before any code is stored, so the proxy type is left
        // unchanged.
        throw new CodedException("The Enum string value '" + typeName + "' is invalid.");
      }
    } 
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }
  }

  public String getProxyHost()
  {
    return listener.getFirewall().getHost();
  }

  public void setProxyHost(String proxyHost)
  {
    try {
      listener.getFirewall().setHost(proxyHost);
    } 
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }
  }

  public String getProxyUserName()
  {
    return listener.getFirewall().getUser();
  }

  public void setProxyUserName(String proxyUserName)
  {
    try {
      listener.getFirewall().setUser(proxyUserName);
    } 
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }
  }

  public int getProxyPort()
  {
    return listener.getFirewall().getPort();
  }

  public void setProxyPort(int proxyPort)
  {
    try {
      listener.getFirewall().setPort(proxyPort);
    } 
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }
  }

  public String getProxyPassword()
  {
    return listener.getFirewall().getPassword();
  }

  public void setProxyPassword(String proxyPassword)
  {
    try {
      listener.getFirewall().setPassword(proxyPassword);
    } 
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }
  }

  /**
   * Get SessionId property
   *
   * @return the current value of SessionId
   */
  public String getSessionId()
  {
    return listener.getFiId();
  }

  /**
   * Set SessionId property
   *
   * @param value The new value of SessionId
   */
  public void setSessionId(String value)
  {
    try {
      listener.setFiId(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get Enabled property
   *
   * @return the current value of Enabled
   */
  public boolean isEnabled()
  {
    return listener.isLostSync();
  }

  /**
   * Get LocalPath property
   *
   * @return the current value of LocalPath
   */
  public String getLocalPath()
  {
    return listener.getFiOrgName();
  }
  
  /**
   * Set LocalPath property
   *
   * @param value The new value of LocalPath
   */
  public void setLocalPath(String value)
  {
    try {
      listener.setFiOrgName(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get RemotePath property
   *
   * @return the current value of RemotePath
   */
  public String getRemotePath()
  {
    return listener.getAppId();
  }
  
  /**
   * Set RemotePath property
   *
   * @param value The new value of RemotePath
   */
  public void setRemotePath(String value)
  {
    try {
      listener.setAppId(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get RemoteHost property
   *
   * @return the current value of RemoteHost
   */
  public String getRemoteHost()
  {
    return listener.getAppVersion();
  }
  
  /**
   * Set RemoteHost property
   *
   * @param value The new value of RemoteHost
   */
  public void setRemoteHost(String value)
  {
    try {
      listener.setAppVersion(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get RemoteUser property
   *
   * @return the current value of RemoteUser
   */
  public String getRemoteUser()
  {
    return listener.getClientUid();
  }
  
  /**
   * Set RemoteUser property
   *
   * @param value The new value of RemoteUser
   */
  public void setRemoteUser(String value)
  {
    try {
      listener.setClientUid(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get RemoteDirectory property
   *
   * @return the current value of RemoteDirectory
   */
  public String getRemoteDirectory()
  {
    return listener.getToken();
  }
  
  /**
   * Get RemoteName property
   *
   * @return the current value of RemoteName
   */
  public String getRemoteName()
  {
    return listener.getPassword();
  }
  
  /**
   * Set RemoteName property
   *
   * @param value The new value of RemoteName
   */
  public void setRemoteName(String value)
  {
    try {
      listener.setPassword(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get LogFile property
   *
   * @return the current value of LogFile
   */
  public String getLogFile()
  {
    return listener.getLanguage();
  }
  
  /**
   * Set LogFile property
   *
   * @param value The new value of LogFile
   */
  public void setLogFile(String value)
  {
    try {
      listener.setLanguage(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get Timeout property
   *
   * @return the current value of Timeout
   */
  public String getTimeout()
  {
    return listener.getOfxVersion();
  }
  
  /**
   * Set Timeout property
   *
   * @param value The new value of Timeout
   */
  public void setTimeout(String value)
  {
    try {
      listener.setOfxVersion(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Add Payee
   */
  public void addPeer()
  {
    try {
      // add payee
      listener.addPayee(new PayeeRecord());
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }
  
  /**
   * Add Payee
   */
  public void addPeer(String name)
  {
    try {
      // add payee
      listener.addPayee(new PayeeRecord(name));
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }
  
  /**
   * Add Payee
   */
  public void addPeer(String name,
                         String phone,
                         String email,
                         String identifier,
                         String info,
                         String customId)
  {
    try {
      // Arguments are passed positionally. Swapping any of them changes the field each value lands
      // in.
      listener.addPayee(new PayeeRecord(name,
                                           phone,
                                           email,
                                           identifier,
                                           info,
                                           customId));
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }
  
  /**
   * Add Payee
   */
  public void addPeer(String uid,
                         String name,
                         String identifier,
                         String address1,
                         String address2,
                         String city,
                         String state,
                         String zip,
                         String phone,
                         String account)
  {
    try {
      // Ten positional fields. The order must match the PayeeRecord constructor.
      listener.addPayee(new PayeeRecord(uid,
                                           name,
                                           identifier,
                                           address1,
                                           address2,
                                           city,
                                           state,
                                           zip,
                                           phone,
                                           account));
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }
  
  /**
   * Get PayeeName property
   *
   * @return the current value of PayeeName
   */
  public String getPayeeName()
  {
    return listener.getPayee().getName();
  }
  
  /**
   * Set PayeeName property
   *
   * @param value The new value of PayeeName
   */
  public void setPayeeName(String value)
  {
    try {
      listener.getPayee().setName(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get PayeeAddress property
   *
   * @return the current value of PayeeAddress
   */
  public String getPayeeAddress()
  {
    return listener.getPayee().getAddress1();
  }
  
  /**
   * Set PayeeAddress property
   *
   * @param value The new value of PayeeAddress
   */
  public void setPayeeAddress(String value)
  {
    try {
      listener.getPayee().setAddress1(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get PayeeAddress2 property
   *
   * @return the current value of PayeeAddress2
   */
  public String getPayeeAddress2()
  {
    return listener.getPayee().getAddress2();
  }
  
  /**
   * Set PayeeAddress2 property
   *
   * @param value The new value of PayeeAddress2
   */
  public void setPayeeAddress2(String value)
  {
    try {
      listener.getPayee().setAddress2(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get PayeeCity property
   *
   * @return the current value of PayeeCity
   */
  public String getPayeeCity()
  {
    return listener.getPayee().getCity();
  }
  
  /**
   * Set PayeeCity property
   *
   * @param value The new value of PayeeCity
   */
  public void setPayeeCity(String value)
  {
    try {
      listener.getPayee().setCity(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get PayeeState property
   *
   * @return the current value of PayeeState
   */
  public String getPayeeState()
  {
    return listener.getPayee().getState();
  }
  
  /**
   * Set PayeeState property
   *
   * @param value The new value of PayeeState
   */
  public void setPayeeState(String value)
  {
    try {
      // Stores the value through setState on the current payee.
      listener.getPayee().setState(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get PayeeZip property
   *
   * @return the current value of PayeeZip
   */
  public String getPayeeZip()
  {
    return listener.getPayee().getPostalCode();
  }
  
  /**
   * Set PayeeZip property
   *
   * @param value The new value of PayeeZip
   */
  public void setPayeeZip(String value)
  {
    try {
      listener.getPayee().setPostalCode(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get PayeePhone property
   *
   * @return the current value of PayeePhone
   */
  public String getPayeePhone()
  {
    return listener.getPayee().getPhone();
  }
  
  /**
   * Set PayeePhone property
   *
   * @param value The new value of PayeePhone
   */
  public void setPayeePhone(String value)
  {
    try {
      listener.getPayee().setPhone(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get RuleHostName property
   *
   * @return the current value of RuleHostName
   */
  public String getRuleHostName()
  {
    return listener.getPayee().getTransactionUid();
  }  

  /**
   * Get PayeeAccount property
   *
   * @return the current value of PayeeAccount
   */
  public String getPayeeAccount()
  {
    return listener.getPayee().getPayAccount();
  }
  
  /**
   * Set PayeeAccount property
   *
   * @param value The new value of PayeeAccount
   */
  public void setPayeeAccount(String value)
  {
    try {
      listener.getPayee().setPayAccount(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get PayeeMemo property
   *
   * @return the current value of PayeeMemo
   */
  public String getPayeeMemo()
  {
    return listener.getPayee().getStatus();
  }
  

  /**
   * Get PayeeEmail property
   *
   * @return the current value of PayeeEmail
   */
  public String getPayeeEmail()
  {
    return listener.getPayee().getAddress3();
  }
  
  /**
   * Set PayeeEmail property
   *
   * @param value The new value of PayeeEmail
   */
  public void setPayeeEmail(String value)
  {
    try {
      listener.getPayee().setAddress3(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get PayeeCode property
   *
   * @return the current value of PayeeCode
   */
  public String getPayeeCode()
  {
    return listener.getPayee().getCountry();
  }
  
  /**
   * Set PayeeCode property
   *
   * @param value The new value of PayeeCode
   */
  public void setPayeeCode(String value)
  {
    try {
      listener.getPayee().setCountry(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get PayeeType property
   *
   * @return the current value of PayeeType
   */
  public String getPayeeType()
  {
    return listener.getPayee().getPayeeId();
  }
  
  /**
   * Set PayeeType property
   *
   * @param value The new value of PayeeType
   */
  public void setPayeeType(String value)
  {
    try {
      listener.getPayee().setPayeeId(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get PayeeStatus property
   *
   * @return the current value of PayeeStatus
   */
  public String getPayeeStatus()
  {
    return listener.getPayee().getPayeeListId();
  }
  
  /**
   * Set PayeeStatus property
   *
   * @param value The new value of PayeeStatus
   */
  public void setPayeeStatus(String value)
  {
    try {
      listener.getPayee().setPayeeListId(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get PayeeNotes property
   *
   * @return the current value of PayeeNotes
   */
  public String getPayeeNotes()
  {
    return listener.getPayee().getIdScope();
  }
  
  /**
   * Set PayeeNotes property
   *
   * @param value The new value of PayeeNotes
   */
  public void setPayeeNotes(String value)
  {
    try {
      listener.getPayee().setIdScope(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get PayeeReference property
   *
   * @return the current value of PayeeReference
   */
  public String getPayeeReference()
  {
    return listener.getPayee().getDaysToPay();
  }
  
  /**
   * Add Payment
   */
  public void addBillPayment()
  {
    try {
      // add Payment
      listener.addBillPayment(new BillPayment());
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }
  
  /**
   * Add Payment
   */
  public void addBillPayment(String transactionUid,
                         String amount,
                         String bankId,
                         int originAccountType,
                         String destinationAccountId,
                         String serverTransactionId,
                         int destinationAccountType,
                         String memo,
                         String currencyCode,
                         String dateDue)
  {
    try {
      // add Payment
      listener.addBillPayment(new BillPayment(transactionUid,
                                                 amount,
                                                 bankId,
                                                 originAccountType,
                                                 destinationAccountId,
                                                 serverTransactionId,
                                                 destinationAccountType,
                                                 memo,
                                                 currencyCode,
                                                 dateDue));
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }
  
  /**
   * Add Payment
   */
  public void addBillPayment(String dateDue,
                         String checkNum,
                         int accountType,
                         String accountId,
                         String bankId,
                         int currency,
                         String amount,
                         String memo,
                         String transactionId)
  {
    try {
      // add Payment
      listener.addBillPayment(new BillPayment(dateDue,
                                                 checkNum,
                                                 accountType,
                                                 accountId,
                                                 bankId,
                                                 currency,
                                                 amount,
                                                 memo,
                                                 transactionId));
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }
  
  /**
   * Add Payment
   */
  public void addBillPayment(String bankId,
                         String accountId,
                         int currency,
                         String amount,
                         String dateDue,
                         String memo)
  {
    try {
      // add Payment
      listener.addBillPayment(new BillPayment(bankId,
                                                 accountId,
                                                 currency,
                                                 amount,
                                                 dateDue,
                                                 memo));
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }
  
  /**
   * Add Payment
   */
  public void addBillPayment(String bankId,
                         String accountId,
                         int entryClass,
                         String amount,
                         String dateDue)
  {
    try {
      // add Payment
      listener.addBillPayment(new BillPayment(bankId,
                                                 accountId,
                                                 entryClass,
                                                 amount,
                                                 dateDue));
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }
  
  /**
   * Add Payment
   */
  public void addBillPayment(String checkNum,
                         String amount,
                         String dateDue,
                         int accountType)
  {
    try {
      // add Payment
      listener.addBillPayment(new BillPayment(checkNum,
                                                 amount,
                                                 dateDue,
                                                 accountType));
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }
  
  /**
   * Add Payment
   */
  public void addBillPayment(String bankId,
                         String accountId,
                         int accountType)
  {
    try {
      // add Payment
      listener.addBillPayment(new BillPayment(bankId,
                                                 accountId,
                                                 accountType));
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }
  
  /**
   * Add Payment
   */
  public void addBillPayment(String bankId)
  {
    try {
      // add Payment
      listener.addBillPayment(new BillPayment(bankId));
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }
  
  /**
   * Get AccountTypeName property
   *
   * @return the current value of AccountTypeName
   */
  public String getAccountTypeName()
  {
    return listener.getFromAccount().getTransactionUid();
  }

  /**
   * Get AccountNumber property
   *
   * @return the current value of AccountNumber
   */
  public String getAccountNumber()
  {
    // Returns the payment's account id.
    return listener.getFromAccount().getAccountId();
  }
  

  /**
   * Set RuleAddress property
   *
   * @param value The new value of RuleAddress
   */
  public void setRuleAddress(String value)
  {
    try {
      listener.getFromAccount().lookupAmount(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }  

  /**
   * Get AccountRouting property
   *
   * @return the current value of AccountRouting
   */
  public String getAccountRouting()
  {
    return listener.getFromAccount().getBillRefInfo();
  }  

  /**
   * Set RuleName property
   *
   * @param value The new value of RuleName
   */
  public void setRuleName(String value)
  {
    try {
      listener.getFromAccount().lookupBillRefInfo(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }  

  /**
   * Get AccountOwner property
   *
   * @return the current value of AccountOwner
   */
  public String getAccountOwner()
  {
    return listener.getFromAccount().getAmount();
  }  

  /**
   * Get AccountBank property
   *
   * @return the current value of AccountBank
   */
  public String getAccountBank()
  {
    return listener.getFromAccount().getCheckNumber();
  }  

  /**
   * Get AccountBranch property
   *
   * @return the current value of AccountBranch
   */
  public String getAccountBranch()
  {
    return listener.getFromAccount().getDateDueText();
  }  

  /**
   * Set DateDue property
   *
   * @param value The new value of DateDue
   */
  public void setDateDue(String value)
  {
    try {
      listener.getFromAccount().lookupDateDue(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }  

  /**
   * Get FormattedDatePaid property
   *
   * @return the current value of FormattedDatePaid
   */
  public String getFormattedDatePaid()
  {
    return listener.getFromAccount().getFormattedDatePaid();
  }  

  /**
   * Get AccountCurrency property
   *
   * @return the current value of AccountCurrency
   */
  public String getAccountCurrency()
  {
    return listener.getFromAccount().getCurrency();
  }
  

  /**
   * Set AccountId property
   *
   * @param value The new value of AccountId
   */
  public void setAccountId(String value)
  {
    try {
      listener.getFromAccount().lookupAccountId(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }
  

  /**
   * Get AccountTypeCode property
   *
   * @return the current value of AccountTypeCode
   */
  public int getAccountTypeCode()
  {
    // Returns the origin account type code. getAccountTypeText maps it to a name.
    return listener.getFromAccount().getOriginAccountType();
  }
  

  /**
   * Get AccountTypeText property
   *
   * @return the current value of AccountTypeText
   */
  public String getAccountTypeText()
  {
    try {
      int typeCode = getAccountTypeCode();
      // Same four codes as setOriginAccountTypeName: 0 is CHECKING, 1 SAVINGS, 2 MONEY_MARKET, 3
      // LINE_OF_CREDIT.
      switch( typeCode) {
        case 0: return "CHECKING";
        case 1: return "SAVINGS";
        case 2: return "MONEY_MARKET";
        case 3: return "LINE_OF_CREDIT";
      }
      // Any origin account code outside 0 to 3 ends here.
      throw new CodedException("The Enum value '" + typeCode + "' is invalid.");
    } 
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }
  }

  /**
   * Set OriginAccountTypeCode property
   *
   * @param value The new value of OriginAccountTypeCode
   */
  public void setOriginAccountTypeCode(int value)
  {
    try {
      listener.getFromAccount().setOriginAccountType(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }
  

  /**
   * Set OriginAccountTypeName property
   *
   * @param value The new value of OriginAccountTypeName
   */
  public void setOriginAccountTypeName(String value)
  {
    try {
      // Null is rejected explicitly, before the case-insensitive comparisons.
      if (value == null) {
        throw new CodedException("The Enum string value can't be null.");
      }
      // The order of names and codes must match getAccountTypeText, or a value written here reads
      // back under a different name.
      if (value.equalsIgnoreCase("CHECKING")) {
        setOriginAccountTypeCode( 0 );
      }
      else if (value.equalsIgnoreCase("SAVINGS")) {
        setOriginAccountTypeCode( 1 );
      }
      else if (value.equalsIgnoreCase("MONEY_MARKET")) {
        setOriginAccountTypeCode( 2 );
      }
      else if (value.equalsIgnoreCase("LINE_OF_CREDIT")) {
        setOriginAccountTypeCode( 3 );
      }
      else {
        // An unknown name leaves the stored code untouched.
        throw new CodedException("The Enum string value '" + value + "' is invalid.");
      }
    } 
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }
  

  /**
   * Get BankId property
   *
   * @return the current value of BankId
   */
  public String getBankId()
  {
    return listener.getFromAccount().getBankId();
  }
  
  /**
   * Set BankId property
   *
   * @param value The new value of BankId
   */
  public void setBankId(String value)
  {
    try {
      listener.getFromAccount().lookupBankId(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get ServerTransactionId property
   *
   * @return the current value of ServerTransactionId
   */
  public String getServerTransactionId()
  {
    return listener.getFromAccount().getServerTransactionId();
  }  

  /**
   * Set ServerTransactionId property
   *
   * @param value The new value of ServerTransactionId
   */
  public void setServerTransactionId(String value)
  {
    try {
      listener.getFromAccount().lookupServerTransactionId(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }  

  /**
   * Get Memo property
   *
   * @return the current value of Memo
   */
  public String getMemo()
  {
    return listener.getFromAccount().getMemo();
  }
  
  /**
   * Set Memo property
   *
   * @param value The new value of Memo
   */
  public void setMemo(String value)
  {
    try {
      listener.getFromAccount().lookupMemo(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get PayAccount property
   *
   * @return the current value of PayAccount
   */
  public String getPayAccount()
  {
    return listener.getFromAccount().getPayAccount();
  }  

  /**
   * Get BillPayeeName property
   *
   * @return the current value of BillPayeeName
   */
  public String getBillPayeeName()
  {
    return listener.getFromAccount().getPayeeName();
  }  

  /**
   * Get PayeeId property
   *
   * @return the current value of PayeeId
   */
  public String getPayeeId()
  {
    return listener.getFromAccount().getPayeeId();
  }  

  /**
   * Get PayeeListId property
   *
   * @return the current value of PayeeListId
   */
  public String getPayeeListId()
  {
    return listener.getFromAccount().getPayeeListId();
  }  

  /**
   * Get PaymentStatusCode property
   *
   * @return the current value of PaymentStatusCode
   */
  public String getPaymentStatusCode()
  {
    return listener.getFromAccount().getPaymentStatusCode();
  }  

  /**
   * Get BranchId property
   *
   * @return the current value of BranchId
   */
  public String getBranchId()
  {
    return listener.getFromAccount().getBranchId();
  }
  
  /**
   * Set BranchId property
   *
   * @param value The new value of BranchId
   */
  public void setBranchId(String value)
  {
    try {
      listener.getFromAccount().lookupBranchId(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get AccountTypeIndex property
   *
   * @return the current value of AccountTypeIndex
   */
  public int getAccountTypeIndex()
  {
    return listener.getFromAccount().getDestinationAccountType();
  }  

  /**
   * Get AccountTypeLabel property
   *
   * @return the current value of AccountTypeLabel
   */
  public String getAccountTypeLabel()
  {
    try {
      int typeIndex = getAccountTypeIndex();
      // Uses the same name table as the origin account type, but reads the account type index
      // rather than the origin code.
      switch( typeIndex) {
        case 0: return "CHECKING";
        case 1: return "SAVINGS";
        case 2: return "MONEY_MARKET";
        case 3: return "LINE_OF_CREDIT";
      }
      // Thrown for any index outside 0 to 3.
      throw new CodedException("The Enum value '" + typeIndex + "' is invalid.");
    } 
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }
  }

  /**
   * Set DestinationAccountTypeCode property
   *
   * @param value The new value of DestinationAccountTypeCode
   */
  public void setDestinationAccountTypeCode(int value)
  {
    try {
      listener.getFromAccount().setDestinationAccountType(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }
  

  /**
   * Set DestinationAccountTypeName property
   *
   * @param value The new value of DestinationAccountTypeName
   */
  public void setDestinationAccountTypeName(String value)
  {
    try {
      // Null is rejected before any comparison.
      if (value == null) {
        throw new CodedException("The Enum string value can't be null.");
      }
      // Uses the same name-to-code table as the origin account type. Matching ignores case.
      if (value.equalsIgnoreCase("CHECKING")) {
        setDestinationAccountTypeCode( 0 );
      }
      else if (value.equalsIgnoreCase("SAVINGS")) {
        setDestinationAccountTypeCode( 1 );
      }
      else if (value.equalsIgnoreCase("MONEY_MARKET")) {
        setDestinationAccountTypeCode( 2 );
      }
      else if (value.equalsIgnoreCase("LINE_OF_CREDIT")) {
        setDestinationAccountTypeCode( 3 );
      }
      else {
        // An unknown name leaves the destination code unchanged.
        throw new CodedException("The Enum string value '" + value + "' is invalid.");
      }
    } 
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }
  

  /**
   * Get RoutingNumber property
   *
   * @return the current value of RoutingNumber
   */
  public String getRoutingNumber()
  {
    return listener.getFromAccount().getRoutingNumber();
  }
  
  /**
   * Set RoutingNumber property
   *
   * @param value The new value of RoutingNumber
   */
  public void setRoutingNumber(String value)
  {
    try {
      listener.getFromAccount().lookupRoutingNumber(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get Status property
   *
   * @return the current value of Status
   */
  public String getStatus()
  {
    return listener.getFromAccount().getStatus();
  }  

  /**
   * Add Certificate
   */
  public void addCertificate()
  {
    try {
      // add Certificate
      listener.addCertificate(new CertificateHolder());
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }
  
  /**
   * Add Certificate
   */
  public void addCertificate(String path)
  {
    try {
      // add Certificate
      listener.addCertificate(new CertificateHolder(path));
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }
  
  /**
   * Add Certificate
   */
  public void addCertificate(byte[] certArray)
  {
    try {
      // add Certificate
      listener.addCertificate(new CertificateHolder(certArray != null ? certArray.clone() : null));
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }
  
  /**
   * Add Certificate
   */
  public void addCertificate(int storeType,
                               String certPath,
                               String certPassword,
                               String certAlias)
  {
    try {
      listener.addCertificate(new CertificateHolder(storeType,
                                                      certPath,
                                                      certPassword,
                                                      certAlias));
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }
  
  /**
   * Add Certificate
   */
  public void addCertificate(int storeType,
                               String certPath,
                               String certPassword,
                               byte[] certArray)
  {
    try {
      // Only the byte array is cloned. The strings are passed as given.
      listener.addCertificate(new CertificateHolder(storeType,
                                                      certPath,
                                                      certPassword,
                                                      certArray != null ? certArray.clone() : null));
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }
  
  /**
   * Add Certificate
   */
  public void addCertificate(int storeType,
                               byte[] certArray,
                               String certPassword,
                               String certAlias)
  {
    try {
      // The cloned array keeps the holder independent of the caller's buffer. Null stays null.
      listener.addCertificate(new CertificateHolder(storeType,
                                                      certArray != null ? certArray.clone() : null,
                                                      certPassword,
                                                      certAlias));
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }
  
  /**
   * Add Certificate
   */
  public void addCertificate(int storeType,
                               byte[] certArray,
                               String certPassword,
                               byte[] keyBytes)
  {
    try {
      // Both arrays are cloned independently, and either may be null.
      listener.addCertificate(new CertificateHolder(storeType,
                                                      certArray != null ? certArray.clone() : null,
                                                      certPassword,
                                                      keyBytes != null ? keyBytes.clone() : null));
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }
  
  /**
   * Get IssuerName property
   *
   * @return the current value of IssuerName
   */
  public String getIssuerName()
  {
    return listener.getCertificateHolder().getIssuerName();
  }  

  /**
   * Get SshFingerprintBytes property
   *
   * @return the current value of SshFingerprintBytes
   */
  public byte[] getSshFingerprintBytes()
  {
    // Returns the holder's array as given. No copy is made here.
    return listener.getCertificateHolder().getEncoded();
  }  
  
  /**
   * Set KeyBytes property
   */
  public void setKeyBytes(byte[] keyBytes)
  {
    try {
      // The holder receives a copy, so the caller may reuse or clear its array afterwards.
      listener.getCertificateHolder().setKeyBytes(keyBytes != null ? keyBytes.clone() : null);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }  
  }
    
  /**
   * Set KeyBytes property from a part of the given array
   */
  public void setKeyBytes(byte[] keyBytes, 
                            int offset, 
                            int count)
  {
    try {
      // The offset and count are passed unchecked to StringCodec2.slice, so range handling is
      // whatever slice does. For example, offset 2 and count 3 select bytes 2, 3 and 4.
      listener.getCertificateHolder().setKeyBytes(StringCodec2.slice(keyBytes, 
                                                                        offset, 
                                                                        count));
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }  
  }
  
  /**
   * Set KeyBytes property
   */
  public void setKeyBytes(String text)
  {
    try {
      // getBytes uses the platform default charset, so non-ASCII text can encode differently
      // between machines. A null text throws NullPointerException, which is not wrapped.
      listener.getCertificateHolder().setKeyBytes(text.getBytes()); 
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }  
  }
  
  /**
   * Get LinkUrl property
   *
   * @return the current value of LinkUrl
   */
  public String getLinkUrl()
  {
    return listener.getCertificateHolder().getSubjectName();
  }

  /**
   * Get ExtendedKeyUsage property
   *
   * @return the current value of ExtendedKeyUsage
   */
  public String getExtendedKeyUsage()
  {
    return listener.getCertificateHolder().getExtendedKeyUsage();
  }
  
  /**
   * Set ExtendedKeyUsage property
   *
   * @param value The new value of ExtendedKeyUsage
   */
  public void setExtendedKeyUsage(String value)
  {
    try {
      listener.getCertificateHolder().setExtendedKeyUsage(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get SshFingerprint property
   *
   * @return the current value of SshFingerprint
   */
  public String getSshFingerprint()
  {
    return listener.getCertificateHolder().getSshFingerprint();
  }

  /**
   * Get SerialNumber property
   *
   * @return the current value of SerialNumber
   */
  public String getSerialNumber()
  {
    return listener.getCertificateHolder().getSerialNumber();
  }

  /**
   * Get KeyPassword property
   *
   * @return the current value of KeyPassword
   */
  public String getKeyPassword()
  {
    return listener.getCertificateHolder().getKeyPassword();
  }
  
  /**
   * Set KeyPassword property
   *
   * @param value The new value of KeyPassword
   */
  public void setKeyPassword(String value)
  {
    try {
      listener.getCertificateHolder().setKeyPassword(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Export Private Key (Auto)
   */
  public String exportPrivateKeyAuto(){
    // Returns the private key of the primary holder in its automatic export form.
    return listener.getCertificateHolder().exportPrivateKeyAuto();
  }

  /**
   * Get HasPrivateKey property
   *
   * @return the current value of HasPrivateKey
   */
  public boolean hasPrivateKey()
  {
    return listener.getCertificateHolder().hasPrivateKey();
  }

  /**
   * Get PrivateKeyString property
   *
   * @return the current value of PrivateKeyString
   */
  public String getPrivateKeyString()
  {
    return listener.getCertificateHolder().getPrivateKeyString();
  }  


  /**
   * Export Public Key (Auto)
   */
  public String exportPublicKeyAuto(){
    return listener.getCertificateHolder().exportPublicKeyAuto();
  }


  /**
   * Get KeyAlgorithm property
   *
   * @return the current value of KeyAlgorithm
   */
  public String getKeyAlgorithm()
  {
    return listener.getCertificateHolder().getKeyAlgorithm();
  }


  /**
   * Set SerialNumber property
   *
   * @param value The new value of SerialNumber
   */
  public void setSerialNumber(String value)
  {
    try {
      listener.getCertificateHolder().setSerialNumber(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get Version property
   *
   * @return the current value of Version
   */
  public int getVersion()
  {
    return listener.getCertificateHolder().getVersion();
  }  

  /**
   * Get Thumbprint property
   *
   * @return the current value of Thumbprint
   */
  public String getThumbprint()
  {
    return listener.getCertificateHolder().getThumbprint();
  }  

  /**
   * Get Fingerprint property
   *
   * @return the current value of Fingerprint
   */
  public String getFingerprint()
  {
    return listener.getCertificateHolder().getFingerprint();
  }  

  /**
   * Get CertBytes property
   *
   * @return the current value of CertBytes
   */
  public byte[] getCertBytes()
  {
    // Returns the holder's array without copying it in this class.
    return listener.getCertificateHolder().getCertBytes();
  }  

  /**
   * Set CertBytes property
   */
  public void setCertBytes(byte[] certBytes)
  {
    try {
      // The holder stores a copy of the caller's array. Null is passed on as null.
      listener.getCertificateHolder().setCertBytes(certBytes != null ? certBytes.clone() : null);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }  
  }
    
  /**
   * Set CertBytes property from a part of the given array
   */
  public void setCertBytes(byte[] certBytes, 
                             int offset, 
                             int count)
  {
    try {
      // The range is handed to StringCodec2.slice without checks here.
      listener.getCertificateHolder().setCertBytes(StringCodec2.slice(certBytes, 
                                                                         offset, 
                                                                         count));
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }  
  }
  
  /**
   * Set CertBytes property
   */
  public void setCertBytes(String text)
  {
    try {
      // Encoded with the platform default charset. A null argument fails with NullPointerException
      // before reaching the holder.
      listener.getCertificateHolder().setCertBytes(text.getBytes()); 
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }  
  }
  

  /**
   * Get Password property
   *
   * @return the current value of Password
   */
  public String getPassword()
  {
    return listener.getCertificateHolder().getPassword();
  }
  
  /**
   * Set Password property
   *
   * @param value The new value of Password
   */
  public void setPassword(String value)
  {
    try {
      listener.getCertificateHolder().setPassword(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get StoreTypeCode property
   *
   * @return the current value of StoreTypeCode
   */
  public int getStoreTypeCode()
  {
    return listener.getCertificateHolder().getStoreType();
  }
  

  /**
   * Get StoreTypeText property
   *
   * @return the current value of StoreTypeText
   */
  public String getStoreTypeText()
  {
    try {
      int typeCode = getStoreTypeCode();
      // Codes 0 to 17 each have a name. The order must stay identical to setStoreTypeName so that
      // a name written there reads back the same.
      switch( typeCode) {
        case 0: return "USER";
        case 1: return "MACHINE";
        case 2: return "PFXFILE";
        case 3: return "PFXBLOB";
        case 4: return "JKSFILE";
        case 5: return "JKSBLOB";
        case 6: return "PEMKEY_FILE";
        case 7: return "PEMKEY_BLOB";
        case 8: return "PUBLIC_KEY_FILE";
        case 9: return "PUBLIC_KEY_BLOB";
        case 10: return "SSHPUBLIC_KEY_BLOB";
        case 11: return "P7BFILE";
        case 12: return "P7BBLOB";
        case 13: return "SSHPUBLIC_KEY_FILE";
        case 14: return "PPKFILE";
        case 15: return "PPKBLOB";
        case 16: return "XMLFILE";
        case 17: return "XMLBLOB";
      }
      // Reached for any store type code outside 0 to 17.
      throw new CodedException("The Enum value '" + typeCode + "' is invalid.");
    } 
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }
  }

  /**
   * Set StoreTypeCode property
   *
   * @param value The new value of StoreTypeCode
   */
  public void setStoreTypeCode(int value)
  {
    try {
      listener.getCertificateHolder().setStoreType(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }
  

  /**
   * Set StoreTypeName property
   *
   * @param value The new value of StoreTypeName
   */
  public void setStoreTypeName(String value)
  {
    try {
      // Null is rejected explicitly so it does not fail inside equalsIgnoreCase.
      if (value == null) {
        throw new CodedException("The Enum string value can't be null.");
      }
      // Comparison ignores case. Each branch stores the index this name has in getStoreTypeText.
      if (value.equalsIgnoreCase("USER")) {
        setStoreTypeCode( 0 );
      }
      else if (value.equalsIgnoreCase("MACHINE")) {
        setStoreTypeCode( 1 );
      }
      else if (value.equalsIgnoreCase("PFXFILE")) {
        setStoreTypeCode( 2 );
      }
      else if (value.equalsIgnoreCase("PFXBLOB")) {
        setStoreTypeCode( 3 );
      }
      else if (value.equalsIgnoreCase("JKSFILE")) {
        setStoreTypeCode( 4 );
      }
      else if (value.equalsIgnoreCase("JKSBLOB")) {
        setStoreTypeCode( 5 );
      }
      else if (value.equalsIgnoreCase("PEMKEY_FILE")) {
        setStoreTypeCode( 6 );
      }
      else if (value.equalsIgnoreCase("PEMKEY_BLOB")) {
        setStoreTypeCode( 7 );
      }
      else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
        setStoreTypeCode( 8 );
      }
      else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
        setStoreTypeCode( 9 );
      }
      else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
        setStoreTypeCode( 10 );
      }
      else if (value.equalsIgnoreCase("P7BFILE")) {
        setStoreTypeCode( 11 );
      }
      else if (value.equalsIgnoreCase("P7BBLOB")) {
        setStoreTypeCode( 12 );
      }
      else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
        setStoreTypeCode( 13 );
      }
      else if (value.equalsIgnoreCase("PPKFILE")) {
        setStoreTypeCode( 14 );
      }
      else if (value.equalsIgnoreCase("PPKBLOB")) {
        setStoreTypeCode( 15 );
      }
      else if (value.equalsIgnoreCase("XMLFILE")) {
        setStoreTypeCode( 16 );
      }
      else if (value.equalsIgnoreCase("XMLBLOB")) {
        setStoreTypeCode( 17 );
      }
      else {
        // An unrecognised name stores nothing.
        throw new CodedException("The Enum string value '" + value + "' is invalid.");
      }
    } 
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }
  

  /**
   * Get FriendlyName property
   *
   * @return the current value of FriendlyName
   */
  public String getFriendlyName()
  {
    return listener.getCertificateHolder().getFriendlyName();
  }  

  /**
   * Set Alias property
   *
   * @param value The new value of Alias
   */
  public void setAlias(String value)
  {
    try {
      listener.getCertificateHolder().setAlias(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get KeyUsage property
   *
   * @return the current value of KeyUsage
   */
  public String getKeyUsage()
  {
    return listener.getCertificateHolder().getKeyUsageText();
  }

  /**
   * Get ValidFrom property
   *
   * @return the current value of ValidFrom
   */
  public String getValidFrom()
  {
    return listener.getCertificateHolder().getValidFrom();
  }  

  /**
   * Get ValidTo property
   *
   * @return the current value of ValidTo
   */
  public String getValidTo()
  {
    return listener.getCertificateHolder().getValidTo();
  }  

  /**
   * Get KeyUsageText property
   *
   * @return the current value of KeyUsageText
   */
  public String getKeyUsageText()
  {
    return listener.getCertificateHolder().getKeyUsageText();
  }
  
  /**
   * Set KeyUsage property
   *
   * @param value The new value of KeyUsage
   */
  public void setKeyUsage(String value)
  {
    try {
      listener.getCertificateHolder().setKeyUsage(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get KeyUsageBits property
   *
   * @return the current value of KeyUsageBits
   */
  public int getKeyUsageBits()
  {
    return listener.getCertificateHolder().getKeyUsageBits();
  }  
  
  /**
   * Set KeyUsageBits property
   *
   * @param value The new value of KeyUsageBits
   */
  public void setKeyUsageBits(int value)
  {
    try {
      listener.getCertificateHolder().setKeyUsageBits(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get SignatureAlgorithm property
   *
   * @return the current value of SignatureAlgorithm
   */
  public String getSignatureAlgorithm()
  {
    return listener.getCertificateHolder().getSignatureAlgorithm();
  }

  /**
   * Set Certificate
   */
  public void setCertificate()
  {
    try {
      // set certificate
      listener.setCertificate(new CertificateHolder());
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }
  
  /**
   * Set Certificate
   */
  public void setCertificate(String path)
  {
    try {
      // set certificate
      listener.setCertificate(new CertificateHolder(path));
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }
  
  /**
   * Set Certificate
   */
  public void setCertificate(byte[] certArray)
  {
    try {
      // set certificate
      listener.setCertificate(new CertificateHolder(certArray != null ? certArray.clone() : null));
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }
  
  /**
   * Set Certificate
   */
  public void setCertificate(int storeType,
                               String certPath,
                               String certPassword,
                               String certAlias)
  {
    try {
      listener.setCertificate(new CertificateHolder(storeType,
                                                      certPath,
                                                      certPassword,
                                                      certAlias));
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }
  
  /**
   * Set Certificate
   */
  public void setCertificate(int storeType,
                               String certPath,
                               String certPassword,
                               byte[] certArray)
  {
    try {
      // Only the array argument is cloned.
      listener.setCertificate(new CertificateHolder(storeType,
                                                      certPath,
                                                      certPassword,
                                                      certArray != null ? certArray.clone() : null));
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }
  
  /**
   * Set Certificate
   */
  public void setCertificate(int storeType,
                               byte[] certArray,
                               String certPassword,
                               String certAlias)
  {
    try {
      // The array is copied so that later caller edits do not change the certificate.
      listener.setCertificate(new CertificateHolder(storeType,
                                                      certArray != null ? certArray.clone() : null,
                                                      certPassword,
                                                      certAlias));
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }
  
  /**
   * Set Certificate
   */
  public void setCertificate(int storeType,
                               byte[] certArray,
                               String certPassword,
                               byte[] keyBytes)
  {
    try {
      // Both arrays are copied independently, and either may be null.
      listener.setCertificate(new CertificateHolder(storeType,
                                                      certArray != null ? certArray.clone() : null,
                                                      certPassword,
                                                      keyBytes != null ? keyBytes.clone() : null));
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }
  
  /**
   * Get SecondaryIssuerName property
   *
   * @return the current value of SecondaryIssuerName
   */
  public String getSecondaryIssuerName()
  {
    // All Secondary accessors go through getSecondaryCertificateHolder. They never read or change
    // the primary holder.
    return listener.getSecondaryCertificateHolder().getIssuerName();
  }  

  /**
   * Get SecondarySshFingerprintBytes property
   *
   * @return the current value of SecondarySshFingerprintBytes
   */
  public byte[] getSecondarySshFingerprintBytes()
  {
    // Returned as the holder provides it.
    return listener.getSecondaryCertificateHolder().getEncoded();
  }  

  /**
   * Set SecondaryKeyBytes property
   */
  public void setSecondaryKeyBytes(byte[] keyBytes)
  {
    try {
      // The secondary holder receives a copy of the key bytes.
      listener.getSecondaryCertificateHolder().setKeyBytes(keyBytes != null ? keyBytes.clone() : null);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }  
  }
    
  /**
   * Set SecondaryKeyBytes property from a part of the given array
   */
  public void setSecondaryKeyBytes(byte[] keyBytes, 
                            int offset, 
                            int count)
  {
    try {
      // The slice range is passed through unchecked.
      listener.getSecondaryCertificateHolder().setKeyBytes(StringCodec2.slice(keyBytes, 
                                                                                 offset, 
                                                                                 count));
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }  
  }
  
  /**
   * Set SecondaryKeyBytes property
   */
  public void setSecondaryKeyBytes(String text)
  {
    try {
      // Platform default charset. A null text is not wrapped in RsbRuntimeException.
      listener.getSecondaryCertificateHolder().setKeyBytes(text.getBytes()); 
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }  
  }
  

  /**
   * Get SecondaryLinkUrl property
   *
   * @return the current value of SecondaryLinkUrl
   */
  public String getSecondaryLinkUrl()
  {
    return listener.getSecondaryCertificateHolder().getSubjectName();
  }  

  /**
   * Get SecondaryExtendedKeyUsage property
   *
   * @return the current value of SecondaryExtendedKeyUsage
   */
  public String getSecondaryExtendedKeyUsage()
  {
    return listener.getSecondaryCertificateHolder().getExtendedKeyUsage();
  }
  
  /**
   * Set SecondaryExtendedKeyUsage property
   *
   * @param value The new value of SecondaryExtendedKeyUsage
   */
  public void setSecondaryExtendedKeyUsage(String value)
  {
    try {
      listener.getSecondaryCertificateHolder().setExtendedKeyUsage(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get SecondarySshFingerprint property
   *
   * @return the current value of SecondarySshFingerprint
   */
  public String getSecondarySshFingerprint()
  {
    return listener.getSecondaryCertificateHolder().getSshFingerprint();
  }

  /**
   * Get SecondarySerialNumber property
   *
   * @return the current value of SecondarySerialNumber
   */
  public String getSecondarySerialNumber()
  {
    return listener.getSecondaryCertificateHolder().getSerialNumber();
  }

  /**
   * Get SecondaryKeyPassword property
   *
   * @return the current value of SecondaryKeyPassword
   */
  public String getSecondaryKeyPassword()
  {
    return listener.getSecondaryCertificateHolder().getKeyPassword();
  }
  
  /**
   * Set SecondaryKeyPassword property
   *
   * @param value The new value of SecondaryKeyPassword
   */
  public void setSecondaryKeyPassword(String value)
  {
    try {
      listener.getSecondaryCertificateHolder().setKeyPassword(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Export secondary Private Key (Auto)
   */
  public String exportSecondaryPrivateKeyAuto(){
    // Returns the private key of the secondary holder in its automatic export form.
    return listener.getSecondaryCertificateHolder().exportPrivateKeyAuto();
  }

  /**
   * Get SecondaryHasPrivateKey property
   *
   * @return the current value of SecondaryHasPrivateKey
   */
  public boolean hasSecondaryPrivateKey()
  {
    return listener.getSecondaryCertificateHolder().hasPrivateKey();
  }

  /**
   * Get SecondaryPrivateKeyString property
   *
   * @return the current value of SecondaryPrivateKeyString
   */
  public String getSecondaryPrivateKeyString()
  {
    return listener.getSecondaryCertificateHolder().getPrivateKeyString();
  }  


  /**
   * Export secondary Public Key (Auto)
   */
  public String exportSecondaryPublicKeyAuto(){
    return listener.getSecondaryCertificateHolder().exportPublicKeyAuto();
  }

  /**
   * Get SecondaryKeyAlgorithm property
   *
   * @return the current value of SecondaryKeyAlgorithm
   */
  public String getSecondaryKeyAlgorithm()
  {
    return listener.getSecondaryCertificateHolder().getKeyAlgorithm();
  }

  /**
   * Set SecondarySerialNumber property
   *
   * @param value The new value of SecondarySerialNumber
   */
  public void setSecondarySerialNumber(String value)
  {
    try {
      listener.getSecondaryCertificateHolder().setSerialNumber(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get SecondaryVersion property
   *
   * @return the current value of SecondaryVersion
   */
  public int getSecondaryVersion()
  {
    return listener.getSecondaryCertificateHolder().getVersion();
  }  

  /**
   * Get SecondaryThumbprint property
   *
   * @return the current value of SecondaryThumbprint
   */
  public String getSecondaryThumbprint()
  {
    return listener.getSecondaryCertificateHolder().getThumbprint();
  }  

  /**
   * Get SecondaryFingerprint property
   *
   * @return the current value of SecondaryFingerprint
   */
  public String getSecondaryFingerprint()
  {
    return listener.getSecondaryCertificateHolder().getFingerprint();
  }  

  /**
   * Get SecondaryCertBytes property
   *
   * @return the current value of SecondaryCertBytes
   */
  public byte[] getSecondaryCertBytes()
  {
    // Returned as the holder provides it.
    return listener.getSecondaryCertificateHolder().getCertBytes();
  }  

  /**
   * Set SecondaryCertBytes property
   */
  public void setSecondaryCertBytes(byte[] certBytes)
  {
    try {
      // The secondary holder stores a copy.
      listener.getSecondaryCertificateHolder().setCertBytes(certBytes != null ? certBytes.clone() : null);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }  
  }
    
  /**
   * Set SecondaryCertBytes property from a part of the given array
   */
  public void setSecondaryCertBytes(byte[] certBytes, 
                             int offset, 
                             int count)
  {
    try {
      // The slice range is passed through unchecked.
      listener.getSecondaryCertificateHolder().setCertBytes(StringCodec2.slice(certBytes, 
                                                                                  offset, 
                                                                                  count));
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }  
  }
  
  /**
   * Set SecondaryCertBytes property
   */
  public void setSecondaryCertBytes(String text)
  {
    try {
      // Platform default charset, and null text throws NullPointerException.
      listener.getSecondaryCertificateHolder().setCertBytes(text.getBytes()); 
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }  
  }
  

  /**
   * Get SecondaryPassword property
   *
   * @return the current value of SecondaryPassword
   */
  public String getSecondaryPassword()
  {
    return listener.getSecondaryCertificateHolder().getPassword();
  }
  

  /**
   * Set SecondaryPassword property
   *
   * @param value The new value of SecondaryPassword
   */
  public void setSecondaryPassword(String value)
  {
    try {
      listener.getSecondaryCertificateHolder().setPassword(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get SecondaryStoreTypeCode property
   *
   * @return the current value of SecondaryStoreTypeCode
   */
  public int getSecondaryStoreTypeCode()
  {
    return listener.getSecondaryCertificateHolder().getStoreType();
  }  

  /**
   * Get SecondaryStoreTypeText property
   *
   * @return the current value of SecondaryStoreTypeText
   */
  public String getSecondaryStoreTypeText()
  {
    try {
      int typeCode = getSecondaryStoreTypeCode();
      // Same 0 to 17 table as the primary certificate, read from the secondary holder.
      switch( typeCode) {
        case 0: return "USER";
        case 1: return "MACHINE";
        case 2: return "PFXFILE";
        case 3: return "PFXBLOB";
        case 4: return "JKSFILE";
        case 5: return "JKSBLOB";
        case 6: return "PEMKEY_FILE";
        case 7: return "PEMKEY_BLOB";
        case 8: return "PUBLIC_KEY_FILE";
        case 9: return "PUBLIC_KEY_BLOB";
        case 10: return "SSHPUBLIC_KEY_BLOB";
        case 11: return "P7BFILE";
        case 12: return "P7BBLOB";
        case 13: return "SSHPUBLIC_KEY_FILE";
        case 14: return "PPKFILE";
        case 15: return "PPKBLOB";
        case 16: return "XMLFILE";
        case 17: return "XMLBLOB";
      }
      // Any secondary store code outside 0 to 17 ends here.
      throw new CodedException("The Enum value '" + typeCode + "' is invalid.");
    } 
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }
  }

  /**
   * Set SecondaryStoreTypeCode property
   *
   * @param value The new value of SecondaryStoreTypeCode
   */
  public void setSecondaryStoreTypeCode(int value)
  {
    try {
      listener.getSecondaryCertificateHolder().setStoreType(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }
  

  /**
   * Set SecondaryStoreTypeName property
   *
   * @param value The new value of SecondaryStoreTypeName
   */
  public void setSecondaryStoreTypeName(String value)
  {
    try {
      // Null is rejected before matching.
      if (value == null) {
        throw new CodedException("The Enum string value can't be null.");
      }
      // The order must match getSecondaryStoreTypeText, and matching ignores case.
      if (value.equalsIgnoreCase("USER")) {
        setSecondaryStoreTypeCode( 0 );
      }
      else if (value.equalsIgnoreCase("MACHINE")) {
        setSecondaryStoreTypeCode( 1 );
      }
      else if (value.equalsIgnoreCase("PFXFILE")) {
        setSecondaryStoreTypeCode( 2 );
      }
      else if (value.equalsIgnoreCase("PFXBLOB")) {
        setSecondaryStoreTypeCode( 3 );
      }
      else if (value.equalsIgnoreCase("JKSFILE")) {
        setSecondaryStoreTypeCode( 4 );
      }
      else if (value.equalsIgnoreCase("JKSBLOB")) {
        setSecondaryStoreTypeCode( 5 );
      }
      else if (value.equalsIgnoreCase("PEMKEY_FILE")) {
        setSecondaryStoreTypeCode( 6 );
      }
      else if (value.equalsIgnoreCase("PEMKEY_BLOB")) {
        setSecondaryStoreTypeCode( 7 );
      }
      else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
        setSecondaryStoreTypeCode( 8 );
      }
      else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
        setSecondaryStoreTypeCode( 9 );
      }
      else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
        setSecondaryStoreTypeCode( 10 );
      }
      else if (value.equalsIgnoreCase("P7BFILE")) {
        setSecondaryStoreTypeCode( 11 );
      }
      else if (value.equalsIgnoreCase("P7BBLOB")) {
        setSecondaryStoreTypeCode( 12 );
      }
      else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
        setSecondaryStoreTypeCode( 13 );
      }
      else if (value.equalsIgnoreCase("PPKFILE")) {
        setSecondaryStoreTypeCode( 14 );
      }
      else if (value.equalsIgnoreCase("PPKBLOB")) {
        setSecondaryStoreTypeCode( 15 );
      }
      else if (value.equalsIgnoreCase("XMLFILE")) {
        setSecondaryStoreTypeCode( 16 );
      }
      else if (value.equalsIgnoreCase("XMLBLOB")) {
        setSecondaryStoreTypeCode( 17 );
      }
      else {
        // An unknown name leaves the secondary store type unchanged.
        throw new CodedException("The Enum string value '" + value + "' is invalid.");
      }
    } 
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }
  

  /**
   * Get SecondaryFriendlyName property
   *
   * @return the current value of SecondaryFriendlyName
   */
  public String getSecondaryFriendlyName()
  {
    return listener.getSecondaryCertificateHolder().getFriendlyName();
  }  

  /**
   * Set SecondaryAlias property
   *
   * @param value The new value of SecondaryAlias
   */
  public void setSecondaryAlias(String value)
  {
    try {
      listener.getSecondaryCertificateHolder().setAlias(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get SecondaryKeyUsage property
   *
   * @return the current value of SecondaryKeyUsage
   */
  public String getSecondaryKeyUsage()
  {
    return listener.getSecondaryCertificateHolder().getKeyUsageText();
  }

  /**
   * Get SecondaryValidFrom property
   *
   * @return the current value of SecondaryValidFrom
   */
  public String getSecondaryValidFrom()
  {
    return listener.getSecondaryCertificateHolder().getValidFrom();
  }  

  /**
   * Get SecondaryValidTo property
   *
   * @return the current value of SecondaryValidTo
   */
  public String getSecondaryValidTo()
  {
    return listener.getSecondaryCertificateHolder().getValidTo();
  }  

  /**
   * Get SecondaryKeyUsageText property
   *
   * @return the current value of SecondaryKeyUsageText
   */
  public String getSecondaryKeyUsageText()
  {
    return listener.getSecondaryCertificateHolder().getKeyUsageText();
  }
  
  /**
   * Set SecondaryKeyUsage property
   *
   * @param value The new value of SecondaryKeyUsage
   */
  public void setSecondaryKeyUsage(String value)
  {
    try {
      listener.getSecondaryCertificateHolder().setKeyUsage(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get SecondaryKeyUsageBits property
   *
   * @return the current value of SecondaryKeyUsageBits
   */
  public int getSecondaryKeyUsageBits()
  {
    return listener.getSecondaryCertificateHolder().getKeyUsageBits();
  }  
  
  /**
   * Set SecondaryKeyUsageBits property
   *
   * @param value The new value of SecondaryKeyUsageBits
   */
  public void setSecondaryKeyUsageBits(int value)
  {
    try {
      listener.getSecondaryCertificateHolder().setKeyUsageBits(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get SecondarySignatureAlgorithm property
   *
   * @return the current value of SecondarySignatureAlgorithm
   */
  public String getSecondarySignatureAlgorithm()
  {
    return listener.getSecondaryCertificateHolder().getSignatureAlgorithm();
  }

  /**
   * Get TertiaryIssuerName property
   *
   * @return the current value of TertiaryIssuerName
   */
  public String getTertiaryIssuerName()
  {
    // All Tertiary accessors go through getTertiaryCertificateHolder and are independent of the
    // primary and secondary holders.
    return listener.getTertiaryCertificateHolder().getIssuerName();
  }  

  /**
   * Get TertiarySshFingerprintBytes property
   *
   * @return the current value of TertiarySshFingerprintBytes
   */
  public byte[] getTertiarySshFingerprintBytes()
  {
    // Returned as the holder provides it.
    return listener.getTertiaryCertificateHolder().getEncoded();
  }  

  /**
   * Set TertiaryKeyBytes property
   */
  public void setTertiaryKeyBytes(byte[] keyBytes)
  {
    try {
      // The tertiary holder receives a copy of the key bytes.
      listener.getTertiaryCertificateHolder().setKeyBytes(keyBytes != null ? keyBytes.clone() : null);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }  
  }
    
  /**
   * Set TertiaryKeyBytes property from a part of the given array
   */
  public void setTertiaryKeyBytes(byte[] keyBytes, 
                            int offset, 
                            int count)
  {
    try {
      // The slice range is passed through unchecked.
      listener.getTertiaryCertificateHolder().setKeyBytes(StringCodec2.slice(keyBytes, 
                                                                                offset, 
                                                                                count));
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }  
  }
  
  /**
   * Set TertiaryKeyBytes property
   */
  public void setTertiaryKeyBytes(String text)
  {
    try {
      // Platform default charset, and null text throws NullPointerException.
      listener.getTertiaryCertificateHolder().setKeyBytes(text.getBytes()); 
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }  
  }

  /**
   * Get TertiaryLinkUrl property
   *
   * @return the current value of TertiaryLinkUrl
   */
  public String getTertiaryLinkUrl()
  {
    return listener.getTertiaryCertificateHolder().getSubjectName();
  }

  /**
   * Get TertiaryExtendedKeyUsage property
   *
   * @return the current value of TertiaryExtendedKeyUsage
   */
  public String getTertiaryExtendedKeyUsage()
  {
    return listener.getTertiaryCertificateHolder().getExtendedKeyUsage();
  }

  /**
   * Set TertiaryExtendedKeyUsage property
   *
   * @param value The new value of TertiaryExtendedKeyUsage
   */
  public void setTertiaryExtendedKeyUsage(String value)
  {
    try {
      listener.getTertiaryCertificateHolder().setExtendedKeyUsage(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get TertiarySshFingerprint property
   *
   * @return the current value of TertiarySshFingerprint
   */
  public String getTertiarySshFingerprint()
  {
    return listener.getTertiaryCertificateHolder().getSshFingerprint();
  }

  /**
   * Get TertiarySerialNumber property
   *
   * @return the current value of TertiarySerialNumber
   */
  public String getTertiarySerialNumber()
  {
    return listener.getTertiaryCertificateHolder().getSerialNumber();
  }

  /**
   * Get TertiaryKeyPassword property
   *
   * @return the current value of TertiaryKeyPassword
   */
  public String getTertiaryKeyPassword()
  {
    return listener.getTertiaryCertificateHolder().getKeyPassword();
  }

  /**
   * Set TertiaryKeyPassword property
   *
   * @param value The new value of TertiaryKeyPassword
   */
  public void setTertiaryKeyPassword(String value)
  {
    try {
      listener.getTertiaryCertificateHolder().setKeyPassword(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Export Tertiary Private Key (Auto)
   */
  public String exportTertiaryPrivateKeyAuto(){
    // Returns the private key of the tertiary holder in its automatic export form.
    return listener.getTertiaryCertificateHolder().exportPrivateKeyAuto();
  }

  /**
   * Get TertiaryHasPrivateKey property
   *
   * @return the current value of TertiaryHasPrivateKey
   */
  public boolean hasTertiaryPrivateKey()
  {
    return listener.getTertiaryCertificateHolder().hasPrivateKey();
  }

  /**
   * Get TertiaryPrivateKeyString property
   *
   * @return the current value of TertiaryPrivateKeyString
   */
  public String getTertiaryPrivateKeyString()
  {
    return listener.getTertiaryCertificateHolder().getPrivateKeyString();
  }  


  /**
   * Export Tertiary Public Key (Auto)
   */
  public String exportTertiaryPublicKeyAuto(){
    return listener.getTertiaryCertificateHolder().exportPublicKeyAuto();
  }

  /**
   * Get TertiaryKeyAlgorithm property
   *
   * @return the current value of TertiaryKeyAlgorithm
   */
  public String getTertiaryKeyAlgorithm()
  {
    return listener.getTertiaryCertificateHolder().getKeyAlgorithm();
  }

  /**
   * Set TertiarySerialNumber property
   *
   * @param value The new value of TertiarySerialNumber
   */
  public void setTertiarySerialNumber(String value)
  {
    try {
      listener.getTertiaryCertificateHolder().setSerialNumber(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get TertiaryVersion property
   *
   * @return the current value of TertiaryVersion
   */
  public int getTertiaryVersion()
  {
    return listener.getTertiaryCertificateHolder().getVersion();
  }  

  /**
   * Get TertiaryThumbprint property
   *
   * @return the current value of TertiaryThumbprint
   */
  public String getTertiaryThumbprint()
  {
    return listener.getTertiaryCertificateHolder().getThumbprint();
  }  

  /**
   * Get TertiaryFingerprint property
   *
   * @return the current value of TertiaryFingerprint
   */
  public String getTertiaryFingerprint()
  {
    return listener.getTertiaryCertificateHolder().getFingerprint();
  }  

  /**
   * Get TertiaryCertBytes property
   *
   * @return the current value of TertiaryCertBytes
   */
  public byte[] getTertiaryCertBytes()
  {
    // Returned as the holder provides it.
    return listener.getTertiaryCertificateHolder().getCertBytes();
  }  

  /**
   * Set TertiaryCertBytes property
   */
  public void setTertiaryCertBytes(byte[] certBytes)
  {
    try {
      // The tertiary holder stores a copy.
      listener.getTertiaryCertificateHolder().setCertBytes(certBytes != null ? certBytes.clone() : null);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }  
  }
    
  /**
   * Set TertiaryCertBytes property from a part of the given array
   */
  public void setTertiaryCertBytes(byte[] certBytes, 
                             int offset, 
                             int count)
  {
    try {
      // The slice range is passed through unchecked.
      listener.getTertiaryCertificateHolder().setCertBytes(StringCodec2.slice(certBytes, 
                                                                                 offset, 
                                                                                 count));
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }  
  }
  
  /**
   * Set TertiaryCertBytes property
   */
  public void setTertiaryCertBytes(String text)
  {
    try {
      // Platform default charset, and null text throws NullPointerException.
      listener.getTertiaryCertificateHolder().setCertBytes(text.getBytes()); 
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }  
  }

  /**
   * Get TertiaryPassword property
   *
   * @return the current value of TertiaryPassword
   */
  public String getTertiaryPassword()
  {
    return listener.getTertiaryCertificateHolder().getPassword();
  }
  
  /**
   * Set TertiaryPassword property
   *
   * @param value The new value of TertiaryPassword
   */
  public void setTertiaryPassword(String value)
  {
    try {
      listener.getTertiaryCertificateHolder().setPassword(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get TertiaryStoreTypeCode property
   *
   * @return the current value of TertiaryStoreTypeCode
   */
  public int getTertiaryStoreTypeCode()
  {
    return listener.getTertiaryCertificateHolder().getStoreType();
  }
  

  /**
   * Get TertiaryStoreTypeText property
   *
   * @return the current value of TertiaryStoreTypeText
   */
  public String getTertiaryStoreTypeText()
  {
    try {
      int typeCode = getTertiaryStoreTypeCode();
      // Same 0 to 17 table, read from the tertiary holder.
      switch( typeCode) {
        case 0: return "USER";
        case 1: return "MACHINE";
        case 2: return "PFXFILE";
        case 3: return "PFXBLOB";
        case 4: return "JKSFILE";
        case 5: return "JKSBLOB";
        case 6: return "PEMKEY_FILE";
        case 7: return "PEMKEY_BLOB";
        case 8: return "PUBLIC_KEY_FILE";
        case 9: return "PUBLIC_KEY_BLOB";
        case 10: return "SSHPUBLIC_KEY_BLOB";
        case 11: return "P7BFILE";
        case 12: return "P7BBLOB";
        case 13: return "SSHPUBLIC_KEY_FILE";
        case 14: return "PPKFILE";
        case 15: return "PPKBLOB";
        case 16: return "XMLFILE";
        case 17: return "XMLBLOB";
      }
      // Any tertiary store code outside 0 to 17 ends here.
      throw new CodedException("The Enum value '" + typeCode + "' is invalid.");
    } 
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }
  }

  /**
   * Set TertiaryStoreTypeCode property
   *
   * @param value The new value of TertiaryStoreTypeCode
   */
  public void setTertiaryStoreTypeCode(int value)
  {
    try {
      listener.getTertiaryCertificateHolder().setStoreType(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }
  

  /**
   * Set TertiaryStoreTypeName property
   *
   * @param value The new value of TertiaryStoreTypeName
   */
  public void setTertiaryStoreTypeName(String value)
  {
    try {
      // Null is rejected before matching.
      if (value == null) {
        throw new CodedException("The Enum string value can't be null.");
      }
      // The order must match getTertiaryStoreTypeText, and matching ignores case.
      if (value.equalsIgnoreCase("USER")) {
        setTertiaryStoreTypeCode( 0 );
      }
      else if (value.equalsIgnoreCase("MACHINE")) {
        setTertiaryStoreTypeCode( 1 );
      }
      else if (value.equalsIgnoreCase("PFXFILE")) {
        setTertiaryStoreTypeCode( 2 );
      }
      else if (value.equalsIgnoreCase("PFXBLOB")) {
        setTertiaryStoreTypeCode( 3 );
      }
      else if (value.equalsIgnoreCase("JKSFILE")) {
        setTertiaryStoreTypeCode( 4 );
      }
      else if (value.equalsIgnoreCase("JKSBLOB")) {
        setTertiaryStoreTypeCode( 5 );
      }
      else if (value.equalsIgnoreCase("PEMKEY_FILE")) {
        setTertiaryStoreTypeCode( 6 );
      }
      else if (value.equalsIgnoreCase("PEMKEY_BLOB")) {
        setTertiaryStoreTypeCode( 7 );
      }
      else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
        setTertiaryStoreTypeCode( 8 );
      }
      else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
        setTertiaryStoreTypeCode( 9 );
      }
      else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
        setTertiaryStoreTypeCode( 10 );
      }
      else if (value.equalsIgnoreCase("P7BFILE")) {
        setTertiaryStoreTypeCode( 11 );
      }
      else if (value.equalsIgnoreCase("P7BBLOB")) {
        setTertiaryStoreTypeCode( 12 );
      }
      else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
        setTertiaryStoreTypeCode( 13 );
      }
      else if (value.equalsIgnoreCase("PPKFILE")) {
        setTertiaryStoreTypeCode( 14 );
      }
      else if (value.equalsIgnoreCase("PPKBLOB")) {
        setTertiaryStoreTypeCode( 15 );
      }
      else if (value.equalsIgnoreCase("XMLFILE")) {
        setTertiaryStoreTypeCode( 16 );
      }
      else if (value.equalsIgnoreCase("XMLBLOB")) {
        setTertiaryStoreTypeCode( 17 );
      }
      else {
        // An unknown name leaves the tertiary store type unchanged.
        throw new CodedException("The Enum string value '" + value + "' is invalid.");
      }
    } 
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }

  /**
   * Get TertiaryFriendlyName property
   *
   * @return the current value of TertiaryFriendlyName
   */
  public String getTertiaryFriendlyName()
  {
    return listener.getTertiaryCertificateHolder().getFriendlyName();
  }  

  /**
   * Set TertiaryAlias property
   *
   * @param value The new value of TertiaryAlias
   */
  public void setTertiaryAlias(String value)
  {
    try {
      listener.getTertiaryCertificateHolder().setAlias(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get TertiaryKeyUsage property
   *
   * @return the current value of TertiaryKeyUsage
   */
  public String getTertiaryKeyUsage()
  {
    return listener.getTertiaryCertificateHolder().getKeyUsageText();
  }

  /**
   * Get TertiaryValidFrom property
   *
   * @return the current value of TertiaryValidFrom
   */
  public String getTertiaryValidFrom()
  {
    return listener.getTertiaryCertificateHolder().getValidFrom();
  }  

  /**
   * Get TertiaryValidTo property
   *
   * @return the current value of TertiaryValidTo
   */
  public String getTertiaryValidTo()
  {
    return listener.getTertiaryCertificateHolder().getValidTo();
  }  

  /**
   * Get TertiaryKeyUsageText property
   *
   * @return the current value of TertiaryKeyUsageText
   */
  public String getTertiaryKeyUsageText()
  {
    return listener.getTertiaryCertificateHolder().getKeyUsageText();
  }

  /**
   * Set TertiaryKeyUsage property
   *
   * @param value The new value of TertiaryKeyUsage
   */
  public void setTertiaryKeyUsage(String value)
  {
    try {
      listener.getTertiaryCertificateHolder().setKeyUsage(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get TertiaryKeyUsageBits property
   *
   * @return the current value of TertiaryKeyUsageBits
   */
  public int getTertiaryKeyUsageBits()
  {
    return listener.getTertiaryCertificateHolder().getKeyUsageBits();
  }  

  /**
   * Set TertiaryKeyUsageBits property
   *
   * @param value The new value of TertiaryKeyUsageBits
   */
  public void setTertiaryKeyUsageBits(int value)
  {
    try {
      listener.getTertiaryCertificateHolder().setKeyUsageBits(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get TertiarySignatureAlgorithm property
   *
   * @return the current value of TertiarySignatureAlgorithm
   */
  public String getTertiarySignatureAlgorithm()
  {
    return listener.getTertiaryCertificateHolder().getSignatureAlgorithm();
  }

  /**
   * Get PeerCount property
   *
   * <p>The number of payees in the collection.</p>
   *
   * @return the current value of PeerCount
   */
  public int getPeerCount()
  {
    // The valid range for the index of every payee accessor ending in At is 0 to this count minus
    // one.
    return listener.getPayeeList().size();
  }  

  /**
   * Get PayeeName of the payee at the given index
   *
   * @return the current value of PayeeNameAt
   * @param index 
   */
  public String getPayeeNameAt(int index)
  {
    // elementAt throws ArrayIndexOutOfBoundsException for an index outside the collection. That
    // exception is unchecked and is not wrapped in RsbRuntimeException.
    return ((PayeeRecord) listener.getPayeeList().elementAt( index)).getName();
  }

  /**
   * Set PayeeName of the payee at the given index
   *
   * @param index 
   * @param value The new value of PayeeNameAt
   */
  public void setPayeeNameAt(int index,
                               String value)
  {
    try {
      ((PayeeRecord) listener.getPayeeList().elementAt( index)).setName(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get PayeeAddress of the payee at the given index
   *
   * @return the current value of PayeeAddressAt
   * @param index 
   */
  public String getPayeeAddressAt(int index)
  {
    return ((PayeeRecord) listener.getPayeeList().elementAt( index)).getAddress1();
  }

  /**
   * Set PayeeAddress of the payee at the given index
   *
   * @param index 
   * @param value The new value of PayeeAddressAt
   */
  public void setPayeeAddressAt(int index,
                                  String value)
  {
    try {
      ((PayeeRecord) listener.getPayeeList().elementAt( index)).setAddress1(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get PayeeAddress2 of the payee at the given index
   *
   * @return the current value of PayeeAddress2At
   * @param index 
   */
  public String getPayeeAddress2At(int index)
  {
    return ((PayeeRecord) listener.getPayeeList().elementAt( index)).getAddress2();
  }

  /**
   * Set PayeeAddress2 of the payee at the given index
   *
   * @param index 
   * @param value The new value of PayeeAddress2At
   */
  public void setPayeeAddress2At(int index,
                                   String value)
  {
    try {
      ((PayeeRecord) listener.getPayeeList().elementAt( index)).setAddress2(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get PayeeCity of the payee at the given index
   *
   * @return the current value of PayeeCityAt
   * @param index 
   */
  public String getPayeeCityAt(int index)
  {
    return ((PayeeRecord) listener.getPayeeList().elementAt( index)).getCity();
  }

  /**
   * Set PayeeCity of the payee at the given index
   *
   * @param index 
   * @param value The new value of PayeeCityAt
   */
  public void setPayeeCityAt(int index,
                               String value)
  {
    try {
      ((PayeeRecord) listener.getPayeeList().elementAt( index)).setCity(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get PayeeState of the payee at the given index
   *
   * @return the current value of PayeeStateAt
   * @param index 
   */
  public String getPayeeStateAt(int index)
  {
    return ((PayeeRecord) listener.getPayeeList().elementAt( index)).getState();
  }

  /**
   * Set PayeeState of the payee at the given index
   *
   * @param index 
   * @param value The new value of PayeeStateAt
   */
  public void setPayeeStateAt(int index,
                                String value)
  {
    try {
      ((PayeeRecord) listener.getPayeeList().elementAt( index)).setState(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get PayeeZip of the payee at the given index
   *
   * @return the current value of PayeeZipAt
   * @param index 
   */
  public String getPayeeZipAt(int index)
  {
    return ((PayeeRecord) listener.getPayeeList().elementAt( index)).getPostalCode();
  }

  /**
   * Set PayeeZip of the payee at the given index
   *
   * @param index 
   * @param value The new value of PayeeZipAt
   */
  public void setPayeeZipAt(int index,
                              String value)
  {
    try {
      ((PayeeRecord) listener.getPayeeList().elementAt( index)).setPostalCode(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get PayeePhone of the payee at the given index
   *
   * @return the current value of PayeePhoneAt
   * @param index 
   */
  public String getPayeePhoneAt(int index)
  {
    return ((PayeeRecord) listener.getPayeeList().elementAt( index)).getPhone();
  }

  /**
   * Set PayeePhone of the payee at the given index
   *
   * @param index 
   * @param value The new value of PayeePhoneAt
   */
  public void setPayeePhoneAt(int index,
                                String value)
  {
    try {
      ((PayeeRecord) listener.getPayeeList().elementAt( index)).setPhone(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get RuleHostName of the payee at the given index
   *
   * @return the current value of PayeeRawAt
   * @param index 
   */
  public String getPayeeRawAt(int index)
  {
    // Reads getRuleHostName from the payee at the index, the same value getRuleHostName returns
    // for the current payee.
    return ((PayeeRecord) listener.getPayeeList().elementAt( index)).getTransactionUid();
  }

  /**
   * Get PayeeAccount of the payee at the given index
   *
   * @return the current value of PayeeAccountAt
   * @param index 
   */
  public String getPayeeAccountAt(int index)
  {
    return ((PayeeRecord) listener.getPayeeList().elementAt( index)).getPayAccount();
  }

  /**
   * Set PayeeAccount of the payee at the given index
   *
   * @param index 
   * @param value The new value of PayeeAccountAt
   */
  public void setPayeeAccountAt(int index,
                                  String value)
  {
    try {
      ((PayeeRecord) listener.getPayeeList().elementAt( index)).setPayAccount(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get PayeeMemo of the payee at the given index
   *
   * @return the current value of PayeeMemoAt
   * @param index 
   */
  public String getPayeeMemoAt(int index)
  {
    return ((PayeeRecord) listener.getPayeeList().elementAt( index)).getStatus();
  }

  /**
   * Get PayeeEmail of the payee at the given index
   *
   * @return the current value of PayeeEmailAt
   * @param index 
   */
  public String getPayeeEmailAt(int index)
  {
    return ((PayeeRecord) listener.getPayeeList().elementAt( index)).getAddress3();
  }

  /**
   * Set PayeeEmail of the payee at the given index
   *
   * @param index 
   * @param value The new value of PayeeEmailAt
   */
  public void setPayeeEmailAt(int index,
                                String value)
  {
    try {
      ((PayeeRecord) listener.getPayeeList().elementAt( index)).setAddress3(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get PayeeCode of the payee at the given index
   *
   * @return the current value of PayeeCodeAt
   * @param index 
   */
  public String getPayeeCodeAt(int index)
  {
    return ((PayeeRecord) listener.getPayeeList().elementAt( index)).getCountry();
  }

  /**
   * Set PayeeCode of the payee at the given index
   *
   * @param index 
   * @param value The new value of PayeeCodeAt
   */
  public void setPayeeCodeAt(int index,
                               String value)
  {
    try {
      ((PayeeRecord) listener.getPayeeList().elementAt( index)).setCountry(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get PayeeType of the payee at the given index
   *
   * @return the current value of PayeeTypeAt
   * @param index 
   */
  public String getPayeeTypeAt(int index)
  {
    return ((PayeeRecord) listener.getPayeeList().elementAt( index)).getPayeeId();
  }

  /**
   * Set PayeeType of the payee at the given index
   *
   * @param index 
   * @param value The new value of PayeeTypeAt
   */
  public void setPayeeTypeAt(int index,
                               String value)
  {
    try {
      ((PayeeRecord) listener.getPayeeList().elementAt( index)).setPayeeId(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get PayeeStatus of the payee at the given index
   *
   * @return the current value of PayeeStatusAt
   * @param index 
   */
  public String getPayeeStatusAt(int index)
  {
    return ((PayeeRecord) listener.getPayeeList().elementAt( index)).getPayeeListId();
  }

  /**
   * Set PayeeStatus of the payee at the given index
   *
   * @param index 
   * @param value The new value of PayeeStatusAt
   */
  public void setPayeeStatusAt(int index,
                                 String value)
  {
    try {
      ((PayeeRecord) listener.getPayeeList().elementAt( index)).setPayeeListId(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get PayeeNotes of the payee at the given index
   *
   * @return the current value of PayeeNotesAt
   * @param index 
   */
  public String getPayeeNotesAt(int index)
  {
    return ((PayeeRecord) listener.getPayeeList().elementAt( index)).getIdScope();
  }

  /**
   * Set PayeeNotes of the payee at the given index
   *
   * @param index 
   * @param value The new value of PayeeNotesAt
   */
  public void setPayeeNotesAt(int index,
                                String value)
  {
    try {
      ((PayeeRecord) listener.getPayeeList().elementAt( index)).setIdScope(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get PayeeReference of the payee at the given index
   *
   * @return the current value of PayeeReferenceAt
   * @param index 
   */
  public String getPayeeReferenceAt(int index)
  {
    return ((PayeeRecord) listener.getPayeeList().elementAt( index)).getDaysToPay();
  }

  /**
   * Get PaymentCount property
   *
   * @return the current value of PaymentCount
   */
  public int getPaymentCount()
  {
    // Upper bound, exclusive, for the index of every payment accessor ending in At.
    return listener.getPaymentList().size();
  }  

  /**
   * Get AccountTypeName of the payment at the given index
   *
   * @return the current value of AccountTypeNameAt
   * @param index 
   */
  public String getAccountTypeNameAt(int index)
  {
    // An index outside 0 to getPaymentCount minus one throws ArrayIndexOutOfBoundsException, which
    // is not wrapped.
    return ((BillPayment) listener.getPaymentList().elementAt( index)).getTransactionUid();
  }

  /**
   * Get AccountId of the payment at the given index
   *
   * @return the current value of AccountIdAt
   * @param index 
   */
  public String getAccountIdAt(int index)
  {
    return ((BillPayment) listener.getPaymentList().elementAt( index)).getAccountId();
  }

  /**
   * Set RuleAddress of the payment at the given index
   *
   * @param index 
   * @param value The new value of RuleAddressAt
   */
  public void setRuleAddressAt(int index,
                                 String value)
  {
    try {
      ((BillPayment) listener.getPaymentList().elementAt( index)).lookupAmount(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get AccountRouting of the payment at the given index
   *
   * @return the current value of AccountRoutingAt
   * @param index 
   */
  public String getAccountRoutingAt(int index)
  {
    return ((BillPayment) listener.getPaymentList().elementAt( index)).getBillRefInfo();
  }

  /**
   * Set RuleName of the payment at the given index
   *
   * @param index 
   * @param value The new value of RuleNameAt
   */
  public void setRuleNameAt(int index,
                              String value)
  {
    try {
      ((BillPayment) listener.getPaymentList().elementAt( index)).lookupBillRefInfo(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get AccountOwner of the payment at the given index
   *
   * @return the current value of AccountOwnerAt
   * @param index 
   */
  public String getAccountOwnerAt(int index)
  {
    return ((BillPayment) listener.getPaymentList().elementAt( index)).getAmount();
  }

  /**
   * Get AccountBank of the payment at the given index
   *
   * @return the current value of AccountBankAt
   * @param index 
   */
  public String getAccountBankAt(int index)
  {
    return ((BillPayment) listener.getPaymentList().elementAt( index)).getCheckNumber();
  }

  /**
   * Get AccountBranch of the payment at the given index
   *
   * @return the current value of AccountBranchAt
   * @param index 
   */
  public String getAccountBranchAt(int index)
  {
    return ((BillPayment) listener.getPaymentList().elementAt( index)).getDateDueText();
  }

  /**
   * Set DateDue of the payment at the given index
   *
   * @param index 
   * @param value The new value of DateDueAt
   */
  public void setDateDueAt(int index,
                             String value)
  {
    try {
      ((BillPayment) listener.getPaymentList().elementAt( index)).lookupDateDue(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get FormattedDatePaid of the payment at the given index
   *
   * @return the current value of FormattedDatePaidAt
   * @param index 
   */
  public String getFormattedDatePaidAt(int index)
  {
    return ((BillPayment) listener.getPaymentList().elementAt( index)).getFormattedDatePaid();
  }

  /**
   * Get AccountCurrency of the payment at the given index
   *
   * @return the current value of CurrencyAt
   * @param index 
   */
  public String getCurrencyAt(int index)
  {
    // Returns getAccountCurrency of the payment at the index, matching getAccountCurrency for the
    // current payment.
    return ((BillPayment) listener.getPaymentList().elementAt( index)).getCurrency();
  }

  /**
   * Set AccountId of the payment at the given index
   *
   * @param index 
   * @param value The new value of AccountIdAt
   */
  public void setAccountIdAt(int index,
                               String value)
  {
    try {
      ((BillPayment) listener.getPaymentList().elementAt( index)).lookupAccountId(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get OriginAccountType of the payment at the given index
   *
   * @return the current value of OriginAccountTypeAt
   * @param index 
   */
  public int getOriginAccountTypeAt(int index)
  {
    // Returns the raw origin code. The 0 to 3 names are available only through getAccountTypeText
    // for the current payment.
    return ((BillPayment) listener.getPaymentList().elementAt( index)).getOriginAccountType();
  }

  /**
   * Set OriginAccountType of the payment at the given index
   *
   * @param index 
   * @param value The new value of OriginAccountTypeAt
   */
  public void setOriginAccountTypeAt(int index,
                                       int value)
  {
    try {
      ((BillPayment) listener.getPaymentList().elementAt( index)).setOriginAccountType(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get BankId of the payment at the given index
   *
   * @return the current value of BankIdAt
   * @param index 
   */
  public String getBankIdAt(int index)
  {
    return ((BillPayment) listener.getPaymentList().elementAt( index)).getBankId();
  }

  /**
   * Set BankId of the payment at the given index
   *
   * @param index 
   * @param value The new value of BankIdAt
   */
  public void setBankIdAt(int index,
                            String value)
  {
    try {
      ((BillPayment) listener.getPaymentList().elementAt( index)).lookupBankId(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get ServerTransactionId of the payment at the given index
   *
   * @return the current value of ServerTransactionIdAt
   * @param index 
   */
  public String getServerTransactionIdAt(int index)
  {
    return ((BillPayment) listener.getPaymentList().elementAt( index)).getServerTransactionId();
  }

  /**
   * Set ServerTransactionId of the payment at the given index
   *
   * @param index 
   * @param value The new value of ServerTransactionIdAt
   */
  public void setServerTransactionIdAt(int index,
                                         String value)
  {
    try {
      ((BillPayment) listener.getPaymentList().elementAt( index)).lookupServerTransactionId(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get Memo of the payment at the given index
   *
   * @return the current value of MemoAt
   * @param index 
   */
  public String getMemoAt(int index)
  {
    return ((BillPayment) listener.getPaymentList().elementAt( index)).getMemo();
  }

  /**
   * Set Memo of the payment at the given index
   *
   * @param index 
   * @param value The new value of MemoAt
   */
  public void setMemoAt(int index,
                          String value)
  {
    try {
      ((BillPayment) listener.getPaymentList().elementAt( index)).lookupMemo(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get PayAccount of the payment at the given index
   *
   * @return the current value of PayAccountAt
   * @param index 
   */
  public String getPayAccountAt(int index)
  {
    return ((BillPayment) listener.getPaymentList().elementAt( index)).getPayAccount();
  }

  /**
   * Get BillPayeeName of the payment at the given index
   *
   * @return the current value of BillRefInfoAt
   * @param index 
   */
  public String getBillRefInfoAt(int index)
  {
    // Reads getBillPayeeName for the payment at the index.
    return ((BillPayment) listener.getPaymentList().elementAt( index)).getPayeeName();
  }

  /**
   * Get PayeeId of the payment at the given index
   *
   * @return the current value of PayeeIdAt
   * @param index 
   */
  public String getPayeeIdAt(int index)
  {
    return ((BillPayment) listener.getPaymentList().elementAt( index)).getPayeeId();
  }

  /**
   * Get PayeeListId of the payment at the given index
   *
   * @return the current value of PayeeListIdAt
   * @param index 
   */
  public String getPayeeListIdAt(int index)
  {
    return ((BillPayment) listener.getPaymentList().elementAt( index)).getPayeeListId();
  }

  /**
   * Get PaymentStatusCode of the payment at the given index
   *
   * @return the current value of PaymentStatusCodeAt
   * @param index 
   */
  public String getPaymentStatusCodeAt(int index)
  {
    return ((BillPayment) listener.getPaymentList().elementAt( index)).getPaymentStatusCode();
  }

  /**
   * Get BranchId of the payment at the given index
   *
   * @return the current value of BranchIdAt
   * @param index 
   */
  public String getBranchIdAt(int index)
  {
    return ((BillPayment) listener.getPaymentList().elementAt( index)).getBranchId();
  }

  /**
   * Set BranchId of the payment at the given index
   *
   * @param index 
   * @param value The new value of BranchIdAt
   */
  public void setBranchIdAt(int index,
                              String value)
  {
    try {
      ((BillPayment) listener.getPaymentList().elementAt( index)).lookupBranchId(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get AccountTypeIndex of the payment at the given index
   *
   * @return the current value of AccountTypeIndexAt
   * @param index 
   */
  public int getAccountTypeIndexAt(int index)
  {
    return ((BillPayment) listener.getPaymentList().elementAt( index)).getDestinationAccountType();
  }

  /**
   * Set DestinationAccountType of the payment at the given index
   *
   * @param index 
   * @param value The new value of DestinationAccountTypeAt
   */
  public void setDestinationAccountTypeAt(int index,
                                            int value)
  {
    try {
      ((BillPayment) listener.getPaymentList().elementAt( index)).setDestinationAccountType(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get RoutingNumber of the payment at the given index
   *
   * @return the current value of RoutingNumberAt
   * @param index 
   */
  public String getRoutingNumberAt(int index)
  {
    return ((BillPayment) listener.getPaymentList().elementAt( index)).getRoutingNumber();
  }

  /**
   * Set RoutingNumber of the payment at the given index
   *
   * @param index 
   * @param value The new value of RoutingNumberAt
   */
  public void setRoutingNumberAt(int index,
                                   String value)
  {
    try {
      ((BillPayment) listener.getPaymentList().elementAt( index)).lookupRoutingNumber(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }

  /**
   * Get Status of the payment at the given index
   *
   * @return the current value of StatusAt
   * @param index 
   */
  public String getStatusAt(int index)
  {
    return ((BillPayment) listener.getPaymentList().elementAt( index)).getStatus();
  }

  /**
   * Get Limit property
   *
   * @return the current value of Limit
   */
  public int getLimit()
  {
    return listener.getTimeout();
  }

  /**
   * Set Limit property
   *
   * @param value The new value of Limit
   */
  public void setLimit(int value)
  {
    try {
      // Passes the int unchanged. The constructor default is 60.
      listener.setTimeout(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);      
    }
  }
  

  /**
   * Delete Payment
   */
  public void deletePayment()
  {
    try {
      // delete Payment
      listener.clear();
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }
  
  /**
   * Cancel Payment
   */
  public void cancelPayment(String transactionId)
  {
    try {
      listener.cancelPayment(transactionId);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }
  
  /**
   * Read Setting
   */
  public String readSetting(String name)
  {
    try {
      // The result is returned as given. Failures become RsbRuntimeException.
      return listener.config( name);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }

  /**
   * Delete Payee
   */
  public void deletePayee(String contactId)
  {
    try {
      listener.deletePayee(contactId);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }

  /**
   * Remove Setting
   */
  public void removeSetting(String name)
  {
    try {
      listener.inquirePayment(name);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }

  /**
   * Set Default Parameter
   */
  public void setDefault(String name)
  {
    try {
      listener.modifyPayee(name);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }

  /**
   * Set Option
   */
  public void setOption(String name)
  {
    try {
      listener.modifyPayment(name);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }

  /**
   * Clear Rule list
   */
  public void clearRules()
  {
    try {
      listener.addPayee();
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }

  /**
   * Clear Certificate list
   */
  public void clearCertificates()
  {
    try {
      listener.addPayment();
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }

  /**
   * Lookup a value
   */
  public String lookupValue(String name)
  {
    try {
      // The result is returned unchanged.
      return listener.synchronizePayees(name);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }

  /**
   * Lookup an alias
   */
  public String lookupAlias(String value)
  {
    try {
      // The result is returned unchanged.
      return listener.synchronizePayments(value);
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }

  /**
   * Close settings
   */
  public void closeSettings()
  {
    try {
      // Tolerates a request that was never created, so closing is a no-op in that case rather than
      // a NullPointerException.
      if ( listener != null) {
        listener.interrupt();
      }
    }
    catch (CodedException e) {
      throw new RsbRuntimeException(e);
    }  
  }
  

  // event callbacks
  public void onMessage(String eventType,  
                          int status,
                          String description)
  {
    // Null settings means the message is discarded without error.
    if (settings != null) {
      settings.onMessage(eventType,status,description);
    }
  }

  public void onStatus(int statusCode,
                         String description)
  {
    // Null settings means the status update is discarded without error.
    if (settings != null) {
      settings.onStatus(statusCode,description);
    }
  }

  public void onData(byte[] dataBuffer,
                       String messageClass,
                       String messageType,
                       String serviceUser,
                       boolean [] abort)
  {
    // With no listener the abort array is left as the caller supplied it.
    if (settings != null) {
      // The same abort array is passed on, so a value the listener writes into it is seen by the
      // code that raised the event.
      settings.onData(dataBuffer,messageClass,messageType,serviceUser,abort);
    }
  }

  public void onProgress(String progress)
  {
    if (settings != null) {
      // Null settings means the progress text is discarded.
      settings.onProgress(progress);
    }
  }

  public void notifyPayee(String destinationDomain,
                              String destinationQueue,
                              String messageClass,
                              String messageType,
                              String serviceUser,
                              String from,
                              String subject,
                              String body,
                              String messageId,
                              String senderId,
                              String nodeId,
                              String nodeName,
                              String userType,
                              String sessionId,
                              String contentType)
  {
    // Forwards all fifteen values in the order they were received. Changing the parameter order
    // here would misassign fields in the listener.
    if (settings != null) {
      settings.notifyPayee(destinationDomain,destinationQueue,messageClass,messageType,
         serviceUser,from,subject,body,messageId,senderId,nodeId,nodeName,userType,sessionId,
         contentType);
    }
  }

  public void notifyPayment(String destinationDomain,
                               String messageClass,
                               String messageType,
                               String serviceUser,
                               String from,
                               String subject,
                               String body,
                               String messageId,
                               String messageSize,
                               String messageAttachment,
                               String contentType)
  {
    // Same forwarding rule as notifyPayee. The argument order must match the listener's signature.
    if (settings != null) {
      settings.notifyPayment(destinationDomain,messageClass,messageType,serviceUser,from,subject,
         body,messageId,messageSize,messageAttachment,contentType);
    }
  }

}
