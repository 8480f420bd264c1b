/*
 * Splits a header line into column names on spaces and semicolons, then pairs a line of values
 * with those names by position. Only the filename, filetime and filesize columns are kept, matched
 * without regard to case.
 */
package QualaRex;

import java.util.StringTokenizer;
import java.util.Vector;

class FileInfo
{
  private String[] headers = null;
  
  private String line = null;
  
  private boolean valid = false;
  
  private long fileSize = 0L;
  
  private String fileTime = "";
  
  private String fileName = "";
  
  FileInfo(String headers)
  {
    // setLine must run before parseValues, because parseValues reads the header array it builds.
    setLine(headers);
  }
  
  public String getLine()
  {
    return line;
  }
  
  public void setLine(String value)
  {
    Vector items = new Vector();
    
    StringTokenizer tokenizer = new StringTokenizer(value, " ;");
    while (tokenizer.hasMoreTokens())
    {
      items.add(tokenizer.nextToken().trim());
    }
    headers = ((String[])items.toArray(new String[0]));
    
    line = value;
  }
  
  public boolean isValid()
  {
    return valid;
  }
  
  public long getFileSize()
  {
    return fileSize;
  }
  
  public String getFileTime()
  {
    return fileTime;
  }
  
  public String getFileName()
  {
    return fileName;
  }
  
  public void parseValues(String values)
  {
    StringTokenizer tokenizer = new StringTokenizer(values, " ;");
    
    // Pairing stops when either the headers or the value tokens run out, so extra values are
    // ignored and missing ones leave fields unchanged.
    for (int i = 0; (i < headers.length) && (tokenizer.hasMoreTokens()); i++)
    {
      String value = tokenizer.nextToken();
      
      String header = headers[i];
      if (header.equalsIgnoreCase("filename"))
      {
        fileName = value;
      }
      else if (header.equalsIgnoreCase("filetime"))
      {
        // Several filetime columns join with single spaces, so headers "filetime filetime" with
        // values "X Y" give "X Y". fileTime is never cleared, so a second call appends to it.
        if (fileTime.length() > 0) {
          fileTime += " ";
        }
        fileTime += value;
      }
      else if (header.equalsIgnoreCase("filesize"))
      {
        // A non-numeric size throws NumberFormatException out of parseValues.
        fileSize = Long.parseLong(value);
      }
    }
  }
}
