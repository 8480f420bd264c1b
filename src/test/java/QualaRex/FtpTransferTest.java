package QualaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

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

/**
 * The FTP clients (the OfxVersion facade over FtpEngine, and FtpClient with its LocalFileSession
 * data channel): login, a passive listing, a download and an upload against a one-client FTP
 * server on loopback.
 */
class FtpTransferTest {

    private static final String LISTING = "drwxr-xr-x 2 ofx ofx 4096 Jan 02 10:00 statements\r\n"
            + "-rw-r--r-- 1 ofx ofx 11 Jan 03 2025 bank 2024.ofx\r\n";

    /** Answers one session; returns the commands it received. */
    private static CompletableFuture<List<String>> server(ServerSocket control, ServerSocket data) {
        return CompletableFuture.supplyAsync(() -> {
            List<String> seen = new ArrayList<>();
            try (Socket s = control.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                OutputStream out = s.getOutputStream();
                reply(out, "220 ready");
                String line;
                while ((line = in.readLine()) != null) {
                    seen.add(line);
                    String cmd = line.split(" ")[0];
                    int p = data.getLocalPort();
                    switch (cmd) {
                        case "USER": reply(out, "331 password"); break;
                        case "PASS": reply(out, line.equals("PASS secret") ? "230 in" : "530 no"); break;
                        case "SYST": reply(out, "215 UNIX Type: L8"); break;
                        case "PWD": reply(out, "257 \"/home/ofx\" is current"); break;
                        case "PASV": reply(out, "227 Entering Passive Mode (127,0,0,1," + (p >> 8) + "," + (p & 255) + ")"); break;
                        case "SIZE": reply(out, "213 11"); break;
                        case "MDTM": reply(out, "213 20250103120000"); break;
                        case "LIST":
                        case "RETR":
                            reply(out, "150 opening");
                            try (Socket d = data.accept()) {
                                d.getOutputStream().write((cmd.equals("LIST") ? LISTING : "OFXHEADER:1").getBytes(StandardCharsets.ISO_8859_1));
                            }
                            reply(out, "226 done");
                            break;
                        case "STOR":
                            reply(out, "150 opening");
                            try (Socket d = data.accept()) {
                                seen.add("DATA " + new String(d.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1));
                            }
                            reply(out, "226 stored");
                            break;
                        case "QUIT": reply(out, "221 bye"); return seen;
                        default: reply(out, "502 not implemented");
                    }
                }
                return seen;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    private static void reply(OutputStream out, String text) throws Exception {
        out.write((text + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    private static OfxVersion client(ServerSocket control, String password) {
        OfxVersion ftp = new OfxVersion();
        ftp.setServerHost("127.0.0.1");
        ftp.setServerPort(control.getLocalPort());
        ftp.setTimeout(5);
        ftp.setUserName("ofx");
        ftp.setUserAgent(password);
        return ftp;
    }

    @Test
    void loginListsTheDirectoryAndDownloadsAFile() throws Exception {
        InetAddress lo = InetAddress.getLoopbackAddress();
        try (ServerSocket control = new ServerSocket(0, 1, lo); ServerSocket data = new ServerSocket(0, 2, lo)) {
            CompletableFuture<List<String>> seen = server(control, data);
            OfxVersion ftp = client(control, "secret");
            ftp.connect();
            ftp.login();
            assertTrue(ftp.isAuthenticated());
            assertEquals("UNIX Type: L8", ftp.getRemoteOs());
            assertEquals("/home/ofx", ftp.getCurrentDirectory());

            ftp.listDirectory();
            assertEquals(2, ftp.getEntryCount());
            assertEquals("statements", ftp.getEntryName(0));
            assertTrue(ftp.isEntryDirectory(0));
            assertEquals("bank 2024.ofx", ftp.getEntryName(1));
            assertEquals(11, ftp.getEntrySize(1));

            assertEquals("11 20250103120000", ftp.getFileInfo("bank 2024.ofx"));
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            ftp.download(file);
            assertEquals("OFXHEADER:1", file.toString("ISO-8859-1"));
            ftp.disconnect();

            List<String> commands = seen.get(5, TimeUnit.SECONDS);
            assertEquals("LIST /home/ofx", commands.get(5));
            assertTrue(commands.contains("RETR bank 2024.ofx"));
            assertEquals("QUIT", commands.get(commands.size() - 1));
        }
    }

    @Test
    void theProtocolClientListsDownloadsAndUploadsThroughItsDataChannel() throws Exception {
        InetAddress lo = InetAddress.getLoopbackAddress();
        try (ServerSocket control = new ServerSocket(0, 1, lo); ServerSocket data = new ServerSocket(0, 2, lo)) {
            CompletableFuture<List<String>> seen = server(control, data);
            FtpClient ftp = new FtpClient(null, new Object());
            ftp.setRemoteHost("127.0.0.1");
            ftp.setRemotePort(control.getLocalPort());
            ftp.setSocketTimeout(5);
            ftp.setUserName("ofx");
            ftp.setPassword("secret");
            ftp.setPassiveMode(true);
            ftp.connect();

            ftp.listFiles();
            assertEquals(2, ftp.getDirectoryListing().size());
            assertEquals("bank 2024.ofx", ((DirectoryEntry) ftp.getDirectoryListing().get(1)).getName());

            ByteArrayOutputStream file = new ByteArrayOutputStream();
            ftp.setDownloadStream(file);
            ftp.setRemoteFile("bank 2024.ofx");
            ftp.download();
            assertEquals("OFXHEADER:1", file.toString("ISO-8859-1"));

            ftp.setUploadStream(new java.io.ByteArrayInputStream("<OFX></OFX>".getBytes(StandardCharsets.ISO_8859_1)));
            ftp.setRemoteFile("up.ofx");
            ftp.upload();
            ftp.quit();

            List<String> commands = seen.get(5, TimeUnit.SECONDS);
            assertTrue(commands.contains("RETR bank 2024.ofx"));
            assertEquals("DATA <OFX></OFX>", commands.get(commands.indexOf("STOR up.ofx") + 1));
        }
    }

    @Test
    void aRefusedPasswordFailsTheLogin() throws Exception {
        InetAddress lo = InetAddress.getLoopbackAddress();
        try (ServerSocket control = new ServerSocket(0, 1, lo); ServerSocket data = new ServerSocket(0, 1, lo)) {
            server(control, data);
            OfxVersion ftp = client(control, "wrong");
            ftp.connect();
            assertThrows(RuntimeException.class, ftp::login);
            assertTrue(ftp.getLastError().startsWith("530"));
            ftp.disconnect();
        }
    }

    @Test
    void theControlConnectionGoesThroughASocks5OrTunnelFirewallWithItsCredentials() throws Exception {
        for (int type : new int[] { 3, 1 }) {
            try (ServerSocket firewall = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                CompletableFuture<String> seen = CompletableFuture.supplyAsync(() -> {
                    try (Socket s = firewall.accept()) {
                        java.io.InputStream in = s.getInputStream();
                        OutputStream out = s.getOutputStream();
                        byte[] got;
                        if (type == 3) {
                            in.readNBytes(4);
                            out.write(new byte[] { 5, 2 });
                            got = in.readNBytes(8);
                            out.write(new byte[] { 1, 0 });
                            in.readNBytes(16);
                            out.write(new byte[] { 5, 0, 0, 1, 127, 0, 0, 1, 0, 21 });
                        } else {
                            ByteArrayOutputStream head = new ByteArrayOutputStream();
                            while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n"))
                                head.write(in.read());
                            got = head.toByteArray();
                            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                        }
                        reply(out, "220 through the firewall");
                        in.read();
                        return new String(got, StandardCharsets.ISO_8859_1);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                });
                OfxVersion ftp = new OfxVersion();
                ftp.setServerHost("127.0.0.1");
                ftp.setServerPort(2121);
                ftp.setTimeout(5);
                ftp.setProxyType(type);
                ftp.setProxyHost("127.0.0.1");
                ftp.setProxyPort(firewall.getLocalPort());
                ftp.setProxyUser("bob");
                ftp.setProxyPassword("pw");
                ftp.connect();
                assertEquals("220 through the firewall", ftp.getServerBanner());
                ftp.close();
                String got = seen.get(5, TimeUnit.SECONDS);
                if (type == 3)
                    assertEquals("\u0001\u0003bob\u0002pw", got);
                else
                    assertTrue(got.startsWith("CONNECT 127.0.0.1:2121 ") && got.contains("Proxy-Authorization: Basic Ym9iOnB3\r\n"), got);
            }
        }
    }
}
