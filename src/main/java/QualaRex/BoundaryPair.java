package QualaRex;

class BoundaryPair extends PairBase
{
  private AssociationEnd2 first;
  private AssociationEnd2 second;

  /**
   * Creates a new pair and reads both of its ends from the reader.
   *
   * @param name   The name of the pair
   * @param reader The reader positioned at the pair
   */
  public BoundaryPair(String name, XmlReader reader)
  {
    super(name, reader);
    String base = reader.getPath();
    reader.setPath(base + "/End[1]");
    first = new AssociationEnd2(getName(), reader);
    reader.setPath(base + "/End[2]");
    second = new AssociationEnd2(getName(), reader);
    reader.setPath(base);
  }

  public AssociationEnd2 findBoundary(String role)
  {
    if (Pair.equalsIgnoreCase(role, first.getRole()))
    {
      return first;
    }
    if (Pair.equalsIgnoreCase(role, second.getRole()))
    {
      return second;
    }
    return null;
  }
}
