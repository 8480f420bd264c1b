package QualaRex;

/**
 * Watches a control's link: it sees each message and server certificate before the listener,
 * and starts afresh with each connection.
 */
interface ChunkFilter extends ControlListener
{
	void reset();
}
