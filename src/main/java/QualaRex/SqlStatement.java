package QualaRex;

/**
 * The owner a ResponseCapture listens for: its SSL settings for the listening socket, the event
 * pump it runs while the capture drains, and the sink for the path of each GET request captured.
 */
interface SqlStatement
{
	boolean isSslEnabled();

	/** The certificate store type of the SSL certificate (as KeyInfo takes it). */
	int getSslCertStoreType();

	/** The store of the SSL certificate: a file name or the data. */
	String getSslCertStore();

	String getSslCertPassword();

	String getSslCertSubject();

	/** Lets waiting events run. */
	void doEvents();

	/** A GET request came in from remote: path is its request target ("/a/b?c=d"). */
	void onRequest(String remote, String path);
}
