package QualaRex;

/**
 * Holds the label and text of a text-valued attribute.
 */
public class TextValue extends FeedBase
{
   /**
    * The label.
    */
   private String label = "";

   /**
    * The text.
    */
   private String text = "";

   /**
    * Constructs a new empty attribute.
    */
   public TextValue() { this("", ""); }

   /**
    * Constructs an attribute with a label and text.
    *
    * @param label The label.
    * @param text  The text.
    */
   public TextValue(String label, String text)
   {
      this.label = label;
      this.text = text;
   }

   /**
    * Sets the label.
    *
    * @param label The label.
    */
   public void setLabel(String label) { this.label = label; }

   /**
    * Gets the label.
    *
    * @return The label.
    */
   public String getLabel() { return label; }

   /**
    * Sets the text.
    *
    * @param text The text.
    */
   public void setText(String text) { this.text = text; }

   /**
    * Gets the text.
    *
    * @return The text.
    */
   public String getText() { return text; }

   /**
    * Appends a word to the text for this value, separated by a space.
    *
    * @param word The word to append.
    */
   public void appendWord(String word)
   {
      if(text.length() > 0)
         text += " ";

      text += word;
   }

   /**
    * Appends text, preceded by a space when requested and the text is not empty.
    *
    * @param value The text to append.
    * @param space Whether to insert a separating space.
    */
   public void appendText(String value, boolean space)
   {
      // No space is added before the first text or when space is false.
      if(text.length() > 0 && space)
         text += " ";

      text += value;
   }

   /**
    * Returns true if the label of this object matches the given string, ignoring case.
    *
    * @param label The label to match.
    * @return boolean True if there is a match, false otherwise.
    */
   public boolean matchesLabel(String label) { return label.equalsIgnoreCase(this.label); }
}
