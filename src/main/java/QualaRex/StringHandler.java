/*
 * Constructs a SelectStatement2 with its default state and does not use the string argument.
 */
package QualaRex;

class StringHandler extends SelectStatement2 {

  public StringHandler(String s) throws Exception {
      super();
  }
}
