/*
 * Holds TLS settings and turns a plain socket into a configured SSLSocket whose handshake it
 * drives. wrapSocket calls attachSocket, which must leave sslSocket set. configureSocket then
 * applies the filtered cipher suites and the client or server mode, and performHandshake starts
 * the handshake, inline or on its own thread when a parent connection exists. Results meet under
 * the lock object: onHandshakeDone records the first outcome in a shared flag, stores any failure
 * in pendingException and wakes waiters, and throwPendingException rethrows that failure once.
 * createServerSocket follows the same order through configureServerSocket and sslServerSocket.
 */
package QualaRex;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

class SslSocketProvider extends FilterBase {
    final static String sunKeyManagerAlgorithm = "SunX509";
    final static String keyStoreType = "JKS";
    final static String defaultProtocol = "TLS";
    
    final static int strength192 = 192;
    final static int strength48 = 48;
    final static int strength12 = 12;
    final static int strength3 = 3;

    final static String[] protocolNames = new String[] {"TLSv1", "SSLv3", "SSLv2Hello", ""};
    final static int[] strengthLevels = new int[] {strength192, strength48, strength12, strength3};
    
    protected String protocol = defaultProtocol;
    protected String keyStore = "";
    protected String defaultKeyManagerAlgorithm = sunKeyManagerAlgorithm;
    protected String keyManagerAlgorithm = defaultKeyManagerAlgorithm;
    protected String trustStore = "";
    protected int minStrength;
    protected int maxStrength = 0xff;
    /**
     * The single entry "*" stands for the socket's own enabled suites, which
     * getEnabledCipherSuites resolves.
     */
    protected String[] cipherSuites = new String[] {"*"};
    
    protected FilterBase parentConnection;
    protected Socket socket;
    protected SSLSocket sslSocket;
    protected SSLServerSocket sslServerSocket;
    protected StorageSlot credentials = null;
    protected StorageSlot keyManager = null;
    protected StorageSlot trustManager = null;
    
    /**
     * Handshake failure kept until throwPendingException rethrows it and clears it.
     */
    protected ExceptionText pendingException;
    
    SslSocketProvider(FilterBase parentConnection, Object owner) {
    	super(owner);
    	this.parentConnection = parentConnection;
    }
    
    /**
     * Without a parent connection the handshake runs on the calling thread, and the four-argument
     * wrapSocket never waits.
     */
    SslSocketProvider() throws Exception {
    	super(null);
    	parentConnection = null;
    }
    
    /**
     * Reads a strength from a suite name. The cipher right after "_WITH_" sets a fixed value, then
     * each later underscore token that parses as an integer replaces it, so the last number wins
     * and non-numeric tokens are skipped. For "TLS_RSA_WITH_RC4_128_MD5", pos is 7, id becomes 13,
     * RC4 moves it to 16, and the tokens of "128_MD5" give 128. A name without "_WITH_" returns 0.
     */
    private int getCipherStrength(String text) {
	
	int id = 0;
	int strength = 0;
		
    	text = text.toUpperCase();
    	int pos = text.indexOf("_WITH_");
    	
    	if (pos != -1) {
    	
	    	id += pos + "_WITH_".length();
	    	
	    	String suffix = text.substring(id);
	    	
	    	if (suffix.startsWith("FORTEZZA_CBC")) {
	    		strength = 96;
	    		id += "FORTEZZA_CBC".length();
	    	} else if (suffix.startsWith("IDEA_CBC")) {
	    		strength = 128;
	    		id += "IDEA_CBC".length();
	    	} else if (suffix.startsWith("RC2_CBC")) {
	    		id += "RC2_CBC".length();
	    	} else if (suffix.startsWith("RC4")) {
	    		id += "RC4".length();
	    	} else if (suffix.startsWith("DES40_CBC")) {
	    		strength = 40;
	    		id += "DES40_CBC".length();
	    	}  else if (suffix.startsWith("DES_CBC")) {
	    		strength = 56;
	    		id += "DES_CBC".length();
	    	} else if (suffix.startsWith("3DES_EDE_CBC")) {
	    		strength = 168;
	    		id += "3DES_EDE_CBC".length();
	    	} else {
	    		// For an unlisted cipher, id + 1 is 0, so the whole name is tokenized;
	    		// "TLS_RSA_WITH_AES_256_GCM_SHA384" yields 256 because "SHA384" does not parse.
	    		id = -1;
	    	}
	    	
	    	StringTokenizer tok = new StringTokenizer(text.substring(id + 1), "_");
	    	
	    	while (tok.hasMoreTokens()) {
		    	try {
		    		strength = Integer.parseInt(tok.nextToken());
		    	} catch (Exception e) {
		    	}
	    	}
	    
    	}
    	
    	return strength;
    }
    
    /**
     * Expands "*" to the socket's default enabled suites, then drops suites below minStrength, and
     * anonymous ones, when it is nonzero. An empty list is returned as it is, and sslSocket must already be set when "*"
     * is used.
     */
    private String[] getEnabledCipherSuites() {
    
    	if (cipherSuites.length == 0) return cipherSuites;
    
    	String[] suites = cipherSuites;
    	
    	if (cipherSuites[0].equals("*")) {
    		suites = sslSocket.getEnabledCipherSuites();
    	}
    	
    	if (minStrength != 0) {
	
		// Remove cipher suites that do not fulfill requirements.
		
		Vector list = new Vector();
		
		for (int i = 0; i < suites.length; i++) {
			String elem = suites[i];
			// A name without "_WITH_" scores 0, so such suites are dropped whenever minStrength is
			// positive.
			if (getCipherStrength(elem) >= minStrength && elem.indexOf("_anon_") == -1) {
				list.addElement(elem);
			}
		}
		
		return (String[])list.toArray(new String[list.size()]);
	 	
	} else {
	
		return suites;
		
	}
	
    }	

    /**
     * Empty here; setKeyStore and setCredentials call reset and then reapplyConfig, while the
     * trust store and key manager algorithm setters call reapplyConfig alone.
     */
    void reset () {
    }
    
    void reapplyConfig () throws ExceptionText {
    }
    
    /**
     * Must leave sslSocket set, since configureSocket and performHandshake use it directly.
     */
    void attachSocket (Socket attach, boolean wait) throws ExceptionText {
    }
    
    protected void configureSocket(boolean clientMode) {

    	String[] suites = getEnabledCipherSuites();

	StringBuffer sb = new StringBuffer();
	
	for (int i = 0; i < suites.length; i++) {
		sb.append(suites[i]);
		if (i < (suites.length - 1)) sb.append("; ");
	}
		
	log("Enabling requested cipher suites [" + sb + "]");
    	
    	sslSocket.setEnabledCipherSuites(suites);
    	
    	// setUseClientMode throws IllegalArgumentException once handshaking has begun, so
    	// configureSocket must run before performHandshake.
    	sslSocket.setUseClientMode(clientMode);
    	
    }
    
    void configureServerSocket(String local_ip_address, int local_port, int backlog, boolean setImplementingSocket) throws ExceptionText {
    } 
    
    /**
     * Clears the field before throwing, so a stored failure surfaces only once, whichever caller
     * reaches it first.
     */
    void throwPendingException () throws ExceptionText {
    	if (pendingException != null) {
	    	log(pendingException.getMessage());
	    	ExceptionText t = pendingException;
	    	pendingException = null;
	    	throw t;
	}
    }
    
    void setProtocol (String value) { 
     	protocol = StringCodec2.normalize(value);
     	// A "*" value falls back to "TLS".
     	if (protocol.equals("*")) {
     		protocol = defaultProtocol;
     	}
    }
    String getProtocol () { return protocol; }
    void setKeyStore (String value) throws ExceptionText {
    	keyStore = StringCodec2.normalize(value);
    	reset();
    	reapplyConfig();
    }
    String getKeyStore () { return keyStore; }
    void setKeyManagerAlgorithm (String value) throws ExceptionText {
    	keyManagerAlgorithm = StringCodec2.normalize(value);
    	// "*" maps back to defaultKeyManagerAlgorithm, which starts as "SunX509".
    	if (keyManagerAlgorithm.equals("*")) {
    		keyManagerAlgorithm = defaultKeyManagerAlgorithm;
    	}
    	reapplyConfig();
    }
    String getKeyManagerAlgorithm () { return keyManagerAlgorithm; }
    void setTrustStore (String value) throws ExceptionText {
    	trustStore = StringCodec2.normalize(value);
    	reapplyConfig();
    }
    String getTrustStore () { return trustStore; }
    void setCredentials (StorageSlot value) throws ExceptionText {
    	credentials = value;
    	reset();
    	reapplyConfig();
    }
    StorageSlot getCredentials () throws ExceptionText {
    	return credentials;
    }
    /**
     * Stores credentials without the reset and reapplyConfig that setCredentials triggers.
     */
    void setCredentialsQuietly (StorageSlot value) throws ExceptionText {
    	credentials = value;
    }
    StorageSlot getCredentialsRaw () throws ExceptionText {
    	return credentials;
    }
    public void setKeyManager (StorageSlot value) throws ExceptionText {
    	keyManager = value;
    }
    StorageSlot getKeyManager () { return keyManager; }
    StorageSlot getTrustManager () { return trustManager; }
    void setMinStrength (int value) { minStrength = value; }
    int getMinStrength () { return minStrength; }
    void setMaxStrength (int value) { maxStrength = value; }
    int getMaxStrength () { return maxStrength; }
    /**
     * Splits the normalized value on semicolons and trims each entry; a value with no tokens
     * leaves an empty list, which getEnabledCipherSuites passes through unchanged.
     */
    void setCipherSuites (String value) {
    	Vector list = new Vector();
    	StringTokenizer tok = new StringTokenizer(StringCodec2.normalize(value), ";");
    	while (tok.hasMoreTokens()) {
    		list.addElement(tok.nextToken().trim());
    	}
    	cipherSuites = (String[])list.toArray(new String[list.size()]);	
    }
    
    /**
     * Joins with "; ", which setCipherSuites splits and trims back into the same list.
     */
    String getCipherSuites () {
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < cipherSuites.length; i++) {
		sb.append(cipherSuites[i]);
		if (i < (cipherSuites.length - 1)) sb.append("; ");
	}
	return sb.toString();    
    }
    
    /**
     * Timeouts are ignored in this class; getTimeout always reports 0.
     */
    void setTimeout(int timeout) { }
    
    int getTimeout() { return 0; }
    
    Socket wrapSocket(Socket socket, boolean clientMode, boolean needClientAuth, boolean attachWait) throws ExceptionText {
    	// Waits for the handshake only when a parent connection exists and its mode is nonzero.
    	return wrapSocket(socket, clientMode, parentConnection != null && parentConnection.mode != 0, needClientAuth, attachWait);
    }

    Socket wrapSocket(Socket socket, boolean clientMode, boolean wait, boolean needClientAuth, boolean attachWait) throws ExceptionText {

    	// The plain socket is kept so that onHandshakeDone can hand it to onError.
    	this.socket = socket;

    	attachSocket(socket, attachWait);
    	
    	configureSocket(clientMode);
    	
    	// Client authentication applies only to the server side of the handshake.
    	if (!clientMode) {
		sslSocket.setNeedClientAuth(needClientAuth);
	}
    	
    	performHandshake(wait);
    	
    	// Callers get the SSL socket, not the plain one passed in.
    	return sslSocket;

    }
    
    /**
     * Both callers hold lock, which lock.notifyAll needs to avoid IllegalMonitorStateException.
     * onError is called on success too, with a null exception.
     */
    private void onHandshakeDone (HandshakeCompletedEvent event, ExceptionText exception, boolean[] completed) {
    	if (completed[0]) return; // If we already received one completed
    		// event, we ignore any additional ones.
    		
    	completed[0] = true;

    	if (exception == null) {
 		log("Ending handshake sequence. Negotiated SSL parameters: " + event.getCipherSuite());
	} else {
	
		log("Handshake failed. " + exception.getMessage());
	
		setPendingException(exception);
	}

	onError(exception, socket, sslSocket);

	lock.notifyAll();
    }
    
    void attachSslSocket(Socket attach, boolean wait) throws ExceptionText {
    	sslSocket = (SSLSocket)attach;
    	performHandshake(wait);
    }
    
    void performHandshake(boolean wait) throws ExceptionText {
     
    	// A one-element array lets the anonymous listener and thread update a flag shared with the
    	// wait loop, since captured locals must be final.
    	final boolean[] completed = new boolean[] {false};
    
	// Registered before startHandshake so that a completion event arriving during the handshake
	// reaches this listener.
	sslSocket.addHandshakeCompletedListener( new HandshakeCompletedListener() {
	    public void handshakeCompleted(HandshakeCompletedEvent event) {
			synchronized(lock) {
				onHandshakeDone(event, null, completed);
			}
		}
	});
    
	log("Starting handshake sequence.");

	if (parentConnection != null) {
		// Run the handshake on a separate thread; the parent connection is polled below.
		Thread t = new Thread() {
			public void run() {
				try {
					sslSocket.startHandshake();
				} catch (IOException e) {
					synchronized(lock) {
						String error = "Cannot conclude ssl handshake. Cause: " + e.getMessage() + ".";
						ExceptionText failure = new ExceptionText(13003, error);
						onHandshakeDone(null, failure, completed);
					}
				}
			}
		};
		// This method carries on at once after starting the thread, so the throwPendingException
		// below sees only a failure that is already recorded.
		t.start();
	} else {
		try
		{
			// Blocks until the handshake ends; a failure is recorded through onHandshakeDone and
			// thrown just below.
			sslSocket.startHandshake();
		}
		catch (IOException e)
		{
			synchronized(lock) {
				String error = "Cannot conclude ssl handshake. Cause: " + e.getMessage() + ".";
				ExceptionText failure = new ExceptionText(13003, error);
				onHandshakeDone(null, failure, completed);
			}
		}
	}

	throwPendingException();

	// With wait false, a threaded handshake may still be running when this returns.
	if (!wait) return;

	// Loops until the handshake completes or fails. It wakes every 100 ms or on notifyAll;
	// interrupts are swallowed and the loop goes on.
	synchronized (lock) {
    		
    		while (true) {
    			
    			throwPendingException();
    			
    			// Checked after throwPendingException because a failure also sets completed; this
    			// order throws the failure instead of treating it as success.
    			if (completed[0]) {
    				break;
    			}
   			
    			if (parentConnection != null) { 
    			   	// The parent's event loop runs first; the wait on lock below lets the
    			   	// handshake's completion in.
    			   	parentConnection.waitForEvents();
    			}
    			try {
    				lock.wait(100L);
    			} catch (InterruptedException e) {
    			}
    		}
	}
	
	log("Finishing handshake sequence.");
	
    }
    
    /**
     * configureServerSocket must set sslServerSocket before setNeedClientAuth uses it.
     */
    ServerSocket createServerSocket(String local_ip_address, int local_port, int backlog, boolean need_client_auth, boolean set_implementing_socket) throws ExceptionText {

    	configureServerSocket(local_ip_address, local_port, backlog, set_implementing_socket);

    	setNeedClientAuth(need_client_auth);
	
	return sslServerSocket;
    }
    
    protected void setNeedClientAuth(boolean need_client_auth) throws ExceptionText {
		// Any exception here, including a NullPointerException from an unset sslServerSocket, is
		// rethrown wrapped in ExceptionText.
		try {
			sslServerSocket.setNeedClientAuth(need_client_auth);
		} catch (Exception e) {
			throw new ExceptionText(e);
		}
    }
    
    boolean isSslSocket(Socket socket) {
    	return (socket instanceof SSLSocket);
    }
    
    void onIncomingData (byte[] buffer, String buffer8, String lowIn, String data, boolean[] received) {
    }

    void onOutgoingData (byte[] buffer, String buffer8, String lowIn, String data, boolean[] send) {
    }

    /**
     * log, onError and the data hooks do nothing in this class.
     */
    void log(String text) {
    }

    void onError(ExceptionText error, Object p1, Object p2) {
    }

}
