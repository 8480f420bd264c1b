/*
 * Declares ten callbacks for an implementer; only onProgress, onError and onWarning give their
 * parameters descriptive names.
 */
package QualaRex;

public interface WhoisListener
{
	void onPair(String str, String str2);
	void onServerLine(String str, int i, String str2);
	void onStatus(int i);
	void onRecord(String str, int i, int i2, boolean z);
	void onCode(int i, String str);
	void onDetail(int i, String str, String str2, String str3, String str4, String str5, int i2, int i3, String str6);
	void onBlock(int i, long j, int i2, byte[] bArr, boolean z);
	void onProgress(int recordSize);
	void onError(int code, String message);
	void onWarning(int code, String message);
}
