package QualaRex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** JsonNode: the JSON document the HTTP facades compare request bodies with, walked by path. */
class JsonNodeTest {
	@Test
	void walksMembersArrayItemsAndValuesByPath() {
		JsonNode node = new JsonNode();
		node.setText("{\"acct\": {\"id\": \"12\\u0041\", \"tx\": [1.5, -2e3, true, null]}, \"empty\": {}}");
		node.setPath("/json");
		assertEquals(2, node.getChildCount());
		node.setPath("/json/acct/id");
		assertEquals("12A", node.getValue());
		node.setPath("/json/acct/[2]");
		assertEquals("tx", node.getName());
		assertEquals(4, node.getChildCount());
		node.setXPath("/json/acct/tx/[2]");
		assertEquals("-2e3", node.getValueText());
		node.setPath("//json/acct/[2]/[4]");
		assertEquals("null", node.getValue());
	}

	@Test
	void rejectsBadJsonAndMissingPaths() {
		JsonNode node = new JsonNode();
		assertThrows(CodedException.class, () -> node.setText("{\"a\": 1,}"));
		assertThrows(CodedException.class, () -> node.setText("[1, 2] 3"));
		assertThrows(CodedException.class, () -> node.setText("{\"a\": tru}"));
		node.setText("{\"a\": [1]}");
		assertThrows(CodedException.class, () -> node.setPath("/json/a/[2]"));
		assertThrows(CodedException.class, () -> node.setPath("/json/b"));
	}
}
