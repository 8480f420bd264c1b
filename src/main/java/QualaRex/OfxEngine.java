package QualaRex;

import java.util.Vector;

/**
 * The intrabank funds transfer message (OFX INTRA, in BANKMSGSRQV1) under OfxClient2: adds,
 * modifies, cancels and synchronizes transfers and reads the institution's answer into the
 * transfer records. The settings, the sign-on, sending and reading are BaseMessage's.
 */
public class OfxEngine extends BaseMessage
{
	private static final int NONE = 0;
	private static final int ADD = 1;
	private static final int MODIFY = 2;
	private static final int CANCEL = 3;
	private static final int SYNC = 4;

	private OfxClientApi events = null;
	private int request = NONE;
	private TransferRecord transfer = new TransferRecord();
	private Vector transfers = new Vector();
	private String token = "0";
	private boolean lostSync = false;

	/**
	 * The certificates: the server certificate to accept even when the platform does not trust
	 * it, the client's, and the one the server presented in the last exchange.
	 */
	private CertificateHolder certHolder = new CertificateHolder();
	private CertificateHolder keyHolder = new CertificateHolder();
	private CertificateHolder serverCertHolder = new CertificateHolder();

	public OfxEngine(Object requestContext, Object tag)
	{
		super(requestContext, tag);
		if (requestContext instanceof OfxClientApi)
			events = (OfxClientApi)requestContext;
	}

	// ------------------------------------------------------------------ transfers

	/** The transfer the next add, modify or cancel request carries. */
	public TransferRecord getTransfer() { return transfer; }

	/** The transfers added, and those the synchronizations returned. */
	public Vector getTransfers() { return transfers; }

	/** Adds a transfer to the list; it becomes the one the next request carries. */
	public void addTransfer(TransferRecord record)
	{
		transfers.add(record);
		transfer = record;
	}

	/** The token the last synchronization returned. */
	public String getToken() { return token; }

	/** Set when the last synchronization response said the token was too old (LOSTSYNC). */
	public boolean isLostSync() { return lostSync; }

	public CertificateHolder getCertHolder() { return certHolder; }
	public CertificateHolder getKeyHolder() { return keyHolder; }
	public CertificateHolder getServerCertHolder() { return serverCertHolder; }
	public void addCertHolder(CertificateHolder holder) { certHolder = holder; }
	public void addKeyHolder(CertificateHolder holder) { keyHolder = holder; }

	/** Sends the current transfer (INTRARQ). */
	public int transfer() throws CodedException
	{
		request = ADD;
		validate();
		return submit();
	}

	/** Sends the current transfer as the new form of the transfer the server knows by id (INTRAMODRQ). */
	public int modifyTransfer(String transactionId) throws CodedException
	{
		request = MODIFY;
		transfer.setTransactionId(transactionId);
		validate();
		return submit();
	}

	/** Cancels the transfer the server knows by id (INTRACANRQ). */
	public int cancelTransfer(String transactionId) throws CodedException
	{
		request = CANCEL;
		transfer.setTransactionId(transactionId);
		return submit();
	}

	/**
	 * Asks for the transfers of the current transfer's from account since the token ("REFRESH"
	 * for all of them); returns the new token.
	 */
	public String synchronizeTransfers(String token) throws CodedException
	{
		request = SYNC;
		this.token = token == null || token.length() == 0 ? "0" : token;
		submit();
		return this.token;
	}

	/** Clears the transfers, the token and the data of the last response. */
	public void clear() throws CodedException
	{
		request = NONE;
		transfer = new TransferRecord();
		transfers.clear();
		token = "0";
		lostSync = false;
		clearData();
	}

	private void validate() throws CodedException
	{
		if (transfer.getFromAccountId().length() == 0)
			throw new CodedException(2000, "Missing required field: From AccountId is missing in the request.");
		if (transfer.getFromAccountType() != 4 && transfer.getFromBankId().length() == 0)
			throw new CodedException(2000, "Missing required field: From BankId is missing in the request.");
		if (transfer.getToAccountId().length() == 0)
			throw new CodedException(2000, "Missing required field: To AccountId is missing in the request.");
		if (transfer.getAmount().length() == 0)
			throw new CodedException(2000, "Missing required field: Amount is missing in the request.");
	}

	// ------------------------------------------------------------------ request

	@Override
	public void writeRequest(TextBuffer3 buf, boolean addMessageSet)
	{
		if (addMessageSet) buf.append("<BANKMSGSRQV1>\r\n");
		if (request == SYNC)
		{
			buf.append("<INTRASYNCRQ>\r\n");
			if (token.equalsIgnoreCase("REFRESH")) leaf(buf, "REFRESH", "Y");
			else leaf(buf, "TOKEN", token);
			leaf(buf, "REJECTIFMISSING", "N");
			account(buf, "FROM", transfer.getFromBankId(), transfer.getFromBranchId(), transfer.getFromAccountId(),
				transfer.getFromAccountType(), transfer.getFromAccountKey());
			buf.append("</INTRASYNCRQ>\r\n");
		}
		else
		{
			TextBuffer3 uid = new TextBuffer3();
			generateTransactionUid(uid);
			buf.append("<INTRATRNRQ>\r\n");
			leaf(buf, "TRNUID", uid.getValue());
			String rq = request == MODIFY ? "INTRAMODRQ" : request == CANCEL ? "INTRACANRQ" : "INTRARQ";
			buf.append("<" + rq + ">\r\n");
			if (request != ADD) leaf(buf, "SRVRTID", transfer.getTransactionId());
			if (request != CANCEL)
			{
				buf.append("<XFERINFO>\r\n");
				account(buf, "FROM", transfer.getFromBankId(), transfer.getFromBranchId(), transfer.getFromAccountId(),
					transfer.getFromAccountType(), transfer.getFromAccountKey());
				account(buf, "TO", transfer.getToBankId(), transfer.getToBranchId(), transfer.getToAccountId(),
					transfer.getToAccountType(), transfer.getToAccountKey());
				leaf(buf, "TRNAMT", formatAmount(transfer.getAmount()));
				if (transfer.getScheduledDate().length() > 0)
				{
					TextBuffer3 due = new TextBuffer3();
					setDateField(due, transfer.getScheduledDate());
					leaf(buf, "DTDUE", due.getValue());
				}
				if (transfer.getMemo().length() > 0) leaf(buf, "MEMO", transfer.getMemo());
				buf.append("</XFERINFO>\r\n");
			}
			buf.append("</" + rq + ">\r\n");
			buf.append("</INTRATRNRQ>\r\n");
		}
		if (addMessageSet) buf.append("</BANKMSGSRQV1>\r\n");
	}

	/** A BANKACCTFROM/BANKACCTTO aggregate, or CCACCTFROM/CCACCTTO for a credit card (type 4). */
	private void account(TextBuffer3 buf, String side, String bankId, String branchId, String accountId, int type, String key)
	{
		String name = (type == 4 ? "CCACCT" : "BANKACCT") + side;
		buf.append("<" + name + ">\r\n");
		if (type != 4)
		{
			leaf(buf, "BANKID", bankId);
			if (branchId.length() > 0) leaf(buf, "BRANCHID", branchId);
		}
		leaf(buf, "ACCTID", accountId);
		if (type != 4) leaf(buf, "ACCTTYPE", TransferRecord.ACCOUNT_TYPES[type]);
		if (key.length() > 0) leaf(buf, "ACCTKEY", key);
		buf.append("</" + name + ">\r\n");
	}

	// ------------------------------------------------------------------ response

	@Override
	public int parseResponse() throws CodedException
	{
		if (m_Response.exists("BANKMSGSRSV1")) m_Response.moveTo("BANKMSGSRSV1");
		if (request == SYNC)
		{
			setResponsePath("INTRASYNCRS");
			TextBuffer3 value = new TextBuffer3();
			readValue(value, m_Response, "TOKEN", true);
			token = value.getValue();
			m_Response.moveTo("..");
			lostSync = false;
			if (m_Response.exists("LOSTSYNC"))
			{
				readValue(value, m_Response, "LOSTSYNC", false);
				lostSync = value.getValue().equalsIgnoreCase("Y");
				m_Response.moveTo("..");
			}
			for (int i = 1; m_Response.exists("INTRATRNRS[" + i + "]"); i++)
			{
				TransferRecord record = new TransferRecord();
				m_Response.moveTo("INTRATRNRS[" + i + "]");
				record.parse(m_Response);
				m_Response.moveTo("..");
				transfers.add(record);
				if (events != null)
					events.onProgress(record.getTransactionUid(), record.getTransactionId(), record.getFromAccountId(), record.getToAccountId(),
						record.getAmount(), record.getScheduledDate(), record.getStatus(), record.getStatusDate());
			}
		}
		else if (request != NONE)
		{
			setResponsePath("INTRATRNRS");
			transfer.parse(m_Response);
		}
		return 0;
	}

	// ------------------------------------------------------------------ events

	@Override
	public void onStatus(String type, int code, String severity, String message)
	{
		if (events == null) return;
		if (type.equals("REQUEST") || type.equals("RESPONSE")) events.onMessage(message);
		else events.onLog(type, code, message);
	}

	@Override
	public void onError(int code, String message)
	{
		if (events != null) events.onStatus(code, message);
	}

	/** Keeps the server's certificate, accepts it when it is the one to accept, and lets the listener decide. */
	@Override
	protected void certificateReceived(byte[] certificate, String subject, String issuer, String status, boolean[] accept)
	{
		try
		{
			serverCertHolder = new CertificateHolder(certificate);
		}
		catch (CodedException e)
		{
			serverCertHolder = new CertificateHolder();
		}
		byte[] accepted = certHolder.getCertBytes();
		if (accepted != null && accepted.length > 0 && java.util.Arrays.equals(accepted, certificate))
			accept[0] = true;
		if (events != null) events.onCertificate(certificate, subject, issuer, status, accept);
		else super.certificateReceived(certificate, subject, issuer, status, accept);
	}
}
