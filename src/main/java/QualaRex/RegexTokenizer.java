/*
 * Wraps a Matcher over a fixed input string and keeps the bounds of the current match.
 * Construction and reset rewind the matcher and move to the first match, recording in matched
 * whether one exists. advance then steps to later matches. replaceAllInto drives the matcher's
 * append-replacement steps across every match, adds the text after the last match, and leaves the
 * tokenizer reset.
 */
package QualaRex;

import java.util.regex.Matcher;

class RegexTokenizer {
   private Matcher matcher = null;
   private int start = 0;
   private int end = 0;
   /**
    * End of the match before the current one, updated on each successful advance.
    */
   private int previousEnd = 0;
   private boolean matched = false;
   private String input = "";

   public RegexTokenizer(String input, Matcher matcher) {
      this.input = input;
      this.matcher = matcher;
      this.reset();
   }

   public boolean isMatched() {
      return this.matched;
   }

   public boolean advance() {
      boolean found = false;
      if (this.matcher != null) {
         found = this.matcher.find();
         if (found) {
            this.previousEnd = this.end;
            this.start = this.matcher.start();
            this.end = this.matcher.end();
         }
      }

      return found;
   }

   public boolean isGroupEmpty(int index) {
      String value = this.group(index);
      return value == null || value.length() == 0;
   }

   public String group(int index) {
      return this.matcher.group(index);
   }

   public void reset() {
      if (this.matcher != null) {
         this.matcher.reset();
      }

      this.start = 0;
      this.end = 0;
      this.previousEnd = 0;
      // Because the first match is found here, callers can read group right after construction or
      // reset.
      this.matched = this.advance();
   }

   public void appendReplacement(StringBuffer buffer, String replacement) {
      this.matcher.appendReplacement(buffer, replacement);
   }

   public String tail() {
      // After the final match, end marks where the unreplaced text begins. With no match, end is 0
      // and the whole input is returned.
      return this.input.substring(this.end);
   }

   public void replaceAllInto(StringBuffer buffer, String replacement) {
      this.reset();

      if (this.matched) {
         do {
            this.appendReplacement(buffer, replacement);
         } while(this.advance());
      }

      buffer.append(this.tail());
      this.reset();
   }

   public String replaceAll(String replacement) {
      StringBuffer buffer = new StringBuffer();
      this.replaceAllInto(buffer, replacement);
      return buffer.toString();
   }
}
