/*
 * Contract for sending coded messages, warnings and numeric metrics to a diagnostic target, and
 * for setting or clearing an integer level.
 */
package QualaRex;

public abstract interface DiagnosticSink
{
  public abstract void reportAt(String source, int code, String text);

  public abstract void setLevel(int level);

  public abstract void reportMessage(int code, String message);

  public abstract void reportWarning(int code, String message);

  public abstract void clearLevel(int level);

  abstract void recordMetric(int code, long value, int count);
}
