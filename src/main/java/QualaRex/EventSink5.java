/*
 * Callback interface that receives logged events, plain text, and tag, depth, offset, marker and
 * value updates.
 */
package QualaRex;

public interface EventSink5 {
	void recordEvent(String type, int severity, String message);
	void logText(String text);
	void setTag(int tag, String value);
	void setDepth(int depth);
	void setOffset(int tag, long start, int length);
	void setMarker(int level);
	void setValue(int tag, String data);
}
