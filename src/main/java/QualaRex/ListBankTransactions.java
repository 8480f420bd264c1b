/*
 * Describes and runs an operation that lists a bank account's transactions. getDescription returns
 * an XML info block declaring the inputs, with their defaults, and the output columns.
 * listTransactions either loads an OFX statement from the ofxreadfile path or downloads one
 * through an OfxAccountAdapter. For a download, the adapter is configured from the inputs:
 * institution, credentials, account, dates, logging, proxy, firewall and raw settings. The
 * transactions are then ordered by posted date, and one row per transaction, up to filter_maxrows,
 * is pushed to the SchemaAccessor.
 */
package QualaRex;

import java.util.ArrayList;
import java.util.Collections;

public class ListBankTransactions extends ContentUtil implements ReportListener, CompiledScript
{
	/**
	 * Builds one rsb:info element by appending shared fragments from OfxConstants and inline input
	 * tags, in the order they appear in the returned text. All inputs come first, then all
	 * outputs.
	 */
	public String getDescription()
	{
		StringBuffer buf = new StringBuffer();

		buf.append("<rsb:info desc='Gets transactions of a bank account during a period of time.'>");

		buf.append(OfxConstants.ofxNamespace);

		buf.append(OfxConstants.fiUrlInput("https://online.americanexpress.com/myca/ofxdl/desktop/desktopDownload.do?request_type=nl_ofxdownload"));
		buf.append(OfxConstants.fiOrgNameInput("AMEX"));
		buf.append(OfxConstants.fiIdInput("3101"));
		buf.append(OfxConstants.appIdInput("QWIN"));
		buf.append(OfxConstants.appVersionInput("1400"));

		buf.append(OfxConstants.userInput);
		buf.append(OfxConstants.passwordInput);
		buf.append(OfxConstants.bankIdInput(""));

		buf.append(OfxConstants.accountTypeInput);
		buf.append(OfxConstants.accountIdInput(""));

		buf.append(OfxConstants.ofxVersionInput);

		buf.append(OfxConstants.startEndDateInputs);

		buf.append(OfxConstants.sortTxnsInput);

		buf.append(OfxConstants.maxRowsInput);
		buf.append(OfxConstants.readWriteFileInputs);
		buf.append(OfxConstants.logFileInput);

		buf.append(OfxConstants.clientUidInput);
		// The default of 60 reaches the adapter only through listTransactions, which calls
		// setTimeout for positive values alone.
		buf.append("<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />");

		buf.append("<input name='proxy_server'      desc='IP Address or host name of the proxy server used for the request.' source='proxy_server' />");
		buf.append("<input name='proxy_auto'        desc='Whether or not Proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' />");
		buf.append("<input name='proxy_port'        desc='Port number of the proxy server.' source='proxy_port' />");
		buf.append("<input name='proxy_user'        desc='User ID used to authenticate with the proxy server.' source='proxy_user' />");
		buf.append("<input name='proxy_password'    desc='Password used to authenticate with the proxy server.' source='proxy_password' />");
		buf.append("<input name='proxy_authscheme'  desc='The proxy server's authentication scheme.'  values='BASIC, DIGEST, PROPRIETARY, NONE, NTLM' def='BASIC' />");
		buf.append("<input name='proxy_authtoken'   desc='The proxy authentication token.' />");
		buf.append("<input name='proxy_ssltype'     desc='The proxy server's SSL type.'  values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/>");
		
		buf.append("<input name='firewall_server'   desc='IP Address or host name of the firewall.' source='firewall_host' />");
		buf.append("<input name='firewall_port'     desc='Port number of the firewall.' source='firewall_port' />");
		buf.append("<input name='firewall_user'     desc='User ID used to authenticate with the firewall.' source='firewall_user' />");
		buf.append("<input name='firewall_password' desc='Password used to authenticate with the firewall.' source='firewall_password' />");
		buf.append("<input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='NONE'/>");

		buf.append("<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>");
		buf.append("<input name=internalconfig#     desc='Sets a configuration setting on component.'/>");

		buf.append(OfxConstants.availBalanceOutput);
		buf.append(OfxConstants.availBalanceDateOutput);
		buf.append(OfxConstants.principalBalanceOutput);
		buf.append(OfxConstants.principalBalanceDateOutput);
		buf.append(OfxConstants.totalPrincipalLtdOutput);
		buf.append(OfxConstants.totalPrincipalYtdOutput);
		buf.append(OfxConstants.currencyCodeOutput);
		buf.append(OfxConstants.transactionOutputs);

		buf.append("</rsb:info>");

		return buf.toString();
	}

	/**
	 * Each call builds and runs one request. The accessor is both the source of every input and
	 * the sink for output rows.
	 */
	public void listTransactions(SchemaAccessor acc) throws FunctionException
	{
		try
		{
			OfxAccountAdapter request = new OfxAccountAdapter();

			// Stored in the inherited accessor field before the adapter receives this object as
			// its listener.
			accessor = acc;

			request.setListener(this);

			// Only download a new OFX file if the ofxreadfile parameter is not supplied
			if (StringUtil.isNullOrEmpty(acc.getInput("ofxreadfile"))) {
				// Financial institution information
				request.setUrl(acc.getInput("fi_url"));
				request.setOrganization(acc.getInput("fi_orgname"));
				request.setFIId(acc.getInput("fi_id"));

				request.setAppId(acc.getInput("appid"));
				request.setAppVersion(acc.getInput("appversion"));

				// User credentials
				request.setUserId(acc.getInput("user"));
				request.setPassword(acc.getInput("password"));

				// Bank account information
				request.setBankId(acc.getInput("bankid"));

				request.setAccountId(acc.getInput("accountid"));

				// Four account type strings map to four OfxConstants slots; any other string
				// leaves setAccountType uncalled.
				String s = acc.getInput("accounttype");
				if (s.equals("CHECKING"))
					request.setAccountType(OfxConstants.slotZero);
				else if (s.equals("SAVINGS"))
					request.setAccountType(OfxConstants.slotOne);
				else if (s.equals("MONEY MARKET"))
					request.setAccountType(OfxConstants.slotTwo);
				else if (s.equals("LINE OF CREDIT"))
					request.setAccountType(OfxConstants.slotThree);

				// Configure the format used for the dates passed to the component.
				//
				String dateFormat = "MM/dd/yyyy hh:mm:ss a";
				// Configured before the date filters below because they are rendered with this
				// same pattern: two-digit month and day, four-digit year, a 12-hour clock and an
				// AM/PM marker.
				request.config("DateFormat=" + dateFormat);

				// Set the first and last dates of the requested interval if supplied.
				//
				if (!StringUtil.isNullOrEmpty(acc.getInput("filter_startdate"))) {
					DateFormatter dt = new DateFormatter();
					// Whatever DateFormatter parses is re-rendered in dateFormat, so the adapter
					// receives dates in the pattern configured above.
					request.setStartDate(dt.parse(acc.getInput("filter_startdate")).format(dateFormat));
				}

				if (!StringUtil.isNullOrEmpty(acc.getInput("filter_enddate"))) {
					DateFormatter dt = new DateFormatter();
					request.setEndDate(dt.parse(acc.getInput("filter_enddate")).format(dateFormat));
				}

				// Set internal configuration options that are not first class parameters

				// You can enable technical logging of requests and responses
				// to files
				if (!StringUtil.isNullOrEmpty(acc.getInput("logtofile"))) {
					// Asking for a request log also turns HTTP compression off, and that setting
					// is sent before RecordToFile names the target file.
					String temp = "AllowHTTPCompression=false";
					request.config(temp);
					temp = "RecordToFile=" + acc.getInput("logtofile");
					request.config(temp);
				}

				// You can set the Client-UID HTTP header.
				if (!StringUtil.isNullOrEmpty(acc.getInput("ClientUID"))) {
					String temp = "ClientUID=" + acc.getInput("ClientUID");
					request.config(temp);
				}

				// Process timeout values for the request
				int timeout = BooleanParser.toInt(acc.getInput("timeout"));

				if (timeout > 0) {
					request.setTimeout(timeout);
				}
				
				// Read the proxy settings if a proxy server is set and not detected automatically

				if (!StringUtil.isNullOrEmpty(acc.getInput("proxy_server")) && !acc.getInput("proxy_auto").equals("true")) {
					String temp = "ProxyServer=" + acc.getInput("proxy_server");
					request.config(temp);

					// ProxyPort is sent even when proxy_port is empty.
					temp = "ProxyPort=" + acc.getInput("proxy_port");
					request.config(temp);
					
					String proxyauthscheme = acc.getInput("proxy_authscheme");
					// Scheme names match case-insensitively to codes 0 through 4, for example
					// Digest sends ProxyAuthScheme=1; an unrecognised name sends nothing.
					if (!StringUtil.isNullOrEmpty(proxyauthscheme)) {
						if (proxyauthscheme.equalsIgnoreCase("basic")) {
							temp = "ProxyAuthScheme=0";
							request.config(temp);
						} else if (proxyauthscheme.equalsIgnoreCase("digest")) {
							temp = "ProxyAuthScheme=1";
							request.config(temp);
						} else if (proxyauthscheme.equalsIgnoreCase("proprietary")) {
							temp = "ProxyAuthScheme=2";
							request.config(temp);
						} else if (proxyauthscheme.equalsIgnoreCase("none")) {
							temp = "ProxyAuthScheme=3";
							request.config(temp);
						} else if (proxyauthscheme.equalsIgnoreCase("ntlm")) {
							temp = "ProxyAuthScheme=4";
							request.config(temp);
						}
					}

					if (!StringUtil.isNullOrEmpty(acc.getInput("proxy_user"))) {
						temp = "ProxyUser=" + acc.getInput("proxy_user");
						request.config(temp);
					}

					if (!StringUtil.isNullOrEmpty(acc.getInput("proxy_password"))) {
						temp = "ProxyPassword=" + acc.getInput("proxy_password");
						request.config(temp);
					}
					
					String proxyauthtoken = acc.getInput("proxy_authtoken");
					if (!StringUtil.isNullOrEmpty(proxyauthtoken)) {
						temp = "ProxyAuthorization=" + proxyauthtoken;
						request.config(temp);
					}
					
					String proxyssltype = acc.getInput("proxy_ssltype");
					// SSL type names map case-insensitively to codes 0 through 3; an unrecognised
					// value sends nothing.
					if (proxyssltype.equalsIgnoreCase("auto")) {
						temp = "ProxySSLType=0";
						request.config(temp);
					} else if (proxyssltype.equalsIgnoreCase("always")) {
						temp = "ProxySSLType=1";
						request.config(temp);
					} else if (proxyssltype.equalsIgnoreCase("never")) {
						temp = "ProxySSLType=2";
						request.config(temp);
					} else if (proxyssltype.equalsIgnoreCase("tunnel")) {
						temp = "ProxySSLType=3";
						request.config(temp);
					}
				}
				
				String firewallhost = acc.getInput("firewall_server");
				// resetFirewall runs first, and only when a firewall host is supplied.
				if (!StringUtil.isNullOrEmpty(firewallhost)) {
					request.resetFirewall();		

					request.setFirewallHost(firewallhost);
					request.setFirewallPort(BooleanParser.toInt(acc.getInput("firewall_port")));
					String firewalluser = acc.getInput("firewall_user");
					// The firewall password is applied only together with a non-empty firewall
					// user.
					if (!StringUtil.isNullOrEmpty(firewalluser)) {
						request.setFirewallUsername(firewalluser);
						request.setFirewallPassword(acc.getInput("firewall_password"));
					}
					String firewalltype = acc.getInput("firewall_type");
					// Type names map case-insensitively to 0 through 3; an unrecognised value
					// leaves setFirewallType uncalled.
					if (firewalltype.equalsIgnoreCase("none")) {
						request.setFirewallType(0);
					} else if (firewalltype.equalsIgnoreCase("tunnel")) {
						request.setFirewallType(1);
					} else if (firewalltype.equalsIgnoreCase("socks4")) {
						request.setFirewallType(2);
					} else if (firewalltype.equalsIgnoreCase("socks5")) {
						request.setFirewallType(3);
					}

				}		
				// Read any configuration settings entered by the user
				if (acc.inputCount("internalconfig") > 0)
				{
					// Each indexed internalconfig entry is passed verbatim to config, after every
					// setting above.
					int count = acc.getInputs().getCount("internalconfig");

					for (int i = 0; i < count; i++)
					{
						request.config(acc.getIndexedInput("internalconfig", i));
					}
				}

				// Stays null when the download succeeds; only the catch below assigns it.
				FunctionException finalException = null;
				
				// Get the OFX file from the financial institution
				String logFileName = StringUtil.defaultIfEmpty(acc.getInput("logfile"), "");
				try
				{
					// Log the request if a log file is given
					//
					if (!StringUtil.isNullOrEmpty(logFileName)) {
						// Level 2 records just the method and URL. The finally block adds the
						// status line and, at level 3, the full headers and bodies.
						FileLogger.forFile(logFileName).logFormatted(2, "[Request] {0} {1}", new String[] { "GET", request.getUrl() });
					}
					
					// This line downloads the actual OFX file
					request.download();
				}
				catch (Exception e)
				{
					finalException = new FunctionException("ListBankTransactions", ErrorUtil.getMessage(e), ErrorUtil.getDetail(e));
				}
				finally {
					// Runs whether or not download threw, so a failed exchange still has its
					// status line, sent headers and transferred data logged when a log file is
					// named.
					if (!StringUtil.isNullOrEmpty(logFileName)) {
						FileLogger.forFile(logFileName).logFormatted(2, "[Response] {0}", new String[] { request.config("StatusLine")});
						FileLogger.forFile(logFileName).log(3, "[Request]\r\n[HTTP Headers]\r\n" + request.config("SentHeaders") + "\r\n" + request.config("TransferredRequest"));
						FileLogger.forFile(logFileName).log(3, "[Response]\r\n[HTTP Headers]\r\n" + request.config("StatusLine") + "\r\n" + request.config("TransferredHeaders") + "\r\n" + request.config("TransferredData"));
					}
				}

				// Optionally write the OFX stream to the file specified by the user
				if (!StringUtil.isNullOrEmpty(acc.getInput("ofxwritefile"))) {
					// The file is written even after a failed download, before that failure is
					// thrown.
					request.writeFile(acc.getInput("ofxwritefile"));
				}

				// If the download failed, throw the failure now that logging and writing are done
				if(finalException != null) throw finalException;
			} else {
				// Applies the same DateFormat pattern as the download branch.
				request.config("DateFormat=MM/dd/yyyy hh:mm:ss a");
				// Load the OFX stream from a file.
				//
				String FromFileName = acc.resolvePath(acc.getInput("ofxreadfile"));

				request.readFile(FromFileName);
			}

			// Sort the transactions by the date they were posted so they can be
			// reported in the order requested by the sort option.
			//
			ArrayList arr = new ArrayList();
			// Each OrderedKey pairs a transaction's original index, its rank, with its posted
			// date. After sorting, getRank tells which transaction sits at each sorted position.
			int i;
			for (i = 0; i < request.getTransactionCount(); i++)
				arr.add(new OrderedKey(i, request.getTransactionDatePosted(i)));
			Collections.sort(arr);

			// Report at most filter_maxrows transactions if it is supplied.
			//
			int j, idx = 0;			
			for (i = 0; i < request.getTransactionCount(); i++) {
				// A row is emitted only while i is below filter_maxrows. For example, with 10
				// transactions and filter_maxrows=3, only i = 0, 1 and 2 are reported; an empty
				// value reports all of them.
				if (StringUtil.isNullOrEmpty(acc.getInput("filter_maxrows")) || i < StringUtil.parseInt(acc.getInput("filter_maxrows")))
				{
					// ASC reads the sorted list from its end and any other value reads it from its
					// start. With 3 transactions and i = 0, ASC takes arr.get(2) and otherwise
					// arr.get(0); j is that key's original transaction index.
					if (acc.getInput("sorttxns").equals("ASC")) j = ((OrderedKey)arr.get(request.getTransactionCount() - 1 - i)).getRank();
					else j = ((OrderedKey)arr.get(i)).getRank();

					// Balances and currency do not depend on j, so every row repeats the same
					// account-level values.
					acc.setOutput("availbalance", request.getAvailableBalance());
					acc.setOutput("availbalancedate", request.getAvailableBalanceDate());
					acc.setOutput("ledgerbalance", request.getBalance());
					acc.setOutput("ledgerbalancedate", request.getBalanceDate());
					acc.setOutput("currencycode", request.getCurrencyCode());
					// The aggregate column is filled only when outputagg is exactly TRUE;
					// otherwise it is set to an empty string, so each row still carries the
					// column.
					if (acc.getInput("outputagg").equals("TRUE")) {
						acc.setOutput("aggregate", request.getTxAggregate(j));
					} else {
						acc.setOutput("aggregate", "");
					}

					acc.setOutput("amount", request.getTransactionAmount(j));
					acc.setOutput("date", request.getTransactionDateUser(j));
					acc.setOutput("dateposted", request.getTransactionDatePosted(j));
					acc.setOutput("escrow", request.getTxEscrow(j));
					acc.setOutput("fitid", request.getTransactionFitId(j));
					acc.setOutput("interest", request.getTxInterest(j));
					acc.setOutput("memo", request.getTransactionMemo(j));
					acc.setOutput("payeename", request.getTransactionPayee(j));
					acc.setOutput("principal", request.getTxPrincipal(j));
					acc.setOutput("txntypedesc", request.getTxTypeDescription(j));

					acc.setOutput("checknumber", request.getTransactionCheckNumber(j));
					acc.setOutput("imageref", request.getTxImageRef(j));
					acc.setOutput("imagereftype", request.getTxImageRefType(j));

					// Emits the row built by the setOutput calls above; with zero transactions
					// nothing is pushed.
					acc.pushOutput();
				}
			}
		}
		catch (Exception e)
		{
			// Every failure, including the FunctionException raised for a failed download, leaves
			// as an ExceptionWrapper holding only the message; the ErrorUtil detail is not carried
			// over.
			throw new ExceptionWrapper(e.getMessage());
		}
	}

}
