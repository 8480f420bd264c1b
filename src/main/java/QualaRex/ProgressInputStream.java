/*
 * Wraps an InputStream and turns the running count of bytes read into a progress value between
 * startValue and endValue, which it passes to the MimeDocument listener. Reports are throttled by
 * reportInterval. They are made while holding the lock object supplied by the caller, so a caller
 * that shares that object can serialize against them.
 */
package QualaRex;

import java.io.IOException;
import java.io.InputStream;

class ProgressInputStream extends InputStream
{
  private InputStream in;
  private long totalBytes;
  private int startValue, endValue;
  private long bytesRead = 0;
  private long lastReported = 0;
  private long reportInterval;
  private Object lock;
  private MimeDocument listener;

  ProgressInputStream(InputStream in, long totalBytes,
                      int startValue, int endValue,
                      MimeDocument listener, Object lock)
  {
    this.in = in;
    this.totalBytes = totalBytes;
    this.startValue = startValue;
    this.endValue = endValue;
    this.listener = listener;
    this.lock = lock;
    // The interval is the number of bytes per progress unit. With totalBytes 1000, start 0 and end
    // 100 it is 10. Integer division gives 0 when totalBytes is smaller than the range, and then
    // nearly every read reports.
    reportInterval = (endValue > startValue)
      ? this.totalBytes / (endValue - startValue)
      : 1000000; // fixed interval when there is no progress range
  }

  private void reportProgress(int count)
  {
    bytesRead += count;

    // Do we need to report progress?
    if (bytesRead - lastReported > reportInterval)
    {
      synchronized (lock)
      {
        if (totalBytes != 0)
        {
          // Progress scales linearly. Continuing that example, 25 bytes read gives 0 + 25 * 100 /
          // 1000 = 2. When totalBytes is 0 nothing fires, but lastReported still advances.
          listener.fireProgress(startValue + (int)(bytesRead * (endValue - startValue)
            / totalBytes));
        }
        // Update
        lastReported = bytesRead;
      }
    }
  }

  @Override
  public int read() throws IOException
  {
    int value = in.read();
    reportProgress(1);
    return value;
  }

  @Override
  public int read(byte[] b) throws IOException
  {
    int count = in.read(b);
    reportProgress(count);
    return count;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException
  {
    int count = in.read(b, off, len);
    reportProgress(count);
    return count;
  }

  @Override
  public long skip(long n) throws IOException
  {
    long count = in.skip(n);
    bytesRead += n;
    return count;
  }

  @Override
  public void close() throws IOException
  {
    in.close();
  }
}
