package QualaRex;

/**
 * Listener that records the path of incoming GET requests while capturing is on.
 */
class ResponseCapture extends ParserBase {

    private SqlStatement connection;
    private boolean capturing = false;

    public ResponseCapture(SqlStatement connection, Object capture) {
        super(connection, capture);
        this.connection = connection;
        setTcpKeepAlive(true);
        // 256 * 256 = 65536 bytes.
        setInBufferSize(256 * 256);
    }

    /**
     * Sets whether the receiver will capture.
     *
     * @param capture Sets capturing.
     */
    public void setCapturing(boolean capture) {
        capturing = capture;
    }

    /**
     * Returns whether the receiver will capture.
     *
     * @return Capturing value.
     */
    public boolean isCapturing() {
        return capturing;
    }

    /**
     * Starts listening on the given port.
     *
     * @param port Port to listen.
     * @throws AsnException Occurred exception.
     */
    public void connect(int port) throws AsnException {
        // Clears any earlier listening state before the port and SSL mode change.
        drainConnection();
        clearState();
        setLocalPort(port);
        setListening(true);

        // Enable notification for Send and Receive of binary data.
        setFlushOnWrite(true);
        setUnusedFlag(true);

        // Enables SSL server.
        if (connection.isSslEnabled()) {
            setServerCertificate(new KeyInfo(connection.getSslCertStoreType(), connection.getSslCertStore(), connection.getSslCertPassword(), connection.getSslCertSubject()));
            // Mode 0 is used with a certificate and mode 3 without one.
            setAuthMode(0);
        } else {
            setServerCertificate((KeyInfo) null);
            setAuthMode(3);
        }
    }

    /**
     * Stops capturing and waits until the connections are idle.
     */
    public void drainConnection() throws AsnException {
        capturing = false;
        setUnusedFlag(false);
        shutdown();
        // Waits in steps of 20 ms and processes events each time; this does not return until the
        // listener is idle.
        while (isListening()) {
            connection.doEvents();
            onSocketStep(20);
        }
        setFlushOnWrite(false);
    }

    @Override
    protected void notifyData(String remote, byte[] data, boolean flush) {
        if (capturing) {
            // Only GET requests are recorded.
            if (data.length > 0) {
                var d = StringCodec2.toText(data);
                if (d.startsWith("GET ")) {
                    // "GET /a/b HTTP/1.1" gives "/a/b". A line with no space after the path
                    // throws, because lastIndexOf returns 3.
                    var s = d.substring(4, d.lastIndexOf(" "));
                    connection.onRequest(remote, s);
                }
            }
        }
    }

    @Override
    protected boolean hasConnectionSlot() {
        return true;
    }

    @Override
    protected void notifyConnect(String remote, int localPort, boolean[] accept) {
        // Every incoming connection is accepted.
        accept[0] = true;
    }
}
