/*
 * A FileStore that picks unused temporary file names and reopens files cut to a given length;
 * socket buffer settings and file listing do nothing. Names combine the current thread's hash code
 * with a counter tried from 0 upward, placed in the working directory or in a given existing
 * subdirectory. openFile either starts a file empty or truncates it to a position and then seeks
 * there.
 */
package QualaRex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.SocketException;

public class TempFiles implements FileStore
{
  /**
   * Suffix for the names that openFile renames files to; incremented on each use.
   */
  static int tempCounter = 0;
  public TempFiles()
  {
  }

  public void setReceiveBuffer(Socket s, int bufferSize) throws SocketException {}    
  public void setSendBuffer(Socket s, int bufferSize) throws SocketException {}
  
  /**
   * Tries names ipw<hash><n>.tmp for n from 0 (hash 1234 gives ipw12340.tmp, then ipw12341.tmp)
   * and throws CodedException2 285 once all 10000 names, 0 through 9999, exist. The file is only
   * named, not created.
   */
  public File getWorkDir() throws CodedException2
  {
    int grain = Thread.currentThread().hashCode();
    File returnVal = new File("ipw" + grain + "0.tmp");
    
    int i = 1;
    while (returnVal.exists())
    {
      if (i == 10000)
      {
        throw new CodedException2(285,
            "Could not create temporary file.");
      }
      
      returnVal = new File("ipw" + grain + i++ + ".tmp");
    }
    
    return returnVal;
  }
  
  /**
   * Runs the same name search as getWorkDir, prefixed by the directory returned from
   * resolveDirectory.
   */
  public File getFile(String subDir) throws CodedException2
  {
    int grain = Thread.currentThread().hashCode();
    String path = resolveDirectory(subDir);
    File returnVal = new File(path + "ipw" + grain + "0.tmp");
    
    int i = 1;
    while (returnVal.exists())
    {
      if (i == 10000)
      {
        throw new CodedException2(285,
            "Could not create temporary file.");
      }
      
      returnVal = new File(path + "ipw" + grain + i++ + ".tmp");
    }
    
    return returnVal;
  }
  
  /**
   * Adds a missing trailing slash and returns the directory only if it exists; a null, empty or
   * missing directory gives an empty prefix, so the file goes in the working directory.
   */
  private String resolveDirectory(String directory) throws CodedException2
  {
    if (directory != null && directory.length() > 0)
    {
      if (!directory.endsWith("/"))
        directory = directory + "/";
      
      if (new File(directory).exists())
        return directory;
    }
    
    return "";
  }
  
  public File[] listFiles()
  {
    return new File[0];
  }
  
  public RandomAccessFile openFile(String fileName, long position) throws IOException 
  {
    File file = new File(fileName);
    
    // Position 0 deletes any existing file and opens a new, empty one.
    if (position == 0)
    {
      if (file.exists())
        file.delete();
      return new RandomAccessFile(fileName, "rw");
    }
    else
    {
      // A nonzero position keeps only the first position bytes: the file is renamed aside, copied
      // back up to that length, and the renamed copy deleted. For example, position 5000 keeps the
      // whole first 4096-byte read and 904 bytes of the second.
      if (file.exists())
      {
        File TmpFile = new File(fileName + tempCounter++);
        file.renameTo(TmpFile);
        
        FileInputStream inpStream = new FileInputStream(TmpFile);
        FileOutputStream outStream = new FileOutputStream(fileName);
        byte[] data = new byte[4096];
        long total = 0;
        int read;
        
        while((read = inpStream.read(data)) != -1)
        {
          boolean done = (total + read) >= position;
          outStream.write(data, 0, (int)(done? position - total: read));
          
          if (done)
            break;
          
          total += read;
        }
        
        outStream.close();
        inpStream.close();
        TmpFile.delete();
      }
      
      // Seeking past the end of a shorter or new file is allowed; the file grows only when data is
      // written there.
      RandomAccessFile returnVal = new RandomAccessFile(fileName, "rw");
      returnVal.seek(position);
      
      return returnVal;
    }
  }
}
