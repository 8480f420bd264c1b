/*
 * A name/value pair whose value can grow by appending space-separated pieces and whose name
 * compares without regard to case.
 */
package QualaRex;

public class NamedAttribute extends AbstractCryptoObject {
   private String attrName = "";
   private String attrValue = "";

   public NamedAttribute() {
      this("", "");
   }

   public NamedAttribute(String tagName, String content) {
      attrName = tagName;
      attrValue = content;
   }

   public String getName() {
      return attrName;
   }

   public String getValue() {
      return attrValue;
   }

   public void appendValue(String val) {
      // A space goes in only between pieces: appending "b" to "a" gives "a b", while appending it
      // to an empty value gives just "b".
      if (attrValue.length() > 0)
         attrValue += " ";
      attrValue += val;
   }

   public boolean isNamed(String name) {
      return name.equalsIgnoreCase(attrName);
   }
}
