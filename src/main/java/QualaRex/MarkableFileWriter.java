package QualaRex;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;

/**
 * The output of a zip writer. Over a random-access file it can mark positions by name, go back to
 * them to patch what was written there, and truncate back to a restore point. Over a plain output
 * stream it is sequential: marks cannot be returned to, and each chunk written is also passed to
 * the listener, if any.
 */
class MarkableFileWriter
{
	private RandomAccessFile file = null;
	private OutputStream stream = null;
	private ByteSink2 listener = null;
	private HashMap<String, Long> marks = new HashMap<String, Long>();
	private String restorePoint = null;

	public MarkableFileWriter(RandomAccessFile file)
	{
		this.file = file;
	}

	public MarkableFileWriter(OutputStream stream, ByteSink2 listener)
	{
		this.stream = stream;
		this.listener = listener;
	}

	/**
	 * For subclasses that wrap another writer.
	 */
	protected MarkableFileWriter()
	{
	}

	public boolean isSequential()
	{
		return file == null;
	}

	public void write(byte[] data, int offset, int length) throws IOException
	{
		if (file != null)
		{
			file.write(data, offset, length);
			return;
		}
		stream.write(data, offset, length);
		if (listener != null)
		{
			listener.accept(data, offset, length);
		}
	}

	/**
	 * Remembers the current position under name.
	 */
	public void mark(String name) throws IOException
	{
		if (file != null)
		{
			marks.put(name, file.getFilePointer());
		}
	}

	/**
	 * Goes back to the position marked under name.
	 *
	 * @return false if the output cannot go back or nothing was marked under name.
	 */
	public boolean seekToMark(String name) throws IOException
	{
		Long pos = marks.get(name);
		if (file == null || pos == null)
		{
			return false;
		}
		file.seek(pos);
		return true;
	}

	public void seekToEnd() throws IOException
	{
		if (file != null)
		{
			file.seek(file.length());
		}
	}

	/**
	 * Marks the current position as the restore point named line.
	 */
	public void writeLine(String line) throws IOException
	{
		mark(line);
		restorePoint = line;
	}

	/**
	 * Tells whether a restore point named text was marked.
	 */
	public boolean isAccepted(String text) throws IOException
	{
		return text.equals(restorePoint) && marks.containsKey(text);
	}

	/**
	 * Cuts the file back to the last restore point and goes on writing there.
	 */
	public void truncate() throws IOException
	{
		if (seekToMark(restorePoint))
		{
			file.setLength(file.getFilePointer());
		}
	}

	public void flush() throws IOException
	{
		if (stream != null)
		{
			stream.flush();
		}
	}

	public void close() throws IOException
	{
		if (file != null)
		{
			file.close();
		}
		else
		{
			stream.close();
		}
	}

}
