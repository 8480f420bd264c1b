package QualaRex;

/** Combines tree nodes with a binding. */
public class NodeBinding extends HttpClient2
{
  /** Constructor. */
  public NodeBinding(Object binding, Object fixedValue)
  {
    // Stores the binding and its fixed value.
    super(binding, fixedValue);
  }
}
