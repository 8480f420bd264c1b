/*
 * Declares fourteen callbacks with no default bodies, so every implementer must define each one.
 * They carry status codes with text, named entries with size and type, records with attributes and
 * an encryption flag, and byte buffers with lengths and running totals.
 */
package QualaRex;

public abstract interface TransferListener2
{
    public abstract void onReply(int status, String text);
    public abstract void onEntry(String name, int size, String type);
    public abstract void onWarning(int status, String text);
    public abstract void onStatus(int status);
    public abstract void onError(int status, String text);
    public abstract void onMessage(String type, String message);
    public abstract void onFlags(String text, boolean[] types);
    public abstract void onRecord(String name, String value, String attribute1,
            String attribute2, String attribute3, boolean isEncrypt);
    public abstract void onBlock(byte[] buffer, String type, String att1, String att2, boolean[] atts);
    public abstract void onText(String text);
    public abstract void onCode(int code);
    public abstract void onNamed(String variables, int varlength, String value);
    public abstract void onChunk(int length, long totalLength, int totalRead, byte[] buffer);
    public abstract void onCount(int bytesRead);
}
