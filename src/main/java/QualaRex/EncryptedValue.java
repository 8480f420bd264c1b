/*
 * Mutable record of public flags, length and data fields, with no behavior.
 */
package QualaRex;

class EncryptedValue
{
	public short flags = 0;
	public long length = 0L;
	public byte[] data = null;
}
