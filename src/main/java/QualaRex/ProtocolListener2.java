package QualaRex;

/**
 * Protocol sink
 */
public interface ProtocolListener2
{
	void onMessage(int code, String message);
	void onNamedMessage(String name, int code, String message);
	void onPair(String name, String value);
	void onWarning(int code, String message);
	void onCount(int count);
	void onError(int code, String message);
	void onFlags(String name, boolean[] flags);
	void onRecord(String name, String sequence, String sectionName, String commandId, String side, boolean isCommand);
	void onNamedWarning(String name, int code, String message);
	void onPacket(int controlCode, long sequence, int dataLength, byte[] data);
	void onNumber(int number);
}
