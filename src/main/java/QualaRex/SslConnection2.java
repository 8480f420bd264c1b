package QualaRex;

import java.io.IOException;
import java.net.Socket;
import java.security.cert.X509Certificate;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.SSLSocket;

/** SSL socket configuration and handshake support. */
class SslConnection2 extends ParserBase2
{
  /** Protocol names, with their bit masks in protocolMasks. */
  static final String[] protocolNames = { "TLSv1", "TLSv1.1", "TLSv1.2", "SSLv3", "SSLv2Hello", "" };

  /**
   * Each entry pairs with the protocolNames entry at the same index; the default cipherMask 0xfc0
   * is the OR of the first three entries, 0xc0 | 0x300 | 0xc00.
   */
  static final int[] protocolMasks = { 0xc0, 0x300, 0xc00, 0x30, 0x0c, 0x03 };

  /** Value of the protocol property. */
  protected String protocol = "TLS";
  /** Value of the cipherSuiteFilter property. */
  protected String cipherSuiteFilter = "";
  /** Determines whether DHE cipher suites are preferred over other. */
  protected boolean preferDhe = false;
  /** Selection of enabled cipher suites. <code>sslSocket.getEnabledCipherSuites()</code> is used instead of <code>sslSocket.getSupportedCipherSuites()</code>. */
  protected boolean useEnabledCiphers;
  /** Algorithm for JSSE key manager. */
  protected String keyManagerAlgorithm = "SunX509";
  /** Algorithm for JSSE trust manager. */
  protected String trustManagerAlgorithm = keyManagerAlgorithm;
  /** Alias of the key pair entry to use for the SSL connection. */
  protected String keyAlias = "";
  /** Minimum cipher strength property. */
  protected int minStrength;
  /** Protocol bit mask, combined from protocolMasks. */
  protected int cipherMask = 0xfc0;
  /** String array with cipher suites. */
  protected String[] cipherSuites = { "*" };
  /** Client certificate. */
  protected KeyInfo2 clientCertificate = null;
  /** Server certificate. */
  protected KeyInfo2 serverCertificate = null;
  /** Socket implementation. */
  protected Socket socket;
  /** SSL socket implementation. */
  protected SSLSocket sslSocket;
  /** Delegate connector. */
  protected ParserBase2 delegate;
  /** The active certificate. */
  protected KeyInfo2 activeCertificate = null;

  /** Creates an instance bound to a delegate. */
  SslConnection2(ParserBase2 module, Object source)
  {
    super(source);
    delegate = module;
    // Enabled rather than supported suites are used for "*" only when runtimeVersion is at least
    // 5; the no-argument constructor leaves this false.
    useEnabledCiphers = (runtimeVersion >= 5);
  }

  /** Convenience constructor */
  SslConnection2()
    throws Exception
  {
    super(null);
    delegate = null;
  }
  
  /** Compute cipher strength. */
  private int getCipherStrength(String cipherSuite)
  {
    // Matching is case-insensitive, so "tls_rsa_with_aes_128_cbc_sha" and
    // "TLS_RSA_WITH_AES_128_CBC_SHA" give the same strength.
    cipherSuite = cipherSuite.toUpperCase();
    int idx = cipherSuite.indexOf("_WITH_");
    int strength = 0;
    if (idx != -1) {
      int pos = -1;
      idx += "_WITH_".length();
      String substr = cipherSuite.substring(idx);
      // Known cipher names set a base strength and mark where the name ends; RC2 and RC4 have no
      // base and rely on a trailing number.
      if (substr.startsWith("FORTEZZA_CBC")) {
        strength = 96;
        pos = idx + "FORTEZZA_CBC".length();
      }
      else if (substr.startsWith("IDEA_CBC")) {
        strength = 128;
        pos = idx + "IDEA_CBC".length();
      }
      else if (substr.startsWith("RC2_CBC")) {
        pos = idx + "RC2_CBC".length();
      }
      else if (substr.startsWith("RC4")) {
        pos = idx + "RC4".length();
      }
      else if (substr.startsWith("DES40_CBC")) {
        strength = 40;
        pos = idx + "DES40_CBC".length();
      }
      else if (substr.startsWith("DES_CBC")) {
        strength = 56;
        pos = idx + "DES_CBC".length();
      }
      else if (substr.startsWith("3DES_EDE_CBC")) {
        strength = 168;
        pos = idx + "3DES_EDE_CBC".length();
      }
      // parse the rest of the string for embedded digit
      StringTokenizer st = new StringTokenizer(cipherSuite.substring(pos + 1), "_");
      int value = 0;
      while (st.hasMoreTokens()) {
        try {
          value = Integer.parseInt(st.nextToken());
          strength = value;
        }
        catch (Exception ex) {
        }
      }
    }
    return strength;
  }

  /** Select cipher suites based on cipher strength. */
  private String[] selectCipherSuites()
  {
    // An empty list is returned as is, so no cipher suites get enabled on the socket.
    if (cipherSuites.length == 0)
      return cipherSuites;
    String[] all;
    // A leading "*" selects every suite the socket reports and ignores any other entries in the
    // list.
    if (cipherSuites[0].equals("*"))
      all = (useEnabledCiphers ? sslSocket.getEnabledCipherSuites() : sslSocket.getSupportedCipherSuites());
    else
      all = cipherSuites;
    // A minStrength of 0 turns filtering off; otherwise suites with no parsable strength (0) are
    // dropped, and so are anonymous ones.
    if (minStrength != 0) {
      Vector v = new Vector();
      for (int i = 0; i < all.length; i++) {
        String suite = all[i];
        int strength = getCipherStrength(suite);
        if (strength >= minStrength && suite.indexOf("_anon_") == -1)
          v.addElement(suite);
      }
      return (String[])v.toArray(new String[v.size()]);
    }
    else
      return all;
  }

  /** Callback, called on configuration changes. */
  void resetSession()
  {
  }

  /** Callback, called on configuration changes. */
  void reinitSocket()
    throws CodedException2
  {
  }

  /** Callback, called when the configuration has changed. */
  void onConfigChanged()
  {
  }

  /** Callback. Prepares the SSL socket for handshake. */
  void configureSocket(Socket baseSocket, String host, boolean enableHostsChallenge, boolean enableSni)
    throws CodedException2
  {
  }

  /** Apply the specified cipher suites to the socket instance. */
  protected void applyCipherSuites(boolean isClient)
  {
    String[] suites = selectCipherSuites();
    // Moves DHE suites ahead of the others by swapping them into the next front slot, keeping the
    // DHE suites in their original order. The swaps change the array returned by
    // selectCipherSuites, which may be the cipherSuites field itself.
    if (isPreferDhe()) {
      // set preferred suites to front
      int pos = 0;
      for (int i = 0; i < suites.length; i++) {
        if (suites[i].contains("_DHE_")) {
          if (pos < i) {
            String tmp = suites[pos];
            suites[pos] = suites[i];
            suites[i] = tmp;
          }
          pos += 1;
        }
      }
    }
    StringBuffer tmp = new StringBuffer();
    for (int i = 0; i < suites.length; i++) {
      tmp.append(suites[i]);
      // formattare la lista per renderla facilmente leggibile
      if (i < suites.length - 1)
        tmp.append("; ");
    }
    logMessage("Enabling requested cipher suites [" + tmp + "]");
    // The enabled suites and the client mode must be set before performHandshake starts the
    // handshake.
    sslSocket.setEnabledCipherSuites(suites);
    sslSocket.setUseClientMode(isClient);
  }

  /** Throw errors when they occur during asynchronous communication. */
  void throwPendingError()
    throws CodedException2
  {
    if (pendingError != null) {
      logMessage(pendingError.getMessage());
      // The pending error is cleared before it is thrown, so each error is raised only once.
      CodedException2 x = pendingError;
      pendingError = null;
      throw x;
    }
  }
  
  /** Write own members.  */
  void setProtocol(String s)
  {
    String old = protocol;
    protocol = StringCodec2.normalize(s);
    // "*" is an alias for the default "TLS". onConfigChanged runs only when the normalized value
    // actually changes.
    if (protocol.equals("*"))
      protocol = "TLS";
    if (!protocol.equals(old))
      onConfigChanged();
  }

  /** Read own members. */
  String getProtocol()
  {
    return protocol;
  }

  /** Write own members. */
  void setPreferDhe(boolean value)
  {
    preferDhe = value;
  }

  /** Read own members. */
  boolean isPreferDhe()
  {
    return preferDhe;
  }

  /** Write own members. */
  void setUseEnabledCiphers(boolean value)
  {
    useEnabledCiphers = value;
  }

  /** Read own members. */
  boolean isUseEnabledCiphers()
  {
    return useEnabledCiphers;
  }

  /** Write own members. */
  void setCipherSuiteFilter(String s)
    throws CodedException2
  {
    String old = cipherSuiteFilter;
    cipherSuiteFilter = StringCodec2.normalize(s);
    // Setting the same filter again does not reset the session or socket.
    if (!cipherSuiteFilter.equals(old)) {
      resetSession();
      reinitSocket();
      onConfigChanged();
    }
  }

  /** Read own members. */
  String getCipherSuiteFilter()
  {
    return cipherSuiteFilter;
  }

  /** Write own members.  */
  void setActiveCertificate(KeyInfo2 newCertificate)
    throws CodedException2
  {
    KeyInfo2 old = activeCertificate;
    activeCertificate = newCertificate;
    // The session is reset on any change of reference, including clearing to null; reassigning the
    // same object does nothing.
    if (((newCertificate == null) && (old != null)) || ((newCertificate != null) && (newCertificate != old))) {
      resetSession();
      reinitSocket();
      onConfigChanged();
    }
  }

  /** Identifies the certificate used for client side SSL connections. */
  public void setClientCertificate(KeyInfo2 newKey)
    throws CodedException2
  {
    clientCertificate = newKey;
  }

  /** Returns the server certificate. */
  KeyInfo2 getServerCertificate()
  {
    return serverCertificate;
  }

  /** Write own members. */
  void setMinStrength(int value)
  {
    minStrength = value;
  }

  /** Read own members. */
  int getMinStrength()
  {
    return minStrength;
  }

  /** Write own members. */
  void setCipherMask(int value)
  {
    cipherMask = value;
  }

  /** Read own members. */
  int getCipherMask()
  {
    return cipherMask;
  }
  
  /** Write own members. */
  void setCipherSuites(String value)
  {
    Vector v = new Vector();
    // Entries are separated by ";" and trimmed; an empty or blank value gives an empty list, which
    // later enables no suites.
    StringTokenizer st = new StringTokenizer(StringCodec2.normalize(value), ";");
    while (st.hasMoreTokens()) {
      String val = st.nextToken().trim();
      v.addElement(val);
    }
    cipherSuites = (String[])v.toArray(new String[v.size()]);
  }

  /** Read own members. */
  String getCipherSuites()
  {
    StringBuffer tmp = new StringBuffer();
    for (int i = 0; i < cipherSuites.length; i++) {
      tmp.append(cipherSuites[i]);
      // formattare la lista per renderla facilmente leggibile
      if (i < cipherSuites.length - 1)
        tmp.append("; ");
    }
    return tmp.toString();
  }
  
  /** Open encrypted socket. */
  Socket openSecureSocket(Socket plainSocket, String host, boolean isClient, boolean blockingHandshake, boolean enableClientAuth, boolean enableHostsCheck, boolean enableSni)
    throws CodedException2
  {
    socket = plainSocket;
    configureSocket(socket, host, enableHostsCheck, enableSni);
    applyCipherSuites(isClient);
    // When a handshake override is present, the socket is returned configured but without a
    // handshake, and client auth is not set.
    if (getHandshakeOverride() != null)
      return sslSocket;
    if (!isClient)
      sslSocket.setNeedClientAuth(enableClientAuth);
    performHandshake(blockingHandshake);
    return sslSocket;
  }
  
  /** Concludes the handshake process once and wakes up waiting threads. */
  private void finishHandshake(String result, CodedException2 x, final boolean[] completed)
  {
    // Runs only once per handshake, whichever of the success or failure paths reaches it first.
    // Callers hold lock, which notifyAll requires.
    if (completed[0])
      return;
    completed[0] = true;
    if (x == null)
      logMessage("Ending handshake sequence. Negotiated SSL parameters: " + result);
    else {
      logMessage("Handshake failed. " + x.getMessage());
      reportError(x);
      if (delegate != null)
        delegate.reportError(x);
    }
    onError(x, socket, sslSocket);
    lock.notifyAll();
  }

  /** Performs the SSL handshake, optionally blocking until it completes. */
  void performHandshake(boolean blockingHandshake)
    throws CodedException2
  {
    final boolean[] completed = { false };
    logMessage("Starting handshake sequence.");
    if (delegate != null) {
      // With a delegate, the handshake runs on its own thread and the caller may return before it
      // completes.
      new Thread()
      {
        @Override
        public void run()
        {
          try {
            sslSocket.startHandshake();
            synchronized(lock) {
              String result = (sslSocket.getSession() == null ? null : sslSocket.getSession().getCipherSuite());
              finishHandshake(result, null, completed);
            }
          }
          catch (IOException x) {
            synchronized(lock) {
              String message = "Cannot conclude ssl handshake. Cause: " + x.getMessage() + ".";
              CodedException2 ce = new CodedException2(13003, message);
              finishHandshake((String)null, ce, completed);
            }
          }
        }
      }.start();
    }
    else {
      try {
        sslSocket.startHandshake();
        synchronized(lock) {
          String result = (sslSocket.getSession() == null ? null : sslSocket.getSession().getCipherSuite());
          finishHandshake(result, null, completed);
        }
      }
      catch (IOException x) {
        synchronized(lock) {
          String message = "Cannot conclude ssl handshake. Cause: " + x.getMessage() + ".";
          CodedException2 ce = new CodedException2(13003, message);
          finishHandshake((String)null, ce, completed);
        }
      }
    }
    // check exceptions
    throwPendingError();
    if (!blockingHandshake)
      return;
    // block until completed
    synchronized(lock) {
      // The loop pumps the delegate, if any, then waits on lock for up to 100 ms, which lets the
      // handshake thread in, until finishHandshake sets completed. Interrupts are ignored.
      while (true) {
        throwPendingError();
        if (completed[0])
          break;
        if (delegate != null)
          delegate.processPending();
        try {
          lock.wait(100);
        }
        catch (InterruptedException x) {
        }
      }
    }
    logMessage("Finishing handshake sequence.");
  }
  
  /** Computes a fingerprint string of the certificate. */
  protected String computeFingerprint(X509Certificate cert)
  {
    String s;
    try {
      byte[] b = StringCodec2.digest(cert.getEncoded());
      s = StringCodec2.toHex(b);
    }
    catch (Exception x) {
      // Any encoding or digest failure produces an empty fingerprint instead of an exception.
      s = "";
    }
    return s;
  }

  /** Check whether socket is SSL socket. */
  boolean isSslSocket(Socket s)
  {
    return (s instanceof SSLSocket);
  }

  /** Callback for incoming data. */
  void onInputData(byte[] data, String type, String remoteHost, String localHost, boolean done[])
  {
  }

  /** Callback for outgoing data. */
  void onOutputData(byte[] data, String type, String localHost, String remoteHost, boolean done[])
  {
  }

  /** Log callback. */
  void logMessage(String txt)
  {
  }

  /** Just a callback. */
  void onError(CodedException2 x, Object socket, Object sslSocket)
  {
  }
}
