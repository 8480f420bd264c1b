/*
 * Formats a value as the SHA-1 digest of its UTF-8 bytes, encoded in base64 by default.
 */
package QualaRex;

import java.security.MessageDigest;

public class Sha1HashFormatter
  extends FunctionBase
  implements Function
{
  public String getDescription()
  {
    return "<rsb:info title='[rss:attr | sha1hash([converttobase64])]' desc='Computes the SHA1 hash of the attribute value.'><input name='encodetobase64' desc='Is convert result into a base64-encoded string' values='true, false' def='true' /><ns prefix=Miscellaneous    name=http://www.vendor.example/formatters/misc /><output desc='The base-64-encoded SHA1 hash.'/></rsb:info>";
  }
  


  @Override
  public String format(String value, String[] args)
    throws FunctionException
  {
    try
    {
      // SHA-1 yields 20 bytes. A null value or any other failure here is rethrown as a
      // FunctionException named after this class.
      byte[] digest = MessageDigest.getInstance("SHA-1").digest(value.getBytes("utf-8"));
      
      boolean convertToBase64 = true;
      
      // With no arguments the base64 default stays; otherwise the first argument is parsed with
      // true as its fallback.
      if (args.length > 0)
      {
        convertToBase64 = StringUtil.parseBoolean(args[0], true);
      }
      
      // Without base64 the digest is given in hex.
      return !convertToBase64 ? StringCodec2.toHex(digest) : StringUtil.encodeBase64(digest); } catch (Exception e) { throw new FunctionException(StringUtil.getClassName(this), e.getMessage()); }
  }
}
