package QualaRex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
* Defines a filter that can compress data written to output
* or uncompress data read from input.
*/
public class CompressionFilter extends SocketOwner
{
  // Values accepted by setMode.
  static public int MODE_NONE = 0;
  static public int MODE_GZIP = 1;
  static public int MODE_DEFLATE = 2;

  /**
  * The current compression mode.
  */
  public int mode = MODE_NONE;

  private int level = 4;
  private boolean closeStream = false;
  
  /**
  * Creates a new instance of CompressionFilter
  *
  * @param registration not used
  * @param context the parent object context
  **/
  public CompressionFilter(Object registration, Object context)
  {
    super(context);
  }

  /**
  * Specifies the compression level.
  * @return the compression level
  */
  public int getLevel()
  {
    return level;
  }
  
  /**
  * Specifies the compression level.
  * @param value the compression level
  */
  public void setLevel(int value)
  {
    level = value;
  }
  
  /**
  * Indicates whether the CompressionFilter should close reader
  * or writer streams when it closes or finishes the operation.
  * @return true to close streams
  */
  public boolean isCloseStream()
  {
    return closeStream;
  }
  
  /**
  * Indicates whether the CompressionFilter should close reader
  * or writer streams when it closes or finishes the operation.
  * @param value true to close streams
  */
  public void setCloseStream(boolean value)
  {
    closeStream = value;
  }

  public int getMode()
  {
    return mode;
  }
  
  public void setMode(int value)
  {
    mode = value;
  }
  
  /**
  * Called before the filter is used; does nothing here.
  * 
  * @throws ErrorUtil if an error occurs.
  **/
  public void start() throws ErrorUtil
  {
  }

  /**
  * Called after the filter is used; does nothing here.
  * 
  * @throws ErrorUtil if an error occurs.
  **/
  public void finish() throws ErrorUtil
  {
  }

  /**
  * Wraps an input stream to decompress reading.
  * 
  * @param input the raw input stream.
  * @return the stream that will provide decompressed input.
  * @throws ErrorUtil if an error occurs.
  **/
  public InputStream wrapInput(InputStream input)
    throws ErrorUtil
  {
    // A mode other than the three listed leaves the inflater null, and null is returned.
    try
    {
      // Create the appropriate inflater
      InflaterStream inflater = null;
      if (mode == MODE_GZIP)
      {
        inflater = new GzipReader(input);
        ((GzipReader) inflater).readHeader();
      }
      else if (mode == MODE_DEFLATE)
      {
        inflater = new ZlibInputStream(input);
      }
      else if (mode == MODE_NONE)
      {
        inflater = new InflaterStream(input);
      }

      // Close behaviour is passed to the wrapper so it can decide whether closing it also closes
      // the underlying stream.
      if (inflater != null)
      {
        inflater.setCloseStream(closeStream);
      }
      return inflater;
    }
    catch (IOException ex)
    {
      throw new ErrorUtil(ex);
    }
  }

  /**
  * Wraps an output stream to compress writing.
  * 
  * @param output the raw output stream.
  * @return the stream that will provide compressed output.
  * @throws ErrorUtil if an error occurs.
  **/
  public OutputStream wrapOutput(OutputStream output)
    throws ErrorUtil
  {
    // As with wrapInput, an unrecognised mode returns null instead of throwing.
    DeflaterStream deflater = null;

    // Create the appropriate deflater
    if (mode == MODE_GZIP)
    {
      deflater = new GzipDeflater(output);
    }
    else if (mode == MODE_DEFLATE)
    {
      deflater = new ZlibOutputStream(output);
    }
    else if (mode == MODE_NONE)
    {
      deflater = new DeflaterStream(output);
    }
    if (deflater != null)
    {
      deflater.setCloseStream(closeStream);
      // The level is applied only to output; wrapInput ignores it.
      deflater.setLevel(level);
    }
    return deflater;
  }

  /**
  * Compresses a block of output.
  * 
  * @param input the uncompressed bytes.
  * @return the compressed bytes.
  * @throws ErrorUtil if an error occurs.
  **/
  public byte[] compress(byte[] input)
    throws ErrorUtil
  {
    try
    {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      OutputStream zip = wrapOutput(buffer);
      zip.write(input, 0, input.length);
      // The wrapper must be closed before the buffer is read, so that any trailing compressed data
      // is flushed into it.
      zip.close();
      // Closing a ByteArrayOutputStream does not discard its contents, so toByteArray still works
      // afterwards.
      if (!closeStream)
      {
        buffer.close();
      }
      return buffer.toByteArray();
    }
    catch (IOException ex)
    {
      throw new ErrorUtil(ex);
    }
  }
  
  /**
  * Decompresses a block of input.
  * 
  * @param input the compressed bytes.
  * @return the uncompressed bytes.
  * @throws ErrorUtil if an error occurs.
  **/
  public byte[] decompress(byte[] input)
    throws ErrorUtil
  {
    try
    {
      // Read the compressed bytes
      ByteArrayInputStream buffer = new ByteArrayInputStream(input);
      InputStream gzip = wrapInput(buffer);
      // 2000 is only the read chunk size; the result grows in ByteList without limit.
      byte[] chunk = new byte[2000];
      ByteBuilder result = new ByteBuilder();
      int cbRead;
      while ((cbRead = gzip.read(chunk, 0, chunk.length)) != -1)
      {
        // Zero-length reads are skipped; only -1 ends the loop.
        if (cbRead > 0)
        {
          result.appendRange(chunk, 0, cbRead);
        }
      }
      gzip.close();

      if (!closeStream)
      {
        buffer.close();
      }

      return result.toArray();
    }
    catch (IOException ex)
    {
      throw new ErrorUtil(ex);
    }
  }

}
