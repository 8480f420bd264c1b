/*
 * Computes an HMAC-style keyed hash over a named digest algorithm. The constructor must run in a
 * fixed order: initAlgorithm fixes the block size and sizes both pads, initDigests creates the
 * inner and outer digests, and setData then turns the key into the two pads. update feeds the
 * inner pad and then whole blocks of message data to the inner digest. doFinal hashes the outer
 * pad followed by the inner result. Key, pads, digests and the partial-block buffer are all shared
 * state across these calls.
 */
package QualaRex;

abstract class DigestBase2 extends BinaryValue
{
   private String algorithm; // name of underlying digest algorithm
   private boolean started = false;
   /**
    * The inner digest hashes the inner pad plus the message; the outer digest hashes the outer pad
    * plus the inner result.
    */
   private DigestBase3 innerDigest = null, outerDigest = null;
   /**
    * The buffer is allocated on the first update and holds message bytes that do not yet fill a
    * whole block.
    */
   private byte[] innerPad, outerPad, buffer = null;
   /**
    * Counts the bytes in buffer not yet passed to the inner digest; it is always below blockSize
    * between calls.
    */
   private int bufferLength = 0;
   protected DigestBase2(String algo, byte[] key) throws DigestException
   {
      initAlgorithm(algo);
      initDigests(algo);
      setData(key);
   }

   /**
    * Matches names case-insensitively. Any name outside the seven listed throws before the pads
    * are allocated.
    */
   public void initAlgorithm(String algo) throws DigestException
   {
      if(StringCodec2.equalsIgnoreCase(algo, "SHA1"))
      {
         blockSize = 64;
      }
      else
      {
         if(StringCodec2.equalsIgnoreCase(algo, "SHA224"))
         {
            blockSize = 64;
         }
         else
         {
            if(StringCodec2.equalsIgnoreCase(algo, "SHA256"))
            {
               blockSize = 64;
            }
            else
            {
               if(StringCodec2.equalsIgnoreCase(algo, "SHA384"))
               {
                  blockSize = 128;
               }
               else
               {
                  if(StringCodec2.equalsIgnoreCase(algo, "SHA512"))
                  {
                     blockSize = 128;
                  }
                  else
                  {
                     if(StringCodec2.equalsIgnoreCase(algo, "MD5"))
                     {
                        blockSize = 64;
                     }
                     else
                     {
                        if(StringCodec2.equalsIgnoreCase(algo, "RIPEMD160"))
                        {
                           blockSize = 64;
                        }
                        else
                        {
                           throw(new DigestException(
                              "Keyed hash algorithm " + algo
                                 + " is not supported."));
                        }
                     }
                  }
               }
            }
         }
      }
      innerPad = new byte[blockSize];
      outerPad = new byte[blockSize];
   }

   /**
    * The hash size is read as a bit count, so the result array gets hashSize / 8 bytes; for
    * example, 256 gives 32 bytes.
    */
   public void initDigests(String algo) throws DigestException
   {
      algorithm = algo;
      innerDigest = createDigest(algorithm);
      outerDigest = createDigest(algorithm);
      started = false;
      hashSize = RsaUtil.getEncodedLength(outerDigest);
      hashValue = new byte[hashSize / 8];
   }

   protected DigestBase3 createDigest(String algo) throws DigestException
   {
      return CryptoProvider.getProvider().createCipher(algo);
   }

   /**
    * Throws once update has begun. A null key is treated as an empty key, so both pads end up as
    * bare 0x36 and 0x5C bytes.
    */
   @Override
   public void setData(byte[] key) throws DigestException
   {
      if(started)
      {
         throw(new DigestException("Cannot set key once hashing has begun."));
      }

      if(key == null)
      {
         data = new byte[0];
      }
      else
      {
         // For example, with SHA256 a 100-byte key is longer than the 64-byte block, so it is
         // replaced by its digest; a 20-byte key is copied as it is.
         if(key.length > blockSize)
         {
            // if our key is too long, hash it first
            data = innerDigest.computeHash(key);
         }
         else
         {
            data = key.clone();
         }
      }

      // set up pads to xor with key
      for(int i = 0; i < blockSize; i++)
      {
         // Zeroing first clears bytes left by an earlier key, so a short key is padded with zeros
         // up to the block size.
         innerPad[i] = outerPad[i] = 0;
      }
      System.arraycopy(data, 0, innerPad, 0, data.length);
      System.arraycopy(data, 0, outerPad, 0, data.length);
      for(int i = 0; i < blockSize; i++)
      {
         // After this step, with a 20-byte key, innerPad bytes 20 to 63 are 0x36 and outerPad
         // bytes 20 to 63 are 0x5C.
         innerPad[i] = (byte)(innerPad[i] ^ 0x36);
         outerPad[i] = (byte)(outerPad[i] ^ 0x5C);
      }
   }

   @Override
   public void reset() throws DigestException
   {
      // The key and pads survive a reset, so the next update feeds the inner pad again and starts
      // a fresh hash with the same key.
      started = false;
      bufferLength = 0;
      innerDigest.reset();
      outerDigest.reset();
   }

   @Override
   protected void update(byte[] data, int offset, int count)
      throws DigestException
   {
      // Runs on the first update after construction or reset. The inner pad must reach the digest
      // before any message byte.
      if(!started)
      {
         innerDigest.reset();

         // update inner digest with padding before we deal with the buffer
         innerDigest.transformBlock(innerPad, 0, blockSize, innerPad, 0);
         buffer = new byte[blockSize];
         started = true;
      }

      // fill up block with data before we call processBlock() to
      // update
      int len;
      int done = 0;
      // Example with a 64-byte block: bufferLength 50 and count 30 copy 14 bytes, which fills and
      // transforms the block; the remaining 16 bytes leave bufferLength at 16.
      while(done < count)
      {
         // how much can we add to buffer without spilling over?
         len = Math.min(buffer.length - bufferLength, count - done);

         // fill buffer
         System.arraycopy(data, offset + done, buffer, bufferLength, len);
         bufferLength += len;
         done += len;

         // is the buffer full? if so we process block and reset its len
         if(bufferLength == buffer.length)
         {
            innerDigest.transformBlock(buffer, 0, buffer.length, buffer, 0);
            bufferLength = 0;
         }
      }
   }

   @Override
   protected byte[] doFinal() throws DigestException
   {
      byte[] tmp;
      // Flushes the partial last block, which may be empty, before finishing the inner hash.
      innerDigest.update(buffer, 0, bufferLength);
      bufferLength = 0;
      tmp = innerDigest.doFinal();
      outerDigest.reset();
      // The outer hash is rebuilt from scratch each time as outer pad, then inner result.
      outerDigest.transformBlock(outerPad, 0, blockSize, outerPad, 0);
      outerDigest.update(tmp, 0, tmp.length);
      System.arraycopy(
         outerDigest.doFinal(),
         0,
         hashValue, 0,
         hashSize / 8);
      return(hashValue);
   }

   /**
    * This default is overwritten by initAlgorithm in the constructor.
    */
   private int blockSize = 64;
}
