package QualaRex;

/**
 * Callbacks for connection-level events, each reported with the remote host.
 */
public interface ConnectionListener3
{

    /**
     * Called when the client host has connected to the resource.
     *
     * @param host The resource being connected to.
     * @param port The port used to connect to the resource.
     * @param message Informational message.
     */
    void fireConnected(
        String host,
        int port,
        String message);

    /**
     * Called when the client is being disconnected from the client host.
     *
     * @param host The resource being disconnected from.
     * @param port The port that was used for the connection.
     * @param message Informational message.
     */
    void fireDisconnected(
        String host,
        int port,
        String message);

    /**
     * Called when an error occurs for reporting.
     *
     * @param host The resource involved.
     * @param port The port used for the connection.
     * @param message The description of the error.
     */
    void fireError(
        String host,
        int port,
        String message);

    /**
     * Called when an event occurs in the event log for reporting.
     *
     * @param level The local event logging level.
     * @param host The client that initiated the event.
     * @param entryType The type of log entry (NT Event Log).
     * @param messageID The event that is being logged.
     * @param messageArguments The message arguments attached to the entry.
     * @param data Any accompanying data for this entry.
     */
    void fireLogs(
        int level,
        String host,
        int entryType,
        String messageID,
        String[] messageArguments,
        byte[] data);

    /**
     * Occurs when client authentication occurs.
     *
     * @param host The client that initiated the event.
     * @param clientCertificate The certificate used for client validation.
     * @param subjectDN The subject distinguished name of the current
     * certificate.
     * @param issuerDN The issuer distinguished name of the certificate.
     * @param authMode Method used to authenticate the client (Basic, Plain,
     * NTLM,
     * Kerberos, etc.)
     * @param validated Once the client is authenticated, indicates whether you
     * want to continue processing the request (true) or not (false).
     */
    void fireSSLClientAuthentication(
        String host,
        byte[] clientCertificate,
        String subjectDN,
        String issuerDN,
        String authMode,
        boolean[] validated);

    /**
     * Called when a variable has changed in the client host.
     *
     * @param host The client that initiated the event.
     * @param variable The name of the variable that changed.
     * @param value The new value of the variable.
     */
    void fireVariableChanged(
        String host,
        String variable,
        String value);

    /**
     * Called when a message from the client host has been received.
     *
     * @param host The resource being connected with.
     * @param value The raw message data.
     */
    void fireReceived(
        String host,
        byte[] value);

    /**
     * Called when a message has been sent to the client host.
     *
     * @param host The resource being connected with.
     * @param value The raw message data.
     */
    void fireSent(
        String host,
        byte[] value);
}
