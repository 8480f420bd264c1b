/*
 * An exception that records where in a source file an error arose, taken from an ElementNode.
 * describeLocation adds the file name and line to the details passed to the superclass, and the
 * constructor keeps the same values in fields. toHtmlMessage lays the code, file, line and message
 * out as HTML lines.
 */
package QualaRex;

class SourceLocatedException extends FunctionException
{
  String file = "";
  int line = 0;
  ElementNode node;

  public static String describeLocation(ElementNode node)
  {
    String extra = "";
    // This check tests node.owner for null before reading it, like the constructor.
    if (node != null && node.owner != null && node.owner.path != null)
    {
      String fileItemDescription = "";
      String lineItemDescription = "";

    
      fileItemDescription = "\n File: " + FileUtil2.getFileName(node.owner.path);

      // The line is the node's offset minus its owner's start offset, e.g. 140 − 100 gives 40;
      // with no node, owner or path the location text is "".
      lineItemDescription = "\n Line: " + (node.offset - node.owner.startOffset);


      extra += fileItemDescription + lineItemDescription;
    }
  
    return extra;
  }

  public SourceLocatedException(String code, String details, ElementNode node)
  {
    super(code, details, describeLocation(node));

    // Without a node or an owner, file stays "" and line stays 0.
    if (node != null)
    {
      if (node.owner != null)
      {
        file = FileUtil2.getFileName(node.owner.path);
        line = node.offset - node.owner.startOffset;
      }
    }

    this.node = node;
  }

  /**
   * Uses the stored file and line; stackTop is not read.
   */
  public String toHtmlMessage(String errorCode, String errorMessage, ElementNode stackTop)
  {
    String html = "";
    String codeItemDescription = "";
    String fileItemDescription = "";
    String lineItemDescription = "";
    String messageString = "";


    codeItemDescription = "\n<br><b>Code:</b>" + errorCode + "<br>";
    fileItemDescription = "\n<br><b>File: </b>" + file + "<br>";
    lineItemDescription = "\n<br><b>Line: </b>" + line + "<br>";
    messageString = "\n<br><b>Message: </b>" + errorMessage + "<br>";


    html += codeItemDescription + fileItemDescription + lineItemDescription + messageString;

    return html;
  }

}
