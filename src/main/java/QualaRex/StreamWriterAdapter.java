package QualaRex;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Forwards every call to a ZipArchiveWriter.
 */
public class StreamWriterAdapter implements StreamSink
{   
    private ZipArchiveWriter writer;

    public void writeRecords(RecordBlock[] records)
    {
        writer.addEntries(records);
    }

    /**
     * The Zip64 flag is passed straight to the writer.
     */
    public void setFlag(boolean useZip64)
    {
        writer.setUseZip64(useZip64);
    }

    public void setLength(long value)
    {
        writer.setBytesWritten(value);
    }

    public void setLevel(int value)
    {
        writer.setLevel(value);
    }
               
    public void setSyncFlag(boolean value)
    {
        writer.compressor.setSyncFlush(value);
    }

    /*
    * Creates a new instance of StreamWriterAdapter that writes to
    * a random-access file.
    * 
    * @param sink the seekable sink.
    */
    public StreamWriterAdapter(RandomAccessFile sink, CompressionStream stream, String encoding)
    {
        // A random-access file is wrapped so that the writer can mark and return to positions in
        // it.
        writer = new ZipArchiveWriter(new MarkableFileWriter(sink), stream, encoding);
    }

    /*
    * Creates a new instance of StreamWriterAdapter that writes to
    * an output stream.
    * 
    * @param sink the output stream.
    */
    public StreamWriterAdapter(OutputStream sink, CompressionStream stream, String encoding)
    {
        // Here the sink is a plain output stream wrapped in an OutputSink.
        writer = new ZipArchiveWriter(new MarkableFileWriter(sink, null), stream, encoding);
    }

    public void writeRecord(RecordBlock record)
        throws IOException
    {
        writer.putNextEntry(record);
    }

    public void finish()
        throws ErrorUtil, IOException
    {
        // finish closes only the current entry. flush finishes the whole archive.
        writer.closeEntry();
    }

    public void write(byte[] data, int offset, int count)
        throws IOException
    {
        writer.write(data, offset, count);
    }

    /*
    * Writes a byte of data to the current record.
    * 
    * @param value the byte of data to write.
    */
    public void write(int value)
        throws IOException
    {
        // The int is narrowed to its low 8 bits. For example, 0x1FF is written as 0xFF.
        byte[] data = new byte[1];
        data[0] = (byte) value;
        write(data, 0, 1);
    }

    /*
    * Indicates that no more data needs to be written and the stream
    * can be safely finished.
    */
    public void flush()
        throws IOException
    {
        writer.finish();
    }

    /*
    * Closes the stream.
    */
    public void close()
        throws IOException
    {
        writer.close();
    }
               
    public void setEncoding(String encoding)
    {
        writer.encoding = encoding;
    }
 
    public void flushBuffer()
        throws IOException
    {
        // flushBuffer records a restore point, and flushAll rolls the writer back to it.
        writer.markRestorePoint();
    }

    public void flushAll()
        throws IOException, ErrorUtil
    {
        writer.rollbackToRestorePoint();
    }
}
