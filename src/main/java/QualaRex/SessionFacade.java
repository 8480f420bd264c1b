package QualaRex;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
* Base class for clients that create a request context and call
* operations on it.
*/

public abstract
class SessionFacade {
    public static final
    int CODE_SIX = 6;
    public static final
    int CODE_SEVEN = 7;
    public static final
    int CODE_FOUR = 4;
    public static final
    int CODE_TWO = 2;
    public static final
    int CODE_THREE = 3;
    public static final
    int CODE_ONE = 1;
    public static final
    int CODE_EIGHT = 8;

    public
    SchemaAccessor connection = null;
    /**
     * Static, so each constructor replaces the manager used by every existing instance, including
     * close and logging.
     */
    static
    Connection3 manager = null;

    public static
    String ec2InstanceId = null;
    public static
    boolean verbose = false;
    public static
    boolean trace = false;
    private
    Vector results = null;
    private
    boolean retainResults = false;

    private
    void initManager(String configRoot, String jar) throws FunctionException {
      // The lock is the interned literal "v2", shared by any code synchronizing on that same
      // literal; it guards only the assignment, not readers of manager.
      synchronized ( "v2" ) {
        manager = new Connection3(configRoot,jar);
      }
    }

    /** Use verbose mode.
     @param flag - TRUE for verbose operations.
     */
    public
    void setVerbose( boolean flag ) {
        // Writes the static flags of OfxDataProvider rather than the verbose and trace fields
        // declared here.
        OfxDataProvider.verbose = flag;
    }

    /** Turn on trace mode.
    @param flag - set to TRUE for trace operations.
    */
    public
    void setTrace(boolean flag) {
        OfxDataProvider.trace = flag;
    }

    /** Reads the EC2 instance id once; empty if not running on EC2. */
    public static
    String getEc2InstanceId() {
      // The empty string marks a checked non-EC2 host, so the metadata lookup runs at most once
      // per successful store; concurrent first calls can each perform it.
      if ( OfxDataProvider.ec2InstanceId == null ) {
        try {
          HttpClient2 getter = new HttpClient2(null, new Object());
          // A short timeout keeps startup quick on machines where the link-local metadata address
          // does not answer.
          getter.setSocketTimeout(10);
          getter.get(
            "http://169.254.169.254/latest/meta-data/instance-id"
          );
          String answer = new String(getter.getTransferredData()).trim();
          if ( ! FileUtil2.isEmpty(answer) ) {
            OfxDataProvider.ec2InstanceId = answer;
            if ( manager != null && manager.getLogger() != null )
              manager.getLogger().logMessage(
                "info", "Get EC2 instance ID: " + answer
              );
          } else {
            OfxDataProvider.ec2InstanceId = "";
          }
        } catch( Exception ex ) {
          OfxDataProvider.ec2InstanceId = "";
          if ( manager != null && manager.getLogger() != null )
            manager.getLogger().logMessage(
              "info", "This machine is not running on EC2: "
                + ex.getMessage()
            );
        }
      }
      return OfxDataProvider.ec2InstanceId;
    }

    /** Create a SessionFacade. */
    public
    SessionFacade() throws FunctionException {
        String connectionRoot = ".";
        String jar = null;
        // use the SessionContext, if there is one
        SessionContext ctx = RequestContext2.getContext();
        if ( ctx != null ) {
          // With a SessionContext the config root is the web application root and libraries come
          // from WEB-INF/lib; otherwise the current directory and no jar path are used.
          connectionRoot = ctx.resolveName("~");
          String warDir = FileUtil2.resolvePath(connectionRoot,"WEB-INF");
          jar = FileUtil2.resolvePath(warDir, "lib");
        }
        initManager(connectionRoot, jar);
        // A fresh FeedResponder with no callback is installed; setCallback replaces it later.
        connection = manager.createRequest(new FeedResponder(null),null,null);
    }

    /**
     Create a SessionFacade with the given configuration root.
     @param configRoot - Directory path of the configuration.
     @param jar - path of the library directory
    */
    public
    SessionFacade(String configRoot, String jar) throws FunctionException {
        initManager(configRoot,jar);
        connection = manager.createRequest(new FeedResponder(null),null,null);
    }

    /**
     Create a SessionFacade with the given configuration root and a
     ClassResolver.
     @param configRoot - Directory path of the configuration.
     @param jar - path of the library directory
     @param clientResolver ClassResolver to hand to the manager
    */
    public
    SessionFacade(String configRoot, String jar, ClassResolver clientResolver)
                 throws FunctionException {
        initManager(configRoot, jar);
        // Set on the shared manager, so it also affects requests of other instances.
        manager.setClassResolver(clientResolver);
        connection = manager.createRequest(new FeedResponder(null),null,null);
    }

    /**
     * Erase the prev context. Set all variables to new objects.
     */
    public
    void reset() {
        // Discards previous inputs and results; the manager and its configuration are kept.
        connection = manager.createRequest(new FeedResponder(null),null,null);
        results = null;
    }

    /**
    * Return the RequestContext.
    * @return - RequestContext
    */
    public
    RequestContext getConnection() {
        return ((RequestWrapper)connection).getContext();
    }

    /**
    * Return the request that scripts and operations run in.
    * @return - the request
    */
    public
    SchemaAccessor getClient() {
        return connection;
    }

    /**
    * Return the input parameters of the next call (the script's _input).
    * @return - the parameters
    */
    public
    ColumnMetadata getArguments() {
        return getConnection().getInputRecord();
    }

    /** Determine if the named operation is enabled. */
    public
    boolean isEnabled(String operation) {
        // Without a Bfa every operation reports disabled, and the invoke and post calls below do
        // nothing.
        if (manager.getEventQueue()!= null)
          return manager.getEventQueue().hasEvent(operation);
        else
          return false;
    }

    /** Invoke the named operation and keep the returned results.
     @param code - the operation name.
     @param message - the parameters.
     */
    public
    void invokeAndStore(String code, ColumnMetadata message) {
      if (manager.getEventQueue() != null) {
        // The message must be an Arguments, otherwise a ClassCastException is thrown.
        AttributeItem params = ((Arguments)message).getItem();
        // Replaces results even when the retainResults flag is off.
        this.results = manager.getEventQueue().runEvent(code, params);
      }
    }

    /** Invoke the named operation without keeping a result.
    @param code - the operation name.
    @param message - the parameters.
    */
    public
    void invokeNoResult(String code, ColumnMetadata message) {
      if (manager.getEventQueue() != null) {
        AttributeItem params = ((Arguments)message).getItem();
        manager.getEventQueue().queueEvent(code, params, null);
      }
    }

    /** Writes the operations of the current context to files.
     @param dir - directory path to store inputs in.
     */
    public
    int importFileRows(String dir) throws IOException, FunctionException {
        int answer = 0;
        File rawDir = new File(dir);
        // mkdirs failure is not checked; the generator then fails when writing into the directory.
        if (!rawDir.exists()) rawDir.mkdirs();
        RequestContext fdsgen = ((RequestWrapper)connection).getContext();
        ConnectorGenerator cfg = new ConnectorGenerator(dir, fdsgen);
        answer = cfg.loadOperations();
        cfg.writeInfoFiles();
        return answer;
    }

    /** Get the ColumnMetadata for input parameters for the next query. */
    public
    ColumnMetadata getInputs() {
        return getConnection().getInputRecord();
    }

    /** Get the ColumnMetadata for the request data. */
    public
    ColumnMetadata getRequestData() {
        return getConnection().getRequestRecord();
    }

    /** Get the ColumnMetadata for request results. */
    public
    ColumnMetadata getResults() {
        return getConnection().getResultRecord();
    }

    /** Get the meta variables for the request. */
    public
    ColumnMetadata getMeta() {
        return getConnection().getMetaRecord();
    }

    /** Set input parameters in the request context.
    @param cred - a Hashtable of the parameters to set.
    */
    public
    void setParameters(Hashtable cred) throws FunctionException {
      manager.setInputParams(connection, cred);
    }

    /**
    * Set the parameters of the context.
    * @param params - Parameter metadata tree
    */
    public
    void setResultItem(ColumnMetadata params) throws FunctionException {
        ((RequestWrapper)connection).getContext().
          setParams(((Arguments)params).getItem());
    }
    /**
    * Set the output file name.
    * @param fname - Output file name
    */
    public
    void setOutputName(String fname) {
        ((RequestWrapper)connection).getContext().settings.outputName = fname;
    }

    /**
    * Set the input record of the request.
    * @param params ColumnMetadata from input params
    * @throws FunctionException if the manager fails
    */
    public
    void setInputRecord(ColumnMetadata params) throws FunctionException {
      manager.setInputRecord(connection, params);
    }

    /**
    *  Execute the query of the connection.
    *  @param req - the HttpServletRequest (not used).
    * @throws FunctionException if one is created
    */
    public
    void runQuery(HttpServletRequest req) throws FunctionException {
        // Throws NullPointerException when no SessionContext is bound to the current context.
        manager.executeQuery(connection, RequestContext2.getContext().getSettings());
    }

    /**
    * Set the query of the connection.
    *  @param req - the HttpServletRequest (not used).
    * @throws FunctionException if one is created
    */
    public
    void applyQuery(HttpServletRequest req) throws FunctionException {
        manager.setQuery(connection, RequestContext2.getContext().getSettings());
    }

    /**
    * Set the OutputStream for the call.
    * @param output - OutputStream target for results
    */
    public
    void setOutputStream( OutputStream output ) {
      ((RequestWrapper)connection).getContext().output = output;
    }

    /**
    * Set the callback handler for the call.
    * @param cb     Callback object
    */
    public
    void setResultHandler( Handler2 cb ) {
      ((RequestWrapper)connection).getContext().setResponder(
        new FeedResponder(cb)
      );
    }

    /**
    * Register an array of ConfigSource2 so that they can be <br>
    * requested as command parameters.
    * @param cfg array of ConfigSource2 to register
    */
    public
    void setConfigSources(ConfigSource2[] cfg ) {
        RequestContext mcontext = ((RequestWrapper)connection).getContext();
        // A config registered twice adds its name again to configNames while the map entry is
        // replaced.
        for(int i= 0;i< cfg.length;i++) {
            ConfigSource2 config = cfg[i];
            mcontext.settings.configNames.add(config.getName());
            mcontext.getConfigs().put(config.getName(), config);
        }
    }
    /**
    * Apply the connection settings of the request.
    * @param cinfo - ConnectorInfo with the information relevant for a request
    */
    public
    void applyRequestSettings( ConnectorInfo cinfo ) {
        RequestContext mcontext = ((RequestWrapper)connection).getContext();
        TraceLog si = new TraceLog();
        // Proxy settings are applied only when a proxy server is named; other fields are copied
        // individually and a null keeps the earlier setting.
        if (cinfo.proxyServer != null) {
          si.user = cinfo.proxyUser;
          si.authScheme = cinfo.proxyAuthScheme;
          si.port = cinfo.proxyPort;
          si.host = cinfo.proxyServer;
          si.autoDetect = cinfo.proxyAutoDetect;
          si.password = cinfo.proxyPassword;
          si.sslMode = cinfo.proxySslType;
          si.exceptions = cinfo.proxyExceptions;
          mcontext.setProxy(si);
        }
        if (cinfo.firewallType != null)
          mcontext.settings.firewallType = cinfo.firewallType;
        if (cinfo.firewallServer != null)
          mcontext.settings.firewallServer = cinfo.firewallServer;
        if (cinfo.firewallUser != null)
          mcontext.settings.firewallUser = cinfo.firewallUser;
        if (cinfo.firewallPort != null)
          mcontext.settings.firewallPort = cinfo.firewallPort;
        if (cinfo.timeout != null)
          mcontext.settings.timeout = cinfo.timeout;
        if (cinfo.firewallPassword != null)
          mcontext.settings.firewallPassword = cinfo.firewallPassword;
        if (cinfo.sslServerCert != null)
          mcontext.settings.sslServerCert = cinfo.sslServerCert;
        if (cinfo.otherSettings != null)
          mcontext.settings.otherSettings = cinfo.otherSettings;
    }

    /**
    * Attach the given OutputStream to the context.
    * @param urlConn - The OutputStream to attach.
    */
    public
    void attachStream( OutputStream urlConn) {
        ((RequestWrapper)connection).getContext().attachOutput(urlConn);
    }

    /**
    * Retrieve the results of the last command operation.
    * Returns an array of result packets, or null if there are none.
    *
    */
      public
      ColumnMetadata[] getResultRows() {

        // Null means no operation has stored results since construction or the last reset.
        if (results == null) {
          return null;
        }
        else {

          ColumnMetadata[] crdArray = new ColumnMetadata[results.size()];
          for (int loop = 0; loop < results.size(); loop++) {
            crdArray[loop] = (ColumnMetadata)results.get(loop);
          }
          return crdArray;
        }
      }

    /**
    * Flag indicates if a call to callOperation should keep the
    * result rows.
    */
    public
    void setRetainResults(boolean rr) {
      this.retainResults = rr;
    }

    /** Call a command item in the metadata tree. */
    public
    void callOperation(String cmdname) throws FunctionException {

        RequestContext mcontext = ((RequestWrapper)connection).getContext();

        FeedResponder si = mcontext.getResponder();
        // Collecting is only ever switched on here; turning retainResults off does not stop a
        // responder that already collects.
        if (retainResults) {
          si.setCollecting(retainResults);
        }

        try {
         ((RequestWrapper)connection).call( cmdname );
        }
        catch(FunctionException ex){
          logError(cmdname, null, ex);
          si.handleError(mcontext, ex);
        } finally {
          // Runs on success and on failure, so results always reflect the latest call, possibly
          // null or partial.
          results = si.getCollectedResults();
          si.handleRequest(mcontext);
        }

    }

    /** Call an executable operation. */
    public
    void run(CompiledScript bulkops) throws FunctionException {

        RequestContext mcontext = ((RequestWrapper)connection).getContext();
        FeedResponder si = mcontext.getResponder();
        if (retainResults) {
          si.setCollecting(retainResults);
        }

        try {
          connection.run( bulkops );
        }
        catch(FunctionException ex){
          logError(bulkops.getClass().toString(),null,ex);
          si.handleError(mcontext, ex);
        } finally {
          results = si.getCollectedResults();
          si.handleRequest(mcontext);
        }

    }

    public
    void logException(String msg, Exception ex) {
       if ( manager != null && manager.getLogger() != null )
         manager.getLogger().logException(msg,ex);
    }

    public
    void logError(String name, String msg, Exception ex) {
       if ( manager != null && manager.getLogger() != null )
         manager.getLogger().logExceptionInScript(name,msg,ex);
    }

    public
    void logMessage(String fn, String filename, String log) {
       if ( manager != null && manager.getLogger() != null )
         manager.getLogger().writeLogEntry(filename,fn,log);
    }

    /** Close the manager. */
    public
    void close() {
        // Closes the shared static manager, which affects every other instance.
        manager.close();
    }

    /**
     Logs the access of the current request.
    */
    public
    void logAccess() {
      SessionContext ctx = RequestContext2.getContext();
      if ( ctx != null ) {
        AttributeItem xml = new AttributeItem();
        ResourceSource2 s = ctx.getSettings();
        if ( manager != null && manager.getEventQueue() != null ) {
          xml.setValueRaw("method", s.getName());
          xml.setValueRaw("remoteip", s.getRemoteIp());
          xml.setValueRaw("user", ctx.getPath());
          xml.setValueRaw("url", s.getUrl());
          xml.setValueRaw(
            "script", s.child("path_translated")
          );
          // Logs the length reported by the settings store as the byte count.
          xml.setValueRaw("bytes", String.valueOf(s.length()));
          manager.getEventQueue().queueEvent("access", xml, null);
        }
      }
    }

    /** Gets the configuration name of the manager. */
    public
    static String getManagerName() {
      // Empty string before any instance has created the manager.
      return manager == null
        ? "" : manager.getConfigName();
    }

}
