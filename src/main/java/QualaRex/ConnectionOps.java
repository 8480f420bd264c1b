/*
 * Logging callback contract for a connection: entries, text, coded and leveled messages, start/end
 * codes and raw data blocks, plus setters for the level and names.
 */
package QualaRex;

public interface ConnectionOps {
	public void logEntry(String message, int direction, String opType);
	public void logText(String text, String transId);
	public void logCodedMessage(int logLevel, String message, int errNumber);
	public void logMessage(int logLevel, String message);
	public void logCode(int startEnd);
	public void writeBlock(int startEnd, long customerId, int bytes, byte[] blockData, boolean useEverything);
	public void setLevel(int logLevel);
	public void setName(int nameType, String name);
}
