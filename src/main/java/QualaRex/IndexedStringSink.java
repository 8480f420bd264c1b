package QualaRex;

//----------------------------------------------------------------------
/**
 * Receives a string value together with an index.
 */
public interface IndexedStringSink {
 /**
  * Called with a parsed string value.
  *  @param startDepth the index the value belongs to.
  *  @param value the string value.
  */
 void onIndexedValue(int startDepth, String value);
}
