package QualaRex;

public class Md5Digest4 extends DigestBase2 {

	public Md5Digest4() throws ParseFailure {
		this(null);
	}

	public Md5Digest4(byte[] b) throws ParseFailure {
		super("MD5", b);
	}
}
