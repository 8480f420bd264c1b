package QualaRex;

/**
 * A tag with a byte payload. A null payload encodes as length 0.
 */
class TaggedBytes {
   public int tag = 0;
   public byte[] bytes = SystemConstants.EMPTY_BYTES;

   public TaggedBytes() {
      this.tag = 0;
   }

   public TaggedBytes(int vTag, byte[] vBytes) {
      this.tag = vTag;
      this.bytes = vBytes;
   }

   public byte[] encode() {
      ByteArrayCoder ms = new ByteArrayCoder();
      // Writes tag and length as ints, whereas the packet constructor reads both as shorts, so the
      // two forms are not each other's inverse.
      ms.writeInt(tag);
      int len = (bytes == null ? 0 : bytes.length);
      ms.writeInt(len);
      if (len > 0)
         ms.writeBytes(bytes);
      return ms.toByteArray();
   }

   TaggedBytes(PacketBuffer3 pkt) {
      tag = pkt.readShort();
      int len = pkt.readShort();
      bytes = pkt.readBlock(len);
   }
}
