/*
 * Receives byte data in chunks or marked ranges, plus error, flush, flag and reset calls.
 */
package QualaRex;

interface BlockSink
{
    int processBytes(byte[] data,int offset,int length) throws ErrorUtil;
    void processRange(byte[] data,int offset,int length,int startMark,int endMark) throws ErrorUtil;
    void writeBytes(byte[] data);
    void onError(ErrorUtil status);
    void flush();
    void setFlag(boolean value);
    void reset();
}
