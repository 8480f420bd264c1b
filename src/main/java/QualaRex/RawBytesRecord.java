/*
 * Holds an OCTET STRING value with tag 0x04 as a byte array. The array starts empty or is given to
 * the constructor, and decoding replaces it with the bytes the reader returns.
 */
package QualaRex;

// OCTET STRING content kept as raw bytes.
class RawBytesRecord extends AsnElement
{
	byte[] data = new byte[0];
	
	public RawBytesRecord()
	{
		tag = 0x04;		// OCTET STRING
	}
	
	public RawBytesRecord(byte[] data)
	{
		tag = 0x04;
		this.data = data;
	}
	
  @Override
	public void encode(BerCodec2 writer) throws ErrorUtil
	{
		writer.setDefinite(false);
	}

  @Override
	public void decode(BerCodec2 reader) throws ErrorUtil
	{
		data = reader.readValue();
		checkTag(reader);
	}
}
