package QualaRex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * TLS of the socket controls (FirewallControl over the JSSE layer SslSocketHandler): a server on
 * loopback with a self-signed certificate made by keytool is accepted when it is the trusted
 * certificate (SSLServerCert) and refused when another certificate is.
 */
class TlsControlTest {
    private static SSLContext server;
    private static String serverCert;
    private static String otherCert;

    private static KeyStore keytool(Path dir, String name) throws Exception {
        File store = dir.resolve(name + ".p12").toFile();
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
            "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret",
            "-alias", name, "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-validity", "2")
            .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS) && p.exitValue() == 0);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, "secret".toCharArray());
        }
        return ks;
    }

    @BeforeAll
    static void certificates() throws Exception {
        Path dir = Files.createTempDirectory("tls");
        KeyStore ks = keytool(dir, "server");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "secret".toCharArray());
        server = SSLContext.getInstance("TLS");
        server.init(kmf.getKeyManagers(), null, null);
        serverCert = Base64.getEncoder().encodeToString(ks.getCertificate("server").getEncoded());
        otherCert = Base64.getEncoder().encodeToString(keytool(dir, "other").getCertificate("other").getEncoded());
    }

    /** One TLS connection: what the client sends (2 bytes) is echoed back. */
    private static CompletableFuture<byte[]> echoServer(SSLServerSocket listener) {
        return CompletableFuture.supplyAsync(() -> {
            try (SSLSocket s = (SSLSocket) listener.accept()) {
                byte[] b = s.getInputStream().readNBytes(2);
                s.getOutputStream().write(b);
                s.getOutputStream().flush();
                return b;
            } catch (Exception e) {
                return null;
            }
        });
    }

    private static FirewallControl tlsClient(String trusted) {
        FirewallControl control = new FirewallControl(null, new Object());
        control.setSocketTimeout(10);
        control.setAuthMode(1);
        control.setClientCertificate(new KeyInfo(trusted.getBytes()));
        return control;
    }

    @Test
    void trustedServerCertificateIsAcceptedAndDataFlows() throws Exception {
        try (SSLServerSocket listener = (SSLServerSocket) server.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<byte[]> seen = echoServer(listener);
            FirewallControl control = tlsClient(serverCert);
            control.connectTo("127.0.0.1", listener.getLocalPort());
            assertTrue(control.isSecured());
            control.writeBytes(new byte[] { 'h', 'i' });
            assertArrayEquals(new byte[] { 'h', 'i' }, seen.get(10, TimeUnit.SECONDS));
            control.shutdownConnection();
        }
    }

    @Test
    void serverCertificateOtherThanTheTrustedOneIsRefused() throws Exception {
        try (SSLServerSocket listener = (SSLServerSocket) server.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            echoServer(listener);
            FirewallControl control = tlsClient(otherCert);
            assertThrows(EncodingException.class, () -> control.connectTo("127.0.0.1", listener.getLocalPort()));
            assertTrue(!control.isConnected());
        }
    }

    /** A minimum cipher strength drops an anonymous suite (no server certificate) whatever its key length. */
    @Test
    void minimumStrengthLeavesNoAnonymousSuiteEnabled() throws Exception {
        String suites = "TLS_DH_anon_WITH_AES_128_CBC_SHA; TLS_RSA_WITH_AES_128_CBC_SHA";
        String[] strong = { "TLS_RSA_WITH_AES_128_CBC_SHA" };

        SslSocketHandler2 handler = new SslSocketHandler2(null, new Object());
        handler.setCipherSuites(suites);
        handler.setMinKeySize(128);
        handler.sslSocket = (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket();
        handler.applyCipherSuites(true);
        assertArrayEquals(strong, handler.sslSocket.getEnabledCipherSuites());

        SslSocketProvider provider = new SslSocketProvider(null, new Object());
        provider.setCipherSuites(suites);
        provider.setMinStrength(128);
        provider.sslSocket = (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket();
        provider.configureSocket(true);
        assertArrayEquals(strong, provider.sslSocket.getEnabledCipherSuites());
    }

    interface Handshake { void run(SSLSocket socket) throws Exception; }

    /** A blocking handshake with a delegate (parent) of a lock of its own ends when the handshake thread finishes. */
    @Test
    void blockingHandshakeWithADelegateReturns() throws Exception {
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, new TrustManager[] { new X509TrustManager() {
            public void checkClientTrusted(java.security.cert.X509Certificate[] c, String a) { }
            public void checkServerTrusted(java.security.cert.X509Certificate[] c, String a) { }
            public java.security.cert.X509Certificate[] getAcceptedIssuers() { return new java.security.cert.X509Certificate[0]; }
        } }, null);
        SslConnection2 connection = new SslConnection2(new ParserBase2(null), null);
        SslSocketProvider provider = new SslSocketProvider(new FilterBase(null) { }, null);
        for (Handshake handshake : new Handshake[] {
                s -> { connection.sslSocket = s; connection.performHandshake(true); },
                s -> provider.attachSslSocket(s, true) }) {
            try (SSLServerSocket listener = (SSLServerSocket) server.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress());
                 SSLSocket socket = (SSLSocket) client.getSocketFactory().createSocket("127.0.0.1", listener.getLocalPort())) {
                CompletableFuture<byte[]> seen = echoServer(listener);
                CompletableFuture.runAsync(() -> {
                    try {
                        handshake.run(socket);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }).get(10, TimeUnit.SECONDS);
                socket.getOutputStream().write(new byte[] { 'h', 'i' });
                assertEquals("hi", new String(seen.get(10, TimeUnit.SECONDS)));
            }
        }
    }
}
