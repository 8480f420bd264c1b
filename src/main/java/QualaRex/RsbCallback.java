package QualaRex;

/**
 * Called with a ColumnMetadata and may throw FunctionException.
 */
public interface RsbCallback {
    void handle(ColumnMetadata metadata) throws FunctionException;
}
