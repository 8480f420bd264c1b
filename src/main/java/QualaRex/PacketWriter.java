package QualaRex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

class PacketWriter
{	
  protected ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	public PacketWriter() { }
	
	/**
	 * Length-encoded integer: below 251 it is one byte, otherwise a marker byte followed by 2, 3
	 * or 8 little-endian bytes. For example, 300 is written as 252, 0x2C, 0x01.
	 */
	public void writeLength(long n) throws IOException
	{
		// Negative lengths cannot be encoded and fail with an IOException.
		if (n < 0)
			failWrite();
		
		if (n < 251)
			writeByte((int)n);
		else if (n < 65535)
		{
			writeByte(252);
			writeShort((int)n);
		}
		else if (n < 16777215L)
		{
			writeByte(253);
			writeMedium((int)n);
		}
		else
		{
			writeByte(254);
			writeLong(n);
		}
	}
	
	/**
	 * 251 is the null marker, which is why writeLength starts its one-byte form below it.
	 */
	public void writeNull() throws IOException
	{
		try
		{
			writeByte(251);
		}
		catch (Exception e)
		{
			throwWriteError(e);
		}
	}
	
	public void writeLengthPrefixedString(String s, int n) throws IOException
	{
		try
		{
			byte[] arrByte1 = CharsetInfo.encodeString(s, n);
			if (arrByte1 == null)
				failWrite();
			writeLength(arrByte1.length);
			writeBytes(arrByte1);
		}
		catch (Exception e)
		{
			throwWriteError(e);
		}
	}
	
	public void writeLengthPrefixedString(String s, CharsetInfo charset) throws IOException
	{
		try
		{
			byte[] arrByte1 = StringCodec2.getBytes(s, charset.getJavaEncoding());
			if (arrByte1 == null)
				failWrite();
			writeLength(arrByte1.length);
			writeBytes(arrByte1);
		}
		catch (Exception e)
		{
			throwWriteError(e);
		}
	}
	
	/**
	 * The terminator bytes come from the charset id, so a multi-byte charset gets a terminator of
	 * matching width.
	 */
	public void writeTerminatedString(String s, int n) throws IOException
	{
		try
		{
			byte[] arrByte1 = CharsetInfo.encodeString(s, n);
			if (arrByte1 == null)
				failWrite();
			writeBytes(arrByte1);
			writeBytes(CharsetInfo.getBufferById(n));
		}
		catch (Exception e)
		{
			throwWriteError(e);
		}
	}

	public void writeTerminatedString(String s, CharsetInfo charset) throws IOException
	{
		writeString(s + "\0", charset);
	}
	
	public void writeString(String s, int n) throws IOException
	{
		try
		{
			byte[] arrByte1 = CharsetInfo.encodeString(s, n);
			if (arrByte1 == null)
				failWrite();
			writeBytes(arrByte1);
		}
		catch (Exception e)
		{
			throwWriteError(e);
		}
	}
	
	public void writeString(String s, CharsetInfo charset) throws IOException
	{
		// A null charset falls back to ISO-8859-1.
		String encoding = charset == null ? "iso-8859-1" : charset.getJavaEncoding();
		try
		{
			byte[] arrByte1 = StringCodec2.getBytes(s, encoding);
			if (arrByte1 == null)
				failWrite();
			writeBytes(arrByte1);
		}
		catch (Exception e)
		{
			throwWriteError(e);
		}
	}
	
	public void writeByte(int n) throws IOException
	{
		byte[] arrByte1 = new byte[1];
		arrByte1[0] = (byte) (0xFF & n);
		writeBytes(arrByte1);
	}
	
	/**
	 * All integer writers are little-endian: the low byte goes first.
	 */
	public void writeShort(int n) throws IOException
	{
		byte[] arrByte1 = new byte[2];
		arrByte1[0] = (byte) (0xFF & n);
		// >>> doesn't do sign ext
		arrByte1[1] = (byte) (0xFF & (n >>> 8));
		writeBytes(arrByte1);
	}
	
	public void writeMedium(int n) throws IOException
	{
		byte[] arrByte1 = new byte[3];
		arrByte1[0] = (byte) (0xFF & n);
		arrByte1[1] = (byte) (0xFF & (n >>> 8));
		arrByte1[2] = (byte) (0xFF & (n >>> 16));
		writeBytes(arrByte1);
	}
	
	public void writeInt(int n) throws IOException
	{
		byte[] arrByte1 = new byte[4];
		arrByte1[0] = (byte) (0xFF & n);
		arrByte1[1] = (byte) (0xFF & (n >>> 8));
		arrByte1[2] = (byte) (0xFF & (n >>> 16));
		arrByte1[3] = (byte) (0xFF & (n >>> 24));
		writeBytes(arrByte1);
	}
	
	public void writeLong(long n) throws IOException
	{
		byte[] arrByte1 = new byte[8];
		arrByte1[0] = (byte) (0xFF & n);
		arrByte1[1] = (byte) (0xFF & (n >>> 8));
		arrByte1[2] = (byte) (0xFF & (n >>> 16));
		arrByte1[3] = (byte) (0xFF & (n >>> 24));
		arrByte1[4] = (byte) (0xFF & (n >>> 32));
		arrByte1[5] = (byte) (0xFF & (n >>> 40));
		arrByte1[6] = (byte) (0xFF & (n >>> 48));
		arrByte1[7] = (byte) (0xFF & (n >>> 56));
		writeBytes(arrByte1);
	}
	
	/**
	 * ByteBuffer is big-endian by default; reversing the bytes gives little-endian order, matching
	 * the integer writers.
	 */
	public void writeFloat(float f) throws IOException
	{
		// write the bytes reversed
		writeBytes(reverseBytes(ByteBuffer.allocate(4).putFloat(f).array()));
	}
	
	public void writeDouble(double d) throws IOException
	{
		writeBytes(reverseBytes(ByteBuffer.allocate(8).putDouble(d).array()));
	}
	
	public void writeBytes(byte[] arrByte) throws IOException
	{
		try
		{
			buffer.write(arrByte);
		}
		catch (IOException e)
		{
			throwWriteError(e);
		}
	}
	
	public byte[] reverseBytes(byte[] arrByte)
	{
		byte[] arrByte1 = new byte[arrByte.length];
		
		for (int n = 0; n < arrByte.length; ++n)
		{
			arrByte1[n] = arrByte[arrByte.length - n - 1];
		}
		return arrByte1;
	}
	
	/**
	 * Prefixes the buffered payload with a 3-byte little-endian length and the sequence number.
	 * Payloads of 16 MiB or more would lose their high length bits. The buffer is not cleared.
	 */
	public byte[] toPacket(byte yPacketNum)
	{
		int n = buffer.size();
		byte[] arrByte1 = new byte[4];
		
		// write the 3-byte length header
		arrByte1[0] = (byte) (0xFF & n);
		arrByte1[1] = (byte) (0xFF & (n >>> 8));
		arrByte1[2] = (byte) (0xFF & (n >>> 16));
		// write the number
		arrByte1[3] = yPacketNum;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try
		{
			baos.write(arrByte1);
			baos.write(buffer.toByteArray());
		}
		catch (IOException e)
		{
		}
		
		return baos.toByteArray();
	}
	
	public byte[] toByteArray()
	{
		return buffer.toByteArray();
	}
	
	private void failWrite() throws IOException
	{
		throwWriteError(null);
	}
	
	/**
	 * Rethrows as an IOException that keeps only the message; with no cause, a generic message is
	 * used.
	 */
	private void throwWriteError(Exception oThrowable) throws IOException	
	{		
		if (oThrowable != null)
		{
			String message = "";
			message = oThrowable.getMessage();
			
			throw new IOException(message);
		}
		throw new IOException(MessageCatalog.format("Cannot write bytes to the stream."));
	}
}
