package QualaRex;

import java.io.File;

/**
 * Base of the encoder and filter components that run under an owner: on top of FilterBase (owner,
 * lock, mode, abort) it holds the byte constants and the string codec they write with, and the
 * warning hook.
 */
abstract class SocketOwner extends FilterBase
{
	protected static final byte[] EMPTY_BYTES = new byte[0];
	protected static final byte[] CR = { 0x0D };
	protected static final byte[] LF = { 0x0A };
	protected static final byte[] CRLF = { 0x0D, 0x0A };
	protected static final String FILE_SEPARATOR = File.separator;

	protected StringCodec2 codec = new StringCodec2();

	/** The last warning, kept for a subclass or owner that asks for it. */
	protected int warningCode = 0;
	protected String warningText = "";

	protected SocketOwner(Object owner)
	{
		super(owner);
	}

	/** Records a warning that does not stop the work; a subclass with a listener passes it on. */
	protected void fireWarning(int code, String message)
	{
		synchronized (lock)
		{
			warningCode = code;
			warningText = message == null ? "" : message;
		}
	}
}
