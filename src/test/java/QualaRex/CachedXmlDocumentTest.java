package QualaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
 * CachedXmlDocument against a server on loopback: the response is routed by its content type
 * into the XML or the JSON cache, whose fields are then read by filter paths.
 */
@Timeout(30)
class CachedXmlDocumentTest {

    private HttpServer server;
    private String base;

    @BeforeEach
    void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            boolean json = ex.getRequestURI().getPath().endsWith(".json");
            String body = json ? "{\"account\":{\"id\":\"7\",\"tags\":[\"a\",\"b\"]}}"
                    : "<accounts><account id='7'><name>Checking</name></account><account id='8'><name>Savings</name></account></accounts>";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", json ? "application/json" : "text/xml");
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
    void xmlResponseIsCachedAndReadByFilter() {
        CachedXmlDocument doc = new CachedXmlDocument(null, new Object());
        doc.get(base + "/accounts.xml");
        assertTrue(doc.hasCachedField("/accounts/account[2]/name"));
        assertFalse(doc.hasCachedField("/accounts/account[3]"));
        assertEquals("Savings", doc.getCachedField("/accounts/account[2]/name"));
        assertEquals("accounts", doc.getRootName());
    }

    @Test
    void jsonResponseGoesToTheJsonCache() {
        CachedXmlDocument doc = new CachedXmlDocument(null, new Object());
        doc.get(base + "/account.json");
        assertTrue(doc.hasCachedField("/json/account/id"));
        assertFalse(doc.hasCachedField("/json/account/name"));
        assertEquals("json", doc.getRootName());
        assertEquals(6, doc.getNodes().size());
    }

    @Test
    void aMatchingFilterIsAppliedAndRaisedWithItsText() {
        CachedXmlDocument doc = new CachedXmlDocument(null, new Object());
        doc.setCurrentFilter("/accounts/account[1]/name");
        EncodingException e = assertThrows(EncodingException.class, () -> doc.get(base + "/accounts.xml"));
        assertEquals("Checking", e.getMessage());
        assertEquals("Checking", doc.getFilterError());
    }
}
