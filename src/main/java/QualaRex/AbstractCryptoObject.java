package QualaRex;

/**
 * Base for objects that callers copy with clone(); the copy is shallow.
 */
public abstract class AbstractCryptoObject implements Cloneable
{
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
