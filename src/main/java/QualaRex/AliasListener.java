/*
 * Declares the callbacks a parser invokes as it works. They report error, fatal and generic codes,
 * several kinds of parsed entries, raw byte data, and the start, end and change of an alias.
 * Client code implements every method to receive these events.
 */
package QualaRex;

/**
 * Receives notifications from a parser.
 */
public interface AliasListener {
    public void onErrorCode(int errorCode, String extraInfo);
    public void onValueEntry(String extraInfo, int state, String original);
    public void onFatalCode(int errorCode, String extraInfo);
    public void onGenericCode(int errorCode, String extraInfo);
    public void onKeyValue(String extraInfo, String original);
    public void onFlagList(String extraInfo, boolean[] states);
    public void onFullEntry(String first, String second, String third, String fourth, String fifth, boolean flag);
    public void onIndexedEntry(String name, int index, String value);
    public void onRawBytes(byte[] matrixData);
    public void onAliasStart(String clientAlias);
    public void onAliasEnd(String clientAlias);
    public void onAliasChange(String newAlias);
    }
