package QualaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

import org.junit.jupiter.api.Test;

/**
 * The socket server the remoting daemon runs on (ConnectionManager2): an accepted connection hands
 * what it receives to its session, the session's reply goes back to the client, and the connection
 * leaves the server's table when the client goes.
 */
class SocketServerTest {

    @Test
    void acceptedConnectionEchoesThroughItsSessionAndLeavesTheTable() throws Exception {
        ConnectionManager2 server = new ConnectionManager2(null, new Object()) {
            @Override
            protected AbstractTransfer createConnection(Socket socket, String id) {
                return new ConnectionBase(this, socket, syncRoot, id) {
                    @Override
                    public void processInput(byte[] data, boolean last) {
                        writeData(data, 1);
                    }
                };
            }
        };
        server.setLocalHost("127.0.0.1");
        server.setListening(true);
        try {
            try (Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
                client.setSoTimeout(5000);
                OutputStream out = client.getOutputStream();
                InputStream in = client.getInputStream();
                out.write("hello".getBytes("ISO-8859-1"));
                out.flush();
                assertEquals("hello", new String(in.readNBytes(5), "ISO-8859-1"));
                assertEquals(1, server.getConnectionCount());
            }
            long end = System.currentTimeMillis() + 5000;
            while (!server.getConnections().isEmpty() && System.currentTimeMillis() < end)
                Thread.sleep(20);
            assertEquals(0, server.getConnections().size());
        } finally {
            server.closeAll();
        }
    }
}
