/*
 * Callbacks for results delivered by name: indexed records, fields and values as text, flag
 * arrays, binary data, error messages and name-value pairs. Implementers must provide every
 * method.
 */
package QualaRex;

public abstract interface ResultCallback {

    public abstract void onRecord(String name, int index,
                                  String value);


    public abstract void onRecordFlagged(String name, int index,
                                         boolean[] flags);

    public abstract void onBlob(String name, byte[] data, boolean complete);

    public abstract void onField(String name, int index,
                                 String value);

    public abstract void onValue(String name, int index,
                                 String value);

    public abstract void onError(String message);

    /**
     * The detailed form adds column, field and schema column names and flags to the bytes.
     */
    public abstract void onBlobDetailed(String name, byte[] data, String column,
                                        String fieldName, String schemaColumn, boolean[] flags);

    public abstract void onPair(String name, String value);

}
