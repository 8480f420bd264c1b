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

/** ComponentFacade over its engine (DefaultParser, BaseParser, CalDavCalendar) against a loopback CalDAV peer. */
class ComponentFacadeTest {
	static HttpServer server;
	static String base;
	static final List<String> requests = new ArrayList<>();

	@BeforeAll
	static void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/cal/", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			synchronized (requests) {
				requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + "\n" + body);
			}
			byte[] r = new byte[0];
			if (ex.getRequestMethod().equals("REPORT")) {
				r = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<D:multistatus xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\">"
						+ "<D:response><D:href>/cal/e1.ics</D:href><D:propstat><D:prop><D:getetag>\"e1-tag\"</D:getetag>"
						+ "<C:calendar-data>BEGIN:VCALENDAR\r\nBEGIN:VEVENT\r\nUID:e1\r\nSUMMARY:Standup\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n</C:calendar-data>"
						+ "</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response></D:multistatus>").getBytes("UTF-8");
				ex.sendResponseHeaders(207, r.length);
				ex.getResponseBody().write(r);
			} else {
				ex.getResponseHeaders().add("ETag", "\"new-tag\"");
				ex.sendResponseHeaders(201, -1);
			}
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	private static String lastRequest() {
		synchronized (requests) {
			return requests.get(requests.size() - 1);
		}
	}

	@Test
	void putSendsTheEventAndKeepsTheNewEtag() {
		ComponentFacade facade = new ComponentFacade();
		facade.setSessionId("e2");
		facade.setContentType("Lunch");
		facade.setUserAgent("20261215T120000Z");
		facade.setSessionSecret(base + "/cal/e2.ics");

		String request = lastRequest();
		assertTrue(request.startsWith("PUT /cal/e2.ics\nBEGIN:VCALENDAR\r\n"), request);
		assertTrue(request.contains("UID:e2\r\n") && request.contains("SUMMARY:Lunch\r\n"), request);
		assertEquals("\"new-tag\"", facade.getLocation());
	}

	@Test
	void queryReportsEachEventToTheListener() {
		List<String> events = new ArrayList<>();
		AttributeVisitor listener = (AttributeVisitor) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AttributeVisitor.class},
				(p, m, a) -> {
					if (m.getName().equals("writeQuad")) events.add(a[0] + "|" + a[1] + "|" + a[2]);
					return null;
				});
		ComponentFacade facade = new ComponentFacade(listener);
		facade.setSessionRealm(base + "/cal/");

		assertTrue(lastRequest().startsWith("REPORT /cal/\n"), lastRequest());
		assertEquals(List.of("/cal/e1.ics|HTTP/1.1 200 OK|\"e1-tag\""), events);
		assertEquals("e1", facade.getSessionId());
		assertEquals("Standup", facade.getContentType());
	}
}
