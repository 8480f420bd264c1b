/*
 * Callback interface that receives result output piece by piece. It covers flags, warnings, codes
 * and errors, key/value pairs, counts, raw records, table and column descriptions, host and port
 * details, blobs with their table context, and free text.
 */
package QualaRex;

public interface ResultWriter {
    void writeFlags(String flags, boolean[] values);

    void writeWarning(int count, String message);

    void writeCodeMessage(int code, String message);

    void writeCode(int code);

    void writeError(int code, String message);

    void writeFieldPair(String key, String value);

    void writeCount(int count);

    void writeRecord(int column, long size, int a, byte[] b);

    void writeTableRef(String schema, int count, String table);

    void writeHost(String host, int port, String ip);

    void writeColumn(String catalog, String schema, String table, String column, String columnRef, boolean status);

    void writeBlob(byte[] data, String catalog, String schema, String table, boolean[] flags);

    void writeText(String text);
}
