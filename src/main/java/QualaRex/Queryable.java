package QualaRex;

/**
 * The common type of the listeners a query connection hands its events to; like
 * ConnectionListener, each narrower interface declares its own callbacks.
 */
public interface Queryable
{
}
