package QualaRex;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * Represents a certificate entry in the certificate store.
 *
 */
public class CertificateEntry extends ObjectBase
{
    /**
     * Bit masks aligned by index with keyUsageNames, from 0x80 down to 0x01.
     */
    protected static final int[] keyUsageBits =
        new int[] { 0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01 };
    protected static final String[] keyUsageNames =
        new String[] { "Digital Signatures", "Key Authentication", 
        "Key Encryption", "Data Encryption", "Key Agreement", 
        "Certificate Signing", "Key Signing", "Encryption Only" };

    private static final byte[] EMPTY_BYTES = ConfigurableBase.EMPTY_BYTES;

    private byte[] certificate = EMPTY_BYTES;
    /**
     * The default store name "MY" is replaced by load in every constructor except the no-argument
     * one.
     */
    private byte[] storeData = StringCodec2.toBytes("MY");

    private String password = "";
    private String alias = "";
    private String storeName = "";
    private String subjectName = "";

    private int keySize = -1;
    private int storeType = 0;

    private CertificateInfo entry = null;
    private Vector chain = null;
    private CertificateSource store = null;
    private boolean empty = false;
    private boolean loaded = false;
    
    /**
     * Creates a new empty instance of a certificate store entry.
     */
    public CertificateEntry()
    {
        this.empty = true;
        entry = new CertificateInfo();
    }

    /**
     * Creates a new instance of a certificate store entry and performs initialization.
     */
    public CertificateEntry(int storeType, byte[] storeData, String password, String subjectName, byte[] certificate)
    {
        this();
        // this() marks the entry empty, so the flag is cleared again here before loading.
        this.empty = false;
        
        load(storeType, storeData, password, subjectName, certificate);
    }
    
    /**
     * Creates a new instance of a certificate store entry and performs initialization.
     */
    public CertificateEntry(int storeType, byte[] storeData, String password, String subjectName)
    {
        this(storeType, storeData, password, subjectName, EMPTY_BYTES);
    }
    
    /**
     * Creates a new instance of a certificate entry with certificateData.
     */
    public CertificateEntry(byte[] certificateData) 
    {
    	// Store type 9 with subject "*"; since 9 >= 6 and is neither 6 nor 8, initStore copies the
    	// data into certificate.
    	this(9, certificateData, "", "*", EMPTY_BYTES);
    }

    /**
     * Initializes certificate entry.
     */
    private void load(int storeType, byte[] storeData, String password, String subjectName, byte[] certificate)
    {
        this.storeType = storeType;
        this.storeData = BinaryCodec.copyOrEmpty(storeData);
        // The password is also used as storeName, and that value is passed to store.load.
        this.storeName = password;
        this.subjectName = subjectName;
        this.certificate = BinaryCodec.copyOrEmpty(certificate);
        this.password = password;

        initStore();

        // Passes the certificate argument, not this.certificate, which initStore may have replaced
        // with storeData.
        this.entry = this.store.getCertificateInfo(subjectName, certificate);
        this.alias = this.subjectName;
        
        this.loaded = true;
    }

    /**
     * Creates the storage suitable for the store type and loads it.
     */
    private void initStore()
    {
        // Order matters: 0x0b and 0x0c take precedence over USE_PLATFORM_SECURITY, which overrides
        // every other type.
        if (storeType == 0x0b || storeType == 0x0c)
        {
            store = new Pkcs7CertificateStore();
        }
        else if (ConfigurableBase.USE_PLATFORM_SECURITY || storeType == 5 || storeType == 4)
        {
        	store = new PlatformCertificateStore();
        }
        else if (storeType >= 6)
        {
            store = new CertificateStore();
            
            // For types other than 6 and 8, storeData itself is treated as the certificate bytes.
            if (storeData.length > 0 &&
                storeType != 6 && storeType != 8)
            {
                this.certificate = BinaryCodec.copyOrEmpty(storeData);
            }
        } 
        else if (storeType == 3 || storeType == 2) 
        {
			store = new Pkcs12Store();
		}
        else
        {
            // Types 0, 1 and negative values reach this point and are rejected with error 271.
            throw new EncodingException(271, "Store type not supported.");
        }
        store.load(storeType, storeData, storeName);
    }
    
    /**
     * Returns the certificate chain.
     */
    public Certificate[] getChain()
    {
        if (this.store == null) return null;
        
        return store.getX509Chain(entry.getHandle());
    }
    
    /**
     * Returns the certificate in encoded form.
     */
    public byte[] getEncodedCertificate()
    {
        // Fills the certificate lazily from the entry; types 0x0d and 0x0a keep the raw bytes,
        // others get PEM "CERTIFICATE" wrapping.
        if (this.certificate == null || this.certificate.length == 0)
        {
            byte[] key = getEncodedKey();
            
            if (storeType == 0x0d || storeType == 0x0a)
            {
                this.certificate = key;
            }
            else 
            {
                // With an empty key the field stays empty, so later calls try again.
                if (key.length > 0) 
                {
                    this.certificate = StringCodec2.toPem(key, "CERTIFICATE");
                }
            }
        }
        
        return this.certificate;
    }

    /**
     * Returns the encoded data of the entry.
     */
    public byte[] getEncodedKey()
    {
        if (entry == null) return EMPTY_BYTES;

        return entry.getEncoded();
    }

    /**
     * Returns an internal identifier of the certificate in the storage.
     */
    public String getAlias()
    {
        if (entry == null) return subjectName;

        return entry.getAlias();
    }
    
    /**
     * Returns subject name.
     */
    public String getSubjectName()
    {
        if (entry == null) return "";

        return entry.getSubject();
    }

    public String getIssuerName()
    {
        if (this.store == null) return "";

        return this.store.getDescription(entry.getHandle());
    }

    /**
     * Indicates whether certificate has a private key associated with it.
     */
    public boolean hasPrivateKey()
    {
        if (this.store == null) return false;

        return this.store.hasPrivateKey(this.entry.getHandle());
    }

    public String getFingerprint() 
    {
        if (this.store == null) return "";

        return store.getPublicKeyEncoded(this.subjectName, this.certificate);
    }
    
    /**
     * Returns the key type code: taken from the store, otherwise derived
     * from the key algorithm (1 for RSA, 2 for DSA, 0xff for others, 0 if none).
     */
    public int getKeySize() 
    {
        if (this.store == null) return 0;

        // -1 means not yet computed; the result is cached even when it is 0.
        if (this.keySize == -1) 
        {
        	this.keySize = store.getKeyType();
        	if (this.keySize == -1)
        	{
        		String alg = this.getKeyAlgorithm();
        		if (alg == null || alg.length() == 0)
        		{
        			this.keySize = 0;
        		}
        		else if (alg.equals("RSA"))
        		{
        			this.keySize = 1;
        		}
        		else if (alg.equals("DSA"))
        		{
        			this.keySize = 2;
        		}
        		else
        		{
        			this.keySize = 0xff;
        		}
        	}
        }
        return this.keySize;
    }
    
    /**
     * Returns the key algorithm of the certificate.
     */
    public String getKeyAlgorithm()
    {
        if (entry == null) return "";

        return entry.getKeyAlgorithm();
    }
    
    /**
     * Returns key usage details.
     */
    public String getKeyUsage()
    {
        if (entry == null) return "";

        return entry.getKeyUsage();
    }

    /**
     * Returns description text for the certificate.
     */
    public String getDescription()
    {
        // Unlike the other getters, there is no null check on entry.
        return entry.getDescription();
    }

    /**
     * Returns the private key of the certificate.
     */
    public PrivateKey getPrivateKey()
    {
        if (this.store == null) return null;

        return this.store.getPrivateKey(this.entry.getHandle(), password);
    }
    
    /**
     * Returns the public key of the certificate.
     */
    public PublicKey getPublicKey()
    {
        if (this.store == null) return null;

        return this.store.getPublicKey(this.subjectName, this.certificate);
    }

    /**
     * Returns the X509Certificate from the entry as a Java object.
     */
    public X509Certificate getX509Certificate()
    {
        if (this.store == null) return null;

        return this.store.getX509Certificate();
    }

    /**
     * Sets the X509Certificate.
     */
    public void setCertificate(X509Certificate cert)
    {
        // A platform store is created on demand so an entry built without a store can still take a
        // certificate.
        if (this.store == null)
        	this.store = new PlatformCertificateStore();

        this.store.setX509Certificate(cert);
        this.entry = this.store.getCertificateInfo(cert.getSubjectDN().getName(), EMPTY_BYTES);
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
    	return super.clone();
    }
}
