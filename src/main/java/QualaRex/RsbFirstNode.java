/*
 * Response handler for an element whose parent's handler must be an RsbCallProcessor or an
 * EnumNode, and which must carry no attributes. The constructor checks both rules and throws
 * SourceLocatedException if either fails. When run, handle resets the context, moves it to this
 * element's offset and invokes each child's handler in order.
 */
package QualaRex;

import java.util.Enumeration;

public class RsbFirstNode implements ResponseHandler3 {
    private ElementNode node;

    public RsbFirstNode(ElementNode node) throws SourceLocatedException {
        this.node = node;
        // The parent tag is parsed before its userData is type-checked.
        TagParser.parseTag(this.node.getParent());

        if (!((this.node.getParent().userData instanceof RsbCallProcessor) ||
                (this.node.getParent().userData instanceof EnumNode))) {
            throw new SourceLocatedException("rsb:first", "rsb:first can only be within rsb:call or rsb:enum.", this.node);
        }

        if (node.attributes != null && node.attributes.size() != 0) {
            throw new SourceLocatedException("rsb:first", "rsb:first should not have any attributes.", this.node);
        }
    }

    public void handle(RequestContext data) throws FunctionException {
        data.reset();
        data.setOffset(node.offset);

        Enumeration<ElementNode> e = node.getChildren().elements();
        while (e.hasMoreElements()) {
            ElementNode n = e.nextElement();
            ResponseHandler3 h = (ResponseHandler3) n.userData;
            // Children that have no handler attached are skipped.
            if (h != null) {
                h.handle(data);
            }
        }
    }
}
