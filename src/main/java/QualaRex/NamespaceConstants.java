/*
 * Holds string constants: namespace declaration fragments that help-text builders append to their
 * info markup, plus the literal strings "true" and "false". Each NS constant is one ns element
 * carrying a prefix and a namespace name.
 */
package QualaRex;

public class NamespaceConstants {
   public static final String PATH_NS = "<ns prefix='Path'           name=http://www.vendor.example/formatters/path />";
   public static final String DATE_NS = "<ns prefix='Date'           name=http://www.vendor.example/formatters/date />";
   public static final String HTML_NS = "<ns prefix=HTML             name=http://www.vendor.example/formatters/html />";
   public static final String MISC_NS = "<ns prefix=Miscellaneous    name=http://www.vendor.example/formatters/misc />";
   public static final String MATH_NS = "<ns prefix=Math             name=http://www.vendor.example/formatters/math />";
   public static final String STRING_NS = "<ns prefix=String         name=http://www.vendor.example/formatters/string />";
   /**
    * Its text is the same as STRING_NS.
    */
   public static final String STRING_NS_ALT = "<ns prefix=String         name=http://www.vendor.example/formatters/string />";
   public static final String GRAPHIC_NS = "<ns prefix='Graphic'    name='http://www.vendor.example/formatters/graphics' />";
   public static final String JSON_NS = "<ns prefix='JSON'             name='http://www.vendor.example/formatters/json' />";
   /**
    * The Chart and Feed entries quote their attributes, while several of the earlier entries do
    * not.
    */
   public static final String CHART_NS = "<ns prefix='Chart'          name='http://www.vendor.example/ns?GChartFormatter/v1'/>";
   public static final String FEED_NS = "<ns prefix='Feed' name='http://www.vendor.example/ns?FeedFormatter/v1'/>";
   public static final String TRUE_VALUE = "true";
   public static final String FALSE_VALUE = "false";
   public static final String EMPTY_VALUE = "";
}
