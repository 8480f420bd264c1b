/*
 * Keeps one session's named string variables in a table keyed by lowercase name, starting from a
 * shared set of defaults. Changes made through setVariable are passed to a ServerContext listener,
 * with this session's connection id when a session is attached. A second constructor clones
 * another instance's current values for a new ProtocolSession.
 */
package QualaRex;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class contains all the MySQL variables associated with a SQL session.
 */
class SessionVariables 
{
  public static String VERSION_COMMENT = "version_comment"; 
  public static String MAX_ALLOWED_PACKET = "max_allowed_packet";
  public static String CHARACTER_SET_CLIENT = "character_set_client"; 
  public static String CHARACTER_SET_CONNECTION = "character_set_connection"; 
  public static String CHARACTER_SET_RESULTS = "character_set_results"; 
  public static String SQL_MODE = "sql_mode"; 
  public static String AUTO_INCREMENT_INCREMENT = "auto_increment_increment"; 
  public static String AUTO_INCREMENT_OFFSET = "auto_increment_offset"; 
  public static String AUTOCOMMIT = "autocommit"; 
  public static String LOWER_CASE_TABLE_NAMES = "lower_case_table_names";
  public static String SQL_SAFE_UPDATES = "sql_safe_updates"; 
  public static String SQL_QUOTE_SHOW_CREATE = "sql_quote_show_create"; 
  public static String WAIT_TIMEOUT = "wait_timeout"; 
  public static String INTERACTIVE_TIMEOUT = "interactive_timeout"; 
  public static String SQL_SELECT_LIMIT = "sql_select_limit"; 
  public static String SQL_AUTO_IS_NULL = "sql_auto_is_null"; 
  public static String VERSION = "version"; 
  public static String GENERAL_LOG = "general_log"; 
  public static String GENERAL_LOG_FILE = "general_log_file"; 
  
  /**
   * Shared by every instance; built by the first constructor call and consulted again when a value
   * is set to DEFAULT.
   */
  private static Hashtable defaults; 
  private Hashtable variables; 
  private ServerContext listener; 
  private ProtocolSession session; 
  
  public SessionVariables(ServerContext listener)
  {
    super();
    // Defaults are filled only on the first construction; later instances reuse the same table.
    if (defaults == null) 
    {
      // Initialise the default variables. 
      defaults = new Hashtable(); 
      defaults.put(CHARACTER_SET_CLIENT, ServerInfo.characterEncoding); 
      defaults.put(CHARACTER_SET_CONNECTION, ServerInfo.characterEncoding); 
      defaults.put(CHARACTER_SET_RESULTS, ServerInfo.characterEncoding);       
      defaults.put(SessionVariables.AUTO_INCREMENT_INCREMENT, "1"); 
      defaults.put(SessionVariables.AUTO_INCREMENT_OFFSET, "1"); 
      defaults.put(SessionVariables.AUTOCOMMIT, "1"); 
      defaults.put(SessionVariables.MAX_ALLOWED_PACKET, "8388608");
      defaults.put(SessionVariables.VERSION_COMMENT, ServerInfo.productName); 
      defaults.put(SessionVariables.SQL_MODE, "NO_AUTO_VALUE_ON_ZERO,NO_KEY_OPTIONS,NO_TABLE_OPTIONS,STRICT_TRANS_TABLES,NO_AUTO_CREATE_USER,NO_ENGINE_SUBSTITUTION");
      defaults.put(SessionVariables.LOWER_CASE_TABLE_NAMES, "1"); 
      defaults.put(SessionVariables.SQL_SAFE_UPDATES, "0"); 
      defaults.put(SessionVariables.SQL_QUOTE_SHOW_CREATE, "1"); 
      defaults.put(SessionVariables.WAIT_TIMEOUT, "28800"); 
      defaults.put(SessionVariables.INTERACTIVE_TIMEOUT, "28800");       
      defaults.put(SessionVariables.SQL_SELECT_LIMIT, "18446744073709551615");
      defaults.put(SessionVariables.SQL_AUTO_IS_NULL, "OFF"); 
      defaults.put(SessionVariables.VERSION, "5.5.29"); 
      defaults.put(SessionVariables.GENERAL_LOG, "0"); 
      defaults.put(SessionVariables.GENERAL_LOG_FILE, ""); 
    }
    
    this.listener = listener; 
    // Each instance works on its own copy, so per-session changes never alter the shared defaults.
    this.variables = this.copyTable(defaults); 
  }
  
  /**
   * Constructor for SessionVariables object.
   * @param s
   * @param session
   */
  public SessionVariables(SessionVariables s, ProtocolSession session)
  {
    // Copies the other instance's current values rather than the defaults, and attaches the
    // session so that later notifications carry its connection id.
    super();
    this.listener = s.listener; 
    this.session = session; 
    this.variables = new Hashtable(); 
    
    String[] keys = s.getVariableNames(); 
    for(int i=0; i<keys.length; i++)
    {
      String key = keys[i]; 
      this.variables.put(key, s.getVariable(key)); 
    }
  }
  
  private Hashtable copyTable(Hashtable s)
  {
    Hashtable copy = new Hashtable(); 
    Enumeration keysEnum = s.keys(); 
    while (keysEnum.hasMoreElements())
    {
      String key = (String) keysEnum.nextElement(); 
      copy.put(key, s.get(key)); 
    }
    return copy; 
  }
  
  /**
   * Retrieve a variable by name. 
   * @param name
   * @return
   */
  public String getVariable(String name) 
  {
    // The name is lowercased to match keys stored by setVariable; an unknown name returns null.
    name = name.toLowerCase();
    if (this.variables.containsKey(name))
      return (String) this.variables.get(name);

    return null;
  }

  /**
   * Retrieve an integer variable. 
   * @param name
   * @param defaultValue
   * @return
   */
  public int getInt(String name, int defaultValue)
  {
    // A missing variable arrives at ColumnTypes.parseInt as null, together with the default.
    return ColumnTypes.parseInt(this.getVariable(name), defaultValue); 
  }
  
  /**
   * Retrieve a long variable. 
   * @param name
   * @param defaultValue
   * @return
   */
  public long getLong(String name, int defaultValue)
  {
    // The int default is widened to long before parsing.
    return ColumnTypes.parseLong(this.getVariable(name), (long) defaultValue); 
  }
  
  /**
   * Does a variable exist. 
   * @param name
   * @return
   */
  public boolean hasVariable(String name)
  {
    name = name.toLowerCase();
    
    return this.variables.containsKey(name); 
  }
  
  /**
   * Set a variable to a value and notify the listener. 
   * @param name
   * @param value
   */
  public void setVariable(String name, String value)
  {
    // This form always notifies the listener.
    this.setVariable(name, value, false); 
  }
  
  /**
   * Set a variable to a value. 
   * @param name
   * @param value
   * @param omitListener
   */
  public void setVariable(String name, String value, Boolean omitListener)
  {
    // NULL, in any case, stores an empty string. DEFAULT restores the shared default, or an empty
    // string for names that have none; for example, setting AUTOCOMMIT to default stores "1" under
    // "autocommit".
    if (value.equalsIgnoreCase("NULL"))
      value = ""; 
    else if (value.equalsIgnoreCase("DEFAULT"))
    {
      name = name.toLowerCase(); 
      if (defaults.containsKey(name))
        value = (String) defaults.get(name);
      else
        value = ""; 
    }
    
    // The key and the name sent to the listener are both lowercased, and the listener receives the
    // resolved value.
    this.variables.put(name.toLowerCase(), value); 
    if (!omitListener)   
      this.notifyListener(name.toLowerCase(), value); 
  }
  
  /**
   * Return an array of the variables currently defined. 
   * @return
   */
  public String[] getVariableNames()
  {
    // Names come out in Hashtable enumeration order, not in the order they were set.
    String[] names = new String[this.variables.size()]; 
    int i = 0; 
    Enumeration keysEnum = this.variables.keys(); 
    while (keysEnum.hasMoreElements())
    {
      String name = (String) keysEnum.nextElement(); 
      names[i++] = name; 
    }
    return names; 
  }
  
  /**
   * Notify the listener of the changed variable. 
   * @param name
   * @param value
   */
  private void notifyListener(String name, String value)
  {
    if (this.listener != null)
    {
      // An instance made by the first constructor has no session, so its notifications carry a
      // null id.
      String sessionId = session == null ? null : this.session.getConnectionId(); 
      this.listener.variableChanged(sessionId, name, value); 
    }
  }
  
}
