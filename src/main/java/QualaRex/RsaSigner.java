package QualaRex;

import java.math.BigInteger;

/**
 *  Provides RSA PKCS#1 v1.5 signature generation and verification.
 */
public class RsaSigner extends AsymmetricAlgorithm {
  /* ASN/DER padding for RSA signature
     padding = 00 01 FF*N 00 ASN/DER-Serialization-Prefix Hash */

  // not referenced by the signing or verification code
  private static final byte[] reservedBytes = {
      (byte)0xDA,(byte)0x39,(byte)0xA3,(byte)0xEE,(byte)0x5E,(byte)0x6B,
      (byte)0x4B,(byte)0x0D,(byte)0x32,(byte)0x55,(byte)0xBF,(byte)0xEF,
      (byte)0x95,(byte)0x60,(byte)0x18,(byte)0x90,(byte)0xAF,(byte)0xD8,
      (byte)0x07,(byte)0x09};

  /* MD2 asn serialization prefix */
  private static final byte[] md2Prefix = {0x30,0x20,0x30,0x0C,0x06,0x08,
          0x2A,(byte)0x86,0x48,(byte)0x86,(byte)0xF7,0x0D,0x02,0x02,
          0x05,0x00,0x04,0x10};

  /* MD5 asn serialization prefix */
  private static final byte[] md5Prefix = {0x30,0x20,0x30,0x0C,0x06,0x08,
          0x2A,(byte)0x86,0x48,(byte)0x86,(byte)0xF7,0x0D,0x02,0x05,
          0x05,0x00,0x04,0x10 };

  /* Sha1 asn serialization prefix */
  private static final byte[] sha1Prefix = { 0x30, 0x21, 0x30, 0x09, 0x06,
          0x05, 0x2B, 0x0E, 0x03, 0x02, 0x1A, 0x05, 0x00, 0x04, 0x14  };

  /* Sha256 asn serialization prefix */
  private static final byte[] sha256Prefix = { 0x30, 0x31, 0x30, 0x0D, 0x06,
          0x09, 0x60, (byte)0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02,
          0x01, 0x05, 0x00, 0x04, 0x20 };
  /* Sha384 asn serialization prefix */
  private static final byte[] sha384Prefix = { 0x30, 0x41, 0x30, 0x0D, 0x06,
          0x09, 0x60, (byte)0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02,
          0x02, 0x05, 0x00, 0x04, 0x30 };

  /* Sha512 asn serialization prefix */
  private static final byte[] sha512Prefix = { 0x30, 0x51, 0x30, 0x0D, 0x06,
          0x09, 0x60, (byte)0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02,
          0x03, 0x05, 0x00, 0x04, 0x40 };

   /* Sha224 asn serialization prefix */
  private static final byte[] sha224Prefix = { 0x30, 0x2D, 0x30, 0x0D, 0x06,
          0x09, 0x60, (byte)0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02,
          0x04, 0x05, 0x00, 0x04, 0x1C };

   /* Ripemd160 asn serialization prefix */
  private static final byte[] ripemd160Prefix = { 
          0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2B, 0x24, 0x03,
          0x02, 0x01, 0x05, 0x00, 0x04, 0x14 };

  // to handle an RSA signature w/no hash, we need to give
  // the hash an arbitrary length; this prefix carries only that length
  private static final byte[] noHashPrefix = { (byte)0x24 /* just the length*/  };

  /**
   * The last byte of each prefix is the digest length in bytes, which pkcs1Pad and checkPadding
   * compare with the actual hash.
   */
  private static byte[] digestPrefix(MessageDigestBase2 hash) throws ParseFailure {
    // select the corresponding prefix for the given hash algorithm
    if(hash instanceof Md5Digest5)
        return md5Prefix;
    if(hash instanceof Md2Algorithm)
        return md2Prefix;
    if(hash instanceof SHA1Hash)
        return sha1Prefix;
    if(hash instanceof Sha224Algorithm2)
        return sha224Prefix;
    if(hash instanceof SHA256Hash)
        return sha256Prefix;
    if(hash instanceof Sha384Algorithm2)
        return sha384Prefix;
    if(hash instanceof Sha512Algorithm2)
        return sha512Prefix;
    if(hash instanceof NullHashAlgorithm)
        return noHashPrefix;
    if(hash instanceof Ripemd160Algorithm2)
        return ripemd160Prefix;
    throw new ParseFailure("Unsupported hash.");
  }

  /**
   * A name is looked up through getInstance and an instance is used as given; any other type
   * throws the unchecked IllegalArgumentException rather than ParseFailure.
   */
  private static MessageDigestBase2 resolveHash(Object hashDesc)
    throws ParseFailure {
    MessageDigestBase2 hash = null;
    if (hashDesc == null) {
        throw new MissingArgumentException("halg");    
    }
    else if (hashDesc instanceof String) {
        hash = MessageDigestBase2.getInstance((String)hashDesc);
    }
    else if (hashDesc instanceof MessageDigestBase2) {
        hash = (MessageDigestBase2)hashDesc;
    }
    else
        throw new IllegalArgumentException("RSA requires a hash.");
    return hash;
  }

  // RSA parameters
  private BigInteger modulus = null;
  private BigInteger publicExponent = null;
  private BigInteger privateExponent = null;
  private BigInteger primeP = null; // 2 of the prime pair
  private BigInteger primeQ = null; // 2 of the prime pair

  // precomputed parameter values to speed up the private key operation
  // crt = chinese remainder theorem
  private BigInteger crtCoefficient = null;
  private BigInteger exponentP  = null;
  private BigInteger exponentQ  = null;
  private boolean strictKeySize = false;

  /** Creates a signer without key size checks.
   */
  public RsaSigner() {
    this(false);
  }
  public RsaSigner(boolean checkKeySize) {
    strictKeySize = checkKeySize;
    // Sizes are enforced in setKey only when strictKeySize is true; keySize stays 1024 until
    // setKey sets it to the modulus bit length.
    legalKeySizes = new KeySizeRange[] { 
        new KeySizeRange(384,4096,8) };
    keySize = 1024;
  }


  /**
   *     Do the RSA operation using the public key
   */
  private byte[] publicOperation(byte[] buffer) throws ParseFailure {
    if (modulus == null || publicExponent == null)
        throw new ParseFailure("RSA parameters not set (public key data missing).");

    // perform the public key operation
    BigInteger c = new BigInteger(1, buffer);

    byte[] m = CryptoUtils2.toUnsignedBytes(c.modPow(publicExponent, modulus));

    // if the result is shorter than the key size, widen it,
    // placing it after one leading zero byte
    if (m.length < (keySize / 8)) {
      byte[] biggerM = new byte[keySize / 8];
      HashtableUtil.copyBytes(m, 0, biggerM, 1, m.length);
      m = biggerM;
    }
    return m;
  }

  /**
   *     Do the RSA operation using the private key
   */
  private byte[] privateOperation(byte[] buffer) throws ParseFailure {
    // Either d with n, or p, q and the coefficient, must be present.
    if ((privateExponent == null || modulus == null) &&
        (primeP == null || primeQ == null || crtCoefficient == null))
        throw new ParseFailure("RSA parameters not set (private key data missing).");
    // perform the private key operation
    BigInteger c = new BigInteger(1, buffer);
    byte[] m = null;

    // if we have the crt parameters, perform the private key
    // operation using the chinese remainder theorem
    if (exponentP != null && exponentQ != null && primeP != null
        && primeQ != null && crtCoefficient != null) {
      // compute m = c^d mod n using crt:
      // h = (c_p - c_q) x coefficient mod p
      // m = c_q + (h x q)

      BigInteger cp = c.modPow(exponentP, primeP);
      BigInteger cq = c.modPow(exponentQ, primeQ);

      BigInteger h = (cp.subtract(cq));
      h = h.multiply(crtCoefficient); 
      // BigInteger.mod never returns a negative value, so h lands in 0..p-1 even when cp is
      // smaller than cq.
      h = h.mod(primeP);
      // m = (h * q) + cq
      m = (h.multiply(primeQ)).add(cq).toByteArray();
    }
    // otherwise perform the private key operation without using
    // the chinese remainder theorem
    else {
      // Used whenever any CRT value is missing.
      if (privateExponent == null || modulus == null)
          throw new ParseFailure("RSA parameters not set (private key data missing).");
      m = c.modPow(privateExponent, modulus).toByteArray();

    }

    // toByteArray may prepend a zero sign byte; get rid of it
    if (m[0] == 0) {
      // Only one sign byte is removed; the result can be shorter than the modulus, which pkcs1Pad
      // fixes by left-padding.
      byte[] bs = new byte[m.length - 1];
      System.arraycopy(m, 1, bs, 0, bs.length);
      m = bs;
    }
    return m;
  }

  /**
   *    Set the RSA key parameters used for signing and verification.
   */
  public void setKey(RsaKeyParams3 paramSet)
  throws ParseFailure
  {
    BigInteger mod = null;
    BigInteger pubExp = null;
    BigInteger privExp = null;

    if (paramSet.modulus == null)
        throw new ParseFailure("Missing RSA parameter: Modulus.");

    mod = new BigInteger(1, paramSet.modulus);
    if (mod.equals(BigInteger.ZERO))
        throw new ParseFailure("Invalid RSA parameter: " +
            "Modulus cannot be zero.");

    if (paramSet.publicExponent == null && paramSet.privateExponent == null) {
      throw new ParseFailure("Missing RSA parameters: Public or Private exponent must be present.");
    }

    if (paramSet.publicExponent != null) {
      pubExp = new BigInteger(1, paramSet.publicExponent);
      if (pubExp.equals(BigInteger.ZERO))
        throw new ParseFailure("Invalid RSA parameter: " +
            "Exponent cannot be zero.");
    }
    if (paramSet.privateExponent != null) {
      privExp = new BigInteger(1, paramSet.privateExponent);
      if (privExp.equals(BigInteger.ZERO))
        throw new ParseFailure("Invalid RSA paramete: " +
            "D cannot be zero.");
    }
    if (strictKeySize && !CryptoUtils2.isValidKeySize(legalKeySizes, mod.bitLength()))
        CryptoUtils2.failKeySize(legalKeySizes);

    // Nothing is assigned before this point, so a key rejected by the checks above leaves the
    // previous key untouched.
    keySize = mod.bitLength();
    modulus = mod;
    publicExponent = pubExp;
    privateExponent = privExp;
    // Clear CRT values so none from an earlier key mix with this one; empty arrays below count as
    // absent.
    primeP = primeQ = exponentP = exponentQ = crtCoefficient = null;
    if (paramSet.primeP != null && paramSet.primeP.length > 0) {
      primeP = new BigInteger(1, paramSet.primeP);
    }

    if (paramSet.primeQ != null && paramSet.primeQ.length > 0) {
      primeQ = new BigInteger(1, paramSet.primeQ);
    }

    // compute or set exponent values for crt
    if (paramSet.exponentP != null && paramSet.exponentP.length > 0) {
      exponentP = new BigInteger(1, paramSet.exponentP);
    }
    else if(privateExponent != null && primeP != null) {
      // Derived when not supplied: dP = d mod (p-1), and likewise dQ with q.
      exponentP = privateExponent.mod(primeP.subtract(BigInteger.ONE));
    }

    if (paramSet.exponentQ != null && paramSet.exponentQ.length > 0) {
      exponentQ = new BigInteger(1, paramSet.exponentQ);
    }
    else if(privateExponent != null && primeQ != null) {
      exponentQ = privateExponent.mod(primeQ.subtract(BigInteger.ONE));
    }

    if (paramSet.crtCoefficient != null && paramSet.crtCoefficient.length > 0) {
      crtCoefficient = new BigInteger(1, paramSet.crtCoefficient);
    } 
    else if (primeP != null && primeQ != null){
      // qInv = q^-1 mod p; BigInteger.modInverse throws ArithmeticException when q has no inverse
      // mod p.
      crtCoefficient = primeQ.modInverse(primeP);
    }
  }

  /**
   * Builds 00 01 FF..FF 00 prefix hash, filling exactly blockLen bytes.
   */
  private byte[] pkcs1Pad(byte[] hash, byte[] prefix) throws ParseFailure {
    if (hash == null)
        throw new MissingArgumentException("rgbHash");

    // the hash size must match the length recorded in the prefix
    if (hash.length != prefix[prefix.length - 1])
        throw new ParseFailure("Hash size invalid.");

    // compute the block buffer size
    if (modulus == null)
        throw new ParseFailure("RSA parameters not set.");

    // build the pkcs#1 v1.5 formatted message block
    int blockLen = (modulus.bitLength() + 7) / 8;
    // The 11 bytes cover the 00 01 and 00 markers plus at least eight FF bytes; for SHA-1, prefix
    // 15 + hash 20 + 11 needs a 46-byte block.
    if (blockLen < prefix.length + hash.length + 11)
        throw new ParseFailure("RSA key too short to sign message.");

    // The array starts all zero, so separator bytes the loops skip stay 00. Example, 128-byte
    // block with SHA-256 (prefix 19, hash 32): ffCount 77, FF at 2..75, zero at 76, prefix at
    // 77..95, hash at 96..127.
    byte[] work = new byte[blockLen];

    int count = 0;
    work[count++] = 0x00;   // byte 0 of padding string
    work[count++] = 0x01;   // byte 1 of padding string

    // Compared by reference, so prefix must be the array digestPrefix returned, not a copy.
    // Without a hash, 128 bytes and a 0x24-byte value give FF at 2..90, zero at 91, hash at
    // 92..127.
    if(prefix != noHashPrefix) {
        // compute the index for the prefix
        int ffCount = blockLen - prefix.length - hash.length;

        // fill with 0xFF padding, leaving one zero byte before the prefix
        for (; count < ffCount - 1; count++)
            work[count] = (byte)0xFF;

        // add in the ASN/DER serialization from the table
        System.arraycopy(prefix, 0, work, ffCount, prefix.length);

        // copy in the digest - the digest is the block
        // start position plus however big prefix is
        System.arraycopy(hash, 0, work, ffCount + prefix.length, hash.length);
    } else {
        // compute the index for the padding string and add it in
        int ffCount = blockLen -  hash.length - 3;

        // fill with 0xFF padding, leaving one zero byte before the hash
        for (; count < ffCount +2; count++)
          work[count] = (byte)0xFF;
        // copy in the digest directly after the zero byte
        System.arraycopy(hash, 0, work, ffCount + 3, hash.length);
    }

    // sign the digest
    byte[] sig = privateOperation(work);
    // privateOperation drops leading zero bytes, so the signature is left-padded back to the block
    // length.
    if (sig.length < blockLen) {
        byte[] bs = new byte[blockLen];
        System.arraycopy(sig, 0, bs, bs.length - sig.length, sig.length);
        sig = bs;
    }
    return sig;
  }

  /**
   *  Generate a signature.
   */
  public byte[] sign(byte[] buffer, Object hashDesc)
  throws ParseFailure
  {
    MessageDigestBase2 hash = resolveHash(hashDesc);
    byte[] hashVal = hash.digest(buffer);
    byte[] prefix = digestPrefix(hash);
    return pkcs1Pad(hashVal, prefix);
  }

  private boolean checkPadding(byte[] hash, byte[] prefix, byte[] signature) 
  throws ParseFailure {
    if (hash == null)
        throw new MissingArgumentException("rgbHash");
    if (signature == null)
        throw new MissingArgumentException("rgbSignature");

    if (hash.length != prefix[prefix.length - 1])
        throw new ParseFailure("Invalid hash size.");

    // compute the block buffer size
    if (modulus == null)
        throw new ParseFailure("RSA parameters not set.");

    int blockLen = (modulus.bitLength() + 7) / 8;
    if (blockLen < prefix.length + hash.length + 11)
        throw new ParseFailure("RSA key too short to decrypt message.");

 
    byte[] m = publicOperation(signature);

    // if the result is shorter than the block, right-align it in a
    // block of full size
    if (m.length < blockLen) {
      // Right-align the recovered block so indexes match the layout pkcs1Pad built.
      byte[] biggerM = new byte[blockLen];
      System.arraycopy(m, 0, biggerM, blockLen - m.length, m.length);
      m = biggerM;
    }

    int count = 0;
    if (m[count++] != 0x00) return false;  // a byte that should be zero isn't
    if (m[count++] != 0x01) return false;  // a byte that should be 01 isn't

    // Index of the 00 that ends the FF run in the prefixed layout: 128 - 19 - 32 - 1 = 76 for
    // SHA-256. Without a hash it is 90 for 128 bytes, and the else branch checks FF at 90 and 00
    // at 91, matching pkcs1Pad.
    int ffCount = blockLen - prefix.length - hash.length -1; 

    // ensure the remaining padding string is 0XFFFF...
    for (; count < ffCount; count++)
        if (m[count] != (byte)0xFF) return false;

    // Reference comparison again, relying on digestPrefix's shared array.
    if(prefix != noHashPrefix) {
        // check for the single 00 
        // at end of FF's
        if (m[count++] != 0x00) return false;  // a 00 should be there but isn't

        // compare the ASN/DER serialization header
        for (int i = 0; i < prefix.length; i++, count++)
            if (m[count] != prefix[i]) return false;
    } else {
        // the padding string ends with FF followed by a single 00
        if (m[count++] != (byte)0xFF) return false;
        if (m[count++] != 0x00) return false;
    }

    // finally, compare the digest value
    for (int i = 0; i < hash.length; i++, count++)
        if (m[count] != hash[i]) return false;

    return true;
  }


  /**
   *  Validate a signature.
   */
  public boolean verify(byte[] buffer, Object hashDesc, byte[] expected)
  throws ParseFailure 
  {
    // A mismatch returns false; missing arguments, a wrong hash size or an unset key throw
    // instead.
    MessageDigestBase2 hash = resolveHash(hashDesc);
    byte[] hashVal = hash.digest(buffer);
    byte[] prefix = digestPrefix(hash);
    return checkPadding(hashVal, prefix, expected);
  }
}
