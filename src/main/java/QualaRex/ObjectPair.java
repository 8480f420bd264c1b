/*
 * Holds two arbitrary objects by passing both to PairBase's constructor.
 */
package QualaRex;

public class ObjectPair extends PairBase
{//object pair

public ObjectPair(Object first,Object second)
{super(first,second);
}

}
