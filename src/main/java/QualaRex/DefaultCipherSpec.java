/*
 * Sets a sponge hash to a 224-bit digest with 144-bit blocks; clone copies the state into a new
 * instance.
 */
package QualaRex;

public class DefaultCipherSpec extends SpongeHash {
	public DefaultCipherSpec() {
		digestLength = 224;
		blockBits = 144;
		try {
			reset();
		} catch (Exception ignored) {
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		DefaultCipherSpec hash = new DefaultCipherSpec();
		copyTo(hash);
		return hash;
	}
}
