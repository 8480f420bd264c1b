/*
 * Describes a formatter class with five pieces of data. These are its fully qualified class name,
 * a key taken from that name's package, a display name looked up by class and type, the prefix
 * given as its function name, and a numeric type from four constants.
 */
package QualaRex;

class FormatterDescriptor {
   public static final int TYPE_OPERATION = 1;
   public static final int TYPE_ATTRIBUTE = 2;
   public static final int TYPE_ITEM      = 3;
   public static final int TYPE_FEED      = 4;

   private String className;
   private String key;
   private int type;
   private String name;
   private String displayName;

   public FormatterDescriptor(Class functionClass, String prefix, int type) {
      className = functionClass.getName();
      key = ClassSource.getPackageName(className);
      displayName = DisplayNames.displayNameFor(className, type);
      this.type = type;
      // The prefix argument is what getFunctionName later returns.
      name = prefix;
   }

   public String getClassName() {
      return className;
   }

   public String getDisplayName() {
      return displayName;
   }

   public String getFunctionName() {
      return name;
   }

   public int getType() {
      return type;
   }

   public String getTypeLabel() {
      // Any type other than 2, 3 or 4 is labelled "Operation", including TYPE_OPERATION and
      // unknown values.
      if (type == TYPE_FEED)
         return "Feed";
      if (type == TYPE_ITEM)
         return "Item";
      if (type == TYPE_ATTRIBUTE)
         return "Attribute";
      return "Operation";
   }

   public String getKey() {
      return key;
   }

   @Override
   public String toString() {
      // Printing or concatenating a descriptor shows its display name.
      return getDisplayName();
   }
}
