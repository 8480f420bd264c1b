package QualaRex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** ClientWrapper over TftpClient against a loopback TFTP peer that answers from a new port per transfer. */
class ClientWrapperTest {
	DatagramSocket server;
	final ByteArrayOutputStream stored = new ByteArrayOutputStream();
	final byte[] file = new byte[700];

	@BeforeEach
	void start() throws Exception {
		for (int i = 0; i < file.length; i++) file[i] = (byte) i;
		server = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			try {
				DatagramPacket rq = new DatagramPacket(new byte[1024], 1024);
				server.receive(rq);
				try (DatagramSocket tid = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
					byte[] d = rq.getData();
					DatagramPacket in = new DatagramPacket(new byte[1024], 1024);
					if (d[1] == 1) {
						String name = new String(d, 2, 9);
						if (!name.equals("hello.txt")) {
							byte[] err = { 0, 5, 0, 1, 'n', 'o', 0 };
							tid.send(new DatagramPacket(err, err.length, rq.getSocketAddress()));
							return;
						}
						for (int block = 1, off = 0; off <= file.length; block++, off += 512) {
							int n = Math.min(512, file.length - off);
							byte[] p = new byte[4 + n];
							p[1] = 3;
							p[3] = (byte) block;
							System.arraycopy(file, off, p, 4, n);
							tid.send(new DatagramPacket(p, p.length, rq.getSocketAddress()));
							tid.receive(in);
							if (n < 512) break;
						}
					} else {
						byte[] ack = { 0, 4, 0, 0 };
						tid.send(new DatagramPacket(ack, 4, rq.getSocketAddress()));
						while (true) {
							tid.receive(in);
							stored.write(in.getData(), 4, in.getLength() - 4);
							ack[3] = in.getData()[3];
							tid.send(new DatagramPacket(ack, 4, in.getSocketAddress()));
							if (in.getLength() - 4 < 512) break;
						}
					}
				}
			} catch (Exception ignored) {
			}
		});
		t.setDaemon(true);
		t.start();
	}

	@AfterEach
	void stop() {
		server.close();
	}

	ClientWrapper client(String remote) {
		ClientWrapper c = new ClientWrapper();
		c.setHost("127.0.0.1");
		c.setBufferSize(server.getLocalPort());
		c.setPassword(remote);
		return c;
	}

	@Test
	void readsTheRemoteFileBlockByBlock() {
		ClientWrapper c = client("hello.txt");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		c.setOutput(out);
		c.connect();
		assertArrayEquals(file, out.toByteArray());
	}

	@Test
	void writesTheInputToTheRemoteFile() {
		ClientWrapper c = client("up.bin");
		c.setInput(new ByteArrayInputStream(Arrays.copyOf(file, 600)));
		c.login();
		assertArrayEquals(Arrays.copyOf(file, 600), stored.toByteArray());
	}

	@Test
	void aServerErrorIsThrown() {
		ClientWrapper c = client("missing.txt");
		c.setOutput(new ByteArrayOutputStream());
		RuntimeProtocolException e = assertThrows(RuntimeProtocolException.class, c::connect);
		assertTrue(e.getMessage().contains("TFTP error 1"), e.getMessage());
	}
}
