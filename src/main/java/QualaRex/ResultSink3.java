/*
 * Declares callbacks a result producer can call with byte records, whole rows, single cells,
 * flagged update counts and plain counts.
 */
package QualaRex;

public interface ResultSink3
{
  void onBytesRecord(byte[] bytes, String string, long l, int i);

  void onRow(String[] row, boolean[] iStartingColumnType);

  void onCell(String cell, int row, int col, String colName, boolean[] bColumnType);

  void onFlaggedCount(int updateCount, boolean[] nonSuccessfulQueries);

  void onCount(int count);
}
