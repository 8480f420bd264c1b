/*
 * Plain holder pairing a byte chunk with its range, flags, timestamp and length.
 */
package QualaRex;

class DataBlock {

	public long start;
	public long end;
	public int flags;
	public byte[] data;
	public long timestamp;
	public int length;
}
