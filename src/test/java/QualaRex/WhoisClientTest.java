package QualaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * A whois lookup against a peer on loopback: the configured server names the registrar's whois
 * server, which then answers the record.
 */
class WhoisClientTest {

    @Test
    void lookupFollowsTheReferralAndReadsTheRecord() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
            List<String> asked = new CopyOnWriteArrayList<>();
            String[] replies = { "   Domain Name: EXAMPLE.TEST\r\n   Whois Server: 127.0.0.1\r\n",
                "Domain Name: EXAMPLE.TEST\r\nRegistrar: Loopback Registrar\r\n" };
            CompletableFuture<Void> peer = CompletableFuture.runAsync(() -> {
                for (String reply : replies) {
                    try (Socket s = server.accept()) {
                        asked.add(new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII)).readLine());
                        OutputStream out = s.getOutputStream();
                        out.write(reply.getBytes(StandardCharsets.US_ASCII));
                        out.flush();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            WhoisClient client = new WhoisClient(null, new Object());
            client.setSocketTimeout(10);
            client.setPort(server.getLocalPort());
            client.setConfiguredServer("127.0.0.1");
            client.query("example.test");
            peer.get(5, TimeUnit.SECONDS);
            assertEquals(List.of("domain example.test", "example.test"), asked);
            assertEquals("127.0.0.1", client.getRegistrarServer());
            assertEquals("Domain Name: EXAMPLE.TEST\r\nRegistrar: Loopback Registrar\r\n", client.getDomainInfo());
        }
    }
}
