package QualaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Sending a message with SmtpClient through an SMTP peer that the test runs on loopback.
 */
class SmtpClientTest {

    /** Answers each command by its verb (replies in `answers`, "250 OK" otherwise) and records the session. */
    private static CompletableFuture<List<String>> smtpPeer(ServerSocket server, Map<String, String> answers) {
        return CompletableFuture.supplyAsync(() -> {
            List<String> seen = new CopyOnWriteArrayList<>();
            try (Socket s = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                OutputStream out = s.getOutputStream();
                out.write("220 loopback ESMTP\r\n".getBytes(StandardCharsets.US_ASCII));
                String line;
                boolean inData = false;
                while ((line = in.readLine()) != null) {
                    seen.add(line);
                    String reply = null;
                    if (inData) {
                        if (line.equals(".")) {
                            inData = false;
                            reply = "250 queued";
                        }
                    } else {
                        String verb = line.split(" ")[0];
                        reply = answers.getOrDefault(verb, "250 OK");
                        inData = verb.equals("DATA");
                    }
                    if (reply != null)
                        out.write((reply + "\r\n").getBytes(StandardCharsets.US_ASCII));
                    if (line.equals("QUIT"))
                        break;
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return seen;
        });
    }

    private static SmtpClient client(ServerSocket server) {
        SmtpClient smtp = new SmtpClient(null, new Object());
        smtp.setSocketTimeout(10);
        smtp.setServer("127.0.0.1");
        smtp.setPort(server.getLocalPort());
        smtp.setHelloName("client.test");
        smtp.setFrom("Alice <alice@example.test>");
        smtp.setTo("bob@example.test");
        smtp.setSubject("Statement ready");
        smtp.setBodyText("Your statement is ready.");
        return smtp;
    }

    @Test
    void sendRunsTheEnvelopeAndTheData() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<List<String>> peer = smtpPeer(server,
                Map.of("EHLO", "250-loopback\r\n250 SIZE 1000", "DATA", "354 go ahead", "QUIT", "221 bye"));
            client(server).send();
            List<String> seen = peer.get(5, TimeUnit.SECONDS);
            assertEquals(List.of("EHLO client.test", "RSET", "MAIL FROM: <alice@example.test>", "RCPT TO: <bob@example.test>", "DATA"),
                seen.subList(0, 5));
            int blank = seen.indexOf("");
            assertTrue(seen.subList(5, blank).contains("Subject: Statement ready"), seen.toString());
            assertTrue(seen.subList(5, blank).contains("To: bob@example.test"), seen.toString());
            assertTrue(seen.subList(blank, seen.size()).contains("Your statement is ready."), seen.toString());
            assertEquals(List.of(".", "QUIT"), seen.subList(seen.size() - 2, seen.size()));
        }
    }

    @Test
    void refusedRecipientFailsTheSendWithTheServersReply() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<List<String>> peer = smtpPeer(server, Map.of("RCPT", "550 no such user", "QUIT", "221 bye"));
            CodedException2 e = assertThrows(CodedException2.class, () -> client(server).send());
            assertEquals(161, e.getErrorCode());
            assertTrue(e.getMessage().contains("550 no such user"), e.getMessage());
            List<String> seen = peer.get(5, TimeUnit.SECONDS);
            assertEquals("QUIT", seen.get(seen.size() - 1));
        }
    }
}
