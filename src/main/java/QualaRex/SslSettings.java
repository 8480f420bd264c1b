package QualaRex;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * The TLS socket factory the platform HTTP client uses, kept with the server-certificate settings
 * it was made for, so that it is made again only when those settings change.
 */
public class SslSettings {
	private SSLSocketFactory socketFactory = null;
	private boolean acceptAny = false;
	private Object trustedCert = null;

	/** Whether a factory exists that was made for these settings. */
	public boolean matches(boolean acceptAnyServerCert, Object trustedServerCert) {
		return socketFactory != null && acceptAny == acceptAnyServerCert && trustedCert == trustedServerCert;
	}

	public void update(SSLSocketFactory factory, boolean acceptAnyServerCert, Object trustedServerCert) {
		socketFactory = factory;
		acceptAny = acceptAnyServerCert;
		trustedCert = trustedServerCert;
	}

	public SSLSocketFactory getSocketFactory() {
		return socketFactory != null ? socketFactory : HttpsURLConnection.getDefaultSSLSocketFactory();
	}
}
