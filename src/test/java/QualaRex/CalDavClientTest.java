package QualaRex;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** CalDavClient over CalDavCalendar and DavSession against a loopback CalDAV peer. */
class CalDavClientTest {
	static HttpServer server;
	static String base;
	static final List<String> requests = new ArrayList<>();

	static final String EVENT = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nBEGIN:VEVENT\r\nUID:e1\r\nSUMMARY:Standup &amp; review\r\n"
			+ "DTSTART:20261214T090000Z\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n";

	@BeforeAll
	static void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/cal/", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			synchronized (requests) {
				requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + "\n" + ex.getRequestHeaders().getFirst("Content-Type") + "\n" + body);
			}
			byte[] r;
			if (ex.getRequestMethod().equals("PROPFIND")) {
				r = ("<D:multistatus xmlns:D=\"DAV:\"><D:response><D:href>/cal/</D:href><D:propstat><D:prop>"
						+ "<D:displayname>Work</D:displayname><D:getctag xml:lang=\"en\">42</D:getctag></D:prop>"
						+ "<D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response></D:multistatus>").getBytes("UTF-8");
				ex.sendResponseHeaders(207, r.length);
			} else if (ex.getRequestMethod().equals("REPORT")) {
				r = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<D:multistatus xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\">"
						+ "<D:response><D:href>/cal/e1.ics</D:href><D:propstat><D:prop><D:getetag>\"e1-tag\"</D:getetag>"
						+ "<C:calendar-data>" + EVENT + "</C:calendar-data></D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>"
						+ "</D:multistatus>").getBytes("UTF-8");
				ex.sendResponseHeaders(207, r.length);
			} else {
				ex.getResponseHeaders().add("ETag", "\"new-tag\"");
				r = new byte[0];
				ex.sendResponseHeaders(201, -1);
			}
			if (r.length > 0) ex.getResponseBody().write(r);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	static class Events implements OutputEventHandler {
		final List<String> elements = new ArrayList<>();
		public void onMessage(int code, String message) {}
		public void onNamedMessage(String name, int code, String message) {}
		public void onWarning(int code, String message) {}
		public void onCode(int code) {}
		public void onError(int code, String message) {}
		public void onElement(String href, String status, String etag, String data) { elements.add(href + "|" + status + "|" + etag); }
		public void onAttribute(String key, String text) {}
		public void onValue(String key, String text) {}
		public void onFlags(String key, boolean[] values) {}
		public void onDetail(String key, String type, String parent, String text, String unit, boolean optional) {}
		public void onIndexedValue(String key, int index, String text) {}
		public void onBinary(int eventId, long offset, int bytes, byte[] buffer) {}
		public void onCount(int count) {}
	}

	@Test
	void calendarQueryReportsEachEventOfTheMultistatus() {
		Events events = new Events();
		CalDavClient client = new CalDavClient(events);
		client.setItemFilter(CalDavClient.ITEM_EVENT);
		client.setMailboxSubject("20261201T000000Z");
		client.setRemoteName(base + "/cal/");

		String request;
		synchronized (requests) {
			request = requests.get(requests.size() - 1);
		}
		assertTrue(request.startsWith("REPORT /cal/\ntext/xml"), request);
		assertTrue(request.contains("<C:calendar-query xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\">"), request);
		assertTrue(request.contains("<C:comp-filter name=\"VEVENT\">\r\n<C:time-range start=\"20261201T000000Z\"/>"), request);

		assertEquals(List.of("/cal/e1.ics|HTTP/1.1 200 OK|\"e1-tag\""), events.elements);
		assertEquals("e1", client.getSessionRefresh());
		assertEquals("Standup & review", client.getCookieDomain());
		assertEquals("20261214T090000Z", client.getPrincipal());
	}

	@Test
	void putSendsTheEventAsICalendarAndKeepsTheNewEtag() {
		CalDavClient client = new CalDavClient();
		client.setSessionRefresh("e2");
		client.setCookieDomain("Lunch");
		client.setPrincipal("20261215T120000Z");
		client.setCacheKey(base + "/cal/e2.ics");

		String request;
		synchronized (requests) {
			request = requests.get(requests.size() - 1);
		}
		assertTrue(request.startsWith("PUT /cal/e2.ics\ntext/calendar\nBEGIN:VCALENDAR\r\n"), request);
		assertTrue(request.contains("BEGIN:VEVENT\r\nUID:e2\r\nDTSTART:20261215T120000Z\r\n"), request);
		assertTrue(request.contains("SUMMARY:Lunch\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n"), request);
		assertEquals("\"new-tag\"", client.getTimeZone());
	}

	@Test
	void freeBusyQueryNeedsAStartDate() {
		CalDavClient client = new CalDavClient();
		EncodingException e = assertThrows(EncodingException.class, () -> client.setRemoteHost(base + "/cal/"));
		assertEquals(704, e.getCode());
	}

	@Test
	void mkcalendarEscapesTheNameAndDescription() {
		CalDavCalendar cal = new CalDavCalendar(null, null);
		cal.setDisplayName("Bills & Co");
		cal.setDescription("Rent < 1000 & more");
		cal.createCalendar(base + "/cal/bills/");

		String request;
		synchronized (requests) {
			request = requests.get(requests.size() - 1);
		}
		assertTrue(request.startsWith("MKCALENDAR /cal/bills/"), request);
		assertTrue(request.contains(">Bills &amp; Co</"), request);
		assertTrue(request.contains(">Rent &lt; 1000 &amp; more</"), request);
	}

	@Test
	void propfindMultistatusIsReadIntoProperties() {
		CalDavCalendar cal = new CalDavCalendar(null, null);
		cal.sendOptions(base + "/cal/");
		cal.sendXml("<d:propfind xmlns:d=\"DAV:\"><d:allprop/></d:propfind>");

		assertEquals(2, cal.getPropertyCount());
		assertEquals("displayname", cal.getProperty(0).getName());
		assertEquals("DAV:", cal.getProperty(0).getNamespace());
		assertEquals("Work", cal.getProperty(0).getValue());
		assertEquals("42", cal.getProperty(1).getValue());
		assertEquals("OK", cal.getProperty(1).getStatus());
	}

	/** A status line without its reason phrase is read too, with an empty status text. */
	@Test
	void propfindStatusWithoutReasonPhraseIsRead() {
		server.createContext("/bare/", ex -> {
			byte[] r = ex.getRequestMethod().equals("PROPFIND") ? ("<D:multistatus xmlns:D=\"DAV:\"><D:response><D:href>/bare/</D:href>"
					+ "<D:propstat><D:prop><D:displayname>Work</D:displayname></D:prop><D:status>HTTP/1.1 200</D:status></D:propstat>"
					+ "</D:response></D:multistatus>").getBytes("UTF-8") : new byte[0];
			ex.sendResponseHeaders(r.length > 0 ? 207 : 200, r.length > 0 ? r.length : -1);
			if (r.length > 0) ex.getResponseBody().write(r);
			ex.close();
		});
		CalDavCalendar cal = new CalDavCalendar(null, null);
		cal.sendOptions(base + "/bare/");
		cal.sendXml("<d:propfind xmlns:d=\"DAV:\"><d:allprop/></d:propfind>");

		assertEquals(1, cal.getPropertyCount());
		assertEquals("Work", cal.getProperty(0).getValue());
		assertEquals("", cal.getProperty(0).getStatus());
	}

	/** The proxy user and password reach the tunnel's Basic credentials as user:password. */
	@Test
	void proxyUserAndPasswordAreSentInThatOrder() throws Exception {
		String head = tunnelHead(port -> {
			CalDavClient client = new CalDavClient();
			client.setProxyTypeName("TUNNEL");
			client.setProxyHost("127.0.0.1");
			client.setProxyPort(port);
			client.setProxyUser("alice");
			client.setProxyPassword("secret");
			assertThrows(RuntimeException.class, () -> client.setCacheKey(base + "/cal/e3.ics"));
		});
		String basic = java.util.Base64.getEncoder().encodeToString("alice:secret".getBytes("UTF-8"));
		assertTrue(head.contains("Proxy-Authorization: Basic " + basic), head);
	}

	/** Runs connect with the port of a loopback proxy that refuses the tunnel; returns the request head it got. */
	static String tunnelHead(java.util.function.IntConsumer connect) throws Exception {
		try (java.net.ServerSocket proxy = new java.net.ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			StringBuilder head = new StringBuilder();
			Thread peer = new Thread(() -> {
				try (java.net.Socket s = proxy.accept()) {
					java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream(), "ISO-8859-1"));
					for (String line; (line = in.readLine()) != null && line.length() > 0;) head.append(line).append('\n');
					s.getOutputStream().write("HTTP/1.1 407 Denied\r\n\r\n".getBytes("ISO-8859-1"));
				} catch (Exception e) {
				}
			});
			peer.start();
			connect.accept(proxy.getLocalPort());
			peer.join(5000);
			return head.toString();
		}
	}
}
