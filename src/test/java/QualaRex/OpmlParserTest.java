package QualaRex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class OpmlParserTest {

	@Test
	void reportsHeadFieldsAndOutlinesDepthFirst() {
		List<String> events = new ArrayList<>();
		OpmlListener listener = new OpmlListener() {
			public void onMetaField(String name, String value) {
				events.add("meta " + name + "=" + value);
			}

			public void onOutline(int depth, String text, String type, String title, String url, String xmlUrl,
					String htmlUrl, String created, String description, String extraAttributes) {
				events.add(depth + " " + text + " " + xmlUrl + " [" + extraAttributes + "]");
			}
		};
		OpmlParser parser = new OpmlParser(listener, null);
		parser.parseString("<opml version=\"2.0\"><head><title> Feeds </title></head><body>"
				+ "<outline text=\"Banks\"><outline text=\"News\" xmlUrl=\"http://localhost/rss\" x=\"1\"/></outline>"
				+ "<note text=\"skip\"/><outline text=\"Other\"/></body></opml>");

		assertEquals(List.of("meta title=Feeds", "0 Banks  []", "1 News http://localhost/rss [x]", "0 Other  []"), events);
	}

	@Test
	void rejectsDocumentWithoutOpmlRoot() {
		OpmlParser parser = new OpmlParser(null, null);
		CodedException2 e = assertThrows(CodedException2.class, () -> parser.parseString("<rss/>"));
		assertEquals(800, e.getErrorCode());
	}
}
