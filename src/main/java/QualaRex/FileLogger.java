package QualaRex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Logger that appends each line to the file at filePath.
 */
class FileLogger extends LoggerBase
{
  private String filePath; 
  
  /**
   * Constructor for the FileLogger. 
   * @param sourceName
   */
  public FileLogger(String sourceName, int minLogLevel)
  {
    super(minLogLevel); 
    this.filePath = sourceName; 
  }

  /**
   * A logger that writes messages of every level to the file at path.
   */
  public static FileLogger forFile(String path)
  {
    return new FileLogger(path, 0);
  }
  
  /**
   * Write a line to the log. 
   * @param line
   */
  @Override
  protected void writeLine(String line) 
  {
    line = line + StringCodec2.newLine(); 
    appendToFile(this.filePath, line); 
  }
  
  /**
   * Write a raw line to the log. 
   * @param line
   */
  @Override
  protected void writeRawLine(String line)
  {
    appendToFile(this.filePath, line); 
  }
  
  /**
   * Creates the file when missing; a null path, a failed create or any write error drops the text
   * silently.
   */
  private static void appendToFile(String path, String text)
  {
    if (path != null)
    {
      File f = new File(path); 
      if (!f.exists())
      {
        try 
        {
          if (!f.createNewFile())
            return;
        }
        catch (IOException e) 
        {
          return;
        }
      }
      
      FileOutputStream fos = null; 
      try 
      {
        // The true flag opens in append mode, so older lines stay.
        fos = new FileOutputStream(f, true); 
        fos.write(StringCodec2.toBytes(text)); 
      }
      catch (IOException e)
      {
        /* Ignored */
      }      
      finally
      {
        if (fos != null)
          try { fos.close(); } catch (IOException ex) { }    
      }
    }
  }
}
