/*
 * Sends and receives UDP datagrams for a listener, with mutable state guarded by the inherited
 * syncRoot lock. Endpoints, buffer sizes and socket options are set while inactive, through
 * setters or processOption. setActive(true) opens the socket with a 100 ms receive timeout, builds
 * one reusable send packet aimed at the remote endpoint and starts a ReceiveThread. Sends fill
 * that packet under the lock. The thread copies each received datagram, waits while receiving is
 * disabled and hands the bytes to deliverData. Deactivation or disposal stops the thread and
 * closes the socket.
 */
package QualaRex;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 UDP socket control that receives datagrams on a background thread.
 */
public class UdpSocketControl extends BaseConnection {
    /** The socket operations of this Java platform. */
    private static final SocketFactory platform = new SocketFactory();
    // 1 = inactive, 2 = active
    private int state = 1;
    /**
     * Stays null when the constructor's listener is not a ResponseHandler; received data and
     * errors are then dropped.
     */
    private ResponseHandler listener;

    /**
     * Set to null by deactivate; openSocket closes whatever is here, including a handle given
     * through setSocketHandle, before opening its own socket.
     */
    private DatagramSocket socket = null;
    /**
     * The single packet reused by every send; setRemoteHost and setRemotePort change its target in
     * place while active.
     */
    private DatagramPacket packet;

    private ReceiveThread receiveThread;

    /**
     * Resolved with InetAddress.getByName on activation even when useConnected is off, because the
     * send packet needs an address.
     */
    private String remoteHost = "";
    private int remotePort = 0;
    /**
     * An empty value is passed to the socket factory as a null local address.
     */
    private String localHost = "";
    private int localPort = 0;

    /**
     * Used both as the socket receive buffer size and as the length of the receive thread's packet
     * buffer, so a longer datagram is cut to this many bytes.
     */
    private int inBufferSize = 2048;
    private int outBufferSize = 2048;

    private boolean receiveEnabled = true;
    private boolean useConnected = false;
    private boolean keepAlive = false;

    private int maxPacketSize = 2048;

    /**
     * Overwritten on activation with the reuse setting that the created socket actually reports.
     */
    private boolean shareLocalPort = false;

    /**
     * Read by the receive thread when a receive fails, so changing it while active takes effect on
     * the next failure.
     */
    private boolean keepSocketActive = false;

    /**
     * The listener is kept only if it implements ResponseHandler; syncRoot is handed to the base
     * connection and guards this control's state.
     */
    public UdpSocketControl(Object listener, Object syncRoot) {
        super(syncRoot);
        if (listener instanceof ResponseHandler) {
            this.listener = (ResponseHandler) listener;
        }
    }

    /**
     * Each known option sets the property when a value is given and returns an empty string, or
     * returns the current value as text when valueless; unknown names go to the base class.
     */
    @Override
    protected String processOption(ConfigEntry option)
            throws EncodingException {
        if (option.matchesName("QOSFlags")) {
            if (!option.isValueless()) {
                setQosFlags(option.getInt());
                return "";
            } else {
                return "" + getQosFlags();
            }
        } else if (option.matchesName("ShareLocalPort")) {
            if (!option.isValueless()) {
                setShareLocalPort(option.getBoolean());
                return "";
            } else {
                return "" + isShareLocalPort();
            }
        } else if (option.matchesName("UseConnected")) {
            if (!option.isValueless()) {
                setUseConnected(option.getBoolean());
                return "";
            } else {
                return "" + isUseConnected();
            }
        } else if (option.matchesName("MaxPacketSize")) {
            if (!option.isValueless()) {
                setMaxPacketSize(option.getInt());
                return "";
            } else {
                return "" + getMaxPacketSize();
            }
        } else if (option.matchesName("InBufferSize")) {
            if (!option.isValueless()) {
                setInBufferSize(option.getInt());
                return "";
            } else {
                return "" + getInBufferSize();
            }
        } else if (option.matchesName("OutBufferSize")) {
            if (!option.isValueless()) {
                setOutBufferSize(option.getInt());
                return "";
            } else {
                return "" + getOutBufferSize();
            }
        } else if (option.matchesName("AbsoluteTimeout")) {
            // AbsoluteTimeout is accepted and ignored, with or without a value.
            return "";
        } else if (option.matchesName("SocketHandle")) {
            if (!option.isValueless()) {
                setSocketHandle(option.getValue());
                return "";
            } else {
                return "" + getSocketHandle();
            }
        } else if (option.matchesName("TimeToLive")) {
            if (!option.isValueless()) {
                // Throws whenever a value is given, because setTimeToLive throws code 702 every
                // time; the valueless form reports 0.
                setTimeToLive(option.getInt());
            } else {
                return "" + getTimeToLive();
            }
        } else if (option.matchesName("KeepSocketActive")) {
            if (!option.isValueless()) {
                // Assigned directly, without the lock or the Active check that the other setters
                // make.
                keepSocketActive = option.getBoolean();
            } else {
                // Reports True or False capitalised, unlike the other boolean options, which use
                // Java's lowercase string form.
                return keepSocketActive ? "True" : "False";
            }
        } else if (option.matchesName("LocalHost")) {
            if (!option.isValueless()) {
                setLocalHost(option.getValue());
            } else {
                return getLocalHost();
            }
        } else if (option.matchesName("LocalPort")) {
            if (!option.isValueless()) {
                setLocalPort(option.getInt());
            } else {
                return "" + getLocalPort();
            }
        } else {
            return super.processOption(option);
        }

        // Reached by the options that set a value without returning on their own.
        return "";
    }

    public void setSocketHandle(Object value)
            throws EncodingException {
        // The value must be a DatagramSocket or the cast throws ClassCastException; a handle set
        // while inactive is closed and replaced when the control activates.
        socket = (DatagramSocket) value;
    }

    public Object getSocketHandle() {
        return socket;
    }

    /**
     Writes a byte[] to the remote host.
     */
    public void writeBytes(byte[] bytes)
            throws EncodingException {
        // Null or empty arrays are ignored without requiring the control to be active.
        sendBytes(bytes);
    }

    //============================================================================
    // Socket configuration options
    //============================================================================

    /**
     Specifies the Time To Live (TTL) option.
     Status: not supported at this time
     */
    public int getTimeToLive() {
        return 0;
    }

    public void setTimeToLive(int timeToLive)
            throws EncodingException {
        throw new EncodingException(702, "SetTimeToLive not yet implemented.");
    }

    /**
     Specifies the QOS flags of the control.
     Status: not supported at this time
     */
    public int getQosFlags() {
        return 0;
    }

    public void setQosFlags(int qosFlags)
            throws EncodingException {
        throw new EncodingException(702, "SetQOSFlags not yet implemented.");
    }

    //============================================================================
    // Initialization
    //============================================================================

    public void setActive(boolean active)
            throws EncodingException {

        // Activating an active control throws code 104, while deactivating an inactive one does
        // nothing; both run under the lock, so the receive thread cannot observe a half-built
        // control.
        synchronized (syncRoot) {
            if (active) {
                if (state == 2) {
                    throw new EncodingException(104, "Control is already Active.");
                }

                activate();
            } else if (state == 2) {
                deactivate();
            }
        }
    }

    public boolean isActive() {
        return state == 2;
    }

    private void activate()
            throws EncodingException {
        try {
            openSocket();
            // The new thread first blocks on syncRoot, which the caller of setActive still holds,
            // so it reads socket and inBufferSize only after activation completes.
            receiveThread = new ReceiveThread(daemonThreads);
            receiveThread.start();
            // Set only after the socket is open and the thread has started, so a failure leaves
            // the control inactive.
            state = 2;
        } catch (IOException ex) {
            // Stops a started thread and closes any socket opened before the failure, then the
            // wrapped error is thrown.
            deactivate();
            throw new EncodingException(ex);
        }
    }

    private void openSocket()
            throws IOException {
        // Closing first means a reopen from the receive thread, or a handle given earlier, is
        // replaced rather than left open.
        if (socket != null) {
            socket.close();
            socket = null;
        }

        // Get the local and remote endpoints.
        InetAddress local = localHost.length() == 0 ? null : InetAddress.getByName(localHost);
        InetAddress remote = InetAddress.getByName(remoteHost);

        socket = platform.createDatagramSocket(local, localPort, shareLocalPort);
        // Records whether address reuse actually took effect, so isShareLocalPort reports the real
        // socket setting.
        shareLocalPort = platform.isReuseAddress(socket);
        // The 100 ms timeout makes receive return regularly; the receive thread treats each
        // timeout as a retry.
        socket.setSoTimeout(100);

        if (useConnected) {
            // A connected socket needs a real port; a zero RemotePort is rejected here, after the
            // socket has already been created.
            if (remotePort == 0) {
                throw new EncodingException(116, "RemotePort can't be zero. Please specify a valid service port number.");
            }

            platform.connectDatagramSocket(socket, remote, remotePort);
        }

        platform.setSendBufferSize(socket, outBufferSize);
        platform.setReceiveBufferSize(socket, inBufferSize);
        // Starts with the inherited emptyBuffer and zero length; sendRange fills in the data
        // before each send.
        packet = new DatagramPacket(emptyBuffer, 0, remote, remotePort);
    }

    private void deactivate() {
        // State is cleared first, so isActive and the setters see an inactive control while the
        // thread and socket are shut down.
        state = 1;

        if (receiveThread != null) {
            // stopThread clears the thread's running flag and wakes it if it waits on syncRoot.
            receiveThread.stopThread();
            receiveThread = null;
        }

        if (socket != null) {
            // Closing the socket makes a blocked receive fail; the thread then finds running false
            // and returns.
            socket.close();
        }

        socket = null;
        packet = null;
    }

    //============================================================================
    // State
    //============================================================================

    /**
     A value indicating whether this control is connected to
     a single remote end-point, which means you can only receive data from and
     send data to the remote host and port specified with the RemoteHost and
     RemotePort properties.
     */
    public void setUseConnected(boolean useConnected)
            throws EncodingException {
        synchronized (syncRoot) {
            // The connection mode is applied only in openSocket, so a change while active is
            // refused with code 117.
            if (state == 2) {
                throw new EncodingException(117, "Cannot change UseConnection while control is Active.");
            }

            this.useConnected = useConnected;
        }
    }

    public boolean isUseConnected() {
        return useConnected;
    }

    //============================================================================
    // Packet Handling
    //============================================================================

    /**
     A value indicating whether received packets are delivered to the listener.
     While disabled, the receive thread waits before delivering.
     */
    public void setReceiveEnabled(boolean receiveEnabled) {
        synchronized (syncRoot) {
            this.receiveEnabled = receiveEnabled;
            // Waiters on syncRoot are woken, so a receive thread held back by a disabled receive
            // rechecks at once instead of after its 100 ms wait.
            HashtableUtil.notifyAllWaiters(syncRoot);
        }
    }

    public boolean isReceiveEnabled() {
        return receiveEnabled;
    }

    public void setMaxPacketSize(int maxPacketSize)
            throws EncodingException {
        synchronized (syncRoot) {
            if (state == 2) {
                throw new EncodingException(112, "Cannot change the MaxPacketSize while control is Active.");
            }

            this.maxPacketSize = maxPacketSize;
        }
    }

    public int getMaxPacketSize() {
        return maxPacketSize;
    }

    public void sendRange(byte[] bytes, int offset, int length)
            throws EncodingException {
        // Null data or a zero length returns at once, even when the control is inactive.
        if (bytes == null || length == 0) {
            return;
        }

        // The lock serialises use of the single shared packet, so concurrent sends cannot
        // overwrite each other's data or target.
        synchronized (syncRoot) {
            if (state != 2) {
                throw new EncodingException(109, "Control must be Active for this operation.");
            }

            try {
                platform.setPacketData(packet, bytes, offset, length);
                socket.send(packet);

                // Counts the requested length once send returns without error.
                onBytesTransferred(length);
            } catch (IOException ex) {
                throw new EncodingException(ex);
            }
        }
    }

    /**
     Sends a byte array to the remote endpoint.
     */
    public void sendBytes(byte[] bytes)
            throws EncodingException {
        if (bytes == null || bytes.length == 0) {
            return;
        }

        sendRange(bytes, 0, bytes.length);
    }

    public void setKeepAlive(boolean keepAlive) {
        synchronized (syncRoot) {
            this.keepAlive = keepAlive;
        }
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    /**
     A value indicating whether the local port is opened for sharing
     with other sockets.
     */
    public boolean isShareLocalPort() {
        // After activation this reflects the socket's actual reuse setting, not only the requested
        // one.
        return shareLocalPort;
    }

    public void setShareLocalPort(boolean shareLocalPort)
            throws EncodingException {
        synchronized (syncRoot) {
            if (state == 2) {
                // Refused with code 113 while active because openSocket applies reuse only when it
                // creates the socket.
                throw new EncodingException(113, "Cannot change ShareLocalPort option while the control is Active.");
            }

            this.shareLocalPort = shareLocalPort;
        }
    }

    //============================================================================
    // Buffer Sizes
    //============================================================================

    /**
     The inbound buffer size, in bytes, for this control.
     */
    public void setInBufferSize(int inBufferSize)
            throws EncodingException {
        synchronized (syncRoot) {
            // While active, the new size is applied to the socket first, and the field is left
            // unchanged if that fails. The receive thread picks up the stored value on its next
            // loop.
            if (state == 2) {
                try {
                    platform.setReceiveBufferSize(socket, inBufferSize);
                } catch (SocketException ex) {
                    throw new EncodingException(ex);
                }
            }

            this.inBufferSize = inBufferSize;
        }
    }

    public int getInBufferSize() {
        return inBufferSize;
    }

    public void setOutBufferSize(int outBufferSize)
            throws EncodingException {
        synchronized (syncRoot) {
            // As with the inbound size, a live socket is updated first and the value is stored
            // only if that succeeds.
            if (state == 2) {
                try {
                    platform.setSendBufferSize(socket, outBufferSize);
                } catch (SocketException ex) {
                    throw new EncodingException(ex);
                }
            }

            this.outBufferSize = outBufferSize;
        }
    }

    public int getOutBufferSize() {
        return outBufferSize;
    }

    //============================================================================
    // Socket Endpoints
    //============================================================================

    public void setLocalHost(String localHost)
            throws EncodingException {
        synchronized (syncRoot) {
            if (state == 2) {
                throw new EncodingException(107, "Cannot change the LocalHost while control is Active.");
            }

            // Null is stored as an empty string, which openSocket treats as no specific local
            // address.
            this.localHost = localHost != null ? localHost : "";
        }
    }

    public String getLocalHost() {
        synchronized (syncRoot) {
            // While active, this returns the address the socket is actually bound to rather than
            // the configured one.
            return state == 2 ?
                    socket.getLocalAddress().getHostAddress() : localHost;
        }

    }

    public void setLocalPort(int localPort)
            throws EncodingException {
        synchronized (syncRoot) {
            if (state == 2) {
                throw new EncodingException(106, "Cannot change the LocalPort while control is Active.");
            }

            this.localPort = localPort;
        }
    }

    public int getLocalPort() {
        synchronized (syncRoot) {
            // While active, this returns the socket's bound port, which can differ from the
            // configured value.
            return state == 2 ? socket.getLocalPort() : localPort;
        }

    }

    //============================================================================
    // Routing Information
    //============================================================================

    /**
     Specifies the remote hostname or IP address.
     */
    public void setRemoteHost(String remoteHost)
            throws EncodingException {
        synchronized (syncRoot) {
            // Null is stored as an empty string.
            if (remoteHost == null) {
                remoteHost = "";
            }

            if (state == 2) {
                // A connected socket's peer is fixed, so changes are refused with code 114;
                // otherwise the shared packet is retargeted for later sends.
                if (useConnected) {
                    throw new EncodingException(114, "Cannot change the RemoteHost when control is Active.");
                }

                try {
                    // A name that cannot be resolved throws before the field changes, so
                    // remoteHost and the packet stay in step.
                    packet.setAddress(InetAddress.getByName(remoteHost));
                } catch (UnknownHostException ex) {
                    throw new EncodingException(ex);
                }
            }

            this.remoteHost = remoteHost;
        }
    }

    public String getRemoteHost() {
        return remoteHost;
    }

    /**
     Specifies the remote port number.
     */
    public void setRemotePort(int remotePort)
            throws EncodingException {
        synchronized (syncRoot) {
            if (state == 2) {
                // As with RemoteHost, the change is refused with code 115 when connected, and
                // otherwise applied to the shared packet straight away.
                if (useConnected) {
                    throw new EncodingException(115, "You cannot change the RemotePort when control is Active.");
                }

                packet.setPort(remotePort);
            }

            this.remotePort = remotePort;
        }
    }

    public int getRemotePort() {
        return remotePort;
    }

    //============================================================================
    // Event Handlers
    //============================================================================

    /** Set while a wrapper (ConnectionWrapper) configures the control; errors are not reported then. */
    boolean initializing = false;

    /** Whether datagrams this control sends to its own port are delivered to it. */
    private boolean loopback = true;

    public void setLoopback(boolean loopback) {
        this.loopback = loopback;
    }

    public void deliverData(byte[] buffer, String address, int port) {
        // When loopback is off, a datagram whose source port equals the local port is dropped if
        // its address equals the bound address or the socket is bound to the wildcard address. For
        // example, with a wildcard binding on port 5000, a datagram from any address with source
        // port 5000 is dropped.
        if (!loopback && socket != null && port == socket.getLocalPort()
                && socket.getLocalAddress() != null && (socket.getLocalAddress().isAnyLocalAddress() || address.equals(socket.getLocalAddress().getHostAddress()))) {
            return;
        }
        // The listener runs on the receive thread while that thread holds syncRoot.
        if (listener != null) {
            listener.onResponse(buffer, address, port);
        }
    }

    @Override
    public void onError(int code, String description) {
        // Errors are dropped while initializing is set or when there is no listener.
        if (listener != null && !initializing) {
            listener.onError(code, description);
        }
    }

    //============================================================================
    // Cleanup
    //============================================================================

    @Override
    void onDispose() {
        synchronized (syncRoot) {
            // Base cleanup runs first, and deactivation errors are ignored so they do not
            // interrupt disposal.
            super.onDispose();

            try {
                setActive(false);
            } catch (EncodingException ex) {
            }
        }
    }

    //============================================================================
    // ReceiveThread
    //============================================================================

    class ReceiveThread extends Thread {
        /**
         * Cleared by stopThread and checked under syncRoot after each receive error and each
         * delivery.
         */
        private boolean running = true;

        public ReceiveThread(boolean isDaemon) {
            setDaemon(isDaemon);
        }

        void stopThread() {
            running = false;
            // Wakes the thread if it is waiting for receiving to be re-enabled.
            HashtableUtil.notifyAllWaiters(syncRoot);
        }

        @Override
        public void run() {
            DatagramPacket dp;
            DatagramSocket sock;
            int bufferSize;

            // Blocks until the activating call releases syncRoot, then snapshots socket and buffer
            // size; a thread stopped before this point exits at once.
            synchronized (syncRoot) {
                if (!running) {
                    return;
                }

                bufferSize = inBufferSize;
                dp = new DatagramPacket(new byte[inBufferSize], inBufferSize);
                sock = socket;
            }

            byte[] temp;

            while (true) {
                try {
                    // bufferSize tracks the allocated array length, not the current packet length.
                    // For example, shrinking from 2048 to 1024 only shortens the packet, and a
                    // later change to 1500 still fits the 2048 array. Only a value above 2048
                    // allocates a new array.
                    synchronized (syncRoot) {
                        // Check if the in buffer size has been changed.
                        if (inBufferSize < bufferSize) {
                            // It's smaller, so we can reuse the current byte[].
                            dp.setLength(inBufferSize);
                        } else if (inBufferSize > bufferSize) {
                            // It's bigger, so we must allocate the new size.
                            dp.setData(new byte[inBufferSize]);
                            bufferSize = inBufferSize;
                        }
                    }

                    // Blocks for at most the 100 ms socket timeout.
                    sock.receive(dp);

                    // Make a copy of the buffer for in case the event listener decides to
                    // pass this array off as in-use by some other asynchronous operation.
                    temp = new byte[dp.getLength()];
                    // Copies exactly the received length, because the packet's array is reused for
                    // the next datagram.
                    System.arraycopy(dp.getData(), 0, temp, 0, temp.length);
                    onBytesTransferred(temp.length);
                } catch (InterruptedIOException timeout) {
                    // A timeout just retries without checking running, so the thread stops through
                    // a failing receive on the closed socket.
                    continue;
                } catch (IOException receiveError) {
                    synchronized (syncRoot) {
                        if (!running) {
                            return;
                        }

                        EncodingException ex = new EncodingException(receiveError);
                        // Every receive error while running is reported before any reopen is
                        // attempted.
                        onError(ex.getCode(), ex.getMessage());

                        // With KeepSocketActive, a closed socket is reopened and the loop
                        // continues with the new one; a failed reopen reports the error,
                        // deactivates the control and ends the thread.
                        if (isSocketClosedError(ex)) {
                            try {
                                // openSocket closes the old socket and also rebuilds the shared
                                // send packet, so later sends go through the new socket as well.
                                openSocket();
                                sock = socket;
                            } catch (IOException reopenError) {
                                deactivate();
                                EncodingException reopenFailure = new EncodingException(reopenError);
                                onError(reopenFailure.getCode(), reopenFailure.getMessage());
                                return;
                            }
                        }

                        // Without a reopen, the loop retries on the same socket.
                        continue;
                    }
                }

                // Prime the packet for the next receive operation; a larger buffer
                // is allocated at the top of the loop.
                dp.setLength(Math.min(inBufferSize, dp.getData().length));

                synchronized (syncRoot) {
                    // While receiving is disabled, the thread waits in 100 ms steps; wait releases
                    // syncRoot, so setters and stopThread can run meanwhile.
                    while (running && !receiveEnabled) {
                        try {
                            syncRoot.wait(100);
                        } catch (InterruptedException intrEx) {
                        }
                    }

                    // The datagram is still delivered if the thread was stopped while waiting,
                    // because running is checked only afterwards.
                    deliverData(temp, dp.getAddress().getHostAddress(), dp.getPort());

                    if (!running) {
                        return;
                    }
                }
            }
        }

        /**
         * Only a code 700 error whose message is System error: socket closed, compared ignoring
         * case, counts, and only while keepSocketActive is set.
         */
        private boolean isSocketClosedError(EncodingException ex) {
            return keepSocketActive &&
                    ex.getCode() == 700 &&
                    ex.getMessage().equalsIgnoreCase("System error: socket closed");
        }
    }

}
