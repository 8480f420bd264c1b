package QualaRex;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The request facade RequestConfig over HttpEngine against a loopback server. */
class RequestConfigTest {
	static HttpServer server;
	static String base;

	@BeforeAll
	static void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/echo", ex -> {
			byte[] body = ex.getRequestBody().readAllBytes();
			String r = ex.getRequestMethod() + "|" + ex.getRequestHeaders().getFirst("Content-Type") + "|"
				+ ex.getRequestHeaders().getFirst("X-Bank") + "|" + ex.getRequestHeaders().getFirst("Cookie") + "|" + new String(body);
			ex.getResponseHeaders().add("Set-Cookie", "sid=7; path=/");
			ex.sendResponseHeaders(201, r.length());
			ex.getResponseBody().write(r.getBytes());
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	@Test
	void executePostsTheFormFieldsWithHeadersAndCookies() {
		RequestConfig config = new RequestConfig();
		config.setUrl(base + "/echo");
		config.addHeader("X-Bank", "42");
		config.addCookie("a", "1");
		config.setFormField("user", "j d");
		config.addFormField("acct", "9");
		config.execute();
		assertEquals("POST|application/x-www-form-urlencoded|42|a=1|user=j+d&acct=9", new String(config.getResponseBytes()));
		assertEquals("Created", config.getReason());
		assertEquals("7", config.getCookieByName("sid"));
	}

	@Test
	void executeSendsFilePartsAsMultipart() {
		RequestConfig config = new RequestConfig();
		config.setUrl(base + "/echo");
		config.addFile("stmt", "<OFX/>".getBytes());
		config.setFileName(0, "s.ofx");
		config.execute();
		String reply = new String(config.getResponseBytes());
		assertTrue(reply.startsWith("POST|multipart/form-data; boundary="), reply);
		assertTrue(reply.contains("name=\"stmt\"; filename=\"s.ofx\"\r\n\r\n<OFX/>\r\n"), reply);
	}

	@Test
	void aRefusedConnectionFailsAsRuntimeProtocolException() {
		RequestConfig config = new RequestConfig();
		config.setRetryCount(0);
		config.setUrl("http://127.0.0.1:1/x");
		assertThrows(RuntimeProtocolException.class, config::execute);
		assertFalse(config.getLastError().isEmpty());
	}
}
