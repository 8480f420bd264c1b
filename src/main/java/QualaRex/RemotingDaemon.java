/*
 * Builds the daemon's command-line option table and turns a parsed command line plus an optional
 * INI file into configuration calls on a RemotingServer, then tests a connection and starts the
 * server. startServer first picks the protocol, then reads the config file's sections, then lets
 * command-line values override most of them before it registers users, databases and grants. The
 * connection string left at the end must be non-empty and is the default target of the connection
 * test. Any failure is logged, help is printed, the server is shut down and a new generic
 * exception is thrown.
 */
package QualaRex;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This is the main daemon class that can be used to 'host' a remoting server.
 */
public class RemotingDaemon {
    // Option names (short and long), config file sections and values
    public static String CONNECTION_S = "c";
    /**
     * The long names double as key names inside the config file's sections, so for example the
     * port comes from a key named port in the mysqld or tdsd section.
     */
    public static String CONNECTION_L = "connection";
    public static String DATABASE_S = "d";
    public static String DATABASE_L = "database";
    public static String CONFIG_FILE_S = "f";
    public static String CONFIG_FILE_L = "config-file";
    public static String LOGFILE_S = "g";
    public static String LOGFILE_L = "logfile";
    public static String LOGFORMAT_L = "logformat";
    public static String TDS_S = "F";
    public static String HELP_S = "h";
    public static String HELP_L = "help";
    public static String LICENSE_S = "l";
    public static String LICENSE_L = "license";
    public static String MAX_CONNECTIONS_S = "m";
    public static String MAX_CONNECTIONS_L = "max-connections";
    public static String NODEID_S = "n";
    public static String NODEID_L = "nodeid";
    public static String PORT_S = "P";
    public static String PORT_L = "port";
    public static String PASSWORD_S = "p";
    public static String PASSWORD_L = "password";
    public static String SESSION_TIMEOUT_L = "session-timeout";
    public static String PROTOCOL_S = "t";
    public static String PROTOCOL_L = "protocol";
    public static String TEST_L = "test";
    public static String USER_S = "u";
    public static String USER_L = "user";
    public static String VERBOSITY_S = "v";
    public static String VERBOSITY_L = "verbosity";
    public static String VERSION_L = "version";
    /**
     * Protocol values are compared case-insensitively, so tds selects server type 2; any other
     * value selects type 1.
     */
    public static String TDS_VALUE = "TDS";
    public static String MYSQL_VALUE = "MYSQL";
    public static String SSL_CERT_L = "ssl-cert";
    public static String SSL_SUBJECT_L = "ssl-subject";
    public static String SSL_PASSWORD_L = "ssl-password";
    public static String INSTALL_SERVICE_L = "install-service";
    public static String UNINSTALL_SERVICE_L = "uninstall-service";
    public static String RUN_AS_SERVICE_L = "runAsAService";
    /**
     * mysqld is read for the MYSQL protocol and tdsd for TDS; only one of the two applies on each
     * start.
     */
    public static String MYSQLD_SECTION = "mysqld";
    public static String TDSD_SECTION = "tdsd";
    public static String USERS_SECTION = "users";
    public static String COMMON_SECTION = "common";
    public static String DATABASES_SECTION = "databases";
    public static String ACL_SECTION = "acl";
    public static String MYSQL_VARS_SECTION = "mysql_vars";
    /**
     * Entries of this section are passed to the daemon as key=value strings, and only when the
     * protocol is TDS.
     */
    public static String CONFIG_SECTION = "config";

    /**
     * Used when -f is absent; if no file exists at this path, no settings are loaded and only
     * command-line values and defaults apply.
     */
    public static String DEFAULT_INI_FILE = "Vendor.JDBC.OFX.Remoting.ini";

    /**
     * Registers an option that takes no argument, under both its long and its short name.
     */
    static void addOption(CommandOptions options, String longName, String shortName, String description)
            throws FunctionException {
        addOptionWithDefault(options, longName, shortName, description, false, false, null);
    }

    /**
     * Passing true for isRequired makes the option take an argument named after its long name;
     * every call in buildOptions passes true.
     */
    static void addFlagOption(CommandOptions options, String longName, String shortName, String description,
            boolean isRequired) throws FunctionException {
        addOptionWithDefault(options, longName, shortName, description, isRequired, false, null);
    }

    /**
     * Registers a long-only option whose argument may be omitted; defaultValue is used only as the
     * argument's name, for example Database for --test.
     */
    static void addValuedOption(CommandOptions options, String longName, String shortName, String description,
            String defaultValue) throws FunctionException {
        addOptionWithDefault(options, longName, shortName, description, true, true, defaultValue);
    }

    /**
     * isRequired chooses between a plain flag and an option with an argument, and hasDefault also
     * makes that argument optional; that branch calls build() without the short name, so shortName
     * is ignored there.
     */
    static void addOptionWithDefault(CommandOptions options, String longName, String shortName, String description,
            boolean isRequired, boolean hasDefault, String defaultValue) throws FunctionException {

        if (isRequired) {	
            if(hasDefault){
                options.add(new OptionDefinition().withLongName(longName).withArgument().withArgName(defaultValue).withOptionalArgument().withDescription(description).build());
            } else {
                options.add(new OptionDefinition().withLongName(longName).withArgument().withArgName(longName).withDescription(description).build(shortName));
            }        
        } else {
            options.add(new OptionDefinition().withLongName(longName).withDescription(description).build(shortName));
        }
    }
    /**
     * Starts the remoting server daemon with the command line parameters passed to the function.
     * @param daemon The instance of the server
     * @param cmd The command line parameters
     * @param product The product name
     * @throws Exception
     */
    public static void startServer(RemotingServer daemon, ParsedCommandLine cmd, String product) throws Exception {

        // The option table is rebuilt here only for printing help; cmd was parsed on its own
        // beforehand.
        CommandOptions options = buildOptions();

        HelpPrinter formatter = new HelpPrinter();

        try {
            // Help stops everything else: no configuration is applied and the server is not
            // started.
            if (cmd.hasOption(HELP_S)) {
                formatter.printHelp(product, options);
            } else {
            	String database = "";
            	String user = "";
            	String pasword = "";
            	// Defaults that the config file and then the command line may replace; logFormat
            	// is never reassigned below, so it is always 1.
            	int port = 3306;
            	int maxConnections = 25;
            	int sessionTimeout = 20;
            	String protocolValue = MYSQL_VALUE;
            	String connection = null;
            	int verbosity = 1;
            	int logFormat = 1;
            	String logFile = null;
            	String daemonFile = DEFAULT_INI_FILE;
            	IniFile2 settings = null;
            	// Maps upper-cased database names to trimmed connection strings so that --test can
            	// look a name up case-insensitively.
            	Hashtable dbs = new Hashtable();
            	// These stay null when no config file was loaded or the section is missing, and
            	// later steps test for that.
            	Vector databases = null;
            	Vector users = null;
            	Vector acl = null;
            	String cert = "";
            	String certSubject = "*";
            	String certPassword = "";

            	// server type: 2 for TDS, 1 for MYSQL
            	if (cmd.hasOption(PROTOCOL_S)) {
            		// If the option is present but yields null, the server type is left unset
            		// here.
            		protocolValue = cmd.getOptionValue(PROTOCOL_S);

            		if (protocolValue != null) {
            			if (protocolValue.equalsIgnoreCase(TDS_VALUE)) {
            				daemon.setType(2);
            			} else {
            				daemon.setType(1);
            			}
            		}
            	} else {
            		// protocolValue still holds the MYSQL default here, so this branch always
            		// selects type 1.
            		if (protocolValue.equalsIgnoreCase(TDS_VALUE)) {
            			daemon.setType(2);
            		} else {
            			daemon.setType(1);
            		}
            	}

            	// -f replaces the default config path, but the file is still loaded only if it
            	// exists.
            	if (cmd.hasOption(CONFIG_FILE_S)) {
            		daemonFile = cmd.getOptionValue(CONFIG_FILE_S);
            	}

            	// If the configuration file exists, parse it to populate the options. If a command
            		// line option is also passed, the command line option gets precedence.
            	if (!StringUtil.isNullOrEmpty(daemonFile) && StringUtil.fileExists(daemonFile)) {

            		// A null result from load skips all config handling, leaving the defaults in
            		// place.
            		settings = IniFile2.load(daemonFile);
            		if (settings != null) {

            			// A non-empty protocol in the common section replaces whatever was chosen
            			// above, including a command-line value, and sets the server type again.
            			if (settings.hasSection(COMMON_SECTION) && !StringUtil.isNullOrEmpty(settings.getValue(COMMON_SECTION, PROTOCOL_L))) {
            		    	protocolValue = settings.getValue(COMMON_SECTION, PROTOCOL_L);
            		    	if (protocolValue != null) {
            					if (protocolValue.equalsIgnoreCase(TDS_VALUE)) {
            						daemon.setType(2);
            					} else {
            						daemon.setType(1);
            					}
            		    	}
            			}

            			// The section is chosen after the common-section override, so a TDS
            			// protocol set in the config file makes tdsd the section read.
            			String section = MYSQLD_SECTION;
            			if (protocolValue != null && protocolValue.equalsIgnoreCase(TDS_VALUE)) {
            				section = TDSD_SECTION;
            		    }

            		    if (settings.hasSection(section)) {
            			    // Integer.parseInt throws NumberFormatException for a non-numeric
            			    // value, which lands in the outer catch and aborts startup.
            			    if(!StringUtil.isNullOrEmpty(settings.getValue(section, PORT_L))) {
            				    port = Integer.parseInt(settings.getValue(section, PORT_L));
            				}

            			    if(!StringUtil.isNullOrEmpty(settings.getValue(section, MAX_CONNECTIONS_L))) {
            				    maxConnections = Integer.parseInt(settings.getValue(section, MAX_CONNECTIONS_L));
            		    	}

            			    if (!StringUtil.isNullOrEmpty(settings.getValue(section, SESSION_TIMEOUT_L))) {
            				    sessionTimeout = Integer.parseInt(settings.getValue(section, SESSION_TIMEOUT_L));
            			    }

            			    if (!StringUtil.isNullOrEmpty(settings.getValue(section, VERBOSITY_L))) {
            			        verbosity = Integer.parseInt(settings.getValue(section, VERBOSITY_L));
            			    }

            			    // Unlike the other keys, the log file is taken even when empty or
            			    // missing, so logFile can become null or empty here.
            			    logFile = settings.getValue(section, LOGFILE_L);

            			    // The SSL values replace their defaults only when non-empty; the
            			    // subject defaults to *.
            			    if (!StringUtil.isNullOrEmpty(settings.getValue(section, SSL_CERT_L))) {
            				    cert = settings.getValue(section, SSL_CERT_L);
            				}

            			    if (!StringUtil.isNullOrEmpty(settings.getValue(section, SSL_SUBJECT_L))) {
            				    certSubject = settings.getValue(section, SSL_SUBJECT_L);
            			    }

            			    if(!StringUtil.isNullOrEmpty(settings.getValue(section, SSL_PASSWORD_L))) {
            			    	certPassword = settings.getValue(section, SSL_PASSWORD_L);
            			    }
            		    }

            	    	if (settings.hasSection(USERS_SECTION)) {
            		        // Only the key names are kept here; each user's value is read from the
            		        // users section when users are added below.
            		        users = settings.getKeys(USERS_SECTION);
            		    }

            			if (settings.hasSection(DATABASES_SECTION)) {
            				databases = settings.getKeys(DATABASES_SECTION);
            			}

            			if (settings.hasSection(ACL_SECTION)) {
            				// Each acl key is granted every comma-separated entry of its value,
            				// trimmed; for example key db1 with value u1, u2 gives grant(db1, u1)
            				// and grant(db1, u2).
            				acl = settings.getKeys(ACL_SECTION);

            				if (acl != null) {
            			   	    for(Object key : acl) {
            			   	    	String keyName = (String)key;
            						String value = settings.getValue(ACL_SECTION, keyName);
            						String[] entries = StringUtil.splitByString(value, ",");
            				   		if (entries != null) {
            				   			for(String entry: entries) {
            				   				daemon.grant(keyName.trim(), entry.trim());
            				   		    }
            				   		}
            			   	    }
            			   	}
            			} else {
            			    // Runs only when both the databases and users sections exist; with
            			    // either one missing, nothing is granted here.
            			    if (databases != null && users != null) {
            			        // without an acl section, every user is granted every database
            			   	    for(Object db : databases) {
            			   		    for(Object u : users) {
            								daemon.grant(((String) db).trim(), ((String) u).trim());
            				   	        }
            				    }
            			   	}
            			}

            		    // Variables are applied for either protocol, with keys and values trimmed.
            		    if (settings.hasSection(MYSQL_VARS_SECTION)) {
            		        Vector mysqlVarsKeys = settings.getKeys(MYSQL_VARS_SECTION);

            	    	    if (mysqlVarsKeys != null) {
            	    	    	for(Object key : mysqlVarsKeys) {
            							String value = settings.getValue(MYSQL_VARS_SECTION, (String) key);
            							daemon.setVariable(((String) key).trim(), value.trim());
            					}
            	    	    }
            		    }

            		    // TDS config
            		    if (protocolValue.equalsIgnoreCase(TDS_VALUE) && settings.hasSection(CONFIG_SECTION)) {
            		        Vector configKeys = settings.getKeys(CONFIG_SECTION);

            	    	    if (configKeys != null) {
            		         	for(Object key : configKeys) {
            					     String value = settings.getValue(CONFIG_SECTION, (String) key);
            				     	 daemon.config(((String) key).trim() + "=" + value.trim());
            				    }
            	    		}
            			}
            		    
            		}
            	}
            	// end - if an ini file is defined

            	if (cmd.hasOption(CONNECTION_S)) {
            		// The command-line values below override config values, but this connection
            		// string can still be replaced later when databases come from the config file.
            		connection = cmd.getOptionValue(CONNECTION_S);
            	}

            	if (cmd.hasOption(DATABASE_S)) {
            		database = cmd.getOptionValue(DATABASE_S);
            	}

            	if (cmd.hasOption(USER_S)) {
            		user = cmd.getOptionValue(USER_S);
            	}

            	if (cmd.hasOption(PASSWORD_S)) {
            		pasword = cmd.getOptionValue(PASSWORD_S);
            	}

            	if (cmd.hasOption(PORT_S)) {
            		port = Integer.parseInt(cmd.getOptionValue(PORT_S));
            	}

            	if (cmd.hasOption(MAX_CONNECTIONS_S)) {
            		maxConnections = Integer.parseInt(cmd.getOptionValue(MAX_CONNECTIONS_S));
            	}

            	// Session timeout has no short name, so it is looked up by its long name.
            	if (cmd.hasOption(SESSION_TIMEOUT_L)) {
            		sessionTimeout = Integer.parseInt(cmd.getOptionValue(SESSION_TIMEOUT_L));
            	}

            	if (cmd.hasOption(VERBOSITY_S)) {
            		verbosity = Integer.parseInt(cmd.getOptionValue(VERBOSITY_S));
            	}

            	if (cmd.hasOption(LOGFILE_S)) {
            		logFile = cmd.getOptionValue(LOGFILE_S);
            	}

            	// Logging is configured before any log call below, using the merged verbosity and
            	// log file.
            	daemon.setLogInfo(verbosity, logFile, logFormat);

            	// A certificate is applied only when the path is non-empty and the file exists; a
            	// missing file is skipped without error.
            	if (!StringUtil.isNullOrEmpty(cert) && StringUtil.fileExists(cert)) {
            		// certificate type: 2 for a .pfx file, 6 otherwise
            		int certType = 6;

            		// The extension check is case-insensitive, so .PFX also selects type 2.
            		if (StringUtil.equalsIgnoreCase(".pfx", StringUtil.getFileExtension(cert))) {
            			certType = 2;
            		}

            		daemon.setSSLCert(certType, cert, certPassword, certSubject);
            	}

            	// Now populate users and databases
            	if (StringUtil.isNullOrEmpty(user)) {
            	    // Without -u, every configured user is added together with its value from the
            	    // users section.
            	    if (settings != null && users != null) {

            		    for(Object u : users) {
            			    daemon.addUser(((String) u).trim()
            			        , settings.getValue(USERS_SECTION, (String) u));
            		    }
            	    }
            	} else {
            		// With -u but no -p, only config users whose name matches case-insensitively
            		// are added with their config value; with -p, the given pair is added and the
            		// config is ignored.
            		if (StringUtil.isNullOrEmpty(pasword)) {
            			if (settings != null && users != null) {
            			    for(Object u : users) {
            				    if (StringUtil.equalsIgnoreCase(((String) u).trim(), user.trim())) {
            					    daemon.addUser(((String) u).trim(), settings.getValue(USERS_SECTION, (String) u));
            				    }
            				}
            			}
            		} else {
            			daemon.addUser(user.trim(), pasword);
            		}
            	}

            	// Without -d, every configured database is added and connection is overwritten on
            	// each pass, so afterwards it holds the last listed database's string even when -c
            	// was given.
            	if (StringUtil.isNullOrEmpty(database)) {
            	    if (settings != null && databases != null) {
            		    for(Object db : databases) {
            			    connection = settings.getValue(DATABASES_SECTION, (String) db);
            				daemon.addDatabase(((String) db).trim(), connection.trim());
            				dbs.put(((String) db).trim().toUpperCase(), connection.trim());
            			}
            		}

            	} else {
            		// Check the list of configured databases in the config file
            		if (!StringUtil.isNullOrEmpty(connection)) {
            			// With -d, a non-empty connection string from -c is used directly and the
            			// config entries are not consulted.
            			daemon.addDatabase(database.trim(), connection.trim());
            		} else {
            			// Otherwise the connection string comes from the config entry whose name
            			// matches -d case-insensitively.
            			if (settings != null && databases != null) {
            			    for(Object db : databases) {
            				    // Only the matching database's string is taken.
            				    if (StringUtil.equalsIgnoreCase(((String) db).trim(), database.trim())) {
            				        connection = settings.getValue(DATABASES_SECTION, (String) db);
            			            daemon.addDatabase(((String) db).trim(), connection.trim());
            				    }
            		        }
            		    }
            		}

            		// On this path only the -d name is recorded in dbs, so --test can match no
            		// other database.
            		dbs.put(database.trim().toUpperCase(), connection.trim());
            	}

            	// Without an acl section, the specified user is granted the specified database.
            	if (null == acl) {
            	    // acl is also null when no config file was loaded, so this grant runs then
            	    // too; an unset -d or -u passes an empty string.
            	    daemon.grant(database.trim(), user.trim());
            	}

                try {
                	// The start message is appended to the log file directly; a write failure is
                	// logged and startup continues.
                	String message = MessageCatalog.format("{0} remoting server is starting.", product);
                	StringUtil.appendLine(message, daemon.getLogFileFullName());
                } catch (FunctionException e) {
                	String errMessage = "The remoting server can't write to the log file at '{0}'. Error: {1}.";
                	daemon.logError(MessageCatalog.format(errMessage,
                		daemon.getLogFileFullName(), e.getMessage()));
                }

                // The check runs after config and command-line values are merged, so it sees the
                // connection left by the database step.
                if (StringUtil.isNullOrEmpty(connection)) {
                    throw MessageCatalog.newException("", "The connection string cannot be empty.");
                }

                // the connection string may hold credentials, so its value is not logged
                daemon.logInfo(MessageCatalog.format("The connection string is {0}.", "********"));

            	if (cmd.hasOption(TEST_L)) {
            		String testDb = cmd.getOptionValue(TEST_L);
            		if (!StringUtil.isNullOrEmpty(testDb) && dbs.containsKey(testDb.toUpperCase())) {
                        // A known --test name tests that database's string, while an empty or
                        // unknown name falls back to the current connection; for example --test
                        // sales looks up key SALES.
                        daemon.testConnection((String)dbs.get(testDb.toUpperCase()));
            		} else {
            		    daemon.testConnection(connection);
                    }

            	} else {
                    // A failing test throws into the outer catch before any port is set or the
                    // server starts.
                    daemon.testConnection(connection);
                }

            	daemon.logInfo(MessageCatalog.format("Test connection successful."));

                // Port, connection limit and timeout are applied only after a successful test and
                // just before start.
                daemon.setLocalPort(port);
            	daemon.setMaxConnections(maxConnections);
            	daemon.setSessionTimeout(sessionTimeout);

                daemon.start();

                daemon.logInfo(MessageCatalog.format("{0} remoting server starts.", product));
                daemon.logInfo(MessageCatalog.format("local port is {0}.", String.valueOf(port)));
            }

        } catch (Exception e) {
            // This catch covers every step above; the original exception reaches only the log, and
            // the caller receives a new exception instead.
            daemon.logError(MessageCatalog.format("Error: {0}", StringUtil.getErrorMessage(e)));
            formatter.printHelp(product, options);

            if (daemon != null) {
                try {
                    // Shutdown errors are ignored so that the new exception below is still thrown.
                    daemon.shutdown();
                } catch(Exception ignored) {
                	//ignore
                }
            }
            throw MessageCatalog.newException("RemotingException", "The remoting daemon can not be started.");
        }
    }

    /**
     * Builds the option set used for both parsing and help; help, nodeid, license and version are
     * plain flags, test takes an optional argument, and the rest take a required one.
     */
    static CommandOptions buildOptions() throws FunctionException {
        CommandOptions options = new CommandOptions();
        addOption(options, HELP_L, HELP_S, MessageCatalog.format("Display this help and exit."));
        addFlagOption(options, DATABASE_L, DATABASE_S, MessageCatalog
                .format("The database that clients will use to connect. If multiple databases are specified in the config file, connections are allowed to only the database specified on the command line."), true);
        addFlagOption(options, USER_L, USER_S, MessageCatalog
                .format("The user allowed to connect. Use a configuration file to configure multiple users. If a user is specified on the command line, then only that user is given access."), true);
        addFlagOption(options, PASSWORD_L, PASSWORD_S, MessageCatalog
                .format("The user allowed to connect. Use a configuration file to configure multiple users. If a user is specified on the command line, then only that user is given access."), true);
        addFlagOption(options, CONNECTION_L, CONNECTION_S, MessageCatalog
                .format("The connection string used to connect to the data source being surfaced.  If no connection string is specified on the command line, the connection string is read from the config file."), true);
        addFlagOption(options, PORT_L, PORT_S, MessageCatalog.format("The port number to use to listen for TCP/IP connections. The default is 3306."), true);
        addFlagOption(options, MAX_CONNECTIONS_L, MAX_CONNECTIONS_S, MessageCatalog.format("The maximum number of allowed TCP/IP connections. The default value is 25 connections."), true);
        // Session timeout and version are registered without a short name, which is why
        // startServer reads session timeout by its long name.
        addFlagOption(options, SESSION_TIMEOUT_L, null, MessageCatalog.format("The session timeout time in seconds. The default is 20."), true);
        addFlagOption(options, CONFIG_FILE_L, CONFIG_FILE_S, MessageCatalog.format("The path of configuration file for the daemon."), true);
        addFlagOption(options, PROTOCOL_L, PROTOCOL_S, MessageCatalog.format("The protocol used for remoting. The options are: MYSQL or TDS. The default value is MYSQL."), true);
        addFlagOption(options, LOGFILE_L, LOGFILE_S, MessageCatalog.format("The path of the logfile."), true);
        addFlagOption(options, VERBOSITY_L, VERBOSITY_S, MessageCatalog
                .format("The verbosity of the log. The options are 1 (errors only), 2 (informational). The default is 1."), true);
        // The empty short name is never used, because the optional-argument path builds without
        // one.
        addValuedOption(options, TEST_L, "", MessageCatalog.format("The database to test the connection with. If this property is not specified, the default database is used."), "Database");
        addOption(options, NODEID_L, NODEID_S, MessageCatalog.format("Displays the NodeId of this machine."));
        addOption(options, LICENSE_L, LICENSE_S, MessageCatalog
                .format("Installs the license on this machine. This option will prompt you for the type of license and other details."));
        addOption(options, VERSION_L, null, MessageCatalog.format("Displays the version of the driver."));
        return options;

    }

    /**
     * Parses args against the same option set that startServer queries by name.
     */
    public static ParsedCommandLine parseArgs(String[] args) throws Exception {

        CommandParser parser = new CommandParser();

        return parser.parse(buildOptions(), args);
    }
}
