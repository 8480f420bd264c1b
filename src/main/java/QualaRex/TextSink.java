/*
 * Declares an output sink for bytes and lines, with flush control, close and reset, a closed check
 * and a text acceptance test.
 */
package QualaRex;

import java.io.IOException;

interface TextSink {
  void setAutoFlush(boolean autoFlush);

  void writeBytes(byte[] buffer, int offset, int length) throws IOException;

  void writeByte(int value) throws IOException;

  void flush() throws IOException;

  void close() throws IOException;

  void writeLine(String line) throws IOException;

  boolean isAccepted(String text) throws IOException;

  void reset() throws IOException;

  boolean isClosed();
}
