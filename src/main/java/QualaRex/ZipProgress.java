package QualaRex;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * The state of a zip archive being changed: the entries to write, the bytes written so far and
 * whether the work was cancelled. createEntry writes one entry through a StreamWriterAdapter.
 */
@SuppressWarnings("rawtypes")
class ZipProgress
{
	public long totalBytes = 0;
	public Vector entryList = new Vector();
	/**
	 * In streaming mode the entries written are not kept in the archive's directory.
	 */
	public boolean streaming = false;
	boolean cancelled = false;
	boolean copyMode = false;
	int progress = 0;
	private CompressionStream writerSettings = null;

	public boolean isCancelled()
	{
		return cancelled;
	}

	/**
	 * Records the progress made, in percent.
	 */
	public void setProgress(int percent)
	{
		progress = percent;
	}

	/**
	 * Whether a rewritten archive is copied over the original instead of renamed to it.
	 */
	public boolean isCopyMode()
	{
		return copyMode;
	}

	/**
	 * The compressor the writers of new entries use.
	 */
	public CompressionStream getWriterSettings()
	{
		if (writerSettings == null)
		{
			writerSettings = new CompressionStream();
		}
		return writerSettings;
	}

	/**
	 * Writes one entry whose data comes from data, else stream, else the file sourceFile, and
	 * returns the entry as written.
	 */
	public RecordBlock createEntry(String name, String sourceFile, byte[] data, InputStream stream, int compression,
			int level, StreamWriterAdapter writer, long modified, int attributes, boolean directory, String comment,
			byte[] extra) throws IOException
	{
		if (directory && !name.endsWith("/"))
		{
			name = name + "/";
		}
		RecordBlock entry = new RecordBlock(name);
		entry.setMethod(directory ? 0 : compression);
		entry.setLevel(level);
		entry.setDosTime(RecordBlock.toDosTime(modified != 0 ? modified : System.currentTimeMillis()));
		entry.setExternalAttributes(attributes | entry.getExternalAttributes());
		entry.setComment(comment != null ? comment : "");
		if (extra != null)
		{
			entry.setExtra(extra);
		}
		if (level >= 1 && level <= 9)
		{
			writer.setLevel(level);
		}

		InputStream in = null;
		boolean opened = false;
		if (!directory)
		{
			if (data != null)
			{
				in = new ByteArrayInputStream(data);
				entry.setSize(data.length);
			}
			else if (stream != null)
			{
				in = stream;
			}
			else
			{
				in = new FileInputStream(sourceFile);
				entry.setSize(new java.io.File(sourceFile).length());
				opened = true;
			}
		}
		try
		{
			writer.writeRecord(entry);
			if (in != null)
			{
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer, 0, buffer.length)) > 0)
				{
					writer.write(buffer, 0, n);
					setProgress(0);
				}
			}
			writer.finish();
		}
		finally
		{
			if (opened)
			{
				in.close();
			}
		}
		totalBytes += entry.getSize();
		return entry;
	}
}
