package QualaRex;

/**
 * Callback for errors, warnings, info, headers and field values produced while a response is
 * handled.
 */
public interface ResponseCallback
{
   void reportError(int code, String name);

   void reportWarning(String name, int value, String scope);

   void reportInfo(int value, String scope);

   void setHeader(String key, String name);

   void setFlags(String key, boolean[] _transform);

   void setFields(String key, String name, String value, String suffix, String scope, boolean matrix);

   void setStatus(int status);

   void setCounter(int key, long value, int suffix);

   void setCode(int code);

   void logMessage(int value, String key);
}
