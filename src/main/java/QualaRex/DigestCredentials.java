/*
 * Holds the values of one digest authentication exchange as plain fields with getters and setters.
 * The strings start empty, the nonce count at zero, the authentication flag false and the
 * signature at ProcessorBase.EMPTY_BYTES, so a fresh object never holds null until a setter stores
 * one. The accessors only read or store fields and check nothing, so callers decide what the
 * values mean and in what order they are filled.
 */
package QualaRex;

import java.util.Vector;

public class DigestCredentials {
  private byte[] signature = ProcessorBase.EMPTY_BYTES;
  /**
   * Stays at zero unless setNonceCount stores a value; nothing here increments it.
   */
  private int nonceCount = 0;
  private String username = "";
  private String domain = "";
  private String algorithm = "";
  private String password = "";
  private String opaque = "";
  private String realm = "";
  private String nonce = "";
  private String cnonce = "";
  private String qop = "";
  private String uri = "";
  private String response = "";
  private String httpMethod = "";
  private String entityDigest = "";
  private boolean authenticated = false;
  /**
   * Untyped Vector; getParams hands out this same instance, so a caller that adds to it changes
   * this object's state.
   */
  private Vector params = new Vector ();

  /**
   * Package-private, so only classes in QualaRex can create an instance, which starts with the
   * defaults above.
   */
  DigestCredentials () {
  }    // Package-only constructor.  Cannot create publicly.

  /**
   * Returns the stored array itself, not a new one.
   */
  public byte[] getSignature () {
    return signature;
  }

  public void setSignature (byte[] signature) {
    // The argument goes through StringCodec2.copyBytes before being stored.
    this.signature = StringCodec2.copyBytes (signature);
  }

  public String getUsername () {
    return username;
  }

  public void setUsername (String username) {
    // Like the other setters, this stores the argument as given, so null replaces the empty
    // default.
    this.username = username;
  }

  public String getDomain () {
    return domain;
  }

  public void setDomain (String domain) {
    this.domain = domain;
  }

  public Vector getParams () {
    return params;
  }

  public void setParams (Vector params) {
    this.params = params;
  }

  public String getAlgorithm () {
    return algorithm;
  }

  public void setAlgorithm (String algorithm) {
    this.algorithm = algorithm;
  }

  public String getPassword () {
    return password;
  }

  public void setPassword (String password) {
    this.password = password;
  }

  public String getOpaque () {
    return opaque;
  }

  public void setOpaque (String opaque) {
    this.opaque = opaque;
  }

  public int getNonceCount () {
    return nonceCount;
  }

  public void setNonceCount (int nonceCount) {
    this.nonceCount = nonceCount;
  }

  public String getRealm () {
    return realm;
  }

  public void setRealm (String realm) {
    this.realm = realm;
  }

  public String getNonce () {
    return nonce;
  }

  public void setNonce (String nonce) {
    this.nonce = nonce;
  }

  public String getCnonce () {
    return cnonce;
  }

  public void setCnonce (String cnonce) {
    this.cnonce = cnonce;
  }

  public String getQop () {
    return qop;
  }

  public void setQop (String qop) {
    this.qop = qop;
  }

  public String getUri () {
    return uri;
  }

  public void setUri (String uri) {
    this.uri = uri;
  }

  public String getHttpMethod () {
    return response;
  }

  public void setHttpMethod (String response) {
    this.response = response;
  }

  public String getEntityDigest () {
    return entityDigest;
  }

  public void setEntityDigest (String entityDigest) {
    this.entityDigest = entityDigest;
  }

  public String getResponse () {
    return httpMethod;
  }

  public void setResponse (String httpMethod) {
    this.httpMethod = httpMethod;
  }

  public boolean isAuthenticated () {
    return authenticated;
  }

  /**
   * Only a caller-set flag; no method here sets or checks it.
   */
  public void setAuthenticated (boolean authenticated) {
    this.authenticated = authenticated;
  }
}
