package QualaRex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * This class implements the {@link CertificateStore2} interface to access content from 
 * the certificate store maintained by the Java Security Provider. 
 * <p>
 * Store types 6 and above (such as PEMKey and PublicKey stores) are handled by the
 * base class.
 */
public class SystemStoreHandler2 extends CertificateStore6 implements CertificateStore2 {

	private java.security.KeyStore keyStore = null;
	private java.security.cert.X509Certificate certificate = null;
	protected String alias = "";
	/**
	 * For store types 2 and 4 this holds the file path as text bytes; for types 3 and 5 it holds
	 * the store contents.
	 */
	private byte[] storeData = DEFAULT_BYTES;
	private Vector entries = new Vector(); 

	public void setActive(boolean active) {

		// Activating drops the open store and the loaded certificate; deactivating changes
		// nothing.
		if(active) reset();
	}
		
	public void setStoreType(int type) {
	
		// Valid types are 0 through 12; anything else raises error 202.
		if(type < 0 || type >= 13)
			throw new ExceptionText(202, "Invalid cert store type.");
			
		this.storeType = type;
	}

	public int getStoreType() {
		return this.storeType;
	}
	
	public void toCertificate(byte[] storeData) {
		// Takes the whole array; a null array fails on its length.
		setStoreDataRange(storeData, 0, storeData.length);
	}
	
	public void setStoreDataRange(byte[] data, int offset, int length) {

		// An empty or null copy closes the store instead of opening one.
		storeData = StringCodec2.copyRange(data, offset, length);
		// Opening uses the current store type and passphrase, so set both before the data.
		if(storeData == null || storeData.length == 0)
			reset();
		else
			putBlob(storeType, storeData, passphrase);
	}

	public byte[] getStoreData() {
		return storeData;
	}

	public void setPassword(String password) {
		this.passphrase = password;
	}
	
	public String getPassword() {
		// A null passphrase is reported as an empty string.
		return (passphrase != null)? passphrase : "";
	}
	
	@Override
	public java.security.cert.X509Certificate getSigningCertificate() {
		// Parsed once from the saved certificate bytes and cached until reset or
		// setSigningCertificate replaces it.
		if(certificate == null && certificateData != null && certificateData.length > 0)
			certificate = CryptoUtils.parseCertificate(certificateData);

		return certificate;
	}

	@Override
	public void setSigningCertificate(java.security.cert.X509Certificate cert) {
		this.certificate = cert;
	}
	

	@Override
	public int getEntryCount() {
		// Below type 6 the count reflects only the loaded certificate, never the entries of an
		// open key store.
		if(storeType >= 6)
			return super.getEntryCount();

		// without a key store only the single loaded certificate (-1, key type not known) or none (0)
		// is known.
		if(certificate != null) return -1;

		return 0;
	}

	@Override
	public KeyInfo2[] listSlots(String filter) {

		if(storeType >= 6)
			return super.listSlots(filter);
		
		Vector result = new Vector();
		
		// The filter is used as an alias. A missing chain gives an empty result.
		Certificate[] certs = getCertificateChain(filter);
		if(certs == null) certs = new Certificate[0];
		// Each slot carries this store's type, data and passphrase together with the certificate's
		// subject.
		for(int i=0; i<certs.length; i++){
			if(certs[i] instanceof java.security.cert.X509Certificate)
				result.add(new KeyInfo2(storeType, storeData, passphrase, ((java.security.cert.X509Certificate)certs[i]).getSubjectDN().getName()));
		}
		return (KeyInfo2[])result.toArray(new KeyInfo2[0]);
	}

	@Override
	public void putBlob(int storeType, byte[] storeData, String password) {
	
		// Higher types are delegated before reset, so the state held here is left untouched for
		// them.
		if(storeType >= 6) {
			super.putBlob(storeType, storeData, password);
			return;
		}

		// Reset everything.
		reset();

		// Types 0 and 1 cannot be opened in Java and raise error 702. State has already been
		// cleared, so no store stays open.
		if(storeType < 2) {
			String text = "Functionality not available: cannot open certificate store type \"" + storeType + "\" in Java.";
			throw new ExceptionText(702, text);
		}
		
		InputStream in = null;
		switch(storeType) {
			// Types 2 and 4 read from the file whose path is in storeData; types 3 and 5 read the
			// bytes directly.
			case 2:
			case 4:
				try {
					in = new FileInputStream(StringCodec2.toText(storeData));
				}
				catch(Exception e) {
					String text = "Cannot open certificate store: " + ExceptionText.describe(e);
					throw new ExceptionText(271, text);
				}
				break;
				
			case 3:
			case 5:
				in = new ByteArrayInputStream(storeData);
				break;
				
			default:
				// No type reaches this branch: types 6 and up returned earlier, and types below 2
				// threw.
				break;
		}

		try {
			// get the key store.
			this.keyStore = CryptoUtils.openKeyStore(storeType, this.keyAlias);
			
			// Empty passwords are rejected for PFX stores only.
			char[] pass = null;
			// Types 4 and 5 accept an empty password and load with a null one; types 2 and 3
			// refuse it.
			if(password != null && password.length() > 0)
				pass = password.toCharArray();
			else if(storeType == 2 || storeType == 3) {
				throw new ExceptionText(271, "Cannot open PFX files using empty passwords: this functionality is unavailable when using JDK-provided keystores.");
			}
					
			this.keyStore.load(in, pass);
		}
		catch(Exception e) {
			String text = "Cannot open certificate store: " + ExceptionText.describe(e);
			// Any load failure, including the empty-password refusal, is rewrapped as error 271.
			throw new ExceptionText(271, text);
		}
		finally {
			// The input is closed on every path, and errors while closing are ignored.
			try {
				if(in != null)
					in.close();
			}
			catch(java.io.IOException e) {				
			}
		}
		// Type, data and passphrase are recorded only after a successful load.
		this.storeType = storeType;
		this.storeData = storeData;
		this.passphrase = password;
		this.keyAlias = this.keyAlias;
	}

	@Override
	public EncryptedBlob unwrapBlob(String subjectName, byte[] certText) {
		
		// The subject and a copy of the certificate bytes are saved for both paths;
		// getSigningCertificate can parse those bytes later.
		this.subjectName = subjectName; this.certificateData = StringCodec2.copy(certText);
		
		if(storeType >= 6)
			return super.unwrapBlob(subjectName, certText);
		
		// With no open store or no criteria this yields an empty info object, and an unmatched
		// search raises error 272.
		return buildCertificateInfo(findCertificate(subjectName, certText));
	}
	
	/**
	 * This method looks for the specified certificate on the certificate store and
	 * returns it, if found.
	 * 
	 * @param subjectName Part of the subject DN of the certificate, compared
	 * 				case-insensitively, or "*" to match any certificate.
	 * @param fingerprint Data compared against the encoded certificate
	 * 				when searching for the desired certificate.
	 * @return The {@link java.security.cert.X509Certificate} object matching the specified criteria,
	 * 				or null if no store is open or neither criterion is given.<br>
	 *
	 * @see #setSigningCertificate(java.security.cert.X509Certificate)
	 * @see #getSigningCertificate()
	 *
	 * @exception ExceptionText (272) If no certificate matching
	 *               the criteria could be found on the certificate store.
	 */
	public java.security.cert.X509Certificate findCertificate(String subjectName, byte[] fingerprint) {

		// Without an open store this returns null rather than raising an error.
		if(this.keyStore == null)
			return null;
		
		// If no name or fingerprint was specified, there is nothing to search for.
		if((subjectName == null || subjectName.length() == 0) && (fingerprint == null || fingerprint.length == 0))
			return null;

		// make the subject name case-insensitive for comparisons.
		if(subjectName != null)
			subjectName = subjectName.toLowerCase();

		try {
			// search for the certificate by name on the certificate store.
			Enumeration e = this.keyStore.aliases();
			while(e.hasMoreElements()) {
				// Get the certificate name
				String alias = (String)e.nextElement();

				// If the alias represents a certificate, parse it and see if we have a match.
				if(this.keyStore.isKeyEntry(alias) || this.keyStore.isCertificateEntry(alias)) {
					// get the certificate.
					Certificate parsed = this.keyStore.getCertificate(alias);

					// Entries without an X.509 certificate are skipped.
					if(parsed == null || !(parsed instanceof java.security.cert.X509Certificate))
						continue;

					// "*" returns the first X.509 entry in alias order. The fingerprint is
					// compared byte for byte with the whole encoded certificate, not with a
					// digest.
					java.security.cert.X509Certificate cert = (java.security.cert.X509Certificate)parsed;
					// If the subject name was specified, compare for wildcards or
					// subject match for successful find.
					if(subjectName != null && subjectName.length() > 0) {
						// A wildcard matches any certificate.
						if(subjectName.equals("*"))
							return cert;

						// compare the subject name by checking if it is contained within
						// the subject DN of the certificate.  This assures that the user can
						// specify either the entire DN string or only a part of it to get the
						// certificate, instead of having to specify the entire format.
						String compare = cert.getSubjectDN().toString().toLowerCase();
						if(compare.indexOf(subjectName) >= 0)
							return cert;
					}

					// If we are here, it means there was no subject name match found.  So it
					// is time to check the fingerprint for match.
					if(StringCodec2.bytesEqual(cert.getEncoded(), fingerprint))
						return cert;

					// The last thing to try is to compare the certificate data.
					if(StringCodec2.bytesEqual(cert.getEncoded(), fingerprint))
						return cert;
				}
			}
		}
		catch(Exception ex) {
			// a problem happened trying to find the certificate.  There is very little that we
			// can do, so we rethrow the exception as an application exception.
			String text = "Cannot find specified certificate: " + ExceptionText.describe(ex);
			// Store errors and a failed search both surface as error 272.
			throw new ExceptionText(272, text);
		}

		// No certificate on the store matched the criteria.
		throw new ExceptionText(272, "Cannot find specified certificate.");
	}

	
	/**
	 * This method takes a Java Certificate object and builds a {@link EncryptedBlob} with the
	 * detailed certificate properties.
	 *
	 * @param certificate The certificate to be analyzed.
	 * @return The completed {@link EncryptedBlob} for the certificate provided.
	 *
	 * @see EncryptedBlob
	 * @see #unwrapBlob(java.lang.String, byte[])
	 */
	private EncryptedBlob buildCertificateInfo(java.security.cert.X509Certificate certificate) {

		// This is cached even when null, so a failed lookup also clears the signing certificate.
		this.certificate = certificate;

		EncryptedBlob info = new EncryptedBlob();
		if(certificate == null) {
			return info;
		}

		byte[] data = DEFAULT_BYTES;
		try {
			// If encoding fails, the default bytes stay in place and the digests below are taken
			// over them.
			data = certificate.getEncoded();
		}
		catch(Exception e) {
		}

		info.setData(data);
		// reason and location receive the encryptAndEncode results for "MD5" and "SHA1" over the
		// encoded certificate.
		info.setReason(CryptoUtils.encryptAndEncode("MD5", data));
		info.setLocation(CryptoUtils.encryptAndEncode("SHA1", data));
		// name and value hold the start and end of the validity period.
		info.setName(DateHelper.formatDate(certificate.getNotBefore(), "dd-MMM-yyyy HH:mm:ss"));
		info.setValue(DateHelper.formatDate(certificate.getNotAfter(), "dd-MMM-yyyy HH:mm:ss"));

		Vector numericExtensions = new Vector();
		// Critical extensions are listed before non-critical ones. A certificate without
		// extensions returns null sets here.
		Set set = certificate.getCriticalExtensionOIDs();
		String oid = null;
		if(set != null) {

			Iterator it = set.iterator();
			while(it.hasNext()) {
				oid = (String)it.next();
				numericExtensions.add(new NamedBlob(oid, certificate.getExtensionValue(oid)));
			}
		}
		set = certificate.getNonCriticalExtensionOIDs();
		if(set != null) {

			Iterator it = set.iterator();
			while(it.hasNext()) {
				oid = (String)it.next();
				numericExtensions.add(new NamedBlob(oid, certificate.getExtensionValue(oid)));
			}
		}
		info.setItems(numericExtensions);
		info.setType(certificate.getIssuerDN().toString());

		try {
            // The label is set only when a store is open; a failed alias lookup leaves it unset.
            if(keyStore != null)
                info.setLabel(keyStore.getCertificateAlias(certificate));
		}
		catch(Exception e) {
		}

		byte[] publicKey = DEFAULT_BYTES;
		java.security.PublicKey pubkey = certificate.getPublicKey();
		if(pubkey != null) pubkey.getEncoded();

		info.setCode((pubkey==null)?"":pubkey.getAlgorithm());

		pubkey = certificate.getPublicKey();
		// status is the key size in bits, for example 2048 for a 2048-bit RSA modulus. Other key
		// types get 0.
		if(pubkey instanceof RSAPublicKey) {
			info.setStatus(((RSAPublicKey)pubkey).getModulus().bitLength());
		}
		else if(pubkey instanceof java.security.interfaces.DSAPublicKey) {
			info.setStatus(((java.security.interfaces.DSAPublicKey)pubkey).getY().bitLength());
		}
		else {
			info.setStatus(0);
		}

		// Lowercase hex without leading zeros; serial 255 gives "ff".
		info.setTitle(certificate.getSerialNumber().toString(16));
		info.setSubtitle(certificate.getSigAlgName());
		info.setMessage(certificate.getSubjectDN().toString());
		// Decimal version number, for example "3" for a v3 certificate.
		info.setSummary(Integer.toString(certificate.getVersion()));

		return info;
	}

	/**
	 * Returns the PEM-encoded public key of the matching certificate.
	 */
	@Override
	public String encryptToString(String subject, byte[] data) {
		if(storeType >= 6)
			return super.encryptToString(subject, data);
		
		// When no store is open or no criteria are given, key stays null and the default bytes are
		// returned as text.
		java.security.cert.X509Certificate cert = findCertificate(subject, data);

		byte[] internal = DEFAULT_BYTES;
		java.security.PublicKey key = null;
		if(cert != null) key = cert.getPublicKey();
		if(key != null) internal = key.getEncoded();

		String algoName = (key == null)?"":key.getAlgorithm();

		// Only RSA and DSA keys are PEM-wrapped; other algorithms come back as their raw encoding.
		if(algoName.equals("RSA"))
			internal = StringCodec2.toPem(internal, "RSA PUBLIC KEY");
		else if(algoName.equals("DSA"))
			internal = StringCodec2.toPem(internal, "DSA PUBLIC KEY");

		return StringCodec2.toText(internal);
	}

	/**
	 * Lists all aliases available on the certificate store.
	 *
	 * @return An enumeration containing all the certificate aliases found on
	 *             the store, or the loaded certificate if no store is open.
	 */
	public Enumeration listAliases() throws KeyStoreException {
		// With an open store the elements are alias strings; without one the element is the
		// certificate itself.
		if(keyStore != null)
			return keyStore.aliases();

		Vector result = new Vector();

		// No store... this is certificate only... add the certificate,
		// if it is not null.
		if(certificate != null)
			result.addElement(certificate);

		return result.elements();
	}

	/**
	 * Returns the certificate bound to the specified alias.
	 *
	 * @param alias The alias of the certificate on the store.
	 * @return The corresponding certificate, or null, if no certificate.
	 */
	public Certificate getCertificateByAlias(String alias) throws KeyStoreException {
		if(keyStore != null)
			return keyStore.getCertificate(alias);

		return null;
	}

	/**
	 * Returns the alias of the certificate stored under the given alias.
	 *
	 * @param alias The alias of the entry.
	 * @return The alias of the certificate, or null if no certificate
	 *             found.
	 */
	@Override
	public String describeEntry(String alias) {
		
		if(storeType >= 6)
			return super.describeEntry(alias);

		try {
			if(keyStore == null)
				return null;

			// Returns the alias the store reports for the certificate found under the given alias.
			// Any error gives null.
			return keyStore.getCertificateAlias(keyStore.getCertificate(alias));
		}
		catch(Exception e) {
			return null;
		}
	}

	@Override
	public boolean hasEntry(String entry) {
		
		if(storeType >= 6)
			return super.hasEntry(entry);
		
		try {
			// Only key entries count, so certificate-only entries give false. No open store also
			// gives false, through the catch.
			return keyStore.isKeyEntry(entry);
		}
		catch(Exception e) {
			return false;
		}
	}

	private java.security.cert.X509Certificate printEntries(int offset) {
	
		try {
			Enumeration e = keyStore.aliases();
			while(e.hasMoreElements()) {
				String alias = (String)e.nextElement();
			
				System.out.println(keyStore.isCertificateEntry(alias));
				System.out.println(keyStore.isKeyEntry(alias));

				java.security.cert.Certificate parsed = keyStore.getCertificate(alias);
				System.out.println(parsed.getPublicKey().getFormat());


			}
		}
		catch(KeyStoreException kse) {
		}


		return null;
	}



	/**
	 * Loads up the private key stored under the given alias.
	 *
	 * @param subjectName The alias of the key entry.
	 *
	 * @param password The password, not necessarily the same as the open password,
	 * 				used to allow private key access.
	 * @return The loaded private key, or null if there is no key entry under
	 *             that alias or it cannot be loaded.
	 */
	@Override
	public PrivateKey loadPrivateKey(String subjectName, String password) {

		if(storeType >= 6)
			return super.loadPrivateKey(subjectName, password);
		
		try {
			// With no open store the exception is caught and null is returned.
			if(subjectName == null || !keyStore.isKeyEntry(subjectName))
				return null;

			// Load the private key.  Use the password, if we have one,
			// otherwise the default key password.
			char[] pw = getPassword().toCharArray();
			// A non-empty argument overrides the store passphrase; otherwise the store passphrase
			// unlocks the key.
			if(password != null && password.length() > 0)
				pw = password.toCharArray();

			return (PrivateKey)keyStore.getKey(subjectName, pw);
		}
		catch(Exception e) {
			return null;
		}
	}

	/**
	 * Loads the private key stored under the given alias and returns it
	 * PEM-encoded.
	 *
	 * @param subjectName The alias of the key entry.
	 * @param password The password for private key retrieval (use null for the
	 *					 default key password).
	 * @return The PEM-encoded string containing the private key, or null if
	 *		   no private key for that alias could be loaded.
	 */
	@Override
	public String resolveAlias(String subjectName, String password) {

		if(storeType >= 6)
			return super.resolveAlias(subjectName, password);
		
		try {
			PrivateKey key = null;
			// Any failure, including no key entry under the alias, ends in the catch and returns
			// null.
			if(subjectName.length() > 0 && keyStore.isKeyEntry(subjectName)) {
				char[] passText = getPassword().toCharArray();
				if(password != null && password.length() > 0)
					passText = password.toCharArray();

				key = (PrivateKey)keyStore.getKey(subjectName, passText);
			}

			byte[] internal = DEFAULT_BYTES;
			if(key != null) internal = key.getEncoded();
			// The PEM label follows the key algorithm; other algorithms keep their raw encoding.
			String algoName = key.getAlgorithm();
			if(algoName.equals("RSA"))
				internal = StringCodec2.toPem(internal, "RSA PRIVATE KEY");
			else if(algoName.equals("DSA"))
				internal = StringCodec2.toPem(internal, "DSA PRIVATE KEY");

			return StringCodec2.toText(internal);
		}
		catch(Exception kse) {
			return null;
		}
	}


	/**
	 * Adds every X.509 certificate entry of the store to the given profile archive.
	 *
	 * @param profileData The archive receiving the entries.
	 */
	@Override
	public void importProfile(JavaCertificateStore profileData) throws Exception {
		
		if(storeType >= 6) {
			super.importProfile(profileData);
			return;
		}
		
		Enumeration e = listAliases();
		while(e.hasMoreElements()) {

			Object next = e.nextElement();
			// Handles both element kinds from listAliases, whether alias strings or a certificate
			// object.
			Certificate cert = (next instanceof Certificate)? (Certificate)next : getCertificateByAlias((String)next);

			if(!(cert instanceof java.security.cert.X509Certificate)) continue;

			StorageSlot slot = new StorageSlot(storeType, storeData, passphrase, ((java.security.cert.X509Certificate)cert).getSubjectDN().getName());
			// The serial goes out as uppercase hex here, unlike the lowercase form in
			// buildCertificateInfo.
			profileData.addCertificate(StringCodec2.toText(StringCodec2.wrapPem(cert.getEncoded(), "CERTIFICATE")), slot.getSubject(), ((java.security.cert.X509Certificate)cert).getIssuerDN().getName(), ((java.security.cert.X509Certificate)cert).getSerialNumber().toString(16).toUpperCase(), false);
		}
	}

	/**
	 * Returns the certificate chain for the named key.
	 *
	 * @param alias The alias of the key whose certificate chain is to be returned.
	 * @return The certificate chain, or null if the certificate chain could not be
	 *          found.
	 */
	@Override
	public java.security.cert.Certificate[] getCertificateChain(String alias) {

		if(storeType >= 6)
			return super.getCertificateChain(alias);
		
		try {
			// Returns null when no store is open or the store has no chain under that alias.
			return keyStore.getCertificateChain(alias);
		}
		catch(Exception e) {
		}


		return null;
	}

	/**
	 * Removes a key for the certificate store, based on the alias.
	 *
	 * @param entryAlias The alias of the entry to be removed.
	 */
	@Override
	public void removeEntry(String entryAlias) {

		if(storeType >= 6) {
			super.removeEntry(entryAlias);
			return;
		}
		
		try {
			// A null alias skips the deletion, but the store is still saved.
			if(entryAlias != null)
				keyStore.deleteEntry(entryAlias);

			// Save all changes now.
			saveStore();
		}
		catch(Exception e) {
			String text = "Cannot delete certificate: " + ExceptionText.describe(e);
			throw new ExceptionText(287, text);
		}
	}
	
	/**
	 * This method will save the contents of the keystore.
	 *
	 * @exception ExceptionText (304) if the
	 *               keystore could not be saved, meaning the changes have
	 *               been lost.
	 */
	private void saveStore() {

		// If the keyStore is not open, we don't have anything to do.
		// So return.
		if(this.keyStore == null) return;

		OutputStream out = null;

		try {
			// Save all changes now.
			char[] password = null;
			// An empty passphrase saves with a null password, matching how types 4 and 5 were
			// loaded.
			if(passphrase != null && passphrase.length() > 0) {
				password = passphrase.toCharArray();
			}

			// Types 2 and 4 overwrite the file at the stored path; types 3 and 5 are written to
			// memory.
			switch(storeType) {
				case 3:					
				case 5:
					out = new ByteArrayOutputStream();
					break;
					
				case 2:
				case 4:
					out = new FileOutputStream(StringCodec2.toText(storeData));
					break;				
									
				default:
					break;
			}
			
			keyStore.store(out, password);

			switch(storeType) {
				case 3:
				case 5:
					// The new bytes replace storeData, so getStoreData returns the saved store.
					storeData = ((ByteArrayOutputStream)out).toByteArray();
					break;
					
				default:
					break;
			}
		}
		catch(Exception e) {
			String text = "Cannot modify cert store: " + ExceptionText.describe(e);
			throw new ExceptionText(304, text);
		}
		finally {
			try {
				if(out != null)
					out.close();
			}
			catch(Exception e) {				
			}
		}
	}

	/**
	 * Installs an X.509 Certificate on the certificate store, either as a
	 * certificate-only entry or, with a private key, as a key entry.
	 *
	 * @param alias The alias to associate with this certificate on the storage.
	 * @param certificate The certificate to be installed.
	 * @param key The private key to accompany the certificate.  If this is null,
	 * 				the certificate is considered a certificate-only entry.
	 * @param pass The password used to protect the private key during storage on
	 * 				the keystore.
	 * @param chain The certificate chain to be associated with the private key.
	 *
	 * @see java.security.KeyStore#setKeyEntry(java.lang.String, java.security.Key, char[], java.security.cert.Certificate[])
	 * @see java.security.KeyStore#setCertificateEntry(java.lang.String, java.security.cert.Certificate)
	 *
	 * @exception ExceptionText (282) If the
	 *               certificate could not be added.
	 */
	@Override
	public void installKeyEntry(String alias, java.security.cert.Certificate certificate, java.security.PrivateKey key, String pass, java.security.cert.Certificate[] chain) {		
		// Store types 6 and up are read-only here and raise error 282.
		if(storeType >= 6)
			throw new ExceptionText(282, "Cannot add certificate to store: PEMKey and PublicKey certificate stores cannot be modified.");
		
		try {
			if(key == null) {
				keyStore.setCertificateEntry(alias, certificate);
			}
			else {
				// A key entry needs a password; a null one fails and is reported as error 282.
				keyStore.setKeyEntry(alias, key, pass.toCharArray(), chain);
			}

			// Save all changes now.
			saveStore();
		}
		catch(Exception e) {
			String text = "Cannot add certificate to store: " + ExceptionText.describe(e);
			throw new ExceptionText(282, text);
		}
	}

	/**
	 * Closes the store and forgets the loaded certificate.
	 */
	@Override
	public void reset() {
		// Store type, data and passphrase are kept, so a later putBlob can reopen the same store.
		this.keyStore = null;
		this.certificate = null;
		this.alias = "";
	}
	
	/**
	 * Loading a public key is not supported for these store types;
	 * this returns null.
	 */
	@Override
	public PublicKey loadPublicKey(String alias, byte[] certificate) {
		// Below type 6 this always returns null.
		if(storeType >= 6)
			return super.loadPublicKey(alias, certificate);
		
		return null;
	}
}
