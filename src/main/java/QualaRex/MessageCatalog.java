/*
 * Holds the program's user-facing message texts and maps them to Japanese display text for one
 * locale. Each public constant is both the English text and its own lookup key. The constructor
 * fills a table keyed by those strings, and resolve swaps in the table value only when the locale
 * equals Messages2.LANG_JP; otherwise it returns the key unchanged. The static format and
 * newException helpers pass the shared instance to Messages2 together with a key and its
 * arguments, so callers pass one of these constants rather than an already translated string. Most
 * entries map a key to itself, so only the placeholder messages from DATABASE_EXISTS to
 * SQL_EXECUTION_FAILURE read in Japanese.
 */
package QualaRex;

import java.util.Hashtable;

/**
 * Serves as the StringResolver that Messages2 receives from format and newException. A subclass
 * can reach the protected constructor, but the translation table stays private, so any change to
 * lookup behaviour has to come from overriding resolve.
 */
public class MessageCatalog
        implements StringResolver
{
    /**
     * Is the shared catalog read by both static helpers on every call. Because the field is public
     * and not final, assigning another MessageCatalog here changes which resolver later format and
     * newException calls hand to Messages2.
     */
    public static MessageCatalog instance = new MessageCatalog();

    /**
     * Is the group of license and startup messages. The two license texts carry a {0} slot for a
     * name supplied through the args of format or newException.
     */
    public static final String DAEMON_START_FAILED = "The remoting daemon can not be started.";
    public static final String MYSQL_REMOTING_LICENSE_ERROR = "The MySQL Remoting feature is only available with the Professional, Enterprise and Server license of the {0}.";
    public static final String TDS_REMOTING_LICENSE_ERROR = "The TDS Remoting feature is only available with the Enterprise license and Server license of the {0}.";

    /**
     * Is the group of fixed messages with no placeholder. Each one is entered in the table as its
     * own value, so it reads the same in every locale.
     */
    public static final String EMPTY_VARIABLE_NAME = "The variable name cannot be empty.";
    public static final String UNKNOWN_COMMAND = "Unknown command.";
    public static final String CONNECTION_NOT_OPEN = "The connection is not open.";
    public static final String EMPTY_DATABASE_NAME = "The database name cannot be empty.";
    public static final String EMPTY_CONNECTION_STRING = "The connection string cannot be empty.";
    public static final String EMPTY_PROVIDER_PREFIX = "The provider prefix cannot be empty.";
    public static final String NULL_CONNECTION = "The connection cannot be null.";
    public static final String NULL_PROPERTY_BAG = "The property bag cannot be null.";
    public static final String NULL_SQL_TEXT = "The SQL text cannot be null.";
    public static final String NULL_PROCEDURE_NAME = "The procedure name cannot be null.";
    public static final String NULL_FUNCTION_NAME = "The function name cannot be null.";
    public static final String NULL_PARAMETERS = "The parameters cannot be null.";
    public static final String NULL_SCHEMA_DATABASE = "The schema database cannot be null.";
    public static final String NO_DATABASE_SELECTED = "No database selected.";
    public static final String DATABASE_CHANGED = "Database Changed.";
    public static final String NO_PREPARED_STATEMENT = "No prepared SQL statement.";
    /**
     * The \r\n pairs split this message into separate lines when it is shown. The text is also the
     * lookup key, so the whole concatenated string must match exactly for the table entry to be
     * found.
     */
    public static final String PROCEDURE_PARAMETERS_NOT_NAMED = "Parameters to a stored procedure must be explicitly named. Pass the variable name and value as a parameter to the stored procedure. \r\n"
            +
            "For example, \r\n" +
            "set @param1=123 \r\n" +
            "call myproc(@param1)";
    public static final String INVALID_PARAMETER_TYPE = "The type of the parameters specified is not valid.";
    public static final String INVALID_PARAMETER_COUNT = "The number of parameters specified is not valid.";
    public static final String HANDSHAKE_REQUIRED = "Handshake is necessary for communication.";
    public static final String COLUMN_INDEX_NOT_SUPPORTED = "The column index is not supported from nonquery result.";
    public static final String STATEMENT_NOT_PREPARED = "The statement is not prepared.";
    public static final String NO_CURRENT_ROW = "No current row.";
    public static final String INVALID_ROW_PACKET = "Invalid row packet.";
    public static final String INVALID_COLUMN_COUNT = "Invalid column count.";
    public static final String INVALID_PACKET_HEADER = "Invalid packet header.";
    public static final String INVALID_PACKET_SIZE = "Invalid packet size.";
    public static final String INVALID_HANDSHAKE_AUTH_PACKET = "Invalid handshake authentication packet.";
    public static final String PROTOCOL_VERSION_TOO_LOW = "The protocol version must greater than 4.1.";
    public static final String UNSUPPORTED_PROTOCOL_VERSION = "The driver supports only version 10 of the protocol.";
    public static final String INVALID_AUTH_SWITCH_PACKET = "Invalid authentication switch request packet";
    public static final String EOF_PACKET_EXPECTED = "Expect an EOF packet.";
    public static final String INVALID_SERVER_RESPONSE = "Invalid response packet from server.";
    public static final String NO_SERVER_RESPONSE = "No expected response packet from server.";
    public static final String HANDSHAKE_PACKET_ERROR = "Error creating handshake initialization packet.";
    public static final String EOF_PACKET_ERROR = "Error creating EOF packet.";
    public static final String FIELD_PACKET_ERROR = "Error creating field packet.";
    public static final String DATA_PACKET_ERROR = "Error creating data packet.";
    public static final String RESULT_SET_HEADER_ERROR = "Error creating result set header packet.";
    public static final String TABLE_FIELDS_LIST_ERROR = "Cannot list fields for table";
    public static final String OPERATION_TIMEOUT = "The operation is timeout.";
    public static final String EMPTY_STATEMENT = "Empty statement.";
    public static final String SYNTAX_ERROR = "Syntax error.";
    public static final String PRIMARY_KEY_CRITERIA_ONLY = "The primary key must be the only criteria of SQL statement.";
    public static final String LIKE_OR_WHERE_MISSING = "LIKE or WHERE clause is missing.";
    public static final String FROM_CLAUSE_MISSING = "FROM clause is missing.";
    public static final String INPUT_PARAMETER_COUNT_MISMATCH = "The input parameters count are not matched.";
    public static final String NO_PROCEDURE_OR_FUNCTION = "No 'PROCEDURE' or 'FUNCTION' defines.";
    public static final String NULL_DATA_PACKET = "The data packet cannot be null.";
    public static final String STREAM_READ_ERROR = "Cannot read bytes from the stream.";
    public static final String STREAM_WRITE_ERROR = "Cannot write bytes to the stream.";
    public static final String NO_PARSER_OR_STATEMENT = "No parser or statement.";
    public static final String STREAM_MODE_EXPECTED = "The stream mode is expected.";
    /**
     * Each constant from here through SQL_EXECUTION_FAILURE has a Japanese entry in the
     * constructor, 18 in all. These are the only messages whose text changes language under the
     * Japanese locale.
     */
    public static final String DATABASE_EXISTS = "The database '{0}' already exists.";
    public static final String PRIVILEGE_EXISTS = "A privilege for the database '{0}' already exists.";
    public static final String UNKNOWN_DATABASE = "Unknown database '{0}'.";
    public static final String UNKNOWN_PROCEDURE = "Unknown store procedure '{0}'.";
    public static final String PACKET_NOT_SUPPORTED = "The packet '{0}' is not supported.";
    public static final String COMMAND_NOT_SUPPORTED = "The command '{0}' is not supported.";
    public static final String FUNCTION_NOT_SUPPORTED = "The function '{0}' is not supported.";
    public static final String SQL_STATEMENT_NOT_SUPPORTED = "The SQL statement '{0}' is not supported.";
    public static final String UNRECOGNIZED_KEYWORD = "Unrecognized keyword: '{0}'.";
    public static final String VARIABLE_NOT_FOUND = "The variable '{0}' cannot be found.";
    public static final String TABLE_NOT_FOUND = "The table '{0}' cannot be found.";
    /**
     * Has two numbered slots, {0} for the column and {1} for the table. The Japanese value
     * mentions the table first, so the number, not the position in the text, ties a slot to its
     * argument.
     */
    public static final String COLUMN_NOT_FOUND_IN_TABLE = "The column '{0}' cannot be found in table '{1}'.";
    public static final String COLUMN_NOT_FOUND_IN_RESULT = "The column '{0}' cannot be found in result.";
    public static final String SQL_SYNTAX_ERROR_DETAIL = "There is an error in the SQL syntax; check the manual that corresponds to your '{0}' for the right syntax for SQL '{1}'";
    public static final String INDEX_OUT_OF_RANGE = "The index '{0}' is out of range.";
    public static final String OPERATION_DENIED = "The operation '{0}' is denied by server.";
    /**
     * The {2} slot follows the period with no space, so any separator has to come from the
     * argument itself. The Japanese value keeps the same three slot numbers.
     */
    public static final String ACCESS_DENIED = "Access denied for user '{0}'@'{1}'.{2}";
    public static final String SQL_EXECUTION_FAILURE = "Failure executing the SQL statement '{0}'.";
    /**
     * Is the group of help texts for command-line options. Their defaults and option values are
     * only words here; nothing in this class checks or applies them.
     */
    public static final String HELP_OPTION_DESCRIPTION = "Display this help and exit.";
    public static final String DATABASE_OPTION_DESCRIPTION = "The database that clients will use to connect. If multiple databases are specified in the config file, connections are allowed to only the database specified on the command line.";
    public static final String USER_OPTION_DESCRIPTION = "The user allowed to connect. Use a configuration file to configure multiple users. If a user is specified on the command line, then only that user is given access.";
    public static final String PASSWORD_OPTION_DESCRIPTION = "The password for the user specified with the user option. If both user and password are set on the command line, the users section in the config file is ignored.";
    public static final String CONNECTION_STRING_OPTION_DESCRIPTION = "The connection string used to connect to the data source being surfaced.  If no connection string is specified on the command line, the connection string is read from the config file.";
    public static final String PORT_OPTION_DESCRIPTION = "The port number to use to listen for TCP/IP connections. The default is 3306.";
    public static final String MAX_CONNECTIONS_OPTION_DESCRIPTION = "The maximum number of allowed TCP/IP connections. The default value is 25 connections.";
    public static final String SESSION_TIMEOUT_OPTION_DESCRIPTION = "The session timeout time in seconds. The default is 20.";
    public static final String CONFIG_FILE_OPTION_DESCRIPTION = "The path of configuration file for the daemon.";
    public static final String PROTOCOL_OPTION_DESCRIPTION = "The protocol used for remoting. The options are: MYSQL or TDS. The default value is MYSQL.";
    public static final String LOG_FILE_OPTION_DESCRIPTION = "The path of the logfile.";
    public static final String LOG_VERBOSITY_OPTION_DESCRIPTION = "The verbosity of the log. The options are 1 (errors only), 2 (informational). The default is 1.";
    public static final String TEST_DATABASE_OPTION_DESCRIPTION = "The database to test the connection with. If this property is not specified, the default database is used.";
    public static final String NODE_ID_OPTION_DESCRIPTION = "Displays the NodeId of this machine.";
    public static final String VERSION_OPTION_DESCRIPTION = "Displays the version of the driver.";
    public static final String INSTALL_LICENSE_OPTION_DESCRIPTION = "Installs the license on this machine. This option will prompt you for the type of license and other details.";
    public static final String INSTALL_SERVICE_OPTION_DESCRIPTION = "Install remoting service.";
    public static final String UNINSTALL_SERVICE_OPTION_DESCRIPTION = "UnInstall remoting service.";
    public static final String LOG_ROTATION_OPTION_DESCRIPTION = "Whether the log is recorded daily (0), weekly (1), or monthly (2). The default is daily";

    /**
     * Is the group of server status messages. Each carries at most one {0} slot, filled from the
     * args passed to format.
     */
    public static final String SERVER_STARTED = "{0} remoting server starts.";
    public static final String LOCAL_PORT_MESSAGE = "local port is {0}.";
    public static final String TEST_CONNECTION_SUCCESSFUL = "Test connection successful.";
    public static final String CONNECTION_STRING_MESSAGE = "The connection string is {0}.";
    public static final String CONNECTION_STRING_REQUIRED = "The connection string must be specified.";

    /**
     * Is the only constant with no entry in the table. resolve therefore finds null for it under
     * the Japanese locale and returns this English text as is.
     */
    public static final String ERROR_MESSAGE = "Error: {0}";
    public static final String DSN_NOT_FOUND = "The DSN '{0}' does not exist.";


    public static final String SERVER_STARTING = "{0} remoting server is starting.";
    public static final String LOG_WRITE_ERROR = "The remoting server can't write to the log file at '{0}'. Error: {1}.";
    /**
     * Maps each English key string to the text shown under the Japanese locale. It is filled only
     * in the constructor and afterwards is only read by resolve.
     */
    private Hashtable<String, String> translations = null;

    /**
     * Builds the lookup table once per instance; the static instance field creates the first one
     * when the class loads. Keys are written through the constants, so editing a constant's text
     * moves its key along with it.
     */
    protected MessageCatalog()
    {
        translations = new Hashtable<String, String>();

        // A self-mapping entry like this one returns the English key unchanged, the same result as
        // leaving the key out. The entry still records that the message was reviewed for the
        // Japanese locale.
        translations.put(DAEMON_START_FAILED, DAEMON_START_FAILED);
        translations.put(MYSQL_REMOTING_LICENSE_ERROR, MYSQL_REMOTING_LICENSE_ERROR);
        // Under the Japanese locale this key resolves to a different English wording, not to
        // itself. The value is a literal, so it does not follow later edits to
        // TDS_REMOTING_LICENSE_ERROR.
        translations.put(TDS_REMOTING_LICENSE_ERROR, "The TDS Remoting feature is only available with the Enterprise license of the {0}.");

        translations.put(EMPTY_VARIABLE_NAME, EMPTY_VARIABLE_NAME);
        translations.put(UNKNOWN_COMMAND, UNKNOWN_COMMAND);
        translations.put(CONNECTION_NOT_OPEN, CONNECTION_NOT_OPEN);
        translations.put(EMPTY_DATABASE_NAME, EMPTY_DATABASE_NAME);
        translations.put(EMPTY_CONNECTION_STRING, EMPTY_CONNECTION_STRING);
        translations.put(EMPTY_PROVIDER_PREFIX, EMPTY_PROVIDER_PREFIX);
        translations.put(NULL_CONNECTION, NULL_CONNECTION);
        translations.put(NULL_PROPERTY_BAG, NULL_PROPERTY_BAG);
        translations.put(NULL_SQL_TEXT, NULL_SQL_TEXT);
        translations.put(NULL_PROCEDURE_NAME, NULL_PROCEDURE_NAME);
        translations.put(NULL_FUNCTION_NAME, NULL_FUNCTION_NAME);
        translations.put(NULL_PARAMETERS, NULL_PARAMETERS);
        translations.put(NULL_SCHEMA_DATABASE, NULL_SCHEMA_DATABASE);
        translations.put(NO_DATABASE_SELECTED, NO_DATABASE_SELECTED);
        translations.put(DATABASE_CHANGED, DATABASE_CHANGED);
        translations.put(NO_PREPARED_STATEMENT, NO_PREPARED_STATEMENT);
        // The value is spelled out as a literal instead of reusing the constant. Edits to
        // PROCEDURE_PARAMETERS_NOT_NAMED change the key but leave this displayed text as written
        // here.
        translations.put(PROCEDURE_PARAMETERS_NOT_NAMED, "Parameters to a stored procedure must be explicitly named. Pass the variable name and value as a parameter to the stored procedure. \r\n"
                +
                "For example, \r\n" +
                "set @param1,123 \r\n" +
                "call myproc(@param1)");
        translations.put(INVALID_PARAMETER_TYPE, INVALID_PARAMETER_TYPE);
        translations.put(INVALID_PARAMETER_COUNT, INVALID_PARAMETER_COUNT);
        translations.put(HANDSHAKE_REQUIRED, HANDSHAKE_REQUIRED);
        translations.put(COLUMN_INDEX_NOT_SUPPORTED, COLUMN_INDEX_NOT_SUPPORTED);
        translations.put(STATEMENT_NOT_PREPARED, STATEMENT_NOT_PREPARED);
        translations.put(NO_CURRENT_ROW, NO_CURRENT_ROW);
        translations.put(INVALID_ROW_PACKET, INVALID_ROW_PACKET);
        translations.put(INVALID_COLUMN_COUNT, INVALID_COLUMN_COUNT);
        translations.put(INVALID_PACKET_HEADER, INVALID_PACKET_HEADER);
        translations.put(INVALID_PACKET_SIZE, INVALID_PACKET_SIZE);
        translations.put(INVALID_HANDSHAKE_AUTH_PACKET, INVALID_HANDSHAKE_AUTH_PACKET);
        translations.put(PROTOCOL_VERSION_TOO_LOW, PROTOCOL_VERSION_TOO_LOW);
        translations.put(UNSUPPORTED_PROTOCOL_VERSION, UNSUPPORTED_PROTOCOL_VERSION);
        translations.put(INVALID_AUTH_SWITCH_PACKET, INVALID_AUTH_SWITCH_PACKET);
        translations.put(EOF_PACKET_EXPECTED, EOF_PACKET_EXPECTED);
        translations.put(INVALID_SERVER_RESPONSE, INVALID_SERVER_RESPONSE);
        translations.put(NO_SERVER_RESPONSE, NO_SERVER_RESPONSE);
        translations.put(HANDSHAKE_PACKET_ERROR, HANDSHAKE_PACKET_ERROR);
        translations.put(EOF_PACKET_ERROR, EOF_PACKET_ERROR);
        translations.put(FIELD_PACKET_ERROR, FIELD_PACKET_ERROR);
        translations.put(DATA_PACKET_ERROR, DATA_PACKET_ERROR);
        translations.put(RESULT_SET_HEADER_ERROR, RESULT_SET_HEADER_ERROR);
        translations.put(TABLE_FIELDS_LIST_ERROR, TABLE_FIELDS_LIST_ERROR);
        translations.put(OPERATION_TIMEOUT, OPERATION_TIMEOUT);
        translations.put(EMPTY_STATEMENT, EMPTY_STATEMENT);
        translations.put(SYNTAX_ERROR, SYNTAX_ERROR);
        translations.put(PRIMARY_KEY_CRITERIA_ONLY, PRIMARY_KEY_CRITERIA_ONLY);
        translations.put(LIKE_OR_WHERE_MISSING, LIKE_OR_WHERE_MISSING);
        translations.put(FROM_CLAUSE_MISSING, FROM_CLAUSE_MISSING);
        translations.put(INPUT_PARAMETER_COUNT_MISMATCH, INPUT_PARAMETER_COUNT_MISMATCH);
        translations.put(NO_PROCEDURE_OR_FUNCTION, NO_PROCEDURE_OR_FUNCTION);
        translations.put(NULL_DATA_PACKET, NULL_DATA_PACKET);
        translations.put(STREAM_READ_ERROR, STREAM_READ_ERROR);
        translations.put(STREAM_WRITE_ERROR, STREAM_WRITE_ERROR);
        translations.put(NO_PARSER_OR_STATEMENT, NO_PARSER_OR_STATEMENT);
        translations.put(STREAM_MODE_EXPECTED, STREAM_MODE_EXPECTED);
        // Every option help text maps to itself, so help output reads the same under the Japanese
        // locale.
        translations.put(HELP_OPTION_DESCRIPTION, HELP_OPTION_DESCRIPTION);
        translations.put(DATABASE_OPTION_DESCRIPTION, DATABASE_OPTION_DESCRIPTION);
        translations.put(USER_OPTION_DESCRIPTION, USER_OPTION_DESCRIPTION);
        translations.put(PASSWORD_OPTION_DESCRIPTION, PASSWORD_OPTION_DESCRIPTION);
        translations.put(CONNECTION_STRING_OPTION_DESCRIPTION, CONNECTION_STRING_OPTION_DESCRIPTION);
        translations.put(PORT_OPTION_DESCRIPTION, PORT_OPTION_DESCRIPTION);
        translations.put(MAX_CONNECTIONS_OPTION_DESCRIPTION, MAX_CONNECTIONS_OPTION_DESCRIPTION);
        translations.put(SESSION_TIMEOUT_OPTION_DESCRIPTION, SESSION_TIMEOUT_OPTION_DESCRIPTION);
        translations.put(CONFIG_FILE_OPTION_DESCRIPTION, CONFIG_FILE_OPTION_DESCRIPTION);
        translations.put(PROTOCOL_OPTION_DESCRIPTION, PROTOCOL_OPTION_DESCRIPTION);
        translations.put(LOG_FILE_OPTION_DESCRIPTION, LOG_FILE_OPTION_DESCRIPTION);
        translations.put(LOG_VERBOSITY_OPTION_DESCRIPTION, LOG_VERBOSITY_OPTION_DESCRIPTION);
        translations.put(TEST_DATABASE_OPTION_DESCRIPTION, TEST_DATABASE_OPTION_DESCRIPTION);
        translations.put(NODE_ID_OPTION_DESCRIPTION, NODE_ID_OPTION_DESCRIPTION);
        translations.put(VERSION_OPTION_DESCRIPTION, VERSION_OPTION_DESCRIPTION);
        translations.put(INSTALL_LICENSE_OPTION_DESCRIPTION, INSTALL_LICENSE_OPTION_DESCRIPTION);
        translations.put(INSTALL_SERVICE_OPTION_DESCRIPTION, INSTALL_SERVICE_OPTION_DESCRIPTION);
        translations.put(UNINSTALL_SERVICE_OPTION_DESCRIPTION, UNINSTALL_SERVICE_OPTION_DESCRIPTION);
        translations.put(LOG_ROTATION_OPTION_DESCRIPTION, LOG_ROTATION_OPTION_DESCRIPTION);

        // The value is a literal, so it does not follow edits to the SERVER_STARTED constant.
        translations.put(SERVER_STARTED, "remoting server starts.");

        translations.put(LOCAL_PORT_MESSAGE, LOCAL_PORT_MESSAGE);
        translations.put(TEST_CONNECTION_SUCCESSFUL, TEST_CONNECTION_SUCCESSFUL);
        translations.put(CONNECTION_STRING_REQUIRED, CONNECTION_STRING_REQUIRED);
        translations.put(CONNECTION_STRING_MESSAGE, CONNECTION_STRING_MESSAGE);

        // These three status and error texts map to themselves. Their {0} and {1} slots therefore
        // pass through unchanged for later formatting.
        translations.put(DSN_NOT_FOUND, DSN_NOT_FOUND);
        translations.put(SERVER_STARTING, SERVER_STARTING);
        translations.put(LOG_WRITE_ERROR, LOG_WRITE_ERROR);

        // Is the block of Japanese values for the placeholder messages. Each value keeps the same
        // slot numbers as its English key, so the arguments callers pass line up in both
        // languages.
        translations.put(DATABASE_EXISTS, "データベース'{0}'は既に存在しています。");
        translations.put(PRIVILEGE_EXISTS, "データベース'{0}'用の特権が既に存在しています。");
        translations.put(UNKNOWN_DATABASE, "不明なデータベース'{0}'。");
        translations.put(UNKNOWN_PROCEDURE, "不明なストアドプロシージャ '{0}'。");
        translations.put(PACKET_NOT_SUPPORTED, "パケット'{0}'はサポートされていません。");
        translations.put(COMMAND_NOT_SUPPORTED, "コマンド'{0}'はサポートされていません。");
        translations.put(FUNCTION_NOT_SUPPORTED, "関数'{0}'はサポートされていません。");
        translations.put(SQL_STATEMENT_NOT_SUPPORTED, "SQLステートメント'{0}'はサポートされていません。");
        translations.put(UNRECOGNIZED_KEYWORD, "未知のキーワード：'{0}'");
        translations.put(VARIABLE_NOT_FOUND, "変数'{0}'が見つかりませんでした。");
        translations.put(TABLE_NOT_FOUND, "テーブル'{0}'が見つかりませんでした。");
        translations.put(COLUMN_NOT_FOUND_IN_TABLE, "テーブル'{1}'に列'{0}'が見つかりませんでした。");
        translations.put(COLUMN_NOT_FOUND_IN_RESULT, "結果に列'{0}'が見つかりませんでした。");
        // The Japanese sentence uses {1} (the SQL) before {0}. Reordering the text is allowed as
        // long as each number keeps its meaning from the English key.
        translations.put(SQL_SYNTAX_ERROR_DETAIL, "SQL構文のエラーです。SQL '{1}'の正しい構文について、'{0}'の製品マニュアルをご参照ください。");
        translations.put(INDEX_OUT_OF_RANGE, "インデックス'{0}'は範囲外です。");
        translations.put(OPERATION_DENIED, "操作'{0}'はサーバーから却下されました。");
        // Uses the same three slots as ACCESS_DENIED, with {2} still placed directly after '{1}'.
        translations.put(ACCESS_DENIED, "ユーザー'{0}'@'{1}'.{2}に対して、アクセスが却下されました。");
        translations.put(SQL_EXECUTION_FAILURE, "SQLステートメント'{0}'の実行に失敗しました。");
    }

    /**
     * Returns the text to show for src under the given locale. For example, with locale equal to
     * Messages2.LANG_JP and src UNKNOWN_DATABASE, the Japanese value is returned; with any other
     * locale the English src comes back. Under the Japanese locale, ERROR_MESSAGE also comes back
     * unchanged because it has no entry.
     */
    public String resolve(String locale, String src)
    {
        // Defaults to the key itself, so any locale other than the Japanese one, and any key
        // missing from the table, yields the English text.
        String ret = src;
        // A null locale throws NullPointerException here, because equals is called on it. The
        // comparison is exact, so a locale string differing only in case or region does not match.
        if (locale.equals(Messages2.LANG_JP))
        {
            // Hashtable rejects null keys, so a null src throws NullPointerException on this path.
            // Under other locales, a null src is simply returned as null.
            String lookup = translations.get(src);
            // A null from the lookup means the key is not in the table. The result then falls back
            // to src rather than to null.
            if (lookup != null)
            {
                ret = lookup;
            }
        }
        return ret;
    }

    /**
     * Hands the shared catalog, the key and the args to Messages2.localize and returns its string.
     * Locale choice and slot filling happen there, so key must be one of the constant texts for
     * resolve to find a table entry.
     */
    public static String format(String key, Object... args)
    {
        return Messages2.localize(instance, key, args);
    }

    /**
     * Builds, but does not throw, a FunctionException through Messages2.buildException, passing
     * the shared catalog as the resolver. The caller has to throw the returned object. src and key
     * are passed through unchanged, and args fill the numbered slots of key.
     */
    public static FunctionException newException(String src, String key, Object... args)
    {
        return Messages2.buildException(instance, src, key, args);
    }
}
