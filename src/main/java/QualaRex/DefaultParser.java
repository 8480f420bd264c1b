package QualaRex;

/**
 * Adds no behaviour to ConnectionSettings2.
 */
public class DefaultParser extends ConnectionSettings2
{
  public DefaultParser(Object sourceStream, Object context)
  {
    super();
  }
}
