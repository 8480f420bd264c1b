package QualaRex;

/**
 * Told of the elements and values a JSON or XML parser reads (JsonXmlConverter listens so).
 */
public interface CacheEventListener {
	void onStartElement(String elementName);

	void onEndElement(String elementName);

	void onValue(String value);
}
