package QualaRex;

/**
 * Interface that receives protocol events.
 */
public interface ProtocolListener4 {

    /**
     * Called with a single line value.
     * @param line The line.
     */
    void onLine(String line);

    /**
     * Called to notify the client that a message occurred.
     * @param level The application specific message level.
     * @param id The application specific message ID.
     * @param message A text description of the message.
     */
    void onMessage(String level, int id, String message);

    /**
     * Called to notify the client that an error occurred.
     * @param level The application specific error level.
     * @param id The application specific error ID.
     * @param message A text description of the error.
     */
    void onError(String level, int id, String message);

    /**
     * Called to notify the client that data is available.
     * @param level The application specific data level.
     * @param data A byte array containing the data.
     * @param end If true, the end of the data has been reached.
     */
    void onData(String level, byte[] data, boolean end);

    /**
     * Called to notify the client that an operation has ended.
     * @param level The application specific event level.
     * @param id The application specific event ID.
     * @param message A text description of the event.
     */
    void onEnd(String level, int id, String message);

    /**
     * Called to notify the client of the status of various operations.
     * @param level The application specific event level.
     * @param id The application specific event ID.
     * @param flags The status flags.
     */
    void onFlags(String level, int id, boolean[] flags);
}
