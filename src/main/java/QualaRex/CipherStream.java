package QualaRex;

import java.io.ByteArrayOutputStream;

/**
 * The encoder component (CryptoContext) as the mail, directory, HTTP and byte helpers call it:
 * input set whole or written in pieces, then encoded or decoded in memory in the current format
 * (mode or setFormat: 1 base64, 2 quoted-printable, 3 URL, 8 hex ...).
 */
class CipherStream extends CryptoContext
{
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
	private byte[] output = EMPTY_BYTES;

	CipherStream(Object listener, Object owner)
	{
		super(listener, owner);
	}

	/** The mode is the format of the next process call. */
	public void setMode(int mode)
	{
		super.setMode(mode);
		setFormat(mode);
	}

	void setIncludeNewLines(boolean value)
	{
		setAddLineEnds(value);
	}

	/** Breaks encoded output into lines of 76 characters. */
	void setBreakLines(boolean value)
	{
		if (value)
		{
			setAddLineEnds(true);
			setLineLength(76);
		}
	}

	void setDecodeOption(boolean strict)
	{
		setStrict(strict);
	}

	void setEncodeInput(byte[] data, int offset, int length)
	{
		setEncodedData(data, offset, length);
	}

	void setPlainInput(byte[] data)
	{
		setEncodedData(data);
	}

	void setDecodeInput(byte[] data, int offset, int length)
	{
		setRawData(data, offset, length);
	}

	void setEncodedInput(byte[] data)
	{
		setRawData(data);
	}

	byte[] getEncoded()
	{
		return getRawData();
	}

	byte[] getEncodedOutput()
	{
		return getRawData();
	}

	byte[] getDecoded()
	{
		return getEncodedData();
	}

	byte[] getDecodedOutput()
	{
		return getEncodedData();
	}

	/** operation 1 decodes, 2 encodes. */
	void transform(int operation) throws ErrorUtil
	{
		run(operation);
	}

	void setCharSafe(char c, boolean safe)
	{
		setSafeChar(c, safe);
	}

	/** The input of the next encode or process call. */
	void setInput(byte[] data)
	{
		pending.reset();
		write(data);
		setEncodedData(data);
	}

	void setEncoding(int format)
	{
		setFormat(format);
	}

	void setLineWrapping(boolean value)
	{
		setAddLineEnds(value);
	}

	/** operation 1 decodes, 2 encodes. */
	void decode(int operation) throws ErrorUtil
	{
		run(operation);
	}

	void write(byte[] data)
	{
		if (data != null)
			pending.write(data, 0, data.length);
	}

	/** Encodes what was written since the last call. */
	void process() throws ErrorUtil
	{
		process(2);
	}

	/** Runs the written input through the current mode: 1 decodes, 2 encodes. */
	void process(int operation) throws ErrorUtil
	{
		setFormat(mode);
		byte[] input = pending.toByteArray();
		pending.reset();
		if (operation == 2)
		{
			setEncodedData(input);
			run(2);
			output = getRawData();
		}
		else
		{
			setRawData(input);
			run(1);
			output = getEncodedData();
		}
	}

	byte[] getOutput()
	{
		return output;
	}

	/** Returns the last result and clears it. */
	byte[] readAll()
	{
		byte[] result = output;
		output = EMPTY_BYTES;
		return result;
	}

	void dispose()
	{
		pending.reset();
		output = EMPTY_BYTES;
		reset();
	}

	/** With htol the bytes are reversed (big-endian to little-endian); else returned as they are. */
	static byte[] reorderBytes(byte[] data, boolean htol)
	{
		if (!htol)
			return data;
		byte[] result = new byte[data.length];
		for (int i = 0; i < data.length; i++)
			result[i] = data[data.length - 1 - i];
		return result;
	}
}
