package QualaRex;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import javax.crypto.Cipher;

/**
 * The state of one SSL 3.0 / TLS 1.0 handshake as SslConnection3 keeps it: version, randoms,
 * secrets, certificates, key exchange and the two cipher states; the PRF (TLS 1.0) and the SSL 3.0
 * key derivation; the RSA operations of the key exchange.
 * Field names are those SslConnection3 uses: masterSecret holds the client random, sessionId the
 * server random, clientRandom the session id, serverRandom the master secret, cipherSuite the
 * client's hello version; localCertificate is the peer's certificate, peerCertificate our own.
 */
class TlsKeyExchange
{
  boolean isClient = true;
  short protocolVersion = 769;
  short cipherSuite = 0;
  byte[] clientRandom = null;
  byte[] serverRandom = null;
  byte[] masterSecret = null;
  byte[] sessionId = null;
  KeyInfo2 localCertificate = null;
  KeyInfo2 peerCertificate = null;
  KeyInfo keyInfo = null;
  boolean useExportGrade = false;
  CipherState readCipher = new CipherState();
  CipherState writeCipher = new CipherState();
  private RsaKeyParams2 tempKey = null;

  void copyFrom(TlsKeyExchange other)
  {
    if (other == this) return;
    this.isClient = other.isClient;
    this.protocolVersion = other.protocolVersion;
    this.cipherSuite = other.cipherSuite;
    this.clientRandom = other.clientRandom;
    this.serverRandom = other.serverRandom;
    this.masterSecret = other.masterSecret;
    this.sessionId = other.sessionId;
    this.localCertificate = other.localCertificate;
    this.peerCertificate = other.peerCertificate;
    this.keyInfo = other.keyInfo;
    this.useExportGrade = other.useExportGrade;
    this.tempKey = other.tempKey;
  }

  boolean hasReadCipher() { return (this.readCipher != null) && this.readCipher.isActive(); }

  boolean hasWriteCipher() { return (this.writeCipher != null) && this.writeCipher.isActive(); }

  boolean isSsl3() { return this.protocolVersion == 768; }

  boolean isTls1OrLater() { return this.protocolVersion >= 769; }

  boolean isTls12() { return this.protocolVersion >= 771; }

  boolean isExportKey() { return this.readCipher.suite.isExportable(); }

  int getKeyBits()
  {
    if (this.keyInfo != null) return new BigInteger(1, this.keyInfo.getPrime()).bitLength();
    KeyInfo2 cert = this.isClient ? this.localCertificate : this.peerCertificate;
    PublicKey key = cert == null ? null : cert.getPublicKey();
    return key instanceof RSAPublicKey ? ((RSAPublicKey)key).getModulus().bitLength() : 0;
  }

  /** The session to resume later: its id and master secret. */
  SessionTicket getKeyParams() { return new SessionTicket(this.clientRandom, this.serverRandom); }

  void setKeyParams(RsaKeyParams2 key) { this.tempKey = key; }

  /** The Finished label of the side that sends (sending) or of the peer. */
  byte[] getLabelBytes(boolean sending)
  {
    boolean client = sending == this.isClient;
    if (isSsl3()) return client ? TlsConstants.SENDER_CLIENT : TlsConstants.SENDER_SERVER;
    return client ? TlsConstants.LABEL_CLIENT_FINISHED : TlsConstants.LABEL_SERVER_FINISHED;
  }

  byte[] computeWithSeed(byte[] secret, byte[] label, byte[] seed, int length) throws Exception
  {
    return prf(secret, TlsConstants.concatBytes(label, seed), length);
  }

  /** TLS 1.0: P_MD5(S1, seed) XOR P_SHA1(S2, seed); SSL 3.0: MD5(secret + SHA1("A" + secret + seed)) ... */
  byte[] prf(byte[] secret, byte[] seed, int length) throws Exception
  {
    byte[] out = new byte[length];
    if (isSsl3()) {
      java.security.MessageDigest md5 = java.security.MessageDigest.getInstance("MD5");
      java.security.MessageDigest sha1 = java.security.MessageDigest.getInstance("SHA-1");
      for (int i = 0, pos = 0; pos < length; i++, pos += 16) {
        byte[] letters = new byte[i + 1];
        java.util.Arrays.fill(letters, (byte)('A' + i));
        byte[] inner = sha1.digest(TlsConstants.concatBytes(letters, secret, seed));
        byte[] block = md5.digest(TlsConstants.concatBytes(secret, inner));
        System.arraycopy(block, 0, out, pos, Math.min(16, length - pos));
      }
      return out;
    }
    int half = (secret.length + 1) / 2;
    byte[] s1 = java.util.Arrays.copyOfRange(secret, 0, half);
    byte[] s2 = java.util.Arrays.copyOfRange(secret, secret.length - half, secret.length);
    byte[] md5 = pHash("HmacMD5", s1, seed, length);
    byte[] sha1 = pHash("HmacSHA1", s2, seed, length);
    for (int i = 0; i < length; i++) out[i] = (byte)(md5[i] ^ sha1[i]);
    return out;
  }

  private static byte[] pHash(String algorithm, byte[] secret, byte[] seed, int length) throws Exception
  {
    javax.crypto.Mac mac = javax.crypto.Mac.getInstance(algorithm);
    mac.init(new javax.crypto.spec.SecretKeySpec(secret.length == 0 ? new byte[1] : secret, algorithm));
    byte[] out = new byte[length];
    byte[] a = seed;
    for (int pos = 0; pos < length; ) {
      a = mac.doFinal(a);
      mac.update(a);
      byte[] block = mac.doFinal(seed);
      System.arraycopy(block, 0, out, pos, Math.min(block.length, length - pos));
      pos += block.length;
    }
    return out;
  }

  /** Keys the MACs: the client's for what the client writes, the server's for what the server writes. */
  void setBothKeys(byte[] clientMacKey, byte[] serverMacKey)
  {
    this.writeCipher.suite.setMacKey(this.isClient ? clientMacKey : serverMacKey);
    this.readCipher.suite.setMacKey(this.isClient ? serverMacKey : clientMacKey);
  }

  /** The client's write key and IV. */
  void setWriteKeys(byte[] key, byte[] iv)
  {
    if (this.isClient) this.writeCipher.suite.init(key, iv, true); else this.readCipher.suite.init(key, iv, false);
  }

  /** The server's write key and IV. */
  void setReadKeys(byte[] key, byte[] iv)
  {
    if (this.isClient) this.readCipher.suite.init(key, iv, false); else this.writeCipher.suite.init(key, iv, true);
  }

  private PublicKey peerPublicKey() throws Exception
  {
    if ((this.tempKey != null) && this.isClient)
      return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(new BigInteger(1, this.tempKey.modulus), new BigInteger(1, this.tempKey.exponent)));
    if (this.localCertificate == null) throw new ErrorUtil(279, "No peer certificate");
    return this.localCertificate.getPublicKey();
  }

  private PrivateKey ownPrivateKey() throws Exception
  {
    if ((this.tempKey != null) && (!this.isClient) && (this.tempKey.privateExponent != null))
      return KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateKeySpec(new BigInteger(1, this.tempKey.modulus), new BigInteger(1, this.tempKey.privateExponent)));
    if ((this.peerCertificate == null) || (this.peerCertificate.getPrivateKey() == null))
      throw new ErrorUtil(279, "The certificate has no private key");
    return this.peerCertificate.getPrivateKey();
  }

  /** Client: the pre-master secret RSA-encrypted to the server (TLS puts a length before it). */
  void encryptPremaster(byte[] preMasterSecret, RecordOutput record) throws Exception
  {
    Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    rsa.init(Cipher.ENCRYPT_MODE, peerPublicKey());
    byte[] encrypted = rsa.doFinal(preMasterSecret);
    if (isTls1OrLater()) record.writeShort(encrypted.length);
    record.append(encrypted);
  }

  /** Server: the client's encrypted pre-master secret, decrypted with our private key. */
  byte[] encryptWithCertificate(byte[] encrypted) throws Exception
  {
    Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    rsa.init(Cipher.DECRYPT_MODE, ownPrivateKey());
    return rsa.doFinal(encrypted);
  }

  /** A PKCS#1 block type 1 signature of the (MD5+SHA1) hash with our private key. */
  byte[] signWithCertificate(byte[] hash) throws Exception
  {
    Signature sig = Signature.getInstance("NONEwithRSA");
    sig.initSign(ownPrivateKey());
    sig.update(hash);
    return sig.sign();
  }

  boolean verifySignature(byte[] hash, byte[] signature) throws Exception
  {
    Signature sig = Signature.getInstance("NONEwithRSA");
    PublicKey key = (this.localCertificate != null) ? this.localCertificate.getPublicKey() : peerPublicKey();
    sig.initVerify(key);
    sig.update(hash);
    return sig.verify(signature);
  }

  /** A new 512-bit RSA key for the export key exchange. */
  static RsaKeyParams2 getTempRsaKey() throws Exception
  {
    KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
    gen.initialize(512);
    java.security.KeyPair pair = gen.generateKeyPair();
    RsaKeyParams2 key = new RsaKeyParams2();
    key.modulus = ((RSAPublicKey)pair.getPublic()).getModulus().toByteArray();
    key.exponent = ((RSAPublicKey)pair.getPublic()).getPublicExponent().toByteArray();
    key.privateExponent = ((RSAPrivateKey)pair.getPrivate()).getPrivateExponent().toByteArray();
    return key;
  }

  static byte[] stripLeadingZero(byte[] value)
  {
    int start = 0;
    while ((start < value.length - 1) && (value[start] == 0)) start++;
    return start == 0 ? value : java.util.Arrays.copyOfRange(value, start, value.length);
  }
}
