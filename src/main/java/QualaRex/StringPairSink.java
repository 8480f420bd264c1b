package QualaRex;

/**
 * Both add and remove take the name and the value.
 */
interface StringPairSink {
   void add(String name, String value);

   void remove(String name, String value);
}
