/*
 * Builds a notequals conditional tag from an element's attributes by turning attr, value and item
 * into Expression objects and keeping action as raw text. Unknown attribute names are rejected as
 * they are met, and attr and value are required once all attributes are read.
 */
package QualaRex;

import java.util.Enumeration;

class NotEqualsTag extends IfTag {
	public NotEqualsTag(ElementNode node) throws SourceLocatedException {
		element = node;
		elseBranch = null;
		int i = 0;
		Enumeration els = element.attributes.elements();
		while (els.hasMoreElements()) {
			XmlAttributeNode att = (XmlAttributeNode)els.nextElement();
			String name = att.getName();
			String val = att.getValue();
			// Attribute names are matched without regard to case, so ATTR and Attr both set attr.
			if (name.equalsIgnoreCase("attr"))
				attr = new Expression(val, element);
			else if (name.equalsIgnoreCase("value"))
				value = new Expression(val, element);
			else if (name.equalsIgnoreCase("item"))
				item = new Expression(val, element);
			else if (name.equalsIgnoreCase("action"))
				action = val;
			else throw new SourceLocatedException("rsb:notequals", "Unknown attribute " + name + ".", element);
			i++;
		}
		tagName = "notequals";
		// Only attr and value are required; item and action stay null when absent.
		if (attr == null || value == null)
			throw new SourceLocatedException("rsb:notequals", "Attribute 'attr' and 'value' must be specified for rsb:notequal.", element);
	}
}
