/*
 * Crypto provider that hands its work to an object of a class named at construction. The
 * constructor loads that class by name and instantiates it. Each create method then uses
 * reflection to call a public method with a fixed name, such as getHashAlgorithm, on that object,
 * passing the algorithm string, and casts the result to the expected type. Reflective failures
 * surface as ParseFailure, while a result of the wrong type fails at the cast.
 */
package QualaRex;

import java.lang.reflect.Method;

class ReflectiveCryptoFactory extends CryptoProviderBase {

  private String className = "";
  /**
   * Target of every reflective call; set once by the constructor.
   */
  private Object instance = null;

  //// All the interesting work takes place in separate instance.

  @Override
  public MessageDigestBase2 createHashAlgorithm(String algorithm) throws ParseFailure {
    return (MessageDigestBase2)createInstance(instance, "getHashAlgorithm", algorithm, "hash algorithm");
  }

  @Override
  public DigestBase2 createKeyedHashAlgorithm(String algorithm) throws ParseFailure {
    return (DigestBase2)createInstance(instance, "getKeyedHashAlgorithm", algorithm, "keyed hash algorithm");
  }

  @Override
  public ByteSource createRandomSource(String algorithm) throws ParseFailure {
    return (ByteSource)createInstance(instance, "getRandomNumberGenerator", algorithm, "random number generator");
  }

  @Override
  public BlockCipher4 createSymmetricAlgorithm(String algorithm) throws ParseFailure {
    return (BlockCipher4)createInstance(instance, "getSymmetricAlgorithm", algorithm, "symmetric algorithm");
  }

  /**
   * Parameter types come from the runtime classes of the arguments, so a String argument matches
   * only a public method declared with exactly a String parameter. Any lookup or invocation
   * failure, including one thrown inside the target method, is reported with the same message.
   */
  private static Object invokeMethod(Object loadedClass, String methodName, Object[] args) throws ParseFailure {
    // This tries to use the Reflection API to call a named 'get..' method in the class that the user specified. If it succeeds, the method returns the result.
     try {
       Class[] types = new Class[0];
       if(args != null) {
         types = new Class[args.length];
         for(int i = 0; i < args.length; i++) {
           types[i] = args[i].getClass();
         }
       }
       Method mi = loadedClass.getClass().getMethod(methodName, types);
       return mi.invoke(loadedClass, args);
     } catch(Exception ex) {
      String msg = "Could not call method \"" + methodName + "\": method does not exist.";
      throw new ParseFailure(msg);
    }
  }

  /**
   * Rewraps the failure so the message names the kind of object and the requested algorithm,
   * followed by the inner message.
   */
  private static Object createInstance(Object provider, String method, String constructorParameter, String kind) throws ParseFailure {
    try {
      return invokeMethod(provider, method, new Object[] {constructorParameter});
    } catch(Exception ex) {
      String msg = "Could not create instance of " + kind + " \"" + constructorParameter + "\": " + CodedException.messageOf(ex);
      throw new ParseFailure(msg);
    }
  }

  /**
   * className is assigned only after loading and instantiation succeed; if either throws, the
   * exception propagates and no factory is created.
   */
  public ReflectiveCryptoFactory(String assemblyClassName) throws Exception {
    Class loadedClass = Class.forName(assemblyClassName);
    instance = instantiate(loadedClass);
    className = assemblyClassName;
  }

  @Override
  public String getProviderName() {
    return className;
  }
}
