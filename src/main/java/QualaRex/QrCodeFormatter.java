/*
 * Turns each input value into an HTML img tag whose source is a Google Chart API QR-code request
 * URL. getInfo describes the formatter's parameters as markup, and format builds the tags.
 */
package QualaRex;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QrCodeFormatter implements Function{
  public String getInfo() {
    return "<rsb:info title='[rss:attr | googleqrcode([width][, height][, encoding])]' desc='Returns a QR code that encodes the attribute value.'>" +
              "<ns prefix='Graphic'    " +
                  "name='http://www.vendor.example/formatters/graphics' />" +

              "<input name='width'  desc='The width of the chart.' default='400' />" +
              "<input name='height' desc='The height of the chart.' default='600' />" +
              "<input name='encoding' desc='Specifies how the output is encoded. Available encodings are Shift_JIS, UTF-8, or ISO-8859-1.' />" +
              "<output desc='Google-o-meter chart pointing to the specified attr value.'/>" +
              "</rsb:info>";
  }
 
  /**
   * Optional parms are positional: width, height, then output encoding, with defaults of 150, 150
   * and UTF-8. Each arg yields one tag, and the tags are concatenated, so no args gives an empty
   * string. Every value placed in the URL passes through urlEncode, so "a b" becomes "a+b".
   */
  public String format(String[] args, String[] parms) throws FunctionException {
    String outstr = "";
    String width  = "150";
    String height = "150";
    String encoding = "UTF-8";

    
    if(parms.length > 0) {
      width = parms[0];
    }
    
    if(parms.length > 1) {
      height = parms[1];
    }
      if(parms.length > 2) { encoding = parms[2]; }
    
    
    for(int i = 0; i < args.length; i++) {
      outstr += "<img src='";            
      outstr += "http://chart.apis.google.com/chart?chs=" + urlEncode(width) + "x" + urlEncode(height) + "&cht=qr&chl="+urlEncode(args[i])+"&choe=" + urlEncode(encoding);
      outstr += "'>";
    }
    
    return outstr;
  }

  private static String urlEncode(String value) {
    // A null value becomes an empty string instead of failing. UTF-8 is always available on the
    // Java platform, so the catch only converts the checked exception.
    if(value == null) return "";
    try {
      return URLEncoder.encode(value, "UTF-8");
    } catch(UnsupportedEncodingException ex) {
      throw new IllegalStateException(ex);
    }
  }
}
