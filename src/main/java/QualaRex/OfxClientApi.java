package QualaRex;

/**
 * Receives what the funds transfer message (OfxEngine) reports: the statuses the server returned,
 * errors, the certificate a server presents, the request and response texts when tracing, and
 * each transfer a synchronization response holds.
 */
public interface OfxClientApi
{
	/** A status the server returned that was no error: the aggregate, its code and message. */
	public void onLog(String source, int code, String message);

	/** An error met while the request was set up or sent. */
	public void onStatus(int code, String message);

	/** A certificate the server presented; accept[0] tells whether it is accepted. */
	public void onCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept);

	/** The request or response text, when tracing is on. */
	public void onMessage(String text);

	/** A transfer of a synchronization response. */
	public void onProgress(String transactionUid, String transactionId, String fromAccountId, String toAccountId, String amount,
		String scheduledDate, String status, String statusDate);
}
