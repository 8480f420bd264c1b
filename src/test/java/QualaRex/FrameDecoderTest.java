package QualaRex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

/** The Telnet connection FrameDecoder against a loopback peer: option commands are split from the data, and its own commands reach the peer. */
class FrameDecoderTest {

	static class Events implements FrameDecoderListener {
		final List<String> seen = new CopyOnWriteArrayList<>();
		public void notifyCode(int code) { seen.add("byte " + code); }
		public void notifyMessage(int code, String line) { }
		public void notifyNamedMessage(String name, int code, String line) { }
		public void notifyBytes(byte[] data) { seen.add("data " + new String(data)); }
		public void notifyWarning(int code, String line) { }
		public void notifyCount(int total) { seen.add("do " + total); }
		public void notifyProgress(int delta) { seen.add("dont " + delta); }
		public void notifyError(int code, String line) { seen.add("error " + code); }
		public void notifyEnd() { }
		public void notifyData(byte[] data) { seen.add("sub " + new String(data)); }
		public void notifyStatus(int code) { seen.add("will " + code); }
		public void notifyPort(int port) { seen.add("wont " + port); }
	}

	@Test
	void splitsTelnetCommandsFromDataAndSendsOptions() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			CompletableFuture<byte[]> peer = CompletableFuture.supplyAsync(() -> {
				try (Socket s = server.accept()) {
					OutputStream out = s.getOutputStream();
					out.write(new byte[] { 'h', 'i', -1, -3, 24, -1, -6, 24, 'x', -1, -1, -1, -16, 'y', 'o' });
					out.flush();
					return s.getInputStream().readNBytes(12);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			Events events = new Events();
			FrameDecoder telnet = new FrameDecoder(events, new Object());
			telnet.setRemotePort(server.getLocalPort());
			telnet.connectToHost("127.0.0.1");
			telnet.setFlushOnWrite(true);
			telnet.sendWill(3);
			telnet.sendWont(1);
			telnet.sendDo(24);
			telnet.sendDont(31);
			// IAC then WILL 251, WONT 252, DO 253, DONT 254
			assertArrayEquals(new byte[] { -1, -5, 3, -1, -4, 1, -1, -3, 24, -1, -2, 31 }, peer.get(5, TimeUnit.SECONDS));
			for (int i = 0; i < 50 && !String.join(",", events.seen).contains("data yo"); i++) Thread.sleep(100);
			assertEquals("data hi,do 24,sub \u0018x\uFFFD,data yo", String.join(",", events.seen));
			telnet.shutdownConnection();
		}
	}

	@Test
	void framedWriteSendsASubNegotiationBlock() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			CompletableFuture<byte[]> peer = CompletableFuture.supplyAsync(() -> {
				try (Socket s = server.accept()) {
					return s.getInputStream().readAllBytes();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			FrameDecoder telnet = new FrameDecoder(new Events(), new Object());
			telnet.setRemotePort(server.getLocalPort());
			telnet.connectToHost("127.0.0.1");
			telnet.setFlushOnWrite(true);
			telnet.writeFramed(new byte[] { 24, 0, 'x' });
			telnet.shutdownConnection();
			// IAC SB 250, the block, IAC SE 240
			assertArrayEquals(new byte[] { -1, -6, 24, 0, 'x', -1, -16 }, peer.get(5, TimeUnit.SECONDS));
		}
	}
}
