/*
 * Helpers for building, parsing, decrypting and signing X.509 certificates and their keys. A
 * distinguished-name string is turned into an RDN sequence by looking up short attribute names in
 * the shared oidNames table, which the static block fills at class load. Java RSA and DSA keys, or
 * those held by a CertificateEntry, are copied into RsaXmlParts or DsaXmlParts. buildCertificate
 * then combines names, a UTC validity window, the subject key, extensions and a signature into a
 * DerBody, and verifySignature checks one against a CA entry. Other helpers read files, strip PEM
 * armour, decrypt PEM and PuTTY key bodies, and map OIDs to names or labels.
 */
package QualaRex;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

class KeyCertUtil {

  /**
   * Bit masks for the key-usage byte, from the high bit down. Each entry lines up by index with
   * keyUsageNames, so bit 128 is "Digital Signatures" and bit 1 is "Encryption Only".
   */
  public static final int[] keyUsageBits = new int[]{128, 64, 32, 16, 8, 4, 2, 1};
  public static final String[] keyUsageNames = new String[]{"Digital Signatures", "Key Authentication", "Key Encryption", "Data Encryption", "Key Agreement", "Certificate Signing", "Key Signing", "Encryption Only"};
  /**
   * Matches one PEM block. Group 2 holds the 4 or 5 dashes and group 3 the label ("... KEY" or
   * "CERTIFICATE"); the END line must repeat both through the \2 and \3 back-references. Group 8
   * captures optional "Name: value" header lines, and group 9 the base64 body lines that
   * extractBinary decodes.
   */
  public static RegexParser pemPattern = new RegexParser("((-{4,5})[ \\t]?BEGIN ((((?:(.+) )?(PRIVATE|PUBLIC)) KEY)|CERTIFICATE)[ \\t]?\\2)(?:[\\r\\n|\\r|\\n]*)((?:.*:(?:[ \\t](?:[^\\\\\\r\\n]*(?:\\\\(?:\\r\\n|\\r|\\n)?)?)*)?(?:\\r\\n|\\r|\\n))*)(?:[\\r\\n|\\r|\\n]*)((?:[a-zA-Z0-9+/]+={0,2}(?:[\\r\\n|\\r|\\n]+))+)(\\2[ \\t]?END \\3[ \\t]?\\2)(?:[\\r\\n|\\r|\\n]*)", 6);
  /**
   * Splits one "Name: value" header line; group 1 is the name and group 2 the value, which can run
   * on over further lines that end in a backslash.
   */
  public static RegexParser headerPattern = new RegexParser("([^: \\t\\r\\n]+)[ \\t]*:((?:[^\\\\\\r\\n]*(?:[ \\t]*\\\\(?:\\r\\n|\\r|\\n))*)+)(?:\\r\\n|\\r|\\n)", 6);
  /**
   * One-line SSH public key: group 1 is the key type after "ssh-", group 2 the base64 blob, and
   * group 3 an optional trailing comment.
   */
  public static RegexParser sshPattern = new RegexParser("ssh-(rsa|dsa|dss) ([a-zA-Z0-9+/]+={0,2})(?: (.*))?", 6);
  /**
   * PuTTY key file layout. Groups in order: file version, key type, encryption name, comment,
   * public line count, public base64, private line count, private base64, and the MAC hex string.
   */
  public static RegexParser puttyKeyPattern = new RegexParser("PuTTY-User-Key-File-(1|2):[ \\t]*ssh-(rsa|dss)[ \\t]*(?:[\\r\\n|\\r|\\n]*)Encryption:[ \\t]*(aes256-cbc|none)[ \\t]*(?:[\\r\\n|\\r|\\n]*)Comment:[ \\t]*(.*)[ \\t]*(?:[\\r\\n|\\r|\\n]*)Public-Lines:[ \\t]*(\\d+)[ \\t]*(?:[\\r\\n|\\r|\\n]*)([a-zA-Z0-9+/\\s]+={0,2})[ \\t]*(?:[\\r\\n|\\r|\\n]*)Private-Lines:[ \\t]*(\\d+)[ \\t]*(?:[\\r\\n|\\r|\\n]*)([a-zA-Z0-9+/\\s]+={0,2})[ \\t]*(?:[\\r\\n|\\r|\\n]*)Private-MAC:[ \\t]*([a-zA-Z0-9]+)[ \\t]*(?:[\\r\\n|\\r|\\n]*)", 6);

  /**
   * Dotted OID to short attribute name such as "CN". It is filled once by the static block and
   * read by lookupOid and canonicalOid.
   */
  protected static Hashtable oidNames = new Hashtable();

  /**
   * Forward lookup from a dotted OID to its short name in oidNames.
   */
  public static String lookupOid(String oid) {
    return (String) HashtableUtil.mapGet(oidNames, (Object) oid);
  }

  /**
   * Parses text such as CN=Foo, O=Bar into one single-attribute RDN per pair, in input order.
   * Spaces are dropped only from the type; value spaces are kept. Trace: C and N fill typeBuffer
   * and '=' switches to the value, F o o fill valueBuffer, and ',' flushes CN/Foo. The space after
   * the comma is skipped, O is read, and the final r flushes O/Bar because it is the last
   * character. An empty string yields an empty sequence. A trailing type with no '=' is dropped.
   */
  public static RdnSequence parseDistinguishedName(String dn) {

    RdnSequence name = new RdnSequence();
    StringBuffer typeBuffer = new StringBuffer();
    StringBuffer valueBuffer = new StringBuffer();
    // True while collecting the attribute type; '=' clears it and ',' outside quotes sets it
    // again.
    boolean readingType = true;
    // Toggled by each double quote inside a value. While it is true, commas are appended as text
    // rather than ending the pair, and the quote marks themselves are never stored.
    boolean unquoted = false;
    // Set when a pair is complete, by a comma or by reaching the last character. It triggers the
    // flush below, which resets both buffers for the next pair.
    boolean isLower = false;
    for (int i = 0; i < dn.length(); i++) {
      char c = dn.charAt(i);
      if (readingType) {
        if (c == '=') {
          readingType = false;
        } else {
          if (c != ' ') {
            typeBuffer.append(c);
          }

        }
      } else {
        if (unquoted) {
          if (c == '"') {
            unquoted = false;
          } else {
            valueBuffer.append(c);
          }
        } else if (c == '"') {
          unquoted = true;
        } else if (c == ',') {
          readingType = true;
          isLower = true;
        } else {
          valueBuffer.append(c);
        }
        // The last character has no comma after it, so the final pair must be flushed here. When
        // the string ends in a comma, that comma has already set the flag and the pair is flushed
        // only once.
        if (i == dn.length() - 1) {
          isLower = true;
        }
        if (isLower) {
          CompositeCodec atv = new CompositeCodec();
          // Short names become dotted OIDs; an unknown type, or one that is already an OID, passes
          // through unchanged.
          String oid = canonicalOid(typeBuffer.toString());
          atv.firstStage.oid = oid;
          atv.secondStage.tag = stringTagFor(oid);
          atv.secondStage.value = StringCodec2.valueBytes(valueBuffer.toString());
          RdnSequence6 rdn = new RdnSequence6();
          rdn.addStage(atv);
          name.add(rdn);
          isLower = false;
          typeBuffer = new StringBuffer();
          valueBuffer = new StringBuffer();
        }
      }
    }
    return name;
  }

  private static String canonicalOid(String type) {

    Cursor e = HashtableUtil.keyIterator(oidNames);
    while (e.advance()) {
      String oid = (String) e.getCurrent();
      if (type.equals((String) HashtableUtil.mapGet(oidNames, (Object) oid))) {
        return oid;
      }
    }
    return type;
  }

  /**
   * Picks the string tag for a value: 22 for the four OIDs listed, the first of which is the "E"
   * attribute in oidNames, and 19 for every other OID.
   */
  private static int stringTagFor(String oid) {

    if (!(oid.equals("1.2.840.113549.1.9.1") || oid.equals("0.9.2342.19200300.100.1.2.25") || oid.equals("0.9.2342.19200300.100.1.3") || oid.equals("1.2.840.113549.1.9.2"))) {
      return 19;
    }

    return 22;
  }

  /**
   * Formats a date in GMT, using two-digit years for dates before 2050 and four-digit years from
   * 2050 on. For example, 2030-01-02 03:04:05 gives "300102030405Z" and 2051-01-02 03:04:05 gives
   * "20510102030405Z". Comparing four-digit year strings as text orders them the same way as
   * numbers.
   */
  public static String formatUtcTime(Date t) {

    DateFormat f = new SimpleDateFormat("yyMMddHHmmss");

    f.setTimeZone(TimeZone.getTimeZone("GMT"));
    String shortDate = f.format(t) + "Z";

    f = new SimpleDateFormat("yyyyMMddHHmmss");

    f.setTimeZone(TimeZone.getTimeZone("GMT"));
    String fullDate = f.format(t) + "Z";

    String year = fullDate.substring(0, 4);
    if (year.compareTo("2050") < 0) {
      return shortDate;
    }

    return fullDate;
  }

  /**
   * Pulls the RSA keys out of a store entry. The public half is dropped when the entry has no
   * fingerprint, and the private half when hasPrivateKey is false; wrapRsaKeys then returns null
   * if both were dropped.
   */
  public static Object rsaKeyFromStore(CertificateEntry k) {

    RSAPrivateKey privKey = (RSAPrivateKey) k.getPrivateKey();
    RSAPublicKey pubKey = (RSAPublicKey) k.getPublicKey();
    if (k.getFingerprint().length() <= 0) {
      pubKey = null;
    }
    if (!k.hasPrivateKey()) {
      privKey = null;
    }
    return wrapRsaKeys(privKey, pubKey);
  }

  /**
   * Copies RSA key numbers into an RsaXmlParts. When both keys are given, the private key's
   * modulus replaces the public one. A CRT private key also supplies the public exponent, the
   * primes, the prime exponents and the CRT coefficient. The result is null only when both
   * arguments are null.
   */
  public static Object wrapRsaKeys(RSAPrivateKey privKey, RSAPublicKey pubKey) {

    if (privKey == null && pubKey == null) {
      return null;
    }
    RsaXmlParts t = new RsaXmlParts();
    if (pubKey != null) {
      t.modulus = toUnsignedBytes(pubKey.getModulus());
      t.publicExponent = toUnsignedBytes(pubKey.getPublicExponent());
    }
    if (privKey != null) {
      t.modulus = toUnsignedBytes(privKey.getModulus());
      t.privateExponent = toUnsignedBytes(privKey.getPrivateExponent());
      if (privKey instanceof RSAPrivateCrtKey) {
        RSAPrivateCrtKey k = (RSAPrivateCrtKey) privKey;
        t.publicExponent = toUnsignedBytes(k.getPublicExponent());
        t.primeP = toUnsignedBytes(k.getPrimeP());
        t.primeQ = toUnsignedBytes(k.getPrimeQ());
        t.primeExponentP = toUnsignedBytes(k.getPrimeExponentP());
        t.primeExponentQ = toUnsignedBytes(k.getPrimeExponentQ());
        t.crtCoefficient = toUnsignedBytes(k.getCrtCoefficient());
      }
    }
    return t;
  }

  /**
   * Same filtering as rsaKeyFromStore, but it casts to DSA keys and hands them to wrapDsaKeys.
   */
  public static Object dsaKeyFromStore(CertificateEntry k) {

    DSAPrivateKey privKey = (DSAPrivateKey) k.getPrivateKey();
    DSAPublicKey pubKey = (DSAPublicKey) k.getPublicKey();
    if (k.getFingerprint().length() <= 0) {
      pubKey = null;
    }
    if (!k.hasPrivateKey()) {
      privKey = null;
    }
    return wrapDsaKeys(privKey, pubKey);
  }

  /**
   * Fills y from the public key and x from the private key. The domain values p, q and g come from
   * the private key's params when one is given, and otherwise from the public key's. The result is
   * null only if both keys are null.
   */
  public static Object wrapDsaKeys(DSAPrivateKey privKey, DSAPublicKey pubKey) {

    if (privKey == null && pubKey == null) {
      return null;
    }
    DsaXmlParts t = new DsaXmlParts();
    DSAParams params = null;
    if (pubKey != null) {
      t.y = toUnsignedBytes(pubKey.getY());
      params = pubKey.getParams();
    }
    if (privKey != null) {
      t.x = toUnsignedBytes(privKey.getX());
      params = privKey.getParams();
    }
    if (params != null) {
      t.p = toUnsignedBytes(params.getP());
      t.g = toUnsignedBytes(params.getG());
      t.q = toUnsignedBytes(params.getQ());
    }
    return t;
  }

  /**
   * Returns BigInteger.toByteArray, the big-endian two's-complement form, which can start with an
   * extra zero byte for positive values whose top bit is set. A null value yields null, so missing
   * key fields stay null.
   */
  private static byte[] toUnsignedBytes(BigInteger value) {

    if (value == null) {
      return null;
    }
    return value.toByteArray();
  }

  /**
   * Types 2 and 3 open a "pkcs12" store; 4, 5 and any other value give "jks". A non-empty provider
   * name is passed to KeyStore.getInstance. Any failure is rethrown as EncodingException code 271.
   * The store is returned unloaded.
   */
  public static KeyStore openKeyStore(int keyStoreType, String provider) {

    String type = "jks";
    switch (keyStoreType) {
      case 2:
      case 3:
        type = "pkcs12";
        break;
      case 4:
      case 5:
        type = "jks";
        break;
    }
    try {
      if (provider != null && provider.length() > 0) {
        return KeyStore.getInstance(type, provider);
      }
      return KeyStore.getInstance(type);
    } catch (Exception e) {
      String msg = "Cannot open certificate store: " + EncodingException.messageOf(e);
      throw new EncodingException(271, msg);
    }
  }

  /**
   * Reads a whole file into an array sized from File.length(). A failure to open throws code 303,
   * and a read error or a short read throws code 305.
   */
  public static byte[] readFileBytes(String filePath) {

    FileInputStream is = null;
    try {
      is = new FileInputStream(filePath);
    } catch (IOException e) {
      String msg = "Could not open file (" + filePath + ").";
      throw new EncodingException(303, msg);
    }
    File file = new File(filePath);
    byte[] data = new byte[(int) file.length()];
    int offset = 0;
    try {
      int read = 0;
      // Stops when read returns 0 or -1 or the array is full. For an empty file the request length
      // is 0, so read returns 0 at once and an empty array is returned.
      while (((read = is.read(data, offset, data.length - offset)) > 0) && offset < data.length) {
        offset += read;
      }
    } catch (IOException e) {
      throw new EncodingException(305, "Could not read file contents (" + filePath + ").");
    } finally {
      try {
        // A failure to close is ignored so that it does not hide the data already read or an
        // earlier exception.
        is.close();
      } catch (IOException e) {
      }
    }
    if (offset < data.length) {
      String msg = "Could not read file contents: reached unexpected EOF (" + filePath + ").";
      throw new EncodingException(305, msg);
    }
    return data;
  }

  /**
   * Returns "" for null or empty data. If the digest cannot be created or run, the exception is
   * swallowed and the string is built from ConfigurableBase.EMPTY_BYTES instead.
   */
  public static String computeHashString(String algorithm, byte[] data) {

    if (data == null || data.length == 0) {
      return "";
    }
    byte[] hash = ConfigurableBase.EMPTY_BYTES;
    try {
      DigestBase3 factory = DigestBase3.create(algorithm);
      hash = factory.computeHash(data);
    } catch (Exception e) {
    }
    return StringCodec2.format(StringCodec2.encode(8, hash, 0, hash.length));
  }

  /**
   * If the bytes contain a PEM block, returns the base64-decoded body (group 9) passed through
   * normalizeEncoding. Otherwise the input is returned untouched, so raw DER works as well.
   */
  protected static byte[] extractBinary(byte[] data) {

    String dataString = StringCodec2.bytesToString(data);
    RegexTokenizer matcher = pemPattern.match(dataString);
    if (!matcher.isMatched()) {
      return data;
    }
    String b64Body = matcher.group(9);
    byte[] derData = StringCodec2.fromBase64(b64Body);
    return normalizeEncoding(derData);
  }

  /**
   * Data that StringCodec2.isBinary rejects is run through StringCodec2.convert with mode 1;
   * binary data is returned as given.
   */
  public static byte[] normalizeEncoding(byte[] data) {

    if (!StringCodec2.isBinary(data)) {
      data = StringCodec2.convert(1, data);
    }
    return data;
  }

  /**
   * Delegates to decryptWithCipher with no digest algorithm, digest type 0 and no explicit IV
   * override.
   */
  public static byte[] decryptPemBody(byte[] body, String algo, String password, byte[] key, boolean iv) {

    return decryptWithCipher(body, algo, password, key, iv, null, 0, null);
  }

  /**
   * Decrypts a PEM-style body with a password-derived key; a null cipherAlgo or "none" returns the
   * body unchanged. The three DES-EDE3 names use "3des" with a 24-byte key, and AES-128-CBC uses
   * "aes" with a 16-byte key; any other name throws code 271. CFB names select mode 4, all others
   * mode 1. The salt is nullIv cut to its first 8 bytes. For example, a 16-byte nullIv gives an
   * 8-byte salt, while the full 16 bytes are the IV. With the salt flag set, the IV is instead
   * eight zero bytes. A non-empty key overrides either IV.
   */
  public static byte[] decryptWithCipher(byte[] body, String password, String cipherAlgo, byte[] nullIv, boolean salt, String digestAlgo, int digestType, byte[] key) {

    if (cipherAlgo != null && !cipherAlgo.equalsIgnoreCase("none")) {
      String cipherName = null;
      byte[] salt0 = null;
      String mgf1Digest = "";
      int mgfFlags = 0;
      // mgfFlags holds the derived key length in bytes and sizes derivedKey below.
      if (cipherAlgo.equals("DES-EDE3-CBC") || cipherAlgo.equals("3des-cbc") || cipherAlgo.equals("DES-EDE3-CFB")) {
        cipherName = "3des";
        mgfFlags = 24;
      } else if (cipherAlgo.equalsIgnoreCase("AES-128-CBC")) {
        cipherName = "aes";
        mgfFlags = 16;
      } else {
        String msg = "Cannot open certificate store: unknown algorithm identifer \"" + cipherAlgo + "\".";
        throw new EncodingException(271, msg);
      }
      byte[] derivedKey = new byte[mgfFlags];
      if (salt) {
        // A new Java array is all zeros, so this is the 8-byte zero IV used when the salt flag is
        // set.
        salt0 = new byte[8];
      }
      SymmetricAlgorithm cipher = null;
      try {
        cipher = CryptoUtil.createCipher(cipherName);
      } catch (Exception e) {
        throw new EncodingException(271, EncodingException.messageOf(e));
      }
      CryptoUtil.setMode(cipher, cipherAlgo.endsWith("CFB") ? 4 : 1);
      CryptoUtil.setPadding(cipher, 1);
      try {
        KeyDerivationParams params = new KeyDerivationParams();
        if (digestAlgo != null) {
          params.setHashAlgorithm(digestAlgo);
        }
        params.setPassword(password);
        if (nullIv != null && nullIv.length > 8) {
          params.setSalt(StringCodec2.subArray(nullIv, 0, 8));
        } else {
          params.setSalt(nullIv);
        }
        // Fills derivedKey from the password and salt set above. The hash algorithm is changed
        // only when digestAlgo is non-null.
        params.deriveKey(digestType, derivedKey, null, salt);
        byte[] iv = salt ? salt0 : nullIv;
        if (key != null && key.length > 0) {
          iv = key;
        }
        // Any failure in key derivation or decryption, such as a wrong password causing a padding
        // error, becomes code 271 with the cause's message.
        return cipher.createDecryptor(derivedKey, iv).finish(body, 0, body.length);
      } catch (Exception e) {
        String msg = "Cannot open certificate store: could not decrypt data (" + EncodingException.messageOf(e) + ").";
        throw new EncodingException(271, msg);
      }
    }

    return body;
  }

  /**
   * Decrypts a PuTTY private blob. Only aes256-cbc is accepted, compared case-insensitively;
   * "none" or null return the blob unchanged, and any other name throws code 271. The IV is 16
   * zero bytes.
   */
  public static byte[] decryptPuttyBlob(byte[] publicBlob, String algo, String password) {

    if (algo != null && !algo.equalsIgnoreCase("none")) {
      algo = algo.toLowerCase();
      String cipherName = null;
      if (algo.equals("aes256-cbc")) {
        cipherName = "aes";
      } else {
        String msg = "Cannot open certificate store: unknown algorithm identifer \"" + algo + "\".";
        throw new EncodingException(271, msg);
      }
      SymmetricAlgorithm cipher = null;
      try {
        cipher = CryptoUtil.createCipher(cipherName);
      } catch (Exception e) {
        throw new EncodingException(271, EncodingException.messageOf(e));
      }
      CryptoUtil.setMode(cipher, 1);
      try {
        byte[] passwordBytes = StringCodec2.toBytes(password);
        // 32-byte key built from two counter-prefixed digests of the password
        byte[] hash = new byte[32];
        Sha1Digest4 md = new Sha1Digest4();
        // The first SHA-1 run hashes counter 0 followed by the password, and its 20-byte digest
        // fills hash[0..19].
        md.transformBlock(new byte[]{0, 0, 0, 0}, 0, 4, hash, 0);
        md.update(passwordBytes, 0, passwordBytes.length);
        HashtableUtil.copyBytes(md.doFinal(), 0, hash, 0, 20);
        md.reset();
        // After reset, counter 1 followed by the password gives a second digest. Only its first 12
        // bytes are kept, in hash[20..31], bringing the key to the 32 bytes AES-256 needs.
        md.transformBlock(new byte[]{0, 0, 0, 1}, 0, 4, hash, 20);
        md.update(passwordBytes, 0, passwordBytes.length);
        HashtableUtil.copyBytes(md.doFinal(), 0, hash, 20, 12);
        return cipher.createDecryptor(hash, new byte[16]).finish(publicBlob, 0, publicBlob.length);
      } catch (Exception e) {
        String msg = "Cannot open certificate store: could not decrypt data (" + EncodingException.messageOf(e) + ").";
        throw new EncodingException(271, msg);
      }
    }

    return publicBlob;
  }

  /**
   * Builds a signed certificate. The subject is always parsed from issuer, and the issuer is the
   * CA entry's subject name when caCert is given, otherwise the same string, which makes the
   * certificate self-signed. The signature OID comes from sigAlgo but is forced to
   * 1.2.840.10040.4.3 for a DSA signer. With no CA, publicKey is also the signing key, so it must
   * carry the private parts. Key sizes 1 and 2 on caCert select the RSA and DSA paths.
   */
  public static DerBody buildCertificate(Object publicKey, String issuer, int keySize, int days, CertificateEntry caCert, Vector extensions, String sigAlgo) throws ConfigException {

    String sigOid;
    String keyOid = "1.2.840.113549.1.1.1";
    sigOid = signatureAlgorithmOid(sigAlgo);
    if (publicKey instanceof DsaXmlParts) {
      keyOid = "1.2.840.10040.4.1";
    }
    // The signer's type decides the OID: the subject key when there is no CA, otherwise the CA
    // entry's key size, where 2 is DSA.
    if (caCert == null ? publicKey instanceof DsaXmlParts
        : caCert.getKeySize() == 2) {
      sigOid = "1.2.840.10040.4.3";
    }
    Asn1Integer2 ver = new Asn1Integer2();
    // Version number 2 is the DER encoding of an X.509 v3 certificate.
    ver.number = 2;
    DerBody cert = new DerBody();
    cert.tbsCertificate.version.content = ver;
    cert.tbsCertificate.serialNumber.value = new BigInteger(1, StringCodec2.intToBytes(keySize)).toByteArray();
    if (caCert == null) {
      cert.tbsCertificate.issuer.name = parseDistinguishedName(issuer);
    } else {
      cert.tbsCertificate.issuer.name = parseDistinguishedName(caCert.getSubjectName());
    }
    cert.tbsCertificate.validity.notBefore.time = formatUtcTime(new Date());
    Calendar timeAfter = Calendar.getInstance();
    // Field 5 is Calendar.DATE, so days are added to the current time in the local calendar;
    // formatUtcTime then renders the result in GMT.
    timeAfter.add(5, days);
    cert.tbsCertificate.validity.notAfter.time = formatUtcTime(timeAfter.getTime());
    cert.tbsCertificate.subject.name = parseDistinguishedName(issuer);
    byte[] subjectKeyData = null;
    if (keyOid.equals("1.2.840.113549.1.1.1")) {
      RsaXmlParts rsaParams = (RsaXmlParts) publicKey;
      PairEncoder rsaPublicKey = new PairEncoder();
      rsaPublicKey.lengthPart.value = rsaParams.publicExponent;
      rsaPublicKey.tagPart.value = rsaParams.modulus;
      subjectKeyData = rsaPublicKey.encode();
      // The copy starts at offset 1, so the first byte stays 0. This is the unused-bits count of a
      // DER BIT STRING. For example, 140 bytes of key data become 141.
      byte[] subjectKeyDerBytes = new byte[subjectKeyData.length + 1];
      System.arraycopy(subjectKeyData, 0, subjectKeyDerBytes, 1, subjectKeyData.length);
      cert.tbsCertificate.subjectPublicKeyInfo.algorithm.algorithmId.oid = "1.2.840.113549.1.1.1";
      cert.tbsCertificate.subjectPublicKeyInfo.publicKey.value = subjectKeyDerBytes;
      cert.tbsCertificate.subjectPublicKeyInfo.keyData = rsaPublicKey;
      cert.tbsCertificate.signature.algorithmId.oid = sigOid;
    } else if (keyOid.equals("1.2.840.10040.4.1")) {
      DsaXmlParts dsaParams = (DsaXmlParts) publicKey;
      SequenceDecoder dsaDomain = new SequenceDecoder();
      // prependZeroIfNegative keeps each DSA value positive when it is DER-encoded as an INTEGER.
      dsaDomain.third.value = prependZeroIfNegative(dsaParams.g);
      dsaDomain.first.value = prependZeroIfNegative(dsaParams.p);
      dsaDomain.second.value = prependZeroIfNegative(dsaParams.q);
      FixedIntPacket dsaPublicValue = new FixedIntPacket();
      dsaPublicValue.value = prependZeroIfNegative(dsaParams.y);
      subjectKeyData = dsaPublicValue.encode();
      byte[] subjectKeyDerBytes = new byte[subjectKeyData.length + 1];
      System.arraycopy(subjectKeyData, 0, subjectKeyDerBytes, 1, subjectKeyData.length);
      cert.tbsCertificate.subjectPublicKeyInfo.algorithm.algorithmId.oid = "1.2.840.10040.4.1";
      cert.tbsCertificate.subjectPublicKeyInfo.publicKey.value = subjectKeyDerBytes;
      cert.tbsCertificate.subjectPublicKeyInfo.keyData = dsaPublicValue;
      cert.tbsCertificate.subjectPublicKeyInfo.algorithm.parameters = dsaDomain;
      cert.tbsCertificate.signature.algorithmId.oid = sigOid;
    }
    if (extensions != null && extensions.size() > 0) {
      cert.tbsCertificate.extensions.present = true;
      ExtensionsList extensionList = new ExtensionsList();
      for (int i = 0; i < extensions.size(); i++) {
        // Each extension entry supplies its OID through getAlias and its encoded value through
        // getEncoded; isTrusted marks it critical.
        CertificateEntry4 cand = (CertificateEntry4) extensions.get(i);
        String oid = cand.getAlias();
        CertExtension extension = new CertExtension();
        extension.extnId.oid = oid;
        extension.extnValue.value = cand.getEncoded();
        if (cand.isTrusted()) {
          extension.critical.present = true;
          // Byte -1 is 0xFF, the DER encoding of BOOLEAN TRUE.
          extension.critical.value = new byte[]{-1};
        } else {
          extension.critical.present = false;
        }
        extensionList.add(extension);
      }
      // Extensions are encoded here, before signing, because the signature covers the encoded
      // tbsCertificate.
      cert.tbsCertificate.extensions.value = extensionList.encode();
    }
    if (caCert != null) {
      if (caCert.getKeySize() == 1) {
        cert.signatureAlgorithm.algorithmId.oid = sigOid;
        RsaXmlParts rsaParams = (RsaXmlParts) rsaKeyFromStore(caCert);
        RsaEngine signer = new RsaEngine();
        signer.setKey(rsaParams);
        // subjectKeyData is reused from here on to hold the signature bytes.
        subjectKeyData = signer.sign(cert.tbsCertificate.encode(), hashForAlgorithm(sigOid));
      } else if (caCert.getKeySize() == 2) {
        cert.signatureAlgorithm.algorithmId.oid = sigOid;
        DsaXmlParts dsaParams = (DsaXmlParts) dsaKeyFromStore(caCert);
        DsaSigner2 dsaSigner = new DsaSigner2();
        dsaSigner.setParameters(dsaParams);
        byte[] sig = dsaSigner.signData(cert.tbsCertificate.encode());
        SequenceEncoder dsaSignature = new SequenceEncoder();
        // The DSA signer returns r and s joined; each half becomes one INTEGER of the signature
        // SEQUENCE. For example, a 40-byte result gives bytes 0-19 as r and 20-39 as s.
        dsaSignature.first.value = StringCodec2.subArray(sig, 0, sig.length / 2);
        dsaSignature.second.value = StringCodec2.subArray(sig, sig.length / 2, sig.length / 2);
        subjectKeyData = dsaSignature.encode();
      }
    } else if (keyOid.equals("1.2.840.113549.1.1.1")) {
      cert.signatureAlgorithm.algorithmId.oid = sigOid;
      RsaEngine signer = new RsaEngine();
      signer.setKey((RsaXmlParts) publicKey);
      subjectKeyData = signer.sign(cert.tbsCertificate.encode(), hashForAlgorithm(sigOid));
    } else if (keyOid.equals("1.2.840.10040.4.1")) {
      cert.signatureAlgorithm.algorithmId.oid = sigOid;
      DsaSigner2 dsaSigner = new DsaSigner2();
      dsaSigner.setParameters((DsaXmlParts) publicKey);
      byte[] sig = dsaSigner.signData(cert.tbsCertificate.encode());
      SequenceEncoder dsaSignature = new SequenceEncoder();
      dsaSignature.first.value = StringCodec2.subArray(sig, 0, sig.length / 2);
      dsaSignature.second.value = StringCodec2.subArray(sig, sig.length / 2, sig.length / 2);
      subjectKeyData = dsaSignature.encode();
    }
    // The signature also gets a leading zero unused-bits byte before it is stored as a BIT STRING.
    byte[] subjectKeyDerBytes = new byte[subjectKeyData.length + 1];
    System.arraycopy(subjectKeyData, 0, subjectKeyDerBytes, 1, subjectKeyData.length);
    cert.signatureValue.value = subjectKeyDerBytes;
    return cert;
  }

  /**
   * Checks the certificate's signature with the CA entry's public key. RSA (key size 1) hashes
   * with the algorithm named by the certificate's signature OID. DSA (key size 2) decodes the r
   * and s SEQUENCE, joins the two values and verifies that. Any other key size returns false.
   */
  public static boolean verifySignature(DerBody cert, CertificateEntry caCert) throws ConfigException {

    byte[] derBytes;
    if (caCert.getKeySize() == 1) {
      RsaXmlParts rsaParams = (RsaXmlParts) rsaKeyFromStore(caCert);
      RsaEngine signer = new RsaEngine();
      signer.setKey(rsaParams);
      return signer.verify(cert.tbsCertificate.encode(), hashForAlgorithm(cert.signatureAlgorithm.algorithmId.oid), cert.signatureValue.value);
    }
    if (caCert.getKeySize() == 2) {
      DsaXmlParts dsaParams = (DsaXmlParts) dsaKeyFromStore(caCert);
      DsaSigner2 dsaSigner = new DsaSigner2();
      dsaSigner.setParameters(dsaParams);
      SequenceEncoder dsaSignature = new SequenceEncoder();
      dsaSignature.decode(cert.signatureValue.value, 1);
      derBytes = new byte[dsaSignature.first.value.length + dsaSignature.second.value.length];
      System.arraycopy(dsaSignature.first.value, 0, derBytes, 0, dsaSignature.first.value.length);
      System.arraycopy(dsaSignature.second.value, 0, derBytes, dsaSignature.first.value.length, dsaSignature.second.value.length);
      return dsaSigner.verifyData(cert.tbsCertificate.encode(), derBytes);
    }
    return false;
  }

  /**
   * Maps an RSA signature OID to a digest name. Any other OID, including the DSA signature OID,
   * throws ConfigException, which is why the DSA paths never call it.
   */
  private static String hashForAlgorithm(String oid) throws ConfigException {

    if (oid.equals("1.2.840.113549.1.1.2")) {
      return "MD2";
    } else if (oid.equals("1.2.840.113549.1.1.4")) {
      return "MD5";
    } else if (oid.equals("1.2.840.113549.1.1.5") || oid.equals("1.3.14.3.2.29")) {
      return "SHA1";
    } else if (oid.equals("1.2.840.113549.1.1.11")) {
      return "SHA-256";
    } else if (oid.equals("1.2.840.113549.1.1.12")) {
      return "SHA-384";
    } else if (oid.equals("1.2.840.113549.1.1.13")) {
      return "SHA-512";
    } else if (oid.equals("1.2.840.113549.1.1.14")) {
      return "SHA-224";
    }
    throw new ConfigException("Unsupported hash.");
  }

  /**
   * Null or empty input gives the SHA-1 RSA OID. Otherwise the first digest name found anywhere in
   * the upper-cased text wins. For example, "sha256WithRSA" contains SHA256 and maps to
   * 1.2.840.113549.1.1.11. Text with no known name is returned exactly as given, so a dotted OID
   * passes through.
   */
  public static String signatureAlgorithmOid(String algorithm) {

    if (algorithm == null || algorithm.length() <= 0) {
      return "1.2.840.113549.1.1.5";
    }
    String algo = algorithm.toUpperCase();
    if (algo.indexOf("MD2") >= 0) {
      return "1.2.840.113549.1.1.2";
    } else if (algo.indexOf("MD5") >= 0) {
      return "1.2.840.113549.1.1.4";
    } else if (algo.indexOf("SHA1") >= 0 || algo.indexOf("SHA-1") >= 0) {
      return "1.2.840.113549.1.1.5";
    } else if (algo.indexOf("SHA256") >= 0 || algo.indexOf("SHA-256") >= 0) {
      return "1.2.840.113549.1.1.11";
    } else if (algo.indexOf("SHA384") >= 0 || algo.indexOf("SHA-384") >= 0) {
      return "1.2.840.113549.1.1.12";
    } else if (algo.indexOf("SHA512") >= 0 || algo.indexOf("SHA-512") >= 0) {
      return "1.2.840.113549.1.1.13";
    } else if (algo.indexOf("SHA224") >= 0 || algo.indexOf("SHA-224") >= 0) {
      return "1.2.840.113549.1.1.14";
    }
    return algorithm;
  }

  /**
   * Adds a leading zero when the top bit is set so the bytes read as a positive INTEGER. For
   * example, {0x80, 0x01} becomes {0x00, 0x80, 0x01}. The array must be non-empty, because
   * bytes[0] is read.
   */
  private static byte[] prependZeroIfNegative(byte[] bytes) {

    if ((bytes[0] & 0xFF) >= 128) {
      byte[] padded = new byte[bytes.length + 1];
      System.arraycopy(bytes, 0, padded, 1, bytes.length);
      return padded;
    }
    return bytes;
  }

  /**
   * Decodes DER or PEM certificate bytes with the platform X.509 CertificateFactory. Empty input
   * and any decode failure both throw code 280.
   */
  public static X509Certificate parseX509Certificate(byte[] certData) {

    if (certData == null || certData.length == 0) {
      throw new EncodingException(280, "The certificate could not be decoded: certificate data is empty.");
    }
    InputStream is = new ByteArrayInputStream(certData);
    try {

      CertificateFactory factory = CertificateFactory.getInstance("X.509");
      return (X509Certificate) factory.generateCertificate(is);
    } catch (Exception e) {
      String msg = "The certificate could not be decoded: " + EncodingException.messageOf(e);
      throw new EncodingException(280, msg);
    } finally {
      try {
        if (is != null) {
          is.close();
        }
      } catch (IOException e) {
      }
    }
  }

  /**
   * Returns a fixed label for each dotted OID listed, checked in order so the first match wins. An
   * OID that is not listed comes back unchanged.
   */
  public static String oidToLabel(String oid) {

    if (oid.equals("1.2.840.113549")) {
      return "RSA";
    } else if (oid.equals("1.2.840.113549.1")) {
      return "PKCS";
    } else if (oid.equals("1.2.840.113549.2")) {
      return "RSA_HASH";
    } else if (oid.equals("1.2.840.113549.3")) {
      return "RSA_ENCRYPT";
    } else if (oid.equals("1.2.840.113549.1.1")) {
      return "PKCS_1";
    } else if (oid.equals("1.2.840.113549.1.2")) {
      return "PKCS_2";
    } else if (oid.equals("1.2.840.113549.1.3")) {
      return "PKCS_3";
    } else if (oid.equals("1.2.840.113549.1.4")) {
      return "PKCS_4";
    } else if (oid.equals("1.2.840.113549.1.5")) {
      return "PKCS_5";
    } else if (oid.equals("1.2.840.113549.1.6")) {
      return "PKCS_6";
    } else if (oid.equals("1.2.840.113549.1.7")) {
      return "PKCS_7";
    } else if (oid.equals("1.2.840.113549.1.8")) {
      return "PKCS_8";
    } else if (oid.equals("1.2.840.113549.1.9")) {
      return "PKCS_9";
    } else if (oid.equals("1.2.840.113549.1.10")) {
      return "PKCS_10";
    } else if (oid.equals("1.2.840.113549.1.12")) {
      return "PKCS_12";
    } else if (oid.equals("1.2.840.113549.1.1.2")) {
      return "RSA_MD2";
    } else if (oid.equals("1.2.840.113549.1.1.3")) {
      return "RSA_MD4";
    } else if (oid.equals("1.2.840.113549.1.1.4")) {
      return "RSA_MD5";
    } else if (oid.equals("1.2.840.113549.1.1.1")) {
      return "RSA_RSA";
    } else if (oid.equals("1.2.840.113549.1.1.2")) {
      return "RSA_MD2RSA";
    } else if (oid.equals("1.2.840.113549.1.1.3")) {
      return "RSA_MD4RSA";
    } else if (oid.equals("1.2.840.113549.1.1.4")) {
      return "RSA_MD5RSA";
    } else if (oid.equals("1.2.840.113549.1.1.5")) {
      return "RSA_SHA1RSA";
    } else if (oid.equals("1.2.840.113549.1.1.6")) {
      return "RSA_SETOAEP_RSA";
    } else if (oid.equals("1.2.840.113549.1.1.11")) {
      return "RSA_SHA256RSA";
    } else if (oid.equals("1.2.840.113549.1.1.12")) {
      return "RSA_SHA384RSA";
    } else if (oid.equals("1.2.840.113549.1.1.13")) {
      return "RSA_SHA512RSA";
    } else if (oid.equals("1.2.840.113549.1.1.14")) {
      return "RSA_SHA224RSA";
    }

    if (oid.equals("1.2.840.113549.1.3.1")) {
      return "RSA_DH";
    } else if (oid.equals("1.2.840.113549.1.7.1")) {
      return "RSA_data";
    } else if (oid.equals("1.2.840.113549.1.7.2")) {
      return "RSA_signedData";
    } else if (oid.equals("1.2.840.113549.1.7.3")) {
      return "RSA_envelopedData";
    } else if (oid.equals("1.2.840.113549.1.7.4")) {
      return "RSA_signEnvData";
    } else if (oid.equals("1.2.840.113549.1.7.5")) {
      return "RSA_digestedData";
    } else if (oid.equals("1.2.840.113549.1.7.5")) {
      return "RSA_hashedData";
    } else if (oid.equals("1.2.840.113549.1.7.6")) {
      return "RSA_encryptedData";
    }

    if (oid.equals("1.2.840.113549.1.9.1")) {
      return "RSA_emailAddr";
    } else if (oid.equals("1.2.840.113549.1.9.2")) {
      return "RSA_unstructName";
    } else if (oid.equals("1.2.840.113549.1.9.3")) {
      return "RSA_contentType";
    } else if (oid.equals("1.2.840.113549.1.9.4")) {
      return "RSA_messageDigest";
    } else if (oid.equals("1.2.840.113549.1.9.5")) {
      return "RSA_signingTime";
    } else if (oid.equals("1.2.840.113549.1.9.6")) {
      return "RSA_counterSign";
    } else if (oid.equals("1.2.840.113549.1.9.7")) {
      return "RSA_challengePwd";
    } else if (oid.equals("1.2.840.113549.1.9.8")) {
      return "RSA_unstructAddr";
    } else if (oid.equals("1.2.840.113549.1.9.9")) {
      return "RSA_extCertAttrs";
    } else if (oid.equals("1.2.840.113549.1.9.15")) {
      return "RSA_SMIMECapabilities";
    } else if (oid.equals("1.2.840.113549.1.9.15.1")) {
      return "RSA_preferSignedData";
    }

    if (oid.equals("1.2.840.113549.3.2")) {
      return "RSA_RC2CBC";
    } else if (oid.equals("1.2.840.113549.3.4")) {
      return "RSA_RC4";
    } else if (oid.equals("1.2.840.113549.3.7")) {
      return "RSA_DES_EDE3_CBC";
    } else if (oid.equals("1.2.840.113549.3.9")) {
      return "RSA_RC5_CBCPad";
    }

    if (oid.equals("1.2.840.10046")) {
      return "ANSI_x942";
    } else if (oid.equals("1.2.840.10046.2.1")) {
      return "ANSI_x942_DH";
    }

    if (oid.equals("1.2.840.10040")) {
      return "X957";
    } else if (oid.equals("1.2.840.10040.4.1")) {
      return "X957_DSA";
    } else if (oid.equals("1.2.840.10040.4.3")) {
      return "DATA_STRUCTURE";
    }

    if (oid.equals("2.5")) {
      return "DS";
    } else if (oid.equals("2.5.8")) {
      return "DSALG";
    } else if (oid.equals("2.5.8.1")) {
      return "DSALG_CRPT";
    } else if (oid.equals("2.5.8.2")) {
      return "DSALG_HASH";
    } else if (oid.equals("2.5.8.3")) {
      return "DSALG_SIGN";
    } else if (oid.equals("2.5.8.1.1")) {
      return "DSALG_RSA";
    }

    if (oid.equals("1.3.14")) {
      return "OIW";
    } else if (oid.equals("1.3.14.3.2")) {
      return "OIWSEC";
    } else if (oid.equals("1.3.14.3.2.2")) {
      return "OIWSEC_md4RSA";
    } else if (oid.equals("1.3.14.3.2.3")) {
      return "OIWSEC_md5RSA";
    } else if (oid.equals("1.3.14.3.2.4")) {
      return "OIWSEC_md4RSA2";
    } else if (oid.equals("1.3.14.3.2.6")) {
      return "OIWSEC_desECB";
    } else if (oid.equals("1.3.14.3.2.7")) {
      return "OIWSEC_desCBC";
    } else if (oid.equals("1.3.14.3.2.8")) {
      return "OIWSEC_desOFB";
    } else if (oid.equals("1.3.14.3.2.9")) {
      return "OIWSEC_desCFB";
    } else if (oid.equals("1.3.14.3.2.10")) {
      return "OIWSEC_desMAC";
    } else if (oid.equals("1.3.14.3.2.11")) {
      return "OIWSEC_rsaSign";
    } else if (oid.equals("1.3.14.3.2.12")) {
      return "OIWSEC_dsa";
    } else if (oid.equals("1.3.14.3.2.13")) {
      return "OIWSEC_shaDSA";
    } else if (oid.equals("1.3.14.3.2.14")) {
      return "OIWSEC_mdc2RSA";
    } else if (oid.equals("1.3.14.3.2.15")) {
      return "OIWSEC_shaRSA";
    } else if (oid.equals("1.3.14.3.2.16")) {
      return "OIWSEC_dhCommMod";
    } else if (oid.equals("1.3.14.3.2.17")) {
      return "OIWSEC_desEDE";
    } else if (oid.equals("1.3.14.3.2.18")) {
      return "OIWSEC_sha";
    } else if (oid.equals("1.3.14.3.2.19")) {
      return "OIWSEC_mdc2";
    } else if (oid.equals("1.3.14.3.2.20")) {
      return "OIWSEC_dsaComm";
    } else if (oid.equals("1.3.14.3.2.21")) {
      return "OIWSEC_dsaCommSHA";
    } else if (oid.equals("1.3.14.3.2.22")) {
      return "OIWSEC_rsaXchg";
    } else if (oid.equals("1.3.14.3.2.23")) {
      return "OIWSEC_keyHashSeal";
    } else if (oid.equals("1.3.14.3.2.24")) {
      return "OIWSEC_md2RSASign";
    } else if (oid.equals("1.3.14.3.2.25")) {
      return "OIWSEC_md5RSASign";
    } else if (oid.equals("1.3.14.3.2.26")) {
      return "OIWSEC_sha1";
    } else if (oid.equals("1.3.14.3.2.27")) {
      return "OIWSEC_dsaSHA1";
    } else if (oid.equals("1.3.14.3.2.28")) {
      return "OIWSEC_dsaCommSHA1";
    } else if (oid.equals("1.3.14.3.2.29")) {
      return "OIWSEC_sha1RSASign";
    }

    if (oid.equals("1.3.14.7.2")) {
      return "OIWDIR";
    } else if (oid.equals("1.3.14.7.2.1")) {
      return "OIWDIR_CRPT";
    } else if (oid.equals("1.3.14.7.2.2")) {
      return "OIWDIR_HASH";
    } else if (oid.equals("1.3.14.7.2.3")) {
      return "OIWDIR_SIGN";
    } else if (oid.equals("1.3.14.7.2.2.1")) {
      return "OIWDIR_md2";
    } else if (oid.equals("1.3.14.7.2.3.1")) {
      return "OIWDIR_md2RSA";
    }

    if (oid.equals("2.16.840.1.101.2.1")) {
      return "INFOSEC";
    } else if (oid.equals("2.16.840.1.101.2.1.1.1")) {
      return "INFOSEC_sdnsSignature";
    } else if (oid.equals("2.16.840.1.101.2.1.1.2")) {
      return "INFOSEC_mosaicSignature";
    } else if (oid.equals("2.16.840.1.101.2.1.1.3")) {
      return "INFOSEC_sdnsConfidentiality";
    } else if (oid.equals("2.16.840.1.101.2.1.1.4")) {
      return "INFOSEC_mosaicConfidentiality";
    } else if (oid.equals("2.16.840.1.101.2.1.1.5")) {
      return "INFOSEC_sdnsIntegrity";
    } else if (oid.equals("2.16.840.1.101.2.1.1.6")) {
      return "INFOSEC_mosaicIntegrity";
    } else if (oid.equals("2.16.840.1.101.2.1.1.7")) {
      return "INFOSEC_sdnsTokenProtection";
    } else if (oid.equals("2.16.840.1.101.2.1.1.8")) {
      return "INFOSEC_mosaicTokenProtection";
    } else if (oid.equals("2.16.840.1.101.2.1.1.9")) {
      return "INFOSEC_sdnsKeyManagement";
    } else if (oid.equals("2.16.840.1.101.2.1.1.10")) {
      return "INFOSEC_mosaicKeyManagement";
    } else if (oid.equals("2.16.840.1.101.2.1.1.11")) {
      return "INFOSEC_sdnsKMandSig";
    } else if (oid.equals("2.16.840.1.101.2.1.1.12")) {
      return "INFOSEC_mosaicKMandSig";
    } else if (oid.equals("2.16.840.1.101.2.1.1.13")) {
      return "INFOSEC_SuiteASignature";
    } else if (oid.equals("2.16.840.1.101.2.1.1.14")) {
      return "INFOSEC_SuiteAConfidentiality";
    } else if (oid.equals("2.16.840.1.101.2.1.1.15")) {
      return "INFOSEC_SuiteAIntegrity";
    } else if (oid.equals("2.16.840.1.101.2.1.1.16")) {
      return "INFOSEC_SuiteATokenProtection";
    } else if (oid.equals("2.16.840.1.101.2.1.1.17")) {
      return "INFOSEC_SuiteAKeyManagement";
    } else if (oid.equals("2.16.840.1.101.2.1.1.18")) {
      return "INFOSEC_SuiteAKMandSig";
    } else if (oid.equals("2.16.840.1.101.2.1.1.19")) {
      return "INFOSEC_mosaicUpdatedSig";
    } else if (oid.equals("2.16.840.1.101.2.1.1.20")) {
      return "INFOSEC_mosaicKMandUpdSig";
    } else if (oid.equals("2.16.840.1.101.2.1.1.21")) {
      return "INFOSEC_mosaicUpdatedInteg";
    }
    return oid;
  }

  public static int serial = 0;

  static {
    // These ten pairs are the only short names parseDistinguishedName can turn into OIDs, and the
    // only names lookupOid returns. Note that "S" is used for 2.5.4.8.
    HashtableUtil.mapPut(oidNames, (Object) "1.2.840.113549.1.9.1", (Object) "E");
    HashtableUtil.mapPut(oidNames, (Object) "2.5.4.3", (Object) "CN");
    HashtableUtil.mapPut(oidNames, (Object) "2.5.4.6", (Object) "C");
    HashtableUtil.mapPut(oidNames, (Object) "2.5.4.7", (Object) "L");
    HashtableUtil.mapPut(oidNames, (Object) "2.5.4.8", (Object) "S");
    HashtableUtil.mapPut(oidNames, (Object) "2.5.4.9", (Object) "STREET");
    HashtableUtil.mapPut(oidNames, (Object) "2.5.4.10", (Object) "O");
    HashtableUtil.mapPut(oidNames, (Object) "2.5.4.11", (Object) "OU");
    HashtableUtil.mapPut(oidNames, (Object) "2.5.4.12", (Object) "T");
    HashtableUtil.mapPut(oidNames, (Object) "2.5.4.17", (Object) "PostalCode");
  }
}
