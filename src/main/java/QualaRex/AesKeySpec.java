/*
 * A block-cipher spec that accepts key sizes from the range 128 to 192 bits in steps of 64, with
 * 128 as the default. Its encryptor and decryptor are built from the current mode and padding.
 * Setting a key runs adjustParity over each 8-byte segment after the base class stores it.
 */
package QualaRex;

public class AesKeySpec extends BlockCipher4 {
   public AesKeySpec() {
      super.validKeySizes = new KeySizeRange[] { new KeySizeRange(128, 192, 64) };
      super.keySize = 128;
   }

   @Override
   public BlockTransform createEncryptor(byte[] thisKey, byte[] thisIv) throws ParseFailure {
      return new TripleDesEngine(thisKey, thisIv, mode, padding);
   }

   @Override
   public BlockTransform createDecryptor(byte[] thisKey, byte[] thisIv) throws ParseFailure {
      return new TripleDesCipher2(thisKey, thisIv, mode, padding);
   }

   @Override
   public void setKey(byte[] thisKey) throws ParseFailure {
      super.setKey(thisKey);
      // super.setKey must run first because the parity passes work on the stored super.key. A
      // 16-byte key gets two segments adjusted and a 24-byte key gets three.
      adjustParity(super.key, 0);
      adjustParity(super.key, 8);
      if (super.key.length == 24) {
         adjustParity(super.key, 16);
      }
   }
}
