package QualaRex;

/** Receives blocks of bytes. */
interface ByteSink4 {
/** Called to write the data to the sink. */
  public void write(byte[] source, int offset, int len);
}
