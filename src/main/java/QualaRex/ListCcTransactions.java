/*
 * Script operation that fetches a credit card statement over OFX, or reads one from a saved file,
 * and pushes one output row per transaction. getInfo describes the inputs and outputs. execute
 * copies the inputs into an OfxRequest, applies date, proxy, firewall and logging settings, sends
 * the request and may save the response. It then orders the transactions by posted date and writes
 * the balances and transaction fields for each row. Any failure reaches the caller wrapped with
 * only its message.
 */
package QualaRex;

public class ListCcTransactions extends ContentUtil implements RecordListener, CompiledScript {
    
    /**
     * Builds the description markup from shared OFX fragments, with fixed defaults for the
     * endpoint, institution identifiers and application settings; the markup is returned as built
     * and is not checked.
     */
    public String getInfo() {
        StringBuffer sb = new StringBuffer();
        sb.append("<rsb:info desc='Lists account information and available services for account accessible by the user.'>");
        sb.append(OfxConstants.ofxNamespace);
        sb.append(OfxConstants.fiUrlInput("https://online.americanexpress.com/myca/ofxdl/desktop/desktopDownload.do?request_type=nl_ofxdownload"));
        sb.append(OfxConstants.fiOrgNameInput("AMEX"));
        sb.append(OfxConstants.fiIdInput("3101"));
        sb.append(OfxConstants.appIdInput("QWIN"));
        sb.append(OfxConstants.appVersionInput("1400"));
        sb.append(OfxConstants.userInput);
        sb.append(OfxConstants.passwordInput);
        sb.append(OfxConstants.ccNumberInput);
        sb.append(OfxConstants.ofxVersionInput);
        sb.append(OfxConstants.startEndDateInputs);
        sb.append(OfxConstants.sortTxnsInput);
        sb.append(OfxConstants.maxRowsInput);
        sb.append(OfxConstants.readWriteFileInputs);
        sb.append(OfxConstants.logFileInput);
        sb.append(OfxConstants.clientUidInput);
        sb.append(OfxConstants.outputAggInput);
        // The timeout default of 60 reaches execute as text, and only a positive parsed value is
        // passed to the request.
        sb.append("<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />");
        sb.append("<input name='proxy_server'      desc='IP Address or host name of the proxy server used for the request.' source='proxy_server' />" +
                "<input name='proxy_auto'        desc='Whether or not Proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' />" +
                "<input name='proxy_port'        desc='Port number of the proxy server.' source='proxy_port' />" +
                "<input name='proxy_user'        desc='User ID used to authenticate with the proxy server.' source='proxy_user' />" +
                "<input name='proxy_password'    desc='Password used to authenticate with the proxy server.' source='proxy_password' />" +
                "<input name='proxy_authscheme'  desc='The proxy server\'s authentication scheme.'  values='BASIC, DIGEST, PROPRIETARY, NONE, NTLM' def='BASIC' />" +
                "<input name='proxy_authtoken'   desc='The proxy authentication token.' />" +
                "<input name='proxy_ssltype'     desc='The proxy server\'s SSL type.'  values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/>");
        sb.append("<input name='firewall_server'   desc='IP Address or host name of the firewall.' source='firewall_host' />" +
                "<input name='firewall_port'     desc='Port number of the firewall.' source='firewall_port' />" +
                "<input name='firewall_user'     desc='User ID used to authenticate with the firewall.' source='firewall_user' />" +
                "<input name='firewall_password' desc='Password used to authenticate with the firewall.' source='firewall_password' />" +
                "<input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='NONE'/>");
        sb.append("<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>");
        sb.append("<input name=internalconfig#     desc='Sets a configuration setting on component.'/>");
        sb.append(OfxConstants.availBalanceOutput);
        sb.append(OfxConstants.availBalanceDateOutput);
        sb.append(OfxConstants.ledgerBalanceOutput);
        sb.append(OfxConstants.ledgerBalanceDateOutput);
        sb.append(OfxConstants.currencyCodeOutput);
        sb.append(OfxConstants.transactionOutputs);
        sb.append("</rsb:info>");
        return(sb.toString());
    }

    public void execute(SchemaAccessor context) throws FunctionException {
        // Holds a request failure so that the logging in the finally block and the optional file
        // write still run before it is thrown.
        FunctionException exception = null;
        try {
            OfxRequest ofx = new OfxRequest();
            this.accessor = context;
            ofx.setListener(this);

            // With no ofxreadfile, a live request is configured and sent; otherwise the saved
            // response is parsed and no network setting is applied.
            if (StringUtil.isNullOrEmpty(context.getValue("ofxreadfile"))) {
                ofx.setFiUrl(context.getValue("fi_url"));
                ofx.setFiOrgName(context.getValue("fi_orgname"));
                ofx.setFiId(context.getValue("fi_id"));
                ofx.setAppId(context.getValue("appid"));
                ofx.setAppVersion(context.getValue("appversion"));
                ofx.setUser(context.getValue("user"));
                ofx.setPassword(context.getValue("password"));
                ofx.setCcNumber(context.getValue("ccnumber"));

                // The same pattern is given to the request as its DateFormat and is used to format
                // the filter dates, so both use one format.
                String dateFormat = "MM/dd/yyyy hh:mm:ss a";

                ofx.config("DateFormat=" + dateFormat);

                if (!StringUtil.isNullOrEmpty(context.getValue("filter_startdate"))) {
                    new DateFormatter();
                    DateFormatter dt = DateFormatter.parse(context.getValue("filter_startdate"));
                    ofx.setStartDate(dt.format(dateFormat));
                }

                if (!StringUtil.isNullOrEmpty(context.getValue("filter_enddate"))) {
                    new DateFormatter();
                    DateFormatter dt = DateFormatter.parse(context.getValue("filter_enddate"));
                    ofx.setEndDate(dt.format(dateFormat));
                }

                if (StringUtil.isNullOrEmpty(context.getValue("logtofile")) == false) {
                    ofx.config("AllowHTTPCompression=false");
                    ofx.config("RecordToFile=" + context.getValue("logtofile"));
                }

                if (StringUtil.isNullOrEmpty(context.getValue("ClientUID")) == false) {
                    ofx.config("ClientUID=" + context.getValue("ClientUID"));
                }

                // Only a positive timeout is applied; 0, which the description calls no timeout,
                // leaves the request's own setting in place.
                int timeout = BooleanParser.parseInt(context.getValue("timeout"));
                if (timeout > 0) {
                    ofx.setTimeout(timeout);
                }

                // Manual proxy settings apply only when proxy_server is given and proxy_auto is
                // not exactly the lowercase string "true".
                if (StringUtil.isNullOrEmpty(context.getValue("proxy_server")) == false &&
                        !context.getValue("proxy_auto").equals("true")) {
                    ofx.config("ProxyServer=" + context.getValue("proxy_server"));
                    ofx.config("ProxyPort=" + context.getValue("proxy_port"));
                    String proxyAuthScheme = context.getValue("proxy_authscheme");

                    // Scheme names are matched without regard to case and mapped to codes 0 to 4
                    // in the order basic, digest, proprietary, none, ntlm; an unknown name sets
                    // nothing.
                    if (!StringUtil.isNullOrEmpty(proxyAuthScheme)) {
                        if (proxyAuthScheme.equalsIgnoreCase("basic")) {
                            ofx.config("ProxyAuthScheme=0");
                        }
                        else if (proxyAuthScheme.equalsIgnoreCase("digest")) {
                            ofx.config("ProxyAuthScheme=1");
                        }
                        else if (proxyAuthScheme.equalsIgnoreCase("proprietary")) {
                            ofx.config("ProxyAuthScheme=2");
                        }
                        else if (proxyAuthScheme.equalsIgnoreCase("none")) {
                            ofx.config("ProxyAuthScheme=3");
                        }
                        else if (proxyAuthScheme.equalsIgnoreCase("ntlm")) {
                            ofx.config("ProxyAuthScheme=4");
                        }
                    }

                    // User, password and authorization token are each passed on only when they are
                    // non-empty.
                    if (StringUtil.isNullOrEmpty(context.getValue("proxy_user")) == false) {
                        ofx.config("ProxyUser=" + context.getValue("proxy_user"));
                    }

                    if (StringUtil.isNullOrEmpty(context.getValue("proxy_password")) == false) {
                        ofx.config("ProxyPassword=" + context.getValue("proxy_password"));
                    }

                    String proxyAuthToken = context.getValue("proxy_authtoken");

                    if (!StringUtil.isNullOrEmpty(proxyAuthToken)) {
                        ofx.config("ProxyAuthorization=" + proxyAuthToken);
                    }

                    // proxy_ssltype is used without a null check, so this branch expects the input
                    // to have a value. auto, always, never and tunnel map to 0 to 3, and other
                    // values set nothing.
                    String proxySslType = context.getValue("proxy_ssltype");

                    if (proxySslType.equalsIgnoreCase("auto")) {
                        ofx.config("ProxySSLType=0");
                    }
                    else if (proxySslType.equalsIgnoreCase("always")) {
                        ofx.config("ProxySSLType=1");
                    }
                    else if (proxySslType.equalsIgnoreCase("never")) {
                        ofx.config("ProxySSLType=2");
                    }
                    else if (proxySslType.equalsIgnoreCase("tunnel")) {
                        ofx.config("ProxySSLType=3");
                    }
                }

                // A firewall is set up only when firewall_server is non-empty, and resetFirewall
                // is called before the host, port, credentials and type are set.
                String firewallServer = context.getValue("firewall_server");
                if (!StringUtil.isNullOrEmpty(firewallServer)) {
                    ofx.resetFirewall();
                    ofx.setFirewallHost(firewallServer);
                    ofx.setFirewallPort(BooleanParser.parseInt(context.getValue("firewall_port")));

                    String firewallUser = context.getValue("firewall_user");

                    // The password is applied only together with a non-empty user.
                    if (!StringUtil.isNullOrEmpty(firewallUser)) {
                        ofx.setFirewallUser(firewallUser);
                        ofx.setFirewallPassword(context.getValue("firewall_password"));
                    }

                    // firewall_type is likewise read without a null check; none, tunnel, socks4
                    // and socks5 map to 0 to 3, and other values leave the type unset.
                    String firewallType = context.getValue("firewall_type");

                    if (firewallType.equalsIgnoreCase("none")) {
                        ofx.setFirewallType(0);
                    }
                    else if (firewallType.equalsIgnoreCase("tunnel")) {
                        ofx.setFirewallType(1);
                    }
                    else if (firewallType.equalsIgnoreCase("socks4")) {
                        ofx.setFirewallType(2);
                    }
                    else if (firewallType.equalsIgnoreCase("socks5")) {
                        ofx.setFirewallType(3);
                    }
                }

                // Each internalconfig value is passed to config in index order. getValueCount only
                // gates the loop, and the count comes from the inputs collection.
                if (context.getValueCount("internalconfig") > 0) {
                    int iCount = context.getInputs().countOf("internalconfig");
                    for (int i = 0; i < iCount; i++) {
                        ofx.config(context.getIndexedValue("internalconfig",i));
                    }
                }

                String logFile = StringUtil.defaultIfEmpty(context.getValue("logfile"),"");

                // Logging brackets the request: the request line is written before sending, and
                // the status, headers and bodies are written in finally, so they appear even when
                // the request fails.
                try {

                    if (!StringUtil.isNullOrEmpty(logFile)) {
                        FileLogger.forFile(logFile).logFormatted(2, "[Request] {0} {1}", new String[]{"GET",ofx.getRequestUrl()});
                    }

                    ofx.requestStatement();
                }
                catch (Exception e) {
                    // The failure keeps its code and gains an operation prefix, but it is only
                    // thrown after the response file step below.
                    exception = new FunctionException("ListCCTransactions:" + ErrorUtil.messageOf(e), ErrorUtil.codeOf(e));
                }
                finally {

                    if (!StringUtil.isNullOrEmpty(logFile)) {
                        FileLogger.forFile(logFile).logFormatted(2, "[Response] {0}", new String[]{ofx.config("StatusLine")});
                        FileLogger.forFile(logFile).log(3, "[Request]\r\n" + "[HTTP Headers]\r\n" + ofx.config("SentHeaders") + "\r\n" + ofx.config("TransferredRequest"));
                        FileLogger.forFile(logFile).log(3, "[Response]\r\n" + "[HTTP Headers]\r\n" + ofx.config("StatusLine") + "\r\n" + ofx.config("TransferredHeaders") + "\r\n" + ofx.config("TransferredData"));
                    }
                }

                // The response file write is attempted before any stored failure is rethrown, so
                // it happens even after a failed request.
                if (!StringUtil.isNullOrEmpty(context.getValue("ofxwritefile"))) {
                    ofx.writeOfxFile(context.getValue("ofxwritefile"));
                }

                if (exception != null)
                    throw exception;
            }
            else {
                // Uses the same date pattern as a live request, written out inline.
                ofx.config("DateFormat=MM/dd/yyyy hh:mm:ss a");
                ofx.readOfxResponse(context.readFile(context.getValue("ofxreadfile")));
            }

            // Each transaction index is paired with its posted date, and the list is sorted by
            // OrderedKey's natural ordering.
            java.util.List lstRows = new java.util.ArrayList();

            for (int i=0;i<ofx.getTransactionCount();i++) {
                lstRows.add(new OrderedKey(i, ofx.getTxnDatePosted(i)));
            }

            java.util.Collections.sort(lstRows);

            int currentRow = 0;
            for (int i=0;i<ofx.getTransactionCount();i++) {

                // filter_maxrows caps the number of rows pushed and is read and parsed again on
                // each pass.
                if (!StringUtil.isNullOrEmpty(context.getValue("filter_maxrows")))
                    if (i >= StringUtil.parseInt(context.getValue("filter_maxrows")))
                        break;

                int index;
                // For exactly "ASC" the sorted list is walked from its end, and otherwise from its
                // start. For example, with 3 transactions, i = 0 picks list entry 2 under ASC and
                // entry 0 otherwise.
                if (context.getValue("sorttxns").equals("ASC")) {
                    index = ((OrderedKey)lstRows.get(ofx.getTransactionCount() - 1 - i)).getRank();
                }
                else {
                    index = ((OrderedKey)lstRows.get(i)).getRank();
                }

                // Balances belong to the account, so the same values are set on every row.
                context.setOutput("availbalance", ofx.getAvailBalance());
                context.setOutput("availbalancedate", ofx.getAvailBalanceDate());
                context.setOutput("ledgerbalance", ofx.getLedgerBalance());
                context.setOutput("ledgerbalancedate", ofx.getLedgerBalanceDate());
                context.setOutput("currencycode", ofx.getCurrencyCode());

                // The raw aggregate is output only when outputagg is exactly "TRUE"; otherwise the
                // field is set to an empty string.
                if (context.getValue("outputagg").equals("TRUE"))
                    context.setOutput("aggregate", ofx.getTxnAggregate(index));
                else
                    context.setOutput("aggregate", "");

                context.setOutput("amount", ofx.getTxnAmount(index));
                context.setOutput("date", ofx.getTxnDate(index));
                context.setOutput("dateposted", ofx.getTxnDatePosted(index));
                context.setOutput("escrow", ofx.getTxnEscrow(index));
                context.setOutput("fitid", ofx.getTxnFitId(index));
                context.setOutput("interest", ofx.getTxnInterest(index));
                context.setOutput("memo", ofx.getTxnMemo(index));
                context.setOutput("payeename", ofx.getTxnPayeeName(index));
                context.setOutput("principal", ofx.getTxnPrincipal(index));
                context.setOutput("txntypedesc", ofx.getTxnTypeDesc(index));

                // One pushRow per pass, so the row count equals the transaction count, capped by
                // filter_maxrows.
                context.pushRow();
            }
        }
        catch (Exception e) {
            // Every exception is caught here, including the FunctionException built above, and
            // only its message is carried into the ExceptionWrapper.
            throw new ExceptionWrapper(e.getMessage());
        }
    }
}
