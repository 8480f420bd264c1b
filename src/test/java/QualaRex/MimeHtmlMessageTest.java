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
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The MIME message MimeHtmlMessage builds from HTML source and sends over SMTP (to a peer on
 * loopback that returns what came after DATA): the plain text made from the HTML, the
 * multipart structure, and an attachment in base64.
 */
class MimeHtmlMessageTest {

    /** Accepts one SMTP session and returns the message text (DATA up to the lone dot). */
    private static CompletableFuture<String> smtpPeer(ServerSocket server) {
        return CompletableFuture.supplyAsync(() -> {
            StringBuilder data = new StringBuilder();
            try (Socket s = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                OutputStream out = s.getOutputStream();
                out.write("220 loopback\r\n".getBytes(StandardCharsets.US_ASCII));
                boolean inData = false;
                String line;
                while ((line = in.readLine()) != null) {
                    String reply = "250 OK";
                    if (inData) {
                        if (!line.equals(".")) {
                            data.append(line).append("\r\n");
                            continue;
                        }
                        inData = false;
                    } else if (line.equals("DATA")) {
                        inData = true;
                        reply = "354 go ahead";
                    } else if (line.equals("QUIT")) {
                        out.write("221 bye\r\n".getBytes(StandardCharsets.US_ASCII));
                        break;
                    }
                    out.write((reply + "\r\n").getBytes(StandardCharsets.US_ASCII));
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return data.toString();
        });
    }

    @Test
    void htmlWithAttachmentIsSentAsMultipartWithAPlainTextAlternative(@TempDir Path dir) throws Exception {
        Path statement = dir.resolve("statement.csv");
        Files.write(statement, "date,amount\r\n2026-12-01,12.50\r\n".getBytes(StandardCharsets.US_ASCII));
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<String> peer = smtpPeer(server);
            MimeHtmlMessage mail = new MimeHtmlMessage(null, new Object());
            mail.setSocketTimeout(10);
            mail.setServer("127.0.0.1");
            mail.setPort(server.getLocalPort());
            mail.setFrom("bank@example.test");
            mail.setTo("bob@example.test");
            mail.setSubject("Statement");
            mail.setHtmlProcessing(true);
            mail.setSourceText("<html><body><p>Hello   <b>Bob</b> &amp; co</p></body></html>");
            mail.addAttachment(statement.toString());
            mail.send();
            String message = peer.get(5, TimeUnit.SECONDS);

            assertTrue(message.contains("Content-Type: multipart/mixed"), message);
            assertTrue(message.contains("multipart/alternative"), message);
            // the plain text alternative: tags dropped, runs of blanks collapsed, entities resolved
            String plain = message.substring(message.indexOf("text/plain"));
            assertTrue(plain.contains("Hello Bob & co"), plain);
            String html = message.substring(message.indexOf("text/html"));
            assertTrue(html.contains("<b>Bob</b> &amp; co"), html);
            // the attachment, named after the file and base64-encoded
            String attachment = message.substring(message.indexOf("statement.csv"));
            assertTrue(attachment.contains(Base64.getEncoder().encodeToString(Files.readAllBytes(statement))), attachment);
            assertTrue(message.contains("Content-Disposition: attachment"), message);
        }
    }
    @Test
    void secondHtmlMailerSendsTheParsedHtmlAsAlternativeParts() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<String> peer = smtpPeer(server);
            MimeHtmlMessage2 mail = new MimeHtmlMessage2(null, new Object());
            mail.setSocketTimeout(10);
            mail.setHost("127.0.0.1");
            mail.setPort(server.getLocalPort());
            mail.setFrom("bank@example.test");
            mail.setTo("bob@example.test");
            mail.setHtmlComments(true);
            mail.setHtmlString("<p>Balance:&nbsp;<i>12.50</i></p>");
            mail.send();
            String message = peer.get(5, TimeUnit.SECONDS);
            assertTrue(message.contains("multipart/alternative"), message);
            assertTrue(message.substring(message.indexOf("text/plain")).contains("Balance: 12.50"), message);
            assertTrue(message.substring(message.indexOf("text/html")).contains("<i>12.50</i>"), message);
        }
    }

    @Test
    void wrapperGivesTheTunnelProxyItsUserAndPassword() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<String> proxy = CompletableFuture.supplyAsync(() -> {
                try (Socket s = server.accept()) {
                    ByteArrayOutputStream head = new ByteArrayOutputStream();
                    while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n"))
                        head.write(s.getInputStream().read());
                    return head.toString("ISO-8859-1");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            MessageWrapper mail = new MessageWrapper();
            mail.setTimeout(5);
            mail.setHostname("127.0.0.1");
            mail.setProxyTypeName("TUNNEL");
            mail.setProxyHost("127.0.0.1");
            mail.setProxyPort(server.getLocalPort());
            mail.setProxyUser("bob");
            mail.setProxyPassword("pw");
            assertThrows(WrappedException.class, mail::connect);
            // Basic bob:pw
            assertTrue(proxy.get(5, TimeUnit.SECONDS).contains("Proxy-Authorization: Basic Ym9iOnB3\r\n"));
            assertEquals("bob", mail.getProxyUser());
            assertEquals("pw", mail.getProxyPassword());
        }
    }
}
