package QualaRex;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Vector;

/**
 * Contains a certificate and/or private key.
 */
public class KeyInfo2
		extends FeedBase {

	/**
	 * Parallel to KEY_USAGE_NAMES; each bit value sits at the same index as its name.
	 */
	protected static final int[] KEY_USAGE_BITS = {
			128, 64, 32,
			16, 8, 4,
			2, 1};

	protected static final String[] KEY_USAGE_NAMES = {
			"Digital Signatures",
			"Key Authentication",
			"Key Encryption",
			"Data Encryption",
			"Key Agreement",
			"Certificate Signing",
			"Key Signing",
			"Encryption Only"};

	private String alias = "";
	private String description = "";
	private String storePassword = "";
	private static final byte[] EMPTY_BYTES = new byte[0];
	private byte[] encodedCert = EMPTY_BYTES;
	/**
	 * The name of the keystore.
	 */
	private byte[] keyStoreData = StringCodec2.toBytes("MY");
	/**
	 * The type of keystore.
	 */
	private int storeType = 0;

	private KeyData certInfo = null;
	private Vector attributes = null;
	private KeyStoreAccess storeHandler = null;
	private boolean newEntry = false;
	private String pendingPassword = "";
	private boolean loaded = false;
	private int keyType = -1;

	/**
	 * Creates an empty certificate for cert creation.
	 */
	public KeyInfo2() {
		// Only this constructor leaves newEntry true; the loading constructors clear it, which
		// blocks every setter that guards on newEntry.
		newEntry = true;
		certInfo = new KeyData();
	}

	/**
	 * Initializes a key containing a certificate and private key.
	 *
	 * @param storeType       The type of certificate store.
	 * @param keyStoreData    The store access information.
	 * @param alias           The alias of the certificate or key.
	 * @param pendingPassword The PKCS12 password or Java key store password.
	 * @param encodedCert     The encoded key or certificate.
	 */
	public KeyInfo2(int storeType, byte[] keyStoreData, String alias,
						String pendingPassword, byte[] encodedCert) {
		this();
		newEntry = false;
		// Loading here sets loaded, after which setStoreType, setKeyStoreData, setAlias,
		// setStorePassword and loadCertificate all throw error 290.
		load(storeType, keyStoreData, alias, pendingPassword, encodedCert);
	}

	/**
	 * Initializes a key containing a certificate only.
	 *
	 * @param storeType       The type of certificate store.
	 * @param keyStoreData    The store access information.
	 * @param alias           The alias of the certificate or key.
	 * @param pendingPassword The PKCS12 password or Java key store password.
	 */
	public KeyInfo2(int storeType, byte[] keyStoreData, String alias,
						String pendingPassword) {
		this(storeType, keyStoreData, alias, pendingPassword, EMPTY_BYTES);
	}

	/**
	 * Constructs a key information object.
	 *
	 * @param storeData       The store type.
	 * @param keyStoreData    The store access information.
	 * @param alias           The internal alias.
	 * @param pendingPassword The certificate password or pin.
	 */
	public KeyInfo2(int storeData, String keyStoreData, String alias,
						String pendingPassword) {
		this(storeData, StringCodec2.toBytes(keyStoreData), alias, pendingPassword, EMPTY_BYTES);
	}

	/**
	 * Constructs a key information object.
	 *
	 * @param storeData       The store type.
	 * @param keyStoreData    The store access information.
	 * @param alias           The internal alias.
	 * @param encodedDocument The certificate data.
	 */
	public KeyInfo2(int storeData, String keyStoreData, String alias,
						byte[] encodedDocument) {
		this(storeData, StringCodec2.toBytes(keyStoreData), alias, "", encodedDocument);
	}

	/**
	 * Constructs a key information object.
	 *
	 * @param storeData       The store type.
	 * @param keyStoreData    The store access information.
	 * @param alias           The internal alias.
	 * @param encodedDocument The certificate data.
	 */
	public KeyInfo2(int storeData, byte[] keyStoreData, String alias,
						byte[] encodedDocument) {
		this(storeData, keyStoreData, alias, "", encodedDocument);
	}

	/**
	 * Constructs a key information object.
	 *
	 * @param encodedDocument The certificate / key data.
	 */
	public KeyInfo2(byte[] encodedDocument) {
		// Type 9 takes the document as store data with a "*" password; initStore then copies that
		// data into encodedCert.
		this(9, encodedDocument, "", "*", EMPTY_BYTES);
	}

	/**
	 * Constructs a key information object.
	 *
	 * @param encodedDocument The certificate / key text.
	 */
	public KeyInfo2(String encodedDocument) {
		// Type 8 keeps the text as store data and does not copy it into encodedCert.
		this(8, StringCodec2.toBytes(encodedDocument), "", "*", EMPTY_BYTES);
	}

	/**
	 * Loads the certificate or key.
	 *
	 * @param storeType       The type of certificate store.
	 * @param keyStoreData    The location of the certificate store.
	 * @param alias           The unique alias within the certificate store.
	 * @param pendingPassword The certificate password or certificate store password.
	 * @param encodedCert     The encoded certificate or key.
	 */
	private void load(int storeType, byte[] keyStoreData, String alias,
						String pendingPassword, byte[] encodedCert) {
		this.storeType = storeType;
		// Byte inputs are copied, so later changes to the caller's arrays do not reach this
		// object.
		this.keyStoreData = StringCodec2.copyBytes(keyStoreData);
		this.alias = alias;
		this.description = alias;
		this.storePassword = pendingPassword;
		this.encodedCert = StringCodec2.copyBytes(encodedCert);

		// The handler must exist before decryptValue is called; initStore may also replace
		// encodedCert with keyStoreData.
		initStore();
		// The raw encodedCert argument is passed here, not the copy that initStore may have
		// replaced.
		certInfo = storeHandler.decryptValue(pendingPassword, encodedCert);

		this.pendingPassword = pendingPassword;
		loaded = true;
	}

	private void initStore() {
		// Types 11 and 12 are tested first, so they ignore the platform security flag; for the
		// others that flag comes before the type number.
		if (this.storeType == 11 ||
				   this.storeType == 12)
			storeHandler = new Pkcs7CertificateStore5();
		else if (ProcessorBase.usePlatformSecurity ||
						 this.storeType == 5 ||
						 this.storeType == 4)
			storeHandler = new KeyStoreCertStore();
		else if (this.storeType >= 6) {
			storeHandler = new CertificateStore5();

			// Set encoded cert using first argument.
			if (keyStoreData.length > 0 &&
						this.storeType != 6 &&
						this.storeType != 8) {
				encodedCert = StringCodec2.copyBytes(keyStoreData);
			}
		} else if (this.storeType == 3 || this.storeType == 2)
			storeHandler = new KeyStoreCertStore();
		else
			throw new AsnException(271, "Store type not supported.");

		// Set the store so that the handler
		// can extract the certificate.
		storeHandler.storeSecret(this.storeType, keyStoreData, alias);
	}

	/**
	 * The certificate information.
	 */
	public KeyData getCertInfo() {
		return certInfo;
	}

	/**
	 * Passes the alias of the loaded certificate to the store handler.
	 */
	public void releaseEntry() {
		// With no loaded certInfo there is no alias to release, so the call is skipped.
		if (certInfo != null)
			storeHandler.deleteEntry(certInfo.getAlias());
	}

	public boolean isNewEntry() {
		return newEntry;
	}

	public void setNewEntry(boolean newEntry) {
		this.newEntry = newEntry;
	}

	public byte[] getKeyStoreData() {
		return keyStoreData;
	}

	public String getAlias() {
		return alias;
	}

	public int getStoreType() {
		return storeType;
	}

	/**
	 * Sets the type of key store.
	 *
	 * @param storeType The store type.
	 */
	public void setStoreType(int storeType) {
		if (loaded)
			throw new AsnException(290, "This field cannot be set if a certificate is already loaded.");

		this.storeType = storeType;
	}

	/**
	 * Sets the name or location of the key store.
	 *
	 * @param keyStoreData A new key store name or file path.
	 */
	public void setKeyStoreData(byte[] keyStoreData) {
		if (loaded)
			throw new AsnException(290, "This field cannot be set if a certificate is already loaded.");

		this.keyStoreData = StringCodec2.copyBytes(keyStoreData);
	}

	/**
	 * Sets the alias of the certificate.
	 *
	 * @param alias A new alias.
	 */
	public void setAlias(String alias) {
		if (loaded)
			throw new AsnException(290, "This field cannot be set if a certificate is already loaded.");

		this.alias = alias;
		this.description = alias;

		// Changing the alias rebuilds the store handler so it extracts the new entry.
		initStore();
	}

	/**
	 * Sets the key store password and loads the certificate.
	 */
	public void setStorePassword(String pendingPassword) {
		if (loaded)
			throw new AsnException(290, "This field cannot be set if a certificate is already loaded.");

		this.storePassword = pendingPassword;
		// A handler is only built if none exists; an earlier handler keeps the type, data and
		// alias it was given.
		if (storeHandler == null)
			initStore();

		this.certInfo = storeHandler.decryptValue(pendingPassword, encodedCert);
		loaded = true;
	}

	/**
	 * Loads an encoded certificate.
	 *
	 * @param encodedCert The raw contents of an X509 certificate.
	 */
	public void loadCertificate(byte[] encodedCert) {
		if (loaded)
			throw new AsnException(290, "This field cannot be set if a certificate is already loaded.");

		// A handler is built first if no earlier setter built one, such as after the no-argument
		// constructor.
		if (storeHandler == null)
			initStore();
		this.encodedCert = StringCodec2.copyBytes(encodedCert);
		this.certInfo = storeHandler.decryptValue(storePassword, encodedCert);
		loaded = true;
	}

	/**
	 * Retrieves the certificate chain from the store.
	 */
	public Certificate[] getCertificateChain() {
		if (storeHandler == null) return null;
		// The other store methods below also read certInfo's alias without a null check.
		return storeHandler.getCertificateChain(certInfo.getAlias());
	}

	/**
	 * Gets the certificate chain.
	 *
	 * @return An array of key information instances.
	 */
	public KeyInfo2[] getChain() {
		if (storeHandler == null) return null;
		try {
			return storeHandler.listEntries(certInfo.getAlias());
		} catch (Exception ex) {
			// Failures are rethrown as error 274, keeping the cause's message text.
			throw new AsnException(274, "Unable to retrieve certificate chain: " + AsnException.messageOf(ex));
		}
	}

	/**
	 * Sets the description of the certificate.
	 *
	 * @param description The description.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the description of the certificate.
	 */
	public String getDescription() {
		// Never returns null, so callers may concatenate the result directly.
		return (description == null ? "" : description);
	}

	/**
	 * Returns the encoded certificate and key information.
	 */
	public byte[] getEncoded() {
		// The global KeyFormats.counter picks the format for every instance; 1 gives the XML form,
		// anything else the certificate bytes.
		if (KeyFormats.counter == 1)
			return getPemBytes();
		else
			return getCertificateBytes();
	}

	/**
	 * Returns the certificate.
	 */
	public byte[] getCertificateBytes() {
		// The value is built lazily and cached in encodedCert, so later changes to certInfo are
		// not reflected.
		if (encodedCert == null || encodedCert.length == 0) {
			byte[] rawData = getRawBytes();
			// Types 13 and 10 keep the raw bytes; other types wrap non-empty raw bytes as PEM
			// labelled CERTIFICATE.
			if (this.storeType == 13 ||
						this.storeType == 10)
				encodedCert = rawData;
			else if (rawData.length > 0)
				encodedCert = StringCodec2.toPem(rawData, "CERTIFICATE");
		}

		return encodedCert;
	}

	/**
	 * Returns the XML representation of the certificate or key.
	 */
	public byte[] getPemBytes() {
		return getPemBytes(true);
	}

	/**
	 * Returns the XML representation of the certificate or key.
	 *
	 * @param useInlineKey True to try the certificate with its private key first.
	 */
	public byte[] getPemBytes(boolean useInlineKey) {
		if (certInfo == null)
			return EMPTY_BYTES;

		byte[] encodedDocument = getRawBytes();
		String pem = "";
		// Detached or empty certificate data gives a key-value form, trying the private-key
		// variant first when asked; otherwise the certificate goes base64 inside X509Data.
		if (certInfo.isDetached() || encodedDocument == null || encodedDocument.length <= 0) {
			if (useInlineKey)
				pem = getCertificatePem();

			if (StringCodec2.isNullOrEmpty(pem))
				pem = getCertificateDer();
		} else {
			pem = "<X509Data><X509Certificate>";
			// The element holds the base64 on a single line.
			pem += StringCodec2.toBase64(encodedDocument);
			pem += "</X509Certificate></X509Data>";
		}
		return StringCodec2.toBytes(pem);
	}

	/**
	 * Returns the raw encoded certificate.
	 */
	public byte[] getRawBytes() {
		if (certInfo == null)
			return EMPTY_BYTES;

		return certInfo.getBytes();
	}

	/**
	 * The values from the subject alternative name extension.
	 */
	public String getSubjectAltNames() {
		byte[] extnData = getExtensionBytes("2.5.29.17");
		String altName = "";
		if (extnData != null && extnData.length > 0) {
			ExtensionsSequence exts = new ExtensionsSequence();
			exts.decode(extnData);

			for (int i = 0; i < exts.size(); i++) {
				// Every extension decoded here is cast to SubjectAltNameExtension; entries with a
				// null value are skipped.
				SubjectAltNameExtension sane = (SubjectAltNameExtension) exts.get(i);
				if (sane.value != null) {
					if (altName.length() > 0)
						altName += ", ";

					altName += sane.value;
				}
			}
		}
		return altName;
	}

	public String getSubjectAltNameText() {
		byte[] extnData = getExtensionBytes("2.5.29.17");
		if (extnData != null && extnData.length > 0)
			return KeyFormats.formatSubjectAltNames(extnData);

		return "";
	}

	public void setSubjectAltNames(String altNames) {
		setExtension("2.5.29.17",
							 KeyFormats.parseSubjectAltNames(altNames).encode());
	}

	/**
	 * Returns the specified extension.
	 *
	 * @param oid The object identifier of the desired extension.
	 *
	 * @return The encoded extension value.
	 */
	public byte[] getExtensionBytes(String oid) {
		// Extensions are loaded from certInfo once and cached; edits made by setExtension go into
		// that cached list.
		if (attributes == null)
			getExtensions();

		if (attributes != null) {
			for (int i = 0; i < attributes.size(); i++) {
				CertExtension ext = (CertExtension) attributes.elementAt(i);
				if (oid.equals(ext.getOid()))
					return ext.getValue();
			}

			// A missing extension gives an empty array, never null.
			return EMPTY_BYTES;
		} else
			return EMPTY_BYTES;
	}

	/**
	 * Adds or updates an extension.
	 *
	 * @param oid   The object identifier of the extension.
	 * @param value The encoded extension value.
	 */
	public void setExtension(String oid, byte[] value) {
		// Only a new entry may change extensions; loaded certificates throw error 202.
		if (!newEntry)
			throw new AsnException(202, "This property may not be set when a certificate is loaded.");
		else if (attributes == null)
			getExtensions();

		if (attributes != null) {
			for (int i = 0; i < attributes.size(); i++) {
				CertExtension ext = (CertExtension) attributes.elementAt(i);
				if (oid.equals(ext.getOid())) {
					// An existing OID is updated in place, so the list never holds two entries for
					// one OID.
					ext.setValue(value);
					return;
				}
			}

			// New extensions are added as non-critical, with their own copy of the bytes.
			attributes.add(new CertExtension(oid, StringCodec2.copyBytes(value), false));
		}
	}

	/**
	 * Retrieves the certificate extensions.
	 */
	public Vector getExtensions() {
		if (attributes == null && certInfo != null)
			attributes = certInfo.getAttributes();

		return attributes;
	}

	/**
	 * The extended key usage extension.
	 *
	 * @return The list of OIDs, separated by a comma and space.
	 */
	public String getExtendedKeyUsage() {
		String usage = "";
		byte[] extendedUsage = getExtensionBytes("2.5.29.37");
		if (extendedUsage != null && extendedUsage.length > 0) {
			try {
				// Strips the OCTET STRING wrapper that platform-read certificates keep; the other
				// stores hold the SEQUENCE itself.
				BerCodec ext = new BerCodec(extendedUsage);
				if (extendedUsage[0] == 0x04)
					extendedUsage = ext.readContent();
			} catch (Exception ex) {
			}

			GeneralNameSequence names = new GeneralNameSequence();
			names.decode(extendedUsage);
			for (int i = 0; i < names.size(); i++)
				usage += (usage.length() > 0 ? ", " : "") + ((ObjectIdentifier) names.get(i)).value;
		}
		return usage;
	}

	/**
	 * Sets the extended key usage extension.
	 *
	 * @param usage The list of OIDs, separated by a comma.
	 */
	public void setExtendedKeyUsage(String usage) {
		if (!newEntry)
			throw new AsnException(202, "This property may not be set when a certificate is loaded.");

		GeneralNameSequence asn = new GeneralNameSequence();
		String[] values = StringCodec2.split(usage, ",");
		for (int i = 0; i < values.length; i++) {
			// Each comma-separated OID is trimmed; an empty item still becomes an entry.
			String value = values[i].trim();
			ObjectIdentifier uas = new ObjectIdentifier();
			uas.value = value;
			asn.add(uas);
		}
		setExtension("2.5.29.37", asn.encode());
	}

	/**
	 * Name of the issuer.
	 */
	public String getIssuerName() {
		return (certInfo == null ? "" : certInfo.getIssuerName());
	}

	/**
	 * Complete RDN of the issuer, such as CN=Issuer Name, OU=Test Company, C=US.
	 */
	public String getIssuerDn() {
		return (certInfo == null ? "" : certInfo.getIssuerDn());
	}

	/**
	 * Complete RDN of the subject (i.e. owner), such as CN=Issuer Name, OU=Test Company, C=US.
	 */
	public String getSubjectDn() {
		return (certInfo == null ? "" : certInfo.getSubjectDn());
	}

	/**
	 * Name of the subject (i.e. owner).
	 */
	public String getSubjectName() {
		// Without a certificate this returns the store password rather than an empty string.
		return (certInfo == null ? storePassword : certInfo.getSubjectName());
	}

	/**
	 * Serial number of the certificate.
	 */
	public String getSerialNumber() {
		return (certInfo == null ? "" : certInfo.getSerialNumber());
	}

	/**
	 * The algorithm of the private key.
	 */
	public String getPrivateKeyAlgorithm() {
		if (storeHandler == null) return "";
		return storeHandler.getEntryType(certInfo.getAlias());
	}

	/**
	 * Whether the store contains a private key for this certificate.
	 */
	public boolean hasPrivateKey() {
		if (storeHandler == null) return false;
		return storeHandler.containsEntry(certInfo.getAlias());
	}

	/**
	 * The public key text, based on the configured key format setting.
	 */
	public String getPublicKeyText() {
		if (KeyFormats.counter == 1)
			return getCertificatePem();
		else
			return getPublicKeyPem();
	}

	/**
	 * The private key text, based on the configured key format setting.
	 */
	public String getPrivateKeyText() {
		if (KeyFormats.counter == 1)
			return getCertificateDer();
		else
			return getPrivateKeyPem();
	}

	/**
	 * Gets the public key PEM.
	 */
	public String getPublicKeyPem() {
		if (storeHandler == null) return "";
		return storeHandler.signData(storePassword, encodedCert);
	}

	/**
	 * Gets the private key PEM, or an empty string without a store.
	 */
	public String getPrivateKeyPem() {
		if (storeHandler == null) return "";
		return storeHandler.lookupValue(certInfo.getAlias(), description);
	}

	/**
	 * Gets the key value including the private key, if one is available.
	 */
	public String getCertificatePem() {
		// Returns empty unless the store holds a private key for this alias.
		if (storeHandler != null && hasPrivateKey())
			return KeyFormats.toXmlKeyValue(this, true);

		return "";
	}

	/**
	 * Gets the key value without the private key.
	 */
	public String getCertificateDer() {
		if (storeHandler == null) return "";
		return KeyFormats.toXmlKeyValue(this, false);
	}

	/**
	 * Numeric key type: 0 without a known algorithm, 1 RSA, 2 DSA and 255 for others,
	 * unless the store reports a type itself.
	 */
	public int getKeyType() {
		if (storeHandler == null) return 0;
		// The type is worked out once and cached; the store's count value is used unless it is -1,
		// in which case the algorithm name decides.
		if (keyType == -1) {
			keyType = storeHandler.getEntryCount();
			if (keyType == -1) {
				String algorithm = getKeyAlgorithm();
				if (algorithm == null || algorithm.length() == 0)
					keyType = 0;
				else if (algorithm.equals("RSA"))
					keyType = 1;
				else if (algorithm.equals("DSA"))
					keyType = 2;
				else
					keyType = 255;
			}
		}

		return keyType;
	}

	/**
	 * Algorithm of the public key, such as RSA or DSA.
	 */
	public String getKeyAlgorithm() {
		return (certInfo == null ? "" : certInfo.getKeyAlgorithm());
	}

	public void setKeyAlgorithm(String keyAlgorithm) {
		if (!newEntry)
			throw new AsnException(202, "This property may not be set when a certificate is loaded.");

		if (certInfo != null)
			certInfo.setKeyAlgorithm(keyAlgorithm);
	}

	/**
	 * Value of the key usage extension.
	 */
	public int getKeyUsageBits() {
		return (certInfo == null ? 0 : certInfo.getKeyUsageBits());
	}

	/**
	 * The name of the signature algorithm used (MD5 with RSA, etc.).
	 */
	public String getSignatureAlgorithm() {
		return (certInfo == null ? "" : certInfo.getSignatureAlgorithm());
	}

	/**
	 * The effective date of the certificate.
	 */
	public String getNotBefore() {
		return (certInfo == null ? "" : certInfo.getNotBefore());
	}

	/**
	 * The expiration date of the certificate.
	 */
	public String getNotAfter() {

		return certInfo.getNotAfter();
	}

	/**
	 * 0 while now lies within the validity dates, -1 before them, 1 after them; 0 without dates.
	 */
	public int validityStatus() {
		java.util.Date notBefore = DateHelper.parseWithFormat("dd-MMM-yyyy HH:mm:ss", getNotBefore());
		java.util.Date notAfter = DateHelper.parseWithFormat("dd-MMM-yyyy HH:mm:ss", certInfo == null ? "" : getNotAfter());
		java.util.Date now = new java.util.Date();
		if (notBefore != null && now.before(notBefore))
			return -1;
		if (notAfter != null && now.after(notAfter))
			return 1;
		return 0;
	}

	/** The subject DN. */
	public String getSubject() {
		return getSubjectDn();
	}

	/** The issuer DN. */
	public String getIssuer() {
		return getIssuerDn();
	}

	/** The DER certificate. */
	public byte[] getRawData() {
		return getRawBytes();
	}

	/**
	 * The certificate version number.
	 */
	public String getVersionText() {

		return certInfo.getVersionText();
	}

	/**
	 * The serial number as a hexadecimal digit pairs, separated by colons.
	 */
	public String getSerialText() {

		return certInfo.getSerialText();
	}

	public String getKeyUsageText() {
		int uses = getKeyUsageFlags();
		String purposes = "";
		if (uses == 0)
			return purposes;

		// Each known bit is named and cleared, so whatever remains afterwards is reported as a hex
		// value.
		for (int i = 0; i < KEY_USAGE_BITS.length; i++) {
			if ((uses & KEY_USAGE_BITS[i]) == KEY_USAGE_BITS[i]) {
				if (purposes.length() > 0)
					purposes += ", ";

				purposes += KEY_USAGE_NAMES[i];
			}

			// Clearing bits the value lacks has no effect; this only leaves unknown bits behind.
			uses &= ~KEY_USAGE_BITS[i];
		}

		if (uses != 0) {
			if (purposes.length() > 0)
				purposes += ", ";

			purposes += "Other Purposes: " + StringCodec2.toHex(uses, 4);
		}

		return purposes;
	}

	public void setKeyUsageText(String text) {
		if (!newEntry)
			throw new AsnException(202, "This property may not be set when a certificate is loaded.");

		int flags = 0;
		String[] values = StringCodec2.split(text, ",");
		for (int i = 0; i < values.length; i++) {
			String value = values[i].trim();
			for (int x = 0; x < KEY_USAGE_NAMES.length; x++) {
				// A substring match, ignoring case; one text item can therefore set several flags.
				if (value.toLowerCase().contains(KEY_USAGE_NAMES[x].toLowerCase()))
					flags |= KEY_USAGE_BITS[x];
			}
		}
		setKeyUsageFlags(flags);
	}

	public int getKeyUsageFlags() {
		byte[] usage = getExtensionBytes("2.5.29.15");
		if (usage == null || usage.length == 0)
			return 0;

		BitStringValue b = new BitStringValue();
		b.decode(usage);
		// Only the low 8 bits are kept, so usage bits beyond the first byte are dropped.
		return (StringCodec2.bytesToInt(b.bits, 0, b.bits.length) & 0xff);
	}

	public void setKeyUsageFlags(int flags) {
		if (!newEntry)
			throw new AsnException(202, "This property may not be set when a certificate is loaded.");

		// Zero or negative flags remove the key usage extension instead of writing an empty one.
		if (flags > 0) {
			BitStringValue b = new BitStringValue();
			// The flags are written as two bytes.
			b.bits = StringCodec2.intToBytes(flags, 2);
			setExtension("2.5.29.15", b.encode());
		} else {
			if (attributes == null)
				getExtensions();

			if (attributes != null) {
				for (int i=0; i<attributes.size(); i++) {
					CertExtension ext = (CertExtension) attributes.elementAt(i);
					if ("2.5.29.15".equals(ext.getOid())) {
						attributes.removeElementAt(i);
						// Only the first matching entry is removed; setExtension keeps OIDs
						// unique, so that is enough.
						return;
					}
				}
			}
		}
	}

	/**
	 * The certificate thumbprint.
	 */
	public String getFingerprint() {
		return (certInfo == null ? "" : certInfo.getFingerprint());
	}

	/**
	 * The private key.
	 */
	public PrivateKey getPrivateKey() {
		if (storeHandler == null) return null;
		return storeHandler.getPrivateKey(certInfo.getAlias(), description);
	}

	/**
	 * The public key.
	 */
	public PublicKey getPublicKey() {
		if (storeHandler == null) return null;
		return storeHandler.derivePublicKey(storePassword, encodedCert);
	}

	/**
	 * The certificate root.
	 */
	public X509Certificate getRootCertificate() {
		if (storeHandler == null) return null;
		return storeHandler.getRootCertificate();
	}

	/**
	 * Sets the certificate property.
	 *
	 * @param certificate An X509 certificate.
	 */
	public void setX509Certificate(X509Certificate certificate) {
		// Without a handler, a platform key store is used to hold the certificate.
		if (storeHandler == null)
			storeHandler = new KeyStoreCertStore();

		storeHandler.setCertificate(certificate);
		// The subject DN is passed where the other loaders pass a password, and no certificate
		// bytes are given.
		certInfo = storeHandler.decryptValue(certificate.getSubjectDN().getName(), EMPTY_BYTES);
	}

	public String getSshPublicKeyFingerprint() {
		String fp = "";
		try {
			PacketBuffer keyBlob = new PacketBuffer();
			PublicKey baseKey = getPublicKey();

			// With no public key from the store, the key is read back through a new KeyInfo2 built
			// from the decoded public key text.
			if (baseKey == null && getPublicKeyPem().length() > 0) {
				KeyInfo2 ki = new KeyInfo2(StringCodec2.decodeBase64(getPublicKeyPem()));
				baseKey = ki.getPublicKey();
			}

			if (baseKey != null) {
				if (getKeyType() == 1) {
					RSAPublicKey key = (RSAPublicKey) baseKey;

					if (key == null && getPublicKeyPem().length() > 0) {
						KeyInfo2 ki = new KeyInfo2(StringCodec2.decodeBase64(getPublicKeyPem()));
						key = (RSAPublicKey) ki.getPublicKey();
					}

					if (key != null) {
						// The blob is SSH wire format: the type name, then each big integer with a
						// length prefix, in the order this key format requires.
						keyBlob.putString("ssh-rsa");
						keyBlob.putLengthPrefixed(key.getPublicExponent().toByteArray());
						keyBlob.putLengthPrefixed(key.getModulus().toByteArray());
					}
				} else if (getKeyType() == 2) {
					DSAPublicKey key = (DSAPublicKey) baseKey;
					if (key != null) {
						keyBlob.putString("ssh-dss");
						keyBlob.putLengthPrefixed(key.getParams().getP().toByteArray());
						keyBlob.putLengthPrefixed(key.getParams().getQ().toByteArray());
						keyBlob.putLengthPrefixed(key.getParams().getG().toByteArray());
						keyBlob.putLengthPrefixed(key.getY().toByteArray());
					}
				}
			}

			if (keyBlob.getLength() > 0) {
				// The blob is digested and then converted by a second call; the result is read two
				// characters at a time, with ':' between pairs.
				byte[] md5 = StringCodec2.encodeBytes(6, keyBlob.toByteArray());
				md5 = StringCodec2.encodeBytes(8, md5);
				// Assumes an even number of characters; an odd count would read past the end of
				// the array.
				for (int i = 0; i < md5.length; ) {
					fp += (char) md5[i++];
					fp += (char) md5[i++];

					if (i < md5.length)
						fp += ":";
				}
			}
		} catch (AsnException sex) {
		}
		return fp;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	// --- members for the settings facades (ComponentSettings, ComponentFacade) ---

	private byte[] privateKeyBytes = EMPTY_BYTES;
	private String publicKey = "";
	private String storeTypeName = null;
	private int storeFlags = 0;

	/**
	 * The store type names, by store type (0..17).
	 */
	protected static final String[] STORE_TYPE_NAMES = {
			"SYSTEM", "SYSTEM", "PKCS12", "PKCS12", "JKS", "JKS",
			"PEM", "PEM", "PUBLICKEY", "PUBLICKEY", "SSH", "PKCS7",
			"PKCS7", "SSH", "PPK", "PPK", "XML", "XML"};

	/**
	 * The private key container bytes.
	 */
	public byte[] getBytes() {
		return privateKeyBytes;
	}

	public void setBytes(byte[] value) {
		privateKeyBytes = value == null ? EMPTY_BYTES : StringCodec2.copyBytes(value);
	}

	/**
	 * The private key container, as text.
	 */
	public String getPrivateKeyId() {
		return StringCodec2.fromBytes(privateKeyBytes);
	}

	/**
	 * The extensions as oid=hex value pairs, separated by a comma and space.
	 */
	public String getExtensionText() {
		Vector exts = getExtensions();
		String text = "";
		for (int i = 0; exts != null && i < exts.size(); i++) {
			CertExtension ext = (CertExtension) exts.elementAt(i);
			text += (text.length() > 0 ? ", " : "") + ext.getOid() + "=" + StringCodec2.toHex(ext.getValue());
		}
		return text;
	}

	/**
	 * Whether any of the extensions is marked critical.
	 */
	public boolean isExtensionCritical() {
		Vector exts = getExtensions();
		for (int i = 0; exts != null && i < exts.size(); i++) {
			if (((CertExtension) exts.elementAt(i)).isCritical())
				return true;
		}
		return false;
	}

	/**
	 * The key store password.
	 */
	public String getPassword() {
		return storePassword;
	}

	/**
	 * The certificate version number, or 0 without one.
	 */
	public int getVersion() {
		String digits = certInfo == null || certInfo.getVersionText() == null ? "" : certInfo.getVersionText().replaceAll("[^0-9]", "");
		return digits.length() == 0 ? 0 : Integer.parseInt(digits);
	}

	/**
	 * Sets the serial number of a certificate being created.
	 */
	public void setSerial(String serial) {
		if (!newEntry)
			throw new AsnException(202, "This property may not be set when a certificate is loaded.");

		certInfo.setRealm(serial);
	}

	/**
	 * Sets the public key of a certificate being created.
	 */
	public void setPublicKey(String publicKey) {
		if (!newEntry)
			throw new AsnException(202, "This property may not be set when a certificate is loaded.");

		this.publicKey = publicKey == null ? "" : publicKey;
	}

	/**
	 * The public key that was set, else the public key text of the certificate.
	 */
	public String getPublicKeyString() {
		return publicKey.length() > 0 ? publicKey : getPublicKeyText();
	}

	private boolean isFileStore() {
		// The file store types; the others take the store data as a name or a blob.
		return storeType == 2 || storeType == 4 || storeType == 6 || storeType == 8 || storeType == 11
				|| storeType == 13 || storeType == 14 || storeType == 16;
	}

	/**
	 * The file path of a file store, else an empty string.
	 */
	public String getStorePath() {
		return isFileStore() ? StringCodec2.fromBytes(keyStoreData) : "";
	}

	/**
	 * The directory of a file store, or CurrentUser / LocalMachine for the system stores.
	 */
	public String getStoreLocation() {
		if (storeType == 0)
			return "CurrentUser";
		if (storeType == 1)
			return "LocalMachine";
		String parent = isFileStore() ? new java.io.File(getStorePath()).getParent() : null;
		return parent == null ? "" : parent;
	}

	/**
	 * The user whose store is opened: the current user for the user store.
	 */
	public String getStoreUser() {
		return storeType == 0 ? System.getProperty("user.name", "") : "";
	}

	/**
	 * The name of the key store type, such as PKCS12 or JKS.
	 */
	public String getStoreTypeText() {
		if (storeTypeName != null)
			return storeTypeName;
		return storeType >= 0 && storeType < STORE_TYPE_NAMES.length ? STORE_TYPE_NAMES[storeType] : "";
	}

	public void setStoreTypeText(String storeTypeName) {
		if (loaded)
			throw new AsnException(290, "This field cannot be set if a certificate is already loaded.");

		this.storeTypeName = storeTypeName;
	}

	public int getStoreFlags() {
		return storeFlags;
	}

	public void setStoreFlags(int storeFlags) {
		if (loaded)
			throw new AsnException(290, "This field cannot be set if a certificate is already loaded.");

		this.storeFlags = storeFlags;
	}

	// --- members for HttpClientWrapper's key records ---

	/**
	 * The size of the public key in bits, or 0 without a certificate.
	 */
	public int getKeyLength() {
		return (certInfo == null ? 0 : certInfo.getNonceCount());
	}

	/**
	 * Sets the signature algorithm of a certificate being created.
	 */
	public void setSignatureAlgorithm(String signatureAlgorithm) {
		if (!newEntry)
			throw new AsnException(202, "This property may not be set when a certificate is loaded.");

		certInfo.setNonce(signatureAlgorithm);
	}

	/**
	 * Sets the expiration date of a certificate being created.
	 */
	public void setNotAfter(String notAfter) {
		if (!newEntry)
			throw new AsnException(202, "This property may not be set when a certificate is loaded.");

		certInfo.setDomain(notAfter);
	}

	/**
	 * Sets the version number of a certificate being created.
	 */
	public void setVersion(int version) {
		if (!newEntry)
			throw new AsnException(202, "This property may not be set when a certificate is loaded.");

		certInfo.setResponse(String.valueOf(version));
	}
}
