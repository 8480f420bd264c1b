/*
 * Holds named settings in a hashtable keyed by lower-cased name, so every lookup is
 * case-insensitive. Each getter returns the setting's value when the name is present. Otherwise it
 * falls back to false, -1, an empty string or the caller's default. The constants are setting
 * names for callers to pass in.
 */
package QualaRex;

import java.util.Hashtable;

public class ProviderSettings {

  private Hashtable<String,Setting> settings = new Hashtable<String,Setting>();
  public static final String CAN_PROCESS_QUERY = "CanProcessQuery";
  public static final String TABLE_NAME_DELIMITER = "TableNameDelimiter";
  public static final String FLEXIBLE_SCHEMA = "flexibleschema";
  public static final String USE_OAUTH = "useoauth";
  public static final String USE_INTERNAL_NAME = "UseInternalName";
  public static final String SORT_TABLES = "SortTables";

  /**
   * The key comes from the new setting's own name, lower-cased; adding a name again replaces the
   * earlier entry.
   */
  public void addSetting(String name){
    Setting s = new Setting(name);
    settings.put(s.getName().toLowerCase(), s);
  }

  public boolean getBoolean(String name) {
    return getBooleanOrDefault(name, false);
  }

  public boolean getBooleanOrDefault(String name, boolean orDefaultValue){
    Setting s = settings.get(name.toLowerCase());
    if (s != null){
      return s.getBoolean();
    }
    return orDefaultValue;
  }

  public int getInt(String name){
    return getIntOrDefault(name, -1);
  }

  public int getIntOrDefault(String name, int i) {
    Setting s = settings.get(name.toLowerCase());
    if (s != null){
      return s.getInt();
    }
    return i;
  }

  public String getString(String name){
    return getStringOrDefault(name, "");
  }

  public String getStringOrDefault(String name, String str){
    Setting s = settings.get(name.toLowerCase());
    if (s != null){
      return s.getString();
    }
    return str;
  }
}
