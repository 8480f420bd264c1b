/*
 * Holds an int type and a byte payload and converts them to and from packet form: the type, then
 * the payload length, then the payload bytes.
 */
package QualaRex;

class TypedBlob
{
	public int type = 0;
	public byte[] data = Constants.EMPTY_BYTES;

	TypedBlob(PacketBuffer packet)
	{
		type = packet.readInt();
		data = packet.readByteArray(packet.readInt());
	}

	public TypedBlob()
	{
		type = 0;
	}

	public TypedBlob(int parsed, byte[] b)
	{
		this.type = parsed;
		this.data = b;
	}

	public byte[] toBytes() throws java.io.IOException
	{
        PacketWriter packet = new PacketWriter();
		packet.writeInt(type);
		// A null payload is written as length 0 with no bytes after it.
		int length = data == null ? 0 : data.length;
		packet.writeInt(length);
		if(length > 0)
			packet.writeBytes(data);
		return packet.toByteArray();
	}
}
