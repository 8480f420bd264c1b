/*
 * A handler built from a set element: the constructor reads its item and ns attributes and keeps
 * its text as a block of set codes. handle resets the request context, points it at the element's
 * offset and replays the codes. Each non-empty CRLF-separated line must be name=value, and a value
 * may be double-quoted or wrapped in triple single quotes that can span lines. Each pair is
 * applied through SetElement2, and failures are rethrown as SourceLocatedException tied to this
 * element.
 */
package QualaRex;

import java.util.Enumeration;

public class SetElement implements ResponseHandler3 {
   private String itemName;
   private String namespace;
   private String code;
   private ElementNode element;

   public SetElement(ElementNode element) throws SourceLocatedException {
      this.element = element;
      String itemName = null;
      String thisCode = this.element.getText();
      String thisNs = null;
      int c = 0;
      // Only "item" and "ns" are accepted; any other attribute aborts construction with an error
      // that names it.
      for (Enumeration me = this.element.attributes.elements(); me.hasMoreElements(); ) {
         XmlAttributeNode attr = (XmlAttributeNode) me.nextElement();
         String name = attr.getName();
         String value = attr.getValue();
         if (name.equals("item"))
            itemName = value;
         else if (name.equals("ns"))
            thisNs = value;
         else
            throw new SourceLocatedException("rsb:setm", "Unknown attribute \"" + name + "\".", this.element);
         c++;
      }
      setAttributes(itemName, thisCode, thisNs);
   }

   private void setAttributes(String itemName, String thisCode, String thisNs) throws SourceLocatedException {
      this.itemName = itemName;
      this.code = thisCode;
      this.namespace = thisNs;
   }

   public void handle(RequestContext context) throws FunctionException {
      context.reset();
      context.setOffset(this.element.offset);
      executeSetCodes(this, context);
   }

   public static void executeSetCodes(SetElement se, RequestContext context) throws FunctionException {
      String line = "\r\n";
      // Lines are split on CRLF only. A text with bare LF stays one line, so "a=1\nb=2" becomes
      // one code named "a" with the value "1\nb=2".
      String[] lines = StringUtil.splitByString(se.code, line);
      // A null split result means there is nothing to apply.
      if (lines == null) {
         return;
      }
      for (int i = 0; i < lines.length; i++) {
         String curLine = lines[i];
         if (!StringUtil.isNullOrEmpty(curLine)) {
            int cp = curLine.indexOf('=');
            // A line with no "=" or with "=" first (an empty name) is rejected. For example, "=x"
            // fails, while "a=" gives an empty value.
            if (cp <= 0)
               throw new SourceLocatedException("rsb:setm", "Invalid set code: \"" + curLine + "\".", se.element);
            String code = curLine.substring(0, cp).trim();
            String value = curLine.substring(cp + 1).trim();
            // The opening quotes are dropped and following lines are appended with CRLF until the
            // value ends with ''', which is then removed. The lines "a='''one" and "two'''" give
            // "one\r\ntwo". Lines used up here advance i, so the outer loop skips them. If the
            // text runs out first, the value keeps everything gathered and is not stripped.
            if (value.startsWith("'''")) {
               // a triple-quoted value may span several lines
               value = value.substring(3);
               while (!value.endsWith("'''") && i < lines.length - 1) {
                  value = value + line + lines[++i];
               }
               if (value.endsWith("'''")) {
                  value = value.substring(0, value.length() - 3);
               }
            } else if (value.startsWith("\"")) {
               // A leading double quote is removed, and a trailing one only if present. Unlike the
               // triple form, this never spans lines.
               value = value.substring(1);
               if (value.endsWith("\""))
                  value = value.substring(0, value.length() - 1);
            }
            try {
               // A FunctionException from applying one pair is rethrown with the offending line
               // and this element's location, which stops the remaining lines.
               SetElement2.applyTo(new SetElement2(se.itemName, code, value, se.namespace, null), context);
            } catch (FunctionException ex) {
               throw new SourceLocatedException("rsb:setm", "Failed to execute set code: \"" + curLine + "\". Error: " + StringUtil.getErrorMessage(ex), se.element);
            }
         }
      }
   }
}
