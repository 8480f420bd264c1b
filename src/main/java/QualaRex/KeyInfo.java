package QualaRex;

import java.security.MessageDigest;
import java.security.cert.X509Certificate;

/**
 * A certificate, with its private key where it has one, as a socket control holds it: SSLCert,
 * the trusted server certificate and the certificate a server presents. Its thumbprint is the
 * SHA-1 of the DER certificate; data that is no certificate (such as "*", which accepts any
 * server) is its own thumbprint.
 */
class KeyInfo extends CertificateEntry
{
	KeyInfo(byte[] certificateData)
	{
		super(certificateData);
	}

	/** The certificate of a store: its type, the store (a file name or the data), its password and the subject to pick. */
	KeyInfo(int storeType, String store, String password, String subject)
	{
		super(storeType, StringCodec2.toBytes(store), password, subject);
	}

	X509Certificate getCertificate()
	{
		return getX509Certificate();
	}

	byte[] getThumbprint()
	{
		X509Certificate cert = getX509Certificate();
		if (cert == null)
			return getEncodedCertificate();
		try
		{
			return MessageDigest.getInstance("SHA-1").digest(cert.getEncoded());
		}
		catch (Exception e)
		{
			throw new ProtocolException2(280, "Cannot compute the certificate thumbprint: " + e.getMessage());
		}
	}

	// Diffie-Hellman key agreement of a TLS key exchange (SslConnection3): group, own key pair, peer key.
	// newGenerated() takes a 2048-bit group from the platform; OAKLEY_GROUP2 is the 1024-bit MODP group of RFC 2409 (Oakley group 2).
	private static final String OAKLEY_GROUP2 = "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DD"
		+ "EF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7EDEE386BFB5A899FA5AE9F24117C4B1FE649286651ECE65381FFFFFFFFFFFFFFFF";
	private java.math.BigInteger prime;
	private java.math.BigInteger generator;
	private java.math.BigInteger privateValue;
	private java.math.BigInteger publicValue;
	private java.math.BigInteger peerPublicValue;
	private boolean exportable;

	/** An entry without a certificate, holding a Diffie-Hellman key agreement. */
	private KeyInfo()
	{
		super();
	}

	static KeyInfo newInstance()
	{
		return new KeyInfo();
	}

	static KeyInfo newGenerated()
	{
		KeyInfo key = newInstance();
		javax.crypto.spec.DHParameterSpec group;
		try
		{
			java.security.KeyPairGenerator groupSource = java.security.KeyPairGenerator.getInstance("DH");
			groupSource.initialize(2048);
			group = ((javax.crypto.interfaces.DHPublicKey) groupSource.generateKeyPair().getPublic()).getParams();
		}
		catch (java.security.GeneralSecurityException e)
		{
			throw new IllegalStateException("Cannot obtain Diffie-Hellman parameters: " + e.getMessage(), e);
		}
		key.prime = group.getP();
		key.generator = group.getG();
		key.generateKeyPair();
		return key;
	}

	void setPrime(byte[] p) { this.prime = new java.math.BigInteger(1, p); }

	void setGenerator(byte[] g) { this.generator = new java.math.BigInteger(1, g); }

	void setPeerPublicKey(byte[] y) { this.peerPublicValue = new java.math.BigInteger(1, y); }

	void setExportable(boolean exportable) { this.exportable = exportable; }

	byte[] getPrime() { return this.prime.toByteArray(); }

	byte[] getGenerator() { return this.generator.toByteArray(); }

	byte[] getPublicValue() { return this.publicValue.toByteArray(); }

	void generateKeyPair()
	{
		this.privateValue = new java.math.BigInteger(this.prime.bitLength() - 1, new java.security.SecureRandom());
		this.publicValue = this.generator.modPow(this.privateValue, this.prime);
	}

	byte[] computeSecret()
	{
		// the agreed value without the sign byte that toByteArray may put before it
		byte[] z = this.peerPublicValue.modPow(this.privateValue, this.prime).toByteArray();
		return (z.length > 1 && z[0] == 0) ? java.util.Arrays.copyOfRange(z, 1, z.length) : z;
	}
}
