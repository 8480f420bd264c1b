package QualaRex;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The HTTP facades HttpClient and HttpRequestTask (over TestableHttpConnection) against a loopback server. */
class HttpClientFacadeTest {
	static HttpServer server;
	static String base;

	@BeforeAll
	static void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/form", ex -> {
			byte[] body = ex.getRequestBody().readAllBytes();
			String r = ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("X-Bank") + " " + new String(body);
			ex.getResponseHeaders().add("Set-Cookie", "sid=5; path=/");
			ex.sendResponseHeaders(200, r.length());
			ex.getResponseBody().write(r.getBytes());
			ex.close();
		});
		server.createContext("/rows", ex -> {
			String q = ex.getRequestURI().getQuery();
			String r = "<r><acct id=\"1\"><name>" + q + "</name></acct><acct id=\"2\"><name>b</name><name>c</name></acct></r>";
			ex.getResponseHeaders().add("Content-Type", "text/xml");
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
	void httpClientPostsFormFieldsAndReadsTheReply() throws Exception {
		HttpClient http = new HttpClient();
		http.setHeader("X-Bank", "9");
		http.addFormField("acct", "1 2");
		assertEquals("POST 9 acct=1+2", http.post(base + "/form"));
		assertEquals(200, http.getStatusCode());
		assertEquals("5; path=/", http.getResponseCookies().get("sid"));
	}

	/** A value of the type that holds nothing: 0, false, null, or an object whose calls all return such values. */
	static Object empty(Class<?> type) {
		if (type == int.class || type == long.class) return type == int.class ? (Object)0 : (Object)0L;
		if (type == boolean.class) return false;
		if (!type.isInterface()) return null;
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (p, m, a) -> empty(m.getReturnType()));
	}

	@Test
	void httpRequestTaskMapsTheReplyRowsToOutputs() throws Exception {
		Map<String, String> in = new HashMap<>();
		in.put("method", "get");
		in.put("acctid", "a");
		List<Map<String, String>> rows = new ArrayList<>();
		Map<String, String> out = new HashMap<>();
		SchemaAccessor ctx = (SchemaAccessor)Proxy.newProxyInstance(SchemaAccessor.class.getClassLoader(), new Class[] { SchemaAccessor.class }, (p, m, a) -> {
			switch (m.getName()) {
				case "getInput": case "get": case "getValue": return a.length == 1 ? in.get(a[0]) : null;
				case "setOutput": case "put": out.put((String)a[0], (String)a[1]); return null;
				case "pushOutput": case "emitRow": rows.add(new HashMap<>(out)); out.clear(); return null;
				default: return empty(m.getReturnType());
			}
		});
		HttpRequestTask task = new HttpRequestTask();
		task.properties = ctx;
		task.url = base + "/rows";
		task.rowPath = "/r/acct";
		task.paramNames.put("acctid", "q");
		task.responseNames.put("name", "acct_name");
		task.responseNames.put("@id", "acct_id");
		task.executeWithRows();
		assertEquals(2, rows.size());
		assertEquals("q=a", rows.get(0).get("acct_name"));
		assertEquals("1", rows.get(0).get("acct_id"));
		assertEquals("c", rows.get(1).get("acct_name#"));
	}
}
