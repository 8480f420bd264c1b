package QualaRex;

/**
 * FeedBase under the name the cookies, addresses, buffers and tree nodes extend: a value class
 * that can be copied with clone.
 */
public abstract class BaseCookie extends FeedBase
{
}
