/*
 * Names a resource by name, alias, base path and the path it was first given as, and tests whether
 * a path refers to it.
 */
package QualaRex;

class ResourcePath {
   public String name;
   public String alias;
   public String basePath;
   public String original;

   public ResourcePath() {
      this.name = "";
      this.alias = "";
      this.basePath = "";
      this.original = "";
   }

   public ResourcePath(String name) {
      this.name = name;
      this.alias = "";
      this.basePath = "";
      this.original = name;
   }

   public ResourcePath(String alias, String name, String basePath, String original) {
      this.name = name;
      this.alias = alias;
      this.basePath = basePath;
      this.original = original;
   }

   public String fullPath() {
      String path = this.name;
      // A separator is added only when needed: base "/app" with name "x" gives "/app/x", base
      // "/app/" also gives "/app/x", and an empty base gives "x".
      if (this.basePath.length() > 0 && !this.basePath.endsWith("/")) {
         path = "/" + path;
      }

      return this.basePath + path;
   }

   public boolean matches(String path) {
      return this.original.equalsIgnoreCase(path) || this.name.equalsIgnoreCase(path) || path.equalsIgnoreCase(this.fullPath());
   }
}
