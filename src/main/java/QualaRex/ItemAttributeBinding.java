/*
 * Built from an element's item, attr and ns attributes, this handler clears an attribute, removes
 * an item or drops a namespace declaration from an item in the request context. The constructor
 * compiles each attribute into an Expression, and handle evaluates those expressions against the
 * context on every call.
 */
package QualaRex;

import java.util.Enumeration;

public class ItemAttributeBinding implements ResponseHandler3 {

  /**
   * Attribute names match case-insensitively; any other name throws SourceLocatedException
   * pointing at the element.
   */
  public ItemAttributeBinding (ElementNode config)
      throws SourceLocatedException {
    this.config = config;
    int tmpCount = 0;
    XmlAttributeNode attrNode;
    Enumeration enumer = this.config.attributes.elements();
    while (enumer.hasMoreElements()) {
      attrNode = ( (XmlAttributeNode) enumer.nextElement());
      String attrName = attrNode.getName();
      String attrValue = attrNode.getValue();
      if (attrName.equalsIgnoreCase("item")) {
        itemBinding = new Expression(attrValue, this.config);
      }
      else if (attrName.equalsIgnoreCase("attr")) {
        attrBinding = new Expression(attrValue, this.config);
      }
      else if (attrName.equalsIgnoreCase("ns")) {
        nsBinding = new Expression(attrValue, this.config);
      }
      else {
        throw new SourceLocatedException("rsb:unset",
                                         "Unknown attribute \"" + attrName + "\".",
                                         this.config);
      }
      tmpCount++;
    }
  }

  /**
   * Without an item expression, the context's default item is the target. If attr is set, that
   * attribute of the target is reset; otherwise an item expression removes the whole named item,
   * and names starting with "_" are refused.
   */
  public void handle (RequestContext context) throws FunctionException {
    context.clearState();
    context.setOffset (config.offset);
    // Resolve the target item
    if (itemBinding != null) {
      target = context.getItem (itemBinding.evaluate (context));
    }
    else {
      target = context.getDefaultItem();
    }
    // "item.attr" selects both item and attribute
    if (attrBinding != null) {
      attrName = attrBinding.evaluate (context);
      int dot = -1;
      // Only the first dot splits the name: "order.total" targets item "order" and attribute
      // "total", and "a.b.c" targets item "a" and attribute "b.c".
      if ( (dot = attrName.indexOf ('.')) != -1) {
        target = context.getItem (attrName.substring (0, dot));
        attrName = attrName.substring (dot + 1);
      }
    }
    // Remove the namespace declaration
    if (nsBinding != null) {
      NamespaceDeclaration namespace = new NamespaceDeclaration (
          nsBinding.evaluate (context));
      if (namespace == null) {
        throw new SourceLocatedException ("rsb:unset",
                                          "Invalid namespace declaration: " +
                                          nsBinding.evaluate (context),
                                          config);
      }
      // The namespace is removed by its prefix and URI before any attribute reset or item removal
      // below.
      if (target != null) {
        target.removeExtraAttribute (namespace.prefix, namespace.uri);
      }
    }
    if (target != null) {
      if (attrName != null) {
        target.resetAttribute (attrName);
      }
      else if (itemBinding != null) {
        if (itemBinding.evaluate (context).startsWith ("_")) {
          throw new SourceLocatedException ("rsb:unset",
                                            "You cannot delete an item whose name start with _ :" +
                                            itemBinding.evaluate (context),
                                            config);
        }
        context.removeItem (itemBinding.evaluate (context));
      }
    }
  }

  private Expression nsBinding;

  private Expression itemBinding;
  private Expression attrBinding;

  private ElementNode config;
  /**
   * target is rewritten on every handle call; attrName is only ever set when attr is configured.
   */
  AttributeItem target = null;
  String attrName;

}
