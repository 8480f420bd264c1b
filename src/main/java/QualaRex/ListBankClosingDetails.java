package QualaRex;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the closing statements of a bank account: for each, its opening and closing balances and
 * dates, the period its transactions were posted in, and its credits, debits, fees and interest.
 * The statements are downloaded with the given settings or read from a saved file.
 */
public class ListBankClosingDetails extends ContentUtil implements CompiledScript, TransferListener
{
	public String getDescription()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("<rsb:info desc='Gets the closing statements of a bank account.'>");
		buf.append(OfxConstants.ofxNamespace);
		buf.append(OfxConstants.fiUrlInput(""));
		buf.append(OfxConstants.fiOrgNameInput(""));
		buf.append(OfxConstants.fiIdInput(""));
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
		buf.append(OfxConstants.outputAggInput);
		buf.append("<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />");
		buf.append(OfxConstants.currencyCodeOutput);
		buf.append(OfxConstants.statementOutputs);
		buf.append(OfxConstants.statementTotalsOutput);
		buf.append("</rsb:info>");
		return buf.toString();
	}

	public void execute(SchemaAccessor schemaAccessor) throws FunctionException
	{
		try
		{
			AccountModel account = new AccountModel(this, this);
			this.accessor = schemaAccessor;
			String datefmt = "MM/dd/yyyy hh:mm:ss a";
			account.config("DateFormat=" + datefmt);

			if (StringUtil.isNullOrEmpty(schemaAccessor.getInput("ofxreadfile")))
			{
				account.setUrl(schemaAccessor.getInput("fi_url"));
				account.setOrganization(schemaAccessor.getInput("fi_orgname"));
				account.setFiId(schemaAccessor.getInput("fi_id"));
				account.setAppId(schemaAccessor.getInput("appid"));
				account.setAppVersion(schemaAccessor.getInput("appversion"));
				account.setUserId(schemaAccessor.getInput("user"));
				account.setPassword(schemaAccessor.getInput("password"));
				account.setNewLanguage(schemaAccessor.getInput("ofxversion"));
				account.setBankId(schemaAccessor.getInput("bankid"));
				account.setAccountId(schemaAccessor.getInput("accountid"));

				// The same four labels as the bank transactions set an account type.
				String s = schemaAccessor.getInput("accounttype");
				if ("CHECKING".equals(s))
					account.setAccountType(OfxConstants.slotZero);
				else if ("SAVINGS".equals(s))
					account.setAccountType(OfxConstants.slotOne);
				else if ("MONEY MARKET".equals(s))
					account.setAccountType(OfxConstants.slotTwo);
				else if ("LINE OF CREDIT".equals(s))
					account.setAccountType(OfxConstants.slotThree);

				if (!StringUtil.isNullOrEmpty(schemaAccessor.getInput("filter_startdate")))
					account.setStartDate(DateFormatter.parse(schemaAccessor.getInput("filter_startdate")).format(datefmt));
				if (!StringUtil.isNullOrEmpty(schemaAccessor.getInput("filter_enddate")))
					account.setEndDate(DateFormatter.parse(schemaAccessor.getInput("filter_enddate")).format(datefmt));
				if (!StringUtil.isNullOrEmpty(schemaAccessor.getInput("ClientUID")))
					account.config("ClientUID=" + schemaAccessor.getInput("ClientUID"));
				int timeout = BooleanParser.toInt(schemaAccessor.getInput("timeout"));
				if (timeout > 0)
					account.setTimeout(timeout);

				FunctionException fe = null;
				String lgFile = StringUtil.defaultIfEmpty(schemaAccessor.getInput("logfile"), "");
				try
				{
					if (!StringUtil.isNullOrEmpty(lgFile))
						FileLogger.forFile(lgFile).logFormatted(2, "[Request] {0} {1}", new String[] { "POST", account.getUrl() });
					account.requestClosings();
				}
				catch (Exception exp)
				{
					fe = new FunctionException("ListBankClosingDetails:" + ExceptionText.messageOf(exp), ExceptionText.codeOf(exp));
				}
				finally
				{
					if (!StringUtil.isNullOrEmpty(lgFile))
					{
						FileLogger.forFile(lgFile).logFormatted(2, "[Response] {0}", new String[] { account.config("StatusLine") });
						FileLogger.forFile(lgFile).log(3, "[Response]\r\n[HTTP Headers]\r\n" + account.config("StatusLine") + "\r\n"
							+ account.config("TransferredHeaders") + "\r\n" + account.config("TransferredData"));
					}
				}
				if (!StringUtil.isNullOrEmpty(schemaAccessor.getInput("ofxwritefile")))
					account.writeOfxFile(schemaAccessor.getInput("ofxwritefile"));
				if (fe != null)
					throw fe;
			}
			else
			{
				account.readOfxFile(schemaAccessor.resolvePath(schemaAccessor.getInput("ofxreadfile")));
			}

			// Statements are sorted by their opening date; ASC walks the sorted list from its end,
			// as the other closing details do.
			int count = account.getStatements().size();
			ArrayList sortOrder = new ArrayList();
			for (int i = 0; i < count; ++i)
				sortOrder.add(new OrderedKey(i, closing(account, i).getDtOpen()));
			Collections.sort(sortOrder);

			String maxRows = schemaAccessor.getInput("filter_maxrows");
			for (int i = 0; i < count && (StringUtil.isNullOrEmpty(maxRows) || i < StringUtil.parseInt(maxRows)); i++)
			{
				int idx = "ASC".equals(schemaAccessor.getInput("sorttxns"))
					? ((OrderedKey)sortOrder.get(count - 1 - i)).getRank()
					: ((OrderedKey)sortOrder.get(i)).getRank();
				StatementMapper c = closing(account, idx);
				schemaAccessor.setOutput("aggregate", "TRUE".equals(schemaAccessor.getInput("outputagg")) ? account.getStatementAggregate(idx) : "");
				schemaAccessor.setOutput("balanceopening", c.getDtOpenBalance());
				schemaAccessor.setOutput("balanceclosing", c.getDtCloseBalance());
				schemaAccessor.setOutput("dateopen", c.getDtOpen());
				schemaAccessor.setOutput("dateclose", c.getDtClose());
				schemaAccessor.setOutput("datestart", c.getDtPostStart());
				schemaAccessor.setOutput("dateend", c.getDtPostEnd());
				schemaAccessor.setOutput("totalcredit", c.getPayAndCredit());
				schemaAccessor.setOutput("totaldebit", c.getPurAndAdv());
				schemaAccessor.setOutput("totalfees", c.getFinChg());
				schemaAccessor.setOutput("totalinterest", c.getLoanInt());
				schemaAccessor.setOutput("currencycode", account.getCurrency());
				schemaAccessor.pushOutput();
			}
		}
		catch (Exception e)
		{
			throw new ExceptionWrapper(e.getMessage());
		}
	}

	private static StatementMapper closing(AccountModel account, int i)
	{
		return (StatementMapper)account.getStatements().get(i);
	}
}
