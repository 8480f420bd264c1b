/*
 * Keeps a flat name/value profile in an XML file, with one child element per entry under a
 * PROFILE_ROOT root. The constructor fixes the file path; execute applies the action input and
 * then writes the profile as output through writeProfile. loadProfile parses the file into a table
 * with lower-cased keys, and saveProfile validates names, writes the whole file and makes the
 * saved table the cache. readError is shared state that each loadProfile call resets, so callers
 * check it right after loading.
 */
package QualaRex;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class ProfileStore2
{
  /**
   * Also named in error messages, even when the resolved path differs.
   */
  public static final String DEFAULT_PATH = "WEB-INF/RSSBus.xml";
  public static final String PROFILE_ROOT = "RSSBusGlobalProfile";

  private static final String NAMESPACE = "http://www.rssbus.com/ns?Profile/v2/";

  private String path;
  /**
   * Stays null until a save succeeds; from then on loadProfile returns it and never rereads the
   * file.
   */
  private Hashtable cache = null;
  // What stopped the last loadProfile reading an existing file, or null.
  private Throwable readError = null;

  /**
   * A session context wins over the context argument, which is used only when no session context
   * exists; with neither, the relative default path is used.
   */
  public ProfileStore2(String context)
  {
    SessionContext sc = RequestContext2.getContext();
    if (sc != null)
    {
      path = sc.resolveName("~/" + DEFAULT_PATH);
    }
    else if (context != null)
    {
      path = FileUtil2.resolvePath(context, DEFAULT_PATH);
    }
    else
    {
      path = DEFAULT_PATH;
    }
  }

  /**
   * "get" only echoes the stored profile. Every other action first changes the file, then writes
   * the resulting profile as output. Update and delete leave a file that could not be read alone.
   */
  public void execute(SchemaAccessor req) throws FunctionException
  {
    String action = req.getInput("action");
    if (!action.equals("get"))
    {
      // Matching names keep their prefix; it is stripped and the rest lower-cased, so
      // profile:Theme becomes key theme.
      String[] names = ((RequestWrapper) req).getContext().getInputs().findNames("profile:*");
      if (action.equals("update"))
      {
        // loadProfile may return the cached table itself, so updates are applied to a copy that
        // becomes the cache only once it is saved.
        Hashtable profile = new Hashtable(loadProfile());
        if (readError != null)
          throw new FunctionException("rsb:profile", "Encountered the exception [" + readError + "] while reading the profile in " + DEFAULT_PATH + "; it is left unchanged.");
        for (int i = 0; i < names.length; i++)
        {
          String name = names[i];
          profile.put(name.substring("profile:".length()).toLowerCase(),
            req.getInput(name));
        }
        saveProfile(profile);
      }
      else if (action.equals("delete"))
      {
        Hashtable profile = loadProfile();
        if (readError != null)
          throw new FunctionException("rsb:profile", "Encountered the exception [" + readError + "] while reading the profile in " + DEFAULT_PATH + "; it is left unchanged.");
        for (int i = 0; i < names.length; i++)
        {
          String name = names[i];
          profile.remove(name.substring("profile:".length()).toLowerCase());
        }
        saveProfile(profile);
      }
      else if (action.equals("replace"))
      {
        // Replace starts from an empty table without reading the file, so it also succeeds when
        // the file is unreadable.
        Hashtable profile = new Hashtable();
        for (int i = 0; i < names.length; i++)
        {
          String name = names[i];
          profile.put(name.substring("profile:".length()).toLowerCase(),
            req.getInput(name));
        }
        saveProfile(profile);
      }
      else
      {
        throw new FunctionException("rsb:profile",
          "RSSBus profile does not support '" + action +
          "', only get, update, delete and replace methods are supported.");
      }
    }
    writeProfile(req);
  }

  /**
   * Returns the cached table once a save has succeeded. Otherwise it reads the file on every call.
   * A missing, non-file or unparsable path gives an empty table; an existing file that could not
   * be read or parsed also sets readError.
   */
  public Hashtable loadProfile()
  {
    readError = null;
    if (cache != null)
    {
      return cache;
    }
    Hashtable profile = new Hashtable();
    try
    {
      File file = new File(path);
      // An empty file or a directory is skipped without setting readError.
      if (file.exists() && file.isFile() && file.length() > 0)
      {
        String xml = readFile(file);
        InfoParser parser = new InfoParser(null, new Object());
        parser.setBuildDom(true);
        parser.parse(xml);
        parser.setXPath("/" + PROFILE_ROOT + "/");
        // getChildCount is evaluated against the current XPath on each check, so the position is
        // reset to the root at the end of every pass; children are indexed from 1.
        for (int i = 1; i <= parser.getChildCount(); i++)
        {
          parser.setXPath("/" + PROFILE_ROOT + "/[" + i + "]");
          String name = parser.getElementName();
          String value = parser.getElementText();
          // Names differing only in case collapse to one key, with the later element winning.
          profile.put(name.toLowerCase(), value);

          parser.setXPath("/" + PROFILE_ROOT + "/");
        }
      }
    }
    catch (Throwable ey)
    {
      // A missing or unreadable profile yields an empty table.
      readError = ey;
    }
    return profile;
  }

  /**
   * Lookup is case-insensitive through lower-casing; an absent name gives null, and readError is
   * not consulted.
   */
  public String getValue(String name)
  {
    Hashtable profile = loadProfile();
    return (String) profile.get(name.toLowerCase());
  }

  private void writeProfile(SchemaAccessor req)
    throws FunctionException
  {
    Hashtable profile = loadProfile();
    // Hashtable key order is unspecified, so entries come out in no fixed order, all in one pushed
    // output.
    Enumeration e = profile.keys();
    while (e.hasMoreElements())
    {
      String name = (String) e.nextElement();
      req.setOutput("profile:" + name, (String) profile.get(name));
    }
    req.pushOutput();
  }

  /**
   * A close failure is swallowed so it cannot replace the returned text or a read error.
   */
  private String readFile(File file)
    throws IOException
  {
    FileReader input = null;
    try
    {
      StringBuffer sb = new StringBuffer();
      input = new FileReader(file);
      int ch;
      while ((ch = input.read()) != -1)
      {
        sb.append((char) ch);
      }
      return sb.toString();
    }
    finally
    {
      if (input != null)
      {
        try
        {
          input.close();
        }
        catch (IOException ex)
        {
          ;
        }
      }
    }
  }

  private void writeFile(String file, String text)
    throws IOException
  {
    FileWriter output = null;
    try
    {
      output = new FileWriter(file);
      output.write(text);
    }
    finally
    {
      if (output != null)
      {
        try
        {
          output.close();
        }
        catch (IOException ex)
        {
          ;
        }
      }
    }
  }

  /**
   * All names are checked before anything is written, because names go into the XML unescaped
   * while values pass through escapeXml; one invalid name leaves the file unwritten.
   */
  private void saveProfile(Hashtable profile)
    throws FunctionException
  {
    Enumeration names = profile.keys();
    while (names.hasMoreElements())
    {
      String name = (String) names.nextElement();
      if (!isValidElementName(name))
      {
        throw new FunctionException("rsb:profile",
          "Invalid profile name '" + name + "'.");
      }
    }
    try
    {
      String xml;
      xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";
      xml += "<" + PROFILE_ROOT + " xmlns=\"" + NAMESPACE + "\">\n";
      Enumeration keys = profile.keys();
      while (keys.hasMoreElements())
      {
        String name = (String) keys.nextElement();
        xml += "<" + name + ">" + FileUtil2.escapeXml(
          (String) profile.get(name)) + "</" + name + ">\n";
      }
      xml += "</" + PROFILE_ROOT + ">";
      writeFile(path, xml);

      // Assigned only after writeFile returns, so update and replace tables become the cache only
      // once written.
      cache = profile;
    }
    catch (Throwable ey)
    {
      throw new FunctionException("rsb:profile",
        "Encountered the exception [" + ey.getMessage() +
        "] while writing to profile in " + DEFAULT_PATH + ".");
    }
  }

  /**
   * The first character must be a letter or underscore, and the rest letters, digits, underscore,
   * hyphen or dot; user.name passes, while 2fa and a:b fail.
   */
  private static boolean isValidElementName(String name)
  {
    if (name == null || name.length() == 0)
    {
      return false;
    }
    char first = name.charAt(0);
    if (!Character.isLetter(first) && first != '_')
    {
      return false;
    }
    for (int i = 1; i < name.length(); i++)
    {
      char ch = name.charAt(i);
      if (!Character.isLetterOrDigit(ch) && ch != '_' && ch != '-' && ch != '.')
      {
        return false;
      }
    }
    return true;
  }

}
