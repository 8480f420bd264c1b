/*
 * Holds the message texts the package puts into its exceptions, both as static strings and as
 * static methods that splice one or two values into quoted templates. The builders turn arguments
 * into text by string concatenation, so numbers print in decimal. Many String parameters are
 * replaced by an empty string when null, while the rest print the word null. No method keeps
 * state; each call builds a new String.
 */
package QualaRex;

class ErrorMessages
{	
	public static String UNKNOWN_COMMAND             		= "Unknown command.";
	public static String NOT_OPENED                   		= "The connection is not opened.";
	public static String EMPTY_DATABASE               		= "The database name cannot be empty.";
	public static String EMPTY_USER              			= "The user name cannot be empty.";
	public static String EMPTY_PASSWORD              		= "The password of user cannot be empty.";
	/**
	 * Ends with an open quote; loginFailedFor appends the user name and the closing quote, so "sa"
	 * gives "Login failed for user 'sa'."
	 */
	public static String LOGIN_FAILED              			= "Login failed for user '";
	public static String EMPTY_CONNECTION_STRING      		= "The connection string cannot be empty.";
	public static String EMPTY_PROVIDER_PREFIX        		= "The provider prefix cannot be empty.";
	public static String NULL_CONNECTION              		= "The connection cannot be null.";
	public static String NULL_PROPERTY_BAG              	= "The property bag cannot be null.";
	public static String NULL_SQL_TEXT                		= "The SQL text cannot be null.";
	public static String NULL_PROCEDURE_NAME        		= "The procedure name cannot be null.";
	public static String NULL_FUNCTION_NAME        	= "The function name cannot be null.";
	public static String NULL_PARAMETERS        	= "The parameters cannot be null.";
	public static String NULL_SCHEMA_DATABASE        		= "The schema database cannot be null.";
	public static String NO_DATABASE_SELECTED         		= "No database selected.";
	public static String DATABASE_CHANGED                   	= "Database Changed.";
	public static String NO_PREPARED_STATEMENT        		= "No prepared SQL statement.";
	/**
	 * Joined from several pieces with CRLF breaks, so the sample set and call statements print on
	 * lines of their own.
	 */
	public static String PARAMETERS_NOT_NAMED        		= "Parameters to a stored procedure must be explicitly named, please set the variables and pass the variable name as parameters to the stored procedure. \r\n" +
																  "For example, \r\n" +
																  "set @param1=123 \r\n" +
																  "call myproc(@param1)";
	public static String INVALID_PARAM_COUNT          		= "The number of parameters specified is not valid.";
	/**
	 * Carries exactly the same text as INVALID_PARAM_COUNT, so either field yields the same
	 * message.
	 */
	public static String INVALID_PARAM_COUNT_ALT       	= "The number of parameters specified is not valid.";
	public static String HANDSHAKE_REQUIRED           		= "Handshake is necessary for communication.";
	public static String COLUMN_INDEX_UNSUPPORTED     		= "The column index is not supported from non-query result.";
	public static String STATEMENT_NOT_PREPARED         	= "The statement is not prepared.";
	public static String NO_CURRENT_ROW                   	= "No current row.";
	public static String INVALID_ROW_PACKET           		= "Invalid row packet.";
	public static String INVALID_COLUMN_COUNT         		= "Invalid column count.";
	public static String INVALID_RESULT_TYPE           	= "Invalid data result type.";
	public static String INVALID_PACKET_HEADER          	= "Invalid packet header.";
	public static String INVALID_CONTINUOUS_HEADER      	= "Invalid continuous packet header.";
	public static String INVALID_PACKET_SIZE           	= "Invalid packet size.";
	public static String INVALID_HANDSHAKE_DATA        	= "Invalid handshake application data.";
	public static String PROTOCOL_VERSION_TOO_LOW       	= "The protocol version must greater than 4.1.";
	public static String PROTOCOL_VERSION_10_ONLY   		= "Support the protocol version 10 only.";
	public static String INVALID_AUTH_SWITCH         		= "Invalid authentication switch request packet";
	public static String EXPECT_EOF                   		= "Expect an EOF packet.";
	public static String INVALID_SERVER_RESPONSE      		= "Invalid response packet from server.";
	public static String NO_EXPECTED_RESPONSE         		= "No expected response packet from server.";
	public static String ERROR_HANDSHAKE_PACKET       		= "Error creating handshake initialization packet.";
	public static String ERROR_EOF_PACKET              		= "Error creating EOF packet.";
	public static String ERROR_FIELD_PACKET          		= "Error creating field packet.";
	public static String ERROR_DATA_PACKET           		= "Error creating data packet.";
	public static String ERROR_RESULT_HEADER_PACKET		= "Error creating result set header packet.";
	public static String CANNOT_LIST_FIELDS_FOR_TABLE    = "Cannot list fields for table";

	public static String OPERATION_TIMEOUT                 = "The operation is timeout.";
	public static String EMPTY_STATEMENT                   = "Empty statement.";
	public static String SYNTAX_ERROR                      = "Syntax error.";
	public static String PRIMARY_KEY_ONLY                  = "The primary key must be the only criteria of SQL statement.";
	public static String LIKE_OR_WHERE_MISSING             = "LIKE or WHERE clause is missing.";
	public static String FROM_MISSING                      = "FROM clause is missing.";
	public static String INPUT_PARAM_MISMATCH              = "The input parameters count are not matched.";
	public static String NO_PROCEDURE_OR_FUNCTION          = "No 'PROCEDURE' or 'FUNCTION' defines.";
	public static String NULL_DATA_PACKET                  = "The data packet cannot be null.";
	public static String CANNOT_READ_STREAM				   = "Cannot read bytes from the stream.";
	public static String CANNOT_WRITE_STREAM			   = "Cannot write bytes to the stream.";
	public static String NO_PARSER_OR_STATEMENT            = "No parser or statement.";
	public static String TYPE_UNSUPPORTED 			       = "The type is not supported.";
	public static String SETTING_UNSUPPORTED               = "The setting is not found or supported.";
	public static String TRANSACTION_UNSUPPORTED           = "The transaction action is not supported.";

	/**
	 * The byte is signed, so a token of 0xF0 prints as -16, giving "Unknown PL_OPTION_TOKEN
	 * '-16'".
	 */
	public static String unknownToken(byte value)
	{
		return ("Unknown PL_OPTION_TOKEN '" + value + "'");
	}
	
	/**
	 * The expected type comes first in the parameters but last in the text:
	 * unexpectedPacketType(4, 18) gives "Unexpected TDS Packet Type '18'. It expects a '4'
	 * packet."
	 */
	public static String unexpectedPacketType(short expectedType, short packetType)
	{
		return ("Unexpected TDS Packet Type '" + packetType + "'. It expects a '" + expectedType + "' packet.");
	}
	
	/**
	 * Both arguments are used as given, so a null version prints as "version(null)".
	 */
	public static String featureNotSupported(String feature, String version)
	{
		return ("The feature '" + feature + "' is not supported in version(" + version + ")");
	}
	
	/**
	 * Calls toString on value, so value must not be null; a null toType just prints as null.
	 */
	public static String cannotConvert(Object value, String toType)
	{
		return ("The Object '" + value.toString() + "' can't be converted to '" + toType + "'.");
	}
	/**
	 * For example, invalidLength(0, "varchar") gives "The length '0' is invalid for type
	 * 'varchar'."
	 */
	public static String invalidLength(int length, String type)
	{
		return ("The length '" + length + "' is invalid for type '" + type + "'.");
	}
	public static String unknownPacketType(short packetType)
	{
		return ("Unknown TDS Packet Type '" + packetType + "'");
	}
	public static String invalidPacket(String packetDescription)
	{
		return ("Invalid '" + packetDescription + "' packet.");
	}
	/**
	 * A null name becomes empty quotes, giving "The database '' already exists."
	 */
	public static String databaseExists(String database)
	{
		return ("The database '" + (database == null ? "" : database) + "' already exists.");
	}
	/**
	 * Unlike databaseExists, this has no null check, so a null database prints as 'null'.
	 */
	public static String privilegeExists(String database)
	{
		return ("A privilege for the database '" + database + "' already exists.");
	}
	public static String unknownDatabase(String database)
	{
		return ("Unknown database '" + (database == null ? "" : database) + "'");
	}
	
	public static String unknownProcedure(String name)
	{
		return ("Unknown store procedure '" + (name == null ? "" : name) + "'");
	}	
	
	public static String packetNotSupported(String change)
	{
		return ("The packet '" + (change == null ? "" : change) + "' is not supported.");
	}
	
	/**
	 * The command code prints as a decimal int; for example, 3 gives "The command '3' is not
	 * supported."
	 */
	public static String commandNotSupported(int command)
	{
		return ("The command '" + command + "' is not supported.");
	}
	
	public static String collationNotSupported(String collation)
	{
		return ("The collation '" + collation + "' is not supported.");
	}
	
	public static String functionNotSupported(String name)
	{
		return ("The function '" + (name == null ? "" : name) + "' is not supported.");
	}
	
	public static String statementNotSupported(String statement)
	{
		return ("The SQL statement '" + (statement == null ? "" : statement) + "' is not supported.");
	}
	
	public static String requestTypeNotSupported(int requestType)
	{
		return ("The Request Type '" + requestType + "' is not supported.");
	}
	
	/**
	 * Takes a numeric type code; dataTypeNameNotSupported gives the same wording for a type name.
	 */
	public static String dataTypeNotSupported(int dataType)
	{
		return ("The data type '" + dataType + "' is not supported.");
	}
	
	public static String dataTypeNameNotSupported(String type)
	{
		return ("The data type '" + type + "' is not supported.");
	}
	
	public static String nullNotSupported(String type)
	{
		return ("The null value is not supported for type '" + type + "'.");
	}
	
	/**
	 * A null keyword is replaced by the empty string, which leaves "Unrecognized keyword: '." as
	 * the text.
	 */
	public static String unrecognizedKeyword(String keyword)
	{
		return ("Unrecognized keyword: " + (keyword == null ? "" : keyword) + "'.");
	}
	
	public static String unrecognizedTypeName(String name)
	{
		return ("Unrecognized type name: " + (name == null ? "" : name) + "'.");
	}	
	
	/**
	 * Null names become empty quotes, as in the other not-found builders for tables, procedures
	 * and functions.
	 */
	public static String variableNotFound(String name)
	{
		return ("The variable '" + (name == null ? "" : name) + "' cannot be found.");
	}
	
	public static String tableNotFound(String name)
	{
		return ("The table '" + (name == null ? "" : name) + "' cannot be found.");
	}
	
	public static String procedureNotFound(String name)
	{
		return ("The stored procedure '" + (name == null ? "" : name) + "' cannot be found.");
	}
	
	public static String variableAlreadyDeclared(String name)
	{
		// Besides naming the variable, the text states the rule that names must be unique within a
		// batch or procedure.
		return ("The variable name '" + (name == null ? "" : name) + "' has already been declared. Variable names must be unique within a query batch or stored procedure.");
	}
	
	public static String functionNotFound(String name)
	{
		return ("The function '" + (name == null ? "" : name) + "' cannot be found.");
	}
	
	public static String tableInvalid(String name)
	{
		return ("The table '" + (name == null ? "" : name) + "' is invalid.");
	}
	
	/**
	 * The table name comes first in the parameters, but the column name is printed first; either
	 * is emptied when null.
	 */
	public static String columnNotFoundInTable(String tableName, String name)
	{
		return ("The column ' " + (name == null ? "" : name) + "' cannot be found in table '" + (tableName == null ? "" : tableName) + "'.");
	}
	
	public static String parameterMissing(String name)
	{
		return ("The parameter '" + (name == null ? "" : name) + "' is missed.");
	}
	
	public static String columnNotInResult(String name)
	{
		return ("The column ' " + (name == null ? "" : name) + "' cannot be found in result.");
	}
	
	public static String sqlSyntaxError(String sql)
	{
		return ("There is an error in the SQL syntax; check the manual that corresponds to your server for the right syntax for SQL '" + (sql == null ? "" : sql) + "'.");
	}
	
	/**
	 * The index prints as given, so -1 gives "The index '-1' is out of range."
	 */
	public static String indexOutOfRange(int index)
	{
		return ("The index '" + index + "' is out of range.");
	}
	
	public static String operationDenied(String name)
	{
		return ("The operation '" + (name == null ? "" : name) + "' is denied by server.");
	}
	
	public static String sqlExecutionFailed(String sql)
	{
		return ("Failure executing the SQL statement '" + (sql == null ? "" : sql) + "'.");
	}
	
	/**
	 * Neither name is null-checked, so a missing parameter name prints as 'null'.
	 */
	public static String missingProcedureParameter(String procName, String parameterName)
	{
		return ("Procedure or function '" + procName + "' expects parameter '" + parameterName + "', which was not supplied.");
	}
	
	/**
	 * Reads LOGIN_FAILED on every call and uses it as the prefix; the result always ends with a
	 * quote and a full stop.
	 */
	public static String loginFailedFor(String user)
	{
		return (ErrorMessages.LOGIN_FAILED + user + "'.");
	}
	
	/**
	 * Takes no arguments and returns the same fixed text on every call.
	 */
	public static String invalidTransactionBegin()
	{
		return ("Invalid transaction begin operation, there is a started transaction for current connection.");
	}
	
	/**
	 * The handle is a long, so values beyond the int range print in full.
	 */
	public static String invalidDescriptor(long handle)
	{
		return ("The descriptor '" + handle + "' is invalid.");
	}
	
	/**
	 * Same wording as functionNotSupported, but a null name prints as 'null' instead of empty
	 * quotes.
	 */
	public static String functionUnsupported(String name)
	{
		return ("The function '" + name + "' is not supported.");
	}
}
