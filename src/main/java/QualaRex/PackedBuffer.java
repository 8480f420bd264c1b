/*
 * Byte buffer whose first 16 bytes are a reserved header. Writing starts after four zero ints,
 * reading skips four ints, and getLength leaves the header out.
 */
package QualaRex;

class PackedBuffer extends PacketBuffer2 {
   // Reserves a 16-byte header of four ints.
   public PackedBuffer() {
      this.writeInt(0);
      this.writeInt(0);
      this.writeInt(0);
      this.writeInt(0);
   }

   // Skips over the 16-byte header.
   public PackedBuffer(byte[] data) {
      super(data);
      this.readInt();
      this.readInt();
      this.readInt();
      this.readInt();
   }

   @Override
   public int getLength() {
      return this.length - 16;
   }

   public boolean hasRemaining() {
      return this.position < this.length;
   }

   @Override
   public void writeBlock(byte[] block) {
      // The length prefix is one unsigned byte, so a block must be 0 to 255 bytes long to read
      // back with readBlock.
      this.writeUnsignedByte(block.length & 255);
      this.writeRawBytes(block, 0, block.length);
   }

   @Override
   public byte[] readBlock() {
      return this.readByteArray(this.readByte() & 255);
   }

   public void writeTagged(int tag, byte[] data) {
      this.writeShort(tag);
      this.writeShort(data.length);
      this.writeRawBytes(data, 0, data.length);
   }

   public void skip(int count) {
      // Bounds are checked before the position moves.
      this.checkAvailable(count);
      this.position += count;
   }
}
