package QualaRex;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** ComponentFacade over its engine (DefaultParser, BaseParser, CalDavCalendar) against a loopback CalDAV peer. */
class ComponentFacadeTest {

	@Test
	void queryReportsEachEventToTheListener() throws Exception {
		List<String> requests = new ArrayList<>();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/cal/", ex -> {
			requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
			byte[] r = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<D:multistatus xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\">"
					+ "<D:response><D:href>/cal/e1.ics</D:href><D:propstat><D:prop><D:getetag>\"e1-tag\"</D:getetag>"
					+ "<C:calendar-data>BEGIN:VCALENDAR\r\nBEGIN:VEVENT\r\nUID:e1\r\nSUMMARY:Standup\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n</C:calendar-data>"
					+ "</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response></D:multistatus>").getBytes("UTF-8");
			ex.sendResponseHeaders(207, r.length);
			ex.getResponseBody().write(r);
			ex.close();
		});
		server.start();
		try {
			List<String> events = new ArrayList<>();
			AttributeVisitor listener = (AttributeVisitor) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AttributeVisitor.class},
					(p, m, a) -> {
						if (m.getName().equals("writeQuad")) events.add(a[0] + "|" + a[1] + "|" + a[2]);
						return null;
					});
			ComponentFacade facade = new ComponentFacade(listener);
			facade.setSessionRealm("http://127.0.0.1:" + server.getAddress().getPort() + "/cal/");

			assertEquals(List.of("REPORT /cal/"), requests);
			assertEquals(List.of("/cal/e1.ics|HTTP/1.1 200 OK|\"e1-tag\""), events);
			assertEquals("e1", facade.getSessionId());
			assertEquals("Standup", facade.getContentType());
		} finally {
			server.stop(0);
		}
	}
}
