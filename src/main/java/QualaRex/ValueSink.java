/*
 * Callback interface that receives values pushed by a producer, in different shapes: strings and
 * typed values addressed by index or name, multi-field records, flag arrays, counts, and binary
 * slices with an offset and length.
 */
package QualaRex;

public interface ValueSink {
   void setString(int index, String value);

   void setTypedValue(String name, int type, String value);

   void setRecord(String value1, String value2, String value3, String value4, String value5, String value6);

   void setNamedString(int index, String name);

   void setIndex(int index);

   void setIndexedString(int index, String value);

   void setPair(String key, String value);

   void setFlags(String name, boolean[] flags);

   void setNamedPair(String name, String value);

   void setRecordWithFlag(String value1, String value2, String value3, String value4, String value5, boolean flag);

   void setCount(int count);

   void setNamedTyped(String name, int type, String value);

   /**
    * Receives a slice of binary data together with its index, offset and length.
    */
   void setBinary(int index, long offset, int length, byte[] data);
}
