package QualaRex;

/**
 * A named formatter that works out a string from a response and arguments.
 */
public interface FormatterDoc {
  String getName();

  String evaluate(ResponseAccessor doc, String[] args) throws RsbException;
}
