/*
 * Three item kinds. copyValues gives a fresh array, and parse requires an exact constant name.
 */
package QualaRex;

public enum ItemKind {
   Column,
   Constant,
   Formula;

   public static final ItemKind[] copyValues() {
      return values().clone();
   }

   public static ItemKind parse(String name) {
      return Enum.valueOf(ItemKind.class, name);
   }
}
