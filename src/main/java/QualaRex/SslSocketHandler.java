/*
 * Creates SSL sockets on top of existing sockets using JSSE, with key and trust managers that
 * defer to this handler's settings. prepareSocket builds and initializes an SSLContext when
 * needed, filling in any missing key and trust managers first, and then wraps the socket.
 * enableProtocols limits the socket to the requested protocols the runtime supports. The trust
 * adapter runs the system check and lets a configured certificate or the user's callback change
 * the result. The key adapter serves a single configured key. onSettingsChanged drops the cached
 * context so the next socket rebuilds it.
 */
package QualaRex;

import java.net.Socket;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Vector;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

class SslSocketHandler extends SslSocketHandler2 {		
	/**
	 * Cached context that is reused for later SSL sockets until the settings change.
	 */
	private SSLContext sslContext;

	private KeyManager[] keyManagers;
	private X509TrustManager[] trustManagers;

	SslSocketHandler(BaseControl host, Object profile) throws Exception {
		super(host, profile);
		try {
			// Failures while picking the default algorithm or probing the protocol are ignored,
			// which leaves the inherited values in place.
			keyAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
			trustAlgorithm = keyAlgorithm;
		} catch (Exception ex) {}

		try {
			SSLContext ctx = SSLContext.getInstance(protocol);

			// The probe context is created and initialized with defaults but is not kept.
			ctx.init(null, null, null);
		} catch (Exception ex) {}
	}
	
	// This methods initiate the key manager array.
	@Override
	protected void resetSession() {
		if (keyInfo != null) {
			// With a configured key, a single adapter serves it; otherwise no key managers are
			// passed to the context.
			keyManagers = new X509KeyManager[] { new KeyManagerAdapter() };
		} else {
			keyManagers = null;
		}
	}

	// This method creates the X509 trust managers array based on the
	// specified settings.
	@Override
	protected void closeSession() throws EncodingException {
		try {
			trustManagers = null;

			// An empty key store type uses the default provider for the trust algorithm.
			TrustManagerFactory tmf = (keyStoreType.length() == 0) ? 
						TrustManagerFactory.getInstance(trustAlgorithm) :
						TrustManagerFactory.getInstance(trustAlgorithm, keyStoreType);

			// Initializing with a null KeyStore makes the factory use the runtime's default trust
			// material.
			tmf.init((KeyStore) null);

			TrustManager[] managers = tmf.getTrustManagers();
			trustManagers = new X509TrustManager[managers.length];
			// Each system trust manager is wrapped so its verdict can be overridden and reported.
			for (int i = 0; i < managers.length; i++) {
				trustManagers[i] = new TrustManagerAdapter((X509TrustManager)managers[i]);
			}

		} catch (Exception ex) {
			throw new EncodingException(ex);
		}
	}

	@Override
	protected void onSettingsChanged() {
		sslContext = null;
	}
	
	// This method initializes the SSL context and create the SSL socket.
	@Override
	protected void prepareSocket(Socket socket, String host, boolean ssl,
			boolean b) throws EncodingException {
		try {
			// A new context is built when the ssl flag is false or no context is cached, and the
			// managers are created only when they are missing.
			if (!ssl || sslContext == null) {
				// An empty provider or "*" means the default provider for the protocol.
				sslContext = (provider.length() == 0 || provider.equals("*")) ?
					SSLContext.getInstance(protocol) : SSLContext.getInstance(protocol, provider);
				if (keyManagers == null) {
					resetSession();
				}
				if (trustManagers == null) {
					closeSession();
				}

				sslContext.init(keyManagers, trustManagers, null);
			}

			// A blank host falls back to the peer's IP address taken from the connected socket.
			if (host == null || host.trim().length() == 0) {
				host = socket.getInetAddress().getHostAddress();
			}

			int port = socket.getPort();

			log("Creating SSL socket.");
			// The last flag is passed as autoClose, which decides whether closing the SSL socket
			// also closes the underlying socket.
			sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, b);

		} catch (Exception ex) {
			// Errors are reported rather than thrown, and onSocketCreated still runs afterwards.
			reportError(new EncodingException(ex));
		}
		onSocketCreated();
	}

	@Override
	protected void enableProtocols(boolean noTls) {
		super.enableProtocols(noTls);
		String[] systemProtocols = sslSocket.getSupportedProtocols();
		
		Vector v = new Vector();
		StringBuilder s = new StringBuilder();
		
		// CIPHER_FLAGS and PROTOCOL_NAMES are read with the same index. Each protocol selected in
		// cipherMask is kept only if the runtime lists it, unsupported ones are logged, and s
		// collects the kept names for the log line.
		for (int i=0; i < CIPHER_FLAGS.length; i++) {
			if ((cipherMask & CIPHER_FLAGS[i]) != 0) {
				int oldLength = s.length();
				for (int j=0; j<systemProtocols.length; j++) {
				
					if (PROTOCOL_NAMES[i].equals(systemProtocols[j])) {
						v.addElement(PROTOCOL_NAMES[i]);
						s.append((s.length() > 0) ? "; " + PROTOCOL_NAMES[i] : PROTOCOL_NAMES[i]);
						break;
					}
				}
				if (oldLength == s.length())
					log(PROTOCOL_NAMES[i] + " is not supported in the current JRE.");
			}
		}
		// If none of the requested protocols is available, an error is reported and the socket's
		// enabled protocols are left unchanged.
		if (s.length() == 0) {
			Exception ex = new Exception("The specified TLS versions are not supported in this runtime environment.");
			reportError(new EncodingException(ex));
			log(ex.getMessage());
			return;
		}
		
		log("Enabling requested protocols [" + s.toString() + "]");
		sslSocket.setEnabledProtocols((String[]) 
				v.toArray(new String[v.size()]));		
	}
	
	class TrustManagerAdapter implements X509TrustManager {
		private X509TrustManager delegate;

		public TrustManagerAdapter(X509TrustManager delegate) {
			this.delegate = delegate;
		}

		/**
		 * serverStore selects the server or client check on the wrapped manager and picks which
		 * callback receives the result.
		 */
		private void checkCertificate(
				X509Certificate[] chain, String authType, boolean serverStore)
				throws CertificateException {
			CertificateException ex = null;
			String trustLog = "";
			String fp = "", subjectDN = "", issuerDN = "";
			try {
				if (serverStore) {
					delegate.checkServerTrusted(chain, authType);
				} else {
					delegate.checkClientTrusted(chain, authType);
				}
				trustLog = "Certificate is trusted by the system";
			} catch (CertificateException _ex) {
				// A failed system check is kept rather than thrown yet, so the later steps can
				// override it.
				ex = _ex;
				trustLog = "Certificate is not trusted by the system because \""
						+ ex.getMessage() + "\"";
			}
			if (chain != null && chain.length > 0) {
				X509Certificate cert = chain[0];
				fp = encodeCertificate(cert);
				subjectDN = cert.getSubjectDN().toString();
				issuerDN = cert.getIssuerDN().toString();
				// A server certificate equal to the configured trusted certificate is accepted
				// even when the system check failed.
				if (serverStore && ex != null && keyStoreInfo != null && cert.equals(keyStoreInfo.getX509Certificate())) {
					trustLog = "Certificate is trusted by the user";
					ex = null;
				}				
				// When the profile asks for the full chain, each further certificate's encoding is
				// appended on a new line after the leaf's encoding.
				if (lock instanceof AbstractProfileBase) {
					if (((AbstractProfileBase)lock).reportsFullChain()) {
						for (int i = 1; i < chain.length; i++) {
							fp += "\r\n" + encodeCertificate(chain[i]);
						}
					}
				}
			}
			// A one-element array lets the callback change the verdict in place.
			boolean[] trusted = { ex == null };
			if (serverStore) {
				byte[] data = StringCodec2.toBytes(fp);
				// The server certificate's encoded data is stored as trustStoreInfo before the
				// callback runs.
				trustStoreInfo = new KeyInfo(data);
				handleAuth(data, subjectDN, issuerDN, trustLog, trusted);
			} else {
				handleAuthRetry(StringCodec2.toBytes(fp), subjectDN, 
					issuerDN, trustLog, trusted);
			}
			// If the chain is still untrusted, the system's own exception is rethrown, or a new
			// one is created when the callback rejected a certificate the system had accepted.
			if (!trusted[0]) {
				throw (ex != null) ? ex : 
					new CertificateException("Server not trusted by the user");
			}

		}

		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			checkCertificate(chain, authType, true);
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			checkCertificate(chain, authType, false);
		}

		public X509Certificate[] getAcceptedIssuers() {
			return delegate.getAcceptedIssuers();
		}
	}

	/**
	 * Serves the single configured key. An alias is offered only when the key's algorithm name
	 * ends with a requested key type, so an algorithm of "RSA" matches the type "RSA".
	 */
	class KeyManagerAdapter implements X509KeyManager {
		
		public String chooseClientAlias(String[] keyTypes, Principal[] issuers,
				Socket socket) {
			synchronized (lock) {
				if (keyInfo != null) {
					String algorithm = keyInfo.getKeyAlgorithm();
					for (int i = 0; i < keyTypes.length; i++) {
						if (algorithm.endsWith(keyTypes[i])) {
							return keyInfo.getAlias();
						}
					}
				}
				return null;
			}
		}

		public String chooseServerAlias(String keyType, Principal[] issuers,
				Socket socket) {
			synchronized (lock) {
				if (keyInfo != null) {
					String algorithm = keyInfo.getKeyAlgorithm();
					if (algorithm.endsWith(keyType))
						return keyInfo.getAlias();
				}
				return null;
			}
		}

		/**
		 * Returns an empty chain when there is no key, or null after reporting an error if reading
		 * or casting the chain fails.
		 */
		public X509Certificate[] getCertificateChain(String alias) {

			X509Certificate[] chain = null;

			try {
				Certificate[] certificates = (keyInfo != null) ? keyInfo
						.getChain() : null;

				chain = new X509Certificate[(certificates == null) ? 0
						: certificates.length];

				for (int i = 0; i < chain.length; i++) {
					chain[i] = (X509Certificate) certificates[i];
				}
			} catch (Exception ex) {
				reportError(new EncodingException(ex));
				chain = null;
			}
			return chain;
		}

		public String[] getClientAliases(String keyType, Principal[] issuers) {
			return null;
		}

		/**
		 * Errors are reported, and null is returned in their place.
		 */
		public PrivateKey getPrivateKey(String alias) {
			try {
				return (keyInfo != null) ? keyInfo.getPrivateKey() : null; 
			} catch (Exception ex) {
				reportError(new EncodingException(ex));
			}
			return null;
		}

		public String[] getServerAliases(String keyType, Principal[] issuers) {
			return null;
		}
	}
}
