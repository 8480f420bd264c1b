package QualaRex;

/**
 * Receives what a profile request (ProfileMessage) reports while it runs: the statuses the server
 * returned that were no errors, and the errors met.
 */
public interface ResponseListener3
{
	public void reportWarning(String domain, int code, String message);

	public void reportStatus(int code, String message);
}
