package QualaRex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that writes a file, or a series of numbered files when the file name contains a
 * run of '?' characters and a maximum size is given: the run is replaced by the zero-padded part
 * index (0, 1, ...), and a new part starts once the current one holds maxFileSize bytes. This is
 * the writing side of NumberedFileInputStream.
 */
class SplitFileOutputStream extends OutputStream
{
	private final String fileName;
	private final long maxFileSize;
	private final boolean overwrite;
	private final boolean numbered;
	private OutputStream fileStream;
	private long partSize = 0;
	private int partCount = 0;

	SplitFileOutputStream(String fileName, long maxFileSize, boolean overwrite) throws ErrorUtil
	{
		this.fileName = fileName;
		this.maxFileSize = maxFileSize;
		this.overwrite = overwrite;
		this.numbered = maxFileSize > 0 && fileName.indexOf('?') >= 0;
		openPart();
	}

	/** The number of files written so far. */
	int getPartCount()
	{
		return partCount;
	}

	private String partName(int index)
	{
		if (!numbered)
			return fileName;
		int start = fileName.indexOf('?');
		int end = start;
		while (end < fileName.length() && fileName.charAt(end) == '?')
			end++;
		String number = "" + index;
		while (number.length() < end - start)
			number = "0" + number;
		return fileName.substring(0, start) + number + fileName.substring(end);
	}

	private void openPart() throws ErrorUtil
	{
		String name = partName(partCount);
		File file = new File(name);
		if (!overwrite && file.exists())
			throw new ErrorUtil(8, "File \"" + name + "\" exists and Overwrite is set to false.");
		File path = file.getParentFile();
		if (path != null && !file.exists())
			path.mkdirs();
		try
		{
			if (fileStream != null)
				fileStream.close();
			fileStream = new FileOutputStream(file);
		}
		catch (IOException e)
		{
			throw new ErrorUtil(3, "Cannot create file \"" + name + "\".");
		}
		partCount++;
		partSize = 0;
	}

	public void write(int b) throws IOException
	{
		if (numbered && partSize >= maxFileSize)
			openPart();
		fileStream.write(b);
		partSize++;
	}

	public void write(byte[] b, int off, int len) throws IOException
	{
		while (len > 0)
		{
			if (numbered && partSize >= maxFileSize)
				openPart();
			int n = numbered ? (int) Math.min(len, maxFileSize - partSize) : len;
			fileStream.write(b, off, n);
			partSize += n;
			off += n;
			len -= n;
		}
	}

	public void flush() throws IOException
	{
		fileStream.flush();
	}

	public void close() throws IOException
	{
		fileStream.close();
	}
}
