package QualaRex;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Certificate store read through the platform security API (a java.security KeyStore) for store
 * types 2 to 5: PFX (2 file, 3 blob) and Java key stores (4 file, 5 blob). Store types of 6 and
 * more are read by the superclass.
 */
public class PlatformCertificateStore extends CertificateStore implements CertificateSource {

	private KeyStore keyStore = null;
	private X509Certificate certificate = null;
	private String alias = "";

	protected PlatformCertificateStore() {
		super();
	}

	@Override
	public void load(int storeType, byte[] data, String passw) {
		format = storeType;
		password = passw;
		if (storeType >= 6) {
			super.load(storeType, data, passw);
			return;
		}
		keyStore = null;
		certificate = null;
		// Types 0 and 1 name a system store, which the Java platform does not have.
		if (storeType < 2) {
			throw new EncodingException(702, "Functionality not available: cannot open certificate store type \"" + storeType + "\" in Java.");
		}
		InputStream in = null;
		try {
			// Types 2 and 4 hold a file path, types 3 and 5 the store itself.
			if (storeType == 2 || storeType == 4) {
				in = new FileInputStream(StringCodec2.bytesToString(data));
			} else {
				in = new ByteArrayInputStream(data);
			}
			KeyStore ks = KeyStore.getInstance(storeType == 2 || storeType == 3 ? "PKCS12" : "JKS");
			ks.load(in, passw == null ? new char[0] : passw.toCharArray());
			keyStore = ks;
		} catch (Exception ex) {
			throw new EncodingException(271, "Cannot open certificate store: " + EncodingException.describe(ex));
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Finds a certificate by subject ("*" takes the first) or by its encoded bytes; with no key store
	 * only the certificate set by setX509Certificate can match.
	 */
	private X509Certificate findCertificate(String subject, byte[] encoded) {
		if (keyStore == null) {
			return certificate;
		}
		try {
			Enumeration aliases = keyStore.aliases();
			while (aliases.hasMoreElements()) {
				String a = (String) aliases.nextElement();
				Certificate cert = keyStore.getCertificate(a);
				if (!(cert instanceof X509Certificate)) {
					continue;
				}
				X509Certificate x = (X509Certificate) cert;
				if (subject.equals("*") || (subject.length() > 0 && x.getSubjectDN().getName().toLowerCase().indexOf(subject.toLowerCase()) >= 0)
						|| StringCodec2.bytesEqual(x.getEncoded(), encoded)) {
					alias = a;
					return x;
				}
			}
		} catch (Exception ex) {
			throw new EncodingException(272, "Cannot find specified certificate: " + EncodingException.describe(ex));
		}
		throw new EncodingException(272, "Cannot find specified certificate.");
	}

	@Override
	public CertificateInfo getCertificateInfo(String subject, byte[] encoded) {
		if (format >= 6) {
			return super.getCertificateInfo(subject, encoded);
		}
		X509Certificate x = findCertificate(subject, encoded);
		certificate = x;
		CertificateInfo ci = new CertificateInfo();
		if (x == null) {
			return ci;
		}
		byte[] der = EMPTY_BYTES;
		try {
			der = x.getEncoded();
		} catch (Exception ex) {
		}
		ci.setEncoded(der);
		ci.setValidFrom(DateHelper.formatDate(x.getNotBefore(), "dd-MMM-yyyy HH:mm:ss"));
		ci.setValidTo(DateHelper.formatDate(x.getNotAfter(), "dd-MMM-yyyy HH:mm:ss"));
		Vector extensions = new Vector();
		addExtensions(extensions, x, x.getCriticalExtensionOIDs(), true);
		addExtensions(extensions, x, x.getNonCriticalExtensionOIDs(), false);
		ci.setExtensions(extensions);
		ci.setIssuer(x.getIssuerDN().getName());
		ci.setSubject(x.getSubjectDN().getName());
		ci.setSubjectName(x.getSubjectDN().getName());
		ci.setName(alias);
		PublicKey pk = x.getPublicKey();
		ci.setKeyType(pk == null ? "" : pk.getAlgorithm());
		if (pk instanceof RSAPublicKey) {
			ci.setKeySize(((RSAPublicKey) pk).getModulus().bitLength());
		} else if (pk instanceof DSAPublicKey) {
			ci.setKeySize(((DSAPublicKey) pk).getParams().getP().bitLength());
		}
		ci.setSerialNumber(hexSerial(x.getSerialNumber()));
		ci.setSignatureAlgorithm(x.getSigAlgName());
		ci.setMd5(KeyCertUtil.computeHashString("MD5", der));
		ci.setSha1(KeyCertUtil.computeHashString("SHA1", der));
		ci.setSha256(KeyCertUtil.computeHashString("SHA256", der));
		ci.setVersion("V" + x.getVersion());
		certificateBytes = der;
		return ci;
	}

	private static void addExtensions(Vector list, X509Certificate x, Set oids, boolean critical) {
		if (oids == null) {
			return;
		}
		for (Iterator i = oids.iterator(); i.hasNext();) {
			String oid = (String) i.next();
			// getExtensionValue gives the OCTET STRING; the extension's own DER is its content.
			BerDecoder2 value = new BerDecoder2();
			value.setCheckTag(false);
			value.decode(x.getExtensionValue(oid));
			list.add(new CertificateEntry4(oid, value.content, critical));
		}
	}

	/** Upper-case hex, two digits for each byte of the serial number. */
	private static String hexSerial(BigInteger serial) {
		String s = serial.toString(16).toUpperCase();
		return s.length() % 2 == 0 ? s : "0" + s;
	}

	@Override
	public String getDescription(String subject) {
		if (format >= 6) {
			return super.getDescription(subject);
		}
		return certificate == null ? "" : certificate.getIssuerDN().getName();
	}

	@Override
	public int getKeyType() {
		if (format >= 6) {
			return super.getKeyType();
		}
		// -1 lets the entry take the type from the certificate's key algorithm.
		return certificate == null ? 0 : -1;
	}

	@Override
	public boolean hasPrivateKey(String subject) {
		if (format >= 6) {
			return super.hasPrivateKey(subject);
		}
		try {
			return keyStore != null && findCertificate(subject, EMPTY_BYTES) != null && keyStore.isKeyEntry(alias);
		} catch (Exception ex) {
			return false;
		}
	}

	@Override
	public PrivateKey getPrivateKey(String subject, String passw) {
		if (format >= 6) {
			return super.getPrivateKey(subject, passw);
		}
		if (keyStore == null) {
			return null;
		}
		try {
			findCertificate(subject, EMPTY_BYTES);
			return (PrivateKey) keyStore.getKey(alias, (passw == null ? "" : passw).toCharArray());
		} catch (EncodingException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new EncodingException(271, "Cannot read private key: " + EncodingException.describe(ex));
		}
	}

	@Override
	public PublicKey getPublicKey(String subject, byte[] encoded) {
		if (format >= 6) {
			return super.getPublicKey(subject, encoded);
		}
		X509Certificate x = findCertificate(subject, encoded);
		return x == null ? null : x.getPublicKey();
	}

	@Override
	public String getPublicKeyEncoded(String subject, byte[] encoded) {
		if (format >= 6) {
			return super.getPublicKeyEncoded(subject, encoded);
		}
		PublicKey pk = getPublicKey(subject, encoded);
		if (pk == null) {
			return "";
		}
		byte[] data = pk.getEncoded();
		if (pk.getAlgorithm().equals("RSA")) {
			data = StringCodec2.toPem(data, "RSA PUBLIC KEY");
		} else if (pk.getAlgorithm().equals("DSA")) {
			data = StringCodec2.toPem(data, "DSA PUBLIC KEY");
		}
		return StringCodec2.bytesToString(data);
	}

	@Override
	public X509Certificate getX509Certificate() {
		if (format >= 6) {
			return super.getX509Certificate();
		}
		return certificate;
	}

	@Override
	public Certificate[] getX509Chain(String subject) {
		if (format >= 6) {
			return super.getX509Chain(subject);
		}
		X509Certificate x = findCertificate(subject, EMPTY_BYTES);
		try {
			Certificate[] chain = keyStore == null ? null : keyStore.getCertificateChain(alias);
			return chain != null ? chain : new Certificate[] { x };
		} catch (Exception ex) {
			return new Certificate[] { x };
		}
	}

	@Override
	public void setX509Certificate(X509Certificate cert) {
		certificate = cert;
	}
}
