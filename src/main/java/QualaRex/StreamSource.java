/*
 * Combines protocol and connection listener callbacks with an error callback.
 */
package QualaRex;

public interface StreamSource extends ProtocolListener2, ConnectionListener {

	void onError(int code, String message);
}
