package QualaRex;

/**
 * A data target. Combines a data-producing interface with a CallbackSink.
 */
public interface DataTarget extends DataProducer, CallbackSink
{

}
