package QualaRex;

/**
 * A certificate (with its key, when it has one) under the names the bank account facade
 * (OfxAccountAdapter) gives its parts: it is a CertificateHolder, built the same ways.
 */
public class KeyPairWrapper extends CertificateHolder
{
	private String timeStamp = "";

	public KeyPairWrapper()
	{
		super();
	}

	public KeyPairWrapper(String certificate)
	{
		super(certificate);
	}

	public KeyPairWrapper(byte[] certificate)
	{
		super(certificate);
	}

	public KeyPairWrapper(int storeType, byte[] store, String password, String subject)
	{
		super(storeType, store, password, subject);
	}

	public KeyPairWrapper(int storeType, byte[] store, String password, byte[] key)
	{
		super(storeType, store, password, key);
	}

	public KeyPairWrapper(int storeType, String store, String password, String subject)
	{
		super(storeType, store, password, subject);
	}

	public KeyPairWrapper(int storeType, String store, String password, byte[] key)
	{
		super(storeType, store, password, key);
	}

	/** The store: the certificate, its file or its store name. */
	public byte[] getSubjectBytes() { return getCertBytes(); }
	public void setSubjectBytes(byte[] store) { setCertBytes(store); }
	public String getEffectiveDate() { return getValidFrom(); }
	public String getExpirationDate() { return getValidTo(); }
	public String getCommonName() { return getSubjectName(); }
	/** Selects the certificate of the store by its subject. */
	public void setCommonName(String subject) { setAlias(subject); }
	public String getIssuerDN() { return getIssuerName(); }
	/** The password of the certificate's private key. */
	public void setIssuerDN(String password) { setKeyPassword(password); }
	public boolean isPrivateKeyAvailable() { return hasPrivateKey(); }
	public String getPrivateKeyContainer() { return getPrivateKeyString(); }
	public String getPublicKeyText() { return exportPublicKeyAuto(); }
	public int getPublicKeyLength() { return getKeySize(); }
	public String getPublicKeyAlgorithm() { return getKeyAlgorithm(); }
	/** The encoded certificate in hexadecimal. */
	public String getHex() { return StringCodec2.toHex(getEncoded()); }
	public void setHex(String hex) { setCertBytes(StringCodec2.fromHex(hex)); }
	public String getTimeStamp() { return timeStamp; }
	public void setTimeStamp(String s) { timeStamp = s == null ? "" : s; }
	public void setKeyType(int usageBits) { setKeyUsageBits(usageBits); }
}
