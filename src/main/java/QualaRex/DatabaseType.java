/*
 * Lists the database kinds as enum constants, with helpers to get them all or look one up by exact
 * name.
 */
package QualaRex;

enum DatabaseType {
   MySQL,
   SQLServer,
   Derby,
   Oracle,
   PostgreSQL,
   Generic;

   public static final DatabaseType[] getAll() {
      // Returns a copy, so callers cannot change the array that other callers receive.
      return values().clone();
   }

   /**
    * Enum.valueOf is case-sensitive and throws IllegalArgumentException for an unknown name, such
    * as "mysql".
    */
   public static DatabaseType fromName(String name) {
      return Enum.valueOf(DatabaseType.class, name);
   }
}
