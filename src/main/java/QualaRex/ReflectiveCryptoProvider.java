package QualaRex;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Crypto Provider for Reflection
 * 
 */

class ReflectiveCryptoProvider extends CryptoProvider
{

	/** The class name of the provider */
	private String providerName = "";

	/** The provider */
	private Object provider = null;

	/**
	 * Capitalizes the first character of a String
	 * 
	 * @param s
	 *            the String to capitalize
	 * @return a capitalized version of the given String.
	 */
	private static String capitalize(String s)
	{
		char c = s.charAt(0);
		if (!Character.isUpperCase(c)) {
		  s = Character.toUpperCase(c) + s.substring(1);
		}
		return s;
	}

	/**
	 * Invokes the given method on the target object and returns the result.
	 * 
	 * @param o
	 *            the target object
	 * @param name
	 *            the method name
	 * @param args
	 *            the method parameters
	 * @return the result
	 * @exception AlgorithmException
	 *                if anything goes wrong.
	 */
	private static Object invokeMethod(Object o, String name, Object[] args)
			throws AlgorithmException
	{
		try {
			// Parameter types are the runtime classes of the arguments. getMethod then finds only
			// public methods declared with exactly those classes. For example, a String argument
			// does not match m(Object). A null argument fails here.
			Class[] paramTypes = new Class[0];
			if (args != null) {
				paramTypes = new Class[args.length];
				for (int i = 0; i < args.length; ++i)
					paramTypes[i] = args[i].getClass();
			}
			Method m = o.getClass().getMethod(name, paramTypes);
			return m.invoke(o, args);
		} catch (Exception e) {
			// Every failure, including an exception raised inside the called method, ends in this
			// same message.
			throw new AlgorithmException("Could not call method \"" + name
					+ "\": method does not exist.");
		}
	}

	/**
	 * Invokes the given method on o, with the given argument, and returns
	 * the result.
	 * 
	 * @param o
	 *            the target object
	 * @param factoryName
	 *            the method name
	 * @param algoName
	 *            the String to pass as an argument (the name of the requested
	 *            algorithm)
	 * @param algoType
	 *            the type of algorithm invoked (used for error reporting).
	 */
	private static Object invokeFactory(Object o, String factoryName,
			String algoName, String algoType) throws AlgorithmException
	{
		try {
			// The message adds the algorithm type, the name and the inner stack trace.
			return invokeMethod(o, factoryName, new Object[] { algoName });
		} catch (Exception e) {
			throw new AlgorithmException("Could not create instance of "
					+ algoType + " \"" + algoName + "\": "
					+ ErrorUtil.getStackTraceString(e));
		}
	}

	/**
	 * Public constructor.
	 * 
	 * @param provider
	 *            a String that is the canonical name (i.e. fully-qualified
	 *            classname and package) of the SecurityProvider class to use.
	 * @exception Exception
	 *                if anything bad happens.
	 */
	public ReflectiveCryptoProvider(String provider) throws Exception
	{
		// Any failure to load or create the class propagates out of the constructor.
		this.provider = newInstanceOf(Class.forName(provider));
		providerName = provider;
	}

	/**
	 * @return a String specifying the name of the installed security provider.
	 */
	@Override
	public String getName()
	{
		return providerName;
	}

	/* Methods from CryptoProvider */

	/**
	 * Calls the provider's getAsymmetricAlgorithms method.
	 * 
	 * @return a List of canonical names for asymmetric algorithms provided by
	 *         the provider.
	 */
	public List asymmetricAlgorithms() throws AlgorithmException
	{
		// The cast is outside invokeMethod. A provider that returns another type causes a
		// ClassCastException here, not an AlgorithmException.
		return (List) invokeMethod(provider, "getAsymmetricAlgorithms", null);
	}

	/**
	 * Calls the provider's getHashAlgorithms method.
	 * 
	 * @return a List of canonical names for hash algorithms provided by the
	 *         provider.
	 */
	public List hashAlgorithms() throws AlgorithmException
	{
		return (List) invokeMethod(provider, "getHashAlgorithms", null);
	}

	/**
	 * Calls the provider's getKeyedHashAlgorithms method.
	 * 
	 * @return a List of canonical names for keyed hash algorithms provided by
	 *         the provider.
	 */
	public List keyedHashAlgorithms() throws AlgorithmException
	{
		return (List) invokeMethod(provider, "getKeyedHashAlgorithms", null);
	}

	/**
	 * Calls the provider's getRandomNumberGenerators method.
	 * 
	 * @return a List of canonical names for random number generators provided
	 *         by the provider.
	 */
	public List randomNumberGenerators() throws AlgorithmException
	{
		return (List) invokeMethod(provider, "getRandomNumberGenerators", null);
	}

	/**
	 * Calls the provider's getSymmetricAlgorithms method.
	 * 
	 * @return a List of canonical names for symmetric algorithms provided by
	 *         the provider.
	 */
	public List symmetricAlgorithms() throws AlgorithmException
	{
		return (List) invokeMethod(provider, "getSymmetricAlgorithms", null);
	}

	/**
	 * Calls the provider's getAsymmetricAlgorithm method.
	 * 
	 * @param algName
	 *            a String that is the canonical name of this algorithm.
	 * @return an AsymmetricAlgorithm implementing the requested algorithm.
	 * @throws AlgorithmException
	 *             if anything goes wrong.
	 */
	public AsymmetricAlgorithm asymmetricAlgorithm(String algName)
			throws AlgorithmException
	{
		// The result is cast outside invokeFactory. A provider returning the wrong type therefore
		// fails with ClassCastException rather than AlgorithmException. The same holds for the
		// factory methods below.
		return (AsymmetricAlgorithm) invokeFactory(provider,
				"getAsymmetricAlgorithm", algName, "asymmetric algorithm");
	}

	/**
	 * Calls the provider's getHashAlgorithm method.
	 * 
	 * @param algName
	 *            a String that is the canonical name of this algorithm.
	 * @return a MessageDigestBase implementing the requested algorithm.
	 * @throws AlgorithmException
	 *             if anything goes wrong.
	 */
	@Override
	public DigestBase3 createCipher(String algName)
			throws AlgorithmException
	{
		return (DigestBase3) invokeFactory(provider, "getHashAlgorithm",
				algName, "hash algorithm");
	}

	/**
	 * Calls the provider's getKeyedHashAlgorithm method.
	 * 
	 * @param algName
	 *            a String that is the canonical name of this algorithm.
	 * @return a KeyedHash implementing the requested algorithm.
	 * @throws AlgorithmException
	 *             if anything goes wrong.
	 */
	@Override
	public BinaryValue createSignature(String algName)
			throws AlgorithmException
	{
		return (BinaryValue) invokeFactory(provider, "getKeyedHashAlgorithm",
				algName, "keyed hash algorithm");
	}

	/**
	 * Calls the provider's getRandomNumberGenerator method.
	 * 
	 * @param algName
	 *            a String that is the canonical name of this algorithm.
	 * @return a RandomSource implementing the requested algorithm.
	 * @throws AlgorithmException
	 *             if anything goes wrong.
	 */
	@Override
	public RandomSource createKeyFactory(String algName)
			throws AlgorithmException
	{
		return (RandomSource) invokeFactory(provider,
				"getRandomNumberGenerator", algName, "random number generator");
	}

	/**
	 * Calls the provider's getSymmetricAlgorithm method.
	 * 
	 * @param algName
	 *            a String that is the canonical name of this algorithm.
	 * @return a SymmetricAlgorithm implementing the requested algorithm.
	 * @throws AlgorithmException
	 *             if anything goes wrong.
	 */
	@Override
	public CipherSpec2 createDigest(String algName)
			throws AlgorithmException
	{
		return (CipherSpec2) invokeFactory(provider,
				"getSymmetricAlgorithm", algName, "symmetric algorithm");
	}

}
