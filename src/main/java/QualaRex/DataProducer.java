package QualaRex;

/**
 * Listener type that DataTarget combines with CallbackSink; no caller calls a member of its own.
 */
public interface DataProducer
{
}
