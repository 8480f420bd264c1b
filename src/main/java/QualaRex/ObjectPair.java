package QualaRex;

/**
 * Pair holding two arbitrary objects.
 */
public class ObjectPair extends PairBase
{//object pair

public ObjectPair(Object o1,Object o2)
{super(o1,o2);
}

}
