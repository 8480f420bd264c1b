package QualaRex;

/**
 * Passes long reads and writes at a byte offset to StringCodec2 unchanged.
 */
class OffsetIoAccessor extends ByteCodec {
  @Override
  public void encode(long value, byte[] buffer, int position, int length) {
    StringCodec2.putLong(value, buffer, position, length);
  }

  @Override
  public long decode(byte[] buffer, int position, int length) {
    return StringCodec2.getLong(buffer, position, length);
  }
}
