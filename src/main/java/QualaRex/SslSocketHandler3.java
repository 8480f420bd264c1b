package QualaRex;

import java.io.IOException;
import java.net.Socket;
import java.security.cert.X509Certificate;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.SSLSocket;

/**
 * Provides SSL connection utilities.
 */

class SslSocketHandler3 extends RecordingController
{
  static final String[] PROTOCOLS = new String[]{"TLSv1", "TLSv1.1", "TLSv1.2", "SSLv3", "SSLv2Hello", ""};
  final static int[] CIPHER_BITS = new int[]{192, 3 << 8, 3 << 10, 3 << 4, 3 << 2, 3};
  protected String protocol = "TLS";
  protected String sessionId = "";
  protected boolean dheFirst = false;
  protected boolean java5Plus;

  protected String keyManagerAlgorithm = "SunX509";
  protected String trustManagerAlgorithm = keyManagerAlgorithm;
  protected String keyStoreType = "";

  protected int minCipherStrength;
  protected int cipherMask = 4032;
  protected String[] enabledSuites = {"*"};

  protected KeyPairWrapper keyMaterial = null;
  protected KeyPairWrapper trustMaterial = null;
  protected RecordingController parentConnection;

  protected java.net.Socket socket;
  protected SSLSocket sslSocket;
  protected KeyPairWrapper sessionContext = null;
  protected Object stateLock = new Object();




  SslSocketHandler3(RecordingController parent, Object data)
  {
    super(data);
    parentConnection = parent;
    java5Plus = androidVersion >= 5.0;
  }

  SslSocketHandler3() throws Exception
  {
    super(null);
    parentConnection = null;
  }

  /**
   * Finds a key length in bits from the cipher name after "_WITH_". A known cipher prefix sets the
   * default. Then each later "_" token that parses as a number overrides it, so the last number
   * wins. For example, AES_128_CBC gives 128 and RC4_128 gives 128.
   */
  private int cipherStrength(String name)
  {
    name = name.toUpperCase();
    int keyLength = 0;
    int index = name.indexOf("_WITH_");
    if (index != -1)
    {
      index += "_WITH_".length();
      // Match cipher before truncating string
      String sub = name.substring(index);
      if (sub.startsWith("FORTEZZA_CBC"))
      {
        index += "FORTEZZA_CBC".length();
        keyLength = 96;
      }
      else if (sub.startsWith("IDEA_CBC"))
      {
        index += "IDEA_CBC".length();
        keyLength = 128;
      }
      else if (sub.startsWith("RC2_CBC"))
      {
        index += "RC2_CBC".length();
      }
      else if (sub.startsWith("RC4"))
      {
        index += "RC4".length();
      }
      else if (sub.startsWith("DES40_CBC"))
      {
        index += "DES40_CBC".length();
        keyLength = 40;
      }
      else if (sub.startsWith("DES_CBC"))
      {
        index += "DES_CBC".length();
        keyLength = 56;
      }
      else if (sub.startsWith("3DES_EDE_CBC"))
      {
        index += "3DES_EDE_CBC".length();
        keyLength = 168;
      }
      else
      {
        // For an unknown cipher, index -1 makes the token scan begin at the start of the whole
        // name.
        index = -1;
      }

      // Check for explicit cipher strength value
      StringTokenizer tok = new StringTokenizer(name.substring(index + 1), "_");
      while (tok.hasMoreTokens())
      {
        try
        {
          String num = tok.nextToken();
          keyLength = Integer.parseInt(num);
        }
        catch (Exception e)
        {
          continue;
        }
      }
    }
    return keyLength;
  }

  /**
   * A list of exactly "*" uses the socket's enabled suites when java5Plus is set, and its
   * supported suites, less anonymous and NULL-encryption ones, otherwise. An empty list is
   * returned as is. A minimum strength of 0 turns strength filtering off; otherwise anonymous
   * suites are dropped too.
   */
  private String[] enabledCipherSuites()
  {
    if (enabledSuites.length == 0)
      return enabledSuites;

    String[] suites = enabledSuites;
    if (enabledSuites[0].equals("*"))
    {
      suites = java5Plus
        ? sslSocket.getEnabledCipherSuites()
        : sslSocket.getSupportedCipherSuites();
      if (!java5Plus)
      {
        Vector kept = new Vector();
        for (int i = 0; i < suites.length; i++)
          if (suites[i].indexOf("_anon_") == -1 && suites[i].indexOf("_NULL_") == -1)
            kept.addElement(suites[i]);
        suites = (String[])kept.toArray(new String[kept.size()]);
      }
    }

    // Remove suites below minimum strength, and anonymous ones
    if (minCipherStrength != 0)
    {
      Vector elements = new Vector();
      for (int i = 0; i < suites.length; i++)
      {
        String suite = suites[i];
        if (cipherStrength(suite) >= minCipherStrength && suite.indexOf("_anon_") == -1)
          elements.addElement(suite);
      }
      return (String[])elements.toArray(new String[elements.size()]);
    }
    return suites;
  }

  /**
   * Subclasses should override to clear session state (reconnect or disconnect)
   */
  void clearSessionState()
  {
  }

  /**
   * Subclasses should override to clear key state (reconnect or disconnect)
   */
  void clearKeyState() throws CryptoException
  {
  }

  /**
   * Subclasses should override to throw away context state (reconnect or disconnect)
   */
  void clearContextState()
  {
  }

  /**
   * Subclasses should override to create the SSL socket over the given socket
   */
  void wrapSocket(Socket socket, String host, boolean verify, boolean checkCertificateHost)
    throws CryptoException
  {
  }

  protected void applyCipherSuites(boolean useClientMode)
  {
    String[] suites = enabledCipherSuites();

    // Move DHE suites to the front
    if (dheFirst())
    {
      // DHE suites are swapped forward in the order they were found; one already in place stays
      // there and the index moves past it.
      int firstDheIndex = 0;
      for (int i = 0; i < suites.length; i++)
      {
        if (suites[i].contains("_DHE_"))
        {
          String tmp = suites[firstDheIndex];
          suites[firstDheIndex] = suites[i];
          suites[i] = tmp;
          firstDheIndex++;
        }
      }
    }

    StringBuffer buff = new StringBuffer();
    for (int i = 0; i < suites.length; i++)
    {
      buff.append(suites[i]);
      if (i < suites.length - 1)
        buff.append("; ");
    }
    logMessage("Enabling requested cipher suites [" + buff + "]");
    // The suites are set before the client mode. Both need sslSocket, which wrapSocket must have
    // created.
    sslSocket.setEnabledCipherSuites(suites);
    sslSocket.setUseClientMode(useClientMode);
  }

  void throwPendingError() throws CryptoException
  {
    if (pendingError != null)
    {
      logMessage(pendingError.getMessage());
      CryptoException err = pendingError;
      pendingError = null;
      throw err;
    }
  }

  /**
   * Sets the algorithm used to create the SSL context; "*" selects "TLS".
   *
   * @param protocolValue the protocol value
   */
  void setProtocol(String protocolValue)
  {
    // Changing the protocol drops the context state. Setting the same value again keeps it.
    String lastProtocol = protocol;
    protocol = StringCodec2.sanitize(protocolValue);
    if (protocol.equals("*"))
    {
      protocol = "TLS";
    }
    if (!protocol.equals(lastProtocol))
    {
      clearContextState();
    }
  }

  /**
   * Gets the ssl algorithm (ie, SSLv3, TLS, TLSv1)
   *
   * @return ssl algorithm
   */
  String getProtocol()
  {
    return protocol;
  }

  /**
   * Specifies whether cipher suites using DHE are moved to the start of the list.
   *
   * @param value true, if dheFirst
   */
  void setDheFirst(boolean value)
  {
    this.dheFirst = value;
  }

  /**
   * Gets whether cipher suites using DHE are moved to the start of the list.
   *
   * @return true, if dheFirst
   */
  boolean dheFirst()
  {
    return this.dheFirst;
  }


  /**
   * Specifies whether a Java version greater than or equal to Java5 is being used.
   *
   * @param value java version
   */
  void setJava5Plus(boolean value)
  {
    this.java5Plus = value;
  }

  /**
   * Whether the Java running version is greater than or equal to Java5.
   *
   * @return java version
   */
  boolean isJava5Plus()
  {
    return this.java5Plus;
  }

  /**
   * Sets the session id for the context
   *
   * @param id session id
   */
  void setSessionId(String id) throws CryptoException
  {
    String lastId = sessionId;
    sessionId = StringCodec2.sanitize(id);
    if (!sessionId.equals(lastId))
    {
      clearSessionState();
      clearKeyState();
      clearContextState();
    }
  }

  /**
   * Gets the session id
   *
   * @return session id
   */
  String getSessionId()
  {
    return sessionId;
  }

  /**
   * Sets the secure socket context for the connection.
   *
   * @param context      the ssl context object
   */
  void setSessionContext(KeyPairWrapper context) throws CryptoException
  {
    KeyPairWrapper lastContext = sessionContext;
    sessionContext = context;
    // Any change of the context object, including to null, clears the session, the key and the
    // context state.
    if ((context == null && lastContext != null) || (context != null && context != lastContext))
    {
      clearSessionState();
      clearKeyState();
      clearContextState();
    }
  }

  /**
   * Specifies the client key material
   *
   * @param keyMaterial the client key material
   */
  public void setKeyMaterial(KeyPairWrapper keyMaterial) throws CryptoException
  {
    this.keyMaterial = keyMaterial;
  }

  /**
   * @return object that provides trust manager for the connection
   */
  KeyPairWrapper getTrustMaterial()
  {
    return trustMaterial;
  }

  /**
   * Sets the minimum cipher strength; suites below it are not enabled.
   *
   * @param minCipherStrength minimum cipher strength
   */
  void canSimulate(int minCipherStrength)
  {
    this.minCipherStrength = minCipherStrength;
  }

  /**
   * Gets a minimum cipher strength
   *
   * @return minimum cipher strength
   */
  int getMinCipherStrength()
  {
    return minCipherStrength;
  }

  /**
   * Sets the cipher mask
   *
   * @param cipherMask the cipher mask
   */
  void initEventQueue(int cipherMask)
  {
    this.cipherMask = cipherMask;
  }

  /**
   * Returns an integer representation of the cipher mask
   *
   * @return integer representation of the cipher mask
   */
  int getCipherMask()
  {
    return cipherMask;
  }

  /**
   * Specifies cipher suites
   *
   * @param value cipher suites as a semicolon-separate list
   */
  void setEnabledSuites(String value)
  {
    Vector suites = new Vector();
    StringTokenizer tokenizer = new StringTokenizer(StringCodec2.sanitize(value), ";");
    while (tokenizer.hasMoreTokens())
    {
      suites.addElement(tokenizer.nextToken().trim());
    }
    enabledSuites = (String[])suites.toArray(new String[suites.size()]);
  }

  /**
   * Gets a string representing the enabled cipher suites.
   *
   * @return semicolon separated list of enabled suites
   */
  String getEnabledSuitesString()
  {
    StringBuffer buff = new StringBuffer();
    for (int i = 0; i < enabledSuites.length; i++)
    {
      buff.append(enabledSuites[i]);
      if (i < enabledSuites.length - 1)
        buff.append("; ");
    }
    return buff.toString();
  }

  /**
   * Adds SSL Wrapper to existing connections and starts the handshake
   *
   * @throws CryptoException
   */
  Socket connect(Socket in, String host,
                 boolean clientSocketMode, boolean verbose, boolean requireClientAuth,
                 boolean verifyServerCertificate, boolean verifyHostname) throws CryptoException
  {
    socket = in;
    wrapSocket(in, host, verifyServerCertificate, verifyHostname);
    applyCipherSuites(clientSocketMode); // Can throw exception
    // With an event loop present, the handshake is left to that loop, and neither the client auth
    // nor the handshake is done here.
    if (getEventLoop() == null)
    {
      if (!clientSocketMode)
        sslSocket.setNeedClientAuth(requireClientAuth);

      handshake(verbose);

      return sslSocket;
    }

    return sslSocket;
  }

  /**
   * The callers hold lock, which notifyAll needs. The complete flag makes sure only the first of
   * several calls logs, reports and cleans up.
   */
  private void finishHandshake(String cipher, CryptoException err, boolean[] complete)
  {
    if (complete[0])
      return;

    complete[0] = true;

    if (err == null)
      logMessage("Ending handshake sequence. Negotiated SSL parameters: " + cipher);
    else
    {
      logMessage("Handshake failed. " + err.getMessage());
      reportError(err);
      if (parentConnection != null)
        parentConnection.reportError(err);
    }
    cleanup(err, socket, sslSocket);
    lock.notifyAll();
  }

  void handshake(boolean blocking) throws CryptoException
  {
    final boolean[] complete = {false};
    logMessage("Starting handshake sequence.");

    // With a parent, the handshake runs on its own thread, and the parent's events are pumped
    // below while it runs. Without a parent, it blocks the caller here.
    if (parentConnection != null)
    {
      new Thread()
      {
        @Override
        public void run()
        {
          try
          {
            sslSocket.startHandshake(); // Can block
            synchronized (lock)
            {
              String cipherSuite = sslSocket.getSession() == null ? null : sslSocket.getSession().getCipherSuite();
              finishHandshake(cipherSuite, null, complete);
            }
          }
          catch (IOException e)
          {
            synchronized (lock)
            {
              String msg = "Cannot conclude ssl handshake. Cause: " + e.getMessage() + ".";
              CryptoException err = new CryptoException(13003, msg);
              finishHandshake(null, err, complete);
            }
          }
        }
      }.start();
    }
    else
    {
      try
      {
        sslSocket.startHandshake(); // Can block
        synchronized (lock)
        {
          String cipherSuite = sslSocket.getSession() == null ? null : sslSocket.getSession().getCipherSuite();
          finishHandshake(cipherSuite, null, complete);
        }
      }
      catch (IOException e)
      {
        synchronized (lock)
        {
          String msg = "Cannot conclude ssl handshake. Cause: " + e.getMessage() + ".";
          CryptoException err = new CryptoException(13003, msg);
          finishHandshake(null, err, complete);
        }
      }
    }


    throwPendingError();

    if (!blocking)
      return;

    // The loop polls for errors and completion. It waits up to 100 ms at a time, releasing lock
    // and woken early by finishHandshake's notifyAll. Interrupts are ignored.
    synchronized (lock)
    {
      while (true)
      {
        throwPendingError();
        if (complete[0])
          break;

        // Process the event
        if (parentConnection != null)
          parentConnection.computeRemainingTimeout();
        try
        {
          // Wait for the handshake to finish
          lock.wait(100);
        }
        catch (InterruptedException e)
        {
        }
      }

    }
    logMessage("Finishing handshake sequence.");
  }

  /**
   * Returns the hex digest of the certificate's DER encoding, or an empty string if encoding
   * fails.
   */
  protected String certificateFingerprint(X509Certificate clientEndPoint)
  {
    try
    {
      return StringCodec2.toHex(StringCodec2.digest(clientEndPoint.getEncoded()));
    }
    catch (Exception e)
    {
      return "";
    }
  }

  boolean isSslSocket(Socket socket)
  {
    return socket instanceof SSLSocket;
  }

  void onHandshakeData(byte[] data, String cert, String sn, String issuer, boolean[] stop)
  {

  }

  void onHandshakeDataOut(byte[] data, String cert, String sn, String issuer, boolean[] stop)
  {

  }

  void logMessage(String msg)
  {

  }

  void cleanup(CodedException err, Object socket, Object sslSocket)
  {

  }
}
