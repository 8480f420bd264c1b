/*
 * Loads keys and certificates from PEM, raw certificate, SSH public key, PPK or XML key data into
 * an in-memory store, and answers lookups over it. load records the password and format code, then
 * parseStore routes the bytes by format code and by what the PEM pattern finds. It fills the
 * certificates vector with CertEntry2 entries and the key field with one KeyPairHolder, and when a
 * load adds no certificate but yields a private key it generates a self-signed certificate for
 * that key. The lookup methods pick an entry by subject text or by comparing the given bytes to a
 * certificate's full encoding, then read fields from the decoded certificate structure.
 * getX509Certificate parses the bytes stored by the last buildCertificateInfo call, so it returns
 * null until getCertificateInfo has run.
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

public class CertificateStore extends ConfigurableBase implements CertificateSource {
	/**
	 * The single key found by the last parse that produced one; a later key in the same or a later
	 * load replaces it.
	 */
	protected KeyPairHolder key = null;
	/**
	 * Holds CertEntry2 objects in load order; loads append to it and never clear it, so repeated
	 * load calls accumulate certificates.
	 */
	protected Vector certificates;
	protected int format;
	protected String comment;
	/**
	 * Read by parseStore while parsing, so load must set it before parsing starts; a non-empty
	 * value also makes a PEM block with no type label count as private.
	 */
	protected String password;
	protected String subjectName;
	/**
	 * Holds the input text for the format codes whose input is read indirectly through
	 * KeyCertUtil.readFileBytes; reset clears it.
	 */
	protected String header;
	/**
	 * Encoding of the CertificateInfo last built by buildCertificateInfo; getX509Certificate
	 * parses it.
	 */
	protected byte[] certificateBytes;
	protected byte[] extraData;
	/**
	 * When non-empty, buildCertificateInfo reports this public key, with its hashes, instead of
	 * any matched certificate.
	 */
	protected byte[] publicKeyBytes;

	/**
	 * Starts with empty strings and arrays rather than nulls, so the length checks elsewhere work
	 * before any load.
	 */
	protected CertificateStore() {
		super(new Object());
		comment = "";
		password = "";
		certificates = new Vector();
		subjectName = "";
		format = 0;
		certificateBytes = EMPTY_BYTES;
		extraData = EMPTY_BYTES;
		publicKeyBytes = EMPTY_BYTES;
		header = null;
	}

	/**
	 * The password and format code are stored before parseStore runs because the parse reads
	 * this.password to decide whether an unlabelled PEM block is private.
	 */
	public void load(int formatFlag, byte[] raw, String passw) {
		password = passw;
		format = formatFlag;
		parseStore(formatFlag, raw);
	}

	/**
	 * Clears only header; the certificates and key from earlier loads stay in place.
	 */
	public void reset() {
		header = null;
	}

	/**
	 * Routes one input by format code: the codes paired here (6/7, 8/9, 13/10, 14/15, 16/17) share
	 * each later branch, and the first code of each pair, plus 13, reads its real data through
	 * KeyCertUtil.readFileBytes first. PEM input is handled block by block; otherwise the format
	 * code alone picks raw certificate, SSH public key, PPK or XML parsing, and any other code
	 * fails with error 271.
	 */
	private void parseStore(int storeFormat, byte[] data) {
		String content = StringCodec2.bytesToString(data);

		if (storeFormat == 6 || storeFormat == 8 || storeFormat == 13 || storeFormat == 14 || storeFormat == 16) {
			header = content;
			data = KeyCertUtil.readFileBytes(content);
			content = StringCodec2.bytesToString(data);
		}

		// Empty content leaves the store unchanged, and no self-signed certificate is added.
		if (BinaryCodec.isEmpty(content)) {
			return;
		}

		// The count before parsing lets the final step tell whether this load added any
		// certificate, since the vector keeps entries from earlier loads.
		int prevCount = this.certificates.size();

		String encoding = "";

		RegexTokenizer t = KeyCertUtil.pemPattern.parse(content);
		// isMatched() is true here when the PEM pattern matched, so this branch walks each armored
		// block in turn and the else branch handles non-PEM input.
		if (t.isMatched()) {

			do {

				String block = t.group(0);
				String base64 = t.group(3);
				String keyType = t.group(5);
				encoding = t.group(7);
				String comment = t.group(8);
				String blockData = t.group(9);
				// A block with an empty type label is rejected for codes 6 to 9; for 10 and 13 the
				// label becomes "SSH2 " plus the matched encoding. The encoding is then replaced
				// by PRIVATE or PUBLIC depending only on whether a password was given.
				if (base64 == null || base64.length() == 0) {
					switch (storeFormat) {
						case 6:
						case 7:
						case 8:
						case 9: {
							throw new EncodingException(271, "Cannot open certificate store: public key encoding method is unknown.");
						}
						case 10:
						case 13: {
							// There is no break, but this is the last case, so control leaves the
							// switch here.
							keyType = "SSH2 " + encoding;
						}
					}
					if (this.password != null && this.password.length() > 0) {
						encoding = "PRIVATE";
					} else {
						encoding = "PUBLIC";
					}
				}
				if (base64 != null && base64.equalsIgnoreCase("CERTIFICATE")) {
					CertEntry2 ci = new CertEntry2();
					byte[] rawCert = KeyCertUtil.normalizeEncoding(StringCodec2.stringToBytes(blockData));
					ci.item = decodeCertificate(rawCert);
					ci.subject = getSubjectName(ci.item);
					this.certificates.add(ci);
				} else {
					// The whole armored text, not only its body, is kept so buildCertificateInfo
					// can later hash it as the public key.
					if (StringCodec2.matches(encoding, "PUBLIC")) {
						this.publicKeyBytes = StringCodec2.stringToBytes(block);
					}
					// The arguments land by position: the block body is decoded, the eighth group
					// is scanned as header text for DEK-Info, encoding decides private versus
					// public, keyType picks the format branch, and the store comment goes through
					// to the key object.
					this.key = parseKeyData(blockData, password, comment, encoding, keyType, this.comment);
				}
			} while (t.advance());

		} else {
			// Non-PEM input for codes 8 and 9 is treated as one encoded certificate; its decode
			// failure is rewrapped as error 271 "Invalid certificate.".
			if (storeFormat == 8 || storeFormat == 9) {
				try {
					CertEntry2 ci = new CertEntry2();
					data = KeyCertUtil.normalizeEncoding(data);
					ci.item = decodeCertificate(data);
					ci.subject = getSubjectName(ci.item);
					this.certificates.add(ci);
				} catch (EncodingException ex) {
					throw new EncodingException(ex, 271, "Invalid certificate.");
				}
			} else if (storeFormat == 13 || storeFormat == 10) {
				// If the SSH line pattern matches, only its second group is decoded; otherwise the
				// whole input is passed on as the key blob.
				t = KeyCertUtil.sshPattern.parse(content);
				if (t.isMatched()) {
					content = t.group(2);
					data = StringCodec2.stringToBytes(content);
				}
				this.publicKeyBytes = data;
				this.key = parseKeyBlock(data, "", "", "PUBLIC", "SSH2 PUBLIC", this.comment);
			} else if (storeFormat == 14 || storeFormat == 15) {
				t = KeyCertUtil.puttyKeyPattern.parse(content);
				if (t.isMatched()) {
					this.key = parseSshKey(t, password, comment);
				} else {
					throw new EncodingException(271, "Cannot open certificate store: PPK encoding method is unknown.");
				}
			} else if (storeFormat != 16 && storeFormat != 17) {
				throw new EncodingException(271, "Cannot open certificate store: could not read store data.");
			} else if (content.indexOf("DSAKeyValue") < 0 && content.indexOf("RSAKeyValue") < 0 && content.indexOf("X509Data") < 0) {
				throw new EncodingException(271, "Cannot open certificate store: XML encoding method is unknown.");
			} else {
				HtmlParser xml = new HtmlParser(null, new Object());
				xml.setFullCache(true);
				xml.setXml(content);
				Vector keys = new Vector();
				collectXmlKeys(xml.root, this.comment, this.certificates, keys);
				// Either a certificate or a key is enough; when several keys are found, only the
				// first in document order is kept.
				if (this.certificates.size() > 0 || keys.size() > 0) {
					if (keys.size() > 0) {
						this.key = (KeyPairHolder) keys.get(0);
					}
				} else {
					throw new EncodingException(271, "Cannot open certificate store: XML encoding method is unknown.");
				}
			}
		}

		// A certificate is synthesized only when this load added none and the key can produce a
		// private key, so a public-only key never gets one; fromKey marks the entry as generated.
		if (this.certificates.size() == prevCount && this.key != null && this.key.getPrivateKey() != null) {
			CertEntry2 entry = new CertEntry2();
			entry.item = createSelfSigned(this.key);
			BinaryCodec.encodeBase64String(getEncoded(entry.item));
			entry.subject = getSubjectName(entry.item);
			entry.fromKey = true;
			this.certificates.add(entry);
		}

	}

	/**
	 * getKeySize value 2 selects the DSA wrapper and any other value the RSA wrapper, so the casts
	 * assume the key object holds keys of the matching type. The subject is a fresh random CN, so
	 * two calls give different subjects.
	 */
	private static CertificateItem createSelfSigned(KeyPairHolder key) {
		CertificateItem ci = new CertificateItem();
		Object kp = null;
		if (key.getKeySize() == 2) {
			kp = KeyCertUtil.wrapDsaKeys((DSAPrivateKey) key.getPrivateKey(), (DSAPublicKey) key.getPublicKey());
		} else {
			kp = KeyCertUtil.wrapRsaKeys((RSAPrivateKey) key.getPrivateKey(), (RSAPublicKey) key.getPublicKey());
		}

		try {
			String dn = "CN=pem_key_" + BinaryCodec.newRandomGuid();
			ci.cert = KeyCertUtil.buildCertificate(kp, dn, 1, 365, null, null, "SHA1");
		} catch (ConfigException cex) {
			throw new EncodingException(cex);
		}

		return ci;
	}

	/**
	 * setEncoded is given the raw bytes with no checks here; malformed input surfaces as whatever
	 * setEncoded throws.
	 */
	private static CertificateItem decodeCertificate(byte[] rawData) {
		CertificateItem ci = new CertificateItem();
		ci.setEncoded(rawData);
		return ci;
	}

	/**
	 * Walks the XML tree depth first. An X509Data, RSAKeyValue or DSAKeyValue element is consumed
	 * whole and its children are not searched further; every other element is searched child by
	 * child, so results come out in document order.
	 */
	private static void collectXmlKeys(TreeNode node, String keyName, Vector certs, Vector keys) {
		if (node == null) {
			return;
		}


		if (node.matchesName("X509Data")) {

			TreeNode certNode = node.findChild("X509Certificate");
			if (certNode != null) {

				CertEntry2 ci = new CertEntry2();
				ci.item = decodeCertificate(BinaryCodec.encodeBase64Text(certNode.getText()));
				ci.subject = getSubjectName(ci.item);
				certs.add(ci);
			}

		} else if (node.matchesName("RSAKeyValue")) {

			RsaKeyParams3 rp = new RsaKeyParams3();
			TreeNode child;
			// Each known child's text is decoded from base64 into one RSA field; an absent child
			// leaves its field unset, and unknown children are ignored.
			for (int i = 0; i < node.countChildren(); ++i) {
				child = node.childAt(i);
				if (child.matchesName("Modulus")) {
					rp.modulus = BinaryCodec.encodeBase64Text(child.getText());
				} else if (child.matchesName("Exponent")) {
					rp.publicExponent = BinaryCodec.encodeBase64Text(child.getText());
				} else if (child.matchesName("D")) {
					rp.privateExponent = BinaryCodec.encodeBase64Text(child.getText());
				} else if (child.matchesName("P")) {
					rp.primeP = BinaryCodec.encodeBase64Text(child.getText());
				} else if (child.matchesName("Q")) {
					rp.primeQ = BinaryCodec.encodeBase64Text(child.getText());
				} else if (child.matchesName("InverseQ")) {
					rp.crtCoefficient = BinaryCodec.encodeBase64Text(child.getText());
				}
			}
			keys.add(new RsaPrivateKey(rp, keyName));

		} else if (node.matchesName("DSAKeyValue")) {

			DsaXmlParts dp = new DsaXmlParts();
			TreeNode child;
			// Same scheme as the RSA case, with the DSA elements P, Q, G, Y and X.
			for (int i = 0; i < node.countChildren(); ++i) {
				child = node.childAt(i);
				if (child.matchesName("P")) {
					dp.p = BinaryCodec.encodeBase64Text(child.getText());
				} else if (child.matchesName("Q")) {
					dp.q = BinaryCodec.encodeBase64Text(child.getText());
				} else if (child.matchesName("G")) {
					dp.g = BinaryCodec.encodeBase64Text(child.getText());
				} else if (child.matchesName("Y")) {
					dp.y = BinaryCodec.encodeBase64Text(child.getText());
				} else if (child.matchesName("X")) {
					dp.x = BinaryCodec.encodeBase64Text(child.getText());
				}
			}
			keys.add(new DsaKeyEntry(dp, keyName));

		} else {

			for (int i = 0; i < node.countChildren(); ++i)
				collectXmlKeys(node.childAt(i), keyName, certs, keys);
		}
	}

	/**
	 * Reads the third, sixth and eighth pattern groups as key type, public blob and private blob.
	 * The private blob is decrypted with the password and key type before use, and the first
	 * length-prefixed string of the public blob names the algorithm: "ssh-rsa" and "ssh-dss" are
	 * accepted, and anything else fails with error 271.
	 */
	private static KeyPairHolder parseSshKey(RegexTokenizer t, String passw, String keyName) {
		String keyType = t.group(3);
		String pubHex = t.group(6);
		String privHex = t.group(8);
		PacketBuffer2 pub = new PacketBuffer2(KeyCertUtil.normalizeEncoding(StringCodec2.stringToBytes(pubHex)));
		PacketBuffer2 priv = new PacketBuffer2(KeyCertUtil.decryptPuttyBlob(KeyCertUtil.normalizeEncoding(StringCodec2.stringToBytes(privHex)), passw, keyType));

		String algorithm = "";

		try {
			algorithm = pub.readLengthPrefixedString();
		} catch (EncodingException ex) {
			throw new EncodingException(ex, 271, "Cannot open certificate store: unknown key structure. Please verify that the PEM data is correctly encoded.");
		}

		if (algorithm.equalsIgnoreCase("ssh-rsa")) {
			return new SrpKeyParams(pub, priv, keyName);
		}
		if (algorithm.equalsIgnoreCase("ssh-dss")) {
			return new EncryptedKeyLoader(pub, priv, keyName);
		}

		throw new EncodingException(271, "Cannot open certificate store: unrecognized SSH public key algorithm.");
	}

	/**
	 * Converts the block text to bytes and otherwise passes every argument straight to
	 * parseKeyBlock.
	 */
	private static KeyPairHolder parseKeyData(String keyHex, String password, String algorithm, String keyData, String cipherName, String keyType) {
		return parseKeyBlock(StringCodec2.stringToBytes(keyHex), password, algorithm, keyData, cipherName, keyType);
	}

	/**
	 * Picks a decoder from cipherName: "SSH2 ENCRYPTED PRIVATE", "SSH2 PUBLIC", any private label
	 * (keyData equal to PRIVATE), then "RSA PUBLIC" or "DSA PUBLIC". A branch that ends with no
	 * key object, such as an unmatched private label, falls through to the single format-unknown
	 * error at the end.
	 */
	private static KeyPairHolder parseKeyBlock(byte[] block, String password, String algorithm, String keyData, String cipherName, String keyType) {

		byte[] salt = null;
		String encryptionScheme = null;
		boolean isPrivate = keyData != null && keyData.equalsIgnoreCase("PRIVATE");
		KeyPairHolder kp = null;


		if (algorithm != null && algorithm.length() > 0) {
			RegexTokenizer t = KeyCertUtil.headerPattern.parse(algorithm);

			if (t.isMatched()) {

				do {

					String attr = t.group(1);
					String val = t.group(2);
					if (val == null || val.length() <= 0) {
						continue;
					}
					val = val.trim();
					// A DEK-Info value such as "DES-EDE3-CBC,<16 hex digits>" yields the scheme
					// name before the comma and an 8-byte salt from the hex after it; other header
					// lines are skipped.
					if (attr.equalsIgnoreCase("DEK-Info")) {

						String[] items = StringCodec2.split(val, ",", true);
						encryptionScheme = items[0];
						salt = StringCodec2.resize(8, StringCodec2.fromHex(items[1]));
					}

				} while (t.advance());

			}
		}


		block = KeyCertUtil.normalizeEncoding(block);

		// This layout starts with a fixed 32-bit marker, then a length, a cipher description
		// string, an encryption name string and the encrypted body, read in that order from the
		// same buffer.
		if (cipherName.equalsIgnoreCase("SSH2 ENCRYPTED PRIVATE")) {

			PacketBuffer2 buf = new PacketBuffer2(block);
			if (buf.readInt() != 1064303083) {
				String msg = "Cannot open certificate store: invalid header in \"" + cipherName + "\" data.";
				throw new EncodingException(271, msg);
			}
			int dataLength = buf.readInt();
			String sslCipher = buf.readLengthPrefixedString();
			String ivSource = buf.readLengthPrefixedString();
			byte[] innerBlock = buf.readBlock();
			byte[] decrypted = KeyCertUtil.decryptPemBody(innerBlock, password, ivSource, null, true);
			String lower = sslCipher.toLowerCase();
			// The key class is chosen by prefix of the lowercased cipher description; any other
			// description leaves kp null, which ends in the format-unknown error.
			if (lower.startsWith("if-modn{sign{rsa")) {
				kp = new RsaPrivateKeyFromDer(decrypted, keyType);
			} else if (lower.startsWith("dl-modp{sign{dsa")) {
				kp = new PasswordProtectedKey2(decrypted, keyType);
			}

		} else if (cipherName.equalsIgnoreCase("SSH2 PUBLIC")) {

			PacketBuffer2 buf = new PacketBuffer2(block);
			String algorithmName = "";

			try {
				algorithmName = buf.readLengthPrefixedString();
			} catch (EncodingException ex) {
				throw new EncodingException(ex, 271, "Cannot open certificate store: unknown key structure. Please verify that the PEM data is correctly encoded.");
			}

			// The algorithm name is compared case-insensitively, and the buffer is handed on
			// positioned just past it.
			if (algorithmName.equalsIgnoreCase("ssh-rsa")) {
				kp = new SshRsaPublicKey(buf, keyType);
			} else if (algorithmName.equalsIgnoreCase("ssh-dss")) {
				kp = new SshDsaPublicKey(buf, keyType);
			} else {
				throw new EncodingException(271, "Cannot open certificate store: unrecognized SSH public key algorithm.");
			}

		} else if (isPrivate) {

			boolean encrypted = true;

			// Traditional PEM decryption is used when a DEK-Info header was found or the label is
			// not plain PRIVATE or ENCRYPTED PRIVATE; only "RSA PRIVATE" and "DSA PRIVATE" then
			// produce a key.
			if (encryptionScheme != null || salt != null || (!cipherName.equalsIgnoreCase("ENCRYPTED PRIVATE") && !cipherName.equalsIgnoreCase("PRIVATE"))) {
				byte[] decrypted = KeyCertUtil.decryptPemBody(block, password, encryptionScheme, salt, false);
				if (cipherName.equalsIgnoreCase("RSA PRIVATE")) {
					kp = new RsaPrivateKey2(decrypted, keyType);
				} else if (cipherName.equalsIgnoreCase("DSA PRIVATE")) {
					kp = new DsaPrivateKey(decrypted, keyType);
				}
			} else {
				// Plain PRIVATE and ENCRYPTED PRIVATE blocks are treated as PKCS#8, and only the
				// second is decrypted.
				encrypted = cipherName.equalsIgnoreCase("ENCRYPTED PRIVATE");
				kp = decodePkcs8Key(block, false, encrypted, password, keyType);
			}

		} else if (cipherName.equalsIgnoreCase("RSA PUBLIC")) {
			kp = new RsaKeyParser(block, keyType);
		} else if (cipherName.equalsIgnoreCase("DSA PUBLIC")) {
			kp = new DsaKeyParser(block, keyType);
		}

		if (kp == null) {
			throw new EncodingException(271, "Cannot open certificate store: the private key format is unknown.");
		} else return kp;
	}

	/**
	 * When isEncrypted is set, the outer structure is unwrapped and decrypted first. The resulting
	 * key info is then classified by the algorithm OID in its second element: the RSA and DSA OIDs
	 * that getKeyAlgorithm also uses. EncodingException passes through unchanged, and any other
	 * exception becomes error 271 with its description.
	 */
	private static KeyPairHolder decodePkcs8Key(byte[] raw, boolean alreadyDecrypted, boolean isEncrypted, String password, String keyType) {
		KeyPairHolder kp = null;
		Object pk = null;

		try {

			if (alreadyDecrypted) {
				raw = KeyCertUtil.normalizeEncoding(raw);
			}

			if (isEncrypted) {

				// Fields are reached by fixed child positions in the encrypted key info: the
				// encrypted bytes are the second item of the outer sequence, and the scheme OIDs,
				// salt, iteration count and IV sit in the nested parameter sequences.
				BerCodec tlv = new BerCodec(raw);
				byte[] encryptedKey = tlv.readChildAt(0).readBytesAt(1);
				String algorithmOid = tlv.readChildAt(0).readChildAt(0).readOid();
				String encOid = tlv.readChildAt(0).readChildAt(0).readChildAt(1).readChildAt(0).readOid();
				BerCodec salt = tlv.readChildAt(0).readChildAt(0).readChildAt(1).readChildAt(0).readChildAt(1);
				byte[] ivPart = salt.readBytes();
				int iterationCount = salt.readInt();
				BerCodec enc = tlv.readChildAt(0).readChildAt(0).readChildAt(1).readChildAt(1);
				String inOid = enc.readOid();
				byte[] iv = enc.readBytes();
				// Only the scheme pair and cipher named in the error messages are accepted; any
				// other combination stops before any decryption is tried.
				if (!encOid.equals("1.2.840.113549.1.5.12") || !algorithmOid.equals("1.2.840.113549.1.5.13")) {
					throw new EncodingException(271, "Failed to decode PKCS8 private key: we only support pkcs5PBKDF2 & pkcs5PBES2.");
				}
				if (!inOid.equals("1.2.840.113549.3.7")) {
					throw new EncodingException(271, "Failed to decode PKCS8 private key: we only support DES-EDE3-CBC encryption schema.");
				}
				raw = KeyCertUtil.decryptWithCipher(encryptedKey, password, "DES-EDE3-CBC", ivPart, false, "hmacsha1", iterationCount, iv);
			}

			BerCodec keyInfo = new BerCodec(raw);
			keyInfo.compactToContent();
			String oid = keyInfo.readChildAt(1).readOid();
			if (oid.equals("1.2.840.113549.1.1.1")) {
				return new RsaPrivateKey2(raw, keyType);
			}
			if (oid.equals("1.2.840.10040.4.1")) {
				return new DsaPrivateKey(raw, keyType);
			}
			String msg = "Cannot open certificate store: unknown algorithm OID: " + oid;
			throw new EncodingException(271, msg);

		} catch (EncodingException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new EncodingException(271, "Failed to decode PKCS8 private key: " + EncodingException.describe(ex));
		}
	}

	/**
	 * Delegates with empty issuer and serial, so only the subject and byte-comparison rules of
	 * buildCertificateInfo apply.
	 */
	public CertificateInfo getCertificateInfo(String subjectName, byte[] hash) {
		return buildCertificateInfo("", "", subjectName, hash);
	}

	/**
	 * With both issuer and serial given, the last certificate whose issuer matches exactly and
	 * whose serial matches case-insensitively wins. Otherwise "*" takes the first entry, and a
	 * StringCodec2.matches hit stops the scan; a case-insensitive substring hit is kept only if
	 * nothing was chosen yet, and an entry whose full encoding equals hash overrides the earlier
	 * choices.
	 */
	protected CertificateInfo buildCertificateInfo(String issuerRdn, String serial, String subject, byte[] hash) {

		CertEntry2 ce = null;
		for (int i = 0; i < this.certificates.size(); ++i) {

			CertEntry2 t = (CertEntry2) this.certificates.get(i);

			if (issuerRdn.length() > 0 && serial.length() > 0) {
				String issuer = getIssuerName(t.item);
				String sn = getSerialNumber(t.item);
				if (issuer.equals(issuerRdn) && sn.toUpperCase().equals(serial.toUpperCase())) {
					ce = t;
				}
			} else {
				String subj = getSubjectName(t.item);
				if (subject.equals("*")) {
					ce = t;
					break;
				}
				if (StringCodec2.matches(subj, subject)) {
					ce = t;
					break;
				}
				if (ce == null && subj.toLowerCase().indexOf(subject.toLowerCase()) > -1) {
					ce = t;
				}
				byte[] other = getEncoded(t.item);
				if (StringCodec2.bytesEqual(hash, other)) {
					ce = t;
				}
			}
		}

		CertificateInfo ci = new CertificateInfo();
		// A stored public key takes precedence over any matched certificate. The hashes are taken
		// over the DER bytes, extracted from the PEM armor when the stored text matches the PEM
		// pattern, so armored and raw forms of one key hash alike.
		if (this.publicKeyBytes != null && this.publicKeyBytes.length > 0) {
			ci.setEncoded(this.publicKeyBytes);
			if (this.key.getKeySize() == 1) {
				ci.setKeyType("RSA");
			} else if (this.key.getKeySize() == 2) {
				ci.setKeyType("DSA");
			}
			byte[] der = EMPTY_BYTES;
			if (!KeyCertUtil.pemPattern.parse(StringCodec2.bytesToString(this.publicKeyBytes)).isMatched()) {
				der = KeyCertUtil.normalizeEncoding(this.publicKeyBytes);
			} else {
				der = KeyCertUtil.extractBinary(this.publicKeyBytes);
			}
			ci.setMd5(KeyCertUtil.computeHashString("MD5", der));
			ci.setSha1(KeyCertUtil.computeHashString("SHA1", der));
			ci.setSha256(KeyCertUtil.computeHashString("SHA256", der));
			if (this.key != null) {
				ci.setKeySize(this.key.getSize());
			}
		} else if (ce != null) {

			this.subjectName = getSubjectName(ce.item);
			byte[] der = getEncoded(ce.item);
			ci.setEncoded(der);
			ci.setValidFrom(getValidFrom(ce.item));
			ci.setValidTo(getValidTo(ce.item));
			ci.setExtensions(getExtensions(ce.item));
			ci.setIssuer(getIssuerName(ce.item));
			ci.setSubject(ce.subject);
			ci.setKeyType(getKeyAlgorithm(ce.item));
			ci.setKeySize(getKeySize(ce.item));
			ci.setSerialNumber(getSerialNumber(ce.item));
			ci.setSignatureAlgorithm(getSignatureAlgorithm(ce.item));
			ci.setSubjectName(this.subjectName);
			ci.setMd5(KeyCertUtil.computeHashString("MD5", der));
			ci.setSha1(KeyCertUtil.computeHashString("SHA1", der));
			ci.setSha256(KeyCertUtil.computeHashString("SHA256", der));
			ci.setVersion(getVersion(ce.item));
			ci.setComment(ce.comment);
			ci.setFromPrivateKey(ce.fromKey);

		} else if (this.key == null) {
			throw new EncodingException(272, "Cannot find specified certificate.");
		}

		// Stored for getX509Certificate, which therefore reflects the most recent lookup.
		this.certificateBytes = ci.getEncoded();
		return ci;
	}

	protected byte[] getEncoded(CertificateItem ci) {
		return BinaryCodec.copyOrEmpty(ci.getEncodedBytes());
	}

	protected String getValidFrom(CertificateItem ci) {
		String value = ci.cert.tbsCertificate.validity.notBefore.time;
		java.util.Date dt = DateHelper.parseDate(value);
		return DateHelper.formatDate(dt, "dd-MMM-yyyy HH:mm:ss");
	}

	protected String getValidTo(CertificateItem ci) {
		String value = ci.cert.tbsCertificate.validity.notAfter.time;
		// Two-digit years below 50 get a "20" prefix: "491231235959Z" has length 13 and starts
		// with 49, so it becomes "20491231235959Z", while "991231235959Z" is passed to DateHelper
		// unchanged.
		if (value.length() == 13 && BinaryCodec.parseInt(value.substring(0, 2)) < 50) {
			value = "20" + value;
		}
		java.util.Date dt = DateHelper.parseDate(value);
		return DateHelper.formatDate(dt, "dd-MMM-yyyy HH:mm:ss");
	}

	/**
	 * Returns an empty vector when the certificate has no extensions; each decoded extension keeps
	 * its OID, value and critical flag.
	 */
	protected Vector getExtensions(CertificateItem ci) {
		Vector extensions = new Vector();
		if (ci.cert.tbsCertificate.extensions.present) {
			ExtensionsList exDef = new ExtensionsList();
			exDef.decode(ci.cert.tbsCertificate.extensions.value);
			for (int i = 0; i < exDef.size(); ++i) {
				CertExtension ext = (CertExtension) exDef.get(i);
				CertificateEntry4 cei = new CertificateEntry4(ext.getOid(), ext.getValue(), ext.isCritical());
				extensions.add(cei);
			}
		}
		return extensions;
	}

	/**
	 * Builds "oid=value" pairs joined by ", " across every attribute of every RDN in order. Tag 30
	 * values are decoded as UTF-16BE and all others by bytesToString; values containing a comma
	 * are wrapped in double quotes, and an OID is replaced by its label when lookupOid knows it.
	 */
	protected String getIssuerName(CertificateItem ci) {

		Vector rdns = ci.cert.tbsCertificate.issuer.name.items;
		String issuer = "";
		for (int i = 0; i < rdns.size(); ++i) {
			Vector set = ((RdnSequence6) rdns.get(i)).items;
			for (int j = 0; j < set.size(); ++j) {
				CompositeCodec atv = (CompositeCodec) set.get(j);
				String oid = atv.firstStage.oid;
				String data;
				if (atv.secondStage.tag == 30) {
					data = StringCodec2.decodeString(atv.secondStage.value, "UTF-16BE");
				} else {
					data = StringCodec2.bytesToString(atv.secondStage.value);
				}
				if (data.indexOf(",") >= 0) {
					data = "\"" + data + "\"";
				}
				if (KeyCertUtil.lookupOid(oid) != null) {
					oid = KeyCertUtil.lookupOid(oid);
				}
				issuer += (issuer.length() > 0 ? ", " : "") + oid + "=" + data;
			}
		}

		return issuer;
	}

	/**
	 * Only the RSA and DSA algorithm OIDs get PEM armor; other key types are returned as their raw
	 * bytes turned into a string.
	 */
	protected static String getPublicKeyData(CertificateItem ci) {
		byte[] data = ci.cert.tbsCertificate.subjectPublicKeyInfo.getBytes();
		String oid = ci.cert.tbsCertificate.subjectPublicKeyInfo.algorithm.algorithmId.oid;
		if (oid.equals("1.2.840.113549.1.1.1")) {
			data = StringCodec2.toPem(data, "RSA PUBLIC KEY");
		} else if (oid.equals("1.2.840.10040.4.1")) {
			data = StringCodec2.toPem(data, "DSA PUBLIC KEY");
		}
		return StringCodec2.bytesToString(data);
	}

	protected String getKeyAlgorithm(CertificateItem ci) {
		String oid = ci.cert.tbsCertificate.subjectPublicKeyInfo.algorithm.algorithmId.oid;
		if (oid.equals("1.2.840.113549.1.1.1")) {
			return "RSA";
		} else if (oid.equals("1.2.840.10040.4.1")) {
			return "DSA";
		}
		return "";
	}

	protected int getKeySize(CertificateItem ci) {
		int size = 0;
		BerDecoder2 composite = ci.cert.tbsCertificate.subjectPublicKeyInfo.keyData;
		if (composite instanceof PairEncoder) {
			PairEncoder msf = (PairEncoder) composite;
			size = computeKeySize(msf.tagPart.value);
		} else if (composite instanceof FixedIntPacket) {
			FixedIntPacket fi = (FixedIntPacket) composite;
			size = computeKeySize(fi.value);
		}
		return size;
	}

	/**
	 * Rounds the bit length up to whole bytes: 2047 bits gives (2047 + 7) / 8 * 8 = 2048. Because
	 * BigInteger reads the bytes as signed, a leading zero byte does not add to the length.
	 */
	private int computeKeySize(byte[] bytes) {
		return (new BigInteger(bytes).bitLength() + 7) / 8 * 8;
	}

	/**
	 * The value is read as unsigned and left-padded to two hex digits per input byte, so bytes 00
	 * 0A give "A", padded to "000A".
	 */
	protected String getSerialNumber(CertificateItem ci) {
		byte[] bytes = ci.cert.tbsCertificate.serialNumber.value;
		BigInteger bi = new BigInteger(1, bytes);
		String serial = bi.toString(16).toUpperCase();
		for (int i = serial.length(); i < bytes.length * 2; ++i) {
			serial = "0" + serial;
		}
		return serial;
	}

	/**
	 * Four OIDs map to fixed labels here; any other is named by KeyCertUtil.oidToLabel.
	 */
	protected String getSignatureAlgorithm(CertificateItem ci) {
		String oid = ci.cert.signatureAlgorithm.algorithmId.oid;
		if (oid.equals("1.3.14.3.2.29")) {
			return "sha1RSA";
		} else if (oid.equals("1.2.840.113549.1.1.5")) {
			return "RSA_SHA1RSA";
		} else if (oid.equals("1.2.840.10040.4.3")) {
			return "DATA_STRUCTURE";
		} else if (oid.equals("1.2.840.113549.1.1.4")) {
			return "RSA_MD5";
		}
		return KeyCertUtil.oidToLabel(oid);
	}

	protected static String getSubjectName(CertificateItem ci) {
		Vector rdns = ci.cert.tbsCertificate.subject.name.items;
		String subject = "";
		for (int i = 0; i < rdns.size(); ++i) {
			Vector set = ((RdnSequence6) rdns.get(i)).items;
			for (int j = 0; j < set.size(); ++j) {
				CompositeCodec atv = (CompositeCodec) set.get(j);
				String oid = atv.firstStage.oid;
				String data;
				if (atv.secondStage.tag == 30) {
					data = StringCodec2.decodeString(atv.secondStage.value, "UTF-16BE");
				} else {
					data = StringCodec2.bytesToString(atv.secondStage.value);
				}
				if (data.indexOf(",") >= 0) {
					data = "\"" + data + "\"";
				}
				if (KeyCertUtil.lookupOid(oid) != null) {
					oid = KeyCertUtil.lookupOid(oid);
				}
				subject += (subject.length() > 0 ? ", " : "") + oid + "=" + data;
			}
		}
		return subject;
	}

	/**
	 * An absent version field counts as 0, so it yields "V1"; the stored values 0, 1 and 2 map to
	 * V1, V2 and V3, and anything else gives an empty string.
	 */
	protected String getVersion(CertificateItem ci) {
		switch(ci.cert.tbsCertificate.version.content == null ? 0 : ((Asn1Integer2) ci.cert.tbsCertificate.version.content).value) {
			case 0: {
				return "V1";
			}
			case 1: {
				return "V2";
			}
			case 2: {
				return "V3";
			}
			default: {
				return "";
			}
		}
	}


	/**
	 * Both arguments are ignored; the store exposes only its single key.
	 */
	public PrivateKey getPrivateKey(String subjectName, String password) {
		if (this.key != null) {
			return this.key.getPrivateKey();
		}
		return null;
	}


	/**
	 * A loaded key wins outright. Otherwise "*" ends on the last certificate, a later exact match
	 * overrides an earlier one, a substring match counts only while nothing is chosen, and an
	 * encoding equal to hash overrides all.
	 */
	public PublicKey getPublicKey(String subject, byte[] hash) {
		if (this.key != null) {
			return this.key.getPublicKey();
		}
		CertEntry2 ce = null;
		for (int i = 0; i < this.certificates.size(); ++i) {
			CertEntry2 t = (CertEntry2) this.certificates.get(i);
			if (subject.equals("*")) {
				ce = t;
			} else {
				String subj = getSubjectName(t.item);
				if (subj.equals(subject)) {
					ce = t;
				} else if (ce == null && subj.indexOf(subject) > -1) {
					ce = t;
				}
			}
			byte[] other = getEncoded(t.item);
			if (StringCodec2.bytesEqual(hash, other)) {
				ce = t;
			}
		}
		// With no certificates and no match, ce is null and null is returned.
		return this.toPublicKey(ce == null ? null : ce.item);
	}

	/**
	 * An RSA key is rebuilt from the modulus and exponent parts, and a DSA key from the p, q and g
	 * sequence in the algorithm parameters plus the public value; any failure becomes error 280,
	 * and any other key data is rejected with 280 as well.
	 */
	protected PublicKey toPublicKey(CertificateItem ci) {
		if (ci == null) {
			return null;
		}

		PublicKey key = null;

		BerDecoder2 composite = ci.cert.tbsCertificate.subjectPublicKeyInfo.keyData;
		if (composite instanceof PairEncoder) {

			try {
				KeyFactory kf = KeyFactory.getInstance("RSA");
				RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(1, ((PairEncoder) composite).tagPart.value), new BigInteger(1, ((PairEncoder) composite).lengthPart.value));
				key = kf.generatePublic(spec);
			} catch (Exception ex) {
				throw new EncodingException(280, "Could not validate key data.");
			}

		} else if (composite instanceof FixedIntPacket) {

			try {
				SequenceDecoder msf = new SequenceDecoder();
				msf.decode(ci.cert.tbsCertificate.subjectPublicKeyInfo.algorithm.parameters.getBytes());
				BigInteger prime = new BigInteger(1, msf.first.value);
				BigInteger subprime = new BigInteger(1, msf.second.value);
				BigInteger generator = new BigInteger(1, msf.third.value);
				BigInteger value = new BigInteger(1, ((FixedIntPacket) composite).value);
				DSAPublicKeySpec dsaSpec = new DSAPublicKeySpec(value, prime, subprime, generator);
				KeyFactory skf = KeyFactory.getInstance("DSA");
				key = skf.generatePublic(dsaSpec);
			} catch (Exception ex) {
				throw new EncodingException(280, "Could not validate key data.");
			}

		} else {
			throw new EncodingException(280, "Unrecognized public key format.");
		}

		return key;
	}

	/**
	 * Uses the same certificate choice as getPublicKey, but reaches for the loaded key only when
	 * no certificate was chosen. The result is PEM-armored for RSA or DSA, and is the raw
	 * encoding, or an empty-array string, otherwise.
	 */
	public String getPublicKeyEncoded(String subject, byte[] hash) {
		CertEntry2 ce = null;
		for (int i = 0; i < this.certificates.size(); ++i) {
			CertEntry2 t = (CertEntry2) this.certificates.get(i);
			if (subject.equals("*")) {
				ce = t;
			} else {
				String subj = getSubjectName(t.item);
				if (subj.equals(subject)) {
					ce = t;
				} else if (ce == null && subj.indexOf(subject) > -1) {
					ce = t;
				}
			}
			byte[] other = getEncoded(t.item);
			if (StringCodec2.bytesEqual(hash, other)) {
				ce = t;
			}
		}

		byte[] data = EMPTY_BYTES;
		PublicKey pk = null;
		String algorithm = "";

		if (ce == null || ce.item == null) {
			if (this.key != null) {
				pk = this.key.getPublicKey();
				if (this.key.getKeySize() == 1) {
					algorithm = "RSA";
				} else if (this.key.getKeySize() == 2) {
					algorithm = "DSA";
				}
			}
		} else {
			pk = toPublicKey(ce.item);
			algorithm = getKeyAlgorithm(ce.item);
		}
		if (pk != null) {
			data = pk.getEncoded();
		}
		if (algorithm.equals("RSA")) {
			data = StringCodec2.toPem(data, "RSA PUBLIC KEY");
		} else if (algorithm.equals("DSA")) {
			data = StringCodec2.toPem(data, "DSA PUBLIC KEY");
		}
		return StringCodec2.bytesToString(data);
	}

	/**
	 * Any exception from getPrivateKey is treated as no private key rather than passed to the
	 * caller.
	 */
	public boolean hasPrivateKey(String subjectName) {
		try {
			if (this.key == null) {
				return false;
			}
			PrivateKey pk = this.key.getPrivateKey();
			return pk != null;
		} catch (Exception ex) {
			return false;
		}
	}

	public String getDescription(String subjectName) {
		return "";
	}

	/**
	 * Returns 0 for an empty store, -1 when only certificates are held, otherwise the key's
	 * getKeySize value (1 and 2 are treated as RSA and DSA elsewhere in this class).
	 */
	public int getKeyType() {
		if (this.key == null) {
			if (this.certificates.size() > 0) {
				return -1;
			}
			return 0;
		} else {
			return this.key.getKeySize();
		}
	}

	/**
	 * The chain starts at the last certificate whose subject equals subjectName exactly, or at the
	 * first stored certificate when none does; an empty store gives an empty array.
	 */
	public CertificateEntry[] getCertificateChain(String subjectName) {
		Vector certs = new Vector();
		CertificateItem first = null;
		for (int i = 0; i < this.certificates.size(); ++i) {
			CertEntry2 ci = (CertEntry2) this.certificates.get(i);
			if (ci.subject.equals(subjectName)) {
				first = ci.item;
			}
		}
		if (first == null && this.certificates.size() > 0) {
			first = ((CertEntry2) this.certificates.get(0)).item;
		}
		if (first != null) {
			certs.add(new CertificateEntry(StringCodec2.toPem(getEncoded(first), "CERTIFICATE")));
			buildChain(first, certs);
		}
		return (CertificateEntry[]) certs.toArray(new CertificateEntry[0]);
	}

	/**
	 * Stops at a self-issued certificate. Otherwise the first stored certificate whose subject
	 * equals this issuer and whose signature check passes is appended and followed in turn;
	 * candidates that fail the check, or throw ConfigException, are skipped.
	 */
	private void buildChain(CertificateItem ci, Vector list) {
		String subject = getSubjectName(ci);
		String issuer = getIssuerName(ci);
		if (subject.equals(issuer)) {
			return;
		}
		for (int i = 0; i < this.certificates.size(); ++i) {
			CertEntry2 cand = (CertEntry2) this.certificates.get(i);
			String candSubject = getSubjectName(cand.item);
			if (issuer.equals(candSubject)) {
				CertificateEntry ce = new CertificateEntry(StringCodec2.toPem(getEncoded(cand.item), "CERTIFICATE"));
				try {
					boolean valid = KeyCertUtil.verifySignature(ci.cert, ce);
					if (valid) {
						list.add(ce);
						buildChain(cand.item, list);
						return;
					}
				} catch (ConfigException ex) {
				}
			}
		}
	}


	/**
	 * Each PEM chain entry is parsed in order, so the array has the same length and order as
	 * getCertificateChain.
	 */
	public Certificate[] getX509Chain(String subjectName) {
		CertificateEntry[] ces = getCertificateChain(subjectName);
		Certificate[] certs = new Certificate[ces.length];
		for (int i = 0; i < ces.length; ++i) {
			certs[i] = KeyCertUtil.parseX509Certificate(ces[i].getEncodedKey());
		}
		return certs;
	}


	public X509Certificate getX509Certificate() {
		if (this.certificateBytes != null && this.certificateBytes.length > 0) {
			return KeyCertUtil.parseX509Certificate(this.certificateBytes);
		}
		return null;
	}


	/**
	 * Always throws error 702; the store cannot be changed through this method.
	 */
	public void setX509Certificate(X509Certificate cert) {
		throw new EncodingException(702, "Functionality not available");
	}

}
