package QualaRex;

/**
 * Provides access to cryptographic functionality.
 */
abstract class CryptoProvider
{
	/**
	 * Initialised at class load, and later assignments always supply an instance, so getProvider
	 * never returns null.
	 */
	private static CryptoProvider defaultProvider = new DefaultCryptoProvider4();

	/**
	 * Uses the no-argument constructor of cryptoType; any failure to create the instance is passed
	 * to the caller.
	 */
	public static Object newInstanceOf(Class cryptoType) throws Exception
	{
		return cryptoType.newInstance();
	}

	/**
	 * Replaces the default CryptoProvider with a newly created one.
	 * @param ingoreCached passed on to <code>createProvider</code>.
	 */
	public static void resetProvider(boolean ingoreCached)
	{
		// createProvider always returns a new default provider, so this replaces any provider set
		// earlier by instance or by name.
		CryptoProvider.setProvider(CryptoProvider.createProvider(ingoreCached));
	}

	/**
	 * Sets default <code>CryptoProvider</code> instance
	 * @param cryptoProvider A <code>CryptoProvider</code> instance or <code>CryptoProvider</code> 
	 * 		subclass name
	 */
	public static void setProvider(Object cryptoProvider)
	{
		// Any other argument, including null, leaves the current provider unchanged.
		if (cryptoProvider instanceof CryptoProvider)
			CryptoProvider.defaultProvider = (CryptoProvider)cryptoProvider;

		else if (cryptoProvider instanceof String)
		{
			String className = (String)cryptoProvider;
			// An empty name, or the default provider's own name compared with textEquals, selects
			// a new default provider.
			if ((className == null) || (className.length() == 0) ||
				StringCodec2.textEquals(className, "/n software Default Crypto Provider"))
				// Default provider
				CryptoProvider.defaultProvider = new DefaultCryptoProvider4();
			else
			{
				try
				{
					CryptoProvider.defaultProvider = new ReflectiveCryptoProvider(className);
				}
				catch (Exception ex)
				{
					// The assignment never happened, so the previous provider stays in place; the
					// cause is wrapped with code 202.
					throw new EncodingException(ex, 202, "Could not set default crypto provider: " + 
						EncodingException.describe(ex));
				}
			}
		}
	}

	/**
	 * Returns the currently set <code>CryptoProvider</code> instance.
	 * @return The currently set <code>CryptoProvider</code> instance.
	 */
	public static CryptoProvider getProvider()
	{
		return CryptoProvider.defaultProvider;		
	}

	/**
	 * Creates a new default crypto provider.
	 * @param ingoreCached currently not used.
	 * @return a new default crypto provider
	 */
	public static CryptoProvider createProvider(boolean ingoreCached)
	{
		return(new DefaultCryptoProvider4());
	}

	/**
	 * Returns the implementation-specific name of this provider.
	 * @return implementation-specific name of this provider.
	 */
	public abstract String getName();

	/**
	 * Returns an instance of <code>CipherSpec2</code>.
	 * @param transform the algorithm to be used.
	 * @return a new instance of <code>CipherSpec2</code>.
	 */
	public abstract CipherSpec2 createDigest(String transform) throws DigestException;

	/**
	 * Returns an instance of <code>BinaryValue</code>.
	 * @param transform the algorithm to be used.
	 * @return a new instance of <code>BinaryValue</code>.
	 */
	public abstract BinaryValue createSignature(String transform) throws DigestException;

	/**
	 * Returns an instance of <code>RandomSource</code>.
	 * @param transform the algorithm to be used.
	 * @return a new instance of <code>RandomSource</code>.
	 */
	public abstract RandomSource createKeyFactory(String transform) throws DigestException;

	/**
	 * Returns an instance of <code>DigestBase3</code>.
	 * @param transform the algorithm to be used.
	 * @return a new instance of <code>DigestBase3</code>.
	 */
	public abstract DigestBase3 createCipher(String transform)  throws DigestException;
}
