/*
 * Listening-socket lifecycle built on FirewallControl. setActive(true) creates a ServerSocket,
 * sets address reuse, and binds to the configured host and port or to the first free port from
 * bindSpec. It then starts a thread running acceptLoop and pumps processEvents until that thread
 * sets listening. acceptLoop blocks in accept and, under lock, passes each client socket to
 * handleConnection when hasConnectionSlot allows, otherwise closing it. shutdown clears listening
 * and closes the socket so accept fails and the loop exits, then optionally pumps events until
 * thread is cleared. The caller's thread and the accept thread share listening, serverSocket and
 * thread.
 */
package QualaRex;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

abstract class ServerListener extends FirewallControl
   {
   /**
    * Set by setActive and set back to null by acceptLoop as its last step; shutdown(true) waits
    * for that null.
    */
   public Thread thread = null;
   private ServerSocket serverSocket = null;
   /**
    * Applied inverted as setReuseAddress(!bindExclusively), so true turns address reuse off.
    */
   protected boolean bindExclusively = true;
   /**
    * 0 binds without a backlog argument, leaving the queue length to the JDK default.
    */
   protected int backlog = 0;
   /**
    * Set true only by the accept thread when acceptLoop starts, and set false by shutdown. The
    * loop tests it under lock before each accept.
    */
   protected boolean listening = false;
   protected boolean useLocalHost = false;
   /**
    * Permits a second ServerSocket construction attempt when the first failed and no local host is
    * set.
    */
   protected boolean allowAnyAddress = false;
   /**
    * Comma-separated ports or min-max ranges, tried in order by findFreePort. Empty means the
    * configured local port is used.
    */
   private String bindSpec = "";
   /**
    * Last port chosen from bindSpec, or -1 when none. It is kept across activations, so a restart
    * tries the same port again.
    */
   private int boundPort = -1;

   /////////////////////////////////////////////////////////////////////
   // Method:  ServerListener constructor
   /////////////////////////////////////////////////////////////////////
   ServerListener(Object worker, Object transport)
      {
      super(worker, transport);
      }

   /////////////////////////////////////////////////////////////////////
   // Method:  ServerListener constructor
   /////////////////////////////////////////////////////////////////////
   ServerListener(Object transport)
      {
      this(null, transport);
      }

   /////////////////////////////////////////////////////////////////////
   // Method:  accessProperty -- access property for ServerListener
   /////////////////////////////////////////////////////////////////////
   @Override
   protected String accessProperty(ConfigEntry param)
      {
      // A valueless BindExclusively request returns the flag as "true" or "false". A request with
      // a value sets the flag and returns "". Any other name goes to the superclass.
      if (param.matchesName("BindExclusively"))
         {
         if (param.isValueless())
            return "" + isBindExclusively();
         else
            {
            setBindExclusively(param.getBoolean());
            return "";
            }
         }
      else
         return super.accessProperty(param);
      }

   /////////////////////////////////////////////////////////////////////
   // Method:  setLocalPort  -- set local port for ServerListener
   /////////////////////////////////////////////////////////////////////
   @Override
   public void setLocalPort(int port) throws EncodingException
      {
      synchronized (lock)
         {
         // Host and port are fixed while listening because the socket is already bound. Attempts
         // to change them fail with error codes 106 and 107.
         if (listening)
            throw new EncodingException(106, "Cannot change LocalPort when Listening is true.");
         super.setLocalPort(port);
         }
      }

   /////////////////////////////////////////////////////////////////////
   // Method:  setLocalHost  -- set local host for ServerListener
   /////////////////////////////////////////////////////////////////////
   @Override
   public void setLocalHost(String host) throws EncodingException
      {
      synchronized (lock)
         {
         if (listening)
            throw new EncodingException(107, "Cannot change LocalHost when Listening is true.");
         localHost = host;
         transport.setLocalHost(BinaryCodec.orEmptyString(host));
         }
      }

   /////////////////////////////////////////////////////////////////////
   // Method:  getLocalPort  -- get local port for ServerListener
   /////////////////////////////////////////////////////////////////////
   @Override
   public int getLocalPort()
      {
      synchronized (lock)
         {
         // While listening, the socket's real port is reported. It can differ from the configured
         // one: a configured 0 lets the system pick an ephemeral port, and bindSpec may have
         // chosen a port such as 8001.
         if (listening)
            return HashtableUtil.getLocalPort(serverSocket);
         else
            return super.getLocalPort();
         }
      }

   /////////////////////////////////////////////////////////////////////
   // Method:  getLocalHost  -- get local host for ServerListener
   /////////////////////////////////////////////////////////////////////
   @Override
   public String getLocalHost()
      {
      synchronized (lock)
         {
         // While listening, the bound address is reported. Otherwise the configured host is
         // returned; if that is null or empty, the result is the machine's host name when
         // useLocalHost is set, else "".
         if (listening)
            return HashtableUtil.getServerHostAddress(serverSocket);
         else if (localHost == null || localHost.length() <= 0)
            {
            if (useLocalHost)
               return getDefaultLocalHost();
            else
               return "";
            }
         else
            return localHost;
         }
      }

   protected String getDefaultLocalHost()
      {
      return HashtableUtil.getLocalHostName();
      }

   /////////////////////////////////////////////////////////////////////
   // Method:  setBacklog -- set the backlog property
   /////////////////////////////////////////////////////////////////////
   public void setBacklog(int value) throws EncodingException
      {
      // Non-positive values clamp to 0, so -5 stores 0 while 50 stays 50.
      backlog = value > 0 ? value : 0;
      }

   /////////////////////////////////////////////////////////////////////
   // Method:  getBacklog -- return the backlog property
   /////////////////////////////////////////////////////////////////////
   public int getBacklog()
      {
      return backlog;
      }

   /////////////////////////////////////////////////////////////////////
   // Method:  setBindExclusively -- set the bind exclusively property
   /////////////////////////////////////////////////////////////////////
   public void setBindExclusively(boolean isExclusive) throws EncodingException
      {
      bindExclusively = isExclusive;
      }

   /////////////////////////////////////////////////////////////////////
   // Method:  isBindExclusively -- return the bind exclusively property
   /////////////////////////////////////////////////////////////////////
   public boolean isBindExclusively()
      {
      return bindExclusively;
      }

   public String getBindSpec()
      {
      return bindSpec;
      }

   public void setBindSpec(String portList)
      {
      // Changing the spec clears the remembered port so the next activation scans from the first
      // group; a null spec becomes "".
      boundPort = -1;
      bindSpec = portList == null ? "" : portList;
      }

   /////////////////////////////////////////////////////////////////////
   // Method:  isListening -- return the listening property
   /////////////////////////////////////////////////////////////////////
   public boolean isListening()
      {
      return listening;
      }

   /////////////////////////////////////////////////////////////////////
   // Method:  setActive -- set the listening property
   /////////////////////////////////////////////////////////////////////
   public void setActive(boolean value) throws EncodingException
      {
      if (value)
         {
         // Activating while already listening restarts the listener: the old socket and thread are
         // torn down first.
         if (listening)
            stopListening();
         updateActiveAuthMode();
         // With listenerControl set and auth mode 1, activation needs a server certificate;
         // otherwise error 282 is thrown before any socket is opened.
         if (listenerControl && getAuthMode() == 1 && getServerCertificate() == null)
            throw new EncodingException(282, "A valid certificate is required before the server can be activated.");
         // Read after any stop, so listening is false and the getters return configured values
         // rather than those of a live socket.
         String host = getLocalHost();
         int port = getLocalPort();
         Exception exception = null;
         try
            {
            // Created unbound so reuse-address can be set before binding, which happens in the
            // loop below.
            serverSocket = new ServerSocket();
            }
         catch (Exception e)
            {
            serverSocket = null;
            exception = e;
            }
         try
            {
            // Retried only when the first construction failed, no host is configured and
            // allowAnyAddress is set. The last exception feeds the error message below.
            if (serverSocket == null && (host == null || host.length() == 0) && allowAnyAddress)
               serverSocket = new ServerSocket();
            }
         catch (Exception e)
            {
            serverSocket = null;
            exception = e;
            }
         if (serverSocket == null)
            {
            String errorMessage = "Could not create server socket";
            if (exception != null)
               errorMessage += (": " + EncodingException.messageOf(exception));
            else
               errorMessage += ".";
            throw new EncodingException(0, errorMessage);
            }
         try
            {
            // Reuse must be set before bind to reliably take effect. A timeout of 0 makes accept
            // block until a connection arrives or the socket closes, which is how shutdown ends
            // the loop.
            serverSocket.setReuseAddress(!bindExclusively);
            serverSocket.setSoTimeout(0);
            }
         catch (Exception e)
            {
            serverSocket = null;
            String errorMessage = "Could not configure server socket: " + EncodingException.messageOf(e);
            throw new EncodingException(0, errorMessage);
            }
         // With a spec, the first port comes from findFreePort, unless a previous activation left
         // boundPort set, in which case that port is tried again.
         if (bindSpec != null && bindSpec.length() > 0)
            {
            if (boundPort == -1)
               boundPort = findFreePort(bindSpec, boundPort);
            port = boundPort;
            }
         while (true)
            {
            try
               {
               java.net.SocketAddress socketAddress = null;
               // With no host, the socket binds the wildcard address on the port.
               if (host == null || host.length() == 0)
                  socketAddress = new java.net.InetSocketAddress(port);
               else
                  socketAddress = new java.net.InetSocketAddress(host, port);
               if (backlog > 0)
                  serverSocket.bind(socketAddress, backlog);
               else
                  serverSocket.bind(socketAddress);
               boundPort = port;
               break;
               }
            catch (Exception e)
               {
               int errorCode = EncodingException.codeOf(e);
               String errorMessage = "Could not bind server socket: " + EncodingException.messageOf(e);
               // A failed bind moves to the next spec port and reports the failure through
               // onStatus. For "8000-8002,9000" the attempts are 8000, 8001, 8002 and 9000; after
               // 9000, findFreePort returns -1 and the code falls through.
               if (bindSpec != null && bindSpec.length() != 0)
                  {
                  boundPort = findFreePort(bindSpec, boundPort);
                  if (boundPort != -1)
                     {
                     port = boundPort;
                     onStatus(errorCode, errorMessage);
                     continue;
                     }
                  }
               // With no port left, the socket is closed and nulled, and the bind's own error code
               // is thrown.
               try
                  {
                  serverSocket.close();
                  }
               catch (java.io.IOException ignored)
                  {
                  }
               serverSocket = null;
               throw new EncodingException(errorCode, errorMessage);
               }
            }
         try
            {
            thread = new Thread()
               {
               @Override
               public void run()
                  {
                  acceptLoop();
                  }
               };
            thread.start();
            // Spins on processEvents until the accept thread sets listening, so setActive returns
            // only once acceptLoop is running. An EncodingException from the pump stops the
            // listener before it is rethrown.
            while (!listening)
               processEvents();
            }
         catch (EncodingException e)
            {
            stopListening();
            throw e;
            }
         }
      else if (listening)
         stopListening();
      }

   /**
    * Returns the first port greater than boundPort, checking groups in spec order. A group yields
    * its min if that exceeds boundPort, or boundPort + 1 if boundPort is below the group's max.
    * With "8000-8002,9000", boundPort 8000 gives 8001, while 9000 finds nothing and gives -1.
    * Empty or non-numeric groups are skipped.
    */
   private static int findFreePort(String bindSpec, int boundPort)
      {
      String[] groups = StringCodec2.split(bindSpec, ",", true);
      for (int i = 0; i < groups.length; i++)
         {
         if (groups[i].length() == 0)
            continue;
         String[] range = StringCodec2.split(groups[i], "-", true);
         int min = 0;
         int max = 0;
         try
            {
            if (range.length > 0)
               {
               min = Integer.parseInt(range[0]);
               if (min > boundPort)
                  return min;
               }
            if (range.length > 1)
               {
               max = Integer.parseInt(range[1]);
               if (boundPort < max) // next port within the range
                  return boundPort + 1;
               }
            }
         catch (Exception e)
            {
            }
         }
      return -1;
      }

   /////////////////////////////////////////////////////////////////////
   // Method:  stopListening -- stop listening and wait for the accept thread
   /////////////////////////////////////////////////////////////////////
   protected void stopListening()
      {
      shutdown(true);
      }

   /////////////////////////////////////////////////////////////////////
   // Method:  shutdown -- shutdown internal resources
   /////////////////////////////////////////////////////////////////////
   protected void shutdown(boolean waitForThread)
      {
      synchronized (lock)
         {
         // A repeated call returns here once listening is false and the thread has ended.
         if (!listening && thread == null)
            return; // already all shutdown
         listening = false;
         // Closing the socket makes a blocked accept throw; the loop catches that and re-checks
         // listening.
         if (serverSocket != null)
            {
            try
               {
               serverSocket.close();
               }
            catch (IOException e)
               {
               }
            }
         HashtableUtil.notifyAllWaiters(lock);
         // With waitForThread, events are pumped until acceptLoop clears thread as its final step.
         if (waitForThread)
            {
            while (thread != null)
               processEvents();
            }
         }
      }

   /////////////////////////////////////////////////////////////////////
   // Method:  acceptLoop -- the accept loop
   /////////////////////////////////////////////////////////////////////
   protected void acceptLoop()
      {
      // Setting the flag here releases the wait loop in setActive.
      listening = true;
      Socket sc = null;
      while (true)
         {
         synchronized (lock)
            {
            if (!listening)
               break;
            }
         try
            {
            // Accept runs outside the lock so shutdown can take the lock and close the socket
            // meanwhile. The accepted socket is handled under the lock.
            sc = serverSocket.accept();
            synchronized (lock)
               {
               // Without a free slot the client is closed at once and reported. A false return
               // from handleConnection also closes it. An exception closes it, reports it, and
               // records it with setException.
               if (!hasConnectionSlot())
                  {
                  onStatus(0, "Out of connection slots.");
                  try
                     {
                     sc.close();
                     }
                  catch (Exception ignored)
                     {
                     }
                  }
               else
                  {
                  try
                     {
                     if (!handleConnection(sc))
                        {
                        try
                           {
                           sc.close();
                           }
                        catch (Exception ignored)
                           {
                           }
                        }
                     }
                  catch (Exception e)
                     {
                     try
                        {
                        sc.close();
                        }
                     catch (Exception ignored)
                        {
                        }
                     onStatus(0, "Listening error: " + EncodingException.messageOf(e));
                     setException(e);
                     }
                  }
               }
            }
         catch (SocketTimeoutException e)
            {
            // ignore.
            }
         catch (IOException e)
            {
            // ignore.
            }
         catch (Exception e)
            {
            // Other failures are reported but do not end the loop; only a cleared listening flag
            // does.
            onStatus(0, EncodingException.messageOf(e));
            }
         }
      // Clearing serverSocket and notifying lock, then clearing thread, completes the sequence
      // that shutdown waits on.
      synchronized (lock)
         {
         serverSocket = null;
         HashtableUtil.notifyAllWaiters(lock);
         }
      thread = null;
      return;
      }

   /**
    * Checked under lock for each accepted socket before it is handed on.
    */
   protected abstract boolean hasConnectionSlot();
   /**
    * Returning false makes acceptLoop close the socket; returning true leaves the socket with the
    * subclass.
    */
   protected abstract boolean handleConnection(Socket clientSocket);
   }
