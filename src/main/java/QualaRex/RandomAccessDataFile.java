/*
 * Opens an existing zip file on disk for reading and writing. The central directory is read
 * through the ZipFile base. A StreamWriterAdapter over the same RandomAccessFile then receives the
 * known entries and takes all later writes, flushes and settings.
 */
package QualaRex;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RandomAccessDataFile extends ZipFile implements StreamSink
{
  RandomAccessFile file = null;
  StreamWriterAdapter store;

  // Used when you have a file on disk already
  public RandomAccessDataFile(String fileName, CompressionStream settings, String encoding, ResultSink3 reader) throws IOException
  {
    super(reader);
    this.encoding = encoding;
    File theFile = new File(fileName);
    // A missing file is rejected with IOException before it is opened in "rw" mode.
    if (!theFile.exists())
      throw new IOException("File " + fileName + " does not exist or has been deleted.");

    this.reader = new ByteSource2(fileName, "rw");
    file = this.reader.getFile();
    store = new StreamWriterAdapter(file, settings, encoding);
    // The store gets zip64 and entries only after readCentralDirectory, so it receives the values
    // read from this file.
    readCentralDirectory();
    store.setFlag(zip64);
    store.writeRecords(entries);
  }

  public void setSyncEnabled(boolean value) throws IOException
  {
    store.setFlag(value);
  }

  public void setCachingEnabled(boolean value)
  {
   store.setSyncFlag(value);
  }

  @Override
  public void close() throws IOException
  {
    super.close();
    store.close();
  }

  public void readZip64Sizes(RecordBlock data) throws IOException
  {
    // A non-zero offset means the old central directory is still on disk. The file and store are
    // cut at that offset once, before the first new record is written. Setting the offset to 0
    // keeps later records from truncating again.
    if (this.centralDirOffset != 0)
    {
      reader.seek(centralDirOffset);
      file.setLength(centralDirOffset);
      store.setLength(centralDirOffset);
      store.flushBuffer();
      centralDirOffset = 0;
    }
    store.writeRecord(data);
  }

  public void flushBuffer() throws IOException
  {
    store.flushAll();
  }

  public void write(byte[] buffer, int start, int stop) throws IOException
  {
    store.write(buffer, start, stop);
  }

  public void write(int val) throws IOException
  {
    store.write(val);
  }

  public void setBufferSize(int val)
  {
    store.setLevel(val);
  }

  public void getZip64Extra() throws IOException, ErrorUtil
  {
    store.finish();
  }

  public void rollback() throws IOException
  {
    store.flush();
  }

  public void encodeName(String val)
  {
    store.setEncoding(val);
  }

  public void setMaxSize(long value)
  {
    store.setLength(value);
  }
}
