package QualaRex;

import java.io.File;

/**
 * Logs errors through an {@link EventQueue2}. If {@link #logger} is {@code null} then
 * nothing is logged.
 */
public class ErrorLog {

  /**
   * The provider name.
   */
  public static String PROVIDER_NAME = "OFX Data Provider";
  /**
   * Receives the log events.
   */
  private EventQueue2 logger = null;

  /**
   * Create a {@linkplain ErrorLog} instance to use the given {@linkplain EventQueue2}
   * to log the errors.
   * @param ml is the {@link EventQueue2} instance to use. If it is {@code null} then
   *     nothing is logged.
   */
  ErrorLog(EventQueue2 ml) {
    logger = ml;
  }

  /**
   * A convenience (no source file) version of {@link #logExceptionInScript}.
   * @see #logExceptionInScript(String, String, Exception)
   */
  public void logException(String where, Exception e) {
    logExceptionInScript("", where, e);
  }

  /**
   * Extracts the error text from the supplied exception and sends it to the logger.
   * @param script is a filename or other descriptor of the script being executed.
   * @param where is an indication of where in the script the exception occurred.
   * @param e is the exception.
   */
  public void logExceptionInScript(String script, String where, Exception e) {

    String err = "";
    if (where != null) {
      err += where + " \n";
    }

    // ParameterException is dropped before anything is written, even when a location was given.
    if (e instanceof ParameterException) {
      // Parameter exceptions are not logged
      return;
    } else if (e instanceof SourceLocatedException) {
      SourceLocatedException pe = (SourceLocatedException)e;
      err += pe.getCode() + ": " + pe.getMessage() + " \n" + pe.getDetails();
    } else if (e instanceof FunctionException) {
      FunctionException se = (FunctionException)e;
      err += se.getSource() + ": " + se.getMessage();
    } else {
      err += ExceptionText.describe(e);
    }
    writeLogEntry(script, "error", err);
  }

  /**
   * Logs a warning with the exception's message.
   */
  public void warn(String message, Exception e) {
    writeLogEntry("", "warning", message + " " + ExceptionText.describe(e));
  }

  /**
   * Queue a message to send to the logger.
   *
   * @param type  type of the message
   * @param message message text
   */
  public void logMessage(String type, String message) {
    writeLogEntry("", type, message);
  }

  /*
   * Sends a non-empty message to the logger, if any
   */
  public void writeLogEntry(String script, String type, String message) {
    if (message != null && message.length() > 0) {
      // Paths of existing files are made relative to the root with forward slashes and a "~"
      // prefix, for example "~/scripts/a.rsb".
      if ((new File(script)).exists()) {
        script = FileUtil2.stripRootPrefix(script).replaceAll("\\\\", "/");
        if (script.startsWith("/")) {
          script = "~" + script;
        }
        if (!script.startsWith("~")) {
          script = "~/" + script;
        }
      }
      AttributeItem resp = new AttributeItem();
      resp.setValueRaw("script", script);
      resp.setValueRaw("type", type);
      resp.setValueRaw("message", message);
      resp.setValueRaw("timestamp", currentTimestamp());
      // The entry is still built when the logger is null, but it is sent nowhere; empty or null
      // messages are skipped before that.
      if (logger != null) {
        logger.queueEvent("log", resp, null);
      }
    }
  }

  /**
   * Obtain the current timestamp in a log-appropriate format.
   * @return a timestamp in the "yyyy-MM-dd'T'HH:mm:ss.fff zzzz" format.
   */
  public static String currentTimestamp() {
    DateFormatter df = new DateFormatter();
    return df.format("yyyy-MM-dd'T'HH:mm:ss.fff zzzz");
  }
}
