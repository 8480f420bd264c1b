/*
 * Produces one output row per record that a SecureTransferSettings object yields, with opening
 * balance, open, close, start, end and due dates, minimum payment and interest fields. describe
 * returns the input and output markup. execute either configures the settings from the inputs
 * (bank and login values, loan type, date filters, logging, proxy, firewall, raw config lines) and
 * connects, or parses an OFX file named by ofxreadfile. In both branches the records are then read
 * back by index, ordered through OrderedKey by open date, capped by filter_maxrows and emitted
 * with setOutput and pushOutput.
 */
package QualaRex;

import java.util.ArrayList;
import java.util.Collections;

public class ListLoanClosingDetails extends ContentUtil implements CompiledScript, TransferListener
{
    /**
     * Assembles the descriptor from shared OfxConstants fragments plus inline timeout, proxy,
     * firewall, sslcert and internalconfig inputs, passing QWIN and 1400 to the appid and
     * appversion input builders.
     */
    public String describe() {

		StringBuffer desc = new StringBuffer();

		desc.append("<rsb:info desc='Gets transactions of a bank account during a period of time.'>");
	  
		desc.append(OfxConstants.ofxNamespace);
		desc.append(OfxConstants.fiUrlInput(""));
		desc.append(OfxConstants.fiOrgNameInput(""));
		desc.append(OfxConstants.fiIdInput(""));
		desc.append(OfxConstants.appIdInput("QWIN"));
		desc.append(OfxConstants.appVersionInput("1400"));
		desc.append(OfxConstants.userInput);
		desc.append(OfxConstants.passwordInput);
		desc.append(OfxConstants.loanTypeInput);
		desc.append(OfxConstants.accountIdInput(""));
		desc.append(OfxConstants.ofxVersionInput);
		desc.append(OfxConstants.startEndDateInputs);
		desc.append(OfxConstants.sortTxnsInput);
		desc.append(OfxConstants.maxRowsInput);
		desc.append(OfxConstants.readWriteFileInputs);
		desc.append(OfxConstants.logFileInput);
		desc.append(OfxConstants.clientUidInput);
		desc.append("<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />");
		desc.append("<input name='proxy_server'      desc='IP Address or host name of the proxy server used for the request.' source='proxy_server' />" + "<input name='proxy_auto'        desc='Whether or not Proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' />" + "<input name='proxy_port'        desc='Port number of the proxy server.' source='proxy_port' />" + "<input name='proxy_user'        desc='User ID used to authenticate with the proxy server.' source='proxy_user' />" + "<input name='proxy_password'    desc='Password used to authenticate with the proxy server.' source='proxy_password' />" + "<input name='proxy_authscheme'  desc='The proxy server's authentication scheme.'  values='BASIC, DIGEST, PROPRIETARY, NONE, NTLM' def='BASIC' />" + "<input name='proxy_authtoken'   desc='The proxy authentication token.' />" + "<input name='proxy_ssltype'     desc='The proxy server's SSL type.'  values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/>");
		desc.append("<input name='firewall_server'   desc='IP Address or host name of the firewall.' source='firewall_host' />" + "<input name='firewall_port'     desc='Port number of the firewall.' source='firewall_port' />" + "<input name='firewall_user'     desc='User ID used to authenticate with the firewall.' source='firewall_user' />" + "<input name='firewall_password' desc='Password used to authenticate with the firewall.' source='firewall_password' />" + "<input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='NONE'/>");
		desc.append("<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>");
		desc.append("<input name=internalconfig#     desc='Sets a configuration setting on component.'/>");

		desc.append(OfxConstants.currencyCodeOutput);
		desc.append(OfxConstants.statementOutputs);
		desc.append(OfxConstants.loanOutputs);
		desc.append("</rsb:info>");
    
		return desc.toString();
    }

    /**
     * Any exception, including the FunctionException built for a failed connect, leaves as an
     * ExceptionWrapper carrying only the message text.
     */
    public void execute(SchemaAccessor schemaAccessor) throws FunctionException {
		try {

	    	/* Create instance of the component. */
	    	SecureTransferSettings transferSettings = new SecureTransferSettings();
	    	// Kept on the field inherited from the superclass before any other work.
	    	this.accessor = schemaAccessor;

	    	// Registers this instance as the settings object's TransferListener before any connect
	    	// or parse.
	    	transferSettings.setListener(this);
	    
	    	// A non-empty ofxreadfile skips the network and parses that file instead; otherwise
	    	// the inputs below configure a live request.
	    	if (StringUtil.isNullOrEmpty(schemaAccessor.getInput("ofxreadfile")))
	    	{
		    
				/* ........................... */
				/* Assign the request settings */
				/* ........................... */
				transferSettings.setKeyStoreAlias(schemaAccessor.getInput("fi_url"));
				// These setters receive the bank, application, login and account inputs in the
				// order shown; the fi_url value stored just above is what the request log later
				// prints after GET.
				transferSettings.setCertStorePassword(schemaAccessor.getInput("fi_orgname"));
				transferSettings.setCertStore(schemaAccessor.getInput("fi_id"));
				transferSettings.setOutputPath(schemaAccessor.getInput("appid"));
				transferSettings.setTargetHost(schemaAccessor.getInput("appversion"));
				transferSettings.setRequestTag(schemaAccessor.getInput("user"));
				transferSettings.setTargetPath(schemaAccessor.getInput("password"));
				transferSettings.setHostName(schemaAccessor.getInput("accountid"));

				// Loan Type Settings
				String loanType = schemaAccessor.getInput("loantype");
				// loantype must be non-null here; matching is case-sensitive, unlike the proxy and
				// firewall choices below, and a value outside the nine listed names leaves the
				// loan type unset.
				if (loanType.equals("AUTO"))
					transferSettings.setLoanType(OfxConstants.levelZero);
				else if(loanType.equals("CONSUMER"))
					transferSettings.setLoanType(OfxConstants.levelOne);
				else if(loanType.equals("MORTGAGE"))
					transferSettings.setLoanType(OfxConstants.levelTwo);
				else if(loanType.equals("COMMERCIAL"))
					transferSettings.setLoanType(OfxConstants.levelThree);
				else if(loanType.equals("STUDENT"))
					transferSettings.setLoanType(OfxConstants.levelFour);
				else if(loanType.equals("MILITARY"))
					transferSettings.setLoanType(OfxConstants.levelFive);
				else if(loanType.equals("SMALL BUSINESS"))
					transferSettings.setLoanType(OfxConstants.levelSix);
				else if(loanType.equals("CONSTRUCTION"))
					transferSettings.setLoanType(OfxConstants.levelSeven);
				else if(loanType.equals("HOME EQUITY"))
					transferSettings.setLoanType(OfxConstants.levelEight);

				String datefmt = "MM/dd/yyyy hh:mm:ss a";
				// The same pattern is sent as DateFormat and used to format both filter dates, so
				// the dates passed below match the format the component was given.
				transferSettings.config("DateFormat=" + datefmt);
				if (!StringUtil.isNullOrEmpty(schemaAccessor.getInput("filter_startdate")))
				{
					new DateFormatter();
					// The start date is parsed by DateFormatter and formatted with datefmt before
					// going to setDebugLevel; the end date below goes to setSslCipher the same
					// way.
					transferSettings.setDebugLevel(DateFormatter.parse(schemaAccessor.getInput("filter_startdate")).format(datefmt));
				}
				if (!StringUtil.isNullOrEmpty(schemaAccessor.getInput("filter_enddate")))
				{
					new DateFormatter();
					transferSettings.setSslCipher(DateFormatter.parse(schemaAccessor.getInput("filter_enddate")).format(datefmt));
				}
            

				/* ...................... */
				/* Assign the log filename */
				/* ...................... */
				if (!StringUtil.isNullOrEmpty(schemaAccessor.getInput("logtofile")))
				{
					// HTTP compression is switched off whenever logtofile is set, before
					// RecordToFile names the file.
					transferSettings.config("AllowHTTPCompression=false");
					transferSettings.config("RecordToFile=" + schemaAccessor.getInput("logtofile"));
				}

				/* ....................... */
				/* Assign the ClientUID */
				/* ....................... */
				if (!StringUtil.isNullOrEmpty(schemaAccessor.getInput("ClientUID")))
				{
					transferSettings.config("ClientUID=" + schemaAccessor.getInput("ClientUID"));
				}

				// A timeout of zero or less never calls setTimeout, so the component keeps
				// whatever timeout it already has.
				int timeout = BooleanParser.toInt(schemaAccessor.getInput("timeout"));
				if (timeout > 0)
					transferSettings.setTimeout(timeout);

				// Proxy Settings
				if (!StringUtil.isNullOrEmpty(schemaAccessor.getInput("proxy_server")) && !schemaAccessor.getInput("proxy_auto").equals("true"))
				{
					// This block runs only when proxy_server is set and proxy_auto is not the
					// exact lowercase string true; proxy_auto must be non-null for the test.
					transferSettings.config("ProxyServer=" + schemaAccessor.getInput("proxy_server"));
					transferSettings.config("ProxyPort=" + schemaAccessor.getInput("proxy_port"));

					String proxy_auth_scheme = schemaAccessor.getInput("proxy_authscheme");
					// Scheme names map case-insensitively to codes 0 to 4 in the listed order,
					// e.g. NTLM sends ProxyAuthScheme=4; an empty or unknown value sends no
					// setting.
					if (!StringUtil.isNullOrEmpty(proxy_auth_scheme))
						if (proxy_auth_scheme.equalsIgnoreCase("basic"))
							transferSettings.config("ProxyAuthScheme=0");
						else if (proxy_auth_scheme.equalsIgnoreCase("digest"))
							transferSettings.config("ProxyAuthScheme=1");
						else if (proxy_auth_scheme.equalsIgnoreCase("proprietary"))
							transferSettings.config("ProxyAuthScheme=2");
						else if (proxy_auth_scheme.equalsIgnoreCase("none"))
							transferSettings.config("ProxyAuthScheme=3");
						else if (proxy_auth_scheme.equalsIgnoreCase("ntlm"))
							transferSettings.config("ProxyAuthScheme=4");

					if (!StringUtil.isNullOrEmpty(schemaAccessor.getInput("proxy_user")))
						transferSettings.config("ProxyUser=" + schemaAccessor.getInput("proxy_user"));
					if (!StringUtil.isNullOrEmpty(schemaAccessor.getInput("proxy_password")))
						transferSettings.config("ProxyPassword=" + schemaAccessor.getInput("proxy_password"));
		    
					String proxy_authtoken = schemaAccessor.getInput("proxy_authtoken");
					if (!StringUtil.isNullOrEmpty(proxy_authtoken))
						transferSettings.config("ProxyAuthorization=" + proxy_authtoken);
		    
					String proxy_ssltype = schemaAccessor.getInput("proxy_ssltype");
					// proxy_ssltype must be non-null; auto, always, never and tunnel map
					// case-insensitively to 0 to 3, and any other value sends no setting.
					if (proxy_ssltype.equalsIgnoreCase("auto"))
						transferSettings.config("ProxySSLType=0");
					else if (proxy_ssltype.equalsIgnoreCase("always"))
						transferSettings.config("ProxySSLType=1");
					else if (proxy_ssltype.equalsIgnoreCase("never"))
						transferSettings.config("ProxySSLType=2");
					else if (proxy_ssltype.equalsIgnoreCase("tunnel"))
						transferSettings.config("ProxySSLType=3");
				}

				// Firewall Settings
				String firewall_host = schemaAccessor.getInput("firewall_server");
				if (!StringUtil.isNullOrEmpty(firewall_host))
				{
					// A non-empty firewall host first triggers resetCertificate, then the host,
					// port, optional credentials and type are set.
					transferSettings.resetCertificate();
					transferSettings.setFirewallHost(firewall_host);
					transferSettings.setFirewallPort(BooleanParser.toInt(schemaAccessor.getInput("firewall_port")));
		    
		    
					String firewall_user = schemaAccessor.getInput("firewall_user");
					if (!StringUtil.isNullOrEmpty(firewall_user))
					{
						// The firewall password is set only together with a non-empty user.
						transferSettings.setFirewallUser(firewall_user);
						transferSettings.setFirewallPassword(schemaAccessor.getInput("firewall_password"));
					}
		    
					String firewall_type = schemaAccessor.getInput("firewall_type");
					// firewall_type must be non-null; none, tunnel, socks4 and socks5 map
					// case-insensitively to 0 to 3, and other values leave the type unset.
					if (firewall_type.equalsIgnoreCase("none"))
						transferSettings.setFirewallType(0);
					else if (firewall_type.equalsIgnoreCase("tunnel"))
						transferSettings.setFirewallType(1);
					else if (firewall_type.equalsIgnoreCase("socks4"))
						transferSettings.setFirewallType(2);
					else if (firewall_type.equalsIgnoreCase("socks5"))
						transferSettings.setFirewallType(3);
				}
             
				/* .................................. */
				/* Assign arbitrary configuration settings specified in internalconfig */
				/* .................................. */
				if (schemaAccessor.getInputCount("internalconfig") > 0)
				{
					// Each internalconfig value is passed to config as given, in index order,
					// after all the settings above.
					int internalconfigcount = schemaAccessor.getInputs().count("internalconfig");
					for (int inti = 0; inti < internalconfigcount; inti++)
					{
						transferSettings.config(schemaAccessor.getInputAt("internalconfig", inti));
					}
				}

				// Send the data and get a response
				FunctionException fe = null;
				// Connect errors are held in fe instead of propagating, so the finally block still
				// logs and an ofxwritefile is still written before the error is rethrown.
				String lgFile = StringUtil.defaultIfEmpty(schemaAccessor.getInput("logfile"), "");
				try {
					if (!StringUtil.isNullOrEmpty(lgFile)) {
						FileLogger.forFile(lgFile).logFormatted(2, "[Request] {0} {1}", new String[] {
							"GET",
							transferSettings.getKeyStoreAlias()
						});
					}
					transferSettings.connect();
				} catch (Exception exp) {
					fe = new FunctionException("ListLoanClosingDetails:" + ExceptionText.messageOf(exp), ExceptionText.codeOf(exp));
				} finally {
					if (!StringUtil.isNullOrEmpty(lgFile)) {
						// Level-2 entries carry the request line and the status line; the level-3
						// entries below dump the sent headers and request body, then the status
						// line, received headers and data.
						FileLogger.forFile(lgFile).logFormatted(2, "[Response] {0}", new String[] {
							transferSettings.config("StatusLine")
						});

						FileLogger.forFile(lgFile).log(3,
								"[Request]\r\n[HTTP Headers]\r\n" + transferSettings.config("SentHeaders") + "\r\n"
										+ transferSettings.config("TransferredRequest"));
						FileLogger.forFile(lgFile).log(3,
								"[Response]\r\n[HTTP Headers]\r\n" + transferSettings.config("StatusLine") + "\r\n"
										+ transferSettings.config("TransferredHeaders") + "\r\n"
										+ transferSettings.config("TransferredData"));
					}
				}

				// ------------------------------------------------
				// Write to an OFX file (if ofxwritefile is set)
				// ------------------------------------------------
				if (!StringUtil.isNullOrEmpty(schemaAccessor.getInput("ofxwritefile")))
				{
					transferSettings.writeOfxFile(schemaAccessor.getInput("ofxwritefile"));
				}

				// Rethrown only after the write step; the outer catch then wraps it.
				if (fe != null) {
					throw fe;
				}

	    	}
	    	else
	    	{
		    	// ------------------------------------------------
				// Read in an OFX file if ofxreadfile is set
				// ------------------------------------------------
				String ofxTransactions = schemaAccessor.readFile(schemaAccessor.getInput("ofxreadfile"));
				
				// The file branch sets the same date pattern before parsing, matching the live
				// branch.
				transferSettings.config("DateFormat=MM/dd/yyyy hh:mm:ss a");
				transferSettings.parseOfx(ofxTransactions);
	    	}

			// Sort the transactions by date.
			ArrayList sortOrder = new ArrayList();
			// Each record index is paired with its open date; OrderedKey's comparison decides the
			// order, and getRank is then used as the record index.
			for (int i = 0; i < transferSettings.getProxyCount(); ++i)
			{
				sortOrder.add(new OrderedKey(i, transferSettings.getDateOpen(i)));
			}
			Collections.sort(sortOrder);
			
			int sortedIdx = 0;
			// An empty maxrows value means no limit.
			for(int i = 0; i < transferSettings.getProxyCount() && (StringUtil.isNullOrEmpty(schemaAccessor.getInput("filter_maxrows")) || i < StringUtil.parseInt(schemaAccessor.getInput("filter_maxrows"))); i++)
			{
				// sorttxns must be non-null; ASC walks the sorted list from its end and any other
				// value from its start, e.g. with 3 records ASC at i=0 takes sortOrder[2].
				if (schemaAccessor.getInput("sorttxns").equals("ASC"))
					sortedIdx = ((OrderedKey)sortOrder.get(transferSettings.getProxyCount() - 1 - i)).getRank();
				else
					sortedIdx = ((OrderedKey)sortOrder.get(i)).getRank();

				// aggregate is filled only when outputagg is exactly TRUE, otherwise it is set to
				// empty so every row still has the field.
				if (schemaAccessor.getInput("outputagg").equals("TRUE"))
					schemaAccessor.setOutput("aggregate", transferSettings.getAggregate(sortedIdx));
				else
					schemaAccessor.setOutput("aggregate", "");

				schemaAccessor.setOutput("balanceopening", transferSettings.getBalanceOpening(sortedIdx));               
				schemaAccessor.setOutput("dateopen", transferSettings.getDateOpen(sortedIdx));
				schemaAccessor.setOutput("dateclose", transferSettings.getDateClose(sortedIdx));
				schemaAccessor.setOutput("datestart", transferSettings.getDateStart(sortedIdx));
				schemaAccessor.setOutput("dateend", transferSettings.getDateEnd(sortedIdx));
				schemaAccessor.setOutput("datedue", transferSettings.getDateDue(sortedIdx));
				schemaAccessor.setOutput("minimumpayment", transferSettings.getMinimumPayment(sortedIdx));
				schemaAccessor.setOutput("interestrate", transferSettings.getInterestRate(sortedIdx));
				schemaAccessor.setOutput("interestratetype", transferSettings.getInterestRateType(sortedIdx));
				schemaAccessor.setOutput("totalinterest", transferSettings.getTotalInterest(sortedIdx));

				// Closes one row; all fields for the record must be set before this call.
				schemaAccessor.pushOutput();
			}
		} catch (Exception exc) {
			throw new ExceptionWrapper(exc.getMessage());
		}
	}


}
