package QualaRex;

/**
 * Base of the nodes of a parsed document tree; nodes can be cloned.
 */
public abstract class TreeNodeBase implements Cloneable
{
}
