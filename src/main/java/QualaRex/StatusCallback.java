package QualaRex;

/**
 * Receives status, payload and code notifications.
 */
public interface StatusCallback
{
	/**
	 * Implementations receive status text, message payloads and bare codes separately.
	 */
	public void onStatus (int code, String status);

	public void onPayload (int code, String messageType, byte[] payload);

	public void onCode (int code);
}
