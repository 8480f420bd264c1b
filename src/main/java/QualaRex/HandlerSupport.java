package QualaRex;

/**
 * The base of AbstractHandler. No caller uses a member of it, so it holds none.
 */
class HandlerSupport
{
}
