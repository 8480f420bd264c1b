/*
 * Callback interface for file activity: open, transfer and close, data and block delivery, names
 * and status, plus error and warning codes. It fixes no order of calls.
 */
package QualaRex;

public interface FileEventListener {
    public void onOpen(String name, int handle, String message);

    public void onTransfer(String name, String value, boolean flag, long length, String factory);

    public void onClose(int handle);

    public void onError(int code, String message);

    public void onWarning(int code, String message);

    public void onData(byte[] data, String value, String message, String factory, boolean[] flags);

    public void onName(String info);

    public void onStatus(int status);

    public void onBlock(int handle, long offset, int sequence, byte[] data);
}
