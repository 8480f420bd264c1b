package QualaRex;

public class Sha3256Digest extends SpongeHash {
	public Sha3256Digest() {
		// A 256-bit output with a 136-byte rate block.
		digestLength = 256;
		blockBits = 136;
		try {
			reset();
		} catch (Exception ignored) {
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		Sha3256Digest hash = new Sha3256Digest();
		copyTo(hash);
		return hash;
	}
}
