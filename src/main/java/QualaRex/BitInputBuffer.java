package QualaRex;

/**
 * Little-endian bit reader. Bytes are loaded into bitBuffer two at a time, lowest bits first.
 */
public class BitInputBuffer {
	
	private byte[] buffer;
	private int readPos = 0; //Read position
	private int limit = 0;
	private int bitBuffer = 0;
	private int bitCount = 0;


	//Returns -1 if it doesn't have enough bits
	public int peekBits(int n) {
		
		//First try and fill the buffer if there is not enough data
		if (bitCount < n) {

			//No bytes available
			if (readPos == limit) {
				return -1;
			}
			
			//One byte available
			else if (readPos == limit - 1) {
				if (bitCount + 8 < n) {
					return -1;
				}
				
				bitBuffer |= (buffer[readPos++] & 0xff) << bitCount;
				bitCount += 8;

			}
			else {

				// Two bytes are loaded low byte first. For 0x34 then 0x12 into an empty buffer,
				// bitBuffer becomes 0x1234 and peekBits(4) returns 4.
				bitBuffer |= ((buffer[readPos++] & 0xff) | ((buffer[readPos++] & 0xff) << 8)) << bitCount;
				bitCount += 16;

			}
			
		}
		
		return bitBuffer & ((1 << n) - 1);
	}



	//Throws out n bits.  Assumes that there is enough info in the buffer
	public void dropBits(int n) {
		bitBuffer >>= n; 
		bitCount -= n;
	}
	
	
	//returns -1 if there is not enough data
	public int readBits(int n) throws CodedException {
		int bits = peekBits(n);
		if (bits != -1) {
			dropBits(n);
		}
		return bits;
	}
	
	
	public int readBitsUnchecked(int n) {
		
		int bits = peekBits(n);
		if (bits != -1) {
			dropBits(n);
		}
		return bits;
	}
	

	public int getBitCount() {
		return bitCount;
	}
	

	public int available() {
		// Counts only the whole bytes held in bitBuffer, plus the unread bytes.
		return limit - readPos + (bitCount >> 3);
	}
	
	
	public void alignToByte() {
		// Discards the bits of a partial byte. With 13 bits held, 5 are dropped and 8 remain.
		bitBuffer >>= (bitCount & 7);
		bitCount &= 0xfff8;
	}
	
	
	public boolean isAtEnd() {
		return readPos == limit;
	}
	

	public int readBytes(byte[] b, int bOff, int bLen) {
		
		int read = 0;

		// Whole bytes already in bitBuffer are returned first, keeping the stream order.
		while (bitCount > 0 && bLen > 0) {
			b[bOff++] = (byte) bitBuffer;
			bitBuffer >>= 8;
			bitCount -= 8;
			--bLen;
			++read;
		}
	
		if (bLen == 0) {
			return read;
		}
		
		int avail = limit - readPos;
		if (bLen > avail) {
			bLen = avail;
		}
		
		System.arraycopy(buffer, readPos, b, bOff, bLen);
		readPos += bLen;
		
		// After the copy, a leftover byte is moved into bitBuffer when the remaining distance has
		// odd parity. This keeps two-byte refills in step.
		if ( ((readPos - limit) & 1) != 0) {
			bitBuffer = buffer[readPos++] & 0xff;
			bitCount = 8;
		}		
		
		return read + bLen;
	}
	
	
	public void appendInput(byte[] b, int offset, int length) throws CodedException {

		int start = offset;
		int len = length;

		//Keep the unread bytes in front of the new input
		if (this.readPos < limit) {
			byte[] merged = new byte[length + limit - this.readPos];
			System.arraycopy(this.buffer, this.readPos, merged, 0, limit - this.readPos);
			System.arraycopy(b, offset, merged, limit - this.readPos, length);
			start = 0;
			len = merged.length;
			b = merged;
		}
		
		int end = start + len;

	    if (start < 0 || end > b.length || start > end) {
	    	throw new CodedException(199, "Argument out of range");
	    }
		
		// With an odd length, the first byte goes straight into bitBuffer so the rest has even
		// length, ready for two-byte refills.
		if ((len & 1) != 0) {
			bitBuffer |= (b[start++] & 0xff) << bitCount;
			bitCount += 8;
		}
		
		this.buffer = b;
		this.readPos = start;
		this.limit = end;
	}

}
