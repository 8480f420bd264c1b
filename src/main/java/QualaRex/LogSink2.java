/*
 * Callback contract for sending messages, warnings, errors, named values, records, rows and binary
 * blobs to a logging target.
 */
package QualaRex;

public interface LogSink2 {

  public void writeMessage(int currentObject, String message);

  void writeNamed(String o, int y, String f);

    void writeWarning(int i, String text);

  void writeCode(int n);

    void writeError(int n, String note);

  void writeValue(String ref, String v);

  void writeField(String name, String value);

    /**
     * A record carries eight positional values plus a status, keyed by its position.
     */
    void writeRecord(int pos, String value1, String value2, String value3, String value4, String value5, String value6, String value7, String value8, String status);

    void readFlag(String f, boolean[] flag);

  void writeRow(String f, String op, String name, String value, String newname, boolean back);

    void skip(int docId);

    void writeTriple(String f, int op, String value);

  void writeBlob(int type, long id, int blobId, byte[] input);
}
