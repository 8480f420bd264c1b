package QualaRex;

/**
 * Why the connection runs a script: to connect or disconnect, to read a table's metadata, to read
 * its rows, to read a script's info block, or to run an operation.
 */
public enum CallKind
{
	CALL_CONNECT,
	CALL_DISCONNECT,
	CALL_TABLE_META,
	CALL_TABLE_DATA,
	CALL_INFO,
	CALL_OPERATION
}
