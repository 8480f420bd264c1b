/*
 * Declares a write-side sink with methods taking ints, strings, byte arrays and a boolean flag
 * array, plus flush; implementations decide how each value is encoded.
 */
package QualaRex;

public interface OutputSink {
  public void writeCode(int value);

  public void writeCodeText(int value, String s);

  public void writeTriple(String s1, int i, String s2);

  public void writeBytes(byte[] data);

  public void writeIntText(int value, String s2);

  public void writeIntOnly(int value);

  public void writeShort(int value);

  public void writeAuth(byte[] data, String s2, String s3, String s4,
      boolean[] flags);

  public void writeString(String value);

  public void writeRaw(byte[] data);

  public void writeLong(int value);

  public void writeByte(int value);

  public void writeShortText(int value, String s2);

  public void flush();

}
