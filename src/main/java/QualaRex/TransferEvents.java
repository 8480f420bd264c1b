/*
 * Declares fourteen void callbacks for an event receiver, passing byte arrays, strings, ints and
 * boolean arrays; the interface holds no state and imposes no call order of its own.
 */
package QualaRex;

public interface TransferEvents
{
    void onData(byte[] message);
    void onCode(int column, String code);
    void onRecord(String file, int returnCode, String size);
    void onPair(String kvp, String pairs);
    void onText(String message);
    void onNotice(int type, String text);
    void onFlags(String bVal, boolean[] flag);
    void onEntry(String name, String size, String time, String type, String column, boolean table);
    void onPacket(byte[] packetContent, String address, String ssrc, String dataSize, boolean[]protoFlags);
    void onEnd(String Title);
    void onAbort(String Title);
    void onTrace(String hostname, int port, String wantedHost);
    void onLine(String line);
    void onWarning(int code, String warningMessage);
}
