/*
 * Frames the output of OfxBaseOutputStream as a zlib stream. onOpen writes the two-byte zlib
 * header to sink, each write also feeds the bytes it receives into an Adler-32 checksum, and
 * onClose writes that checksum as the trailer.
 */
package QualaRex;

import java.io.IOException;
import java.io.OutputStream;

public class ZlibOutputStream2 extends OfxBaseOutputStream
{
  private static byte[] zlibHeader = new byte[] {(byte)0x78, (byte)0x9C};
  private Adler32 checksum = new Adler32();
  
  public ZlibOutputStream2(OutputStream dest)
  {
    super(dest);
    
  }
  
  @Override
  public void write(byte[] data, int offset, int len) throws IOException
  {
    super.write(data, offset, len);
    checksum.write(data, offset, len);
  }

  @Override
  protected void onOpen() throws IOException
  {
    sink.write(zlibHeader, 0, zlibHeader.length);
  }

  @Override
  protected void onClose() throws IOException
  {
    byte[] bytes = checksum.getBytes();
    sink.write(bytes, 0, bytes.length);
  }

}
