/*
 * Joins ProtocolListener3 and CallbackSink into one type without adding members.
 */
package QualaRex;

public interface DualCodecInterface extends ProtocolListener3, CallbackSink
{
}
