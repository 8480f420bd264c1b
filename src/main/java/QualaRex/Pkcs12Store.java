/*
 * Loads a PKCS#12 store from bytes or, when storeType is 2, from the file whose path the bytes
 * hold. decodeCertificate verifies an optional SHA-1 MAC, decrypts encrypted content items with
 * password-derived keys and passes each bag list to parseBags. parseBags fills the inherited
 * certificates list and the entries list of still-encrypted keys. getKeyType and getPrivateKey
 * later decrypt those keys with the password saved by load, so load must run first. Public key
 * lookups scan the certificates by subject text or by encoded bytes.
 */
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

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.AuthenticatedSafe;
import org.bouncycastle.asn1.pkcs.CertBag;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.EncryptedData;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.MacData;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.Pfx;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.SafeBag;

/**
 * Read-only PKCS#12 certificate store that supports RSA and DSA private keys.
 */
public class Pkcs12Store extends CertificateStore {

	/**
	 * Holds the algorithm OID of the last private key decoded by getKeyType or getPrivateKey.
	 */
	private String algorithmOid = "";

	/**
	 * Shrouded key bags stored as NamedValue items in load order and still encrypted; key and
	 * value carry two of the bag's attributes.
	 */
	private Vector entries = new Vector();

	protected Pkcs12Store() {}

	@Override
	public void load(int storeType, byte[] data, String password) {
		// The password stays on the instance because getKeyType and getPrivateKey use it later to
		// decrypt key bags, not only during load.
		this.password = password;
		this.extraData = BinaryCodec.copyOrEmpty(data);
		format = storeType;
		// the data holds the path of the store file
		if (storeType == 2) {
			File file = new File(StringCodec2.bytesToString(data));
			// A missing file returns silently, leaving the store with no certificates or keys
			// instead of raising an error; empty in-memory data is treated the same way.
			if (!file.exists()) return;

			ByteArrayBuilder out = new ByteArrayBuilder();
			// The file is read in 64 KiB chunks until read returns a non-positive count, and any
			// I/O failure becomes error 305 naming the file.
			byte[] buff = new byte[65536];

			try {
				FileInputStream in = new FileInputStream(file);
				int r = in.read(buff);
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
			if (data.length == 0) return;
		}

		// Any EncodingException from parsing, including a wrong password, is rewrapped under a
		// single combined message.
		try {
			decodeCertificate(data);
		} catch (EncodingException ex) {
			throw new EncodingException(ex,
					"Cannot open cerificate store: Invalid format or the specified password is not correct.");
		}
	}

	/**
	 * Walks the outer content list. Plain octet-string items are parsed directly, and encrypted
	 * items are decrypted with the password first. Items of any other type are ignored. A SHA-1
	 * MAC, when the store carries one, must match the password and the content first.
	 */
	private void decodeCertificate(byte[] data) {

		Pfx root = Pfx.getInstance(toAsn1(data));

		ContentInfo[] keyBag = new ContentInfo[0];
		// When the outer content is not an octet string, keyBag stays empty and the MAC check is
		// skipped, so nothing is loaded.
		if (root.getAuthSafe().getContent() instanceof ASN1OctetString) {
			keyBag = AuthenticatedSafe.getInstance(toAsn1(((ASN1OctetString) root.getAuthSafe().getContent()).getOctets())).getContentInfo();

			// The MAC key and HMAC are those CryptoUtils.computeMac writes the MAC with.
			MacData macData = root.getMacData();
			if (macData != null && macData.getMac().getAlgorithmId().getAlgorithm().getId().equals("1.3.14.3.2.26")) {
				PasswordKeyDeriver derivation = new PasswordKeyDeriver();
				derivation.setSalt(macData.getSalt());
				derivation.setHashAlgorithm("SHA1");
				derivation.setPassword(this.password);

				// A failure while computing the MAC is swallowed. The comparison below then
				// decides, and a mismatch is reported as a wrong password with code 271.
				byte[] mac = null;
				try {
					// The MAC key is 20 bytes derived from the MAC's salt and iteration count, and
					// the digest covers the raw authenticated-safe octets.
					mac = new ShaHalf(derivation.deriveKeyC(macData.getIterationCount().intValue(), 20)).digest(((ASN1OctetString) root.getAuthSafe().getContent()).getOctets());
				} catch (Exception ex) {
				}
				if (!StringCodec2.bytesEqual(mac, macData.getMac().getDigest()))
					throw new EncodingException(271,
							"Cannot open certificate store: The specified password is not correct.");
			}
		}

		// Items are handled in order, so certificates and keys are appended in file order.
		for (int i = 0; i < keyBag.length; i++) {
			ContentInfo contentInfo = keyBag[i];
			if (contentInfo.getContent() instanceof ASN1OctetString) {
				parseBags(((ASN1OctetString) contentInfo.getContent()).getOctets());
			} else if (contentInfo.getContent() instanceof ASN1Sequence) {
				EncryptedData encBag = EncryptedData.getInstance(contentInfo.getContent());
				String oid = encBag.getEncryptionAlgorithm().getAlgorithm().getId();
				ASN1Encodable params = encBag.getEncryptionAlgorithm().getParameters();
				byte[] decBag = decryptData(encBag.getContent().getOctets(), oid, params);
				parseBags(decBag);
			}
		}
	}

	private void parseBags(byte[] data) {
		ASN1Sequence certs = ASN1Sequence.getInstance(toAsn1(data));

		for (int j = 0; j < certs.size(); j++) {
			SafeBag certlet = SafeBag.getInstance(certs.getObjectAt(j));
			// Only certificate bags and shrouded key bags are used; every other bag type falls
			// through and is ignored.
			if (certlet.getBagId().equals(PKCSObjectIdentifiers.certBag)) {
				CertBag r = CertBag.getInstance(certlet.getBagValue());
				// Certificate bags of any other certificate type are skipped without error.
				if (r.getCertId().getId().equals("1.2.840.113549.1.9.22.1")) {
					CertificateItem cert = new CertificateItem();
					cert.setEncoded(((ASN1OctetString) r.getCertValue()).getOctets());

					CertEntry2 entry = new CertEntry2();
					// Two bag attributes are copied by OID through findAttribute, which yields an
					// empty string when the attribute is absent.
					entry.subject = findAttribute(certlet.getBagAttributes(),
							"1.2.840.113549.1.9.21");
					entry.localKeyId = findAttribute(certlet.getBagAttributes(),
							"1.2.840.113549.1.9.20");
					entry.item = cert;

					this.certificates.add(entry);
				}
			} else if (certlet.getBagId().equals(PKCSObjectIdentifiers.pkcs8ShroudedKeyBag)) {
				NamedValue entry = new NamedValue();
				entry.key = findAttribute(certlet.getBagAttributes(), "1.2.840.113549.1.9.21");
				entry.value = findAttribute(certlet.getBagAttributes(), "1.2.840.113549.1.9.20");
				// The key stays encrypted here; decryption happens later, in getKeyType or
				// getPrivateKey.
				entry.parent = new BaseRucAdapter(EncryptedPrivateKeyInfo.getInstance(certlet.getBagValue()));
				entries.add(entry);
			}
		}
	}

	private String findAttribute(ASN1Set attrSet, String name) {
		// A null attribute set is handled by the loop condition and falls through to the
		// empty-string result. Only the first value of a matching attribute is read.
		for (int i = 0; attrSet != null && i < attrSet.size(); i++) {
			Attribute attr = Attribute.getInstance(attrSet.getObjectAt(i));
			if (attr.getAttrType().getId().equals(name)) {
				BerDecoder2 val = new BerDecoder2();
				val.setCheckTag(false);
				val.decode(toDer(attr.getAttrValues().getObjectAt(0)));
				byte[] buff = val.content;

				// Each OID is accepted only with its expected tag: 4 (octet string), or 30
				// (BMPString, hence the UTF-16BE decoding). Trailing NUL characters are then
				// stripped. Any other pairing keeps scanning and may end with an empty string.
				if (name.equals("1.2.840.113549.1.9.21")
						&& val.readTag == 4)
					return "" + BinaryCodec.bytesToStringRange(buff, 0, buff.length);
				else if (name.equals("1.2.840.113549.1.9.20")
						&& val.readTag == 30) {
					String str = StringCodec2.decodeString(buff, "UTF-16BE");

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
		// The loop keeps the last certificate that matches, and an encoded match overrides a
		// subject match made in the same pass. For example, if subject "Alice" matches entries 0
		// and 2 and encodedIssuer equals entry 1, entry 2 wins. No match gives null.
		CertEntry2 bestMatch = null;
		for (int i = 0; i < certificates.size(); i++) {
			CertEntry2 entry = (CertEntry2) certificates.get(i);

			// A subject of "*" selects every entry in turn, so the result is the last certificate
			// in the list.
			if (subject.equals("*"))
				bestMatch = entry;
			else {
				String s = getSubjectName(entry.item);
				if (s.indexOf(subject) > -1) bestMatch = entry;
			}

			if (StringCodec2.bytesEqual(encodedIssuer, getEncoded(entry.item)))
				bestMatch = entry;
		}

		if (bestMatch == null) return null;

		CertificateItem cert = bestMatch.item;
		return getPublicKeyData(cert);
	}

	private byte[] decryptData(byte[] data, String oid, ASN1Encodable parms) {
		// The key length in bits comes from the PBE OID: .1, .4 and .5 give 128, .2 and .6 give
		// 40, and .3 gives 192. An unknown OID keeps 0.
		int keyLen = 0;
		if (oid.equals("1.2.840.113549.1.12.1.1")) keyLen = 128;
		else if (oid.equals("1.2.840.113549.1.12.1.2")) keyLen = 40;
		else if (oid.equals("1.2.840.113549.1.12.1.3")) keyLen = 192;
		else if (oid.equals("1.2.840.113549.1.12.1.4")) keyLen = 128;
		else if (oid.equals("1.2.840.113549.1.12.1.5")) keyLen = 128;
		else if (oid.equals("1.2.840.113549.1.12.1.6")) keyLen = 40;

		byte[] parmBlock = toDer(parms);
		PbeParameters parmSet = new PbeParameters();
		parmSet.decode(parmBlock);

		PasswordKeyDeriver derivation = new PasswordKeyDeriver();
		derivation.setSalt(parmSet.salt.content);
		derivation.setHashAlgorithm("SHA1");
		derivation.setPassword(this.password);

		try {
			// Bits are converted to bytes, so 192 asks the deriver for 24 bytes and 40 asks for 5.
			// The IV is always 8 bytes, and the RC4 branch does not use it.
			byte[] key = derivation.deriveKeyA(parmSet.iterations.value, keyLen / 8);
			byte[] iv = derivation.deriveKeyB(parmSet.iterations.value, 8);

			byte[] workBlock = null;

			// The OID pairs select the cipher: .1 and .2 use RC4, .3 and .4 use 3DES, and .5 and
			// .6 use RC2, matching the key lengths chosen above.
			if (oid.equals("1.2.840.113549.1.12.1.1")
					|| oid.equals("1.2.840.113549.1.12.1.2")) workBlock = Rc4Decryptor
					.rc4Decrypt(data, key);
			else if (oid.equals("1.2.840.113549.1.12.1.3")
					|| oid.equals("1.2.840.113549.1.12.1.4")) {
				CipherSpec2 c = RsaUtil.getSymmetricCipher("3des");

				RsaUtil.setCipherIntAlt(c, 2);
				RsaUtil.setCipherInt(c, 1);

				CipherMode tx = c.newDecryptor(key, iv);
				workBlock = tx.finish(data, 0, data.length);
			} else if (oid.equals("1.2.840.113549.1.12.1.5")
					|| oid.equals("1.2.840.113549.1.12.1.6")) {
				CipherSpec2 c = RsaUtil.getSymmetricCipher("rc2");

				RsaUtil.setCipherIntAlt(c, 2);
				RsaUtil.setCipherInt(c, 1);
				// Only RC2 is also given keyLen in bits, which is 40 or 128 here.
				RsaUtil.setCipherIntChecked(c, keyLen);

				CipherMode tx = c.newDecryptor(key, iv);

				workBlock = tx.finish(data, 0, data.length);
			} else {
				// An unrecognized OID returns an empty array instead of raising an error, although
				// key derivation has already run with a zero-length request.
				return ConfigurableBase.EMPTY_BYTES;
			}

			return workBlock;
		} catch (Exception ex) {
			throw new EncodingException(271,
					"Cannot open certificate store: The specified password is not correct.");
		}
	}

	/**
	 * Entries are matched exactly on the key attribute in load order, so with duplicate ids the
	 * first one wins; hasPrivateKey and getDescription both rely on this.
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
		// Only the first key entry is inspected. It is fully decrypted to read its algorithm,
		// which also updates algorithmOid. The result is 1 for RSA, 2 for DSA, and -1 for any
		// other algorithm or for an empty store.
		if (entries.size() > 0) {
			NamedValue entry = (NamedValue) entries.get(0);
			BaseRucAdapter row = entry.parent;

			String oid = row.getEncryptionAlgorithm().getAlgorithm().getId();
			ASN1Encodable params = row.getEncryptionAlgorithm().getParameters();
			byte[] dec = decryptData(row.getEncryptedData(), oid, params);

			PrivateKeyInfo p = PrivateKeyInfo.getInstance(toAsn1(dec));

			algorithmOid = p.getPrivateKeyAlgorithm().getAlgorithm().getId();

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
		// An unknown id fails here, and every failure inside the try, including a wrong-password
		// error from decryptData, is rethrown as 289.
		if (entry == null) throw new EncodingException(289, "Unable to parse private key");

		try {
			byte[] dec = null;

			if (entry.parent != null) {
				String oid = entry.parent.getEncryptionAlgorithm().getAlgorithm().getId();
				ASN1Encodable params = entry.parent.getEncryptionAlgorithm().getParameters();
				dec = decryptData(entry.parent.getEncryptedData(), oid, params);
			}

			PrivateKeyInfo p = PrivateKeyInfo.getInstance(toAsn1(dec));

			algorithmOid = p.getPrivateKeyAlgorithm().getAlgorithm().getId();

			if (algorithmOid.equals("1.2.840.113549.1.1.1")) {
				IntegerSequenceElement f = new IntegerSequenceElement();
				f.decode(p.getPrivateKey().getOctets());

				// Signum 1 treats each byte array as an unsigned magnitude, so a leading byte of
				// 0x80 or above still gives a positive value.
				BigInteger modulus = new BigInteger(1, f.modulus.content);
				BigInteger publicExponent = new BigInteger(1, f.publicExponent.content);
				BigInteger privateExponent = new BigInteger(1, f.privateExponent.content);
				BigInteger prime1 = new BigInteger(1, f.prime1.content);
				BigInteger prime2 = new BigInteger(1, f.prime2.content);
				BigInteger exponent1 = new BigInteger(1, f.exponent1.content);
				BigInteger exponent2 = new BigInteger(1, f.exponent2.content);
				BigInteger coefficient = new BigInteger(1, f.coefficient.content);

				RSAPrivateCrtKeySpec keySpec = new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent, prime1,
						prime2, exponent1, exponent2, coefficient);

				KeyFactory factory = KeyFactory.getInstance("RSA");
				return factory.generatePrivate(keySpec);
			} else if (algorithmOid.equals("1.2.840.10040.4.1")) {

				// For DSA, the algorithm parameters hold p, q and g in that order, and the
				// private-key octets hold the single integer passed as the first spec argument.
				SequenceDecoder params = new SequenceDecoder();
				params.decode(toDer(p.getPrivateKeyAlgorithm().getParameters()));

				IntegerValue privateValue = new IntegerValue();
				privateValue.decode(p.getPrivateKey().getOctets());

				BigInteger y = new BigInteger(1, privateValue.content);
				BigInteger p2 = new BigInteger(1, params.first.content);
				BigInteger q2 = new BigInteger(1, params.second.content);
				BigInteger g = new BigInteger(1, params.third.content);

				DSAPrivateKeySpec keySpec = new DSAPrivateKeySpec(y, p2, q2, g);

				KeyFactory factory = KeyFactory.getInstance("DSA");
				return factory.generatePrivate(keySpec);
			} else {
				// Algorithms other than RSA and DSA return null instead of throwing.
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
				String s = getSubjectName(entry.item);
				if (s.indexOf(subject) > -1) bestMatch = entry;
			}

			if (StringCodec2.bytesEqual(encodedIssuer, getEncoded(entry.item)))
				bestMatch = entry;
		}

		if (bestMatch == null) return null;

		CertificateItem cert = bestMatch.item;
		return toPublicKey(cert);
	}

	/** Reads DER data as an ASN.1 object; data that is not ASN.1 is refused with code 271. */
	static ASN1Primitive toAsn1(byte[] der) {
		try {
			return ASN1Primitive.fromByteArray(der);
		} catch (Exception ex) {
			throw new EncodingException(ex, 271, "Invalid ASN.1 data.");
		}
	}

	/**
	 * Re-encodes an ASN.1 value as DER so that the local decoders can read parameters and
	 * attribute values; any failure also maps to code 271.
	 */
	static byte[] toDer(ASN1Encodable value) {
		try {
			return value.toASN1Primitive().getEncoded("DER");
		} catch (Exception ex) {
			throw new EncodingException(ex, 271, "Invalid ASN.1 data.");
		}
	}
}
