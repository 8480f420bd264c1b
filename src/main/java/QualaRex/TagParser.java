/*
 * Turns one XML element with an "rsb:" prefix into the handler object for its keyword, chosen by
 * the element's local name compared without regard to case. The new handler is stored on the
 * node's userData, and a parent whose userData is a Handler3 is told about the child. A node that
 * already has userData yields null, and an unknown keyword or prefix raises SourceLocatedException
 * tied to the node.
 */
package QualaRex;

import java.util.Enumeration;

public class TagParser
{
  public static ResponseHandler3 parseTag(ElementNode node)
    throws SourceLocatedException
  {
    ResponseHandler3 handler = null;

    String name = node.getRawName();

    // A node parsed before keeps its handler in userData, so a repeat call returns null instead of
    // a second handler; callers must treat null as already handled.
    if (node.userData != null) {
      return null;
    }
    // The prefix check runs before any name match, so a non-rsb element fails with the prefix in
    // the message.
    if (node.getPrefix().startsWith("rsb:")) {
      // Several keywords share a handler: select/switch, equal/equals, exist/exists/notnull,
      // notexist/notexists/null, notequal/notequals and validate/assert.
      if (name.equalsIgnoreCase("info"))
        handler = new InfoElement(node);
      else if (name.equalsIgnoreCase("set"))
        handler = new SetElement2(node);
      else if (name.equalsIgnoreCase("setc"))
        handler = new SetcElement(node);
      else if (name.equalsIgnoreCase("setm"))
        handler = new SetElement(node);
      else if (name.equalsIgnoreCase("call"))
        handler = new RsbCallProcessor(node);
      else if (name.equalsIgnoreCase("check"))
        handler = new CheckElement(node);
      else if (name.equalsIgnoreCase("enum"))
        handler = new EnumNode(node);
      else if (name.equalsIgnoreCase("first"))
        handler = new RsbFirstNode(node);
      else if (name.equalsIgnoreCase("last"))
        handler = new LastElement(node);
      else if (name.equalsIgnoreCase("unset"))
        handler = new ItemAttributeBinding(node);
      else if (name.equalsIgnoreCase("restrict"))
        handler = new AuthorizationRestriction(node);
      else if (name.equalsIgnoreCase("include"))
        handler = new IncludeTag(node);
      else if (name.equalsIgnoreCase("map"))
        handler = new MapElement(node);
      else if (name.equalsIgnoreCase("cache"))
        handler = new CacheDirective2(node);
      else if ((name.equalsIgnoreCase("select")) || (name.equalsIgnoreCase("switch")))
        handler = new SelectElement(node);
      else if (name.equalsIgnoreCase("case"))
        handler = new CaseElement(node);
      else if (name.equalsIgnoreCase("render"))
        handler = new RenderElement(node);
      else if (name.equalsIgnoreCase("else"))
        handler = new ElseTag(node);
      else if ((name.equalsIgnoreCase("equal")) || (name.equalsIgnoreCase("equals")))
        handler = new EqualsElement(node);
      else if ((name.equalsIgnoreCase("exist")) || (name.equalsIgnoreCase("exists")) || (name.equalsIgnoreCase("notnull")))
        handler = new NotNullRule(node);
      else if ((name.equalsIgnoreCase("notexist")) || (name.equalsIgnoreCase("notexists")) || (name.equalsIgnoreCase("null")))
        handler = new NotExistsElement(node);
      else if ((name.equalsIgnoreCase("notequal")) || (name.equalsIgnoreCase("notequals")))
        handler = new NotEqualsTag(node);
      else if (name.equalsIgnoreCase("if"))
        handler = new IfTag(node);
      else if (name.equalsIgnoreCase("throw"))
        handler = new ThrowActionBuilder(node);
      else if (name.equalsIgnoreCase("finally"))
        handler = new FinallyElement(node);
      else if (name.equalsIgnoreCase("pipe"))
        handler = new DeprecatedPipeFunction(node);
      else if (name.equalsIgnoreCase("try"))
        handler = new TryElement(node);
      else if (name.equalsIgnoreCase("print"))
        handler = new PrintTag(node);
      else if (name.equalsIgnoreCase("catch"))
        handler = new CatchBlock(node);
      else if (name.equalsIgnoreCase("break"))
        handler = new BreakElement(node);
      else if (name.equalsIgnoreCase("push")) {
        // A push element is split by its attributes: one whose lower-cased name starts with "op",
        // such as "op" or "OpName", makes it a cached RsbCallProcessor, otherwise it becomes an
        // RssFeedItem.
        boolean hasOpAttribute = false;

        // A push with an "op..." attribute is handled as a call
        Enumeration attributes = node.attributes.elements();
        while (attributes.hasMoreElements()) {
          // Attributes not starting with "op" are skipped; the first match ends the scan.
          if (!((XmlAttribute)attributes.nextElement()).getName().toLowerCase().startsWith("op")) continue;
          hasOpAttribute = true;
          break;
        }

        if (hasOpAttribute) {
          RsbCallProcessor call = new RsbCallProcessor(node);
          call.setCacheEnabled(true);
          handler = call;
        }
        else {
          handler = new RssFeedItem(node);
        }
      } else if (name.equalsIgnoreCase("match"))
        handler = new ForTag(node);
      else if (name.equalsIgnoreCase("continue"))
        handler = new ContinueElement(node);
      else if (name.equalsIgnoreCase("default"))
        handler = new DefaultCaseWriter(node);
      else if (name.equalsIgnoreCase("script"))
        handler = new ResourceEntry(node);
      else if (name.equalsIgnoreCase("connector"))
        handler = new RsbConnectorElement(node);
      else if (name.equalsIgnoreCase("import"))
        handler = new ImportDirective(node);
      else if ((name.equalsIgnoreCase("validate")) || (name.equalsIgnoreCase("assert")))
        handler = new ValidateTag(node);
      else {
        // The throw leaves userData unset, so the node is not marked as parsed.
        throw new SourceLocatedException("rsb:parse", "Could not recognize the keyword '" + name + "'. Please verify the keyword name.", node);
      }

      // userData is set before the parent is notified, so the parent's handle sees the child's
      // handler already attached.
      node.userData = handler;
      // Only a parent already parsed into a Handler3 receives the child; other parents are not
      // notified.
      if ((node.getParent() != null) && ((node.getParent().userData instanceof Handler3)))
        ((Handler3)node.getParent().userData).handle(node);

    }
    else
    {
      throw new SourceLocatedException("rsb:parse", "Could not recognize the keyword '" + node.getPrefix() + "'. Please verify the keyword name.", node);
    }

    return handler;
  }
}
