package QualaRex;

/**
 * The type of a listener that takes the payloads of a data endpoint; the endpoint's own interface
 * declares the callbacks.
 */
public interface PayloadHandler
{
}
