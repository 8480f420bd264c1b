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
      // Writes tag and length as shorts, as the packet constructor reads them, so the
      // two forms are each other's inverse.
      ms.writeShort(tag);
      int len = (bytes == null ? 0 : bytes.length);
      ms.writeShort(len);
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
