package QualaRex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;
import org.junit.jupiter.api.Test;

class HtmlParserTest
{
	@Test
	void buildsTreeAndNavigatesPaths() throws Exception
	{
		HtmlParser p = new HtmlParser(null, new Object());
		p.setXml("<?xml version=\"1.0\"?><RSAKeyValue><Modulus>AbC=</Modulus><x a=\"1 &amp; 2\"/><x a='b'>t &lt; u<![CDATA[<z>]]></x></RSAKeyValue>");
		assertEquals("RSAKeyValue", p.root.getName());
		assertEquals("AbC=", p.root.findChild("Modulus").getText());
		p.setPath("/RSAKeyValue/x[2]");
		assertEquals("b", p.getAttribute("a"));
		assertEquals("t < u<z>", p.getValue());
		assertEquals("t &lt; u<![CDATA[<z>]]>", p.getText(p.current.position, p.current.flags));
		String path = p.getPath();
		assertFalse(p.tryNavigate("/RSAKeyValue/missing"));
		assertTrue(p.tryNavigate("/RSAKeyValue/x[@a='1 & 2']"));
		p.setPath(path);
		assertEquals("b", p.getAttribute("a"));
		assertThrows(EncodingException.class, () -> p.setPath("/Other"));
	}

	@Test
	void prefixedPathStepFindsTheChildInThatNamespace() throws Exception
	{
		HtmlParser p = new HtmlParser(null, new Object());
		p.setXml("<D:multistatus xmlns:D=\"DAV:\"><D:href>/a</D:href></D:multistatus>");
		assertTrue(p.tryNavigate("/D:multistatus/D:href"));
		assertEquals("/a", p.getValue());
	}

	@Test
	void rejectsMismatchedEndTag()
	{
		HtmlParser p = new HtmlParser(null, new Object());
		EncodingException e = assertThrows(EncodingException.class, () -> p.setXml("<a><b></a>"));
		assertTrue(e.getMessage().contains("\"a\""));
	}

	@Test
	void reportsNamespacedEventsAcrossSplitInput() throws Exception
	{
		Vector events = new Vector();
		HtmlParser p = new HtmlParser(null, null)
		{
			public void startElement(String uri, String local, String qName, boolean empty) { events.add("start " + uri + local); }
			public void endElement(String uri, String local, String qName, boolean empty) { events.add("end " + uri + local); }
			public void characters(String data) { events.add("text " + data); }
			public void startPrefixMapping(String prefix, String uri) { events.add("ns " + prefix + "=" + uri); }
		};
		p.setNamespaceAware(true);
		String xml = "<D:multistatus xmlns:D=\"DAV:\"><D:href>/a&#x41;b</D:href></D:multistatus>";
		p.parse(xml.toCharArray(), 0, 43);
		p.parse(xml.substring(43), true);
		assertEquals("[ns D=DAV:, start DAV:multistatus, start DAV:href, text /aAb, end DAV:href, end DAV:multistatus]", events.toString());
	}

	@Test
	void textWithABareAmpersandStaysWithItsElement() throws Exception
	{
		HtmlParser p = new HtmlParser(null, null);
		p.setHtmlMode(true);
		p.parse("<html><body><p>Tom & Jerry</p><p>x</p></body></html>", true);
		assertEquals("Tom & Jerry", p.getField("/html/body/p"));
	}

	@Test
	void htmlModeToleratesUnclosedAndVoidElements() throws Exception
	{
		HtmlParser p = new HtmlParser(null, null);
		p.setHtmlMode(true);
		p.parse("<html><body><p>One<br>two</div></body></html>", true);
		assertEquals("Onetwo", p.getField("/html/body/p"));
		assertEquals("br", ((TreeNode) p.getNodes().get(3)).getName());
	}

	@Test
	void nodeInsertedAtIndexZeroComesFirst() throws Exception
	{
		HtmlParser p = new HtmlParser(null, new Object());
		p.setXml("<r><a/></r>");
		p.root.insertChildAt(new TreeNode(null, "", "b", "", "", new Vector(), new Vector(), 0, 0), 0);
		assertEquals("b", p.root.childAt(0).getName());
	}

	@Test
	void removeByPathWithNoMatchLeavesTheChildren() throws Exception
	{
		HtmlParser p = new HtmlParser(null, new Object());
		p.setXml("<r><a/></r>");
		p.root.removeByPath("b");
		assertEquals("a", p.root.childAt(0).getName());
	}
}
