package QualaRex;

/**
 * Passes long reads and writes at a byte offset to StringCodec2 unchanged.
 */
class OffsetIoAccessor extends ByteCodec {
  @Override
  public void encode(long value1, byte[] value2, int value3, int value4) {
    StringCodec2.putLong(value1, value2, value3, value4);
  }

  @Override
  public long decode(byte[] value1, int value2, int value3) {
    return StringCodec2.getLong(value1, value2, value3);
  }
}
