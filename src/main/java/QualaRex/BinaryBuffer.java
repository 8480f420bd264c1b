/*
 * Byte store contract: append part of an array, read back the bytes, report the size.
 */
package QualaRex;

interface BinaryBuffer {
  void write(byte[] data, int offset, int length);
  byte[] readBytes();
  long size();
}
