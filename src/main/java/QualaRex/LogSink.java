/*
 * Declares the callbacks a logging sink must accept: thread-tagged messages, tag and value pairs,
 * titled sections, HTTP transfers with a sent-byte total, status records with host, user and
 * status text, numeric lines, timed entries with message ids, and lower and upper level bounds.
 */
package QualaRex;

public interface LogSink
{
    void logAt(final String threadName, final int section, final String str);
    void logPair(final String s, final String s2);
    void logText(final String tag1, final String tag2, final String data);
    void logSection(final String caption, String urlText, String text);
    void logTransfer(final String method, final String url, final String ipAddr, final String header,  final String body,  final long sentBytesTotal);
    void logStatus(final String tag1, final long ipAddr, final String tag2, final String hostPort, final String url, final String message, final String statusText, final String tag, final String user);
    void logLine(int data,  String data2);
    void setMaxLevel(int level);
    void logEntry(final int type, final long currentTime, final int messageId, final String message);
    void setMinLevel(final int type);
}
