package QualaRex;

import java.io.IOException;

/**
 * Receives content bytes as they are decoded or produced.
 */
interface ByteSink
{
  void write(byte[] data, int offset, int length) throws IOException;

  void flush() throws IOException;

  void close() throws IOException;
}
