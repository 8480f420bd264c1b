/*
 * Parses a SET statement from the tokenizer in two forms. A name starting with "@" assigns an
 * expression to a variable. Any other name is an option: following tokens are appended to the name
 * until it matches one of the known multi-word options, and the remaining tokens are joined with
 * spaces into value.
 */
package QualaRex;

class SetOption extends SelectStatement2 {
   /**
    * Matched case-insensitively, and only against the whole collected name.
    */
   private static String[] knownOptions = new String[]{"SHOWPLAN_ALL", "SHOWPLAN_TEXT", "SHOWPLAN_XML", "STATISTICS IO", "STATISTICS XML", "STATISTICS PROFILE", "STATISTICS TIME", "TRANSACTION ISOLATION LEVEL"};
   public String name;
   public String value;
   public String variable;
   /**
    * Set only in the variable form; value stays null in that form.
    */
   public ColumnRef expression;

   public SetOption(SqlTokenizer tokenizer) throws Exception {
      Token2 first = tokenizer.nextToken();
      this.name = first.value;
      // A missing first token is reported as a syntax error containing the tokenizer's current
      // text.
      if(this.name == null) {
         throw new ProtocolException3(16, ErrorMessages.sqlSyntaxError(tokenizer.currentText()));
      } else if(this.name.startsWith("@")) {
         this.variable = first.value;
         // The "=" is required. The next call moves to the token after it before parseColumn reads
         // the expression.
         tokenizer.expectToken("=");
         tokenizer.nextToken();
         this.expression = this.parseColumn(tokenizer);
      } else {
         // Tokens extend the option name until it matches a known option; the rest form the value.
         boolean collectingName = true;

         while(!tokenizer.atEnd()) {
            Token2 token = tokenizer.nextToken();
            // Once the tokenizer reports its end after a token, that token goes to value even if
            // the name is still incomplete.
            if(tokenizer.atEnd()) {
               collectingName = false;
            }

            if(collectingName) {
               if(token.value != null && token.value.length() > 0) {
                  this.name = this.name + " " + token.value;
               }

               // For example, for "STATISTICS IO ON" the name grows from "STATISTICS" to
               // "STATISTICS IO", which matches, and "ON" becomes value.
               if(isKnownOption(this.name)) {
                  collectingName = false;
               }
            } else if(token.value != null && token.value.length() > 0) {
               if(this.value == null) {
                  this.value = token.value;
               } else {
                  this.value += " " + token.value;
               }
            }
         }

      }
   }

   /**
    * Same test as the constructor's branch choice: the name begins with "@".
    */
   public boolean isVariable() {
      return this.name != null && this.name.startsWith("@");
   }

   private static boolean isKnownOption(String name) {
      String[] options = knownOptions;
      int count = options.length;

      for(int i = 0; i < count; ++i) {
         String option = options[i];
         if(option.equalsIgnoreCase(name)) {
            return true;
         }
      }

      return false;
   }
}
