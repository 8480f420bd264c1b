/*
 * A cipher spec fixed at a 128-bit key, a 64-bit block and IV, and a 64-bit tag, with mode and
 * padding both set to 1. Keys and IVs are generated as random bytes sized from the bit counts, and
 * both transforms receive tagBits along with the key, IV, mode and padding.
 */
package QualaRex;

public class BlockCipherSpec2 extends AbstractProcessor {
   private int tagBits = 0;

   public BlockCipherSpec2() {
      super.validKeySizes = new KeySizeRange[] { new KeySizeRange(128, 128, 0) };
      super.validBlockSizes = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };
      tagBits = 64;
      super.ivSize = 64;
      super.blockSize = 64;
      super.keySize = 128;
      super.mode = 1;
      super.padding = 1;
   }

   @Override
   public void generateKey() throws ParseFailure {
      // keySize is in bits, so the default of 128 asks for 16 random bytes, which then go through
      // setKey.
      setKey(CryptoUtils2.randomBytes(keySize / 8));
   }

   @Override
   public void generateIv() throws ParseFailure {
      // The IV length follows blockSize, not ivSize; both are 64 here, which gives 8 bytes.
      setIv(CryptoUtils2.randomBytes(blockSize / 8));
   }

   @Override
   public BlockTransform createEncryptor(byte[] thisKey, byte[] thisIv) throws ParseFailure {
      return new BlockCipherEncoder(thisKey, thisIv, mode, padding, tagBits);
   }

   @Override
   public BlockTransform createDecryptor(byte[] thisKey, byte[] thisIv) throws ParseFailure {
      return new BlockCipherStream(thisKey, thisIv, mode, padding, tagBits);
   }
}
