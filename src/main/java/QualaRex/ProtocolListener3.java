package QualaRex;

/**
 * Listener type that DualCodecInterface combines with CallbackSink; no caller calls a member of
 * its own.
 */
public interface ProtocolListener3
{
}
