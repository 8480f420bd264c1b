package QualaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The socket servers: the one the remoting daemon runs on (ConnectionManager2), where an accepted
 * connection hands what it receives to its session, the session's reply goes back to the client,
 * and the connection leaves the server's table when the client goes; and ConnectionServer, whose
 * connections (OfxConnection2) report their events to the server's owner.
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

    /** The owner of a ConnectionServer: it keeps the events and answers each block of data. */
    static class Owner implements ValueWriter2 {
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        ConnectionServer server;

        public void writeNamedFlags(String address, int port, boolean[] accept) { events.add("request " + address); }
        public void writeNamedString(String id, int code, String text) { events.add("connected " + code); }
        public void writeName(String id) { events.add("ready"); }
        public void writeBytesFlag(String id, byte[] data, boolean eol) {
            events.add("data " + new String(data));
            try {
                server.sendBytes(id, ("echo:" + new String(data)).getBytes());
            } catch (Exception e) {
                events.add("send failed");
            }
        }
        public void writeNamedLabel(String id, int code, String text) { events.add("disconnected " + code); }
        public void writeNamedAlias(String id, int code, String text) { events.add("error " + text); }
    }

    @Test
    void connectionServerReportsItsConnectionsEventsToTheOwner() throws Exception {
        Owner owner = new Owner();
        ConnectionServer server = new ConnectionServer(owner, new Object());
        owner.server = server;
        server.setLocalHost("127.0.0.1");
        server.setActive(true);
        try {
            try (Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
                client.setSoTimeout(5000);
                client.getOutputStream().write("hi".getBytes("ISO-8859-1"));
                client.getOutputStream().flush();
                assertEquals("echo:hi", new String(client.getInputStream().readNBytes(7), "ISO-8859-1"));
                assertEquals(1, server.getConnections().size());
            }
            long end = System.currentTimeMillis() + 5000;
            while (!server.getConnections().isEmpty() && System.currentTimeMillis() < end)
                Thread.sleep(20);
            assertEquals(0, server.getConnections().size());
            assertTrue(owner.events.remove("ready"), owner.events.toString());
            assertEquals("[request 127.0.0.1, connected 0, data hi, disconnected 0]", owner.events.toString());
        } finally {
            server.closeAll();
        }
    }

    /** The TDS server takes a setting of the daemon's [config] section that its own settings chain knows. */
    @Test
    void tdsServerConfigTakesTheSettingsOfItsChain() throws Exception {
        ConnectionClient tds = new ConnectionClient(null, null);
        tds.config("ProgramName=OFX Remoting");
        tds.config("MaxConnections=7");
        assertEquals("OFX Remoting", tds.config("ProgramName"));
        assertEquals("7", tds.config("MaxConnections"));
    }
}
