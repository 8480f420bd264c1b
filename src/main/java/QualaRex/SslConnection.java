/*
 * Layers TLS over an already connected Socket. wrapSocket builds an SSLContext from the protocol
 * and an optional provider named by sessionId, filling keyManagers through clearSessionState and
 * trustManagers through clearKeyState when they are null, and then creates the SSLSocket.
 * CertificateKeyManager offers the session's private key and chain when the session fingerprint
 * ends with the requested key type. UserTrustManager wraps the system trust managers and reports
 * each peer chain to onHandshakeData or onHandshakeDataOut, which can change the verdict through a
 * shared array. Reads of sessionContext in chooseServerAlias are guarded by stateLock.
 */
package QualaRex;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import java.net.Socket;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSocket;

/**
 * TLS wrapper built on the javax.net.ssl API; key and trust managers are built lazily and kept
 * until cleared.
 */
class SslConnection extends SslSocketHandler3 {
    /**
     * Built by wrapSocket and reused on the server side until clearContextState drops it.
     */
    private SSLContext sslContext;
    private KeyManager[] keyManagers;
    private X509TrustManager[] trustManagers;

    SslConnection(RecordingController owner, Object parentConnection) throws Exception {
        super(owner, parentConnection);

        try {
            // The platform default trust algorithm is used for both key and trust managers; if the
            // lookup fails, the inherited values stay.
            this.keyManagerAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            this.trustManagerAlgorithm = this.keyManagerAlgorithm;
        } catch (Exception ignored) {
            ;
        }

        try {
            SSLContext sc = SSLContext.getInstance(this.protocol);
            sc.init((KeyManager[])null, (TrustManager[])null, (SecureRandom)null);
        } catch (Exception ignored) {
            ;
        }
    }

    @Override
    protected void clearSessionState() {
        // Installs a CertificateKeyManager only when a session context is present; with none, the
        // context receives no key managers from this class.
        if (this.sessionContext != null) {
            this.keyManagers = new X509KeyManager[]{new CertificateKeyManager()};
        } else {
            this.keyManagers = null;
        }

    }

    @Override
    protected void clearKeyState() throws CodedException {
        try {
            // Cleared first, so a failure in factory lookup or initialisation leaves it null and
            // the next wrapSocket call tries again.
            this.trustManagers = null;
            // A non-empty keyStoreType is passed as the provider name; init with a null KeyStore
            // makes the factory use the platform's default trust store.
            TrustManagerFactory trustManagerFactory = this.keyStoreType.length() == 0 ? TrustManagerFactory.getInstance(this.trustManagerAlgorithm) : TrustManagerFactory.getInstance(this.trustManagerAlgorithm, this.keyStoreType);
            trustManagerFactory.init((KeyStore)null);
            TrustManager[] tms = trustManagerFactory.getTrustManagers();
            this.trustManagers = new X509TrustManager[tms.length];

            for(int i = 0; i < tms.length; ++i) {
                // Each system manager is wrapped so that its verdict is reported and can be
                // overridden; the cast assumes X509 managers.
                this.trustManagers[i] = new UserTrustManager((X509TrustManager)tms[i]);
            }

        } catch (Exception e) {
            throw new CodedException(e);
        }
    }

    @Override
    protected void clearContextState() {
        this.sslContext = null;
    }

    @Override
    protected void wrapSocket(Socket socket, String host, boolean isServer, boolean autoClose) throws CodedException {
        try {
            // A server side keeps its existing context across calls; a client side, or a first
            // server call, builds a fresh context.
            if (isServer && this.sslContext != null) {
                ;
            } else {
                // An empty or "*" sessionId selects the default provider; any other value names
                // the provider.
                this.sslContext = this.sessionId.length() != 0 && !this.sessionId.equals("*") ? SSLContext.getInstance(this.protocol, this.sessionId) : SSLContext.getInstance(this.protocol);
                if (this.keyManagers == null) {
                    this.clearSessionState();
                }

                if (this.trustManagers == null) {
                    this.clearKeyState();
                }

                this.sslContext.init(this.keyManagers, this.trustManagers, (SecureRandom)null);
            }

            // A blank host falls back to the peer's IP address string. The host and remote port go
            // to createSocket, which layers TLS over the connected socket; autoClose decides
            // whether closing the TLS socket also closes the underlying one.
            if (host == null || host.trim().length() == 0) {
                host = socket.getInetAddress().getHostAddress();
            }

            int port = socket.getPort();
            this.logMessage("Creating SSL socket.");
            this.sslSocket = (SSLSocket)this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        } catch (Exception e) {
            // Errors are handed to reportError rather than thrown here; throwPendingError runs
            // after both the success and failure paths.
            this.reportError(new CodedException(e));
        }

        this.throwPendingError();
    }

    class CertificateKeyManager implements X509KeyManager {
        public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
            // Returns the key string only when the fingerprint ends with one of the requested key
            // types, so other key types get null.
            for (int i = 0; keyTypes != null && i < keyTypes.length; i++) {
                // Key types are tried in the order given and the first match wins; a null array
                // yields null.
                String keyMaterialEncoded = chooseServerAlias(keyTypes[i], issuers, socket);
                if (keyMaterialEncoded != null) return keyMaterialEncoded;
            }
            return null;
        }

        /**
         * The returned alias is the private key string itself. Example: a fingerprint ending "RSA"
         * matches keyType "RSA" and yields the key string, while "EC" yields null.
         */
        public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
            synchronized(SslConnection.this.stateLock) {
                return SslConnection.this.sessionContext != null && SslConnection.this.sessionContext.getFingerprint().endsWith(keyType) ? SslConnection.this.sessionContext.getPrivateKeyString() : null;
            }
        }

        public X509Certificate[] getCertificateChain(String alias) {
            X509Certificate[] result = null;

            try {
                // The alias is ignored and the chain comes from sessionContext. No context or a
                // null chain gives an empty array, while a failed read or a non-X509 entry is
                // reported and gives null.
                Certificate[] certs = SslConnection.this.sessionContext != null ? SslConnection.this.sessionContext.getCertificateChain() : null;
                result = new X509Certificate[certs == null ? 0 : certs.length];

                for(int i = 0; i < result.length; ++i) {
                    result[i] = (X509Certificate)certs[i];
                }
            } catch (Exception e) {
                SslConnection.this.reportError(new CodedException(e));
                result = null;
            }

            return result;
        }

        public String[] getClientAliases(String keyType, Principal[] issuers) {
            // Alias listing yields null for both roles; keys are offered only through the choose
            // methods.
            return null;
        }

        public PrivateKey getPrivateKey(String alias) {
            try {
                // Returns the session key for any alias, or null when there is no session context.
                return SslConnection.this.sessionContext != null ? SslConnection.this.sessionContext.getPrivateKey() : null;
            } catch (Exception e) {
                SslConnection.this.reportError(new CodedException(e));
                return null;
            }
        }

        public String[] getServerAliases(String keyType, Principal[] issuers) {
            return null;
        }
    }

    class UserTrustManager implements X509TrustManager {
        private X509TrustManager delegate;

        public UserTrustManager(X509TrustManager delegate) {
            this.delegate = delegate;
        }

        /**
         * isServer true means the chain being checked belongs to a server peer.
         */
        private boolean checkCertificate(X509Certificate[] chain, boolean isServer, String authType) {
            // A one-element array, so the handshake callbacks receive a mutable verdict; the value
            // read back after those calls is returned.
            boolean[] trusted = { true };
            try {
                if (isServer) this.delegate.checkServerTrusted(chain, authType); else this.delegate.checkClientTrusted(chain, authType);
            } catch (CertificateException e) {
                trusted[0] = false;
            }
            String certificateError = trusted[0] ? "Certificate is trusted by the system" : "Certificate is not trusted by the system";
            String subjectName = "";
            String issuerName = "";
            String fingerPrint = "";
            if (chain != null && chain.length > 0) {
                X509Certificate x509Certificate = chain[0];
                fingerPrint = SslConnection.this.certificateFingerprint(x509Certificate);
                subjectName = x509Certificate.getSubjectDN().toString();
                issuerName = x509Certificate.getIssuerDN().toString();
                // A server chain that the system rejects is still accepted when its first
                // certificate equals keyMaterial.
                if (isServer && !trusted[0] && x509Certificate.equals(SslConnection.this.keyMaterial)) {
                    certificateError = "Certificate is trusted by the user";
                    trusted[0] = true;
                }

                if (SslConnection.this.parentConnection instanceof ConnectionCallback && ((ConnectionCallback)SslConnection.this.parentConnection).reportsFullChain()) {
                    // Example: a three-certificate chain reports "fp0\r\nfp1\r\nfp2"; otherwise
                    // only the first certificate's fingerprint is reported. With a null or empty
                    // chain, the fingerprint and names stay empty strings.
                    for(int i = 1; i < chain.length; ++i) {
                        fingerPrint = fingerPrint + "\r\n" + SslConnection.this.certificateFingerprint(chain[i]);
                    }
                }
            }

            byte[] certificateBytes;
            if (isServer) {
                certificateBytes = StringCodec2.toBytes(fingerPrint);
                // Only server checks store the reported fingerprint bytes as trustMaterial.
                SslConnection.this.trustMaterial = new KeyPairWrapper(certificateBytes);
                SslConnection.this.onHandshakeData(certificateBytes, subjectName, issuerName, certificateError, trusted);
            } else {
                certificateBytes = StringCodec2.toBytes(fingerPrint);
                SslConnection.this.onHandshakeDataOut(certificateBytes, subjectName, issuerName, certificateError, trusted);
            }

            return trusted[0];
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // A false verdict throws, which makes the handshake fail; client checks below behave
            // the same way.
            if (!this.checkCertificate(chain, true, authType)) throw new CertificateException("Certificate is not trusted.");
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (!this.checkCertificate(chain, false, authType)) throw new CertificateException("Certificate is not trusted.");
        }

        public X509Certificate[] getAcceptedIssuers() {
            // Accepted issuers come unchanged from the wrapped system manager.
            return this.delegate.getAcceptedIssuers();
        }
    }
}
