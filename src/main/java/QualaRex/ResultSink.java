/*
 * A callback interface that receives named values, result codes, errors, signed output with flags,
 * and plain messages.
 */
package QualaRex;

public interface ResultSink
{
    public void onNamedResult(String path, int schemaType, String value);
    public void onCodeResult(int resultCode, String resultDetail);
    public void onCodeError(int errorCode, String message);
    public void onSignedResult(byte[] result, String operation, String mIme, String signature, boolean[] flags);
    public void onMessage(String message);
}
