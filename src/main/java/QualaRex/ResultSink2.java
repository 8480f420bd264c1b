/*
 * Output interface that receives lines, entries, byte blocks and status codes. writeBlock and
 * writeBlockFlag differ only in their last parameters.
 */
package QualaRex;

public interface ResultSink2
{
  public void writeLine(String line);

  public void writeEntry(String filename,
    int lastNum,
    String formId,
    int formLength);

  public void writeBlock(byte[] bytes,
    String extra,
    String name,
    String metatag,
    int index,
    int total);

  public void writeBlockFlag(byte[] bytes,
    String extra,
    String name,
    String metatag,
    boolean empty);

  public void writeCode(int code, String status);
}
