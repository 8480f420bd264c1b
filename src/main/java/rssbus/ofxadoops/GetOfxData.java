package rssbus.ofxadoops;

import QualaRex.*;

/**
 * The operation ofxadoGetOfxData that every table script calls: it maps the connection's
 * properties (FIURL, OFXUser, AccountId ...) onto the operation's inputs and runs the OFX
 * operation that the script's operation attribute names, whose rows it pushes.
 */
public class GetOfxData implements CompiledScript
{
	public String getInfo()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("<rsb:info desc='Gets the data of one OFX table for the account of the connection.'>");
		buf.append(OfxConstants.ofxNamespace);
		buf.append("<input name='operation' desc='The OFX operation to run.' values='ofxListAccounts,ofxListBankTransactions,ofxListBankClosingDetails,ofxListCCTransactions,ofxListCCClosingDetails,ofxListInvTransactions,ofxListInvPositions,ofxListInvOpenOrders,ofxListInvBalances,ofxListLoanTransactions,ofxListLoanClosingDetails' required='true'/>");
		buf.append(optional(OfxConstants.fiUrlInput("")));
		buf.append(optional(OfxConstants.fiOrgNameInput("")));
		buf.append(optional(OfxConstants.fiIdInput("")));
		buf.append(optional(OfxConstants.appIdInput("QWIN")));
		buf.append(optional(OfxConstants.appVersionInput("1400")));
		buf.append(optional(OfxConstants.userInput));
		buf.append(optional(OfxConstants.passwordInput));
		buf.append(optional(OfxConstants.bankIdInput("")));
		buf.append(optional(OfxConstants.brokerIdInput("")));
		buf.append(optional(OfxConstants.accountIdInput("")));
		buf.append(optional(OfxConstants.accountTypeInput));
		buf.append(optional(OfxConstants.ccNumberInput));
		buf.append(optional(OfxConstants.loanTypeInput));
		buf.append(OfxConstants.ofxVersionInput);
		buf.append(OfxConstants.startEndDateInputs);
		buf.append(OfxConstants.asOfDateInput);
		buf.append(OfxConstants.sortTxnsInput);
		buf.append(OfxConstants.maxRowsInput);
		buf.append(OfxConstants.readWriteFileInputs);
		buf.append(OfxConstants.logFileInput);
		buf.append(OfxConstants.clientUidInput);
		buf.append(OfxConstants.outputAggInput);
		buf.append("<input name='timeout' desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />");
		buf.append("</rsb:info>");
		return buf.toString();
	}

	/**
	 * The connection's properties reach these inputs in execute, after the info is checked, so
	 * none of them is required of the script's call.
	 */
	private static String optional(String input)
	{
		return input.replace(" required=true", "");
	}

	public void execute(SchemaAccessor request) throws FunctionException
	{
		ConnectionParamMapper.copyConnectionParams(request, request.getRequest());
		String operation = request.getInput("operation");
		if (operation == null) operation = "";
		switch (operation.toLowerCase())
		{
			case "ofxlistaccounts": new ListAccountsRequest().execute(request); break;
			case "ofxlistbanktransactions": new ListBankTransactions().listTransactions(request); break;
			case "ofxlistbankclosingdetails": new ListBankClosingDetails().execute(request); break;
			case "ofxlistcctransactions": new ListCcTransactions().execute(request); break;
			case "ofxlistccclosingdetails": new OfxAccountInfo().run(request); break;
			case "ofxlistinvtransactions": new ListInvTransactions().runListInvTransactions(request); break;
			case "ofxlistinvpositions": new InvPositionsRequest().execute(request); break;
			case "ofxlistinvopenorders": new OfxInvestmentStatement().fetchStatement(request); break;
			case "ofxlistinvbalances": new ListInvBalances().execute(request); break;
			case "ofxlistloantransactions": new ListLoanTransactions().execute(request); break;
			case "ofxlistloanclosingdetails": new ListLoanClosingDetails().execute(request); break;
			default:
				throw new FunctionException("ofxadoGetOfxData", "Unknown OFX operation '" + operation + "'.");
		}
	}
}
