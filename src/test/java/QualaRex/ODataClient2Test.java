package QualaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.sun.net.httpserver.HttpServer;

/**
 * ODataClient2 against an OData service on loopback: the query it sends, the feed it parses (the
 * feed element tree, entries, skip token, listener events) and the new entry it posts.
 */
@Timeout(30)
class ODataClient2Test {

    private static String entry(int id, String name) {
        return "<entry><id>urn:acct:" + id + "</id><title type='text'>A" + id + "</title>"
                + "<updated>2026-01-0" + id + "T00:00:00Z</updated><author><name>Bank</name></author>"
                + "<link rel='edit' title='Account' href='Accounts(" + id + ")' m:etag='W/\"" + id + "\"'/>"
                + "<content type='application/xml'><m:properties><d:Id m:type='Edm.Int32'>" + id + "</d:Id>"
                + "<d:Name>" + name + "</d:Name></m:properties></content></entry>";
    }

    private static final String NS = " xmlns='http://www.w3.org/2005/Atom' xmlns:d='http://schemas.microsoft.com/ado/2007/08/dataservices'"
            + " xmlns:m='http://schemas.microsoft.com/ado/2007/08/dataservices/metadata'";

    private static final String FEED = "<feed" + NS + "><title>Accounts</title>" + entry(1, "Checking") + entry(2, "Savings")
            + "<link rel='next' href='http://127.0.0.1/svc/Accounts?$skiptoken=2'/></feed>";

    private HttpServer server;
    private String root;
    private volatile String query;
    private volatile String posted;

    @BeforeEach
    void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/svc/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String reply;
            int status = 200;
            if (ex.getRequestMethod().equals("POST")) {
                posted = ex.getRequestHeaders().getFirst("Content-Type") + "\n" + body;
                reply = "<?xml version='1.0'?>" + entry(9, "Loan").replace("<entry>", "<entry" + NS + ">");
                ex.getResponseHeaders().add("ETag", "W/\"9\"");
                status = 201;
            } else {
                query = ex.getRequestURI().getRawQuery();
                reply = FEED;
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        root = "http://127.0.0.1:" + server.getAddress().getPort() + "/svc/";
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    @Test
    void queriesFeedAndPostsNewEntry() {
        Vector<String> parsed = new Vector<>();
        ArchiveListener listener = (ArchiveListener) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ArchiveListener.class }, (proxy, method, args) -> {
                    if (method.getName().equals("onLink"))
                        parsed.add(args[0] + " " + args[3]);
                    return null;
                });
        ODataClient2 client = new ODataClient2(listener, new Object());
        client.setServiceRootUri(root);
        client.setResourcePath("Accounts");
        client.setExtraQuery("x=1");
        client.setFilter("Name eq 'A'");
        client.setTop("5");
        client.queryService();

        assertEquals("x=1&$filter=Name%20eq%20%27A%27&$top=5", query);
        assertEquals("Accounts", client.getFeedInfo().getTitle());
        assertEquals(2, client.getEntryCount());
        assertEquals("[urn:acct:1 W/\"1\", urn:acct:2 W/\"2\"]", parsed.toString());
        assertEquals("2", client.getSkipToken());
        assertEquals("Accounts(1)", client.getResourcePath());
        assertEquals("Savings", client.getValueByPath("entry[2]/content/properties/Name"));

        client.setEntryIndex(-1);
        client.setEntryId("urn:acct:new");
        client.setValueByPath("entry/content/properties/Name", "Loan");
        client.setResourcePath("Accounts");
        client.addEntry();

        String[] sent = posted.split("\n", 2);
        assertEquals("application/atom+xml", sent[0]);
        assertTrue(sent[1].contains("<id>urn:acct:new</id>") && sent[1].contains("<d:Name>Loan</d:Name>"), sent[1]);
        assertEquals(1, client.getEntryCount());
        assertEquals("W/\"9\"", client.getEtag());
        assertEquals("Accounts(9)", client.getResourcePath());
    }
}
