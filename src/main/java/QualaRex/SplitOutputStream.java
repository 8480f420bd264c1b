/*
 * Writes bytes to a file and, when the size limit is positive, moves to a new file each time the
 * current one fills. A part's name is the pattern with its first run of '?' replaced by the part
 * number, zero-padded to the run's length, so out??.bin gives out00.bin, then out01.bin.
 */
package QualaRex;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

//-----------------------------------------------------------------------------
// Class SplitOutputStream
//-----------------------------------------------------------------------------
class SplitOutputStream extends OutputStream
{
	OutputStream stream = null;
	
	private boolean overwrite = false;
	private String fileName = "";
	/**
	 * A maxBytes of zero or less turns splitting off, and the pattern is used literally as the
	 * only file name.
	 */
	private long maxBytes = 0, bytesWritten = 0;
	private int fileIndex = 0;
	
	public SplitOutputStream(String fileNamePattern, long maxBytes, boolean overwrite) throws EncodingException
	{
		super();
		this.maxBytes = maxBytes;
		fileName = fileNamePattern;
		this.overwrite = overwrite;
		openFile(fileNamePattern);
	}
	
	private void openFile(String fileName) throws EncodingException
	{
		try
		{
			if (stream != null)
				stream.close();
		}
		catch (IOException e) { throw new EncodingException(304, "Error closing file \"" + fileName + "\"."); }
		bytesWritten = 0;
		
		// Replace the run of '?' characters with the zero-padded part number
		if (maxBytes > 0 && fileName.indexOf("?") >= 0)
		{
			int start = fileName.indexOf("?");
			String fileIdx;
			int len = 0;
			for (int i = start; i < fileName.length(); i++)
			{
				if (fileName.charAt(i) != '?')
					break;
				len++;
			}
			fileIdx = "" + fileIndex;
			while (len > fileIdx.length())
				fileIdx = "0" + fileIdx;
			// The parameter shadows the fileName field, so the field keeps the pattern and every
			// part is derived from it; fileIndex then advances, so getFileIndex reports how many
			// numbered parts have been opened.
			fileName = fileName.substring(0, start) + fileIdx + fileName.substring(start + len);
			fileIndex++;
		}
		
		boolean exists = new File(fileName).exists();
		if (!overwrite && exists)
			throw new EncodingException(8, "File \"" + fileName + "\" exists and Overwrite is set to false.");
		
		try { stream = new BufferedOutputStream(new FileOutputStream(fileName)); }
		catch (IOException e) { throw new EncodingException(3, "Cannot create file \"" + fileName + "\"."); }
	}
	
	@Override
	public void write(byte[] b) throws IOException
	{
		write(b, 0, b.length);
	}
	
	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		if (b == null)
			throw new NullPointerException();
		if (off < 0 || off > b.length || len < 0 || (off + len) > b.length || (off + len) < 0)
			throw new IndexOutOfBoundsException();
		if (len == 0)
			return;
		
		while (len > 0)
		{
			int tmp = len;
			if (maxBytes > 0)
				tmp = (int)Math.min(len, maxBytes - bytesWritten);
			stream.write(b, off, tmp);
			off += tmp;
			len -= tmp;
			bytesWritten += tmp;
			if (maxBytes > 0 && bytesWritten >= maxBytes)
				openFile(fileName);
		}
	}
	
	@Override
	public void flush() throws IOException { stream.flush(); }
	
	@Override
	public void close() throws IOException { stream.close(); }
	
	@Override
	public void write(int b) throws EncodingException
	{
		// The single-byte path opens the next part just before writing, whereas the array path
		// opens it as soon as a part fills, even if nothing more is written.
		if (maxBytes > 0 && bytesWritten >= maxBytes)
			openFile(fileName);
		try { stream.write(b); }
		catch (IOException e)
		{
			throw new EncodingException(3, "Cannot create file \"" + fileName + "\".");
		}
		bytesWritten++;
	}
	
	public int getFileIndex() { return fileIndex; }
}
