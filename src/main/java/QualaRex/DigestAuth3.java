package QualaRex;

class DigestAuth3 {

  /**
   * Resets the challenge state.
   *
   */
  public void resetChallenge () {
    realm     = "";
    qop       = "";
    nonce     = "";
    opaque    = "";
    algorithm = "MD5";
    cnonce    = "";
    nonceCount = 0;
  }

  /**
   * Resets all state.
   *
   */
  public void reset () {
    resetChallenge ();
    username   = "";
    password   = "";
    uri        = "";
    method     = "";
    entityBody = new byte[0];
  }

  /**
   * Constructor.
   *
   */
  public DigestAuth3 () {
    reset ();
  }

  /**
   * Sets credentials for authentication.
   *
   * @param username the username
   * @param password the password
   */
  public void setCredentials (String username, String password) {
    this.username = username;
    this.password = password;
  }

  /**
   * Sets request state.
   *
   * @param method the HTTP method (GET, POST, etc.)
   * @param uri the request URI
   * @param entityBody the message body (may be null or zero-length)
   */
  public void setRequest (String method, String uri, byte[] entityBody) {
    this.method = method;
    this.uri = uri;
    this.entityBody = entityBody;
    if (this.entityBody == null) {
      this.entityBody = new byte[0];
    }
  }

  /**
   * Parses a digest challenge header and prepares for authentication.
   *
   * @param header the header
   */
  public void parseChallenge (String header) {
    // Reset state
    resetChallenge ();
    // Server message
    qop = extractParam (header, "qop");
    algorithm = extractParam (header, "algorithm");
    // An absent algorithm parameter means MD5, matching the default set in resetChallenge.
    if (algorithm.length () == 0) {
      algorithm = "MD5";
    }
    realm = extractParam (header, "realm");
    nonce = extractParam (header, "nonce");
    opaque = extractParam (header, "opaque");
    // Use the first supported qop ("auth" or "auth-int")
    if (qop.length () > 0) {
      // qop may list several options, such as "auth,auth-int"; only the first of these two is
      // kept, and an unsupported list leaves qop empty.
      String [] qopTokens = StringCodec2.split (qop, ",", true);
      qop = "";
      for (int i = 0; i < qopTokens.length; i++) {
        if (qopTokens [i].equals ("auth") || qopTokens [i].equals ("auth-int")) {
          qop = qopTokens [i];
          break;
        }
      }
    }
    // If we have a QOP, set up a new cnonce
    if ((qop.length () > 0) && (!cnonce.startsWith ("*"))) {
      // The cnonce mixes the challenge fields with the current time so each new challenge gets a
      // fresh value; a cnonce starting with '*' is kept as is.
      cnonce = qop + algorithm + realm + nonce + opaque +
          System.currentTimeMillis ();
      cnonce = hashHex (6, cnonce);
      // A new cnonce restarts the nonce count, so the first header sent carries nc=00000001.
      nonceCount = 0;
    }
  } // parseChallenge

  /**
   * Computes a challenge response.
   *
   * @return the response hash
   */
  public String computeResponse () {
    // A leading '*' marks a cnonce that is kept across challenges
    String cnonce = this.cnonce;
    if (cnonce.startsWith ("*")) {
      cnonce = cnonce.substring (1);
    }
    // Compute response hash
    int algo = -1;
    String a1 = "";
    // Only MD5 and MD5-sess set algo; any other algorithm leaves algo at -1 and a1 empty.
    if (algorithm.startsWith ("MD5")) {
      algo = 6;
      a1 = username + ":" + realm + ":" + password;
      if (algorithm.equals ("MD5-sess")) {
        // MD5-sess hashes the credentials first and then binds them to this nonce and cnonce.
        a1 = hashHex (algo, a1) + ":" + nonce + ":" + cnonce;
      }
    }
    String a2 = method + ":" + uri;
    if (qop.equalsIgnoreCase ("auth-int")) {
      // auth-int adds a hash of the body's hex form to a2, so the body must be set before the
      // response is computed.
      a2 = a2 + ":" + hashHex (algo, StringCodec2.toText (entityBody));
    }
    String head = nonce + ":";
    if (qop.length () > 0) {
      // The count is written as eight hex digits, for example 1 becomes "00000001", and it must
      // match the nc field of the header.
      byte [] nonceBin = StringCodec2.intToBytes (nonceCount, 4);
      byte [] nonceByt = StringCodec2.transform (8, nonceBin);
      head += StringCodec2.toText (nonceByt) + ":" + cnonce + ":" + qop + ":";
    }
    String tail = head + hashHex (algo, a2);
    return hashConcat (algo, hashHex (algo, a1), tail);
  } // computeResponse

  /**
   * Builds an Authorization response header for authenticating requests
   * in subsequent communications.
   *
   * @return the formatted Authorization header
   */
  public String toHeader () {
    // Check for anonymous mode
    if ((username.length () == 0) || (nonce.length () == 0)) {
      // An empty string means no Authorization header is sent: there are no credentials or no
      // challenge yet.
      return ("");
    }
    // Format response header
    StringBuffer headerBuf = new StringBuffer (
        "Digest username=\"" + username + "\"");
    headerBuf.append (", realm=\"" + realm + "\"");
    if (qop.length () > 0) {
      headerBuf.append (", qop=\"" + qop + "\"");
    }
    headerBuf.append (", algorithm=\"" + algorithm + "\"");
    headerBuf.append (", uri=\"" + uri + "\"");
    headerBuf.append (", nonce=\"" + nonce + "\"");
    // The count goes up before computeResponse runs, so the hash and the nc field use the same
    // value.
    nonceCount++;
    byte [] nonceBin = StringCodec2.intToBytes (nonceCount, 4);
    byte [] nonceByt = StringCodec2.transform (8, nonceBin);
    headerBuf.append (", nc=" + StringCodec2.toText (nonceByt));
    String cnonce = this.cnonce;
    if (cnonce.startsWith ("*")) {
      cnonce = cnonce.substring (1);
    }
    headerBuf.append (", cnonce=\"" + cnonce + "\"");
    headerBuf.append (", response=\"" + computeResponse () + "\"");
    if (opaque.length () > 0) {
      headerBuf.append (", opaque=\"" + opaque + "\"");
    }
    return (headerBuf.toString ());
  } // toHeader

  /**
   * Returns the value after "param=", without its quotes, up to the next comma outside quotes;
   * returns "" if the name is absent. The name is found by plain substring search.
   */
  private static String extractParam (String header, String param) {
    int p = header.indexOf (param + "=");
    if (p == -1) {
      return ("");
    }
    p += param.length () + 1;
    int e = -1;
    int q = 0;
    if (header.charAt (p) == '"') {
      q++;
      p++;
    }
    int i = p;
    while (e == -1 && i < header.length ()) {
      switch (header.charAt (i)) {
        case '"':
          q--;
          break;
        case ',':
          if (q == 0) {
            e = i;
          }
          break;
      }
      // Drops the closing quote that comes just before the ending comma.
      if (e > 0 && header.charAt (e - 1) == '"') {
        e--;
      }
      i++;
    } // while
    if (e == -1) {
      // Last parameter: drop only a closing quote
      e = header.length ();
      if (e > p && header.charAt (e - 1) == '"') {
        e--;
      }
    }
    return (header.substring (p, e));
  } // extractParam

  /**
   * Hashes the text and returns it as a hex string; algo 6 is used for MD5.
   */
  private static String hashHex (int algo, String toHash) {
    byte []  hashBin = StringCodec2.transform (algo, StringCodec2.toBytes (toHash));
    byte []  hashHex = StringCodec2.transform (8, hashBin);
    return StringCodec2.toText (hashHex);
  } // hashHex

  private static String hashConcat (int algo, String first, String second) {
    return (hashHex (algo, first + ":" + second));
  } // hashConcat

  private String
      realm     = "",
      qop       = "",
      nonce     = "",
      opaque    = "",
      algorithm = "",
      cnonce    = "";
  private int nonceCount = 0;

  private String
      username   = "",
      password   = "",
      uri        = "",
      method     = "";
  private byte [] entityBody = new byte [0];

}
