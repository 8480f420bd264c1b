package QualaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.sun.net.httpserver.HttpServer;

/**
 * The ConnectionSettings3 facade against a server on loopback: its cookies go out with the
 * request, and the reply comes back as parsed headers and a cached XML document.
 */
@Timeout(30)
class ConnectionSettings3Test {

    private HttpServer server;
    private String base;
    private volatile String seen = "";

    @BeforeEach
    void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            seen = ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Cookie") + " " + body;
            byte[] bytes = ("<accounts xmlns:a='urn:acct'><account><name>Checking</name></account></accounts>")
                    .getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "text/xml");
            ex.getResponseHeaders().add("X-Acct", "7");
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    @Test
    void getSendsCookiesAndReadsHeadersAndDocument() {
        ConnectionSettings3 cs = new ConnectionSettings3();
        cs.addHeader("session", "abc");
        cs.setHeaderLine(base + "/accounts.xml");

        assertEquals("GET session=abc ", seen);
        String acct = "";
        for (int i = 0; i < cs.getFieldCount(); i++)
            if (cs.getFieldName(i).equalsIgnoreCase("X-Acct"))
                acct = cs.getFieldValue(i);
        assertEquals("7", acct);
        assertEquals("Checking", cs.setNtlmChallenge("/accounts/account/name"));
        assertEquals(1, cs.getParamCount());
        // XmlNamespace keeps the declared prefix as its uri field and the URI as its prefix field
        assertEquals("a", cs.getParamValue(0));
        assertEquals("urn:acct", cs.getParamName(0));
    }

    @Test
    void performPutsTheBody() {
        ConnectionSettings3 cs = new ConnectionSettings3();
        cs.setBodyString("<update/>");
        cs.perform(base + "/accounts.xml");

        assertEquals("PUT null <update/>", seen);
        assertTrue(cs.hasValue("/accounts/account"));
    }

    /** The proxy user and password reach the tunnel's Basic credentials as user:password. */
    @Test
    void proxyUserAndPasswordAreSentInThatOrder() throws Exception {
        String head = CalDavClientTest.tunnelHead(port -> {
            ConnectionSettings3 cs = new ConnectionSettings3();
            cs.setProxyTypeName("TUNNEL");
            cs.setProxyHost("127.0.0.1");
            cs.setProxyPort(port);
            cs.setProxyUser("alice");
            cs.setProxyPassword("secret");
            assertThrows(RuntimeException.class, () -> cs.setHeaderLine(base + "/accounts.xml"));
        });
        String basic = java.util.Base64.getEncoder().encodeToString("alice:secret".getBytes(StandardCharsets.UTF_8));
        assertTrue(head.contains("Proxy-Authorization: Basic " + basic), head);
    }
}
