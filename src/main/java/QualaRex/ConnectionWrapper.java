package QualaRex;

/**
 * A wrapper around the socket engine that forwards its events to a listener.
 */
public class ConnectionWrapper implements ResponseHandler {

  /**
   * Assigned in the constructor; close checks it for null, the other methods use it directly.
   */
  private UdpSocketControl engine = null;
  private DatagramListener listener = null;

  /**
   * Constructs a new handler with no event listener.
   */
  public ConnectionWrapper() {
    this(null);
  }

  /**
   * Constructs a new handler with the specified event listener.
   * @param listener the <code>DatagramListener</code> for event notification
   */
  public ConnectionWrapper(DatagramListener listener) {

    this.listener = listener;

    // These defaults are applied while initializing is set, and any EncodingException from them is
    // ignored.
    try {

      // The wrapper hands itself to the engine, as the ResponseHandler it implements.
      engine = new UdpSocketControl(this, this);
      engine.initializing = true;
      engine.setLoopback(false);
      engine.setLocalPort(0);
      engine.setRemoteHost("");
      engine.setRemotePort(0);
      engine.setTimeToLive(0);

    } catch (EncodingException e) { /* ignore */ }
    // Cleared after the defaults whether or not they threw.
    engine.initializing = false;

  }

  /**
   * Sets the listener. If not set, no event notification will occur.
   * @param listener The <code>DatagramListener</code> to set
   */
  public void setListener(DatagramListener listener) {
    this.listener = listener;
  }

  /**
   * @return true if receiving is enabled; false otherwise
   */
  public boolean isReceiveEnabled() {
    return engine.isReceiveEnabled();
  }

  /**
   * Enables or disables receiving.
   * @param ib true to enable; false otherwise
   */
  public void setReceiveEnabled(boolean ib) {

    // The checked EncodingException is rethrown unchecked as WrappedException; every engine call
    // below follows this pattern.
    try {
      engine.setReceiveEnabled(ib);
    } catch (EncodingException e) {
      throw new WrappedException(e);
    }

  }

  /**
   * Determines if the socket is active.
   * @return true if the socket is active; false otherwise
   */
  public boolean isActive() {
    return engine.isActive();
  }

  /**
   * Activates or deactivates the socket.
   * @param connect true to activate the socket; false otherwise
   */
  public void setActive(boolean connect) {

    try {
      engine.setActive(connect);
    } catch (EncodingException e) {
      throw new WrappedException(e);
    }

  }

  /**
   * Sends a copy of the specified byte array.
   * @param message the message to send
   */
  public void send(byte[] message) {

    try {
      // The array is cloned, so changes the caller makes afterwards cannot alter what was handed
      // to the engine. Null is passed through unchanged.
      engine.sendBytes(message != null ? message.clone() : null);
    } catch (EncodingException e) {
      throw new WrappedException(e);
    }

  }

  /**
   * Sends the specified part of a byte array.
   * @param message the message to send
   * @param off     the start offset in the message
   * @param len     the number of bytes to send
   */
  public void send(byte message[], int off, int len) {

    try {
      // Only the range from off for len bytes is copied and sent.
      engine.sendBytes(StringCodec2.copyRange(message, off, len));
    } catch (EncodingException e) {
      throw new WrappedException(e);
    }

  }

  /**
   * Sends the bytes of the specified string.
   * @param message the text to send
   */
  public void send(String message) {

    try {
      // getBytes uses the platform default charset, so the bytes sent for non-ASCII text depend on
      // the platform.
      engine.sendBytes(message.getBytes());
    } catch (EncodingException e) {
      throw new WrappedException(e);
    }

  }

  /**
   * Determines if keepalives are enabled.
   * @return true if keepalives are enabled; false otherwise
   */
  public boolean isKeepAlive() {
    return engine.isKeepAlive();
  }

  /**
   * Enables keepalives.
   * @param keepAlive true to enable keepalives; false otherwise
   */
  public void setKeepAlive(boolean keepAlive) {

    try {
      engine.setKeepAlive(keepAlive);
    } catch (EncodingException e) {
      throw new WrappedException(e);
    }

  }

  /**
   * @return the local host
   */
  public String getLocalHost() {
    return engine.getLocalHost();
  }

  /**
   * Sets the local host.
   * @param host the host to set
   */
  public void setLocalHost( String host) {

    try {
      engine.setLocalHost(host);
    } catch (EncodingException e) {
      throw new WrappedException(e);
    }

  }

  /**
   * @return the local port
   */
  public int getLocalPort() {
    return engine.getLocalPort();
  }

  /**
   * Sets the local port.
   * @param port the port to use
   */
  public void setLocalPort(int port) {

    try {
      engine.setLocalPort(port);
    } catch (EncodingException e) {
      throw new WrappedException(e);
    }

  }

  /**
   * @return the remote host
   */
  public String getRemoteHost() {
    return engine.getRemoteHost();
  }

  /**
   * Sets the remote host.
   * @param host the host to set
   */
  public void setRemoteHost(String host) {

    try {
      engine.setRemoteHost(host);
    } catch (EncodingException e) {
      throw new WrappedException(e);
    }

  }

  /**
   * @return the remote port
   */
  public int getRemotePort() {
    return engine.getRemotePort();
  }

  /**
   * Sets the remote port.
   * @param port the port to use
   */
  public void setRemotePort(int port) {

    try {
      engine.setRemotePort(port);
    } catch (EncodingException e) {
      throw new WrappedException(e);
    }

  }

  /**
   * Returns the time to live.
   * @return the time to live
   */
  public int getTimeToLive() {
    return engine.getTimeToLive();
  }

  /**
   * Sets the time to live.
   * @param ttl the time to live to set
   */
  public void setTimeToLive(int ttl) {

    try {
      engine.setTimeToLive(ttl);
    } catch (EncodingException e) {
      throw new WrappedException(e);
    }

  }

  /**
   * Looks up the given host through the engine.
   * @param host the host to use
   * @return the engine's result
   */
  public String lookup(String host) {

    try {
      // This lookup does not use engine, so it works before any socket settings are made.
      return HashtableUtil.getHostAddress(host, false);
    } catch (EncodingException e) {
      throw new WrappedException(e);
    }

  }

  /**
   * Lets the engine process pending work.
   */
  public void processPending() {

    try {
      engine.processEvents();
    } catch (EncodingException e) {
      throw new WrappedException(e);
    }

  }

  /**
   * Writes the bytes through the engine.
   * @param datagram the byte array to write
   */
  public void write(byte[] datagram) {

    try {
      engine.writeBytes(datagram);
    } catch (EncodingException e) {
      throw new WrappedException(e);
    }

  }

  /**
   * Closes the connection.
   */
  public void close() {

    try {
      // close does nothing when engine is null.
      if (engine != null) {
        engine.close();
      }
    } catch (EncodingException e) {
      throw new WrappedException(e);
    }

  }

  /**
   * Events are dropped while no listener is set; setListener can attach one at any time.
   */
  public void onResponse(byte[] data, String remoteHost, int port) {

    if (listener != null) {
      listener.onDatagram(data, remoteHost, port);
    }

  }

  /**
   * Error events are forwarded only when a listener is set.
   */
  public void onError(int errnum, String message) {

    if (listener != null) {
      listener.onError(errnum, message);
    }

  }

  /**
   * Ready events are likewise dropped without a listener.
   */
  public void onReady() {

    if (listener != null) {
      listener.onReady();
    }

  }

}
