package QualaRex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The OfxClient facade (OfxVersion's members without certificates, on FtpEngine) against a loopback FTP server. */
class OfxClientTest
{
	private static void reply(OutputStream out, String text) throws Exception
	{
		out.write((text + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}

	@Test
	void logsOnListsAndDownloadsAStatementFile() throws Exception
	{
		InetAddress lo = InetAddress.getLoopbackAddress();
		try (ServerSocket control = new ServerSocket(0, 1, lo); ServerSocket data = new ServerSocket(0, 2, lo))
		{
			CompletableFuture<List<String>> seen = CompletableFuture.supplyAsync(() -> {
				List<String> commands = new ArrayList<>();
				try (Socket s = control.accept())
				{
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
					OutputStream out = s.getOutputStream();
					reply(out, "220 ready");
					String line;
					while ((line = in.readLine()) != null)
					{
						commands.add(line);
						String cmd = line.split(" ")[0];
						int p = data.getLocalPort();
						switch (cmd)
						{
							case "USER": reply(out, "331 password"); break;
							case "PASS": reply(out, line.equals("PASS secret") ? "230 in" : "530 no"); break;
							case "SYST": reply(out, "215 UNIX Type: L8"); break;
							case "PWD": reply(out, "257 \"/ofx\" is current"); break;
							case "PASV": reply(out, "227 Entering Passive Mode (127,0,0,1," + (p >> 8) + "," + (p & 255) + ")"); break;
							case "SIZE": reply(out, "213 11"); break;
							case "MDTM": reply(out, "213 20250103120000"); break;
							case "LIST":
							case "RETR":
								reply(out, "150 opening");
								try (Socket d = data.accept())
								{
									d.getOutputStream().write((cmd.equals("LIST") ? "-rw-r--r-- 1 ofx ofx 11 Jan 03 2025 may.ofx\r\n" : "OFXHEADER:1")
										.getBytes(StandardCharsets.ISO_8859_1));
								}
								reply(out, "226 done");
								break;
							case "QUIT": reply(out, "221 bye"); return commands;
							default: reply(out, "502 not implemented");
						}
					}
					return commands;
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			});

			List<String> entries = new ArrayList<>();
			OfxClient client = new OfxClient(new FileEventListener() {
				public void onOpen(String line, int code, String prefix) {}
				public void onTransfer(String line, String name, boolean isDirectory, long size, String modified) { entries.add(name + " " + size); }
				public void onClose(int status) {}
				public void onError(int code, String text) {}
				public void onWarning(int code, String description) {}
				public void onData(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {}
				public void onName(String text) {}
				public void onStatus(int step) {}
				public void onBlock(int direction, long totalSize, int partSize, byte[] partData) {}
			});
			client.setPrimaryAddress("127.0.0.1");
			client.setRetryCount(control.getLocalPort());
			client.setTimeoutSeconds(5);
			client.setUserId("ofx");
			client.setCharset("secret");
			client.submit();
			client.openSession();
			assertTrue(client.isFinished());
			assertEquals("/ofx", client.getBankId());

			client.sendRequest();
			assertEquals(1, client.getAccountCount());
			assertEquals("may.ofx", client.getAccountName(0));
			assertEquals(11, client.getAccountTimestamp(0));
			assertEquals(List.of("may.ofx 11"), entries);

			client.buildMessage("may.ofx");
			ByteArrayOutputStream file = new ByteArrayOutputStream();
			client.writeTo(file);
			assertEquals("OFXHEADER:1", file.toString("ISO-8859-1"));
			client.clearSession();

			List<String> commands = seen.get(5, TimeUnit.SECONDS);
			assertTrue(commands.contains("RETR may.ofx"), commands.toString());
			assertEquals("QUIT", commands.get(commands.size() - 1));
		}
	}
}
