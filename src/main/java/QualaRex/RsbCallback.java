package QualaRex;

/**
 * Called with a ColumnMetadata and may throw RsbException.
 */
public interface RsbCallback {
    void handle(ColumnMetadata metadata) throws RsbException;
}
