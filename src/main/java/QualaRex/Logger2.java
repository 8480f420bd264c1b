/*
 * Declares level-based logging, plus a detailed entry form with source position and code.
 */
package QualaRex;

public interface Logger2 {
  void log(int level, String message);

  void logEntry(int level, String message, String source, int line, int column, int code, String details, boolean isError);
}
