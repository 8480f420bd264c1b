package QualaRex;

import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * The client side of the SASL DIGEST-MD5 mechanism (RFC 2831): answers the server's
 * challenge with a digest of the credentials, then answers the server's rspauth step with an
 * empty response. In mode 1 the challenges and responses are base64 text.
 */
class DigestAuth2
{
  private int mode = 0;
  private String service = "";
  private String challenge = "";

  void setMode(int mode)
  {
    this.mode = mode;
  }

  /** The digest-uri, for example "imap/mail.example.org". */
  void setService(String service)
  {
    this.service = service == null ? "" : service;
  }

  void setChallenge(String challenge)
  {
    String text = challenge == null ? "" : challenge.trim();
    if (mode == 1)
      text = StringCodec2.decodeUtf8(StringCodec2.decodeBase64(text));
    this.challenge = text;
  }

  /** The value of a directive of the challenge, unquoted, or "" when it is absent. */
  private String directive(String name)
  {
    String[] items = challenge.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
    for (int i = 0; i < items.length; i++)
    {
      int eq = items[i].indexOf('=');
      if (eq > 0 && items[i].substring(0, eq).trim().equalsIgnoreCase(name))
      {
        String value = items[i].substring(eq + 1).trim();
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
          value = value.substring(1, value.length() - 1);
        return value;
      }
    }
    return "";
  }

  private static byte[] md5(byte[] data) throws Exception
  {
    return MessageDigest.getInstance("MD5").digest(data);
  }

  private static String hexMd5(String text) throws Exception
  {
    return StringCodec2.toHex(md5(StringCodec2.encodeUtf8(text)));
  }

  /**
   * The response to the first challenge: the digest of user, password and authzid (empty for
   * none) over the challenge's realm and nonce.
   */
  String createResponse(String user, String password, String authzid)
  {
    try
    {
      String realm = directive("realm");
      String nonce = directive("nonce");
      String digestUri = service.length() > 0 ? service : "ldap/" + realm;
      byte[] rnd = new byte[16];
      new SecureRandom().nextBytes(rnd);
      String cnonce = StringCodec2.toHex(rnd);
      String nc = "00000001";
      String qop = "auth";
      StringBuffer a1 = new StringBuffer(":" + nonce + ":" + cnonce);
      if (authzid != null && authzid.length() > 0)
        a1.append(":").append(authzid);
      byte[] userHash = md5(StringCodec2.encodeUtf8(user + ":" + realm + ":" + password));
      byte[] a1Tail = StringCodec2.encodeUtf8(a1.toString());
      byte[] a1Bytes = new byte[userHash.length + a1Tail.length];
      System.arraycopy(userHash, 0, a1Bytes, 0, userHash.length);
      System.arraycopy(a1Tail, 0, a1Bytes, userHash.length, a1Tail.length);
      String ha1 = StringCodec2.toHex(md5(a1Bytes));
      String ha2 = hexMd5("AUTHENTICATE:" + digestUri);
      String response = hexMd5(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":" + qop + ":" + ha2);
      StringBuffer sb = new StringBuffer();
      sb.append("charset=utf-8,username=\"").append(user).append("\"");
      if (realm.length() > 0)
        sb.append(",realm=\"").append(realm).append("\"");
      sb.append(",nonce=\"").append(nonce).append("\",nc=").append(nc);
      sb.append(",cnonce=\"").append(cnonce).append("\",digest-uri=\"").append(digestUri).append("\"");
      sb.append(",response=").append(response).append(",qop=").append(qop);
      if (authzid != null && authzid.length() > 0)
        sb.append(",authzid=\"").append(authzid).append("\"");
      return output(sb.toString());
    }
    catch (Exception e)
    {
      throw new EncodingException(e, 400, "DIGEST-MD5 response could not be computed: " + e.getMessage());
    }
  }

  /** The response to the server's rspauth step, which is empty. */
  String nextResponse()
  {
    return "";
  }

  private String output(String text)
  {
    return mode == 1 ? StringCodec2.toBase64(StringCodec2.encodeUtf8(text)) : text;
  }
}
