/*
 * Provides process-wide line-ending constants and security flags, set once in a static
 * initializer, plus per-instance state: a charset codec, a pending-exception slot guarded by a
 * required synchronization object, and a disposed flag. The constructor sets the sync object
 * before the charset mode, and both setException and throwPendingException lock on it. Named
 * settings flow through configure, which reads a value when the entry carries none and writes it
 * otherwise; getProperty is the public entry point. The hooks setAsync, setFlushing and setStatus
 * do nothing in this class.
 */
package QualaRex;

import java.io.File;
import java.util.Locale;

public class ConfigurableBase
{
    // hard-coded global constants
	public static final byte[] EMPTY_BYTES = new byte[0];
	public static final char[] EMPTY_CHARS = new char[0];
	public static final byte[] CR_BYTE = new byte[1];
	public static final byte[] LF_BYTE = new byte[1];
	public static final byte[] CRLF_BYTES = new byte[2];
	public static final byte[] CRLF_BYTES_DOUBLE = new byte[4];

	public static final String LINE_SEPARATOR;
	public static final byte[] LINE_SEPARATOR_BYTES;
	public static final String FILE_SEPARATOR;

    /**
     * Whether to use the platform's security API (enabled by default).
     */
    public static boolean USE_PLATFORM_SECURITY = true;
    /**
     * Whether to use FIPS compliant cryptography.
     */
    public static boolean USE_FIPS_COMPLIANT = false;

    /**
     * CR and LF are assigned first because the CRLF arrays copy their bytes, giving CRLF_BYTES =
     * {0x0D, 0x0A} and CRLF_BYTES_DOUBLE that pair twice.
     */
    static
    {
      // initialize the hard-coded, global constants
      CR_BYTE[0] = 0x0D;
      LF_BYTE[0] = 0x0A;
      CRLF_BYTES[0] = CR_BYTE[0];
      CRLF_BYTES[1] = LF_BYTE[0];
      CRLF_BYTES_DOUBLE[0] = CR_BYTE[0];
      CRLF_BYTES_DOUBLE[1] = LF_BYTE[0];
      CRLF_BYTES_DOUBLE[2] = CR_BYTE[0];
      CRLF_BYTES_DOUBLE[3] = LF_BYTE[0];

      // Falls back to CR LF when the line.separator property is absent.
      LINE_SEPARATOR = System.getProperty("line.separator", "\r\n");
      LINE_SEPARATOR_BYTES = BinaryCodec.latin1Bytes(LINE_SEPARATOR);
      FILE_SEPARATOR = File.separator;

      // the platform security API is turned off on Dalvik
      String vmName = System.getProperty("java.vm.name");

      // The VM name check ignores case, so "dalvik" also disables the platform security API.
      if (vmName != null && vmName.equalsIgnoreCase("Dalvik"))
        USE_PLATFORM_SECURITY = false;

      // FIPS mode always starts off at class load; only configure can turn it on.
      USE_FIPS_COMPLIANT = false;
    }
	
	public boolean initialized = false;
	
	protected MimeCharsetCodec charsetConfig;

	protected EncodingException pendingException;
	protected EncodingException pendingError;
        
	protected boolean disposed;
	protected Object syncObject;

	/**
	 * Construction fails with EncodingException 202 when syncObj is null, because setSyncObject
	 * rejects it; the charset mode is then taken from the default locale.
	 */
	protected ConfigurableBase(Object syncObj)
	{
        super();

        charsetConfig = new MimeCharsetCodec(false);
        pendingException = null;
        pendingError = null;
		disposed = false;
		syncObject = null;
		setSyncObject(syncObj);

		setCharsetMode(detectCharsetMode());
	}

    public void close()
    {
        // The first close passes true to setAsync and later ones pass false; disposed is set even
        // if setAsync throws.
        try { setAsync(!disposed); }
        finally { disposed = true; }
    }

    public void setAsync(boolean async)
    {
    }

    public Object getSyncObject()
	{
		return syncObject;
	}
	
	public void setSyncObject(Object syncObj)
	{
		// a non-null synchronization object must be provided
		if (syncObj == null)
			throw new EncodingException(202,
				"Synchronization object cannot be null.");
				
		syncObject = syncObj;
	}

    protected int detectCharsetMode()
    {
	  Locale locale = Locale.getDefault();

	  // Only an exact match counts: ja_JP and ja give mode 1, while ja_CN or en_US give 0.
	  if (locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE))
		  return 1;

	  return 0;
    }

    public void setFlushing(boolean whether) throws EncodingException
    {
    }
    
    public boolean isReadOnly()
    {
    	return false;
    }

	public void setCharsetMode(int mode)
	{
		charsetConfig.setMode(mode);
	}
    
	public int getCharsetMode()
	{
		return charsetConfig.getMode();
	}
	
	public void setCharset(String encoding)
	{
		charsetConfig.setCharsetSpec(encoding);
	}
	
	public String getCharset()
	{
		return charsetConfig.getCharsetSpec();
	}
	
	/**
	 * Sets or clears the pending exception
	 */
	public void setException(Exception ex)
	{
		synchronized (syncObject)
		{
	        // set the exception instance iff no other exception is currently pending
	        if (ex == null)
	            pendingException = null;
			else if (pendingException == null)
			{
				// Only the first exception is kept until it is thrown or cleared; any other
				// exception type is wrapped so callers always see an EncodingException.
				if (ex instanceof EncodingException)
					pendingException = (EncodingException)ex;
				else pendingException = new EncodingException(ex);
			}
		}
	}

    protected EncodingException getException()
    {
        return pendingException;
    }

	protected void throwPendingException() throws EncodingException
	{
		synchronized (syncObject)
		{
			// Throwing leaves the method, so when both slots are set, one call raises and clears
			// the exception and a second call is needed to raise the pending error.
			if (pendingException != null)
			{
				try { throw pendingException; } finally {
					pendingException = null;
				}
			}
            
			if (pendingError != null)
			{
                try { throw pendingError; } finally {
					pendingError = null;
				}
			}
		}
	}
    
	protected String configure(ConfigEntry entry) throws EncodingException
	{
		// Each branch returns the current value as a string when the entry has no value, and
		// otherwise stores the new value and returns an empty string; for example, a valueless
		// UseManagedSecurityAPI returns "false" while USE_PLATFORM_SECURITY is true.
		if (entry.matchesName("UsePlatformSecurityAPI"))
		{
			if (entry.isValueless()) return "" + USE_PLATFORM_SECURITY; 

			USE_PLATFORM_SECURITY = entry.getBoolean();
		}
		else if (entry.matchesName("UseManagedSecurityAPI"))
		{
			if (entry.isValueless()) return "" + !USE_PLATFORM_SECURITY; 

			USE_PLATFORM_SECURITY = !entry.getBoolean();
		}
		else if (entry.matchesName("UseFIPSCompliantAPI"))
		{
			if (entry.isValueless()) return "" + USE_FIPS_COMPLIANT; 

			USE_FIPS_COMPLIANT = entry.getBoolean();
                        CryptoProvider.resetProvider(USE_FIPS_COMPLIANT);
		}
		else if (entry.matchesName("CryptoProvider"))
		{
			if (entry.isValueless()) return CryptoProvider.getProvider().getName();

			CryptoProvider.setProvider(entry.getValue());
		}
		else if (entry.matchesName("charset") || entry.matchesName("encoding"))
		{
			if (entry.isValueless()) return getCharset();

			setCharset(entry.getRawValue());
		}
		else if (entry.matchesName("charsetmode"))
		{
			if (entry.isValueless()) return "" + getCharsetMode();

			setCharsetMode(entry.getInt());
		}
		else
		{
			// Names that match none of the branches are rejected rather than ignored.
			throw new EncodingException(202,
                "Unknown config property name \"" + entry.getName() + "\".");
		}

		return "";
	}
	
    /**
	 * Gets or sets a configuration property.
	 */
    public String getProperty(String name) throws EncodingException
    {
		// Whether this reads or writes depends only on whether the ConfigEntry built from name
		// reports a value.
		return configure(new ConfigEntry(name));
    }
    
    public void reportError(EncodingException ex)
    {
		// A null exception reports status 0 with "OK"; setStatus does nothing in this class.
		if (ex != null)
	    	setStatus(ex.getCode(), ex.getMessage());
		else setStatus(0, "OK");
    }
	
	public void setStatus(int status, String message)
	{
        // no-op
	}
}
