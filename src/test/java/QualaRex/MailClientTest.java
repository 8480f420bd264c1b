package QualaRex;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Sending a mail with MailClient to an SMTP peer on loopback. MailClient has no port setting, so
 * the peer listens on the SMTP port 25 of 127.0.0.1; where that port can't be had, the test is
 * skipped.
 */
class MailClientTest {

    /** Runs the send on a loopback SMTP peer on port 25 and returns what the peer received. */
    private static String sendThroughPeer(Runnable send) throws Exception {
        ServerSocket server;
        try {
            server = new ServerSocket(25, 1, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            server = null;
        }
        assumeTrue(server != null, "port 25 on loopback is not free");
        try (ServerSocket peer = server) {
            // The peer answers every command with 250, DATA with 354, and hands back the session.
            CompletableFuture<String> session = CompletableFuture.supplyAsync(() -> {
                StringBuilder seen = new StringBuilder();
                try (Socket s = peer.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                    PrintStream out = new PrintStream(s.getOutputStream(), true, "US-ASCII");
                    out.print("220 loopback\r\n");
                    boolean data = false;
                    for (String line; (line = in.readLine()) != null; ) {
                        seen.append(line).append("\n");
                        if (data && !line.equals("."))
                            continue;
                        out.print(line.equals("DATA") ? "354 go ahead\r\n" : line.equals("QUIT") ? "221 bye\r\n" : "250 OK\r\n");
                        data = line.equals("DATA");
                        if (line.equals("QUIT"))
                            break;
                    }
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                return seen.toString();
            });
            send.run();
            return session.get(5, TimeUnit.SECONDS);
        }
    }

    @Test
    void mailIsSentWithItsEnvelopeHeadersAndBody() throws Exception {
        String sent = sendThroughPeer(() -> {
            MailClient mail = new MailClient();
            mail.setTimeout(10);
            mail.setServerHost("127.0.0.1");
            mail.setFrom("bank@example.test");
            mail.setTo("bob@example.test");
            mail.setSubject("Statement");
            mail.setBody("Your balance is 12.50");
            mail.send();
        });
        assertTrue(sent.matches("(?s).*MAIL FROM: ?<bank@example.test>\n.*RCPT TO: ?<bob@example.test>\n.*"), sent);
        assertTrue(sent.contains("Subject: Statement"), sent);
        assertTrue(sent.contains("\nYour balance is 12.50\n"), sent);
    }
}
