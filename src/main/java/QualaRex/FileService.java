package QualaRex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;

/**
 * The <code>FileService</code> class performs common streaming and physical operations
 * on the file system. Paths are resolved against a base context before use.
 */
public class FileService implements Locator, RemoteFileAccess {
  RequestContext baseDir;

/** Creates a new instance of the FileService for the specified base context.
  @param baseDir The context that paths are resolved against.
*/
  public FileService (RequestContext baseDir) {
    this.baseDir = baseDir;
  }
  
/** Moves and/or renames a file from the specified fromLocation to the destLocation.
  @param fromLocation String of the fully qualified path and name of the file to move.
  @param destLocation String of the fully qualified path and new name of the file to perform move and rename to.
*/
  public void renameFile (String fromLocation, String destLocation) throws FunctionException {
    // File.renameTo returns false instead of throwing, so a failure is turned into an exception
    // here. The move may fail across file systems.
    if (!(new File (resolvePath (fromLocation)).renameTo (new File (resolvePath (destLocation))))) {
      throw new FunctionException ("file:FileService", "The specified file could not be moved.");
    }
  }
  
/** Deletes a file at the specified location.
  @param target String of the fully qualified path and name of the file to delete.
*/
  public void deleteFile (String target) throws FunctionException {
    if (!(new File (resolvePath (target)).delete())) {
      throw new FunctionException ("file:FileService", "The specified file could not be deleted.");
    }
  }
  
/** Creates a directory at the specified location, including missing parent directories.
  @param target String of the fully qualified path of the directory object to create.
*/
  public void createDirectory (String target) throws FunctionException {
    // mkdirs returns false when the directory already exists, so calling this on an existing path
    // throws.
    if (!(new File (resolvePath (target)).mkdirs())) {
      throw new FunctionException ("file:FileService", "The specified directory could not be created.");
    }
  }

/** Returns the name of the file or directory, without its parent path.
  @param path String of the path to parse.
 */
  public String getName (String path) {
    return new File (resolvePath (path)).getName();
  }

/** Obtains the time for the last modification to the file.
  @param target String of the fully qualified path of the file to query the last modified attribute of.
  @return A long value that represents the time, in milliseconds, of the last modification to the file.
*/
  public long lastModified (String target) throws FunctionException {
    File f = new File (resolvePath (target));
    if (f.exists()) {
      return f.lastModified();
    } else {
      throw new FunctionException ("file:FileService", "The specified file does not exist.");
    }
  }

/** Copies a file to the specified location, keeping its last modified time.
  @param source String of the fully qualified path of the file to copy.
  @param destination String of the fully qualified path of the target file or directory.
  @param mode String containing &quot;f&quot; if an existing target file may be overwritten.
 */
   public void copyFile (String source, String destination, String mode)
      throws FunctionException, IOException {
    // Throws NullPointerException if mode is null.
    boolean allowOverwrite = mode.indexOf ("f") >= 0;
    File sourceFile = new File (resolvePath (source));
    File destFile = new File (resolvePath (destination));
    
    // Check to see if destFile is a directory
    if (destFile.isDirectory() && destFile.exists()) {
      // When the destination is a directory, the copy keeps the source file's name inside it, and
      // the overwrite check below runs against that file.
      destFile = new File (destFile, sourceFile.getName());
    }
    
    // Check to see if we're overwriting existing file
    if (destFile.isFile() && destFile.exists()) {
      if (allowOverwrite) {
        // The result of the delete is ignored. If it fails, opening the output stream below
        // overwrites the file anyway.
        destFile.delete();
      } else {
        throw new IOException ("Cannot overwrite existing file " + destFile.getAbsolutePath());
      }
    }
    
    // The time is read before copying so it can be put back on the new file. It is 0 if the source
    // does not exist.
    long modified = sourceFile.lastModified();
    
    InputStream input = null;
    OutputStream output = null;
    
    try {
      input = new FileInputStream (sourceFile);
      output = new FileOutputStream (destFile);
      
      byte[] buf = new byte [1024];
      int i;
      // read returns -1 at the end of the stream. A return of 0 would also end the loop.
      while ((i = input.read (buf)) > 0) {
        output.write (buf, 0, i);
      }
    } finally {
      if (input != null) input.close();
      // If closing the input throws, the output is not closed.
      if (output != null) output.close();
    }
    
    destFile.setLastModified (modified);
  }

/** Normalizes the path on systems other than Windows and resolves it against the base context.
  @return String of the resolved file path.
*/
  public String resolvePath (String target) {
    // On Windows the path is not normalized. Elsewhere, a normalization failure leaves the path as
    // it was given.
    boolean useFileUtil = (! File.separator.equals ("\\")); // true for non-Windows
    if (useFileUtil) {
      try {
        PathEncoder pn = new PathEncoder (target);
        target = pn.normalize();
      } catch (Exception ex) {
        // just continue with the original path
      }
    }

    return FileUtil2.resolveContextPath (baseDir, target);
  }

/** Opens the specified file for reading.
  @param fileLocation
    String of the fully qualified path of the file.
  @param mode
    Not used.
  @param isBinary
    Not used.
  @return
    An open read stream for this file.
*/
  public InputStream openInputStream (String fileLocation, String mode, boolean isBinary) throws IOException {
    File fileObj = new File (resolvePath (fileLocation));
    return new FileInputStream (fileObj);
  }

/** Opens the specified file for writing.
  @param fileLocation
    String of the fully qualified path of the file.
  @param mode
    A string containing '+' to append, and 'f' to create missing parent directories.
  @param isBinary
    Not used.
  @return
    An open write stream for this file.
*/
  public OutputStream openOutputStream (String fileLocation, String mode, boolean isBinary)
      throws IOException {
    fileLocation = resolvePath (fileLocation);
    boolean append = (mode.indexOf ('+') >= 0);
    // check to see if we need to create the parent directories
    if (mode.indexOf ('f') >= 0) {
      // Only the platform separator is searched for, so on Windows a path using forward slashes
      // creates no parent directories.
      int index = fileLocation.lastIndexOf (File.separatorChar);
      if (index != -1) {
        String dirName = fileLocation.substring (0, index);
        File dir = new File (dirName);
        dir.mkdirs();
      }
    }
    File fileObj = new File (fileLocation);
    return new FileOutputStream (fileObj, append);
  }

/** Moves and/or renames a file from the specified fromLocation to the destLocation.
  @param fromLocation String of the fully qualified path and name of the file to move.
  @param destLocation String of the fully qualified path and new name of the file to perform move and rename to.
  @param mode Not used.
*/
  public void moveFile (String fromLocation, String destLocation, String mode) throws FunctionException {
    if (!(new File (resolvePath (fromLocation)).renameTo (new File (resolvePath (destLocation))))) {
      throw new FunctionException ("file:FileService", "The specified file could not be moved.");
    }
  }
  
/** Deletes a file at the specified location.
  @param target String of the fully qualified path and name of the file to delete.
  @param mode Not used.
*/
  public void removeFile (String target, String mode) throws IOException, FunctionException {
    if (!(new File (resolvePath (target)).delete())) {
      throw new FunctionException ("file:FileService", "The specified file could not be deleted.");
    }
  }
  
/** Creates a directory at the specified location unless it already exists. Missing parent
  directories are only created if the mode contains &quot;f&quot;.
  @param target String of the fully qualified path of the directory object to create.
  @param   mode String containing &quot;f&quot; to allow creating missing parent directories.
*/
  public void ensureDir (String target, String mode) throws IOException, FunctionException {
    File obj = new File (resolvePath (target));
    if (obj.isDirectory()) {
      return;
    }
    String parent = obj.getParent();
    boolean isPresent = false;
    if (parent != null) {
      isPresent = new File (parent).exists();
    }
    // Without "f", this fails when the parent does not exist. createDir itself always creates
    // missing parents.
    boolean force = (mode.indexOf ("f") > -1);
    if (!isPresent && !force) {
      String msg = "The specified directory \"" + target + "\" could not be created.";
      throw new FunctionException ("fileService: createDir", msg);
    }
    createDirectory (target);
  }

/** Lists the entries in the specified directory, sorted by name.
  @param target String of the fully qualified path to a directory to list files.
  @param filter String representing the specified string filter criteria.
  @param type A string representing the type of entries to list:
  <ul>
  <li><code>file</code>: Files only
  <li><code>dir</code>: Directories only
  <li><code>all</code> or empty: Files and Directories, without filtering
  </ul>
  @return An array of FileEntry objects, or null if nothing could be listed.
*/
  public FileEntry[] listFiles (String target, String filter, String type)
      throws IOException, FunctionException {
    File obj = new File (resolvePath (target));
    String[] fileNames = null;
    // Throws NullPointerException if type is null. Any other value leaves fileNames null, and the
    // method returns null.
    if (type.equals ("file")) {
      fileNames = obj.list (new FileNameFilter (filter));
    } else if (type.equals ("dir")) {
      fileNames = obj.list (new DirFilter (filter));
    } else if (type.equals ("all") || type.equals ("")) {
      fileNames = obj.list();
    }
    if (fileNames == null)
      return null;

    Arrays.sort (fileNames);
    FileEntry[] listing = new FileEntry[fileNames.length];
    for (int n = 0; n < fileNames.length; n++ ) {
      listing[n] = new FileEntry();
      listing[n].name = fileNames[n];      
      // Each entry resolves the target again on every iteration.
      File info = new File (resolvePath (target), fileNames[n]);
      listing[n].lastModified = info.lastModified();
      listing[n].path = info.getCanonicalPath();
      listing[n].modifiedDate = 
          new DateFormatter (new Date (info.lastModified())).format ("s");
      if (info.isFile()) {
        listing[n].type = "file";
        listing[n].size = info.length();
      } else if (info.isDirectory()) { 
        listing[n].type = "dir";
      } else {
        listing[n].type = "unknown";
      }
    }
    return listing;
  }

/** Returns the size of the specified file.
  @param target String of the fully qualified path to a file.
  @return the size in bytes, 0 when there is no such file. */
  public long getSize (String target) {
    return new File (resolvePath (target)).length();
  }

/** Checks for existence of the specified file.
  @param target String of the fully qualified path to a file to be tested for existence.
  @param mode Not used.
  @return true if the file is present on the host system.
*/
  public boolean hasAttribute (String target, String mode) throws IOException, FunctionException {
    File obj = new File (resolvePath (target));
    return obj.exists();
  }

/** Gets the type of file.
  @param target String of the fully qualified path to a file or directory.
  @param mode Not used.
  @return The possible return values are:
  <ul>
  <li><code>dir</code>: The file type is a directory.
  <li><code>file</code>: The file type is a file.
  <li><code>unknown</code>: The file type is unknown or does not exist.
  </ul>
*/
  public String readAttribute (String target, String mode) throws IOException, FunctionException {
    File obj = new File (resolvePath (target));
    if (obj.isFile()) {
      return "file";
    } else if (obj.isDirectory()) {
      return "dir";
    }
    return "unknown";
  }

/** Gets the absolute path of the parent of the specified file or directory.
  @param target
    String of the fully qualified path to a file or directory on which to obtain the parent. 
  @return
    The absolute parent path, or the given target if it has no parent.
*/
  public String getParentPath (String target) throws IOException, FunctionException {
    String directory = target;
    File obj = new File (resolvePath (target));
    // When there is no parent, the target is returned as given, not resolved.
    if (obj.getParentFile() != null)
      directory = obj.getParentFile().getAbsolutePath();
    if (obj.isFile()) {}

    return directory;
  }


/** Sets an attribute of the file: lastmodified (a date), readonly, hidden is not supported.
  @param target String of the fully qualified path to a file.
  @param name the attribute name.
  @param value the value. */
  public void setAttribute (String target, String name, String value) throws IOException, FunctionException {
    File file = new File (resolvePath (target));
    if (name.equalsIgnoreCase ("lastmodified")) {
      setLastModified (target, value);
    } else if (name.equalsIgnoreCase ("readonly")) {
      if (!file.setWritable (!"true".equalsIgnoreCase (value)))
        throw new FunctionException ("file:FileService", "The attribute could not be set on " + target + ".");
    } else {
      throw new FunctionException ("file:FileService", "The attribute " + name + " is not supported.");
    }
  }

/** Creates the file when it does not exist, else sets its modification time to now.
  @param target String of the path of the file, relative to folder when not absolute.
  @param folder the folder, or null. */
  public void touchFile (String target, String folder) throws IOException, FunctionException {
    String path = (folder == null || folder.length () == 0) ? target : FileUtil2.resolvePath (folder, target);
    File file = new File (resolvePath (path));
    if (!file.exists ()) {
      new FileOutputStream (file).close ();
    } else if (!file.setLastModified (System.currentTimeMillis ())) {
      throw new FunctionException ("file:FileService", "The modification time of " + target + " could not be set.");
    }
  }

/** Sets the modification time of the file.
  @param target String of the fully qualified path to a file.
  @param date the time, in a form DateFormatter reads. */
  public void setLastModified (String target, String date) throws IOException, FunctionException {
    long time;
    try {
      time = DateFormatter.parse (date).toDate ().getTime ();
    } catch (Exception e) {
      throw new FunctionException ("file:FileService", "The date " + date + " could not be read.");
    }
    if (!new File (resolvePath (target)).setLastModified (time))
      throw new FunctionException ("file:FileService", "The modification time of " + target + " could not be set.");
  }

/** Returns the name of the file or directory, without its parent path. */
  public String readText (String target) throws IOException {
    return getName (target);
  }

/** Returns the content of the file as UTF-8 text. */
  public String readContent (String target) throws IOException {
    InputStream in = new FileInputStream (resolvePath (target));
    try {
      return new String (in.readAllBytes (), "UTF-8");
    } finally {
      in.close ();
    }
  }

/** Creates the folder and the folders above it that do not exist. */
  public void createFolder (String target) throws FunctionException {
    createDirectory (target);
  }

/** Writes the text to the file as UTF-8, replacing its content. */
  public void writeText (String target, String text) throws IOException {
    OutputStream out = new FileOutputStream (resolvePath (target));
    try {
      out.write (text.getBytes ("UTF-8"));
    } finally {
      out.close ();
    }
  }

  public long getFileLength (String target) {
    return getSize (target);
  }

/** Returns the canonical form of the path. */
  public String normalizePath (String target) throws IOException {
    return new File (resolvePath (target)).getCanonicalPath ();
  }
}
