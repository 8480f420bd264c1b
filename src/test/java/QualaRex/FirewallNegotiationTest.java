package QualaRex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Outbound connections through a firewall (ProxySettings over ProxyClient): the bytes of the
 * SOCKS4, SOCKS5 and HTTP tunnel handshakes, against one-shot firewalls on loopback.
 */
class FirewallNegotiationTest {

    /** A firewall that reads what the client sends in `rounds` reads and answers each with a reply. */
    private static CompletableFuture<byte[]> firewall(ServerSocket server, int[] reads, byte[][] replies) {
        return CompletableFuture.supplyAsync(() -> {
            try (Socket s = server.accept()) {
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                ByteArrayOutputStream seen = new ByteArrayOutputStream();
                for (int i = 0; i < reads.length; i++) {
                    byte[] b = in.readNBytes(reads[i]);
                    seen.write(b);
                    out.write(replies[i]);
                    out.flush();
                }
                return seen.toByteArray();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    private static ProxySettings through(int type, ServerSocket firewall, String user, String password) {
        ProxySettings proxy = new ProxySettings();
        proxy.setServer("127.0.0.1:8443");
        proxy.setProxyType(type);
        proxy.setProxyHost("127.0.0.1");
        proxy.setProxyPort(firewall.getLocalPort());
        proxy.setProxyUser(user);
        proxy.setProxyPassword(password);
        proxy.setTimeout(5);
        return proxy;
    }

    @Test
    void socks5WithUserPasswordSendsGreetingAuthAndDomainRequest() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<byte[]> seen = firewall(server, new int[] { 4, 8, 16 },
                new byte[][] { { 5, 2 }, { 1, 0 }, { 5, 0, 0, 1, 127, 0, 0, 1, 0x20, (byte) 0xFB } });
            ProxySettings proxy = through(3, server, "bob", "pw");
            proxy.openConnection();
            assertTrue(proxy.isAuthenticated());
            proxy.closeConnection();
            assertArrayEquals(new byte[] { 5, 2, 0, 2, 1, 3, 'b', 'o', 'b', 2, 'p', 'w',
                5, 1, 0, 3, 9, '1', '2', '7', '.', '0', '.', '0', '.', '1', 0x20, (byte) 0xFB },
                seen.get(5, TimeUnit.SECONDS));
        }
    }

    @Test
    void socks5RefusalIsReportedWithItsReason() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            firewall(server, new int[] { 3, 16 }, new byte[][] { { 5, 0 }, { 5, 5, 0, 1, 0, 0, 0, 0, 0, 0 } });
            ProxySettings proxy = through(3, server, "", "");
            WrappedException e = assertThrows(WrappedException.class, proxy::openConnection);
            assertTrue(e.getMessage().contains("Connection refused."), e.getMessage());
            assertEquals(5, e.getErrorCode());
        }
    }

    @Test
    void socks4SendsResolvedAddressAndUserAndAcceptsGrant() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<byte[]> seen = firewall(server, new int[] { 12 }, new byte[][] { { 0, 90, 0, 0, 0, 0, 0, 0 } });
            ProxySettings proxy = through(2, server, "bob", "");
            proxy.openConnection();
            proxy.closeConnection();
            assertArrayEquals(new byte[] { 4, 1, 0x20, (byte) 0xFB, 127, 0, 0, 1, 'b', 'o', 'b', 0 }, seen.get(5, TimeUnit.SECONDS));
        }
    }

    @Test
    void tunnelSendsConnectAndReportsTheRealmOfA407() throws Exception {
        String request = "CONNECT 127.0.0.1:8443 HTTP/1.1\r\nHost: 127.0.0.1:8443\r\n\r\n";
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<byte[]> seen = firewall(server, new int[] { request.length() },
                new byte[][] { "HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1") });
            ProxySettings proxy = through(1, server, "", "");
            proxy.openConnection();
            proxy.closeConnection();
            assertEquals(request, new String(seen.get(5, TimeUnit.SECONDS), "ISO-8859-1"));
        }
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            firewall(server, new int[] { request.length() },
                new byte[][] { "HTTP/1.1 407 Proxy Authentication Required\r\nProxy-Authenticate: Basic realm=\"corp\"\r\n\r\n".getBytes("ISO-8859-1") });
            ProxySettings proxy = through(1, server, "", "");
            assertThrows(WrappedException.class, proxy::openConnection);
            assertEquals("corp", proxy.getRealm());
            assertTrue(!proxy.isAuthenticated());
        }
    }
}
