/*
 * ObjectPair subclass whose constructor passes both objects unchanged to ObjectPair.
 */
package QualaRex;

public class ObjectPair4 extends ObjectPair
{
    public ObjectPair4(Object first, Object second)
    {
        super(first,second);
    }
}
