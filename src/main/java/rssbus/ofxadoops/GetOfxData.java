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
		buf.append(OfxConstants.fiUrlInput(""));
		buf.append(OfxConstants.fiOrgNameInput(""));
		buf.append(OfxConstants.fiIdInput(""));
		buf.append(OfxConstants.appIdInput("QWIN"));
		buf.append(OfxConstants.appVersionInput("1400"));
		buf.append(OfxConstants.userInput);
		buf.append(OfxConstants.passwordInput);
		buf.append(OfxConstants.bankIdInput(""));
		buf.append(OfxConstants.brokerIdInput(""));
		buf.append(OfxConstants.accountIdInput(""));
		buf.append(OfxConstants.accountTypeInput);
		buf.append(OfxConstants.ccNumberInput);
		buf.append(OfxConstants.loanTypeInput);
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

	public void execute(SchemaAccessor request) throws FunctionException
	{
		ConnectionParamMapper.copyConnectionParams(request, request.getParameters());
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
