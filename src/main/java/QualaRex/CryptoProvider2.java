/*
 * Keeps one process-wide provider in a static field that getProvider returns and setProvider or
 * resetProvider replace, and declares the by-name algorithm lookups each provider must supply.
 */
package QualaRex;

/**
 * Defines an interface to a cryptography provider.
 */
abstract class CryptoProvider2 {

    private static CryptoProvider2 defaultProvider =
            new DefaultProvider();

    /**
     * Calls the class's no-argument constructor through reflection; any failure propagates as the
     * declared Exception.
     */
    public static Object newProviderInstance(Class providerClass)
            throws Exception {

        return providerClass.newInstance();
    }

    public static void resetProvider(boolean useFipsModeIfAvailable) {

        setProvider(createProvider(useFipsModeIfAvailable));
    }

    /**
     * Only a provider object or a String changes the current provider; any other argument,
     * including null, leaves it as it was.
     */
    public static void setProvider(Object provider) {

        if (provider instanceof CryptoProvider2) {
            defaultProvider = (CryptoProvider2)provider;
        }
        else if (provider instanceof String) {
            String cryptoProviderName = (String)provider;
            
            // An empty name or the default provider's own name selects a fresh DefaultProvider;
            // any other name goes to NamedProvider, and a failure there is rethrown as a
            // CodedException2 with code 202 and the cause's message.
            if (cryptoProviderName == null || cryptoProviderName.length() == 0 ||
                    StringCodec2.textEquals(cryptoProviderName, "/n software Default " +
                            "Crypto Provider")) {

                defaultProvider = new DefaultProvider();
            }
            else {
                try {
                    defaultProvider = new NamedProvider(
                            cryptoProviderName);
                }
                catch (Exception e) {
                    throw new CodedException2(e, 202,
                            "Could not set default crypto provider: " +
                                    CodedException2.messageOf(e));
                }
            }
        }
    }
    public static CryptoProvider2 getProvider() {

        return defaultProvider;
    }

    public static CryptoProvider2 createProvider(
            boolean useFipsModeIfAvailable) {

        // The flag is not read, so every call returns a new DefaultProvider.
        return new DefaultProvider();
    }

    public abstract String getName();

    public abstract AsymmetricAlgorithm getCipher(String algorithmName)
            throws CryptoException;

    public abstract DigestBase getMac(String algorithmName)
            throws CryptoException;

    public abstract ByteBlobBase getSignature(String algorithmName)
            throws CryptoException;

    public abstract RandomSource getKeyAgreement(String algorithmName)
            throws CryptoException;

    public abstract KeyedCipher getKeyFactory(String algorithmName)
            throws CryptoException;
}
