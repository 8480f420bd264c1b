package QualaRex;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** ComponentSettings over SettingsCore and HttpClient2: a token request against a loopback peer. */
class ComponentSettingsTest {

	@Test
	void tokenRequestPostsTheParametersAndReadsTheReplyFields() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		List<String> seen = new ArrayList<>();
		server.createContext("/", ex -> {
			seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("X-Client") + " "
					+ new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] body = "{\"access_token\": \"t0k\", \"token_type\": \"bearer\"}".getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("Content-Type", "application/json");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			List<String> headers = new ArrayList<>();
			SettingsListener2 listener = (SettingsListener2) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SettingsListener2.class},
					(p, m, a) -> {
						if (m.getName().equals("putPair")) headers.add((a[0] + "=" + a[1]).toLowerCase());
						return null;
					});
			ComponentSettings settings = new ComponentSettings(listener);
			settings.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/token");
			settings.addHeader("X-Client", "qr");
			settings.addCustomParam("grant_type", "client_credentials");
			settings.addTrailer("scope", "read all");
			settings.connect();
			settings.sendRequest();
			settings.receiveResponse();

			assertEquals(List.of("POST /token?scope=read+all qr grant_type=client_credentials"), seen);
			assertEquals("t0k", settings.getValueByKey("access_token"));
			assertEquals(2, settings.countItems());
			assertTrue(headers.contains("content-type=application/json"), headers.toString());
			settings.closeCore();
		} finally {
			server.stop(0);
		}
	}
}
