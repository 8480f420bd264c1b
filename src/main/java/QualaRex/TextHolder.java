/*
 * Holds a label and text, both starting empty, with an owner reference starting null.
 */
package QualaRex;

class TextHolder {
  
  String label = "";

  String text = "";

  EmptyCustomizer owner = null;
}
