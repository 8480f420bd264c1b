/*
 * Holds a name plus four flags (visible, editable, required, sortable), all false at construction.
 * Equality ignores case: an instance equals another instance, or a plain String, whose text
 * matches under equalsIgnoreCase. The hash uses the same case folding, so equal names hash alike.
 */
package QualaRex;

class CaseInsensitiveName
{
  public CaseInsensitiveName(String name)
  {
    this.name = name;

    this.visible = false;
    this.editable = false;
    this.required = false;
    this.sortable = false;
  }

  private String name;

  public String getName()
  {
    // A null name reads back as "", so toString also returns "" rather than null.
    return name == null ? "" : name;
  }
  public void setName(String name)
  {
    this.name = name;
  }
  private boolean visible;

  public boolean getVisible()
  {
    return visible;
  }

  public void setVisible(boolean visible)
  {
    this.visible = visible;
  }

  private boolean editable;

  public boolean getEditable()
  {
    return editable;
  }

  public void setEditable(boolean editable)
  {
    this.editable = editable;
  }

  private boolean required;

  public boolean getRequired()
  {
    return required;
  }

  public void setRequired(boolean required)
  {
    this.required = required;
  }

  private boolean sortable;

  public boolean getSortable()
  {
    return sortable;
  }

  public void setSortable(boolean sortable)
  {
    this.sortable = sortable;
  }

  @Override
  public String toString()
  {
    return getName();
  }

  @Override
  public boolean equals(Object other)
  {
    String otherString = null;

    if (other instanceof CaseInsensitiveName)
      otherString = ((CaseInsensitiveName) other).name;
    else if (other instanceof String)
      otherString = (String) other;

    // Two null names count as equal. A null name never matches a non-null string, because
    // equalsIgnoreCase(null) returns false.
    if (otherString == null && name == null)
    {
      return true;
    }
    else if (otherString != null && otherString.equalsIgnoreCase(name))
    {
      return true;
    }

    return false;
  }

  @Override
  public int hashCode()
  {
    int hash = 0;
    if (name != null)
    {
      for (int i = 0; i < name.length(); )
      {
        int cp = name.codePointAt(i);
        // Folding upper then lower case follows equalsIgnoreCase, so "Name" and "NAME" give the
        // same hash.
        hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(cp));
        // Step one or two chars so that a surrogate pair is hashed as a single code point.
        i += Character.charCount(cp);
      }
    }
    return hash;
  }
}
