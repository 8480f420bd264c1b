/*
 * Loads keys and certificates from PEM, binary certificate, SSH public key, PPK and XML text into
 * memory, and answers key-store queries on them. storeSecret hands the data to parseStore, which
 * picks a parser by store type and by what the text holds. parseStore appends certificates to the
 * shared certificates list and keeps one parsed key in key; when a call adds no certificate but
 * yields a private key, it makes a self-signed certificate for that key. Lookups such as
 * findEntry, derivePublicKey, signData and listEntries then search that list by subject, by issuer
 * and serial, or by encoded bytes, and read certificate fields through the getter helpers.
 * findEntry also records the bytes that getRootCertificate later parses, so queries follow
 * storeSecret, and getRootCertificate follows findEntry.
 */
package QualaRex;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Vector;

/**
 * Holds at most one key at a time in key, while certificates grows with each storeSecret call; no
 * method here removes entries, and deleteEntry throws.
 */
public class CertificateStore5 extends ProcessorBase implements KeyStoreAccess
    {
    /**
     * Last key parsed by parseStore; each later PEM key block or store overwrites it. Its
     * getKeySize result is read as 1 for RSA and 2 for DSA throughout this class.
     */
    protected AbstractKeyPair key = null;
    protected String label = "";
    /**
     * Set by storeSecret before parsing. For PEM blocks without an encoding group, a null or empty
     * value makes them be read as public, and any other value as private.
     */
    protected String password = "";
    /**
     * CertEntry items in the order they were parsed. Lookups scan from index 0, so this order
     * decides which match wins in several methods.
     */
    protected java.util.Vector certificates = new java.util.Vector();
    protected String subject = "";
    /**
     * Store type last passed to storeSecret; parseStore receives the type as a parameter rather
     * than reading this field.
     */
    protected int storeType = 0;
    /**
     * Signature bytes of the last findEntry result, which getRootCertificate parses.
     */
    protected byte[] certificateData = EMPTY_BYTES;
    protected byte[] rawData = EMPTY_BYTES;
    /**
     * Public key text or bytes kept by parseStore; when non-empty, findEntry describes the parsed
     * key instead of any certificate.
     */
    protected byte[] publicKeyBytes = EMPTY_BYTES;
    /**
     * Text given for store types 6, 8, 13, 14 and 16 before it was turned into file bytes; cleared
     * by reload.
     */
    protected String storeText = null;
    
    protected CertificateStore5()
        {
        super(new Object());
        }

    /**
     * Records password and type, then parses. The password must be set first because parseStore
     * reads the field and passes it to the key parsers.
     */
    public void storeSecret(int type, byte[] data, String passwd)
        {
        password = passwd;
        this.storeType = type;
        parseStore(type, data);
        }

    /**
     * Only forgets storeText; parsed certificates and the key remain.
     */
    public void reload()
        {
        storeText = null;
        }

    private void parseStore(int type, byte[] data)
        {
        // The bytes are read as text so the regex patterns can scan them; when no PEM block is
        // found, the type 8, 9, 10 and 13 branches fall back to the raw bytes.
        String dataStr = StringUtil.bytesToString(data);
        
        // for these store types the given text is resolved to the store contents first
        if( type==6 || type==8 || type==13 || type==14 || type==16 )
            {
            storeText = dataStr;
            // dataStr is rebuilt from the loaded bytes, so the PEM and other pattern checks below
            // see the loaded contents rather than the given text.
            data = KeyFormats.readFileBytes( dataStr );
            dataStr = StringUtil.bytesToString(data);
            }
        
        // Blank input is ignored without error, leaving certificates and key unchanged.
        if (StringCodec2.isBlank(dataStr))
            return;

        // Size before parsing, compared at the end to tell whether this call added a certificate.
        int beforeCount = certificates.size();

        // A PEM match wins over the store type: any type, listed or not, goes through this branch
        // when the text holds a PEM block.
        RegexMatch pemMatch = KeyFormats.pemPattern.match(dataStr);
        if (pemMatch.found())
            {
            // Each PEM block is handled in turn. Certificates accumulate while key is replaced, so
            // only the last key block remains.
            do
                {
                String fragment = pemMatch.group(0);
                String encoding = pemMatch.group(3);
                String keyType = pemMatch.group(5);
                String objectType = pemMatch.group(7);
                String headers = pemMatch.group(8);
                String body = pemMatch.group(9);

                // A block with no encoding group is rejected by types 6 to 9. Types 10 and 13
                // build an SSH2 key type from the block's object type, so ENCRYPTED PRIVATE
                // becomes SSH2 ENCRYPTED PRIVATE, which parseKeyBytes decodes as an SSH record.
                if (encoding == null || encoding.length() == 0)
                    {
                    switch (type)
                        {
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            throw new CodedException2(271, "Cannot open certificate store: public key encoding method is unknown.");
                        case 10:
                        case 13:
                            keyType = "SSH2 " + objectType;
                            break;
                        default:
                            break;
                        }
                    // Runs after the switch, so the SSH2 key type keeps the block's own object
                    // type while parseKeyBytes gets PUBLIC or PRIVATE by password alone.
                    if (password == null || password.length() <= 0)
                        objectType = "PUBLIC";
                    else
                        objectType = "PRIVATE";
                    }

                // A CERTIFICATE encoding marks a certificate block; it is appended, never
                // replacing earlier ones.
                if (encoding != null && encoding.equalsIgnoreCase("CERTIFICATE"))
                    {
                    // parse certificate
                    CertEntry certificate = new CertEntry();
                    certificate.certificate = certificateFromBytes(KeyCertUtil.normalizeEncoding(StringCodec2.toBytes(body)));
                    // The alias is the full comma-joined subject string, so alias lookups compare
                    // against that whole text.
                    certificate.alias = getSubject(certificate.certificate);
                    certificates.add(certificate);
                    }
                else
                    {
                    // Only public blocks keep the whole matched block; findEntry later unwraps it
                    // for fingerprints.
                    if (StringUtil.equalsIgnoreCase(objectType, "PUBLIC"))
                        publicKeyBytes = StringCodec2.toBytes(fragment);

                    // parse non-certificate structure
                    key = parseKeyText(body, password, headers, objectType, keyType, label);
                    }
                }
            while (pemMatch.find());
            }
        else if (type == 8 || type == 9)
            {
            // Non-PEM data for types 8 and 9 is taken as a single encoded certificate; decode
            // errors are rethrown with code 271, wrapping the original.
            try
                {
                CertEntry certificate = new CertEntry();
                certificate.certificate = certificateFromBytes(KeyCertUtil.normalizeEncoding(data));
                certificate.alias = getSubject(certificate.certificate);
                certificates.add(certificate);
                }
            catch (CodedException2 ce)
                {
                throw new CodedException2(ce, 271, "Invalid certificate.");
                }
            }
        else if (type == 13 || type == 10)
            {
            // If the text matches the SSH public key line pattern, its second group replaces the
            // data; otherwise the loaded bytes are parsed as they are.
            RegexMatch sshPubKeyMatch = KeyFormats.sshPublicKeyPattern.match(dataStr);
            if (sshPubKeyMatch.found())
                data = StringCodec2.toBytes(sshPubKeyMatch.group(2));
            // Stored after the pattern step, so findEntry sees either the extracted group text or
            // the raw bytes.
            publicKeyBytes = data;

            // Always parsed as a public SSH2 key, with no password or headers.
            key = parseKeyBytes(data, "", "", "PUBLIC", "SSH2 PUBLIC", label);
            }
        else if (type == 14 || type == 15)
            {
            // parse puttygen-generated file
            RegexMatch puttyMatch = KeyFormats.puttyKeyPattern.match(dataStr);
            // The PPK pattern's groups carry the encryption name and the public and private
            // sections; parseSshKey decrypts with the stored password.
            if (puttyMatch.found())
                key = parseSshKey(puttyMatch, password, label);
            else
                throw new CodedException2(271, "Cannot open certificate store: PPK encoding method is unknown.");
            }
        else if (type == 16 || type == 17)
            {
            // A quick substring test for any of three element names runs before the full XML
            // parse; input with none of them fails with code 271.
            if (dataStr.indexOf("DSAKeyValue") < 0 && dataStr.indexOf("RSAKeyValue") < 0 && dataStr.indexOf("X509Data") < 0)
                throw new CodedException2(271, "Cannot open certificate store: XML encoding method is unknown.");

            // parse XML format certificate and private key
            HtmlParser parser = new HtmlParser(null, new Object());
            parser.setFullCache(true);
            parser.setXml(dataStr);

            java.util.Vector keys = new java.util.Vector();
            // Walks the parsed tree, adding X509Data certificates to the shared list and key
            // values to keys in document order.
            collectKeys(parser.root, label, certificates, keys);

            // Fails only when the XML yields neither a certificate nor a key; with several keys,
            // only the first in document order is kept.
            if (certificates.size() > 0 || keys.size() > 0)
                {
                if (keys.size() > 0)
                    key = (AbstractKeyPair) keys.get(0);
                }
            else
                throw new CodedException2(271, "Cannot open certificate store: XML encoding method is unknown.");
            }
        else
            throw new CodedException2(271, "Cannot open certificate store: could not read store data.");
        
        // Self-signing happens only when this call added no certificate and the key holds a
        // private part, so a PEM file with both a key and a certificate keeps just its own
        // certificate.
        if (certificates.size()==beforeCount && key!=null && key.getPrivateKey()!=null)
            {
            // create self signed certificate for given key, for formats where certificate is not present
            CertEntry certificate = new CertEntry();
            certificate.certificate = createSelfSigned(key); 
            // The encoding is fetched and validated before the entry is added, so if either call
            // throws, the list is left as it was.
            byte[] encoded = getEncodedCertificate(certificate.certificate);
            StringCodec2.validate(encoded);
            certificate.alias = getSubject(certificate.certificate);
            // Marked authenticated, which findEntry copies into the returned KeyData.
            certificate.authenticated = true;
            certificates.add(certificate);
            }
        }

    /**
     * Builds the certificate from the key pair's DSA or RSA structure, with a subject of
     * CN=pem_key_ followed by a value from StringCodec2.newGuid.
     */
    private static CertificateChoice createSelfSigned( AbstractKeyPair keyPair )
        {
        CertificateChoice certificate = new CertificateChoice();
        
        Object keyStruct = null;
        // key type 2 is DSA, anything else is handled as RSA
        if( keyPair.getKeySize()==2 )
            keyStruct = KeyFormats.dsaKeyStruct((DSAPrivateKey) keyPair.getPrivateKey(), (DSAPublicKey) keyPair.getPublicKey());
        else
            keyStruct = KeyFormats.rsaKeyStruct((RSAPrivateKey) keyPair.getPrivateKey(), (RSAPublicKey) keyPair.getPublicKey());
        
        try
            {
            certificate.certificate = KeyFormats.buildCertificateRecord( keyStruct
                                                                   , "CN="+"pem_key_"+StringCodec2.newGuid()
                                                                   , 1
                                                                   , 365
                                                                   , null
                                                                   , null
                                                                   , "SHA1" );
            }
        catch (CryptoException ce)
            {
            // CryptoException is converted to CodedException2, the type the rest of this class
            // throws.
            throw new CodedException2(ce);
            }
        
        return certificate;
        }
    
    private static CertificateChoice certificateFromBytes(byte[] certificateData)
        {
        CertificateChoice certificate = new CertificateChoice();
        // Decode errors are not caught here; the type 8 and 9 branch of parseStore catches them
        // and rewraps them.
        certificate.decode(certificateData);
        return certificate;
        }

    /**
     * Depth-first walk in child order. A node named X509Data, RSAKeyValue or DSAKeyValue is
     * consumed and its subtree is not searched further; any other node is descended into.
     */
    private static void collectKeys(TreeNode root, String label, Vector certificates, java.util.Vector keys)
        {
        if (root == null)
            return;

        if (root.matchesName("X509Data"))
            {
            // Only the first X509Certificate child is read, and its text goes through decodeBase64
            // rather than normalizeEncoding.
            TreeNode certificate = root.findChild("X509Certificate");
            if (certificate != null)
                {
                // parse certificate
                CertEntry cert = new CertEntry();
                cert.certificate = certificateFromBytes(StringCodec2.decodeBase64(certificate.getText()));
                cert.alias = getSubject(cert.certificate);
                certificates.add(cert);
                }
            }
        else if (root.matchesName("RSAKeyValue"))
            {
            // Children are matched by name in any order. Unrecognized children are ignored and
            // absent ones leave their fields unset, so a value with only Modulus and Exponent
            // fills just those two.
            RsaXmlParts key = new RsaXmlParts();
            for (int i=0; i < root.countChildren(); i++)
                {
                TreeNode keyComp = root.childAt(i);
                if (keyComp.matchesName("Modulus"))
                    key.modulus = StringCodec2.decodeBase64(keyComp.getText());
                else if (keyComp.matchesName("Exponent"))
                    key.publicExponent = StringCodec2.decodeBase64(keyComp.getText());
                else if (keyComp.matchesName("D"))
                    key.privateExponent = StringCodec2.decodeBase64(keyComp.getText());
                else if (keyComp.matchesName("P"))
                    key.primeP = StringCodec2.decodeBase64(keyComp.getText());
                else if (keyComp.matchesName("Q"))
                    key.primeQ = StringCodec2.decodeBase64(keyComp.getText());
                else if (keyComp.matchesName("InverseQ"))
                    key.crtCoefficient = StringCodec2.decodeBase64(keyComp.getText());
                }
            keys.add(new RsaXmlKey(key, label));
            }
        else if (root.matchesName("DSAKeyValue"))
            {
            // The DSA parts are filled the same way from P, Q, G, Y and X; a value without X
            // leaves that field unset.
            DsaXmlParts key = new DsaXmlParts();
            for (int i=0; i < root.countChildren(); i++)
                {
                TreeNode keyComp = root.childAt(i);
                if (keyComp.matchesName("P"))
                    key.p = StringCodec2.decodeBase64(keyComp.getText());
                else if (keyComp.matchesName("Q"))
                    key.q = StringCodec2.decodeBase64(keyComp.getText());
                else if (keyComp.matchesName("G"))
                    key.g = StringCodec2.decodeBase64(keyComp.getText());
                else if (keyComp.matchesName("Y"))
                    key.y = StringCodec2.decodeBase64(keyComp.getText());
                else if (keyComp.matchesName("X"))
                    key.x = StringCodec2.decodeBase64(keyComp.getText());
                }
            keys.add(new KeyMaterialLoader(key, label));
            }
        else
            for (int i=0; i < root.countChildren(); i++)
                collectKeys(root.childAt(i), label, certificates, keys);
        }

    /**
     * Reads PPK match groups 3, 6 and 8. The private section is decrypted with the password and
     * encryption name before the public section's algorithm name is read, so decryption runs even
     * when the algorithm is then rejected.
     */
    private static AbstractKeyPair parseSshKey(RegexMatch ppkMatch, String password, String label)
        {
        AbstractKeyPair result;

        String encryption         = ppkMatch.group(3);
        String publicText         = ppkMatch.group(6);
        String privateText        = ppkMatch.group(8);

        PacketBuffer privateRecord = new PacketBuffer(KeyFormats.decryptAes256Key(KeyCertUtil.normalizeEncoding(StringCodec2.toBytes(privateText)), password, encryption));
        PacketBuffer publicRecord  = new PacketBuffer(KeyCertUtil.normalizeEncoding(StringCodec2.toBytes(publicText)));

        String keyInfo = "";
        try
            {
            // The first length-prefixed string of the public section names the algorithm; a read
            // failure is rethrown as code 271 with a hint about the encoding.
            keyInfo = publicRecord.readLengthPrefixedString();
            }
        catch (CodedException2 readError)
            {
            throw new CodedException2(readError, 271, "Cannot open certificate store: unknown key structure. Please verify that the PEM data is correctly encoded.");
            }

        // Comparison ignores case; only ssh-rsa and ssh-dss are accepted, and each decoder gets
        // both records.
        if (keyInfo.equalsIgnoreCase("ssh-rsa"))
            result = new EncryptedKeyDecoder(publicRecord, privateRecord, label);
        else if (keyInfo.equalsIgnoreCase("ssh-dss"))
            result = new DsaSshKey(publicRecord, privateRecord, label);
        else
            throw new CodedException2(271, "Cannot open certificate store: unrecognized SSH public key algorithm.");
        
        return result;
        }

    private static AbstractKeyPair parseKeyText(String dataStr, String password, String headers, String objectType, String keyType, String label)
        {
        // Converts the PEM body text to bytes and defers to parseKeyBytes.
        return parseKeyBytes(StringCodec2.toBytes(dataStr), password, headers, objectType, keyType, label);
        }

    /**
     * Chooses a decoder from keyType and objectType after pulling any DEK-Info header. Each branch
     * either sets result or throws; a branch that matches no subtype leaves result null for the
     * final check.
     */
    private static AbstractKeyPair parseKeyBytes(byte[] data, String password, String headers, String objectType, String keyType, String label)
        {
        byte[] salt = null;
        String algorithm = null;
        AbstractKeyPair result = null;
        
        boolean isPrivate = (objectType!=null && objectType.equalsIgnoreCase("PRIVATE"));

        // Headers are scanned with headerPattern; blank values are skipped, and if DEK-Info
        // appears more than once the last one wins.
        if (headers != null && headers.length() > 0)
            {
            RegexMatch headerMatch = KeyFormats.headerPattern.match(headers);
            if (headerMatch.found())
                {
                do
                    {
                    String headerName = headerMatch.group(1);
                    String headerValue = headerMatch.group(2);
                    if (headerValue != null && headerValue.length() > 0)
                        {
                        headerValue = headerValue.trim();
                        if (headerName.equalsIgnoreCase("DEK-Info"))
                            {
                            // The value is split at commas: DES-EDE3-CBC,0011223344556677 gives
                            // algorithm DES-EDE3-CBC and the hex part decoded to eight bytes,
                            // which resize then sizes to 8.
                            String[] parts = StringCodec2.split(headerValue, ",", true);
                            algorithm = parts[0];
                            salt = StringCodec2.resize(8, StringCodec2.fromHex(parts[1]));
                            }
                        }
                    }
                while (headerMatch.find());
                }
            }

        // Normalized once here so every branch below works on the same decoded bytes.
        data = KeyCertUtil.normalizeEncoding(data);
        
        if (keyType.equalsIgnoreCase("SSH2 ENCRYPTED PRIVATE"))
            {
            // SSH encrypted private key
            PacketBuffer record = new PacketBuffer(data);
            // The first int must equal this fixed value; the following int is read only to move
            // past it.
            if (record.readInt() != 0x3f6ff9eb)
                throw new CodedException2(271, "Cannot open certificate store: invalid header in \"" + keyType + "\" data.");
            else
                {
                record.readInt();
                String type = record.readLengthPrefixedString();
                String cipher = record.readLengthPrefixedString();
                data = record.readLengthPrefixedBytes();
                // Decrypted with the cipher named in the record. The type string is then
                // lower-cased, so the prefix checks ignore case.
                data = KeyFormats.decryptKeyData(data, password, cipher, null, true);
                type = type.toLowerCase();
                // A type matching neither prefix leaves result null, which ends in the
                // format-unknown error below.
                if (type.startsWith("if-modn{sign{rsa"))
                    result = new PasswordProtectedKey(data, label);
                else if (type.startsWith("dl-modp{sign{dsa"))
                    result = new SshDsaPrivateKey(data, label);
                }
            }
        else if( keyType.equalsIgnoreCase("SSH2 PUBLIC") )
            {
            PacketBuffer record = new PacketBuffer(data);

            String keyInfo = "";
            try
                {
                // Same algorithm-name read as in parseSshKey, here on a public-only record.
                keyInfo = record.readLengthPrefixedString();
                }
            catch (CodedException2 readError)
                {
                throw new CodedException2(readError, 271, "Cannot open certificate store: unknown key structure. Please verify that the PEM data is correctly encoded.");
                }

            if( keyInfo.equalsIgnoreCase("ssh-rsa") )
                result = new PasswordKeyPair(record, label);
            else if( keyInfo.equalsIgnoreCase("ssh-dss") )
                result = new DhKeyParams(record, label);
            else
                throw new CodedException2(271, "Cannot open certificate store: unrecognized SSH public key algorithm.");
            }
        else if( isPrivate )
            {
            // RSA private key, or PKCS 8
            if ((algorithm == null && salt == null) && (keyType.equalsIgnoreCase("ENCRYPTED PRIVATE") || keyType.equalsIgnoreCase("PRIVATE")))
                result = parsePkcs8(data, false, keyType.equalsIgnoreCase("ENCRYPTED PRIVATE"), password, label);
            else
                {
                // Reached for RSA PRIVATE and DSA PRIVATE blocks, or for any block carrying
                // DEK-Info. decryptKeyData gets a null algorithm and salt when no header was
                // present.
                data = KeyFormats.decryptKeyData(data, password, algorithm, salt, false);
                if( keyType.equalsIgnoreCase("RSA PRIVATE") )
                    result = new RsaKeyParser3(data, label);
                else if (keyType.equalsIgnoreCase("DSA PRIVATE"))
                    result = new DsaPrivateKeyDecoder(data, label);
                }
            }
        else
            {
            // RSA or DSA public key
            if (keyType.equalsIgnoreCase("RSA PUBLIC"))
                result = new RsaKeyParser2(data, label);
            else if (keyType.equalsIgnoreCase("DSA PUBLIC"))
                result = new DsaPrivateKeyDecoder2(data, label);
            }

        // no key could be parsed from the data
        if (result == null)
            {
            // Also reached for a private key type other than RSA or DSA, or for a public type
            // other than RSA PUBLIC or DSA PUBLIC.
            throw new CodedException2(271, "Cannot open certificate store: the private key format is unknown.");
            }
        
        return result;
        }

    private static AbstractKeyPair parsePkcs8(byte[] data, boolean isData, boolean pwProtected, String password, String label)
        {
        AbstractKeyPair result = null;

        try
            {
            // parseKeyBytes passes false here because its data is already normalized.
            if (isData)
                data = KeyCertUtil.normalizeEncoding(data);

            // if key is protected, decrypt
            if (pwProtected)
                {
                // Reads fixed child positions. Child 0 holds the algorithm sequence at its index 0
                // and the encrypted bytes at index 1; under the algorithm sit the key-derivation
                // OID with its salt and iteration count, then the cipher OID with its IV.
                BerCodec tree = new BerCodec(data);

                byte[] encryptedKeyData = tree.child(0).bytesAt(1);

                String encryptionOid = tree.child(0).child(0).readOid();

                String pbeOid = tree.child(0).child(0).child(1).child(0).readOid();
                BerCodec pbeNode = tree.child(0).child(0).child(1).child(0).child(1);
                byte[] salt = pbeNode.readBytes();
                int iterations = pbeNode.readInt();
                BerCodec desNode = tree.child(0).child(0).child(1).child(1);
                String desOid = desNode.readOid();
                byte[] initializationVector = desNode.readBytes();

                // These are the PKCS 5 OIDs for PBKDF2 and PBES2; any other scheme is rejected
                // before decryption.
                if (!pbeOid.equals("1.2.840.113549.1.5.12") || !encryptionOid.equals("1.2.840.113549.1.5.13"))
                    throw new CodedException2(271, "Failed to decode PKCS8 private key: we only support pkcs5PBKDF2 & pkcs5PBES2.");
                
                // This OID is des-EDE3-CBC; the decryption call below is fixed to DES-EDE3-CBC
                // with hmacsha1, so other ciphers are turned away here.
                if (!desOid.equals("1.2.840.113549.3.7"))
                    throw new CodedException2(271, "Failed to decode PKCS8 private key: we only support DES-EDE3-CBC encryption schema.");

                data = KeyFormats.decryptKeyData(encryptedKeyData, password, "DES-EDE3-CBC", salt, false, "hmacsha1", iterations, initializationVector);
                }

            // extract key material
            BerCodec tree = new BerCodec(data);
            tree.checkEnd();

            // rsaEncryption and id-dsa are the two accepted OIDs; the whole structure, not just
            // the inner key, goes to the decoder.
            String keyOid = tree.child(1).readOid();
            if (keyOid.equals("1.2.840.113549.1.1.1"))
                // RSA
                result = new RsaKeyParser3(data, label);
            else if (keyOid.equals("1.2.840.10040.4.1"))
                // DSA
                result = new DsaPrivateKeyDecoder(data, label);
            else
                throw new CodedException2(271, "Cannot open certificate store: unknown algorithm OID: " + keyOid);
            }
        catch (CodedException2 ce)
            {
            // CodedException2 passes through unchanged so its own code and message survive; any
            // other exception becomes code 271 with its message appended.
            throw ce;
            }
        catch (Exception e)
            {
            throw new CodedException2(271, "Failed to decode PKCS8 private key: " + CodedException2.messageOf(e));
            }

        return result;
        }

    public KeyData decryptValue(String privateKeyId, byte[] encryptedContent)
        {
        // Looks up by alias only, since the empty issuer and serial turn off that mode in
        // findEntry.
        return findEntry("", "", privateKeyId, encryptedContent);
        }

    /**
     * With both issuer and serial set, the last certificate whose issuer string matches exactly
     * and whose serial matches ignoring case is chosen. Otherwise * takes the first certificate, a
     * case-insensitive full subject match wins and stops the scan, a substring match keeps the
     * first such certificate, and an encoding equal to encryptedContent replaces any earlier pick.
     * Example: id CN=Web with subjects CN=web2 then CN=web picks CN=web2 by substring, then CN=web
     * by full match.
     */
    protected KeyData findEntry(String issuerName, String serialNumber, String privateKeyId, byte[] encryptedContent)
        {
        CertEntry entry = null;

        for (int i = 0; i < certificates.size(); i++)
            {
            CertEntry bufferCert = (CertEntry) certificates.get(i);

            if (issuerName.length() > 0 && serialNumber.length() > 0)
                {
                String bufferIssuer = getIssuer(bufferCert.certificate);
                String bufferSerial = getSerialNumber(bufferCert.certificate);
                
                if (bufferIssuer.equals(issuerName) && bufferSerial.toUpperCase().equals(serialNumber.toUpperCase()))
                    entry = bufferCert;
                }
            else
                {
                String bufferAlias = getSubject(bufferCert.certificate);
                if (privateKeyId.equals("*"))
                    {
                    entry = bufferCert;
                    break;
                    }
                else if (StringUtil.equalsIgnoreCase(bufferAlias, privateKeyId))
                    {
                    entry = bufferCert;
                    break;
                    }
                else
                    {
                    if (entry == null && bufferAlias.toLowerCase().indexOf(privateKeyId.toLowerCase()) > -1)
                        entry = bufferCert;
                    
                    if( StringCodec2.bytesEqual(encryptedContent, getEncodedCertificate(bufferCert.certificate)) )
                        entry = bufferCert;
                    }
                }
            }
        
        KeyData entryData = new KeyData();
        // Key-derived results take precedence: if parseStore kept public key bytes, any matched
        // certificate is ignored.
        if (publicKeyBytes != null && publicKeyBytes.length > 0)
            {
            entryData.setSignature(publicKeyBytes);
            // key type: 1 = RSA, 2 = DSA
            if (key.getKeySize() == 1)
                entryData.setOpaque("RSA");
            else if (key.getKeySize() == 2)
                entryData.setOpaque("DSA");
            byte[] fingerprintMaterial = EMPTY_BYTES;
            
            // The fingerprints are taken over binary key data. PEM text is unwrapped first, and
            // anything else is base64-decoded when it is text.
            if( !KeyFormats.pemPattern.match(StringCodec2.bytesToAscii(publicKeyBytes)).found() )
                fingerprintMaterial = KeyCertUtil.normalizeEncoding(publicKeyBytes);
            else
                fingerprintMaterial = KeyFormats.unwrapPemKey(publicKeyBytes);
                
            // The same material is passed with the names MD5, SHA1 and SHA256, and the three
            // strings go to the qop, uri and httpMethod fields.
            entryData.setQop(KeyFormats.decryptToString("MD5", fingerprintMaterial));
            entryData.setUri(KeyFormats.decryptToString("SHA1", fingerprintMaterial));
            entryData.setHttpMethod(KeyFormats.decryptToString("SHA256", fingerprintMaterial));
            // The key size in bits comes from the parsed key.
            if (key != null)
                entryData.setNonceCount(key.getKeyType());
            }
        else if (entry != null)
            {
            // The subject is cached in the field as well as returned in cnonce.
            subject = getSubject(entry.certificate);
            byte[] certData = getEncodedCertificate(entry.certificate);
            entryData.setSignature(certData);
            entryData.setUsername(getNotBefore(entry.certificate));
            entryData.setDomain(getNotAfter(entry.certificate));
            entryData.setParams(getExtensions(entry.certificate));
            entryData.setAlgorithm(getIssuer(entry.certificate));
            entryData.setPassword(entry.alias);
            entryData.setOpaque(getKeyAlgorithm(entry.certificate));
            // NonceCount holds the key's bit length rounded up to whole bytes by bitLength.
            entryData.setNonceCount(getKeySize(entry.certificate));
            entryData.setRealm(getSerialNumber(entry.certificate));
            entryData.setNonce(getSignatureAlgorithm(entry.certificate));
            entryData.setCnonce(subject);
            // Same three calls as in the key branch, here over the certificate encoding.
            entryData.setQop(KeyFormats.decryptToString("MD5", certData));
            entryData.setUri(KeyFormats.decryptToString("SHA1", certData));
            entryData.setHttpMethod(KeyFormats.decryptToString("SHA256", certData));
            entryData.setResponse(getVersion(entry.certificate));
            entryData.setEntityDigest(entry.keyType);
            entryData.setAuthenticated(entry.authenticated);
            }
        else if( key==null )
            {
            // Throws only when nothing matched and no key exists; with a key but no public bytes
            // and no match, an empty KeyData is returned.
            throw new CodedException2(272, "Cannot find specified certificate.");
            }
        
        // Remembered for getRootCertificate, whichever branch filled the signature.
        certificateData = entryData.getSignature();
        return entryData;
        }

    public void deleteEntry(String alias)
        {
        throw new CodedException2(702, "Not implemented.");
        }

    protected byte[] getEncodedCertificate(CertificateChoice entry)
        {
        return StringCodec2.copyBytes(entry.encodedBytes());
        }

    protected String getNotBefore(CertificateChoice entry)
        {
        return DateHelper.formatDate(DateHelper.parseDate(StringUtil.bytesToString(entry.certificate.tagFrame.extBlock.signonPart.content)), "dd-MMM-yyyy HH:mm:ss");
        }

    protected String getNotAfter(CertificateChoice entry)
        {
        String expiryDate = StringUtil.bytesToString(entry.certificate.tagFrame.extBlock.userPart.content);
        
        // In a 13-character value the first two characters are the year; below 50 they get 20
        // prefixed, so 300101000000Z becomes 20300101000000Z, while 990101000000Z is parsed as it
        // is.
        if( expiryDate.length()==13 && StringCodec2.parseInt(expiryDate.substring(0,2))<50 )
            // two-digit year below 50 belongs to the 2000s
            expiryDate = "20" + expiryDate;
        
        return DateHelper.formatDate(DateHelper.parseDate(expiryDate), "dd-MMM-yyyy HH:mm:ss");
        }

    protected java.util.Vector getExtensions(CertificateChoice entry)
        {
        java.util.Vector result = new java.util.Vector();
        // An extensions block that is not enabled yields an empty vector.
        if (!entry.certificate.tagFrame.block163.isEnabled())
            return result;
        else
            {
            ExtensionsList extensions = new ExtensionsList();
            extensions.decode(entry.certificate.tagFrame.block163.content);
            for (int i = 0; i < extensions.size(); i++)
                {
                CertExtension extension = (CertExtension)extensions.get(i);
                // Each decoded extension is rebuilt with its OID, value and critical flag.
                result.add(new CertExtension(extension.getOid(), extension.getValue(), extension.isCritical()));
                }
            }
        return result;
        }

    /**
     * Joins every attribute of every RDN in order as name=value, separated by a comma and a space.
     * OIDs that getOidName knows are replaced by that name, and values containing a comma are
     * quoted: attributes named CN with value a,b and O with value X give CN="a,b", O=X.
     */
    protected String getIssuer(CertificateChoice entry)
        {
        java.util.Vector subjectSeq = entry.certificate.tagFrame.dataBlock.elements;
        String result = "";
        for (int i = 0; i < subjectSeq.size(); i++)
            {
            java.util.Vector attributeSeq = ((RdnSequence3)subjectSeq.get(i)).items;
            for (int j = 0; j < attributeSeq.size(); j++)
                {
                CompositeCodec attribute = (CompositeCodec)attributeSeq.get(j);
                String name = attribute.firstStage.oid;
                String value;
                // tag 30 is a BMPString
                if (attribute.secondStage.tag == 30)
                    value = StringCodec2.decodeString(attribute.secondStage.content, "UTF-16BE");
                else
                    value = StringUtil.bytesToString(attribute.secondStage.content);
                if (value.indexOf(",") >= 0)
                    value = "\"" + value + "\"";
                if (KeyFormats.getOidName(name) != null)
                    name = KeyFormats.getOidName(name);
                result += (((result.length() > 0) ? ", " : "") + name + "=" + value);
                }
        }
        return result;
    }

    protected static String getPublicKeyPem(CertificateChoice entry)
        {
        // The encoded public key is PEM-wrapped with an RSA or DSA label chosen by its OID; other
        // OIDs return the unwrapped bytes as text.
        byte[] derBytes = entry.certificate.tagFrame.trailerBlock.getBytes();
        String keyType = entry.certificate.tagFrame.trailerBlock.algorithm.oid.value;
        if (keyType.equals("1.2.840.113549.1.1.1"))
            derBytes = StringCodec2.pemWrap(derBytes, "RSA PUBLIC KEY");
        else if( keyType.equals("1.2.840.10040.4.1") )
            derBytes = StringCodec2.pemWrap(derBytes, "DSA PUBLIC KEY");

        return StringUtil.bytesToString(derBytes);
        }

    protected String getKeyAlgorithm(CertificateChoice entry)
        {
        // Empty for any OID other than RSA and DSA.
        String result = "";
        String keyType = entry.certificate.tagFrame.trailerBlock.algorithm.oid.value;
        if (keyType.equals("1.2.840.113549.1.1.1"))
            result = "RSA";
        else if (keyType.equals("1.2.840.10040.4.1"))
            result = "DSA";

        return result;
        }

    protected int getKeySize(CertificateChoice entry)
        {
        int result = 0;
        // The first component of a two-part key, which toPublicKey uses as the RSA modulus, or a
        // single integer, used there as the DSA Y, gives the size; any other form gives 0.
        BerDecoder2 keyValue = entry.certificate.tagFrame.trailerBlock.publicKey;
        if (keyValue instanceof DualCodec)
            result = bitLength(((DualCodec)keyValue).first.content);
        else if (keyValue instanceof IntegerValue)
            result = bitLength(((IntegerValue)keyValue).content);

        return result;
        }

    private int bitLength(byte[] data)
        {
        java.math.BigInteger n = new java.math.BigInteger(data);
        // Rounds the bit length up to a multiple of 8, with a leading zero sign byte adding
        // nothing: 2048 bits gives 2048, and 2047 bits gives (2047+7)/8*8 = 2048.
        return ((n.bitLength() + 7) / 8) * 8;
        }

    protected String getSerialNumber(CertificateChoice entry)
        {
        byte[] serial = entry.certificate.tagFrame.headerBlock.content;
        // Serial bytes are read as unsigned and printed in upper-case hex, then padded with
        // leading zeros to two digits per byte, so bytes 00 0A give A, padded to 000A.
        BigInteger n = new BigInteger( 1, serial );
        String result = n.toString(16).toUpperCase();
        while (result.length() < serial.length * 2)
            result = "0" + result;
        return result;
    }

    protected String getSignatureAlgorithm(CertificateChoice entry)
        {
        String result = "";
        String algorithm = entry.certificate.sequence.header.oid;
        // Four fixed OIDs get fixed labels; any other OID takes its name from
        // KeyFormats.oidToName.
        if (algorithm.equals("1.3.14.3.2.29"))
            result = "sha1RSA";
        else if (algorithm.equals("1.2.840.113549.1.1.5"))
            result = "RSA_SHA1RSA";
        else if (algorithm.equals("1.2.840.10040.4.3"))
            result = "DATA_STRUCTURE";
        else if (algorithm.equals("1.2.840.113549.1.1.4"))
            result = "RSA_MD5";
        else
            result = KeyFormats.oidToName(algorithm);
        return result;
        }

    /**
     * Builds the subject the same way getIssuer builds the issuer, but from trailerBlockA; the
     * result doubles as each entry's alias.
     */
    protected static String getSubject(CertificateChoice entry)
        {
        java.util.Vector subjectSeq = entry.certificate.tagFrame.trailerBlockA.elements;
        String result = "";
        for (int i = 0; i < subjectSeq.size(); i++)
            {
            java.util.Vector attributeSeq = ((RdnSequence3)subjectSeq.get(i)).items;
            for (int j = 0; j < attributeSeq.size(); j++)
                {
                CompositeCodec attribute = (CompositeCodec)attributeSeq.get(j);
                String name = attribute.firstStage.oid;
                String value;
                // tag 30 is a BMPString
                if (attribute.secondStage.tag == 30)
                    value = StringCodec2.decodeString(attribute.secondStage.content, "UTF-16BE");
                else
                    value = StringUtil.bytesToString(attribute.secondStage.content);
                if (value.indexOf(",") >= 0)
                    value = "\"" + value + "\"";
                if (KeyFormats.getOidName(name) != null)
                    name = KeyFormats.getOidName(name);
                result += (((result.length() > 0) ? ", " : "") + name + "=" + value);
                }
            }
        return result;
        }

    protected String getVersion(CertificateChoice entry)
        {
        String result = "";
        // The stored version number is zero-based, so 0, 1 and 2 map to V1, V2 and V3; any other
        // value gives an empty string.
        switch (((Asn1Integer2)entry.certificate.tagFrame.prefixBlock.inner).number)
            {
            case 0:
                result = "V1";
                break;
            case 1:
                result = "V2";
                break;
            case 2:
                result = "V3";
                break;
            default:
                break;
            }

        return result;
        }

    public java.security.PrivateKey getPrivateKey(String alias, String pwd)
        {
        // Alias and password are ignored because the store holds a single key.
        if (key != null)
            return key.getPrivateKey();

        return null;
        }

    /**
     * A parsed key wins over any certificate. Otherwise, unlike findEntry, * takes the last
     * certificate, subject matches are case-sensitive, a later exact match overrides an earlier
     * one, a substring match counts only while nothing is chosen, and an encoding equal to
     * encodedCertificate overrides earlier picks.
     */
    public java.security.PublicKey derivePublicKey( String entryName, byte[] encodedCertificate )
        {
        if (key != null)
            return key.getPublicKey();

        CertEntry entry = null;

        for (int i = 0; i < certificates.size(); i++)
            {
            CertEntry bufferCert = (CertEntry)certificates.get(i);
            if (entryName.equals("*"))
                entry = bufferCert;
            else if (getSubject(bufferCert.certificate).equals(entryName))
                entry = bufferCert;
            else if (entry == null && getSubject(bufferCert.certificate).indexOf(entryName) > -1)
                entry = bufferCert;
            
            if( StringCodec2.bytesEqual(encodedCertificate, getEncodedCertificate(bufferCert.certificate)) )
                entry = bufferCert;
            }

        // No match gives null rather than an error.
        return toPublicKey(entry != null ? entry.certificate : null);
        }

    protected PublicKey toPublicKey(CertificateChoice entry)
        {
        if( entry == null )
            return null;
        else
            {
        PublicKey publicKey = null;
        BerDecoder2 keyValue = entry.certificate.tagFrame.trailerBlock.publicKey;
        // A two-part key value is taken as the RSA modulus and exponent, both read as unsigned.
        if (keyValue instanceof DualCodec)
            {
                        try
                            {
                KeyFactory keyFactory = KeyFactory.getInstance( "RSA" );
                BigInteger modulus = new BigInteger(1, ((DualCodec)keyValue).first.content);
                BigInteger publicExp = new BigInteger(1, ((DualCodec)keyValue).second.content);
                RSAPublicKeySpec publicKeySepc = new RSAPublicKeySpec(modulus, publicExp);
                publicKey = keyFactory.generatePublic(publicKeySepc);
                            }
                        catch( Exception e )
                            {
                            // Any exception while building the key, from decoding or from
                            // KeyFactory, is reported as code 280.
                            throw new CodedException2(280, "Could not validate key data.");
                            }
                        }
        else if( keyValue instanceof IntegerValue )
                        {
                        try
                            {
                // A single integer is taken as the DSA Y, while P, Q and G come from the algorithm
                // parameters decoded as three integers.
                TripleSequence params = new TripleSequence();
                params.decode(entry.certificate.tagFrame.trailerBlock.algorithm.parameters.getBytes());
                BigInteger Y = new BigInteger(1, ((IntegerValue)keyValue).content);
                BigInteger P = new BigInteger(1, params.first.content);
                BigInteger Q = new BigInteger(1, params.second.content);
                BigInteger G = new BigInteger(1, params.third.content);
                DSAPublicKeySpec publicKeySepc = new DSAPublicKeySpec(Y, P, Q, G);
                KeyFactory keyFactory = KeyFactory.getInstance("DSA");
                publicKey = keyFactory.generatePublic(publicKeySepc);
                            }
                        catch( Exception e )
                            {
                            throw new CodedException2(280, "Could not validate key data.");
                }
                            }
        else
            throw new CodedException2(280, "Unrecognized public key format.");
        
        return publicKey;
        }
        }

    /**
     * Uses the same certificate search as derivePublicKey but prefers a matched certificate over
     * key, the reverse of derivePublicKey's order. Returns the public key encoding as PEM text
     * labelled RSA or DSA PUBLIC KEY.
     */
    public String signData(String entryName, byte[] encodedCertificate)
        {
        CertEntry entry = null;

        for (int i = 0; i < certificates.size(); i++)
            {
            CertEntry bufferCert = (CertEntry)certificates.get(i);
            if (entryName.equals("*"))
                entry = bufferCert;
            else if (getSubject(bufferCert.certificate).equals(entryName))
                entry = bufferCert;
            else if (entry == null && getSubject(bufferCert.certificate).indexOf(entryName) > -1)
                entry = bufferCert;
            
            if( StringCodec2.bytesEqual(encodedCertificate, getEncodedCertificate(bufferCert.certificate)) )
                entry = bufferCert;
            }

        PublicKey publicKey = null;
        byte[] derBytes = EMPTY_BYTES;
        String keyType = "";

        // Falls back to the parsed key only when no certificate matched.
        if (entry == null || entry.certificate == null)
            {
            if (key != null)
                {
                publicKey = key.getPublicKey();
                if( key.getKeySize()==1 )
                    keyType = "RSA";
                else if( key.getKeySize()==2 )
                    keyType = "DSA";
                }
            }
        else
            {
            publicKey = toPublicKey(entry.certificate);
            keyType = getKeyAlgorithm(entry.certificate);
            }

        if (publicKey != null)
            derBytes = publicKey.getEncoded();

        // An unknown key type leaves the encoded bytes unwrapped; with no key at all, the text
        // comes from an empty array.
        if( keyType.equals("RSA") )
            derBytes = StringCodec2.pemWrap(derBytes, "RSA PUBLIC KEY");
        else if(keyType.equals("DSA"))
            derBytes = StringCodec2.pemWrap(derBytes, "DSA PUBLIC KEY");

        return StringUtil.bytesToString(derBytes);
        }

    /**
     * Returns the private key's encoding, PEM-wrapped by the type that getEntryCount reports for a
     * non-null key. It returns null when there is no key, and any exception also yields null.
     */
    public String lookupValue(String alias, String pwd)
        {
        String result = null;
        try
            {
            if (key != null)
                {
                java.security.PrivateKey privateKey = key.getPrivateKey();
                byte[] derBytes = EMPTY_BYTES;
                if (privateKey != null)
                    derBytes = privateKey.getEncoded();
                // key type: 1 = RSA, 2 = DSA
                switch (this.getEntryCount())
                    {
                    case 1:
                        derBytes = StringCodec2.pemWrap(derBytes, "RSA PRIVATE KEY");
                        break;
                    case 2:
                        derBytes = StringCodec2.pemWrap(derBytes, "DSA PRIVATE KEY");
                        break;
                    default:
                        break;
                    }
                result = StringUtil.bytesToString(derBytes);
                }
            }
        catch (Exception e) { }

        return result;
        }

    public boolean containsEntry(String name)
        {
        // The name is ignored; true only when a key with a private part was parsed, and any
        // exception gives false.
        boolean result = false;
        try
            {
            if (key != null)
                result = (key.getPrivateKey() != null);
            }
        catch (Exception e) { }

        return result;
        }

    public String getEntryType(String name)
        {
        return "";
        }

    public int getEntryCount()
        {
        // Not a count of entries: -1 means certificates only and 0 means nothing is stored.
        // Otherwise it is the key's getKeySize value, which lookupValue reads as 1 for RSA and 2
        // for DSA.
        if (key == null)
            return (certificates.size() > 0) ? -1 : 0;

        return key.getKeySize();
        }

    /**
     * Picks the last certificate whose alias equals nickname exactly, else the first certificate,
     * and returns it PEM-wrapped, followed by the issuers found by buildChain; with no
     * certificates the array is empty.
     */
    public KeyInfo2[] listEntries(String nickname)
        {
        java.util.Vector result = new java.util.Vector();

        CertificateChoice bufferCert = null;
        for (int i = 0; i < certificates.size(); i++)
            {
            CertEntry certC = (CertEntry)certificates.get(i);

            if (certC.alias.equals(nickname))
                bufferCert = certC.certificate;
            }
        if (bufferCert == null && certificates.size() > 0)
            {
            bufferCert = ((CertEntry)certificates.get(0)).certificate;
            }

        if (bufferCert != null)
            {
            byte[] certificateData = getEncodedCertificate(bufferCert);
            KeyInfo2 leafEntry = new KeyInfo2(StringCodec2.pemWrap(certificateData, "CERTIFICATE"));
            result.add(leafEntry);

            buildChain(bufferCert, result);
            }
        return (KeyInfo2[])result.toArray(new KeyInfo2[0]);
        }

    /**
     * Appends issuers after the leaf, so despite the parameter name the list runs from the leaf
     * toward the root. It stops at a certificate whose subject string equals its issuer string, or
     * when no candidate verifies.
     */
    private void buildChain(CertificateChoice leaf, java.util.Vector rootFirst)
        {
        String leafSubject = getSubject(leaf);
        String leafIssuer = getIssuer(leaf);
        
        if( leafSubject.equals(leafIssuer) ) // root check
            return;

        for (int i = 0; i < certificates.size(); i++)
            {
            CertEntry bufferCert = (CertEntry) certificates.get(i);

            // Candidates must have a subject string equal to the leaf's issuer string. The first
            // one that verifies the leaf is taken, and the search recurses from it.
            if ( ! leafIssuer.equals(getSubject(bufferCert.certificate)))
                continue;

            // an issuer candidate is taken only if it verifies the leaf's signature
            KeyInfo2 keyInfo = new KeyInfo2(StringCodec2.pemWrap(getEncodedCertificate(bufferCert.certificate), "CERTIFICATE"));
            try
                {
                // A false result moves on to the next candidate, the same as a CryptoException.
                if( KeyFormats.verifyCertificateSignature(leaf.certificate, keyInfo) )
                    {
                    rootFirst.add(keyInfo);
                    buildChain(bufferCert.certificate, rootFirst);
                    return;
                    }
                }
            catch( CryptoException ce )
                {
                // unsuitable certificate for verification, skip
                }
            }
        }

    public void importEntry(KeyEntryData ce)
        throws java.lang.Exception
        {
        // Hands every stored certificate to the visitor in list order, as PEM text with its
        // subject, issuer and serial.
        for (int i = 0; i < certificates.size(); i++)
            {
            CertificateChoice bufferCert = ((CertEntry)certificates.get(i)).certificate;
            ce.visit(StringCodec2.pemWrap(getEncodedCertificate(bufferCert), "CERTIFICATE"), getSubject(bufferCert), getIssuer(bufferCert), getSerialNumber(bufferCert), false);
            }
        }

    public java.security.cert.Certificate[] getCertificateChain(String entryName)
        {
        // Each chain element's raw bytes are parsed into platform certificates, keeping
        // listEntries' leaf-first order.
        KeyInfo2[] chainBuffer = listEntries(entryName);
        java.security.cert.Certificate[] result = new java.security.cert.Certificate[chainBuffer.length];
        for (int i = 0; i < chainBuffer.length; i++)
            result[i] = KeyFormats.parseCertificate(chainBuffer[i].getRawBytes());

        return result;
        }

    public void storeKeyEntry(String bufferName, java.security.cert.Certificate bufferCert, java.security.PrivateKey privateKey, String pwd, java.security.cert.Certificate[] chain)
        {
        // Writing is not supported: this method, storeRecord, setCertificate and deleteEntry all
        // throw code 702.
        throw new CodedException2(702, "Functionality not available");
        }

    public void storeRecord(String bufferName, int keyLength, int keyType, KeyInfo2 result, KeyData keyData, java.util.Vector store, String value, int copyFactor, String addressbook)
        {
        throw new CodedException2(702, "Functionality not available");
        }

    public java.security.cert.X509Certificate getRootCertificate()
        {
        // Null until findEntry has stored non-empty signature bytes.
        if (certificateData != null && certificateData.length > 0)
            return KeyFormats.parseCertificate(certificateData);
        else
            return null;
        }

    public void setCertificate(java.security.cert.X509Certificate bufferCert)
        {
        throw new CodedException2(702, "Functionality not available");
        }
    }
