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

/** The HTTP facades HttpClient, HttpRequestTask (over TestableHttpConnection) and RequestConfig (over HttpEngine) against a loopback server. */
class HttpClientFacadeTest {
	static HttpServer server;
	static String base;

	@BeforeAll
	static void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/rows", ex -> {
			String q = ex.getRequestURI().getQuery();
			String r = "<r><acct id=\"1\"><name>" + q + "</name></acct><acct id=\"2\"><name>b</name><name>c</name></acct></r>";
			ex.getResponseHeaders().add("Content-Type", "text/xml");
			ex.sendResponseHeaders(200, r.length());
			ex.getResponseBody().write(r.getBytes());
			ex.close();
		});
		server.createContext("/echo", ex -> {
			byte[] body = ex.getRequestBody().readAllBytes();
			String r = ex.getRequestMethod() + "|" + ex.getRequestHeaders().getFirst("Content-Type") + "|"
				+ ex.getRequestHeaders().getFirst("X-Bank") + "|" + ex.getRequestHeaders().getFirst("Cookie") + "|" + new String(body);
			ex.getResponseHeaders().add("Set-Cookie", "sid=7; path=/");
			ex.sendResponseHeaders(201, r.length());
			ex.getResponseBody().write(r.getBytes());
			ex.close();
		});
		server.createContext("/gunzip", ex -> {
			byte[] body = new java.util.zip.GZIPInputStream(ex.getRequestBody()).readAllBytes();
			byte[] r = (ex.getRequestHeaders().getFirst("Content-Encoding") + " " + new String(body)).getBytes();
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
	void httpClientPostsFormFieldsAndReadsTheReply() throws Exception {
		HttpClient http = new HttpClient();
		http.setHeader("X-Bank", "9");
		http.addFormField("acct", "1 2");
		assertEquals("POST|application/x-www-form-urlencoded|9|null|acct=1+2", http.post(base + "/echo"));
		assertEquals(201, http.getStatusCode());
		assertEquals("7; path=/", http.getResponseCookies().get("sid"));
	}

	@Test
	void httpClientUploadSendsTheFormFields() throws Exception {
		HttpClient http = new HttpClient();
		http.addFormField("acct", "9");
		String reply = http.upload(base + "/echo");
		assertTrue(reply.startsWith("POST|multipart/form-data; boundary="), reply);
		assertTrue(reply.contains("name=\"acct\"\n\n9\n"), reply);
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
		// a second run sends the same query, not the first one's again on top
		task.executeWithRows();
		assertEquals("q=a", rows.get(2).get("acct_name"));
	}

	@Test
	void httpRequestTaskSendsTheAddedHeader() throws Exception {
		HttpRequestTask task = new HttpRequestTask();
		task.properties = (SchemaAccessor)Proxy.newProxyInstance(SchemaAccessor.class.getClassLoader(), new Class[] { SchemaAccessor.class },
			(p, m, a) -> a != null && a.length == 1 && "method".equals(a[0]) ? "get" : empty(m.getReturnType()));
		task.url = base + "/echo";
		task.addHeader("X-Bank", "5");
		task.executeSingle();
		assertEquals("GET|null|5|null|", task.connection.getResponse());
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
	void executeSendsTheBodyGzipped() {
		RequestConfig config = new RequestConfig();
		config.setUrl(base + "/gunzip");
		config.setEncoding("gzip");
		config.setBody("<OFX>1</OFX>");
		config.execute();
		assertEquals("gzip <OFX>1</OFX>", new String(config.getResponseBytes()));
	}

	@Test
	void aRefusedConnectionFailsAsRuntimeProtocolException() {
		RequestConfig config = new RequestConfig();
		config.setUrl("http://127.0.0.1:1/x");
		assertThrows(RuntimeProtocolException.class, config::execute);
		assertFalse(config.getLastError().isEmpty());
	}
}
