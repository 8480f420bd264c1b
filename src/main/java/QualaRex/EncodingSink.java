package QualaRex;

/**
 * A channel that encodes the bytes written to it (a TLS session, SslConnection3) and hands the
 * encoded data on to its handler.
 */
interface EncodingSink
{
  void writeBytes(byte[] data, int offset, int length);

  void flush();

  boolean isOpen();
}
