/*
 * Holds a namespace, name and suffix triple. It matches the triple against a pattern in which null
 * means any value, and it lists its non-null trailing parts.
 */
package QualaRex;

public class ConnectionInfo {
   public String namespace;
   public String name;
   public String suffix;

   public boolean matches(String namespace, String name, String suffix) {
      // Each non-null argument must equal its field, ignoring case. Passing all nulls matches any
      // instance.
      if (namespace != null && !namespace.equalsIgnoreCase(this.namespace))
         return false;
      if (name != null && !name.equalsIgnoreCase(this.name))
         return false;
      if (suffix != null && !suffix.equalsIgnoreCase(this.suffix))
         return false;
      return true;
   }

   public String[] getParts() {
      // Parts are taken from the right: a name counts only with a suffix, and a namespace only
      // with both. For example, a set namespace with a null name and suffix "x" gives {"x"}.
      if (namespace != null && name != null && suffix != null)
         return new String[] { namespace, name, suffix };

      if (name != null && suffix != null) {
         return new String[] {name, suffix};
      }

      if (suffix != null) {
         return new String[] {suffix};
      }
      return new String[0];
   }
}
