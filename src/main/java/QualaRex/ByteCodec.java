/*
 * Contract for storing a long in a byte-array range and reading it back.
 */
package QualaRex;

abstract class ByteCodec {

	public abstract void encode(long i, byte[] buffer, int position, int length);

	public abstract long decode(byte[] buffer, int position, int length);

}
