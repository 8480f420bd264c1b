/*
 * Lists investment positions from an OFX statement, together with details of each position's
 * security, one output row per position. buildRequestXml describes the accepted inputs and
 * produced outputs. execute either sends a live statement request built from the inputs or reads a
 * saved OFX file. It then joins each position to its security by security id. Request and response
 * are optionally logged, and the response can be saved to a file.
 */
package QualaRex;

import java.util.Hashtable;

public class InvPositionsRequest
  extends ContentUtil
  implements CompiledScript, TransferListener
{
  public String buildRequestXml()
  {
    // The descriptor's default values are fixed text; execute reads the actual values from its
    // inputs.
    StringBuffer xml = new StringBuffer();
    
    xml.append("<rsb:info desc='Lists account information and available services for account accessible by the user.'>");
    xml.append(OfxConstants.ofxNamespace);
    xml.append(OfxConstants.fiUrlInput("https://ofxs.ameritrade.com/cgi-bin/apps/OFX"));
    xml.append(OfxConstants.fiOrgNameInput("ameritrade.com"));
    xml.append(OfxConstants.fiIdInput("5024"));
    xml.append(OfxConstants.brokerIdInput("ameritrade.com"));
    xml.append(OfxConstants.accountIdInput(""));
    xml.append(OfxConstants.appIdInput("QWIN"));
    xml.append(OfxConstants.appVersionInput("1400"));
    xml.append(OfxConstants.userInput);
    xml.append(OfxConstants.passwordInput);
    xml.append(OfxConstants.ofxVersionInput);
    xml.append(OfxConstants.asOfDateInput);
    xml.append(OfxConstants.sortTxnsInput);
    xml.append(OfxConstants.maxRowsInput);
    xml.append(OfxConstants.readWriteFileInputs);
    xml.append(OfxConstants.logFileInput);
    xml.append(OfxConstants.clientUidInput);
    xml.append(OfxConstants.outputAggInput);
    xml.append("<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />");
    xml.append("<input name='proxy_server'      desc='IP Address or host name of the proxy server used for the request.' source='proxy_server' /><input name='proxy_auto'        desc='Whether or not Proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' /><input name='proxy_port'        desc='Port number of the proxy server.' source='proxy_port' /><input name='proxy_user'        desc='User ID used to authenticate with the proxy server.' source='proxy_user' /><input name='proxy_password'    desc='Password used to authenticate with the proxy server.' source='proxy_password' /><input name='proxy_authscheme'  desc='The proxy server's authentication scheme.'  values='BASIC, DIGEST, PROPRIETARY, NONE, NTLM' def='BASIC' /><input name='proxy_authtoken'   desc='The proxy authentication token.' /><input name='proxy_ssltype'     desc='The proxy server's SSL type.'  values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/>");
    xml.append("<input name='firewall_server'   desc='IP Address or host name of the firewall.' source='firewall_host' /><input name='firewall_port'     desc='Port number of the firewall.' source='firewall_port' /><input name='firewall_user'     desc='User ID used to authenticate with the firewall.' source='firewall_user' /><input name='firewall_password' desc='Password used to authenticate with the firewall.' source='firewall_password' /><input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='NONE'/>");
    xml.append("<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>");
    xml.append("<input name=internalconfig#     desc='Sets a configuration setting on component.'/>");
    xml.append(OfxConstants.statementDateOutput);
    xml.append(OfxConstants.currencyCodeOutput);
    xml.append(OfxConstants.positionOutputs);
    xml.append(OfxConstants.securityOutputs);
    xml.append("");
    return xml.toString();
  }
  
  public void execute(SchemaAccessor inputs)
    throws FunctionException
  {
    try
    {
      OfxStatementRequest request = new OfxStatementRequest();
      accessor = inputs;
      request.setListener(this);
      // An empty ofxreadfile selects the live request path; otherwise the statement comes from
      // that file and no network call is made.
      if (StringUtil.isNullOrEmpty(inputs.getInput("ofxreadfile")))
      {
        request.setFiUrl(inputs.getInput("fi_url"));
        request.setFiOrgName(inputs.getInput("fi_orgname"));
        request.setFiId(inputs.getInput("fi_id"));
        request.setAppId(inputs.getInput("appid"));
        request.setAppVersion(inputs.getInput("appversion"));
        request.setUser(inputs.getInput("user"));
        request.setPassword(inputs.getInput("password"));
        request.setBrokerId(inputs.getInput("brokerid"));
        request.setAccountId(inputs.getInput("accountid"));
        // Only positions are requested; balances, open orders, transactions and options are turned
        // off.
        request.setIncludeBalances(false);
        request.setIncludeOpenOrders(false);
        request.setIncludePositions(true);
        request.setIncludeTransactions(false);
        request.setIncludeOptions(false);
        if (!StringUtil.isNullOrEmpty(inputs.getInput("ClientUID"))) {
          request.config("ClientUID=" + inputs.getInput("ClientUID"));
        }
        // This pattern is also set as the request's DateFormat, so the reformatted filter dates
        // use the format the request is configured to read.
        String dateFormat = "MM/dd/yyyy hh:mm:ss a";
        request.config("DateFormat=" + dateFormat);
        if (!StringUtil.isNullOrEmpty(inputs.getInput("filter_startdate")))
        {
          DateFormatter dateValue = new DateFormatter();
          // Each date input is parsed into a DateFormatter and then rewritten in the pattern
          // above.
          dateValue = DateFormatter.parse(inputs.getInput("filter_startdate"));
          request.setStartDate(dateValue.format(dateFormat));
        }
        if (!StringUtil.isNullOrEmpty(inputs.getInput("filter_enddate")))
        {
          DateFormatter dateValue = new DateFormatter();
          dateValue = DateFormatter.parse(inputs.getInput("filter_enddate"));
          request.setEndDate(dateValue.format(dateFormat));
        }
        if (!StringUtil.isNullOrEmpty(inputs.getInput("asofdate")))
        {
          DateFormatter dateValue = new DateFormatter();
          dateValue = DateFormatter.parse(inputs.getInput("asofdate"));
          request.setAsOfDate(dateValue.format(dateFormat));
        }
        OfxConstants.applyConnectionSettings(inputs, request);
        String logFile = StringUtil.defaultIfEmpty(inputs
          .getInput("logfile"), "");
        // A failure is held here instead of thrown at once, so the logging and the ofxwritefile
        // save below still run after a failed submit.
        FunctionException exception = null;
        try
        {
          // The request line is logged before submit, and the status line, headers and bodies
          // afterwards in the finally block, so both sides are logged even when submit throws.
          if (!StringUtil.isNullOrEmpty(logFile)) {
            FileLogger.forFile(logFile).logFormatted(2, 
              "[Request] {0} {1}", new String[] { "GET", 
              request.getRequestUrl() });
          }
          request.submit();

        }
        catch (Exception ex)

        {
          // The message is prefixed with "ListInvPositions:", and the code comes from
          // ExceptionText.
          FunctionException fx = new FunctionException("ListInvPositions:" + 
            ExceptionText.getMessage(ex), ExceptionText.getCode(ex));
          exception = fx;

        }
        finally
        {
          if (!StringUtil.isNullOrEmpty(logFile))
          {
            FileLogger.forFile(logFile).logFormatted(2, "[Response] {0}", new String[] { request
              .config("StatusLine") });
            FileLogger.forFile(logFile).log(3, "[Request]\r\n[HTTP Headers]\r\n" + 
              request.config("SentHeaders") + 
              "\r\n" + 
              request.config("TransferredRequest"));
            FileLogger.forFile(logFile).log(3, "[Response]\r\n[HTTP Headers]\r\n" + 
              request.config("StatusLine") + 
              "\r\n" + 
              request.config("TransferredHeaders") + 
              "\r\n" + 
              request.config("TransferredData"));
          }
        }
        // The response is saved before a held failure is rethrown, so whatever was received on a
        // failed submit is still written.
        if (!StringUtil.isNullOrEmpty(inputs.getInput("ofxwritefile"))) {
          request.writeOfxFile(inputs.getInput("ofxwritefile"));
        }
        // Throwing here skips the output loop; the outer catch then converts the exception.
        if (exception != null) {
          throw exception;
        }
      }
      else
      {
        // Uses the same date pattern as the live path, so dates read from a file come out in the
        // same format.
        request.config("DateFormat=MM/dd/yyyy hh:mm:ss a");
        request.readOfxFile(inputs.resolvePath(inputs
          .getInput("ofxreadfile")));
      }
      // Maps each security id to its index. If an id repeats, the later index replaces the earlier
      // one.
      Hashtable uniqueSecurities = new Hashtable();
      
      int numSecurities = request.getSecurityCount();
      for (int rx = 0; rx < numSecurities; rx++) {
        uniqueSecurities.put(request.getSecurityId(rx), Integer.valueOf(rx));
      }
      int statementPositionCount = request.getPositionCount();
        for (int tx = 0; tx < statementPositionCount; tx++)
        {
          // filter_maxrows caps the row count. For example, with "2", rows 0 and 1 are output and
          // the loop stops at tx = 2.
          if ((!StringUtil.isNullOrEmpty(inputs.getInput("filter_maxrows"))) && 
            (tx >= StringUtil.parseInt(inputs.getInput("filter_maxrows")))) {
            break;
          }
          // Statement date and currency code are the same for every position; they are repeated on
          // each row.
          inputs.setOutput("statementdate", 
            request.getStatementDate());
          


          inputs.setOutput("currencycode", request
              .getCurrencyCode());
          


          // Aggregate text is output only when outputagg is exactly "TRUE"; otherwise the field is
          // set to empty.
          if (inputs.getInput("outputagg").equals("TRUE")) {
            inputs.setOutput("aggregate", request
              .getPositionAggregate(tx));
          }
          else
            inputs.setOutput("aggregate", "");
          inputs.setOutput("account", request
              .getPositionAccount(tx));
          


          inputs.setOutput("datepriceasof", request
              .getPositionPriceDate(tx));
          


          inputs.setOutput("marketvalue", request
              .getPositionMarketValue(tx));
          


          inputs.setOutput("memo", request
              .getPositionMemo(tx));
          

          inputs.setOutput("option", request
              .getPositionOption(tx));
          

          inputs.setOutput("securityid", request
              .getPositionSecurityId(tx));
          


          inputs.setOutput("typedesc", request
              .getPositionTypeDesc(tx));
          


          inputs.setOutput("unitprice", request
              .getPositionUnitPrice(tx));
          


          inputs.setOutput("units", request
              .getPositionUnits(tx));
          
          // A position whose security id is not in the map gets index -1, and every sec_ field on
          // that row is set to empty.
          Integer securityPos = (Integer)uniqueSecurities
            .get(request.getPositionSecurityId(tx));
          int securityIndex = securityPos != null ? securityPos.intValue() : -1;
          



          // Unlike the other sec_ fields, sec_aggregate is not set at all when outputagg is not
          // "TRUE".
          if (inputs.getInput("outputagg").equals("TRUE")) {
            inputs.setOutput("sec_aggregate", securityIndex > -1 ? request
              .getSecurityAggregate(securityIndex) : "");
          }
          inputs.setOutput("sec_assetclass", securityIndex > -1 ? request
            .getSecurityAssetClass(securityIndex) : "");
          


          inputs.setOutput("sec_name", securityIndex > -1 ? request
              .getSecurityName(securityIndex) : "");
          


          inputs.setOutput("sec_ticker", securityIndex > -1 ? request
              .getSecurityTicker(securityIndex) : "");
          


          inputs.setOutput("sec_unitprice", securityIndex > -1 ? request
              .getSecurityUnitPrice(securityIndex) : "");
          


          inputs.setOutput("sec_yield", securityIndex > -1 ? request
              .getSecurityYield(securityIndex) : "");
          

          // pushRow emits the outputs set above as one row. Values are overwritten for each
          // position, so each row carries only that position's values.
          inputs.pushRow();
        }

    }
    catch (Exception ex)
    {
      // Any exception, including one rethrown from the request path, leaves as an ExceptionWrapper
      // built from its message alone.
      throw new ExceptionWrapper(ex.getMessage());
    }
  }
}
