/*
 * Receiver for byte buffers handed over block by block, with a long size query.
 */
package QualaRex;

interface OfxBlockSink
{
	public void writeBlock(byte[] buf, int bytes, int blockSize);
	public long getSize();
}
