package QualaRex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class FeedFormatsTest {

	private static String write(AtomFeed2 feed) {
		ByteArrayBuilder os = new ByteArrayBuilder();
		feed.writeTo(os);
		return new String(os.toByteArray(), StandardCharsets.UTF_8);
	}

	/** What the responder writes in the given format for an error reported before any row. */
	private static String writeError(String format, FunctionException error) throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		RequestContext context = new RequestContext(null, null, os, null);
		context.options.format = format;
		FeedResponder responder = new FeedResponder(null);
		responder.handleError(context, error);
		responder.handleRequest(context);
		return new String(os.toByteArray(), StandardCharsets.UTF_8);
	}

	@Test
	void soapFaultCarriesTheMessageWithoutTheStackTrace() throws Exception {
		String xml = writeError("soap", new FunctionException("E1", "Account not found"));
		assertTrue(xml.contains("<faultstring>Account not found</faultstring>"), xml);
		assertFalse(xml.contains("FeedFormatsTest"), xml);
	}

	@Test
	void odataJsonErrorIsTheWholeResponse() throws Exception {
		String json = writeError("odata_json", new FunctionException("E1", "Account not found"));
		assertTrue(json.startsWith("{\r\n\"error\": {"), json);
		assertTrue(json.contains("\"value\": \"Account not found\""), json);
		assertFalse(json.contains("\"results\""), json);
	}

	@Test
	void atomResponseIsWellFormedWithItsEntriesInsideTheFeed() throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		RequestContext context = new RequestContext(null, null, os, null);
		context.options.format = "atom";
		FeedResponder responder = new FeedResponder(null);
		responder.process(context, new AttributeItem());
		responder.process(context, new AttributeItem());
		responder.handleRequest(context);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(os.toByteArray()));
		assertEquals("feed", doc.getDocumentElement().getLocalName());
		assertEquals(2, doc.getDocumentElement().getElementsByTagName("entry").getLength());
	}

	@Test
	void consoleReportRowCarriesTheItemsValues() throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		RequestContext context = new RequestContext(null, null, os, null);
		context.options.format = "console";
		FeedResponder responder = new FeedResponder(null);
		AttributeItem item = new AttributeItem();
		item.setAttribute("accountid", "1000123");
		responder.process(context, item);
		responder.handleRequest(context);
		String report = new String(os.toByteArray(), StandardCharsets.UTF_8);
		assertTrue(report.contains("accountid") && report.contains("1000123"), report);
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
	void markupCharactersInValuesAreEscaped() {
		AtomFeed2 feed = new AtomFeed2();
		feed.setAuthorName("Smith & Sons");
		feed.setLinkHref("http://localhost/feed?from=1&to=2");
		String xml = write(feed);
		assertTrue(xml.contains("<name>Smith &amp; Sons</name>"), xml);
		assertTrue(xml.contains("href=\"http://localhost/feed?from=1&amp;to=2\""), xml);
	}

	@Test
	void emptyValueRemovesElementAndEmptyParents() {
		AtomFeed2 feed = new AtomFeed2();
		feed.setAuthorName("Bank");
		feed.setAuthorName("");
		assertEquals("", feed.getAuthorName());
		assertFalse(write(feed).contains("author"));
	}

	@Test
	void rssItemParsedAndRebuiltWhenChanged() throws Exception {
		RssItem item = new RssItem();
		String xml = "<item><title>Deposit</title><guid isPermaLink=\"false\">tx-1</guid>"
				+ "<enclosure url=\"http://localhost/a.ofx\" type=\"application/x-ofx\"/></item>";
		item.parseXml(xml);
		assertEquals("Deposit", item.getTitle());
		assertEquals("tx-1", item.getGuid());
		assertFalse(item.isPermaLink());
		assertEquals("http://localhost/a.ofx", item.getEnclosureUrl());
		assertEquals(xml, item.toXmlString());

		item.setTitle("Withdrawal");
		String rebuilt = item.toXmlString();
		assertTrue(rebuilt.contains("<title>Withdrawal</title>"), rebuilt);
		assertFalse(rebuilt.contains("Deposit"), rebuilt);
	}

	@Test
	void sharepointEntityIsNamedAfterTheTable() throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		RequestContext context = new RequestContext(null, null, os, null) {
			@Override
			public AttributeItem getTableStructure() {
				AttributeItem structure = new AttributeItem();
				structure.setValueRaw("odata:table", "Accounts");
				return structure;
			}
		};
		AttributeItem table = new AttributeItem();
		table.setValue("odata:table", "Accounts");
		table.setValue("odata:cprimaryKey", "id");
		table.setValue("odata:cname#", "id");
		table.setValue("odata:cdatatype#", "int");
		BdcSchemaWriter writer = new BdcSchemaWriter();
		writer.writeEnd(context);
		writer.process(context, table);
		String xml = new String(os.toByteArray(), StandardCharsets.UTF_8);
		assertTrue(xml.contains("<Entity Name=\"accounts\" DefaultDisplayName=\"accounts\""), xml);
	}

	@Test
	void sharepointReadAllFinderReturnsTheCollection() throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		RequestContext context = new RequestContext(null, null, os, null);
		AttributeItem table = new AttributeItem();
		table.setValue("odata:table", "Account");
		table.setValue("odata:cprimaryKey", "id");
		table.setValue("odata:cname#", "id");
		table.setValue("odata:cdatatype#", "int");
		new BdcSchemaWriter().process(context, table);
		String xml = new String(os.toByteArray(), StandardCharsets.UTF_8);
		assertTrue(xml.contains("ReturnParameterName=\"@accounts\" ReturnTypeDescriptorPath=\"accounts\""), xml);
	}

	@Test
	void sharepointIntColumnHasTheGenericNullableTypeName() throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		AttributeItem table = new AttributeItem();
		table.setValue("odata:table", "Account");
		table.setValue("odata:cprimaryKey", "id");
		table.setValue("odata:cname#", "id");
		table.setValue("odata:cdatatype#", "int");
		new BdcSchemaWriter().process(new RequestContext(null, null, os, null), table);
		String xml = new String(os.toByteArray(), StandardCharsets.UTF_8);
		assertTrue(xml.contains("TypeName=\"System.Nullable`1[System.Int32]\""), xml);
	}

	/** An accessor whose inputs are read from in and whose outputs are set on out. */
	private static SchemaAccessor accessor(AttributeItem in, AttributeItem out) {
		return (SchemaAccessor) Proxy.newProxyInstance(SchemaAccessor.class.getClassLoader(), new Class[] { SchemaAccessor.class },
				(proxy, m, a) -> switch (m.getName()) {
					case "getInputs" -> in;
					case "getCurrentItem" -> out;
					case "getInput" -> in.getValue((String) a[0]);
					case "setOutput" -> { out.setAttribute((String) a[0], (String) a[1]); yield null; }
					default -> m.isDefault() ? InvocationHandler.invokeDefault(proxy, m, a) : null;
				});
	}

	@Test
	void vcardMultiLineNoteStaysOnePropertyAndReadsBack() throws Exception {
		AttributeItem in = new AttributeItem();
		in.setAttribute("note", "line1\nline2 C:\\x");
		VCardSerializer writer = new VCardSerializer();
		writer.setAccessor(accessor(in, new AttributeItem()));
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		OutputStreamWriter w = new OutputStreamWriter(os, StandardCharsets.UTF_8);
		writer.write(w);
		w.flush();
		String card = new String(os.toByteArray(), StandardCharsets.UTF_8);
		assertTrue(card.contains("\r\nNOTE:line1\\nline2 C:\\\\x\r\n"), card);
		AttributeItem out = new AttributeItem();
		VCardSerializer reader = new VCardSerializer();
		reader.setAccessor(accessor(new AttributeItem(), out));
		reader.read(new InputStreamReader(new ByteArrayInputStream(os.toByteArray()), StandardCharsets.UTF_8));
		assertEquals("line1\nline2 C:\\x", out.getValue("note"));
	}
}
