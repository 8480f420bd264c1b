package QualaRex;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * The base of the item file formats (XML, RSS, ATOM, VCARD): reads a file into the accessor's
 * values and writes the accessor's values out. create picks the format from the "format" input.
 */
abstract class FormatBase {

  private SchemaAccessor accessor = null;
  private boolean initialized = false;

  public static FormatBase create(SchemaAccessor accessor) throws FunctionException {
    String format = accessor.getInput("format");
    if (format == null || format.equals(""))
      format = "XML";

    FormatBase result;
    if (format.equalsIgnoreCase("XML"))
      result = new XmlDataWriter();
    else if (format.equalsIgnoreCase("RSS"))
      result = new RssItemWriter();
    else if (format.equalsIgnoreCase("ATOM"))
      result = new AtomEntryWriter();
    else if (format.equalsIgnoreCase("VCARD"))
      result = new VCardSerializer();
    else
      throw new FunctionException("rsb:format", "The format " + format + " is not supported.");

    result.setAccessor(accessor);
    return result;
  }

  public void setAccessor(SchemaAccessor accessor) {
    this.accessor = accessor;
    this.initialized = false;
  }

  public SchemaAccessor getAccessor() {
    return accessor;
  }

  public SchemaAccessor getContext() {
    return accessor;
  }

  /**
   * Resets the format's state once, before the first read or write.
   */
  protected void initialize() throws FunctionException {
    if (accessor == null)
      throw new FunctionException("rsb:format", "No item is set for the format.");
    if (!initialized) {
      reset();
      initialized = true;
    }
  }

  protected void ensureNode() throws FunctionException {
    initialize();
  }

  public abstract void reset();

  public abstract void read(InputStreamReader reader) throws FunctionException;

  public abstract void write(OutputStreamWriter writer) throws FunctionException;
}
