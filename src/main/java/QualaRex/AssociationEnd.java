/*
 * Reads one association end from the parser's current element: its Role and Type attributes, a
 * Multiplicity code, and the Action of an optional OnDelete child. It then puts the parser back
 * where it was, so the caller's position is unchanged.
 */
package QualaRex;

// Association end with role, type, multiplicity and on-delete action
class AssociationEnd extends DocumentedItem {
  private String role = "";

  public String getRole() {
    return role;
  }

  private String type = "";

  public String getType() {
    return stripPrefix(type);
  }

  // 1: "1", 2: "*", 0: anything else
  private int multiplicity = 0;

  public int getMultiplicity() {
    return multiplicity;
  }

  // 1: cascade, 0: none
  private int onDeleteAction = 0;

  public int getOnDeleteAction() {
    return onDeleteAction;
  }

  public AssociationEnd(String label, HtmlParser d) {
    super(label, d);

    String oldPos = d.getPath();

    role = d.getAttribute("Role");
    type = d.getAttribute("Type");

    String s = d.getAttribute("Multiplicity");
    if (ODataClient.sameText(s, "1")) {
      multiplicity = 1;
    } else if (ODataClient.sameText(s, "*")) {
      multiplicity = 2;
    } else {
      multiplicity = 0;
    }

    // If there is no OnDelete child, onDeleteAction keeps its default of 0 (none).
    if (d.tryMoveTo(d.getPath() + "/OnDelete")) {
      s = d.getAttribute("Action");
      if (ODataClient.sameText(s, "Cascade")) {
        onDeleteAction = 1;
      } else {
        onDeleteAction = 0;
      }
    }

    // Restoring the saved path matters after a successful move into OnDelete; without it the
    // caller would go on reading from the child element.
    d.setPath(oldPos);
  }
}
