/*
 * Collects written values as bytes in an in-memory ByteArrayOutputStream, which toByteArray
 * returns and reset clears. Each typed write method builds a small byte array and passes it to
 * writeBytes, which turns any write failure into an IOException carrying only the original
 * message. Plain integer methods write the most significant byte first, and the LE variants
 * reverse that order. Strings are encoded through encodeString with a fixed charset, and floats
 * and doubles go through ByteBuffer.
 */
package QualaRex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class DataWriter {

  /**
   * Only the charset's name reaches String.getBytes in encodeString; characters ASCII cannot map
   * become the charset's replacement byte instead of failing.
   */
  private static Charset ASCII = Charset.forName("ascii");
  private static Charset UTF16LE = Charset.forName("UTF-16LE");

  private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

  public DataWriter() {
  }

  public void writeByte(int value) throws IOException
  {
    byte[] buf = new byte[1];
    // Masking keeps the low 8 bits, so writeByte(0x1FF) writes 0xFF and negative values write
    // their two's-complement low byte.
    buf[0] = (byte)(255 & value);
    writeBytes(buf);
  }

  public void writeShort(int value) throws IOException
  {
    byte[] buf = new byte[2];
    buf[1] = (byte)(255 & value);
    // Big-endian: 0x1234 writes 0x12 then 0x34; bits above the low 16 are dropped.
    buf[0] = (byte)(255 & (value >>> 8));

    writeBytes(buf);
  }

  public void writeInt24(int value) throws IOException
  {
    byte[] buf = new byte[3];
    buf[2] = (byte)(255 & value);
    buf[1] = (byte)(255 & (value >>> 8));
    // Three bytes, high first: 0x123456 writes 12 34 56, and the top byte of the int is ignored.
    buf[0] = (byte)(255 & (value >>> 16));

    writeBytes(buf);
  }

  public void writeInt(int value) throws IOException
  {
    byte[] buf = new byte[4];
    buf[3] = (byte)(255 & value);
    buf[2] = (byte)(255 & (value >>> 8));
    buf[1] = (byte)(255 & (value >>> 16));
    buf[0] = (byte)(255 & (value >>> 24));
    writeBytes(buf);
  }

  public void writeLong(long value) throws IOException
  {
    byte[] buf = new byte[8];
    // Unsigned shifts move each byte of the long down to the low position, so negative longs still
    // give their exact 8-byte pattern.
    buf[7] = (byte)(255L & value);
    buf[6] = (byte)(255L & (value >>> 8));
    buf[5] = (byte)(255L & (value >>> 16));
    buf[4] = (byte)(255L & (value >>> 24));
    buf[3] = (byte)(255L & (value >>> 32));
    buf[2] = (byte)(255L & (value >>> 40));
    buf[1] = (byte)(255L & (value >>> 48));
    buf[0] = (byte)(255L & (value >>> 56));
    writeBytes(buf);
  }

  public void writeShortLE(int value) throws IOException
  {
    byte[] buf = new byte[2];
    // Little-endian: 0x1234 writes 0x34 then 0x12, the reverse of writeShort.
    buf[0] = (byte)(255 & value);
    buf[1] = (byte)(255 & (value >>> 8));

    writeBytes(buf);
  }

  public void writeInt24LE(int value) throws IOException
  {
    byte[] buf = new byte[3];
    buf[0] = (byte)(255 & value);
    buf[1] = (byte)(255 & (value >>> 8));
    buf[2] = (byte)(255 & (value >>> 16));

    writeBytes(buf);
  }

  public void writeIntLE(int value) throws IOException
  {
    byte[] buf = new byte[4];
    buf[0] = (byte)(255 & value);
    buf[1] = (byte)(255 & (value >>> 8));
    buf[2] = (byte)(255 & (value >>> 16));
    buf[3] = (byte)(255 & (value >>> 24));
    writeBytes(buf);
  }

  public void writeLongLE(long value) throws IOException
  {
    byte[] buf = new byte[8];
    buf[0] = (byte)(255L & value);
    buf[1] = (byte)(255L & (value >>> 8));
    buf[2] = (byte)(255L & (value >>> 16));
    buf[3] = (byte)(255L & (value >>> 24));
    buf[4] = (byte)(255L & (value >>> 32));
    buf[5] = (byte)(255L & (value >>> 40));
    buf[6] = (byte)(255L & (value >>> 48));
    buf[7] = (byte)(255L & (value >>> 56));
    writeBytes(buf);
  }

  public void writeBytes(byte[] data) throws IOException
  {
    try
    {
      buffer.write(data);
    }
    catch (IOException ex)
    {
      throwAsIo(ex);
    }
  }

  public void writeBytesRange(byte[] buf, int position, int count) throws IOException {
    try {
      // The catch takes any Exception, so a bad position or count also surfaces as an IOException
      // with that exception's message.
      buffer.write(buf, position, count);
    }
    catch (Exception ex) {
      throwAsIo(ex);
    }
  }

  public void writeAscii(String value) throws IOException
  {
    writeBytes(encodeString(value, ASCII));
  }

  public void writeUtf16(String value) throws IOException
  {
    writeBytes(encodeString(value, UTF16LE));
  }

  public void writeFloat(float value) throws IOException {
    // A new ByteBuffer is big-endian, so the IEEE 754 bits go out in the same byte order as
    // writeInt.
    byte[] buf = ByteBuffer.allocate(4).putFloat(value).array();
    writeBytes(new byte[] { buf[0], buf[1], buf[2], buf[3] });
  }

  public void writeDouble(double value) throws IOException {
    byte[] buf = ByteBuffer.allocate(8).putDouble(value).array();
    writeBytes(new byte[] { buf[0], buf[1], buf[2], buf[3], buf[4], buf[5], buf[6], buf[7] });
  }

  public byte[] toByteArray() {
    return buffer.toByteArray();
  }

  public void reset() {
    buffer.reset();
  }

  private void failWithNull() throws IOException
  {
    throwAsIo((Exception)null);
  }

  private void throwAsIo(Exception innerException) throws IOException
  {
    // A non-null exception contributes only its message, not itself as the cause; null selects the
    // fixed CANNOT_WRITE_STREAM text.
    if (innerException != null)
    {
      String value = "";
      value = innerException.getMessage();
      throw new IOException(value);
    }

    throw new IOException(ErrorMessages.CANNOT_WRITE_STREAM);
  }

  public static byte[] encodeString(String value, Charset charSet) throws IOException
  {
    // A null string gives a null array rather than an exception.
    if (value == null)
      return null;
    try
    {
      return value.getBytes(charSet.name());
    }
    catch (Exception ex)
    {
      // Encoding failures, such as a charset name getBytes does not accept, are rethrown as
      // IOException.
      throw new IOException(ErrorUtil.getMessage(ex));
    }
  }

}
