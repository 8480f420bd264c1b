package QualaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.sun.net.httpserver.HttpServer;

/**
 * HttpClient2, the client a remote feed posts with, over its own socket (FirewallControl): the
 * request it sends and the bodies it reads back (by length, chunked, gzip), redirects and error
 * statuses, against a server on loopback.
 */
@Timeout(30)
class HttpClient2Test {

    private HttpServer server;
    private String base;

    @BeforeEach
    void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            byte[] in = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            byte[] body = (ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(in, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            if (path.equals("/moved")) {
                ex.getResponseHeaders().add("Location", "/target");
                ex.sendResponseHeaders(302, -1);
            } else if (path.equals("/missing")) {
                ex.sendResponseHeaders(404, -1);
            } else if (path.equals("/stall")) {
                // the headers and part of the body, then nothing past the client's timeout
                ex.sendResponseHeaders(200, 100);
                ex.getResponseBody().write("partial-".getBytes(StandardCharsets.UTF_8));
                ex.getResponseBody().flush();
                try {
                    Thread.sleep(2500);
                } catch (InterruptedException e) {
                }
            } else {
                if (path.equals("/gzip")) {
                    ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                    try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                        gz.write(body);
                    }
                    body = zipped.toByteArray();
                    ex.getResponseHeaders().add("Content-Encoding", "gzip");
                }
                // length 0 makes the server send the body chunked
                ex.sendResponseHeaders(200, path.equals("/chunked") ? 0 : body.length);
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    private static String text(HttpClient2 client) {
        return new String(client.getTransferredData(), StandardCharsets.UTF_8);
    }

    @Test
    void postSendsBodyAndReadsResponse() {
        HttpClient2 client = new HttpClient2(null, new Object());
        client.setPostData("<OFX>1</OFX>".getBytes(StandardCharsets.UTF_8));
        client.setContentType("application/x-ofx");
        client.post(base + "/ofx");
        assertEquals("POST application/x-ofx <OFX>1</OFX>", text(client));
        assertTrue(client.getStatusLine().startsWith("HTTP/1.1 200"));
    }

    @Test
    void chunkedAndGzipBodiesAreDecoded() {
        HttpClient2 client = new HttpClient2(null, new Object());
        client.get(base + "/chunked");
        assertEquals("GET null ", text(client));
        client.get(base + "/gzip");
        assertEquals("GET null ", text(client));
    }

    @Test
    void platformClientKeepsTheBodyUpToTheTransferLimit() {
        HttpClient2 client = new HttpClient2(null, new Object());
        client.setUsePlatformClient(true);
        client.setTransferLimit(5);
        client.get(base + "/plain");
        assertEquals("GET n", text(client));
    }

    @Test
    void redirectIsFollowedAndErrorStatusThrows() {
        HttpClient2 client = new HttpClient2(null, new Object());
        client.setFollowRedirects(1);
        client.get(base + "/moved");
        assertEquals("GET null ", text(client));
        EncodingException e = assertThrows(EncodingException.class, () -> client.get(base + "/missing"));
        assertEquals(151, e.getCode());
    }

    @Test
    void aBodyThatStallsPastTheTimeoutFailsWithTheTimeout() {
        HttpClient2 client = new HttpClient2(null, new Object());
        client.setSocketTimeout(1);
        client.setTcpKeepAlive(true);
        EncodingException e = assertThrows(EncodingException.class, () -> client.get(base + "/stall"));
        assertEquals(301, e.getCode());

        OfxSignupRequest ofx = new OfxSignupRequest(null, null);
        ofx.setFiUrl(base + "/stall");
        ofx.setTimeout(1);
        CodedException c = assertThrows(CodedException.class, ofx::signup);
        assertEquals("Could not reach the OFX server: Timeout.", c.getMessage());
    }
}
