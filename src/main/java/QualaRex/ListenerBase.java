package QualaRex;

import java.net.ServerSocket;
import java.net.Socket;

/**
 * Base class for connectors that wait for connections and handle communications
 * with the connecting application(s).
 * 
 */
abstract class ListenerBase extends FirewallControl {
	//A thread used to wait for connections.
	public Thread listenThread = null;
	//The current listening socket.
	private ServerSocket serverSocket = null;

	//Bind exclusively to the specified address and port?
	protected boolean bindExclusively = true;
	//Optional maximum backlog.  The default is 0.
	protected int backlog = 0;
	//Set to true while accepting connections.
	protected boolean listening = false;
	//Use the default host when no host is configured?  The default is false.
	protected boolean useDefaultLocalHost = false;
	//Retry creating the server socket when no host is configured?  The default is false.
	protected boolean anyHostFallback = false;

	//A port range may be provided in the format #, #-#, or #,#-#.  If a port range
	// is used, the first available port will be used.
	private String portRange = "";
	//When specifying a port range, this is the current port in that range that
	// the listener is attempting to bind to.
	private int activePort = -1;
	
	/**
	 * Instantiates a ListenerBase with the given arguments.
	 * @param initParam An optional parameter for subclass-specific
	 *  initialisation behaviour (see subclasses).
	 * @param config an initialiser, which may take the form of a string or
	 *  a config item (see subclasses).
	 */
	ListenerBase(Object initParam, Object config) {
		super(initParam, config);
	}
	
	/**
	 * Instantiates a ListenerBase with the given arguments.
	 * @param initParam an initialiser passed on as the config, with no
	 *  init parameter.
	 */
	ListenerBase(Object initParam) {
		this(null, initParam);
	}

	@Override
	protected String accessProperty(ConfigEntry item) {
		if (item.matchesName("BindExclusively")) {
			if (item.isValueless())
				return isBindExclusively() + "";
			setBindExclusively(item.getBoolean());
			return "";
		}
		
		else
			return super.accessProperty(item);
	}

	@Override
	public void setLocalPort(int value) throws CodedException2 {
		synchronized (lock) {
			//Cannot change local port while the server is running:
			if (listening)
				throw new CodedException2(106,
					"Cannot change LocalPort when Listening is true.");

			//Set as usual:
			super.setLocalPort(value);
		}
	}

	@Override
	public void setLocalHost(String value) throws CodedException2 {
		synchronized (lock) {
			//Cannot change local host while the server is running:
			if (listening)
				throw new CodedException2(107,
					"Cannot change LocalHost when Listening is true.");

			//Set as usual:
			localHost = value;
			transport.setLocalHost(StringCodec2.normalize(value));
		}
	}

	@Override
	public int getLocalPort() {
		synchronized (lock) {
			//If the server is listening, the port is the bound port.
			if (listening)
				return HashtableUtil.getLocalPort(serverSocket);

			//Otherwise, the configured port:
			else
				return super.getLocalPort();
		}
	}

	@Override
	public String getLocalHost() {
		synchronized (lock) {
			//If the server is listening, the host is the bound host:
			if (listening)
				return HashtableUtil.getServerHostAddress(serverSocket);

			//Otherwise, return the configured host:
			if (localHost != null && localHost.length() > 0)
				return localHost;

			//If UseDefaultLocalHost is true, return the default:
			if (this.useDefaultLocalHost)
				return this.getDefaultLocalHost();

			//Default is an empty string (any IP address).
			return "";
		}
	}

	/**
	 * The default local host.
	 */
	protected String getDefaultLocalHost() {
		return HashtableUtil.getLocalHostName();
	}

	/**
	 * Optional backlog.  The default is 0.
	 */
	public void setBacklog(int value) throws CodedException2 {
		// Negative values become 0, which binds with the platform's default backlog.
		this.backlog = value > 0 ? value : 0;
	}
	public int getBacklog() {
		return this.backlog;
	}

	/**
	 * Bind exclusively to the specified address.  The default is true.
	 */
	public void setBindExclusively(boolean value) throws CodedException2 {
		this.bindExclusively = value;
	}
	public boolean isBindExclusively() {
		return this.bindExclusively;
	}

	/**
	 * A port range may be provided in the format #, #-#, or #,#-#.  If a port range
	 * is used, the first available port will be used.
	 */
	public String getPortRange() {
		return this.portRange;
	}
	public void setPortRange(String value) {
		this.activePort = -1;
		// Null is stored as an empty string so callers only test length; the search restarts from
		// the first port.
		this.portRange = (value == null) ? "" : value;
	}

	/**
	 * Returns true if the server is currently listening.
	 */
	public boolean isListening() {
		return this.listening;
	}

	/**
	 * Call this to make the subclass instance start listening for connections.
	 * @param value True to start listening (server mode), and false to
	 *  stop listening.
	 */
	public void setListening(boolean value) throws CodedException2 {
		//If they want it off, we can handle that on the stopListening():
		if (value == false) {
			// Turning off an idle listener is a no-op.
			if (this.listening)
				this.stopListening();
			return;
		}

		//If already listening, restart:
		if (this.listening)
			this.stopListening();

		//Do any initialization (for descendants):
		updateActiveAuthMode();

		//A certificate must be available before serving in this mode:
		if (this.listenerControl && getAuthMode() == 1 && getServerCertificate() == null)
			throw new CodedException2(282,
				"A valid certificate is required before the server can be activated.");

		//Open a server socket on the configured host/port:
		String host = this.getLocalHost();
		int port = this.getLocalPort();
		Exception ishl_ex = null;

		//First, create a server socket:
		try {
		this.serverSocket = new ServerSocket();

		} catch (Exception ex) {
			this.serverSocket = null;
			ishl_ex = ex;
		}

		//Use any host?
		try {
		// This retry repeats the same no-argument constructor, so it can only run after that
		// constructor has just failed and only when no host is set.
		if (this.serverSocket == null && (host == null || host.length() == 0) && this.anyHostFallback)
			this.serverSocket = new ServerSocket();

		} catch (Exception ex) {
			this.serverSocket = null;
			ishl_ex = ex;
		}

		// ishl_ex holds the last creation failure, so its message is carried into the thrown error
		// when there is one.
		if (this.serverSocket == null) {
			String description = "Could not create server socket";
			if (ishl_ex != null)
				description += ": " + CodedException2.messageOf(ishl_ex);
			else
				description += ".";
			throw new CodedException2(0, description);
		}
		
		//Then, set options:
		try {
			// Address reuse is enabled only when BindExclusively is false, letting another socket
			// share the address and port.
			this.serverSocket.setReuseAddress(!this.bindExclusively);
			this.serverSocket.setSoTimeout(0);

		} catch (Exception ex) {
			this.serverSocket = null;
			throw new CodedException2(0, "Could not configure server socket: " + CodedException2.messageOf(ex));
		}
		
		//If a range was provided, use the first available port within the range:
		if (this.portRange != null && this.portRange.length() > 0) {
			// activePort stays -1 until the range is first read, so a restart resumes from the
			// last bound port rather than the start of the range; setPortRange resets it to -1.
			if (this.activePort == -1)
				this.activePort = nextPortInRange(this.portRange, this.activePort);
			// A non-empty range overrides the configured LocalPort.
			port = this.activePort;
		}

		//Then bind to the socket:
		for (;;) {
			try {
				//Bind to the host, or to any address if there is none:
				java.net.InetSocketAddress socketAddress = null;
				if (host != null && host.length() != 0) {
					socketAddress = new java.net.InetSocketAddress(host, port);
				} else {
					socketAddress = new java.net.InetSocketAddress(port);
				}
				//Backlog?
				if (this.backlog > 0)
					this.serverSocket.bind(socketAddress, this.backlog);
				else
					this.serverSocket.bind(socketAddress);
					//Success.
				this.activePort = port;
				break;
			//If it didn't work and we've got a range, try the next port:
			} catch (Exception ex) {
				//Instead of throwing the exception (if a range is specified),
				//try to bind to the next available port in the range:
				int code = CodedException2.codeOf(ex);
				String description = "Could not bind server socket: " + CodedException2.messageOf(ex);

				//If port range not provided, don't keep trying to bind.
				if (this.portRange != null && this.portRange.length() != 0) {
					//Search for the next available port in the range:
					this.activePort = nextPortInRange(this.portRange, this.activePort);
					if (this.activePort != -1) {
						port = this.activePort;
						// Each failed port in a range is reported but not thrown; only the final
						// failure throws.
						onStatus(code, description);
						continue;
					}
				}

				//All ports tried, throw:
				try {
					this.serverSocket.close();
				} catch (java.io.IOException ignored) {
				}
				this.serverSocket = null;
				throw new CodedException2(code, description);
			}
		}

		//Next, create and start listening thread.
		try {
			this.listenThread = new Thread() {
					@Override
					public void run() {
						acceptConnections();
					}
				};
			this.listenThread.start();
		
			//Wait for the thread to start.
			while (!this.listening)
				processEvents();

		//If there's a problem, clean up:
		} catch (CodedException2 ex) {
			// A failure after binding must close the socket and end the thread, or the port stays
			// held.
			this.stopListening();
			throw ex;
		}
	}

	/**
	 * Searches the given ranges in the format #, #-#, or #,#-# for ports that
	 * follow the current port.
	 * @param portRange The range or ranges to search.
	 * @param currentPort The last port in this range that was tried.
	 * @return The next port after the current one within the ranges, -1 if there is none.
	 */
	private static int nextPortInRange(String portRange, int currentPort) {
		//Multiple ranges may be specified (separated by commas), so split on commas:
		String[] ranges = StringCodec2.split(portRange, ",", true);
		
		//Loop through ranges:
		for (int i = 0; i < ranges.length; i++) {
			if (ranges[i].length() == 0)
				continue;

			//Each range may be specified as porta, or portb-portd.
			//If porta or portb is greater than the current port, then this is the next port.
			String[] subRanges = StringCodec2.split(ranges[i], "-", true);
			try {
				if (subRanges.length > 0) {
					int portA = 0;
					portA = Integer.parseInt(subRanges[0]);
					// A single port, or the low end of a range, counts when it lies above the
					// current port.
					if (portA > currentPort)
						return portA;
				}
				
				if (subRanges.length > 1) {
					int portB = 0;
					portB = Integer.parseInt(subRanges[1]);
					if (portB > currentPort)
						//Just return the next port in the range, not portB
						// (that's the top port of the range):
						return currentPort + 1;
				}



			} catch (Exception e) {
				// ports don't parse, bad range format, continue
			}
		}
		
		//The current port isn't inside or after any of the ranges, return -1.
		//This is an error condition; an invalid port range is considered an error.
		return -1;
	}

	/**
	 * Stops the listener.
	 */
	protected void stopListening() {
		this.stopServer(true);
	}

	/**
	 * Stops the server.
	 * @param wait True to wait for the server to stop before returning, false
	 *  otherwise.
	 */
	protected void stopServer(boolean wait) {
		synchronized(lock) {
			//If not listening, ignore:
			if (!this.listening && this.listenThread == null)
				return;

			//Stop listening and wait for listen thread to end:
			this.listening = false;
			if (this.serverSocket != null) {
				//Close the socket (which causes the thread to stop quickly, if paused in the accept method).
				try {
					// Closing makes a blocked accept() throw, which lets the loop see the cleared
					// flag and end.
					this.serverSocket.close();
				} catch (java.io.IOException ex) {
				}
			}
			HashtableUtil.notifyAllWaiters(this.lock);

			//Wait for the listen thread to stop:
			if (wait) {
				// listenThread is cleared by acceptConnections only after it leaves its loop.
				while (this.listenThread != null)
					processEvents();
			}
		}
	}

	/**
	 * Listens for connections, and passes them on to handleSocket.
	 */
	protected void acceptConnections() {
		//This will be set to true after the server sockets are ready:
		this.listening = true;
		
		while (true) {
			//Check the listening flag:
			synchronized(lock) {
				// The flag is checked under the lock so a stop between connections ends the loop
				// before the next accept.
				if (!this.listening)
					break;
			}

			try {
			//Accept an incoming connection.
			Socket con = this.serverSocket.accept();
			//If MaxConnections have been reached, reject the connection:
			synchronized (lock) {
				// Slot checks and handing off run under the lock, so they are serialised with
				// stopServer and the setters.
				if (!this.hasConnectionSlot()) {
					onStatus(0, "Out of connection slots.");
					try {
						con.close();
					} catch (Exception ex) {
					}
					continue;

				//Otherwise, handle it.
				} else {
					try {
						boolean handled = this.handleSocket(con);
						// A handled socket belongs to the subclass and must not be closed here.
						if (handled)
							continue;

					//If there's a problem handling the socket, close it to signal the peer:
					} catch (Exception ex) {
						try {
							con.close();
						} catch (Exception ignored) {
						}
						onStatus(0, "Listening error: " + CodedException2.messageOf(ex));
						setException(ex);
						continue;
					
					}

					//Couldn't handle the socket:
					try {
						// handleSocket returned false, so the socket is closed as its contract
						// states.
						con.close();
					} catch (Exception ex) {
					}
				}
			}

			} catch (java.net.SocketTimeoutException ex) {
				//Timed out waiting for connection, continue to check signal.

			} catch (java.io.IOException ex) {
				//The socket has probably been closed because the server stopped.
				//Disregard as this is a normal part of the thread's lifetime.

			} catch (Exception ex) {
			//Fire an error event, and disregard.
				onStatus(0, CodedException2.messageOf(ex));
			}
		}

		//Indicate that the thread has stopped:
		synchronized (lock) {
			// Clearing the socket and signalling lets getLocalPort and getLocalHost fall back to
			// configured values.
			this.serverSocket = null;
			HashtableUtil.notifyAllWaiters(this.lock);
		}
		// Cleared last, after the socket is released, because stopServer waits on this field.
		this.listenThread = null;
	}

	/**
	 * Returns true if another connection may be accepted.
	 */
	protected abstract boolean hasConnectionSlot();
	/**
	 * Subclasses must implement this method to handle incoming connections.
	 * Returns false if the socket was not handled, in which case it is closed.
	 */
	protected abstract boolean handleSocket(Socket con);
}
