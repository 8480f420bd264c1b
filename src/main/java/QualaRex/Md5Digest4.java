/*
 * MD5 digest built on DigestBase2; the no-argument form passes null bytes.
 */
package QualaRex;

public class Md5Digest4 extends DigestBase2 {

	public Md5Digest4() throws DigestException {
		this(null);
	}

	public Md5Digest4(byte[] b) throws DigestException {
		super("MD5", b);
	}
}
