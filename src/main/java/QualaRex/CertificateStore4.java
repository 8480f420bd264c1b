/*
 * Loads keys and certificates from one blob or file into an in-memory store and answers lookups on
 * them. storeEntry records the password and type, then hands the data to parseStoreData. That
 * method reads PEM blocks, a bare certificate, an SSH public key, a PuTTY key or XML key values,
 * depending on the type and on what the text matches. Keys land in keyPair and certificates in the
 * certificates vector, and a self-signed certificate is generated when a private key arrives
 * without one. Later calls such as findCertificateInfo, derivePublicKey, encryptToString and the
 * chain builders read these shared fields. findCertificateInfo also leaves its chosen encoding in
 * encodedCertificate for getCertificate.
 */
package QualaRex;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Vector;

/**
 * All calls share keyPair, certificates and publicKeyBytes. Each storeEntry call appends to
 * certificates without clearing it and may replace keyPair, so loading twice accumulates
 * certificates but keeps only the most recently parsed key.
 */
public class CertificateStore4
        extends ConfigurableBase
        implements CertificateStore3 {
    /**
     * The single key this store holds, or null until a key block is parsed. size(), hasEntry,
     * getPrivateKey and the lookup methods all branch on whether it is null.
     */
    protected KeyHolder keyPair = null;
    /**
     * Passed as the last argument to every key constructor and to parsePrivateKeyData; no method
     * in this class reassigns it.
     */
    protected String defaultPassphrase = "";
    /**
     * Set by storeEntry before parsing, because parseStoreData reads the field to decide PRIVATE
     * versus PUBLIC for unlabelled PEM blocks and to decrypt keys.
     */
    protected String passphrase = "";
    /**
     * CertEntry2 objects in load order; every lookup scans it from the front, so order decides
     * which of several matches wins.
     */
    protected Vector certificates = new Vector();
    /**
     * Updated only when findCertificateInfo picks a certificate.
     */
    protected String subjectName = "";
    /**
     * The type given to the last storeEntry call.
     */
    protected int storeType = 0;
    /**
     * Encoding chosen by the last findCertificateInfo call; getCertificate parses it, and an empty
     * array means no call has filled it yet.
     */
    protected byte[] encodedCertificate = ConfigurableBase.EMPTY_BYTES;
    protected byte[] rawData = ConfigurableBase.EMPTY_BYTES;
    /**
     * When non-empty, findCertificateInfo reports on this key and ignores any matching
     * certificate.
     */
    protected byte[] publicKeyBytes = ConfigurableBase.EMPTY_BYTES;
    /**
     * Holds the path text for the file-based types; resetDecodedText clears it.
     */
    protected String decodedText = null;

    protected CertificateStore4() {
        super(new Object());
    }

    /**
     * The passphrase must be stored before parseStoreData runs, since parsing reads it from the
     * field rather than from a parameter.
     */
    public void storeEntry(int type, byte[] data, String password) {
        this.passphrase = password;
        this.storeType = type;
        parseStoreData(type, data);
    }

    /**
     * Clears only the remembered path; the loaded keys and certificates stay in place.
     */
    public void resetDecodedText() {
        this.decodedText = null;
    }

    /**
     * Types 6, 8, 13, 14 and 16 treat the supplied bytes as a file path: the path text is kept in
     * decodedText and the file contents replace data. Every other type treats data as the store data
     * itself.
     */
    private void parseStoreData(int type, byte[] data) {
        // The data is turned into text first so that the PEM pattern can be tried on it for every
        // type; for the file-based types this text is the path to read.
        String fileText = StringCodec2.bytesToString(data);
        if ((type == 6) || (type == 8)
                || (type == 13) || (type == 14)
                || (type == 16)) {
            this.decodedText = fileText;
            // The file contents replace data, so the binary branches below (such as the type 8
            // certificate branch) work on the file bytes, not on the path.
            data = CertKeyUtil.readFileBytes(fileText);
            fileText = StringCodec2.bytesToString(data);
        }
        // Empty input or an empty file returns here with nothing loaded and no generated
        // certificate.
        if (StringCodec2.isEmpty(fileText)) {
            return;
        }
        // The vector keeps entries from earlier calls, so this count lets the final step tell
        // whether this call added a certificate.
        int certCountBefore = this.certificates.size();
        RegexMatch commentPattern =
                CertKeyUtil.PEM_PATTERN.matcher(fileText);
        // found() tests for a first block and find() advances, so every PEM block in the text is
        // handled in order.
        if (commentPattern.found()) {
            do {
                String pemType = commentPattern.group(0);
                String pemCommentType = commentPattern.group(3);
                String pemCommentData = commentPattern.group(5);
                String pemCommentComment = commentPattern.group(7);
                String pemHeaders = commentPattern.group(8);
                String pemData = commentPattern.group(9);
                // A block with no text in group 3 is treated as untyped. Types 6 to 9 reject it,
                // while types 10 and 13 prefix the group 7 text with "SSH2 " to form the label.
                // For example, a type 10 block whose group 7 is "PUBLIC" gets the label "SSH2
                // PUBLIC" and is parsed as an SSH public key.
                if ((pemCommentType == null)
                        || (pemCommentType.length() == 0)) {
                    // There is no default case, so types other than 6 to 10 and 13 keep the label
                    // taken from group 5.
                    switch (type) {
                        case 6: case 7: case 8: case 9:
                            throw new CodedException(271,
                                    "Cannot open certificate store: public key encoding method is unknown.");
                        case 10: case 13:
                            pemCommentData = "SSH2 " + pemCommentComment;
                    }
                    // The kind of an untyped block is inferred from the passphrase: a non-empty
                    // one means PRIVATE, and null or empty means PUBLIC.
                    if ((this.passphrase != null)
                            && (this.passphrase.length() > 0)) {
                        pemCommentComment = "PRIVATE";
                    } else {
                        pemCommentComment = "PUBLIC";
                    }
                }
                // CERTIFICATE blocks (matched case-insensitively) become certificate entries.
                // Every other block is parsed as a key and overwrites keyPair, so when the text
                // holds several key blocks, the last one wins.
                if ((pemCommentType != null)
                        && (pemCommentType.equalsIgnoreCase("CERTIFICATE"))) {
                    CertEntry2 entry = new CertEntry2();
                    entry.item = certificateFromBytes(
                            KeyCertUtil.normalizeEncoding(
                                    StringCodec2.toBytes(pemData)));
                    entry.subject = getSubjectName(entry.item);
                    this.certificates.add(entry);
                } else {
                    if (StringCodec2.equalsIgnoreCase(pemCommentComment,
                            "PUBLIC")) {
                        // The whole matched block text (group 0) is kept, not just its payload.
                        // findCertificateInfo later switches to key-only reporting on this value
                        // and fingerprints it.
                        this.publicKeyBytes = StringCodec2.toBytes(pemType);
                    }
                    this.keyPair = parseKeyData(pemData, this.passphrase,
                            pemHeaders, pemCommentComment, pemCommentData,
                            this.defaultPassphrase);
                }
            } while (commentPattern.find());
        } else if ((type == 8) || (type == 9)) {
            // When no PEM block is present, types 8 and 9 take the raw data as one certificate. A
            // CodedException from decoding is rewrapped with code 271 and the message "Invalid
            // certificate.", keeping the original as its cause.
            try {
                CertEntry2 entry = new CertEntry2();
                entry.item = certificateFromBytes(
                        KeyCertUtil.normalizeEncoding(data));
                entry.subject = getSubjectName(entry.item);
                this.certificates.add(entry);
            } catch (CodedException xx) {
                throw new CodedException(xx,
                        271,
                        "Invalid certificate.");
            }
        } else {
            // For types 10 and 13, a match of the SSH key-line pattern replaces data with group 2;
            // without a match the whole data is used as is. Either way the result is stored as
            // publicKeyBytes and parsed as an SSH2 public key.
            if ((type == 13) || (type == 10)) {
                RegexMatch sshPattern =
                        CertKeyUtil.SSH_KEY_PATTERN.matcher(fileText);
                if (sshPattern.found()) {
                    data = StringCodec2.toBytes(sshPattern.group(2));
                }
                this.publicKeyBytes = data;
                // Empty password and headers are passed because this branch is only ever parsed as
                // a public key.
                this.keyPair = parsePrivateKeyData(data,
                        "", "", "PUBLIC", "SSH2 PUBLIC",
                        this.defaultPassphrase);
            } else if ((type == 14) || (type == 15)) {
                // Types 14 and 15 require PuTTY key text; anything else is refused with code 271.
                RegexMatch puttyPattern =
                        CertKeyUtil.PUTTY_KEY_PATTERN.matcher(fileText);
                if (!puttyPattern.found()) {
                    throw new CodedException(271,
                            "Cannot open certificate store: PPK encoding method is unknown.");
                }
                this.keyPair = parsePpkKey(puttyPattern, this.passphrase,
                        this.defaultPassphrase);
            } else {
                // Types 16 and 17 are the only ones left that may continue. A type such as 6 or 12
                // whose text holds no PEM block reaches this point and fails here.
                if ((type != 16)
                        && (type != 17)) {
                    throw new CodedException(271,
                            "Cannot open certificate store: could not read store data.");
                }
                // This cheap substring test rejects text without any known XML element name before
                // the XML parser is run.
                if ((fileText.indexOf("DSAKeyValue") < 0)
                        && (fileText.indexOf("RSAKeyValue") < 0)
                        && (fileText.indexOf("X509Data") < 0)) {
                    throw new CodedException(271,
                            "Cannot open certificate store: XML encoding method is unknown.");
                }
                HtmlParser reader = new HtmlParser(null,
                        new Object());
                reader.setFullCache(true);
                reader.setXml(fileText);
                Vector keyPairs = new Vector();
                // The walk appends certificates straight into this.certificates but collects keys
                // in a local list.
                collectXmlKeys(reader.root,
                        this.defaultPassphrase,
                        this.certificates,
                        keyPairs);
                // The certificate count covers the whole store, including entries from earlier
                // calls, not only this XML.
                if ((this.certificates.size() <= 0)
                        && (keyPairs.size() <= 0)) {
                    throw new CodedException(271,
                            "Cannot open certificate store: XML encoding method is unknown.");
                }
                // Only the first XML key is kept; any further keys in the document are dropped.
                if (keyPairs.size() > 0) {
                    this.keyPair = ((KeyHolder) keyPairs
                            .get(0));
                }
            }
        }
        // a private key without any certificate gets a generated self-signed one
        if ((this.certificates.size() == certCountBefore)
                && (this.keyPair != null)
                && (this.keyPair.getPrivateKey() != null)) {
            // The entry is flagged fromKey so that findCertificateInfo reports it through
            // setGenerated. A load that yields only a public key never gets a generated
            // certificate, because the check above requires a private key.
            CertEntry2 entry = new CertEntry2();
            entry.item = createSelfSignedCertificate(this.keyPair);
            // The new certificate is encoded and passed to StringCodec2.validate before it is
            // stored.
            StringCodec2.validate(encodeCertificate(entry.item));
            entry.subject = getSubjectName(entry.item);
            entry.fromKey = true;
            this.certificates.add(entry);
        }
    }

    /**
     * Any getKeySize() value other than 2 is taken as RSA, so the casts below require the holder's
     * keys to be RSAPrivateKey and RSAPublicKey; otherwise Java throws ClassCastException.
     * StringCodec2.uniqueId gives each generated certificate its own subject, and a ParseFailure
     * from creation is rethrown as CodedException.
     */
    private static CertificateItem createSelfSignedCertificate(KeyHolder keyHolder) {
        CertificateItem result = new CertificateItem();
        Object keyData = null;
        if (keyHolder.getKeySize() == 2) {
            keyData = CertKeyUtil.toDsaKeyData(
                    (DSAPrivateKey) keyHolder.getPrivateKey(),
                    (DSAPublicKey) keyHolder.getPublicKey());
        } else {
            keyData = CertKeyUtil.toRsaKeyData(
                    (RSAPrivateKey) keyHolder.getPrivateKey(),
                    (RSAPublicKey) keyHolder.getPublicKey());
        }
        try {
            result.cert = CertKeyUtil.createCertificate(keyData,
                    "CN=pem_key_" + StringCodec2.uniqueId(), 1,
                    365, null, null, "SHA1");
        } catch (ParseFailure xx) {
            throw new CodedException(xx);
        }
        return result;
    }

    /**
     * Decoding happens inside setEncoded, so malformed bytes fail there, not at a later use.
     */
    private static CertificateItem certificateFromBytes(byte[] encoded) {
        CertificateItem decoded = new CertificateItem();
        decoded.setEncoded(encoded);
        return decoded;
    }

    /**
     * Depth-first walk. An X509Data node contributes only its first X509Certificate child and is
     * not searched further. RSAKeyValue and DSAKeyValue nodes read their children by element name:
     * unknown children are ignored and missing ones leave fields unset. Every other node is
     * recursed into, and a null node ends the branch.
     */
    private static void collectXmlKeys(TreeNode node, String defaultPassword, Vector certEntries, Vector keyPairs) {
        if (node == null) {
            return;
        }
        if (node.matchesName("X509Data")) {
            TreeNode child = node.findChild("X509Certificate");
            if (child != null) {
                CertEntry2 entry = new CertEntry2();
                entry.item = certificateFromBytes(
                        StringCodec2.decodeBase64(child.getText()));
                entry.subject = getSubjectName(entry.item);
                certEntries.add(entry);
            }
        } else {
            if (node.matchesName("RSAKeyValue")) {
                RsaKeyParams3 rsaParams = new RsaKeyParams3();
                for (int i = 0; i < node.countChildren(); i++) {
                    TreeNode child = node.childAt(i);
                    if (child.matchesName("Modulus")) {
                        rsaParams.modulus = StringCodec2.decodeBase64(child.getText());
                    } else if (child.matchesName("Exponent")) {
                        rsaParams.publicExponent = StringCodec2.decodeBase64(child.getText());
                    } else if (child.matchesName("D")) {
                        rsaParams.privateExponent = StringCodec2.decodeBase64(child.getText());
                    } else if (child.matchesName("P")) {
                        rsaParams.primeP = StringCodec2.decodeBase64(child.getText());
                    } else if (child.matchesName("Q")) {
                        rsaParams.primeQ = StringCodec2.decodeBase64(child.getText());
                    } else if (child.matchesName("InverseQ")) {
                        rsaParams.crtCoefficient = StringCodec2.decodeBase64(child.getText());
                    }
                }
                keyPairs.add(new KeyParamsLoader(rsaParams, defaultPassword));
            } else if (node.matchesName("DSAKeyValue")) {
                DsaKeyData2 dsaParams = new DsaKeyData2();
                for (int idx = 0; idx < node.countChildren(); idx++) {
                    TreeNode keyEntry = node.childAt(idx);
                    if (keyEntry.matchesName("P")) {
                        dsaParams.p = StringCodec2.decodeBase64(keyEntry.getText());
                    } else if (keyEntry.matchesName("Q")) {
                        dsaParams.q = StringCodec2.decodeBase64(keyEntry.getText());
                    } else if (keyEntry.matchesName("G")) {
                        dsaParams.g = StringCodec2.decodeBase64(keyEntry.getText());
                    } else if (keyEntry.matchesName("Y")) {
                        dsaParams.y = StringCodec2.decodeBase64(keyEntry.getText());
                    } else if (keyEntry.matchesName("X")) {
                        dsaParams.x = StringCodec2.decodeBase64(keyEntry.getText());
                    }
                }
                keyPairs.add(new RsaKeyFromSpec(dsaParams, defaultPassword));
            } else {
                for (int i = 0; i < node.countChildren(); i++) {
                    collectXmlKeys(node.childAt(i), defaultPassword, certEntries, keyPairs);
                }
            }
        }
    }

    /**
     * Group 3 is the format passed to decryption, group 6 the public blob and group 8 the private
     * blob. The private blob is decrypted before the public one is read. The algorithm is the
     * first string in the public blob, and only ssh-rsa and ssh-dss are accepted.
     */
    private static KeyHolder parsePpkKey(RegexMatch match, String password, String defaultPassword) {
        String format = match.group(3);
        String pubBlob = match.group(6);
        String privBlob = match.group(8);
        PacketBuffer3 privBuffer = new PacketBuffer3(CertKeyUtil.decryptPuttyKey(KeyCertUtil.normalizeEncoding(StringCodec2.toBytes(privBlob)),
                password, format));
        PacketBuffer3 pubBuffer = new PacketBuffer3(KeyCertUtil.normalizeEncoding(StringCodec2.toBytes(pubBlob)));
        String algo = "";
        try {
            // A public blob whose first string cannot be read becomes code 271 with an encoding
            // hint, keeping the original exception as its cause.
            algo = pubBuffer.readString();
        } catch (CodedException xx) {
            throw new CodedException(xx,
                    271,
                    "Cannot open certificate store: unknown key structure. Please verify that the PEM data is correctly encoded.");
        }
        if (algo.equalsIgnoreCase("ssh-rsa")) {
            return new PasswordKeyCipher(pubBuffer,
                    privBuffer,
                    defaultPassword);
        }
        if (algo.equalsIgnoreCase("ssh-dss")) {
            return new ProtectedKeyParams(pubBuffer,
                    privBuffer,
                    defaultPassword);
        }
        throw new CodedException(271,
                "Cannot open certificate store: unrecognized SSH public key algorithm.");
    }

    /**
     * Converts the PEM payload text to bytes and delegates, so both entry points share one parser.
     */
    private static KeyHolder parseKeyData(String pemText, String password, String headers, String kind, String label, String defaultPassword) {
        byte[] rawBytes = StringCodec2.toBytes(pemText);
        return parsePrivateKeyData(rawBytes, password, headers, kind, label,
                defaultPassword);
    }

    /**
     * kind is the PEM kind (PRIVATE or PUBLIC) and label is the full label. The label, not the kind,
     * picks the SSH2 branches.
     */
    private static KeyHolder parsePrivateKeyData(byte[] pemBytes, String password, String headers, String kind, String label, String defaultPassword) {
        byte[] ivBytes = null;
        String cipherName = null;
        boolean isPrivate = ((kind != null)
                && (kind.equalsIgnoreCase("PRIVATE")));
        KeyHolder result = null;
        // Scans the PEM headers for DEK-Info. Its value is split on the comma: the first part
        // becomes cipherName, and the second goes through StringCodec2.toBytes and is resized to 8
        // bytes to serve as the IV. Headers with empty values are skipped.
        if ((headers != null)
                && (headers.length() > 0)) {
            RegexMatch headerPattern =
                    CertKeyUtil.PEM_HEADER_PATTERN.matcher(headers);
            if (headerPattern.found()) {
                do {
                    String hdrName = headerPattern.group(1);
                    String hdrValue = headerPattern.group(2);
                    if ((hdrValue != null)
                            && (hdrValue.length() > 0)) {
                        hdrValue = hdrValue.trim();
                        if (hdrName.equalsIgnoreCase("DEK-Info")) {
                            String[] dekParts = StringCodec2.split(hdrValue,
                                    ",", true);
                            cipherName = dekParts[0];
                            ivBytes = StringCodec2.resize(8,
                                    StringCodec2.toBytes(dekParts[1]));
                        }
                    }
                } while (headerPattern.find());
            }
        }
        // The bytes are normalized once here, and every branch below works on this result.
        byte[] untagged = KeyCertUtil.normalizeEncoding(pemBytes);
        // Layout read in order: magic int, a second int that is skipped, the wrapper name string,
        // the cipher name string, then the length-prefixed encrypted payload, which is decrypted
        // with the password. The lowercased wrapper prefix picks the key class. Any other prefix
        // leaves result null, which ends in the unknown-format error below.
        if (label.equalsIgnoreCase("SSH2 ENCRYPTED PRIVATE")) {
            PacketBuffer3 sshKey = new PacketBuffer3(untagged);
            // 0x3f6ff9eb, the magic number of an SSH.com private key blob
            if (sshKey.readInt() != 1064303083) {
                throw new CodedException(271,
                        new StringBuffer().append("Cannot open certificate store: invalid header in \"").append(
                                label).append("\" data.").toString());
            }
            // Read only to move the buffer past the second header int.
            sshKey.readInt();
            String wrapper = sshKey.readString();
            String algoName = sshKey.readString();
            byte[] encData = sshKey.readLengthPrefixed();
            byte[] privData = CertKeyUtil.decryptKeyData(encData,
                    password, algoName, null, true);
            String lower = wrapper.toLowerCase();
            if (lower.startsWith("if-modn{sign{rsa")) {
                result = new DsaPrivateKeyParser(privData,
                        defaultPassword);
            } else {
                if (lower.startsWith("dl-modp{sign{dsa")) {
                    result = new KeyDecoder(privData,
                            defaultPassword);
                }
            }
        } else {
            // The first string of an SSH2 public blob names the algorithm, and the rest of the
            // buffer is handed to the key class.
            if (label.equalsIgnoreCase("SSH2 PUBLIC")) {
                PacketBuffer3 sshPub = new PacketBuffer3(untagged);
                String pubAlgo = "";
                try {
                    pubAlgo = sshPub.readString();
                } catch (CodedException xx) {
                    throw new CodedException(xx,
                            271,
                            "Cannot open certificate store: unknown key structure. Please verify that the PEM data is correctly encoded.");
                }
                if (pubAlgo
                        .equalsIgnoreCase("ssh-rsa")) {
                    result = new SshRsaPublicKey4(sshPub,
                            defaultPassword);
                } else {
                    if (pubAlgo
                            .equalsIgnoreCase("ssh-dss")) {
                        result = new KeyParameters(sshPub,
                                defaultPassword);
                    } else {
                        throw new CodedException(271,
                                "Cannot open certificate store: unrecognized SSH public key algorithm.");
                    }
                }
            } else {
                if (isPrivate) {
                    // A PRIVATE or ENCRYPTED PRIVATE label without a DEK-Info header is parsed as
                    // PKCS#8, and the label alone decides whether it is encrypted. padInput is
                    // false because the bytes were already normalized above.
                    if ((cipherName == null)
                            && (ivBytes == null)
                            && ((label.equalsIgnoreCase("ENCRYPTED PRIVATE"))
                            || (label.equalsIgnoreCase("PRIVATE")))) {
                        result = parsePkcs8Key(untagged,
                                false,
                                label.equalsIgnoreCase("ENCRYPTED PRIVATE"),
                                password, defaultPassword);
                    } else {
                        // Every other private label goes through decryptKeyData, with a null
                        // cipher name and IV when no DEK-Info header was present. Only the RSA
                        // PRIVATE and DSA PRIVATE labels then produce a key.
                        byte[] plainKey = CertKeyUtil.decryptKeyData(untagged,
                                password, cipherName, ivBytes,
                                false);
                        if (label.equalsIgnoreCase("RSA PRIVATE")) {
                            result = new RsaPrivateKey3(plainKey,
                                    defaultPassword);
                        } else {
                            if (label.equalsIgnoreCase("DSA PRIVATE")) {
                                result = new DsaPemPrivateKey(plainKey, defaultPassword);
                            }
                        }
                    }
                } else {
                    if (label.equalsIgnoreCase("RSA PUBLIC")) {
                        result = new RsaPrivateKeyParser(untagged,
                                defaultPassword);
                    } else {
                        if (label.equalsIgnoreCase("DSA PUBLIC")) {
                            result = new DsaKeyDecoder(untagged,
                                    defaultPassword);
                        }
                    }
                }
            }
        }
        // For example, an untyped public block (kind PUBLIC, label PUBLIC) matches none of the
        // branches above and ends here with code 271.
        if (result == null) {
            throw new CodedException(271,
                    "Cannot open certificate store: the private key format is unknown.");
        }
        return result;
    }

    /**
     * padInput requests sign padding of the input, and isEncrypted marks an EncryptedPrivateKeyInfo. Specific
     * CodedExceptions pass through unchanged, while any other failure is wrapped with code 271.
     */
    private static KeyHolder parsePkcs8Key(byte[] keyBytes, boolean padInput, boolean isEncrypted, String password, String defaultPassword) {
        KeyHolder result = null;
        byte[] derBytes = null;
        try {
            if (padInput) {
                keyBytes = KeyCertUtil.normalizeEncoding(keyBytes);
            }
            if (isEncrypted) {
                // EncryptedPrivateKeyInfo is read by fixed child positions: the encrypted data,
                // the scheme OID, the KDF OID with its salt and iteration count, then the cipher
                // OID with its IV. A different layout makes these reads fail, and the generic
                // catch below wraps that failure.
                BerCodec encryptedInfo = new BerCodec(keyBytes);
                byte[] encData = encryptedInfo.child(0).bytesAt(1);
                String encOid = encryptedInfo.child(0)
                        .child(0).readOid();
                String prfOid = encryptedInfo.child(0)
                        .child(0).child(1).child(0).readOid();
                BerCodec kdfParams = encryptedInfo.child(0)
                        .child(0).child(1).child(0).child(1);
                byte[] saltBytes = kdfParams.readBytes();
                int iterCount = kdfParams.readInt();
                BerCodec aesParams = encryptedInfo.child(0)
                        .child(0).child(1).child(1);
                String aesOid = aesParams.readOid();
                byte[] ivBytes = aesParams.readBytes();
                // Only PBES2 with PBKDF2, as the message names them, is accepted.
                if ((!prfOid.equals("1.2.840.113549.1.5.12"))
                        || (!encOid.equals("1.2.840.113549.1.5.13"))) {
                    throw new CodedException(271,
                            "Failed to decode PKCS8 private key: we only support pkcs5PBKDF2 & pkcs5PBES2.");
                }
                if (!aesOid.equals("1.2.840.113549.3.7")) {
                    throw new CodedException(271,
                            "Failed to decode PKCS8 private key: we only support DES-EDE3-CBC encryption schema.");
                }
                // HMAC-SHA1 is fixed as the PRF here; only the salt, iteration count and IV come
                // from the structure.
                derBytes = CertKeyUtil.decryptKeyDataWithIv(encData,
                        password, "DES-EDE3-CBC", saltBytes,
                        false, "hmacsha1", iterCount, ivBytes);
            } else {
                derBytes = keyBytes;
            }
            // After compactToContent, child 1 holds the algorithm OID: the RSA encryption OID
            // selects RsaPrivateKey3 and the DSA OID selects DsaPemPrivateKey. Both receive the
            // whole PKCS#8 encoding, not just the inner key.
            BerCodec keyInfo = new BerCodec(derBytes);
            keyInfo.compactToContent();
            String oidVal = keyInfo.child(1)
                    .readOid();
            if (oidVal
                    .equals("1.2.840.113549.1.1.1")) {
                result = new RsaPrivateKey3(derBytes, defaultPassword);
            } else {
                if (oidVal
                        .equals("1.2.840.10040.4.1")) {
                    result = new DsaPemPrivateKey(derBytes,
                            defaultPassword);
                } else {
                    throw new CodedException(271,
                            new StringBuffer().append("Cannot open certificate store: unknown algorithm OID: ").append(
                                    oidVal).toString());
                }
            }
        } catch (CodedException wrapped) {
            throw wrapped;
        } catch (Exception cause) {
            throw new CodedException(271,
                    new StringBuffer().append("Failed to decode PKCS8 private key: ").append(
                            CodedException.messageOf(cause)).toString());
        }
        return result;
    }

    /**
     * Empty issuer and serial force subject mode, so alias is matched as a subject and data as
     * certificate bytes.
     */
    public CertificateInfo sign(String alias, byte[] data) {
        return findCertificateInfo("", "", alias, data);
    }

    /**
     * Lookup is by issuer and serial only when both issuerDn and serialHex are non-empty. Otherwise it goes by
     * subject subjectDn or by the encoded bytes certBytes. The result is also cached as encodedCertificate for
     * getCertificate.
     */
    protected CertificateInfo findCertificateInfo(String issuerDn, String serialHex, String subjectDn, byte[] certBytes) {
        CertEntry2 found = null;
        for (int idx = 0; idx < this.certificates.size(); idx++) {
            CertEntry2 candidate = (CertEntry2) this.certificates
                    .get(idx);
            // In issuer-and-serial mode, the issuer must match getIssuerName exactly while the
            // serial is compared ignoring case. The scan does not stop, so the last matching entry
            // wins, and certBytes is not consulted.
            if ((issuerDn.length() > 0)
                    && (serialHex.length() > 0)) {
                String issuer = getIssuerName(candidate.item);
                String serial = getSerialNumber(candidate.item);
                if ((issuer.equals(issuerDn))
                        && (serial.toUpperCase().equals(serialHex
                        .toUpperCase()))) {
                    found = candidate;
                }
            } else {
                // Example: an empty subjectDn is a substring of every subject, so the first entry
                // is chosen unless a later entry's encoding equals certBytes.
                String subject = getSubjectName(candidate.item);
                // "*" and an exact case-insensitive subject match stop the scan. A substring match
                // is kept only if nothing matched before it. An exact byte match with certBytes always
                // replaces the current choice.
                if (subjectDn.equals("*")) {
                    found = candidate;
                    break;
                }
                if (StringCodec2.equalsIgnoreCase(subject, subjectDn)) {
                    found = candidate;
                    break;
                }
                if ((found == null)
                        && (subject.toLowerCase().indexOf(
                        subjectDn.toLowerCase()) > -1)) {
                    found = candidate;
                }
                if (StringCodec2.sameBytes(certBytes, this.encodeCertificate(candidate.item))) {
                    found = candidate;
                }
            }
        }
        CertificateInfo info = new CertificateInfo();
        // Key mode takes precedence: a non-empty publicKeyBytes describes the key even when a
        // certificate matched. getKeySize() of 1 reports RSA and 2 reports DSA.
        if ((this.publicKeyBytes != null)
                && (this.publicKeyBytes.length > 0)) {
            info.setEncoded(this.publicKeyBytes);
            if (this.keyPair.getKeySize() == 1) {
                info.setKeyAlgorithm("RSA");
            } else {
                if (this.keyPair.getKeySize() == 2) {
                    info.setKeyAlgorithm("DSA");
                }
            }
            byte[] rawBytes = ConfigurableBase.EMPTY_BYTES;
            // Bytes without a PEM block are normalized, while PEM text is decoded, so all three
            // fingerprints are taken over the decoded key bytes, not over the text.
            if (!CertKeyUtil.PEM_PATTERN.matcher(StringCodec2.toRawString(this.publicKeyBytes))
                    .found()) {
                rawBytes = KeyCertUtil.normalizeEncoding(this.publicKeyBytes);
            } else {
                rawBytes = CertKeyUtil.decodePemIfPresent(this.publicKeyBytes);
            }
            info.setMd5Fingerprint(CertKeyUtil.computeDigestHex("MD5", rawBytes));
            info.setSha1Fingerprint(CertKeyUtil.computeDigestHex("SHA1", rawBytes));
            info.setSha256Fingerprint(CertKeyUtil.computeDigestHex("SHA256", rawBytes));
            if (this.keyPair != null) {
                // setKeySize receives keyPair.getKeyType() as it stands.
                info.setKeySize(this.keyPair.getKeyType());
            }
        } else if (found != null) {
            // Certificate mode fills every field from the chosen entry and also updates the shared
            // subjectName field.
            this.subjectName = this.getSubjectName(found.item);
            byte[] certEncoded = CertificateStore4.this.encodeCertificate(found.item);
            info.setEncoded(certEncoded);
            info.setValidFrom(CertificateStore4.this.formatNotBefore(found.item));
            info.setValidTo(CertificateStore4.this.formatNotAfter(found.item));
            info.setExtensions(CertificateStore4.this.getExtensions(found.item));
            info.setIssuer(CertificateStore4.this
                    .getIssuerName(found.item));
            info.setAlias(found.subject);
            info.setKeyAlgorithm(CertificateStore4.this
                    .getKeyAlgorithm(found.item));
            info.setKeySize(CertificateStore4.this.getKeySize(found.item));
            info.setSerialNumber(CertificateStore4.this
                    .getSerialNumber(found.item));
            info.setSignatureAlgorithm(CertificateStore4.this.getSignatureAlgorithm(found.item));
            info.setSubjectName(this.subjectName);
            info.setMd5Fingerprint(CertKeyUtil.computeDigestHex("MD5", certEncoded));
            info.setSha1Fingerprint(CertKeyUtil.computeDigestHex("SHA1", certEncoded));
            info.setSha256Fingerprint(CertKeyUtil.computeDigestHex("SHA256", certEncoded));
            info.setVersion(CertificateStore4.this
                    .getVersion(found.item));
            info.setFriendlyName(found.comment);
            info.setGenerated(found.fromKey);
        } else if (this.keyPair == null) {
            throw new CodedException(272,
                    "Cannot find specified certificate.");
        }
        // The cache is overwritten on every call; in key mode it receives the public-key bytes.
        this.encodedCertificate = info.getEncoded();
        return info;
    }

    protected byte[] encodeCertificate(CertificateItem item) {
        return StringCodec2.toByteArray(item.getEncodedBytes());
    }

    protected String formatNotBefore(CertificateItem item) {
        // Parses the stored notBefore time text and formats it with the fixed pattern "dd-MMM-yyyy
        // HH:mm:ss".
        return DateTimeValue
                .formatDate(DateTimeValue
                                .parseDate(item.cert.tbsCertificate.validity.notBefore.time),
                        "dd-MMM-yyyy HH:mm:ss");
    }

    protected String formatNotAfter(CertificateItem item) {
        // A 13-character time has the two-digit-year form. For example, "491231235959Z" becomes
        // "20491231235959Z", while "991231235959Z" is passed to parseDate unchanged.
        String notAfter =
                item.cert.tbsCertificate.validity.notAfter.time;
        // two-digit years below 50 belong to the 21st century
        if ((notAfter.length() == 13)
                && (StringCodec2.parseInt(notAfter
                .substring(0, 2)) < 50)) {
            notAfter = new StringBuffer().append("20").append(notAfter).toString();
        }
        return DateTimeValue
                .formatDate(DateTimeValue
                                .parseDate(notAfter),
                        "dd-MMM-yyyy HH:mm:ss");
    }

    /**
     * Returns an empty vector when the certificate has no extensions; otherwise each extension
     * becomes a DataBlock2 of OID, value and critical flag, in list order.
     */
    protected Vector getExtensions(CertificateItem item) {
        Vector result = new Vector();
        if (item.cert.tbsCertificate.extensions.present) {
            ExtensionsList list = new ExtensionsList();
            list.decode(item.cert.tbsCertificate.extensions.value);
            for (int i = 0; i < list.size(); i++) {
                CertExtension ext = (CertExtension) list.get(i);
                result
                        .add(new DataBlock2(ext.getOid(),
                                ext.getValue(),
                                ext.isCritical()));
            }
        }
        return result;
    }

    protected String getIssuerName(CertificateItem item) {
        Vector rdns = item.cert.tbsCertificate.issuer.name.items;
        String result = "";
        for (int i = 0; i < rdns.size(); i++) {
            Vector attrs = ((RdnSequence6) rdns.get(i)).items;
            for (int j = 0; j < attrs.size(); j++) {
                CompositeCodec atv = (CompositeCodec) attrs.get(j);
                String oid = atv.firstStage.oid;
                String SsPass = "";
                // tag 30 is a BMPString
                if (atv.secondStage.tag == 30) {
                    SsPass = StringCodec2.decodeString(atv.secondStage.value,
                            "UTF-16BE");
                } else {
                    SsPass = StringCodec2.bytesToString(atv.secondStage.value);
                }
                if (SsPass.indexOf(",") >= 0) {
                    SsPass = new StringBuffer().append("\"").append(SsPass).append("\"").toString();
                }
                if (CertKeyUtil.getOidName(oid) != null) {
                    oid = CertKeyUtil.getOidName(oid);
                }
                result = new StringBuffer().append(result).append(result.length() > 0 ? ", " : "").append(oid).append("=").append(SsPass).toString();
            }
        }
        return result;
    }

    /**
     * Encodes the whole SubjectPublicKeyInfo. RSA and DSA keys are wrapped as PEM with a matching
     * label, and any other algorithm returns the raw DER bytes turned into text.
     */
    protected static String getPublicKeyPem(CertificateItem item) {
        byte[] pubKeyBytes = item.cert.tbsCertificate.subjectPublicKeyInfo.encode();
        String algoOid = item.cert.tbsCertificate.subjectPublicKeyInfo.algorithm.algorithmId
                .oid;
        if (algoOid
                .equals("1.2.840.113549.1.1.1")) {
            pubKeyBytes = StringCodec2.toPem(pubKeyBytes,
                    "RSA PUBLIC KEY");
        } else {
            if (algoOid
                    .equals("1.2.840.10040.4.1")) {
                pubKeyBytes = StringCodec2.toPem(pubKeyBytes,
                        "DSA PUBLIC KEY");
            }
        }
        return StringCodec2.bytesToString(pubKeyBytes);
    }

    /**
     * Returns an empty string for any algorithm OID other than RSA or DSA.
     */
    protected String getKeyAlgorithm(CertificateItem item) {
        String algoOid = item.cert.tbsCertificate
                .subjectPublicKeyInfo.algorithm.algorithmId.oid;
        if (algoOid.equals("1.2.840.113549.1.1.1")) {
            return "RSA";
        }
        if (algoOid.equals("1.2.840.10040.4.1")) {
            return "DSA";
        }
        return "";
    }

    /**
     * For a PairEncoder the bit length comes from tagPart, the value toPublicKey uses as the RSA
     * modulus; for a FixedIntPacket it comes from the single value. Any other key element gives 0.
     */
    protected int getKeySize(CertificateItem item) {
        BerDecoder2 keyElement = item.cert.tbsCertificate
                .subjectPublicKeyInfo.keyData;
        if (keyElement instanceof PairEncoder) {
            return bitLength(
                    ((PairEncoder) keyElement).tagPart.value);
        }
        if (keyElement instanceof FixedIntPacket) {
            return bitLength(
                    ((FixedIntPacket) keyElement).value);
        }
        return 0;
    }

    /**
     * Rounds the bit length up to a whole number of bytes: a 2047-bit value gives (2047 + 7) / 8 *
     * 8 = 2048, and a 2048-bit value stays 2048.
     */
    private int bitLength(byte[] value) {
        return (new BigInteger(value).bitLength() + 7) / 8 * 8;
    }

    /**
     * The bytes are read as unsigned and printed in upper-case hex, then left-padded with zeros to
     * two digits per byte. For example, {0x00, 0x0A} gives "A", which is padded to "000A".
     */
    protected String getSerialNumber(CertificateItem item) {
        byte[] serialBytes = item.cert.tbsCertificate.serialNumber.value;
        String result = new BigInteger(1, serialBytes)
                .toString(16).toUpperCase();
        for (int i = result.length(); i < serialBytes.length * 2; i++) {
            result = new StringBuffer().append("0").append(result).toString();
        }
        return result;
    }

    /**
     * Four signature OIDs map to fixed names; any other OID falls back to
     * CertKeyUtil.getOidDescription.
     */
    protected String getSignatureAlgorithm(CertificateItem item) {
        String sigOid = item.cert.signatureAlgorithm.algorithmId.oid;
        if (sigOid.equals("1.3.14.3.2.29")) {
            return "sha1RSA";
        }
        if (sigOid.equals("1.2.840.113549.1.1.5")) {
            return "RSA_SHA1RSA";
        }
        if (sigOid.equals("1.2.840.10040.4.3")) {
            return "DATA_STRUCTURE";
        }
        if (sigOid.equals("1.2.840.113549.1.1.4")) {
            return "RSA_MD5";
        }
        return CertKeyUtil.getOidDescription(sigOid);
    }

    /**
     * Same string building as getIssuerName but over the subject. It is static so that parsing
     * code can label entries without an instance.
     */
    protected static String getSubjectName(CertificateItem item) {
        Vector rdns = item.cert.tbsCertificate.subject.name.items;
        String result = "";
        for (int i = 0; i < rdns.size(); i++) {
            Vector attrs = ((RdnSequence6) rdns.get(i)).items;
            for (int j = 0; j < attrs.size(); j++) {
                CompositeCodec atv = (CompositeCodec) attrs.get(j);
                String oid = atv.firstStage.oid;
                String SsPass = "";
                // tag 30 is a BMPString
                if (atv.secondStage.tag == 30) {
                    SsPass = StringCodec2.decodeString(atv.secondStage.value,
                            "UTF-16BE");
                } else {
                    SsPass = StringCodec2.bytesToString(atv.secondStage.value);
                }
                if (SsPass.indexOf(",") >= 0) {
                    SsPass = new StringBuffer().append("\"").append(SsPass).append("\"").toString();
                }
                if (CertKeyUtil.getOidName(oid) != null) {
                    oid = CertKeyUtil.getOidName(oid);
                }
                result = new StringBuffer().append(result).append(result.length() > 0 ? ", " : "").append(oid).append("=").append(SsPass).toString();
            }
        }
        return result;
    }

    protected String getVersion(CertificateItem item) {
        // An absent version field counts as 0 and maps to V1; any value outside 0 to 2 gives an
        // empty string.
        switch ((item.cert.tbsCertificate.version.content == null ? 0 : ((Asn1Integer2) item.cert.tbsCertificate.version
                .content).value)) {
            case 0:
                return "V1";
            case 1:
                return "V2";
            case 2:
                return "V3";
        }
        return "";
    }

    /**
     * Both arguments are ignored; only the loaded key matters.
     */
    public PrivateKey getPrivateKey(String alias, String password) {
        return this.keyPair != null ? this.keyPair
                .getPrivateKey() : null;
    }

    /**
     * A loaded key wins outright. Otherwise certificates are scanned, and unlike
     * findCertificateInfo the scan never stops early: "*" ends on the last entry, an exact
     * case-sensitive subject match replaces earlier choices, a substring match counts only while
     * nothing is chosen, and a byte match with data replaces the choice. Returns null when nothing
     * matches.
     */
    public PublicKey derivePublicKey(String alias, byte[] data) {
        if (this.keyPair != null) {
            return this.keyPair
                    .getPublicKey();
        }
        CertEntry2 found = null;
        for (int i = 0; i < this.certificates.size(); i++) {
            CertEntry2 candidate = (CertEntry2) this.certificates
                    .get(i);
            if (alias.equals("*")) {
                found = candidate;
            } else {
                if (this
                        .getSubjectName(candidate.item)
                        .equals(alias)) {
                    found = candidate;
                } else {
                    if ((found == null)
                            && (this
                            .getSubjectName(candidate.item)
                            .indexOf(alias) > -1)) {
                        found = candidate;
                    }
                }
            }
            if (StringCodec2.sameBytes(data,
                    this.encodeCertificate(candidate.item))) {
                found = candidate;
            }
        }
        if (found == null) {
            return null;
        }
        return this.toPublicKey(found.item);
    }

    /**
     * A PairEncoder key is rebuilt as RSA from tagPart (modulus) and lengthPart (exponent), both
     * read as unsigned. A FixedIntPacket key is rebuilt as DSA from its value (y) plus p, q and g,
     * re-decoded from the algorithm parameters. Any failure becomes code 280.
     */
    protected PublicKey toPublicKey(CertificateItem item) {
        if (item == null) {
            return null;
        }
        PublicKey result = null;
        BerDecoder2 keyElement = item.cert.tbsCertificate
                .subjectPublicKeyInfo.keyData;
        if (keyElement instanceof PairEncoder) {
            try {
                KeyFactory factory = KeyFactory.getInstance("RSA");
                BigInteger modulus = new BigInteger(1,
                        ((PairEncoder) keyElement)
                                .tagPart.value);
                BigInteger exponent = new BigInteger(1,
                        ((PairEncoder) keyElement)
                                .lengthPart.value);
                RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus, exponent);
                result = factory.generatePublic(keySpec);
            } catch (Exception cause) {
                throw new CodedException(280,
                        "Could not validate key data.");
            }
        } else if (keyElement instanceof FixedIntPacket) {
            try {
                ThreeFieldSequence algoParams = new ThreeFieldSequence();
                algoParams.decode(item.cert.tbsCertificate.subjectPublicKeyInfo
                        .algorithm.parameters.encode());
                BigInteger y = new BigInteger(1,
                        ((FixedIntPacket) keyElement)
                                .value);
                BigInteger p = new BigInteger(1,
                        algoParams.first.value);
                BigInteger q = new BigInteger(1,
                        algoParams.second.value);
                BigInteger g = new BigInteger(1,
                        algoParams.third.value);
                DSAPublicKeySpec dsaSpec = new DSAPublicKeySpec(y, p, q, g);
                result = KeyFactory.getInstance("DSA").generatePublic(dsaSpec);
            } catch (Exception cause) {
                throw new CodedException(280,
                        "Could not validate key data.");
            }
        } else {
            throw new CodedException(280,
                    "Unrecognized public key format.");
        }
        return result;
    }

    /**
     * Selects an entry with the same rules as derivePublicKey, but here a matching certificate
     * takes priority over the loaded key. The key's standard encoding is wrapped in PEM with an
     * RSA or DSA PUBLIC KEY label. With no key at all, the empty byte array is returned as text.
     */
    public String encryptToString(String alias, byte[] data) {
        CertEntry2 found = null;
        for (int i = 0; i < this.certificates.size(); i++) {
            CertEntry2 candidate = (CertEntry2) this.certificates
                    .get(i);
            if (alias.equals("*")) {
                found = candidate;
            } else {
                if (this
                        .getSubjectName(candidate.item)
                        .equals(alias)) {
                    found = candidate;
                } else {
                    if ((found == null)
                            && (this
                            .getSubjectName(candidate.item)
                            .indexOf(alias) > -1)) {
                        found = candidate;
                    }
                }
            }
            if (StringCodec2.sameBytes(data,
                    this.encodeCertificate(candidate.item))) {
                found = candidate;
            }
        }
        byte[] derBytes = ConfigurableBase.EMPTY_BYTES;
        PublicKey pubKey = null;
        String keyKind = "";
        if ((found != null)
                && (found.item != null)) {
            pubKey = this.toPublicKey(found.item);
            keyKind = this
                    .getKeyAlgorithm(found.item);
        } else if (this.keyPair != null) {
            pubKey = this.keyPair
                    .getPublicKey();
            if (this.keyPair.getKeySize() == 1) {
                keyKind = "RSA";
            } else if (this.keyPair.getKeySize() == 2) {
                keyKind = "DSA";
            }
        }
        if (pubKey != null) {
            derBytes = pubKey.getEncoded();
        }
        if (keyKind.equals("RSA")) {
            derBytes = StringCodec2.toPem(derBytes, "RSA PUBLIC KEY");
        } else {
            if (keyKind.equals("DSA")) {
                derBytes = StringCodec2.toPem(derBytes, "DSA PUBLIC KEY");
            }
        }
        return StringCodec2.bytesToString(derBytes);
    }

    /**
     * Both arguments are ignored. size() picks the PEM label, and a value other than 1 or 2
     * returns the raw encoding as text. Any exception returns null.
     */
    public String getProperty(String name, String value) {
        try {
            if (this.keyPair == null) {
                return null;
            }
            PrivateKey key = this.keyPair
                    .getPrivateKey();
            byte[] derBytes =
                    ConfigurableBase.EMPTY_BYTES;
            if (key != null) {
                derBytes = key.getEncoded();
            }
            switch (this.size()) {
                case 1:
                    derBytes = StringCodec2.toPem(derBytes, "RSA PRIVATE KEY");
                    break;
                case 2:
                    derBytes = StringCodec2.toPem(derBytes, "DSA PRIVATE KEY");
                    break;
            }
            return StringCodec2.bytesToString(derBytes);
        } catch (Exception cause) {
            return null;
        }
    }

    /**
     * True only when a private key is loaded; alias is ignored.
     */
    public boolean hasEntry(String alias) {
        try {
            if (this.keyPair == null) {
                return false;
            }
            PrivateKey key = this.keyPair
                    .getPrivateKey();
            return key != null;
        } catch (Exception cause) {
        }
        return false;
    }

    public String getEntryType(String alias) {
        return "";
    }

    /**
     * Returns 0 for an empty store, -1 when only certificates are loaded, and otherwise the loaded
     * key's getKeySize() code, which the rest of the class reads as 1 for RSA and 2 for DSA.
     */
    public int size() {
        if (this.keyPair == null) {
            return this.certificates.size() > 0 ? -1 : 0;
        }
        return this.keyPair.getKeySize();
    }

    /**
     * The leaf is the last entry whose stored subject equals alias exactly, falling back to the
     * first entry. Issuers are appended after it, so the chain runs from the leaf upward, and an
     * empty store gives an empty array.
     */
    public CertificateHolder[] getCertificateHolderChain(String alias) {
        Vector chain = new Vector();
        CertificateItem rootCert = null;
        for (int i = 0; i < this.certificates.size(); i++) {
            CertEntry2 candidate = (CertEntry2) this.certificates.get(i);
            if (candidate.subject.equals(alias)) {
                rootCert = candidate.item;
            }
        }
        if ((rootCert == null)
                && (this.certificates.size() > 0)) {
            rootCert = ((CertEntry2) this.certificates
                    .get(0)).item;
        }
        if (rootCert != null) {
            CertificateHolder holder = new CertificateHolder(StringCodec2.toPem(this.encodeCertificate(rootCert), "CERTIFICATE"));
            chain.add(holder);
            appendIssuerChain(rootCert, chain);
        }
        return (CertificateHolder[]) chain
                .toArray(new CertificateHolder[0]);
    }

    /**
     * The walk stops at a self-issued certificate. Otherwise it tries each stored certificate
     * whose subject equals this issuer, adds the first one whose signature check passes and
     * continues from it. A ParseFailure counts as a failed check, and no verified issuer ends the
     * chain.
     */
    private void appendIssuerChain(CertificateItem item, Vector chain) {
        String subjectDn = this.getSubjectName(item);
        String issuerDn = this.getIssuerName(item);
        if (subjectDn.equals(issuerDn)) {
            return;
        }
        for (int i = 0; i < this.certificates.size(); i++) {
            CertEntry2 candidate = (CertEntry2) this.certificates
                    .get(i);
            if (issuerDn.equals(this.getSubjectName(candidate.item))) {
                CertificateHolder candidateHolder =
                        new CertificateHolder(StringCodec2.toPem(this.encodeCertificate(candidate.item), "CERTIFICATE"));
                try {
                    if (CertKeyUtil.verifyCertificate(item.cert,
                            candidateHolder)) {
                        chain.add(candidateHolder);
                        this.appendIssuerChain(candidate.item, chain);
                        return;
                    }
                } catch (ParseFailure cause) {
                }
            }
        }
    }

    /**
     * Each PEM holder is parsed back into an X509Certificate, keeping the leaf-first order.
     */
    public Certificate[] getCertificateChain(String alias) {
        CertificateHolder[] holders = this.getCertificateHolderChain(alias);
        Certificate[] result = new Certificate[holders.length];
        for (int i = 0; i < holders.length; i++) {
            result[i] = CertKeyUtil.parseX509Certificate(holders[i]
                    .getRawCertificate());
        }
        return result;
    }

    /**
     * Returns null until findCertificateInfo or sign has filled encodedCertificate.
     */
    public X509Certificate getCertificate() {
        if ((this.encodedCertificate != null)
                && (this.encodedCertificate.length > 0)) {
            return CertKeyUtil.parseX509Certificate(this.encodedCertificate);
        }
        return null;
    }

    /**
     * This store cannot take added certificates, so every call throws code 702.
     */
    public void addCertificate(X509Certificate certificate) {
        throw new CodedException(702,
                "Functionality not available");
    }
}
