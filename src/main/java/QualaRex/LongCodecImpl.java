/*
 * Writes and reads long values as big-endian bytes of the given size, using Base64 helpers.
 */
package QualaRex;

class LongCodecImpl
    extends ChecksumEngine
{
   public void update(long v, byte[] data, int offset, int size) {
        Base64.writeLongBigEndian(v, data, offset, size);
   }

   public long digest(byte[] data, int offset, int size)
      { return Base64.readLongBigEndian(data, offset, size); }
}
