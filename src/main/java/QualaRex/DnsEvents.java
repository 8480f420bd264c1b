/*
 * Declares ten void callbacks for an event receiver, passing strings, ints and longs; the
 * interface holds no state and imposes no call order of its own.
 */
package QualaRex;

public interface DnsEvents
{
    void onQuestion(String id, int domain, String content);
    void onNotice(String id, String content);
    void onRecordLine(String id, String name, String value);
    void onError(String id, String name, String value);
    void onAnswerRecord(String id, String domain, String qclass, String qtype, String shortValue, long qTtl);
    void onFullRecord(String id, long size, String name, String index_buffer, String mimeTypes, String paramClass, String id2, String id3, String sig);
    void onStatusText(int status, String statusText);
    void onStatusCode(int code);
    void onTimedEvent(int code, long millis, int type, String value);
    void onClose(int id);
}
