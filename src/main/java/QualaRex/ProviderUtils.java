/*
 * Static helpers for the data provider driver. They read connection strings (truth values,
 * property parsing, quoting), search filter criteria and column lists by name, build column names
 * for computed expressions, and map type names between schema and Java types. They also write
 * diagnostic dumps. Name lookups compare through StringCodec2.namesEqual rather than plain equals.
 */
package QualaRex;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.sql.Time;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Contains internal driver functions for the OFX Data Provider driver.
 */
public class ProviderUtils {


  /**
   * Returns true is the specified value represent logical truth state.
   */
  public static boolean isTrueValue(String value) {
    if (value == null || value.length() <= 0) return false;
    String v = value.trim().toLowerCase();
    // Matching uses the trimmed, lower-cased text, so " Yes " is true; null, empty or unlisted
    // values such as "on" yield false.
    if (v.equals("1") || v.equals("y") || v.equals("yes") || v.equals("true")) return true;
    if (v.equals("0") || v.equals("n") || v.equals("no") || v.equals("false")) return false;
    return false;
  }


  /**
   * Parse the connection param string into hashtable.
   */
  public static Hashtable parseProperties(String params) throws Exception {
    
    Hashtable<String,String> hash = new Hashtable<String,String>();
    ConnectionStringParser parser = new ConnectionStringParser(params);

    NameValuePair6 pair;
    while ((pair = parser.nextPair()) != null) {
      // If a name repeats, the first value is kept and later ones are ignored; a pair with no
      // value is stored as an empty string.
      if (!hash.containsKey(pair.name))
        hash.put(pair.name, (pair.value == null) ? "" : pair.value);
    }
    return hash;
  }


  /**
   * Quote the specified value if the value contains any special characters.
   */
  public static String quoteValue(String value) {

    if (value == null || value.length() <= 0) return value;

    // Only '=' or ';' trigger quoting, and embedded quotes are then doubled, so a;"b becomes
    // "a;""b"; a value with quotes but neither character is returned unchanged.
    if (value.indexOf('=') > -1 || value.indexOf(';') > -1) {
      StringBuilder sb = new StringBuilder();
      sb.append('\"');
      sb.append(value.replaceAll("\"", "\"\""));
      sb.append('\"');
      return sb.toString();
    }
    return value;
  }

  
  /**
   * Find the value expression specified by the field name from the criteria.
   */
  static Token2 findTarget(Criteria crFilter, String field) {
    if (crFilter == null) return null;

    // Walks the tree breadth-first with a FIFO queue and returns the right operand of the first
    // comparison whose left operand names the field. Every non-comparison node must be a
    // LogicalExpression, and both of its sides are queued.
    Vector<Criteria> criterias = new Vector<Criteria>();
    criterias.add(crFilter);

    while (criterias.size() > 0) {
      Criteria crit = criterias.remove(0);
      if (crit instanceof ComparisonCriteria) {
        ComparisonCriteria top = (ComparisonCriteria) crit;
        if (StringCodec2.namesEqual(top.leftOperand.value, field)) return top.rightOperand;
      }
      else {
        LogicalExpression bc = (LogicalExpression) crit;
        criterias.add(bc.left);
        criterias.add(bc.right);
      }
    }
    return null;
  }


  /**
   * Find a value entry by the specified name.
   */
  static ColumnValue2 findByName(List<ColumnValue2> items, String name) {
    for (int i = 0; i < items.size(); i++) {
      ColumnValue2 item = items.get(i);
      // The leading '@' is stripped from the searched name only, so "@id" finds an item named id;
      // name must be non-null, and the first match in list order wins.
      if (StringCodec2.namesEqual((name.startsWith("@")) ? name.substring(1) : name, item.name))
        return item;
    }
    return null;
  }


  /**
   * Check whether the specified string contains in the list.
   */
  public static boolean containsName(String value, List<String> list) {
    if (value == null || list == null) return false;
    for (String item : list) {
      if (StringCodec2.namesEqual(item,value)) return true;
    }
    return false;
  }


  /**
   * Calculate the checksum from the specified string.
   */
  public static String checksum(String value) {
    long sum = 0;
    // Sums the UTF-16 code units as a decimal string, e.g. "ab" gives 97+98 = "195".
    for (int i = 0; i < value.length(); i++) sum += value.charAt(i);
    return "" + sum;
  }


  /**
   * Build a column name from the expression.
   */   
  public static String buildExprName(FunctionCall expr) {
    StringBuffer sb = new StringBuffer();
    appendExprName(expr,sb);
    
    String name = sb.toString();
    // Names of up to 15 characters are kept as built; longer ones become "rsbexpr" plus the
    // checksum of the full built name.
    if (name.length() > 15) {
      // calculate the checksum to ensure the field name uniqueness
      name = "rsbexpr" + checksum(name);
    }
    return name;
  }
  
  
  private static void appendExprName(FunctionCall expr, StringBuffer sb) {
    // Nested calls are joined with '_' just like parameters, so the whole call tree flattens into
    // one underscore-separated name, and '*' parameters are left out.
    if (sb.length() > 0) sb.append("_");
    sb.append(expr.name);
    for (ColumnRef param : expr.getSubFormulas()) {
      if (param instanceof FunctionCall) {
        appendExprName((FunctionCall)param,sb);
      }
      else if (!"*".equals(param.name)) {
        sb.append("_" + escapeName(param.name));
      }      
    }
  }
  
  
  private static String escapeName(String name) {
    return StringUtil.stripNonWordChars(name);
  }


  public static boolean isNumber(Object obj) {
    return obj instanceof Number;
  }


  /**
   * Reverse lookup in the alias map: it returns a key whose value equals alias ignoring case, or
   * alias itself when none does.
   */
  public static String findKeyByValue(SelectStatement2 cmdReqData, String alias) {
    Enumeration keys = cmdReqData.aliases.keys();
    while(keys.hasMoreElements()) {
      String key = (String) keys.nextElement();
      String value = cmdReqData.aliases.get(key);
      if( value.equalsIgnoreCase(alias) == true)
        return key;
    }
    return alias;  
  }


  public static int parseIntOrFail(String value) throws FunctionException {
   try {
    return Integer.parseInt(value);
    }
    catch(Exception ex) {    	
     // Any parse failure, null input included, becomes a FunctionException tagged rsb:parseint
     // that carries the offending text.
     throw new FunctionException("rsb:parseint","Not a valid integer ["+value+"].");
    }
  }


  public static String getDataDir() {
    String osName = System.getProperty("os.name");
    // Windows is assumed when the upper-cased os.name contains "WIN", and the base folder then
    // comes from the AppData environment variable; otherwise it is Library/Application Support
    // under the user's home.
    if (osName != null && osName.toUpperCase().contains("WIN")) {
      String path = System.getenv("AppData");
      return StringUtil.resolveAgainst(path,"ExampleVendor\\OFX Data Provider");
    }
    else {
      String home = System.getProperty("user.home");
      String path = home + "/Library/Application Support";
      return StringUtil.resolveAgainst(path,"ExampleVendor\\OFX Data Provider");
    }
  }


  static Object convertValue(String value, String type, String format) {
    Class jtype = toJavaType(type);
    return convertValueTyped(value,jtype,format);
  }


  static Object convertValueTyped(String value, Type jtype, String format) {
    return value;
  }

  
  /**
   * Only primitive classes are matched, through their TYPE fields, so Integer.class falls through
   * to "string". Byte, short and int map to "int", and the three java.sql date/time classes map to
   * "datetime".
   */
  public static String toSqlTypeName(Class jtype) {
    if (jtype == null)
      return null;
    else if (jtype.equals(Integer.TYPE))
      return "int";
    else if (jtype.equals(Byte.TYPE))
      return "int";
    else if (jtype.equals(Long.TYPE))
      return "long";
    else if (jtype.equals(Float.TYPE))
      return "float";
    else if (jtype.equals(Double.TYPE))
      return "double";
    else if (jtype.equals(java.sql.Date.class))
      return "datetime";
    else if (jtype.equals(java.sql.Time.class))
      return "datetime";
    else if (jtype.equals(java.sql.Timestamp.class))
      return "datetime";
    else if (jtype.equals(Short.TYPE))
      return "int";
    else if (jtype.equals(Boolean.TYPE))
      return "boolean";
    return "string";
  }


  public static Class toJavaType(String type) {
    // The type name must be non-null. It is lower-cased first, so "XS:INT" and "Int32" both give
    // Integer.TYPE, and unknown names give String.class. For example,
    // toSqlTypeName(toJavaType("decimal")) is "string".
    type = type.toLowerCase();
    if (type.equals("int") || type.equals("xs:int") || type.equals("integer") || type.equals("xs:integer") || type.equals("int32"))
      return Integer.TYPE;
    else if (type.equals("decimal") || type.equals("xs:decimal"))
      return BigDecimal.class;
    else if (type.equals("time") || type.equals("xs:time"))
      return Time.class;
    else if (type.equals("long") || type.equals("xs:long"))
      return Long.TYPE;
    else if (type.equals("boolean") || type.equals("xs:boolean") || type.equals("bool") || type.equals("xs:bool"))
      return Boolean.TYPE;
    else if (type.equals("datetime") || type.equals("xs:datetime") || type.equals("date") || type.equals("xs:date"))
      return java.sql.Date.class;
    else if (type.equals("double") || type.equals("xs:double"))
      return Double.TYPE;
    else if (type.equals("Object"))
      return Object.class;
    return String.class;
  }


  public static void dumpStackTrace() {
    // Collects the class and method name of each frame from the top of the current thread's stack,
    // one per line, and appends them to the file writeDump uses; a FunctionException from the
    // write is swallowed.
    StackTraceElement[] stack = Thread.currentThread().getStackTrace();
    String msg = "";
    for (StackTraceElement elem : stack) {
      msg += elem.getClassName() + " " + elem.getMethodName() + "\n";
    }
    try {
      StringUtil.appendLine(msg,"C:\\jdbcdump.txt");
    }
    catch(FunctionException ignore) {
    }
  }


  public static void writeDump(String msg) {
    // Append failures reported as FunctionException never reach the caller.
    try {
      StringUtil.appendLine(msg,"C:\\jdbcdump.txt");
    }
    catch(FunctionException ignore) {
    }
  }

  
  private static final String TABLE_NAME_PREFIX = "ExampleVendor";
}
