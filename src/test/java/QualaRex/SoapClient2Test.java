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
 * SoapClient2 against a SOAP 1.1 service on loopback: its execute action (1) posts the envelope
 * with the declared namespaces and reads the response parameters; a fault body sent with an error
 * status is still parsed.
 */
@Timeout(30)
class SoapClient2Test {

    private HttpServer server;
    private String url;
    private volatile String request;

    @BeforeEach
    void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/soap", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            request = ex.getRequestHeaders().getFirst("SOAPAction") + "\n" + body;
            boolean fault = body.contains("<id>0</id>");
            String reply = "<soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'><soap:Body>"
                    + (fault ? "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>No account</faultstring></soap:Fault>"
                             : "<m:BalanceResponse xmlns:m='urn:bank'><amount cur='CHF'>12.50</amount></m:BalanceResponse>")
                    + "</soap:Body></soap:Envelope>";
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
            ex.sendResponseHeaders(fault ? 500 : 200, bytes.length);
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

    private SoapClient2 client(String id) {
        SoapClient2 client = new SoapClient2(null, new Object());
        client.setUrl(url);
        client.setMethodName("Balance");
        client.setMethodUri("urn:bank");
        client.addNamespace("t", "urn:types");
        client.addParameter("id", id);
        return client;
    }

    @Test
    void executePostsEnvelopeAndReadsReturnValue() {
        SoapClient2 client = client("7");
        client.performAction(1);
        String[] sent = request.split("\n", 2);
        assertEquals("urn:bank#Balance", sent[0]);
        assertTrue(sent[1].contains(" xmlns:t=\"urn:types\""), sent[1]);
        assertTrue(sent[1].contains("<m:Balance xmlns:m=\"urn:bank\"><id>7</id></m:Balance>"), sent[1]);
        assertEquals("12.50", client.getReturnValue());
    }

    @Test
    void faultBodyOfErrorStatusIsParsed() {
        SoapClient2 client = client("0");
        assertThrows(RuntimeException.class, () -> client.performAction(1));
        assertEquals("soap:Server", client.getFaultCode());
        assertEquals("No account", client.getFaultString());
    }
}
