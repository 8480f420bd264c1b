/*
 * Describes an account-information operation and runs it. setParam returns an XML description of
 * the accepted inputs and produced outputs. run fills an OfxRequest either from the caller's
 * parameters and a network send, or from the bytes of a previously saved file. It then orders the
 * returned rows by their open date and writes one committed output row per entry. Failures during
 * the send are held back until logging and the optional response file are done. Every exception
 * leaving run is rewrapped as an ExceptionWrapper that carries only its message.
 */
package QualaRex;

import java.util.ArrayList;
import java.util.Collections;

/**
 * run registers this object as the request's listener, so this class receives the request's record
 * callbacks as well as writing outputs.
 */
public class OfxAccountInfo extends ContentUtil
  implements RecordListener, CompiledScript
{
  // Describes the inputs and outputs of the operation.
  public String setParam() {
    // The description is built by appending fragments in order, so the order of appends is the
    // order in which inputs and outputs appear in the returned XML.
    StringBuffer info = new StringBuffer();
    info.append("<rsb:info desc='Lists account information and available services for account accessible by the user.'>");
    info.append(OfxConstants.ofxNamespace);
    info.append(OfxConstants.fiUrlInput("https://online.americanexpress.com/myca/ofxdl/desktop/desktopDownload.do?request_type=nl_ofxdownload"));
    info.append(OfxConstants.fiOrgNameInput("AMEX"));
    info.append(OfxConstants.fiIdInput("3101"));
    info.append(OfxConstants.appIdInput("QWIN"));
    info.append(OfxConstants.appVersionInput("1400"));
    info.append(OfxConstants.userInput);
    info.append(OfxConstants.passwordInput);
    info.append(OfxConstants.ccNumberInput);
    info.append(OfxConstants.ofxVersionInput);
    info.append(OfxConstants.startEndDateInputs);
    info.append(OfxConstants.sortTxnsInput);
    info.append(OfxConstants.maxRowsInput);
    info.append(OfxConstants.readWriteFileInputs);
    info.append(OfxConstants.logFileInput);
    info.append(OfxConstants.clientUidInput);
    info.append(OfxConstants.outputAggInput);
    // run applies this value only when it parses to more than zero; zero or a negative value
    // leaves the request's own timeout untouched.
    info.append("<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />");
    info.append("<input name='proxy_server'      desc='IP Address or host name of the proxy server used for the request.' source='proxy_server' />" +
            "<input name='proxy_auto'        desc='Whether or not Proxy should be detected from Windows system settings. " +
            "This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' />" +
            "<input name='proxy_port'        desc='Port number of the proxy server.' source='proxy_port' />" +
            "<input name='proxy_user'        desc='User ID used to authenticate with the proxy server.' source='proxy_user' />" +
            "<input name='proxy_password'    desc='Password used to authenticate with the proxy server.' source='proxy_password' />" +
            "<input name='proxy_authscheme'  desc='The proxy server's authentication scheme.'  values='BASIC, DIGEST, PROPRIETARY, NONE, NTLM' def='BASIC' />" +
            "<input name='proxy_authtoken'   desc='The proxy authentication token.' />" +
            "<input name='proxy_ssltype'     desc='The proxy server's SSL type.'  values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/>");
    info.append("<input name='firewall_server'   desc='IP Address or host name of the firewall.' source='firewall_host' />" +
            "<input name='firewall_port'     desc='Port number of the firewall.' source='firewall_port' />" +
            "<input name='firewall_user'     desc='User ID used to authenticate with the firewall.' source='firewall_user' />" +
            "<input name='firewall_password' desc='Password used to authenticate with the firewall.' source='firewall_password' />" +
            "<input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='NONE'/>");
    info.append("<input name=sslcert             desc='The SSL certificate to be accepted from the server. " +
            "Any other certificate will be rejected. This can take the form of a full PEM certificate, " +
            "the path to a file containing the certificate, the public key, the MD5 thunbprint or " +
            "the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>");
    // run reads every value given for this input by index and passes each one unchanged to the
    // request as a raw setting.
    info.append("<input name=internalconfig#     desc='Sets a configuration setting on component.'/>");
    info.append(OfxConstants.currencyCodeOutput);
    info.append(OfxConstants.statementOutputs);
    info.append(OfxConstants.creditCardStatementOutputs);
    info.append("</rsb:info>");
    return info.toString();
  }

  public void run(SchemaAccessor pA) throws FunctionException {
    try {
      OfxRequest request = new OfxRequest();
      int i, j;
      String strDate;
      int timeout;
      // Stored on the instance before any request work starts, so members reached later through
      // the listener see the same accessor.
      this.accessor = pA;
      // The listener must be set before send or loadFromBytes, so that records produced while the
      // response is parsed reach this object.
      request.setListener(this);
      // Setup...
      // If the readFile is set, then we don't need to connect to a site for this
      // data.
      if (StringUtil.isNullOrEmpty(pA.getParam("ofxreadfile"))) {
        request.setFiUrl(pA.getParam("fi_url"));
        request.setFiOrgName(pA.getParam("fi_orgname"));
        request.setFiId(pA.getParam("fi_id"));
        request.setAppId(pA.getParam("appid"));
        request.setAppVersion(pA.getParam("appversion"));
        request.setUser(pA.getParam("user"));
        request.setPassword(pA.getParam("password"));
        request.setCcNumber(pA.getParam("ccnumber"));
        // Dates are exchanged in this format
        strDate ="MM/dd/yyyy hh:mm:ss a";
        request.addSetting("DateFormat=" + strDate);
        if (!StringUtil.isNullOrEmpty(pA.getParam("filter_startdate"))) {
          DateFormatter date = new DateFormatter().parse(pA.getParam("filter_startdate"));
          request.setStartDate(date.format(strDate));
        }
        if (!StringUtil.isNullOrEmpty(pA.getParam("filter_enddate"))) {
          DateFormatter date = new DateFormatter().parse(pA.getParam("filter_enddate"));
          request.setEndDate(date.format(strDate));
        }
        if (!StringUtil.isNullOrEmpty(pA.getParam("logtofile"))) {
          // Compression is switched off whenever traffic is recorded to a file; the two settings
          // are always added together.
          request.addSetting("AllowHTTPCompression=false");
          request.addSetting("RecordToFile=" + pA.getParam("logtofile"));
        }
        if (!StringUtil.isNullOrEmpty(pA.getParam("ClientUID"))) {
          request.addSetting("ClientUID=" + pA.getParam("ClientUID"));
        }
        timeout = BooleanParser.parseInt(pA.getParam("timeout"));
        if (timeout > 0) {
          request.setTimeout(timeout);
        }

        // Setup the proxy
        if (!StringUtil.isNullOrEmpty(pA.getParam("proxy_server")) && !pA.getParam("proxy_auto").equals("true")) {
          request.addSetting("ProxyServer=" + pA.getParam("proxy_server"));
          request.addSetting("ProxyPort=" + pA.getParam("proxy_port"));
          // Auth Scheme
          String strAS = pA.getParam("proxy_authscheme");
          if (!StringUtil.isNullOrEmpty(strAS)) {
            if (strAS.equalsIgnoreCase("basic")) {
              request.addSetting("ProxyAuthScheme=0");
            } else if (strAS.equalsIgnoreCase("digest")) {
              request.addSetting("ProxyAuthScheme=1");
            } else if (strAS.equalsIgnoreCase("proprietary")) {
              request.addSetting("ProxyAuthScheme=2");
            } else if (strAS.equalsIgnoreCase("none")) {
              request.addSetting("ProxyAuthScheme=3");
            } else if (strAS.equalsIgnoreCase("ntlm")) {
              request.addSetting("ProxyAuthScheme=4");
            }
          }
          if (!StringUtil.isNullOrEmpty(pA.getParam("proxy_user"))) {
            request.addSetting("ProxyUser=" + pA.getParam("proxy_user"));
          }
          if (!StringUtil.isNullOrEmpty(pA.getParam("proxy_password"))) {
            request.addSetting("ProxyPassword=" + pA.getParam("proxy_password"));
          }
          String strAT = pA.getParam("proxy_authtoken");
          if (!StringUtil.isNullOrEmpty(strAT)) {
            request.addSetting("ProxyAuthorization=" + strAT);
          }
          // Proxy SSl Type
          String strStyle = pA.getParam("proxy_ssltype");
          // Works like the auth-scheme mapping: "tunnel" gives 3, and any other unlisted value
          // adds nothing.
          if (strStyle.equalsIgnoreCase("auto")) {
            request.addSetting("ProxySSLType=0");
          } else if (strStyle.equalsIgnoreCase("always")) {
            request.addSetting("ProxySSLType=1");
          } else if (strStyle.equalsIgnoreCase("never")) {
            request.addSetting("ProxySSLType=2");
          } else if (strStyle.equalsIgnoreCase("tunnel")) {
            request.addSetting("ProxySSLType=3");
          }
        }

        // Setup the firewall
        // firewall_server - tells us if we are enabling firewall or not.
        String fwServer = pA.getParam("firewall_server");
        // A non-empty firewall server is the only thing that enables the firewall. The reset runs
        // first so that host, port, credentials and type are applied on top of a cleared
        // configuration.
        if (!StringUtil.isNullOrEmpty(fwServer)) {
          request.resetFirewall();
          request.setFirewallHost(fwServer);
          request.setFirewallPort(BooleanParser.parseInt(pA.getParam("firewall_port")));
          String fw = pA.getParam("firewall_user");
          // The password is applied only together with a non-empty user; a password given without
          // a user is ignored.
          if (!StringUtil.isNullOrEmpty(fw)) {
            request.setFirewallUser(fw);
            request.setFirewallPassword(pA.getParam("firewall_password"));
          }
          String strFT = pA.getParam("firewall_type");
          // Names map to type codes 0 to 3; an unlisted name leaves the type as set by the reset.
          if (strFT.equalsIgnoreCase("none")) {
            request.setFirewallType(0);
          } else if (strFT.equalsIgnoreCase("tunnel")) {
            request.setFirewallType(1);
          } else if (strFT.equalsIgnoreCase("socks4")) {
            request.setFirewallType(2);
          } else if (strFT.equalsIgnoreCase("socks5")) {
            request.setFirewallType(3);
          }
        }

        // Add in any configured settings
        if (pA.countParam("internalconfig") > 0) {
          int iCount = pA.getConfig().countValues("internalconfig");
          for (j = 0; j < iCount; j++) {
            request.addSetting(pA.getValue("internalconfig", j));
          }
        }

        // Be sure to log client request and server response
        FunctionException pendingException = null;
        String strLogFile = StringUtil.defaultIfEmpty(pA.getParam("logfile"), "");
        try {
          // The request text is logged before send, so it appears in the log even when the send
          // fails.
          if (!StringUtil.isNullOrEmpty(strLogFile)) {
            FileLogger.forFile(strLogFile).log(2, "[Request] {0} {1}", new String[]{"GET", request.getRequestText()});
          }

          // Get the data
          request.send();
        } catch (Exception e) {
          // The message and stack text of the original exception are captured into the held
          // exception.
          pendingException = new FunctionException("ListCCClosingDetails", ErrorUtil.getMessageText(e), ErrorUtil.getStackText(e));
        } finally {
          // Runs on both success and failure, logging the status line and the full headers and
          // bodies of both directions at level 3.
          if (!StringUtil.isNullOrEmpty(strLogFile)) {
            FileLogger.forFile(strLogFile).log(2, "[Response] {0}", new String[]{request.addSetting("StatusLine")});
            FileLogger.forFile(strLogFile).log(3, "[Request]\r\n[HTTP Headers]\r\n" + request.addSetting("SentHeaders") +
                    "\r\n" + request.addSetting("TransferredRequest"));
            FileLogger.forFile(strLogFile).log(3, "[Response]\r\n[HTTP Headers]\r\n" + request.addSetting("StatusLine") +
                    "\r\n" + request.addSetting("TransferredHeaders") +
                    "\r\n" + request.addSetting("TransferredData"));
          }
        }

        // Write the response to file?
        if (!StringUtil.isNullOrEmpty(pA.getParam("ofxwritefile"))) {
          request.writeOfxFile(pA.getParam("ofxwritefile"));
        }
        if (pendingException != null) {
          throw pendingException;
        }

        // Read the response from file:
      } else {
        // Uses the same date pattern as the network path, so dates read from a saved file are
        // formatted the same way as live ones.
        request.addSetting("DateFormat=MM/dd/yyyy hh:mm:ss a");
        request.loadFromBytes(pA.readFileBytes(pA.getParam("ofxreadfile")));
      }

      // Match the rowIndexes with the intended output rowIndexes,
      // by using a sorted array with rowIndexes:
      ArrayList<OrderedKey> pArrIndexes = new ArrayList<OrderedKey>();
      for (i = 0;i < request.getCount(); i++) {
        pArrIndexes.add(new OrderedKey(i, request.getOpenDate(i)));
      }

      // Sort them to be able to match them with the desired sort order
      Collections.sort(pArrIndexes);
      // Copy the response to output:
      int iResults = 0;
      for (i = 0; i < request.getCount(); i++) {
        // The limit is read and parsed again on each pass; a limit of 0 emits no rows, and a limit
        // of 2 with 5 rows stops after positions 0 and 1.
        if (!StringUtil.isNullOrEmpty(pA.getParam("filter_maxrows"))) {
          if (i >= StringUtil.parseInt(pA.getParam("filter_maxrows"))) {
            break;
          }
        }
        int iRowIndex;
        // "ASC" walks the sorted keys from the end; any other value walks them from the start.
        // With 3 rows and i = 0, "ASC" takes key 2 and other values take key 0.
        if (pA.getParam("sorttxns").equals("ASC")) {
          iRowIndex = pArrIndexes.get((request.getCount() - 1) - i).getRank();
        } else {
          iRowIndex = pArrIndexes.get(i).getRank();
        }
        // The aggregate output is always set, to an empty string unless outputagg is exactly
        // "TRUE", so each committed row has the same set of columns.
        if (pA.getParam("outputagg").equals("TRUE")) {
          pA.setOutput("aggregate", request.getAggregate(iRowIndex));
        } else {
          pA.setOutput("aggregate", "");
        }
        pA.setOutput("balanceopening", request.getOpeningBalance(iRowIndex));
        pA.setOutput("dateopen", request.getOpenDate(iRowIndex));
        pA.setOutput("dateclose", request.getCloseDate(iRowIndex));
        pA.setOutput("datestart", request.getStartDate(iRowIndex));
        pA.setOutput("dateend", request.getEndDate(iRowIndex));
        pA.setOutput("balanceclosing", request.getClosingBalance(iRowIndex));
        pA.setOutput("datedue", request.getDueDate(iRowIndex));
        pA.setOutput("minimumpayment", request.getMinimumPayment(iRowIndex));
        pA.setOutput("creditlimit", request.getCreditLimit(iRowIndex));
        pA.setOutput("totalcredit", request.getTotalCredit(iRowIndex));
        pA.setOutput("totaldebit", request.getTotalDebit(iRowIndex));
        pA.setOutput("totalfees", request.getTotalFees(iRowIndex));
        // Each commit closes one output row, so all of the setOutput calls above must come before
        // it.
        pA.commit();
      }
    } catch (Exception e) {
      // Any failure, including the held send exception, is rewrapped here, and only its message is
      // kept.
      throw new ExceptionWrapper(e.getMessage());
    }
  }
}
