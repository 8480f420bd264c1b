/*
 * Logging callback contract: entries, per-transaction XML records, leveled messages, start/end
 * codes and raw data blocks, plus level and name setters.
 */
package QualaRex;

public interface OfxClientInterface {
	public void logEntry(String message, int direction, String opType);
	public void logRecord(String transId, String xml, boolean isServerProcedure, long customerId, String entity);
	public void logMessage(int logLevel, String message);
	public void logCode(int startEnd);
	public void writeBlock(int startEnd, long customerId, int bytes, byte[] blockData);
	public void setLevel(int logLevel);
	public void setName(int nameType, String name);
}
