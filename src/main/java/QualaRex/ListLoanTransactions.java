/*
 * Describes and runs a loan-transaction download. buildInputsXml returns the info block listing
 * its inputs and outputs. execute either configures a SecureTransferSettings from those inputs and
 * downloads, or parses a saved response when ofxreadfile is set. Both paths then sort the
 * transactions by posted date and push one output row per transaction, up to filter_maxrows. The
 * instance registers itself as the settings' event listener and keeps the context in the inherited
 * accessor field.
 */
package QualaRex;

import java.util.ArrayList;
import java.util.Collections;

public class ListLoanTransactions extends QualaRex.ContentUtil implements CompiledScript, TransferListener
{
	/**
	 * Appends shared OfxConstants input fragments, then literal proxy, firewall, sslcert and
	 * internalconfig inputs, then the output fragments, closing the info element at the end.
	 */
	public String buildInputsXml()
	  {
	    StringBuffer buffer = new StringBuffer();
	    buffer.append("<rsb:info desc='Gets transactions of a bank account during a period of time.'>");
	    buffer.append(QualaRex.OfxConstants.ofxNamespace);
	    buffer.append(QualaRex.OfxConstants.fiUrlInput(""));
	    buffer.append(QualaRex.OfxConstants.fiOrgNameInput(""));
	    buffer.append(QualaRex.OfxConstants.fiIdInput(""));
	    buffer.append(QualaRex.OfxConstants.appIdInput("QWIN"));
	    buffer.append(QualaRex.OfxConstants.appVersionInput("1400"));
	    buffer.append(QualaRex.OfxConstants.userInput);
	    buffer.append(QualaRex.OfxConstants.passwordInput);
	    buffer.append(QualaRex.OfxConstants.loanTypeInput);
	    buffer.append(QualaRex.OfxConstants.accountIdInput(""));
	    buffer.append(QualaRex.OfxConstants.ofxVersionInput);
	    buffer.append(QualaRex.OfxConstants.startEndDateInputs);
	    buffer.append(QualaRex.OfxConstants.sortTxnsInput);
	    buffer.append(QualaRex.OfxConstants.maxRowsInput);
	    buffer.append(QualaRex.OfxConstants.readWriteFileInputs);
	    buffer.append(QualaRex.OfxConstants.logFileInput);
	    buffer.append(QualaRex.OfxConstants.clientUidInput);
	    buffer.append("<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />");
	 
	    buffer.append("<input name='proxy_server'      desc='IP Address or host name of the proxy server used for the request.' source='proxy_server' /><input name='proxy_auto'        desc='Whether or not Proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' /><input name='proxy_port'        desc='Port number of the proxy server.' source='proxy_port' /><input name='proxy_user'        desc='User ID used to authenticate with the proxy server.' source='proxy_user' /><input name='proxy_password'    desc='Password used to authenticate with the proxy server.' source='proxy_password' /><input name='proxy_authscheme'  desc='The proxy server's authentication scheme.'  values='BASIC, DIGEST, PROPRIETARY, NONE, NTLM' def='BASIC' /><input name='proxy_authtoken'   desc='The proxy authentication token.' /><input name='proxy_ssltype'     desc='The proxy server's SSL type.'  values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/>");
	    buffer.append("<input name='firewall_server'   desc='IP Address or host name of the firewall.' source='firewall_host' /><input name='firewall_port'     desc='Port number of the firewall.' source='firewall_port' /><input name='firewall_user'     desc='User ID used to authenticate with the firewall.' source='firewall_user' /><input name='firewall_password' desc='Password used to authenticate with the firewall.' source='firewall_password' /><input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='NONE'/>");
	   
	    buffer.append("<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>");
	    
	    // The trailing # on internalconfig pairs with execute, which reads every value given under
	    // that name.
	    buffer.append("<input name=internalconfig#     desc='Sets a configuration setting on component.'/>");
	    buffer.append(QualaRex.OfxConstants.availBalanceOutput);
	    buffer.append(QualaRex.OfxConstants.availBalanceDateOutput);
	    buffer.append(QualaRex.OfxConstants.ledgerBalanceOutput);
	    buffer.append(QualaRex.OfxConstants.ledgerBalanceDateOutput);
	    buffer.append(QualaRex.OfxConstants.totalPrincipalLtdOutput);
	    buffer.append(QualaRex.OfxConstants.totalPrincipalYtdOutput);
	    buffer.append(QualaRex.OfxConstants.currencyCodeOutput);
	    buffer.append(QualaRex.OfxConstants.transactionOutputs);
	    buffer.append(QualaRex.OfxConstants.checkOutputs);
	    buffer.append("</rsb:info>");
	    return buffer.toString();
	  }

	  /**
	   * Inputs are read by name from the context; the loantype, sorttxns and outputagg comparisons
	   * are case-sensitive.
	   */
	  public void execute(SchemaAccessor context) throws FunctionException
	  {
	    try
	    {
	      // One settings object per call carries every request option, the transfer itself and the
	      // parsed response that the output loop reads.
	      SecureTransferSettings settings = new SecureTransferSettings();
	      // The context is stored in the inherited field before this instance is registered as
	      // listener and before any download or file read starts.
	      this.accessor = context;
	      settings.setEventListener(this);
	      // A non-empty ofxreadfile skips every connection setting below and parses the saved
	      // response instead.
	      if (StringUtil.isNullOrEmpty(context.getInput("ofxreadfile")))
	      {
	        settings.setFiUrl(context.getInput("fi_url"));
	        settings.setFiOrganization(context.getInput("fi_orgname"));
	        settings.setFiId(context.getInput("fi_id"));
	        settings.setApplicationId(context.getInput("appid"));
	        settings.setApplicationVersion(context.getInput("appversion"));
	        settings.setUser(context.getInput("user"));
	        settings.setPassword(context.getInput("password"));
	        settings.setHostName(context.getInput("accountid"));
	        // Each loan type name is mapped case-sensitively to one of the levelZero to levelEight
	        // constants; any other value leaves setLoanType uncalled.
	        String loanType = context.getInput("loantype");
	        if (loanType.equals("AUTO"))
	        {
	          settings.setLoanType(QualaRex.OfxConstants.levelZero);
	        }
	        else if (loanType.equals("CONSUMER"))
	        {
	          settings.setLoanType(QualaRex.OfxConstants.levelOne);
	        }
	        else if (loanType.equals("MORTGAGE"))
	        {
	          settings.setLoanType(QualaRex.OfxConstants.levelTwo);
	        }
	        else if (loanType.equals("COMMERCIAL"))
	        {
	          settings.setLoanType(QualaRex.OfxConstants.levelThree);
	        }
	        else if (loanType.equals("STUDENT"))
	        {
	          settings.setLoanType(QualaRex.OfxConstants.levelFour);
	        }
	        else if (loanType.equals("MILITARY"))
	        {
	          settings.setLoanType(QualaRex.OfxConstants.levelFive);
	        }
	        else if (loanType.equals("SMALL BUSINESS"))
	        {
	          settings.setLoanType(QualaRex.OfxConstants.levelSix);
	        }
	        else if (loanType.equals("CONSTRUCTION"))
	        {
	          settings.setLoanType(QualaRex.OfxConstants.levelSeven);
	        }
	        else if (loanType.equals("HOME EQUITY"))
	        {
	          settings.setLoanType(QualaRex.OfxConstants.levelEight);
	        }
	        // The same pattern is configured on the settings and used below to format both filter
	        // dates.
	        String dateFormat = "MM/dd/yyyy hh:mm:ss a";
	        settings.config("DateFormat=" + dateFormat);
	        // The start date is parsed, reformatted with that pattern and passed to setDebugLevel;
	        // the end date below goes the same way to setSslCipher.
	        if (!StringUtil.isNullOrEmpty(context.getInput("filter_startdate")))
	        {
	          DateFormatter startDate = new DateFormatter();
	          startDate = DateFormatter.parse(context.getInput("filter_startdate"));
	          String formattedStart = startDate.format(dateFormat);
	          settings.setDebugLevel(formattedStart);
	        }
	        if (!StringUtil.isNullOrEmpty(context.getInput("filter_enddate")))
	        {
	          DateFormatter endDate = new DateFormatter();
	          endDate = DateFormatter.parse(context.getInput("filter_enddate"));
	          String formattedEnd = endDate.format(dateFormat);
	          settings.setSslCipher(formattedEnd);
	        }
	        // Turns HTTP compression off whenever logtofile is given, before RecordToFile names
	        // the target.
	        if (!StringUtil.isNullOrEmpty(context.getInput("logtofile")))
	        {
	          settings.config("AllowHTTPCompression=false");
	          settings.config("RecordToFile=" + context.getInput("logtofile"));
	        }
	        if (!StringUtil.isNullOrEmpty(context.getInput("ClientUID")))
	        {
	          settings.config("ClientUID=" + context.getInput("ClientUID"));
	        }
	        // Only positive timeouts reach the settings; 0 or a negative value keeps whatever
	        // timeout the settings already hold.
	        int timeout = BooleanParser.toInt(context.getInput("timeout"));
	        if (timeout > 0)
	          settings.setTimeout(timeout);
	        // Proxy options are applied only with a non-empty proxy_server and a proxy_auto value
	        // other than exactly "true"; the port is passed on without an emptiness check of its
	        // own.
	        if ((!StringUtil.isNullOrEmpty(context.getInput("proxy_server"))) && (!context.getInput("proxy_auto").equals("true")))
	        {
	          settings.config("ProxyServer=" + context.getInput("proxy_server"));
	          settings.config("ProxyPort=" + context.getInput("proxy_port"));
	          String authScheme = context.getInput("proxy_authscheme");
	          if (!StringUtil.isNullOrEmpty(authScheme))
	          {
	            // Scheme names match case-insensitively to codes 0 to 4 in the order basic,
	            // digest, proprietary, none, ntlm; unknown names set no scheme.
	            if (authScheme.equalsIgnoreCase("basic"))
	              settings.config("ProxyAuthScheme=0");
	            else if (authScheme.equalsIgnoreCase("digest"))
	              settings.config("ProxyAuthScheme=1");
	            else if (authScheme.equalsIgnoreCase("proprietary"))
	              settings.config("ProxyAuthScheme=2");
	            else if (authScheme.equalsIgnoreCase("none"))
	              settings.config("ProxyAuthScheme=3");
	            else if (authScheme.equalsIgnoreCase("ntlm"))
	              settings.config("ProxyAuthScheme=4");
	          }
	          if (!StringUtil.isNullOrEmpty(context.getInput("proxy_user")))
	            settings.config("ProxyUser=" + context.getInput("proxy_user"));
	          if (!StringUtil.isNullOrEmpty(context.getInput("proxy_password")))
	            settings.config("ProxyPassword=" + context.getInput("proxy_password"));
	          String authToken = context.getInput("proxy_authtoken");
	          if (!StringUtil.isNullOrEmpty(authToken))
	            settings.config("ProxyAuthorization=" + authToken);
	          // proxy_ssltype values auto, always, never and tunnel map to 0 to 3; other values
	          // leave ProxySSLType untouched.
	          String sslType = context.getInput("proxy_ssltype");
	          if (sslType.equalsIgnoreCase("auto"))
	            settings.config("ProxySSLType=0");
	          else if (sslType.equalsIgnoreCase("always"))
	            settings.config("ProxySSLType=1");
	          else if (sslType.equalsIgnoreCase("never"))
	            settings.config("ProxySSLType=2");
	          else if (sslType.equalsIgnoreCase("tunnel"))
	            settings.config("ProxySSLType=3");
	        }
	        String firewallServer = context.getInput("firewall_server");
	        if (!StringUtil.isNullOrEmpty(firewallServer))
	        {
	          // resetFirewall runs before the host, port, user and type are set, so those values
	          // start from a reset firewall configuration.
	          settings.resetFirewall();
	          settings.setFirewallHost(firewallServer);
	          settings.setFirewallPort(BooleanParser.toInt(context.getInput("firewall_port")));
	          String firewallUser = context.getInput("firewall_user");
	          // The firewall password is set only alongside a non-empty firewall_user.
	          if (!StringUtil.isNullOrEmpty(firewallUser))
	          {
	            settings.setFirewallUser(firewallUser);
	            settings.setFirewallPassword(context.getInput("firewall_password"));
	          }
	          String firewallType = context.getInput("firewall_type");
	          // firewall_type values none, tunnel, socks4 and socks5 map case-insensitively to 0
	          // to 3.
	          if (firewallType.equalsIgnoreCase("none"))
	            settings.setFirewallType(0);
	          else if (firewallType.equalsIgnoreCase("tunnel"))
	            settings.setFirewallType(1);
	          else if (firewallType.equalsIgnoreCase("socks4"))
	            settings.setFirewallType(2);
	          else if (firewallType.equalsIgnoreCase("socks5"))
	            settings.setFirewallType(3);
	        }
	        // Every internalconfig value is passed to config in its given order, after all the
	        // named options above.
	        if (context.getInputCount("internalconfig") > 0)
	        {
	          int configCount = context.getInputs().count("internalconfig");
	          for (int index = 0; index < configCount; index++)
	            settings.config(context.getInputAt("internalconfig", index));
	        }
	        FunctionException requestError = null;
	        // An empty or missing logfile turns off all the request and response logging below.
	        String logFile = StringUtil.defaultIfEmpty(context.getInput("logfile"), "");
	        try
	        {
	          if (!StringUtil.isNullOrEmpty(logFile))
	            FileLogger.forFile(logFile).logFormatted(2, "[Request] {0} {1}", new String[] { "GET", settings.getUrl() });
	          // A failing download is held in requestError instead of being thrown at once, so the
	          // finally block still logs the exchange and ofxwritefile still gets the response
	          // before the error is raised.
	          settings.download();
	        }
	        catch (Exception e)
	        {
	          // The message is prefixed with the script name, and the error code of the caught
	          // exception is kept.
	          requestError = new FunctionException("ListLoanTransactions:" + ErrorUtil.getMessage(e), ErrorUtil.getErrorCode(e));
	        }
	        finally
	        {
	          if (!StringUtil.isNullOrEmpty(logFile))
	          {
	            // The status line is logged at level 2, then the full headers and bodies at level
	            // 3, whether or not the download succeeded.
	            FileLogger.forFile(logFile).logFormatted(2, "[Response] {0}", new String[] { settings.config("StatusLine") });
	            FileLogger.forFile(logFile).log(3, "[Request]\r\n[HTTP Headers]\r\n" + settings.config("SentHeaders") + "\r\n" + settings.config("TransferredRequest"));
	            FileLogger.forFile(logFile).log(3, "[Response]\r\n[HTTP Headers]\r\n" + settings.config("StatusLine") + "\r\n" + settings.config("TransferredHeaders") + "\r\n" + settings.config("TransferredData"));
	          }
	        }
	        if (!StringUtil.isNullOrEmpty(context.getInput("ofxwritefile")))
	          settings.writeResponseFile(context.getInput("ofxwritefile"));
	        if (requestError != null)
	          throw requestError;
	      }
	      else
	      {
	        // The read-file path sets the same DateFormat pattern that the live path configures.
	        settings.config("DateFormat=MM/dd/yyyy hh:mm:ss a");
	        settings.readResponse(context.resolveFile(context.getInput("ofxreadfile")));
	      }
	      // Each OrderedKey pairs a transaction index with its posted date; after sorting, getRank
	      // is read back as the transaction index to output.
	      ArrayList keys = new ArrayList();
	      for (int index = 0; index < settings.getTransactionCount(); index++)
	        keys.add(new OrderedKey(index, settings.getTransactionDatePosted(index)));
	      Collections.sort(keys);
	      // filter_maxrows caps the rows only when non-empty and is reparsed on every pass; with
	      // 10 transactions and a value of 3, only rows 0 to 2 are pushed.
	      for (int row = 0; (row < settings.getTransactionCount()) && ((StringUtil.isNullOrEmpty(context.getInput("filter_maxrows"))) || (row < StringUtil.parseInt(context.getInput("filter_maxrows")))); row++)
	      {
	        // With 3 transactions and sorttxns ASC, row 0 takes keys index 2, row 1 index 1 and
	        // row 2 index 0; any other value takes the keys in sorted order.
	        int txn;
	        // ascending order walks the sorted keys from the end
	        if (context.getInput("sorttxns").equals("ASC"))
	          txn = ((OrderedKey)keys.get(settings.getTransactionCount() - 1 - row)).getRank();
	        else
	          txn = ((OrderedKey)keys.get(row)).getRank();
	        // These balance, principal and currency getters take no transaction index, so every
	        // pushed row repeats the same values.
	        context.setOutput("availbalance", settings.getAvailableBalance());
	        context.setOutput("availbalancedate", settings.getAvailableBalanceDate());
	        context.setOutput("prinbalance", settings.getPrincipalBalance());
	        context.setOutput("prinbalancedate", settings.getPrincipalBalanceDate());
	        context.setOutput("totalprincipalltd", settings.getTotalPrincipalLtd());
	        context.setOutput("totalprincipalytd", settings.getTotalPrincipalYtd());
	        context.setOutput("currencycode", settings.getCurrencyCode());
	        // The aggregate is filled only when outputagg is exactly "TRUE"; otherwise it is set
	        // to an empty string.
	        if (context.getInput("outputagg").equals("TRUE"))
	          context.setOutput("aggregate", settings.getTransactionAggregate(txn));
	        else
	          context.setOutput("aggregate", "");
	        context.setOutput("amount", settings.getTransactionAmount(txn));
	        context.setOutput("date", settings.getTransactionDate(txn));
	        context.setOutput("dateposted", settings.getTransactionDatePosted(txn));
	        context.setOutput("escrow", settings.getTransactionEscrow(txn));
	        context.setOutput("fitid", settings.getTransactionFitId(txn));
	        context.setOutput("interest", settings.getTransactionInterest(txn));
	        context.setOutput("memo", settings.getTransactionMemo(txn));
	        context.setOutput("payeename", settings.getTransactionPayeeName(txn));
	        context.setOutput("principal", settings.getTransactionPrincipal(txn));
	        context.setOutput("txntypedesc", settings.getTransactionTypeDescription(txn));
	        // pushOutput emits the row built by the setOutput calls above, and the next pass sets
	        // every one of those outputs again.
	        context.pushOutput();
	      }
	    }
	    catch (Exception e)
	    {
	      // Every failure, requestError included, is rethrown as an ExceptionWrapper built from
	      // its message alone.
	      throw new ExceptionWrapper(e.getMessage());
	    }
	  }

}
