/*
 * Declares setters that write strings, flags, counts and byte arrays into entries addressed by an
 * int index or a String key, plus clearEntry for an index.
 */
package QualaRex;

public interface ValueStore
{
   void setString(int i, String string);
   
   void setAt(String string, int i, String other);
   
   void setLabel(int i, String string);
   
   void setValue(String string, String other);
   
   void setFlags(String string, boolean[] bools);
   
   void setRecord
      (String string, String second, String third, String fourth,
       String fifth, boolean bool);
   
   void setIndexedValue(String string, int i, String other);
   
   void setFields
      (String string, String second, String third, String fourth,
       String fifth, String sixth);
   
   void setPair(String string, String other);
   
   void setCount(int i);
   
   /**
    * Takes an int, a long and another int alongside the bytes.
    */
   void setBlob(int i, long l, int j, byte[] bytes);
   
   void clearEntry(int i);
   
   void setName(int i, String string);
}
