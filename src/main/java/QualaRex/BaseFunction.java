package QualaRex;

/**
 * Base of the SQL functions that take all their values as one array.
 */
public abstract class BaseFunction extends FormatterBase {
}
