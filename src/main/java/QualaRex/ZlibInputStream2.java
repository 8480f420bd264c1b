package QualaRex;

import java.io.IOException;
import java.io.InputStream;

/**
 * Inflating stream that checks the zlib header and the Adler-32 trailer.
 */
public class ZlibInputStream2 extends InflaterStream
{
  private static int ADLER32_LENGTH = 4;

  private boolean headerRead = false;
  private Adler32 checksum;

  /**
   * Constructor for the ZlibInputStream2 class. Create a zlib input stream with a
   * header.
   */
  public ZlibInputStream2(InputStream in) throws IOException
  {
    // Reads the header right away; with readHeader false, the first read does it.
    this(in, true);
  }

  public ZlibInputStream2(InputStream in, boolean readHeader) throws IOException 
  {
    super(in, new InflaterEngine(), 0x1000);
    this.checksum = new Adler32();
    if (readHeader)
      this.readHeader();
  }

  private void readHeader() throws IOException
  {
    // Two bytes: CMF (Compression Method and Flags) and FLG (Flags for Compression)
    int cmf = input.read();
    if (cmf == -1)
      throw new IOException("The ZLIB header is invalid.");

    int flg = input.read();
    if (flg == -1)
      throw new IOException("The ZLIB header is invalid.");

    // CMF; CM=0:3
    if ((cmf & 0x0F) != 8)
      throw new IOException("Unsupported compression algorithm, or stream is not in zlib format.");

    // CMF; CINFO=4:7
    if (cmf > 0x7F)
      throw new IOException("Unsupported LZ77 window size.");

    // FLG; FDICT=5:5
    if ((flg & 0x20) == 0x20)
      throw new IOException("Dictionaries are not supported.");

    // FLG; FCHECK=0:4
    int check = (cmf << 8) + flg;
    if (check % 31 != 0)
      throw new IOException("FCHECK value is incorrect.");

    // Increment the number of bytes read.
    this.bytesRead += 2;
    this.headerRead = true;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException
  {
    // If header not yet read, read it now. 
    if (!this.headerRead)
      this.readHeader();
    int n = super.read(b, off, len);
    // The checksum covers decompressed bytes only, as they are read.
    if (n > 0)
      this.checksum.write(b, off, n);
    return n;
  }

  @Override
  protected void verifyTrailer() throws IOException
  {
    // Read compressed Adler-32 checksum.
    byte[] adlerCheckSum = this.readBytes(ADLER32_LENGTH);
    // Get calculated Adler-32 checksum.
    byte[] calcCheckSum = this.checksum.getBytes();
    // Compare checksums.
    for (int i = 0; i < adlerCheckSum.length; ++i)
      if (adlerCheckSum[i] != calcCheckSum[i])
        throw new CodedException2(127, "The Adler-32 checksum is incorrect.");
  }
}
