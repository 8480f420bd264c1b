package QualaRex;

/**
 * The events HttpEngine passes to the settings object that owns it (HttpRequestConfig).
 */
public interface RequestSettings
{
	public void notifyStatus(int status, String description);

	public void notifyMessage(String message, int status, String description);

	public void notifyWarning(String warning, int status, String description);

	public void setHeaderIndexed(int index);

	public void notifyIntText(int index, String type);

	public void notifyCode(int code);

	public void notifyShortText(int code, String description);

	public void notifyPair(String key, String value);

	public void notifyFlags(String bitsString, boolean bits[]);

	public void notifyAuth(String authHeader, String bstrAuthType, String bstrRealm, String bstrDomain, String bstrNonce, boolean bStale);

	public void notifyData(int dSize, long dTotal, int dExpected, byte[] chunk);
}
