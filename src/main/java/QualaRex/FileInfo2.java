/*
 * Pairs a header line of field names with a line of values. setLine splits the header on spaces
 * and semicolons, and parseValues then matches each value to the header token at the same
 * position, filling fileName, time and size. The constructor calls setLine, so tokens exist before
 * any parse.
 */
package QualaRex;

import java.util.StringTokenizer;
import java.util.Vector;

class FileInfo2 {
  private String[] tokens = null;
  private String line = null;
  private boolean loaded = false;

  private long size = 0;

  private String time = "";
  private String fileName = "";

  FileInfo2(String file) {
    setLine(file);
  }

  public String getLine() {
    return line;
  }

  public void setLine(String file) {
    Vector v = new Vector();
    StringTokenizer  st = new StringTokenizer(file, " ;");
    while(st.hasMoreTokens()) {
      v.add(st.nextToken().trim());
    }
    tokens = (String[])v.toArray(new String[0]);
    line = file;
  }

  public boolean isLoaded() {
    return loaded;
  }

  public long getSize() {
    return size;
  }

  public String getTime() {
    return time;
  }

  public String getFileName() {
    return fileName;
  }

  public void parseValues(String values) {
    StringTokenizer  st = new StringTokenizer(values, " ;");
    // Stops at whichever list ends first. For example, header "filename;filesize" with values
    // "a.txt 120" sets fileName to a.txt and size to 120.
    for(int i = 0; i < tokens.length && st.hasMoreTokens(); i++) {
      String t = st.nextToken();
      String v = tokens[i];

      if(v.equalsIgnoreCase("filename"))
        this.fileName = t;
      else if(v.equalsIgnoreCase("filetime")) {
        // Repeated filetime fields are joined with single spaces.
        if(this.time.length() > 0)
          this.time += " ";
        this.time += t;
      }
      else if(v.equalsIgnoreCase("filesize")) {
        this.size = Long.parseLong(t);
      }
    }
  }

}
