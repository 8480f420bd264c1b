package QualaRex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

/** The UDP port (ConnectionWrapper over UdpSocketControl) on loopback. */
class UdpPortTest {

    static class Received implements DatagramListener {
        final BlockingQueue<Object[]> datagrams = new ArrayBlockingQueue<>(8);
        public void onDatagram(byte[] data, String remoteHost, int remotePort) { datagrams.add(new Object[] { new String(data), remotePort }); }
        public void onError(int code, String message) { }
        public void onReady() { }
    }

    private static ConnectionWrapper open(Received listener) {
        ConnectionWrapper port = new ConnectionWrapper(listener);
        port.setLocalHost("127.0.0.1");
        port.setActive(true);
        return port;
    }

    @Test
    void datagramReachesThePeerWithTheSendersPort() throws Exception {
        Received a = new Received(), b = new Received();
        ConnectionWrapper sender = open(a), receiver = open(b);
        try {
            sender.setRemoteHost("127.0.0.1");
            sender.setRemotePort(receiver.getLocalPort());
            sender.send("hello");
            Object[] got = b.datagrams.poll(5, TimeUnit.SECONDS);
            assertNotNull(got, "no datagram received");
            assertEquals("hello", got[0]);
            assertEquals(sender.getLocalPort(), got[1]);
        } finally {
            sender.close();
            receiver.close();
        }
    }

    @Test
    void ownDatagramsAreNotDeliveredBack() throws Exception {
        Received a = new Received(), b = new Received();
        ConnectionWrapper self = open(a), other = open(b);
        try {
            self.setRemoteHost("127.0.0.1");
            self.setRemotePort(self.getLocalPort());
            self.send("echo");
            other.setRemoteHost("127.0.0.1");
            other.setRemotePort(self.getLocalPort());
            other.send("from other");
            Object[] got = a.datagrams.poll(5, TimeUnit.SECONDS);
            assertNotNull(got);
            assertEquals("from other", got[0]);
            assertNull(a.datagrams.poll(200, TimeUnit.MILLISECONDS));
        } finally {
            self.close();
            other.close();
        }
    }
}
