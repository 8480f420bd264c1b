package QualaRex;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A cipher suite of SSL 3.0 / TLS 1.0 (RFC 2246) as SslConnection3 negotiates it: the suites it
 * offers, and once keyed, the bulk cipher (CBC, its chaining kept from record to record) and the
 * record MAC key of one direction.
 */
class CipherSuite
{
  static final byte[] MD5_PAD1 = pad(0x36, 48);
  static final byte[] MD5_PAD2 = pad(0x5C, 48);
  static final byte[] SHA1_PAD1 = pad(0x36, 40);
  static final byte[] SHA1_PAD2 = pad(0x5C, 40);

  static final int KX_RSA = 1;
  static final int KX_RSA_EXPORT = 2;
  static final int KX_DHE_RSA = 5;

  // id, name, cipher, key length, block size, key exchange; all with SHA-1 MACs
  private static final Object[][] SUITES = {
    { 0x0035, "TLS_RSA_WITH_AES_256_CBC_SHA", "AES", 32, 16, KX_RSA },
    { 0x002F, "TLS_RSA_WITH_AES_128_CBC_SHA", "AES", 16, 16, KX_RSA },
    { 0x0039, "TLS_DHE_RSA_WITH_AES_256_CBC_SHA", "AES", 32, 16, KX_DHE_RSA },
    { 0x0033, "TLS_DHE_RSA_WITH_AES_128_CBC_SHA", "AES", 16, 16, KX_DHE_RSA },
    { 0x000A, "TLS_RSA_WITH_3DES_EDE_CBC_SHA", "DESede", 24, 8, KX_RSA },
  };

  private final Object[] info;
  private byte[] macKey = null;
  private Cipher cipher = null;

  private CipherSuite(Object[] info)
  {
    this.info = info;
  }

  private static byte[] pad(int value, int length)
  {
    byte[] b = new byte[length];
    java.util.Arrays.fill(b, (byte)value);
    return b;
  }

  static CipherSuite forId(int id)
  {
    for (Object[] s : SUITES)
      if (((Integer)s[0]).intValue() == (id & 0xFFFF)) return new CipherSuite(s);
    throw new ErrorUtil(278, "Unsupported cipher suite: " + StringCodec2.toHexCode(id, 4, true));
  }

  private static boolean matches(Object[] suite, String filter)
  {
    if ((filter == null) || (filter.length() == 0) || filter.equals("*")) return true;
    for (String name : filter.split(","))
      if (((String)suite[1]).contains(name.trim().toUpperCase())) return true;
    return false;
  }

  /** The ids of the suites the filter ("*" or a comma-separated list of names) enables, in preference order. */
  static int[] idsForFilter(String filter)
  {
    int count = 0;
    int[] ids = new int[SUITES.length];
    for (Object[] s : SUITES)
      if (matches(s, filter)) ids[count++] = ((Integer)s[0]).intValue();
    return java.util.Arrays.copyOf(ids, count);
  }

  /** The first of our suites that the peer offers and the filter enables; RSA and DHE_RSA need our certificate. */
  static CipherSuite select(int[] offered, KeyInfo2 localCert, String filter, boolean requireClientAuth)
  {
    for (Object[] s : SUITES) {
      if (!matches(s, filter) || (localCert == null)) continue;
      for (int id : offered)
        if ((id & 0xFFFF) == ((Integer)s[0]).intValue()) return new CipherSuite(s);
    }
    return null;
  }

  CipherSuite copy() { return new CipherSuite(this.info); }

  int id() { return ((Integer)this.info[0]).intValue(); }

  String cipherName() { return (String)this.info[2]; }

  int keyLength() { return ((Integer)this.info[3]).intValue(); }

  int exportKeyLength() { return keyLength(); }

  int blockSize() { return ((Integer)this.info[4]).intValue(); }

  int keyExchangeType() { return ((Integer)this.info[5]).intValue(); }

  String keyExchangeName() { return keyExchangeType() == KX_DHE_RSA ? "DHE_RSA" : "RSA"; }

  boolean isAnonymous() { return false; }

  boolean isExportable() { return keyExchangeType() == KX_RSA_EXPORT; }

  boolean isRsaSigned() { return true; }

  String hashName() { return "SHA1"; }

  int macLength() { return 20; }

  byte[] macPad1() { return SHA1_PAD1; }

  byte[] macPad2() { return SHA1_PAD2; }

  byte[] macSecret() { return this.macKey; }

  void setMacKey(byte[] key) { this.macKey = key; }

  /** Keys the bulk cipher of this direction; CBC chaining then runs on across records. */
  void init(byte[] key, byte[] iv, boolean encrypt)
  {
    try {
      String name = cipherName();
      this.cipher = Cipher.getInstance(name + "/CBC/NoPadding");
      this.cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, name), new IvParameterSpec(iv));
    } catch (Exception e) {
      throw new ErrorUtil(e);
    }
  }

  byte[] encrypt(byte[] data) { return this.cipher.update(data); }

  byte[] decrypt(byte[] data) { return this.cipher.update(data); }

  /** The TLS record MAC: HMAC-SHA1 with this direction's MAC key. */
  byte[] mac(byte[] data) throws AlgorithmException
  {
    try {
      Mac hmac = Mac.getInstance("HmacSHA1");
      hmac.init(new SecretKeySpec(this.macKey, "HmacSHA1"));
      return hmac.doFinal(data);
    } catch (Exception e) {
      throw new AlgorithmException(e.getMessage());
    }
  }

  public String toString() { return (String)this.info[1]; }
}
