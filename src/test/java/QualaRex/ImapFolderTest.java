package QualaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Logging in, selecting a mailbox and fetching a message's headers and text with ImapFolder
 * through an IMAP peer that the test runs on loopback. The headers come as a literal ({n}).
 */
class ImapFolderTest {

    private static final String HEADERS = "Subject: Statement ready\r\nFrom: bank@example.test\r\n\r\n";
    private static final String TEXT = "Your statement is ready.\r\nBalance: 12.50\r\n";

    private static CompletableFuture<List<String>> imapPeer(ServerSocket server) {
        return CompletableFuture.supplyAsync(() -> {
            List<String> seen = new ArrayList<>();
            try (Socket s = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                OutputStream out = s.getOutputStream();
                StringBuilder reply = new StringBuilder("* OK IMAP4rev1 loopback ready\r\n");
                String line;
                do {
                    out.write(reply.toString().getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    if ((line = in.readLine()) == null)
                        break;
                    seen.add(line);
                    String tag = line.substring(0, line.indexOf(' '));
                    String command = line.substring(tag.length() + 1);
                    reply.setLength(0);
                    if (command.startsWith("SELECT"))
                        reply.append("* FLAGS (\\Seen \\Deleted)\r\n* 2 EXISTS\r\n* OK [UIDVALIDITY 77] UIDs valid\r\n");
                    else if (command.startsWith("FETCH 1 RFC822.HEADER"))
                        reply.append("* 1 FETCH (RFC822.HEADER {" + HEADERS.length() + "}\r\n" + HEADERS + ")\r\n");
                    else if (command.startsWith("FETCH 1 RFC822.TEXT"))
                        reply.append("* 1 FETCH (RFC822.TEXT {" + TEXT.length() + "}\r\n" + TEXT + ")\r\n");
                    else if (command.startsWith("LOGOUT"))
                        reply.append("* BYE loopback closing\r\n");
                    reply.append(tag + " OK done\r\n");
                } while (!line.contains("LOGOUT"));
                out.write(reply.toString().getBytes(StandardCharsets.US_ASCII));
                out.flush();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return seen;
        });
    }

    /** A folder logged in as alice on the peer, INBOX selected. */
    static ImapFolder selectedInbox(ServerSocket server) throws Exception {
        ImapFolder imap = new ImapFolder(null, new Object());
        imap.setSocketTimeout(10);
        imap.setHost("127.0.0.1");
        imap.setPort(server.getLocalPort());
        imap.setUser("alice");
        imap.setPassword("secret");
        imap.setMailboxName("INBOX");
        imap.select();
        return imap;
    }

    @Test
    void loginSelectAndFetchAMessage() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<List<String>> peer = imapPeer(server);
            ImapFolder imap = selectedInbox(server);
            assertEquals(2, imap.getMessageCount());
            assertEquals("77", imap.getUidValidity());

            imap.setMessageSet("1");
            imap.fetchHeaders();
            Vector headers = imap.getHeaders();
            assertEquals(2, headers.size());
            assertEquals("Subject", ((TextValue) headers.get(0)).getLabel());
            assertEquals("Statement ready", ((TextValue) headers.get(0)).getText().trim());

            imap.fetchMessageText();
            assertEquals(TEXT, imap.getBodyText());
            imap.logout();

            List<String> seen = peer.get(5, TimeUnit.SECONDS);
            assertEquals("1 LOGIN \"alice\" \"secret\"", seen.get(0));
            assertEquals("2 SELECT \"INBOX\"", seen.get(1));
            assertTrue(seen.get(2).startsWith("3 FETCH 1 RFC822.HEADER"), seen.toString());
            assertEquals("5 LOGOUT", seen.get(seen.size() - 1));
        }
    }

    /** RangeEnd alone fetches its first bytes, and part headers are fetched by UID when UidMode is on. */
    @Test
    void rangeEndAloneAndUidModeShapeTheFetchCommands() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<List<String>> peer = imapPeer(server);
            ImapFolder imap = selectedInbox(server);
            imap.setMessageSet("1");
            imap.setRangeEnd(10);
            imap.fetchMessageText();
            imap.fetchPart("1");
            imap.setUidMode(true);
            imap.fetchPartHeaders("1");
            imap.logout();

            List<String> seen = peer.get(5, TimeUnit.SECONDS);
            assertEquals("3 FETCH 1 BODY.PEEK[]<0.10>", seen.get(2));
            assertEquals("4 FETCH 1 BODY[1]<0.10>", seen.get(3));
            assertEquals("5 UID FETCH 1 BODY[1.MIME]", seen.get(4));
        }
    }
}
