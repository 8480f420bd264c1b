/*
 * Declares a named formatter that evaluates string arguments against column metadata.
 */
package QualaRex;

public interface FormatterDoc {
  String getName();

  String evaluate(ColumnMetadata doc, String[] args) throws FunctionException;
}
