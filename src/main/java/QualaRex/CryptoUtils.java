/*
 * Gathers helpers for keys, certificates and stores: mapping X.500 attribute names to OIDs and
 * parsing DN strings, password-based 3DES encryption of PEM key data, reading files and X.509
 * certificates, and opening JKS or PKCS #12 key stores. Its largest path, buildPkcs12, generates
 * an RSA or DSA key pair and wraps the private key in a shrouded key bag. It then builds and signs
 * a certificate, either self-signed or with a supplied key, encrypts the certificate bags and
 * finishes with a SHA-1 MAC over the authenticated safe. Shared state is the OID_NAMES table,
 * filled by the static blocks and read by lookupDnName, parseDn and oidForName, plus three
 * RegexParser patterns. Failures are mostly raised as ErrorUtil exceptions carrying numeric codes.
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The cryptography utilities.
 */
class CryptoUtils 
{
    /**
     * The values 0 to 7 of this group match the positions in KEY_USAGE_BITS and KEY_USAGE_NAMES;
     * for example KEY_ENCRYPTION, 2, sits where the bit value is 32 and the name is "Key
     * Encryption".
     */
    public static final int DIGITAL_SIGNATURE = 0;
    
    public static final int KEY_AUTHENTICATION = 1;
    
    public static final int KEY_ENCRYPTION = 2;
    
    public static final int DATA_ENCRYPTION = 3;
    
    public static final int KEY_AGREEMENT = 4;
    
    public static final int CERT_SIGNING = 5;
    
    public static final int KEY_SIGNING = 6;
    
    public static final int ENCRYPTION_ONLY = 7;
    
    public static final int CODE_8 = 8;

    public static final int CODE_9 = 9;
    
    public static final int CODE_10 = 10;
    
    public static final int CODE_11 = 11;
    
    public static final int CODE_12 = 12;
    
    public static final int CODE_13 = 13;
    
    public static final int NO_VALUE = -1;
    
    public static final int MODE_0 = 0;
    
    public static final int MODE_1 = 1;
    
    public static final int MODE_2 = 2;
    
    public static final int MAX_BYTE = 255;

    /** The key usage bits.  */
    public static final int[] KEY_USAGE_BITS = {128, 64, 32, 16, 8, 4, 2, 1};

    /** The key usage names.  */
    public static final String[] KEY_USAGE_NAMES = {"Digital Signatures", 
        "Key Authentication", "Key Encryption", "Data Encryption", "Key Agreement", 
        "Certificate Signing", "Key Signing", "Encryption Only"};
    
    public static final int TYPE_0 = 0;
    
    public static final int TYPE_1 = 1;
    
    /**
     * openKeyStore maps this value and STORE_TYPE_PFX_BLOB to the "pkcs12" store type, and
     * STORE_TYPE_JKS_FILE and STORE_TYPE_JKS_BLOB to "jks"; any other value also falls back to
     * "jks".
     */
    public static final int STORE_TYPE_PFX_FILE = 2;
    
    public static final int STORE_TYPE_PFX_BLOB = 3;
    
    public static final int STORE_TYPE_JKS_FILE = 4;
    
    public static final int STORE_TYPE_JKS_BLOB = 5;
    
    public static final int TYPE_6 = 6;
    
    public static final int TYPE_7 = 7;
    
    public static final int TYPE_8 = 8;
    
    public static final int TYPE_9 = 9;
    
    public static final int TYPE_10 = 10;
    
    /** The regex to match any newline sequence. */
    public static final String NEWLINE_REGEX = "(?:\\r\\n|\\r|\\n)";
    
    /** The regex to match a space or tab. */
    public static final String WHITESPACE_REGEX = "[ \\t]";
    
    /** Base64 character regex. */
    public static final String BASE64_REGEX = "[a-zA-Z0-9+/]+={0,2}";

    /** Matches a PEM block. \\2 is the dashes, \\3 the encapsulation boundary,
     * \\8 the header section and \\9 the base64-encoded data. */
    public static String PEM_BLOCK_REGEX = ("((-{4,5})" + WHITESPACE_REGEX + 
        "?BEGIN ((((.+) (PRIVATE|PUBLIC)) KEY)|CERTIFICATE)" + 
        WHITESPACE_REGEX + "?\\2)" + NEWLINE_REGEX + "*((?:.*:(?:" + 
        WHITESPACE_REGEX + "(?:[^\\\\\\r\\n]*(?:\\\\(?:\\r\\n|\\r|\\n)?)?)*)?" +
        "(?:\\r\\n|\\r|\\n))*)" + NEWLINE_REGEX + "*((?:" + BASE64_REGEX +
        NEWLINE_REGEX + "+)+)(\\2" + WHITESPACE_REGEX + "?END \\3" + 
        WHITESPACE_REGEX + "?\\2)" + NEWLINE_REGEX + "*");

    /** Header regex. \\1 is the header name. \\2 is the header value. */
    public static String PEM_HEADER_REGEX = ("([^: \\t\\r\\n]+)" + 
        WHITESPACE_REGEX + "*:((?:[^\\\\\\r\\n]*(?:" + WHITESPACE_REGEX + 
        "*\\\\" + NEWLINE_REGEX + ")*)+)" + NEWLINE_REGEX);

    /** SSH keys regex. \\1 is the algorithm. \\2 is the key. \\3 is the comment. */
    public static String SSH_KEY_REGEX = ("ssh-(rsa|dsa) ([a-zA-Z0-9+/]+={0,2})" + 
        "(?: (.*))?");

    /** The PEM regex. */
    public static RegexParser pemPattern = new RegexParser(CryptoUtils.PEM_BLOCK_REGEX, 6);
    
    /** The PEM header regex. */
    public static RegexParser headerPattern = new RegexParser(CryptoUtils.PEM_HEADER_REGEX, 6);

    /** The SSH public key regex. */
    public static RegexParser sshPattern = new RegexParser(CryptoUtils.SSH_KEY_REGEX, 6);
    
    /** 
     * The mapping from OID to X.500 RDN names. 
     */
    protected static Hashtable OID_NAMES = new Hashtable();

    /** 1.2.840.113549.1.9.1. */
    static {
        // Each entry maps a dotted OID to its short DN name; oidForName searches this table in
        // reverse, so if two OIDs shared one short name, whichever the key enumeration returned
        // first would win.
        Sync.put(OID_NAMES, "1.2.840.113549.1.9.1", "E");
    };
    
    /** 2.5.4.3. */
    static {
        Sync.put(OID_NAMES, "2.5.4.3", "CN");
    };
    
    /** 2.5.4.6. */
    static {
        Sync.put(OID_NAMES, "2.5.4.6", "C");
    };
    
    /** 2.5.4.7. */
    static {
        Sync.put(OID_NAMES, "2.5.4.7", "L");
    };
    
    /** 2.5.4.8. */
    static {
        Sync.put(OID_NAMES, "2.5.4.8", "S");
    };
    
    /** 2.5.4.9. */
    static {
        Sync.put(OID_NAMES, "2.5.4.9", "STREET");
    };
    
    /** 2.5.4.10. */
    static {
        Sync.put(OID_NAMES, "2.5.4.10", "O");
    };
    
    /** 2.5.4.11. */
    static {
        Sync.put(OID_NAMES, "2.5.4.11", "OU");
    };
    
    /** 2.5.4.12. */
    static {
        Sync.put(OID_NAMES, "2.5.4.12", "T");
    };
    
    /** 2.5.4.17. */
    static {
        Sync.put(OID_NAMES, "2.5.4.17", "PostalCode");
    };

    /**
     * Gets the X.500 RDN name for an OID.
     *
     * @return the X.500 RDN name or null if unknown
     */
    public static String lookupDnName(String name) {
        // Plain table lookup by OID, so a short name such as "CN" passed here finds nothing; use
        // oidForName for the reverse direction.
        return (String)Sync.get(OID_NAMES, name);
    }

    /**
     * Parse a String DN like "CN=A,OU=B,C=de".
     *
     * @return a RdnSequence2.
     */
    public static RdnSequence2 parseDn(String str) {
        // RDNs are appended in input order, one single-attribute RDN per "key=value" pair; an
        // empty input string yields an empty sequence.
        RdnSequence2 result = new RdnSequence2();

        StringBuffer key = new StringBuffer();
        StringBuffer value = new StringBuffer();
        // State 1 collects key characters until '=', state 0 collects the value until an unquoted
        // ',' or the end of the string.
        int state = 1; // in key
        boolean added = false;
        boolean stringEncoding = false;
        for (int i = 0; i < str.length(); ++i) {
            char c = str.charAt(i);
            switch(state) {
                case 1: // reading key
                    if (c == '=') {
                        state = 0; // reading value
                    } else if (c != ' ') { // skip spaces in the key
                        // Spaces are dropped only inside keys, so "CN = A" gives the key "CN",
                        // while spaces in values are kept.
                        key.append(c);
                    }
                    break;

                case 0: // reading value
                    // Inside double quotes commas are taken literally and the quote characters
                    // themselves are dropped, so CN="A,B" gives the value A,B.
                    if (stringEncoding) {
                        if (c == '"') {
                            stringEncoding = false;
                        } else {
                            value.append(c);
                        }
                    } else {
                        if (c == '"') {
                            stringEncoding = true;
                        } else if (c == ',') {
                            state = 1; // reading key
                            added = true;
                        } else {
                            value.append(c);
                        }
                    }
                    // The last character closes the final pair; a pair only closes while in state
                    // 0, so input ending in a key or right after '=' (such as "CN=") adds no RDN
                    // for it.
                    if (i == str.length() - 1) {
                        added = true;
                    }
                    if (added) {
                        CompositeCodec ast = new CompositeCodec();
                        String oid = oidForName(key.toString());
                        ast.firstStage.oid = oid;

                        ast.secondStage.tag = dnValueTag(oid);
                        ast.secondStage.value = StringCodec2.toBytes(value.toString());

                        RdnSequence3 n = new RdnSequence3();
                        n.add(ast);
                        result.add(n);

                        added = false;
                        // Fresh buffers are needed because the previous ones are now referenced by
                        // no one but must not leak characters into the next pair.
                        key = new StringBuffer();
                        value = new StringBuffer();
                    }
            }
        }
        return result;
    }

    /**
     *
     * @return the OID for the given name, or the name itself if the lookup failed.
     */
    private static String oidForName(String name) {
        // Linear reverse search over every OID_NAMES entry; the comparison is case sensitive, so
        // "cn" does not match "CN".
        ValueCursor vs = Sync.keys(OID_NAMES);
        while (vs.hasNext()) {
            String k = (String)vs.next();
            String v = (String)Sync.get(OID_NAMES, k);
            if (name.equals(v)) {
                return k;
            }
        }
        return name;
    }

    /**
     * Gets the ASN.1 tag for the value of a DN attribute: IA5String for the
     * listed e-mail and domain attributes, PrintableString otherwise.
     */
    private static int dnValueTag(String oid) {
        // Every OID outside these four gets PrintableString, including unknown keys passed through
        // unchanged by oidForName.
        if (oid.equals("1.2.840.113549.1.9.1") ||
                oid.equals("0.9.2342.19200300.100.1.2.25") ||
                oid.equals("0.9.2342.19200300.100.1.3") ||
                oid.equals("1.2.840.113549.1.9.2")) {
            return 22; // IA5String
        } else {
            return 19; // PrintableString
        }
    }

    /**
     * Formats a date as UTCTime before 2050 and as GeneralizedTime otherwise:
     *
     *   "20000101000000Z" -> "000101000000Z"
     *   "20501231000000Z" -> "20501231000000Z"
     */
    public static String formatAsn1Time(Date date) {
        // Both formatters are created per call and fixed to GMT, so the result does not depend on
        // the JVM's default time zone and no formatter instance is shared between threads.
        SimpleDateFormat tlsValidity = new SimpleDateFormat("yyMMddHHmmss");
        tlsValidity.setTimeZone(TimeZone.getTimeZone("GMT"));
        String utcTime = tlsValidity.format(date) + "Z";
        SimpleDateFormat sixDigitValidity = new SimpleDateFormat("yyyyMMddHHmmss");
        sixDigitValidity.setTimeZone(TimeZone.getTimeZone("GMT"));
        String generalizedTime = sixDigitValidity.format(date) + "Z";
        // Comparing the four-digit year as a string works because both sides have four digits:
        // "2049" sorts before "2050" and yields the two-digit-year form, while "2050" does not.
        return (generalizedTime.substring(0, 4).compareTo("2050") < 0) ? utcTime : generalizedTime;
    }

    /**
     * Returns null only when both keys are absent; a key that is not an RSA key makes the cast
     * throw ClassCastException.
     */
    public static Object toRsaKeyParams(KeyInfo2 key) {
        RSAPrivateKey privateKey = (RSAPrivateKey) key.getPrivateKey();
        RSAPublicKey publicKey = (RSAPublicKey) key.getPublicKey();
        if (privateKey == null && publicKey == null) return null;

        RsaXmlParts kp = new RsaXmlParts();

        // The public parts come from the public key when public key text exists; the private
        // branch below runs afterwards and overwrites the modulus and, for CRT keys, the public
        // exponent.
        if (key.getPublicKeyText().length() > 0) {
            kp.modulus = toUnsignedBytes(publicKey.getModulus());
            kp.publicExponent = toUnsignedBytes(publicKey.getPublicExponent());
        }
        if (key.hasPrivateKey()) {
            kp.modulus = toUnsignedBytes(privateKey.getModulus());
            kp.privateExponent = toUnsignedBytes(privateKey.getPrivateExponent());

            // Only a CRT private key carries the primes, prime exponents and coefficient; for a
            // plain RSAPrivateKey these fields stay unset.
            if (privateKey instanceof RSAPrivateCrtKey) {
                RSAPrivateCrtKey ck = (RSAPrivateCrtKey)privateKey;
                kp.publicExponent = toUnsignedBytes(ck.getPublicExponent());
                kp.primeP = toUnsignedBytes(ck.getPrimeP());
                kp.primeQ = toUnsignedBytes(ck.getPrimeQ());
                kp.primeExponentP = toUnsignedBytes(ck.getPrimeExponentP());
                kp.primeExponentQ = toUnsignedBytes(ck.getPrimeExponentQ());
                kp.crtCoefficient = toUnsignedBytes(ck.getCrtCoefficient());
            }
        }

        return kp;
    }

    /**
     * Same layout as toRsaKeyParams; p, q and g are taken from the private key's params when there
     * is a private key, otherwise from the public key's.
     */
    public static Object toDsaKeyParams(KeyInfo2 key) {
        DSAPrivateKey privateKey = (DSAPrivateKey) key.getPrivateKey();
        DSAPublicKey publicKey = (DSAPublicKey) key.getPublicKey();
        if (privateKey == null && publicKey == null) return null;

        DsaXmlParts kp = new DsaXmlParts();

        DSAParams restParams = null;
        if (key.getPublicKeyText().length() > 0) {
            kp.y = toUnsignedBytes(publicKey.getY());
            restParams = publicKey.getParams();
        }
        if (key.hasPrivateKey()) {
            kp.x = toUnsignedBytes(privateKey.getX());
            restParams = privateKey.getParams();
        }
        if (restParams != null) {
            kp.p = toUnsignedBytes(restParams.getP());
            kp.g = toUnsignedBytes(restParams.getG());
            kp.q = toUnsignedBytes(restParams.getQ());
        }
        return kp;
    }

    /**
     * BigInteger.toByteArray gives the minimal two's-complement form, so a positive value whose
     * top bit is set gains a leading zero: 255 becomes {0x00, 0xFF}. A null input gives null.
     */
    private static byte[] toUnsignedBytes(BigInteger b) {
        if (b == null) {
            return null;
        }
        return b.toByteArray();
    }

    public static KeyStore openKeyStore(int mode, String algorithm) {
        // The returned KeyStore is not loaded; the caller must call load on it before reading or
        // writing entries.
        String kstype = "jks";
        switch (mode) {
            case STORE_TYPE_PFX_FILE:
            case STORE_TYPE_PFX_BLOB:
                kstype = "pkcs12";
                break;

            case STORE_TYPE_JKS_FILE:
            case STORE_TYPE_JKS_BLOB:
                kstype = "jks";
                break;
        }

        try {
            if (algorithm != null && algorithm.length() > 0) {
                // The second argument is passed as the provider name to KeyStore.getInstance; a
                // null or empty value selects the default provider lookup.
                return KeyStore.getInstance(kstype, algorithm);
            } else {
                return KeyStore.getInstance(kstype);
            }
        } catch (Exception e) {
            // Unknown store types and unknown providers both surface as ErrorUtil code 271 with
            // the cause's description.
            throw new ErrorUtil(271, "Cannot open certificate store: " + ErrorUtil.describe(e));
        }
    }

    /**
     * Reads a file into a byte array.
     *
     * @returns the file contents
     */
    public static byte[] readFileBytes(String fileName) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(fileName);
        } catch (IOException e) {
            // FileNotFoundException is an IOException, so a missing or unreadable file reports
            // code 303.
            throw new ErrorUtil(303, "Could not open file (" + fileName + ").");
        }

        File f = new File(fileName);
        // The buffer is sized from the file length at this moment; bytes added to the file later
        // are not read.
        byte[] contents = new byte[(int) f.length()];

        int offset = 0;
        try {
            int read;
            // Reading stops when the buffer is full or read returns no data; a zero-length file
            // gives an empty array and passes the EOF check below.
            while ((read = in.read(contents, offset, contents.length - offset)) > 0 && offset < contents.length) {
                offset += read;
            }
        } catch (IOException e) {
            throw new ErrorUtil(305, "Could not read file contents (" + fileName + ").");
        } finally {
            try {
                // Close failures are ignored because the contents are already in memory or an
                // error is already being thrown.
                in.close();
            } catch (IOException e) {
            }
        }

        // A file that shrank after its length was taken leaves the buffer short and reports code
        // 305.
        if (offset < contents.length) {
            throw new ErrorUtil(305, "Could not read file contents: reached unexpected EOF (" + fileName + ").");
        }
        return contents;
    }

    /**
     * Digests data with the named algorithm and returns the encoded digest.
     * @param algorithm Digest algorithm to be used.
     * @param data Data to be digested.
     * @returns the encoded digest, or an empty string for empty data
     */
    public static String encryptAndEncode(String algorithm, byte[] data) {
        // Null and empty input return "" before any digest is attempted, so no algorithm lookup
        // happens for them.
        if (data == null || data.length == 0) {
            return "";
        }
        byte[] digestData = Constants.EMPTY;
        // An unknown algorithm name or digest failure is swallowed, and the encoding of the empty
        // digest is returned instead of an error.
        try {
            MessageDigestBase digest = MessageDigestBase.createByName(algorithm);
            digestData = digest.digest(data);
        } catch (Exception e) {
            // keep the empty digest
        }
        return StringCodec2.asString(StringCodec2.encode(8, digestData, 0, digestData.length));
    }

    /** Decodes the body of a PEM block; other data is returned unchanged. */
    protected static byte[] maybeDecodePem(byte[] data) {
        // The whole input must match a PEM block; on a match group 9 holds the base64 body lines,
        // which are decoded here.
        RegexMatch m = CryptoUtils.pemPattern.match(StringCodec2.bytesToString(data));
        if (!m.matches()) {
            return data;
        }
        return ensurePositive(StringCodec2.decodeBase64(m.group(9)));
    }

    /**
     * Decodes base64 text to its bytes; binary data is returned unchanged (as
     * KeyCertUtil.normalizeEncoding does).
     *
     * @param data The data.
     */
    public static byte[] ensurePositive(byte[] data) {
         // Input that StringCodec2.isBinary accepts passes through untouched; other input is
         // converted with mode 1.
         if (!StringCodec2.isBinary(data)) {
             data = StringCodec2.convert(1, data);
         }
         return data;
    }

    /**
     * Decrypts 3DES-CBC encrypted data with a key derived from the password.
     *
     * @param data The data to decrypt.
     * @param password The password.
     * @param encryptionAlgorithm The encryption algorithm (DES-EDE3-CBC, 3des-cbc or none)
     * @param salt The salt.
     * @param hasIv true to use a zero IV, false to use the salt as IV
     */
    public static byte[] decryptPrivateKey(byte[] data, String password, String encryptionAlgorithm,
            byte[] salt, boolean hasIv) {
        // Null or "none" (in any case) returns the data unchanged, so unencrypted keys pass
        // through this method.
        if (encryptionAlgorithm != null && !encryptionAlgorithm.equalsIgnoreCase("none")) {
             byte[] key = null;
             byte[] iv = null;
             SymmetricAlgorithm decipher = null;

            String id = "DES-EDE3-CBC";
            int keyLen = 24;
            int ivLen = 8;

            // Only these two names are accepted and both mean 3DES-CBC with a 24-byte key and
            // 8-byte blocks; any other name gives code 271.
            if (!encryptionAlgorithm.equals(id)
                    && !encryptionAlgorithm.equals("3des-cbc")) {
                 throw new ErrorUtil(271, "Cannot open certificate store: unknown algorithm identifer \"" + encryptionAlgorithm + "\".");
            }

            key = new byte[keyLen];
            iv = hasIv? new byte[ivLen] : null;

            try {
                decipher = CryptoUtil.createCipher("3des");
            } catch (Exception e) {
                throw new ErrorUtil(271, ErrorUtil.describe(e));
            }
            CryptoUtil.setMode(decipher, 1);
            CryptoUtil.setPadding(decipher, 1);

             try {
                 KeyDerivationParams keyDerPara = new KeyDerivationParams();
                 keyDerPara.setPassword(password);
                 keyDerPara.setSalt(salt);
                 // The hasIv flag is passed on to the key derivation as well as choosing the IV,
                 // so data must be decrypted with the same flag the encryptor used; encryptData
                 // derives with false and uses the salt as IV.
                 keyDerPara.deriveKey(0, key, null, hasIv);

                 // The whole input is decrypted in one finish call; a wrong password usually shows
                 // up here as a padding or decryption failure, reported as code 271.
                 data = decipher.createDecryptor(key, hasIv? iv : salt).finish(data, 0, data.length);

             } catch (Exception e) {
                 throw new ErrorUtil(271, "Cannot open certificate store: could not decrypt data (" + ErrorUtil.describe(e) + ").");
             }
        }
        return data;
    }

    /**
     * Encrypts data with 3DES-CBC under a key derived from a password.
     *
     * @param data The data to encrypt.
     * @param encryptionAlgorithm The password the key is derived from.
     * @param salt The salt, also used as IV.
     */
    public static byte[] encryptData(byte[] data, String encryptionAlgorithm, byte[] salt) {
         byte[] key = null;
         SymmetricAlgorithm encipher = null;

        int keyLen = 24;

        // 24 bytes is the three-key 3DES key length that deriveKey fills.
        key = new byte[keyLen];

        try {
            encipher = CryptoUtil.createCipher("3des");
        } catch (Exception e) {
            throw new ErrorUtil(271, ErrorUtil.describe(e));
        }
        CryptoUtil.setMode(encipher, 1);
        CryptoUtil.setPadding(encipher, 2);

        try {
            KeyDerivationParams keyDerPara = new KeyDerivationParams();
            keyDerPara.setPassword(encryptionAlgorithm);
            keyDerPara.setSalt(salt);
            keyDerPara.deriveKey(0, key, null, false);

            // The salt doubles as the CBC IV, so it must be 8 bytes, the 3DES block size;
            // encryptPem supplies exactly 8 random bytes.
            return encipher.createEncryptor(key, salt).finish(data, 0, data.length);

        } catch (Exception e) {
            throw new ErrorUtil(271, "Could not encrypt data (" + ErrorUtil.describe(e) + ").");
        }
    }

    /**
     * Encrypts the data with a random salt and wraps it in a PEM block
     * with Proc-Type and DEK-Info headers.
     *
     * @param data The data.
     */
    public static byte[] encryptPem(byte[] data, String encryptionPassword,
            String encryptionAlgorithm) {
        // A new random salt per call means the same data and password give different output each
        // time; the salt is written into DEK-Info so a reader can re-derive key and IV.
        byte[] salt = CryptoUtil.randomBytes(8);
        data = CryptoUtils.encryptData(data, encryptionAlgorithm, salt);
        // The blank line after DEK-Info separates the encapsulated headers from the encoded body.
        String header = "Proc-Type: 4,ENCRYPTED\r\n" +
                "DEK-Info: DES-EDE3-CBC," + StringCodec2.bytesToString(StringCodec2.encodeBytes(8, salt, true)) + "\r\n" +
                "\r\n";
        data = StringCodec2.toPem(data, encryptionPassword, 5, 64, header);
        return data;
    }

    /**
     * Builds the PKCS #8 private key info for an RSA key.
     */
    public static SequenceEncoding rsaKeyInfo(RsaXmlParts kp) {
        // Each integer goes through prependZeroByte so it stays positive as a DER INTEGER; every
        // CRT field must be present and non-empty, since prependZeroByte reads the first byte.
        IntegerSequenceElement ckpi = new IntegerSequenceElement();
        ckpi.headerFilter.version = 0;
        ckpi.modulus.value = prependZeroByte(kp.modulus);
        ckpi.publicExponent.value = prependZeroByte(kp.publicExponent);
        ckpi.privateExponent.value = prependZeroByte(kp.privateExponent);
        ckpi.prime1.value = prependZeroByte(kp.primeP);
        ckpi.prime2.value = prependZeroByte(kp.primeQ);
        ckpi.exponent1.value = prependZeroByte(kp.primeExponentP);
        ckpi.exponent2.value = prependZeroByte(kp.primeExponentQ);
        ckpi.coefficient.value = prependZeroByte(kp.crtCoefficient);
        ckpi.transformer.enabled = false;

        SequenceEncoding ppki = new SequenceEncoding();
        ppki.issuer.version = 0;
        // The private key structure is DER-encoded and stored as the key octets under the RSA key
        // algorithm OID.
        ppki.subject.header.oid = "1.2.840.113549.1.1.1";
        ppki.validity.value = ckpi.toDerBytes();
        ppki.extensions.enabled = true;

        return ppki;
    }

    /**
     * Builds the PKCS #8 private key info for a DSA key.
     */
    private static SequenceEncoding dsaKeyInfo(DsaXmlParts kp) {
        // The DSA domain parameters p, q and g become the algorithm parameters, while the private
        // value x alone is encoded as the key octets.
        TripleSequence params = new TripleSequence();
        params.third.value = prependZeroByte(kp.g);
        params.first.value = prependZeroByte(kp.p);
        params.second.value = prependZeroByte(kp.q);
        StreamBase subnatek = new StreamBase();
        subnatek.value = prependZeroByte(kp.x);

        SequenceEncoding ppki = new SequenceEncoding();
        ppki.issuer.version = 0;
        ppki.subject.header.oid = "1.2.840.10040.4.1";
        ppki.subject.child = params;
        ppki.validity.value = subnatek.toDerBytes();
        ppki.extensions.enabled = true;

        return ppki;
    }

    /**
     * Generates a key pair, issues a certificate for it and encodes key and
     * certificate chain as PKCS #12 data.
     */
    public static byte[] buildPkcs12(String subject, int serial, String password, int years, KeyInfo2 pairKey, EncryptedBlob ai, Vector attributes,
            int keyLength, String signatureAlgorithm) throws Exception {
        // RSA is the default, with the signature OID derived from the given name; a DSA signing
        // key, or otherwise an ai code of "DSA", switches both the key and signature OIDs to DSA.
        String keyAlgorithm = "1.2.840.113549.1.1.1"; // rsa
        String signatureOid = signatureAlgorithmOid(signatureAlgorithm);

        if (pairKey != null && pairKey.getKeyAlgorithm().equals("DSA")) {
            keyAlgorithm = "1.2.840.10040.4.1"; // dsa
            signatureOid = "1.2.840.10040.4.3";
        } else if (ai != null && ai.getCode().equals("DSA")) {
            keyAlgorithm = "1.2.840.10040.4.1"; // dsa
            signatureOid = "1.2.840.10040.4.3";
        }

        // Generate the public/private key pair
        AsymmetricAlgorithm signer = null;
        Object keyParams = null;
        SequenceEncoding ppki = null;
        // A fresh key pair is always generated, even when pairKey is given; keyParams keeps the
        // generated parts for the certificate's public key and ppki holds its private key info.
        if (keyAlgorithm.equals("1.2.840.113549.1.1.1")) { // rsa
            signer = new RsaEngine();
            signer.setKeySize(keyLength);
            ppki = rsaKeyInfo((RsaXmlParts)(keyParams = ((RsaEngine)signer).generateKeyStruct(true)));
        } else if (keyAlgorithm.equals("1.2.840.10040.4.1")) { // dsa
            signer = new DsaEngine();
            signer.setKeySize(keyLength);
            ppki = dsaKeyInfo((DsaXmlParts)(keyParams = ((DsaEngine)signer).generateKeyStruct(true)));
        }

        // SafeBag / PKCS8ShroudedKeyBag / PrivateKeyInfo
        //  attributes are friendlyName and localKeyID.
        DoubleCodec pbep = new DoubleCodec();
        // pbep and this salt array are shared with the certificate encryption below, which refills
        // the same array; the key safe contents must therefore be DER-encoded before that refill,
        // or the stored salt would not match the one used here.
        byte[] salt = CryptoUtil.randomBytes(8);
        CryptoUtil.fillRandom(salt);
        pbep.iv1.value = salt;
        // 2000 is the iteration count used for both password-based encryptions in this file.
        pbep.iv2.value = 2000;
        EmptyCustomizer pski = new EmptyCustomizer();
        pski.algorithm.oid.oid = "1.2.840.113549.1.12.1.3";
        pski.algorithm.child = pbep;
        // The encrypted PKCS #8 bytes are computed eagerly with the current salt and iteration
        // count.
        pski.value.value = pbeDerive(ppki.toDerBytes(), "1.2.840.113549.1.12.1.3", pbep.iv1.value,
                pbep.iv2.value, password);

        // Compute localKeyID and friendlyName attributes of key.
        RawBytesElement atapnek = new RawBytesElement();
        // The same localKeyID attribute object is later attached to the certificate bag, which
        // links the private key to its certificate.
        atapnek.value = StringCodec2.intToBytes(0x01000000);
        CompositeDecoder apk = new CompositeDecoder();
        apk.firstDecoder.oid = "1.2.840.113549.1.9.21";
        apk.secondDecoder.add(atapnek);
        CompositeDecoder atfnk = new CompositeDecoder();
        atfnk.firstDecoder.oid = "1.2.840.113549.1.9.20";
        String friendlyName = "";

        // The friendly name is 18 random digits, each from nextInt(9), so each digit is 0 to 8.
        Random rr = new Random();
        for (int i = 0; i < 18; i++) {
            friendlyName += rr.nextInt(9);
        }

        BerDecoder2 friendlyNameValue = new BerDecoder2();
        // Tag 30 is BMPString, which is why the name is encoded as UTF-16BE.
        friendlyNameValue.setTag(30);
        friendlyNameValue.value = StringCodec2.toBytes(friendlyName, "UTF-16BE");
        atfnk.secondDecoder.add(friendlyNameValue);

        ContentInfoParser sbbk = new ContentInfoParser();
        sbbk.oidReader.oid = "1.2.840.113549.1.12.10.1.2";
        sbbk.sequence.inner = pski;
        sbbk.optionalFlag.add(apk);
        sbbk.optionalFlag.add(atfnk);

        SafeContentsList safeContents = new SafeContentsList();
        safeContents.add(sbbk);

        ChunkedReader safeContentsContainer = new ChunkedReader();
        // Encoding happens here, before the salt array is refilled for the certificate bags.
        safeContentsContainer.value = safeContents.toDerBytes();

        ContentInfo keyContentInfo = new ContentInfo();
        keyContentInfo.oid.oid = "1.2.840.113549.1.7.1";
        keyContentInfo.content2.inner = safeContentsContainer;

        // Certificate
        Asn1Integer2 vo = new Asn1Integer2();
        // The version value 2 marks an X.509 v3 certificate, which is needed for the extensions
        // added below.
        vo.version = 2;
        RecordCodec2 tbsCertificate = new RecordCodec2();
        tbsCertificate.tagFrame.prefixBlock.inner = vo;
        // BigInteger with signum 1 reads the bytes as an unsigned magnitude, so a negative int
        // serial still encodes as a positive INTEGER, with a leading zero when its top bit is set.
        tbsCertificate.tagFrame.headerBlock.value = new BigInteger(1, StringCodec2.intToBytes(serial)).toByteArray();
        // dataBlock takes the pairKey's subject when a key is given, while trailerBlockA always
        // takes the subject argument.
        if (pairKey == null) {
            tbsCertificate.tagFrame.dataBlock = parseDn(subject);
        } else {
            tbsCertificate.tagFrame.dataBlock = parseDn(pairKey.getSubject());
        }
        KeyFormats.setTimeValue(tbsCertificate.tagFrame.extBlock.signonPart, new Date());
        
        Calendar cal = Calendar.getInstance();
        // The end date is now plus the given number of years, using the default calendar and time
        // zone; zero years gives equal start and end times.
        cal.add(Calendar.YEAR, years);
        
        KeyFormats.setTimeValue(tbsCertificate.tagFrame.extBlock.userPart, cal.getTime());
        tbsCertificate.tagFrame.trailerBlockA = parseDn(subject);

        byte[] encoded = null;
        if (keyAlgorithm.equals("1.2.840.113549.1.1.1")) {
            RsaXmlParts kp = (RsaXmlParts)keyParams;
            DualCodec subnatek = new DualCodec();
            subnatek.second.value = kp.publicExponent;
            subnatek.first.value = kp.modulus;
            encoded = subnatek.toDerBytes();
            // The leading zero byte is the BIT STRING unused-bits count, as the encoded public key
            // is a whole number of bytes.
            byte[] p = new byte[encoded.length + 1];
            System.arraycopy(encoded, 0, p, 1, encoded.length);

            tbsCertificate.tagFrame.trailerBlock.algorithm.oid.oid = "1.2.840.113549.1.1.1";
            tbsCertificate.tagFrame.trailerBlock.publicKeyBits.value = p;

            tbsCertificate.tagFrame.infoBlock.header.oid = signatureOid;
        } else if (keyAlgorithm.equals("1.2.840.10040.4.1")) {
            DsaXmlParts kp = (DsaXmlParts)keyParams;
            TripleSequence params = new TripleSequence();
            params.third.value = prependZeroByte(kp.g);
            params.first.value = prependZeroByte(kp.p);
            params.second.value = prependZeroByte(kp.q);

            IntegerValue subnatek = new IntegerValue();
            subnatek.value = prependZeroByte(kp.y);

            encoded = subnatek.toDerBytes();
            byte[] p = new byte[encoded.length + 1];
            System.arraycopy(encoded, 0, p, 1, encoded.length);

            tbsCertificate.tagFrame.trailerBlock.algorithm.oid.oid = "1.2.840.10040.4.1";
            tbsCertificate.tagFrame.trailerBlock.publicKeyBits.value = p;
            // For DSA the domain parameters travel with the algorithm identifier, and only y is in
            // the key bits.
            tbsCertificate.tagFrame.trailerBlock.algorithm.child = params;

            tbsCertificate.tagFrame.infoBlock.header.oid = signatureOid;
        }

        // put the given attributes as extensions
        if (attributes.size() > 0) {
            tbsCertificate.tagFrame.block163.enabled = true;
            ExtensionsList attsn = new ExtensionsList();
            for (int i = 0; i < attributes.size(); i++) {
                NamedBlob at = (NamedBlob) attributes.get(i);
                String atn = at.getName();

                CertExtension atp = new CertExtension();
                atp.extnId.oid = atn;

                byte[] value = at.getData();
                atp.extnValue.value = value;
                atp.critical.enabled = false;

                attsn.add(atp);
            }
            tbsCertificate.tagFrame.block163.value = attsn.toDerBytes();
        }

        // Sign with the given key, or self-sign with the generated one
        if (pairKey != null) {
            // Key type 1 signs with RSA through the digest mapped from the signature OID; type 2
            // signs with DSA.
            if (pairKey.getKeyType() == 1) {
                tbsCertificate.sequence.header.oid = signatureOid;

                RsaXmlParts kp = (RsaXmlParts) CryptoUtils.toRsaKeyParams(pairKey);
                RsaEngine pairSigner = new RsaEngine();
                pairSigner.setKey(kp);
                // digestForOid throws for OIDs it does not list, so an unrecognised signature name
                // fails here for RSA keys.
                encoded = pairSigner.sign(tbsCertificate.tagFrame.toDerBytes(), digestForOid(signatureOid));
            } else if (pairKey.getKeyType() == 2) {
                tbsCertificate.sequence.header.oid = signatureOid;

                DsaXmlParts kp = (DsaXmlParts) CryptoUtils.toDsaKeyParams(pairKey);
                DsaEngine pairSigner = new DsaEngine();
                pairSigner.setKey(kp);
                byte[] signature = pairSigner.sign(tbsCertificate.tagFrame.toDerBytes());

                DualCodec dsIndex = new DualCodec();
                // The raw DSA signature is split into r (bytes 0 to 19) and s (bytes 20 to 39) and
                // DER-encoded as two integers, which relies on a 40-byte signature.
                dsIndex.first.value = StringCodec2.copyRange(signature, 0, 20);
                dsIndex.second.value = StringCodec2.copyRange(signature, 20, 20);
                encoded = dsIndex.toDerBytes();
            }
        } else {
            if (keyAlgorithm.equals("1.2.840.113549.1.1.1")) {
                tbsCertificate.sequence.header.oid = signatureOid;
                encoded = ((RsaEngine)signer).sign(tbsCertificate.tagFrame.toDerBytes(),
                    digestForOid(signatureOid));
            } else if (keyAlgorithm.equals("1.2.840.10040.4.1")) {
                tbsCertificate.sequence.header.oid = signatureOid;
                byte[] signature = ((DsaEngine)signer).sign(tbsCertificate.tagFrame.toDerBytes());

                DualCodec dsIndex = new DualCodec();
                dsIndex.first.value = StringCodec2.copyRange(signature, 0, 20);
                dsIndex.second.value = StringCodec2.copyRange(signature, 20, 20);
                encoded = dsIndex.toDerBytes();
            }
        }
        // Again a zero unused-bits byte is prepended so the signature fits a BIT STRING.
        byte[] ibcp = new byte[encoded.length + 1];
        System.arraycopy(encoded, 0, ibcp, 1, encoded.length);
        tbsCertificate.retryHandler.value = ibcp;

        // CertBag
        LegacyDriverBase scc = new LegacyDriverBase();
        
        scc.value = tbsCertificate.toDerBytes();

        SafeContentsList certSafeContents = new SafeContentsList();
        // The generated certificate's bag carries the same localKeyID as the key bag.
        addCertBag(certSafeContents, apk, scc);

        // Add CA certificates
        if (pairKey != null) {
            // Each chain certificate is copied as raw bytes into its own bag with no attributes.
            KeyInfo2[] chain = pairKey.getChain();
            for (int i = 0; i < chain.length; i++) {
                LegacyDriverBase caCertBag = new LegacyDriverBase();

                caCertBag.value = chain[i].getRawBytes();

                addCertBag(certSafeContents, null, caCertBag);
            }
        }
        // Wrap the Certificate
        CryptoUtil.fillRandom(salt);
        pbep.iv1.value = salt;
        ChainedFilter encryptedCertData = new ChainedFilter();
        encryptedCertData.inner.value = 0;
        encryptedCertData.next.first.oid = "1.2.840.113549.1.7.1";
        encryptedCertData.next.second.header.oid = "1.2.840.113549.1.12.1.6";
        encryptedCertData.next.second.child = pbep;
        // The certificate safe contents are encrypted with 40-bit RC2 and wrapped as
        // EncryptedData, content type 1.2.840.113549.1.7.6.
        encryptedCertData.next.third.value = pbeDerive(certSafeContents.toDerBytes(),
                "1.2.840.113549.1.12.1.6", pbep.iv1.value, pbep.iv2.value, password);

        ContentInfo certContentInfo = new ContentInfo();
        certContentInfo.oid.oid = "1.2.840.113549.1.7.6";
        certContentInfo.content2.inner = encryptedCertData;

        ContentInfoSequence authenticatedSafe = new ContentInfoSequence();
        authenticatedSafe.add(keyContentInfo);
        authenticatedSafe.add(certContentInfo);

        EncryptedContentBlock pfxMacData = new EncryptedContentBlock();
        // The MAC uses SHA-1 (1.3.14.3.2.26), with 20 random bytes as the MAC salt.
        pfxMacData.header.algorithm.oid.oid = "1.3.14.3.2.26";
        pfxMacData.header.algorithm.child.setEnabled(false);
        byte[] mh = new byte[20];
        CryptoUtil.fillRandom(mh);
        pfxMacData.payload.value = mh;
        // The MAC covers the DER of the authenticated safe; the same object is encoded again at
        // the end unchanged, so the MAC matches the stored content.
        pfxMacData.header.value.value = computeMac(authenticatedSafe.toDerBytes(),
            pfxMacData.payload.value, password);
        pfxMacData.trailer.setEnabled(false);

        SequenceEncoder2 pfx = new SequenceEncoder2();
        // Version 3 is the PFX version for PKCS #12.
        pfx.identifier.version = 3;
        pfx.lengthField.oid.oid = "1.2.840.113549.1.7.1";
        pfx.lengthField.content2.inner = new RawBytesElement(authenticatedSafe.toDerBytes());
        pfx.paddingField = pfxMacData;

        return pfx.toDerBytes();
    }

    /**
     * Gets the digest for a signature algorithm OID.
     * @throws AlgorithmException if the hash is not supported
     */
    private static String digestForOid(String id) throws AlgorithmException {
        // Only RSA signature OIDs are listed; the DSA signature OID is never passed here because
        // the DSA branches sign without a digest name.
        if (id.equals("1.2.840.113549.1.1.2")) {
            return "MD2";
        } else if (id.equals("1.2.840.113549.1.1.4")) {
            return "MD5";
        } else if (id.equals("1.2.840.113549.1.1.5")) {
            return "SHA1";
        } else if (id.equals("1.2.840.113549.1.1.11")) {
            return "SHA-256";
        } else if (id.equals("1.2.840.113549.1.1.12")) {
            return "SHA-384";
        } else if (id.equals("1.2.840.113549.1.1.13")) {
            return "SHA-512";
        } else if (id.equals("1.2.840.113549.1.1.14")) {
            return "SHA-224";
        }
        throw new AlgorithmException("Unsupported hash.");
    }

    /**
     * Gets the signature algorithm OID for an algorithm name.
     * @return the OID, or the given name if no OID is known for it
     */
    public static String signatureAlgorithmOid(String algorithm) {
        if (algorithm == null || algorithm.length() <= 0) {
            return "1.2.840.113549.1.1.5"; // default: sha1WithRSAEncryption
        }
        // Matching is by substring on the upper-cased name and checked in this order, so
        // "sha256WithRSAEncryption" becomes "SHA256WITHRSAENCRYPTION" and maps to
        // 1.2.840.113549.1.1.11.
        String algorithmUpper = algorithm.toUpperCase();

        if (algorithmUpper.indexOf("MD2") >= 0) {
            return "1.2.840.113549.1.1.2";
        } else if (algorithmUpper.indexOf("MD5") >= 0) {
            return "1.2.840.113549.1.1.4";
        } else if (algorithmUpper.indexOf("SHA1") >= 0 || algorithmUpper.indexOf("SHA-1") >= 0) {
            return "1.2.840.113549.1.1.5";
        } else if (algorithmUpper.indexOf("SHA256") >= 0 || algorithmUpper.indexOf("SHA-256") >= 0) {
            return "1.2.840.113549.1.1.11";
        } else if (algorithmUpper.indexOf("SHA384") >= 0 || algorithmUpper.indexOf("SHA-384") >= 0) {
            return "1.2.840.113549.1.1.12";
        } else if (algorithmUpper.indexOf("SHA512") >= 0 || algorithmUpper.indexOf("SHA-512") >= 0) {
            return "1.2.840.113549.1.1.13";
        } else if (algorithmUpper.indexOf("SHA224") >= 0 || algorithmUpper.indexOf("SHA-224") >= 0) {
            return "1.2.840.113549.1.1.14";
        } else {
            // give up
            return algorithm;
        }
    }

    /**
     * PKCS #12 password-based encryption of the data.
     */
    private static byte[] pbeDerive(byte[] data, String id, byte[] salt,
            int iterations, String password) {
        // Which OID?
        int keyLength = 40;
        if (id.equals("1.2.840.113549.1.12.1.1")) { // pbeWithSHAAnd128BitRC4
            keyLength = 128;
        } else if (id.equals("1.2.840.113549.1.12.1.2")) { // pbeWithSHAAnd40BitRC4
            keyLength = 40;
        } else if (id.equals("1.2.840.113549.1.12.1.3")) { // pbeWithSHAAnd3-KeyTripleDES-CBC
            keyLength = 192;
        } else if (id.equals("1.2.840.113549.1.12.1.4")) { // pbeWithSHAAnd2-KeyTripleDES-CBC
            keyLength = 128;
        } else if (id.equals("1.2.840.113549.1.12.1.5")) { // pbeWithSHAAnd128BitRC2-CBC
            keyLength = 128;
        } else if (id.equals("1.2.840.113549.1.12.1.6")) { // pbeWithSHAAnd40BitRC2-CBC
            keyLength = 40;
        }

        // Derive the PBE key and IV from the password
        PasswordKeyDeriver de = new PasswordKeyDeriver();
        de.setSalt(salt);
        de.setHashAlgorithm("SHA1");
        de.setPassword(password);
        try { 
            // The key length is in bits, so 192 bits gives a 24-byte key; deriveKeyB supplies an
            // 8-byte IV from the same salt, iterations and password, and RC4 ignores it.
            byte[] dk = de.deriveKeyA(iterations, keyLength / Byte.SIZE);
            byte[] iv = de.deriveKeyB(iterations, 8);

            // Use key for pbe
            if (id.equals("1.2.840.113549.1.12.1.1") // pbeWithSHAAnd128BitRC4
                    || id.equals("1.2.840.113549.1.12.1.2")) { // pbeWithSHAAnd40BitRC4
                data = Rc4Streams.encrypt(data, dk);
            } else if (id.equals("1.2.840.113549.1.12.1.3") // pbeWithSHAAnd3-KeyTripleDES-CBC
                    || id.equals("1.2.840.113549.1.12.1.4")) { // pbeWithSHAAnd2-KeyTripleDES-CBC
                data = TripleDesCrypto.encrypt(data, dk, iv);
            } else if (id.equals("1.2.840.113549.1.12.1.5") // pbeWithSHAAnd128BitRC2-CBC
                    || id.equals("1.2.840.113549.1.12.1.6")) { // pbeWithSHAAnd40BitRC2-CBC
                data = Rc2Encryptor.rc2Encrypt(data, dk, iv, keyLength);
            } else {
                // An OID outside the six listed gives empty output rather than an error.
                data = Constants.EMPTY;
            }
        } catch (Exception e) {
             // Any failure during derivation or encryption is reported as a wrong password, code
             // 271.
             throw new ErrorUtil(271, "Cannot open certificate store: The specified password is not correct.");
        }
        return data;
    }

    /**
     * Prepends a zero byte when the first byte of the data is at least 128.
     *
     * @param data The data.
     */
    private static byte[] prependZeroByte(byte[] data) {
        // Prevents a DER INTEGER from reading as negative: {0x80} becomes {0x00, 0x80} while
        // {0x7F} is returned unchanged. The array must be non-null and non-empty.
        if ((data[0] & 0xFF) >= 128) {
            byte[] tp = new byte[data.length + 1];
            System.arraycopy(data, 0, tp, 1, data.length);
            return tp;
        } else {
            return data;
        }
    }

    /**
     * Adds a certificate bag to the safe contents.
     *
     * @param pl Content array.
     */
    private static void addCertBag(SafeContentsList pl, CompositeDecoder attribute,
            LegacyDriverBase nested) {
            CertBagDecoder scc = new CertBagDecoder();
            // 1.2.840.113549.1.9.22.1 marks the bag's value as an X.509 certificate, and the outer
            // bag OID 1.2.840.113549.1.12.10.1.3 marks it as a certBag.
            scc.oid.oid = "1.2.840.113549.1.9.22.1";
            scc.value.inner = nested;
        

        ContentInfoParser sbcc = new ContentInfoParser();
        sbcc.oidReader.oid = "1.2.840.113549.1.12.10.1.3";
        sbcc.sequence.inner = scc;
        // A null attribute leaves the bag without attributes, as done for chain certificates.
        if (attribute != null) {
            sbcc.optionalFlag.add(attribute);
        }
        pl.add(sbcc);
    }

    /**
     * Computes the PKCS #12 MAC of the data.
     */
    private static byte[] computeMac(byte[] data, byte[] salt, String password) {
        // Derive MAC key from password
        PasswordKeyDeriver de = new PasswordKeyDeriver();
        de.setSalt(salt);
        de.setHashAlgorithm("SHA1");
        de.setPassword(password);
        try { 
            // The MAC key is 20 bytes derived with an iteration count of 1, unlike the 2000 used
            // for encryption.
            byte[] dk = de.deriveKeyC(1, 20);
    
            // Compute mac with the derived key
            ShaHalf hmac = new ShaHalf(dk);
            return hmac.digest(data);
        } catch (Exception e) {
            // Any failure is reported as a wrong password with code 222, unlike the 271 used
            // elsewhere.
            throw new ErrorUtil(222, "The specified password is not correct.");
        }
    }

    /**
     * Checks whether the value contains the key, either as it is or with its
     * comma-separated parts in reverse order.
     *
     * @param key The key.
     * @param value The list.
     * @returns true if the key is found, false if not.
     */
    public static boolean matchesUsage(String key, String value) {
        // A plain substring test, case sensitive, is tried first.
        if (value.indexOf(key) >= 0) {
            return true;
        }

        // reverse order
        String[] parts = StringCodec2.split(key, ", ", true);
        key = "";
        for (int i = 0; i < parts.length; i++) {
            String p = parts[i];
            if (key.length() > 0) {
                p += ", ";
            }
            key = p + key;
        }
        return (value.indexOf(key) >= 0);
    }

    /**
     * Parses a certificate file that contains X.509 certificates.
     *
     * @param  fileName The certificate file name.
     * @return The certificate.
     */
    public static X509Certificate parseCertificatePem(String fileName) {
        // Reads the whole file with readFileBytes, so open and read failures surface as codes 303
        // and 305 before parsing.
        byte[] certData = readFileBytes(fileName);
        return CryptoUtils.parseCertificate(certData);
    }

    /**
     * Parses a certificate that contains X.509 certificates.
     *
     * @param  certData The certificate.
     * @return The certificate.
     */
    public static X509Certificate parseCertificate(byte[] certData) {
        // Null or empty data is rejected with code 280 before the factory is called.
        if (certData == null || certData.length == 0) {
            throw new ErrorUtil(280, "The certificate could not be decoded: certificate data is empty.");
        }
        InputStream in = new ByteArrayInputStream(certData);
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // The X.509 factory accepts DER or base64 text between BEGIN and END lines, and reads
            // only the first certificate in the data.
            return (X509Certificate)cf.generateCertificate(in);
        } catch (Exception e) {
            throw new ErrorUtil(280, "The certificate could not be decoded: " + ErrorUtil.describe(e));
        } finally {
            // Closing a ByteArrayInputStream has no effect; any close error is ignored.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
    }

}
