package QualaRex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class AtomFeedTest {

	private static String write(AtomFeed2 feed) {
		ByteArrayBuilder os = new ByteArrayBuilder();
		feed.writeTo(os);
		return new String(os.toByteArray(), StandardCharsets.UTF_8);
	}

	@Test
	void buildsFeedWithMetadataBeforeEntries() {
		AtomFeed2 feed = new AtomFeed2();
		feed.setValue("entry[1]/title", "First");
		feed.setTitle("Statements");
		feed.setAuthorName("Bank");
		feed.setValue("entry[2]/title", "Second");

		assertEquals("Statements", feed.getTitle());
		assertEquals("Bank", feed.getAuthorName());
		assertEquals("Second", feed.getValue("entry[2]/title"));

		String xml = write(feed);
		assertTrue(xml.contains("<author>"), xml);
		assertTrue(xml.contains("<name>Bank</name>"), xml);
		int title = xml.indexOf("Statements");
		int first = xml.indexOf("First");
		int second = xml.indexOf("Second");
		assertTrue(title >= 0 && title < first && first < second, xml);
	}

	@Test
	void emptyValueRemovesElementAndEmptyParents() {
		AtomFeed2 feed = new AtomFeed2();
		feed.setAuthorName("Bank");
		feed.setAuthorName("");
		assertEquals("", feed.getAuthorName());
		assertFalse(write(feed).contains("author"));
	}
}
