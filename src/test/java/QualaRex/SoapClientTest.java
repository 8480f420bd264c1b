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
 * SoapClient against a SOAP 1.1 service on loopback: the envelope and SOAPAction it posts, the
 * response parameters it reads back, and a fault.
 */
@Timeout(30)
class SoapClientTest {

    private HttpServer server;
    private String url;
    private volatile String request;
    private volatile String contentType;

    @BeforeEach
    void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/soap", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            request = ex.getRequestHeaders().getFirst("SOAPAction") + "\n" + body;
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
            String reply;
            int status = 200;
            if (body.contains("<a>0</a>")) {
                status = 500;
                reply = "<?xml version='1.0'?><soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'><soap:Body>"
                        + "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Zero</faultstring></soap:Fault></soap:Body></soap:Envelope>";
            } else {
                reply = "<?xml version='1.0'?><soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'><soap:Body>"
                        + "<m:AddResponse xmlns:m='urn:calc'><Sum type='int'>5</Sum><Note>ok</Note></m:AddResponse></soap:Body></soap:Envelope>";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "text/xml");
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/soap";
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    private SoapClient client(String a) {
        SoapClient client = new SoapClient(null, new Object());
        client.setUrl(url);
        client.setMethodName("Add");
        client.setMethodNamespace("urn:calc");
        client.addParameter("a", a);
        client.addParameter("b", "3");
        return client;
    }

    @Test
    void executePostsEnvelopeAndReadsResponseParameters() {
        SoapClient client = client("2");
        client.execute();
        String[] sent = request.split("\n", 2);
        assertEquals("urn:calc#Add", sent[0]);
        assertTrue(sent[1].contains("<SOAP-ENV:Body><m:Add xmlns:m=\"urn:calc\"><a>2</a><b>3</b></m:Add></SOAP-ENV:Body>"), sent[1]);
        assertEquals("5", client.getReturnValue());
        assertEquals("ok", client.getParameter("Note"));
        assertEquals(2, client.getParameters().size());
        assertEquals("type=\"int\"", ((Utf8Buffer) client.getParameters().get(0)).getComment());
    }

    @Test
    void executeSendsTheSoapContentType() {
        client("2").execute();
        assertEquals("text/xml;charset=UTF-8", contentType);
    }

    @Test
    void faultIsRaisedWithItsCodeAndString() {
        SoapClient client = client("0");
        CodedException2 e = assertThrows(CodedException2.class, client::execute);
        assertEquals(173, e.getErrorCode());
        assertEquals("soap:Client", client.getFaultCode());
        assertEquals("Zero", client.getFaultString());
    }

    @Test
    void envelopeNeedsMethodNameAndUri() {
        SoapClient client = new SoapClient(null, new Object());
        client.setUrl(url);
        assertEquals(171, assertThrows(CodedException2.class, client::buildRequest).getErrorCode());
        client.setMethodName("Add");
        assertEquals(172, assertThrows(CodedException2.class, client::buildRequest).getErrorCode());
    }
}
