/*
 * Loads one certificate store blob (PEM text, a binary certificate, an SSH public key, or a file
 * path holding one of these) into an in-memory list of certificates plus at most one parsed key,
 * then answers queries over them. putBlob must run first: it records the passphrase and type and
 * hands the data to parseStoreData, which fills certEntries, keyEntry and publicKeyData.
 * unwrapBlob, loadPublicKey and encryptToString pick a certificate by subject name or encoded
 * bytes and read its fields through the getters below. listSlots and getCertificateChain follow
 * issuer names to build a chain, and the write operations throw code 702.
 */
package QualaRex;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Vector;

public class CertificateStore6 extends Constants implements CertificateStore2
{
	/**
	 * Last key parsed from the blob; each new key block overwrites it, and when set it takes
	 * precedence over certificates in loadPublicKey.
	 */
	protected AbstractKeyPair keyEntry = null;
	/**
	 * Passed to every key constructor in parseKeyData; setAlias turns "*" into the empty string.
	 */
	protected String keyAlias = "";
	protected String passphrase = "";
	/**
	 * CertEntry objects in the order they appear in the blob; the selection loops walk this order,
	 * so later matches overwrite earlier ones.
	 */
	protected Vector certEntries = new Vector();
	/**
	 * Subject of the certificate last chosen by unwrapBlob.
	 */
	protected String subjectName = "";
	protected int storeType = 0;
	/**
	 * Bytes returned by the last unwrapBlob; getSigningCertificate parses these, so it yields null
	 * until unwrapBlob has produced data.
	 */
	protected byte[] certificateData = EMPTY_BYTES;
	protected byte[] keyData = EMPTY_BYTES;
	/**
	 * Non-empty only after a public key block was read: the whole PEM text for PUBLIC scope, or
	 * the raw SSH blob for type 10; unwrapBlob then describes the key instead of a certificate.
	 */
	protected byte[] publicKeyData = EMPTY_BYTES;

	protected CertificateStore6()
	{
		super(new Object());
	}

	public void setAlias(String alias)
	{
		keyAlias = StringCodec2.normalize(alias);
		if (keyAlias.equals("*"))
			keyAlias = "";
	}

	public void putBlob(int storeType, byte[] data, String password)
	{
		// Both fields are set before parsing because parseStoreData reads passphrase to choose
		// PUBLIC or PRIVATE scope for blocks without a standard label.
		this.passphrase = password;
		this.storeType = storeType;
		parseStoreData(storeType, data);
	}

	public void reset()
	{
	}

	private void parseStoreData(int storeType, byte[] data)
	{
		String stg = StringCodec2.bytesToString(data);

		// check if this is a file name, not data
		if (storeType == 6 ||
			storeType == 8 ||
			(storeType == 10 && Sync.isFilePath(stg)))
		{
			// Types 6 and 8 always treat the blob as a file path, type 10 only when it looks like
			// one; the file contents then replace the blob and its text.
			data = CryptoUtils.readFileBytes(stg);
			stg = StringCodec2.bytesToString(data);
		}

		// see if it's PEM-encoded
		RegexMatch matcher = CryptoUtils.pemPattern.matcher(stg);
		// Each PEM block is handled in turn: certificates are appended, while key blocks replace
		// keyEntry, so with several keys the last one wins.
		if (matcher.found())
		{
			do
			{
				String tag = matcher.group(0);
				String numbers = matcher.group(3);
				String subType = matcher.group(5);
				String scopeString = matcher.group(7);
				String headerData = matcher.group(8);
				String base64data = matcher.group(9);
	
				// Group 3 empty means the block has no standard type label: types 6 to 9 reject
				// it, type 10 treats it as SSH2 with the captured scope word appended, and the
				// scope is then forced to PRIVATE when a passphrase was given, else PUBLIC.
				if (numbers == null || numbers.length() == 0)
                {
					switch (storeType)
					{
					case 6:
					case 7:
					case 8:
					case 9:
						throw new ExceptionText(271, "Cannot open certificate store: public key encoding method is unknown.");

					case 10:
						subType = "SSH2 " + scopeString;
						break;
					}

					scopeString = "PUBLIC";
					if (passphrase != null && passphrase.length() > 0)
						scopeString = "PRIVATE";
				}
				
				if (numbers != null && numbers.equalsIgnoreCase("CERTIFICATE"))
				{
					CertEntry certEntry = new CertEntry();
					byte[] rtmpl = CryptoUtils.ensurePositive(StringCodec2.decode(base64data));
					certEntry.certificate = toCertificate(rtmpl);
    
					certEntries.add(certEntry);
				}
				else
                {
					// Only public-scope blocks record their PEM text, which later makes unwrapBlob
					// report the key.
					if (StringCodec2.equalsNoCase(scopeString, "PUBLIC"))
						publicKeyData = StringCodec2.stringToBytes(tag);
                    
					keyEntry = parseKeyString(base64data, passphrase, headerData, 
						scopeString, subType, keyAlias);
                }

			} while (matcher.find());
		}
		else
		{
			// see if it's SSH2 binary
			if (storeType != 8 && storeType != 9)
			{
				// Non-PEM data: types 8 and 9 take it as one binary certificate, type 10 as an SSH
				// public key, and any other type is rejected.
				if (storeType == 10)
				{
					// If the text matches the single-line SSH form, group 2 is base64-decoded to
					// the key blob; otherwise the raw bytes are used as they are.
					matcher = CryptoUtils.sshPattern.matcher(stg);
					if (matcher.found())
						data = StringCodec2.decode(matcher.group(2));

					publicKeyData = data;
					keyEntry = parseKeyData(publicKeyData, "", "",  "PUBLIC",  "SSH2 PUBLIC", keyAlias);
				}
				else
					throw new ExceptionText(271, "Cannot open certificate store: could not read store data.");
			}
			else
			{
				try
				{
					CertEntry certEntry = new CertEntry();
					certEntry.certificate = toCertificate(CryptoUtils.ensurePositive(data));
					certEntries.add(certEntry);
				}
				catch (CodedException2 e)
				{
					// A certificate that fails to decode is reported as code 271 with the original
					// exception attached.
					throw new ExceptionText(e, 271, "Invalid certificate.");
				}
			}
		}
	}

	private CertificateChoice toCertificate(byte[] data)
	{
		CertificateChoice certificate = new CertificateChoice();
		certificate.decode(data);
		return certificate;
	}

	private static AbstractKeyPair parseKeyString(String keyString, String password, String headerString, String scope, String subType, String alias)
	{
		byte[] data = StringCodec2.decode(keyString);
		return parseKeyData(data, password, headerString, scope, subType, alias);
	}

	/**
	 * Builds a key object from decoded key bytes, choosing the parser first by subType and then by
	 * scope: SSH2 encrypted private, SSH2 public, PEM private (decrypted first), PEM public. Any
	 * combination that leaves keyEntry null ends in code 271 below.
	 */
	private static AbstractKeyPair parseKeyData(byte[] data, String password, String headerString, String scope, String subType, String alias)
	{
		byte[] iv = null;
		String algorithm = null;
		boolean privateKeyRequired = scope != null && scope.equalsIgnoreCase("PRIVATE");

		AbstractKeyPair keyEntry = null;

		if (headerString != null && headerString.length() > 0)
		{
			RegexMatch matcher = CryptoUtils.headerPattern.matcher(headerString);
			if (matcher.found())
			{
				do
				{
					String attr = matcher.group(1);
					String value = matcher.group(2);

					if (value == null || value.length() <= 0)
					continue;

					String stg = value.trim();
					// DEK-Info is read as "cipher,hexIV"; the IV is decoded from hex and fitted to
					// 8 bytes, and both stay null when no such header exists.
					if (attr.equalsIgnoreCase("DEK-Info"))
					{
						String[] tokens = StringCodec2.split(stg, ",", true);
						algorithm = tokens[0];
						iv = StringCodec2.fitLength(8, StringCodec2.fromHex(tokens[1]));
					}
				} while (matcher.find());
			}
		}

		data = CryptoUtils.ensurePositive(data);

		if (subType.equalsIgnoreCase("SSH2 ENCRYPTED PRIVATE"))
		{
			PacketBuffer record = new PacketBuffer(data);
			// The blob must open with this fixed 32-bit marker; the next 32-bit value is read and
			// discarded.
			if (record.readInt() != 1064303083)
				throw new ExceptionText(271, "Cannot open certificate store: invalid header in " + '"' + subType + '"' + " data.");

			record.readInt();
			// Reads, in order, the key type string, the cipher name and the encrypted key bytes,
			// each length-prefixed.
			String algorithmType = record.readLengthPrefixedString();

			String alg = record.readLengthPrefixedString();
			byte[] block = record.readLengthPrefixedBytes();

			block = CryptoUtils.decryptPrivateKey(block, password, alg, null, true);

			// Only type strings starting with the RSA or DSA prefixes are accepted; anything else
			// leaves keyEntry null and fails below.
			String algType = algorithmType.toLowerCase();
			if (algType.startsWith("if-modn{sign{rsa"))
				keyEntry = new PasswordProtectedKey(block, alias);
			else if (algType.startsWith("dl-modp{sign{dsa"))
				keyEntry = new SshDsaPrivateKey(block, alias);
		}
		else if (subType.equalsIgnoreCase("SSH2 PUBLIC"))
		{
			PacketBuffer record = new PacketBuffer(data);
			String keyAlgorithm = "";

			try
			{
				// A read failure here means the data does not start with a length-prefixed
				// algorithm name, reported as 271.
				keyAlgorithm = record.readLengthPrefixedString();
			}
			catch (CodedException2 e)
			{
				throw new ExceptionText(e, 271, "Cannot open certificate store: unknown key structure. Please verify that the PEM data is correctly encoded.");
			}

			if (keyAlgorithm.equalsIgnoreCase("ssh-rsa"))
				keyEntry = new PasswordKeyPair(record, alias);
			else if (keyAlgorithm.equalsIgnoreCase("ssh-dss"))
				keyEntry = new DhKeyParams(record, alias);
			else
				throw new ExceptionText(271, "Cannot open certificate store: unrecognized SSH public key algorithm.");
		}
		else if (privateKeyRequired)
		{
			// algorithm and iv come from DEK-Info and are still null when the block had no header;
			// both go to decryptPrivateKey with the password.
			data = CryptoUtils.decryptPrivateKey(data, password, algorithm, iv, false);
			if (subType.equalsIgnoreCase("RSA PRIVATE"))
				keyEntry = new RsaKeyParser3(data, alias);
			else if (subType.equalsIgnoreCase("DSA PRIVATE"))
				keyEntry = new DsaPrivateKeyDecoder(data, alias);
		}
		else
        {
			if (subType.equalsIgnoreCase("RSA PUBLIC"))
				keyEntry = new RsaKeyParser2(data, alias);
			else if (subType.equalsIgnoreCase("DSA PUBLIC"))
				keyEntry = new DsaPrivateKeyDecoder2(data, alias);
		}

		if (keyEntry == null)
			throw new ExceptionText(271, "Cannot open certificate store: the private key format is unknown.");

		return keyEntry;
	}

	/**
	 * Matching per entry in list order: "*" takes every entry so the last wins; a case-insensitive
	 * exact subject match replaces the choice; a substring match counts only while nothing is
	 * chosen; an entry whose full encoded bytes equal thumbprint replaces it last. For subjects
	 * "CN=A" then "CN=AB" and name "CN=A", the first is chosen by exact match and the second is
	 * skipped, being only a substring match after a choice exists.
	 */
	public EncryptedBlob unwrapBlob(String subjectName, byte[] thumbprint)
	{
		CertEntry certEntry = null;

		// locate the specified certificate
		for (int i = 0; i < certEntries.size(); i++)
		{
			CertEntry entry = (CertEntry)certEntries.get(i);
			String entrySubject = getSubjectName(entry.certificate);

			if (subjectName.equals("*"))
				certEntry = entry;
			else if (StringCodec2.equalsNoCase(entrySubject, subjectName))
				certEntry = entry;
			else if (certEntry == null && entrySubject.toLowerCase().indexOf(subjectName.toLowerCase()) > -1)
				certEntry = entry;

			if (StringCodec2.bytesEqual(thumbprint, encodeCertificate(entry.certificate)))
				certEntry = entry;
		}

		EncryptedBlob resp = new EncryptedBlob();

		if (publicKeyData != null && publicKeyData.length > 0)
		{
			// if we are dealing with a key
			resp.setData(publicKeyData);
			// getKeySize values 1 and 2 map to RSA and DSA; other values leave the code unset.
			if (keyEntry.getKeySize() == 1)
				resp.setCode("RSA");
			else if (keyEntry.getKeySize() == 2)
				resp.setCode("DSA");

			byte[] temp = EMPTY_BYTES;
			// Raw SSH bytes are fingerprinted as they are, PEM text is decoded to binary first,
			// and the MD5 and SHA1 results fill reason and location.
			RegexMatch matcher = CryptoUtils.pemPattern.matcher(StringCodec2.bytesToText(publicKeyData));
			if (!matcher.found())
				temp = CryptoUtils.ensurePositive(publicKeyData);
			else
				temp = CryptoUtils.maybeDecodePem(publicKeyData);
	
			resp.setReason(CryptoUtils.encryptAndEncode("MD5", temp));
			resp.setLocation(CryptoUtils.encryptAndEncode("SHA1", temp));
		}
		else
		{
			// if we are dealing with a certificate
			if (certEntry != null)
			{
				// set the subject name
				this.subjectName = getSubjectName(certEntry.certificate);
    
				// set certificate data
				byte[] temp = encodeCertificate(certEntry.certificate);
				resp.setData(temp);
    
				resp.setName(getNotBefore(certEntry.certificate));
				resp.setValue(getNotAfter(certEntry.certificate));
				resp.setItems(getExtensions(certEntry.certificate));
				resp.setType(getIssuerName(certEntry.certificate));
				resp.setLabel(certEntry.alias);
				resp.setCode(getKeyAlgorithm(certEntry.certificate));
				resp.setStatus(getKeySize(certEntry.certificate));
				resp.setTitle(getSerialNumber(certEntry.certificate));
				resp.setSubtitle(getSignatureAlgorithm(certEntry.certificate));
				resp.setMessage(this.subjectName);
				resp.setReason(CryptoUtils.encryptAndEncode("MD5", temp));
				resp.setLocation(CryptoUtils.encryptAndEncode("SHA1", temp));
				resp.setSummary(getVersion(certEntry.certificate));
			}
			else
			{
				// With no certificate the call fails only when there is also no key; a private key
				// alone returns a response with no certificate fields set.
				if (keyEntry == null)
					throw new ExceptionText(272, "Cannot find specified certificate.");
			}
		}

		// Saved for getSigningCertificate.
		certificateData = resp.getData();
		return resp;
	}
	
	public void removeEntry(String entryName)
	{
		throw new ExceptionText(702, "Not implemented.");
	}

	protected byte[] encodeCertificate(CertificateChoice entry)
	{
		return StringCodec2.copyBytes(entry.encodedBytes());
	}

	protected String getNotBefore(CertificateChoice entry)
	{
		// Reads the validity start time, widens UTCTime years through asn1Time, and formats it as
		// dd-MMM-yyyy HH:mm:ss.
		return DateHelper.formatDate(DateHelper.parseDate(asn1Time(entry.certificate.tagFrame.extBlock.signonPart.content)), "dd-MMM-yyyy HH:mm:ss");
	}

	protected String getNotAfter(CertificateChoice entry)
	{
		return DateHelper.formatDate(DateHelper.parseDate(asn1Time(entry.certificate.tagFrame.extBlock.userPart.content)), "dd-MMM-yyyy HH:mm:ss");
	}

	/** UTCTime text with its two-digit year made four digits (below 50 is 20xx), GeneralizedTime as it is. */
	private static String asn1Time(byte[] content)
	{
		String text = StringCodec2.bytesToString(content);
		// 13 characters is UTCTime (YYMMDDHHMMSSZ): "491231235959Z" becomes "20491231235959Z" and
		// "500101000000Z" becomes "19500101000000Z".
		if (text.length() == 13)
			text = (StringCodec2.parseInt(text.substring(0, 2)) < 50 ? "20" : "19") + text;
		return text;
	}

	protected Vector getExtensions(CertificateChoice entry)
	{
		Vector vec = new Vector();
		// Extensions are read only when this optional block is enabled; otherwise the list stays
		// empty.
		if (entry.certificate.tagFrame.block163.isEnabled())
		{
			ExtensionsList extList = new ExtensionsList();
			extList.decode(entry.certificate.tagFrame.block163.content);

			for (int i = 0; i < extList.size(); i++)
			{
				CertExtension ext = (CertExtension)extList.get(i);
				NamedBlob pair = new NamedBlob(ext.getOid(), ext.getValue());
				vec.add(pair);
			}
		}

		return vec;
	}

	/**
	 * Joins every attribute of every RDN as name=value with ", ", replacing OIDs by names from
	 * lookupDnName where known and quoting values that contain a comma: O "A, B" then CN "x" give
	 * O="A, B", CN=x. getSubjectName builds the same form from another field, and unwrapBlob,
	 * loadPublicKey and appendChain compare these strings.
	 */
	protected String getIssuerName(CertificateChoice entry)
	{
		Vector rdns = entry.certificate.tagFrame.dataBlock.elements;
		String issuer = "";

		for (int i = 0; i < rdns.size(); i++)
		{
			Vector atras = ((RdnSequence3)rdns.get(i)).items;
			for (int j = 0; j < atras.size(); j++)
			{
				CompositeCodec mcd = (CompositeCodec)atras.get(j);
				String oid = mcd.firstStage.oid;
				String stg = "";

				// tag 30 is BMPString
				if (mcd.secondStage.tag == 30)
					stg = StringCodec2.decodeString(mcd.secondStage.content, "UTF-16BE");
				else
					stg = StringCodec2.bytesToString(mcd.secondStage.content);

				if (stg.indexOf(',') >= 0)
					stg = '"' + stg + '"';
					
				if (CryptoUtils.lookupDnName(oid) != null)
					oid = CryptoUtils.lookupDnName(oid);

				issuer += (issuer.length() > 0 ? ", " : "") +
					oid + "=" + stg;
			}
		}

		return issuer;
	}

	protected static String getPublicKeyString(CertificateChoice entry)
	{
		// RSA and DSA key OIDs get PEM-wrapped with their labels; any other algorithm returns the
		// raw bytes as text.
		byte[] data = entry.certificate.tagFrame.trailerBlock.getBytes();
		String algorithmName = entry.certificate.tagFrame.trailerBlock.algorithm.oid.value;
		if (algorithmName.equals("1.2.840.113549.1.1.1"))
			data = StringCodec2.wrapPem(data, "RSA PUBLIC KEY");
		else if (algorithmName.equals("1.2.840.10040.4.1"))
			data = StringCodec2.wrapPem(data, "DSA PUBLIC KEY");

		return StringCodec2.bytesToString(data);
	}

	protected String getKeyAlgorithm(CertificateChoice entry)
	{
		String algorithmName = entry.certificate.tagFrame.trailerBlock.algorithm.oid.value;
		if (algorithmName.equals("1.2.840.113549.1.1.1"))
			return "RSA";
		else if (algorithmName.equals("1.2.840.10040.4.1"))
			return "DSA";
		else
			return "";
	}

	protected int getKeySize(CertificateChoice entry)
	{
		BerDecoder2 thing = entry.certificate.tagFrame.trailerBlock.publicKey;

		// A two-integer key is read by its first integer, the modulus in toPublicKey; a single
		// integer is read whole; any other form gives 0.
		if (thing instanceof DualCodec)
			return bitLength((((DualCodec)thing).first.content));
		else if (thing instanceof IntegerValue)
			return bitLength(((IntegerValue)thing).content);

		return 0;
	}

	private int bitLength(byte[] data)
	{
		// Signed bit length rounded up to a multiple of 8: 2047 gives 2048 and 1023 gives 1024; a
		// leading zero byte adds nothing.
		int bits = (new BigInteger(data)).bitLength();
		return ((bits + 7) / 8) * 8;
	}

	protected String getSerialNumber(CertificateChoice entry)
	{
		byte[] temp = entry.certificate.tagFrame.headerBlock.content;
		// Unsigned hex in upper case, left-padded to two digits per content byte: bytes 00 1A give
		// "001A".
		String serial = (new BigInteger(1, temp)).toString(16).toUpperCase();

		for (int i = serial.length(); i < temp.length * 2; i++)
			serial = "0" + serial;

		return serial;
	}

	protected String getSignatureAlgorithm(CertificateChoice entry)
	{
		String temp = entry.certificate.sequence.header.oid;

		if (temp.equals("1.3.14.3.2.29"))
			return "sha1RSA";
		else if (temp.equals("1.2.840.113549.1.1.5"))
			return "RSA_SHA1RSA";
		else if (temp.equals("1.2.840.10040.4.3"))
			return "DATA_STRUCTURE";
		else
			return temp;
	}

	protected String getSubjectName(CertificateChoice entry)
	{
		Vector rdns = entry.certificate.tagFrame.trailerBlockA.elements;
		String subjectName = "";

		for (int i = 0; i < rdns.size(); i++)
		{
			Vector atras = ((RdnSequence3)rdns.get(i)).items;
			for (int j = 0; j < atras.size(); j++)
			{
				CompositeCodec mcd = (CompositeCodec)atras.get(j);
				String oid = mcd.firstStage.oid;
				String stg = "";

				// tag 30 is BMPString
				if (mcd.secondStage.tag == 30)
					stg = StringCodec2.decodeString(mcd.secondStage.content, "UTF-16BE");
				else
					stg = StringCodec2.bytesToString(mcd.secondStage.content);

				if (stg.indexOf(',') >= 0)
					stg = '"' + stg + '"';

				if (CryptoUtils.lookupDnName(oid) != null)
					oid = CryptoUtils.lookupDnName(oid);

				subjectName += (subjectName.length() > 0 ? ", " : "") +
					oid + "=" + stg;
			}
		}

		return subjectName;
	}

	protected String getVersion(CertificateChoice entry)
	{
		int version = ((Asn1Integer2)entry.certificate.tagFrame.prefixBlock.inner).number;

		switch (version)
		{
		case 0:
			return "V1";
		case 1:
			return "V2";
		case 2:
			return "V3";
		default:
			return "";
		}
	}

	public PrivateKey loadPrivateKey(String alias, String password)
	{
		// Returns the parsed key's private key whatever alias or password is passed.
		if (keyEntry != null)
			return keyEntry.getPrivateKey();
		else
			return null;
	}

	public PublicKey loadPublicKey(String alias, byte[] thumbprint)
	{
		// A parsed key wins over any certificate; otherwise certificates are matched as in
		// unwrapBlob, but both subject tests here are case-sensitive.
		if (keyEntry != null)
			return keyEntry.getPublicKey();

		CertEntry certEntry = null;

		for (int i = 0; i < certEntries.size(); i++)
		{
			CertEntry entry = (CertEntry)certEntries.get(i);

			if (alias.equals("*"))
				certEntry = entry;
			else if (getSubjectName(entry.certificate).equals(alias))
				certEntry = entry;
			else if (certEntry == null && getSubjectName(entry.certificate).indexOf(alias) > -1)
				certEntry = entry;

			if (StringCodec2.bytesEqual(thumbprint, encodeCertificate(entry.certificate)))
				certEntry = entry;
		}

		// No match passes null, which toPublicKey returns as null.
		return toPublicKey(certEntry != null ? certEntry.certificate : null);
	}

	protected PublicKey toPublicKey(CertificateChoice entry)
	{
		if (entry == null)
			return null;

		PublicKey key = null;
		// The key's decoded form selects RSA or DSA; any other form returns null.
		BerDecoder2 thing = entry.certificate.tagFrame.trailerBlock.publicKey;

		try
		{
			if (thing instanceof DualCodec)
			{
				KeyFactory keyFactory = KeyFactory.getInstance("RSA");

				BigInteger modulus = new BigInteger(1, ((DualCodec)thing).first.content);
				BigInteger publicExponent = new BigInteger(1, ((DualCodec)thing).second.content);

				RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus, publicExponent);
				key = keyFactory.generatePublic(keySpec);
			}
			else if (thing instanceof IntegerValue)
			{
				// DSA domain values come from the algorithm parameters. DSAPublicKeySpec takes (y,
				// p, q, g), so the key integer is used as y and the three parameter integers, in
				// their encoded order, as p, q and g.
				TripleSequence container = new TripleSequence();
				container.decode(entry.certificate.tagFrame.trailerBlock.algorithm.parameters.getBytes());
				BigInteger p = new BigInteger(1, ((IntegerValue)thing).content);
				BigInteger g = new BigInteger(1, container.first.content);
				BigInteger q = new BigInteger(1, container.second.content);
				BigInteger x = new BigInteger(1, container.third.content);

				DSAPublicKeySpec keySpec = new DSAPublicKeySpec(p, g, q, x);
				key = KeyFactory.getInstance("DSA").generatePublic(keySpec);
			}
		}
		catch (Exception e)
		{
			// Any JCA or decoding failure is reported as code 280.
			throw new ExceptionText(280, "Could not validate key data.");
		}

		return key;
	}

	/**
	 * Unlike loadPublicKey, a matched certificate wins over the parsed key here; the key's
	 * encoding is then PEM-wrapped as RSA or DSA PUBLIC KEY when the algorithm is known.
	 */
	public String encryptToString(String alias, byte[] thumbprint)
	{
		CertEntry certEntry = null;

		for (int i = 0; i < certEntries.size(); i++)
		{
			CertEntry entry = (CertEntry)certEntries.get(i);

			if (alias.equals("*"))
				certEntry = entry;
			else if (getSubjectName(entry.certificate).equals(alias))
				certEntry = entry;
			else if (certEntry == null && getSubjectName(entry.certificate).indexOf(alias) > -1)
				certEntry = entry;

			if (StringCodec2.bytesEqual(thumbprint, encodeCertificate(entry.certificate)))
				certEntry = entry;
		}

		PublicKey key = null;
		String algorithm = "";
		byte[] data = EMPTY_BYTES;

		if (certEntry != null && certEntry.certificate != null)
		{
			key = toPublicKey(certEntry.certificate);
			algorithm = getKeyAlgorithm(certEntry.certificate);
		}
		else
		{
			if (keyEntry != null)
			{
				key = keyEntry.getPublicKey();
	
				if (keyEntry.getKeySize() == 1)
					algorithm = "RSA";
				else if (keyEntry.getKeySize() == 2)
					algorithm = "DSA";
			}
		}

		if (key != null)
			data = key.getEncoded();

		if (algorithm.equals("RSA"))
			data = StringCodec2.wrapPem(data, "RSA PUBLIC KEY");
		else if (algorithm.equals("DSA"))
			data = StringCodec2.wrapPem(data, "DSA PUBLIC KEY");

		return StringCodec2.bytesToString(data);
	}
	
	public String resolveAlias(String alias, String password)
	{
		try
		{
			if (keyEntry == null)
				return null;
	
			PrivateKey key = keyEntry.getPrivateKey();
	
			byte[] data = EMPTY_BYTES;
			if (key != null)
				data = key.getEncoded();
			
			// getEntryCount returns the key's getKeySize here, so 1 labels the PEM as RSA and 2 as
			// DSA; other values leave the encoded bytes unwrapped.
			switch (getEntryCount())
			{
			case 1:
				data = StringCodec2.wrapPem(data, "RSA PRIVATE KEY");
				break;
	
			case 2:
				data = StringCodec2.wrapPem(data, "DSA PRIVATE KEY");
				break;
			}

			return StringCodec2.bytesToString(data);
		}
		catch (Exception e)
		{
		}

		// Also reached after any exception while reading or encoding the key.
		return null;
	}
	
	public boolean hasEntry(String alias)
	{
		try
		{
			if (keyEntry == null)
				return false;
	
			// True only when the parsed key yields a private key; the alias is not checked.
			return keyEntry.getPrivateKey() != null;
		}
		catch (Exception e)
		{
		}

		return false;
	}
	
	public String describeEntry(String alias)
	{
		return "";
	}
	
	/**
	 * Returns 0 for an empty store, -1 when it holds only certificates, and otherwise the key's
	 * getKeySize value, which resolveAlias reads as 1 for RSA and 2 for DSA.
	 */
	public int getEntryCount()
	{
		if (keyEntry == null)
		{
			if (certEntries.size() > 0)
				return -1;
	
			return 0;
		}
		else
			return keyEntry.getKeySize();
	}
	
	public KeyInfo2[] listSlots(String label)
	{
		Vector vec = new Vector();
		int i = 0;
		CertificateChoice certEntry = null;
		// The last entry whose alias equals label is taken, falling back to the first certificate;
		// the result lists that certificate as PEM followed by its issuers.
		for (i = 0; i < certEntries.size(); i++)
		{
			CertEntry entry = (CertEntry)certEntries.get(i);
			if (entry.alias.equals(label))
				certEntry = entry.certificate;
		}

		if (certEntry == null && certEntries.size() > 0)
			certEntry = ((CertEntry)certEntries.get(0)).certificate;

		if (certEntry != null)
		{
			vec.add(new KeyInfo2(StringCodec2.wrapPem(encodeCertificate(certEntry), "CERTIFICATE")));
			appendChain(getSubjectName(certEntry), getIssuerName(certEntry), vec);
		}

		return (KeyInfo2[])vec.toArray(new KeyInfo2[] { });
	}

	// recursively build the certificate chain
	private void appendChain(String subjectName, String issuerName, Vector vec)
	{
		// Stops at a self-issued certificate, where subject equals issuer, or when no stored
		// certificate has the issuer as its subject; only the first matching certificate is
		// followed.
		if (subjectName.equals(issuerName))
			return;

		for (int i = 0; i < certEntries.size(); i++)
		{
			CertEntry entry = (CertEntry)certEntries.get(i);
			if (issuerName.equals(getSubjectName(entry.certificate)))
			{
				vec.add(new KeyInfo2(StringCodec2.wrapPem(encodeCertificate(entry.certificate), "CERTIFICATE")));
	
				appendChain(getSubjectName(entry.certificate), getIssuerName(entry.certificate), vec);
				break;
			}
		}
	}
	
	public void importProfile(JavaCertificateStore keyStore) throws Exception
	{
		for (int i = 0; i < certEntries.size(); i++)
		{
			CertEntry entry = (CertEntry)certEntries.get(i);

			// Copies every stored certificate in list order as PEM text, with its subject, issuer
			// and hex serial.
			keyStore.addCertificate(StringCodec2.bytesToString(StringCodec2.wrapPem(encodeCertificate(entry.certificate), "CERTIFICATE")),
				getSubjectName(entry.certificate), getIssuerName(entry.certificate),  
				getSerialNumber(entry.certificate), false);
		}
	}
	
	public Certificate[] getCertificateChain(String label)
	{
		// Reuses listSlots, so the chain is the chosen certificate followed by its issuers, each
		// parsed back from PEM.
		KeyInfo2[] certEntries = listSlots(label);
		Certificate[] chain = new Certificate[certEntries.length];

		for (int i = 0; i < certEntries.length; i++)
			chain[i] = CryptoUtils.parseCertificate(certEntries[i].getRawBytes());

		return chain;
	}

	public void installKeyEntry(String alias, Certificate key, PrivateKey pkey, String password, Certificate[] chain)
	{
		throw new ExceptionText(702, "Functionality not available");
	}

	public void queueTransfer(String label, int slotNumber, int trustFlag, KeyInfo2 certEntry, EncryptedBlob key, Vector certEntries, String keyAlias, int trustOptions, String passphrase)
	{
		throw new ExceptionText(702, "Functionality not available");
	}
	
	public void renameEntry(String oldEntryName, String newEntryName)
	{
		throw new ExceptionText(702, "Functionality not available");
	}
	
	public void storeSecret(String label, String secretText, String passphrase, int slotNumber)
	{
		throw new ExceptionText(702, "Functionality not available");
	}
	
	public void storeSecretBytes(byte[] data, String label, String passphrase, int slotNumber)
	{
		throw new ExceptionText(702, "Functionality not available");
	}

	public void scheduleTransfer(String label, int slotNumber, int trustFlag, KeyInfo2 certEntry, EncryptedBlob key, Vector certEntries, String keyAlias, int trustOptions, String passphrase)
	{
		throw new ExceptionText(702, "Functionality not available");
	}

	public String computeMac(byte[] macAlgo, long start, int length)
	{
		throw new ExceptionText(702, "Functionality not available");
	}
	
	public X509Certificate getSigningCertificate()
	{
		// certificateData is filled only by unwrapBlob, so this returns null until that call has
		// returned data.
		if (certificateData != null && certificateData.length > 0)
			return CryptoUtils.parseCertificate(certificateData);
		else
			return null;
	}
	
	public void setSigningCertificate(X509Certificate cert)
	{
		throw new ExceptionText(702, "Functionality not available");
	}
}
