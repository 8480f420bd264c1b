/*
 * Accumulates an Adler-32 checksum over the bytes passed to write, and returns it from size as a
 * long and from readBytes as four big-endian bytes.
 */
package QualaRex;

    /** Adler-32 checksum.
     */
public class Adler32Checksum implements BinaryBuffer {
    
    int modulus = 65521;
    int sumLow = 1;
    int sumHigh = 0;
    
    public void write(byte[] buffer, int offset, int len) {
    	for(int i = offset; i < offset + len; i++) {
    		sumLow = (sumLow + (buffer[i] & 0xff)) % modulus;
    		sumHigh = (sumHigh + sumLow) % modulus;
    	}
    }

    public long size() {
    	// Puts sumHigh in the upper 16 bits and sumLow in the lower 16 bits; each stays below
    	// 65521.
    	return ((long)sumHigh << 16) + sumLow;
    }
    
    public byte[] readBytes() {
		long value = this.size();
	
		int count = 4;
		byte[] res = new byte[count];
		for (int i = 0; i < count; ++i) {
		    res[i] = (byte) ((value >> (8 * (count - 1 - i))) & 0x000000ff);
		}
		return res;
    }    
}
