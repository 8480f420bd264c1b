/*
 * Handles an rsb:else element in a template. The constructor checks where the element is placed
 * and that it has no attributes. handle later opens a block and runs the handlers of the element's
 * children in document order.
 */
package QualaRex;

import java.util.Enumeration;

public class ElseTag implements ResponseHandler3
{
    private ElementNode node;

    public ElseTag(ElementNode p_node) throws SourceLocatedException
    {
        node = p_node;

        // The parent is parsed first so that its userData holds its handler, which the type check
        // below depends on.
        TemplateUtil.parseTag(node.getParent());

        if (!(node.getParent().userData instanceof IfTag) && 
            !(node.getParent().userData instanceof ForTag) &&
            !(node.getParent().userData instanceof RsbCallProcessor) &&
            !(node.getParent().userData instanceof AuthorizationRestriction)) 
        {
            throw new SourceLocatedException("rsb:else", "rsb:else can not be used here.", node);
        }
        if (p_node.attributes != null && p_node.attributes.size() != 0)
        {
            throw new SourceLocatedException("rsb:else", "rsb:else should not have any attributes.", node);
        }
    }

    public void handle(RequestContext context) throws FunctionException 
    {
        context.beginBlock();
        context.setPosition(node.offset);
        for (Enumeration i = node.getChildren().elements(); i.hasMoreElements();)
        {
            ElementNode n = (ElementNode)i.nextElement();

            ResponseHandler3 h = (ResponseHandler3)n.userData;

            // Children without a handler are skipped.
            if (h != null)
            {
                h.handle(context);
            }
        }
    }
}
