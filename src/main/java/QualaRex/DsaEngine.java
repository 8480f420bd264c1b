package QualaRex;

import java.security.KeyPairGenerator;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.KeyPair;

/**
 * DSA signatures with SHA-1 and keys given as DsaXmlParts; signing and verification are done by
 * DsaSigner.
 */
public class DsaEngine extends AsymmetricAlgorithm
{
    private DsaSigner signer = new DsaSigner();

    public DsaEngine()
    {
        keySize = 1024;
        legalKeySizes = new KeySizeRange[] { new KeySizeRange(512, 1024, 64) };
    }

    /** Generates a new key pair of keySize bits, sets it and returns its parts. */
    public DsaXmlParts generateKeyStruct(boolean includePrivate) throws CryptoException
    {
        try
        {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
            generator.initialize(keySize);
            KeyPair pair = generator.generateKeyPair();
            DSAPublicKey pub = (DSAPublicKey)pair.getPublic();
            DsaXmlParts parts = new DsaXmlParts();
            parts.p = CryptoUtil2.toUnsignedBytes(pub.getParams().getP());
            parts.q = CryptoUtil2.toUnsignedBytes(pub.getParams().getQ());
            parts.g = CryptoUtil2.toUnsignedBytes(pub.getParams().getG());
            parts.y = CryptoUtil2.toUnsignedBytes(pub.getY());
            parts.x = CryptoUtil2.toUnsignedBytes(((DSAPrivateKey)pair.getPrivate()).getX());
            setKey(parts);
            if (!includePrivate)
                parts.x = null;
            return parts;
        }
        catch (CryptoException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new CryptoException("Could not generate DSA key: " + ex.getMessage());
        }
    }

    public void setKey(DsaXmlParts key) throws CryptoException
    {
        try
        {
            signer.setParameters(key);
        }
        catch (ParseFailure ex)
        {
            throw new CryptoException(ex.getMessage());
        }
    }

    /** Hashes data with SHA-1 and signs the hash; the signature is r and s joined. */
    public byte[] sign(byte[] data) throws CryptoException
    {
        try
        {
            return signer.signData(data);
        }
        catch (ParseFailure ex)
        {
            throw new CryptoException(ex.getMessage());
        }
    }

    /** DSA always hashes with SHA-1; the hash name is not used. */
    public byte[] sign(byte[] data, String hashAlgorithm) throws CryptoException
    {
        return sign(data);
    }

    public boolean verify(byte[] data, byte[] signature) throws CryptoException
    {
        try
        {
            return signer.verify(data, signature);
        }
        catch (ParseFailure ex)
        {
            throw new CryptoException(ex.getMessage());
        }
    }
}
