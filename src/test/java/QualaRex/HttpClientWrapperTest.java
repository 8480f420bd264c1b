package QualaRex;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** HttpClientWrapper (over HttpEngine) against a loopback server: the request it sends and the events it passes on. */
class HttpClientWrapperTest {
	static HttpServer server;
	static String base;

	@BeforeAll
	static void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/moved", ex -> {
			ex.getResponseHeaders().add("Location", "/echo?from=moved");
			ex.sendResponseHeaders(302, -1);
			ex.close();
		});
		server.createContext("/echo", ex -> {
			byte[] body = ex.getRequestBody().readAllBytes();
			String r = ex.getRequestMethod() + "|" + ex.getRequestURI().getQuery() + "|" + ex.getRequestHeaders().getFirst("Authorization")
				+ "|" + ex.getRequestHeaders().getFirst("X-Bank") + "|" + new String(body);
			ex.getResponseHeaders().add("X-Reply", "ok");
			ex.sendResponseHeaders(200, r.length());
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
	void sendRequestFollowsTheRedirectWithCredentialsAndPassesTheHeadersOn() {
		List<String> headers = new ArrayList<>();
		ClientListener2 listener = (ClientListener2)Proxy.newProxyInstance(ClientListener2.class.getClassLoader(), new Class[] { ClientListener2.class }, (p, m, a) -> {
			if (m.getName().equals("onHeader")) headers.add(a[0] + ": " + a[1]);
			return null;
		});
		HttpClientWrapper http = new HttpClientWrapper(listener);
		http.setUrl(base + "/moved");
		http.setRedirectPolicy(HttpClientWrapper.REDIRECT_ALWAYS);
		http.setUserName("jo");
		http.setPassword("pw");
		http.addHeader("X-Bank", "9");
		http.sendRequest();
		assertEquals("GET|from=moved|Basic am86cHc=|9|", new String(http.getResponseBody()));
		assertEquals("ok", http.getResponseHeader("X-Reply"));
		assertTrue(headers.stream().anyMatch(h -> h.equalsIgnoreCase("X-Reply: ok")), headers.toString());
	}
}
