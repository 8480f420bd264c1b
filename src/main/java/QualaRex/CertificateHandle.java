package QualaRex;

import java.io.UnsupportedEncodingException;

///<summary>Represents a container for storing certificate key information.</summary>
public class CertificateHandle implements CertificateEvents
{
	
	/**
	 * Every public member forwards to this object, which is created once in the constructor and
	 * never replaced; a failed construction leaves it null and makes most calls throw a null
	 * pointer exception.
	 */
	private KeyEntryData core = null;
	/**
	 * May be null at any time; every event callback checks it before forwarding, so a handle
	 * without a listener silently drops events.
	 */
	private CertificateListener listener = null;

	/**
	Initializes a new instance of the CertificateHandle class with
	default parameters.
	*/
	public CertificateHandle()
	{
		// Delegates to the listener constructor, so a handle built this way starts with no
		// listener until setListener is called.
		this(null); 
	}


	/**
	Initializes a new instance of the CertificateHandle class using
	the specified listener.
	@param listener A <CODE>CertificateListener</CODE> to handle child callback method calls.
	*/
	public CertificateHandle( CertificateListener listener )
	{
		this.listener = listener; 
		try
		{
			// This handle is passed twice, once for each role the KeyEntryData constructor takes,
			// so callbacks from the core come back through the event methods below.
			core = new KeyEntryData( this, this ); 
			// The flag stays raised while the default values are applied and is lowered
			// afterwards, so the core can tell these setup writes apart from later user changes.
			core.initializing = true;
			core.setModified( false);
			// Seeds the private key data with the platform-default bytes of the literal "MY".
			core.setPrivateKeyData( "MY".getBytes());
			core.setPrivateKeyAlias( ""); 
			// Store type code 0 matches STORE_TYPE_USER.
			core.setStoreTypeCode( STORE_TYPE_USER); 
		}
		catch( AsnException e )
		{
		}
		// Runs even when setup throws and is caught, but if the KeyEntryData constructor itself
		// threw, core is still null here and this line throws a null pointer exception.
		core.initializing = false;
	}

	/**
	Sets the current listener.
	@param listener The listener to receive events.
	*/
	public void setListener( CertificateListener listener )
	{
		this.listener = listener; 
	}


	///<summary>Store Locations.</summary>
	public static final int STORE_TYPE_USER = 0; 
	///<summary>Store Locations.</summary>
	public static final int STORE_TYPE_MACHINE = 1; 
	///<summary>Store Locations.</summary>
	public static final int STORE_TYPE_PFXFILE = 2; 
	///<summary>Store Locations.</summary>
	public static final int STORE_TYPE_PFXBLOB = 3; 
	///<summary>Store Locations.</summary>
	public static final int STORE_TYPE_JKSFILE = 4; 
	///<summary>Store Locations.</summary>
	public static final int STORE_TYPE_JKSBLOB = 5; 
	///<summary>Store Locations.</summary>
	public static final int STORE_TYPE_PEMKEY_FILE = 6; 
	///<summary>Store Locations.</summary>
	public static final int STORE_TYPE_PEMKEY_BLOB = 7; 
	///<summary>Store Locations.</summary>
	public static final int STORE_TYPE_PUBLIC_KEY_FILE = 8; 
	///<summary>Store Locations.</summary>
	public static final int STORE_TYPE_PUBLIC_KEY_BLOB = 9; 
	///<summary>Store Locations.</summary>
	public static final int STORE_TYPE_SSHPUBLIC_KEY_BLOB = 10; 
	///<summary>Store Locations.</summary>
	public static final int STORE_TYPE_P7BFILE = 11; 
	///<summary>Store Locations.</summary>
	public static final int STORE_TYPE_P7BBLOB = 12; 
	///<summary>Store Locations.</summary>
	public static final int STORE_TYPE_SSHPUBLIC_KEY_FILE = 13; 
	///<summary>Store Locations.</summary>
	public static final int STORE_TYPE_PPKFILE = 14; 
	///<summary>Store Locations.</summary>
	public static final int STORE_TYPE_PPKBLOB = 15; 
	///<summary>Store Locations.</summary>
	public static final int STORE_TYPE_XMLFILE = 16; 
	///<summary>Store Locations.</summary>
	public static final int STORE_TYPE_XMLBLOB = 17; 

	/**
	Resets the key information to its default state.
	*/
	public void reset(  )
	{
		// Replaces the key information with a freshly constructed default KeyInfo2 rather than
		// clearing fields one by one.
		try			
		{
			core.setKeyInfo( new KeyInfo2()); 
		}
		catch( AsnException e )
		{
			// Every wrapper in this class turns the checked AsnException into an unchecked
			// SettingRuntimeException, so public callers need no throws clause.
			throw new SettingRuntimeException( e );
		}
	}
   
	/**
   Sets the key information from the given data.
   @param strValue The value to set as a string.
	 */
	public void setData( String strValue )
	{
		try
		{
			core.setKeyInfo( new KeyInfo2( strValue )); 
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}
   
	/**
	Sets the key information from the given data.
   @param value The value to set.
	 */
	public void setData( byte[] value )
	{
		try
		{
			// The array is cloned so that later changes the caller makes to its own array do not
			// reach the stored key information; null passes through unchanged.
			core.setKeyInfo( new KeyInfo2( ( value != null ) ? value.clone():null )); 
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}
   
	/**
   Adds a key information entry.
   @param storeType The type of store based on the <CODE>CertificateHandle.STORE_TYPE</CODE> constants. 
	Possible values include <CODE>CertificateHandle.STORE_TYPE_PFXFILE</CODE> and <CODE>CertificateHandle.STORE_TYPE_PUBLIC_KEY_BLOB</CODE>... etc.
   @param storeName The store name.
   @param keyAlias The key alias.
   @param keyData The key data.
	 */
	public void addEntry( int storeType, String storeName, String keyAlias, String keyData )
	{
		try
		{
			core.setKeyInfo( new KeyInfo2( storeType, storeName, keyAlias, keyData )); 
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}
   
	/**
   Adds a key information entry.
   @param storeType The type of store based on the <CODE>CertificateHandle.STORE_TYPE</CODE> constants. 
	Possible values include <CODE>CertificateHandle.STORE_TYPE_PFXFILE</CODE> and <CODE>CertificateHandle.STORE_TYPE_PUBLIC_KEY_BLOB</CODE>... etc.
   @param storeName The store name.
   @param keyAlias The key alias.
   @param keyData The key data.
	 */
	public void addEntry( int storeType, String storeName, String keyAlias, byte[] keyData )
	{
		try
		{
			// Only the byte array argument is cloned; the strings are immutable and are passed as
			// given.
			core.setKeyInfo( new KeyInfo2( storeType, storeName, keyAlias, ( keyData != null ) ? keyData.clone():null )); 
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}
   
	/**
   Adds a key information entry.
   @param storeType The type of store based on the <CODE>CertificateHandle.STORE_TYPE</CODE> constants. 
	Possible values include <CODE>CertificateHandle.STORE_TYPE_PFXFILE</CODE> and <CODE>CertificateHandle.STORE_TYPE_PUBLIC_KEY_BLOB</CODE>... etc.
   @param storeName The store name.
   @param keyAlias The key alias.
   @param keyData The key data.
	 */
	public void addEntry( int storeType, byte[] storeName, String keyAlias, String keyData )
	{
		try
		{
			core.setKeyInfo( new KeyInfo2( storeType, ( storeName != null ) ? storeName.clone():null, keyAlias, keyData )); 
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}
   
	/**
   Adds a key information entry.
   @param storeType The type of store based on the <CODE>CertificateHandle.STORE_TYPE</CODE> constants. 
	Possible values include <CODE>CertificateHandle.STORE_TYPE_PFXFILE</CODE> and <CODE>CertificateHandle.STORE_TYPE_PUBLIC_KEY_BLOB</CODE>... etc.
   @param storeName The store name.
   @param keyAlias The key alias.
   @param keyData The key data.
	 */
	public void addEntry( int storeType, byte[] storeName, String keyAlias, byte[] keyData )
	{
		try
		{
			// Both array arguments are cloned independently, each keeping null as null.
			core.setKeyInfo( new KeyInfo2( storeType, ( storeName != null ) ? storeName.clone():null, keyAlias, ( keyData != null ) ? keyData.clone():null )); 
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}
   
   /**
	Gets the certificate subject name.
	*/
	public String getSubjectName(  )
	{
		return core.getCertificate().getSubjectDn();  
	}

	/**
   Gets the raw certificate data.
	 */
	public byte[] getRawBytes(  )
	{
		return core.getCertificate().getRawBytes(); 
	}
	
	/**
	Sets the raw certificate data.
   @param value The value to set.
	 */
	public void setRawBytes( byte[] value )
	{
		try
		{
			// A null argument is forwarded as null rather than rejected here.
			core.getCertificate().loadCertificate(( value != null ) ? value.clone():null ); 
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}

   /**
   Load the certificate data.
	 */
   public void setRawBytes(byte[] buffer, int offset, int length)
   {
       try
       {
           // Only the range starting at offset for length bytes is copied before loading, so the
           // caller's buffer is neither kept nor changed.
           core.getCertificate().loadCertificate(StringCodec2.copyRange(buffer, offset, length));
       }
       catch (AsnException e)
       {
           throw new SettingRuntimeException(e);
       }
   }


	/**
   Loads the certificate data from the bytes of the given string.
   @param value The value to set.
	*/
	public void setSubjectName( String value )
	{
		try
		{
			// Uses the platform default charset for the conversion, and throws a null pointer
			// exception on a null value before reaching the core.
			core.getCertificate().loadCertificate( value.getBytes()); 
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}
 
	/**
	Gets the issuer name of the certificate.
	*/
	public String getIssuerName(  )
	{
		return core.getCertificate().getIssuerDn(); 
	}
	
	/**
	Gets the certificate serial number.
	*/
	public String getSerialNumber(  )
	{
		return core.getCertificate().getSerialNumber(); 
	}

	/**
	Sets the issuer name of the certificate.
   @param value The value to set.
	*/
	public void setIssuerName( String value )
	{
		try
		{
			// A new certificate keeps its issuer DN in the algorithm field of its KeyData; a loaded
			// one refuses it, as the other fields of a new certificate do.
			if( !core.getCertificate().isNewEntry() )
				throw new AsnException( 202, "This property may not be set when a certificate is loaded." );
			core.getCertificate().getCertInfo().setAlgorithm( value ); 
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}
 
	/**
	The friendly name of the certificate.
	*/
	public String getFriendlyName(  )
	{
		return core.getCertificate().getSshPublicKeyFingerprint(); 
	}

	/**
	Gets the algorithm used by the certificate.
	*/
	public String getAlgorithm(  )
	{
		return core.getCertificate().getKeyAlgorithm(); 
	}

	/**
	The key usage of the certificate.
	*/
	public String getKeyUsage(  )
	{
		return core.getCertificate().getKeyUsageText(); 
	}

	/**
	Sets the certificate serial number/description.
   @param value The value to set.
	*/
	public void setSerialNumber( String value )
	{
		try
		{
			core.getCertificate().setDescription( value ); 
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}

	/**
	The X.509 v3 extension value identifier.
	*/
	public String getExtensionOid( )
	{
		return core.getCertificate().getPublicKeyText(); 
	}
 
	/**
	Returns true when the certificate contains a key structure.
	*/
	public boolean isValid(  )
	{
		return core.getCertificate().hasPrivateKey(); 
	}
 
	/**
	The public key information of the certificate.
	*/
	public String getPublicKeyInfo(  )
	{
		return core.getCertificate().getPublicKeyText(); 
	}
 
	/**
	The private key information of the certificate.
	*/
	public String getPrivateKeyInfo(  )
	{
		return core.getCertificate().getPrivateKeyText(); 
	}

	/**
	Gets the thumbprint of the certificate.
	*/
	public String getThumbprint(  )
	{
		return core.getCertificate().getFingerprint(); 
	}
 
	/**
	Sets the friendly name of the certificate.
   @param value The value to set.
	*/
	public void setFriendlyName( String value )
	{
		try
		{
			core.getCertificate().setKeyAlgorithm( value ); 
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}

	/**
	The version of the certificate.
	*/
	public int getVersion(  )
	{
		// The stores give the version as "V3" or "3".
		String version = core.getCertificate().getVersionText().replaceAll("[^0-9]", "");
		return version.length() == 0 ? 0 : StringCodec2.parseInt(version);
	}

	/**
	Get the "Not Before" date of the X509 certificate instance.
	*/
	public String getNotBefore(  )
	{
		return core.getCertificate().getNotBefore(); 
	}

	/**
	Get the "Not After" date of the X509 certificate instance.
	*/
	public String getNotAfter(  )
	{
		return core.getCertificate().getNotAfter(); 
	}

	/**
	Gets the encoded key store data.
	*/
	public byte[] getEncoded(  )
	{
		return core.getCertificate().getKeyStoreData(); 
	}
	
	/**
	Sets the encoded key store data.
   @param value The value to set.
	*/
	public void setEncoded( byte[] value )
	{
		try
		{
			core.getCertificate().setKeyStoreData(( value != null ) ? value.clone():null ); 
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}

	/**
	Sets the encoded key store data.
	*/
   public void setEncoded(byte[] buffer, int offset, int length)
   {
       try
       {
           core.getCertificate().setKeyStoreData(StringCodec2.copyRange(buffer, offset, length));
       }
       catch (AsnException e)
       {
           throw new SettingRuntimeException(e);
       }
   }

	/**
	Sets the password for accessing the store.
   @param value The value to set.
	*/
	public void setPassword( String value )
	{
		try
		{
			// The certificate's alias field is what the store is opened with, so this opens the
			// store set through setStoreType and setEncoded.
			core.getCertificate().setAlias( value ); 
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}

	/**
	Gets the alias used to access the store.
	*/
	public String getPassword(  )
	{
		// Returns the value set by setPassword or setAlias.
		return core.getCertificate().getAlias(); 
	}
 
	/**
	Sets the alias used to access the store.
   @param value The value to set.
	*/
	public void setAlias( String value )
	{
		try
		{
			core.getCertificate().setAlias( value ); 
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}

	/**
	Gets the type of store, based on the <CODE>CertificateHandle.STORE_TYPE</CODE> 
	enumeraton. Supported stores include USER, MACHINE, PFXFILE, PFXBLOB, JKSFILE, 
	JKSBLOB, PEMKEY_FILE, PEMKEY_BLOB, PUBLIC_KEY_FILE, PUBLIC_KEY_BLOB, SSHPUBLIC_KEY_BLOB, 
	P7BFILE, P7BBLOB, SSHPUBLIC_KEY_FILE, PPKFILE, PPKBLOB, XMLFILE, XMLBLOB.
	*/
	public int getStoreType(  )
	{
		return core.getCertificate().getStoreType(); 
	}

	/**
	Gets the type of store, based on the <CODE>CertificateHandle.STORE_TYPE</CODE> 
	enumeraton. Supported stores include USER, MACHINE, PFXFILE, PFXBLOB, JKSFILE, 
	JKSBLOB, PEMKEY_FILE, PEMKEY_BLOB, PUBLIC_KEY_FILE, PUBLIC_KEY_BLOB, SSHPUBLIC_KEY_BLOB, 
	P7BFILE, P7BBLOB, SSHPUBLIC_KEY_FILE, PPKFILE, PPKBLOB, XMLFILE, XMLBLOB.
	*/
	public String getStoreTypeName(  )
	{
		try
		{
			// Accepted codes are 0 to 17, matching the STORE_TYPE constants in order; any other
			// value is reported as an invalid enum value.
			int index = getStoreType();
			switch( index )
			{
			case STORE_TYPE_USER: return "USER";
			case STORE_TYPE_MACHINE: return "MACHINE";
			case STORE_TYPE_PFXFILE: return "PFXFILE";
			case STORE_TYPE_PFXBLOB: return "PFXBLOB";
			case STORE_TYPE_JKSFILE: return "JKSFILE";
			case STORE_TYPE_JKSBLOB: return "JKSBLOB";
			case STORE_TYPE_PEMKEY_FILE: return "PEMKEY_FILE";
			case STORE_TYPE_PEMKEY_BLOB: return "PEMKEY_BLOB";
			case STORE_TYPE_PUBLIC_KEY_FILE: return "PUBLIC_KEY_FILE";
			case STORE_TYPE_PUBLIC_KEY_BLOB: return "PUBLIC_KEY_BLOB";
			case STORE_TYPE_SSHPUBLIC_KEY_BLOB: return "SSHPUBLIC_KEY_BLOB";
			case STORE_TYPE_P7BFILE: return "P7BFILE";
			case STORE_TYPE_P7BBLOB: return "P7BBLOB";
			case STORE_TYPE_SSHPUBLIC_KEY_FILE: return "SSHPUBLIC_KEY_FILE";
			case STORE_TYPE_PPKFILE: return "PPKFILE";
			case STORE_TYPE_PPKBLOB: return "PPKBLOB";
			case STORE_TYPE_XMLFILE: return "XMLFILE";
			case STORE_TYPE_XMLBLOB: return "XMLBLOB";
			default:
				// Thrown inside the try block so that the catch below wraps it in a
				// SettingRuntimeException just like failures coming from the core.
				throw new AsnException( "The Enum value '" + index + "' is invalid." );
			}
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}

	/**
	Sets the type of store, based on the <CODE>CertificateHandle.STORE_TYPE</CODE> 
	enumeraton. Supported stores include USER, MACHINE, PFXFILE, PFXBLOB, JKSFILE, 
	JKSBLOB, PEMKEY_FILE, PEMKEY_BLOB, PUBLIC_KEY_FILE, PUBLIC_KEY_BLOB, SSHPUBLIC_KEY_BLOB, 
	P7BFILE, P7BBLOB, SSHPUBLIC_KEY_FILE, PPKFILE, PPKBLOB, XMLFILE, XMLBLOB.
   @param value The value to set.
	*/
	public void setStoreType( int value )
	{
		try
		{
			core.getCertificate().setStoreType( value ); 
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}

	/**
	Sets the type of store, based on the <CODE>CertificateHandle.STORE_TYPE</CODE> 
	enumeraton. Supported stores include USER, MACHINE, PFXFILE, PFXBLOB, JKSFILE, 
	JKSBLOB, PEMKEY_FILE, PEMKEY_BLOB, PUBLIC_KEY_FILE, PUBLIC_KEY_BLOB, SSHPUBLIC_KEY_BLOB, 
	P7BFILE, P7BBLOB, SSHPUBLIC_KEY_FILE, PPKFILE, PPKBLOB, XMLFILE, XMLBLOB.
   @param value The value to set.
	*/
	public void setStoreTypeName( String value )
	{
		try
		{
			// Names are matched case-insensitively against the same 18 names that getStoreTypeName
			// returns, so a name read there can always be set back here.
			if( value == null )
				throw new AsnException("The Enum string value can't be null." );
			else if( value.equalsIgnoreCase( "USER"))
				setStoreType( STORE_TYPE_USER);
			else if( value.equalsIgnoreCase( "MACHINE"))
				setStoreType( STORE_TYPE_MACHINE);
			else if( value.equalsIgnoreCase( "PFXFILE"))
				setStoreType( STORE_TYPE_PFXFILE);
			else if( value.equalsIgnoreCase( "PFXBLOB"))
				setStoreType( STORE_TYPE_PFXBLOB);
			else if( value.equalsIgnoreCase( "JKSFILE"))
				setStoreType( STORE_TYPE_JKSFILE);
			else if( value.equalsIgnoreCase( "JKSBLOB"))
				setStoreType( STORE_TYPE_JKSBLOB);
			else if( value.equalsIgnoreCase( "PEMKEY_FILE"))
				setStoreType( STORE_TYPE_PEMKEY_FILE);
			else if( value.equalsIgnoreCase( "PEMKEY_BLOB"))
				setStoreType( STORE_TYPE_PEMKEY_BLOB);
			else if( value.equalsIgnoreCase( "PUBLIC_KEY_FILE"))
				setStoreType( STORE_TYPE_PUBLIC_KEY_FILE);
			else if( value.equalsIgnoreCase( "PUBLIC_KEY_BLOB"))
				setStoreType( STORE_TYPE_PUBLIC_KEY_BLOB);
			else if( value.equalsIgnoreCase( "SSHPUBLIC_KEY_BLOB"))
				setStoreType( STORE_TYPE_SSHPUBLIC_KEY_BLOB);
			else if( value.equalsIgnoreCase( "P7BFILE"))
				setStoreType( STORE_TYPE_P7BFILE);
			else if( value.equalsIgnoreCase( "P7BBLOB"))
				setStoreType( STORE_TYPE_P7BBLOB);
			else if( value.equalsIgnoreCase( "SSHPUBLIC_KEY_FILE"))
				setStoreType( STORE_TYPE_SSHPUBLIC_KEY_FILE);
			else if( value.equalsIgnoreCase( "PPKFILE"))
				setStoreType( STORE_TYPE_PPKFILE);
			else if( value.equalsIgnoreCase( "PPKBLOB"))
				setStoreType( STORE_TYPE_PPKBLOB);
			else if( value.equalsIgnoreCase( "XMLFILE"))
				setStoreType( STORE_TYPE_XMLFILE);
			else if( value.equalsIgnoreCase( "XMLBLOB"))
				setStoreType( STORE_TYPE_XMLBLOB);
			else
				throw new AsnException( "The Enum string value '" + value + "' is invalid." );
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}


	/**
	Gets the key alias.
	*/
	public String getKeyAlias(  )
	{
		return core.getNamedString( "KeyAlias", "" ); 
	}
 
	/**
	Sets the key alias.
   @param value The value to set.
	*/
	public void setKeyAlias( String value )
	{
		try
		{
			core.setNamedString( "KeyAlias", value); 
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}
 
	/**
	The name of the container provider.
	*/
	public String getContainerName(  )
	{
		return core.getCommonName(); 
	}

	/**
	Sets the category of user entry.
   @param value The value to set.
	*/
	public void setCategory( String value )
	{
		try
		{
			core.setNamedString( "Category", value ); 
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}
 
	/**
	The name of the cryptographic provider.
	*/
	public String getProviderName(  )
	{
		return core.getNamedString( "ProviderName", "" ); 
	}

	/**
	The number of certificates returned.
	*/
	public String getChainCount(  )
	{
		return String.valueOf( core.getCertificate().getChain().length ); 
	}
 
	/**
	Gets the category of user entry.
	*/
	public String getCategory(  )
	{
		return core.getNamedString( "Category", "" ); 
	}

	/**
	The key size.
	*/
	public int getKeySize(  )
	{
		return core.getKeySize(); 
	}
 
	/**
	Gets the signature algorithm identifier.
	*/
	public String getSignatureAlgorithm()
	{
		return core.getCertificate().getSignatureAlgorithm(); 
	}
  
	/**
	Sets the key size.
   @param value The value to set.
	*/
	public void setKeySize( int value )
	{
		try
		{
			core.setNamedInt( "KeySize", value); 
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}
 
	// ** extension methods
	
	/**
	Erases all entries contained in the instance.
	*/
	public void clearExtensions()
	{
		// Clears the list held by the core in place, so anything else holding a reference to that
		// list sees it empty.
		core.getExtensions().clear(); 
	}

	/**
	Erases the X.509 v3 extension data at the specified index.
	@param index The position within the the array to remove.
	*/
	public void removeExtension( int index )
	{
		// Indexes are zero-based; an index outside the list throws the list's own index exception,
		// which is not wrapped.
		core.getExtensions().removeElementAt( index); 
	}

	/**
	The extension data to add to the certificate.
  	@param oid The identifier of the extension.
  	@param value The value of the extension.
  	@param critical Flag indicating if this data is critical or not.
	*/
	public void addExtension( String oid, byte[] value, boolean critical )
	{
		// The value array is cloned before storing so that later caller changes do not alter the
		// stored extension.
		core.getExtensions().add( new CertExtension( oid, ( value != null ) ? value.clone():null, critical )); 
	}

	/**
	Returns the number of X.509 extension data elements in the instance.
	*/
	public int getExtensionCount(  )
	{
		return core.getExtensions().size(); 
	}
 
	/**
	Returns true when the X.509 v3 extension data at the specified index is
	critical.
	@param index The position within the the array to return the property.
	*/
	public boolean isExtensionCritical( int index )
	{
		return ((CertExtension) core.getExtensions().elementAt( index)).isCritical(); 
	}
	
	/**
	Gets the X.509 v3 extension identifier of the data at the specified index.
	@param index The position within the the array to return the property.
	*/
	public String getExtensionOid( int index )
	{
		return ((CertExtension) core.getExtensions().elementAt( index)).getOid(); 
	}
	
	/**
	Gets the X.509 v3 extension data at the specified index.
	@param index The position within the the array to return the property.
	*/
	public byte[] getExtensionValue( int index )
	{
		// Returns the stored array itself rather than a copy, so changes made by the caller reach
		// the stored extension.
		return ((CertExtension) core.getExtensions().elementAt( index)).getValue(); 
	}
	
	/**
	Gets the X.509 v3 extension data as a string at the specified index.
	@param index The position within the the array to return the property.
	*/
	public String getExtensionValueAsString( int index )
	{
		// Read before the try block so that the encoding error message can still name the charset.
		String charset = core.getCharset(); 
		try
		{
			byte[] bytes = ((CertExtension) core.getExtensions().elementAt( index)).getValue(); 
			// An empty charset, compared by contents, selects the platform default charset.
			return( !"".equals( charset ) ) ? new String( bytes, charset):new String( bytes ); 
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e ); 
		}
		catch( UnsupportedEncodingException e )
		{
			// An unknown charset name is wrapped into an AsnException whose message includes the
			// name, so it reaches the caller as a SettingRuntimeException like every other
			// failure.
			throw new SettingRuntimeException( new AsnException( "Cannot get CertExtensions_Value as String using charset '" + charset + "'. " + e.getMessage())); 
		}
	}

	/**
	The private key data of the certificate instance.
	*/
	public byte[] getPrivateKeyData(  )
	{
		return core.getPrivateKeyData(); 
	}
 
	/**
	The private key data of the certificate instance.
   @param value The value to set.
	*/
	public void setPrivateKeyData( byte[] value )
	{
		try
		{
			core.setPrivateKeyData( ( value != null) ? value.clone():null); 
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}

	/**
	The private key data of the certificate instance.
	*/
   public void setPrivateKeyData(byte[] buffer, int offset, int length)
   {
	   try
	   {
		   core.setPrivateKeyData(StringCodec2.copyRange(buffer, offset, length));
	   }
	   catch (AsnException e)
	   {
		   throw new SettingRuntimeException(e);
	   }
   }
   /**
	The password for accessing the private key data.
   @param value The value to set.
	*/
	public void setPrivateKeyPassword( String value )
	{
		try
		{
			// load opens the private key store with the private key alias.
			core.setPrivateKeyAlias( value );
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}

	/**
	The password hint for the private key data.
	*/
	public String getPrivateKeyPasswordHint(  )
	{
		return core.getPrivateKeyPasswordHint(); 
	}
 
	/**
	The alias of the private key data of the certificate.
   @param value The value to set.
	*/
	public void setPrivateKeyAlias( String value )
	{
		try
		{
			core.setPrivateKeyAlias( value ); 
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}

	/**
	The type of private key store.
	*/
	public int getStoreTypeCode(  )
	{
		return core.getStoreTypeCode(); 
	}

	/**
	The type of private key store.
	*/
	public String getStoreTypeCodeName(  )
	{
		try
		{
			int index = getStoreTypeCode();
			// Uses the same 0 to 17 mapping as getStoreTypeName, but reads the private key store
			// code held by the core.
			switch( index )
			{
			case STORE_TYPE_USER: return "USER";
			case STORE_TYPE_MACHINE: return "MACHINE";
			case STORE_TYPE_PFXFILE: return "PFXFILE";
			case STORE_TYPE_PFXBLOB: return "PFXBLOB";
			case STORE_TYPE_JKSFILE: return "JKSFILE";
			case STORE_TYPE_JKSBLOB: return "JKSBLOB";
			case STORE_TYPE_PEMKEY_FILE: return "PEMKEY_FILE";
			case STORE_TYPE_PEMKEY_BLOB: return "PEMKEY_BLOB";
			case STORE_TYPE_PUBLIC_KEY_FILE: return "PUBLIC_KEY_FILE";
			case STORE_TYPE_PUBLIC_KEY_BLOB: return "PUBLIC_KEY_BLOB";
			case STORE_TYPE_SSHPUBLIC_KEY_BLOB: return "SSHPUBLIC_KEY_BLOB";
			case STORE_TYPE_P7BFILE: return "P7BFILE";
			case STORE_TYPE_P7BBLOB: return "P7BBLOB";
			case STORE_TYPE_SSHPUBLIC_KEY_FILE: return "SSHPUBLIC_KEY_FILE";
			case STORE_TYPE_PPKFILE: return "PPKFILE";
			case STORE_TYPE_PPKBLOB: return "PPKBLOB";
			case STORE_TYPE_XMLFILE: return "XMLFILE";
			case STORE_TYPE_XMLBLOB: return "XMLBLOB";
			default:
				throw new AsnException( "The Enum value '" + index + "' is invalid." );
			}
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}

	/**
	The type of private key store.
   @param value The value to set.
	*/
	public void setStoreTypeCode( int value )
	{
		try
		{
			core.setStoreTypeCode( value); 
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}

	/**
	The type of private key store.
   @param value The value to set.
	*/
	public void setStoreTypeCodeName( String value )
	{
		try
		{
			if( value == null )
				throw new AsnException("The Enum string value can't be null." );
			else if( value.equalsIgnoreCase( "USER"))
				setStoreTypeCode( STORE_TYPE_USER);
			else if( value.equalsIgnoreCase( "MACHINE"))
				setStoreTypeCode( STORE_TYPE_MACHINE);
			else if( value.equalsIgnoreCase( "PFXFILE"))
				setStoreTypeCode( STORE_TYPE_PFXFILE);
			else if( value.equalsIgnoreCase( "PFXBLOB"))
				setStoreTypeCode( STORE_TYPE_PFXBLOB);
			else if( value.equalsIgnoreCase( "JKSFILE"))
				setStoreTypeCode( STORE_TYPE_JKSFILE);
			else if( value.equalsIgnoreCase( "JKSBLOB"))
				setStoreTypeCode( STORE_TYPE_JKSBLOB);
			else if( value.equalsIgnoreCase( "PEMKEY_FILE"))
				setStoreTypeCode( STORE_TYPE_PEMKEY_FILE);
			else if( value.equalsIgnoreCase( "PEMKEY_BLOB"))
				setStoreTypeCode( STORE_TYPE_PEMKEY_BLOB);
			else if( value.equalsIgnoreCase( "PUBLIC_KEY_FILE"))
				setStoreTypeCode( STORE_TYPE_PUBLIC_KEY_FILE);
			else if( value.equalsIgnoreCase( "PUBLIC_KEY_BLOB"))
				setStoreTypeCode( STORE_TYPE_PUBLIC_KEY_BLOB);
			else if( value.equalsIgnoreCase( "SSHPUBLIC_KEY_BLOB"))
				setStoreTypeCode( STORE_TYPE_SSHPUBLIC_KEY_BLOB);
			else if( value.equalsIgnoreCase( "P7BFILE"))
				setStoreTypeCode( STORE_TYPE_P7BFILE);
			else if( value.equalsIgnoreCase( "P7BBLOB"))
				setStoreTypeCode( STORE_TYPE_P7BBLOB);
			else if( value.equalsIgnoreCase( "SSHPUBLIC_KEY_FILE"))
				setStoreTypeCode( STORE_TYPE_SSHPUBLIC_KEY_FILE);
			else if( value.equalsIgnoreCase( "PPKFILE"))
				setStoreTypeCode( STORE_TYPE_PPKFILE);
			else if( value.equalsIgnoreCase( "PPKBLOB"))
				setStoreTypeCode( STORE_TYPE_PPKBLOB);
			else if( value.equalsIgnoreCase( "XMLFILE"))
				setStoreTypeCode( STORE_TYPE_XMLFILE);
			else if( value.equalsIgnoreCase( "XMLBLOB"))
				setStoreTypeCode( STORE_TYPE_XMLBLOB);
			else
				throw new AsnException( "The Enum string value '" + value + "' is invalid." );
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}

	public String lookupValue( String lookup )
	{
		try
		{
			return core.lookupValue( lookup );
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}

	public void setNamedInt( String name, int value )
	{
		try
		{
			core.setNamedInt( name, value );
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}

	public void setNamedValue( String value )
	{
		try
		{
			core.setNamedValue( value );
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}

	public void load()
	{
		try
		{
			core.load();
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}

	public void saveFile( String filename )
	{
		try
		{
			core.saveFile( filename );
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}

	public void setNamedString( String name, String value )
	{
		try
		{
			core.setNamedString( name, value );
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}

	public String getNamedString( String name, String defaultValue )
	{
		try
		{
			return core.getNamedString( name, defaultValue );
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}

	public void setNamedStrings( String name, String delimiter, String value )
	{
		try
		{
			core.setNamedStrings( name, delimiter, value );
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}

	public void setBytesWithName( byte[] data, String name )
	{
		try
		{
			core.setBytesWithName( data, name );
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}

	public void setNamedIntValue( String name, int value )
	{
		try
		{
			core.setNamedIntValue( name, value );
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}

	public String getContent()
	{
		try
		{
			return core.getContent();
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}

	public String getCommonName()
	{
		try
		{
			return core.getCommonName();
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}

	public String getOrganization()
	{
		try
		{
			return core.getOrganization();
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}

	public String getOrganizationUnit()
	{
		try
		{
			return core.getOrganizationUnit();
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}

	public void setCommonName( String value )
	{
		try
		{
			core.setCommonName( value );
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}

	public void commit()
	{
		try
		{
			core.commit();
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}

	public void setOrganization( String value )
	{
		try
		{
			core.setOrganization( value );
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}

	public String getCountry()
	{
		try
		{
			return core.getCountry();
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}

	public String getSubstring( byte[] data, int offset )
	{
		try
		{
			return core.getSubstring( data, offset );
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}

	public void close()
	{
		try
		{
			// The null check lets close be called on a handle whose construction failed.
			if( core != null ) core.close();
		}
		catch( AsnException e )
		{
			throw new SettingRuntimeException( e );
		}
	}

	// ** events
	public void onEntryAddedInt( byte[] data, String refName, String entryName, String keyAlias, int extension, int error )
	{ 
		// Each event forwarder passes its arguments through unchanged and does nothing when no
		// listener is set.
		if( listener != null )
			listener.onEntryAddedInt( data, refName, entryName, keyAlias, extension, error );
	}

	public void onEntryAddedBool( byte[] data, String refName, String entryName, String keyAlias, boolean extension )
	{ 
		if( listener != null )
			listener.onEntryAddedBool( data, refName, entryName, keyAlias, extension );
	}

	public void onIntStringEvent( int error, String message )
	{ 
		if( listener != null )
			listener.onIntStringEvent( error, message );
	}

	public void onStringIntEvent( String message, int error, String param3, int param4 )
	{
		if( listener != null )
			listener.onStringIntEvent( message, error, param3, param4 );
	}

	public void onStringEvent( String message )
	{ 
		if( listener != null )
			listener.onStringEvent( message );
	}
}
