/*
 * Compiles an rsb:throw element. The constructor reads its attributes into code, message and
 * details expressions and rejects any other attribute. handle evaluates those expressions against
 * a request context and throws the resulting SourceLocatedException, so it never returns normally.
 */
package QualaRex;

import java.util.Enumeration;

public class ThrowActionBuilder implements Deprecatable {
	private ElementNode element;
	private Expression codeAttribute;
	private Expression messageAttribute;
	private Expression detailsAttribute;

	public ThrowActionBuilder(ElementNode element) throws SourceLocatedException {
		this.element = element;
		Enumeration attributes = this.element.attributes.elements();
		for (int i = 0; attributes.hasMoreElements(); i++) {
			XmlAttributeNode tagId = (XmlAttributeNode) attributes.nextElement();
			String propertyPath = tagId.getName();
			String attrName = tagId.getValue();
			// Only "code" must match exactly. The other names match by prefix, so "message", "mes"
			// and "description" all set the message. A later matching attribute overwrites an
			// earlier one.
			if (propertyPath.equals("code"))
				codeAttribute = new Expression(attrName, this.element);
			else if (propertyPath.startsWith("desc") || propertyPath.startsWith("mes"))
				messageAttribute = new Expression(attrName, this.element);
			else if (propertyPath.startsWith("details"))
				detailsAttribute = new Expression(attrName, this.element);
			else
				throw new SourceLocatedException("rsb:throw", "Unknown attribute " + propertyPath + ".", this.element);
		}

		// code is mandatory. message and details default to empty-string expressions, so handle
		// can evaluate all three without null checks.
		if (codeAttribute == null)
			throw new SourceLocatedException("rsb:throw", "Attribute code must be specified.", this.element);
		if (messageAttribute == null)
			messageAttribute = new Expression("", this.element);
		if (detailsAttribute == null)
			detailsAttribute = new Expression("", this.element);
	}

	public void handle(RequestContext context) throws FunctionException {
		// The context is reset and given this element's offset before any expression is evaluated.
		// The thrown exception also carries the element.
		context.reset();
		context.setOffset(element.offset);
		SourceLocatedException parseException = new SourceLocatedException(codeAttribute.evaluate(context), messageAttribute
				.evaluate(context), element);
		parseException.setDetail(detailsAttribute.evaluate(context));
		throw parseException;
	}
}
