/*
 * Signs and verifies DSA signatures with BigInteger arithmetic. setParameters must supply p, q, g
 * and at least one of y and x before any signing or verifying. The sign and verify calls hash data
 * with the digest field and then use signHash and verifyHash. Signatures come out as r and s
 * joined raw or wrapped in a short DER sequence, and verifyHash accepts either form.
 */
package QualaRex;

import java.math.BigInteger;

public class DsaSigner2 extends AbstractSignature
{
	private static BigInteger TWO =	BigInteger.valueOf(2L);
  private static BigInteger SUBGROUP_BOUND = TWO.pow(160);

  private int reserved = 0;
  private DigestBase3 digest = new Sha1Digest4();
  private BigInteger prime = null;
  private BigInteger subgroupOrder = null;
  private BigInteger generator = null;
  private BigInteger publicKey = null;
  private BigInteger privateKey = null;
  private BigInteger spare = null;
  /**
   * When true, setParameters rejects primes whose bit length the blindingParams entries do not
   * allow.
   */
  private boolean validateKeySize = false;
  /**
   * 0 writes r followed by s, 1 writes the DER sequence, and any other value makes signHash throw.
   */
  private int signatureFormat = 0;

  public DsaSigner2() {
    this(false);
  }

  public DsaSigner2(boolean validateKeySize)
	{
    this.validateKeySize = validateKeySize;
    // The single entry is what setParameters checks p's bit length against when validateKeySize is
    // set.
    blindingParams = new BlindingParams[] { new BlindingParams(512, 4096, 64) };
    // Stays 1024 until setParameters replaces it with p's bit length.
    keySize = 1024;
	}
	
	public byte[] signHash(byte[] rgbHash) throws DigestException
	{
		if (rgbHash == null)
			throw new NullParamException("rgbHash");

		if (generator == null)
			throw new DigestException("DSA parameters not set.");

		if (privateKey == null)
			throw new DigestException("Cannot sign without a private key.");

		byte[] r, s, rgbRand;
		
		// Lengths normalized to the size of subgroup order.
		int cbValue = (subgroupOrder.bitLength() / 8);

		// A fresh k is drawn until both r and s convert to exactly cbValue bytes. This keeps the
		// raw halves the same width, so verifyHash can split them in the middle.
		do
		{
			rgbRand = RsaUtil.randomBytes(cbValue);
			rgbRand[0] = 0;

			int i = 0; 
			byte[] rgbOrder = subgroupOrder.toByteArray();
			while ((i < cbValue) && (rgbRand[i] >= rgbOrder[i]))
			{
				if (rgbOrder[i] != 0)
				{
					rgbRand[i] = (byte)(rgbOrder[i] - 1);
					break;
				}
				rgbRand[i++] = 0;
			}
			
			// Random number k, kept below the subgroup order.
			BigInteger k = new BigInteger(1, RsaUtil.randomBytes(cbValue + 8))
				.mod(subgroupOrder.subtract(BigInteger.ONE)).add(BigInteger.ONE);

			// Now generate the signature. r = (g ^ k) % p % q
			BigInteger hashValue = new BigInteger(1, rgbHash);
			// k lies in 1..q-1. The 8 extra random bytes make reducing it modulo q-1 close to
			// uniform.
			BigInteger rBig = generator.modPow(k, prime).mod(subgroupOrder);
			// s = k^-1 * (H + x*r) mod q, where the hash is read as an unsigned big-endian integer
			// and used whole.
			BigInteger sBig = (k.modInverse(subgroupOrder)).multiply
				(hashValue.add(privateKey.multiply(rBig))).mod(subgroupOrder);

			r = RsaUtil.toUnsignedBytes(rBig);
			s = RsaUtil.toUnsignedBytes(sBig);
		}
		while ((r.length != cbValue) || (s.length != cbValue));

    byte[] rgbSig = null;

    // With 20-byte halves this gives a 40-byte signature.
    if (signatureFormat == 0)
    {
      rgbSig = new byte[r.length + s.length];

      // Combine r and s to compose the signature.
      System.arraycopy(r, 0, rgbSig, 0, r.length);
      System.arraycopy(s, 0, rgbSig, r.length, s.length);
    }
    else if (signatureFormat == 1)
    {
      // DER format.
      // 0x30 <len> 0x02 <len/r> <r> 0x02 <len/s> <s>
      rgbSig = new byte[r.length + s.length + 6];

      int cb = 0;
      rgbSig[cb++] = 0x30;
      // Only a one-byte length is written. For 20-byte halves the output is 0x30 0x2C 0x02 0x14 r
      // 0x02 0x14 s, which is 46 bytes.
      rgbSig[cb++] = (byte)((r.length + 2 + s.length + 2) & 0xFF);
      rgbSig[cb++] = 0x02;
      rgbSig[cb++] = (byte)(r.length & 0xFF);
      System.arraycopy(r, 0, rgbSig, cb, r.length);
      cb += r.length;
      
      rgbSig[cb++] = 0x02;
      rgbSig[cb++] = (byte)(s.length & 0xFF);
      System.arraycopy(s, 0, rgbSig, cb, s.length);
    }
    else
    {
      throw new DigestException("Unknown signature format");
    }

    return rgbSig;
	}

  /**
   * p and q are rejected when absent or when their low 32 bits (intValue) are zero. g is required,
   * and y or x must be present.
   */
  public void setParameters(DsaXmlParts value) throws ConfigException
  {
    BigInteger p = null;
    BigInteger q = null;

    if ((value.p == null) || ((p = new BigInteger(1, value.p)).intValue() == 0) ||
      (value.q == null) || ((q = new BigInteger(1, value.q)).intValue() == 0) ||
      (value.g == null) || 
      ((value.y == null) && (value.x == null)))
      throw new DigestException("Specified DSA parameters are invalid.");

    // Optionally reject key sizes outside the legal range.
    if (validateKeySize && !RsaUtil.isValidKeySize(blindingParams, p.bitLength()))
      RsaUtil.throwInvalidKeySize(blindingParams);

    keySize = p.bitLength();
    prime = p;

    subgroupOrder = q;

    generator = new BigInteger(1, value.g);
    if (value.y != null)
      publicKey = new BigInteger(1, value.y);
    if (value.x != null)
      privateKey = new BigInteger(1, value.x);
  }
	
	public byte[] signData(byte[] rgb) throws DigestException
	{
		// Hashes the whole array with the digest field and signs the result.
		return signBytes(rgb, 0, rgb.length);
	}
	
	public byte[] signBytes(byte[] rgb, int ib, int cb) throws DigestException
	{
		return signHash(digest.computeHash(rgb, ib, cb));
	}

	public boolean verifyData(byte[] rgb, byte[] rgbSignature) throws DigestException
	{
		return verifyHash(digest.computeHash(rgb), rgbSignature);
	}
	
	public boolean verifyHash(byte[] rgbHash, byte[] rgbSignature) throws DigestException
	{
		if (rgbHash == null)
			throw new NullParamException("rgbHash");
		if (rgbSignature == null)
			throw new NullParamException("rgbSignature");
		if (generator == null)
			throw new DigestException("DSA parameters not set.");
		
		BigInteger r = null;
		BigInteger s = null;

    if (isDerSignature(rgbSignature))
    {
      // Grab the next set of bits.
      int cb = 3;
      // Index 3 holds r's length. With 20-byte halves r sits at bytes 4 to 23, and the step below
      // moves cb past the 0x02 at 24 to s's length at 25.
      byte[] rgbTemp = new byte[rgbSignature[cb++]];
      System.arraycopy(rgbSignature, cb, rgbTemp, 0, rgbTemp.length);

      // r = ASN.1/DER integer
      r = new BigInteger(1, rgbTemp);

      // s = ASN.1/DER integer
      cb += rgbTemp.length + 1;

      rgbTemp = new byte[rgbSignature[cb++]];
      System.arraycopy(rgbSignature, cb, rgbTemp, 0, rgbTemp.length);
      s = new BigInteger(1, rgbTemp);
    }
    else
    {
      // Assume only two values for r and s, r in the first half.
      int half = rgbSignature.length / 2;
      byte[] rgbTemp = new byte[half];
      System.arraycopy(rgbSignature, 0, rgbTemp, 0, half);

      r = new BigInteger(1, rgbTemp);

      rgbTemp = new byte[rgbSignature.length - half];
      System.arraycopy(rgbSignature, half, rgbTemp, 0, rgbSignature.length - half);

      s = new BigInteger(1, rgbTemp);
    }

    // Both r and s must lie strictly between zero and the subgroup order.
    if ((r.signum() <= 0) || (r.compareTo(subgroupOrder) >= 0) ||
      (s.signum() <= 0) || (s.compareTo(subgroupOrder) >= 0))
      return false;

    // w = s^-1, u1 = H*w, u2 = r*w, all mod q. The signature holds when (g^u1 * y^u2 mod p) mod q
    // equals r.
    BigInteger hashValue = new BigInteger(1, rgbHash);
    BigInteger sInv = s.modInverse(subgroupOrder);
    BigInteger u1 = hashValue.multiply(sInv).mod(subgroupOrder);
    BigInteger u2 = r.multiply(sInv).mod(subgroupOrder);

    BigInteger gPart = generator.modPow(u1, prime);
    BigInteger yPart = publicKey.modPow(u2, prime);

    BigInteger v = gPart.multiply(yPart).mod(prime).mod(subgroupOrder);
    return v.equals(r);
	}

  /**
   * This is a structural check only. Lengths are read as signed bytes, so any length of 128 or
   * more fails and only short-form lengths pass.
   */
  private static boolean isDerSignature(byte[] sig)
  {
    if ((sig == null) || (sig.length < 6))
      return false;

    // FORMAT: 0x30 <len> 0x02 <len/r> <r> 0x02 <len/s> <s>
    int cb = 0;

    // 0x30 <len>
    if (sig[cb++] != 0x30) return false;
    int seqLen = sig[cb];
    if ((seqLen < 0) || (cb++ + seqLen > sig.length)) return false;

    // 0x02 <len/r> <r>
    if (sig[cb++] != 2) return false;
    int rLen = sig[cb];
    if (rLen < 0) return false;
    cb += rLen + 1;
    if (cb + 1 >= sig.length) return false;

    // 0x02 <len/s> <s>
    if (sig[cb++] != 2) return false;
    int sLen = sig[cb];
    if ((sLen < 0) || (cb + sLen >= sig.length)) return false;

    return true;
  }
}
