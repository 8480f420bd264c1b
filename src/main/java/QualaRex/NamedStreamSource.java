/*
 * An entry type that only forwards its four constructors to TarEntry: empty, by name, by name and
 * path, or by name with an input stream.
 */
package QualaRex;

import java.io.InputStream;

public class NamedStreamSource extends TarEntry {
   public NamedStreamSource() {
      // empty
   }

   public NamedStreamSource(String name) {
      super(name);
   }

   public NamedStreamSource(String name, String path) {
      super(name, path);
   }

   public NamedStreamSource(String name, InputStream source) {
      super(name, source);
   }
}
