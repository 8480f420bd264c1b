package QualaRex;

class BoundaryPair extends DocumentedItem
{
  private AssociationEnd2 first;
  private AssociationEnd2 second;

  /**
   * Creates a new pair and reads both of its ends from the reader.
   *
   * @param name   The name of the pair
   * @param reader The reader positioned at the pair
   */
  public BoundaryPair(String name, HtmlParser reader)
  {
    super(name, reader);
    String base = reader.getPath();
    // Each end is read from its own sub-path. The base path is restored afterwards, so the caller
    // continues reading at the pair.
    reader.setPath(base + "/End[1]");
    first = new AssociationEnd2(getPrefix(), reader);
    reader.setPath(base + "/End[2]");
    second = new AssociationEnd2(getPrefix(), reader);
    reader.setPath(base);
  }

  /**
   * The role match ignores case and checks the first end before the second. Returns null when
   * neither end matches.
   */
  public AssociationEnd2 findBoundary(String role)
  {
    if (ODataClient2.equalsIgnoreCase(role, first.getRole()))
    {
      return first;
    }
    if (ODataClient2.equalsIgnoreCase(role, second.getRole()))
    {
      return second;
    }
    return null;
  }
}
