package QualaRex;

/**
 * Callback interface for request and value events.
 */
public interface SessionCallback {
    void onRequest(String path, byte[] args, String method, String uri,
                   String resultOutput, boolean[] clearInitial);

    void onValue(String source, String response);
}
