package QualaRex;

import java.io.IOException;

/**
 * Receives the content bytes of a decoded element, or the bytes an output stream writes.
 */
interface DataSink
{
  void write(byte[] data, int offset, int length);

  void setCompression(boolean compression);

  void flush() throws IOException;

  void close() throws IOException;
}
