/*
 * Holds an XML-style qualified name (prefix, local name, namespace URI and a declared flag)
 * together with its attributes as a list of NamespaceEntry objects.
 */
package QualaRex;

import java.util.Vector;

public class NamespacedName 
{

  public String localName;
  public String namespaceUri;
  public String prefix; 
  public boolean declared; 
  
  public Vector attributes = new Vector();
  
  public NamespacedName()
  {
     this("", "", ""); 
  }
  
  public NamespacedName(String prefix, String localName, String namespaceUri)
  {
    this.localName = localName; 
    this.namespaceUri = namespaceUri; 
    this.prefix = prefix; 
  }
  
  public String getQualifiedName()
  {
   // Prefix p and local name x give "p:x"; an empty prefix gives just the local name.
   if (prefix.length() > 0)
     return prefix + ":" + this.localName; 
   else
     return localName; 
  }
  
  public NamespaceEntry addAttribute(String name, String value)
  {
    NamespaceEntry entry = new NamespaceEntry(value, name); 
    attributes.add(entry); 
    return entry;
  }
  
  public NamespaceEntry findAttribute(String name)
  {
    int i;
    
    // The search runs from the end, so when a name was added more than once the latest entry wins;
    // null means not found.
    for (i=attributes.size() - 1; i>=0; i--)
    {
      NamespaceEntry pair = (NamespaceEntry) attributes.get(i);
      if (pair.getName().equals(name))
        return pair; 
    }
    
    return null; 
  }
}
