package QualaRex;

/**
 * Receives status notifications.
 */
public interface StatusListener extends AttributeVisitor {

    /**
     * Invoked when a status is reported.
     *
     * @param id    Name or ID of the source.
     * @param code  Informational or status code.
     * @param value Optional message associated with the code.
     */
    void notifyStatus(String id, int code, String value);

    /**
     * Invoked when a code is reported.
     *
     * @param code  Informational or status code.
     * @param value Optional message associated with the code.
     */
    void notifyCode(int code, String value);
}
