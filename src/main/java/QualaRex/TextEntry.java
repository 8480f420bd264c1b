/*
 * Holds a mutable name and text value pair, with appending and case-insensitive name comparison.
 */
package QualaRex;

public class TextEntry extends Payload {
   private String name = "";
   private String value = "";

   public TextEntry() {
      this("", "");
   }

   public TextEntry(String name, String value) {
      this.name = name;
      this.value = value;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getName() {
      return this.name;
   }

   public void setValue(String value) {
      this.value = value;
   }

   public String getValue() {
      return this.value;
   }

   public void appendValue(String text) {
      // Appended text is joined with one space: value "a" plus "b" becomes "a b", while an empty
      // value takes the text alone.
      if (this.value.length() > 0) {
         this.value = this.value + " ";
      }

      this.value = this.value + text;
   }

   public boolean hasName(String candidate) {
      return candidate.equalsIgnoreCase(this.name);
   }
}
