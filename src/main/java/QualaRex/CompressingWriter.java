package QualaRex;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Compresses what is written through a CompressionStream and writes the result, enciphered with
 * zipCipher when it is set, to the output. The little-endian write methods go to the output as
 * they are.
 */
class CompressingWriter extends OutputStream
{
	protected MarkableFileWriter output;
	protected CompressionStream compressor;
	protected ZipCryptoKeys zipCipher = null;
	private byte[] buffer = new byte[4096];

	public CompressingWriter(MarkableFileWriter output)
	{
		this(output, new CompressionStream());
	}

	public CompressingWriter(MarkableFileWriter output, CompressionStream compressor)
	{
		this.output = output;
		this.compressor = compressor;
	}

	public void setLevel(int level)
	{
		compressor.setLevel(level);
	}

	@Override
	public void write(int b) throws IOException
	{
		write(new byte[] { (byte) b }, 0, 1);
	}

	public void writeByte(int b)
	{
		try
		{
			write(b);
		}
		catch (IOException ex)
		{
			throw new ErrorUtil(ex);
		}
	}

	@Override
	public void write(byte[] data, int offset, int length) throws IOException
	{
		// Fed in slices, so that a compressor's window never has to take more than one at a time.
		while (length > 0)
		{
			int n = Math.min(length, buffer.length);
			compressor.setInput(data, offset, n);
			drain();
			offset += n;
			length -= n;
		}
	}

	/**
	 * Ends the compressed data and writes the rest of it.
	 */
	public void finish() throws IOException
	{
		compressor.finish();
		drain();
	}

	private void drain() throws IOException
	{
		int n;
		while ((n = compressor.process(buffer, 0, buffer.length)) > 0)
		{
			if (zipCipher != null)
			{
				for (int i = 0; i < n; i++)
				{
					byte plain = buffer[i];
					buffer[i] ^= zipCipher.keystreamByte();
					zipCipher.updateKeys(plain);
				}
			}
			output.write(buffer, 0, n);
		}
	}

	/**
	 * Writes length bytes of data to the output as they are.
	 */
	public void writeBytes(byte[] data, int length) throws IOException
	{
		output.write(data, 0, length);
	}

	/**
	 * Chunks accepted as a byte sink go to the output as they are.
	 */
	public void accept(byte[] chunk, int offset, int length)
	{
		try
		{
			output.write(chunk, offset, length);
		}
		catch (IOException ex)
		{
			throw new ErrorUtil(ex);
		}
	}

	protected void writeShort(int value) throws IOException
	{
		output.write(new byte[] { (byte) value, (byte) (value >> 8) }, 0, 2);
	}

	protected void writeInt(int value) throws IOException
	{
		output.write(new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) }, 0, 4);
	}

	protected void writeLong(long value) throws IOException
	{
		writeInt((int) value);
		writeInt((int) (value >> 32));
	}

	@Override
	public void flush() throws IOException
	{
		output.flush();
	}

	@Override
	public void close() throws IOException
	{
		finish();
		output.close();
	}
}
