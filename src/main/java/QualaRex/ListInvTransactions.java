/*
 * Lists the investment transactions of an OFX statement as output rows, one per transaction,
 * joined with details of the matching security. The statement is either downloaded with an
 * OfxStatementRequest built from the inputs, or read from a file when an OFX read path is given.
 * getDescription declares the inputs and outputs that runListInvTransactions reads and writes. The
 * run method fills the loader, stores the context on the inherited accessor field, then sorts
 * transaction indices by date. It maps security ids to list positions and pushes rows in the
 * chosen order, up to the optional row limit.
 */
package QualaRex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

/**
 * Lists the investment transactions of an account statement, downloaded
 * from the financial institution or read from an OFX file.
 */
public class ListInvTransactions extends ContentUtil implements Executable, OfxStatementSource {

	/**
	 * Builds one markup block that declares every input with its default and every output column,
	 * mostly from shared OfxConstants fragments; the inputs named here are the ones
	 * runListInvTransactions reads by the same names.
	 */
	public String getDescription() {

		StringBuffer result = new StringBuffer();

		result.append("<rsb:info desc='Lists account information and available services for account accessible by the user.'>");

		result.append(OfxConstants.readWriteFileInputs);
		result.append(OfxConstants.fiUrlInput("https://ofxs.ameritrade.com/cgi-bin/apps/OFX"));
		result.append(OfxConstants.fiOrgNameInput("ameritrade.com"));
		result.append(OfxConstants.fiIdInput("5024"));
		result.append(OfxConstants.brokerIdInput("ameritrade.com"));
		// The account id input gets an empty default, so the caller has to supply it.
		result.append(OfxConstants.accountIdInput(""));
		result.append(OfxConstants.appIdInput("QWIN"));
		result.append(OfxConstants.appVersionInput("1400"));
		result.append(OfxConstants.userInput);
		result.append(OfxConstants.passwordInput);
		result.append(OfxConstants.clientUidInput);
		result.append(OfxConstants.startEndDateInputs);
		result.append(OfxConstants.maxRowsInput);
		result.append(OfxConstants.sortTxnsInput);
		result.append(OfxConstants.outputAggInput);
		result.append(OfxConstants.ofxVersionInput);
		result.append(OfxConstants.logFileInput);
		// A timeout of zero disables the limit; the default is 60 seconds.
		result.append("<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />");
		result.append("<input name='proxy_server'      desc='IP Address or host name of the proxy server used for the request.' source='proxy_server' />"
				+ "<input name='proxy_auto'        desc='Whether or not Proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' />"
				+ "<input name='proxy_port'        desc='Port number of the proxy server.' source='proxy_port' />"
				+ "<input name='proxy_user'        desc='User ID used to authenticate with the proxy server.' source='proxy_user' />"
				+ "<input name='proxy_password'    desc='Password used to authenticate with the proxy server.' source='proxy_password' />"
				+ "<input name='proxy_authscheme'  desc='The proxy server\'s authentication scheme.'  values='BASIC, DIGEST, PROPRIETARY, NONE, NTLM' def='BASIC' />"
				+ "<input name='proxy_authtoken'   desc='The proxy authentication token.' />"
				+ "<input name='proxy_ssltype'     desc='The proxy server\'s SSL type.'  values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/>");
		result.append("<input name='firewall_server'   desc='IP Address or host name of the firewall.' source='firewall_host' />"
				+ "<input name='firewall_port'     desc='Port number of the firewall.' source='firewall_port' />"
				+ "<input name='firewall_user'     desc='User ID used to authenticate with the firewall.' source='firewall_user' />"
				+ "<input name='firewall_password' desc='Password used to authenticate with the firewall.' source='firewall_password' />"
				+ "<input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='NONE'/>");
		result.append("<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. "
				+ "This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. "
				+ "If not specified any valid certificate will be accepted.' def='TRUSTED'/>");		
		result.append("<input name=internalconfig#     desc='Sets a configuration setting on component.'/>");

		// The statement-wide outputs are declared before the per-transaction and per-security
		// columns, the same grouping each row uses when it is filled.
		result.append(OfxConstants.statementDateOutput + OfxConstants.currencyCodeOutput);
		result.append(OfxConstants.investmentTxnOutputs);
		result.append(OfxConstants.securityOutputs);
		result.append("</rsb:info>");

		return result.toString();
	}
	
	/**
	 * Downloads or reads the statement and pushes one output row per transaction.
	 * 
	 * @param context The request context holding inputs and receiving outputs.
	 * @throws FunctionException
	 */
	public void runListInvTransactions(SchemaAccessor context) throws FunctionException {
		String newName;
		
		try {
			// Creates the command object
			OfxStatementRequest statementLoader = new OfxStatementRequest();
			// The context goes on the inherited accessor field before the loader gets this object
			// as its owner; both happen before any request or read.
			this.accessor = context;
			statementLoader.setOwner(this);
			
			// An empty ofxreadfile input selects the download branch; any value instead reads that
			// file and skips every connection, credential and filter setting below.
			if (StringUtil.isNullOrEmpty(context.getInput("ofxreadfile"))) {
				//For user inputted data
				
				// initialize the OFX document attributes
				statementLoader.setFiUrl(context.getInput("fi_url"));
				statementLoader.setFiOrganization(context.getInput("fi_orgname"));
				statementLoader.setFiId(context.getInput("fi_id"));				
				statementLoader.setApplicationId(context.getInput("appid"));
				statementLoader.setApplicationVersion(context.getInput("appversion"));				
				statementLoader.setUser(context.getInput("user"));
				statementLoader.setPassword(context.getInput("password"));
				
				// Retrieving information for BROKERID and ACCTID
				statementLoader.setBrokerId(context.getInput("brokerid")); 
				statementLoader.setAccountId(context.getInput("accountid"));				
				// Only transactions are requested; open orders, positions, balance and 401k data
				// are all turned off.
				statementLoader.setIncludeOpenOrders(false);
				statementLoader.setIncludePositions(false);
				statementLoader.setIncludeBalance(false);
				statementLoader.setInclude401k(false);
				statementLoader.setIncludeTransactions(true);
				
				// ClientUID is passed as a config setting only when given, so an empty input sends
				// none.
				if(!StringUtil.isNullOrEmpty(context.getInput("ClientUID")))
				{
					statementLoader.config("ClientUID=" + context.getInput("ClientUID"));
				}
				
				// Variable which controls local date time format
				newName = "MM/dd/yyyy hh:mm:ss a"; 
				// The same pattern sets the loader's date format and formats the filter dates
				// below, so start and end dates reach the loader in the format it is configured
				// for.
				statementLoader.config("DateFormat=" + newName);
				
				
				// putting inputted start and end dates into OFX form.
				if(!StringUtil.isNullOrEmpty(context.getInput("filter_startdate")))
				{
					new DateFormatter();
					// The user's start date is parsed in whatever form DateFormatter accepts and
					// rewritten with the pattern above; an empty input leaves no start filter.
					statementLoader.setStartDate(DateFormatter.parse(context.getInput("filter_startdate")).format(newName));
				}
				if(!StringUtil.isNullOrEmpty(context.getInput("filter_enddate")))
				{
					new DateFormatter();
					statementLoader.setEndDate(DateFormatter.parse(context.getInput("filter_enddate")).format(newName));
				}
				
				// set properties reflecting the connection settings required by the statement loader
				OfxConstants.applyConnectionSettings(context, statementLoader);
				
				// The request error is held here instead of thrown at once, so the finally block
				// can still log the exchange and the OFX file can still be written before the
				// error is rethrown.
				FunctionException m_exception = null;
				
				// An empty logfile input turns off every log call in the request block.
				String m_logfile = StringUtil.defaultIfEmpty(context.getInput("logfile"), "");
								
				try
				{			
					if (!StringUtil.isNullOrEmpty(m_logfile)) { 
						FileLogger.forFile(m_logfile).logFormatted(2, "[Request] {0} {1}", new String[] {"GET", statementLoader.getFiUrl()}); 
					}
					statementLoader.sendRequest();
				}
				catch(Exception e)
				{
					// The code and text of whatever failed are kept in a FunctionException
					// prefixed with this operation's name.
					m_exception = new FunctionException("ListInvTransactions:" +  ExceptionText.codeOf(e), ExceptionText.describe(e));					
				}
				finally
				{
					if (!StringUtil.isNullOrEmpty(m_logfile)) {
						FileLogger.forFile(m_logfile).logFormatted(2, "[Response] {0}", new String[] {statementLoader.config("StatusLine")});
						String m_request = statementLoader.config("TransferredRequest");
						String m_password = context.getInput("password");
						// keep the user's password out of the log file
						if (m_request != null && m_password != null && m_password.length() > 0)
							m_request = m_request.replace(m_password, "********");
						// Level 3 logs the full request headers and body and the full response,
						// while level 2 above records only the method, URL and status line.
						FileLogger.forFile(m_logfile).log(3,"[Request]\r\n[HTTP Headers]\r\n" + statementLoader.config("SentHeaders") + "\r\n" + m_request);
						FileLogger.forFile(m_logfile).log(3,"[Response]\r\n[HTTP Headers]\r\n" + statementLoader.config("StatusLine") + "\r\n" +  statementLoader.config("TransferredHeaders") + "\r\n" +  statementLoader.config("TransferredData"));
					}
				}
				
				// write the OFX data to the given file, if specified				
				if (!StringUtil.isNullOrEmpty(context.getInput("ofxwritefile"))) {
					// The received OFX data is written even when the request failed, before the
					// stored error is rethrown.
					statementLoader.writeOfxFile(context.getInput("ofxwritefile"));
				}
				if(m_exception != null)
					throw m_exception;
				
			} else {
				// The read branch uses the same date format as the download branch, so date
				// outputs look the same whichever way the statement arrived.
				statementLoader.config("DateFormat=MM/dd/yyyy hh:mm:ss a");
				// Now read OFX
				statementLoader.readOfx(context.readFile(context.getInput("ofxreadfile")));
			}
			
			//Sorting
			
			ArrayList list = new ArrayList();
			for(int i = 0; i < statementLoader.getTransactionCount(); i++)
			{				
				// Each key pairs a transaction's original index with its posted date; after
				// sorting, getRank returns that index, so the getters below still address the
				// loader's own order.
				list.add(new OrderedKey(i, statementLoader.getTransactionDate(i)));
			}
						
			Collections.sort(list);
			OrderedKey sRow;
			
			// Security id to its index in the security list
			
			Hashtable hash = new Hashtable();
			
			// Maps each security id to its position in the security list; a repeated id keeps the
			// last position, because put replaces the earlier value.
			for(int i = 0; i < statementLoader.getSecurityCount(); i++)
			{				
				hash.put(statementLoader.getSecurityId(i),i);
			}
			
			// An empty security id maps to -1, so transactions without a security get empty
			// security columns instead of a lookup.
			hash.put("", -1);
			
			int j = 0;
			
			// An empty filter_maxrows emits every transaction; for example a value of 10 with 25
			// transactions stops after 10 rows. The limit is parsed again on each pass.
			for(int i = 0; (i < statementLoader.getTransactionCount()) &&(StringUtil.isNullOrEmpty(context.getInput("filter_maxrows")) || (i < StringUtil.parseInt(context.getInput("filter_maxrows"))));i++)
			{							
				if(context.getInput("sorttxns").equals("ASC"))
				{
					// With ASC the sorted list is walked from its last element. For example, with
					// 5 transactions the first row uses list position 4, the second position 3,
					// and so on.
					sRow = (OrderedKey)list.get(statementLoader.getTransactionCount() - 1 - i);
					j = sRow.getRank();
				}
				else
				{	
					sRow = (OrderedKey)list.get(i);	
					j = sRow.getRank();				
				}		
			
				// The statement date and currency are set again on every row, because each pushRow
				// emits a complete row.
				context.setOutput("statementdate", statementLoader.getStatementDate());
				context.setOutput("currencycode", statementLoader.getCurrencyCode());
				
				// Transaction information
				
				if(context.getInput("outputagg").equals("TRUE"))
					context.setOutput("aggregate", statementLoader.getTransactionAggregate(j));
				else
					context.setOutput("aggregate","");
		
				context.setOutput("dateposted", statementLoader.getTransactionDate(j));
				context.setOutput("datesettle", statementLoader.getTransactionSettleDate(j));
				context.setOutput("fitid", statementLoader.getTransactionFitId(j));
				context.setOutput("memo", statementLoader.getTransactionMemo(j));	
				context.setOutput("name", statementLoader.getTransactionName(j));				
				context.setOutput("securityid", statementLoader.getTransactionSecurityId(j));				
				context.setOutput("subacctfund", statementLoader.getTransactionSubAcctFund(j));
				context.setOutput("subacctsec", statementLoader.getTransactionSubAcctSec(j));
				context.setOutput("total", statementLoader.getTransactionTotal(j));
				context.setOutput("typedesc", statementLoader.getTransactionTypeDescription(j));
				context.setOutput("unitprice", statementLoader.getTransactionUnitPrice(j));
				context.setOutput("units", statementLoader.getTransactionUnits(j));	
						
				/******************************************************************************
				 * Some secondary interrogation of the seclist to get some more detailed values 
				 ******************************************************************************/
				
				Integer secPos = (Integer)hash.get(statementLoader.getTransactionSecurityId(j));
				// A security id that is missing from the security list also falls back to -1, the
				// same as an empty id.
				if (secPos == null)
					secPos = -1;
				
				//Output Aggregate - user specified
				
				if(context.getInput("outputagg").equals("TRUE"))
					context.setOutput("sec_aggregate", (secPos > -1) ? statementLoader.getSecurityAggregate(secPos) : "");
				
				// For -1 every security column is set to an empty string, so a row never keeps
				// values left over from the previous transaction.
				context.setOutput("sec_assetclass",(secPos > -1) ? statementLoader.getSecurityAssetClass(secPos) : "");
				context.setOutput("sec_name",(secPos > -1) ? statementLoader.getSecurityName(secPos) : "");
				context.setOutput("sec_ticker",(secPos > -1) ? statementLoader.getSecurityTicker(secPos) : "");
				context.setOutput("sec_unitprice",(secPos > -1) ? statementLoader.getSecurityUnitPrice(secPos) : "");
				context.setOutput("sec_yield",(secPos > -1) ? statementLoader.getSecurityYield(secPos) : "");
				
				// Write out the entire transaction line...
				context.pushRow();							
			
			}
		}
		catch(Exception e ) {
			// Any failure, including the stored FunctionException from the request, leaves as a
			// CsvException that carries only the original message.
			throw( new CsvException(e.getMessage()));
		}

	}
}
