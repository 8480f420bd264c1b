package QualaRex;

import java.util.Locale;
import java.util.Vector;

/**
* Representation of Char Encoding.
*/
class EncodingConfig extends Base64
{   
 
 // List of standard encodings.
 private static Vector defaultEncodings = new Vector();
 // List of encodings for this config.
 private Vector encodings = new Vector();
 
 /**
  * 0 is the default mode.
  * 1 is the Japanese mode (ISO-2022-JP).
  */
 private int mode;
 
 private String primaryEncoding;
 
 private String secondaryEncoding;
 
 static
 {
  // The empty entry stands for the platform default encoding.
  defaultEncodings.addElement("");
  defaultEncodings.addElement("US-ASCII");
 }

 public EncodingConfig(boolean useEncoding)
 {
  // With false, no mode is set, so the encodings list stays empty and both encodings stay null.
  if (useEncoding)
  {
   Locale l = Locale.getDefault();
   if (l.equals(Locale.JAPAN) || l.equals(Locale.JAPANESE))
    setMode(1);
   else
    setMode(0);
  }
 }
 
 public EncodingConfig()
 {
  this(true);
 }
 
 /**
  * Set the encoding mode; values outside 0..1 fall back to 0.
  * 0 uses the default encodings.
  * 1 adds ISO-2022-JP.
  * @param m
  */
 void setMode (int m)
 {
  // Any value outside 0..1 becomes 0, and the list is rebuilt, dropping earlier entries.
  mode = (m >= 0 && m < 2) ? m : 0;
  encodings = new Vector();
  switch (mode)
  {
   
   case 0:
   {
    primaryEncoding = null;
    secondaryEncoding = null;
    encodings.addElement("");
    encodings.addElement("US-ASCII");
    break;
   }
   
   case 1:
   {
    secondaryEncoding = "ISO-2022-JP";
    // An empty primary makes decode use the default charset, while encode uses ISO-2022-JP.
    primaryEncoding = "";
    encodings.addElement("");
    encodings.addElement("US-ASCII");
    encodings.addElement("ISO-2022-JP");
    
    break;
   }
   
  }
 }
 
 int getMode()
 {
  return mode;
 }
 
 
 String getEncoding()
 {
  String s = primaryEncoding == null ? "" : primaryEncoding;
  // When both parts match, only one is shown; for example "UTF-8/UTF-8" reads back as "UTF-8", and
  // "" with "ISO-2022-JP" as "ISO-2022-JP".
  if (secondaryEncoding != null && secondaryEncoding.length() > 0 && !s.equals(secondaryEncoding))
  {
   if (s.length() > 0)
    s += "/";
   s += secondaryEncoding;
  }
  return s;
 }
 
 void setEncoding(String value)
 {
  if (value == null)
   value = "";
  
  int index = value.indexOf("/");
  primaryEncoding = index == -1 ? value : value.substring(0, index);
  // Without a slash the same value becomes both primary and secondary encoding.
  secondaryEncoding = index == -1 ? value : value.substring(index + 1);
 }
 
 String getPrimaryEncoding()
 {
  return primaryEncoding == null ? "" : primaryEncoding;
 }
 
 String decode(byte[] bs)
 {
  
  // If a primary encoding is present, just decode it.
  if (primaryEncoding != null && primaryEncoding.length() > 0)
   return toStringWithCharset(bs, primaryEncoding);
  else
   return toStringDefault(bs);
  
 }
 
 byte[] encode (String value) throws CryptoException
 {
  if (secondaryEncoding != null && secondaryEncoding.length() > 0)
   return toBytesWithCharset(value, secondaryEncoding);
  else
   return toBytesDefault(value);
 }
 
}
