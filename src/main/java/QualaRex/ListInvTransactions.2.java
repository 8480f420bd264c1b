package QualaRex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

/**
 * Lists investment transactions from an OFX statement, either fetched live or read from a saved
 * response file, and pushes one output row per transaction.
 */
public class ListInvTransactions extends BaseCommand implements CompiledScript, TransferListener {

  /**
   * Builds the script's metadata block; the inputs listed here are the ones runListInvTransactions
   * reads from the context.
   */
  public String getDescription() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("<rsb:info desc='Lists account information and available services for account accessible by the user.'>");
    buffer.append(OfxConstants.ofxNamespace);
    buffer.append(OfxConstants.fiUrlInput("https://ofxs.ameritrade.com/cgi-bin/apps/OFX"));
    buffer.append(OfxConstants.fiOrgNameInput("ameritrade.com"));
    buffer.append(OfxConstants.fiIdInput("5024"));
    buffer.append(OfxConstants.brokerIdInput("ameritrade.com"));
    buffer.append(OfxConstants.accountIdInput(""));
    buffer.append(OfxConstants.appIdInput("QWIN"));
    buffer.append(OfxConstants.appVersionInput("1400"));
    buffer.append(OfxConstants.userInput);
    buffer.append(OfxConstants.passwordInput);
    buffer.append(OfxConstants.ofxVersionInput);
    buffer.append(OfxConstants.startEndDateInputs);
    buffer.append(OfxConstants.sortTxnsInput);
    buffer.append(OfxConstants.maxRowsInput);
    buffer.append(OfxConstants.readWriteFileInputs);
    buffer.append(OfxConstants.logFileInput);
    buffer.append(OfxConstants.clientUidInput);
    buffer.append(OfxConstants.outputAggInput);
    buffer.append("<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />");
    buffer.append("<input name='proxy_server'      desc='IP Address or host name of the proxy server used for the request.' source='proxy_server' /><input name='proxy_auto'        desc='Whether or not Proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' /><input name='proxy_port'        desc='Port number of the proxy server.' source='proxy_port' /><input name='proxy_user'        desc='User ID used to authenticate with the proxy server.' source='proxy_user' /><input name='proxy_password'    desc='Password used to authenticate with the proxy server.' source='proxy_password' /><input name='proxy_authscheme'  desc='The proxy server's authentication scheme.'  values='BASIC, DIGEST, PROPRIETARY, NONE, NTLM' def='BASIC' /><input name='proxy_authtoken'   desc='The proxy authentication token.' /><input name='proxy_ssltype'     desc='The proxy server's SSL type.'  values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/>");
    buffer.append("<input name='firewall_server'   desc='IP Address or host name of the firewall.' source='firewall_host' /><input name='firewall_port'     desc='Port number of the firewall.' source='firewall_port' /><input name='firewall_user'     desc='User ID used to authenticate with the firewall.' source='firewall_user' /><input name='firewall_password' desc='Password used to authenticate with the firewall.' source='firewall_password' /><input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='NONE'/>");
    buffer.append("<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>");
    buffer.append("<input name=internalconfig#     desc='Sets a configuration setting on component.'/>");
    buffer.append(OfxConstants.statementDateOutput);
    buffer.append(OfxConstants.currencyCodeOutput);
    buffer.append(OfxConstants.investmentTxnOutputs);
    buffer.append("</rsb:info>");
    return buffer.toString();
  }

  public void runListInvTransactions(RequestContext context) throws FunctionException {
    try {
      OfxStatementRequest request = new OfxStatementRequest();
      this.context = context;
      request.addListener(this);
      // A non-empty ofxreadfile skips the network entirely; none of the connection inputs are
      // applied in that branch.
      if (StringUtil.isNullOrEmpty(context.getInput("ofxreadfile"))) {
        request.setFIUrl(context.getInput("fi_url"));
        request.setFIOrganization(context.getInput("fi_orgname"));
        request.setFIId(context.getInput("fi_id"));
        request.setApplicationId(context.getInput("appid"));
        request.setApplicationVersion(context.getInput("appversion"));
        request.setUser(context.getInput("user"));
        request.setPassword(context.getInput("password"));
        request.setBrokerId(context.getInput("brokerid"));
        request.setAccountId(context.getInput("accountid"));
        // Only transactions are requested; positions, orders, loans and balance stay off to keep
        // the response small.
        request.setIncludePositions(false);
        request.setIncludeOpenOrders(false);
        request.setIncludeLoans(false);
        request.setIncludeBalance(false);
        request.setIncludeTransactions(true);
        if (!StringUtil.isNullOrEmpty(context.getInput("ClientUID"))) {
          request.config("ClientUID=" + context.getInput("ClientUID"));
        }

        // The same pattern is handed to the component and used to format the filter dates, so both
        // sides agree on the date layout.
        String dateFormat = "MM/dd/yyyy hh:mm:ss a";
        request.config("DateFormat=" + dateFormat);
        if (!StringUtil.isNullOrEmpty(context.getInput("filter_startdate"))) {
          new DateFormatter();
          request.setStartDate(DateFormatter.parse(context.getInput("filter_startdate")).format(dateFormat));
        }

        if (!StringUtil.isNullOrEmpty(context.getInput("filter_enddate"))) {
          new DateFormatter();
          request.setEndDate(DateFormatter.parse(context.getInput("filter_enddate")).format(dateFormat));
        }

        OfxConstants.applyConnectionSettings(context, request);
        // The request error is held until after logging and the optional write-out, so a failed
        // exchange still leaves its log and response file behind.
        FunctionException error = null;
        String logFile = StringUtil.defaultIfEmpty(context.getInput("logfile"), "");

        try {
          if (!StringUtil.isNullOrEmpty(logFile)) {
            FileLogger.get(logFile).logFormat(2, "[Request] {0} {1}", new String[]{"GET", request.getFIUrl()});
          }

          request.requestStatement();
        } catch (Exception e) {
          error = new FunctionException("ListInvTransactions:" + ErrorUtil.getErrorCode(e), ErrorUtil.getMessage(e));
        } finally {
          if (!StringUtil.isNullOrEmpty(logFile)) {
            // Runs in finally so status line, headers and bodies are logged whether
            // requestStatement succeeded or threw.
            FileLogger.get(logFile).logFormat(2, "[Response] {0}", new String[]{request.config("StatusLine")});
            FileLogger.get(logFile).log(3, "[Request]\r\n[HTTP Headers]\r\n" + request.config("SentHeaders") + "\r\n" + request.config("TransferredRequest"));
            FileLogger.get(logFile).log(3, "[Response]\r\n[HTTP Headers]\r\n" + request.config("StatusLine") + "\r\n" + request.config("TransferredHeaders") + "\r\n" + request.config("TransferredData"));
          }

        }

        if (!StringUtil.isNullOrEmpty(context.getInput("ofxwritefile"))) {
          request.writeResponseToFile(context.getInput("ofxwritefile"));
        }

        if (error != null) {
          throw error;
        }
      } else {
        request.readOFXResponse(context.mapPath(context.getInput("ofxreadfile")));
      }

      // Pairs each transaction index with its date so the rows can be emitted in date order
      // instead of response order.
      ArrayList transactions = new ArrayList();

      for(int index = 0; index < request.getTransactionCount(); ++index) {
        transactions.add(new OrderedKey(index, request.getTransactionDate(index)));
      }

      Collections.sort(transactions);
      // security id -> security index; the empty id marks transactions without a security
      Hashtable securityIndexes = new Hashtable();

      for(int index = 0; index < request.getSecurityCount(); ++index) {
        securityIndexes.put(request.getSecurityId(index), index);
      }

      // Transactions without a security map to -1, which makes every sec_ output below fall back
      // to an empty string.
      securityIndexes.put("", -1);

      for(int row = 0; row < request.getTransactionCount(); ++row) {
        // The check is row > maxrows, so a limit of 10 lets rows 0 through 10 through, eleven rows
        // in all.
        if (!StringUtil.isNullOrEmpty(context.getInput("filter_maxrows")) && row > StringUtil.parseInt(context.getInput("filter_maxrows"))) {
          break;
        }

        int txn;
        // ASC walks the sorted list from its end and any other value walks it from the start; a
        // null sorttxns input throws here.
        if (context.getInput("sorttxns").equals("ASC")) {
          txn = ((OrderedKey)transactions.get(request.getTransactionCount() - 1 - row)).getRank();
        } else {
          txn = ((OrderedKey)transactions.get(row)).getRank();
        }

        context.setOutput("statementdate", request.getStatementDate());
        context.setOutput("currencycode", request.getCurrencyCode());
        if (context.getInput("outputagg").equals("TRUE")) {
          context.setOutput("aggregate", request.getTransactionAggregate(txn));
        } else {
          context.setOutput("aggregate", "");
        }

        context.setOutput("date", request.getTransactionDate(txn));
        context.setOutput("datesettle", request.getTransactionDateSettle(txn));
        context.setOutput("fitid", request.getTransactionFITID(txn));
        context.setOutput("memo", request.getTransactionMemo(txn));
        context.setOutput("name", request.getTransactionName(txn));
        context.setOutput("securityid", request.getTransactionSecurityId(txn));
        context.setOutput("subacctfund", request.getTransactionSubacctFund(txn));
        context.setOutput("subacctsec", request.getTransactionSubacctSec(txn));
        context.setOutput("total", request.getTransactionTotal(txn));
        context.setOutput("typedesc", request.getTransactionTypeDescription(txn));
        context.setOutput("unitprice", request.getTransactionUnitPrice(txn));
        context.setOutput("units", request.getTransactionUnits(txn));
        // An id missing from the table yields null, and unboxing it in the comparisons below
        // throws.
        Integer securityIndex = (Integer)securityIndexes.get(request.getTransactionSecurityId(txn));
        // sec_aggregate is set only when outputagg is TRUE, while the other sec_ fields are always
        // set.
        if (context.getInput("outputagg").equals("TRUE")) {
          context.setOutput("sec_aggregate", securityIndex >= 0 ? request.getSecurityAggregate(securityIndex) : "");
        }

        context.setOutput("sec_assetclass", securityIndex >= 0 ? request.getSecurityAssetClass(securityIndex) : "");
        context.setOutput("sec_name", securityIndex >= 0 ? request.getSecurityName(securityIndex) : "");
        context.setOutput("sec_ticker", securityIndex >= 0 ? request.getSecurityTicker(securityIndex) : "");
        context.setOutput("sec_unitprice", securityIndex >= 0 ? request.getSecurityUnitPrice(securityIndex) : "");
        context.setOutput("sec_yield", securityIndex >= 0 ? request.getSecurityYield(securityIndex) : "");
        context.pushOutput();
      }

    } catch (Exception e) {
      // Every failure, including the FunctionException raised above, leaves wrapped with only its
      // message.
      throw new ExceptionWrapper(e.getMessage());
    }
  }
}
