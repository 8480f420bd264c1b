package QualaRex;

/**
 * Lists the balances of an investment account: the four balances of its statement's INVBAL
 * (available cash, margin balance, short balance, buying power), then each balance of its
 * BALLIST. The statement is downloaded with the given settings or read from a saved file.
 */
public class ListInvBalances
  extends ContentUtil
  implements CompiledScript, TransferListener
{
  public String getDescription()
  {
    StringBuffer xml = new StringBuffer();

    xml.append("<rsb:info desc='Lists the balances of an investment account.'>");
    xml.append(OfxConstants.ofxNamespace);
    xml.append(OfxConstants.fiUrlInput(""));
    xml.append(OfxConstants.fiOrgNameInput(""));
    xml.append(OfxConstants.fiIdInput(""));
    xml.append(OfxConstants.brokerIdInput(""));
    xml.append(OfxConstants.accountIdInput(""));
    xml.append(OfxConstants.appIdInput("QWIN"));
    xml.append(OfxConstants.appVersionInput("1400"));
    xml.append(OfxConstants.userInput);
    xml.append(OfxConstants.passwordInput);
    xml.append(OfxConstants.ofxVersionInput);
    xml.append(OfxConstants.maxRowsInput);
    xml.append(OfxConstants.readWriteFileInputs);
    xml.append(OfxConstants.logFileInput);
    xml.append(OfxConstants.clientUidInput);
    xml.append(OfxConstants.outputAggInput);
    xml.append("<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />");
    xml.append(OfxConstants.statementDateOutput);
    xml.append(OfxConstants.currencyCodeOutput);
    xml.append(OfxConstants.balanceOutputs);
    xml.append("</rsb:info>");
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
      if (StringUtil.isNullOrEmpty(inputs.getInput("ofxreadfile")))
      {
        request.setFiUrl(inputs.getInput("fi_url"));
        request.setFiOrgName(inputs.getInput("fi_orgname"));
        request.setFiId(inputs.getInput("fi_id"));
        request.setAppId(inputs.getInput("appid"));
        request.setAppVersion(inputs.getInput("appversion"));
        request.setUser(inputs.getInput("user"));
        request.setPassword(inputs.getInput("password"));
        request.setOfxVersion(inputs.getInput("ofxversion"));
        request.setBrokerId(inputs.getInput("brokerid"));
        request.setAccountId(inputs.getInput("accountid"));
        request.setIncludeBalances(true);
        request.setIncludeOpenOrders(false);
        request.setIncludePositions(false);
        request.setIncludeTransactions(false);
        request.setIncludeOptions(false);
        if (!StringUtil.isNullOrEmpty(inputs.getInput("ClientUID"))) {
          request.config("ClientUID=" + inputs.getInput("ClientUID"));
        }
        request.config("DateFormat=MM/dd/yyyy hh:mm:ss a");
        OfxConstants.applyConnectionSettings(inputs, request);
        String logFile = StringUtil.defaultIfEmpty(inputs.getInput("logfile"), "");
        FunctionException exception = null;
        try
        {
          if (!StringUtil.isNullOrEmpty(logFile)) {
            FileLogger.forFile(logFile).logFormatted(2, "[Request] {0} {1}", new String[] { "POST", request.getRequestUrl() });
          }
          request.submit();
        }
        catch (Exception ex)
        {
          exception = new FunctionException("ListInvBalances:" + ExceptionText.getMessage(ex), ExceptionText.getCode(ex));
        }
        finally
        {
          if (!StringUtil.isNullOrEmpty(logFile))
          {
            FileLogger.forFile(logFile).logFormatted(2, "[Response] {0}", new String[] { request.config("StatusLine") });
            FileLogger.forFile(logFile).log(3, "[Response]\r\n[HTTP Headers]\r\n" + request.config("StatusLine") + "\r\n"
              + request.config("TransferredHeaders") + "\r\n" + request.config("TransferredData"));
          }
        }
        if (!StringUtil.isNullOrEmpty(inputs.getInput("ofxwritefile"))) {
          request.writeOfxFile(inputs.getInput("ofxwritefile"));
        }
        if (exception != null) {
          throw exception;
        }
      }
      else
      {
        request.config("DateFormat=MM/dd/yyyy hh:mm:ss a");
        request.readOfxFile(inputs.resolvePath(inputs.getInput("ofxreadfile")));
      }

      String[][] fixed = {
        { "AvailCash", "Available cash across all sub-accounts, including sweep funds.", request.getAvailableCash() },
        { "MarginBalance", "Loan balance: negative when money is owed.", request.getMarginBalance() },
        { "ShortBalance", "Market value of all short positions.", request.getShortBalance() },
        { "BuyPower", "Buying power: the amount that can be spent on securities.", request.getBuyPower() } };
      int rows = 0;
      String maxRows = inputs.getInput("filter_maxrows");
      int total = fixed.length + request.getBalanceCount();
      for (int i = 0; i < total; i++)
      {
        if (!StringUtil.isNullOrEmpty(maxRows) && rows >= StringUtil.parseInt(maxRows)) {
          break;
        }
        inputs.setOutput("statementdate", request.getStatementDate());
        inputs.setOutput("currencycode", request.getCurrencyCode());
        boolean agg = "TRUE".equals(inputs.getInput("outputagg"));
        if (i < fixed.length)
        {
          inputs.setOutput("aggregate", "");
          inputs.setOutput("name", fixed[i][0]);
          inputs.setOutput("description", fixed[i][1]);
          inputs.setOutput("amount", fixed[i][2]);
          inputs.setOutput("typedescription", "Dollar");
        }
        else
        {
          int b = i - fixed.length;
          inputs.setOutput("aggregate", agg ? request.getBalanceAggregate(b) : "");
          inputs.setOutput("name", request.getBalanceName(b));
          inputs.setOutput("description", request.getBalanceDescription(b));
          inputs.setOutput("amount", request.getBalanceValue(b));
          inputs.setOutput("typedescription", typeDescription(request.getBalanceType(b)));
        }
        inputs.pushOutput();
        rows++;
      }
    }
    catch (Exception ex)
    {
      throw new ExceptionWrapper(ex.getMessage());
    }
  }

  /** OFX balance types DOLLAR, PERCENT and NUMBER as words. */
  static String typeDescription(String balType)
  {
    if ("DOLLAR".equalsIgnoreCase(balType)) return "Dollar";
    if ("PERCENT".equalsIgnoreCase(balType)) return "Percentage";
    if ("NUMBER".equalsIgnoreCase(balType)) return "Number";
    return balType;
  }
}
