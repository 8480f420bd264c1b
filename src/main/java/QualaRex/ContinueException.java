/*
 * Error raised when rsb:continue appears outside an enum or call, carrying the offending node.
 */
package QualaRex;

@SuppressWarnings("serial")
class ContinueException extends SourceLocatedException 
{
  public ContinueException(ElementNode s)
  {
    super("rsb:continue", "rsb:continue can only be used within a enum or call", s); 
  }  
  
}
