package QualaRex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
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
 * ODataClient (OData over Atom) against a service on loopback: the metadata it reads (entity
 * sets, types, keys, navigation properties joined to their associations), the feed it parses
 * (entries, links, etags, properties, skip token), the entry it puts back, and the error rules.
 */
@Timeout(30)
class ODataClientTest {

    private static final String METADATA = "<edmx:Edmx Version='1.0' xmlns:edmx='http://schemas.microsoft.com/ado/2007/06/edmx'>"
            + "<edmx:DataServices><Schema Namespace='Bank' xmlns='http://schemas.microsoft.com/ado/2008/09/edm'>"
            + "<EntityType Name='Account'><Key><PropertyRef Name='Id'/></Key>"
            + "<Property Name='Id' Type='Edm.Int32' Nullable='false'/><Property Name='Name' Type='Edm.String'/>"
            + "<NavigationProperty Name='Txns' Relationship='Bank.AccountTxns' FromRole='Account' ToRole='Txn'/></EntityType>"
            + "<EntityType Name='Txn'><Key><PropertyRef Name='Id'/></Key><Property Name='Id' Type='Edm.Int32'/></EntityType>"
            + "<Association Name='AccountTxns'><End Role='Account' Type='Bank.Account' Multiplicity='1'><OnDelete Action='Cascade'/></End>"
            + "<End Role='Txn' Type='Bank.Txn' Multiplicity='*'/></Association>"
            + "<EntityContainer Name='Bank'><EntitySet Name='Accounts' EntityType='Bank.Account'/>"
            + "<EntitySet Name='Txns' EntityType='Bank.Txn'/></EntityContainer></Schema></edmx:DataServices></edmx:Edmx>";

    private static String entry(int id, String name) {
        return "<entry><id>http://127.0.0.1/svc/Accounts(" + id + ")</id><title type='text'>A" + id + "</title>"
                + "<updated>2026-01-0" + id + "T00:00:00Z</updated><author><name>Bank</name></author>"
                + "<link rel='edit' title='Account' href='Accounts(" + id + ")' m:etag='W/\"" + id + "\"'/>"
                + "<link rel='http://schemas.microsoft.com/ado/2007/08/dataservices/related/Txns' title='Txns' href='Accounts(" + id + ")/Txns'/>"
                + "<category term='Bank.Account' scheme='http://schemas.microsoft.com/ado/2007/08/dataservices/scheme'/>"
                + "<content type='application/xml'><m:properties><d:Id m:type='Edm.Int32'>" + id + "</d:Id><d:Name>" + name + "</d:Name>"
                + "<d:Addr><d:City>Bern</d:City></d:Addr><d:Note m:null='true'/></m:properties></content></entry>";
    }

    private static final String FEED = "<feed xmlns='http://www.w3.org/2005/Atom' xmlns:d='http://schemas.microsoft.com/ado/2007/08/dataservices'"
            + " xmlns:m='http://schemas.microsoft.com/ado/2007/08/dataservices/metadata'><title>Accounts</title>"
            + entry(1, "Checking") + entry(2, "Savings")
            + "<link rel='next' href='http://127.0.0.1/svc/Accounts?$skiptoken=2'/></feed>";

    private HttpServer server;
    private String root;
    private volatile String put;

    @BeforeEach
    void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/svc/", ex -> {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int status = 200;
            String reply = "";
            if (path.endsWith("$metadata")) {
                reply = METADATA;
            } else if (ex.getRequestMethod().equals("PUT")) {
                put = ex.getRequestHeaders().getFirst("If-Match") + "\n" + body;
                status = 204;
            } else if (path.endsWith("/Accounts") && String.valueOf(ex.getRequestURI().getRawQuery()).contains("skiptoken=2")) {
                reply = FEED.substring(0, FEED.indexOf("<entry>")) + entry(3, "Loan") + "</feed>";
            } else if (path.endsWith("/Accounts")) {
                reply = FEED;
            } else {
                status = 500;
                reply = "<error><code>E1</code><message>Nope</message></error>";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0)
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
    void readsMetadataWithKeysAndNavigationJoinedToAssociations() {
        ODataClient client = new ODataClient(null, new Object());
        client.setServiceRootUri(root);
        client.fetchMetadata();
        assertEquals(2, client.getEntitySetCount());
        assertEquals("Accounts", client.getCurrentEntitySet().getName());
        assertArrayEquals(new String[] { "Id" }, client.getEntityTypeKeys());
        assertEquals(2, client.getPropertyCount());
        assertEquals("Edm.Int32", client.getCurrentProperty().getEdmType());
        assertEquals(false, client.getCurrentProperty().isNullable());
        RelationshipEntry nav = client.getCurrentNavigation();
        assertEquals("Txn", nav.getToEntity());
        assertEquals(1, nav.getFromCount());
        assertEquals(2, nav.getToCount());
        assertEquals(1, nav.getReferenceCount());
        client.selectEntitySetByName("Txns");
        assertEquals(0, client.getNavigationCount());
    }

    @Test
    void readsFeedEntriesPropertiesAndPutsEntryBackWithItsEtag() {
        ODataClient client = new ODataClient(null, new Object());
        client.setServiceRootUri(root);
        client.setEntityPath("Accounts");
        client.fetchEntries();
        assertEquals(2, client.getEntryCount());
        assertEquals("A1", client.getEntryTitle());
        assertEquals("W/\"1\"", client.getEntryEtag());
        assertEquals("Accounts(1)", client.getEntityPath());
        assertEquals("2", client.getSkipToken());
        assertEquals(1, client.getEntryLinks().size());
        assertEquals("Savings", client.getValue("entry[2]/content/properties/Name"));
        assertEquals("Bern", client.getValue("entry[1]/content/properties/Addr/City"));
        assertEquals(4, client.getEntryProperties().size());
        DataProperty note = (DataProperty) client.getEntryProperties().get(3);
        assertEquals("Note", note.getName());
        assertTrue(note.isNull());
        assertThrows(EncodingException.class, () -> client.getValue("entry[3]/content/properties/Name"));

        client.setEntryTitle("Main");
        client.setValue("Name", "Daily");
        client.putEntry();
        String[] sent = put.split("\n", 2);
        assertEquals("W/\"1\"", sent[0]);
        assertTrue(sent[1].contains("Main</title>"), sent[1]);
        assertTrue(sent[1].contains("<d:Name>Daily</d:Name>"), sent[1]);
        assertTrue(sent[1].contains("<d:Addr>") && sent[1].contains("<d:City>Bern</d:City>"), sent[1]);
        assertTrue(sent[1].contains("<d:Note m:null=\"true\""), sent[1]);
    }

    @Test
    void pagingEndsAtTheLastPageWithoutANextLink() {
        ODataClient client = new ODataClient(null, new Object());
        client.setServiceRootUri(root);
        client.setEntityPath("Accounts");
        client.fetchEntries();
        assertEquals("2", client.getSkipToken());
        client.setEntityPath("Accounts");
        client.fetchEntries();
        assertEquals("A3", client.getEntryTitle());
        assertEquals("", client.getSkipToken());
    }

    @Test
    void serverErrorBodyBecomesError902() {
        ODataClient client = new ODataClient(null, new Object());
        client.setServiceRootUri(root);
        client.setEntityPath("Broken");
        EncodingException e = assertThrows(EncodingException.class, client::fetchEntries);
        assertEquals(902, e.getCode());
        assertTrue(e.getMessage().contains("Nope"), e.getMessage());
        assertThrows(EncodingException.class, () -> new ODataClient(null, new Object()).fetchMetadata());
    }
}
