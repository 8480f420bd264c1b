/*
 * Builds binary protocol packets in an in-memory buffer: integers are written low byte first, and
 * lengths use a variable-width encoding with marker bytes. Strings are encoded through a charset
 * id or a CharsetInfo, and then written raw, length-prefixed or terminated. toPacket wraps the
 * finished buffer with a three-byte length and a packet number. Write failures are rethrown as
 * plain IOExceptions.
 */
package QualaRex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

class PacketWriter
{	
  protected ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	public PacketWriter() { }
	
	/**
	 * Values under 251 take one byte. Values up to 65534 take marker 252 plus two bytes, values up
	 * to 16777214 take 253 plus three, and larger ones take 254 plus eight. For example, 300
	 * becomes 252, 0x2C, 0x01. Negative values throw before anything is written.
	 */
	public void writeLength(long n) throws IOException
	{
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
	
	public void writeNull() throws IOException
	{
		try
		{
			// 251 marks a null value, which is why writeLength never emits it as a one-byte
			// length.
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
			byte[] bytes = CharsetInfo.encodeString(s, n);
			// A null encoding raises through failWrite, and the catch below rewraps it with the
			// same message.
			if (bytes == null)
				failWrite();
			writeLength(bytes.length);
			writeBytes(bytes);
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
			byte[] bytes = StringCodec2.getBytes(s, charset.getJavaEncoding());
			if (bytes == null)
				failWrite();
			writeLength(bytes.length);
			writeBytes(bytes);
		}
		catch (Exception e)
		{
			throwWriteError(e);
		}
	}
	
	public void writeTerminatedString(String s, int n) throws IOException
	{
		try
		{
			byte[] bytes = CharsetInfo.encodeString(s, n);
			if (bytes == null)
				failWrite();
			writeBytes(bytes);
			// The terminator is whatever buffer the charset id maps to, written after the string
			// bytes.
			writeBytes(CharsetInfo.getBufferById(n));
		}
		catch (Exception e)
		{
			throwWriteError(e);
		}
	}

	public void writeTerminatedString(String s, CharsetInfo charset) throws IOException
	{
		// The NUL is appended before encoding, so the terminator is encoded in the same charset as
		// the text.
		writeString(s + "\0", charset);
	}
	
	public void writeString(String s, int n) throws IOException
	{
		try
		{
			byte[] bytes = CharsetInfo.encodeString(s, n);
			if (bytes == null)
				failWrite();
			writeBytes(bytes);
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
			byte[] bytes = StringCodec2.getBytes(s, encoding);
			if (bytes == null)
				failWrite();
			writeBytes(bytes);
		}
		catch (Exception e)
		{
			throwWriteError(e);
		}
	}
	
	public void writeByte(int n) throws IOException
	{
		byte[] bytes = new byte[1];
		bytes[0] = (byte) (0xFF & n);
		writeBytes(bytes);
	}
	
	public void writeShort(int n) throws IOException
	{
		byte[] bytes = new byte[2];
		// Low byte first, so 0x1234 is written as 0x34, 0x12. Bits above 16 are dropped.
		bytes[0] = (byte) (0xFF & n);
		// >>> doesn't do sign ext
		bytes[1] = (byte) (0xFF & (n >>> 8));
		writeBytes(bytes);
	}
	
	public void writeMedium(int n) throws IOException
	{
		// Only the low three bytes of n are kept, which matches the range writeLength sends here.
		byte[] bytes = new byte[3];
		bytes[0] = (byte) (0xFF & n);
		bytes[1] = (byte) (0xFF & (n >>> 8));
		bytes[2] = (byte) (0xFF & (n >>> 16));
		writeBytes(bytes);
	}
	
	public void writeInt(int n) throws IOException
	{
		byte[] bytes = new byte[4];
		bytes[0] = (byte) (0xFF & n);
		bytes[1] = (byte) (0xFF & (n >>> 8));
		bytes[2] = (byte) (0xFF & (n >>> 16));
		bytes[3] = (byte) (0xFF & (n >>> 24));
		writeBytes(bytes);
	}
	
	public void writeLong(long n) throws IOException
	{
		byte[] bytes = new byte[8];
		bytes[0] = (byte) (0xFF & n);
		bytes[1] = (byte) (0xFF & (n >>> 8));
		bytes[2] = (byte) (0xFF & (n >>> 16));
		bytes[3] = (byte) (0xFF & (n >>> 24));
		bytes[4] = (byte) (0xFF & (n >>> 32));
		bytes[5] = (byte) (0xFF & (n >>> 40));
		bytes[6] = (byte) (0xFF & (n >>> 48));
		bytes[7] = (byte) (0xFF & (n >>> 56));
		writeBytes(bytes);
	}
	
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
		byte[] reversed = new byte[arrByte.length];
		
		for (int n = 0; n < arrByte.length; ++n)
		{
			reversed[n] = arrByte[arrByte.length - n - 1];
		}
		return reversed;
	}
	
	/**
	 * The header holds the payload size in three low-first bytes and then the packet number. For
	 * example, a 300-byte body gets 0x2C, 0x01, 0x00, num. Sizes of 16777216 or more lose their
	 * upper bits. The buffer is not cleared, so a second call repeats the same payload.
	 */
	public byte[] toPacket(byte yPacketNum)
	{
		int n = buffer.size();
		byte[] header = new byte[4];
		
		// write the 3-byte length header
		header[0] = (byte) (0xFF & n);
		header[1] = (byte) (0xFF & (n >>> 8));
		header[2] = (byte) (0xFF & (n >>> 16));
		// write the number
		header[3] = yPacketNum;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try
		{
			baos.write(header);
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
	 * With a cause, only its message is kept. Without one, the catalog message is used.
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
