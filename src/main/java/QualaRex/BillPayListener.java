package QualaRex;

/**
 * Receives what a bill payment request (BillPayRequest) reports: statuses and errors, the
 * certificate a server presents, trace text, and each payee and payment its response holds.
 */
public interface BillPayListener
{
	/** A status the server returned that was no error. */
	public void onMessage(String id, int code, String message);

	/** An error met while the request was set up. */
	public void onStatus(int code, String message);

	/** A certificate the server presented; accept[0] tells whether it is accepted. */
	public void onData(byte[] certificate, String subject, String issuer, String status, boolean[] accept);

	public void onProgress(String text);

	public void notifyPayee(String transactionUid, String status, String payeeId, String idScope, String payeeListId,
		String payAccount, String name, String address1, String address2, String address3, String city, String state,
		String postalCode, String country, String phone);

	public void notifyPayment(String transactionUid, String status, String serverTransactionId, String payeeId,
		String payeeListId, String payeeAccount, String payeeName, String amount, String accountId, String paymentStatus,
		String datePaid);
}
