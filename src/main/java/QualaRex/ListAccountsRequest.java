/*
 * Runs an OFX account listing driven by named inputs and outputs. getInfoXml describes the inputs
 * the operation accepts and the outputs it produces. execute either configures an SshClientAdapter
 * from those inputs and queries the server, or loads a saved response from the file named by
 * ofxreadfile. Both paths then write one output row per returned account, capped by
 * filter_maxrows. On the live path a request failure is held until logging and the optional
 * ofxwritefile step are done, and any exception leaving execute is rethrown as a CsvException
 * built from its message.
 */
package QualaRex;

//*********************************************************
/**
 * Lists the accounts and services available to the user from an OFX server,
 * either live or from a previously written response file.
 */
//*********************************************************

public class ListAccountsRequest extends ContentUtil implements Executable, ResponseHandler4
{
  /**
   * Describes the inputs and outputs of this operation; the default financial institution values
   * are passed to the OfxConstants input helpers.
   */
  public String getInfoXml() {
	  // Names in the literal inputs below, such as timeout, proxy_server and firewall_type, must
	  // match the keys execute reads with getInput.
	  StringBuffer b = new StringBuffer();
	    b.append(
	        "<rsb:info desc='Lists account information and available services for account accessible by the user.'>" +
	        OfxConstants.ofxNamespace +
	        OfxConstants.fiUrlInput("https://online.americanexpress.com/myca/ofxdl/desktop/desktopDownload.do?request_type=nl_ofxdownload") +
	        OfxConstants.fiOrgNameInput("AMEX") +
	        OfxConstants.fiIdInput("3101") +
	        OfxConstants.appIdInput("QWIN") +
	        OfxConstants.appVersionInput("1400") +
	        OfxConstants.userInput +
	        OfxConstants.passwordInput +
	        OfxConstants.ofxVersionInput +
	        OfxConstants.maxRowsInput +
            OfxConstants.readWriteFileInputs +
	        OfxConstants.logFileInput +
	        OfxConstants.clientUidInput +
	        OfxConstants.outputAggInput +
	        "<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />" +
	        "<input name='proxy_server'      desc='IP Address or host name of the proxy server used for the request.' source='proxy_server' />" +
	        "<input name='proxy_auto'        desc='Whether or not Proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' />" +
	        "<input name='proxy_port'        desc='Port number of the proxy server.' source='proxy_port' />" +
	        "<input name='proxy_user'        desc='User ID used to authenticate with the proxy server.' source='proxy_user' />" +
	        "<input name='proxy_password'    desc='Password used to authenticate with the proxy server.' source='proxy_password' />" +
	        "<input name='proxy_authscheme'  desc='The proxy server's authentication scheme.'  values='BASIC, DIGEST, PROPRIETARY, NONE, NTLM' def='BASIC' />" +
	        "<input name='proxy_authtoken'   desc='The proxy authentication token.' />" +
	        "<input name='proxy_ssltype'     desc='The proxy server's SSL type.'  values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/>" +
	        "<input name='firewall_server'   desc='IP Address or host name of the firewall.' source='firewall_host' />" +
	        "<input name='firewall_port'     desc='Port number of the firewall.' source='firewall_port' />" +
	        "<input name='firewall_user'     desc='User ID used to authenticate with the firewall.' source='firewall_user' />" +
	        "<input name='firewall_password' desc='Password used to authenticate with the firewall.' source='firewall_password' />" +
	        "<input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='NONE'/>" +
	        "<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>" +
	        "<input name=internalconfig#     desc='Sets a configuration setting on component.'/>" +
	        OfxConstants.accountOutputs +
	        "</rsb:info>"
	    );
	    return b.toString();
  }

  /**
   * The context is stored in accessor and this object is registered as the adapter's event handler
   * before any configuration or request happens.
   */
  public void execute(SchemaAccessor context) throws FunctionException {
	  try {
          //create the OFX client and setup callback
          SshClientAdapter ofx = new SshClientAdapter();
          this.accessor = context;
          ofx.setEventHandler(this);

          //read from file if an input file is provided
          if (StringUtil.isNullOrEmpty(context.getInput("ofxreadfile")))
          {
              //read from live server since an input file is not provided
              ofx.setFiUrl(context.getInput("fi_url"));
              // Institution and credential inputs go to the adapter as given, with no emptiness
              // check.
              ofx.setFiOrganization(context.getInput("fi_orgname"));
              ofx.setFiId(context.getInput("fi_id"));
              ofx.setAppId(context.getInput("appid"));
              ofx.setAppVersion(context.getInput("appversion"));
              ofx.setUser(context.getInput("user"));
              ofx.setPassword(context.getInput("password"));

              // AllowHTTPCompression=false is always set together with RecordToFile, so recording
              // never runs with compression allowed.
              if (!StringUtil.isNullOrEmpty(context.getInput("logtofile")))
              {
                ofx.config("AllowHTTPCompression=false");
                ofx.config("RecordToFile=" + context.getInput("logtofile"));
              }
              if (!StringUtil.isNullOrEmpty(context.getInput("ClientUID")))
                ofx.config("ClientUID=" + context.getInput("ClientUID"));
              // A timeout of 0 or below skips setTimeout and leaves the adapter's own setting; for
              // example the default 60 sets 60 seconds, while 0 makes no call.
              int timeout = BooleanParser.toInt(context.getInput("timeout"));
              if (timeout > 0)
                ofx.setTimeout(timeout);


              // The comparison with "true" is case-sensitive, so only that exact spelling skips
              // the manual proxy settings; when proxy_server is set, a null proxy_auto throws
              // here.
              if (!StringUtil.isNullOrEmpty(context.getInput("proxy_server")) && !context.getInput("proxy_auto").equals("true"))
              {
                ofx.config("ProxyServer="+ context.getInput("proxy_server"));
                // ProxyPort is sent even when proxy_port is empty, giving "ProxyPort=" with
                // nothing after it.
                ofx.config("ProxyPort="+ context.getInput("proxy_port"));
                String authScheme = context.getInput("proxy_authscheme");
                if (!StringUtil.isNullOrEmpty(authScheme))
                {
                  // Scheme names map case-insensitively to codes 0 to 4, e.g. NTLM gives
                  // ProxyAuthScheme=4; an unknown name sets no scheme.
                  if (authScheme.equalsIgnoreCase("basic"))
                    ofx.config("ProxyAuthScheme=0");
                  else if (authScheme.equalsIgnoreCase("digest"))
                    ofx.config("ProxyAuthScheme=1");
                  else if (authScheme.equalsIgnoreCase("proprietary"))
                    ofx.config("ProxyAuthScheme=2");
                  else if (authScheme.equalsIgnoreCase("none"))
                    ofx.config("ProxyAuthScheme=3");
                  else if (authScheme.equalsIgnoreCase("ntlm"))
                    ofx.config("ProxyAuthScheme=4");
                }
                if (!StringUtil.isNullOrEmpty(context.getInput("proxy_user")))
                  ofx.config("ProxyUser="+ context.getInput("proxy_user"));
                if (!StringUtil.isNullOrEmpty(context.getInput("proxy_password")))
                  ofx.config("ProxyPassword="+ context.getInput("proxy_password"));
                String authToken = context.getInput("proxy_authtoken");
                if (!StringUtil.isNullOrEmpty(authToken))
                  ofx.config("ProxyAuthorization="+ authToken);
                String proxySSLType = context.getInput("proxy_ssltype");
                // proxy_ssltype is read without a null or empty check; AUTO, ALWAYS, NEVER and
                // TUNNEL map case-insensitively to 0 to 3, and any other value sets nothing.
                if (proxySSLType.equalsIgnoreCase("auto"))
                  ofx.config("ProxySSLType=0");
                else if (proxySSLType.equalsIgnoreCase("always"))
                  ofx.config("ProxySSLType=1");
                else if (proxySSLType.equalsIgnoreCase("never"))
                  ofx.config("ProxySSLType=2");
                else if (proxySSLType.equalsIgnoreCase("tunnel"))
                  ofx.config("ProxySSLType=3");
              }

              String fwhost = context.getInput("firewall_server");
              if (!StringUtil.isNullOrEmpty(fwhost))
              {
                ofx.resetFirewall();
                ofx.setFirewallHost(fwhost);
                ofx.setFirewallPort(BooleanParser.toInt(context.getInput("firewall_port")));
                String fwuser = context.getInput("firewall_user");
                if (!StringUtil.isNullOrEmpty(fwuser))
                {
                  // The firewall password is set only together with a non-empty firewall_user.
                  ofx.setFirewallUser(fwuser);
                  ofx.setFirewallPassword(context.getInput("firewall_password"));
                }
                String fwType = context.getInput("firewall_type");
                // firewall_type is read without a null check; NONE, TUNNEL, SOCKS4 and SOCKS5 map
                // case-insensitively to proxy type codes 0 to 3.
                if (fwType.equalsIgnoreCase("none"))
                  ofx.setProxyTypeCode(0);
                else if (fwType.equalsIgnoreCase("tunnel"))
                  ofx.setProxyTypeCode(1);
                else if (fwType.equalsIgnoreCase("socks4"))
                  ofx.setProxyTypeCode(2);
                else if (fwType.equalsIgnoreCase("socks5"))
                  ofx.setProxyTypeCode(3);
              }


              // Each indexed internalconfig value is passed to config verbatim and in index order,
              // after all the named settings above.
              if (context.getInputCount("internalconfig") > 0)
              {
                int count = context.getInputs().count("internalconfig");
                for (int i=0; i<count; ++i)
                {
                  String internalConfig = context.getInputAt("internalconfig", i);
                  ofx.config(internalConfig);
                }

              }

              // A request failure is kept in ex so that logging and the optional ofxwritefile step
              // still run before it is thrown.
              FunctionException ex = null;
              // A missing or empty logfile input turns off all request and response logging below.
              String logFilepath = StringUtil.defaultIfEmpty(context.getInput("logfile"), "");
              try
              {
                // This unbraced if guards only the request log call; listAccounts runs whether or
                // not logging is on.
                if (!StringUtil.isNullOrEmpty(logFilepath))
                FileLogger.forFile(logFilepath).logFormatted(2, "[Request] {0} {1}",
                    new String[] {
                          "GET", ofx.getFiUrl()
                        });

                //send the request and retrieve details of the request
                ofx.listAccounts();
              }
              catch (Exception cause)
              {
                // Message and details are taken from the cause here, but the later CsvException is
                // built from the message alone.
                ex = new FunctionException("ListAccounts", ErrorUtil.message(cause), ErrorUtil.details(cause));
              }
              finally
              {
                // Runs in finally, so the status line, sent headers, request and response are
                // logged even when listAccounts failed; the summary lines pass 2 and the full
                // dumps pass 3 as the level.
                if (!StringUtil.isNullOrEmpty(logFilepath))
                {
                  FileLogger.forFile(logFilepath).logFormatted(2, "[Response] {0}",
                      new String[] {
                            ofx.config("StatusLine")
                          });
                  FileLogger.forFile(logFilepath).log(3, "[Request]\r\n[HTTP Headers]\r\n" + ofx.config("SentHeaders") + "\r\n"
                      + ofx.config("TransferredRequest"));
                  FileLogger.forFile(logFilepath).log(3, "[Response]\r\n[HTTP Headers]\r\n" + ofx.config("StatusLine") + "\r\n"
                      + ofx.config("TransferredHeaders") + "\r\n" + ofx.config("TransferredData"));
                }
              }

              //write to file if an output file is required
              if (!StringUtil.isNullOrEmpty(context.getInput("ofxwritefile")))
                ofx.writeToFile(context.getInput("ofxwritefile"));

              // The failure is thrown only after writeToFile has been attempted, so a failed
              // request still reaches the write-file step.
              if (ex != null)
                throw ex;

          } else
          {
            // The saved response is read through the context and loaded, bypassing every
            // connection, proxy, firewall and logging setting.
            ofx.loadResponse(context.readFile(context.getInput("ofxreadfile")));
          }
          //pass the response from the server to the output parameters.
    for (int i=0; i<ofx.getAccountCount()
         && (StringUtil.isNullOrEmpty(context.getInput("filter_maxrows"))
    || i < StringUtil.parseInt(context.getInput("filter_maxrows"))); ++i) {
      // The loop condition re-reads filter_maxrows on each pass; empty means no cap, otherwise
      // rows stop at the parsed number, e.g. 2 with five accounts writes rows 0 and 1.
      context.setOutput("accounttype", ofx.getAccountType(i));
      // outputagg must be non-null and exactly TRUE; any other value writes an empty aggregate, so
      // the aggregate output is set on every row.
      if (context.getInput("outputagg").equals("TRUE")) {
          context.setOutput("aggregate", ofx.getAggregate(i));
      } else { 
          context.setOutput("aggregate", "");
      }
      context.setOutput("bankid", ofx.getBankId(i));
      context.setOutput("branchid", ofx.getBranchId(i));
      // Boolean account fields are written as the strings true or false.
      context.setOutput("checking", ofx.isChecking(i) ? "true" : "false");
      context.setOutput("description", ofx.getDescription(i));
      context.setOutput("id", ofx.getAccountId(i));
      context.setOutput("istransferdest", ofx.isTransferDestination(i) ? "true" : "false");
      context.setOutput("istransfersrc", ofx.isTransferSource(i) ? "true" : "false");
      context.setOutput("key", ofx.getAccountKey(i));
      context.setOutput("phone", ofx.getPhone(i));
      context.setOutput("servicetype", ofx.getServiceType(i));
      context.setOutput("status", ofx.getStatus(i));
      context.setOutput("supportdownload", ofx.supportsDownload(i) ? "true" : "false");
      context.setOutput("usproducttype", ofx.getUsProductType(i));
      context.writeRow();
    }
  }
  catch (Exception ex)
  {
      // Every failure, including the FunctionException thrown above, leaves as a CsvException
      // built from its message alone.
      throw new CsvException(ex.getMessage());
  }
}

}
