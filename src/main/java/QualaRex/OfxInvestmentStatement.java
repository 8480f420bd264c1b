/*
 * Lists open investment orders, fetched over OFX or read from a saved file, as one output row per
 * order joined with its security's details. describe returns the input and output schema, and
 * fetchStatement reads those same parameter names from the SchemaAccessor. fetchStatement
 * configures an OfxStatementRequest for open orders only and sends it with optional logging. It
 * then sorts the orders by placement date, maps each order's security reference to a security
 * index and emits the rows. The context is stored in the inherited accessor field before the
 * request is built.
 */
package QualaRex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

public class OfxInvestmentStatement extends ContentUtil implements CompiledScript, TransferListener {
    public String describe() {
        // Schema fragments are appended in a fixed order: shared OFX inputs, then timeout, proxy,
        // firewall, certificate and config inputs, then the outputs.
        StringBuffer schema = new StringBuffer();
        schema.append("<rsb:info desc='Lists account information and available services for account accessible by the user.'>");
        schema.append(OfxConstants.ofxNamespace);
        // The institution URL, organisation, id, broker and app values passed here become the
        // defaults shown in the schema; the account id has none.
        schema.append(OfxConstants.fiUrlInput("https://ofxs.ameritrade.com/cgi-bin/apps/OFX"));
        schema.append(OfxConstants.fiOrgNameInput("ameritrade.com"));
        schema.append(OfxConstants.fiIdInput("5024"));
        schema.append(OfxConstants.brokerIdInput("ameritrade.com"));
        schema.append(OfxConstants.accountIdInput(""));
        schema.append(OfxConstants.appIdInput("QWIN"));
        schema.append(OfxConstants.appVersionInput("1400"));
        schema.append(OfxConstants.userInput);
        schema.append(OfxConstants.passwordInput);
        schema.append(OfxConstants.ofxVersionInput);
        schema.append(OfxConstants.startEndDateInputs);
        schema.append(OfxConstants.sortTxnsInput);
        schema.append(OfxConstants.maxRowsInput);
        schema.append(OfxConstants.readWriteFileInputs);
        schema.append(OfxConstants.logFileInput);
        schema.append(OfxConstants.clientUidInput);
        schema.append(OfxConstants.outputAggInput);
        schema.append("<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />");
        schema.append("<input name='proxy_server'      desc='IP Address or host name of the proxy server used for the request.' source='proxy_server' /><input name='proxy_auto'        desc='Whether or not Proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' /><input name='proxy_port'        desc='Port number of the proxy server.' source='proxy_port' /><input name='proxy_user'        desc='User ID used to authenticate with the proxy server.' source='proxy_user' /><input name='proxy_password'    desc='Password used to authenticate with the proxy server.' source='proxy_password' /><input name='proxy_authscheme'  desc='The proxy server's authentication scheme.'  values='BASIC, DIGEST, PROPRIETARY, NONE, NTLM' def='BASIC' /><input name='proxy_authtoken'   desc='The proxy authentication token.' /><input name='proxy_ssltype'     desc='The proxy server's SSL type.'  values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/>");
        schema.append("<input name='firewall_server'   desc='IP Address or host name of the firewall.' source='firewall_host' /><input name='firewall_port'     desc='Port number of the firewall.' source='firewall_port' /><input name='firewall_user'     desc='User ID used to authenticate with the firewall.' source='firewall_user' /><input name='firewall_password' desc='Password used to authenticate with the firewall.' source='firewall_password' /><input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='NONE'/>");
        schema.append("<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>");
        schema.append("<input name=internalconfig#     desc='Sets a configuration setting on component.'/>");
        schema.append(OfxConstants.statementDateOutput);
        schema.append(OfxConstants.currencyCodeOutput);
        // Order fields and security fields are listed together, matching the outputs
        // fetchStatement sets on each row.
        schema.append(OfxConstants.openOrderOutputs + OfxConstants.securityOutputs);
        schema.append("</rsb:info>");
        return schema.toString();
    }

    public void fetchStatement(SchemaAccessor context) throws FunctionException {
        try {
            OfxStatementRequest input = new OfxStatementRequest();
            this.accessor = context;

            input.setSource(this);
            // An empty ofxreadfile selects a live request; otherwise the saved content is loaded,
            // with no send and no logging.
            if (StringUtil.isNullOrEmpty(context.getParameter("ofxreadfile"))) {
                input.setFiUrl(context.getParameter("fi_url"));
                input.setFiOrgName(context.getParameter("fi_orgname"));
                input.setFiId(context.getParameter("fi_id"));
                input.setAppId(context.getParameter("appid"));
                input.setAppVersion(context.getParameter("appversion"));
                input.setUser(context.getParameter("user"));
                input.setPassword(context.getParameter("password"));
                input.setBrokerId(context.getParameter("brokerid"));
                input.setAccountId(context.getParameter("accountid"));

                // Only open orders are requested; balances, positions, transactions and options
                // stay off.
                input.setIncludeBalances(false);
                input.setIncludeOpenOrders(true);
                input.setIncludePositions(false);
                input.setIncludeTransactions(false);
                input.setIncludeOptions(false);

                if ((!StringUtil.isNullOrEmpty(context.getParameter("ClientUID")))) {
                    input.field("ClientUID=" + context.getParameter("ClientUID"));
                }

                // Start and end dates given by the caller are parsed and reformatted into this
                // pattern, and the same pattern is passed to the request as its DateFormat
                // setting.
                String dateFormat = "MM/dd/yyyy hh:mm:ss a";
                input.field("DateFormat=" + dateFormat);
                if (!StringUtil.isNullOrEmpty(context.getParameter("filter_startdate"))) {
                    new DateFormatter();
                    input.setStartDate(DateFormatter.parse(context.getParameter("filter_startdate")).format(dateFormat));
                }
                if (!StringUtil.isNullOrEmpty(context.getParameter("filter_enddate"))) {
                    new DateFormatter();
                    input.setEndDate(DateFormatter.parse(context.getParameter("filter_enddate")).format(dateFormat));
                }

                OfxConstants.applyConnectionSettings(context, input);

                // A send failure is held here instead of being thrown at once. This lets the
                // finally block still log, and the output file still be set, before the failure is
                // rethrown.
                FunctionException xce = null;

                String logfile = StringUtil.defaultIfEmpty(context.getParameter("logfile"), "");

                try {
                    if (!StringUtil.isNullOrEmpty(logfile)) {
                        // Logging runs only when logfile is non-empty. The request line goes out
                        // at level 2 before the send. Afterwards, even on failure, the status line
                        // goes out at level 2 and the headers plus raw request and response at
                        // level 3.
                        FileLogger.forFile(logfile).log(2, "[Request] {0} {1}", new String[]{"GET", input.getRequestDescription()});
                    }

                    input.send();
                } catch (Exception ex) {
                    // The message is prefixed with the operation name and keeps the error code
                    // taken from ErrorUtil.
                    xce = new FunctionException("ListInvOpenOrders:" + ErrorUtil.getMessage(ex), ErrorUtil.errorCode(ex));
                }finally{
                    if (!StringUtil.isNullOrEmpty(logfile)) {
                        FileLogger.forFile(logfile).log(2, "[Response] {0}", new String[]{input.field("StatusLine")});
                        FileLogger.forFile(logfile).log(3, "[Request]\r\n[HTTP Headers]\r\n" + input.field("SentHeaders") + "\r\n" + input.field("TransferredRequest"));
                        FileLogger.forFile(logfile).log(3, "[Response]\r\n[HTTP Headers]\r\n" + input.field("StatusLine") + "\r\n" + input.field("TransferredHeaders") + "\r\n" + input.field("TransferredData"));
                    }
                }

                // The output file is set after the send, whether the send failed or succeeded.
                if (!StringUtil.isNullOrEmpty(context.getParameter("ofxwritefile"))) {
                    input.setOutputFile(context.getParameter("ofxwritefile"));
                }

                if (xce != null) {
                    throw xce;
                }
            } else{
                // File mode sets the same DateFormat value as live mode before the content is
                // loaded.
                input.field("DateFormat=MM/dd/yyyy hh:mm:ss a");
                input.setRawContent(context.readFileContent(context.getParameter("ofxreadfile")));
            }

            // Each key pairs an order's position with its date placed. After Collections.sort
            // orders the keys, getRank() supplies the index used to read each order's fields.
            ArrayList<OrderedKey> txKeys = new ArrayList<OrderedKey>();
            for (int i = 0; i < input.getOpenOrderCount(); i++) {
                txKeys.add(new OrderedKey(i, input.getDatePlaced(i)));
            }
            Collections.sort(txKeys);

            // Maps each security id to its position; if two securities share an id, the later
            // position wins because put replaces the earlier entry.
            Hashtable secs = new Hashtable();
            for (int i = 0; i < input.getSecurityCount(); i++) {
                secs.put(input.getSecurityId(i), i);
            }

            int secIndex = 0;
            for (int i = 0; i < input.getOpenOrderCount(); i++) {
                // filter_maxrows is reparsed on each pass and caps the rows after sorting. With a
                // limit of 2, rows for i=0 and i=1 are written and the loop stops at i=2.
                if (!StringUtil.isNullOrEmpty(context.getParameter("filter_maxrows")) && i >= StringUtil.parseInt(context.getParameter("filter_maxrows"))) {
                    break;
                }
                int index = -1;
                // ASC reads the sorted keys from the end and any other value reads them from the
                // start; with three orders, i=0 under ASC uses txKeys.get(2).
                if (context.getParameter("sorttxns").equals("ASC")) {
                    index = txKeys.get(input.getOpenOrderCount() - 1 - i).getRank();
                } else {
                    index = txKeys.get(i).getRank();
                }

                // The statement date and currency code repeat on every row.
                context.setOutput("statementdate", input.getStatementDate());
                context.setOutput("currencycode", input.getCurrencyCode());

                // outputagg must equal exactly TRUE; any other value sets aggregate to an empty
                // string.
                if(context.getParameter("outputagg").equals("TRUE")) {
                    context.setOutput("aggregate", input.getAggregate(index));
                } else {
                    context.setOutput("aggregate","");
                }
                context.setOutput("buytype", input.getBuyType(index));
                context.setOutput("dateplaced", input.getDatePlaced(index));
                context.setOutput("duration", input.getDuration(index));
                context.setOutput("fitid", input.getFitId(index));
                context.setOutput("memo", input.getMemo(index));
                context.setOutput("restriction", input.getRestriction(index));
                context.setOutput("securityid", input.getSecurityRef(index));
                context.setOutput("selltype", input.getSellType(index));
                context.setOutput("subaccttype", input.getSubAccountType(index));
                context.setOutput("typedesc", input.getTypeDescription(index));
                context.setOutput("unitprice", input.getUnitPrice(index));
                context.setOutput("units", input.getUnits(index));

                // An order whose security reference matches no security id gets null here.
                // Unboxing that null throws, which ends the listing through the outer catch.
                secIndex = (Integer) secs.get(input.getSecurityRef(index));

                // Unlike aggregate above, sec_aggregate is left unset, not emptied, when outputagg
                // is not TRUE.
                if(context.getParameter("outputagg").equals("TRUE")) {
                    context.setOutput("sec_aggregate", input.getSecAggregate(secIndex));
                }
                context.setOutput("sec_assetclass", input.getSecAssetClass(secIndex));
                context.setOutput("sec_name", input.getSecName(secIndex));
                context.setOutput("sec_ticker", input.getSecTicker(secIndex));
                context.setOutput("sec_unitprice", input.getSecUnitPrice(secIndex));
                context.setOutput("sec_yield", input.getSecYield(secIndex));
                // Ends the current row; each output set above belongs to it.
                context.nextRow();
            }
        } catch (Exception ex) {
            // Every failure, including the rethrown send error, is wrapped with its message only,
            // so the error code attached after a failed send is dropped.
            throw new ExceptionWrapper(ex.getMessage());
        }
    }
}
