/*
 * Builds an SslConnection subclass whose event methods pass handshake data, log text and cleanup
 * to a ConnectionCallback. The two factory methods create identical forwarding subclasses.
 * createAdapter uses the second only when the first returns null, and any Throwable raised during
 * construction becomes a null result.
 */
package QualaRex;

class CallbackAdapters {
  /**
   * Tries the primary SslConnection-based adapter first. If constructing it throws, a second
   * SslConnection-based one is tried. The result can still be null if both fail.
   */
  public static SslSocketHandler3 createAdapter(final ConnectionCallback callback, final Object context) {
    SslSocketHandler3 result = createPrimaryAdapter(callback, context);
    if (result == null)
      result = createFallbackAdapter(callback, context);
    return result;
  }

  private static SslSocketHandler3 createFallbackAdapter(final ConnectionCallback callback, final Object context) {
    try {
      return new SslConnection(callback, context) {
        @Override
        public void onHandshakeData(byte[] data, String protocol, String cipher, String keyExchange, boolean[] handled) {
          callback.handleHandshakeData(data, protocol, cipher, keyExchange, handled);
        }
        @Override
        public void onHandshakeDataOut(byte[] data, String protocol, String cipher, String keyExchange, boolean[] handled) {
          callback.handleHandshakeData(data, protocol, cipher, keyExchange, handled);
        }
        @Override
        public void logMessage(String message) {
          callback.handleLog(message);
        }
        @Override
        public void cleanup(CodedException error, Object metadata, Object cert) {
          callback.handleCleanup(error, metadata, cert);
        }
      };
    } catch (Throwable t) {
      return null;
    }
  }

  /**
   * Same forwarding as the fallback; createAdapter tries this one first.
   */
  private static SslSocketHandler3 createPrimaryAdapter(final ConnectionCallback callback, final Object context) {
    try {
      return new SslConnection(callback, context) {
        @Override
        public void onHandshakeData(byte[] data, String protocol, String cipher, String keyExchange, boolean[] handled) {
          callback.handleHandshakeData(data, protocol, cipher, keyExchange, handled);
        }
        @Override
        public void onHandshakeDataOut(byte[] data, String protocol, String cipher, String keyExchange, boolean[] handled) {
          callback.handleHandshakeData(data, protocol, cipher, keyExchange, handled);
        }
        @Override
        public void logMessage(String message) {
          callback.handleLog(message);
        }
        @Override
        public void cleanup(CodedException error, Object metadata, Object cert) {
          callback.handleCleanup(error, metadata, cert);
        }
      };
    } catch (Throwable t) {
      return null;
    }
  }

}
