package QualaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * A DNS query with DnsClient over UDP to a peer on loopback that answers with an MX record whose
 * exchange name is compressed (a pointer to the question's name).
 */
class DnsClientTest {

    @Test
    void mxQueryReadsTheAnswerRecordFields() throws Exception {
        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            peer.setSoTimeout(10000);
            byte[][] query = new byte[1][];
            Thread t = new Thread(() -> {
                try {
                    DatagramPacket in = new DatagramPacket(new byte[512], 512);
                    peer.receive(in);
                    query[0] = Arrays.copyOf(in.getData(), in.getLength());
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    out.write(query[0], 0, 2);
                    out.writeBytes(new byte[] { (byte) 0x85, (byte) 0x80, 0, 1, 0, 1, 0, 0, 0, 0 });
                    out.write(query[0], 12, query[0].length - 12);
                    // answer: name -> offset 12, type MX, class IN, TTL 300, preference 10, "mail" + pointer
                    out.writeBytes(new byte[] { (byte) 0xC0, 12, 0, 15, 0, 1, 0, 0, 1, 44, 0, 9, 0, 10,
                        4, 'm', 'a', 'i', 'l', (byte) 0xC0, 12 });
                    byte[] reply = out.toByteArray();
                    peer.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
                } catch (Exception e) {
                    // the client then times out and the test fails
                }
            });
            t.start();
            DnsClient dns = new DnsClient(null, new Object());
            dns.setTimeout(10);
            dns.setDnsServer("127.0.0.1");
            dns.setDnsPort(peer.getLocalPort());
            dns.setQueryType(15);
            dns.resolve("bank.example.test");
            t.join(5000);

            // the question: recursion desired, one entry, the name as labels, type MX, class IN
            assertEquals(1, query[0][2]);
            assertEquals("bank.example.test", new String(query[0], 12, 19, "ISO-8859-1").replaceAll("[\\x00-\\x1f]", ".").substring(1, 18));
            assertEquals(0, dns.getResponseCode());
            assertEquals("OK", dns.getStatus());
            assertEquals(1, dns.getRecords().size());
            assertEquals("10", dns.getRecordValue(0, "Preference"));
            assertEquals("mail.bank.example.test", dns.getRecordValue(0, "MailExchange"));
            assertEquals(300, ((ResourceRecord) dns.getRecords().get(0)).getTtl());
        }
    }
}
