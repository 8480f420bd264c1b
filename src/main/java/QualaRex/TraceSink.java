/*
 * Declares ten write callbacks, each taking a different mix of int, long, String, boolean and
 * boolean array arguments. Implementors receive items through these calls, and no call order is
 * defined here.
 */
package QualaRex;

public interface TraceSink
{
    void writeStringItem(final int errorCode, final String errorMessage);
    
    void writeNamedStringItem(final String version, final int statusCode, final String statusText);
    
    void writeTaggedString(final int errorCode, final String result);
    
    void writeNamedString(final String headerName, final String headerValue);
    
    void writeBooleanArray(final String request, final boolean[] flags);
    
    void writeEntry(final String name, final String value, final String expires, final String path, final String domain, final boolean discarded);
    
    void writeInt(final int kind);
    
    void writeLongItem(final int operation, final long totalSize, final int percent);
    
    void writeTag(final int operation);
    
    void writeTypedString(final int statusKey, final String statusMessage);
}
