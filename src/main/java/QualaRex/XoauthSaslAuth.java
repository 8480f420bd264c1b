package QualaRex;

/**
 * Builds the initial client response of the SASL XOAUTH2 mechanism:
 * "user=USER^Aauth=Bearer TOKEN^A^A", encoded in the format set (1 = base64), or as it is when
 * no format is set.
 */
class XoauthSaslAuth
{
  private int format = -1;

  void setFormat(int format)
  {
    this.format = format;
  }

  /**
   * @param user the account name
   * @param token the OAuth 2.0 access token
   * @param authIdentity not used by this mechanism
   */
  String createToken(String user, String token, String authIdentity)
  {
    String response = "user=" + user + '\u0001' + "auth=Bearer " + token + '\u0001' + '\u0001';
    if (format != -1)
      response = StringCodec2.encode(format, response);
    return response;
  }
}
