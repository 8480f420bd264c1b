/*
 * Sets up the TLS layer over an existing socket and runs its handshake. createSocket stores the
 * plain socket and calls prepareSocket, which must leave sslSocket set. applyCipherSuites then
 * enables the chosen suites and the mode, and performHandshake calls startHandshake. With a
 * parent, the handshake runs on a new thread and a waiting caller pumps parent.processEvents;
 * without one, it runs inline. Both paths end in finishHandshake, which sets a shared one-element
 * flag under lock and wakes waiters. Errors go through notifyFailure and are thrown by
 * throwPendingError.
 */
package QualaRex;

import java.io.IOException;
import java.net.Socket;
import java.security.cert.X509Certificate;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.SSLSocket;

class SslSocketHandler2 extends BaseConnection {
    /**
     * Paired by index with CIPHER_FLAGS; both arrays have six entries.
     */
    static final String[] PROTOCOL_NAMES = new String[]{
        "TLSv1",
        "TLSv1.1",
        "TLSv1.2",
        "SSLv3",
        "SSLv2Hello",
        ""
    };

    /**
     * Each flag covers two adjacent bits: 3072 is bits 10 and 11, and 3 is bits 0 and 1.
     */
    static final int[] CIPHER_FLAGS = new int[]{
        192,
        768,
        3072,
        48,
        12,
        3
    };

    protected String protocol = "TLS";
    protected String provider = "";
    protected boolean dheFirst = false;
    protected boolean useEnabledSuites;
    protected String keyAlgorithm = "SunX509";
    /**
     * Field initializers run in order, so this copies "SunX509" once; later changes to
     * keyAlgorithm do not reach it.
     */
    protected String trustAlgorithm = keyAlgorithm;
    protected String keyStoreType = "";
    protected int minKeySize = 0;
    /**
     * The default 4032 is 192 + 768 + 3072, exactly the flags of the first three PROTOCOL_NAMES.
     */
    protected int cipherMask = 4032;
    /**
     * A "*" in the first slot means the socket's own list is used instead of these names.
     */
    protected String[] cipherSuites = new String[]{"*"};
    protected CertificateEntry keyStoreInfo = null;
    protected CertificateEntry trustStoreInfo = null;

    /**
     * When non-null, the handshake gets its own thread, waiting pumps this parent's events, and
     * failures are forwarded to it as well.
     */
    protected BaseConnection parent;
    protected Socket socket;
    protected SSLSocket sslSocket;
    protected CertificateEntry keyInfo = null;
    
    // Derives the key size in bits from the cipher part of a suite name; a trailing number overrides it
    private int parseKeyBits(String suite) {
        String s = suite.toUpperCase();
        int result = 0;
        // A name without "_WITH_" is sized 0.
        int index = s.indexOf("_WITH_");
        if (index != -1) {
            index += "_WITH_".length();
            int blockCipherEnd = -1;
            String blockCipher = s.substring(index);
            if (blockCipher.startsWith("FORTEZZA_CBC")) {
                result = 96;
                blockCipherEnd = index + "FORTEZZA_CBC".length();
            } else if (blockCipher.startsWith("IDEA_CBC")) {
                result = 128;
                blockCipherEnd = index + "IDEA_CBC".length();
            } else if (blockCipher.startsWith("RC2_CBC")) {
                // RC2 and RC4 get no base size, so they stay 0 unless a numeric token follows.
                blockCipherEnd = index + "RC2_CBC".length();
            } else if (blockCipher.startsWith("RC4")) {
                blockCipherEnd = index + "RC4".length();
            } else if (blockCipher.startsWith("DES40_CBC")) {
                result = 40;
                blockCipherEnd = index + "DES40_CBC".length();
            } else if (blockCipher.startsWith("DES_CBC")) {
                result = 56;
                blockCipherEnd = index + "DES_CBC".length();
            } else if (blockCipher.startsWith("3DES_EDE_CBC")) {
                result = 168;
                blockCipherEnd = index + "3DES_EDE_CBC".length();
            }

            // The +1 skips the underscore after the cipher. If no cipher matched, blockCipherEnd
            // is -1 and the whole name is scanned. For example, in "TLS_RSA_WITH_AES_256_CBC_SHA"
            // the token 256 is found.
            StringTokenizer st = new StringTokenizer(s.substring(blockCipherEnd + 1),
                "_");
            // The last token that parses as a number wins. For "SSL_RSA_WITH_RC4_128_MD5", 128
            // parses, MD5 does not, and the result is 128.
            while (st.hasMoreTokens()) {
                String nextToken = st.nextToken();
                try {
                    result = Integer.parseInt(nextToken);
                } catch (Exception e) {
                }
            }
        }

        return result;
    }

    /**
     * Returns the suites to enable: the configured names, or the socket's list when the first
     * entry is "*", with weak and anonymous suites removed when minKeySize is set.
     */
    private String[] selectCipherSuites() {
        // An empty configuration is returned as is, so no suites get enabled.
        if (cipherSuites.length == 0) {
            return cipherSuites;
        }

        // Only index 0 is checked for "*". useEnabledSuites picks between the socket's enabled
        // list and its supported list.
        String[] supportedCipherSuites = cipherSuites[0].equals("*") ?
            (useEnabledSuites ? sslSocket.getEnabledCipherSuites() : sslSocket.getSupportedCipherSuites())
            : cipherSuites;
        // A minimum of 0 turns filtering off. Otherwise, suites whose derived key size is below
        // the minimum are dropped, and so is every suite that parseKeyBits cannot size, since it
        // reports 0 for those, and every anonymous suite, which does not authenticate the server.
        if (minKeySize != 0) {
            Vector strongSuites = new Vector();
            for (int i = 0; i < supportedCipherSuites.length; i++) {
                String cipherSuite = supportedCipherSuites[i];
                if (parseKeyBits(cipherSuite) >= minKeySize && cipherSuite.indexOf("_anon_") == -1) {
                    strongSuites.addElement(cipherSuite);
                }
            }
            return (String[]) strongSuites.toArray(new String[strongSuites.size()]);
        } else {
            return supportedCipherSuites;
        }
    }

    /**
     * Hook run by setProvider and setKeyInfo when the value changes, before closeSession.
     */
    void resetSession() {
    }

    void closeSession() throws EncodingException {
    }

    /**
     * Hook run last by setProtocol, setProvider and setKeyInfo, and only when the value really
     * changed.
     */
    void onSettingsChanged() {
    }

    /**
     * Called first by createSocket; sslSocket must be set by the time it returns, since
     * applyCipherSuites uses it next.
     */
    void prepareSocket(Socket socket, String host, boolean directMode,
        boolean trackingMode) throws EncodingException {
    }

    /**
     * Called by prepareSocket once it has made sslSocket: an error it reported is thrown, else the
     * protocol versions are enabled.
     */
    void onSocketCreated() throws EncodingException {
        throwPendingError();
        enableProtocols(false);
    }

    /** An error of the TLS layer is kept; the call that waits on the socket throws it. */
    @Override
    public void reportError(EncodingException error) {
        notifyFailure(error);
    }

    /** Enables on sslSocket the versions of PROTOCOL_NAMES whose CIPHER_FLAGS are in cipherMask. */
    protected void enableProtocols(boolean noTls) {
    }

    /**
     * Enables the selected suites on sslSocket, logs them joined by "; ", and sets client or
     * server mode. It runs before the handshake starts.
     */
    protected void applyCipherSuites(boolean clientMode) {
        String[] selectedSuites = selectCipherSuites();

        // This pass moves "_DHE_" suites toward the front, keeping their relative order. A DHE
        // suite already at index pos stays in place and pos advances past it, so the loop
        // front-loads the DHE suites whether or not the list already starts with one. It
        // reorders the array returned by selectCipherSuites in place, and for explicit suites that
        // is the configured cipherSuites array itself.
        if (isDheFirst()) {
            // Example: [A, D1, B, D2] with D1 and D2 as DHE suites. At i=1, D1 swaps to slot 0. At
            // i=3, D2 swaps with A in slot 1. The result is [D1, D2, B, A], so non-DHE suites can
            // change order.
            int pos = 0;
            for (int i = 0; i < selectedSuites.length; i++) {
                if (selectedSuites[i].contains("_DHE_")) {
                    String temp = selectedSuites[pos];
                    selectedSuites[pos] = selectedSuites[i];
                    selectedSuites[i] = temp;
                    pos++;
                }
            }
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < selectedSuites.length; i++) {
            sb.append(selectedSuites[i]);
            if (i < selectedSuites.length - 1) {
                sb.append("; ");
            }

        }

        log("Enabling requested cipher suites [" + sb + "]");
        sslSocket.setEnabledCipherSuites(selectedSuites);
        sslSocket.setUseClientMode(clientMode);
    }

    /**
     * The error is cleared before it is thrown, so each one surfaces once.
     */
    void throwPendingError() throws EncodingException {
        if (pendingError != null) {
            log(pendingError.getMessage());
            EncodingException s = pendingError;
            pendingError = null;
            throw s;
        }
    }

    SslSocketHandler2(BaseConnection parent, Object lock) {
        super(lock);
        this.parent = parent;
        // Taking the socket's enabled suites instead of its supported ones is on by default from
        // Java 5.0; javaVersion comes from the base class.
        useEnabledSuites = (javaVersion >= 5.0);
    }

    /**
     * Builds a handler with no parent, so handshakes run inline and waiting uses lock.wait.
     */
    SslSocketHandler2() throws Exception {
        super(null);
        parent = null;
    }

    void setProtocol(String protocol) {
        String old = this.protocol;
        this.protocol = BinaryCodec.orEmptyString(protocol);
        // "*" is stored as "TLS". Setting "*" while the protocol is already "TLS" therefore fires
        // no hook.
        if (this.protocol.equals("*")) {
            this.protocol = "TLS";
        }
        if (!this.protocol.equals(old)) {
            onSettingsChanged();
        }
    }

    String getProtocol() {
        return protocol;
    }

    void setDheFirst(boolean dheFirst) {
        this.dheFirst = dheFirst;
    }

    boolean isDheFirst() {
        return dheFirst;
    }

    void setUseEnabledSuites(boolean useEnabledSuites) {
        this.useEnabledSuites = useEnabledSuites;
    }

    boolean isUseEnabledSuites() {
        return useEnabledSuites;
    }

    void setProvider(String provider) throws EncodingException {
        String old = this.provider;        
        this.provider = BinaryCodec.orEmptyString(provider);
        // Hooks run only on a real change, in this order: reset, close, then settings.
        if (!this.provider.equals(old)) {
            resetSession();
            closeSession();
            onSettingsChanged();
        }
    }

    String getProvider() {
        return provider;
    }

    void setKeyInfo(CertificateEntry keyInfo) throws EncodingException {
        CertificateEntry old = this.keyInfo;
        this.keyInfo = keyInfo;
        // The test reduces to comparing references: an equal but distinct object counts as a
        // change, while null to null or the same object does not.
        if ((keyInfo == null && old != null) || (keyInfo != null && old != keyInfo)) {
            resetSession();
            closeSession();
            onSettingsChanged();
        }
    }

    public void setKeyStoreInfo(CertificateEntry keyStoreInfo) throws EncodingException {
        // Unlike setKeyInfo, this just stores the value and fires no hooks.
        this.keyStoreInfo = keyStoreInfo;
    }

    CertificateEntry getTrustStoreInfo() {
        return trustStoreInfo;
    }

    void setMinKeySize(int minKeySize) {
        // Zero turns off key-size filtering in selectCipherSuites.
        this.minKeySize = minKeySize;
    }

    int getMinKeySize() {
        return minKeySize;
    }

    void setCipherMask(int cipherMask) {
        this.cipherMask = cipherMask;
    }

    int getCipherMask() {
        return cipherMask;
    }

    /**
     * Splits on ";" and trims each name. For example, "A; B" gives [A, B], and empty text gives an
     * empty array, so no suites get enabled.
     */
    void setCipherSuites(String cipherSuites) {
        Vector result = new Vector();
        StringTokenizer st = new StringTokenizer(BinaryCodec.orEmptyString(cipherSuites), ";");
        while (st.hasMoreTokens()) {
            String nextToken = st.nextToken().trim();
            result.addElement(nextToken);
        }
        this.cipherSuites = (String[]) result.toArray(new String[result.size()]);
    }

    /**
     * Joins the names with "; ", the same form setCipherSuites parses.
     */
    String getCipherSuitesText() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < cipherSuites.length; i++) {
            sb.append(cipherSuites[i]);
            if (i < cipherSuites.length - 1) {
                sb.append("; ");
            }
        }
        return sb.toString();
    }

    Socket createSocket(Socket socket, String host, boolean clientMode, boolean waitForHandshake,
        boolean needClientAuth, boolean directMode, boolean trackingMode) throws EncodingException {
        this.socket = socket;
        prepareSocket(socket, host, directMode, trackingMode);
        applyCipherSuites(clientMode);

        // If a handshake error is already recorded, the socket is returned without client-auth
        // setup or a handshake.
        if (getHandshakeError() != null) {
            return sslSocket;
        }
        // Client authentication is set only in server mode.
        if (!clientMode) {
            sslSocket.setNeedClientAuth(needClientAuth);
        }

        performHandshake(waitForHandshake);
        return sslSocket;
    }

    /**
     * Must be called with lock held, because notifyAll needs the monitor. hs[0] makes only the
     * first call take effect.
     */
    private void finishHandshake(String cipher, EncodingException error, boolean[] hs) {
        if (hs[0]) {
            return;
        }
        hs[0] = true;
        if (error == null) {
            log("Ending handshake sequence. Negotiated SSL parameters: " + cipher);
        } else {
            log("Handshake failed. " + error.getMessage());

            // The error is reported here and, when present, also to the parent.
            notifyFailure(error);
            // Failure is reported here and, when there is one, to the parent.
            if (parent != null) {
                parent.notifyFailure(error);
            }
        }
        // The callback runs before waiters are woken, so it sees the outcome first.
        onHandshakeFinished(error, socket, sslSocket);
        lock.notifyAll();
    }

    void performHandshake(boolean waitHandshake) throws EncodingException {
        // A one-element array lets the handshake thread set the finished flag that the wait loop
        // below reads.
        final boolean[] hs = new boolean[]{false};

        log("Starting handshake sequence.");
        if (parent != null) {
            // With a parent, the handshake runs on a new thread and this method goes on without
            // blocking.
            new Thread() {

                @Override
                public void run() {
                    try {
                        sslSocket.startHandshake();
                        synchronized (lock) {
                            // The negotiated suite is read from the session; a null session is
                            // logged as null.
                            String negotiatedCipher = sslSocket.getSession() == null ? null : sslSocket.getSession().getCipherSuite();
                            finishHandshake(negotiatedCipher, null, hs);
                        }
                    } catch (IOException e) {
                        synchronized (lock) {
                            String cause = "Cannot conclude ssl handshake. Cause: " + e.getMessage() + ".";
                            // Any IOException from the handshake becomes error 13003 carrying its
                            // message.
                            EncodingException error = new EncodingException(13003, cause);
                            finishHandshake(null, error, hs);
                        }
                    }
                }
            }.start();
        } else {
            try {
                sslSocket.startHandshake();
                synchronized (lock) {
                    String negotiatedCipher = sslSocket.getSession() == null ? null : sslSocket.getSession().getCipherSuite();
                    finishHandshake(negotiatedCipher, null, hs);
                }
            } catch (IOException e) {
                synchronized (lock) {
                    String cause = "Cannot conclude ssl handshake. Cause: " + e.getMessage() + ".";
                    EncodingException error = new EncodingException(13003, cause);
                    finishHandshake(null, error, hs);
                }
            }
        }
        // Throws any error already reported, even when the caller does not wait.
        throwPendingError();

        if (!waitHandshake) {
            return;
        }

        synchronized (lock) {
            // Each pass first throws a pending error, then stops once hs[0] is set. Otherwise it
            // pumps the parent's events, or waits up to 100 ms, which releases lock. An interrupt
            // is ignored and the loop simply goes on.
            while (true) {
                throwPendingError();
                if (hs[0]) {
                    break;
                }
                if (parent != null) {
                    parent.processEvents();
                } else {
                    try {
                        lock.wait(100);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
        log("Finishing handshake sequence.");
    }

    /**
     * Returns the certificate's encoded bytes in Base64; any failure gives an empty string.
     */
    protected String encodeCertificate(X509Certificate cert) {
        try {
            return BinaryCodec.encodeBase64String(cert.getEncoded());
        } catch (Exception e) {
            return "";
        }
    }

    boolean isSslSocket(Socket socket) {
        return socket instanceof SSLSocket;
    }

    void handleAuth(byte[] data, String userName, String passwd, String accountData, boolean[] cancel) {
    }

    void handleAuthRetry(byte[] data, String userName, String passwd, String accountData, boolean[] cancel) {
    }

    void log(String text) {
    }

    /**
     * Hook called by finishHandshake with lock held, with error null on success.
     */
    void onHandshakeFinished(EncodingException error, Object socket, Object sslSocket) {
    }
}
