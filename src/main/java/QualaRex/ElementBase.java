package QualaRex;

/**
 * Only passes the handler on to PreparedStatementHandle.
 */
class ElementBase extends PreparedStatementHandle {

    public ElementBase(AbstractSqlHandler h) throws SessionException {
        super(h);
    }
}
