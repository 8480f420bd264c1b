/*
 * Converts keys, names and certificates between text, XML, DER and JCA forms. XML export pulls RSA
 * or DSA key parts from a KeyInfo2, pads them to fixed widths and Base64-encodes each element.
 * buildX509Certificate generates a new key pair and has buildCertificateRecord build and sign a
 * certificate. It then packs the encrypted private key, the certificate and any issuer chain into
 * a password-protected PKCS#12-style structure with a SHA-1 HMAC over its contents. The oidNames
 * table is filled once in the static block and read both ways, by OID in getOidName and by short
 * name in findOidForName.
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
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

class KeyFormats
{
    /**
     * One mask per bit of a byte, most significant first, so bitMasks[i] tests bit i counted from
     * the top.
     */
    public static final int[] bitMasks = { 0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01 };
    
    /**
     * Eight display names held in a fixed order; positions matter to any caller that indexes them.
     */
    public static final String[] keyUsageNames = {
        "Digital Signatures",
        "Key Authentication",
        "Key Encryption",
        "Data Encryption",
        "Key Agreement",
        "Certificate Signing",
        "Key Signing",
        "Encryption Only"
    };
    
    /**
     * Group 2 captures the dash run, and the \2 back-references force the END line to use the same
     * number of dashes. \3 forces END to repeat the same label as BEGIN. Group 8 holds optional
     * "Name: value" header lines, including backslash continuations. Group 9 holds the Base64 body
     * lines that unwrapPemKey decodes.
     */
    public static RegexParser pemPattern = new RegexParser(
        "((-{4,5})[ \\t]?BEGIN ((((?:(.+) )?(PRIVATE|PUBLIC)) KEY)|CERTIFICATE)[ \\t]?\\2)(?:[\\r\\n|\\r|\\n]*)((?:.*:(?:[ \\t](?:[^\\\\\\r\\n]*(?:\\\\(?:\\r\\n|\\r|\\n)?)?)*)?(?:\\r\\n|\\r|\\n))*)(?:[\\r\\n|\\r|\\n]*)((?:[a-zA-Z0-9+/]+={0,2}(?:[\\r\\n|\\r|\\n]+))+)(\\2[ \\t]?END \\3[ \\t]?\\2)(?:[\\r\\n|\\r|\\n]*)",
        6
    );

    /**
     * Group 1 is a header name with no colon or whitespace. Group 2 is everything after the colon
     * up to a line end, and it may run across lines that end in a backslash.
     */
    public static RegexParser headerPattern = new RegexParser(
        "([^: \\t\\r\\n]+)[ \\t]*:((?:[^\\\\\\r\\n]*(?:[ \\t]*\\\\(?:\\r\\n|\\r|\\n))*)+)(?:\\r\\n|\\r|\\n)",
        6
    );

    /**
     * Group 1 is the algorithm suffix after "ssh-", group 2 the Base64 key blob, and group 3 the
     * optional trailing comment after one space.
     */
    public static RegexParser sshPublicKeyPattern = new RegexParser(
        "ssh-(rsa|dsa|dss) ([a-zA-Z0-9+/]+={0,2})(?: (.*))?",
        6
    );
    
    /**
     * Capture groups in order are: format version, key algorithm, encryption name (aes256-cbc or
     * none), comment, public line count, public Base64 block, private line count, private Base64
     * block and the hex MAC. The encryption names it accepts are the same ones decryptAes256Key
     * handles.
     */
    public static RegexParser puttyKeyPattern = new RegexParser(
        "PuTTY-User-Key-File-(1|2):[ \\t]*ssh-(rsa|dss)[ \\t]*" +
        "(?:[\\r\\n|\\r|\\n]*)Encryption:[ \\t]*(aes256-cbc|none)[ \\t]*" +
        "(?:[\\r\\n|\\r|\\n]*)Comment:[ \\t]*(.*)[ \\t]*" +
        "(?:[\\r\\n|\\r|\\n]*)Public-Lines:[ \\t]*(\\d+)[ \\t]*" +
        "(?:[\\r\\n|\\r|\\n]*)([a-zA-Z0-9+/\\s]+={0,2})[ \\t]*" + 
        "(?:[\\r\\n|\\r|\\n]*)Private-Lines:[ \\t]*(\\d+)[ \\t]*" +
        "(?:[\\r\\n|\\r|\\n]*)([a-zA-Z0-9+/\\s]+={0,2})[ \\t]*" +
        "(?:[\\r\\n|\\r|\\n]*)Private-MAC:[ \\t]*([a-zA-Z0-9]+)[ \\t]*" +
        "(?:[\\r\\n|\\r|\\n]*)",
        6
    );
    
    /**
     * Maps dotted OID strings to the short attribute names used in distinguished-name text. It is
     * read by OID in getOidName and scanned by value in findOidForName.
     */
    protected static Hashtable oidNames = new Hashtable();
    
    public static int counter = 0;
    
    /**
     * Runs once at class load, so the table is complete before any name parsing or lookup.
     */
    static
    {
        Sync.put(oidNames, "1.2.840.113549.1.9.1", "E");
        Sync.put(oidNames, "2.5.4.3",  "CN");
        Sync.put(oidNames, "2.5.4.6",  "C");
        Sync.put(oidNames, "2.5.4.7",  "L");
        Sync.put(oidNames, "2.5.4.8",  "S");
        Sync.put(oidNames, "2.5.4.9",  "STREET");
        Sync.put(oidNames, "2.5.4.10", "O");
        Sync.put(oidNames, "2.5.4.11", "OU");
        Sync.put(oidNames, "2.5.4.12", "T");
        Sync.put(oidNames, "2.5.4.17", "PostalCode");
    }
    
    public static String getOidName(String oid)
    {
        // Returns null for any OID not registered in the static block.
        return (String)Sync.get(oidNames, oid);
    }
    
    /**
     * Parses text like CN=Test,O=Org into an RdnSequence2 with one single-attribute RDN set per
     * name=value pair, in input order. nOpen marks the name part and vOpen marks the inside of
     * double quotes. Spaces are dropped only while reading a name, and commas inside quotes are
     * kept as value text. An empty string, or text with no '=', gives an empty sequence.
     */
    public static RdnSequence2 parseDistinguishedName(String name)
    {
        RdnSequence2 dname = new RdnSequence2();
        StringBuffer nbuff = new StringBuffer();
        StringBuffer vbuff = new StringBuffer();
        boolean nOpen = true;
        boolean vOpen = false;
        boolean done = false;
        char chr;

        for (int i = 0; i < name.length(); i++)
        {
            chr = name.charAt(i);

            // In the name part each character up to '=' is collected except spaces, so " CN ="
            // yields the name "CN".
            if (nOpen)
            {
                if (chr == '=')
                {
                    nOpen = false;
                }
                else if (chr != ' ')
                {
                    nbuff.append(chr);
                }
            }
            else
            {
                // A quote toggles quoting on and off, and the quote characters themselves are
                // never stored.
                if (vOpen)
                {
                    if (chr == '"')
                    {
                        vOpen = false;
                    }
                    else
                    {
                        vbuff.append(chr);
                    }
                }
                else if (chr == '"')
                {
                    vOpen = true;
                }
                else if (chr == ',')
                {
                    done = true;
                    nOpen = true;
                }
                else
                {
                    vbuff.append(chr);
                }
                
                // The last character has already been appended above, so the final pair is emitted
                // with its full value even though no comma follows it.
                if (i == name.length() - 1)
                {
                    done = true;
                }
                
                if (done)
                {
                    // The flag is reset before emitting so the next pair starts fresh.
                    done = false;
                
                    CompositeCodec comp = new CompositeCodec();

                    String oid = findOidForName(nbuff.toString());
                    comp.firstStage.oid = oid;
                    comp.secondStage.tag = stringTypeForOid(oid);
                    comp.secondStage.value = 
                        StringCodec2.toBytes(vbuff.toString());
        
                    RdnSequence3 rdn = new RdnSequence3();
                    rdn.add(comp);
                    dname.add(rdn);
    
                    // Fresh buffers ensure no characters carry over into the next attribute.
                    nbuff = new StringBuffer();
                    vbuff = new StringBuffer();
                }
            }
        }
        
        return dname;
    }
    
    /**
     * Reverse lookup over oidNames by value. A name not in the table comes back unchanged, so a
     * dotted OID written in the DN text passes straight through as its own OID.
     */
    private static String findOidForName(String name)
    {
        ValueCursor itr = Sync.keys(oidNames);
        String next;
        
        while (itr.hasNext())
        {
            next = (String)itr.next();
            if (name.equals((String)Sync.get(oidNames, next)))
            {
                return next;
            }
        }
        
        return name;
    }
    
    /**
     * Returns string tag 22 for the four listed OIDs, the first of which is the one mapped to "E",
     * and 19 for every other attribute.
     */
    private static int stringTypeForOid(String oid)
    {
        if (oid.equals("1.2.840.113549.1.9.1") ||
            oid.equals("0.9.2342.19200300.100.1.2.25") ||
            oid.equals("0.9.2342.19200300.100.1.3") ||
            oid.equals("1.2.840.113549.1.9.2"))
        {
            return 22;
        }
        
        return 19;
    }
    
    /**
     * Formats the date in GMT both as two-digit-year text and as four-digit-year text, each ending
     * in Z. For 2030-01-02 03:04:05 GMT the four-digit year "2030" sorts before "2050", so the
     * 13-character "300102030405Z" is returned. From 2050 on, the 15-character form is returned
     * instead.
     */
    public static String formatUtcTime(Date date)
    {
        DateFormat fmt = new SimpleDateFormat("yyMMddHHmmss");
        fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        String utcText = fmt.format(date) + "Z";
        
        fmt = new SimpleDateFormat("yyyyMMddHHmmss");
        fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        String gutcText = fmt.format(date) + "Z";
        
        // This compares the first four characters as a string, which works because both years are
        // four digits.
        if (gutcText.substring(0, 4).compareTo("2050") < 0)
        {
            return utcText;
        }
        
        return gutcText;
    }
    
    /*
     *  Set a validity time: UTCTime (tag 23) before 2050, else GeneralizedTime (tag 24).
     */
    static void setTimeValue(BerDecoder2 part, Date date)
    {
        String text = formatUtcTime(date);
        // setTimeValue relies on the length returned by formatUtcTime: 13 characters means the
        // two-digit-year form.
        part.setTag(text.length() == 13 ? 23 : 24);
        part.value = StringCodec2.toBytes(text);
    }
    
    /**
     * Casts the KeyInfo2 keys to RSA types, so it must only be called when the key type is RSA.
     * The public half is dropped when the key has no public PEM text, and the private half when
     * hasPrivateKey is false. If both are dropped, the result is null.
     */
    public static Object extractRsaKey(KeyInfo2 cert)
    {
        RSAPrivateKey priv = (RSAPrivateKey)cert.getPrivateKey();
        RSAPublicKey pub = (RSAPublicKey)cert.getPublicKey();

        if (cert.getPublicKeyPem().length() <= 0)
        {
            pub = null;
        }

        if (!cert.hasPrivateKey())
        {
            priv = null;
        }

        return rsaKeyStruct(priv, pub);
    }
    
    /**
     * Builds an RsaXmlParts from whichever halves are present. When both are given, the private
     * key's modulus overwrites the public one. A CRT private key also supplies the public exponent
     * and all five CRT values, while a plain private key leaves those fields as the public key set
     * them, or null.
     */
    public static Object rsaKeyStruct(RSAPrivateKey priv, RSAPublicKey pub)
    {
        if (priv == null && pub == null)
        {
            return null;
        }
        
        RsaXmlParts key = new RsaXmlParts();

        if (pub != null)
        {
            key.modulus = bigIntegerBytes(pub.getModulus());
            key.publicExponent = bigIntegerBytes(pub.getPublicExponent());
        }

        if (priv != null)
        {
            key.modulus = bigIntegerBytes(priv.getModulus());
            key.privateExponent = bigIntegerBytes(priv.getPrivateExponent());

            if (priv instanceof RSAPrivateCrtKey)
            {
                RSAPrivateCrtKey privCrt = (RSAPrivateCrtKey)priv;

                key.publicExponent = bigIntegerBytes(privCrt.getPublicExponent());
                key.primeP = bigIntegerBytes(privCrt.getPrimeP());
                key.primeQ = bigIntegerBytes(privCrt.getPrimeQ());
                key.primeExponentP = bigIntegerBytes(privCrt.getPrimeExponentP());
                key.primeExponentQ = bigIntegerBytes(privCrt.getPrimeExponentQ());
                key.crtCoefficient = bigIntegerBytes(privCrt.getCrtCoefficient());
            }
        }
        
        return key;
    }
    
    /**
     * DSA counterpart of extractRsaKey, with the same rules for dropping the public half (no
     * public PEM) or the private half (hasPrivateKey false).
     */
    public static Object extractDsaKey(KeyInfo2 cert)
    {
        DSAPrivateKey priv = (DSAPrivateKey)cert.getPrivateKey();
        DSAPublicKey pub = (DSAPublicKey)cert.getPublicKey();
        
        if (cert.getPublicKeyPem().length() <= 0)
        {
            pub = null;
        }
        
        if (!cert.hasPrivateKey())
        {
            priv = null;
        }
        
        return dsaKeyStruct(priv, pub);
    }
    
    /**
     * Fills y from the public key and x from the private key. The domain parameters p, q and g
     * come from the private key when present, otherwise from the public key. If neither key
     * carries params, p, q and g stay null.
     */
    public static Object dsaKeyStruct(DSAPrivateKey priv, DSAPublicKey pub)
    {
        if (priv == null && pub == null)
        {
            return null;
        }
        
        DsaXmlParts key = new DsaXmlParts();
        DSAParams parms = null;
        
        if (pub != null)
        {
            key.y = bigIntegerBytes(pub.getY());
            parms = pub.getParams();
        }

        if (priv != null)
        {
            key.x = bigIntegerBytes(priv.getX());
            parms = priv.getParams();
        }

        if (parms != null)
        {
            key.p = bigIntegerBytes(parms.getP());
            key.g = bigIntegerBytes(parms.getG());
            key.q = bigIntegerBytes(parms.getQ());
        }
        
        return key;
    }
    
    /**
     * Pads p, g and y to a multiple of 64 bits derived from p's length, and pads q and x to 160,
     * 224 or 256 bits depending on that size. For a 129-byte p (a sign byte plus 128), bits =
     * ((129*8+8)/64)*64 = 1024, so p, g and y become 128 bytes and q and x become 20. p must be
     * non-null.
     */
    public static void padDsaKey(DsaXmlParts key)
    {
        // The extra 8 absorbs a leading sign byte before rounding down to a multiple of 64.
        int bits = ((key.p.length * 8 + 8) / 64) * 64;
        
        key.y     = padBytes(bits / 8, key.y);
        key.g     = padBytes(bits / 8, key.g);
        key.p     = padBytes(bits / 8, key.p);
        
        int qBits;
        if (bits < 2048)
        {
            qBits = 160;
        }
        else if (bits < 3072)
        {
            qBits = 224;
        }
        else
        {
            qBits = 256;
        }
        
        key.q     = padBytes(qBits / 8, key.q);
        key.x     = padBytes(qBits / 8, key.x);
    }
    
    /**
     * Rounds the modulus length in bytes to a multiple of 8 and pads or trims each field to that
     * size, with the five CRT values at half size. For 129 bytes: rem = 1, size = 128*8 = 1024
     * bits, so the modulus becomes 128 bytes and the primes 64. For 127 bytes: rem = 7 >= 4 rounds
     * up to 128 bytes. The public exponent is left as is.
     */
    public static void padRsaKey(RsaXmlParts key)
    {
        // Without a modulus there is no size to pad to, so the key is left untouched.
        if (key.modulus == null)
        {
            return;
        }
        
        int bits = key.modulus.length;
        int remBits = bits % 8;
        int bsizeBits = (bits - remBits + (remBits >= 4 ? 8 : 0)) * 8;

        key.modulus         = padBytes(bsizeBits / 8,  key.modulus);
        key.privateExponent = padBytes(bsizeBits / 8,  key.privateExponent);
        key.primeP          = padBytes(bsizeBits / 16, key.primeP);
        key.primeQ          = padBytes(bsizeBits / 16, key.primeQ);
        key.primeExponentQ  = padBytes(bsizeBits / 16, key.primeExponentQ);
        key.crtCoefficient  = padBytes(bsizeBits / 16, key.crtCoefficient);
        key.primeExponentP  = padBytes(bsizeBits / 16, key.primeExponentP);
    }
    
    /**
     * Left-aligns a big-endian value to exactly count bytes. A shorter array gets leading zeros,
     * and a longer one loses its leading bytes. With count 4, the array [1,2,3] becomes [0,1,2,3]
     * and [0,1,2,3,4] becomes [1,2,3,4]. Null stays null, and an array of the right length is
     * returned as is.
     */
    public static byte[] padBytes(int count, byte[] bytes)
    {
        if (bytes == null)
        {
            return null;
        }
        
        int pad = count - bytes.length;
        
        if (pad != 0)
        {
            byte[] nb = new byte[bytes.length + pad];
        
            if (pad > 0)
            {
                // Copying at offset pad leaves the first pad bytes zero, as new Java arrays are.
                System.arraycopy(bytes, 0, nb, pad, bytes.length);
            }
            else
            {
                // With pad negative, copying from index -pad keeps the last count bytes.
                System.arraycopy(bytes, -pad, nb, 0, nb.length);
            }
        
            return nb;
        }
        
        return bytes;
    }
    
    /**
     * Key type 1 is treated as RSA and 2 as DSA, matching the extractor each branch calls. Any
     * other type, a null cert, or a cert with neither key half yields an empty string. isPrivate
     * adds the private elements.
     */
    public static String toXmlKeyValue(KeyInfo2 cert, boolean isPrivate)
    {
        if (cert == null)
        {
            return "";
        }
        
        if (cert.getKeyType() == 1)
        {
            Object parts = extractRsaKey(cert);
            if (parts == null)
            {
                return "";
            }

            return rsaToXml((RsaXmlParts)parts, isPrivate);
        }
        else if (cert.getKeyType() == 2)
        {
            Object parts = extractDsaKey(cert);
            if (parts == null)
            {
                return "";
            }

            return dsaToXml((DsaXmlParts)parts, isPrivate);
        }
        
        return "";
    }
    
    /**
     * Pads the key in place first, so the caller's RsaXmlParts is changed. Elements whose value is
     * null or empty are left out by appendXmlElement, so a public-only key gives just Modulus and
     * Exponent.
     */
    public static String rsaToXml(RsaXmlParts key, boolean isPrivate)
    {
        StringBuffer sb = new StringBuffer();
        padRsaKey(key);
        
        sb.append("<RSAKeyValue>");
        appendXmlElement(sb, "Modulus",  key.modulus);
        appendXmlElement(sb, "Exponent", key.publicExponent);

        if (isPrivate)
        {
            appendXmlElement(sb, "P",        key.primeP);
            appendXmlElement(sb, "Q",        key.primeQ);
            appendXmlElement(sb, "DP",       key.primeExponentP);
            appendXmlElement(sb, "DQ",       key.primeExponentQ);
            appendXmlElement(sb, "InverseQ", key.crtCoefficient);
            appendXmlElement(sb, "D",        key.privateExponent);
        }

        sb.append("</RSAKeyValue>");
        
        return sb.toString();
    }
    
    /**
     * Pads the key in place before writing. J is computed as (p - 1) / q with both read as
     * unsigned, so p and q must be present and q non-zero.
     */
    public static String dsaToXml(DsaXmlParts key, boolean isPrivate)
    {
        padDsaKey(key);
        StringBuffer sb = new StringBuffer();
        
        sb.append("<DSAKeyValue>");
        appendXmlElement(sb, "P", key.p);
        appendXmlElement(sb, "Q", key.q);
        appendXmlElement(sb, "G", key.g);
        appendXmlElement(sb, "Y", key.y);
        appendXmlElement(sb, "J", bigIntegerBytes(new BigInteger(1, key.p).subtract(BigInteger.ONE).divide(new BigInteger(1, key.q))));
        
        if (isPrivate)
        {
            appendXmlElement(sb, "X", key.x);
        }
        
        sb.append("</DSAKeyValue>");
        
        return sb.toString();
    }
    
    /**
     * Writes name and Base64 text only when the value has bytes, so missing fields vanish from the
     * XML instead of appearing as empty tags.
     */
    private static void appendXmlElement(
        StringBuffer sb, 
        String name, 
        byte[] value
    ){
        if (value != null && value.length > 0)
        {
            sb.append("<" + name + ">");
            sb.append(StringCodec2.toText(StringCodec2.encodeBase64(value, false)));
            sb.append("</" + name + ">");
        }
    }
    
    /**
     * BigInteger.toByteArray is two's complement and may carry a leading zero sign byte. The pad
     * methods trim or keep that byte depending on the target size.
     */
    private static byte[] bigIntegerBytes(BigInteger value)
    {
        if (value == null)
        {
            return null;
        }
            
        return value.toByteArray();
    }
    
    /*
     *  Create a key store instance for the given format.
     */
    public static KeyStore openKeyStore(int keyFormat, String keyProvider)
    {
        // Formats 2 and 3 select PKCS12. Formats 4 and 5, and any other value, fall back to JKS.
        String format = "jks";

        switch (keyFormat)
        {
        case 4:
        case 5:
            format = "jks";
            break;
        case 2:
        case 3:
            format = "pkcs12";
            break;
        }

        try
        {
            // A non-empty provider name selects that JCA provider; otherwise the default provider
            // lookup is used.
            if (keyProvider != null && keyProvider.length() > 0)
            {
                return KeyStore.getInstance(format, keyProvider);
            }

            return KeyStore.getInstance(format);
        }
        catch (Exception e)
        {
            // Every failure, such as an unknown format or provider, is reported as error 271.
            String notice = "Cannot open certificate store: " + 
                AsnException.messageOf(e);
            throw new AsnException(271, notice);
        }
    }
    
    /*
     *  Read file contents as bytes, then close the stream.
     */
    public static byte[] readFileBytes(String path)
    {
        FileInputStream file = null;
        
        try
        {
            // Open failures are reported as error 303, before any buffer is allocated.
            file = new FileInputStream(path);
        }
        catch (IOException e)
        {
            String notice = "Could not open file (" + path + ").";
            throw new AsnException(303, notice);
        }
        
        // The buffer is sized from the file length at this moment, so the loop reads at most that
        // many bytes. An empty file yields an empty array.
        byte[] buffer = new byte[(int)new File(path).length()];
        int offset = 0;
        
        try
        {
            int bytesRead = 0;
            
            // Stops when read returns 0 or -1 (end of stream, or no space left requested) and adds
            // each chunk to offset.
            while (
                (bytesRead = file.read(buffer, offset, buffer.length - offset)) > 0 
                    && offset < buffer.length
            )
            {
                offset += bytesRead;
            }
        }
        catch (IOException e)
        {
            throw new AsnException(
                305,
                "Could not read file contents (" + path + ")."
            );
        }
        finally
        {
            // The stream is closed on both success and read failure. A close error is ignored
            // because the data, or the earlier error, is what matters.
            try
            {
                file.close();
            }
            catch (IOException e)
            {
                // ignore
            }
        }
        
        // A file that shrank after its length was taken leaves the buffer short, and that is
        // reported as error 305.
        if (offset < buffer.length)
        {
            String message = "Could not read file contents: " +
                "reached unexpected EOF (" + path + ").";
                
            throw new AsnException(305, message);
        }
        
        return buffer;
    }
    
    /**
     * Runs the input through the digest named by algorithm and returns the result as hex. Null or
     * empty input returns an empty string. If the digest cannot be created or fails, the hex form
     * of StringCodec2.EMPTY is returned.
     */
    public static String decryptToString(
        String algorithm, 
        byte[] encypted
    ){
        if (encypted == null || encypted.length == 0)
        {
            return "";
        }
        
        byte[] result = StringCodec2.EMPTY;

        try
        {
            DigestBase digest = DigestBase.forAlgorithm(algorithm);
            result = digest.digest(encypted);
        }
        catch (Exception e)
        {
            // ignore
        }
            
        return StringCodec2.toHex(result);
    }
    
    /**
     * If the bytes read as text match pemPattern, the Base64 body in group 9 is decoded and made
     * positive. Otherwise the input is returned unchanged, so raw DER passes straight through.
     */
    protected static byte[] unwrapPemKey(byte[] keyBytes)
    {
        RegexMatch match = pemPattern.match(StringUtil.toText(keyBytes));

        if (!match.matches())
        {
            return keyBytes;
        }

        String content = match.group(9);
        byte[] contentBytes = StringCodec2.decodeBase64(content);
        
        return ensurePositiveBytes(contentBytes);
    }
    
    /**
     * Bytes that StringCodec2.isPositive rejects are passed through padLeft with a count of 1;
     * other bytes are returned as they are.
     */
    public static byte[] ensurePositiveBytes(byte[] bytes)
    {
        if (!StringCodec2.isPositive(bytes))
        {
            bytes = StringCodec2.padLeft(1, bytes);
        }
        
        return bytes;
    }
    
    /**
     * Short form with no KDF hash, zero iterations and no separate IV.
     */
    public static byte[] decryptKeyData(
        byte[] ciphertext, 
        String password, 
        String algorithm,
        byte[] iv,
        boolean zeroIv
    ){
        return decryptKeyData(
            ciphertext, 
            password, 
            algorithm, 
            iv, 
            zeroIv,
            null,
            0,
            null
        );
    }
    
    /**
     * A null or "none" algorithm returns the data unchanged. Otherwise the cipher is chosen by
     * name: the three listed DES-EDE3 names, matched case-sensitively, give a 24-byte key, and
     * AES-128-CBC, matched case-insensitively, gives a 16-byte key. Any other name throws error
     * 271. The key is derived from the password with the first 8 IV bytes as salt, then the data
     * is decrypted.
     */
    public static byte[] decryptKeyData(
        byte[] ciphertext, 
        String password, 
        String algorithm,
        byte[] iv,
        boolean zeroIv,
        String kdfAlgorithm,
        int iterations,
        byte[] kdfSalt
    ){
        if (algorithm == null || algorithm.equalsIgnoreCase("none"))
        {
            return ciphertext;
        }

        String cipher = null;
        int keylen = 0;
        
        if (
            algorithm.equals("DES-EDE3-CBC") || 
            algorithm.equals("3des-cbc") || 
            algorithm.equals("DES-EDE3-CFB")
        ){
            cipher = "3des";
            keylen = 24;
        }
        else if (algorithm.equalsIgnoreCase("AES-128-CBC"))
        {
            cipher = "aes";
            keylen = 16;
        }
        else
        {
            String message = "Cannot open certificate store: " + 
                "unknown algorithm identifer \"" + algorithm + "\".";
            
            throw new AsnException(271, message);
        }
        
        // The key-derivation step writes the derived key into this array, keylen bytes long.
        byte[] ivtemp  = new byte[keylen];
        byte[] zeroFilledIv = null;
        
        // When zeroIv is set, decryption uses an 8-byte all-zero IV in place of the supplied one.
        if (zeroIv)
        {
            zeroFilledIv = new byte[8];
        }

        SymmetricAlgorithm cipherImpl = null;
        
        try
        {
            cipherImpl = CryptoUtil.createCipher(cipher);
        }
        catch (Exception e)
        {
            throw new AsnException(
                271,
                AsnException.messageOf(e)
            );
        }
        
        // Mode 1 is used by default; names ending in CFB switch it to mode 4. Padding mode 1 is
        // applied in both cases.
        int mode = 1;
        
        if (algorithm.endsWith("CFB"))
        {
            mode = 4;
        }
        
        CryptoUtil.setMode(cipherImpl, mode);
        CryptoUtil.setPadding(cipherImpl, 1);
        
        try
        {
            KeyDerivationParams params = new KeyDerivationParams();
            
            if (kdfAlgorithm != null)
            {
                params.setHashAlgorithm(kdfAlgorithm);
            }
            
            params.setPassword(password);
            
            // The salt is at most the first 8 bytes of the IV. A longer IV, such as 16 bytes for
            // AES, is cut down to those 8.
            if (iv == null || iv.length <= 8)
            {
                params.setSalt(iv);
            }
            else
            {
                params.setSalt(StringCodec2.copyRange(iv, 0, 8));
            }

            params.deriveKey(iterations, ivtemp, null, zeroIv);
            // IV priority: a non-empty kdfSalt wins, then the zero IV if zeroIv is set, and
            // otherwise the supplied iv.
            byte[] deriveIv = zeroIv ? zeroFilledIv : iv;
            
            if (kdfSalt != null && kdfSalt.length > 0)
            {
                deriveIv = kdfSalt;
            }
            
            ciphertext = cipherImpl.createDecryptor(ivtemp, deriveIv).finish(ciphertext, 0, ciphertext.length);
        }
        catch (Exception e)
        {
            String message = "Cannot open certificate store: " + 
                "could not decrypt data (" + AsnException.messageOf(e) + ").";
            
            throw new AsnException(271, message);
        }
        
        return ciphertext;
    }
    
    /**
     * Handles "none" (data returned unchanged) and aes256-cbc, matched case-insensitively. The
     * 32-byte key is built from two SHA-1 passes over the password, one for each 4-byte counter:
     * the first supplies key bytes 0 to 19 and the second bytes 20 to 31. The IV is 16 zero bytes.
     */
    public static byte[] decryptAes256Key(
        byte[] ciphertext, 
        String password, 
        String algorithm
    ){
        if (algorithm == null || algorithm.equalsIgnoreCase("none"))
        {
            return ciphertext;
        }
        
        algorithm = algorithm.toLowerCase();
        String cipher = null;
        
        if (
            algorithm.equals("aes256-cbc")
        ){
            cipher = "aes";
        }
        else
        {
            String message = "Cannot open certificate store: " + 
                "unknown algorithm identifer \"" + algorithm + "\".";
            
            throw new AsnException(271, message);
        }

        SymmetricAlgorithm blockCipher = null;
        
        try
        {
            blockCipher = CryptoUtil.createCipher(cipher);
        }
        catch (Exception e)
        {
            throw new AsnException(
                271,
                AsnException.messageOf(e)
            );
        }
        
        CryptoUtil.setMode(blockCipher, 1);
        
        try
        {
            byte[] passBytes = StringCodec2.toBytes(password);
            byte[] keyLevel = new byte[32];
            
            // Counter 0 goes in ahead of the password, and the first 20 hash bytes fill the start
            // of the key.
            Sha1Digest3 sha = new Sha1Digest3();
            sha.transformInto(new byte[]{ 0, 0, 0, 0}, 0, 4, keyLevel, 0);
            sha.update(passBytes, 0, passBytes.length);
            
            byte[] hash = sha.doFinal();
            Sync.copy(hash, 0, keyLevel, 0, 20);
            // Reset clears the first pass so the second hash covers only counter 1 and the
            // password; its first 12 bytes complete the 32-byte key.
            sha.reset();
            sha.transformInto(new byte[]{ 0, 0, 0, 1}, 0, 4, keyLevel, 20);
            sha.update(passBytes, 0, passBytes.length);
            
            hash = sha.doFinal();
            Sync.copy(hash, 0, keyLevel, 20, 12);
            
            byte[] iv = new byte[16];
            ciphertext = blockCipher.createDecryptor(keyLevel, iv).finish(ciphertext, 0, ciphertext.length);
        }
        catch (Exception e)
        {
            String message = "Cannot open certificate store: " + 
                "could not decrypt data (" + AsnException.messageOf(e) + ").";
            
            throw new AsnException(271, message);
        }
        
        return ciphertext;
    }
    
    /**
     * Wraps the RSA private key as version 0 with the algorithm OID, and stores the inner key's
     * DER in the wrapper's validity.value field. Every CRT field must be non-null and non-empty,
     * because prependSignByte reads bytes[0].
     */
    private static SequenceEncoding buildRsaPrivateKeyInfo(RsaXmlParts key)
    {
        IntegerSequenceElement addl = new IntegerSequenceElement();
        addl.headerFilter.version = 0;
        addl.modulus.value         = prependSignByte(key.modulus);
        addl.publicExponent.value  = prependSignByte(key.publicExponent);
        addl.privateExponent.value = prependSignByte(key.privateExponent);
        addl.prime1.value          = prependSignByte(key.primeP);
        addl.prime2.value          = prependSignByte(key.primeQ);
        addl.exponent1.value       = prependSignByte(key.primeExponentP);
        addl.exponent2.value       = prependSignByte(key.primeExponentQ);
        addl.coefficient.value     = prependSignByte(key.crtCoefficient);
        addl.transformer.enabled   = false;
        
        SequenceEncoding wrapped = new SequenceEncoding();
        wrapped.issuer.version               = 0;
        wrapped.subject.header.oid           = "1.2.840.113549.1.1.1";
        wrapped.validity.value               = addl.toDerBytes();
        wrapped.extensions.enabled           = true;

        return wrapped;
    }
    
    /**
     * DSA counterpart: p, q and g go into the algorithm parameters and x is stored as a DER
     * integer in the same wrapper field. x, p, q and g must all be present.
     */
    private static SequenceEncoding buildDsaPrivateKeyInfo(DsaXmlParts key)
    {
        TripleSequence addl = new TripleSequence();
        addl.third.value = prependSignByte(key.g);
        addl.first.value = prependSignByte(key.p);
        addl.second.value = prependSignByte(key.q);
        
        StreamBase xkey = new StreamBase();
        xkey.value = prependSignByte(key.x);
        
        SequenceEncoding wrapped = new SequenceEncoding();
        wrapped.issuer.version               = 0;
        wrapped.subject.header.oid           = "1.2.840.10040.4.1";
        wrapped.subject.child                = addl;
        wrapped.validity.value               = xkey.toDerBytes();
        wrapped.extensions.enabled           = true;

        return wrapped;
    }
    
    /**
     * Algorithm choice: DSA if the issuer's key, or newKey's opaque value, says DSA, and RSA
     * otherwise. A fresh key pair of keySize bits is always generated; newKey only affects the
     * algorithm choice. The same password protects both encrypted parts and the MAC. The random
     * salt buffer is refilled between the two encryptions. The certificate record is built, and
     * signed by the issuer or self-signed, by buildCertificateRecord.
     */
    public static byte[] buildX509Certificate(
        String issuer, 
        int serial, 
        String password,
        int daysValid,
        KeyInfo2 issuerCert,
        KeyData newKey,
        Vector extensions,
        int keySize,
        String signatureAlgoirthmn
    ) throws Exception {
        String keyOid = "1.2.840.113549.1.1.1";  // rsa
        String sigOid = signatureOidForName(signatureAlgoirthmn);
        
        if (issuerCert != null && issuerCert.getKeyAlgorithm().equals("DSA"))
        {
            keyOid = "1.2.840.10040.4.1";
            sigOid = "1.2.840.10040.4.3";
        }
        else if (newKey != null && newKey.getOpaque().equals("DSA"))
        {
            keyOid = "1.2.840.10040.4.1";
            sigOid = "1.2.840.10040.4.3";
        }
        
        AsymmetricAlgorithm crypto = null;
        Object keyStruct = null;
        SequenceEncoding newPriv = null;

        if (keyOid.equals("1.2.840.113549.1.1.1"))
        {
            crypto = new RsaEngine();
            crypto.setKeySize(keySize);
            keyStruct = ((RsaEngine)crypto).generateKeyStruct(true);
            newPriv = buildRsaPrivateKeyInfo((RsaXmlParts)keyStruct);
        }
        else if (keyOid.equals("1.2.840.10040.4.1"))
        {
            crypto = new DsaEngine();
            crypto.setKeySize(keySize);
            keyStruct = ((DsaEngine)crypto).generateKeyStruct(true);
            newPriv = buildDsaPrivateKeyInfo((DsaXmlParts)keyStruct);
        }
        
        // The random 8-byte salt and an iteration count of 2000 are stored in params, and the same
        // values drive buildPkcs12Encrypted.
        DoubleCodec params = new DoubleCodec();
        byte[] iv = new byte[8];
        CryptoUtil2.fillRandom(iv);
        params.iv1.value = iv;
        params.iv2.value = 2000;
        
        EmptyCustomizer pkcs12PbeState = new EmptyCustomizer();
        pkcs12PbeState.algorithm.oid.oid = "1.2.840.113549.1.12.1.3";
        pkcs12PbeState.algorithm.child = params;
        pkcs12PbeState.value.value = buildPkcs12Encrypted(
            newPriv.toDerBytes(), 
            "1.2.840.113549.1.12.1.3", 
            params.iv1.value, 
            params.iv2.value, 
            password
        );
        
        // This single attribute object is attached both to the key bag here and to the new
        // certificate's bag in addKeyBag, so both bags carry the same value. The chain
        // certificates get no attribute.
        CompositeDecoder item = new CompositeDecoder();
        item.firstDecoder.oid = "1.2.840.113549.1.9.21";
        RawBytesElement bag = new RawBytesElement();
        bag.value = StringCodec2.intToBytes(0x01000000);
        item.secondDecoder.add(bag);

        CompositeDecoder friendlyNameAttribute = new CompositeDecoder();
        friendlyNameAttribute.firstDecoder.oid = "1.2.840.113549.1.9.20";

        // An 18-character random string of digits 0 to 8, from nextInt(9), encoded as UTF-16BE
        // under tag 30.
        String bmpPass = "";
        Random rand = new Random();
        for (int i = 0; i < 18; i++)
        {
            bmpPass += rand.nextInt(9);
        }
        
        BerDecoder2 fname = new BerDecoder2();
        fname.setTag(30);
        fname.value = StringCodec2.toBytes(bmpPass, "UTF-16BE");
        friendlyNameAttribute.secondDecoder.add(fname);

        ContentInfoParser peb = new ContentInfoParser();
        peb.oidReader.oid = "1.2.840.113549.1.12.10.1.2";
        peb.sequence.inner = pkcs12PbeState;
        peb.optionalFlag.add(item);
        peb.optionalFlag.add(friendlyNameAttribute);
        
        SafeContentsList contents = new SafeContentsList();
        contents.add(peb);
        
        ChunkedReader rawSafeContents = new ChunkedReader();
        rawSafeContents.value = contents.toDerBytes();
        
        ContentInfo keyContentInfo = new ContentInfo();
        keyContentInfo.oid.oid = "1.2.840.113549.1.7.1";
        keyContentInfo.content2.inner = rawSafeContents;

        RecordCodec2 cert = buildCertificateRecord(
            keyStruct, 
            issuer, 
            serial, 
            daysValid, 
            issuerCert, 
            extensions, 
            signatureAlgoirthmn
        );
        
        // Only the new certificate receives the shared attribute. The issuer's chain certificates
        // are appended after it without one.
        LegacyDriverBase certBytes = new LegacyDriverBase();
        certBytes.value = cert.toDerBytes();
        contents = new SafeContentsList();
        addKeyBag(contents, item, certBytes);

        KeyInfo2[] chain;
        
        if (issuerCert != null)
        {
            chain = issuerCert.getChain();
            
            for (int i = 0; i < chain.length; i++)
            {
                certBytes = new LegacyDriverBase();
                certBytes.value = chain[i].getRawBytes();
                addKeyBag(contents, null, certBytes);
            }
        }
        
        // The iv array is already referenced by params. Refilling it gives the certificate
        // encryption a new salt, which is safe only because the key bag was encrypted above.
        CryptoUtil2.fillRandom(iv);
        params.iv1.value = iv;
        
        ChainedFilter privEnc = new ChainedFilter();
        privEnc.inner.value = 0;
        privEnc.next.first.oid = "1.2.840.113549.1.7.1";
        privEnc.next.second.header.oid = "1.2.840.113549.1.12.1.6";
        privEnc.next.second.child = params;
        privEnc.next.third.value = buildPkcs12Encrypted(
            contents.toDerBytes(), 
            "1.2.840.113549.1.12.1.6", 
            params.iv1.value, 
            params.iv2.value, 
            password
        );
        
        ContentInfo certContentInfo = new ContentInfo();
        certContentInfo.oid.oid = "1.2.840.113549.1.7.6";
        certContentInfo.content2.inner = privEnc;
        
        ContentInfoSequence foundation = new ContentInfoSequence();
        foundation.add(keyContentInfo);
        foundation.add(certContentInfo);
        
        // The MAC covers the DER of both content infos, keyed from the password and a random
        // 20-byte salt. foundation is encoded again for the outer structure, so its DER output
        // must stay the same between calls.
        EncryptedContentBlock macData = new EncryptedContentBlock();
        macData.header.algorithm.oid.oid = "1.3.14.3.2.26";  // sha1
        macData.header.algorithm.child.setEnabled(false);
        byte[] saltMac = new byte[20];
        CryptoUtil2.fillRandom(saltMac);
        macData.payload.value = saltMac;
        macData.header.value.value = signPayload(
            foundation.toDerBytes(), 
            saltMac, 
            password
        );
        
        macData.trailer.setEnabled(false);

        SequenceEncoder2 pfx = new SequenceEncoder2();
        pfx.identifier.version = 3;
        pfx.lengthField.oid.oid = "1.2.840.113549.1.7.1";
        pfx.lengthField.content2.inner = new RawBytesElement(foundation.toDerBytes());
        pfx.paddingField = macData;
        
        return pfx.toDerBytes();
    }
    
    /**
     * Builds a version-2 certificate record (the version field holds 2) and signs its DER with the
     * issuer's key, or with keyStruct itself when issuerCert is null. keyStruct's class picks RSA
     * or DSA. The issuer string is always written into trailerBlockA. The dataBlock name comes
     * from issuerCert's subject when an issuer is given, and from the issuer string otherwise.
     */
    public static RecordCodec2 buildCertificateRecord(
        Object keyStruct,
        String issuer, 
        int serial, 
        int daysValid,
        KeyInfo2 issuerCert,
        Vector extensions,
        String signatureAlgorithmn
    ) throws CryptoException {
        String keyOid = "1.2.840.113549.1.1.1";  // rsa
        String sigOid = signatureOidForName(signatureAlgorithmn);

        if (keyStruct instanceof DsaXmlParts)
        {
            keyOid = "1.2.840.10040.4.1";
            sigOid = "1.2.840.10040.4.3";
        }

        // --------------------------------------------------------------------
        // Build the certificate record
        // --------------------------------------------------------------------
        Asn1Integer2 v3cert = new Asn1Integer2();
        v3cert.version = 2;

        RecordCodec2 newcert = new RecordCodec2();
        newcert.tagFrame.prefixBlock.inner = v3cert;
        // The serial bytes are read as an unsigned magnitude and re-encoded minimally, so the DER
        // integer is positive. For example, any byte form of 1 encodes as the single byte 1.
        newcert.tagFrame.headerBlock.value = new BigInteger(1, StringCodec2.intToBytes(serial)).toByteArray();
        
        if (issuerCert == null)
        {
            newcert.tagFrame.dataBlock = parseDistinguishedName(issuer);
        }
        else
        {
            newcert.tagFrame.dataBlock = parseDistinguishedName(issuerCert.getSubjectName());
        }
        
        // Validity runs from now until daysValid days later by the local calendar. Each time is
        // then formatted in GMT by setTimeValue.
        setTimeValue(newcert.tagFrame.extBlock.signonPart, new Date());
        Calendar cal = Calendar.getInstance();
        
        cal.add(Calendar.DAY_OF_MONTH, daysValid);
        setTimeValue(newcert.tagFrame.extBlock.userPart, cal.getTime());
        
        newcert.tagFrame.trailerBlockA = parseDistinguishedName(issuer);

        byte[] bitKey = null;

        if (keyOid.equals("1.2.840.113549.1.1.1"))
        {
            RsaXmlParts key = (RsaXmlParts)keyStruct;
            DualCodec rsaKey = new DualCodec();
            rsaKey.second.value = prependSignByte(key.publicExponent);
            rsaKey.first.value = prependSignByte(key.modulus);

            bitKey = rsaKey.toDerBytes();
            // The extra leading zero byte is the BIT STRING unused-bit count, which is zero
            // because the key DER is whole bytes.
            byte[] publicKeyBits = new byte[bitKey.length + 1];
            System.arraycopy(bitKey, 0, publicKeyBits, 1, bitKey.length);

            newcert.tagFrame.trailerBlock.algorithm.oid.oid = "1.2.840.113549.1.1.1";
            newcert.tagFrame.trailerBlock.publicKeyBits.value = publicKeyBits;
            newcert.tagFrame.trailerBlock.publicKey = rsaKey;
            newcert.tagFrame.infoBlock.header.oid = sigOid;
        }
        else if (keyOid.equals("1.2.840.10040.4.1"))
        {
            DsaXmlParts key = (DsaXmlParts)keyStruct;
            TripleSequence addl = new TripleSequence();
            addl.third.value = prependSignByte(key.g);
            addl.first.value = prependSignByte(key.p);
            addl.second.value = prependSignByte(key.q);
            
            IntegerValue xpKey = new IntegerValue();
            xpKey.value = prependSignByte(key.y);
            bitKey = xpKey.toDerBytes();
            
            byte[] publicKeyBits = new byte[bitKey.length + 1];
            System.arraycopy(bitKey, 0, publicKeyBits, 1, bitKey.length);
            
            newcert.tagFrame.trailerBlock.algorithm.oid.oid = "1.2.840.10040.4.1";
            newcert.tagFrame.trailerBlock.publicKeyBits.value = publicKeyBits;
            newcert.tagFrame.trailerBlock.publicKey = xpKey;
            newcert.tagFrame.trailerBlock.algorithm.child = addl;
            newcert.tagFrame.infoBlock.header.oid = sigOid;
        }

        // --------------------------------------------------------------------
        // Add extensions
        // --------------------------------------------------------------------
        if (extensions != null && extensions.size() > 0)
        {
            // Each caller extension is copied into a new CertExtension. The critical flag is
            // emitted as the byte 0xFF only when set, and left out otherwise.
            newcert.tagFrame.block163.enabled = true;
            ExtensionsList extList = new ExtensionsList();
            
            for (int i = 0; i < extensions.size(); i++)
            {
                CertExtension ce = (CertExtension)extensions.get(i);
                String eoid = ce.getOid();
                
                CertExtension encoded = new CertExtension();
                encoded.extnId.oid = eoid;
                encoded.extnValue.value = ce.getValue();
                if (ce.isCritical())
                {
                    encoded.critical.enabled = true;
                    encoded.critical.value = new byte[]{ (byte)0xFF };
                }
                else
                {
                    encoded.critical.enabled = false;
                }
                
                extList.add(encoded);
            }
            
            newcert.tagFrame.block163.value = extList.toDerBytes();
        }
        
        // --------------------------------------------------------------------
        // Sign certificate
        // --------------------------------------------------------------------
        byte[] signature = null;
        
        if (issuerCert != null)
        {
            if (issuerCert.getKeyType() == 1)
            {
                newcert.sequence.header.oid = sigOid;
                RsaXmlParts key = (RsaXmlParts)extractRsaKey(issuerCert);
                RsaEngine engine = new RsaEngine();
                engine.setKey(key);
                
                // The digest name comes from signatureAlgorithm, which throws CryptoException for
                // any OID it does not list.
                signature = engine.sign(newcert.tagFrame.toDerBytes(), signatureAlgorithm(sigOid));
            }
            else if (issuerCert.getKeyType() == 2)
            {
                newcert.sequence.header.oid = sigOid;
                DsaXmlParts key = (DsaXmlParts)extractDsaKey(issuerCert);
                DsaEngine engine = new DsaEngine();
                engine.setKey(key);
                
                // The DSA signature is split into a 20-byte r and a 20-byte s, so sign must return
                // 40 bytes. Each half is then wrapped as a two-integer sequence.
                byte[] temp = engine.sign(newcert.tagFrame.toDerBytes());
                DualCodec seq = new DualCodec();
                seq.first.value  = StringCodec2.copyRange(temp, 0, 20);
                seq.second.value = StringCodec2.copyRange(temp, 20, 20);
                
                signature = seq.toDerBytes();
            }
        }
        else
        {
            if (keyOid.equals("1.2.840.113549.1.1.1"))
            {
                newcert.sequence.header.oid = sigOid;
                RsaEngine engine = new RsaEngine();
                engine.setKey((RsaXmlParts)keyStruct);

                signature = engine.sign(
                    newcert.tagFrame.toDerBytes(), 
                    signatureAlgorithm(sigOid)
                );
            }
            else if (keyOid.equals("1.2.840.10040.4.1"))
            {
                newcert.sequence.header.oid = sigOid;
                DsaEngine engine = new DsaEngine();
                engine.setKey((DsaXmlParts)keyStruct);
            
                byte[] temp = engine.sign(newcert.tagFrame.toDerBytes());
                DualCodec seq = new DualCodec();
                seq.first.value  = StringCodec2.copyRange(temp, 0, 20);
                seq.second.value = StringCodec2.copyRange(temp, 20, 20);
            
                signature = seq.toDerBytes();
            }
        }

        // A zero unused-bits byte is prepended, as for the public key, so the signature is stored
        // as a whole-byte BIT STRING.
        byte[] encoded = new byte[signature.length + 1];
        System.arraycopy(signature, 0, encoded, 1, signature.length);
        newcert.retryHandler.value = encoded;

        return newcert;
    }
    
    /**
     * Key type 1 verifies RSA with the digest named by the certificate's signature OID. Key type 2
     * decodes the r and s sequence and concatenates r and s into the form DsaEngine.sign produced.
     * Any other key type returns false without checking.
     */
    public static boolean verifyCertificateSignature(
        RecordCodec2 cert,
        KeyInfo2 issuer
    ) throws CryptoException {
        if (issuer.getKeyType() == 1)
        {
            RsaXmlParts key = (RsaXmlParts)extractRsaKey(issuer);
            RsaEngine engine = new RsaEngine();
            engine.setKey(key);
            
            return engine.verify(
                cert.tagFrame.toDerBytes(),
                signatureAlgorithm(cert.sequence.header.oid),
                cert.retryHandler.value
            );
        }
        else if (issuer.getKeyType() == 2)
        {
            DsaXmlParts key = (DsaXmlParts)extractDsaKey(issuer);
            DsaEngine engine = new DsaEngine();
            engine.setKey(key);
            
            DualCodec seq = new DualCodec();
            seq.decode(cert.retryHandler.value, 1);

            byte[] concat = new byte[seq.first.value.length + seq.second.value.length];
            System.arraycopy(seq.first.value, 0, concat, 0, seq.first.value.length);
            System.arraycopy(seq.second.value, 0, concat, seq.first.value.length, seq.second.value.length);
            
            return engine.verify(cert.tagFrame.toDerBytes(), concat);
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Maps RSA signature OIDs to digest names. Both the PKCS#1 and the OIW SHA-1 OIDs give SHA1,
     * and any unlisted OID throws CryptoException.
     */
    private static String signatureAlgorithm(String oid)
        throws CryptoException
    {
        if (oid.equals("1.2.840.113549.1.1.2"))
        {
            return "MD2";
        }
        else if (oid.equals("1.2.840.113549.1.1.4"))
        {
            return "MD5";
        }
        else if (
            oid.equals("1.2.840.113549.1.1.5") || 
            oid.equals("1.3.14.3.2.29")
        ){
            return "SHA1";
        }
        else if (oid.equals("1.2.840.113549.1.1.11"))
        {
            return "SHA-256";
        }
        else if (oid.equals("1.2.840.113549.1.1.12"))
        {
            return "SHA-384";
        }
        else if (oid.equals("1.2.840.113549.1.1.13"))
        {
            return "SHA-512";
        }
        else if (oid.equals("1.2.840.113549.1.1.14"))
        {
            return "SHA-224";
        }
        
        throw new CryptoException("Unsupported hash.");
    }
    
    /**
     * Case-insensitive substring match, checked in the order MD2, MD5, SHA-1, SHA-256, SHA-384,
     * SHA-512, SHA-224; the first match wins. For example, "sha256WithRSA" becomes "SHA256WITHRSA"
     * and maps to the .1.1.11 OID. Null or empty input gives the .1.1.5 OID. Names that match
     * nothing are returned unchanged, so a caller may pass an OID directly.
     */
    public static String signatureOidForName(String name)
    {
        if (name == null || name.length() <= 0)
        {
            return "1.2.840.113549.1.1.5";
        }
        
        String upperName = name.toUpperCase();
        String sigOid = "1.2.840.113549.1.1.5";  // sha1 rsa
        
        if (upperName.indexOf("MD2") >= 0)
        {
            sigOid = "1.2.840.113549.1.1.2";  // md2
        }
        else if (upperName.indexOf("MD5") >= 0)
        {
            sigOid = "1.2.840.113549.1.1.4";  // md5
        }
        else if (
            upperName.indexOf("SHA1") >= 0 ||
            upperName.indexOf("SHA-1") >= 0
        ){
            sigOid = "1.2.840.113549.1.1.5";
        }
        else if (
            upperName.indexOf("SHA256") >= 0 ||
            upperName.indexOf("SHA-256") >= 0
        ){
            sigOid = "1.2.840.113549.1.1.11"; 
        }
        else if (
            upperName.indexOf("SHA384") >= 0 ||
            upperName.indexOf("SHA-384") >= 0
        ){
            sigOid = "1.2.840.113549.1.1.12"; 
        }
        else if (
            upperName.indexOf("SHA512") >= 0 ||
            upperName.indexOf("SHA-512") >= 0
        ){
            sigOid = "1.2.840.113549.1.1.13"; 
        }
        else if (
            upperName.indexOf("SHA224") >= 0 ||
            upperName.indexOf("SHA-224") >= 0
        ){
            sigOid = "1.2.840.113549.1.1.14"; 
        }
        else
        {
            return name;
        }
        
        return sigOid;
    }
    
    /**
     * Picks a key size from the PBE OID, defaulting to 40 bits for unknown OIDs. It derives the
     * key and an 8-byte IV from the password and salt with SHA-1 and the given iteration count,
     * then encrypts with RC4, triple DES or RC2 according to the OID. An unlisted OID returns
     * empty bytes. Every failure is reported as a wrong password, error 271.
     */
    private static byte[] buildPkcs12Encrypted(
        byte[] content, 
        String algo, 
        byte[] salt, 
        int iterations, 
        String password
    ){
        int keysize = 40;
        if (algo.equals("1.2.840.113549.1.12.1.1"))
        {
            keysize = 128;
        }
        else if (algo.equals("1.2.840.113549.1.12.1.2"))
        {
            keysize = 40;
        }
        else if (algo.equals("1.2.840.113549.1.12.1.3"))
        {
            keysize = 192;
        }
        else if (algo.equals("1.2.840.113549.1.12.1.4"))
        {
            keysize = 128;
        }
        else if (algo.equals("1.2.840.113549.1.12.1.5"))
        {
            keysize = 128;
        }
        else if (algo.equals("1.2.840.113549.1.12.1.6"))
        {
            keysize = 40;
        }
        
        KeyDeriver derive = new KeyDeriver();
        derive.setSalt(salt);
        derive.setAlgorithm("SHA1");
        derive.setPassword(password);
        
        try
        {
            byte[] key = derive.deriveKeyMaterial(iterations, keysize / 8);
            byte[] iv  = derive.deriveIv(iterations, 8);

            if (algo.equals("1.2.840.113549.1.12.1.1") ||
                algo.equals("1.2.840.113549.1.12.1.2"))
            {
                return RC4Crypto.encrypt(content, key);
            }
            else if (algo.equals("1.2.840.113549.1.12.1.3") ||
                     algo.equals("1.2.840.113549.1.12.1.4"))
            {
                return TripleDesCipher4.encrypt(content, key, iv);
            }
            else if (algo.equals("1.2.840.113549.1.12.1.5") ||
                     algo.equals("1.2.840.113549.1.12.1.6"))
            {
                return Rc2Encryptor.rc2Encrypt(content, key, iv, keysize);
            }

            return StringCodec2.EMPTY;
        }
        catch (Exception e)
        {
            throw new AsnException(271, 
                "Cannot open certificate store: " + 
                "The specified password is not correct.");
        }
    }
    
    /**
     * DER integers are signed, so a value whose top bit is set gets a 0x00 prefix to stay
     * positive. For example, [0x80,0x01] becomes [0x00,0x80,0x01]. The array must be non-null and
     * non-empty.
     */
    private static byte[] prependSignByte(byte[] bytes)
    {
        // Ensure positive
        if ((bytes[0] & 0xFF) >= 0x80)
        {
            byte[] newBytes = new byte[bytes.length + 1];
            System.arraycopy(bytes, 0, newBytes, 1, bytes.length);
            
            return newBytes;
        }
        
        return bytes;
    }

    /**
     * Wraps certificate DER in a certificate bag. The attribute is attached only when item is
     * non-null, which is the case only for the new certificate.
     */
    private static void addKeyBag(SafeContentsList contents, CompositeDecoder item, LegacyDriverBase certBytes)
    {
        CertBagDecoder certBag = new CertBagDecoder();
        certBag.oid.oid = "1.2.840.113549.1.9.22.1";
        certBag.value.inner = certBytes;

        ContentInfoParser cert = new ContentInfoParser();
        cert.oidReader.oid = "1.2.840.113549.1.12.10.1.3";
        cert.sequence.inner = certBag;
        
        if (item != null)
        {
            cert.optionalFlag.add(item);
        }
        
        contents.add(cert);
    }
    
    /**
     * Derives a 20-byte MAC key from the password, with iv as salt and one iteration, and returns
     * the HMAC-SHA1 of saltMac. The caller passes the content DER as saltMac and the random salt
     * as iv.
     */
    private static byte[] signPayload(byte[] saltMac, byte[] iv, String password)
    {
        KeyDeriver derive = new KeyDeriver();
        derive.setSalt(iv);
        derive.setAlgorithm("SHA1");
        derive.setPassword(password);
        
        try
        {
            byte[] smk = derive.deriveMacKey(1, 20);
            HmacSha1 mac = new HmacSha1(smk);
            
            return mac.digest(saltMac);
        }
        catch (Exception e)
        {
            throw new AsnException(222, 
                    "The specified password is not correct.");
        }
    }
    
    /**
     * Null or empty data throws error 280 before the JCA factory is used. A parse failure is also
     * error 280, carrying the underlying message.
     */
    public static X509Certificate parseCertificate(byte[] cdata)
    {
        if (cdata == null || cdata.length == 0)
            throw new AsnException(280, 
                "The certificate could not be decoded: certificate data is empty.");

        InputStream cstream = new ByteArrayInputStream(cdata);
        
        try
        {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");  
            return (X509Certificate)factory.generateCertificate(cstream);
        }
        catch (Exception e)
        {
            String reason = "The certificate could not be decoded: " +
                AsnException.messageOf(e);
                
            throw new AsnException(280, reason);
        }
        finally
        {
            try
            {
                if (cstream != null)
                    cstream.close();
            }
            catch(IOException e)
            {
                // ignore
            }
        }
    }
    
    /**
     * Linear table lookup in which the first equal entry wins. Unlisted OIDs are returned
     * unchanged, so the result is never null for a non-null input.
     */
    public static String oidToName(String oid)
    {
        if (oid.equals("1.2.840.113549")) return "RSA";
        if (oid.equals("1.2.840.113549.1")) return "PKCS";
        if (oid.equals("1.2.840.113549.2")) return "RSA_HASH";
        if (oid.equals("1.2.840.113549.3")) return "RSA_ENCRYPT";
        if (oid.equals("1.2.840.113549.1.1")) return "PKCS_1";
        if (oid.equals("1.2.840.113549.1.2")) return "PKCS_2";
        if (oid.equals("1.2.840.113549.1.3")) return "PKCS_3";
        if (oid.equals("1.2.840.113549.1.4")) return "PKCS_4";
        if (oid.equals("1.2.840.113549.1.5")) return "PKCS_5";
        if (oid.equals("1.2.840.113549.1.6")) return "PKCS_6";
        if (oid.equals("1.2.840.113549.1.7")) return "PKCS_7";
        if (oid.equals("1.2.840.113549.1.8")) return "PKCS_8";
        if (oid.equals("1.2.840.113549.1.9")) return "PKCS_9";
        if (oid.equals("1.2.840.113549.1.10")) return "PKCS_10";
        if (oid.equals("1.2.840.113549.1.12")) return "PKCS_12";
        if (oid.equals("1.2.840.113549.1.1.2")) return "RSA_MD2";
        if (oid.equals("1.2.840.113549.1.1.3")) return "RSA_MD4";
        if (oid.equals("1.2.840.113549.1.1.4")) return "RSA_MD5";
        if (oid.equals("1.2.840.113549.1.1.1")) return "RSA_RSA";
        if (oid.equals("1.2.840.113549.1.1.2")) return "RSA_MD2RSA";
        if (oid.equals("1.2.840.113549.1.1.3")) return "RSA_MD4RSA";
        if (oid.equals("1.2.840.113549.1.1.4")) return "RSA_MD5RSA";
        if (oid.equals("1.2.840.113549.1.1.5")) return "RSA_SHA1RSA";
        if (oid.equals("1.2.840.113549.1.1.6")) return "RSA_SETOAEP_RSA";
        if (oid.equals("1.2.840.113549.1.1.11")) return "RSA_SHA256RSA";
        if (oid.equals("1.2.840.113549.1.1.12")) return "RSA_SHA384RSA";
        if (oid.equals("1.2.840.113549.1.1.13")) return "RSA_SHA512RSA";
        if (oid.equals("1.2.840.113549.1.1.14")) return "RSA_SHA224RSA";
        if (oid.equals("1.2.840.113549.1.3.1")) return "RSA_DH";
        if (oid.equals("1.2.840.113549.1.7.1")) return "RSA_data";
        if (oid.equals("1.2.840.113549.1.7.2")) return "RSA_signedData";
        if (oid.equals("1.2.840.113549.1.7.3")) return "RSA_envelopedData";
        if (oid.equals("1.2.840.113549.1.7.4")) return "RSA_signEnvData";
        if (oid.equals("1.2.840.113549.1.7.5")) return "RSA_digestedData";
        if (oid.equals("1.2.840.113549.1.7.5")) return "RSA_hashedData";
        if (oid.equals("1.2.840.113549.1.7.6")) return "RSA_encryptedData";
        if (oid.equals("1.2.840.113549.1.9.1")) return "RSA_emailAddr";
        if (oid.equals("1.2.840.113549.1.9.2")) return "RSA_unstructName";
        if (oid.equals("1.2.840.113549.1.9.3")) return "RSA_contentType";
        if (oid.equals("1.2.840.113549.1.9.4")) return "RSA_messageDigest";
        if (oid.equals("1.2.840.113549.1.9.5")) return "RSA_signingTime";
        if (oid.equals("1.2.840.113549.1.9.6")) return "RSA_counterSign";
        if (oid.equals("1.2.840.113549.1.9.7")) return "RSA_challengePwd";
        if (oid.equals("1.2.840.113549.1.9.8")) return "RSA_unstructAddr";
        if (oid.equals("1.2.840.113549.1.9.9")) return "RSA_extCertAttrs";
        if (oid.equals("1.2.840.113549.1.9.15")) return "RSA_SMIMECapabilities";
        if (oid.equals("1.2.840.113549.1.9.15.1")) return "RSA_preferSignedData";
        if (oid.equals("1.2.840.113549.3.2")) return "RSA_RC2CBC";
        if (oid.equals("1.2.840.113549.3.4")) return "RSA_RC4";
        if (oid.equals("1.2.840.113549.3.7")) return "RSA_DES_EDE3_CBC";
        if (oid.equals("1.2.840.113549.3.9")) return "RSA_RC5_CBCPad";
        if (oid.equals("1.2.840.10046")) return "ANSI_x942";
        if (oid.equals("1.2.840.10046.2.1")) return "ANSI_x942_DH";
        if (oid.equals("1.2.840.10040")) return "X957";
        if (oid.equals("1.2.840.10040.4.1")) return "X957_DSA";
        if (oid.equals("1.2.840.10040.4.3")) return "DATA_STRUCTURE";
        if (oid.equals("2.5")) return "DS";
        if (oid.equals("2.5.8")) return "DSALG";
        if (oid.equals("2.5.8.1")) return "DSALG_CRPT";
        if (oid.equals("2.5.8.2")) return "DSALG_HASH";
        if (oid.equals("2.5.8.3")) return "DSALG_SIGN";
        if (oid.equals("2.5.8.1.1")) return "DSALG_RSA";
        if (oid.equals("1.3.14")) return "OIW";
        if (oid.equals("1.3.14.3.2")) return "OIWSEC";
        if (oid.equals("1.3.14.3.2.2")) return "OIWSEC_md4RSA";
        if (oid.equals("1.3.14.3.2.3")) return "OIWSEC_md5RSA";
        if (oid.equals("1.3.14.3.2.4")) return "OIWSEC_md4RSA2";
        if (oid.equals("1.3.14.3.2.6")) return "OIWSEC_desECB";
        if (oid.equals("1.3.14.3.2.7")) return "OIWSEC_desCBC";
        if (oid.equals("1.3.14.3.2.8")) return "OIWSEC_desOFB";
        if (oid.equals("1.3.14.3.2.9")) return "OIWSEC_desCFB";
        if (oid.equals("1.3.14.3.2.10")) return "OIWSEC_desMAC";
        if (oid.equals("1.3.14.3.2.11")) return "OIWSEC_rsaSign";
        if (oid.equals("1.3.14.3.2.12")) return "OIWSEC_dsa";
        if (oid.equals("1.3.14.3.2.13")) return "OIWSEC_shaDSA";
        if (oid.equals("1.3.14.3.2.14")) return "OIWSEC_mdc2RSA";
        if (oid.equals("1.3.14.3.2.15")) return "OIWSEC_shaRSA";
        if (oid.equals("1.3.14.3.2.16")) return "OIWSEC_dhCommMod";
        if (oid.equals("1.3.14.3.2.17")) return "OIWSEC_desEDE";
        if (oid.equals("1.3.14.3.2.18")) return "OIWSEC_sha";
        if (oid.equals("1.3.14.3.2.19")) return "OIWSEC_mdc2";
        if (oid.equals("1.3.14.3.2.20")) return "OIWSEC_dsaComm";
        if (oid.equals("1.3.14.3.2.21")) return "OIWSEC_dsaCommSHA";
        if (oid.equals("1.3.14.3.2.22")) return "OIWSEC_rsaXchg";
        if (oid.equals("1.3.14.3.2.23")) return "OIWSEC_keyHashSeal";
        if (oid.equals("1.3.14.3.2.24")) return "OIWSEC_md2RSASign";
        if (oid.equals("1.3.14.3.2.25")) return "OIWSEC_md5RSASign";
        if (oid.equals("1.3.14.3.2.26")) return "OIWSEC_sha1";
        if (oid.equals("1.3.14.3.2.27")) return "OIWSEC_dsaSHA1";
        if (oid.equals("1.3.14.3.2.28")) return "OIWSEC_dsaCommSHA1";
        if (oid.equals("1.3.14.3.2.29")) return "OIWSEC_sha1RSASign";
        if (oid.equals("1.3.14.7.2")) return "OIWDIR";
        if (oid.equals("1.3.14.7.2.1")) return "OIWDIR_CRPT";
        if (oid.equals("1.3.14.7.2.2")) return "OIWDIR_HASH";
        if (oid.equals("1.3.14.7.2.3")) return "OIWDIR_SIGN";
        if (oid.equals("1.3.14.7.2.2.1")) return "OIWDIR_md2";
        if (oid.equals("1.3.14.7.2.3.1")) return "OIWDIR_md2RSA";
        if (oid.equals("2.16.840.1.101.2.1")) return "INFOSEC";
        if (oid.equals("2.16.840.1.101.2.1.1.1")) return "INFOSEC_sdnsSignature";
        if (oid.equals("2.16.840.1.101.2.1.1.2")) return "INFOSEC_mosaicSignature";
        if (oid.equals("2.16.840.1.101.2.1.1.3")) return "INFOSEC_sdnsConfidentiality";
        if (oid.equals("2.16.840.1.101.2.1.1.4")) return "INFOSEC_mosaicConfidentiality";
        if (oid.equals("2.16.840.1.101.2.1.1.5")) return "INFOSEC_sdnsIntegrity";
        if (oid.equals("2.16.840.1.101.2.1.1.6")) return "INFOSEC_mosaicIntegrity";
        if (oid.equals("2.16.840.1.101.2.1.1.7")) return "INFOSEC_sdnsTokenProtection";
        if (oid.equals("2.16.840.1.101.2.1.1.8")) return "INFOSEC_mosaicTokenProtection";
        if (oid.equals("2.16.840.1.101.2.1.1.9")) return "INFOSEC_sdnsKeyManagement";
        if (oid.equals("2.16.840.1.101.2.1.1.10")) return "INFOSEC_mosaicKeyManagement";
        if (oid.equals("2.16.840.1.101.2.1.1.11")) return "INFOSEC_sdnsKMandSig";
        if (oid.equals("2.16.840.1.101.2.1.1.12")) return "INFOSEC_mosaicKMandSig";
        if (oid.equals("2.16.840.1.101.2.1.1.13")) return "INFOSEC_SuiteASignature";
        if (oid.equals("2.16.840.1.101.2.1.1.14")) return "INFOSEC_SuiteAConfidentiality";
        if (oid.equals("2.16.840.1.101.2.1.1.15")) return "INFOSEC_SuiteAIntegrity";
        if (oid.equals("2.16.840.1.101.2.1.1.16")) return "INFOSEC_SuiteATokenProtection";
        if (oid.equals("2.16.840.1.101.2.1.1.17")) return "INFOSEC_SuiteAKeyManagement";
        if (oid.equals("2.16.840.1.101.2.1.1.18")) return "INFOSEC_SuiteAKMandSig";
        if (oid.equals("2.16.840.1.101.2.1.1.19")) return "INFOSEC_mosaicUpdatedSig";
        if (oid.equals("2.16.840.1.101.2.1.1.20")) return "INFOSEC_mosaicKMandUpdSig";
        if (oid.equals("2.16.840.1.101.2.1.1.21")) return "INFOSEC_mosaicUpdatedInteg";
        
        return oid;
    }
    
    /**
     * Parses a comma-separated list of type:value pairs. The lowercased type is matched by prefix:
     * email, uri, dns, rid and ip. For example, "dns:host" becomes an entry tagged 2 | 0x80 = 0x82
     * with value "host". dirname, othername, any other type, and any item without a type before
     * its colon all throw AsnException, so one bad item rejects the whole list.
     */
    public static ExtensionsSequence parseSubjectAltNames(String altNames)
    {
        ExtensionsSequence list = new ExtensionsSequence();
        String[] parts = StringCodec2.split(altNames, ",");
        
        for (int i = 0; i < parts.length; i++)
        {
            String part = parts[i];
            int sep = part.indexOf(':');
            if (sep > 0 && sep < part.length())
            {
                String type = part.substring(0, sep).toLowerCase();
                String value = part.substring(sep + 1);
                BerDecoder2 ap = null;
                int tag = 0;
                
                if (type.startsWith("email"))
                {
                    tag = 1;
                }
                else if (type.startsWith("uri"))
                {
                    tag = 6;
                }
                else if (type.startsWith("dns"))
                {
                    tag = 2;
                }
                else if (type.startsWith("rid"))
                {
                    tag = 8;
                }
                else if (type.startsWith("ip"))
                {
                    tag = 7;
                }
                else if (type.startsWith("dirname"))
                {
                    tag = 4;
                    throw new AsnException(type + " not supported.");
                }
                else if (type.startsWith("othername"))
                {
                    throw new AsnException(type + " not supported.");
                }
                else
                {
                    throw new AsnException(type + " not supported.");
                }
                
                SubjectAltNameExtension otn = new SubjectAltNameExtension();
                otn.value = value;
                ap = otn;
                // Setting 0x80 marks the tag as context-specific, with the low bits giving the
                // name type chosen above.
                ap.setTag(tag | 0x80);
                list.add(ap);
            }
            else
            {
                throw new AsnException("Bad format in SubjectAltNames");
            }
        }
        
        return list;
    }

    /**
     * Reverse of parseSubjectAltNames: decodes the sequence and joins "type:value" pairs with
     * commas. Entries with a null value are skipped. Tag 4 prints as dirname, even though parsing
     * rejects that type. Any type not listed throws. Every decoded element must be a
     * SubjectAltNameExtension.
     */
    public static String formatSubjectAltNames(byte[] encoded)
    {
        ExtensionsSequence seq = new ExtensionsSequence();
        seq.decode(encoded);
        String result = "";
        
        for (int i = 0; i < seq.size(); i++)
        {
            SubjectAltNameExtension nameObj = (SubjectAltNameExtension)seq.get(i);
            if (nameObj.value != null)
            {
                if (result.length() > 0)
                {
                    result += ",";
                }
                
                switch (nameObj.type)
                {
                    case 1:
                        result += "email:";
                        break;
                    case 6:
                        result += "uri:";
                        break;
                    case 7:
                        result += "ip:";
                        break;
                    case 8:
                        result += "rid:";
                        break;
                    case 2:
                        result += "dns:";
                        break;
                    case 4:
                        result += "dirname:";
                        break;
                    default:
                        throw new AsnException("SubjectAltName type is not supported.");
                }
                
                result += nameObj.value;
            }
        }
        
        return result;
    }
}
