package QualaRex;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.Key;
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
 * Certificate store of CertificateHolder read through the platform security API (a
 * java.security KeyStore) for store types 2 to 5: PFX (2 file, 3 blob) and Java key stores (4
 * file, 5 blob). Store types of 6 and more are read by the superclass.
 */
public class SystemStoreHandler extends CertificateStore4 implements CertificateStore3 {

    private KeyStore keyStore = null;
    private X509Certificate certificate = null;
    private String alias = "";

    protected SystemStoreHandler() {
        super();
    }

    @Override
    public void storeEntry(int type, byte[] data, String password) {
        if (type >= 6) {
            super.storeEntry(type, data, password);
            return;
        }
        this.storeType = type;
        this.passphrase = password;
        keyStore = null;
        certificate = null;
        // Types 0 and 1 name a system store, which the Java platform does not have.
        if (type < 2) {
            throw new CodedException(702, "Functionality not available: cannot open certificate store type \"" + type + "\" in Java.");
        }
        InputStream in = null;
        try {
            // Types 2 and 4 hold a file path, types 3 and 5 the store itself.
            if (type == 2 || type == 4) {
                in = new FileInputStream(StringCodec2.bytesToString(data));
            } else {
                in = new ByteArrayInputStream(data);
            }
            KeyStore ks = KeyStore.getInstance(type == 2 || type == 3 ? "PKCS12" : "JKS");
            ks.load(in, password == null ? new char[0] : password.toCharArray());
            keyStore = ks;
        } catch (Exception ex) {
            throw new CodedException(271, "Cannot open certificate store: " + CodedException.messageOf(ex));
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
     * Finds a certificate by alias or subject ("*" takes the first) or by its encoded bytes; with
     * no key store only the certificate given to addCertificate can match.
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
                if (subject.equals("*") || subject.equals(a)
                        || (subject.length() > 0 && x.getSubjectDN().getName().toLowerCase().indexOf(subject.toLowerCase()) >= 0)
                        || StringCodec2.bytesEqual(x.getEncoded(), encoded)) {
                    alias = a;
                    return x;
                }
            }
        } catch (Exception ex) {
            throw new CodedException(272, "Cannot find specified certificate: " + CodedException.messageOf(ex));
        }
        throw new CodedException(272, "Cannot find specified certificate.");
    }

    @Override
    public CertificateInfo sign(String subject, byte[] encoded) {
        if (storeType >= 6) {
            return super.sign(subject, encoded);
        }
        X509Certificate x = findCertificate(subject, encoded);
        certificate = x;
        CertificateInfo info = new CertificateInfo();
        if (x == null) {
            return info;
        }
        byte[] der = ConfigurableBase.EMPTY_BYTES;
        try {
            der = x.getEncoded();
        } catch (Exception ex) {
        }
        info.setEncoded(der);
        info.setValidFrom(DateHelper.formatDate(x.getNotBefore(), "dd-MMM-yyyy HH:mm:ss"));
        info.setValidTo(DateHelper.formatDate(x.getNotAfter(), "dd-MMM-yyyy HH:mm:ss"));
        Vector extensions = new Vector();
        addExtensions(extensions, x, x.getCriticalExtensionOIDs(), true);
        addExtensions(extensions, x, x.getNonCriticalExtensionOIDs(), false);
        info.setExtensions(extensions);
        info.setIssuer(x.getIssuerDN().getName());
        info.setSubjectName(x.getSubjectDN().getName());
        info.setAlias(alias);
        PublicKey pk = x.getPublicKey();
        info.setKeyAlgorithm(pk == null ? "" : pk.getAlgorithm());
        if (pk instanceof RSAPublicKey) {
            info.setKeySize(((RSAPublicKey) pk).getModulus().bitLength());
        } else if (pk instanceof DSAPublicKey) {
            info.setKeySize(((DSAPublicKey) pk).getParams().getP().bitLength());
        }
        String serial = x.getSerialNumber().toString(16).toUpperCase();
        info.setSerialNumber(serial.length() % 2 == 0 ? serial : "0" + serial);
        info.setSignatureAlgorithm(x.getSigAlgName());
        info.setMd5Fingerprint(CertKeyUtil.computeDigestHex("MD5", der));
        info.setSha1Fingerprint(CertKeyUtil.computeDigestHex("SHA1", der));
        info.setSha256Fingerprint(CertKeyUtil.computeDigestHex("SHA256", der));
        info.setVersion("V" + x.getVersion());
        this.encodedCertificate = der;
        return info;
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
            list.add(new DataBlock2(oid, value.content, critical));
        }
    }

    @Override
    public X509Certificate getCertificate() {
        if (storeType >= 6) {
            return super.getCertificate();
        }
        return certificate;
    }

    @Override
    public int size() {
        if (storeType >= 6) {
            return super.size();
        }
        // -1 lets the holder take the type from the certificate's key algorithm.
        return certificate == null ? 0 : -1;
    }

    private Key findKey(String name, String password) throws Exception {
        findCertificate(name, ConfigurableBase.EMPTY_BYTES);
        return keyStore.getKey(alias, (password == null ? "" : password).toCharArray());
    }

    @Override
    public String getProperty(String name, String password) {
        if (storeType >= 6) {
            return super.getProperty(name, password);
        }
        try {
            Key key = keyStore == null ? null : findKey(name, password);
            if (!(key instanceof PrivateKey)) {
                return null;
            }
            String label = key.getAlgorithm().equals("DSA") ? "DSA PRIVATE KEY" : "RSA PRIVATE KEY";
            return StringCodec2.bytesToString(StringCodec2.toPem(key.getEncoded(), label));
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public boolean hasEntry(String name) {
        if (storeType >= 6) {
            return super.hasEntry(name);
        }
        try {
            return keyStore != null && findCertificate(name, ConfigurableBase.EMPTY_BYTES) != null && keyStore.isKeyEntry(alias);
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public PrivateKey getPrivateKey(String name, String password) {
        if (storeType >= 6) {
            return super.getPrivateKey(name, password);
        }
        if (keyStore == null) {
            return null;
        }
        try {
            return (PrivateKey) findKey(name, password);
        } catch (CodedException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new CodedException(271, "Cannot read private key: " + CodedException.messageOf(ex));
        }
    }

    @Override
    public PublicKey derivePublicKey(String name, byte[] encoded) {
        if (storeType >= 6) {
            return super.derivePublicKey(name, encoded);
        }
        X509Certificate x = findCertificate(name, encoded);
        return x == null ? null : x.getPublicKey();
    }

    @Override
    public String encryptToString(String name, byte[] encoded) {
        if (storeType >= 6) {
            return super.encryptToString(name, encoded);
        }
        PublicKey pk = derivePublicKey(name, encoded);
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
    public Certificate[] getCertificateChain(String name) {
        if (storeType >= 6) {
            return super.getCertificateChain(name);
        }
        X509Certificate x = findCertificate(name, ConfigurableBase.EMPTY_BYTES);
        try {
            Certificate[] chain = keyStore == null ? null : keyStore.getCertificateChain(alias);
            return chain != null ? chain : new Certificate[] { x };
        } catch (Exception ex) {
            return new Certificate[] { x };
        }
    }

    @Override
    public void addCertificate(X509Certificate cert) {
        certificate = cert;
    }
}
