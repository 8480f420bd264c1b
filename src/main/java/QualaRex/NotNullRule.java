/*
 * Configures an IfTag for the notnull tag from its element's attributes. attr and item each become
 * an Expression tied to the element, action is kept as raw text, and any other attribute name
 * stops construction with a SourceLocatedException.
 */
package QualaRex;

import java.util.Enumeration;

class NotNullRule extends IfTag {
   public NotNullRule(ElementNode element) throws SourceLocatedException {
      this.element = element;
      this.operand = null;
      int count = 0;

      String name;
      // Attribute names are matched ignoring case, and a repeated name overwrites the value set
      // earlier in the loop.
      for(Enumeration attributes = this.element.attributes.elements(); attributes.hasMoreElements(); ++count) {
         XmlAttribute  attrib = (XmlAttribute )attributes.nextElement();
         name = attrib.getName();
         String value = attrib.getValue();
         if(name.equalsIgnoreCase("attr")) {
            this.attrExpression = new Expression(value, this.element);
         } else if(name.equalsIgnoreCase("action")) {
            this.action = value;
         } else {
            if(!name.equalsIgnoreCase("item")) {
               throw new SourceLocatedException("rsb:notnull", "Unknown attribute " + name + ".", this.element);
            }

            this.itemExpression = new Expression(value, this.element);
         }
      }

      this.tagName = "notnull";
      // At least one of attr or item must be present; either one alone is enough to pass this
      // check.
      if(this.attrExpression == null && this.itemExpression == null) {
         throw new SourceLocatedException("rsb:notnull", "Attribute 'attr' must be specified for rsb:notnull.", this.element);
      }
   }
}
