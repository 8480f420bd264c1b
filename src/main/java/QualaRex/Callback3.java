package QualaRex;

/** Callback that processes an item.<p>
  */
interface Callback3
{
    /**
     * Runs on each item within the request context; may throw FunctionException.
     */
    void process(RequestContext server, AttributeItem obj) throws FunctionException;
}
