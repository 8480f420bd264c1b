package QualaRex;

import java.math.BigInteger;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

class CertKeyUtil {
  /**
   * Parallel to KEY_USAGE_NAMES, so the bit at index i has the name at the same index. The values
   * are the single-bit masks of one byte, from the high bit down.
   */
  public static final int[] KEY_USAGE_BITS = new int[] { 128, 64, 32, 16, 8, 4,
      2, 1 };
  public static final String[] KEY_USAGE_NAMES = new String[] {
      "Digital Signatures", "Key Authentication", "Key Encryption",
      "Data Encryption", "Key Agreement", "Certificate Signing", "Key Signing",
      "Encryption Only" };

  public static RegexParser PEM_PATTERN;
  public static RegexParser PEM_HEADER_PATTERN;

  public static RegexParser SSH_KEY_PATTERN;
  public static RegexParser PUTTY_KEY_PATTERN;

  protected static java.util.Hashtable OID_NAMES;

  public static int counter = 0;

  static {
    // Groups used: 2 is the dash run, 3 is the BEGIN label, 8 holds the optional "Name: value"
    // header lines, and 9 holds the Base64 body. The \2 and \3 back-references make the END line
    // use the same dashes and label as the BEGIN line.
    PEM_PATTERN = new RegexParser(
        "((-{4,5})[ \\t]?BEGIN ((((?:(.+) )?(PRIVATE|PUBLIC)) KEY)|CERTIFICATE)"
            + "[ \\t]?\\2)(?:[\\r\\n|\\r|\\n]*)((?:.*:(?:[ \\t](?:[^\\\\\\r\\n]*"
            + "(?:\\\\(?:\\r\\n|\\r|\\n)?)?)*)?(?:\\r\\n|\\r|\\n))*)(?:[\\r\\n|\\r"
            + "|\\n]*)((?:[a-zA-Z0-9+/]+={0,2}(?:[\\r\\n|\\r|\\n]+))+)(\\2[ \\t]?"
            + "END \\3[ \\t]?\\2)(?:[\\r\\n|\\r|\\n]*)", 6);
    // Group 1 is the header name and group 2 its value. A value continues onto the next line while
    // the line ends in a backslash.
    PEM_HEADER_PATTERN = new RegexParser(
        "([^: \\t\\r\\n]+)[ \\t]*:((?:[^\\\\\\r\\n]*"
            + "(?:[ \\t]*\\\\(?:\\r\\n|\\r|\\n))*)+)(?:\\r\\n|\\r|\\n)", 6);

    // Group 1 is the key type, group 2 the Base64 key blob, and group 3 the optional trailing
    // comment.
    SSH_KEY_PATTERN = new RegexParser(
        "ssh-(rsa|dsa|dss) ([a-zA-Z0-9+/]+={0,2})(?: (.*))?", 6);

    // Groups in order: file version, key type, encryption, comment, public line count, public
    // Base64, private line count, private Base64, and the MAC in hex.
    PUTTY_KEY_PATTERN = new RegexParser(
        "PuTTY-User-Key-File-(1|2):[ \\t]*ssh-(rsa|dss)[ \\t]*"
            + "(?:[\\r\\n|\\r|\\n]*)Encryption:[ \\t]*(aes256-cbc|none)[ \\t]*"
            + "(?:[\\r\\n|\\r|\\n]*)Comment:[ \\t]*(.*)[ \\t]*(?:[\\r\\n|\\r|\\n]*)"
            + "Public-Lines:[ \\t]*(\\d+)[ \\t]*(?:[\\r\\n|\\r|\\n]*)"
            + "([a-zA-Z0-9+/\\s]+={0,2})[ \\t]*(?:[\\r\\n|\\r|\\n]*)"
            + "Private-Lines:[ \\t]*(\\d+)[ \\t]*(?:[\\r\\n|\\r|\\n]*)"
            + "([a-zA-Z0-9+/\\s]+={0,2})[ \\t]*(?:[\\r\\n|\\r|\\n]*)"
            + "Private-MAC:[ \\t]*([a-zA-Z0-9]+)[ \\t]*(?:[\\r\\n|\\r|\\n]*)", 6);
  }

  static {
    OID_NAMES = new java.util.Hashtable();
    HashtableUtil.mapPut(OID_NAMES, "1.2.840.113549.1.9.1", "E"); // email address
    HashtableUtil.mapPut(OID_NAMES, "2.5.4.3", "CN"); // common name
    HashtableUtil.mapPut(OID_NAMES, "2.5.4.6", "C"); // country code
    HashtableUtil.mapPut(OID_NAMES, "2.5.4.7", "L"); // locality
    HashtableUtil.mapPut(OID_NAMES, "2.5.4.8", "S"); // state / province
    HashtableUtil.mapPut(OID_NAMES, "2.5.4.9", "STREET"); // street / addr line 1
    HashtableUtil.mapPut(OID_NAMES, "2.5.4.10", "O"); // organization
    HashtableUtil.mapPut(OID_NAMES, "2.5.4.11", "OU"); // organization unit
    HashtableUtil.mapPut(OID_NAMES, "2.5.4.12", "T"); // title
    HashtableUtil.mapPut(OID_NAMES, "2.5.4.17", "PostalCode"); // zip
  }

  public static String getOidName(String oid) {
    return (String) HashtableUtil.mapGet(OID_NAMES, oid);
  }

  /**
   * Parses the given String containing a distinguished name into an
   * RdnSequence.
   * 
   * @param dname
   *          The distinguished name to parse, in string format
   * @return An RdnSequence
   */
  public static RdnSequence parseDistinguishedName(String dname) {
    // Splits "T=V, T=V" into one single-valued RDN per pair. Spaces are dropped from type names
    // but kept in values. Commas inside double quotes stay part of the value, and the quotes
    // themselves are removed. An empty string gives an empty sequence.
    RdnSequence name = new RdnSequence();

    boolean readType = true;
    boolean quoted = false;
    boolean readValue = false;
    StringBuffer type = new StringBuffer();
    StringBuffer value = new StringBuffer();

    for (int i = 0; i < dname.length(); i++) {
      char c = dname.charAt(i);

      // the first part indicates the type of relative distinguished name
      if (readType) {
        if (c == '=') {
          readType = false;
        } else if (c != ' ')
          type.append(c);

        // While the type is being read, the end-of-string check below is skipped, so trailing text
        // with no '=' adds no RDN.
        continue;
      }

      // the rest indicates the value(s) of the rdn, at least one value
      if (quoted) { // we're reading a quoted value
        if (c == '"')
          quoted = false;
        else
          value.append(c);
      } else { // not currently in quoted value state
        if (c == '"') // enter quoted value state
          quoted = true;
        else if (c == ',') {
          readType = true;
          readValue = true;
        } else
          // in an unquoted value
          value.append(c);
      }

      // we're at the end of the string
      if (i == dname.length() - 1) {
        readValue = true;
      }

      if (readValue) {
        // determine the type of this rdn
        CompositeCodec tav = new CompositeCodec();
        // Known short names such as "CN" map to their OID. Anything else, for example a dotted
        // OID, is used as given.
        String oid = findOidForName(type.toString());
        tav.firstStage.oid = oid;

        // determine the type of string to encode
        tav.secondStage.tag = getStringTagForOid(oid);

        // encode the value text
        tav.secondStage.content = StringCodec2.encodeText(value.toString());

        // reset
        readValue = false;
        type = new StringBuffer();
        value = new StringBuffer();

        // encode the rdn
        RdnSequence6 rdn = new RdnSequence6();
        rdn.addStage(tav);
        name.add(rdn);
      }
    }

    return name;
  }

  /**
   * Reverse lookup over OID_NAMES. The match is exact and case-sensitive.
   */
  private static String findOidForName(String name) {
    for (Cursor e = HashtableUtil.keyIterator(OID_NAMES); e.advance();) {
      String oid = (String) e.getCurrent();
      if (name.equals(HashtableUtil.mapGet(OID_NAMES, oid)))
        return oid;
    }

    // just return what we got
    return name;
  }

  /**
   * Tag 22 is IA5String and tag 19 is PrintableString. Email, domain component and unstructured
   * name values need IA5String because they may hold characters that PrintableString does not
   * allow.
   */
  private static int getStringTagForOid(String oid) {
    // IA5String for these attribute types
    if (oid.equals("1.2.840.113549.1.9.1")
        || // email address
        oid.equals("0.9.2342.19200300.100.1.2.25")
        || // domain component
        oid.equals("0.9.2342.19200300.100.1.3")
        || // email address
        oid.equals("1.2.840.113549.1.9.2")) // unstructured name
      return 22;
    // default: PrintableString
    else
      return 19;
  }

  public static String formatCertTime(java.util.Date date) {
    String val;

    java.text.DateFormat df;

    df = new java.text.SimpleDateFormat("yyMMddHHmmss");
    df.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
    val = df.format(date) + "Z";

    df = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
    df.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
    String genVal = df.format(date) + "Z";
    // Years before 2050 use the two-digit UTCTime form ("yyMMddHHmmssZ"). Later years use the
    // four-digit GeneralizedTime form. Both are formatted in GMT, whatever the default time zone
    // is.
    if (genVal.substring(0, 4).compareTo("2050") < 0)
      return val;
    else
      return genVal;
  }

  public static Object extractRsaKeys(CertificateHolder cert) {
    // The casts assume the holder carries RSA keys. A public key with no PEM export, or a holder
    // with no private key, is treated as absent.
    RSAPrivateKey key = (RSAPrivateKey) cert.getPrivateKey();
    RSAPublicKey pub = (RSAPublicKey) cert.getPublicKey();
    if (cert.exportPublicKeyPem().length() <= 0) {
      pub = null;
    }
    if (!cert.hasPrivateKey()) {
      key = null;
    }
    return toRsaKeyData(key, pub);
  }

  /**
   * When both keys are present, the private key's modulus overwrites the public one. The public
   * exponent comes from the public key, or from a CRT private key. Returns null only when both are
   * null.
   */
  public static Object toRsaKeyData(RSAPrivateKey key, RSAPublicKey pub) {
    if (key == null && pub == null)
      return null;

    RsaKeyParams3 k = new RsaKeyParams3();

    if (pub != null) {
      k.modulus = bigIntegerToBytes(pub.getModulus());
      k.publicExponent = bigIntegerToBytes(pub.getPublicExponent());
    }

    if (key != null) {
      k.modulus = bigIntegerToBytes(key.getModulus());
      k.privateExponent = bigIntegerToBytes(key.getPrivateExponent());

      if (key instanceof RSAPrivateCrtKey) {
        RSAPrivateCrtKey rsaKey = (RSAPrivateCrtKey) key;
        k.publicExponent = bigIntegerToBytes(rsaKey.getPublicExponent());
        k.primeP = bigIntegerToBytes(rsaKey.getPrimeP());
        k.primeQ = bigIntegerToBytes(rsaKey.getPrimeQ());
        k.exponentP = bigIntegerToBytes(rsaKey.getPrimeExponentP());
        k.exponentQ = bigIntegerToBytes(rsaKey.getPrimeExponentQ());
        k.crtCoefficient = bigIntegerToBytes(rsaKey.getCrtCoefficient());
      }
    }

    return k;
  }

  public static Object extractDsaKeys(CertificateHolder cert) {
    DSAPrivateKey key = (DSAPrivateKey) cert.getPrivateKey();
    DSAPublicKey pub = (DSAPublicKey) cert.getPublicKey();
    if (cert.exportPublicKeyPem().length() <= 0) {
      pub = null;
    }
    if (!cert.hasPrivateKey()) {
      key = null;
    }
    return toDsaKeyData(key, pub);
  }

  /**
   * Domain parameters come from the private key when present, otherwise from the public key.
   */
  public static Object toDsaKeyData(DSAPrivateKey key, DSAPublicKey pub) {
    if (key == null && pub == null)
      return null;

    DsaXmlParts k = new DsaXmlParts();

    DSAParams params = null;

    if (pub != null) {
      k.y = bigIntegerToBytes(pub.getY());
      params = pub.getParams();
    }

    if (key != null) {
      k.x = bigIntegerToBytes(key.getX());
      params = key.getParams();
    }

    if (params != null) {
      k.p = bigIntegerToBytes(params.getP());
      k.g = bigIntegerToBytes(params.getG());
      k.q = bigIntegerToBytes(params.getQ());
    }

    return k;
  }

  public static void normalizeDsaKey(DsaXmlParts k) {
    // round the prime size to a multiple of 64 bits
    int bits = (8 * (k.p.length) + 8) / 64 * 64;
    // pad each key parameter
    k.y = padToLength(bits / 8, k.y);
    k.g = padToLength(bits / 8, k.g);
    k.p = padToLength(bits / 8, k.p);

    // pad subgroup order and private key to the subgroup size
    int subgroupSize = (bits < 2048 ? 160 : (bits < 3072 ? 224 : 256));
    k.q = padToLength(subgroupSize / 8, k.q);
    k.x = padToLength(subgroupSize / 8, k.x);
  }

  public static void normalizeRsaKey(RsaKeyParams3 k) {
    // A key with no modulus is left exactly as it is.
    if (k.modulus == null) {
      // nothing to normalize without a modulus
      return;
    }

    // round the modulus size to the nearest multiple of 8 bytes
    int modulusSize = k.modulus.length - (k.modulus.length % 8)
        + ((k.modulus.length % 8) < 4 ? 0 : 8);
    int bits = modulusSize * 8;

    // pad each key parameter
    k.modulus = padToLength(bits / 8, k.modulus);
    k.privateExponent = padToLength(bits / 8, k.privateExponent);
    k.primeP = padToLength(bits / 16, k.primeP);
    k.primeQ = padToLength(bits / 16, k.primeQ);
    k.exponentQ = padToLength(bits / 16, k.exponentQ);
    k.crtCoefficient = padToLength(bits / 16, k.crtCoefficient);
    k.exponentP = padToLength(bits / 16, k.exponentP);
  }

  /**
   * Left-pads with zeros, or strips leading bytes, until the array has exactly length bytes. With
   * length 4, {1,2} becomes {0,0,1,2} and {0,1,2,3,4} becomes {1,2,3,4}. If the length already
   * matches, the same array is returned. Null stays null.
   */
  public static byte[] padToLength(int length, byte[] data) {
    if (data == null)
      return null;

    int diffBytes = (length - data.length);

    if (diffBytes != 0) { // pad with zeros or strip extra front bytes
      byte[] b = new byte[data.length + diffBytes];
      if (diffBytes > 0) {
        System.arraycopy(data, 0, b, diffBytes, data.length);
      } else {
        System.arraycopy(data, -diffBytes, b, 0, b.length);
      }
      return b;
    }

    return data;
  }

  /**
   * Formats information from the given key in xml format, using the
   * RSAKeyValue and DSAKeyValue schema.
   * 
   * @param cert
   *          The certificate holding the key to format.
   * @param exportPriv
   *          True to export the private key, false to export only the public
   *          key.
   * @return String The string that contains the key in xml format.
   */
  public static String keyToXml(CertificateHolder cert, boolean exportPriv) {
    if (cert == null)
      return "";

    // Type 1 is exported as RSAKeyValue and type 2 as DSAKeyValue. Any other type, a null holder,
    // or a holder with no keys gives an empty string.
    if (cert.getKeyType() == 1) {
      Object o = extractRsaKeys(cert);
      if (o == null)
        return "";
      return rsaKeyToXml((RsaKeyParams3) o, exportPriv);
    } else if (cert.getKeyType() == 2) {
      Object o = extractDsaKeys(cert);
      if (o == null)
        return "";
      return dsaKeyToXml((DsaXmlParts) o, exportPriv);
    }
    return "";
  }

  /**
   * Formats information from the given RSA key in xml format, using the
   * RSAKeyValue schema.
   * 
   * @param rkp
   *          The RsaKeyParams to format.
   * @param exportPriv
   *          True to export the private key, false to export only the public
   *          key.
   * @return String The string that contains the key in xml format.
   */
  public static String rsaKeyToXml(RsaKeyParams3 rkp, boolean exportPriv) {
    StringBuffer strBuf = new StringBuffer();

    // make sure that the key is properly padded with zeros for each parameter
    normalizeRsaKey(rkp);

    strBuf.append("<RSAKeyValue>");
    appendXmlElement(strBuf, "Modulus", rkp.modulus);
    appendXmlElement(strBuf, "Exponent", rkp.publicExponent);
    if (exportPriv) {
      appendXmlElement(strBuf, "P", rkp.primeP);
      appendXmlElement(strBuf, "Q", rkp.primeQ);
      appendXmlElement(strBuf, "DP", rkp.exponentP);
      appendXmlElement(strBuf, "DQ", rkp.exponentQ);
      appendXmlElement(strBuf, "InverseQ", rkp.crtCoefficient);
      appendXmlElement(strBuf, "D", rkp.privateExponent);
    }
    strBuf.append("</RSAKeyValue>");

    return strBuf.toString();
  }

  /**
   * Formats information from the given DSA key in xml format, using the
   * DSAKeyValue schema.
   * 
   * @param dsaKey
   *          The DsaKeyData to format.
   * @param exportPriv
   *          True to export the private key, false to export only the public
   *          key.
   * @return String The string that contains the key in xml format.
   */
  public static String dsaKeyToXml(DsaXmlParts dsaKey, boolean exportPriv) {
    // make sure that the key is properly padded with zeros for each parameter
    normalizeDsaKey(dsaKey);

    StringBuffer strBuf = new StringBuffer();

    strBuf.append("<DSAKeyValue>");
    appendXmlElement(strBuf, "P", dsaKey.p);
    appendXmlElement(strBuf, "Q", dsaKey.q);
    appendXmlElement(strBuf, "G", dsaKey.g);
    appendXmlElement(strBuf, "Y", dsaKey.y);
    // J is (p - 1) / q. Both are read as unsigned magnitudes, so the zero padding added by
    // normalizeDsaKey does not change the result. Normalization must run before this line, because
    // it sets the lengths of p and q.
    appendXmlElement(strBuf, "J", bigIntegerToBytes(new BigInteger(1, dsaKey.p).subtract(BigInteger.ONE).divide(new BigInteger(1, dsaKey.q))));
    if (exportPriv) {
      appendXmlElement(strBuf, "X", dsaKey.x);
    }
    strBuf.append("</DSAKeyValue>");

    return strBuf.toString();
  }

  /**
   * Appends the given xml element name and data to the string buffer, encoding
   * the data as "Base64Binary".
   * 
   * @param strBuf
   *          The string buffer to append data to.
   * @param name
   *          The name of the element to add.
   * @param value
   *          The value of the element to add.
   */
  private static void appendXmlElement(StringBuffer strBuf, String name,
      byte[] value) {
    // Null or empty parameters are left out, so a public-only key produces no private elements
    // even when exportPriv is set.
    if (value == null || value.length <= 0)
      return;

    strBuf.append("<" + name + ">");
    strBuf.append(StringCodec2.bytesToString(StringCodec2.encodeBase64(value, false)));
    strBuf.append("</" + name + ">");
  }

  private static byte[] bigIntegerToBytes(BigInteger b) {
    return (b == null ? null : b.toByteArray());
  }

  public static java.security.KeyStore openKeyStore(int certFormat,
      String provider) {
    // pick the key store type from the certificate format
    String type = "jks";
    // Formats 2 and 3 open a PKCS#12 store and everything else opens JKS. An empty provider name
    // uses the default provider lookup.
    switch (certFormat) {
    case 2:
    case 3:
      type = "pkcs12";
      break;

    default:
      type = "jks";
    }

    java.security.KeyStore keyStore = null;
    try {
      if (provider != null && provider.length() > 0)
        keyStore = java.security.KeyStore.getInstance(type, provider);
      else
        keyStore = java.security.KeyStore.getInstance(type);
    } catch (Exception e) {
      throw new CodedException(271,
          "Cannot open certificate store: " + CodedException.messageOf(e));
    }

    return keyStore;
  }

  public static byte[] readFileBytes(String path) {
    java.io.FileInputStream fis = null;
    try {
      fis = new java.io.FileInputStream(path);
    } catch (java.io.IOException ioe) {
      throw new CodedException(303, "Could not open file ("
          + path + ").");
    }

    java.io.File f = new java.io.File(path);
    // The buffer is sized from the file length taken at this moment. Fewer bytes read than that
    // raises error 305.
    byte[] data = new byte[(int) f.length()];

    int read = 0;
    int ofs = 0;

    try {
      while ((read = fis.read(data, ofs, data.length - ofs)) > 0
          && ofs < data.length) {
        ofs += read;
      }
    } catch (java.io.IOException ioe) {
      throw new CodedException(305,
          "Could not read file contents (" + path + ").");
    } finally {
      try {
        fis.close();
      } catch (java.io.IOException e) {
      }
    }

    if (ofs < data.length) {
      throw new CodedException(305,
          "Could not read file contents: reached unexpected EOF (" + path + ").");
    }

    return data;
  }

  /**
   * Computes a hash of the given data using the given digest algorithm.
   * 
   * @param digestAlgorithm
   *          The digest algorithm to use in the computation.
   * @param data
   *          The data to compute the digest for.
   * @return String a hex string of the padded digest, or an empty string if
   *         there is no data
   */
  public static String computeDigestHex(String digestAlgorithm, byte[] data) {
    // Null or empty data gives an empty string without creating a digest.
    if (data == null || data.length == 0)
      return "";

    byte[] hash = PlatformFlags.EMPTY_BYTES;

    try {
      MessageDigestBase2 md = MessageDigestBase2.getInstance(digestAlgorithm);
      hash = md.digest(data);
    } catch (Exception e) {
      // ignore
    }

    // the digest is padded before hex encoding
    return StringCodec2.toHexString(StringCodec2.padBytes(8, hash, 0, hash.length));
  }

  protected static byte[] decodePemIfPresent(byte[] data) {
    // look for a PEM block in the data as text
    String text = StringCodec2.bytesToString(data);

    RegexMatch lr = CertKeyUtil.PEM_PATTERN.matcher(text);
    boolean hasPem = lr.find();

    if (hasPem)
      data = ensureSignPadding(StringCodec2.decodeBase64(lr.group(9)));

    return data;
  }

  public static byte[] ensureSignPadding(byte[] data) {
    if (!StringCodec2.isPositive(data))
      data = StringCodec2.prependZeros(1, data);
    return data;
  }

  public static byte[] decryptKeyData(byte[] encData, String key, String alg,
      byte[] iv, boolean hasZeroIV) {
    return decryptKeyDataWithIv(encData, key, alg, iv, hasZeroIV, null, 0, null);
  }

  public static byte[] decryptKeyDataWithIv(byte[] encData, String key,
      String alg, byte[] iv, boolean hasZeroIV, String hash, int iterations,
      byte[] alt) {
    // Null or "none" (in any case) means the data is returned unchanged and no key is derived.
    if (alg == null || alg.equalsIgnoreCase("none")) {
      return encData; // data is not encrypted
    }

    BlockCipher4 algo = null;
    BlockTransform cipher = null;
    String algorithm = "";
    byte[] cipherKey = new byte[] {};

    byte[] zeroIv = null;

    if (alg.equals("DES-EDE3-CBC") || alg.equals("3des-cbc")
        || alg.equals("DES-EDE3-CFB")) {
      cipherKey = new byte[24];
      algorithm = "3des";
    } else if (alg.equalsIgnoreCase("AES-128-CBC")) {
      cipherKey = new byte[16];
      algorithm = "aes";
    } else {
      // Only the three DES-EDE3 names (case-sensitive) and AES-128-CBC (in any case) are accepted.
      // The key buffer size, 24 or 16 bytes, decides how many bytes are derived.
      throw new CodedException(271,
          "Cannot open certificate store: unknown algorithm"
              + " identifer \"" + alg + "\".");
    }

    if (hasZeroIV) {
      // create a zeroed iv
      zeroIv = new byte[8];
    }

    // create the algorithm
    try {
      algo = CryptoUtils2.getSymmetricCipher(algorithm);
    } catch (Exception e) {
      throw new CodedException(271,
          CodedException.messageOf(e));
    }

    CryptoUtils2.setRounds(algo, (alg.endsWith("CFB") ? 4 : 1));
    CryptoUtils2.setBlockSize(algo, 1);

    // derive the key from password and salt
    try {
      KeyDerivationParams pbkParams = new KeyDerivationParams();
      if (hash != null)
        pbkParams.setHashAlgorithm(hash);
      pbkParams.setPassword(key);
      // Only the first 8 bytes of the IV are used as the salt. A longer IV is still used in full
      // as the cipher IV below, unless hasZeroIV or alt replaces it.
      if (iv != null && iv.length > 8)
        pbkParams.setSalt(StringCodec2.slice(iv, 0, 8));
      else
        pbkParams.setSalt(iv);
      pbkParams.deriveKey(iterations, cipherKey, null, hasZeroIV);

      // use the zeroed iv or the given one
      byte[] useiv = (hasZeroIV ? zeroIv : iv);
      // A non-empty alt takes precedence over both the zero IV and the given IV.
      if (alt != null && alt.length > 0) {
        // alternative iv
        useiv = alt;
      }
      cipher = algo.createDecryptor(cipherKey, useiv);

      // decrypt the data
      encData = cipher.transformBlock(encData, 0, encData.length);

    } catch (Exception e) {
      throw new CodedException(271,
          "Cannot open certificate store: could not decrypt data (" +
              CodedException.messageOf(e) + ").");
    }

    return encData;
  }

  public static byte[] decryptPuttyKey(byte[] encData, String key, String alg) {
    if (alg == null || alg.equalsIgnoreCase("none")) {
      return encData; // data is not encrypted
    }

    BlockCipher4 algo = null;
    String algorithm = "";
    byte[] cipherKey = new byte[] {};

    // Compared in lower case, so "AES256-CBC" is accepted too.
    alg = alg.toLowerCase();

    if (alg.equals("aes256-cbc")) {
      cipherKey = new byte[32];
      algorithm = "aes";
    } else {
      throw new CodedException(271,
          "Cannot open certificate store: unknown algorithm"
              + " identifer \"" + alg + "\".");
    }

    // create the algorithm
    try {
      algo = CryptoUtils2.getSymmetricCipher(algorithm);
    } catch (Exception e) {
      throw new CodedException(271,
          CodedException.messageOf(e));
    }

    CryptoUtils2.setRounds(algo, 1);

    try {
      // derive the 32-byte cipher key from two sha-1 rounds, each over a
      // 4-byte counter followed by the password

      byte[] data = StringCodec2.passwordToBytes(key);

      int num = cipherKey.length;
      byte[] newKey = new byte[num];

      byte[] hashKey;

      // get the first 20 bytes (1st round)
      SHA1Hash sha1 = new SHA1Hash();
      // The key is SHA-1(counter || password) for counters 0 and 1. The first digest fills bytes 0
      // to 19 and the first 12 bytes of the second fill bytes 20 to 31. Both rounds must hash the
      // same password bytes.
      sha1.processBlock(new byte[] { 0, 0, 0, 0 }, 0, 4, newKey, 0);
      sha1.transformBlock(data, 0, data.length);
      hashKey = CryptoUtils2.getIv(sha1);
      HashtableUtil.copyBytes(hashKey, 0, newKey, 0, 20);

      // get the remaining bytes (2nd round)
      sha1.reset();
      sha1.processBlock(new byte[] { 0, 0, 0, 1 }, 0, 4, newKey, 20);
      sha1.transformBlock(data, 0, data.length);
      hashKey = CryptoUtils2.getIv(sha1);
      HashtableUtil.copyBytes(hashKey, 0, newKey, 20, newKey.length - 20);

      cipherKey = newKey;

      // decrypt with an all-zero iv
      BlockTransform cipher = algo.createDecryptor(cipherKey, new byte[16]);
      encData = cipher.transformBlock(encData, 0, encData.length);
    } catch (Exception e) {
      throw new CodedException(271,
          "Cannot open certificate store: could not decrypt data (" +
              CodedException.messageOf(e) + ").");
    }

    return encData;
  }

  /**
   * Creates an X.509 certificate from the given root key and extension list, and
   * signs it with the given keys.
   * 
   * @param rootKey
   *          The root key for the certificate.
   * @param subject
   *          The distinguished name of the subject.
   * @param serialNumber
   *          The serial number of this certificate.
   * @param days
   *          The number of days this certificate will be valid.
   * @param signingKey
   *          The key to sign the certificate with.
   * @param extList
   *          The extensions to add to this certificate.
   * @param hashAlgorithm
   *          The hashing algorithm to use in the certificate signature.
   * @return the signed certificate
   * @throws ParseFailure
   *           if the hash algorithm is not supported
   */
  public static DerBody createCertificate(Object rootKey,
      String subject, int serialNumber, int days, CertificateHolder signingKey,
      java.util.Vector extList, String hashAlgorithm) throws ParseFailure {
    String keyOid = "1.2.840.113549.1.1.1";
    String hashOid = signatureOidForName(hashAlgorithm);
    if (rootKey instanceof DsaXmlParts) {
      keyOid = "1.2.840.10040.4.1";
    }
    // The signature algorithm follows the signer's key: the signing holder's key when one is
    // given, otherwise the root key. A DSA signer always gets DSA with SHA-1, whatever
    // hashAlgorithm was requested.
    if (signingKey == null ? rootKey instanceof DsaXmlParts
        : signingKey.getKeyType() == 2) {
      hashOid = "1.2.840.10040.4.3";
    }

    // version is v3
    Asn1Integer2 version = new Asn1Integer2();
    // The version field stores the value minus one, so 2 marks a v3 certificate.
    version.version = 2;

    // create the certificate data
    DerBody cert = new DerBody();
    cert.tbsCertificate.version.content = version;
    // The int's bytes are read as an unsigned magnitude, so the encoded serial is never negative.
    cert.tbsCertificate.serialNumber.value = new BigInteger(1, StringCodec2.intToBytes(serialNumber))
        .toByteArray();
    // Without a signing key the certificate is self-signed, so the issuer is the subject.
    if (signingKey == null)
      cert.tbsCertificate.issuer.name = parseDistinguishedName(subject);
    else
      // issuer is the signer's name
      cert.tbsCertificate.issuer.name = parseDistinguishedName(signingKey.getFriendlyName());
    cert.tbsCertificate.validity.notBefore.time = formatCertTime(new java.util.Date());
    java.util.Calendar cal = java.util.Calendar.getInstance();
    // Validity runs from now until now plus days. A negative days value gives a notAfter in the
    // past.
    cal.add(java.util.Calendar.DATE, days);
    cert.tbsCertificate.validity.notAfter.time = formatCertTime(cal.getTime());
    cert.tbsCertificate.subject.name = parseDistinguishedName(subject);

    byte[] sig = null;
    if (keyOid.equals("1.2.840.113549.1.1.1")) {
      RsaKeyParams3 key = (RsaKeyParams3) rootKey;
      DualCodec pubKey = new DualCodec();
      pubKey.second.value = prependZeroIfHighBit(key.publicExponent);
      pubKey.first.value = prependZeroIfHighBit(key.modulus);

      // prepend a zero byte to the encoded key
      sig = new byte[][] { pubKey.toBytes() }[0];
      // A zero byte goes in front of the key: it is the unused-bits count of the BIT STRING.
      byte[] prefixedKey = new byte[sig.length + 1];
      System.arraycopy(sig, 0, prefixedKey, 1, sig.length);

      cert.tbsCertificate.subjectPublicKeyInfo.algorithm.algorithmId.oid = "1.2.840.113549.1.1.1";
      cert.tbsCertificate.subjectPublicKeyInfo.publicKey.value = prefixedKey;
      cert.tbsCertificate.subjectPublicKeyInfo.keyData = pubKey;
      cert.tbsCertificate.signature.algorithmId.oid = hashOid;
    } else if (keyOid.equals("1.2.840.10040.4.1")) {
      DsaXmlParts key = (DsaXmlParts) rootKey;
      ThreeFieldSequence dsaKey = new ThreeFieldSequence();
      dsaKey.third.value = prependZeroIfHighBit(key.g);
      dsaKey.first.value = prependZeroIfHighBit(key.p);
      dsaKey.second.value = prependZeroIfHighBit(key.q);
      IntegerValue dsaPub = new IntegerValue();
      dsaPub.value = prependZeroIfHighBit(key.y);

      // prepend a zero byte to the encoded key
      sig = dsaPub.toBytes();
      byte[] prefixedKey = new byte[sig.length + 1];
      System.arraycopy(sig, 0, prefixedKey, 1, sig.length);

      cert.tbsCertificate.subjectPublicKeyInfo.algorithm.algorithmId.oid = "1.2.840.10040.4.1";
      cert.tbsCertificate.subjectPublicKeyInfo.publicKey.value = prefixedKey;
      cert.tbsCertificate.subjectPublicKeyInfo.keyData = dsaPub;
      cert.tbsCertificate.subjectPublicKeyInfo.algorithm.parameters = dsaKey;
      cert.tbsCertificate.signature.algorithmId.oid = hashOid;
    }

    if (extList != null && extList.size() > 0) {
      // mark the extensions as present
      cert.tbsCertificate.extensions.present = true;

      // construct the extension list
      ExtensionList el = new ExtensionList();
      for (int i = 0; i < extList.size(); i++) {
        DataBlock2 ext = (DataBlock2) extList.get(i);
        String oid = ext.getName();

        CertExtension rse = new CertExtension();
        rse.extnId.oid = oid;
        rse.extnValue.value = ext.getData();

        // isCompressed is used as the critical flag. A critical extension encodes TRUE as 0xFF. A
        // non-critical one leaves the field out.
        if (ext.isCompressed()) {
          // set up a critical extension
          rse.critical.present = true;
          rse.critical.value = new byte[] { (byte) 255 };
        } else {
          // set up a non-critical extension
          rse.critical.present = false;
        }

        // add the extension to the extension list
        el.addStage(rse);
      }

      // pack as a sequence
      byte[] signedExtensionList = el.toBytes();

      cert.tbsCertificate.extensions.value = signedExtensionList;
    }

    if (signingKey != null) {
      if (signingKey.getKeyType() == 1) {
        // sign the certificate
        cert.signatureAlgorithm.algorithmId.oid = hashOid;
        RsaKeyParams3 key =
            (RsaKeyParams3) extractRsaKeys(signingKey);
        RsaSigner rsaSig = new RsaSigner();
        rsaSig.setKey(key);
        sig = rsaSig.sign(cert.tbsCertificate.encode(),
            createHashEngine(hashOid));
      } else if (signingKey.getKeyType() == 2) {
        // sign the certificate
        cert.signatureAlgorithm.algorithmId.oid = hashOid;
        DsaXmlParts key =
            (DsaXmlParts) extractDsaKeys(signingKey);
        DsaSigner dsaSigner = new DsaSigner();
        dsaSigner.setParameters(key);
        sig = dsaSigner.signData(cert.tbsCertificate.encode());
        PacketCodec2 dsaSig = new PacketCodec2();
        // The signer's output is split into two equal halves, and each half goes into its own
        // field of the encoded signature. verifyCertificate joins the two halves back together in
        // the same order.
        dsaSig.headerCodec.value = StringCodec2.slice(sig, 0, sig.length / 2);
        dsaSig.bodyCodec.value = StringCodec2.slice(sig, sig.length / 2, sig.length / 2);
        sig = dsaSig.toBytes();
      }
    } else if (keyOid.equals("1.2.840.113549.1.1.1")) {
      // sign the certificate
      cert.signatureAlgorithm.algorithmId.oid = hashOid;
      RsaKeyParams3 key = (RsaKeyParams3) rootKey;
      RsaSigner rsaSig = new RsaSigner();
      rsaSig.setKey(key);
      sig = rsaSig.sign(cert.tbsCertificate.encode(), createHashEngine(hashOid));
    } else if (keyOid.equals("1.2.840.10040.4.1")) {
      // sign the certificate
      cert.signatureAlgorithm.algorithmId.oid = hashOid;
      DsaXmlParts key = (DsaXmlParts) rootKey;
      DsaSigner dsaSigner = new DsaSigner();
      dsaSigner.setParameters(key);
      sig = dsaSigner.signData(cert.tbsCertificate.encode());
      PacketCodec2 dsaSig = new PacketCodec2();
      dsaSig.headerCodec.value = StringCodec2.slice(sig, 0, sig.length / 2);
      dsaSig.bodyCodec.value = StringCodec2.slice(sig, sig.length / 2, sig.length / 2);
      sig = dsaSig.toBytes();
    }

    // prepend a zero byte to the signature
    byte[] prefixedSig = new byte[sig.length + 1];
    System.arraycopy(sig, 0, prefixedSig, 1, sig.length);
    cert.signatureValue.value = prefixedSig;

    return cert;
  }

  public static boolean verifyCertificate(DerBody cert,
      CertificateHolder signer) throws ParseFailure {
    // Key type 1 is checked as RSA and 2 as DSA. Any other type returns false without checking
    // anything.
    if (signer.getKeyType() == 1) {
      // get the key from the signer
      RsaKeyParams3 key =
          (RsaKeyParams3) extractRsaKeys(signer);
      // verify the certificate signature
      RsaSigner rsaSig = new RsaSigner();
      rsaSig.setKey(key);
      return rsaSig.verify(cert.tbsCertificate.encode(),
          createHashEngine(cert.signatureAlgorithm.algorithmId.oid),
          cert.signatureValue.value);
    } else if (signer.getKeyType() == 2) {
      // get the key from the signer
      DsaXmlParts key =
          (DsaXmlParts) extractDsaKeys(signer);
      // verify the certificate signature
      DsaSigner dsaSigner = new DsaSigner();
      dsaSigner.setParameters(key);
      PacketCodec2 dsaSig = new PacketCodec2();
      // Reverses the split made in createCertificate: the two decoded values are joined into one
      // array for the DSA verifier.
      dsaSig.decodeFrom(cert.signatureValue.value, 1);
      byte[] sig = new byte[dsaSig.headerCodec.value.length
          + dsaSig.bodyCodec.value.length];
      System.arraycopy(dsaSig.headerCodec.value, 0, sig, 0,
          dsaSig.headerCodec.value.length);
      System.arraycopy(dsaSig.bodyCodec.value, 0, sig,
          dsaSig.headerCodec.value.length, dsaSig.bodyCodec.value.length);
      return dsaSigner.verify(cert.tbsCertificate.encode(), sig);
    }

    return false;
  }

  private static MessageDigestBase2 createHashEngine(String alg)
      throws ParseFailure {
    if (alg.equals("1.2.840.113549.1.1.2")) {
      return new Md2Algorithm();
    } else if (alg.equals("1.2.840.113549.1.1.4")) {
      return new Md5Digest5();
    } else if (alg.equals("1.2.840.113549.1.1.5")
        || alg.equals("1.3.14.3.2.29")) {
      return new SHA1Hash();
    } else if (alg.equals("1.2.840.113549.1.1.11")) {
      return new SHA256Hash();
    } else if (alg.equals("1.2.840.113549.1.1.12")) {
      return new Sha384Algorithm2();
    } else if (alg.equals("1.2.840.113549.1.1.13")) {
      return new Sha512Algorithm2();
    } else if (alg.equals("1.2.840.113549.1.1.14")) {
      return new Sha224Algorithm2();
    } else {
      throw new ParseFailure("Unsupported hash.");
    }
  }

  public static String signatureOidForName(String name) {
    // Null or empty gives SHA-1 with RSA. Names are matched by substring, without regard to case,
    // and checked in the order shown.
    if (name == null || name.length() <= 0)
      return "1.2.840.113549.1.1.5";

    String hash = name.toUpperCase();

    if (hash.indexOf("MD2") >= 0)
      return "1.2.840.113549.1.1.2";
    if (hash.indexOf("MD5") >= 0)
      return "1.2.840.113549.1.1.4";
    if (hash.indexOf("SHA1") >= 0 || hash.indexOf("SHA-1") >= 0 )
      return "1.2.840.113549.1.1.5";
    if (hash.indexOf("SHA256") >= 0 || hash.indexOf("SHA-256") >= 0)
      return "1.2.840.113549.1.1.11";
    if (hash.indexOf("SHA384") >= 0 || hash.indexOf("SHA-384") >= 0)
      return "1.2.840.113549.1.1.12";
    if (hash.indexOf("SHA512") >= 0 || hash.indexOf("SHA-512") >= 0)
      return "1.2.840.113549.1.1.13";
    if (hash.indexOf("SHA224") >= 0 || hash.indexOf("SHA-224") >= 0)
      return "1.2.840.113549.1.1.14";

    // otherwise, return the given name
    return name;
  }

  /**
   * Prepends a zero byte to the given byte array if the high bit is set.
   * 
   * @param b
   *          The byte to prepend a zero to.
   * @return byte[] The padded array, or original array if it is already
   *         positive.
   */
  private static byte[] prependZeroIfHighBit(byte[] b) {
    // Precondition: b has at least one byte, otherwise b[0] throws. When the high bit is set, a
    // zero byte is added so the DER INTEGER reads as positive; for example {0x80} becomes {0x00,
    // 0x80}.
    if ((b[0] & 0x80) != 0) {
      byte[] tmp = new byte[b.length + 1];
      System.arraycopy(b, 0, tmp, 1, b.length);
      b = tmp;
    }

    return b;
  }

  public static java.security.cert.X509Certificate parseX509Certificate(
      byte[] cert) {
    // decode the certificate(s)
    if (cert == null || cert.length == 0)
      throw new CodedException(
          280,
          "The certificate could not be decoded: certificate data is empty.");

    // create certificate instance
    java.io.InputStream certStream = new java.io.ByteArrayInputStream(cert);

    try {
      java.security.cert.CertificateFactory cf = java.security.cert.CertificateFactory
          .getInstance("X.509");
      return (java.security.cert.X509Certificate) cf
          .generateCertificate(certStream);
    } catch (Exception e) {
      throw new CodedException(280,
          "The certificate could not be decoded: "
              + CodedException.messageOf(e));
    } finally {
      try {
        if (certStream != null) {
          certStream.close();
        }
      } catch (java.io.IOException e) {
      }
    }
  }

  /**
   * Returns a simple description for the given object identifier.
   */
  public static String getOidDescription(String oid) {
    if (oid.equals("1.2.840.113549"))
      return "RSA";
    if (oid.equals("1.2.840.113549.1"))
      return "PKCS";
    if (oid.equals("1.2.840.113549.2"))
      return "RSA_HASH";
    if (oid.equals("1.2.840.113549.3"))
      return "RSA_ENCRYPT";
    if (oid.equals("1.2.840.113549.1.1"))
      return "PKCS_1";
    if (oid.equals("1.2.840.113549.1.2"))
      return "PKCS_2";
    if (oid.equals("1.2.840.113549.1.3"))
      return "PKCS_3";
    if (oid.equals("1.2.840.113549.1.4"))
      return "PKCS_4";
    if (oid.equals("1.2.840.113549.1.5"))
      return "PKCS_5";
    if (oid.equals("1.2.840.113549.1.6"))
      return "PKCS_6";
    if (oid.equals("1.2.840.113549.1.7"))
      return "PKCS_7";
    if (oid.equals("1.2.840.113549.1.8"))
      return "PKCS_8";
    if (oid.equals("1.2.840.113549.1.9"))
      return "PKCS_9";
    if (oid.equals("1.2.840.113549.1.10"))
      return "PKCS_10";
    if (oid.equals("1.2.840.113549.1.12"))
      return "PKCS_12";
    if (oid.equals("1.2.840.113549.1.1.2"))
      return "RSA_MD2";
    if (oid.equals("1.2.840.113549.1.1.3"))
      return "RSA_MD4";
    if (oid.equals("1.2.840.113549.1.1.4"))
      return "RSA_MD5";
    if (oid.equals("1.2.840.113549.1.1.1"))
      return "RSA_RSA";
    if (oid.equals("1.2.840.113549.1.1.2"))
      return "RSA_MD2RSA";
    if (oid.equals("1.2.840.113549.1.1.3"))
      return "RSA_MD4RSA";
    if (oid.equals("1.2.840.113549.1.1.4"))
      return "RSA_MD5RSA";
    if (oid.equals("1.2.840.113549.1.1.5"))
      return "RSA_SHA1RSA";
    if (oid.equals("1.2.840.113549.1.1.6"))
      return "RSA_SETOAEP_RSA";
    if (oid.equals("1.2.840.113549.1.1.11"))
      return "RSA_SHA256RSA";
    if (oid.equals("1.2.840.113549.1.1.12"))
      return "RSA_SHA384RSA";
    if (oid.equals("1.2.840.113549.1.1.13"))
      return "RSA_SHA512RSA";
    if (oid.equals("1.2.840.113549.1.1.14"))
      return "RSA_SHA224RSA";
    if (oid.equals("1.2.840.113549.1.3.1"))
      return "RSA_DH";
    if (oid.equals("1.2.840.113549.1.7.1"))
      return "RSA_data";
    if (oid.equals("1.2.840.113549.1.7.2"))
      return "RSA_signedData";
    if (oid.equals("1.2.840.113549.1.7.3"))
      return "RSA_envelopedData";
    if (oid.equals("1.2.840.113549.1.7.4"))
      return "RSA_signEnvData";
    if (oid.equals("1.2.840.113549.1.7.5"))
      return "RSA_digestedData";
    if (oid.equals("1.2.840.113549.1.7.5"))
      return "RSA_hashedData";
    if (oid.equals("1.2.840.113549.1.7.6"))
      return "RSA_encryptedData";
    if (oid.equals("1.2.840.113549.1.9.1"))
      return "RSA_emailAddr";
    if (oid.equals("1.2.840.113549.1.9.2"))
      return "RSA_unstructName";
    if (oid.equals("1.2.840.113549.1.9.3"))
      return "RSA_contentType";
    if (oid.equals("1.2.840.113549.1.9.4"))
      return "RSA_messageDigest";
    if (oid.equals("1.2.840.113549.1.9.5"))
      return "RSA_signingTime";
    if (oid.equals("1.2.840.113549.1.9.6"))
      return "RSA_counterSign";
    if (oid.equals("1.2.840.113549.1.9.7"))
      return "RSA_challengePwd";
    if (oid.equals("1.2.840.113549.1.9.8"))
      return "RSA_unstructAddr";
    if (oid.equals("1.2.840.113549.1.9.9"))
      return "RSA_extCertAttrs";
    if (oid.equals("1.2.840.113549.1.9.15"))
      return "RSA_SMIMECapabilities";
    if (oid.equals("1.2.840.113549.1.9.15.1"))
      return "RSA_preferSignedData";
    if (oid.equals("1.2.840.113549.3.2"))
      return "RSA_RC2CBC";
    if (oid.equals("1.2.840.113549.3.4"))
      return "RSA_RC4";
    if (oid.equals("1.2.840.113549.3.7"))
      return "RSA_DES_EDE3_CBC";
    if (oid.equals("1.2.840.113549.3.9"))
      return "RSA_RC5_CBCPad";
    if (oid.equals("1.2.840.10046"))
      return "ANSI_x942";
    if (oid.equals("1.2.840.10046.2.1"))
      return "ANSI_x942_DH";
    if (oid.equals("1.2.840.10040"))
      return "X957";
    if (oid.equals("1.2.840.10040.4.1"))
      return "X957_DSA";
    if (oid.equals("1.2.840.10040.4.3"))
      return "DATA_STRUCTURE";
    if (oid.equals("2.5"))
      return "DS";
    if (oid.equals("2.5.8"))
      return "DSALG";
    if (oid.equals("2.5.8.1"))
      return "DSALG_CRPT";
    if (oid.equals("2.5.8.2"))
      return "DSALG_HASH";
    if (oid.equals("2.5.8.3"))
      return "DSALG_SIGN";
    if (oid.equals("2.5.8.1.1"))
      return "DSALG_RSA";
    if (oid.equals("1.3.14"))
      return "OIW";
    if (oid.equals("1.3.14.3.2"))
      return "OIWSEC";
    if (oid.equals("1.3.14.3.2.2"))
      return "OIWSEC_md4RSA";
    if (oid.equals("1.3.14.3.2.3"))
      return "OIWSEC_md5RSA";
    if (oid.equals("1.3.14.3.2.4"))
      return "OIWSEC_md4RSA2";
    if (oid.equals("1.3.14.3.2.6"))
      return "OIWSEC_desECB";
    if (oid.equals("1.3.14.3.2.7"))
      return "OIWSEC_desCBC";
    if (oid.equals("1.3.14.3.2.8"))
      return "OIWSEC_desOFB";
    if (oid.equals("1.3.14.3.2.9"))
      return "OIWSEC_desCFB";
    if (oid.equals("1.3.14.3.2.10"))
      return "OIWSEC_desMAC";
    if (oid.equals("1.3.14.3.2.11"))
      return "OIWSEC_rsaSign";
    if (oid.equals("1.3.14.3.2.12"))
      return "OIWSEC_dsa";
    if (oid.equals("1.3.14.3.2.13"))
      return "OIWSEC_shaDSA";
    if (oid.equals("1.3.14.3.2.14"))
      return "OIWSEC_mdc2RSA";
    if (oid.equals("1.3.14.3.2.15"))
      return "OIWSEC_shaRSA";
    if (oid.equals("1.3.14.3.2.16"))
      return "OIWSEC_dhCommMod";
    if (oid.equals("1.3.14.3.2.17"))
      return "OIWSEC_desEDE";
    if (oid.equals("1.3.14.3.2.18"))
      return "OIWSEC_sha";
    if (oid.equals("1.3.14.3.2.19"))
      return "OIWSEC_mdc2";
    if (oid.equals("1.3.14.3.2.20"))
      return "OIWSEC_dsaComm";
    if (oid.equals("1.3.14.3.2.21"))
      return "OIWSEC_dsaCommSHA";
    if (oid.equals("1.3.14.3.2.22"))
      return "OIWSEC_rsaXchg";
    if (oid.equals("1.3.14.3.2.23"))
      return "OIWSEC_keyHashSeal";
    if (oid.equals("1.3.14.3.2.24"))
      return "OIWSEC_md2RSASign";
    if (oid.equals("1.3.14.3.2.25"))
      return "OIWSEC_md5RSASign";
    if (oid.equals("1.3.14.3.2.26"))
      return "OIWSEC_sha1";
    if (oid.equals("1.3.14.3.2.27"))
      return "OIWSEC_dsaSHA1";
    if (oid.equals("1.3.14.3.2.28"))
      return "OIWSEC_dsaCommSHA1";
    if (oid.equals("1.3.14.3.2.29"))
      return "OIWSEC_sha1RSASign";
    if (oid.equals("1.3.14.7.2"))
      return "OIWDIR";
    if (oid.equals("1.3.14.7.2.1"))
      return "OIWDIR_CRPT";
    if (oid.equals("1.3.14.7.2.2"))
      return "OIWDIR_HASH";
    if (oid.equals("1.3.14.7.2.3"))
      return "OIWDIR_SIGN";
    if (oid.equals("1.3.14.7.2.2.1"))
      return "OIWDIR_md2";
    if (oid.equals("1.3.14.7.2.3.1"))
      return "OIWDIR_md2RSA";
    if (oid.equals("2.16.840.1.101.2.1"))
      return "INFOSEC";
    if (oid.equals("2.16.840.1.101.2.1.1.1"))
      return "INFOSEC_sdnsSignature";
    if (oid.equals("2.16.840.1.101.2.1.1.2"))
      return "INFOSEC_mosaicSignature";
    if (oid.equals("2.16.840.1.101.2.1.1.3"))
      return "INFOSEC_sdnsConfidentiality";
    if (oid.equals("2.16.840.1.101.2.1.1.4"))
      return "INFOSEC_mosaicConfidentiality";
    if (oid.equals("2.16.840.1.101.2.1.1.5"))
      return "INFOSEC_sdnsIntegrity";
    if (oid.equals("2.16.840.1.101.2.1.1.6"))
      return "INFOSEC_mosaicIntegrity";
    if (oid.equals("2.16.840.1.101.2.1.1.7"))
      return "INFOSEC_sdnsTokenProtection";
    if (oid.equals("2.16.840.1.101.2.1.1.8"))
      return "INFOSEC_mosaicTokenProtection";
    if (oid.equals("2.16.840.1.101.2.1.1.9"))
      return "INFOSEC_sdnsKeyManagement";
    if (oid.equals("2.16.840.1.101.2.1.1.10"))
      return "INFOSEC_mosaicKeyManagement";
    if (oid.equals("2.16.840.1.101.2.1.1.11"))
      return "INFOSEC_sdnsKMandSig";
    if (oid.equals("2.16.840.1.101.2.1.1.12"))
      return "INFOSEC_mosaicKMandSig";
    if (oid.equals("2.16.840.1.101.2.1.1.13"))
      return "INFOSEC_SuiteASignature";
    if (oid.equals("2.16.840.1.101.2.1.1.14"))
      return "INFOSEC_SuiteAConfidentiality";
    if (oid.equals("2.16.840.1.101.2.1.1.15"))
      return "INFOSEC_SuiteAIntegrity";
    if (oid.equals("2.16.840.1.101.2.1.1.16"))
      return "INFOSEC_SuiteATokenProtection";
    if (oid.equals("2.16.840.1.101.2.1.1.17"))
      return "INFOSEC_SuiteAKeyManagement";
    if (oid.equals("2.16.840.1.101.2.1.1.18"))
      return "INFOSEC_SuiteAKMandSig";
    if (oid.equals("2.16.840.1.101.2.1.1.19"))
      return "INFOSEC_mosaicUpdatedSig";
    if (oid.equals("2.16.840.1.101.2.1.1.20"))
      return "INFOSEC_mosaicKMandUpdSig";
    if (oid.equals("2.16.840.1.101.2.1.1.21"))
      return "INFOSEC_mosaicUpdatedInteg";
    // An OID with no description is returned as is.
    return oid;
  }
}
