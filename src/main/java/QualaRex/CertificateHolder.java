package QualaRex;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Vector;

/**
 * It holds information for a certificate.
 * It can be used to access certificate content and get information from it.
 * <br>
 * Once it is loaded, you can use the following methods to get information:
 * <br>You can a simple method <b>getCertBytes</b> to get certificate in binary format.
 * <br>You can a simple method <b>getStoreType</b> to get store type.
 * <br>You can a simple method <b>getFriendlyName</b> to get friendly name (alias) for the certificate.
 * <br>You can a simple method <b>getKeyAlgorithm</b> to get the algorithm name for the key in the certificate.
 * <br>Use <b>getValidFrom</b> to get the begin date/time.
 * <br>Use <b>getValidTo</b> to get the end date/time.
 * <br>Use <b>getVersion</b> to get version number of the certificate.
 * <br>Use <b>getThumbprint</b> to get thumbprint of the certificate.
 * <br>Use <b>getFingerprint</b> to get finger print of the certificate.
 * <br>Use <b>getIssuerName</b> to get issue name of the certificate.
 * <br>Use <b>getSubjectName</b> to get subject name of the certificate.
 */
public class CertificateHolder extends AbstractCryptoObject {
	protected static final int[] keyUsageMasks = new int[] {
			128, 
			64, 
			32,
			16,
			8, 
			4,
			2,
			1};

	protected final static String[] keyUsageNames = new String[] {
			"Digital Signatures", 
			"Key Authentication", 
			"Key Encryption",
			"Data Encryption",
			"Key Agreement", 
			"Certificate Signing", 
			"Key Signing", 
			"Encryption Only"
	};
		
	private static final byte[] EMPTY_BYTES = ConfigurableBase.EMPTY_BYTES;

	private byte[] keyBytes = EMPTY_BYTES;
	private byte[] certBytes = StringCodec2.toBytes("MY");
	private String keyPassword = "";
	private String lastAlias = "";
	private String password = "";
	private String alias = "";
	private int keyAlgorithmType = -1;
	private int storeType = 0;

	private CertificateInfo certInfo = null;
	private Vector extensions = null;
	
	private CertificateStore3 storeHandler = null;
	private boolean newCertificate = false;
	private boolean loaded = false;
	
	/**
	 * Constructs this object.
	 */
	public CertificateHolder() {
		newCertificate = true;
		certInfo = new CertificateInfo();
	}

	/**
	 * Constructs this object.
	 * @param storeType Store type
	 * @param certBytes Certificate file bytes
	 * @param password Certificate password
	 * @param alias Alias of the certificate
	 * @param keyBytes Key Bytes
	 */
	public CertificateHolder(int storeType, byte[] certBytes, 
			String password, String alias, byte[] keyBytes) {
		// this() sets newCertificate and creates an empty certInfo. The flag is then cleared, so
		// the new-certificate-only setters reject a loaded certificate.
		this();
		newCertificate = false;
		loadCertificate(storeType, certBytes, password, alias, keyBytes);
	}

	/**
	 * Constructs this object.
	 * @param storeType Store type
	 * @param certBytes Certificate file bytes
	 * @param password Certificate password
	 * @param alias Alias of the certificate
	 */
	public CertificateHolder(int storeType, byte[] certBytes, 
			String password, String alias) {
		this(storeType, certBytes, password, alias, EMPTY_BYTES);
	}

	/**
	 * Constructs this object.
	 * @param storeType Store type
	 * @param certString Certificate as a string
	 * @param password Certificate password
	 * @param alias Alias of the certificate
	 */
	public CertificateHolder(int storeType, String certString, 
			String password, String alias) {
		this(storeType, StringCodec2.toBytes(certString), 
				password, alias, EMPTY_BYTES);
	}
	
	/**
	 * Constructs this object.
	 * @param storeType Store type
	 * @param certBytes Certificate as a string
	 * @param password Certificate password
	 * @param keyBytes Key Bytes
	 */
	public CertificateHolder(int storeType, String certBytes, 
			String password, byte[] keyBytes) {
		this(storeType, StringCodec2.toBytes(certBytes), 
				password, "", keyBytes);
	}

	/**
	 * Constructs this object.
	 * @param storeType Store type
	 * @param certBytes Certificate file bytes
	 * @param password Certificate password
	 * @param keyBytes Key Bytes
	 */
	public CertificateHolder(int storeType, byte[] certBytes, 
			String password, byte[] keyBytes) {
		this(storeType, certBytes, 
				password, "", keyBytes);
	}
	
	/**
	 * Constructs this object.
	 * @param certBytes Certificate file bytes
	 */
	public CertificateHolder(byte[] certBytes) {
		this(9, certBytes, "", "*", EMPTY_BYTES);
	}

	/**
	 * Constructs this object.
	 * @param certBytes Certificate as a string
	 */
	public CertificateHolder(String certBytes) {
		this(8, StringCodec2.toBytes(certBytes), "", "*", EMPTY_BYTES);
	}

	private void loadCertificate(int storeType, byte[] certBytes, 
			String password, String alias, byte[] keyBytes) {
		this.storeType = storeType;
		this.certBytes = StringCodec2.copy(certBytes);
		this.password = password;
		this.alias = alias;
		this.keyBytes = StringCodec2.copy(keyBytes);
		
		// The key password starts as the store password until setKeyPassword changes it.
		this.keyPassword = password;
		// The handler must exist before sign is called on the next line.
		initStoreHandler();
		// certInfo is replaced by the handler's result for this alias and key.
		this.certInfo = storeHandler.sign(alias, keyBytes);		
		this.lastAlias = alias;
		// From here on, the loaded-guarded setters throw code 290.
		this.loaded = true;		
	}
	
	private void initStoreHandler() {
		// Types 11 and 12 are checked first, so the global system-store flag cannot redirect them.
		// The flag does override every other type.
		if (storeType == 11 || storeType == 12)
			storeHandler = new OpenSslStoreHandler();
		else if (PlatformFlags.useSystemStore || storeType == 5 || storeType == 4)
			storeHandler = new SystemStoreHandler();
		else if (storeType >= 6) {
			storeHandler = new CertificateStore4();
			// For types 6 and up other than 6 and 8, a non-empty certificate file also serves as
			// the key bytes.
			if (certBytes.length > 0 
					&& storeType != 6 && storeType != 8)
				keyBytes = StringCodec2.copy(certBytes);
		} else if (storeType == 3 || storeType == 2)
			storeHandler = new SystemStoreHandler();
		else throw new CodedException(271, "Store type not supported.");
			
		// The entry is stored only after a handler has been chosen, using the current certBytes
		// and password.
		storeHandler.storeEntry(storeType, certBytes, password);
	}
	
	/**
	 * Gets bytes for this certificate.
	 * @return Bytes for this certificate.
	 */
	public byte[] getCertBytes() {
		return certBytes;
	}
	
	/**
	 * Gets the store of the certificate as text: its file name, its store name or the blob itself.
	 * @return The store of the certificate as text.
	 */
	public String getLocation() {
		return StringCodec2.toText(certBytes);
	}

	/**
	 * Sets the store of the certificate from text: its file name, its store name or the blob.<br>
	 * This field cannot be set if a certificate is already loaded.
	 */
	public void setLocation(String store) {
		setCertBytes(StringCodec2.toBytes(store));
	}

	/**
	 * Gets password used to store this certificate.
	 * @return Password used to store this certificate.
	 * In some cases, it may be password for the private key.
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Gets store type for the certificate.
	 * @return Store type for the certificate.
	 */
	public int getStoreType() {
		return storeType;
	}

	/**
	 * Sets store type for the certificate.<br>
	 * This field cannot be set if a certificate is already loaded.
	 * @param storeType Store type.
	 */
	public void setStoreType(int storeType) {
		// This and the following setters are allowed only before loading.
		if (loaded)
			throw new CodedException(290, 
			"This field cannot be set if a certificate is already loaded.");

		this.storeType = storeType; 
	}

	/**
	 * Sets certificate bytes for the certificate.<br>
	 * This field cannot be set if a certificate is already loaded.
	 */
	public void setCertBytes(byte[] certBytes) {
		if (loaded)
			throw new CodedException(290, 
			"This field cannot be set if a certificate is already loaded.");
		
		this.certBytes = StringCodec2.copy(certBytes); 
	}
	
	/**
	 * Sets password used to store the certificate.<br>
	 * Also sets the key password and reloads the store handler.<br>
	 * This field cannot be set if a certificate is already loaded.
	 */
	public void setPassword(String password) {
		if (loaded)
			throw new CodedException(290, 
			"This field cannot be set if a certificate is already loaded.");

		this.password = password;
		this.keyPassword = password;
		// The handler is rebuilt so the new password is used to read the store.
		initStoreHandler();
	}

	/**
	 * Sets alias or subject field for the certificate.<br>
	 * This field cannot be set if a certificate is already loaded.
	 */
	public void setAlias(String alias) {
		if (loaded)
			throw new CodedException(290, 
			"This field cannot be set if a certificate is already loaded.");
		
		this.alias = alias;
		// The handler is created lazily if no earlier setter created it.
		if (storeHandler == null) initStoreHandler();
		certInfo = storeHandler.sign(alias, keyBytes); 
		// Setting the alias completes loading, so later setters throw.
		loaded = true;
	}
	
	/**
	 * Sets bytes for the private key in the certificate.<br>
	 * This field cannot be set if a certificate is already loaded.
	 */
	public void setKeyBytes(byte[] keyBytes) {
		if (loaded)
			throw new CodedException(290, 
			"This field cannot be set if a certificate is already loaded.");

		// The handler is created lazily if no earlier setter created it.
		if (storeHandler == null) initStoreHandler();
		this.keyBytes = StringCodec2.copy(keyBytes); 
		certInfo = storeHandler.sign(alias, keyBytes); 
		loaded = true;
	}
	
	/**
	 * Get a list of certificates in the certificate chain.
	 * @return A list of certificates in the certificate chain.
	 * @see java.security.cert.Certificate
	 */
	public java.security.cert.Certificate[] getCertificateChain() {
		// Without a handler there is no store to read a chain from.
		if (storeHandler == null) return null;
		return storeHandler.getCertificateChain(certInfo.getAlias());
	}
	
	/**
	 * Sets the password for the private key, used when exporting it.
	 */
	public void setKeyPassword(String keyPassword) {
		this.keyPassword = keyPassword;
	}

	/**
	 * Gets the private key password
	 * @return The private key password, or an empty string
	 */
	public String getKeyPassword() {
		// A null key password is reported as an empty string.
		return this.keyPassword != null ? this.keyPassword : "";
	}

	/**
	 * Gets the encoded certificate; the form depends on the configured key output mode.
	 * @return The encoded certificate.
	 */
	public byte[] getEncoded() {
		// Mode 1 of CertKeyUtil.counter selects the key-info form; any other value selects the
		// DER/PEM path.
		if (CertKeyUtil.counter == 1)
			return getPemBytes();
		return getDerBytes();
	}
	
	/**
	 * Gets the key bytes; if none are set, they are taken from the certificate.
	 * @return The key bytes
	 */
	public byte[] getDerBytes() {
		// When no key bytes are set, they are derived once from the certificate and cached in
		// keyBytes.
		if (keyBytes == null || keyBytes.length == 0) {
			byte[] bytes = getRawCertificate();
			// Types 13 and 10 keep the raw bytes. Other types wrap them in a PEM "CERTIFICATE"
			// block, unless there are no bytes at all.
			if (this.storeType == 13 
					|| this.storeType == 10)
				keyBytes = bytes;
			else if (bytes.length > 0)
				keyBytes = StringCodec2.toPem(bytes, 
					"CERTIFICATE");
		}
		return keyBytes;
	}

	/**
	 * Gets the key info bytes, including the private key where available.
	 * @return The key info bytes
	 */
	public byte[] getPemBytes() {
		return buildKeyInfoBytes(true);
	}
	
	/**
	 * Builds the key info: X509 certificate data if present,
	 * otherwise the exported key.
	 */
	public byte[] buildKeyInfoBytes(boolean full) {
		// With no certificate info, the result is an empty array.
		if (certInfo == null) {
			return EMPTY_BYTES;
		}
				
		String keyInfo = "";
		byte[] certBytes = getRawCertificate();
		// A new key or missing certificate data leads to a key export instead of X509 data.
		if (certInfo.isNewKey()
				|| certBytes == null || certBytes.length <= 0) {
			// No certificate data: export the key
			if (full)
				keyInfo = exportPrivateKeyXml();
			if (StringCodec2.isEmpty(keyInfo))
				keyInfo = exportPrivateKeyPem();
		} else {
			// Existing certificate
			String keyBytesString = "<X509Data><X509Certificate>";
			// The certificate is Base64-encoded with lines wrapped at 72 characters.
			keyBytesString += StringCodec2.toText(
					StringCodec2.encodeBase64(certBytes,
							0, certBytes.length, true, 
							72));
			keyBytesString += "</X509Certificate></X509Data>";
			keyInfo = keyBytesString;
		}
		
		return StringCodec2.toBytes(keyInfo);
	}
	
	/**
	 * Get the raw bytes of the certificate
	 * @return The raw bytes of the certificate
	 */
	public byte[] getRawCertificate() {
		if (certInfo == null) {
			return EMPTY_BYTES;
		}
		
		return certInfo.getEncoded();
	}

	/**
	 * Get a concatenated subject alternative names
	 * @return A concatenated subject alternative names
	 */
	public String getSubjectAltNames() {
		String altName = "";
		byte[] bytes = getExtensionValue("2.5.29.17");
		if (bytes != null && bytes.length > 0) {
			ExtensionsSequence altNames = new ExtensionsSequence();
			altNames.decode(bytes);
			SubjectAltNameExtension item = null;
			for (int i = 0; i < altNames.size(); i++) {
				item = (SubjectAltNameExtension) altNames.get(i);
				// Entries without a name are skipped, so they add no empty separators.
				if (item.value != null) {
					if (altName.length() > 0)
						altName += ", ";
					altName += item.value;
				}
			}
		}
		return altName;
	}

	/**
	 * Gets the value of a certificate extension by its OID.
	 * @param oid OID for the extension.
	 * @return Extension value as a byte array, or an empty array if absent.
	 */
	public byte[] getExtensionValue(String oid) {
		byte[] bytes = EMPTY_BYTES;
		// The extension list is loaded lazily on first use. It stays null if there is no
		// certificate info.
		if (extensions == null)
			getExtensionList();
		if (extensions != null) {
			DataBlock2 extension = null;
			for (int i = 0; i < extensions.size(); i++) {
				extension = (DataBlock2) extensions.elementAt(i);
				// The first extension with a matching OID wins.
				if (oid.equals(extension.getName())) {
					return extension.getData();
				}
			}
		}
		// A missing extension yields an empty array, never null.
		return bytes;
	}

	/**
     * Sets the value of a certificate extension by its OID,
     * adding the extension if it is not present.
     * <br> Only allowed for a new certificate.
	 * @param oid OID for the extension.
	 * @param value Extension value as a byte array.
	 */
	public void setExtensionValue(String oid, byte[] value) {
		// Only a certificate built with the no-argument constructor may change its extensions.
		if (!newCertificate) 
			throw new CodedException(202, 
				"This property may not be set when a certificate is loaded.");

		if (extensions == null)
			getExtensionList();
		if (extensions != null) {
			DataBlock2 extension = null;
			for (int i = 0; i < extensions.size(); i++) {
				extension = (DataBlock2) extensions.elementAt(i);
				if (oid.equals(extension.getName())) {
					// An existing extension is updated in place rather than added a second time.
					extension.setData(value);
					return;
				}
			}
			
			// New extensions are created with the third argument false and a copy of the value.
			extension = new DataBlock2(oid, StringCodec2.copy(value), false);
			extensions.add(extension);
		}		
	}

	/**
	 * Gets the list of extensions.
	 * @return The list of extensions.
	 */
	public Vector getExtensionList() {
		// The list is cached, so later calls return the same Vector that the setters modify.
		if (extensions == null && certInfo != null)
			extensions = certInfo.getExtensions();
		return extensions;
	}

	/**
	 * Gets a comma separated list of Extended Key Usages in OID format.
	 * @return A comma separated list of Extended Key Usages in OID format.
	 */
	public String getExtendedKeyUsage() {
		byte[] bytes = getExtensionValue("2.5.29.37");
		String keyUses = "";
		if (bytes != null && bytes.length > 0) {
			GeneralNameSequence purposes = new GeneralNameSequence();
			purposes.decode(bytes);
			for (int i = 0; i < purposes.size(); i++) {
				// The OIDs are joined with ", " and no leading separator.
				keyUses += (keyUses.length() > 0 ? ", " : "") 
					+ ((ObjectIdentifier) purposes.get(i)).oid;
			}
		}
		
		return keyUses;
	}
	
	/**
	 * Sets a comma separated list of Extended Key Usages in OID format.
	 * @param value Extended Key Usage
	 */
	public void setExtendedKeyUsage(String value) {
		if (!newCertificate) 
			throw new CodedException(202, 
				"This property may not be set when a certificate is loaded.");

		String oid = "2.5.29.37";
		GeneralNameSequence purposes = new GeneralNameSequence();
		KeyPurposeId item = null;
		// Each comma-separated item is trimmed and stored as an OID without validation.
		String[] keyUses = StringCodec2.split(value, ",");
		for (int i = 0; i < keyUses.length; i++) {
			keyUses[i] = keyUses[i].trim();
			item = new KeyPurposeId();
			item.oid = keyUses[i];
			purposes.add(item);
		}
		
		byte[] bytes = purposes.encode();
		// This replaces any existing extended key usage value.
		setExtensionValue(oid, bytes);
	}

	/**
	 * Gets subject name as a distinguished name.
	 */
	public String getSubjectName() {
		if (certInfo == null) {
			return "";
		}
		return certInfo.getSubjectName();
	}

	/**
	 * Gets issuer name as a distinguished name.
	 */
	public String getIssuerName() {
		if (certInfo == null) {
			return "";
		}
		return certInfo.getIssuerName();
	}

	/**
	 * Gets friendly name; the alias if no certificate info is present.
	 */
	public String getFriendlyName() {
		if (certInfo == null) {
			// Before any certificate info exists, the alias stands in as the friendly name.
			return alias;
		}

		return certInfo.getFriendlyName();
	}
	
	public String getSerialNumber() {
		if (certInfo == null) {
			return "";
		}

		return certInfo.getSerialNumber();
	}
	
	/**
	 * Gets the private key string from the store handler.
	 */
	public String getPrivateKeyString() {
		if (storeHandler == null) {
			return "";
		}
		// The handler looks this up by the alias stored in certInfo, not by the alias field.
		return storeHandler.getEntryType(certInfo.getAlias());
	}

	/**
	 * Check if the certificate object has a private key.
	 */
	public boolean hasPrivateKey() {
		if (storeHandler == null) {
			return false;
		}
		return storeHandler.hasEntry(certInfo.getAlias());
	}
	
	/**
	 * Exports the private key as XML or PKCS8,
	 * depending on the configured key output mode.
	 */
	public String exportPrivateKeyAuto() {
		// This follows the same mode switch as getEncoded.
		if (CertKeyUtil.counter == 1)
			return exportPrivateKeyXml();
		else 
			return exportPrivateKeyPkcs8();
	}
	
	/**
	 * Exports the public key,
	 * depending on the configured key output mode.
	 */
	public String exportPublicKeyAuto() {
		// In mode 1 the public export goes through keyToXml without the private part.
		if (CertKeyUtil.counter == 1)
			return exportPrivateKeyPem();
		else 
			return exportPublicKeyPem();
	}

	
	/**
	 * Exports private key to a Pkcs8 string with PEM format.
	 */
	public String exportPrivateKeyPkcs8() {
		if (storeHandler == null) {
			return "";
		}
		// The key password, not the store password, protects the exported key.
		return storeHandler.getProperty(certInfo.getAlias(),
				keyPassword);
	}
	
	/**
	 * Exports public key to a string with PEM format.
	 */
	public String exportPublicKeyPem() {
		if (storeHandler == null) {
			return "";
		}
		return storeHandler.encryptToString(alias, keyBytes);
	}	
	
	/**
	 * Exports private key as XML; empty if there is no private key.
	 */
	public String exportPrivateKeyXml() {
		// Without a private key, the result is an empty string, so callers can fall back to
		// another form.
		if (storeHandler == null || !hasPrivateKey()) {
			return "";
		}
		
		return CertKeyUtil.keyToXml(this, true);
	}	
	
	/**
	 * Exports the key through CertKeyUtil.keyToXml without the private part.
	 */
	public String exportPrivateKeyPem() {
		if (storeHandler == null) {
			return "";
		}
		return CertKeyUtil.keyToXml(this, false);
	}

	
	/**
	 * Determines which key type used in the certificate:
	 * 1 is RSA, 2 is DSA, 255 is another algorithm, 0 if unknown.
	 */
	public int getKeyType() {		
		if (storeHandler == null) return 0;
		
		// -1 marks a type that has not been worked out yet. Once set, the value is cached and
		// never recomputed.
		if (keyAlgorithmType == -1) {
			// The store handler's answer is used when it gives one. The algorithm name is checked
			// only if it returns -1.
			keyAlgorithmType = storeHandler.size();
		
			if (keyAlgorithmType == -1) {
				String keyAlgorithm = getKeyAlgorithm();
				if (keyAlgorithm == null || keyAlgorithm.length() == 0)
					keyAlgorithmType = 0;
				else if (keyAlgorithm.equals("RSA"))
					keyAlgorithmType = 1;
				else if (keyAlgorithm.equals("DSA"))
					keyAlgorithmType = 2;
				else
					keyAlgorithmType = 0xFF;
			}
		}
		return keyAlgorithmType;
	}
	
	/**
	 * Key algorithm string for public key portion of the certificate.
	 */
	public String getKeyAlgorithm() {
		if (certInfo == null) {
			return "";
		}
		return certInfo.getKeyAlgorithm();
	}
	
	/**
	 * Sets serial number of the certificate.
	 */
	public void setSerialNumber(String value) {
		if (!newCertificate) 
			throw new CodedException(202, 
				"This property may not be set when a certificate is loaded.");

		if (certInfo != null) {
			certInfo.setSerialNumber(value);
		}
	}
	
	/**
	 * Sets issuer name of the certificate.
	 */
	public void setIssuerName(String value) {
		if (!newCertificate) 
			throw new CodedException(202, 
				"This property may not be set when a certificate is loaded.");

		if (certInfo != null) {
			certInfo.setIssuerName(value);
		}
	}

	/**
	 * Sets version of the X509 certificate.
	 */
	public void setVersion(int version) {
		if (!newCertificate) 
			throw new CodedException(202, 
				"This property may not be set when a certificate is loaded.");

		if (certInfo != null) {
			certInfo.setVersion(String.valueOf(version));
		}
	}

	/**
	 * Gets version of the X509 certificate
	 */
	public int getVersion() {
		if (certInfo == null) {
			return 0;
		}

		return certInfo.getVersion();
	}
	
	/**
	 * Thumb print for the certificate
	 */
	public String getThumbprint() {
		if (certInfo == null) {
			return "";
		}

		return certInfo.getThumbprint();
	}

	/**
	 * Fingerprint for the certificate
	 */
	public String getFingerprint() {
		if (certInfo == null) {
			return "";
		}

		return certInfo.getFingerprint();
	}

	/**
	 * Valid from date/time
	 */
	public String getValidFrom() {
		// There is no null check here, unlike the other getters.
		return certInfo.getValidFrom();
	}
	
	/**
	 * Valid to date/time
	 */
	public String getValidTo() {
		return certInfo.getValidTo();
	}
	
	/**
	 * Get all key usage names in a comma separated string.
	 * @return All key usage names in a comma separated string.
	 */
	public String getKeyUsageText() {
		int bits = getKeyUsageBits();
		String x509Name = "";
		if (bits != 0) {
			for (int i = 0; i < keyUsageMasks.length; i++) {
				// A usage name is added only when every bit of its mask is set. Each mask is then
				// cleared from bits, so whatever stays set after the loop is reported below as
				// "Other Purposes". For example, 0xA0 gives "Digital Signatures, Key Encryption"
				// and leaves 0.
				if ((bits & keyUsageMasks[i]) == keyUsageMasks[i]) {
					if (x509Name.length() > 0)
						x509Name += ", ";
					x509Name += keyUsageNames[i];
				}
				
				bits &= ~keyUsageMasks[i];
			}
				
		}
		
		// Any leftover bits are shown as hex after the named usages.
		if (bits != 0) {
			if (x509Name.length() > 0)
				x509Name += ", ";
			x509Name += "Other Purposes: " + StringCodec2.toHex(
					(long) bits, 4);
		}
		
		return x509Name;
	}
	
	/**
	 * Sets key usage for the certificate.
	 * @param value Key usage in comma delimited way.
	 */
	public void setKeyUsage(String value) {
		if (!newCertificate)
			throw new CodedException(202, 
				"This property may not be set when a certificate is loaded.");
		
		int bits = 0;
		String[] splits = StringCodec2.split(value, ",");
		for (int i = 0; i < splits.length; i++) { 
			splits[i] = splits[i].trim();
			for (int j = 0; j < keyUsageNames.length; j++) {
				// Names match case-insensitively. Unknown names add no bits.
				if (StringCodec2.equalsIgnoreCase(splits[i], keyUsageNames[j])) {
					bits |= keyUsageMasks[j];
				}
			}
		}
		
		// If no names match, bits is 0 and the key usage extension is removed.
		setKeyUsageBits(bits);
	}
	
	/**
	 * Gets key usage bits for the certificate.
	 * @return Key usage bits.
	 */
	public int getKeyUsageBits() {
		int x509Bits = 0;
		String keyUsageOid = "2.5.29.15";
		byte[] bytes = getExtensionValue(keyUsageOid);
		if (bytes != null && bytes.length != 0) {
			BitStringValue w = new BitStringValue();
			w.decode(bytes);
			// Only the low byte of the decoded bit string is kept, so this method never returns
			// bits above 0xFF.
			x509Bits |= StringCodec2.bytesToInt(
					w.bits, 0, w.bits.length) & 0xFF;
		}		
		
		return x509Bits;
	}
	
	/**
	 * Sets key usage bits for the certificate;
	 * zero or less removes the key usage extension.
	 * @param bits Key usage bits.
	 */
	public void setKeyUsageBits(int bits) {
		if (!newCertificate)
			throw new CodedException(202, 
				"This property may not be set when a certificate is loaded.");
		
		String keyUsageOid = "2.5.29.15";
		// Zero or a negative value removes the extension instead of writing it.
		if (bits > 0) {			
			BitStringValue w = new BitStringValue();
			// The usage bits are packed into two bytes before encoding, so values up to 0xFFFF
			// fit.
			w.bits = StringCodec2.intToBytes(bits, 2);
			byte[] bytes = w.encode();
			setExtensionValue(keyUsageOid, bytes);
		} else {
			if (extensions == null)
				getExtensionList();
			if (extensions != null) {
				for (int i = 0; i < extensions.size(); i++) {
					DataBlock2 extension = (DataBlock2) extensions.elementAt(i);
					if (keyUsageOid.equals(extension.getName())) {
						// Only the first key usage extension is removed, and the method returns
						// right away.
						extensions.removeElementAt(i);
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Signature algorithm used in this certificate.
	 */
	public String getSignatureAlgorithm() {
		if (certInfo == null) 
			return "";

		return certInfo.getSignatureAlgorithm();
	}
	
	/**
	 * Sets signature algorithm of the certificate.
	 */
	public void setSignatureAlgorithm(String value) {
		if (!newCertificate) 
			throw new CodedException(202, 
				"This property may not be set when a certificate is loaded.");

		if (certInfo != null) {
			certInfo.setSignatureAlgorithm(value);
		}
	}

	/**
	 * Key size in bits: the RSA modulus or DSA prime length of the public key,
	 * else the size the store reported.
	 */
	public int getKeySize() {
		PublicKey key = getPublicKey();
		if (key instanceof RSAPublicKey)
			return ((RSAPublicKey) key).getModulus().bitLength();
		if (key instanceof DSAPublicKey)
			return ((DSAPublicKey) key).getParams().getP().bitLength();
		if (certInfo == null)
			return 0;
		return certInfo.getKeySize();
	}

	/**
	 * Gets the private key.
	 */
	public java.security.PrivateKey getPrivateKey() {
		if (storeHandler == null) return null;
		
		// The private key is read with the key password, which may differ from the store password.
		return storeHandler.getPrivateKey(certInfo.getAlias(), keyPassword);
	}
	
	/**
	 * Gets the public key.
     */
	public java.security.PublicKey getPublicKey() {
		if (storeHandler == null) return null;
		
		return storeHandler.derivePublicKey(alias, keyBytes);
	}
	
	/**
	 * Return a X509 certificate.
	 */
	public java.security.cert.X509Certificate getX509Certificate() {
		if (storeHandler == null) return null;
		
		return storeHandler.getCertificate();
	}
	
	/**
     * Sets the certificate from a standard X509 Certificate object.
	 * @param value X509Certificate object.
	 */	
	public void setCertificate(X509Certificate value) {    	
		// A certificate set directly is held by the system store handler when no handler exists
		// yet.
		if (storeHandler == null) storeHandler = new SystemStoreHandler();

        storeHandler.addCertificate(value);
        // The subject DN name is used as the alias for the new certificate info.
        certInfo = storeHandler.sign(value.getSubjectDN().getName(), 
        		EMPTY_BYTES);        
	}

	/**
	 * Gets the SSH fingerprint of the public key,
	 * as character pairs separated by colons.
	 * @return The fingerprint, or an empty string if it cannot be built.
	 */
	public String getSshFingerprint() {
		String fingerprint = "";
		try {
			PacketBuffer3 buffer = new PacketBuffer3();
			RSAPublicKey rsaKey = null;
			DSAPublicKey ecdKey = null;
			PublicKey pubKey = getPublicKey();
			// If no public key is available directly, one is rebuilt from the exported PEM.
			if (pubKey == null && exportPublicKeyPem().length() > 0) 
				pubKey = new CertificateHolder(
						StringCodec2.decodePem(exportPublicKeyPem()))
						.getPublicKey();
			// Without a public key, nothing is written, so the fingerprint stays empty.
			if (pubKey == null) {}
			else if (getKeyType() == 1) {
				rsaKey = (RSAPublicKey) pubKey;
				if (rsaKey == null && exportPublicKeyPem().length() > 0) 
					rsaKey = (RSAPublicKey) new CertificateHolder(
							StringCodec2.decodePem(exportPublicKeyPem()))
							.getPublicKey();
				if (rsaKey != null) {
					// The RSA blob is written in SSH wire order: type name, then the exponent e,
					// then the modulus n.
					buffer.writeString("ssh-rsa");
					buffer.writeLengthPrefixed(rsaKey.getPublicExponent().toByteArray()); //e
					buffer.writeLengthPrefixed(rsaKey.getModulus().toByteArray()); //n			
				}
			} else if (getKeyType() == 2) {
				ecdKey = (DSAPublicKey) pubKey;
				if (ecdKey != null) {
					// The DSA blob is written in SSH wire order: type name, then p, q, g and y.
					buffer.writeString("ssh-dss");
					buffer.writeLengthPrefixed(ecdKey.getParams().getP().toByteArray()); //P
					buffer.writeLengthPrefixed(ecdKey.getParams().getQ().toByteArray()); //Q
					buffer.writeLengthPrefixed(ecdKey.getParams().getG().toByteArray()); //G
					buffer.writeLengthPrefixed(ecdKey.getY().toByteArray()); //Y			
				}
			}
	
			// Only a non-empty blob is hashed and formatted.
			if (buffer.getLimit() > 0) {
				byte[] encoded = StringCodec2.transform(6, 
						buffer.toByteArray());
				encoded = StringCodec2.transform(8, encoded);
				// Each pass appends two characters and then a colon unless the end is reached, so
				// an encoded "ab12cd" becomes "ab:12:cd" with no trailing colon.
				for (int j = 0; j < encoded.length; ) {
					fingerprint += (char) encoded[j++];
					fingerprint += (char) encoded[j++];
					if (j < encoded.length)
						fingerprint += ":";
				}
			}
		} catch (CodedException e) {
			// the fingerprint stays as built so far
		}

		return fingerprint;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
