/*
 * Callbacks that report a failure reason or deliver a record with its details.
 */
package QualaRex;

public interface CallbackSink {
  void reportFailure(String reason);

  void onDeliver(byte[] record, String filename, String contentEncoding, String containerPath, boolean[] flags);
}
