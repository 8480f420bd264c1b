package QualaRex;

/**
 Generates a key from a password and salt.
 */
public class PbeKeyGenerator
{
    private String digestAlgorithm = "MD5";
    private String password = "";
    private byte[] salt = new byte[0];

    public PbeKeyGenerator()
    {

    }

    /**
     Sets the digest algorithm.
     */
    public void setDigestAlgorithm(String digestAlgorithm)
    {
	this.digestAlgorithm = digestAlgorithm;
    }

    /**
     Sets the password.
     */
    public void setPassword(String password)
    {
	this.password = password;
    }

    /**
     Sets the salt.
     */
    public void setSalt(byte[] salt)
    {
	this.salt= salt;
    }

    /**
     Generates a key using the configured properties.
     */
    public byte[] generateKey(int iterations, int keyLen)
	    throws Exception
    {
	// A 64-byte block filled with 1 selects key material; generateIv uses 2, so the same inputs
	// give a different IV.
	byte id[] = new byte[64];
	for (int i=0; i<64; i++) {
		id[i] = 1;
	}
	return deriveKey(iterations, id, keyLen);
    }

    /**
     Generates an IV using the configured properties.
     */
    public byte[] generateIv(int iterations, int keyLen)
	    throws Exception
    {
	byte id[] = new byte[64];
	for (int i=0; i<64; i++) {
		id[i] = 2;
	}
	return deriveKey(iterations, id, keyLen);
    }

	private byte[] deriveKey(int iterations, byte[] id, int keyLen) throws Exception {
    	MessageDigestBase2 df = MessageDigestBase2.getInstance(digestAlgorithm);
    	// Dividing by 8 treats the reported digest length as bits, giving bytes; for example 128
    	// gives 16.
    	int dgLen = df.getDigestLength() / 8;
    	MessageDigestBase2 dg = null;
    	int i, j;

        byte[] s, p;

        if (salt == null || salt.length == 0)
            s = Constants.EMPTY_BYTES;
        else {
            // The salt is repeated to a multiple of 64 bytes; for example, 20 bytes become 64, and
            // 65 bytes become 128.
            int stLen = 64 * (int)Math.ceil(salt.length / 64d); // 64 = v
            s = new byte[stLen];
            for (i = 0; i < s.length; i++) {
                s[i] = salt[i % salt.length];
			}
		}

		// An empty password or missing salt adds nothing, so s may end up empty.
		byte[] pwb = getPasswordBytes();
		if (pwb == null || pwb.length == 0)
			p = Constants.EMPTY_BYTES;
		else {
			int stLen = 64 * (int) Math.ceil(pwb.length / 64d); // 64 = v
			p = new byte[stLen];
			for (i = 0; i < p.length; i++) {
				p[i] = pwb[i % pwb.length];
			}
		}
      
		ByteArrayBuilder bb = new ByteArrayBuilder();
		bb.append(s);
		bb.append(p);
		s = bb.toByteArray();
  
		// 3. create b formed by additional string of size dgLen
		int c = (int) Math.ceil((double)keyLen / dgLen);
		byte[] keyValue = Constants.EMPTY_BYTES;
		byte[] t;
		byte[] b = null;
    
		for (i = 0; i < c; i++) {
			df.reset();
			df.processBlock(id, 0, id.length, id, 0);
			df.transformBlock(s, 0, s.length);

			// trash older copy of b
			b = null;
			// b starts as the first digest; the loop below hashes it again until the digest has
			// run iterations times in all.
			b = CryptoUtils2.getIv(df);
      
			// 5. run a digest of the prior digest for a specific number of iterations
			for (j = 1; j < iterations; j++) {
				df.reset();
				b = df.digest(b);
			}

			// 6. create b' by creating a string formed from concated formed of concated output of B'
			t = new byte[64]; // 64 = v
			for (j = 0; j < t.length; j++)
				t[j] = b[j % (b.length)];
      
			// 7. for each block of 64 bytes in I add b' (mod 2^v) and add one
			int z = s.length / 64; // 64 = v
			// Each 64-byte block of s becomes block + t + 1, read as a big-endian number; the
			// final carry is dropped, so it wraps modulo 2^512.
			for (j = 0; j < z; j++) {
				// data = k
				// start = j * keySize
        
				// b = 1, carry = 0
				int sum, carry = 1;
      
				// start + 63 .. start
				for (int x = 63; x >= 0; x--) {
					sum = carry + (s[(j * 64) + x] & 0xff) + (t[x] & 0xff);
					s[(j * 64) + x] = (byte) sum;
					carry = sum >> 8;
				}
			}
      
			byte[] temp = Base64.copy(keyValue);;
			// trash older value
			// TransformBlock concats the result of digest
			keyValue = null;
			keyValue = new byte[temp.length + b.length];
			System.arraycopy(temp, 0, keyValue, 0, temp.length);
			System.arraycopy(b, 0, keyValue, temp.length, b.length);
		}

		bb = new ByteArrayBuilder();
		bb.append(keyValue);
		return bb.getBytes(0, keyLen);
	}
    
    /**
     * The password as UTF-16BE followed by a two-byte zero terminator; "ab" gives 6 bytes, the
     * last two zero.
     */
    private byte[] getPasswordBytes()
	    throws Exception
    {
	if (password.length() == 0)
	    return Constants.EMPTY_BYTES;

	byte[] pb = new byte[(password.length() + 1) * 2];
	byte[] tb = password.getBytes("UTF-16BE");
	System.arraycopy(tb, 0, pb, 0, tb.length);

	return pb;
    }
}
