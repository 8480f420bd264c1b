package QualaRex;

/**
 * The listener interface for receiving server events in a client program.
 */
public interface TransferListener {

    /**
    * invoked when the server reports its status
    * @param code status code.
    * @param  text status text.
    * @param  response HTTP Status Code
    */
    public void onStatus(String text, int code, String response);

    /**
    * triggered when the client program is reporting progress.
    * @param  percentCompleted amount of completion represented as a value between 0 and 100.
    * @param  message  other information about the progress.
    */
    public void onCode(int percentCompleted, String message);

    /**
    * triggered when some data is received from the server.
    * @param  data bytes received from the server
    * @param  fileName the file name for part 0 and 1.
    * @param  fileDate the file date for part 0 and 1.
    * @param  kind the kind for part 0 and 1.
    * @param  truncated if less than data length contains valid data.
    */
    public void onData(byte[] data, String fileName, String fileDate, String kind, boolean[] truncated);

    /**
    * triggered when a message is reported.
    * @param  message the message text.
    */
    public void onMessage(String message);
}
