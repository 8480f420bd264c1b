/*
 * Reads a source stream through a sliding buffer and splits it at a delimiter. The read methods
 * hand out bytes up to the next delimiter match, then return -2 once to report the boundary and
 * step past it. findBoundary locates the next match in the buffered bytes and sets the refill
 * point, while fillBuffer and resizeBuffer move unread bytes to the front and top up from the
 * source. readAllString, readAllBytes and skipToBoundary loop until -1 (end of data) or -2
 * (boundary).
 */
package QualaRex;

import java.io.IOException;
import java.io.InputStream;

class MultipartInputStream extends InputStream
{
	private InputStream source;
	private boolean hasData = true;
	private byte[] delimiter;
	private int bufferSize = 20000;
	private int totalRead = 0;

	private int position = 0;
	/**
	 * Start of the next delimiter match, or bufferLength + 1 when none is buffered, a value that
	 * position never reaches.
	 */
	private int boundaryIndex = bufferSize + 1;
	/**
	 * Reading at or past this index triggers a refill, because fewer bytes than a full delimiter
	 * remain after it.
	 */
	private int refillThreshold = 0;

	private int bufferLength = 0;
	private byte[] buffer = new byte[20000];
	/**
	 * Set by fillBuffer or resizeBuffer when the source fails, and rethrown by every later read
	 * call.
	 */
	IOException error = null;
	private boolean boundaryHit = false;
	private boolean stopAtBoundary = false;

	MultipartInputStream(InputStream source, byte[] delimiter)
	{
		this.source = source;
        this.delimiter = delimiter;
	}

	private void findBoundary()
	{
		// Example: 20000 buffered bytes and a 40-byte delimiter put the threshold at 19961,
		// leaving 39 bytes, too few to hold a match.
		refillThreshold = bufferLength - delimiter.length + 1;

		int offset = position;
		while(true)
		{
			offset = ByteArrayBuilder.indexOf(buffer, delimiter, offset, bufferLength);
			// With stopAtBoundary set, a match only counts when the delimiter is followed
			// by -, CR, LF, SPACE or TAB, or when the buffer ends right after it.
			if(!stopAtBoundary || offset == -1 || bufferLength <= offset + delimiter.length)
				break;
			else
			{
				byte opt = buffer[offset+delimiter.length];
				if(opt == '-' || opt == '\r' || opt == '\n' || opt == ' ' || opt == '\t')
					break;
				else
					offset = offset + delimiter.length;
			}
		}

		boundaryIndex = offset != -1 ? offset : bufferLength + 1;
	}

	// Requires the delimiter to be followed by a separator character to count as a boundary.
	public void setStopAtBoundary(boolean stop)
	{
		this.stopAtBoundary = stop;
	}

	void setDelimiter(byte[] delimiter)
	{
		// Clears boundaryHit and, if fewer bytes than the new delimiter remain, tops up the buffer
		// first, so the rescan from position can see a match that starts there.
		boundaryHit = false;
		this.delimiter = delimiter;
		if(position + delimiter.length > bufferLength)
			fillBuffer();
		findBoundary();
	}

	private void fillBuffer()
	{
		// Copy old stuff over
		int unusedLength = (bufferLength - position);
		// Unread bytes move to index 0 and refillThreshold shifts by position as well. For
		// example, position 15000 of 20000 moves 5000 bytes down and asks the source for up to
		// 15000 more.
		System.arraycopy(buffer, position, buffer, 0, unusedLength);
		refillThreshold -= position;
		position = 0;

		try
		{
			// Fill the rest.
			int read = source.read(buffer, unusedLength, bufferSize - unusedLength);
			// When the source ends, hasData turns false and both read methods just drain what is
			// left, with no boundary checks.
			hasData = read != -1;
			if(!hasData)
				read = 0;
			bufferLength = unusedLength + read;
			totalRead += read;
		}
		catch(IOException e)
		{
			error = e;
		}
	}

	// Replaces the buffer with one of the given size, keeping the unread bytes.
	private void resizeBuffer(int newSize)
	{
		int unusedLength = bufferLength - position;
		byte[] oldBuffer = buffer;
		bufferSize = newSize;
		buffer = new byte[bufferSize];
		System.arraycopy(oldBuffer, position, buffer, 0, unusedLength);
		position = 0;

		try
		{
			// Fill the rest.
			int read = source.read(buffer, unusedLength, bufferSize - unusedLength);
			hasData = read != -1;
			if(!hasData)
				read = 0;
			bufferLength = unusedLength + read;
			totalRead += read;
		}
		catch(IOException e)
		{
			error = e;
		}
	}

	@Override
	public int read() throws IOException
	{
		if(error != null)
			throw error;

		// After the source ends, only the remaining buffered bytes are returned, then -1.
		if(!hasData)
			return position < bufferLength ? buffer[position++] & 0xff : -1;
		else if(position == boundaryIndex)
		{
			// Reaching a boundary consumes the delimiter, finds the next match and reports -2
			// instead of a byte.
			position += delimiter.length;
			findBoundary();
			boundaryHit = true;
			return -2;
		}
		else if(position >= refillThreshold)
		{
			// Near the end of the buffer it refills and rescans before retrying, so a delimiter
			// split across source reads is still found.
			fillBuffer();
			findBoundary();
			return read();
		}
		else
			return buffer[position++] & 0xff;
	}

	@Override
	public int read(byte[] b, int offset, int length) throws IOException
	{
		if(error != null)
			throw error;

		if(!hasData) // If we're at EOF, don't bother.
		{
			// Copies at most what remains buffered; when nothing remains it gives -1.
			int lengthToCopy = length < bufferLength - position ? length : bufferLength - position; // Calculate max length to copy
			if(lengthToCopy == 0) return -1;
			System.arraycopy(buffer, position, b, offset, lengthToCopy);
			position += lengthToCopy;
			return lengthToCopy;
		}
		else if(position == boundaryIndex)
		{
			position += delimiter.length;
			findBoundary();
			boundaryHit = true;
			return -2;
		}
		else if((position + length >= boundaryIndex) && boundaryIndex < (bufferLength))
		{
			// A boundary inside the requested span cuts the read short: with position 100, a
			// boundary at 130 and length 50, it copies 30 bytes, and the next call returns -2.
			int lengthToCopy = boundaryIndex - position;
			System.arraycopy(buffer, position, b, offset, lengthToCopy);
			position = boundaryIndex;
			return lengthToCopy;
		}
		else if(position + length + delimiter.length > bufferLength)
		{
			// A request that cannot fit together with one delimiter of look-ahead gets a buffer of
			// length + delimiter.length, then the read is retried.
			resizeBuffer(length + delimiter.length);
			findBoundary();
			return read(b, offset, length);
		}
		else if(position + length > refillThreshold)
		{
			// A request reaching past the refill point tops up the buffer and retries.
			fillBuffer();
			findBoundary();
			return read(b, offset, length);
		}
		else
		{
			System.arraycopy(buffer, position, b, offset, length);
			position += length;
			return length;
		}
	}

	String readAllString(TextDecoder decoding) throws EncodingException
	{
		byte[] b = new byte[20000];
		int read = -1;

		ByteArrayBuilder sbuf = new ByteArrayBuilder();
		try
		{
			// read(b) stops on -1 at end of data or -2 at a boundary, so this collects only the
			// bytes before the next boundary.
			while((read = read(b)) >= 0)
				sbuf.append(b, 0, read);
			return decoding.decodeText(sbuf.getBytes());
		}
		catch(IOException e)
		{
			throw new EncodingException(e);
		}
	}

	public byte[] readAllBytes() throws EncodingException
	{
		byte[] b = new byte[20000];
		int read = -1;

		ByteArrayBuilder sbuf = new ByteArrayBuilder();
		try
		{
			while((read = read(b)) >= 0)
				sbuf.append(b, 0, read);
			return sbuf.getBytes();
		}
		catch(IOException e)
		{
			throw new EncodingException(e);
		}
	}

	long getPosition()
	{
		// Counts bytes consumed from the source: totalRead 30000 with 20000 buffered and position
		// 5000 gives 15000.
		return (totalRead - (bufferLength - position));
	}

	long getTotalRead()
	{
		return totalRead;
	}

	boolean skipToBoundary() throws EncodingException
	{
		byte[] b = new byte[20000];
		int read = -1;

		try
		{
			while((read = read(b)) >= 0);
		}
		catch(IOException e)
		{
			throw new EncodingException(305, "Could not read file.");
		}
		// True when the loop ended on a boundary (-2) rather than at end of data (-1).
		return read == -2;
	}

	@Override
	public void close() throws IOException
	{
		source.close();
	}


}
