/*
 * Builds bill-payment and payee requests, writes them as tagged text for message version "1" (open
 * tags only) or "2" (open and close tags), and reads the matching responses back into payment and
 * payee records. A public operation such as addPayment or synchronizePayees sets the request type,
 * validates the current payee record m_Payee and payment record m_FromAccount, and calls the
 * inherited submit. writeRequest picks a template by type and version and fills its numbered ~n~
 * slots; parseResponse fills the records, the token and the lost-sync flag. Synchronize responses
 * append records to the payment or payee list and offer every listed record to the listener.
 * certificateReceived keeps the server's certificate and pre-accepts it when its bytes equal the
 * one added.
 */
package QualaRex;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

/**
 * The request type chosen by setRequestType drives both the template writeRequest uses and the
 * branch parseResponse takes; when it is still ms_None at parse time, parseResponse infers it from
 * the response's elements.
 */
public class BillPayRequest extends BaseMessage
{
	//Public Interface

									// Payment Request Types
	private static final int				ms_None = 0;
	/**
	 * Request type codes run without gaps from ms_None (0) to ms_SyncPayee (9), which is exactly
	 * the range setRequestType accepts.
	 */
	private static final int				ms_AddPmt = 1;
	private static final int				ms_ModPmt = 2;
	private static final int				ms_CnclPmt = 3;
	private static final int				ms_SyncPmt = 4;
	private static final int				ms_InqPmt = 5;

	private static final int				ms_AddPayee = 6;
	private static final int				ms_ModPayee = 7;
	private static final int				ms_DelPayee = 8;
	private static final int				ms_SyncPayee = 9;

	/**
	 * The names follow the code order, so ms_RequestTypeNames[4] is SYNCHRONIZEPMT for ms_SyncPmt.
	 */
	private static final String[]		ms_RequestTypeNames = {"NONE","ADDPMT", "MODIFYPMT","CANCELPMT",
													"SYNCHRONIZEPMT","PMTSTATUS","ADDPAYEE",
													"MODIFYPAYEE", "DELETEPAYEE","SYNCHRONIZEPAYEE"};

	/**
	 * Indexed by the origin and destination account types of the payment record, so those types
	 * must be 0 to 3; type 2, for example, writes MONEYMRKT into ACCTTYPE.
	 */
	private static final String[]		ms_AccountTypeNames = {"CHECKING", "SAVINGS", "MONEYMRKT", "CREDITLINE"};

/**
 * The listener is taken from the target only when it implements BillPayListener. Java runs the
 * field initializers right after super returns, so the m_Listener = null initializer cannot undo
 * this assignment, and the records resetState touches already exist. An error from init goes to
 * handleException instead of leaving the constructor.
 */
public BillPayRequest( Object target, Object parent)
{ super( target, parent);
	if( target instanceof BillPayListener) m_Listener = (BillPayListener)target;
	try
	{ init();
	}
	catch( CodedException e)
	{ handleException( (Exception)e);
	}
}
public PayeeRecord
getPayee() throws CodedException
{ return m_Payee;
}
public void
setPayee( PayeeRecord payee) throws CodedException
{ m_Payee = payee;
}
public BillPayment
getFromAccount() throws CodedException
{ return m_FromAccount;
}
/**
 * Replaces the payment record that later requests read and parseResponse writes into;
 * addBillPayment does the same and also lists it.
 */
public void
setFromAccount( BillPayment payment) throws CodedException
{ m_FromAccount = payment;
}
// set the request token.
// Returns:	0
//
public int
setToken( String token) throws CodedException
{ m_Token.setText( token);
	return 0;
}
/**
 * Stored only; writeRequest turns it into Y or N in slot 25.
 */
public int
setStatusFlag( boolean on) throws CodedException
{ m_StatusFlag = on;
	return 0;
}
/**
 * Bounds are ms_None and ms_SyncPayee inclusive: -1 or 10 throw code 202 and leave the current
 * type untouched.
 */
public void
setRequestType( int type) throws CodedException
{ if( (type < ms_None) || (type >= (ms_SyncPayee+1)))
		throw new CodedException( 202, "RequestType is invalid.");
	m_RequestType = type;
}
public int
getRequestType()
{ return m_RequestType;
}
public String
getToken()
{ return m_Token.getText();
}
public boolean
isStatusFlag()
{ return m_StatusFlag;
}
/**
 * Set by parseResponse from the LOSTSYNC value of a synchronize response and cleared by resetSync.
 */
public boolean
isLostSync()
{ return m_SyncLost;
}
/**
 * Returns the list field itself, so the caller sees entries that synchronize parses and
 * addBillPayment add later.
 */
public Vector
getPaymentList()
{ return m_PaymentList;
}
public Vector
getPayeeList()
{ return m_PayeeList;
}
//Internal Implementation

private int
init() throws CodedException
{ resetState();
	return 0;
}
/**
 * Sets the writer's template for the current type and version. Slot numbers are shared across
 * templates and match the parms array of writeRequest: 0 transaction uid, 1 to 3 the source
 * account, 4 amount, 5 to 14 the payee, 15 payee list id, 16 to 18 the destination account, 19 pay
 * account, 20 due date, 21 memo, 22 bill reference, 23 server transaction id, 24 token. For
 * ms_None, or a version other than "1" and "2", the template is left as it was.
 */
private int
selectTemplate() throws CodedException
{ if( m_Version.matches( "1"))
	{ if( m_RequestType == ms_AddPmt)
		{ m_Writer.setTemplate(	"<PMTTRNRQ>\r\n"+
								"<TRNUID>~0~\r\n" +
								"<PMTRQ>\r\n" +
								"<PMTINFO>\r\n" +
								"<BANKACCTFROM>\r\n" +
								"<BANKID>~1~\r\n" +
								"<ACCTID>~2~\r\n" +
								"<ACCTTYPE>~3~\r\n" +
								"</BANKACCTFROM>\r\n" +
								"<TRNAMT>~4~\r\n" +
								"~5~~6~~7~~8~~9~~10~~11~~12~~13~~14~~15~~16~~17~~18~<PAYACCT>~19~\r\n" +
								"<DTDUE>~20~\r\n~21~~22~</PMTINFO>\r\n" +
								"</PMTRQ>\r\n" +
								"</PMTTRNRQ>\r\n");
		}
		else if( m_RequestType == ms_ModPmt)
		{ m_Writer.setTemplate("<PMTTRNRQ>\r\n" +
								"<TRNUID>~0~\r\n" +
								"<PMTMODRQ>\r\n" +
								"<SRVRTID>~23~\r\n" +
								"<PMTINFO>\r\n" +
								"<BANKACCTFROM>\r\n" +
								"<BANKID>~1~\r\n" +
								"<ACCTID>~2~\r\n" +
								"<ACCTTYPE>~3~\r\n" +
								"</BANKACCTFROM>\r\n" +
								"<TRNAMT>~4~\r\n" +
								"~5~~6~~7~~8~~9~~10~~11~~12~~13~~14~~15~~16~~17~~18~<PAYACCT>~19~\r\n" +
								"<DTDUE>~20~\r\n~21~~22~</PMTINFO>\r\n" +
								"</PMTMODRQ>\r\n" +
								"</PMTTRNRQ>\r\n");
		}
		else if( m_RequestType == ms_CnclPmt)
		{ m_Writer.setTemplate("<PMTTRNRQ>\r\n" +
								"<TRNUID>~0~\r\n" +
								"<PMTCANCRQ>\r\n" +
								"<SRVRTID>~23~\r\n" +
								"</PMTCANCRQ>\r\n" +
								"</PMTTRNRQ>\r\n");
		}
		else if( m_RequestType == ms_SyncPmt)
		{ m_Writer.setTemplate("<PMTSYNCRQ>\r\n" +
								"~24~" + 
								"<REJECTIFMISSING>N\r\n" +
								"<BANKACCTFROM>\r\n" +
								"<BANKID>~1~\r\n" +
								"<ACCTID>~2~\r\n" +
								"<ACCTTYPE>~3~\r\n" +
								"</BANKACCTFROM>\r\n" +
								"</PMTSYNCRQ>\r\n");
		}
		else if( m_RequestType == ms_InqPmt)
		{ m_Writer.setTemplate("<PMTINQTRNRQ>\r\n" +
								"<TRNUID>~0~\r\n" +
								"<PMTINQRQ>\r\n" +
								"<SRVRTID>~23~\r\n" +
								"</PMTINQRQ>\r\n" +
								"</PMTINQTRNRQ>\r\n");
		}
		else if( m_RequestType == ms_AddPayee)
		{ m_Writer.setTemplate("<PAYEETRNRQ>\r\n" +
								"<TRNUID>~0~\r\n" +
								"<PAYEERQ>\r\n" +
								"~5~~6~~7~~8~~9~~10~~11~~12~~13~~14~~16~~17~~18~~19~</PAYEERQ>\r\n" +
								"</PAYEETRNRQ>\r\n");
		}
		else if( m_RequestType == ms_ModPayee)
		{ m_Writer.setTemplate(	"<PAYEETRNRQ>\r\n" +
								"<TRNUID>~0~\r\n" +
								"<PAYEEMODRQ>\r\n" +
								"<PAYEELSTID>~15~\r\n" +
								"~6~~7~~8~~9~~10~~11~~12~~13~~14~~16~~17~~18~~19~</PAYEEMODRQ>\r\n" +
								"</PAYEETRNRQ>\r\n");
		}
		else if( m_RequestType == ms_DelPayee)
		{ m_Writer.setTemplate(	"<PAYEETRNRQ>\r\n" +
								"<TRNUID>~0~\r\n" +
								"<PAYEEDELRQ>\r\n" + 
								"<PAYEELSTID>~15~\r\n" +
								"</PAYEEDELRQ>\r\n</PAYEETRNRQ>\r\n");
		}
		else if( m_RequestType == ms_SyncPayee)
		{ m_Writer.setTemplate(	"<PAYEESYNCRQ>\r\n" +
								"~24~" +
								"<REJECTIFMISSING>N\r\n" +
								"</PAYEESYNCRQ>\r\n");
		}
	}
	else if( m_Version.matches( "2"))
	{ if( m_RequestType == ms_AddPmt)
		{ m_Writer.setTemplate(	"<PMTTRNRQ>\r\n"+
								"<TRNUID>~0~</TRNUID>\r\n" +
								"<PMTRQ>\r\n" +
								"<PMTINFO>\r\n" +
								"<BANKACCTFROM>\r\n" +
								"<BANKID>~1~</BANKID>\r\n" +
								"<ACCTID>~2~</ACCTID>\r\n" +
								"<ACCTTYPE>~3~</ACCTTYPE>\r\n" +
								"</BANKACCTFROM>\r\n" +
								"<TRNAMT>~4~</TRNAMT>\r\n" +
								"~5~~6~~7~~8~~9~~10~~11~~12~~13~~14~~15~~16~~17~~18~<PAYACCT>~19~</PAYACCT>\r\n" +
								"<DTDUE>~20~</DTDUE>\r\n" +
								"~21~~22~</PMTINFO>\r\n" +
								"</PMTRQ>\r\n" +
								"</PMTTRNRQ>\r\n");
		}
		else if( m_RequestType == ms_ModPmt)
		{ m_Writer.setTemplate("<PMTTRNRQ>\r\n" +
								"<TRNUID>~0~</TRNUID>\r\n" +
								"<PMTMODRQ>\r\n" +
								"<SRVRTID>~23~</SRVRTID>\r\n" +
								"<PMTINFO>\r\n" +
								"<BANKACCTFROM>\r\n" +
								"<BANKID>~1~</BANKID>\r\n" +
								"<ACCTID>~2~</ACCTID>\r\n" +
								"<ACCTTYPE>~3~</ACCTTYPE>\r\n" +
								"</BANKACCTFROM>\r\n" +
								"<TRNAMT>~4~</TRNAMT>\r\n" +
								"~5~~6~~7~~8~~9~~10~~11~~12~~13~~14~~15~~16~~17~~18~<PAYACCT>~19~</PAYACCT>\r\n" +
								"<DTDUE>~20~</DTDUE>\r\n" +
								"~21~~22~</PMTINFO>\r\n" +
								"</PMTMODRQ>\r\n" +
								"</PMTTRNRQ>\r\n");
		}
		else if( m_RequestType == ms_CnclPmt)
		{ m_Writer.setTemplate("<PMTTRNRQ>\r\n" +
								"<TRNUID>~0~</TRNUID>\r\n" +
								"<PMTCANCRQ>\r\n" +
								"<SRVRTID>~23~</SRVRTID>\r\n" +
								"</PMTCANCRQ>\r\n" +
								"</PMTTRNRQ>\r\n");
		}
		else if( m_RequestType == ms_SyncPmt)
		{ m_Writer.setTemplate("<PMTSYNCRQ>\r\n" +
								"~24~" +
								"<REJECTIFMISSING>N</REJECTIFMISSING>\r\n" +
								"<BANKACCTFROM>\r\n" +
								"<BANKID>~1~</BANKID>\r\n" +
								"<ACCTID>~2~</ACCTID>\r\n" +
								"<ACCTTYPE>~3~</ACCTTYPE>\r\n" +
								"</BANKACCTFROM>\r\n" +
								"</PMTSYNCRQ>\r\n");
		}
		else if( m_RequestType == ms_InqPmt)
		{ m_Writer.setTemplate("<PMTINQTRNRQ>\r\n" +
								"<TRNUID>~0~</TRNUID>\r\n" +
								"<PMTINQRQ>\r\n" +
								"<SRVRTID>~23~</SRVRTID>\r\n" +
								"</PMTINQRQ>\r\n" +
								"</PMTINQTRNRQ>\r\n");
		}
		else if( m_RequestType == ms_AddPayee)
		{ m_Writer.setTemplate("<PAYEETRNRQ>\r\n" +
								"<TRNUID>~0~</TRNUID>\r\n" +
								"<PAYEERQ>\r\n" +
								"~5~~6~~7~~8~~9~~10~~11~~12~~13~~14~~16~~17~~18~~19~</PAYEERQ>\r\n" +
								"</PAYEETRNRQ>\r\n");
		}
		else if( m_RequestType == ms_ModPayee)
		{ m_Writer.setTemplate("<PAYEETRNRQ>\r\n" +
								"<TRNUID>~0~</TRNUID>\r\n" +
								"<PAYEEMODRQ>\r\n" +
								"<PAYEELSTID>~15~</PAYEELSTID>\r\n" +
								"~6~~7~~8~~9~~10~~11~~12~~13~~14~~16~~17~~18~~19~</PAYEEMODRQ>\r\n" +
								"</PAYEETRNRQ>\r\n");
		}
		else if( m_RequestType == ms_DelPayee)
		{ m_Writer.setTemplate(	"<PAYEETRNRQ>\r\n" +
								"<TRNUID>~0~</TRNUID>\r\n" +
								"<PAYEEDELRQ>\r\n" +
								"<PAYEELSTID>~15~</PAYEELSTID>\r\n" +
								"</PAYEEDELRQ>\r\n</PAYEETRNRQ>\r\n");
		}
		else if( m_RequestType == ms_SyncPayee)
		{ m_Writer.setTemplate(	"<PAYEESYNCRQ>\r\n" +
								"~24~" +
								"<REJECTIFMISSING>N</REJECTIFMISSING>\r\n" +
								"</PAYEESYNCRQ>\r\n");
		}
	}
	return 0;
}
/**
 * Puts the request back to its start values: token "0", status flag off, empty payment, payee and
 * sync-state buffers. It does not change the request type or empty the payment and payee lists.
 */
private int
resetState() throws CodedException
{ setToken( "0");
	setStatusFlag( false);
	m_FromAccount.reset();
	m_Payee.clear();
	m_SyncState.clear();	// return the state to initial
	// Clears the lost-sync flag and runs the base class reset as well.
	resetSync();
	return 0;
}
/**
 * For the two synchronize types the token survives a reset; for any other type it goes back to
 * "0".
 */
@Override
public int
resetSync() throws CodedException
{	m_SyncLost = false;
	if( (getRequestType() != ms_SyncPmt) && (getRequestType() != ms_SyncPayee))
		m_Token.setText( "0");
	return super.resetSync();
}
/**
 * Resets this class's state first, then the inherited fields through clearFields.
 */
public void
clear() throws CodedException
{ resetState();
	clearFields();
}
/**
 * Fills 26 parameter slots and hands them to the writer with the template from selectTemplate.
 * Slots that stay null belong to optional elements the records lack, such as ADDR2. temp indexes
 * do not match slot indexes: temp[11] feeds slot 20, temp[16] slot 24, and temp[18] to temp[20]
 * slots 16 to 18.
 */
@Override
public void
writeRequest( TextBuffer3 buf, boolean fWR)
{ selectTemplate();
	final int ms_ParmCount = 26;
	TextBuffer3 temp[] = new TextBuffer3[ms_ParmCount];
	int i = 0;
	for( i = 0; i < ms_ParmCount; i++)
		temp[i] = new TextBuffer3();
	String parms[] = new String[ms_ParmCount];
	generateTransactionUid( m_TransactionUid);
	// Slot 0 takes the uid that generateTransactionUid has just put into m_TransactionUid for this
	// write.
	parms[0] = m_TransactionUid.getText();
	parms[1] = m_FromAccount.getBankId();
	parms[2] = m_FromAccount.getAccountId();
	// getOriginAccountType indexes ms_AccountTypeNames, so it must be 0 to 3.
	parms[3] = ms_AccountTypeNames[m_FromAccount.getOriginAccountType()];
	parms[4] = m_FromAccount.getAmount();
	parms[23] = m_FromAccount.getServerTransactionId();
	parms[25] = this.isStatusFlag()?"Y":"N";

	// processing DTDUE field for Payment requests
	if( (getRequestType() == ms_AddPmt) || (getRequestType() == ms_ModPmt))
	{ if( length( m_FromAccount.getDateDueText()) != 0) formatDate( temp[11], m_FromAccount.getDateDueText());
		else
		{ 
			// default to 5 days from now
		    DateFormat df;
			Calendar now;
			
			// A due date is written only for add and modify payment requests. With none set, the
			// default is built in the 12-hour pattern that formatDate recognizes and turns into
			// OFX digits; 03:04:05 PM, for example, becomes hour 15.
			df = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
			now = Calendar.getInstance();
			now.add(Calendar.DATE, 5);
			formatDate(temp[11], df.format(now.getTime()));
			m_FromAccount.lookupDateDue( temp[11].getText());
		}
		// Slot 20 gets the OFX form that formatDate left in temp[11], whether the date came from
		// the record or from the default.
		parms[20] = temp[11].getText();
	}

	// add token parameters
	if( m_Token.matches( "REFRESH"))
	{ temp[16].setText( "<REFRESH>Y");
		// A token text of REFRESH puts a REFRESH element with Y in the token slot instead of a
		// TOKEN element.
		if( m_Version.matches( "2")) temp[16].append( "</REFRESH>");
	} else
	{ temp[16].setText( "<TOKEN>");
	  temp[16].append( m_Token.getText());
	  if( m_Version.matches( "2")) temp[16].append( "</TOKEN>");
	  temp[16].append("\r\n");
	}
	// ms_ParmCount-2 is slot 24, the ~24~ placeholder that only the two synchronize templates
	// contain.
	parms[ms_ParmCount-2] = temp[16].getText();

	// Add payee parameters
	if( length( m_Payee.getPayeeId()) > 0)
	{ temp[0].setText( "<PAYEEID>");
		// A non-empty payee id replaces the whole PAYEE block: only slot 5 is filled and slots 6
		// to 14 stay null.
		temp[0].append( m_Payee.getPayeeId());
		if( m_Version.matches( "2")) temp[0].append( "</PAYEEID>");
		temp[0].append("\r\n");
		parms[5] = temp[0].getText();
	}
	else
	{ temp[1].setText( "<PAYEE>\r\n");
	  // Without a payee id the block is written from the record: NAME, ADDR1, CITY, STATE,
	  // POSTALCODE and PHONE in every case, ADDR2, ADDR3 and COUNTRY only when non-empty.
	  temp[1].append( "<NAME>");
		temp[1].append( m_Payee.getName());
		if( m_Version.matches( "2")) temp[1].append( "</NAME>");
		temp[1].append("\r\n");
		parms[6] = temp[1].getText();
	  temp[2].setText( "<ADDR1>");
		temp[2].append( m_Payee.getAddress1());
		if( m_Version.matches( "2")) temp[2].append( "</ADDR1>");
		temp[2].append("\r\n");
		parms[7] = temp[2].getText();
		if( length( m_Payee.getAddress2()) > 0)
		{ temp[3].setText( "<ADDR2>");
			temp[3].append( m_Payee.getAddress2());
			if( m_Version.matches( "2")) temp[3].append( "</ADDR2>");
			temp[3].append("\r\n");
			parms[8] = temp[3].getText();
		}
		if( length( m_Payee.getAddress3()) > 0)
		{ temp[4].setText( "<ADDR3>");
			temp[4].append( m_Payee.getAddress3());
			if( m_Version.matches( "2")) temp[4].append( "</ADDR3>");
			temp[4].append("\r\n");
			parms[9] = temp[4].getText();
		}
	  temp[5].setText( "<CITY>");
		temp[5].append( m_Payee.getCity());
		if( m_Version.matches( "2")) temp[5].append( "</CITY>");
		temp[5].append("\r\n");
		parms[10] = temp[5].getText();
	  temp[6].setText( "<STATE>");
		temp[6].append( m_Payee.getState());
		if( m_Version.matches( "2")) temp[6].append( "</STATE>");
		temp[6].append("\r\n");
		parms[11] = temp[6].getText();
	  temp[7].setText( "<POSTALCODE>");
		temp[7].append( m_Payee.getPostalCode());
		if( m_Version.matches( "2")) temp[7].append( "</POSTALCODE>");
		temp[7].append("\r\n");
		parms[12] = temp[7].getText();
		if( length( m_Payee.getCountry()) > 0)
		{ temp[8].setText( "<COUNTRY>");
			temp[8].append( m_Payee.getCountry());
			if( m_Version.matches( "2")) temp[8].append( "</COUNTRY>");
			temp[8].append("\r\n");
			parms[13] = temp[8].getText();
		}
	  temp[9].setText( "<PHONE>");
		temp[9].append( m_Payee.getPhone());
		if( m_Version.matches( "2")) temp[9].append( "</PHONE>");
		temp[9].append("\r\n");
		// The closing PAYEE tag rides in the PHONE slot, so slot 14 ends the block.
		temp[9].append("</PAYEE>\r\n");
		parms[14] = temp[9].getText();
	}

	//////////////////////////////////////////////
	//create the BANKACCTTO portion of the request
	
	if( length( m_FromAccount.getRoutingNumber()) > 0  &&  length( m_FromAccount.getBranchId()) > 0)
	{
		// Destination elements are written only when both routing number and branch id are
		// non-empty; the routing number goes into BANKID and the branch id into ACCTID.
		temp[18].setText( "<BANKACCTTO>\r\n");
		temp[18].append( "<BANKID>" );
		temp[18].append( m_FromAccount.getRoutingNumber());
		if( m_Version.matches( "2")) temp[18].append( "</BANKID>");
		temp[18].append("\r\n");
		parms[16] = temp[18].getText();
		
		temp[19].setText( "<ACCTID>");
		temp[19].append( m_FromAccount.getBranchId());
		if( m_Version.matches( "2")) temp[19].append( "</ACCTID>");
		temp[19].append("\r\n");
		parms[17] = temp[19].getText();
		
		temp[20].setText( "<ACCTTYPE>");
		// getDestinationAccountType must be 0 to 3 for the same reason as the origin type.
		temp[20].append( ms_AccountTypeNames[m_FromAccount.getDestinationAccountType()]);
		if( m_Version.matches( "2")) temp[20].append( "</ACCTTYPE>");
		temp[20].append("\r\n");
		temp[20].append("</BANKACCTTO>\r\n");
		parms[18] = temp[20].getText();
	}

	// add additional pay parameters.
	if( (getRequestType() == ms_AddPayee) || (getRequestType() == ms_ModPayee))
	{ if( length( m_Payee.getPayAccount()) > 0)
		{ temp[12].setText( "<PAYACCT>");
			// Add and modify payee templates hold a bare ~19~, so the PAYACCT element is built
			// here; payment templates already wrap ~19~ in PAYACCT and take the raw value.
			temp[12].append( m_Payee.getPayAccount());
			if( m_Version.matches( "2")) temp[12].append( "</PAYACCT>");
			temp[12].append("\r\n");
			parms[19] = temp[12].getText();
		}
	}
	else parms[19] = m_Payee.getPayAccount();	// if no open and close tags
	// Delete and modify payee templates already wrap ~15~ in PAYEELSTID, so they get the raw id;
	// other types get the element, and only when the id is non-empty.
	if( (getRequestType() == ms_DelPayee) || (getRequestType() == ms_ModPayee))
		parms[15] = m_Payee.getPayeeListId();	// if no open and close tags
	else if( length( m_Payee.getPayeeListId()) > 0)
	{ temp[13].setText( "<PAYEELSTID>");
		temp[13].append( m_Payee.getPayeeListId());
		if( m_Version.matches( "2")) temp[13].append( "</PAYEELSTID>");
		temp[13].append("\r\n");
		parms[15] = temp[13].getText();
	}
	// Memo and bill reference fill slots 21 and 22, which only the add and modify payment
	// templates place before the end of PMTINFO.
	if( length( m_FromAccount.getMemo()) > 0)
	{ temp[14].setText( "<MEMO>");
		temp[14].append( m_FromAccount.getMemo());
		if( m_Version.matches( "2")) temp[14].append( "</MEMO>");
		temp[14].append("\r\n");
		parms[21] = temp[14].getText();
	}
	if( length( m_FromAccount.getBillRefInfo()) > 0)
	{ temp[15].setText( "<BILLREFINFO>");
		temp[15].append( m_FromAccount.getBillRefInfo());
		if( m_Version.matches( "2")) temp[15].append( "</BILLREFINFO>");
		temp[15].append("\r\n");
		parms[22] = temp[15].getText();
	}
	// fWR decides whether this request writes its own BILLPAYMSGSRQV1 wrapper around the template
	// output.
	if( fWR) buf.append( "<BILLPAYMSGSRQV1>\r\n");
	m_Writer.write( buf, parms, ms_ParmCount, false);
	if( fWR) buf.append( "</BILLPAYMSGSRQV1>\r\n");
}
/**
 * Used by add and modify payee. For an add, a payee id alone is enough; without one, or for any
 * modify, all six of name, addr1, city, state, postal code and phone are required, and the first
 * empty one in that order is reported. Every failure uses code 2000. An add with only a name set
 * passes the first test and fails on Addr1.
 */
private int
validatePayee() throws CodedException
{	// an added payee needs either a payee id or the payee details
	if(  (length( m_Payee.getPayeeId()) == 0)
			&& (getRequestType() == ms_AddPayee)
			&& (length( m_Payee.getName()) == 0) && (length( m_Payee.getAddress1()) == 0)
			&& (length( m_Payee.getCity()) == 0) && (length( m_Payee.getState()) == 0)
			&& (length( m_Payee.getPostalCode()) == 0) && (length( m_Payee.getPhone()) == 0))
		throw new CodedException( 2000, "Missing required field: Either PayeeId or"
										+" Payee Information (name, addr1, city, state, postal code, phone)"
										+" are required to be provided in the request.");
	if( ((length( m_Payee.getPayeeId()) == 0) && (getRequestType() == ms_AddPayee))
			|| (getRequestType() == ms_ModPayee))
	{ if( length( m_Payee.getName()) == 0)
			throw new CodedException( 2000, "Missing required field: Payee Name is missing in the request.");
		else if( length( m_Payee.getAddress1()) == 0)
			throw new CodedException( 2000, "Missing required field: Payee Addr1 is missing in the request.");
		else if( length( m_Payee.getCity()) == 0)
			throw new CodedException( 2000, "Missing required field: Payee City is missing in the request.");
		else if( length( m_Payee.getState()) == 0)
			throw new CodedException( 2000, "Missing required field: Payee State is missing in the request.");
		else if( length( m_Payee.getPostalCode()) == 0)
			throw new CodedException( 2000, "Missing required field: Payee Postal Code is missing in the request.");
		else if( length( m_Payee.getPhone()) == 0)
			throw new CodedException( 2000, "Missing required field: Payee Phone Number is missing in the request.");
	}
	return 0;
}
/**
 * Used by add and modify payment. Account id, bank id, amount, pay account and payee list id are
 * checked first, in that order; the six payee details are required only when there is no payee id.
 */
private int
validatePayment() throws CodedException
{	if( length( m_FromAccount.getAccountId()) == 0)
		throw new CodedException( 2000, "Missing required field: From AccountId is missing in the request.");
	if( length( m_FromAccount.getBankId()) == 0)
		throw new CodedException( 2000, "Missing required field: From BankId is missing in the request.");
	if( length( m_FromAccount.getAmount()) == 0)
		throw new CodedException( 2000, "Missing required field: Payment Amount is missing in the request.");
	if( length( m_Payee.getPayAccount()) == 0)
		throw new CodedException( 2000, "Missing required field: Payee Account is missing in the request.");
	if( length( m_Payee.getPayeeListId()) == 0)
		throw new CodedException( 2000, "Missing required field: Payee ListId is missing in the request.");
	// With every detail empty the combined message is thrown; otherwise each detail is tested
	// alone, so the message names the first missing one.
	if( length( m_Payee.getPayeeId()) == 0)
	{ if( (length( m_Payee.getName()) == 0) && (length( m_Payee.getAddress1()) == 0)
				&& (length( m_Payee.getCity()) == 0) && (length( m_Payee.getState()) == 0)
				&& (length( m_Payee.getPostalCode()) == 0) && (length( m_Payee.getPhone()) == 0))
			throw new CodedException( 2000, "Missing required field: Either PayeeId or"
											+" Payee Information (name, addr1, city, state, postal code, phone)"
											+" are required to be provided in the request.");
		if( length( m_Payee.getName()) == 0)
			throw new CodedException( 2000, "Missing required field: Payee Name is missing in the request.");
		if( length( m_Payee.getAddress1()) == 0)
			throw new CodedException( 2000, "Missing required field: Payee Addr1 is missing in the request.");
		if( length( m_Payee.getCity()) == 0)
			throw new CodedException( 2000, "Missing required field: Payee City is missing in the request.");
		if( length( m_Payee.getState()) == 0)
			throw new CodedException( 2000, "Missing required field: Payee State is missing in the request.");
		if( length( m_Payee.getPostalCode()) == 0)
			throw new CodedException( 2000, "Missing required field: Payee Postal Code is missing in the request.");
		if( length( m_Payee.getPhone()) == 0)
			throw new CodedException( 2000, "Missing required field: Payee Phone Number is missing in the request.");
	}
	return 0;
}
/**
 * Routing number and branch id must be both empty or both set, and when both are set the payee
 * name is needed too. A branch id with no routing number fails with the Destination BankId
 * message. Only synchronizePayments calls it.
 */
private int
validateDestination() throws CodedException
{	if( (length( m_FromAccount.getBranchId()) == 0) && (length( m_FromAccount.getRoutingNumber()) > 0))
		throw new CodedException( 2000, "Missing required field: Destination AccountId is missing in the request.");
	if( (length( m_FromAccount.getBranchId()) > 0) && (length( m_FromAccount.getRoutingNumber()) == 0))
		throw new CodedException( 2000, "Missing required field: Destination BankId is missing in the request.");
	if( (length( m_FromAccount.getBranchId()) > 0) && (length( m_FromAccount.getRoutingNumber()) > 0) && (length( m_Payee.getName()) == 0))
		throw new CodedException( 2000, "Missing required field: Payee information is required when Destination bank account is specified.");
	return 0;
}

//Public Interface
public int
addPayment() throws CodedException
{ setRequestType( ms_AddPmt);
	// The type is set before validation, so a failing validation still leaves it at ms_AddPmt.
	validatePayment();
	return submit();
}
public int
modifyPayment( String serverPaymentId) throws CodedException
{ setRequestType( ms_ModPmt);
	// Passes the server id to the payment record; writeRequest puts the record's server
	// transaction id in slot 23, the SRVRTID value.
	m_FromAccount.lookupServerTransactionId( serverPaymentId);
	validatePayment();
	return submit();
}
public int
cancelPayment( String serverPaymentId) throws CodedException
{ setRequestType( ms_CnclPmt);
	// Cancel and inquire skip validation; their templates use only TRNUID and SRVRTID.
	m_FromAccount.lookupServerTransactionId( serverPaymentId);
	return submit();
}
public int
inquirePayment( String serverPaymentId) throws CodedException
{ setRequestType( ms_InqPmt);
	m_FromAccount.lookupServerTransactionId( serverPaymentId);
	return submit();
}
public int
addPayee() throws CodedException
{	setRequestType( ms_AddPayee);
	validatePayee();
	return submit();
}
public int
modifyPayee( String payeeListId) throws CodedException
{	setRequestType( ms_ModPayee);
	validatePayee();
	// validatePayee never reads the list id, so setting it after validation does not change the
	// outcome.
	m_Payee.setPayeeListId(payeeListId);
	return submit();
}
public int
deletePayee( String payeeListId) throws CodedException
{	setRequestType( ms_DelPayee);
	m_Payee.setPayeeListId( payeeListId);
	return submit();
}
/**
 * The token is sent as given, with REFRESH switching to the refresh element. The return value is
 * m_Token after submit, which parseResponse replaces with the response's TOKEN.
 */
public String
synchronizePayments( String token) throws CodedException
{	setRequestType( ms_SyncPmt);
	setToken( token);
	validateDestination();
	submit();
	return getToken();
}
public String
synchronizePayees( String token) throws CodedException
{	setRequestType( ms_SyncPayee);
	setToken( token);
	submit();
	return getToken();
}
/**
 * Reads the response for the current request type. With the type still ms_None, the first matching
 * element path sets it, tested as payment add, modify, cancel, sync, inquiry, then payee add,
 * modify, delete, sync; if none matches, nothing is parsed. Each branch sets an absolute response
 * path when the cursor already sits on the transaction element and a relative one otherwise.
 */
@Override
public int
parseResponse() throws CodedException
{ int i;
	// Enters the message-set wrapper when present, so the paths below are relative to it.
	if( m_Response.exists( "BILLPAYMSGSRSV1")) m_Response.moveTo( "BILLPAYMSGSRSV1");
	if( getRequestType() == ms_None)
	{ if( m_Response.exists( "PMTTRNRS/PMTRS/"))
			setRequestType( ms_AddPmt);
		else if( m_Response.exists( "PMTTRNRS/PMTMODRS/"))
			setRequestType( ms_ModPmt);
		else if( m_Response.exists( "PMTTRNRS/PMTCANCRS/"))
			setRequestType( ms_CnclPmt);
		else if( m_Response.exists( "PMTSYNCRS/"))
			setRequestType( ms_SyncPmt);
		else if( m_Response.exists( "PMTINQTRNRS/"))
			setRequestType( ms_InqPmt);
		else if( m_Response.exists( "PAYEETRNRS/PAYEERS/"))
			setRequestType( ms_AddPayee);
		else if( m_Response.exists( "PAYEETRNRS/PAYEEMODRS/"))
			setRequestType( ms_ModPayee);
		else if( m_Response.exists( "PAYEETRNRS/PAYEEDELRS/"))
			setRequestType( ms_DelPayee);
		else if( m_Response.exists( "PAYEESYNCRS/"))
			setRequestType( ms_SyncPayee);
	}
	if( (getRequestType() == ms_AddPmt) || (getRequestType() == ms_ModPmt) || (getRequestType() == ms_CnclPmt))
	{ if( compare( m_Response.getCurrentNode(), "PMTTRNRS") == 0)
			setResponsePath( "/PMTTRNRS");
		else setResponsePath( "PMTTRNRS");
		// The payment record reads its own fields under the transaction path, with this request
		// passed along to its parser.
		m_FromAccount.parse( m_Response, this);
		// read the extended payee returned with an added or modified payment
		if( (getRequestType() == ms_AddPmt) || (getRequestType() == ms_ModPmt))
		{ if( m_Response.exists( "PMTRS"))
				m_Response.moveTo( "PMTRS");
			else m_Response.moveTo( "PMTMODRS");
			// The cursor is now on PMTRS, or on PMTMODRS when PMTRS is absent.
			if( m_Response.exists( "EXTDPAYEE"))
			{ m_Response.moveTo( "EXTDPAYEE");
				// PAYEEID, IDSCOPE and DAYSTOPAY are copied from m_Buffer after each read; the
				// payee name is replaced only when the response carries NAME.
				readValue( m_Buffer, m_Response, "PAYEEID", false);
				m_Payee.setPayeeId( m_Buffer.getText());
				readValue( m_Buffer, m_Response, "IDSCOPE", false);
				m_Payee.setIdScope( m_Buffer.getText());
				readValue( m_Buffer, m_Response, "DAYSTOPAY", true);
				m_Payee.setDaysToPay( m_Buffer.getText());
				if( m_Response.exists( "NAME"))
				{ readValue( m_Buffer, m_Response, "NAME", true);
					m_Payee.setName( m_Buffer.getText());
				}
				// Climbs two levels, out of EXTDPAYEE and out of PMTRS or PMTMODRS.
				m_Response.moveTo( "../..");
			}
			m_Payee.parsePaymentPayee( m_Response);
		}
	}
	else if( getRequestType() == ms_InqPmt)
	{
		// Inquiry responses fill only the payment record.
		if( compare( m_Response.getCurrentNode(), "PMTINQTRNRS") == 0)
			setResponsePath( "/PMTINQTRNRS");
		else setResponsePath( "PMTINQTRNRS");
		m_FromAccount.parse( m_Response, this);
	}
	else if( getRequestType() == ms_SyncPmt)
	{
		m_Buffer.clear();
		if( compare( m_Response.getCurrentNode(), "PMTSYNCRS") == 0)
			setResponsePath( "/PMTSYNCRS");
		else setResponsePath( "PMTSYNCRS");
		// The response token replaces m_Token, which synchronizePayments returns.
		readValue( m_Token, m_Response, "TOKEN", true);
		readValue(  m_Buffer, m_Response, "../LOSTSYNC", false);
		// Only the exact text Y sets the lost-sync flag.
		m_SyncLost = m_Buffer.textEquals( "Y");
		m_Response.moveTo( "../");
		TextBuffer3 path = new TextBuffer3();
		// The index starts at the first PMTTRNRS after the current node. Each parsed entry grows
		// m_PaymentList, which advances the index. For example, with i = 3 the loop reads [3], [4]
		// and so on until an index is missing. Entries already in the list do not shift the start.
		i = findIndex( m_Response,  m_Response.getCurrentPath(), "PMTTRNRS");
		// base is the list size before this parse, so i + size - base counts up from i by one per
		// entry added; with base 2 and i 3, the third new entry reads [5].
		int base = this.m_PaymentList.size();
		if( i > 0)
		{ while( true)
			{
				path.setText("[");
				path.append(i + this.m_PaymentList.size() - base);
				path.append("]");
				if( m_Response.exists( path.getText()) == false)
					break;
				// create a payment record entry
				this.m_PaymentList.add( new BillPayment());
				BillPayment pRec = (BillPayment) this.m_PaymentList.lastElement();
				// Each record parses with the cursor on its own entry, and moving to the parent
				// afterwards lets the next index resolve from the same place.
				m_Response.moveTo( path.getText());
				
				// parse the message and store info in the record
				pRec.parse(m_Response, this);
	
				// back to base
				m_Response.moveTo("..");
			}			
		}

		// now that we have all the payments, notify the user of those payments as well		
		for( i = 0; i <  this.m_PaymentList.size(); i++)
		{ BillPayment pRec = (BillPayment) this.m_PaymentList.get(i);
			// Every record in the list is passed on, including any added earlier through
			// addBillPayment or an earlier parse, not only those from this response.
			this.notifyPayment(pRec.getTransactionUid(), pRec.getStatus(), pRec.getServerTransactionId(), pRec.getPayeeId(),
				pRec.getPayeeListId(), pRec.getPayAccount(), pRec.getPayeeName(), pRec.getAmount(),
				pRec.getAccountId(), pRec.getPaymentStatusCode(), pRec.getFormattedDatePaid());
		}
	}
	else if( getRequestType() == ms_SyncPayee)
	{
		TextBuffer3 temp = new TextBuffer3();
		if( compare( m_Response.getCurrentNode(), "PAYEESYNCRS") == 0)
			setResponsePath( "/PAYEESYNCRS");
		else setResponsePath( "PAYEESYNCRS");
		// Token and lost-sync flag are read the same way as for payments.
		readValue( m_Token, m_Response, "TOKEN", true);
		readValue(  temp, m_Response, "../LOSTSYNC", false);
		m_SyncLost = temp.textEquals( "Y");
		m_Response.moveTo( "../");
		TextBuffer3 path = new TextBuffer3();
		boolean done = false;
		int n = 1;
		// The loop ends at the first missing PAYEETRNRS[n], and only then are listed payees passed
		// on, so a response with no entries still notifies every payee already in the list.
		while( !done)
		{ path.setText( "PAYEETRNRS[");
			// The PAYEETRNRS index is 1-based and advances for every entry, whether or not a
			// payee record is added.
			path.append( n++);
			path.append( "]");
			if( !m_Response.exists( path.getText()))
			{
				 //now that we have all the payees, notify the user of those payees
				for( i = 0; i <  this.m_PayeeList.size(); i++)
				{ PayeeRecord pRec = (PayeeRecord) this.m_PayeeList.get(i);
					this.notifyPayee( pRec.getTransactionUid(), pRec.getStatus(), pRec.getPayeeId(), pRec.getIdScope(), 
						pRec.getPayeeListId(), pRec.getPayAccount(), pRec.getName(), pRec.getAddress1(), pRec.getAddress2(),
						pRec.getAddress3(), pRec.getCity(), pRec.getState(), pRec.getPostalCode(),
						pRec.getCountry(), pRec.getPhone());
				}			
				done = true;
			}
			else
			{	// create a payee record entry
				// A record is made for every entry, but it joins m_PayeeList only when the entry
				// holds one of the three payee responses.
				PayeeRecord pRec = new PayeeRecord();
				
				m_Response.moveTo( path.getText());
				
				// an entry without a payee response is skipped
				if( m_Response.exists("PAYEERS") ||m_Response.exists("PAYEEMODRS") || m_Response.exists("PAYEEDELRS"))
				{ m_PayeeList.add( pRec);
					((PayeeRecord)this.m_PayeeList.lastElement()).parse( m_Response);
				}
				// back to base
				m_Response.moveTo("..");
			}			
		}
	}
	else if( (getRequestType() == ms_AddPayee) || (getRequestType() == ms_ModPayee) || (getRequestType() == ms_DelPayee))
	{ if( compare( m_Response.getCurrentNode(), "PAYEETRNRS") == 0)
			setResponsePath( "/PAYEETRNRS");
		else setResponsePath( "PAYEETRNRS");
		// Add, modify and delete payee responses all fill the single m_Payee record.
		m_Payee.parse( m_Response);
	}
	return 0;
}
/**
 * Forwards id, code and severity to the listener's onMessage; with no listener the status is
 * dropped.
 */
@Override
public void
onStatus( String id, int status, String severity, String message)
{
	// message is not passed on to the listener.
	if( m_Listener != null) m_Listener.onMessage( id, status, severity);
}
/**
 * Error code and text go to the listener's onStatus; with no listener nothing happens.
 */
@Override
public void
onError( int sc, String msg)
{
	if( m_Listener != null) m_Listener.onStatus( sc, msg);
}
/**
 * Reaches the listener only when m_Parent is null and a listener exists; otherwise the call does
 * nothing.
 */
public void
notifyPayment( String sTransactionId,
							 String sStatus,
							 String sServerPmtId,
							 String sPayeeId,
							 String sPayeeListId,
							 String sPayeeAccountNo,
							 String sPayeeName,
							 String sPayAmount,
							 String sPayAccountNo,
							 String sPayStatus,
							 String sDatePaid)
{
	if( m_Parent == null) if( m_Listener != null)
		m_Listener.notifyPayment(sTransactionId, sStatus, sServerPmtId, sPayeeId, sPayeeListId,
									sPayeeAccountNo, sPayeeName, sPayAmount, sPayAccountNo, sPayStatus,
									sDatePaid);
}
/**
 * Same rule as notifyPayment; arguments reach the listener in the order received.
 */
public void
notifyPayee( String sTransactionId,
										String sStatus,
										String sPayeeId,
										String sIdScope,
										String sDaysToPay,
										String sPayAccount,
										String sPayeeName,
										String sLine1,
										String sLine2,
										String sLine3,
										String sCity,
										String sState,
										String sZipCode,
										String sCountry,
										String sPhone)
{
	if( m_Parent == null) if( m_Listener != null)
		m_Listener.notifyPayee(sTransactionId, sStatus, sPayeeId, sIdScope, sDaysToPay,
										sPayAccount, sPayeeName, sLine1, sLine2, sLine3, sCity, sState,
										sZipCode, sCountry, sPhone);
}

//Implementation
private BillPayListener	m_Listener = null;
/**
 * Starts at 0 (ms_None) until setRequestType or parseResponse sets it; selectTemplate,
 * writeRequest and parseResponse branch on it.
 */
private int							m_RequestType;
private boolean					m_StatusFlag;
private boolean					m_SyncLost;

/**
 * Holds "0" after a reset, the caller's token before a synchronize, and the response TOKEN after
 * parsing one.
 */
private TextBuffer3		      m_Token = new TextBuffer3();
private TextBuffer3										m_SyncState = new TextBuffer3();
/**
 * Gets its template from selectTemplate and writes the filled slots in writeRequest.
 */
private OfxRequestBuilder					m_Writer = new OfxRequestBuilder();
	/**
	 * Source account, amount, dates, destination and server id for the current payment request;
	 * payment responses parse back into it.
	 */
	BillPayment												m_FromAccount = new BillPayment();
	/**
	 * Payee the next request writes from and that add, modify or delete payee responses parse
	 * into.
	 */
	PayeeRecord													m_Payee = new PayeeRecord();

	/**
	 * Both lists grow through synchronize parses and the add methods; nothing in this class
	 * removes entries.
	 */
	private Vector																			m_PaymentList = new Vector();
	private Vector																			m_PayeeList = new Vector();
																																				
	/**
	 * Scratch buffer for single values read while parsing payment responses.
	 */
	TextBuffer3 m_Buffer = new TextBuffer3();

	// The bill-pay facade (ConnectionConfig): a payee and a payment join the payee and payment
	// lists and become the ones the next request carries.
	public void
	addPayee( PayeeRecord payee) throws CodedException
	{ m_PayeeList.add( payee);
		// The same object becomes a list entry and the current payee, so a change made through
		// either reference shows in both.
		m_Payee = payee;
	}
	public void
	addBillPayment( BillPayment payment) throws CodedException
	{ m_PaymentList.add( payment);
		m_FromAccount = payment;
	}

	/**
	 * The certificates of the facade: the one added (the server certificate to accept even when
	 * the platform does not trust it), the one set (the client's) and the one the server
	 * presented in the last exchange.
	 */
	private CertificateHolder	m_AcceptCertificate = new CertificateHolder();
	private CertificateHolder	m_Certificate = new CertificateHolder();
	private CertificateHolder	m_ServerCertificate = new CertificateHolder();

	/**
	 * Returns the holder set by addCertificate, the one certificateReceived compares against.
	 */
	public CertificateHolder
	getCertificateHolder()
	{ return m_AcceptCertificate;
	}
	/**
	 * Returns the holder set by setCertificate.
	 */
	public CertificateHolder
	getSecondaryCertificateHolder()
	{ return m_Certificate;
	}
	/**
	 * Returns the holder certificateReceived stored, or the empty one created with this object
	 * before any exchange.
	 */
	public CertificateHolder
	getTertiaryCertificateHolder()
	{ return m_ServerCertificate;
	}
	public void
	setCertificate( CertificateHolder cert) throws CodedException
	{ m_Certificate = cert;
	}
	public void
	addCertificate( CertificateHolder cert) throws CodedException
	{ m_AcceptCertificate = cert;
	}
	/**
	 * Keeps the server's certificate, accepts it when it is the one added, and lets the listener
	 * decide on it (onData).
	 */
	@Override
	protected void
	certificateReceived( byte[] certificate, String subject, String issuer, String status, boolean[] accept)
	{ try
		{ m_ServerCertificate = new CertificateHolder( certificate);
		}
		catch( CodedException e)
		{ m_ServerCertificate = new CertificateHolder();
		}
		// A server certificate that cannot be wrapped leaves an empty holder. A null or empty
		// added certificate matches nothing, so only a byte-for-byte equal server certificate is
		// pre-accepted.
		byte[] accepted = m_AcceptCertificate.getCertBytes();
		if( accepted != null && accepted.length > 0 && java.util.Arrays.equals( accepted, certificate))
			accept[0] = true;
		// The listener sees accept[0] already set and can change it; without a listener the base
		// class handles the decision.
		if( m_Listener != null) m_Listener.onData( certificate, subject, issuer, status, accept);
		else super.certificateReceived( certificate, subject, issuer, status, accept);
	}
	/**
	 * The first argument receives the date in OFX form (writeRequest reads DTDUE from it); the
	 * date may be given in OFX form, in the DateFormat setting, or in the MM/dd/yyyy hh:mm:ss a
	 * form of the default due date. Returns the date in the DateFormat setting (BillPayment's
	 * formatted DTPMTPRC).
	 */
	@Override
	public String
	formatDate( TextBuffer3 out, String date)
	{ String d = date == null ? "" : date.trim();
		// A null or blank date becomes empty and passes through, as does text already in OFX form.
		// Other text tries the 12-hour pattern first, where 11:30:00 PM yields hour 23 in the
		// yyyyMMddHHmmss.SSS output; on a parse failure setDateField converts it.
		if( d.length() > 0 && parseOfxDate( d) == null)
		{ try
			{ d = new SimpleDateFormat( "yyyyMMddHHmmss.SSS").format( new SimpleDateFormat( "MM/dd/yyyy hh:mm:ss a").parse( d));
			}
			catch( java.text.ParseException e)
			{ TextBuffer3 ofx = new TextBuffer3();
				setDateField( ofx, d);
				d = ofx.getText();
			}
		}
		// A null out skips the buffer write and leaves only the return value.
		if( out != null) out.setText( d);
		// The base formatDate gets the OFX text and a null buffer, and its result is what this
		// method returns.
		return super.formatDate( null, d);
	}
}
