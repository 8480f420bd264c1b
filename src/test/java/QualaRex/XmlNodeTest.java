package QualaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * XmlNode: the document navigator the request validation of the HTTP test connections walks, the
 * reader XmlValueCollector listens to, and the in-memory element an RSS channel is built on.
 */
class XmlNodeTest {

    @Test
    void navigatesChildrenAndAttributesByPosition() {
        XmlNode node = new XmlNode();
        node.config("ResolveXPathOnSet=false");
        node.setInput("<s:Envelope xmlns:s='urn:s'><s:Body a:id='7' xmlns:a='urn:a'><x>1</x><y>2</y></s:Body></s:Envelope>");
        node.setXPath("/[1]");
        assertEquals("s:Envelope", node.getName());
        assertEquals("s", node.getPrefix());
        assertEquals(1, node.getChildCount());
        node.setXPath(node.getPath() + "/[1]");
        assertEquals(2, node.getChildCount());
        assertEquals("a", node.getAttributePrefix(0));
        assertEquals("7", node.getAttributeValue(0));
        node.setXPath(node.getPath() + "/[2]");
        assertEquals("y", node.getName());
        assertEquals("2", node.getValue());
    }

    @Test
    void missingPathFailsOnlyWhenResolvedOnSet() {
        XmlNode node = new XmlNode();
        node.setText("<a><b/></a>");
        assertThrows(EncodingException.class, () -> node.setXPath("/a/c"));
        node.config("ResolveXPathOnSet=false");
        node.setXPath("/a/c");
        assertEquals("a", node.getName());
    }

    @Test
    void collectorGetsTextOfWatchedPathsThroughTheReader() {
        XmlValueCollector collector = new XmlValueCollector();
        collector.addWatchedPath("/A/B");
        assertEquals(true, collector.parse("<a><n:b xmlns:n='urn:n'>x &amp; y</n:b><c>no</c><b>z</b></a>"));
        assertEquals(2, collector.getValueCount("/a/b"));
        assertEquals("x & y", collector.getValue("/a/b"));
        assertEquals("z", collector.getValue("/a/b", 1));
        assertEquals(null, collector.getValue("/a/c"));
    }

    @Test
    void rssChannelKeepsElementsAttributesAndOptionalBlocks() {
        RssChannel channel = new RssChannel("Bank news", "Rates");
        assertEquals("Feedkit Version 8.0 RSS Component", channel.getGenerator());
        channel.setCategory("Finance");
        channel.setCategoryDomain("urn:cat");
        assertEquals("Finance", channel.getCategory());
        assertEquals("urn:cat", channel.getCategoryDomain());

        StringBuffer sb = new StringBuffer();
        channel.setImageTitle("Logo");
        channel.setImageUrl("http://127.0.0.1/logo.png");
        channel.writeImageXml(sb);
        assertEquals("", sb.toString());
        channel.setImageLink("http://127.0.0.1/");
        channel.setImageWidth("88");
        channel.writeImageXml(sb);
        assertEquals("<image>\r\n<title>Logo</title>\r\n<url>http://127.0.0.1/logo.png</url>\r\n"
                + "<link>http://127.0.0.1/</link>\r\n<width>88</width>\r\n</image>\r\n", sb.toString());

        RssChannel copy = (RssChannel) channel.clone();
        assertEquals("Feedkit Version 8.0 RSS Component", copy.getGenerator());
        assertEquals("Finance", copy.getCategory());
        assertEquals("Bank news", copy.getTitle());
        assertEquals(channel.size(), copy.size());
    }
}
