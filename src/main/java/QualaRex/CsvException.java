package QualaRex;

/**
 * Unchecked exception for a value that cannot be parsed or used (bad date text, bad expression,
 * mismatched parameters).
 */
public class CsvException extends RuntimeException {

    public CsvException(String message) {
        super(message);
    }
}
