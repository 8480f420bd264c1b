package QualaRex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Inline tables: TableManager reads JSON (JsonXmlConverter with its JsonParser) and XML (MessageWriter) input as rows. */
class InlineTableTest {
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
	void inlineXmlTableGivesARowPerRowElement() throws Exception {
		ColumnMetadata[] rows = new TableManager(new RequestContext()).selectFrom(
			"<Rows><Row><id>1</id><name>x</name></Row><Row><id>2</id></Row></Rows>", "sql", "Rows", true, false);
		assertEquals(2, rows.length);
		assertEquals("x", rows[0].getValue("name"));
		assertEquals("2", rows[1].getValue("id"));
		assertNull(rows[1].getValue("name"));
	}

	@Test
	void aReusedTableManagerGivesOnlyTheRowsOfTheNextInput() throws Exception {
		TableManager tables = new TableManager(new RequestContext());
		tables.selectFrom("<Rows><Row><id>1</id></Row><Row><id>2</id></Row></Rows>", "sql", "Rows", true, false);
		ColumnMetadata[] rows = tables.selectFrom("<Rows><Row><id>3</id></Row></Rows>", "sql", "Rows", true, false);
		assertEquals(1, rows.length);
		assertEquals("3", rows[0].getValue("id"));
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
	void mappedSubtreeIsCapturedAsOneXmlValue() throws Exception {
		List<String> geo = new ArrayList<String>();
		JsonXmlConverter converter = new JsonXmlConverter(new RequestContext());
		java.util.Hashtable<String, String> map = new java.util.Hashtable<String, String>();
		map.put("items/geo", "geo");
		converter.setValueMap(map);
		converter.setFormat("xml");
		converter.setListener(c -> geo.add(c.getCurrentItem().getAttribute("geo")));
		converter.parseWithPath("{\"items\": [{\"geo\": {\"x\": 1, \"y\": [2, 3]}}]}", "items");
		assertEquals(List.of("<geo><x>1</x><y>2</y><y>3</y></geo>"), geo);
	}

	@Test
	void aReusedReaderGivesOnlyTheRowsOfTheNextDocument() throws Exception {
		List<String> rows = new ArrayList<String>();
		MessageWriter xml = new MessageWriter(new RequestContext());
		xml.setListener(c -> rows.add(c.getCurrentItem().getAttribute("id") + "/" + c.getCurrentItem().getAttribute("name")));
		xml.parseAt("<Rows><Row><id>1</id><name>x</name></Row></Rows>", "/Rows/Row");
		xml.parseAt("<Rows><Row><id>2</id></Row></Rows>", "/Rows/Row");
		assertEquals(List.of("1/x", "2/null"), rows);
		rows.clear();
		JsonXmlConverter json = new JsonXmlConverter(new RequestContext());
		json.setListener(c -> rows.add(c.getCurrentItem().getAttribute("id") + "/" + c.getCurrentItem().getAttribute("name")));
		json.parseWithPath("{\"items\": [{\"id\": 1, \"name\": \"x\"}]}", "items");
		json.parseWithPath("{\"items\": [{\"id\": 2}]}", "items");
		assertEquals(List.of("1/x", "2/null"), rows);
	}

	@Test
	void aRepeatingSetInARowLeavesTheIndexOfLaterSiblings() throws Exception {
		List<String> rows = new ArrayList<String>();
		MessageWriter xml = new MessageWriter(new RequestContext());
		java.util.Hashtable<String, String> repeat = new java.util.Hashtable<String, String>();
		repeat.put("/Rows/Row/tx", "tx");
		xml.setRepeatMap(repeat);
		java.util.Hashtable<String, String> names = new java.util.Hashtable<String, String>();
		names.put("/Rows/Row/b", "first");
		names.put("/Rows/Row/b[1]", "second");
		xml.setListener(c -> rows.add(c.getCurrentItem().getAttribute("first") + "/" + c.getCurrentItem().getAttribute("second")));
		xml.parseWithMappings("<Rows><Row><b>1</b><tx><v>5</v></tx><b>2</b></Row></Rows>", names, "/Rows/Row", false);
		assertEquals(List.of("1/2"), rows);
	}

	@Test
	void malformedJsonFails() throws Exception {
		JsonXmlConverter converter = new JsonXmlConverter(new RequestContext());
		assertThrows(FunctionException.class, () -> converter.parseJson("{\"a\": [1, 2}"));
		assertThrows(FunctionException.class, () -> new JsonXmlConverter(new RequestContext()).parseJson("{\"a\": tru}"));
	}
}
