package QualaRex;

/**
 * An InputStream that limits reads to a specific range within a RandomAccessFile.
 * This InputStream is not responsible for closing the underlying file, as it may
 * be tied to other ranges.
 * 
 */
class RangeInputStream extends java.io.InputStream
{
	ByteSource2 reader;
	long position, limit;
	
	/**
	 * limit is an absolute offset; position 10 and length 5 give limit 15.
	 */
	public RangeInputStream(ByteSource2 file, long position, long length) { 
		this.reader = file;
		this.position = position; 
		this.limit = position + length;
	}
	
	public RangeInputStream(java.io.RandomAccessFile file, long position, long length) { 
		this.reader = new ByteSource2(file);
		this.position = position; 
		this.limit = position + length;
	}

	@Override
	public int available() {
		// Cast to int; a remaining span over Integer.MAX_VALUE overflows.
		return (int) (this.limit - this.position);
	}

	@Override
	public int read() throws java.io.IOException {
		if (this.position == this.limit)
			return -1;
		// Seeks before every read because the source may be shared with other ranges.
		reader.seek(this.position++);
		return reader.readByte() & 0xFF;
	}

	@Override
	public int read(byte[] b, int off, int len) throws java.io.IOException {
		// A request past the end is clipped; with nothing left it reports end of stream.
		if (len > this.limit - this.position) {
			len = (int) (this.limit - this.position);
			//At end:
			if (len == 0)
				return -1;
		}

		this.reader.seek(this.position);
		int cnt = this.reader.read(b, off, len);
		if (cnt > 0)
			this.position += cnt;
		return cnt;
	}

	@Override
	public long skip(long n) {
		if (n < 0)
			return 0;
		if (n > this.limit - this.position)
			n = this.limit - this.position;
		this.position += n;
		return n;
	}
}
