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
 * Outbound connections of the socket controls (FirewallControl, under the HTTP, mail and directory
 * clients) through a SOCKS5 firewall and an HTTP tunnel that the test runs on loopback: the bytes
 * of the negotiation, the data that follows it, and a refusal.
 */
class FirewallControlTest {

    /** A firewall that answers each of the client's messages (read as `reads` bytes, or up to a blank line when 0), then reads `tail` bytes more. */
    private static CompletableFuture<byte[]> firewall(ServerSocket server, int[] reads, byte[][] replies, int tail) {
        return CompletableFuture.supplyAsync(() -> {
            try (Socket s = server.accept()) {
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                ByteArrayOutputStream seen = new ByteArrayOutputStream();
                for (int i = 0; i < reads.length; i++) {
                    if (reads[i] > 0) {
                        seen.write(in.readNBytes(reads[i]));
                    } else {
                        ByteArrayOutputStream head = new ByteArrayOutputStream();
                        while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n"))
                            head.write(in.read());
                        seen.write(head.toByteArray());
                    }
                    out.write(replies[i]);
                    out.flush();
                }
                seen.write(in.readNBytes(tail));
                return seen.toByteArray();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    private static FirewallControl through(int type, ServerSocket firewall, String user, String password) {
        FirewallSettings settings = new FirewallSettings();
        settings.setType(type);
        settings.setHost("127.0.0.1");
        settings.setPort(firewall.getLocalPort());
        settings.setUser(user);
        settings.setPassword(password);
        FirewallControl control = new FirewallControl(null, new Object());
        control.setSocketTimeout(5);
        control.setFirewall(settings);
        return control;
    }

    @Test
    void socks5WithUserPasswordThenData() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<byte[]> seen = firewall(server, new int[] { 4, 8, 10 },
                new byte[][] { { 5, 2 }, { 1, 0 }, { 5, 0, 0, 1, 127, 0, 0, 1, 0x01, (byte) 0xBB } }, 2);
            FirewallControl control = through(3, server, "bob", "pw");
            control.connectTo("127.0.0.1", 443);
            assertTrue(control.isConnected());
            control.writeBytes(new byte[] { 'h', 'i' });
            assertArrayEquals(new byte[] { 5, 2, 0, 2, 1, 3, 'b', 'o', 'b', 2, 'p', 'w',
                5, 1, 0, 1, 127, 0, 0, 1, 0x01, (byte) 0xBB, 'h', 'i' }, seen.get(5, TimeUnit.SECONDS));
            control.shutdownConnection();
        }
    }

    @Test
    void httpTunnelSendsConnectWithBasicAuthorization() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<byte[]> seen = firewall(server, new int[] { 0 },
                new byte[][] { "HTTP/1.0 200 Connection established\r\n\r\n".getBytes("ISO-8859-1") }, 2);
            FirewallControl control = through(1, server, "bob", "pw");
            control.connectTo("bank.example", 443);
            control.writeBytes(new byte[] { 'h', 'i' });
            assertEquals("CONNECT bank.example:443 HTTP/1.0\r\nProxy-Authorization: Basic Ym9iOnB3\r\n\r\nhi",
                new String(seen.get(5, TimeUnit.SECONDS), "ISO-8859-1"));
            control.shutdownConnection();
        }
    }

    /** A 407 with an empty body, as proxies commonly send it; extra firewall data goes before the blank line. */
    private static String tunnelAfterEmpty407(int type, String challenge) throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<byte[]> seen = firewall(server, new int[] { 0, 0 }, new byte[][] {
                ("HTTP/1.1 407 Proxy Authentication Required\r\nProxy-Authenticate: " + challenge
                    + "\r\nContent-Length: 0\r\n\r\n").getBytes("ISO-8859-1"),
                "HTTP/1.0 200 Connection established\r\n\r\n".getBytes("ISO-8859-1") }, 2);
            FirewallControl control = through(type, server, "bob", "pw");
            byte[] extra = "X-Trace: 1\r\n".getBytes("ISO-8859-1");
            control.setFirewallDataRange(extra, 0, extra.length);
            control.connectTo("bank.example", 443);
            control.writeBytes(new byte[] { 'h', 'i' });
            String sent = new String(seen.get(5, TimeUnit.SECONDS), "ISO-8859-1");
            control.shutdownConnection();
            return sent;
        }
    }

    @Test
    void ntlmAndDigestTunnelsAnswerAnEmpty407() throws Exception {
        byte[] type2 = new byte[32];
        System.arraycopy(new byte[] { 'N', 'T', 'L', 'M', 'S', 'S', 'P', 0, 2 }, 0, type2, 0, 9);
        String sent = tunnelAfterEmpty407(4, "NTLM " + StringCodec2.toBase64(type2).replaceAll("\r\n", ""));
        assertTrue(sent.startsWith("CONNECT bank.example:443 HTTP/1.0\r\nProxy-Authorization: NTLM "), sent);
        assertTrue(sent.contains("\r\nProxy-Connection: Keep-Alive\r\nX-Trace: 1\r\n\r\nCONNECT bank.example:443 HTTP/1.0\r\n"), sent);
        assertTrue(sent.endsWith("\r\n\r\nhi"), sent);

        sent = tunnelAfterEmpty407(8, "Digest realm=\"corp\", nonce=\"abc\"");
        assertTrue(sent.startsWith("CONNECT bank.example:443 HTTP/1.0\r\n"), sent);
        assertTrue(sent.contains("\r\nPragma: no-cache\r\nX-Trace: 1\r\n\r\nCONNECT bank.example:443 HTTP/1.0\r\n"), sent);
        assertTrue(sent.contains("\r\nProxy-Authorization: Digest "), sent);
        assertTrue(sent.endsWith("\r\n\r\nhi"), sent);
    }

    @Test
    void socks5RefusalFailsTheConnection() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            firewall(server, new int[] { 4, 10 }, new byte[][] { { 5, 0 }, { 5, 5, 0, 1, 0, 0, 0, 0, 0, 0 } }, 0);
            FirewallControl control = through(3, server, "", "");
            ProtocolException2 e = assertThrows(ProtocolException2.class, () -> control.connectTo("127.0.0.1", 443));
            assertTrue(e.getMessage().contains("Connection refused."), e.getMessage());
        }
    }

    /** A disconnect while the control is still opening its connection closes the socket that connect then opens. */
    @Test
    void disconnectDuringConnectClosesTheSocketItOpens() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try (ServerSocket server = new ServerSocket(0, 1, loopback);
                Socket a = new Socket(loopback, server.getLocalPort());
                Socket b = new Socket(loopback, server.getLocalPort())) {
            // The backlog is full, so the control's connect waits until a place frees.
            FirewallControl control = new FirewallControl(null, new Object());
            control.setSocketTimeout(0);
            control.connectTo("127.0.0.1", server.getLocalPort());
            Thread.sleep(300);
            control.shutdownConnection();
            server.accept().close();
            server.accept().close();
            try (Socket s = server.accept()) {
                s.setSoTimeout(5000);
                assertEquals(-1, s.getInputStream().read());
            }
        }
    }

    /** The send buffer shrinks while a full buffer of data waits behind a slow peer: all of it still goes out. */
    @Test
    void sendBufferShrunkBelowWhatIsBufferedStillSendsIt() throws Exception {
        try (ServerSocket server = new ServerSocket()) {
            server.setReceiveBufferSize(8192);
            server.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 1);
            CompletableFuture<Socket> peer = CompletableFuture.supplyAsync(() -> {
                try {
                    return server.accept();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            FirewallControl control = new FirewallControl(null, new Object());
            control.setSocketTimeout(10);
            control.connectTo("127.0.0.1", server.getLocalPort());
            try (Socket s = peer.get(5, TimeUnit.SECONDS)) {
                byte[] data = new byte[1 << 20];
                CompletableFuture.runAsync(() -> {
                    try {
                        control.writeBytes(data);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                });
                Thread.sleep(500);
                control.setOutBufferSize(1024);
                s.setSoTimeout(5000);
                assertEquals(data.length, s.getInputStream().readNBytes(data.length).length);
            } finally {
                control.shutdownConnection();
            }
        }
    }

    /** The peer ends the stream after a packet with no delimiter: the packet is delivered and the connection closes. */
    @Test
    void delimitedPacketLeftAtEndOfStreamIsDeliveredThenDisconnects() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<Void> peer = CompletableFuture.runAsync(() -> {
                try (Socket s = server.accept()) {
                    s.getOutputStream().write("a\nbc".getBytes("ISO-8859-1"));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            StringBuffer events = new StringBuffer();
            FirewallControl control = new FirewallControl(null, new Object()) {
                @Override
                public void notifyData(byte[] data, boolean endOfLine) { events.append(new String(data)).append(endOfLine ? "|" : "."); }
                @Override
                public void fireDisconnected(int code, String description) { events.append("closed"); }
            };
            control.setSocketTimeout(5);
            control.setDelimiter(new byte[] { '\n' });
            control.connectTo("127.0.0.1", server.getLocalPort());
            peer.get(5, TimeUnit.SECONDS);
            try {
                long end = System.currentTimeMillis() + 5000;
                while (control.isConnected() && System.currentTimeMillis() < end)
                    control.processEvents();
                assertEquals("a|bc.closed", events.toString());
            } finally {
                control.shutdownConnection();
            }
        }
    }

    @Test
    void halfClosedPeerIsReportedOnceAndTheConnectionStays() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<Socket> peer = CompletableFuture.supplyAsync(() -> {
                try {
                    Socket s = server.accept();
                    s.shutdownOutput();
                    return s;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            int[] ends = new int[1];
            FirewallControl control = new FirewallControl(null, new Object()) {
                @Override
                boolean allowsHalfClose() { return true; }
                @Override
                void onEndOfStream() { ends[0]++; }
            };
            control.setSocketTimeout(5);
            control.connectTo("127.0.0.1", server.getLocalPort());
            try (Socket s = peer.get(5, TimeUnit.SECONDS)) {
                Thread.sleep(500);
                assertEquals(1, ends[0]);
                assertTrue(control.isConnected());
            } finally {
                control.shutdownConnection();
            }
        }
    }
}
