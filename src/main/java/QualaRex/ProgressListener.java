/*
 * Callback interface for start, info, warning, version, progress and wait notifications, keyed by
 * integer ids and codes.
 */
package QualaRex;

public interface ProgressListener {
    void onStart(String str, int code, String message);

    void onInfo(int code, String message);

    void onWarn(int code, String message);

    void onVersion(int id);

    void onProgress(int id, long size, int code);

    void onWait(int id);
}
