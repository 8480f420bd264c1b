package QualaRex;

/**
 * Receives what a socket control hands up to the component built on it: a protocol message and
 * the server certificate to accept or refuse (accept[0]).
 */
interface ControlListener
{
	void dispatchMessage(String message);

	void handleNtlmRequest(byte[] certificate, String subject, String issuer, String status, boolean[] accept);
}
