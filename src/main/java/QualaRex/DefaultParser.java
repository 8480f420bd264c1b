/*
 * Subclass of BaseParser that only forwards both constructor arguments unchanged.
 */
package QualaRex;

public class DefaultParser extends BaseParser
{
  public DefaultParser(Object sourceStream, Object context)
  {
    super(sourceStream, context);
  }
}
