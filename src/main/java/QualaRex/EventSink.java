/*
 * Callback interface for reporting errors, events and log messages, plus the start, progress and
 * finish of processing a set of records.
 */
package QualaRex;

public interface EventSink {

  public void onError(String errorSource, int errorNum,String description);

  public void onEvent(int eventNum, String description);

  public void onLog(int level, String message);

  public void onStart(int totalRecs);

  public void onProgress(int totalRecs, long startTimeMs, int recordsProcessed);

  public void onFinish(int totalRecs);

}
