package QualaRex;

/**
 * Passes long reads and writes at a byte offset to StringUtil unchanged.
 */
class OffsetIoAccessor extends ByteCodec {
  @Override
  public void writeAt(long value1, byte[] value2, int value3, int value4) {
    StringUtil.putLong(value1, value2, value3, value4);
  }

  @Override
  public long readAt(byte[] value1, int value2, int value3) {
    return StringUtil.getLong(value1, value2, value3);
  }
}
