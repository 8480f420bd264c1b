package QualaRex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** JsonXmlConverter (with its JsonParser): JSON input turned into rows, as TableManager reads an inline JSON table. */
class JsonXmlConverterTest {
	@Test
	void inlineJsonTableGivesOneRowWithFlattenedColumns() throws Exception {
		TableManager tables = new TableManager(new RequestContext());
		ColumnMetadata[] rows = tables.selectFrom(
			"{\"acct\": {\"id\": \"12\\\"3\", \"bal\": -2.5}, \"tx\": [\"a\", \"b\"], \"none\": null}", "sql", "Rows", false, true);
		assertEquals(1, rows.length);
		assertEquals("12\"3", rows[0].getValue("acct_id"));
		assertEquals("-2.5", rows[0].getValue("acct_bal"));
		assertNull(rows[0].getValue("none"));
	}

	@Test
	void groupPathGivesARowPerArrayItem() throws Exception {
		List<String> ids = new ArrayList<String>();
		RequestContext context = new RequestContext();
		JsonXmlConverter converter = new JsonXmlConverter(context);
		converter.setListener(c -> ids.add(c.getCurrentItem().getAttribute("id") + "/" + c.getCurrentItem().getAttribute("name")));
		converter.parseWithPath("{\"total\": 2, \"items\": [{\"id\": 1, \"name\": \"x\"}, {\"id\": 2, \"name\": \"y\"}]}", "items");
		assertEquals(List.of("1/x", "2/y"), ids);
	}

	@Test
	void malformedJsonFails() throws Exception {
		JsonXmlConverter converter = new JsonXmlConverter(new RequestContext());
		assertThrows(FunctionException.class, () -> converter.parseJson("{\"a\": [1, 2}"));
		assertThrows(FunctionException.class, () -> new JsonXmlConverter(new RequestContext()).parseJson("{\"a\": tru}"));
	}
}
