/*
 * Handles an rsb:default element. Construction rejects any parent other than rsb:select. Handling
 * opens a block, writes the element's offset and then runs the handler stored in each child's
 * userData, in child order.
 */
package QualaRex;

import java.util.Enumeration;

class DefaultCaseWriter implements ResponseHandler3 {
	private ElementNode element;

	public DefaultCaseWriter(ElementNode element) throws SourceLocatedException {
		this.element = element;
		TagParser.parseTag(this.element.getParent());
		if (!this.element.getParent().getPrefix().equals("rsb:select")) {
			throw new SourceLocatedException("rsb:default", "rsb:default cannot be a child of "
					+ this.element.getParent().getPrefix() + ".", this.element);
		}
	}

	public void handle(RequestContext context) throws FunctionException {
		context.startBlock();
		context.writeOffset(element.offset);
		for (Enumeration i = element.getChildren().elements(); i.hasMoreElements();) {
			ElementNode child = (ElementNode)i.nextElement();
			ResponseHandler3 handler = (ResponseHandler3)child.userData;
			// Children without an attached handler are skipped.
			if (handler != null) {
				handler.handle(context);
			}
		}
	}
}
