package QualaRex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * An OFX request of the driver (FIURL https) reaches the stand-in OFX server over TLS, with a
 * self-signed certificate made by keytool and trusted by SSLCert, through a SOCKS5 firewall and an
 * HTTP tunnel that the test runs on loopback; a server certificate other than SSLCert is refused.
 */
public class OfxHttpsFirewallTest
{
	static HttpsServer https;
	static String serverPem;
	static String otherPem;

	@TempDir
	Path location;

	private static KeyStore keytool(Path dir, String name) throws Exception
	{
		File store = dir.resolve(name + ".p12").toFile();
		Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
			"-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret",
			"-alias", name, "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2")
			.redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS) && p.exitValue() == 0);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store))
		{
			ks.load(in, "secret".toCharArray());
		}
		return ks;
	}

	private static String pem(KeyStore ks, String alias) throws Exception
	{
		return "-----BEGIN CERTIFICATE-----" + Base64.getEncoder().encodeToString(ks.getCertificate(alias).getEncoded()) + "-----END CERTIFICATE-----";
	}

	/** The stand-in OFX server's answers, served over https with the keytool certificate. */
	@BeforeAll
	static void start() throws Exception
	{
		Path dir = Files.createTempDirectory("ofxtls");
		KeyStore ks = keytool(dir, "server");
		serverPem = pem(ks, "server");
		otherPem = pem(keytool(dir, "other"), "other");
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "secret".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		OfxStandInServer standIn = new OfxStandInServer(OfxStandInServer.load(new String(Files.readAllBytes(Paths.get("stubs/QualaRex/ofx-standin-data.txt")), "UTF-8")));
		https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/", ex -> {
			byte[] body = standIn.answer(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
			ex.getResponseHeaders().set("Content-Type", "application/x-ofx");
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody())
			{
				out.write(body);
			}
		});
		https.start();
	}

	@AfterAll
	static void stop()
	{
		https.stop(0);
	}

	/**
	 * A one-connection firewall on loopback: SOCKS5 (no authentication) or an HTTP CONNECT tunnel;
	 * after the negotiation it relays both ways to the address asked for. What the client sent
	 * during the negotiation is kept in seen.
	 */
	static class Firewall extends Thread
	{
		final ServerSocket listener;
		final boolean socks;
		final ByteArrayOutputStream seen = new ByteArrayOutputStream();

		Firewall(boolean socks) throws Exception
		{
			this.socks = socks;
			listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
			setDaemon(true);
			start();
		}

		public void run()
		{
			try (Socket client = listener.accept())
			{
				InputStream in = client.getInputStream();
				OutputStream out = client.getOutputStream();
				String host;
				int port;
				if (socks)
				{
					byte[] hello = in.readNBytes(2);
					seen.write(hello);
					seen.write(in.readNBytes(hello[1]));
					out.write(new byte[] { 5, 0 });
					byte[] rq = in.readNBytes(4);
					seen.write(rq);
					byte[] addr = rq[3] == 1 ? in.readNBytes(4) : in.readNBytes(in.read());
					seen.write(addr);
					host = rq[3] == 1 ? InetAddress.getByAddress(addr).getHostAddress() : new String(addr, StandardCharsets.US_ASCII);
					byte[] p = in.readNBytes(2);
					seen.write(p);
					port = ((p[0] & 0xff) << 8) | (p[1] & 0xff);
					out.write(new byte[] { 5, 0, 0, 1, 127, 0, 0, 1, 0, 0 });
				}
				else
				{
					while (!seen.toString("ISO-8859-1").endsWith("\r\n\r\n"))
						seen.write(in.read());
					String target = seen.toString("ISO-8859-1").split(" ")[1];
					host = target.substring(0, target.lastIndexOf(':'));
					port = Integer.parseInt(target.substring(target.lastIndexOf(':') + 1));
					out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				}
				out.flush();
				assertEquals("127.0.0.1", host);
				try (Socket server = new Socket(host, port))
				{
					Thread back = new Thread(() -> {
						try
						{
							server.getInputStream().transferTo(out);
							client.shutdownOutput();
						}
						catch (Exception e)
						{
						}
					});
					back.start();
					in.transferTo(server.getOutputStream());
					server.shutdownOutput();
					back.join(10000);
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	/** The FITIds of BankTransactions read over https with the given extra connection properties. */
	private int bankTransactions(String extra) throws Exception
	{
		try (Connection conn = DriverManager.getConnection("jdbc:ofx:FIURL=https://127.0.0.1:" + https.getAddress().getPort() + "/ofx;FIID=1001;"
				+ "FIOrganizationName=DemoBank;OFXUser=demo;OFXPassword=secret;BankId=121000248;AccountId=1000123;AccountType=CHECKING;"
				+ "Location=" + location + ";" + extra);
			ResultSet rs = conn.createStatement().executeQuery("SELECT FITId, Amount FROM BankTransactions"))
		{
			int n = 0;
			while (rs.next())
				n++;
			return n;
		}
	}

	/** The rows of the table read over https for the account, with SSLCert set to the given certificate. */
	private int rows(String account, String table, String sslCert) throws Exception
	{
		try (Connection conn = DriverManager.getConnection("jdbc:ofx:FIURL=https://127.0.0.1:" + https.getAddress().getPort() + "/ofx;FIID=1001;"
				+ "FIOrganizationName=DemoBank;OFXUser=demo;OFXPassword=secret;" + account + "Location=" + location + ";SSLCert=" + sslCert + ";");
			ResultSet rs = conn.createStatement().executeQuery("SELECT * FROM " + table))
		{
			int n = 0;
			while (rs.next())
				n++;
			return n;
		}
	}

	@Test
	void sslCertDecidesOnTheServerOfEachTable() throws Exception
	{
		String[][] tables = { { "Accounts", "", "5" }, { "CCTransactions", "CCNumber=4111222233334444;", "3" },
			{ "LoanTransactions", "AccountId=LN-5501;", "2" }, { "LoanClosingDetails", "AccountId=LN-5501;", "2" },
			{ "BankClosingDetails", "BankId=121000248;AccountId=1000123;AccountType=CHECKING;", "1" },
			{ "InvTransactions", "BrokerId=broker.demobank.test;AccountId=INV-778;", "4" }, { "InvPositions", "BrokerId=broker.demobank.test;AccountId=INV-778;", "2" },
			{ "InvOpenOrders", "BrokerId=broker.demobank.test;AccountId=INV-778;", "2" }, { "InvBalances", "BrokerId=broker.demobank.test;AccountId=INV-778;", "6" } };
		for (String[] t : tables)
		{
			assertEquals(Integer.parseInt(t[2]), rows(t[1], t[0], serverPem), t[0]);
			SQLException e = assertThrows(SQLException.class, () -> rows(t[1], t[0], otherPem), t[0]);
			assertTrue(e.getMessage().contains("certificate"), e.getMessage());
		}
	}

	@Test
	void overHttpsThroughSocks5() throws Exception
	{
		Firewall socks = new Firewall(true);
		assertEquals(6, bankTransactions("SSLCert=" + serverPem + ";FirewallType=SOCKS5;FirewallServer=127.0.0.1;FirewallPort=" + socks.listener.getLocalPort() + ";"));
		byte[] b = socks.seen.toByteArray();
		int port = https.getAddress().getPort();
		// greeting (version 5, its methods), then CONNECT to IPv4 127.0.0.1 and the server's port
		assertEquals(5, b[0]);
		int at = 2 + b[1];
		assertArrayEquals(new byte[] { 5, 1, 0, 1, 127, 0, 0, 1, (byte)(port >> 8), (byte)port }, java.util.Arrays.copyOfRange(b, at, at + 10));
	}

	@Test
	void overHttpsThroughHttpTunnel() throws Exception
	{
		Firewall tunnel = new Firewall(false);
		assertEquals(6, bankTransactions("SSLCert=" + serverPem + ";FirewallType=TUNNEL;FirewallServer=127.0.0.1;FirewallPort=" + tunnel.listener.getLocalPort() + ";"));
		assertTrue(tunnel.seen.toString("ISO-8859-1").startsWith("CONNECT 127.0.0.1:" + https.getAddress().getPort() + " HTTP/1."), tunnel.seen.toString("ISO-8859-1"));
	}

	@Test
	void serverCertificateOtherThanSslCertIsRefused() throws Exception
	{
		SQLException e = assertThrows(SQLException.class, () -> bankTransactions("SSLCert=" + otherPem + ";"));
		assertTrue(e.getMessage().contains("certificate"), e.getMessage());
	}
}
