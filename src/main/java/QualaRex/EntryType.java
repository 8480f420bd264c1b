/*
 * The two entry kinds, folder and script, with listing and parsing helpers.
 */
package QualaRex;

enum EntryType
{
 TYPE_FOLDER, 

 TYPE_SCRIPT; 

  public static final EntryType[] getAll()
  {
    return values().clone();
  }

  public static EntryType parse(String name)
  {
    // The name must match a constant exactly, case included; otherwise valueOf throws
    // IllegalArgumentException.
    return Enum.valueOf(EntryType.class, name);
  }
}
