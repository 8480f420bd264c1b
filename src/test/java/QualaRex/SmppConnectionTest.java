package QualaRex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Binding and submitting a short message with SmppConnection through an SMPP peer (SMSC) that the
 * test runs on loopback.
 */
class SmppConnectionTest {

    /** Answers each PDU with its response command (id | 0x80000000), the given status and, for binds and submits, a C string. */
    private static CompletableFuture<List<byte[]>> smsc(ServerSocket server, int submitStatus) {
        return CompletableFuture.supplyAsync(() -> {
            List<byte[]> seen = new ArrayList<>();
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                DataOutputStream out = new DataOutputStream(s.getOutputStream());
                while (true) {
                    int length = in.readInt();
                    byte[] pdu = new byte[length];
                    java.nio.ByteBuffer.wrap(pdu).putInt(length);
                    in.readFully(pdu, 4, length - 4);
                    seen.add(pdu);
                    int command = java.nio.ByteBuffer.wrap(pdu, 4, 4).getInt();
                    int sequence = java.nio.ByteBuffer.wrap(pdu, 12, 4).getInt();
                    byte[] body = command == 9 ? "SMSC\0".getBytes("ISO-8859-1")
                        : command == 4 && submitStatus == 0 ? "msg-42\0".getBytes("ISO-8859-1") : new byte[0];
                    out.writeInt(16 + body.length);
                    out.writeInt(command | 0x80000000);
                    out.writeInt(command == 4 ? submitStatus : 0);
                    out.writeInt(sequence);
                    out.write(body);
                    out.flush();
                    if (command == 6)
                        return seen;
                }
            } catch (Exception e) {
                return seen;
            }
        });
    }

    private static SmppConnection bound(ServerSocket server) {
        SmppConnection smpp = new SmppConnection(null, new Object());
        smpp.setSocketTimeout(10);
        smpp.setHost("127.0.0.1");
        smpp.setPort(server.getLocalPort());
        smpp.connect("bank", "pw");
        return smpp;
    }

    /** The C strings of a PDU body, from offset 16. */
    private static List<String> cStrings(byte[] pdu, int from, int count) throws Exception {
        List<String> strings = new ArrayList<>();
        for (int i = 0, start = from; i < count; i++) {
            int end = start;
            while (pdu[end] != 0)
                end++;
            strings.add(new String(pdu, start, end - start, "ISO-8859-1"));
            start = end + 1;
        }
        return strings;
    }

    @Test
    void bindThenSubmitReturnsTheMessageId() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<List<byte[]>> peer = smsc(server, 0);
            SmppConnection smpp = bound(server);
            smpp.addRecipient(0, "15551234");
            assertEquals("msg-42", smpp.sendText("Payment received"));
            smpp.disconnect();
            List<byte[]> seen = peer.get(5, TimeUnit.SECONDS);
            assertEquals(3, seen.size());
            // bind_transceiver: system id, password, system type
            assertEquals(9, seen.get(0)[7]);
            assertEquals(List.of("bank", "pw", ""), cStrings(seen.get(0), 16, 3));
            // submit_sm: ... destination, then the short message with its one-byte length
            byte[] submit = seen.get(1);
            assertEquals(4, submit[7]);
            assertTrue(new String(submit, "ISO-8859-1").contains("15551234\0"));
            byte[] text = "Payment received".getBytes("ISO-8859-1");
            assertEquals(text.length, submit[submit.length - text.length - 1]);
            assertArrayEquals(text, Arrays.copyOfRange(submit, submit.length - text.length, submit.length));
            assertEquals(6, seen.get(2)[7]);
        }
    }

    @Test
    void splitMessageOfWholePartsSendsNoEmptyPart() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            smsc(server, 0);
            SmppConnection smpp = bound(server);
            smpp.config("SplitLargeMessages=true");
            smpp.addRecipient(0, "15551234");
            // 268 characters fill two parts of 140 bytes with their 6-byte headers
            assertEquals("msg-42 msg-42", smpp.sendText("x".repeat(268)));
        }
    }

    @Test
    void submitRefusedBySmscFails() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            smsc(server, 0x0B);
            SmppConnection smpp = bound(server);
            smpp.addRecipient(0, "bad");
            RuntimeException e = assertThrows(RuntimeException.class, () -> smpp.sendText("x"));
            assertTrue(e.getMessage().contains("SMPP protocol error"), e.getMessage());
        }
    }
    @Test
    void smsConnectionFacadeSubmitsThroughTheEngine() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<List<byte[]>> peer = smsc(server, 0);
            List<String> events = new java.util.concurrent.CopyOnWriteArrayList<>();
            ParseListener log = (ParseListener) java.lang.reflect.Proxy.newProxyInstance(ParseListener.class.getClassLoader(),
                new Class<?>[] { ParseListener.class }, (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                });
            SmsConnection sms = new SmsConnection(log);
            sms.setTimeout(10);
            sms.setSourceNpi("127.0.0.1");
            sms.setSourceTon(server.getLocalPort());
            sms.setSystemId("bank");
            sms.setPassword("pw");
            sms.connect();
            sms.setAddressAt(0, "15551234");
            assertEquals("msg-42", sms.encodeText("Payment received"));
            sms.unbind();
            assertEquals(List.of("bank", "pw", ""), cStrings(peer.get(5, TimeUnit.SECONDS).get(0), 16, 3));
            assertTrue(events.contains("reportInfo") && events.contains("onBlock"), events.toString());
        }
    }
    @Test
    void cimd2LoginAndSubmitReadTheMessageTimestamp() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            List<String> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            CompletableFuture<Void> peer = CompletableFuture.runAsync(() -> {
                try (Socket s = server.accept()) {
                    java.io.InputStream in = s.getInputStream();
                    for (int i = 0; i < 2; i++) {
                        StringBuilder packet = new StringBuilder();
                        for (int c; (c = in.read()) != 3; )
                            packet.append((char) c);
                        seen.add(packet.toString());
                        // the answer: operation + 50, the same packet number, for a submit the destination and its timestamp
                        String number = packet.substring(4, 7);
                        String reply = (i == 0 ? "\u000251:" + number + "\t" : "\u000253:" + number + "\t021:15551234\t060:261212180000\t") + "\u0003";
                        s.getOutputStream().write(reply.getBytes("ISO-8859-1"));
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            SmppConnection cimd = new SmppConnection(null, new Object());
            cimd.setSocketTimeout(10);
            cimd.setProtocol(1);
            cimd.setHost("127.0.0.1");
            cimd.setPort(server.getLocalPort());
            cimd.connect("bank", "pw");
            cimd.addRecipient(0, "15551234");
            assertEquals("15551234:261212180000", cimd.sendText("Hi"));
            peer.get(5, TimeUnit.SECONDS);
            assertTrue(seen.get(0).startsWith("\u000201:001\t010:bank\t011:pw\t"), seen.get(0));
            assertTrue(seen.get(1).startsWith("\u000203:003\t021:15551234\t") && seen.get(1).contains("\t033:Hi\t"), seen.get(1));
        }
    }

    /** The proxy user and password reach the tunnel's Basic credentials as user:password. */
    @Test
    void smsConnectionSendsProxyUserAndPasswordInThatOrder() throws Exception {
        try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<String> head = CompletableFuture.supplyAsync(() -> {
                StringBuilder lines = new StringBuilder();
                try (Socket s = proxy.accept()) {
                    java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream(), "ISO-8859-1"));
                    for (String line; (line = in.readLine()) != null && line.length() > 0;) lines.append(line).append('\n');
                    s.getOutputStream().write("HTTP/1.1 407 Denied\r\n\r\n".getBytes("ISO-8859-1"));
                } catch (Exception e) {
                }
                return lines.toString();
            });
            SmsConnection sms = new SmsConnection();
            sms.setTimeout(10);
            sms.setSourceNpi("127.0.0.1");
            sms.setSourceTon(2775);
            sms.setProxyTypeName("TUNNEL");
            sms.setProxyHost("127.0.0.1");
            sms.setProxyPort(proxy.getLocalPort());
            sms.setProxyUser("alice");
            sms.setProxyPassword("secret");
            assertThrows(RuntimeException.class, sms::connect);
            String basic = java.util.Base64.getEncoder().encodeToString("alice:secret".getBytes("UTF-8"));
            String sent = head.get(5, TimeUnit.SECONDS);
            assertTrue(sent.contains("Proxy-Authorization: Basic " + basic), sent);
        }
    }
}
