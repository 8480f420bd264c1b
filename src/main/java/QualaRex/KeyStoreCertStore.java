/*
 * Exposes a java.security.KeyStore as a certificate store for store types 2 to 5, and hands most
 * calls with a store type of 6 or more to CertificateStore5. storeSecret loads the KeyStore from a
 * file path or raw bytes and records the type, data and password. Lookups then search that
 * KeyStore, while storeKeyEntry and deleteEntry change it and write it back through saveStore to
 * the same path or bytes. decryptValue and signData locate certificates through findCertificate,
 * and buildCertInfo caches the match in certificate for getRootCertificate and derivePublicKey.
 * reload drops the loaded store and cached certificate, after which most KeyStore lookups return
 * null or false until the next storeSecret.
 */
package QualaRex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Iterator;
import java.util.Set;

public class KeyStoreCertStore
  extends CertificateStore5
  implements KeyStoreAccess
{
  /**
   * Null until storeSecret loads a store, and null again after reload. The storeType below 6
   * methods read it directly.
   */
  private KeyStore keyStore = null;
  /**
   * Set by buildCertInfo, setCertificate or the lazy parse in getRootCertificate, and cleared by
   * reload.
   */
  private X509Certificate certificate = null;
  protected String alias = "";
  /**
   * For store types 2 and 4 this holds the bytes of a file path, and for 3 and 5 the store's
   * content. saveStore writes to the former and replaces the latter.
   */
  private byte[] storeData = EMPTY_BYTES;
  private java.util.Vector entries = new java.util.Vector();
  
  @Override
  public void applyMode(boolean applyMode)
  {
    // Turning the mode on discards any loaded KeyStore and cached certificate before the base
    // class applies it.
    if (applyMode) {
      reload();
    }
    super.applyMode(applyMode);
  }
  
  @Override
  public X509Certificate getRootCertificate()
  {
    // Parsed only once: a cached certificate is kept even if certificateData changes later, until
    // reload or setCertificate replaces it.
    if ((this.certificate == null) && (this.certificateData != null) && (this.certificateData.length > 0)) {
      this.certificate = QualaRex.KeyFormats.parseCertificate(this.certificateData);
    }
    return this.certificate;
  }
  
  @Override
  public void setCertificate(X509Certificate certificate)
  {
    this.certificate = certificate;
  }
  
  @Override
  public int getEntryCount()
  {
    // Below type 6 the count is 0 when no certificate is cached and -1 otherwise.
    int result = -1;
    if (this.storeType >= 6) {
      result = super.getEntryCount();
    } else if (this.certificate == null) {
      result = 0;
    }
    return result;
  }
  
  @Override
  public KeyInfo2[] listEntries(String alias)
  {
    KeyInfo2[] records = null;
    if (this.storeType >= 6)
    {
      records = super.listEntries(alias);
    }
    else
    {
      java.util.Vector result = new java.util.Vector();
      // With no KeyStore loaded or no chain for the alias, the chain comes back null and no
      // records are listed.
      Certificate[] chain = getCertificateChain(alias);
      if (chain == null) chain = new Certificate[0];
      for (int i = 0; i < chain.length; i++) {
        if ((chain[i] instanceof X509Certificate)) {
          // The first record is the store's entry; each issuer record holds its chain certificate,
          // which the store need not hold as an entry of its own.
          KeyInfo2 rec = new KeyInfo2();
          if (i == 0)
            rec = new KeyInfo2(this.storeType, this.storeData, this.password, ((X509Certificate)chain[0]).getSubjectDN().getName());
          else
            rec.setX509Certificate((X509Certificate)chain[i]);
          result.add(rec);
        }
      }
      records = (KeyInfo2[])result.toArray(new KeyInfo2[0]);
    }
    return records;
  }
  
  @Override
  public void storeSecret(int storeType, byte[] source, String alias)
  {
    if (storeType >= 6)
    {
      super.storeSecret(storeType, source, alias);
    }
    else
    {
      // The previous store and cached certificate are dropped first, so they are gone even when
      // this load fails.
      reload();
      // Types below 2 are refused with code 702. That leaves types 2 to 5, each of which reaches
      // one case of the switch below.
      if (storeType < 2)
      {
        String error = "Functionality not available: cannot open certificate store type \"" + storeType + "\" in Java.";
        
        throw new CodedException2(702, error);
      }
      InputStream inputStream = null;
      switch (storeType)
      {
      // Types 2 and 4 read source as a file path; types 3 and 5 read it as the store's bytes.
      case 2: 
      case 4: 
        try
        {
          inputStream = new FileInputStream(QualaRex.StringUtil.bytesToString(source));
        }
        catch (Exception e)
        {
          String error = "Cannot open certificate store: " + CodedException2.messageOf(e);
          
          throw new CodedException2(271, error);
        }
        break;
      case 3: 
      case 5: 
        inputStream = new ByteArrayInputStream(source);
      }
      try
      {
        this.keyStore = QualaRex.KeyFormats.openKeyStore(storeType, this.label);
        char[] chars = null;
        // The alias argument serves as the store password. An empty one is refused for types 2 and
        // 3, but is passed to load as null for types 4 and 5.
        if ((alias != null) && (alias.length() > 0)) {
          chars = alias.toCharArray();
        } else if ((storeType == 2) || (storeType == 3))
        {
          throw new CodedException2(271, "Cannot open PFX files using empty passwords: this functionality is unavailable when using JDK-provided keystores.");
        }
        this.keyStore.load(inputStream, chars);
      }
      catch (Exception e)
      {
        String error = "Cannot open certificate store: " + CodedException2.messageOf(e);
        
        throw new CodedException2(271, error);
      }
      finally
      {
        try
        {
          if (inputStream != null) {
            inputStream.close();
          }
        }
        catch (IOException ignored) {}
      }
      // Type, data and password are kept only after a successful load, so saveStore later writes
      // to the same path or bytes with the same password.
      this.storeType = storeType;
      this.storeData = source;
      this.password = alias;
      this.label = this.label;
    }
  }
  
  @Override
  public KeyData decryptValue(String source, byte[] data)
  {
    // subject and certificateData are set on both paths, before delegating or searching.
    this.subject = source;
    this.certificateData = QualaRex.StringCodec2.copy(data);
    if (this.storeType >= 6) {
      return super.decryptValue(source, data);
    }
    // Searches with source as the alias and data as the encoded certificate; buildCertInfo caches
    // the match.
    return buildCertInfo(findCertificate("", "", source, data));
  }
  
  public X509Certificate findCertificate(String subject, String issuer, String alias, byte[] value)
  {
    X509Certificate result = null;
    // With no KeyStore, only the cached certificate can match. It does so only when its subject
    // name equals alias exactly and subject, issuer and value are all empty.
    if (this.keyStore == null)
    {
      if ((this.certificate != null) && (this.certificate.getSubjectDN().getName().equals(alias)) && (subject.length() == 0) && (issuer.length() == 0) && (value.length == 0)) {
        result = this.certificate;
      }
    }
    else if (((subject != null) && (subject.length() != 0) && (issuer != null) && (issuer.length() != 0)) || ((alias != null) && (alias.length() != 0)) || ((value != null) && (value.length != 0)))
    {
      // A search runs only when a subject and issuer pair, an alias or a value is given; otherwise
      // the result is null with no error. The alias is lowercased once, so the subject test below
      // ignores case.
      if (alias != null) {
        alias = alias.toLowerCase();
      }
      try
      {
        // Aliases are scanned in the KeyStore's order, and the first matching X509 certificate
        // wins.
        java.util.Enumeration<String> aliases = this.keyStore.aliases();
        while (aliases.hasMoreElements())
        {
          String certAlias = aliases.nextElement();
          if ((this.keyStore.isKeyEntry(certAlias)) || (this.keyStore.isCertificateEntry(certAlias)))
          {
            Certificate cert = this.keyStore.getCertificate(certAlias);
            if ((cert != null) && ((cert instanceof X509Certificate)))
            {
              X509Certificate xcert = (X509Certificate)cert;
              // When both subject and issuer are given, subject is compared to the certificate's
              // issuer name and issuer to its serial number in lowercase hex, so serial 255 must
              // be given as "ff".
              if (((subject != null) && (subject.length() > 0)) && (issuer != null) && (issuer.length() > 0))
              {
                if ((subject.equals(xcert.getIssuerDN().toString())) && (issuer.equals(xcert.getSerialNumber().toString(16))))
                {
                  result = xcert;
                  break;
                }
              }
              else if ((alias != null) && (alias.length() > 0))
              {
                // "*" matches the first certificate. Any other alias matches as a substring of the
                // lowercased subject name, so "example" finds "CN=Example Root".
                if (alias.equals("*"))
                {
                  result = xcert;
                  break;
                }
                if (xcert.getSubjectDN().toString().toLowerCase().indexOf(alias) >= 0)
                {
                  result = xcert;
                  break;
                }
              }
              // The value comparisons run for every certificate, even after a failed subject or
              // alias test, so a value alone can still match.
              if (QualaRex.StringCodec2.bytesEqual(xcert.getEncoded(), value))
              {
                result = xcert;
                break;
              }
              if (QualaRex.ByteArrayBuilder.matchesBytes(xcert.getEncoded(), value))
              {
                result = xcert;
                break;
              }
            }
          }
        }
      }
      catch (Exception e)
      {
        // KeyStore errors during the scan are reported with code 272, the same code as a search
        // that finds nothing.
        String error = "Cannot find specified certificate: " + CodedException2.messageOf(e);
        
        throw new CodedException2(272, error);
      }
      if (result == null) {
        throw new CodedException2(272, "Cannot find specified certificate.");
      }
    }
    return result;
  }
  
  private KeyData buildCertInfo(X509Certificate cert)
  {
    // The certificate is cached even when null, so derivePublicKey follows the last search.
    this.certificate = cert;
    KeyData info = new KeyData();
    if (cert == null) {
      return info;
    }
    byte[] bcert = EMPTY_BYTES;
    try
    {
      // If encoding fails, the fields below that take bcert are computed over an empty array.
      bcert = cert.getEncoded();
    }
    catch (Exception ignored) {}
    info.setSignature(bcert);
    info.setQop(QualaRex.KeyFormats.decryptToString("MD5", bcert));
    info.setUri(QualaRex.KeyFormats.decryptToString("SHA1", bcert));
    info.setHttpMethod(QualaRex.KeyFormats.decryptToString("SHA256", bcert));
    info.setUsername(QualaRex.DateHelper.formatDate(cert.getNotBefore(), "dd-MMM-yyyy HH:mm:ss"));
    info.setDomain(QualaRex.DateHelper.formatDate(cert.getNotAfter(), "dd-MMM-yyyy HH:mm:ss"));
    java.util.Vector elements = new java.util.Vector();
    // Critical extensions are added before non-critical ones. Each entry carries its OID, its raw
    // extension value and a flag marking which set it came from.
    Set set = cert.getCriticalExtensionOIDs();
    Iterator iter = null;
    if (set != null)
    {
      iter = set.iterator();
      while (iter.hasNext())
      {
        String oid = (String)iter.next();
        elements.add(new CertExtension(oid, cert.getExtensionValue(oid), true));
      }
    }
    set = cert.getNonCriticalExtensionOIDs();
    if (set != null)
    {
      iter = set.iterator();
      while (iter.hasNext())
      {
        String oid = (String)iter.next();
        elements.add(new CertExtension(oid, cert.getExtensionValue(oid), false));
      }
    }
    info.setParams(elements);
    info.setAlgorithm(cert.getIssuerDN().toString());
    try
    {
      if (this.keyStore != null) {
        // KeyStore.getCertificateAlias gives the first alias whose certificate equals this one.
        // Failures leave the field unset.
        info.setPassword(this.keyStore.getCertificateAlias(cert));
      }
    }
    catch (Exception ignored) {}
    byte[] bkey = EMPTY_BYTES;
    PublicKey pk = cert.getPublicKey();
    if (pk != null) {
      bkey = pk.getEncoded();
    }
    info.setOpaque(pk == null ? "" : pk.getAlgorithm());
    PublicKey pubKey = cert.getPublicKey();
    // The bit length comes from the RSA modulus or the DSA public value, for example 2048 for a
    // 2048-bit RSA key; other key types give 0.
    if ((pubKey instanceof RSAPublicKey)) {
      info.setNonceCount(((RSAPublicKey)pubKey).getModulus().bitLength());
    } else if ((pubKey instanceof DSAPublicKey)) {
      info.setNonceCount(((DSAPublicKey)pubKey).getY().bitLength());
    } else {
      info.setNonceCount(0);
    }
    info.setRealm(cert.getSerialNumber().toString(16));
    info.setNonce(cert.getSigAlgName());
    info.setCnonce(cert.getSubjectDN().toString());
    info.setResponse(Integer.toString(cert.getVersion()));
    return info;
  }
  
  @Override
  public String signData(String source, byte[] data)
  {
    String result;
    if (this.storeType >= 6)
    {
      result = super.signData(source, data);
    }
    else
    {
      // With a loaded KeyStore and no match, findCertificate throws code 272. Otherwise a missing
      // certificate leads to the conversion of an empty byte array.
      X509Certificate cert = findCertificate("", "", source, data);
      byte[] bkey = EMPTY_BYTES;
      PublicKey pk = null;
      if (cert != null) {
        pk = cert.getPublicKey();
      }
      if (pk != null) {
        bkey = pk.getEncoded();
      }
      String alg = pk == null ? "" : pk.getAlgorithm();
      // RSA and DSA keys are wrapped by wrapPem with a label naming their type; other algorithms
      // are returned unwrapped.
      if (alg.equals("RSA")) {
        bkey = QualaRex.StringCodec2.wrapPem(bkey, "RSA PUBLIC KEY");
      } else if (alg.equals("DSA")) {
        bkey = QualaRex.StringCodec2.wrapPem(bkey, "DSA PUBLIC KEY");
      }
      result = QualaRex.StringUtil.bytesToString(bkey);
    }
    return result;
  }
  
  public java.util.Enumeration getAliases()
    throws KeyStoreException
  {
    java.util.Enumeration<String> result = null;
    // With a KeyStore the elements are alias strings; without one they are Certificate objects,
    // which importEntry tells apart.
    if (this.keyStore != null)
    {
      result = this.keyStore.aliases();
    }
    else
    {
      java.util.Vector vector = new java.util.Vector();
      if (this.certificate != null) {
        vector.addElement(this.certificate);
      }
      result = vector.elements();
    }
    return result;
  }
  
  public Certificate getCertificateByAlias(String alias)
    throws KeyStoreException
  {
    Certificate result = null;
    if (this.keyStore != null) {
      result = this.keyStore.getCertificate(alias);
    }
    return result;
  }
  
  @Override
  public String getEntryType(String alias)
  {
    String result = null;
    if (this.storeType >= 6) {
      result = super.getEntryType(alias);
    } else {
      try
      {
        if (this.keyStore == null) {
          return null;
        }
        // Returns the alias the KeyStore finds first for the certificate stored under alias. This
        // can differ from alias when the same certificate sits under several aliases. With no
        // KeyStore, or on error, the result is null.
        result = this.keyStore.getCertificateAlias(this.keyStore.getCertificate(alias));
      }
      catch (Exception ignored) {}
    }
    return result;
  }
  
  @Override
  public boolean containsEntry(String retrieve)
  {
    boolean result = false;
    if (this.storeType >= 6)
    {
      result = super.containsEntry(retrieve);
    }
    else
    {
      try
      {
        // Only key entries count. Certificate-only entries and any exception, such as one from an
        // unloaded store, give false.
        result = this.keyStore.isKeyEntry(retrieve);
      }
      catch (Exception ignored) {}
    }
    return result;
  }
  
  @Override
  public PrivateKey getPrivateKey(String retrieve, String alias)
  {
    PrivateKey result = null;
    if (this.storeType >= 6) {
      result = super.getPrivateKey(retrieve, alias);
    } else {
      try
      {
        if ((retrieve == null) || (!this.keyStore.isKeyEntry(retrieve))) {
          return null;
        }
        // The alias argument is the key password. When it is empty, an empty array rather than
        // null is passed to getKey.
        char[] pwd = EMPTY_CHARS;
        if ((alias != null) && (alias.length() > 0)) {
          pwd = alias.toCharArray();
        }
        result = (PrivateKey)this.keyStore.getKey(retrieve, pwd);
      }
      catch (Exception ignored) {}
    }
    return result;
  }
  
  @Override
  public String lookupValue(String retrieve, String alias)
  {
    String result = null;
    if (this.storeType >= 6) {
      result = super.lookupValue(retrieve, alias);
    } else {
      try
      {
        PrivateKey pk = null;
        // When retrieve is not a key entry, pk stays null and the later call on it throws, which
        // the catch turns into a null result.
        if ((retrieve.length() > 0) && (this.keyStore.isKeyEntry(retrieve)))
        {
          char[] pwd = EMPTY_CHARS;
          if ((alias != null) && (alias.length() > 0)) {
            pwd = alias.toCharArray();
          }
          pk = (PrivateKey)this.keyStore.getKey(retrieve, pwd);
        }
        byte[] bkey = EMPTY_BYTES;
        if (pk != null) {
          bkey = pk.getEncoded();
        }
        String type = pk.getAlgorithm();
        if (type.equals("RSA")) {
          bkey = QualaRex.StringCodec2.wrapPem(bkey, "RSA PRIVATE KEY");
        } else if (type.equals("DSA")) {
          bkey = QualaRex.StringCodec2.wrapPem(bkey, "DSA PRIVATE KEY");
        }
        result = QualaRex.StringUtil.bytesToString(bkey);
      }
      catch (Exception ignored) {}
    }
    return result;
  }
  
  @Override
  public void importEntry(KeyEntryData des)
    throws Exception
  {
    if (this.storeType >= 6)
    {
      super.importEntry(des);
    }
    else
    {
      // Each X509 certificate is passed to des.visit through a KeyInfo2 built from the stored
      // type, data, password and the certificate's subject name.
      java.util.Enumeration<?> aliases = getAliases();
      while (aliases.hasMoreElements())
      {
        Object element = aliases.nextElement();
        Certificate cert = (element instanceof Certificate) ? (Certificate)element : getCertificateByAlias((String)element);
        if ((cert instanceof X509Certificate))
        {
          KeyInfo2 rec = new KeyInfo2(this.storeType, this.storeData, this.password, ((X509Certificate)cert).getSubjectDN().getName());
          
          des.visit(rec.getCertificateBytes(), rec.getSubjectName(), rec.getSerialNumber(), rec.getSignatureAlgorithm(), rec.hasPrivateKey());
        }
      }
    }
  }
  
  @Override
  public Certificate[] getCertificateChain(String alias)
  {
    Certificate[] result = null;
    if (this.storeType >= 6) {
      result = super.getCertificateChain(alias);
    } else {
      try
      {
        // A missing KeyStore or any failure yields null, which listEntries treats as an empty
        // chain.
        result = this.keyStore.getCertificateChain(alias);
      }
      catch (Exception ignored) {}
    }
    return result;
  }
  
  @Override
  public void deleteEntry(String retrieve)
  {
    if (this.storeType >= 6)
    {
      super.deleteEntry(retrieve);
    }
    else
    {
      try
      {
        // The store is saved even when retrieve is null. Delete and save errors are both reported
        // with code 287.
        if (retrieve != null) {
          this.keyStore.deleteEntry(retrieve);
        }
        saveStore();
      }
      catch (Exception e)
      {
        java.lang.String error = "Cannot delete certificate: " + CodedException2.messageOf(e);
        
        throw new CodedException2(287, error);
      }
    }
  }
  
  private void saveStore()
  {
    // Without a loaded KeyStore nothing is written.
    if (this.keyStore != null)
    {
      java.io.OutputStream ostream = null;
      try
      {
        char[] password = null;
        // An empty password is passed to store as null.
        if ((this.password != null) && (this.password.length() > 0)) {
          password = this.password.toCharArray();
        }
        switch (this.storeType)
        {
        // Types 2 and 4 overwrite the file at the recorded path. Types 3 and 5 write to memory,
        // and storeData then takes the new bytes, so later KeyInfo2 records see the change.
        case 2: 
        case 4: 
          ostream = new FileOutputStream(QualaRex.StringUtil.bytesToString(this.storeData));
          break;
        case 3: 
        case 5: 
          ostream = new ByteArrayOutputStream();
          break;
        }
        this.keyStore.store(ostream, password);
        switch (this.storeType)
        {
        case 3: 
        case 5: 
          this.storeData = ((ByteArrayOutputStream)ostream).toByteArray();
        }
      }
      catch (Exception e)
      {
        java.lang.String error = "Cannot modify cert store: " + CodedException2.messageOf(e);
        
        throw new CodedException2(304, error);
      }
      finally
      {
        try
        {
          if (ostream != null) {
            ostream.close();
          }
        }
        catch (Exception ignored) {}
      }
    }
  }
  
  @Override
  public void storeKeyEntry(String retrieve, Certificate cert, PrivateKey alias, String key, Certificate[] empty)
  {
    // Store types 6 and above are refused with code 282 before any KeyStore call.
    if (this.storeType >= 6)
    {
      String error = "Cannot add certificate to store: PEMKey and PublicKey certificate stores cannot be modified.";
      
      throw new CodedException2(282, error);
    }
    try
    {
      // When alias, which holds the private key, is null, cert is stored as a certificate entry.
      // Otherwise the key is stored with key as its password and empty as its chain, and cert is
      // not used.
      if (alias == null) {
        this.keyStore.setCertificateEntry(retrieve, cert);
      } else {
        this.keyStore.setKeyEntry(retrieve, alias, key.toCharArray(), empty);
      }
      saveStore();
    }
    catch (Exception e)
    {
      String error = "Cannot add certificate to store: " + CodedException2.messageOf(e);
      
      throw new CodedException2(282, error);
    }
  }
  
  @Override
  public void reload()
  {
    // storeType, storeData and password are kept; only the loaded store, the cached certificate
    // and alias are cleared.
    this.keyStore = null;
    this.certificate = null;
    this.alias = "";
  }
  
  @Override
  public PublicKey derivePublicKey(String subject_va, byte[] data)
  {
    if (this.storeType >= 6)
    {
      return super.derivePublicKey(subject_va, data);
    }
    // Below type 6 the key comes only from the cached certificate, so it depends on an earlier
    // search, setCertificate or getRootCertificate.
    if (this.certificate != null)
    {
      return this.certificate.getPublicKey();
    }
    return null;
  }
}
