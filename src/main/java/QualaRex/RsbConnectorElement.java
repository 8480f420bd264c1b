package QualaRex;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Represents an rsb:connector element.
 */
public class RsbConnectorElement extends ResourceEntry
	implements Handler3, ResponseHandler3 {

	/**
	 * Familiar attributes: "title", "description", "version", "company",
	 * "trademark", "copyright", "keywords", "url"
	 */
	public Hashtable attributes;

	private ElementNode connector;

	/**
	 * Create an rsb:connector element. The connector node must be the root
	 * CXMLElement, otherwise SourceLocatedException is thrown.
	 */
	public RsbConnectorElement(ElementNode connector)
		throws SourceLocatedException {

		attributes = new Hashtable();
		
		this.connector = connector;

		// Validate located nodes.
		if (this.connector.getParent() != null) {
			// Root check comes before reading attributes, so a nested connector fails without
			// partial state.
			throw new SourceLocatedException("rsb:connector",
				"rsb:connector should be the root CXMLElement.", this.connector);
		}

		// Store attributes for later use.
		for (Enumeration e = this.connector.attributes.elements(); e.hasMoreElements(); ) {

			XmlAttribute xa = (XmlAttribute) e.nextElement();

			String name = xa.getName();
			String value = xa.getValue();

			if (name.equalsIgnoreCase("version")) {
				attributes.put("version", value);
			}
			else if (name.startsWith("lang")) {
				// Any attribute starting with "lang" sets the language inherited by child scripts.
				language = value;
			}
			else if (name.equals("company")) {
				attributes.put("company", value);
			}
			else if (name.startsWith("copy")) {
				attributes.put("copyright", value);
			}
			else if (name.startsWith("trade")) {
				attributes.put("trademark", value);
			}
			else if (name.equals("title")) {
				attributes.put("title", value);
			}
			else if (name.startsWith("key")) {
				attributes.put("keywords", value);
			}
			else if (name.startsWith("desc")) {
				attributes.put("description", value);
			}
			else if (name.equals("url")) {
				attributes.put("url", value);
			}
			else {
				// Unlisted attribute names are rejected, so adding a new one needs a branch here.
				throw new SourceLocatedException("rsb:connector",
					"Unknown attribute \"" + name + "\".", this.connector);
			}
		}
	}

	/**
	 * Connectors cannot be executed directly.
	 */
	@Override
	public void handle(RequestContext context) throws FunctionException {
          throw new FunctionException("rsb:script_connector", "Nimbex connectors cannot be executed by themselves, execute the operation inside.");
	}

	/**
	 * Adds a child script tag to this element and passes this element's
	 * language, if set, on to it.
	 */
	@Override
	public void handle(ElementNode child) throws SourceLocatedException {
		// Child nodes without a ResourceEntry are ignored silently.
		if (child.userData instanceof ResourceEntry) {
			ResourceEntry script = (ResourceEntry)child.userData;
			this.children.addElement(script);

			// Overrides any language the child set itself whenever the connector has one.
			if (language != null)
				script.language = language;
		}
	}
}
