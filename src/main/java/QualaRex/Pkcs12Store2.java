/*
 * Loads a PKCS#12 container, given in memory or as a file path, and serves its certificates and
 * private keys. putBlob stores the passphrase and the source. toCertificate then checks the
 * optional SHA-1 MAC and walks each safe content, decrypting encrypted ones through decryptData,
 * and readSafeBags files certificate bags in certEntries and shrouded key bags in keyEntries. Key
 * lookups find a bag by its hex name and decrypt it on demand with the same passphrase, recording
 * the key algorithm in algorithmOid. Certificate lookups match by subject text or by encoded
 * bytes. queueTransfer writes a rebuilt container back to the same file or buffer.
 */
package QualaRex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.AuthenticatedSafe;
import org.bouncycastle.asn1.pkcs.CertBag;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.EncryptedData;
import org.bouncycastle.asn1.pkcs.MacData;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.Pfx;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.SafeBag;

public class Pkcs12Store2 extends CertificateStore6
{
    /**
     * Holds the key algorithm OID from the most recent key decryption. resolveAlias reads it right
     * after decryptKeyBag sets it, and getEntryCount sets it from the first key bag.
     */
    private String         algorithmOid     = "";
    /**
     * Holds Endpoint objects, one per shrouded key bag, in the order they appear in the container.
     */
    private Vector         keyEntries       = new Vector();

    protected Pkcs12Store2()
    {
    }

    @Override
    public void putBlob(int sType, byte[] containerBlob, String containerConfig)
    {
        // Passphrase, blob copy and store type are recorded before any parsing. queueTransfer
        // therefore knows where to write even when the file is missing or the blob is empty.
        passphrase = containerConfig;
        keyData = StringCodec2.copyBytes(containerBlob);
        storeType = sType;

        // store type 2: the blob holds the path of the file to read
        if (sType == 2)
        {
            // For type 2, keyData keeps the path bytes, not the file contents.
            File file = new File(StringCodec2.toText(containerBlob));

            // A missing file is not an error: the store stays empty, and queueTransfer can still
            // create the file later.
            if (!file.exists())
            {
                return;
            }
            else
            {
                ByteArrayBuilder buffer = new ByteArrayBuilder();
                FileInputStream is;
                byte[] readBuffer = new byte[65536];
                int read = 0;

                try
                {
                    is = new FileInputStream(file);

                    // Reads in 64 KiB chunks until read returns zero or -1, appending only the
                    // bytes actually read.
                    while ((read = is.read(readBuffer)) > 0)
                    {
                        buffer.appendRange(readBuffer, 0, read);
                    }

                    is.close();
                }
                catch (Exception ex)
                {
                    // Any failure while opening or reading becomes error 305, naming the file.
                    throw new ErrorUtil(305, "Could not read file (" + file.getName() + ").");
                }

                containerBlob = buffer.toArray();
            }
        }
        else
        {
            // An empty in-memory blob leaves the store empty instead of reaching the parser.
            if (containerBlob.length == 0)
            {
                return;
            }
        }

        toCertificate(containerBlob);
    }

    /**
     * Walks the authenticated safe: plain octet content is parsed directly, encrypted content is
     * decrypted with the passphrase first. A SHA-1 MAC, when the store carries one, must match the
     * passphrase and the content first.
     */
    private void toCertificate(byte[] keyBlob)
    {
        Pfx crt = Pfx.getInstance(Pkcs12Store.toAsn1(keyBlob));

        ContentInfo[] safeContents = new ContentInfo[0];

        // If the auth safe does not hold octet content, safeContents stays empty and no entries
        // are loaded.
        if (crt.getAuthSafe().getContent() instanceof ASN1OctetString)
        {
            ASN1OctetString octets = (ASN1OctetString)crt.getAuthSafe().getContent();
            safeContents = AuthenticatedSafe.getInstance(Pkcs12Store.toAsn1(octets.getOctets())).getContentInfo();

            // The MAC key and HMAC are those CryptoUtils.computeMac writes the MAC with.
            MacData macData = crt.getMacData();

            // The check runs only when MAC data is present and its digest algorithm is SHA-1. A
            // store without a MAC, or with another algorithm, is opened without it.
            if (macData != null && macData.getMac().getAlgorithmId().getAlgorithm().getId().equals("1.3.14.3.2.26"))
            {
                PasswordKeyDeriver keyGen = new PasswordKeyDeriver();
                keyGen.setSalt(macData.getSalt());
                keyGen.setHashAlgorithm("SHA1");
                keyGen.setPassword(passphrase);

                byte[] mac = null;

                try
                {
                    // A 20-byte key is derived from the passphrase, the salt and the stored
                    // iteration count, then applied over the raw auth-safe octets. Any exception
                    // is swallowed and leaves mac null for the comparison.
                    mac = new ShaHalf(keyGen.deriveKeyC(macData.getIterationCount().intValue(), 20)).digest(octets.getOctets());
                }
                catch (Exception ex)
                {
                }

                // A mismatch is reported as a wrong password (271) before any bag is read.
                if (!StringCodec2.bytesEqual(mac, macData.getMac().getDigest()))
                {
                    throw new ErrorUtil(271, "Cannot open certificate store: The specified password is not correct.");
                }
            }
        }

        byte[] der = null;

        for (int i = 0; i < safeContents.length; i++)
        {
            ContentInfo contentInfo = safeContents[i];

            // Octet content is an unencrypted bag sequence, and sequence content is parsed as
            // EncryptedData; any other content type is skipped.
            if (contentInfo.getContent() instanceof ASN1OctetString)
            {
                ASN1OctetString octets = (ASN1OctetString)contentInfo.getContent();
                readSafeBags(octets.getOctets());
            }
            else if (contentInfo.getContent() instanceof ASN1Sequence)
            {
                EncryptedData encryptedData = EncryptedData.getInstance(contentInfo.getContent());
                String    oid  = encryptedData.getEncryptionAlgorithm().getAlgorithm().getId();
                ASN1Encodable param = encryptedData.getEncryptionAlgorithm().getParameters();
                // Passes the encryption OID and the DER of its parameters, which decryptData
                // decodes as salt and iteration count.
                der = decryptData(encryptedData.getContent().getOctets(), oid, Pkcs12Store.toDer(param));

                readSafeBags(der);
            }
        }
    }

    private void readSafeBags(byte[] pfxBlob)
    {
        // The blob must decode as a sequence of SafeBags, each classified by its bag type OID.
        // Bags of any type other than the two handled below are ignored.
        ASN1Sequence bags = ASN1Sequence.getInstance(Pkcs12Store.toAsn1(pfxBlob));

        for (int i = 0; i < bags.size(); i++)
        {
            SafeBag bag = SafeBag.getInstance(bags.getObjectAt(i));

            if (bag.getBagId().equals(PKCSObjectIdentifiers.certBag))
            {
                CertBag certBag = CertBag.getInstance(bag.getBagValue());

                // Only certificate bags with this cert type are decoded; other certificate types
                // are skipped.
                if (certBag.getCertId().getId().equals("1.2.840.113549.1.9.22.1"))
                {
                    CertificateChoice certificate = new CertificateChoice();
                    certificate.decode(((ASN1OctetString)certBag.getCertValue()).getOctets());

                    CertEntry entry = new CertEntry();

                    // The alias is read from the same attribute that names key bags, as hex text.
                    entry.alias = findAttribute(bag.getBagAttributes(), "1.2.840.113549.1.9.21");
                    entry.certificate   = certificate;

                    certEntries.add(entry);
                }
            }
            else if (bag.getBagId().equals(PKCSObjectIdentifiers.pkcs8ShroudedKeyBag))
            {
                Endpoint keyEntry = new Endpoint();

                // findKeyBag matches aliases against name, and describeEntry returns value.
                // settings holds the still-encrypted key for later decryption.
                keyEntry.name     = findAttribute(bag.getBagAttributes(), "1.2.840.113549.1.9.21");
                keyEntry.value    = findAttribute(bag.getBagAttributes(), "1.2.840.113549.1.9.20");
                keyEntry.settings     = new SqlBaseStatement();
                keyEntry.settings.decode(Pkcs12Store.toDer(bag.getBagValue()));

                keyEntries.add(keyEntry);
            }
        }
    }

    /**
     * Scans attributes for the given OID and returns the first value whose tag suits that OID, as
     * text. A matching attribute with any other tag is passed over, and no match or a null set
     * yields an empty string.
     */
    private String findAttribute(ASN1Set attrList, String attributeName)
    {
        for (int j = 0; attrList != null && j < attrList.size(); j++)
        {
            Attribute attribute = Attribute.getInstance(attrList.getObjectAt(j));

            if (attribute.getAttrType().getId().equals(attributeName))
            {
                AsnElement ae = new AsnElement();
                // Tag validation is off so any tag decodes; the real tag is then taken from the
                // first DER byte so the checks below can test it.
                ae.setValidateTag(false);
                ae.decode(Pkcs12Store.toDer(attribute.getAttrValues().getObjectAt(0)));
                ae.setTag(Pkcs12Store.toDer(attribute.getAttrValues().getObjectAt(0))[0] & 0xFF);

                byte[] abBuf = ae.content;

                // Octet-string (tag 4) values become hex text, e.g. the two bytes 0x01 0xAB give
                // four hex digits.
                if (attributeName.equals("1.2.840.113549.1.9.21") &&
                    ae.tag == 4)
                {
                    return "" + StringCodec2.toHex(abBuf, 0, abBuf.length);
                }

                // BMPString (tag 0x1E) values are decoded as UTF-16BE, two bytes per character.
                if (attributeName.equals("1.2.840.113549.1.9.20") &&
                    ae.tag == 0x1e)
                {
                    return StringCodec2.decodeString(ae.content, "UTF-16BE");
                }
            }
        }

        return "";
    }

    /**
     * Every certificate is tested and later matches overwrite earlier ones, so "*" selects the
     * last certificate. An entry whose encoded certificate equals key also wins if it comes after
     * a pattern match.
     */
    @Override
    public String encryptToString(String pattern, byte[] key)
    {
        CertEntry foundCand = null;

        for (int i = 0; i < certEntries.size(); i++)
        {
            CertEntry candidate = (CertEntry)certEntries.get(i);

            if (pattern.equals("*"))
            {
                foundCand = candidate;
            }
            else if (getSubjectName(candidate.certificate).indexOf(pattern) > -1)
                foundCand = candidate;

            byte[] candidatePublicKey = null;

            candidatePublicKey = encodeCertificate(candidate.certificate);

            if (StringCodec2.bytesEqual(key, candidatePublicKey))
                foundCand = candidate;
        }

        CertificateChoice ce = foundCand.certificate;
        return getPublicKeyString(ce);
    }

    /**
     * Decrypts PKCS#12 password-based content. The OID picks the key length and the cipher. The
     * key and an 8-byte IV are derived from the passphrase with SHA-1, using the salt and
     * iteration count decoded from ap.
     */
    private byte[] decryptData(byte[] abBlob, String alg, byte[] ap)
    {
        int keySize = 0;

        // keySize is in bits: the 3DES OID gives 24*8 = 192, so deriveKeyA below yields 24 bytes.
        // An unknown OID leaves 0, and the method then returns an empty array.
        if      (alg.equals("1.2.840.113549.1.12.1.1")) keySize = 16 * 8;  //rc4 128
        else if (alg.equals("1.2.840.113549.1.12.1.2")) keySize = 5 * 8;   //40
        else if (alg.equals("1.2.840.113549.1.12.1.3")) keySize = 24 * 8;  //3des
        else if (alg.equals("1.2.840.113549.1.12.1.4")) keySize = 16 * 8;  //2 key
        else if (alg.equals("1.2.840.113549.1.12.1.5")) keySize = 16 * 8;  //rc2128
        else if (alg.equals("1.2.840.113549.1.12.1.6")) keySize = 5 * 8;   //rc240

        byte[] paramAsn = null;

        paramAsn = ap;

        PbeParameters pbdp = new PbeParameters();
        pbdp.decode(paramAsn);

        PasswordKeyDeriver keyGen = new PasswordKeyDeriver();
        keyGen.setSalt(pbdp.salt.content);
        keyGen.setHashAlgorithm("SHA1");

        keyGen.setPassword(passphrase);

        try
        {
            byte[] key = keyGen.deriveKeyA(pbdp.iterations.value, keySize / 8);
            byte[] iv = keyGen.deriveKeyB(pbdp.iterations.value, 8);
            SymmetricAlgorithm cipher = null;

            // The RC4 variants use the key alone. 3DES and RC2 are set to CryptoUtil padding 2 and
            // mode 1, and the whole blob is decrypted in one call.
            if (alg.equals("1.2.840.113549.1.12.1.1") || alg.equals("1.2.840.113549.1.12.1.2"))
            {
                return Rc4Streams.decrypt(abBlob, key);
            }
            else if (alg.equals("1.2.840.113549.1.12.1.3") || alg.equals("1.2.840.113549.1.12.1.4"))
            {
                cipher = CryptoUtil.createCipher("3des");
                CryptoUtil.setPadding(cipher, 2);
                CryptoUtil.setMode(cipher, 1);

                return cipher.createDecryptor(key, iv).finish(abBlob, 0, abBlob.length);
            }
            else if (alg.equals("1.2.840.113549.1.12.1.5") || alg.equals("1.2.840.113549.1.12.1.6"))
            {
                cipher = CryptoUtil.createCipher("rc2");
                CryptoUtil.setPadding(cipher, 2);
                CryptoUtil.setMode(cipher, 1);
                // RC2 gets its effective key bits set explicitly: 128 or 40, depending on the OID.
                CryptoUtil.setKeyBits(cipher, keySize);

                return cipher.createDecryptor(key, iv).finish(abBlob, 0, abBlob.length);
            }
            else
                return Constants.EMPTY_BYTES;
        }
        catch (Exception ex)
        {
            // Any exception from derivation or decryption is reported as a wrong password (271).
            throw new ErrorUtil(271, "Cannot open certificate store: The specified password is not correct.");
        }
    }

    @Override
    public void removeEntry(String alias)
    {
        throw new ErrorUtil(702, "Not implemented.");
    }

    /**
     * Linear search by name. With duplicate names the first bag wins; null means not found.
     */
    private Endpoint findKeyBag(String alias)
    {
        for (int i = 0; i < keyEntries.size(); i++)
        {
            Endpoint ele = (Endpoint)keyEntries.get(i);

            if (ele.name.equals(alias))
                return ele;
        }

        return null;
    }

    @Override
    public String resolveAlias(String alias, String algorithm)
    {
        // Returns the decrypted key as PEM text, labelled from the algorithmOid that decryptKeyBag
        // just set. A key that is neither RSA nor DSA gives an empty string.
        Endpoint ele = findKeyBag(alias);

        if (ele == null)
        {
            throw new ErrorUtil(289, "Unable to parse private key");
        }

        try
        {
            byte[] abBuf = decryptKeyBag(ele.settings);

            if (algorithmOid.equals("1.2.840.113549.1.1.1"))
            {
                return StringCodec2.toText(StringCodec2.toPem(abBuf, "RSA PRIVATE KEY"));
            }
            else if (algorithmOid.equals("1.2.840.10040.4.1"))
            {
                return StringCodec2.toText(StringCodec2.toPem(abBuf, "DSA PRIVATE KEY"));
            }

            return "";
        }
        catch (Exception ex)
        {
            throw new ErrorUtil(289, "Unable to parse private key");
        }
    }

    /**
     * Decrypts the bag's encrypted bytes with the algorithm and parameters in its header and
     * records the key algorithm in the field. For RSA it returns a PrivateKeyInfo rebuilt from
     * only its algorithm identifier and inner key; for DSA it returns the decrypted bytes
     * unchanged; otherwise it returns null.
     */
    private byte[] decryptKeyBag(SqlBaseStatement eki) throws java.io.IOException
    {
        byte[] abBuf = null;

        if (eki != null)
        {
            // This local shadows the field only inside the block, so the assignment after the
            // block sets the field.
            String algorithmOid = eki.header.head.value;

            AsnElement param = eki.header.tail;
            abBuf = decryptData(eki.trailer.data, algorithmOid, param.getEncoded());
        }

        PrivateKeyInfo derprk = PrivateKeyInfo.getInstance(Pkcs12Store.toAsn1(abBuf));

        algorithmOid = derprk.getPrivateKeyAlgorithm().getAlgorithm().getId();

        if (algorithmOid.equals("1.2.840.113549.1.1.1"))
        {
            byte[] privateKey = StringCodec2.copyBytes(derprk.getPrivateKey().getOctets());
            PrivateKeyInfo f = new PrivateKeyInfo(
                derprk.getPrivateKeyAlgorithm(),
                Pkcs12Store.toAsn1(privateKey));

            return StringCodec2.copyBytes(Pkcs12Store.toDer(f));
        }
        else if (algorithmOid.equals("1.2.840.10040.4.1"))
        {
            return StringCodec2.copyBytes(abBuf);
        }
        else
            return null;
    }

    @Override
    public boolean hasEntry(String alias)
    {
        return findKeyBag(alias) != null;
    }

    @Override
    public String describeEntry(String alias)
    {
        Endpoint key = findKeyBag(alias);

        if (key == null)
            return "";

        return key.value;
    }

    /**
     * Decrypts only the first key bag to learn its algorithm. It returns 1 for RSA, 2 for DSA, and
     * -1 when there is no key or another algorithm, and it also sets algorithmOid.
     */
    @Override
    public int getEntryCount()
    {
        if (keyEntries.size() > 0)
        {
            SqlBaseStatement eki = ((Endpoint)keyEntries.get(0)).settings;

            byte[] abBuf = null;

            String algorithmOid = eki.header.head.value;

            AsnElement param = eki.header.tail;
            abBuf = decryptData(eki.trailer.data, algorithmOid, param.getEncoded());

            PrivateKeyInfo derprk = PrivateKeyInfo.getInstance(Pkcs12Store.toAsn1(abBuf));

            this.algorithmOid = derprk.getPrivateKeyAlgorithm().getAlgorithm().getId();

            if (this.algorithmOid.equals("1.2.840.113549.1.1.1"))
                return 1;
            else if (this.algorithmOid.equals("1.2.840.10040.4.1"))
                return 2;
        }

        return -1;
    }

    /**
     * Turns the decrypted PKCS#8 data into a JCA PrivateKey. Any exception is rethrown as error
     * 289.
     */
    @Override
    public PrivateKey loadPrivateKey(String alias, String algorithm)
    {
        Endpoint ele = findKeyBag(alias);
        if (ele == null)
        {
            throw new ErrorUtil(289, "Unable to parse private key");
        }

        try
        {
            byte[] abBuf = null;

            if (ele.settings != null)
            {
                // This name is local to the block, so the assignment after the block sets the
                // field.
                String algorithmOid = ele.settings.header.head.value;

                AsnElement param = ele.settings.header.tail;
                abBuf = decryptData(ele.settings.trailer.data, algorithmOid, param.getEncoded());
            }

            PrivateKeyInfo derprk = PrivateKeyInfo.getInstance(Pkcs12Store.toAsn1(abBuf));

            algorithmOid = derprk.getPrivateKeyAlgorithm().getAlgorithm().getId();

            if (algorithmOid.equals("1.2.840.113549.1.1.1"))
            {
                IntegerSequenceElement derprip = new IntegerSequenceElement();
                derprip.decode(derprk.getPrivateKey().getOctets());

                // Signum 1 reads each INTEGER's content as unsigned, so a leading 0x00 byte or a
                // set high bit still gives the same positive value.
                BigInteger modulus = new BigInteger(1, derprip.modulus.content);
                BigInteger publicExponent = new BigInteger(1, derprip.publicExponent.content);
                BigInteger privateExponent = new BigInteger(1, derprip.privateExponent.content);
                BigInteger primeP = new BigInteger(1, derprip.prime1.content);
                BigInteger primeQ = new BigInteger(1, derprip.prime2.content);
                BigInteger primeExponentP = new BigInteger(1, derprip.exponent1.content);
                BigInteger primeExponentQ = new BigInteger(1, derprip.exponent2.content);
                BigInteger crtCoefficient = new BigInteger(1, derprip.coefficient.content);

                RSAPrivateCrtKeySpec
                pkcs8Spec = new RSAPrivateCrtKeySpec(modulus, publicExponent,
                                                     privateExponent, primeP, primeQ,
                                                     primeExponentP, primeExponentQ,
                                                     crtCoefficient);

                KeyFactory myKeyFactory = KeyFactory.getInstance("RSA");

                return myKeyFactory.generatePrivate(pkcs8Spec);
            }
            else if (algorithmOid.equals("1.2.840.10040.4.1"))
            {
                SequenceDecoder dprip = new SequenceDecoder();
                // The DSA domain values p, q and g come from the algorithm identifier's
                // parameters, while x is the INTEGER in the private key octets.
                dprip.decode(Pkcs12Store.toDer(derprk.getPrivateKeyAlgorithm().getParameters()));

                IntegerValue privateValue = new IntegerValue();
                privateValue.decode(derprk.getPrivateKey().getOctets());

                BigInteger x = new BigInteger(1, privateValue.content);
                BigInteger p = new BigInteger(1, dprip.first.content);
                BigInteger q = new BigInteger(1, dprip.second.content);
                BigInteger g = new BigInteger(1, dprip.third.content);

                DSAPrivateKeySpec dsaPrivateSpec = new DSAPrivateKeySpec(x, p, q, g);

                KeyFactory myKeyFactory = KeyFactory.getInstance("DSA");

                return myKeyFactory.generatePrivate(dsaPrivateSpec);
            }

            // A key of any other algorithm gives null, not an error.
            return null;
        }
        catch (Exception ex)
        {
            throw new ErrorUtil(289, "Unable to parse private key");
        }
    }

    @Override
    public PublicKey loadPublicKey(String pattern, byte[] key)
    {
        // Selects a certificate the same way as encryptToString, with the last match winning, but
        // returns null when nothing matches.
        CertEntry foundCand = null;

        for (int i = 0; i < certEntries.size(); i++)
        {
            CertEntry candidate = (CertEntry)certEntries.get(i);

            if (pattern.equals("*"))
            {
                foundCand = candidate;
            }
            else if (getSubjectName(candidate.certificate).indexOf(pattern) > -1)
                foundCand = candidate;

            byte[] candidatePublicKey = null;

            candidatePublicKey = encodeCertificate(candidate.certificate);

            if (StringCodec2.bytesEqual(key, candidatePublicKey))
                foundCand = candidate;
        }

        if (foundCand == null)
            return null;

        CertificateChoice ce = foundCand.certificate;

        return toPublicKey(ce);
    }

    /**
     * Builds a new PKCS#12 blob with the stored passphrase. For store type 2 it writes the blob
     * over the file named by keyData; otherwise the blob becomes the new keyData.
     */
    @Override
    public void queueTransfer(String alias, int type, int transferSize, KeyInfo2 newCert, EncryptedBlob newKey, Vector certs, String alg, int op, String keyClass)
    {
        try
        {
            byte[] newKeyBlob = CryptoUtils.buildPkcs12(alias, type, passphrase, transferSize, newCert, newKey, certs, op, keyClass);

            if (storeType == 2)
            {
                FileOutputStream fos = new FileOutputStream(StringCodec2.toText(keyData));
                fos.write(newKeyBlob);
                fos.close();
            }
            else
                keyData = StringCodec2.copyBytes(newKeyBlob);
        }
        catch (Exception ex)
        {
            // Build and write failures both become error 291 with the exception's description.
            throw new ErrorUtil(291, ErrorUtil.describe(ex));
        }
    }

}
