package QualaRex;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The remoting server the daemon hosts: it holds the users, databases (connection strings for the
 * driver), grants and variables, and serves them over the MySQL wire protocol (type 1) or TDS
 * (type 2) on the local port.
 */
public class RemotingServer implements ConnectionListener3 {

    public static final String DEFAULT_LOG_FILE = "Vendor.JDBC.OFX.Remoting.log";
    /** The product named in the licence refusal. */
    static final String PRODUCT_NAME = "OFX JDBC driver";

    private int type = 1;
    private final Map<String, String> users = new LinkedHashMap<String, String>();
    private final Map<String, String> databases = new LinkedHashMap<String, String>();
    private final List<String[]> grants = new ArrayList<String[]>();
    private final Map<String, String> variables = new LinkedHashMap<String, String>();
    private final Vector<String> configs = new Vector<String>();
    private int verbosity = 1;
    private String logFile;
    private int logFormat = 1;
    private int certType;
    private String cert;
    private String certPassword;
    private String certSubject;
    private int localPort = 3306;
    private int maxConnections = 25;
    private int sessionTimeout = 20;
    private ServerContext mysqlServer;
    private ConnectionClient tdsServer;

    /** 1 for the MySQL protocol, 2 for TDS. */
    public void setType(int type) {
        this.type = type;
    }

    public void addUser(String user, String password) {
        users.put(user, password == null ? "" : password);
    }

    public void addDatabase(String database, String connection) {
        databases.put(database, connection);
    }

    /** Lets the user use the database. */
    public void grant(String database, String user) {
        grants.add(new String[] { database, user });
    }

    public void setVariable(String name, String value) {
        variables.put(name, value);
    }

    /** A TDS setting, "key=value". */
    public void config(String setting) {
        configs.add(setting);
    }

    public void setLogInfo(int verbosity, String logFile, int logFormat) {
        this.verbosity = verbosity;
        this.logFile = logFile;
        this.logFormat = logFormat;
    }

    public void setSSLCert(int certType, String cert, String certPassword, String certSubject) {
        this.certType = certType;
        this.cert = cert;
        this.certPassword = certPassword;
        this.certSubject = certSubject;
    }

    /** Connects through the driver with the connection string, and closes again. */
    public void testConnection(String connection) throws FunctionException {
        ConnectionPool pool = new ConnectionPool();
        try {
            pool.getConnection("test", connection);
        } finally {
            pool.closeAll();
        }
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public int getLocalPort() {
        return localPort;
    }

    public void setMaxConnections(int maxConnections) {
        this.maxConnections = maxConnections;
    }

    public void setSessionTimeout(int sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    /**
     * Starts listening on the local port with the protocol set by setType; remoting is served only
     * under a licence installed on this machine (LicenseManager.checkMachineKey), else refused.
     */
    public void start() throws Exception {
        try {
            LicenseManager.checkMachineKey(0, null, new int[1], new String[1], true, new int[1]);
        } catch (FunctionException e) {
            throw MessageCatalog.newException("LicenseException", type == 2 ? MessageCatalog.TDS_REMOTING_LICENSE_ERROR
                    : MessageCatalog.MYSQL_REMOTING_LICENSE_ERROR, PRODUCT_NAME);
        }
        listen();
    }

    /** What start does behind the licence check: the server of the type set listens on the local port. */
    void listen() throws Exception {
        if (type == 2) {
            tdsServer = new ConnectionClient(this, null);
            for (Map.Entry<String, String> user : users.entrySet()) {
                tdsServer.addTrustedPair(user.getKey(), user.getValue());
            }
            for (Map.Entry<String, String> db : databases.entrySet()) {
                tdsServer.addHeader(db.getKey(), db.getValue());
            }
            for (String setting : configs) {
                tdsServer.config(setting);
            }
            tdsServer.setLocalPort(localPort);
            tdsServer.setMaxConnections(maxConnections);
            tdsServer.setIdleTimeout(sessionTimeout);
            if (cert != null) {
                tdsServer.setCertificate(new KeyInfo(certType, cert, certPassword, certSubject));
            }
            tdsServer.connect();
        } else {
            mysqlServer = new SocketHandlerFactory(this, null);
            for (Map.Entry<String, String> user : users.entrySet()) {
                mysqlServer.addUser(user.getKey(), user.getValue());
            }
            for (Map.Entry<String, String> db : databases.entrySet()) {
                mysqlServer.addDatabase(db.getKey(), db.getValue());
            }
            for (String[] grant : grants) {
                mysqlServer.grant(grant[0], grant[1]);
            }
            for (Map.Entry<String, String> var : variables.entrySet()) {
                mysqlServer.getSessionVariables().setVariable(var.getKey(), var.getValue());
            }
            mysqlServer.setLocalPort(localPort);
            mysqlServer.setMaxConnections(maxConnections);
            mysqlServer.setIdleTimeout(sessionTimeout);
            mysqlServer.setListening(true);
        }
    }

    public void shutdown() throws Exception {
        if (mysqlServer != null) {
            mysqlServer.setListening(false);
            mysqlServer.closeAll();
            mysqlServer = null;
        }
        if (tdsServer != null) {
            tdsServer.stop();
            tdsServer = null;
        }
    }

    /** Logged at verbosity 2 and above. */
    public void logInfo(String message) {
        if (verbosity >= 2) {
            log("Info", message);
        }
    }

    public void logError(String message) {
        log("Error", message);
    }

    /** Logged at verbosity 3 and above. */
    void logDebug(String message) {
        if (verbosity >= 3) {
            log("Debug", message);
        }
    }

    public void fireConnected(String host, int port, String message) {
        logInfo("[" + host + "] Connected: " + message);
    }

    public void fireDisconnected(String host, int port, String message) {
        logInfo("[" + host + "] Disconnected: " + message);
    }

    public void fireError(String host, int port, String message) {
        logError("[" + host + "] (" + port + ") " + message);
    }

    public void fireLogs(int level, String host, int entryType, String messageID, String[] messageArguments, byte[] data) {
        if (level <= verbosity) {
            log(level <= 1 ? "Error" : level == 2 ? "Info" : "Debug", "[" + host + "] " + messageID);
        }
    }

    public void fireSSLClientAuthentication(String host, byte[] clientCertificate, String subjectDN, String issuerDN,
            String authMode, boolean[] validated) {
    }

    public void fireVariableChanged(String host, String variable, String value) {
        logInfo("[" + host + "] SET " + variable + " = " + value);
    }

    public void fireReceived(String host, byte[] value) {
        logDebug("[" + host + "] in: " + value.length + " bytes");
    }

    public void fireSent(String host, byte[] value) {
        logDebug("[" + host + "] out: " + value.length + " bytes");
    }

    public String getLogFileFullName() {
        String name = StringUtil.isNullOrEmpty(logFile) ? DEFAULT_LOG_FILE : logFile;
        return new File(name).getAbsolutePath();
    }

    private synchronized void log(String level, String message) {
        String line = logFormat == 1
                ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " [" + level + "] " + message
                : message;
        System.out.println(line);
        try {
            StringUtil.appendLine(line, getLogFileFullName());
        } catch (FunctionException e) {
            System.err.println(e.getMessage());
        }
    }
}
