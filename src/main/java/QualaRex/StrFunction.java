package QualaRex;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 *
 * Transact-SQL STR function.
 *
 */
public class StrFunction extends FormatterBase implements Formatter {

  public String getDocumentation() {
    return "<rsb:info title='STR ( float_expression [ , length [ , decimal ] ] )' desc='Returns the character data converted from the numeric data. For example, STR(123.45, 6, 1) returns 123.5.'>" +
           "<ns prefix=SqlString         name=http://www.vendor.example/formatters/string />" +
           "<input name='float_expression' desc='The float expression.' req='true' />" +
           "<input name='length' desc='The optional total length to return. This includes decimal point, sign, digits, and spaces. The default is 10.'/>" +
           "<input name='decimal' desc='The optional number of places to the right of the decimal point. The decimal must be less than or equal to 16.'/>" +
           "<output desc='The string.'/>" +
           "</rsb:info>";
  }


  /**
   * @param strings Value of the argument
   * @return The string representation of the value
   */
  @Override
  public String format(String[] strings) throws FunctionException {
    double num, d;
    long n;
    int i;
    String s, sign;

    num = 0.0;
    sign = "";

    // No params?
    if (strings.length < 1) {
      throw ErrorFactory.create("STR", "You must set one parameter.");
    }

    // Too many params?
    if (strings.length > 3) {
      throw ErrorFactory.create("STR", "You can set at most three parameters.");
    }

    // Validate the float.
    try {
      num = Double.parseDouble(strings[0]);
    } catch (Exception ex) {
      throw ErrorFactory.create("STR", "You must provide a number to convert.");
    }

    // Length.
    int length = 10;
    if (strings.length > 1) {
      // A length argument that is not an integer falls to -1 and is rejected as negative; zero
      // returns null.
      length = -1;
      try {length = Integer.parseInt(strings[1]);}
      catch (Exception ex) {};
      if (length < 0) {
        throw ErrorFactory.create("STR", "You must specify a positive number for the length.");
      }
      if (length == 0) {
        return null;
      }
    }

    // Decimals.
    int decimal = -1;
    if (strings.length > 2) {
      try {decimal = Integer.parseInt(strings[2]);}
      catch (Exception ex) {}
      // A decimal argument that is not an integer is rejected; values above 16 are capped at 16.
      if (decimal < 0) {
        throw ErrorFactory.create("STR", "You must provide a positive number for the decimal parameter.");
      }
      if (decimal > 16) {
        decimal = 16;
      }
    }

    // Minus.
    if (num < 0) {
      sign = "-";
      num = Math.abs(num);
      // The sign takes one character of the length.
      length--;
    }

    // Retrieve the integral part of the number.
    n = toLong(Math.floor(num));

    // Make sure we can represent the number.
    s = "";
    // Digits that do not fit are replaced by length stars; for example STR(12345, 3) gives "***".
    if (longToString(n).length() > length) {
      for (i = length; i > 0; i--) {
        s += "*";
      }
      return s;
    }

    // Get the left length.
    s = longToString(n);
    int left = length - s.length();

    // Check if there is no decimal.
    if (decimal <= 0) {
      return sign + s;
    }

    // Validate length.
    if (left <= 1) {
      return sign + s;
    } else {
      left--;
    }

    // Get the decimal part.
    s += ".";
    // Rounds the fractional part; for 123.45 with 1 decimal, 0.45 becomes 0.5.
    int places = Math.min(left, decimal);
    d = roundHalfUp(places, (num % 1.0));
    if (d >= 1.0) {
      s = longToString(n + 1) + ".";
      d -= 1.0;
    }

    // Add the decimal point and the decimals up to decimal.
    n = Math.round((d + 1.0) * Math.pow(10, places));

    // Removes the leading 1 (from the += 1.0).
    s += longToString(n).substring(1);
    return sign + s;
  }

  private static long toLong(double d) {
    return new Double(d).longValue();
  }

  private static String longToString(long l) {
    return "" + l;
  }

  private static double roundHalfUp(int i, double v) {
    BigDecimal bd = new BigDecimal(v);
    return bd.setScale(i, RoundingMode.HALF_UP).doubleValue();
  }

}
