package QualaRex;

/**
 * Receives the events of a FrameDecoder (the Telnet connection behind ProxyConfig3): single
 * command and option bytes, connection results, received data and sub-negotiation payloads.
 */
public interface FrameDecoderListener
{
	void notifyCode(int code);

	void notifyMessage(int code, String line);

	void notifyNamedMessage(String name, int code, String line);

	void notifyBytes(byte[] data);

	void notifyWarning(int code, String line);

	void notifyCount(int total);

	void notifyProgress(int delta);

	void notifyError(int code, String line);

	void notifyEnd();

	void notifyData(byte[] data);

	void notifyStatus(int code);

	void notifyPort(int port);
}
