/*
 * Despite its name, formats values for JSON: dates as \/Date(n)\/ text, booleans as true or false
 * literals, and strings with quotes, slashes, backslashes and common control characters escaped.
 */
package QualaRex;

/**
 * JSON formatting helpers.
 */
class XmlEscaper
{
  public static final String VERSION_1 = "1.0";
  public static final String VERSION_2 = "2.0";
  public static final String VERSION_3 = "3.0";

  public static String CONTENT_TYPE_JSON = "application/json";

  /**
   * Converts a date string into JSON date format.
   *
   * @param dateSource Source date.
   *
   * @return JSON date, or the JSON date for 0 if the source cannot be parsed.
   */
  public static String formatDateTime(String dateSource)
  {
    long jsonDate = 0;

    try
    {
      long ticksUtc = DateFormatter.parse(dateSource).toTicks();
      // Subtracting EPOCH_TICKS and dividing by 10000 gives the number inside Date(...); for
      // example ticks of EPOCH_TICKS + 25000 give 2, since integer division drops the rest. Parse
      // failures leave 0.
      jsonDate = (ticksUtc - EPOCH_TICKS) / 10000;
    }
    catch (Exception ex)
    {
    }

    return "\\/Date(" + jsonDate + ")\\/";
  }

  public static String formatBoolean(String value)
  {
    try
    {
      // Any parse exception also yields "false".
      return StringUtil.parseBoolean(value, false) ? "true" : "false";
    }
    catch (Exception ex)
    {
      return "false";
    }
  }

  public static String escapeJson(String value)
  {
    String output = "";

    // Example: a"b/ becomes a\"b\/; other characters are copied unchanged.
    for (int i = 0; i < value.length(); i++)
    {
      char buffer = value.charAt(i);

      if (buffer == '\"')
      {
        output += "\\\"";
      }
      else if (buffer == '\n')
      {
        output += "\\n";
      }
      else if (buffer == '\r')
      {
        output += "\\r";
      }
      else if (buffer == '\t')
      {
        output += "\\t";
      }
      else if (buffer == '\b')
      {
        output += "\\b";
      }
      else if (buffer == '\f')
      {
        output += "\\f";
      }
      else if (buffer == '/')
      {
        output += "\\/";
      }
      else if (buffer == '\\')
      {
        output += "\\\\";
      }
      else
      {
        output += buffer;
      }
    }

    return output;
  }

  private static final long EPOCH_TICKS = 621355968000000000L;
}
