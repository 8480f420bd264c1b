/*
 * Wraps a provider object created from a class name. It serves algorithm objects by reflectively
 * calling a fixed factory method on that provider, passing the requested name as the only
 * argument. Each getter maps to one provider method and casts the returned object to its own
 * return type. Reflection failures become CryptoException, and createFactoryInstance wraps the
 * message once more with the target type and the requested name.
 */
package QualaRex;

import java.lang.reflect.Method;

class NamedProvider extends CryptoProvider2 {
   private String name = "";
   private Object provider = null;

   private static Object invokeMethod(Object instance, String name, Object[] args) throws CryptoException {
      try {
         // Parameter types come from the arguments' runtime classes, so lookup needs a public
         // method declared with exactly those classes. Every call here passes one String.
         Class[] paramTypes = new Class[0];
         if (args != null) {
            paramTypes = new Class[args.length];
            for (int i = 0; i < args.length; i++) {
               paramTypes[i] = args[i].getClass();
            }
         }
         // getMethod finds only public methods, including inherited ones.
         Method method = instance.getClass().getMethod(name, paramTypes);
         return method.invoke(instance, args);
      } catch (Exception e) {
         throw new CryptoException("Could not call method \"" + name + "\": method does not exist.");
      }
   }

   private static Object createFactoryInstance(Object provider, String methodName, String parameter, String targetType) throws CryptoException {
      try {
         // The CryptoException from invokeMethod is caught again so that the message names the
         // target type and the parameter, for example: Could not create instance of hash algorithm
         // "SHA1": followed by the inner message.
         return invokeMethod(provider, methodName, new Object[] { parameter });
      } catch (Exception e) {
         throw new CryptoException("Could not create instance of " + targetType + " \"" + parameter + "\": " + CodedException2.messageOf(e));
      }
   }

   public NamedProvider(String clazzName) throws Exception {
      // If the class cannot be loaded, the exception propagates out of the constructor and name
      // stays unset.
      Class clazz = Class.forName(clazzName);
      this.provider = newProviderInstance(clazz);
      this.name = clazzName;
   }

   @Override
   public String getName() {
      return this.name;
   }

   @Override
   public AsymmetricAlgorithm getCipher(String name) throws CryptoException {
      // A returned object of the wrong type raises ClassCastException here, outside the
      // CryptoException wrapping.
      return (AsymmetricAlgorithm) createFactoryInstance(this.provider, "getAsymmetricAlgorithm", name, "asymmetric algorithm");
   }

   @Override
   public DigestBase getMac(String name) throws CryptoException {
      return (DigestBase) createFactoryInstance(this.provider, "getHashAlgorithm", name, "hash algorithm");
   }

   @Override
   public ByteBlobBase getSignature(String name) throws CryptoException {
      return (ByteBlobBase) createFactoryInstance(this.provider, "getKeyedHashAlgorithm", name, "keyed hash algorithm");
   }

   @Override
   public RandomSource getKeyAgreement(String name) throws CryptoException {
      return (RandomSource) createFactoryInstance(this.provider, "getRandomNumberGenerator", name, "random number generator");
   }

   @Override
   public KeyedCipher getKeyFactory(String name) throws CryptoException {
      return (KeyedCipher) createFactoryInstance(this.provider, "getSymmetricAlgorithm", name, "symmetric algorithm");
   }
}
