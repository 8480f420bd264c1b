/*
 * ElementBase subclass whose only member passes the handler to the base constructor.
 */
package QualaRex;

class StubSection extends ElementBase
{
    public StubSection(AbstractSqlHandler h) throws SessionException {
        super(h);
    }
}
