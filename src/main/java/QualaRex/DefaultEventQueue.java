package QualaRex;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The platform tuning for JDK level 4 and up: as ThreadedEventQueue, but a file opened at an
 * offset is cut to that length in place instead of being copied.
 */
public class DefaultEventQueue extends ThreadedEventQueue
{
	@Override
	public RandomAccessFile openFile(String fileName, long position) throws IOException
	{
		RandomAccessFile raf = new RandomAccessFile(fileName, "rw");
		// Keeps the first position bytes and drops the rest; a shorter file keeps all it has.
		if (raf.length() > position)
			raf.setLength(position);
		raf.seek(position);
		return raf;
	}
}
