package QualaRex;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.zip.GZIPOutputStream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The HTTP client (HttpClient4 over HttpClient3 and NetworkComponent) against a loopback server. */
class HttpClient4Test {
	static HttpServer server;
	static String base;

	@BeforeAll
	static void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/ofx", ex -> {
			byte[] body = ex.getRequestBody().readAllBytes();
			byte[] r = (ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type") + " " + new String(body)).getBytes();
			ex.getResponseHeaders().add("Set-Cookie", "sid=42; path=/");
			ex.sendResponseHeaders(200, r.length);
			ex.getResponseBody().write(r);
			ex.close();
		});
		server.createContext("/chunked", ex -> {
			ex.sendResponseHeaders(200, 0);
			OutputStream o = ex.getResponseBody();
			o.write("one-".getBytes());
			o.flush();
			o.write(("cookie " + ex.getRequestHeaders().getFirst("Cookie")).getBytes());
			o.close();
		});
		server.createContext("/gzip", ex -> {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			try (GZIPOutputStream g = new GZIPOutputStream(b)) {
				g.write("unzipped".getBytes());
			}
			ex.getResponseHeaders().add("Content-Encoding", "gzip");
			ex.sendResponseHeaders(200, b.size());
			ex.getResponseBody().write(b.toByteArray());
			ex.close();
		});
		server.createContext("/moved", ex -> {
			ex.getResponseHeaders().add("Location", "/ofx");
			ex.sendResponseHeaders(302, -1);
			ex.close();
		});
		server.createContext("/fail", ex -> {
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		server.createContext("/", ex -> {
			byte[] r = ("proxied " + ex.getRequestURI()).getBytes();
			ex.sendResponseHeaders(200, r.length);
			ex.getResponseBody().write(r);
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
	void platformClientKeepsTheBodyUpToTheTransferLimit() {
		HttpClient4 http = new HttpClient4(null);
		http.setUsePlatformClient(true);
		http.setTransferLimit(8);
		http.get(base + "/plain");
		assertEquals("proxied ", new String(http.getTransferredData()));
	}

	@Test
	void postsTheRequestBodyAndReadsTheReply() {
		HttpClient4 http = new HttpClient4(null);
		http.setContentType("application/x-ofx");
		http.setPostData("<OFX></OFX>".getBytes());
		http.post(base + "/ofx");
		assertEquals("HTTP/1.1 200 OK", http.getStatusLine());
		assertEquals("POST application/x-ofx <OFX></OFX>", new String(http.getTransferredData()));
	}

	@Test
	void readsChunkedAndGzipBodiesAndSendsBackCookies() {
		HttpClient4 http = new HttpClient4(null);
		http.post(base + "/ofx");
		http.get(base + "/chunked");
		assertEquals("one-cookie sid=42", new String(http.getTransferredData()));
		http.get(base + "/gzip");
		assertEquals("unzipped", new String(http.getTransferredData()));
	}

	@Test
	void followsRedirectsOnlyWhenAsked() {
		HttpClient4 http = new HttpClient4(null);
		CodedException ex = assertThrows(CodedException.class, () -> http.get(base + "/moved"));
		assertEquals(151, ex.getCode());
		http.setFollowRedirects(1);
		http.get(base + "/moved");
		assertTrue(new String(http.getTransferredData()).startsWith("GET "));
	}

	@Test
	void anErrorStatusIsThrown() {
		HttpClient4 http = new HttpClient4(null);
		CodedException ex = assertThrows(CodedException.class, () -> http.get(base + "/fail"));
		assertTrue(ex.getMessage().contains("500"), ex.getMessage());
	}

	@Test
	void sendsTheAbsoluteUrlToAProxy() {
		HttpClient4 http = new HttpClient4(null);
		http.setProxy("127.0.0.1", server.getAddress().getPort());
		http.get("http://bank.invalid/p/x?a=1");
		assertEquals("proxied http://bank.invalid/p/x?a=1", new String(http.getTransferredData()));
	}
}
