/*
 * Signs and verifies DSA signatures from p, q, g and a public and/or private key loaded by
 * setParameters, which must run before any sign or verify call. Data is hashed with the SHA1Hash
 * field, and each signature uses a fresh random k. signatureFormat picks either fixed-length r
 * followed by s, or a DER-style SEQUENCE; verifyDigest detects which layout it receives and
 * accepts either one.
 */
package QualaRex;

import java.math.BigInteger;

public class DsaSigner extends AsymmetricAlgorithm
{
   private static BigInteger TWO = BigInteger.valueOf(2L);

   private static BigInteger qBound = TWO.pow(160);

   private int bitLength = 0;

   private MessageDigestBase2 hashFunction = new SHA1Hash();

   private BigInteger prime = null;
   private BigInteger subgroupOrder = null;
   private BigInteger generator = null;
   private BigInteger publicKey = null;
   private BigInteger privateKey = null;
   private BigInteger unusedValue = null;

   /**
    * When true, setParameters rejects a p whose bit length falls outside legalKeySizes.
    */
   private boolean cacheParams = false;

   // 0 = r and s concatenated, 1 = DER SEQUENCE of two INTEGERs
   private int signatureFormat = 0;

   public DsaSigner()
   {
      this(false);
   }

   public DsaSigner(boolean cacheParams)
   {
      this.cacheParams = cacheParams;

      // Accepted sizes are 512 to 4096 bits in steps of 64; setParameters replaces the default
      // 1024 with p's bit length.
      legalKeySizes = new KeySizeRange[] { new KeySizeRange(512, 4096, 64) };
      keySize = 1024;
   }

   public byte[] signDigest(byte[] rgbHash) throws ParseFailure
   {
      BigInteger k, r, s, hash;

      byte[] rgbK, bOrder;
      byte rgbR[], rgbS[], rgbSignature[] = null;

      if(rgbHash == null)
         throw new MissingArgumentException("rgbHash");

      if(generator == null)
         throw new ParseFailure("DSA parameters not set.");

      if(privateKey == null)
         throw new ParseFailure("Cannot sign without a private key.");

      // Each of r and s must fill exactly this many bytes; for a 160-bit q that is 20.
      int nLength = subgroupOrder.bitLength() / 8;

      while(true)
      {
         // Eight extra random bytes make the reduction below close to uniform over 1..q-1.
         rgbK = CryptoUtils2.randomBytes(nLength + 8);

         // keep k in the range 1..q-1
         k = new BigInteger(1, rgbK).mod(subgroupOrder.subtract(BigInteger.ONE)).add(BigInteger.ONE);
         hash = new BigInteger(1, rgbHash);

         // r = (g^k mod p) mod q and s = k^-1 · (hash + x·r) mod q, with the digest read as an
         // unsigned big-endian integer.
         r = generator.modPow(k, prime).mod(subgroupOrder);
         s = k.modInverse(subgroupOrder).multiply(hash.add(privateKey.multiply(r)))
            .mod(subgroupOrder);

         rgbR = CryptoUtils2.toUnsignedBytes(r);
         rgbS = CryptoUtils2.toUnsignedBytes(s);

         // The loop retries with a new k until both values encode to exactly nLength bytes, so the
         // raw form is 2·nLength bytes and verifyDigest can split it in half.
         if(rgbR.length == nLength && rgbS.length == nLength)
            break;
      }

      if(signatureFormat == 0)
      {
         rgbSignature = new byte[rgbR.length + rgbS.length];

         System.arraycopy(rgbR, 0, rgbSignature, 0, rgbR.length);
         System.arraycopy(rgbS, 0, rgbSignature, rgbR.length, rgbS.length);
      }
      else if(signatureFormat == 1)
      {
         // Layout: 0x30 and the body length, then 0x02, length and r bytes, then 0x02, length and
         // s bytes. With 20-byte values the result is 46 bytes and the body length byte is 44.
         rgbSignature = new byte[rgbR.length + rgbS.length + 6];
         int x = 0;

         rgbSignature[x++] = (byte)0x30;
         rgbSignature[x++] = (byte)((rgbR.length + rgbS.length + 4) & 0xFF);

         rgbSignature[x++] = (byte)0x02;
         rgbSignature[x++] = (byte)(rgbR.length & 0xFF);

         System.arraycopy(rgbR, 0, rgbSignature, x, rgbR.length);
         x += rgbR.length;

         rgbSignature[x++] = (byte)0x02;
         rgbSignature[x++] = (byte)(rgbS.length & 0xFF);

         System.arraycopy(rgbS, 0, rgbSignature, x, rgbS.length);
      }
      else
         throw new ParseFailure("Unknown signature format");

      return rgbSignature;
   }

   public void setParameters(DsaXmlParts keyData) throws ParseFailure
   {
      BigInteger q, p;

      p = null;
      q = null;

      // p and q are read as unsigned big-endian values; either one is treated as absent when its
      // low 32 bits are zero, so the check below rejects it.
      if(keyData.p != null)
      {
         p = new BigInteger(1, keyData.p);

         if(p.intValue() == 0)
            p = null;
      }

      if(keyData.q != null)
      {
         q = new BigInteger(1, keyData.q);

         if(q.intValue() == 0)
            q = null;
      }

      // p, q and g are required, plus at least one of y or x; signing needs x and verification
      // uses y.
      if(p == null || q == null || keyData.g == null || (keyData.y == null && keyData.x == null))
         throw new ParseFailure("Specified DSA parameters are invalid.");

      if(cacheParams && !CryptoUtils2.isValidKeySize(legalKeySizes, p.bitLength()))
         CryptoUtils2.failKeySize(legalKeySizes);

      keySize = p.bitLength();

      prime = p;
      subgroupOrder = q;
      generator = new BigInteger(1, keyData.g);

      // If keyData lacks y or x, any value set by an earlier call stays in place.
      if(keyData.y != null)
         publicKey = new BigInteger(1, keyData.y);

      if(keyData.x != null)
         privateKey = new BigInteger(1, keyData.x);
   }

   public byte[] signData(byte[] rgbData) throws ParseFailure
   {
      return signRange(rgbData, 0, rgbData.length);
   }

   public byte[] signRange(byte[] rgbData, int nOffset, int nCount) throws ParseFailure
   {
      return signDigest(hashFunction.digestRange(rgbData, nOffset, nCount));
   }

   public boolean verify(byte[] rgbData, byte[] rgbSignature) throws ParseFailure
   {
      return verifyDigest(hashFunction.digest(rgbData), rgbSignature);
   }

   public boolean verifyDigest(byte[] rgbHash, byte[] rgbSignature) throws ParseFailure
   {
      byte[] r, s;

      if(rgbHash == null)
         throw new MissingArgumentException("rgbHash");

      if(rgbSignature == null)
         throw new MissingArgumentException("rgbSignature");

      if(generator == null)
         throw new ParseFailure("DSA parameters not set.");

      BigInteger u0, r0, s0, z, w;

      r = null;
      s = null;

      // In DER form the length of r sits at index 3, and after r one byte (the 0x02 tag of s) is
      // skipped to reach the length of s. With 20-byte values, r is bytes 4..23, the length of s
      // is at 25 and s is bytes 26..45.
      if(isAsn1Encoded(rgbSignature))
      {
         int x = 3;

         r = new byte[rgbSignature[x++] & 0xFF];
         System.arraycopy(rgbSignature, x, r, 0, r.length);
         x += (r.length + 1);

         s = new byte[rgbSignature[x++] & 0xFF];
         System.arraycopy(rgbSignature, x, s, 0, s.length);
      }
      else
      {
         // In raw form r is taken as the first half of the signature and s is all the rest.
         int half = rgbSignature.length / 2;

         r = new byte[half];
         System.arraycopy(rgbSignature, 0, r, 0, half);

         s = new byte[rgbSignature.length - half];
         System.arraycopy(rgbSignature, half, s, 0, rgbSignature.length - half);
      }

      s0 = new BigInteger(1, s);
      r0 = new BigInteger(1, r);
      z = new BigInteger(1, rgbHash);

      // Both values must lie in 1..q-1; this check also comes before modInverse, which would fail
      // on s = 0.
      if(r0.signum() <= 0 || r0.compareTo(subgroupOrder) >= 0 ||
         s0.signum() <= 0 || s0.compareTo(subgroupOrder) >= 0)
         return false;

      // w = s^-1, u1 = hash·w and u2 = r·w (held in z), and then v = (g^u1 · y^u2 mod p) mod q
      // must equal r.
      w = s0.modInverse(subgroupOrder);
      u0 = z.multiply(w).mod(subgroupOrder);
      z = r0.multiply(w).mod(subgroupOrder);

      z = generator.modPow(u0, prime).multiply(publicKey.modPow(z, prime)).mod(prime).mod(subgroupOrder);

      return (z.equals(r0)) ? true : false;
   }

   /**
    * Only the structure is checked: tag 0x30 and a body length that fits, then tag 0x02 with an r
    * length that leaves room, then tag 0x02 with an s length that ends inside the array. Anything
    * shorter than 6 bytes counts as raw.
    */
   private static boolean isAsn1Encoded(byte[] sig)
   {
      if(sig == null || sig.length < 6)
         return false;

      int x = 0;

      if(sig[x++] != 0x30)
         return false;

      if((x + (sig[x++] & 0xFF)) > sig.length)
         return false;

      if(sig[x++] != 0x02)
         return false;

      int rLen = sig[x] & 0xFF;

      if((x + rLen + 1) >= sig.length)
         return false;

      x += (rLen + 1);

      if(sig[x++] != 0x02)
         return false;

      if(x >= sig.length)
         return false;

      if((x + (sig[x] & 0xFF)) >= sig.length)
         return false;

      return true;
   }
}
