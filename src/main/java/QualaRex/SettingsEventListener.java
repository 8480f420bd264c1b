package QualaRex;

/**
 * Receives the events a ConnectionSettings3 passes on from its document, unchanged.
 */
public interface SettingsEventListener {
   void notifyData(byte[] bytes);

   void notifyText(String streamName);

   void notifyIndexed(int depth, String tag);

   void notifyTriple(String tag, int startDepth, String o);

   void notifyPair(int o, String properties);

   void notifyFour(String name, String encoding, String mime, boolean local);

   void notifyLine(String streamName);

   void notifyInt(int transactional, String properties);

   void notifyArray(String name, String[] moduleDir);

   void notifyPairString(String id, String scope);

   void notifyBlock(String prefix);

   void notifyRelease(String value);

   void notifyEnd(String elementName);

   void notifyFlags(String prefix, boolean[] result);

   void notifyMany(String name, String dataType, String format, String valueName, String value, boolean flag);

   void notifyOther(String key, String value);

   void notifyQuad(String name, String outputName, String value, boolean immediate);

   void notifyCombined(String fullName, String fullName2);

   void notifyTriplet(String title, int startDepth, String defaultValue);
}
