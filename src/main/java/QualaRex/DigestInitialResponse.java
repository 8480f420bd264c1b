package QualaRex;

class DigestInitialResponse extends Authenticator {
  public String buildInitialResponse (String username, String salt, String accessToken) {
    if (!accessToken.startsWith ("Bearer ")) accessToken = "Bearer " + accessToken;

    String res = new StringBuilder ()
        .append ("user=").append (username).append ('\u0001')
        .append ("auth=").append (accessToken).append ('\u0001')
        .append ('\u0001').toString ();

    if (this.mode != -1) {
      res = StringCodec2.toText (StringCodec2.encodeBase64 (StringCodec2.toBytes (res), false));
    }

    return res;
  }
}
