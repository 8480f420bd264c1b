package QualaRex;

public class Sha3384Digest extends SpongeHash {
	public Sha3384Digest() {
		// A 384-bit output with a 104-byte rate block.
		digestLength = 384;
		blockBits = 104;
		try {
			reset();
		} catch (Exception ignored) {
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		Sha3384Digest hash = new Sha3384Digest();
		copyTo(hash);
		return hash;
	}
}
