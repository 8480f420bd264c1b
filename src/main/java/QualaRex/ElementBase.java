package QualaRex;

/**
 * Only passes the handler on to PreparedStatementBase.
 */
class ElementBase extends PreparedStatementBase {

    public ElementBase(AbstractSqlHandler h) throws SessionException {
        super(h);
    }
}
