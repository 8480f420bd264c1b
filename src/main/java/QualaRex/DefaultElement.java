/*
 * An element that adds nothing to ElementBase beyond passing the handler up.
 */
package QualaRex;

class DefaultElement extends ElementBase
{
    public DefaultElement(AbstractSqlHandler h) throws SessionException {
        super(h);
    }
}
