/*
 * Logging contract where every call takes a level, paired with a message, a value and a message,
 * or a type.
 */
package QualaRex;

public interface OfxLogger2 {
	void logWithLevel(String value, int logLevel, String message);
	void logMessage(int logLevel, String message);
	void logError(int logLevel, String type);
}
