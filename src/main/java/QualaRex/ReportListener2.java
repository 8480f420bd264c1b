/*
 * Declares callbacks that receive errors, status updates, request data and log lines.
 */
package QualaRex;

public interface ReportListener2 {
    public void reportError(String functionName, int errorCode, String message);
    public void setStatus(int status, String message);
    /**
     * Because success is an array, an implementation can write values into it.
     */
    public void processRequest(byte[] log, String url,String url2,
            String requestHeader, boolean[] success) ;
    public void logLine(String message);
}
