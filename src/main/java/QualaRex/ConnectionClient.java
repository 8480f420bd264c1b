package QualaRex;

import java.net.Socket;
import java.util.Vector;

/**
 * A connection that creates a session for each accepted socket.
 *
 */
class ConnectionClient extends SocketConnectionBase
{
   /**
    * Create a connection.
    * @param listener An optional listener listening for connection events.
    * @param protocol Passed on to the base connection.
    */
   public ConnectionClient(Object listener, Object protocol)
   {
      super(listener, protocol);
      // Only a ConnectionListener3 receives events; any other listener object goes to the base
      // class but leaves this.listener null, which every notify method checks for.
      if(listener instanceof ConnectionListener3)
      {
         this.listener = (ConnectionListener3)listener;
      }
      // Verbosity starts at -1 until the Verbosity setting is written; it is passed to each new
      // session's configure.
      verbosity = -1;
      connected = false;
      setMode(MODE_TWO);
   }

   /**
    * Starts the connection unless it is already started.
    * @throws ErrorUtil if the connection cannot be started.
    */
   public void connect() throws ErrorUtil
   {
      // Calling connect again while connected does nothing.
      if(!connected)
      {
         // The session table and column resolver are rebuilt before every start; their failures
         // are only logged, so the start still goes ahead.
         initSession();
         try
         {
            startConnection(true);
            // Set only after startConnection returns, so after a failed start connect can be tried
            // again.
            connected = true;
         }
         catch(ErrorUtil e)
         {
            // The error is rethrown carrying only its message.
            throw(new ErrorUtil(ErrorUtil.messageOf(e)));
         }
      }
   }

   /**
    * Close the connection.
    * @throws ErrorUtil if the connection cannot be closed.
    */
   public void close() throws ErrorUtil
   {
      stop();
   }

   /**
    * Call addHeader to add header information (in the form name=value) for
    * the connection before it connects. Duplicate headers are not
    * accepted.
    * @param name The header's name.
    * @param value The header's value.
    * @throws ErrorUtil if a header cannot be added.
    */
   public void addHeader(String name, String value) throws ErrorUtil
   {
      if(name == null || name == "")
      {
         throw(new ErrorUtil(ErrorMessages.EMPTY_DATABASE));
      }
      // Header names are compared case insensitively, so "Host" and "host" count as duplicates.
      NamePair nvp = findHeader(name);
      if(nvp != null)
      {
         throw(new ErrorUtil(ErrorMessages.databaseExists(name)));
      }
      nvp = new NamePair();
      nvp.name = name;
      nvp.value = value;
      headers.add(nvp);
   }

   /**
    * Call addTrustedPair to add a pair that checkTrustedPair accepts.
    * @param host The host name.
    * @param fingerprint The fingerprint.
    * @throws ErrorUtil if either value is empty.
    */
   public void addTrustedPair(String host, String fingerprint)
                                throws ErrorUtil
   {
      if(host == null || host == "")
      {
         throw(new ErrorUtil(ErrorMessages.EMPTY_USER));
      }
      if(fingerprint == null || fingerprint == "")
      {
         throw(new ErrorUtil(ErrorMessages.EMPTY_PASSWORD));
      }
      TrustedPair trustedPair = new TrustedPair();
      trustedPair.host = host;
      trustedPair.fingerprint = fingerprint;
      // Pairs are not checked for duplicates; checkTrustedPair matches both values case
      // sensitively.
      trustedPairs.add(trustedPair);
   }

   /**
    * Retrieve a header value; header names are matched case insensitively.
    * @param name The header's name.
    * @return The header's value, or an empty string when there is none.
    */
   public String getHeader(String name)
   {
      if(name != null)
      {
         NamePair nvp = findHeader(name);
         if(nvp != null && nvp.value != null)
         {
            return(nvp.value);
         }
      }
      // A missing header and a header stored with a null value both read as an empty string.
      return("");
   }

   /**
    * Call applySetting to read or set a setting of this connection.
    * @param setting The setting to apply.
    * @return The results. An empty string indicates success.
    */
   @Override
   protected String handleSetting(Setting setting) throws ErrorUtil
   {
      // A read returns the current value and a write returns an empty string; settings not named
      // here go to the base class.
      if(setting.isNamed("ProgramName"))
      {
         if(setting.isRead())
         {
            return("" + connectionInfo.programName);
         }
         connectionInfo.programName = setting.getStringValue();
      }
      else if(setting.isNamed("Verbosity"))
      {
         if(setting.isRead())
         {
            return("" + verbosity);
         }
         verbosity = setting.getIntValue();
      }
      else
      {
         return(super.handleSetting(setting));
      }
      return("");
   }

   @Override
   protected void onConnected(String ipaddr, int port, String message)
   {
      if(listener != null)
      {
         listener.fireConnected(ipaddr, port, message);
      }
   }

   @Override
   protected void acceptCertificate(String ipaddr, int port, boolean[]accept)
   {
      // always accepts
      accept[0] = true;
   }

   @Override
   protected void onDisconnected(String ipaddr, int port, String message)
   {
      if(listener != null)
      {
         listener.fireDisconnected(ipaddr, port, message);
      }
   }

   @Override
   protected void onError(String ipaddr, int port, String message)
   {
      if(listener != null)
      {
         listener.fireError(ipaddr, port, message);
      }
   }

   protected void notifyReceived(String ipaddr, byte[] bytes)
   {
      if(listener != null)
      {
         listener.fireReceived(ipaddr, bytes);
      }
   }

   protected void notifySent(String ipaddr, byte[] bytes)
   {
      if(listener != null)
      {
         listener.fireSent(ipaddr, bytes);
      }
   }

   /*
    * Passes client certificate details to the listener.
    *
    * @param host the remote host
    * @param bytes the client certificate.
    * @param subject the subject DN
    * @param issuer the issuer DN
    * @param thumbprint the hex fingerprint of the certificate.
    * @param abort passed on to the listener.
   */
   public void notifyClientAuth(String host, byte[] bytes,
                                  String subject, String issuer,
                                  String thumbprint, boolean[]abort)
   {
      if(listener != null)
      {
         listener.fireSSLClientAuthentication(host, bytes, subject, issuer,
                                 thumbprint, abort);
      }
   }

   @Override
   protected AbstractTransfer createSession(Socket socket, String ipaddr)
   {
      TdsSession session = new TdsSession(this, socket, ipaddr);
      // A session is entered in the table only when configure succeeds, but it gets an id and is
      // returned either way.
      if(session.configure(verbosity))
      {
         sessions.put(ipaddr, session);
      }
      // Ids are drawn under lock; a failure to set one is logged and the session is still
      // returned.
      synchronized(lock)
      {
         try
         {
            session.setSpid(nextId());
         }
         catch(ProtocolException e)
         {
            notifyLog(1, ipaddr, 0,
                          ErrorUtil.messageOf(e), null, null);
         }
      }
      return(session);
   }

   @Override
   public void stop() throws ErrorUtil {
      try
      {
         super.stop();
      }
      finally
      {
         // connected is cleared even when the base stop throws, so connect can start again.
         synchronized(lock)
         {
            connected = false;
         }
      }
   }

   public void notifyLog(int type, String host, int id, String message,
                              String []trans, byte[] data)
   {
      if(listener != null)
      {
         // Exceptions from the listener are swallowed so that logging does not propagate them to
         // the caller.
         try
         {
            listener.fireLogs(type, host, id, message, trans, data);
         }
         catch(Exception e) {}
      }
   }

   private NamePair findHeader(String name)
   {
      for(int i = 0; i < headers.size(); i++)
      {
         NamePair nvp = headers.get(i);
         // Needs a non-null name; both callers check for null first.
         if(name.equalsIgnoreCase(nvp.name))
         {
            return(nvp);
         }
      }
      return(null);
   }

   ParameterList getSessionTable() {
      return(sessionTable);
   }

   NamePair[] getHeaders() {
      // The returned array is new, but its NamePair objects are the same ones held in headers.
      Vector headers = (Vector)this.headers.clone();
      NamePair[] headersArray = new NamePair[headers.size()];
      for(int i = 0; i < headersArray.length; i++)
      {
         headersArray[i] = (NamePair)headers.get(i);
      }
      return(headersArray);
   }

   void checkTrustedPair(String host, String fingerprint)
                              throws ProtocolException
   {
      for(TrustedPair trustedPair : trustedPairs)
      {
         if(trustedPair.host.equals(host) &&
              trustedPair.fingerprint.equals(fingerprint))
         {
            return;
         }
      }
      // Any host and fingerprint pair not added through addTrustedPair fails with code 14.
      throw(new ProtocolException(14,
         ErrorMessages.loginFailedFor(host)));
   }

   ClientInfo getConnectionInfo() {
      return(connectionInfo);
   }

   private void initSession()
   {
      sessionTable = new ParameterList();
      try
      {
         sessionTable.addParameter("@@SPID", ColumnType.TYPE_52);
      }
      catch(ProtocolException e)
      {
         notifyLog(1, "", 0,
             ErrorUtil.messageOf(e), null, null);
      }
      try
      {
         ColumnResolver.initialize();
      }
      catch(Exception e)
      {
         notifyLog(1, "", 0,
             ErrorUtil.messageOf(e), null, null);
      }
   }

   private short nextId()
   {
      // Ids run from 1 to 65534 and then restart at 1, so 0 and 65535 are never returned. Cast to
      // short, values above 32767 come out negative, e.g. 40000 becomes -25536.
      if(spidCounter == 65535)
      {
         spidCounter = 1;
      }
      // wrap
      return((short)(0xFFFF & spidCounter++));
   }

   /**
    * Static: every ConnectionClient instance draws from this one counter.
    */
   private static int spidCounter = 1;

   public static final int MODE_ONE = 1;

   public static final int MODE_TWO = 2;

   public static final int MODE_THREE = 3;

   public static final int TIMEOUT_MS = 1000;

   // listener for connection events.
   private ConnectionListener3 listener;

   private boolean connected;

   private Vector<NamePair> headers = new Vector<NamePair>();

   private ClientInfo
      connectionInfo = new ClientInfo();

   private Vector<TrustedPair>
      trustedPairs = new Vector<TrustedPair>();

   private ParameterList sessionTable;

   private int verbosity;
}
