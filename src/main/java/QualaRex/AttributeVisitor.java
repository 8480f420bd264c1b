/*
 * Declares the callbacks a writer implements to receive values one call at a time, in shapes from
 * a single int or string to key-value pairs, flag arrays, byte arrays and a block holding a long.
 */
package QualaRex;

/**
 * Visitor receiving the values to write.
 */
public interface AttributeVisitor {

  public void writeIntText(int value, String key);

  public void writeNamedInt(String value, int v2, String key);

  public void writeIndexedText(int idx, String value);

  public void writeIndex(int i);

  /**
   * Has the same parameters as writeIndexedText, so implementations tell the two apart only by
   * which method is called.
   */
  public void writeIndexedValue(int idx, String value);

  public void writeQuad(String owner, String contl, String contr, String disable);

  public void writePair(String owner, String cptxtid);

  public void writeKeyValue(String key, String value);

  public void writeFlags(String value, boolean[] values);

  public void writeSixFields(String key, String name, String long2, String stype, String ninValue, boolean compound);

  public void writeBytesFields(byte[] count, String gts_id, String csf_id, String key, boolean[] compressisCompound);

  public void writeText(String txt);

  public void writeTag(int tagValue);

  public void writeNamedIndex(String name, int num, String id);

  public void writeLongBlock(int val1, long val2, int val3, byte[] z);
}
