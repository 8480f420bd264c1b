/*
 * Declares, on top of ConnectionListener, the operations an implementation must provide: tables
 * with column names and values, column lists, indexed text, names and labels, int and numbered
 * fields, key-value pairs, flag arrays, closing and skipping rows, and blocks of raw bytes at an
 * offset.
 */
package QualaRex;

public interface ResultHandler extends ConnectionListener {
   void addTable(String name, String type, String[] columnNames, String[] columnValues);

   void addColumns(String name, String[] columns);

   void setTextAt(int index, String text);

   void addIntField(String name, int value, String text);

   void setNameAt(int index, String name);

   void closeRow(int row);

   void setLabel(int index, String label);

   void putPair(String key, String value);

   void addFlags(String name, boolean[] flags);

   void addEntry(String first, String second, String third, String fourth, String fifth,
                 boolean flag);

   void addNumbered(String name, int number, String text);

   void skipRows(int count);

   void writeBlock(int id, long offset, int length, byte[] data);
}
