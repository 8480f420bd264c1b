package QualaRex;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.Vector;

/**
 * Read-only PKCS#12 certificate store that supports RSA and DSA private keys.
 */
public class Pkcs12Store extends CertificateStore {

	/**
	 * Holds the key algorithm OID from the most recently decoded private key; it is overwritten by
	 * getKeyType and getPrivateKey.
	 */
	private String algorithmOid = "";

	/**
	 * NamedValue items for each key bag, filled in by parseBags in the order they appear in the
	 * store.
	 */
	private Vector entries = new Vector();

	protected Pkcs12Store() {}

	@Override
	public void load(int storeType, byte[] data, String password) {
		// The password is kept because key bags are decrypted later, when getKeyType or
		// getPrivateKey is called, not during load.
		this.password = password;
		this.extraData = ByteCodec.copyOrEmpty(data);
		format = storeType;
		// the data holds the path of the store file
		if (storeType == 2) {
			File file = new File(ByteCodec.encodeBase64Text(data));
			if (!file.exists()) return;

			ByteArrayBuilder out = new ByteArrayBuilder();
			byte[] buff = new byte[65536];

			try {
				FileInputStream in = new FileInputStream(file);
				int r = in.read(buff);
				// Reads in 64 KB chunks until read returns no more bytes, so a file of any size is
				// gathered whole.
				while (r > 0) {
					out.append(buff, 0, r);
					r = in.read(buff);
				}

				in.close();
			} catch (Exception ex) {
				throw new EncodingException(305,
						"Could not read file (" + file.getName() + ").");
			}

			data = out.toByteArray();
		} else {
			// For other types an empty buffer means an empty store, and it is not an error.
			if (data.length == 0) return;
		}

		try {
			decodeCertificate(data);
		} catch (EncodingException ex) {
			throw new EncodingException(ex,
					"Cannot open cerificate store: Invalid format or the specified password is not correct.");
		}
	}

	/**
	 * Walks the outer content list. Plain octet-string items are parsed directly, and encrypted
	 * items are decrypted with the password first. Items of any other type are ignored.
	 */
	private void decodeCertificate(byte[] data) {

		PaddingProcessor root = new PaddingProcessor();
		root.parse(data);

		SafeContents keyBag = new SafeContents();
		if (root.contentInfo.content.value instanceof OctetStringValue)
			keyBag.parse(((OctetStringValue) root.contentInfo.content.value).data);

		for (int i = 0; i < keyBag.size(); i++) {
			ContentInfoParser2 c2 = (ContentInfoParser2) keyBag.get(i);
			if (c2.contentParser.value instanceof OctetStringValue) {
				parseBags(((OctetStringValue) c2.contentParser.value).data);
			} else if (c2.contentParser.value instanceof FirstSecondSequence) {
				FirstSecondSequence encBag = (FirstSecondSequence) c2.contentParser.value;
				String oid = encBag.second.algorithm.identifier.oid;
				BerDecoder2 params = encBag.second.algorithm.params;
				byte[] decBag = decryptData(encBag.second.encrypted.data, oid, params);
				parseBags(decBag);
			}
		}
	}

	/**
	 * Sorts bags into certificates, which are kept when the bag OID matches, and key bags, which
	 * are stored still encrypted together with their attributes.
	 */
	private void parseBags(byte[] data) {
		CertBagList certs = new CertBagList();

		certs.parse(data);
		for (int j = 0; j < certs.size(); j++) {
			PkcsContentDecoder certlet = (PkcsContentDecoder) certs.get(j);
			if (certlet.cipherBlocks.value instanceof BagValue) {
				BagValue r = (BagValue) certlet.cipherBlocks.value;
				if (r.bagId.oid.equals("1.2.840.113549.1.9.22.1")) {
					BerDecoder2 cert = new BerDecoder2();
					cert.parse(((EncodedValue) r.bagContent.value).data);

					CertEntry2 entry = new CertEntry2();
					entry.friendlyName = findAttribute(certlet.flagCodec.attributes,
							"1.2.840.113549.1.9.21");
					entry.localKeyId = findAttribute(certlet.flagCodec.attributes,
							"1.2.840.113549.1.9.20");
					entry.certificate = cert;

					this.certificates.add(entry);
				}
			} else if (certlet.cipherBlocks.value instanceof BaseRucAdapter) {
				NamedValue entry = new NamedValue();
				entry.key = findAttribute(certlet.flagCodec.attributes, "1.2.840.113549.1.9.21");
				entry.value = findAttribute(certlet.flagCodec.attributes, "1.2.840.113549.1.9.20");
				entry.parent = (BaseRucAdapter) certlet.cipherBlocks.value;
				entries.add(entry);
			}
		}
	}

	/**
	 * Returns the first matching attribute, decoded according to its tag. It returns an empty
	 * string when the attribute is absent or has an unexpected tag.
	 */
	private String findAttribute(Vector attrSet, String name) {
		for (int i = 0; i < attrSet.size(); i++) {
			Attribute attr = (Attribute) attrSet.get(i);
			if (attr.type.oid.equals(name)) {
				BerDecoder2 val = (BerDecoder2) attr.values.get(0);
				byte[] buff = val.data;

				if (name.equals("1.2.840.113549.1.9.21")
						&& val.tag == 4)
					return "" + ByteCodec.bytesToStringRange(buff, 0, buff.length);
				else if (name.equals("1.2.840.113549.1.9.20")
						&& val.tag == 30) {
					String str = ByteCodec.decodeString(buff, "UTF-16BE");

					// UTF-16BE text may carry trailing NUL characters, and these are trimmed so
					// that key lookups compare clean strings.
					while (str.length() > 0
							&& str.charAt(str.length() - 1) == 0)
						str = str.substring(0, str.length() - 1);

					return str;
				}
			}
		}

		return "";
	}

	@Override
	public String getPublicKeyEncoded(String subject, byte[] encodedIssuer) {
		CertEntry2 bestMatch = null;
		for (int i = 0; i < certificates.size(); i++) {
			CertEntry2 entry = (CertEntry2) certificates.get(i);

			if (subject.equals("*"))
				bestMatch = entry;
			else {
				String s = getSubjectName(entry.certificate);
				if (s.indexOf(subject) > -1) bestMatch = entry;
			}

			if (ByteCodec.bytesEqual(encodedIssuer, getEncoded(entry.certificate)))
				bestMatch = entry;
		}

		if (bestMatch == null) return null;

		BerDecoder2 cert = bestMatch.certificate;
		return getPublicKeyData(cert);
	}

	/**
	 * The OID selects the key length in bits and the cipher. For example, 192 bits gives a 24-byte
	 * key, and an 8-byte IV is always derived. An unknown OID returns an empty array instead of
	 * failing.
	 */
	private byte[] decryptData(byte[] data, String oid, BerDecoder2 parms) {
		int keyLen = 0;
		if (oid.equals("1.2.840.113549.1.12.1.1")) keyLen = 128;
		else if (oid.equals("1.2.840.113549.1.12.1.2")) keyLen = 40;
		else if (oid.equals("1.2.840.113549.1.12.1.3")) keyLen = 192;
		else if (oid.equals("1.2.840.113549.1.12.1.4")) keyLen = 128;
		else if (oid.equals("1.2.840.113549.1.12.1.5")) keyLen = 128;
		else if (oid.equals("1.2.840.113549.1.12.1.6")) keyLen = 40;

		byte[] parmBlock = parms.getContent();
		PbeParameters parmSet = new PbeParameters();
		parmSet.parse(parmBlock);

		KeyDerivation derivation = new KeyDerivation();
		derivation.setPrfData(parmSet.prf.data);
		derivation.setHashAlgorithm("SHA1");
		derivation.setPassword(this.password);

		try {
			byte[] key = derivation.deriveKey(parmSet.kdf.salt, keyLen / 8);
			byte[] iv = derivation.deriveIv(parmSet.kdf.salt, 8);

			byte[] workBlock = null;

			if (oid.equals("1.2.840.113549.1.12.1.1")
					|| oid.equals("1.2.840.113549.1.12.1.2")) workBlock = Rc4Decryptor
					.rc4Decrypt(data, key);
			else if (oid.equals("1.2.840.113549.1.12.1.3")
					|| oid.equals("1.2.840.113549.1.12.1.4")) {
				CipherSpec2 c = RsaUtil.createCipher("3des");

				RsaUtil.setMode(c, 2);
				RsaUtil.setPadding(c, 1);

				ModeTransform tx = c.newDecryptor(key, iv);
				workBlock = tx.transform(data, 0, data.length);
			} else if (oid.equals("1.2.840.113549.1.12.1.5")
					|| oid.equals("1.2.840.113549.1.12.1.6")) {
				CipherSpec2 c = RsaUtil.createCipher("rc2");

				RsaUtil.setMode(c, 2);
				RsaUtil.setPadding(c, 1);
				RsaUtil.setKeySize(c, keyLen);

				ModeTransform tx = c.newDecryptor(key, iv);

				workBlock = tx.transform(data, 0, data.length);
			} else {
				return ConfigurableBase.EMPTY_BYTES;
			}

			return workBlock;
		} catch (Exception ex) {
			throw new EncodingException(271,
					"Cannot open certificate store: The specified password is not correct.");
		}
	}

	/**
	 * Finds an entry by exact key match. If several entries share a key, the first one wins.
	 */
	private NamedValue findEntry(String keyId) {
		for (int i = 0; i < entries.size(); i++) {
			NamedValue entry = (NamedValue) entries.get(i);
			if (entry.key.equals(keyId)) return entry;
		}

		return null;
	}

	@Override
	public boolean hasPrivateKey(String keyId) {
		return (findEntry(keyId) != null);
	}

	@Override
	public String getDescription(String keyId) {
		NamedValue entry = findEntry(keyId);
		return (entry == null) ? "" : entry.value;
	}

	@Override
	public int getKeyType() {
		if (entries.size() > 0) {
			NamedValue entry = (NamedValue) entries.get(0);
			BaseRucAdapter row = entry.parent;

			String oid = row.keyAlgorithm.identifier.oid;
			BerDecoder2 params = row.keyAlgorithm.params;
			byte[] dec = decryptData(row.payload.data, oid, params);

			PrivateKeyInfo p = new PrivateKeyInfo();
			p.parse(dec);

			algorithmOid = p.algorithm.identifier.oid;

			if (algorithmOid.equals("1.2.840.113549.1.1.1")) return 1;
			else if (algorithmOid.equals("1.2.840.10040.4.1"))
				return 2;
			else return -1;
		} else {
			return -1;
		}
	}

	@Override
	public PrivateKey getPrivateKey(String keyId, String password) {

		NamedValue entry = findEntry(keyId);
		if (entry == null) throw new EncodingException(289, "Unable to parse private key");

		try {
			byte[] dec = null;

			if (entry.parent != null) {
				String oid = entry.parent.keyAlgorithm.identifier.oid;
				BerDecoder2 params = entry.parent.keyAlgorithm.params;
				dec = decryptData(entry.parent.payload.data, oid, params);
			}

			PrivateKeyInfo p = new PrivateKeyInfo();
			p.parse(dec);

			algorithmOid = p.algorithm.identifier.oid;

			if (algorithmOid.equals("1.2.840.113549.1.1.1")) {
				IntegerSequenceElement f = new IntegerSequenceElement();
				f.parse(p.privateKeyOctets.data);

				// Signum 1 makes each field a non-negative number, even when its high bit is set.
				BigInteger modulus = new BigInteger(1, f.modulus.data);
				BigInteger publicExponent = new BigInteger(1, f.publicExponent.data);
				BigInteger privateExponent = new BigInteger(1, f.privateExponent.data);
				BigInteger prime1 = new BigInteger(1, f.prime1.data);
				BigInteger prime2 = new BigInteger(1, f.prime2.data);
				BigInteger exponent1 = new BigInteger(1, f.exponent1.data);
				BigInteger exponent2 = new BigInteger(1, f.exponent2.data);
				BigInteger coefficient = new BigInteger(1, f.coefficient.data);

				RSAPrivateCrtKeySpec f2 = new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent, prime1,
						prime2, exponent1, exponent2, coefficient);

				KeyFactory factory = KeyFactory.getInstance("RSA");
				return factory.generatePrivate(f2);
			} else if (algorithmOid.equals("1.2.840.10040.4.1")) {

				// DSA domain parameters come from the algorithm parameters, in p, q, g order, and
				// not from the key octets.
				SequenceDecoder params = new SequenceDecoder();
				params.parse(p.algorithm.params.getContent());

				SessionState f3 = new SessionState();
				f3.parse(p.privateKeyOctets.data);

				BigInteger y = new BigInteger(1, f3.value);
				BigInteger p2 = new BigInteger(1, params.first.data);
				BigInteger q2 = new BigInteger(1, params.second.data);
				BigInteger g = new BigInteger(1, params.third.data);

				DSAPrivateKeySpec f4 = new DSAPrivateKeySpec(y, p2, q2, g);

				KeyFactory factory = KeyFactory.getInstance("DSA");
				return factory.generatePrivate(f4);
			} else {
				return null;
			}
		} catch (Exception ex) {
			throw new EncodingException(289, "Unable to parse private key");
		}
	}

	@Override
	public PublicKey getPublicKey(String subject, byte[] encodedIssuer) {
		CertEntry2 bestMatch = null;
		for (int i = 0; i < certificates.size(); i++) {
			CertEntry2 entry = (CertEntry2) certificates.get(i);

			if (subject.equals("*"))
				bestMatch = entry;
			else {
				String s = getSubjectName(entry.certificate);
				if (s.indexOf(subject) > -1) bestMatch = entry;
			}

			if (ByteCodec.bytesEqual(encodedIssuer, getEncoded(entry.certificate)))
				bestMatch = entry;
		}

		if (bestMatch == null) return null;

		BerDecoder2 cert = bestMatch.certificate;
		return toPublicKey(cert);
	}

}
