/*
 * Interface for writing slices of byte arrays and reporting a position as a long.
 */
package QualaRex;

interface ByteSink3
{
  void write(byte[] raw, int pos, int len);
  long position();
}
