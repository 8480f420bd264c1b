package QualaRex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The project's own TLS engine (SslConnection3, TLS 1.0, as the remoting daemon's TDS server runs
 * it) between a client and a server engine joined in memory, the server with a self-signed
 * certificate made by keytool: the record and handshake encoding on the wire, the data that
 * follows, a refused server certificate and a record altered on the way; and the client engine
 * against the JDK's own TLS server (TLS 1.0 enabled on its side), on loopback.
 */
public class TlsRecordTest
{
	static KeyInfo2 serverKey;
	static byte[] serverCert;
	static File serverStore;

	@BeforeAll
	static void certificate() throws Exception
	{
		Path dir = Files.createTempDirectory("tls3");
		File store = dir.resolve("server.p12").toFile();
		Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
			"-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret",
			"-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1", "-validity", "2")
			.redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS) && p.exitValue() == 0);
		serverStore = store;
		byte[] pfx = Files.readAllBytes(store.toPath());
		// a PFX blob (store type 3) opened with its password; "*" takes its certificate
		serverKey = new KeyInfo2(3, pfx, "secret", "*", new byte[0]);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new java.io.ByteArrayInputStream(pfx), "secret".toCharArray());
		serverCert = ks.getCertificate("server").getEncoded();
	}

	/** One side: what the engine puts on the wire goes to the peer engine (altered when asked), what it decodes is kept. */
	static class Side implements BlockSink, CallbackSink
	{
		SslConnection3 engine;
		Side peer;
		boolean trust = true;
		boolean alterData;
		final List<byte[]> wire = new ArrayList<byte[]>();
		final ByteArrayOutputStream data = new ByteArrayOutputStream();
		final List<ErrorUtil> errors = new ArrayList<ErrorUtil>();

		Side(boolean client)
		{
			engine = new SslConnection3(client);
			if (!client)
				engine.setLocalCertificate(serverKey);
			engine.setListener(this);
		}

		public void processRange(byte[] d, int offset, int length, int startMark, int endMark) throws ErrorUtil
		{
			byte[] record = Arrays.copyOfRange(d, offset, offset + length);
			wire.add(record.clone());
			if (alterData && record[0] == 23)
				record[5 + 3] ^= 1;
			try
			{
				peer.engine.writeBytes(record, 0, record.length);
			}
			catch (ErrorUtil e)
			{
				// the peer reports it through onError
			}
		}

		public int processBytes(byte[] d, int offset, int length) { data.write(d, offset, length); return length; }
		public void onError(ErrorUtil e) { errors.add(e); }
		/** The server certificate: accepted when it is the trusted one (as SSLCert does). */
		public void onDeliver(byte[] cert, String subject, String issuer, String status, boolean[] accept) { accept[0] = trust && Arrays.equals(cert, serverCert); }
		public void writeBytes(byte[] d) { }
		public void flush() { }
		public void setFlag(boolean value) { }
		public void reset() { }
		public void reportFailure(String message) { }
	}

	private static Side[] pair()
	{
		Side client = new Side(true), server = new Side(false);
		client.peer = server;
		server.peer = client;
		return new Side[] { client, server };
	}

	private static void handshake(Side[] s) throws ErrorUtil
	{
		s[1].engine.setHandler(s[1]);
		s[0].engine.setHandler(s[0]);
	}

	private static int u16(byte[] b, int at)
	{
		return ((b[at] & 0xff) << 8) | (b[at + 1] & 0xff);
	}

	@Test
	void handshakeRecordsThenDataBothWays() throws Exception
	{
		Side[] s = pair();
		handshake(s);
		assertFalse(s[0].engine.isHandshaking());
		assertFalse(s[1].engine.isHandshaking());

		// ClientHello: handshake record of TLS 1.0, its length, handshake type 1 with a 24-bit length, client_version 3.1
		byte[] hello = s[0].wire.get(0);
		assertArrayEquals(new byte[] { 22, 3, 1 }, Arrays.copyOf(hello, 3));
		assertEquals(hello.length - 5, u16(hello, 3));
		assertEquals(1, hello[5]);
		assertEquals(hello.length - 9, ((hello[6] & 0xff) << 16) | u16(hello, 7));
		assertArrayEquals(new byte[] { 3, 1 }, Arrays.copyOfRange(hello, 9, 11));
		// ServerHello first in the server's first record; its ChangeCipherSpec is the one-byte record 20
		assertEquals(2, s[1].wire.get(0)[5]);
		assertTrue(s[1].wire.stream().anyMatch(r -> Arrays.equals(r, new byte[] { 20, 3, 1, 0, 1, 1 })));

		s[0].engine.writeBytesAt("hello".getBytes(StandardCharsets.US_ASCII), 0, 5, 0);
		assertEquals("hello", s[1].data.toString("US-ASCII"));
		s[1].engine.writeBytesAt("ok".getBytes(StandardCharsets.US_ASCII), 0, 2, 0);
		assertEquals("ok", s[0].data.toString("US-ASCII"));
		// application data encrypted: 5 bytes + 20 of HMAC-SHA1 + padding, in whole AES blocks
		byte[] app = s[0].wire.get(s[0].wire.size() - 1);
		assertArrayEquals(new byte[] { 23, 3, 1, 0, 32 }, Arrays.copyOf(app, 5));
		assertFalse(new String(app, StandardCharsets.ISO_8859_1).contains("hello"));
		assertTrue(s[1].errors.isEmpty());
	}

	@Test
	void untrustedServerCertificateEndsTheHandshakeWithAnAlert() throws Exception
	{
		Side[] s = pair();
		s[0].trust = false;
		handshake(s);
		assertTrue(s[0].errors.get(s[0].errors.size() - 1).getMessage().contains("validation failed"));
		// fatal alert certificate_unknown (46), in the clear
		assertTrue(s[0].wire.stream().anyMatch(r -> Arrays.equals(r, new byte[] { 21, 3, 1, 0, 2, 2, 46 })));
		assertTrue(s[0].engine.isHandshaking());
		assertFalse(s[1].errors.isEmpty());
	}

	@Test
	void alteredRecordIsRefusedAndNotDelivered() throws Exception
	{
		Side[] s = pair();
		handshake(s);
		s[0].alterData = true;
		s[0].engine.writeBytesAt("hello".getBytes(StandardCharsets.US_ASCII), 0, 5, 0);
		assertEquals(0, s[1].data.size());
		assertEquals(286, s[1].errors.get(0).getCode(), s[1].errors.get(0).getMessage());
		assertEquals(21, s[1].wire.get(s[1].wire.size() - 1)[0]);
	}

	/** Records sealed with the client engine's own cipher and a long TLS 1.0 padding (143 and 239 bytes) reach the server. */
	@Test
	void recordsWithLongPaddingAreRead() throws Exception
	{
		Side[] s = pair();
		handshake(s);
		java.lang.reflect.Field state = SslConnection3.class.getDeclaredField("readState");
		state.setAccessible(true);
		CipherState cipher = ((TlsKeyExchange)state.get(s[0].engine)).writeCipher;
		java.lang.reflect.Method mac = SslConnection3.class.getDeclaredMethod("computeRecordMac", CipherState.class, byte[].class, int.class, int.class, long.class, byte.class);
		mac.setAccessible(true);
		byte[] data = "hello world!".getBytes(StandardCharsets.US_ASCII);
		for (int padding : new int[] { 143, 239 })
		{
			// 12 bytes + 20 of HMAC-SHA1 + padding + its length byte fill whole AES blocks
			ByteArrayOutputStream plain = new ByteArrayOutputStream();
			plain.write(data);
			plain.write((byte[])mac.invoke(s[0].engine, cipher, data, 0, data.length, cipher.nextSequence(), (byte)23));
			for (int i = 0; i <= padding; i++)
				plain.write(padding);
			byte[] sealed = cipher.suite.encrypt(plain.toByteArray());
			ByteArrayOutputStream record = new ByteArrayOutputStream();
			record.write(new byte[] { 23, 3, 1, (byte)(sealed.length >> 8), (byte)sealed.length });
			record.write(sealed);
			s[1].engine.writeBytes(record.toByteArray(), 0, record.size());
		}
		assertEquals("hello world!hello world!", s[1].data.toString("US-ASCII"));
		assertTrue(s[1].errors.isEmpty());
	}

	/** The JDK's TLS server, run in its own JVM where TLS 1.0 is allowed: it answers "ok:" and the 5 bytes it reads. */
	public static class JdkServer
	{
		public static void main(String[] args) throws Exception
		{
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new java.io.FileInputStream(args[0]))
			{
				ks.load(in, "secret".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "secret".toCharArray());
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
			try (SSLServerSocket listener = (SSLServerSocket)tls.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress()))
			{
				listener.setEnabledProtocols(new String[] { "TLSv1" });
				System.out.println(listener.getLocalPort());
				try (Socket s = listener.accept())
				{
					byte[] b = s.getInputStream().readNBytes(5);
					s.getOutputStream().write(("ok:" + new String(b, "US-ASCII")).getBytes("US-ASCII"));
					s.getOutputStream().flush();
				}
			}
		}
	}

	@Test
	void clientEngineTalksToTheJdkTlsServer() throws Exception
	{
		Path props = Files.createTempFile("tls10", ".security");
		Files.write(props, "jdk.tls.disabledAlgorithms=SSLv3, RC4\n".getBytes(StandardCharsets.US_ASCII));
		Process server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
			"-Djava.security.properties=" + props, "-cp", System.getProperty("java.class.path"),
			JdkServer.class.getName(), serverStore.getPath()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(),
				Integer.parseInt(new BufferedReader(new InputStreamReader(server.getInputStream())).readLine().trim())))
		{
			socket.setSoTimeout(10000);
			OutputStream out = socket.getOutputStream();
			InputStream in = socket.getInputStream();
			Side client = new Side(true)
			{
				public void processRange(byte[] d, int offset, int length, int startMark, int endMark)
				{
					try
					{
						out.write(d, offset, length);
						out.flush();
					}
					catch (java.io.IOException e)
					{
						throw new RuntimeException(e);
					}
				}
			};
			client.engine.setHandler(client);
			byte[] buf = new byte[16384];
			while (client.engine.isHandshaking())
			{
				int n = in.read(buf);
				assertTrue(n > 0, "the server closed during the handshake");
				client.engine.writeBytes(buf, 0, n);
			}
			client.engine.writeBytesAt("hello".getBytes(StandardCharsets.US_ASCII), 0, 5, 0);
			while (client.data.size() < 8)
			{
				int n = in.read(buf);
				assertTrue(n > 0, "the server closed before answering");
				client.engine.writeBytes(buf, 0, n);
			}
			assertEquals("ok:hello", client.data.toString("US-ASCII"));
		}
		finally
		{
			server.destroy();
		}
	}
}
