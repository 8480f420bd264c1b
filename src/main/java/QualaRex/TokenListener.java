/*
 * Declares callbacks that receive tokens as combinations of ints, strings, a long, a flag array
 * and byte data; emitElement carries name, value and label strings plus a content flag.
 */
package QualaRex;

public interface TokenListener {

  public void emitIntText(int i, String s);

  public void emitStringIntText(String s, int i, String s1);

  public void emitIntName(int i, String s);

  public void emitHeader(int i);

  public void emitIntLabel(int i, String s1);

  public void emitPair(String s, String s1);

  public void emitFlags(String s, boolean[] flags);

  public void emitElement(String name, String value, String label, String value2, String label2, boolean hasContent);

  public void emitIndex(int i);

  public void emitNamedInt(String s, int i, String s1);

  public void emitBinary(int i, long l, int j, byte[] data);

}
