package QualaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.sun.net.httpserver.HttpServer;

/**
 * The form facades (FormRequest, MultipartFormRequest) against a server on loopback that echoes
 * the method, query, content type and body it gets: URL-encoded, query-string and multipart
 * bodies, and the rules of their variables.
 */
@Timeout(30)
class FormRequestTest {

    private HttpServer server;
    private String base;
    private volatile String seen;

    @BeforeEach
    void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            byte[] in = ex.getRequestBody().readAllBytes();
            seen = ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " "
                    + ex.getRequestHeaders().getFirst("Content-Type") + "\n" + new String(in, StandardCharsets.UTF_8);
            byte[] body = "ok".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/form";
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    @Test
    void submitsUrlEncodedBodyInUtf8() {
        FormRequest form = new FormRequest(null, new Object());
        form.setEncodingType(0);
        form.addFormVar("user name", "a&b");
        form.addFormVar("city", "Z\u00fcrich");
        form.executeTo(base);
        assertEquals("POST null application/x-www-form-urlencoded\nuser+name=a%26b&city=Z%C3%BCrich", seen);
        assertEquals("ok", new String(form.getTransferredData(), StandardCharsets.UTF_8));
    }

    @Test
    void queryStringEncodingSendsGet() {
        FormRequest form = new FormRequest(null, new Object());
        form.setEncodingType(2);
        form.addFormVar("q", "x y");
        form.executeTo(base);
        assertTrue(seen.startsWith("GET q=x+y "), seen);
    }

    @Test
    void multipartFormSendsEachVariableAsFormDataPart() {
        FormRequest form = new FormRequest(null, new Object());
        form.setEncodingType(1);
        form.addFormVar("a", "1");
        form.addFormVar("b", "\u00e9");
        form.executeTo(base);
        String boundary = seen.substring(seen.indexOf("boundary=\"") + 10, seen.indexOf("\"\n"));
        String body = seen.substring(seen.indexOf('\n') + 1);
        assertTrue(body.contains("--" + boundary + "\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\n1\r\n--" + boundary), body);
        assertTrue(body.contains("name=\"b\"\r\n\r\n\u00e9\r\n"), body);
        assertTrue(body.trim().endsWith("--" + boundary + "--"), body);
    }

    @Test
    void aSecondSubmitSendsTheSameForm() {
        FormRequest form = new FormRequest(null, new Object());
        form.setEncodingType(2);
        form.addFormVar("q", "x y");
        form.executeTo(base);
        form.submit();
        assertTrue(seen.startsWith("GET q=x+y "), seen);

        form = new FormRequest(null, new Object());
        form.setEncodingType(1);
        form.addFormVar("b", "\u00e9");
        form.executeTo(base);
        form.executeTo(base);
        assertTrue(seen.contains("name=\"b\"\r\n\r\n\u00e9\r\n"), seen);
    }

    @Test
    void formVariableIndexIsChecked() {
        FormRequest form = new FormRequest(null, new Object());
        form.addFormVar("a", "1");
        CodedException2 e = assertThrows(CodedException2.class, () -> form.getFormVar(1));
        assertEquals(202, e.getErrorCode());
        form.reset();
        assertEquals(0, form.getFormVarCount());
    }

    @Test
    void multipartRequestPostsFormAndFileVariables() throws Exception {
        File file = File.createTempFile("upload", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), "line one\r\n".getBytes(StandardCharsets.UTF_8));
        MultipartFormRequest request = new MultipartFormRequest(null, new Object());
        request.addFormVar("note", "hi");
        request.addFileVar("doc", file.getPath());
        request.postTo(base);
        assertTrue(seen.startsWith("POST null multipart/form-data; boundary="), seen);
        // long header lines come folded
        String body = seen.substring(seen.indexOf('\n') + 1).replace("\r\n ", " ");
        assertTrue(body.contains("Content-Disposition: form-data; name=\"note\"\r\n\r\nhi\r\n"), body);
        assertTrue(body.contains("Content-Disposition: form-data; name=\"doc\"; filename=\"" + file.getName() + "\""), body);
        assertTrue(body.contains("\r\n\r\nline one\r\n\r\n--"), body);
    }

    @Test
    void clearedMultipartRequestPostsNoOldFile() throws Exception {
        File file = File.createTempFile("upload", ".txt");
        file.deleteOnExit();
        MultipartFormRequest request = new MultipartFormRequest(null, new Object());
        request.addFileVar("doc", file.getPath());
        request.postTo(base);
        assertTrue(seen.contains(file.getName()), seen);
        request.clear();
        request.addFormVar("note", "again");
        request.postTo(base);
        assertFalse(seen.contains(file.getName()), seen);
    }
}
