package QualaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The UDP protocol clients (syslog, time protocol, MX lookup) against a peer on loopback.
 */
class DatagramProtocolsTest {

    private static DatagramSocket loopbackPeer() throws Exception {
        DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        peer.setSoTimeout(10000);
        return peer;
    }

    /** Answers one request with the bytes the given function makes from it. */
    private static Thread answerOnce(DatagramSocket peer, java.util.function.Function<byte[], byte[]> answer) {
        Thread t = new Thread(() -> {
            try {
                DatagramPacket in = new DatagramPacket(new byte[512], 512);
                peer.receive(in);
                byte[] query = java.util.Arrays.copyOf(in.getData(), in.getLength());
                byte[] reply = answer.apply(query);
                peer.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
            } catch (Exception e) {
                // the client then times out and the test fails
            }
        });
        t.start();
        return t;
    }

    @Test
    void syslogRecordCarriesPriorityTimestampHostAndMessage() throws Exception {
        try (DatagramSocket peer = loopbackPeer()) {
            SyslogClient client = new SyslogClient();
            client.setLocalPort(0);
            client.setRemoteHost("127.0.0.1");
            client.setRemotePort(peer.getLocalPort());
            client.sendMessage(4, 3, "login failed");
            DatagramPacket in = new DatagramPacket(new byte[1024], 1024);
            peer.receive(in);
            client.close();
            String record = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8);
            // facility 4 (auth) * 8 + severity 3 (error)
            assertTrue(record.matches("<35>[A-Z][a-z]{2} [ 1-3][0-9] \\d\\d:\\d\\d:\\d\\d \\S+ login failed"), record);
        }
    }

    @Test
    void timeProtocolAnswerIsReadAsSecondsSince1900() throws Exception {
        try (DatagramSocket peer = loopbackPeer()) {
            // 2020-01-01T00:00:00Z is 3786825600 seconds after 1900-01-01.
            Thread t = answerOnce(peer, q -> new byte[] { (byte) 0xE1, (byte) 0xB6, (byte) 0x5F, (byte) 0x80 });
            TimeProtocolClient client = new TimeProtocolClient(null, new Object());
            client.setHost("127.0.0.1");
            client.setPort(peer.getLocalPort());
            client.activate();
            t.join();
            assertEquals("1 Jan 2020 00:00:00 GMT", client.getGmtText());
        }
    }

    @Test
    void mxLookupPicksTheLowestPreference() throws Exception {
        try (DatagramSocket peer = loopbackPeer()) {
            Thread t = answerOnce(peer, q -> {
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                out.write(q[0]); out.write(q[1]);
                out.writeBytes(new byte[] { (byte) 0x81, (byte) 0x80, 0, 1, 0, 2, 0, 0, 0, 0 });
                out.write(q, 12, q.length - 12);
                byte[][] answers = { mx(20, "backup"), mx(10, "mail") };
                for (byte[] a : answers)
                    out.writeBytes(a);
                return out.toByteArray();
            });
            MxLookup lookup = new MxLookup(null, new Object());
            lookup.setDnsServer("127.0.0.1");
            lookup.setDnsPort(peer.getLocalPort());
            lookup.setTimeout(10);
            lookup.sendQuery("example.org");
            t.join();
            assertEquals("mail.example.org", lookup.getMxHost());
            assertEquals("OK", lookup.getLastError());
        }
    }

    /** One MX answer for the question name (pointer to offset 12) with exchange host.example.org. */
    private static byte[] mx(int preference, String host) {
        java.io.ByteArrayOutputStream rdata = new java.io.ByteArrayOutputStream();
        rdata.write(preference >> 8); rdata.write(preference);
        for (String label : (host + ".example.org").split("\\.")) {
            rdata.write(label.length());
            rdata.writeBytes(label.getBytes(StandardCharsets.US_ASCII));
        }
        rdata.write(0);
        byte[] r = rdata.toByteArray();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.writeBytes(new byte[] { (byte) 0xC0, 12, 0, 15, 0, 1, 0, 0, 1, 44, 0, (byte) r.length });
        out.writeBytes(r);
        return out.toByteArray();
    }
}
