/*
 * Callback interface with one method per kind of event: status, headers, codes, errors, name/value
 * pairs, flags, authentication details, end, named codes and binary data with an initial chunk.
 */
package QualaRex;

public interface EventSink2
{
    void onStatus(int code,String status);
    void onHeader(String name,int minCount,String desc);
    void onCode(int majorCode,String data);
    void onCodeOnly(int majorCode);
    void onError(int code,String msg);
    void onPair(String name,String value);
    void onFlags(String tag,boolean[] flags);
    void onAuth(String type,String id,String password,String domain,String workstation,boolean wantCert);
    void onEnd(int code);
    void onNamedCode(String name,int code,String data);
    void onBinary(int majorCode,long subCode,int itemCount,byte[] initialData);
}
