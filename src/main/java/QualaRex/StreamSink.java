package QualaRex;

import java.io.IOException;

/**
 * Where the entries of an archive being written go.
 */
interface StreamSink
{
	void write(byte[] data, int offset, int length) throws IOException;

	void write(int value) throws IOException;

	/**
	 * Ends the current part of the output.
	 */
	void flushBuffer() throws IOException;

	void close() throws IOException;
}
