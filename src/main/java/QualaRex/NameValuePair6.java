package QualaRex;

/**
 * A single name/value entry.
 */
public class NameValuePair6
{
   /**
    * The name.
    */
   public String name;

   /**
    * The value.
    */
   public String value;
}
