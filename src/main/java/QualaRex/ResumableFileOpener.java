package QualaRex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.SocketException;

/**
 * This class is the default implementation for opening a file at a given
 * offset.  This implementation does not set any socket-level tuning parameters.
 */
public class ResumableFileOpener implements SocketTuner
{
    /**
     * This is an internal renaming counter.  If a file has existing content, the
     * opener will rename an existing file for safety.  This variable is used
     * to iterate a counter in appending a file.
     */
    static int renameCounter = 0;
    
	/**
	 * A null method, does nothing for the receive buffer size.
	 */
	public void setReceiveBufferSize(Socket s, int buffSize)
		throws SocketException
	{
	}
	
	/**
	 * A null method, does nothing for the send buffer size.
	 */
	public void setSendBufferSize(Socket s, int buffSize)
		throws SocketException
	{
	}
	
    /**
     * Given a file and an offset, this function will open a RandomAccessFile
     * with the file pointer set to that offset.  The file will be created if
     * it does not already exist.  Any pre-existing file contents are kept
     * up to the offset and the rest is dropped.
     * @param fileName Name of the file to open.
     * @param position The offset to seek to.
     * @return The opened RandomAccessFile.
     */
    public RandomAccessFile openFile(String fileName, long position) throws IOException
    {
        //Get file object.
        File f = new File(fileName);
        //Initial offset is 0 so create and return file.
        if(position == 0)
        {
            // Offset 0 means a fresh download, so any existing content is discarded.
            if(f.exists())
                f.delete();
            return new RandomAccessFile(fileName, "rw");
        }
        
        //There is an offset, so we'll be careful with the existing file (if any).
        if(f.exists())
        {
            //There is a file, so we'll move it aside under a name with a new counter.
            File move = new File(fileName+ renameCounter++);
            // The old file is moved aside, and its first position bytes are copied back under the
            // original name.
            f.renameTo(move);
            //We need to copy the old file to the new one and truncate at the position.
            FileInputStream fis = new FileInputStream(move);
            FileOutputStream fos = new FileOutputStream(fileName);
            byte[] buffer = new byte[4096];
            long current = 0;
            int read;
            while((read = fis.read(buffer)) != -1)
            {
                // Stops at position; if the old file is shorter, all of it is kept and the seek
                // below goes past the end.
                boolean last = current+read >= position;
                fos.write(buffer, 0, (int)(last? position-current : read));
                current += read;
                if(last) break;
            }
            fos.close();
            fis.close();
            // The moved-aside copy is removed after the truncated copy is written.
            move.delete();
        }
        
        //Now we'll create the file.
        RandomAccessFile raf = new RandomAccessFile(fileName, "rw");
        //Seek to requested position..
        raf.seek(position);
        //Return handle.
        return raf;
    }
}
