/*
 * Callback contract for a client's notifications: status and error codes with text, warnings,
 * messages, percent complete, item counts, flag arrays, records, items and raw data chunks with
 * their offset and length.
 */
package QualaRex;

/**
 * Receives status, error and data notifications.
 */
public interface ProgressListener4 {
    void onStatus(int id, String message);

    void onFieldChange(String value, int name, String property);

    void onError(int id, String description);

    void onPercent(int percentComplete);

    void onWarning(int id, String description);

    void onMessage(String type, String message);

    void onFlags(String prefix, boolean[] values);

    void onRecord(String value, String property, String source, String startRow, String length, boolean errorCode);

    void onItem(String value, int objectName, String podName);

    void onCount(int itemCount);

    void onData(int status, long totalLength, int length, byte[] buf);

}
