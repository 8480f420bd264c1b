/*
 * Implements the set tag, which writes an attribute value, adds a namespace to an item, or copies
 * one item's attributes into another. The constructor collects the tag's attributes into
 * Expression fields, and init checks that the combination is valid. handle then calls applyTo,
 * which resolves the target item and runs up to three steps in a fixed order: set the attribute,
 * add the namespace, copy attributes. The value written comes from the value expression, or else
 * from rendering the element's children into a buffer.
 */
package QualaRex;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 *	SetElement is used to specify an attribute value or a namespace of an item, or to copy an item.
 *<br>This function also supports using the item parameter to modify attribute values for the specified item.
 *<p>The following example sets the 'dist' attr to 10.4
 *<p><b>&lt;set attr='dist'&gt;10.4&lt/set&gt;</b>
 *
 *<p>The following example adds an 'xlink' namespace to the atom item and sets an attribute in it:
 *<b>&lt;set item='feed' ns='http://www.w3.org/1999/xlink'/&gt;</b><br>
 *<b>&lt;set item='feed' attr='xlink:href'&gt;&lt;lookup column='Link' /&gt;&lt;/set&gt;</b><br>
 *<p>The following example copies all attributes of the atom item called 'feed' to the html item.
 *<b>&lt;set item='html' copyfrom='feed' /&gt;</b><br>
 */
public class SetElement2 implements ResponseHandler3 {
  /**
   * Each field stays null when its tag attribute is absent, and applyTo tests for null to decide
   * which steps run.
   */
  private Expression itemName, attrName, copyFromName, namespaceName;
  protected Expression valueExpr;
  /**
   * Null when the string constructor is used, so the Expressions and errors get a null node and
   * resolveValue cannot fall back to inner text.
   */
  protected ElementNode element;
  public SetElement2(ElementNode node) throws SourceLocatedException {
    this.element = node;

    String item = null;
    String attr = null;
    String value = null;
    String ns = null;
    String copyfrom = null;
    int count = 0;

    // Only the five names item, attr, value, ns and copyfrom are accepted, and any other name
    // throws, so a misspelled attribute fails while the tag is parsed rather than being silently
    // ignored.
    for (Enumeration e = element.attributes.elements(); e.hasMoreElements();) {
      XmlAttribute att = (XmlAttribute) e.nextElement();
      String name = att.getName();
      String attributeValue = att.getValue();
      if (name.equals("item"))
        item = attributeValue;
      else if (name.equals("attr"))
        attr = attributeValue;
      else if (name.equals("value"))
        value = attributeValue;
      else if (name.equals("ns"))
        ns = attributeValue;
      else if (name.equals("copyfrom"))
        copyfrom = attributeValue;
      else
        throw new SourceLocatedException(elementName(),
                "Unknown attribute \"" + name + "\".", element);
      count++;
    }

    init(item, attr, value, ns, copyfrom);

  }

  /**
   * Builds the handler from plain strings without an element node, so element stays null.
   */
  public SetElement2(String item, String attr, String value, String ns, String copyfrom)
    throws SourceLocatedException {
    init(item, attr, value, ns, copyfrom);
  }

  private void init(String item, String attr, String value, String ns, String copyfrom)
          throws SourceLocatedException {
    if(item != null)
      itemName = new Expression(item, element);
    if(attr != null)
      attrName = new Expression(attr, element);
    if(value != null)
      valueExpr = new Expression(value, element);
    if(ns != null)
      namespaceName = new Expression(ns, element);
    if(copyfrom != null)
      copyFromName = new Expression(copyfrom, element);
    // Item alone is valid, for example with ns or copyfrom, but one of attr or item must be given;
    // copyfrom with attr is rejected because a copy always targets a whole item.
    if(attrName == null && itemName == null)
      throw new SourceLocatedException(elementName(), "The 'attr' or the 'item' parameter  must be specified.", element);
    if(copyFromName != null && attrName != null)
      throw new SourceLocatedException(elementName(), "You cannot copy an item into an attribute.", element);
  }
  public void handle(RequestContext context) throws FunctionException {
    context.begin();
    context.setPosition(element.offset); // point to start of <set ...> tag.
    applyTo(this, context);
  }

  protected String elementName() { return "rsb:set"; }
  public static void applyTo(SetElement2 set, RequestContext context)
    throws FunctionException {

    // Without an item expression, every step applies to the context's current item.
    AttributeItem item = null;
    if(set.itemName != null)
      item = context.getItem(set.itemName.evaluate(context));
    else
      item = context.getCurrentItem();


    // Set attr.
    String attr = null;
    if (set.attrName != null)
      attr = set.attrName.evaluate(context);

    if (attr != null) {
      // The value is resolved before the conflict check below, so child handlers have already run
      // even when that check throws.
      String value = set.resolveValue(context);
      // Only the first dot splits: attr 'feed.title' gives dot 4, item 'feed' and attribute
      // 'title', while 'a.b.c' sets 'b.c' on item 'a'.
      int dot = attr.indexOf('.');
      if (set.itemName != null && dot != -1)
      {
        String itemName = set.itemName.evaluate(context);
        throw new SourceLocatedException(set.elementName(), "You can either specify an item name using the item parameter or as part of the attr not both." +
                " Item parameter specified is " + itemName + " and attr parameter specified is " + attr + ".", set.element);
      }
      if (dot != -1) {
        // The attr names its item before the dot.
        AttributeItem child = context.getItem(attr.substring(0, dot));
        child.setAttribute(attr.substring(dot + 1), value);
      } else {
        item.setAttribute(attr, value);
      }
    }

    if (set.namespaceName != null) {
      NamespaceDeclaration decl = new NamespaceDeclaration(set.namespaceName.evaluate(context));

      if (decl == null)
        throw new SourceLocatedException(set.elementName(), "Invalid namespace: " +
          set.namespaceName.evaluate(context), set.element);

      item.addNamespace(decl.prefix, decl.uri);
    }

    if (set.copyFromName != null)
    {
        // findItem may return null for a missing name, which is turned into a located error naming
        // the item.
        AttributeItem itemToCopy = context.findItem(set.copyFromName.evaluate(context));
        if ( itemToCopy == null )
          throw new SourceLocatedException(set.elementName(), "The item " + set.copyFromName.evaluate(context) + " does not exist.", set.element);
        item.copyAttributesFrom(itemToCopy, true);
    }
  }

  /**
   * Picks the value in three ways: inner text when there is an element but no value expression,
   * the evaluated expression when one exists, or an empty string otherwise.
   */
  protected String resolveValue(RequestContext context) throws FunctionException {
    final String valueStr;
    if (valueExpr == null && element != null) { // use inner text
      OutputStream oldOutput = null;
      try {
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        oldOutput = context.getOutputStream();
        // Output is redirected so that whatever the child handlers write is captured as the value
        // instead of going to the response.
        context.setOutputStream(buffer);

        for (Enumeration subs = element.getChildren().elements(); subs.hasMoreElements();) {
          final ElementNode child = (ElementNode)subs.nextElement();
          // Children without a handler in userData contribute nothing to the value.
          final ResponseHandler3 handler = (ResponseHandler3)child.userData;
          if (handler != null)
            handler.handle(context);
        }

        valueStr = StringCodec2.decode(buffer.toByteArray());
      } finally {
        // Restoring the stream in finally means a failing child cannot leave the context writing
        // into the discarded buffer.
        context.setOutputStream(oldOutput);
      }

    } else if (valueExpr != null)
      valueStr = valueExpr.evaluate(context);
    else
      valueStr = "";
    return valueStr;
  }
}
