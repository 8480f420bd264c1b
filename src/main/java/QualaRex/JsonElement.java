/*
 * Holds one JSON tree node: a name, a raw string value, one of six type codes and a vector of
 * children. writeJson serialises the tree into a StringBuilder by calling itself on each child,
 * and formatValue decides how a leaf's value is quoted. writeJson picks its brackets from the
 * type, from whether the value already begins or ends with a brace, and from whether the first
 * child is named Row. Names are required once a node has children: the constructor and addChild
 * check this, and after construction setName refuses an empty name.
 */
package QualaRex;

import java.util.Vector;

public class JsonElement 
{

  public static int TYPE_STRING = 0; 
  public static int TYPE_NUMBER = 1; 
  public static int TYPE_BOOLEAN = 2; 
  public static int TYPE_NULL = 3;
  public static int TYPE_OBJECT = 4;
  public static int TYPE_ARRAY = 5;
  
  private String name; 
  private String value; 
  private int type; 
  private Vector children; 
   
  public JsonElement() throws FunctionException
  {
    this(null, null, TYPE_NULL, null);
  }
  
  public JsonElement(String name) throws FunctionException
  {
    this(name, null, TYPE_NULL, null);
  }
   
  public JsonElement(String name, String value) throws FunctionException
  {
    this(name, value, TYPE_NULL, null);
  }
  
  public JsonElement(String name, String value, int type) throws FunctionException
  {
    this(name, value, type, null);
  }
  
  public JsonElement(String name, int type, Vector children) throws FunctionException
  {
    this(name, null, type, children);
  }
  
  public JsonElement(String name, String value, int type, Vector children) throws FunctionException
  {
    this.setName(name); 
    this.setValue(value);
    this.setType(type);
    if (children == null)
      this.children = new Vector();  
    else
    {
      // setName ran before children was assigned, so an empty name passed it; this check rejects a
      // nameless node given a non-empty child list.
      if (StringUtil.isNullOrEmpty(name) && children.size() > 0)
        throw new FunctionException("JsonElement Error", "You must specify an element name.");
      else
        this.children = children;
    }
  }
  
  public String getName()
  {
    return this.name; 
  }
  
  public void setName(String name) throws FunctionException
  {
    // children is null only while the constructor runs, so after construction an empty or null
    // name always throws here.
    if (this.children != null && StringUtil.isNullOrEmpty(name))
      throw new FunctionException("JsonElement Error", "You must specify an element name.");
    if (StringUtil.isNullOrEmpty(name))
      this.name = ""; 
    else
      this.name = name;  
  }
  
  public String getValue()
  {
    return this.value; 
  }
  
  /**
   * A non-empty string value is quoted with quoteJson, and an empty string or null-typed empty
   * value becomes a pair of quotes; anything else, for example number "3", is returned raw and may
   * be null.
   */
  public String formatValue()
  {
    if (this.type == TYPE_STRING && !StringUtil.isNullOrEmpty(this.value))
      return StringUtil.quoteJson(this.value); 
    else if ((this.type == TYPE_STRING || this.type == TYPE_NULL) && "".equals(this.value))
      return "\"\"";
    else
      return this.value; 
  }
  
  public void setValue(String value)
  {
    this.value = value; 
  }
  
  public int getType()
  {
    return this.type;
  }
  
  public void setType(int type) throws FunctionException
  {
    // The accepted range 0 to 5 matches the six TYPE_ constants.
    if (type < 0 || type > 5)
      throw new FunctionException("JsonElement Error", "Invalid JsonElement type."); 
    this.type = type; 
  }
  
  public Vector getChildren()
  {
    return this.children; 
  }
  
  public JsonElement getChild(int index)
  {
    return (JsonElement) this.children.get(index);
  }
  
  public void addChild(JsonElement c) throws FunctionException
  {
    if (StringUtil.isNullOrEmpty(this.name))
      throw new FunctionException("JsonElement Error", "You must specify an element name when adding children.");
    this.getChildren().add(c); 
  }
  
  public void removeChild(int index) throws FunctionException
  {
    getChildren().remove(index); 
  }
  
  public void clearChildren() throws FunctionException
  {
    getChildren().clear(); 
  }    
  
  public void writeJson(String indent, StringBuilder builder, boolean pretty)
  {
    boolean hasChildren = this.getChildren().size() > 0;
    // Line breaks appear only in pretty mode, and only before elements that are not first in the
    // builder.
    String newline = pretty ? "\r\n" : ""; 

    if (builder.length() > 0)
      builder.append(newline); 
    
    // Unnamed leaf nodes are written as their formatted value alone (strings quoted), as array entries.
    if (!hasChildren && StringUtil.isNullOrEmpty(this.getName()))
    {
      builder.append(indent).append(this.formatValue()); 
      
      return;
    }
    
    // A Row node writes no key; it opens an array when its first child is also a Row, and an
    // object when its type is TYPE_OBJECT.
    if (this.getName().equals("Row"))
    {
      if (hasChildren && this.getChild(0).getName().equals("Row"))
      builder.append(indent).append("[");      
      else if (this.getType() == TYPE_OBJECT) 
        builder.append(indent).append("{");
      else if (pretty)
      {
        // In pretty mode a Row that is neither of these drops two indent characters and the last
        // two builder characters, which are the line break just appended when the builder was
        // non-empty, so its children sit one level higher.
        indent = indent.substring(2); 
        builder.setLength(builder.length() - 2); 
      }
    }
    else {
      // The key is skipped when the builder is empty, so the outermost element is written without
      // a name; the name ~empty~ produces an empty key.
      if (builder.length() > 0)
      {
        builder.append(indent).append("\""); 
        if (!this.getName().equals("~empty~"))
          builder.append(this.getName()); 
        builder.append("\":"); 
        if (pretty)
          builder.append(" ");
      }
      
      // An object whose value already begins with a brace gets no opening brace, because the value
      // is taken to carry its own.
      if (this.getType() == TYPE_ARRAY && StringUtil.isNullOrEmpty(this.value)|| (hasChildren && this.getChild(0).getName().equals("Row")))
        builder.append("["); 
      else if ((this.getType() == TYPE_OBJECT && (StringUtil.isNullOrEmpty(this.getValue()) || this.getValue().indexOf('{') != 0)) || hasChildren)
        builder.append("{"); 
      }
    
    // With no children, a null value is written as null only for TYPE_NULL; for other types
    // nothing is written.
    if (!hasChildren)
    {
      if (this.value != null)
        builder.append(this.formatValue()); 
      else if (this.getType() == TYPE_NULL)
        builder.append("null"); 
      if (this.getType() == TYPE_ARRAY && StringUtil.isNullOrEmpty(this.value))
        builder.append("]"); 
      else if (this.getType() == TYPE_OBJECT && (StringUtil.isNullOrEmpty(this.getValue()) || this.getValue().lastIndexOf('}') != this.getValue().length() - 1)) 
        builder.append("}"); 
    }
    else {
      // Children are separated by commas and indented two more spaces in pretty mode. For example,
      // an OBJECT root with a NUMBER child n of value 1 gives {"n":1} in compact mode.
      for (int i = 0; i < this.getChildren().size(); i++)
      {
        if (i > 0)
          builder.append(","); 
       
        if (pretty)
          this.getChild(i).writeJson(indent + "  ", builder, pretty); 
        else
          this.getChild(i).writeJson("", builder, pretty); 
      }
      
      // The closing bracket mirrors the opening choice made above, so a Row that opened nothing
      // closes nothing.
      if (this.getName().equals("Row"))
      {
        if (hasChildren && this.getChild(0).getName().equals("Row"))
          builder.append(newline).append(indent).append("]"); 
        else if (this.getType() == TYPE_OBJECT) 
          builder.append(newline).append(indent).append("}"); 

      }
      else if (this.getType() == TYPE_ARRAY|| (hasChildren && this.getChild(0).getName().equals("Row")))
            builder.append(newline).append(indent).append("]");
          else if (this.getType() == TYPE_OBJECT || hasChildren)
             builder.append(newline).append(indent).append("}"); 
    }
  }  
   
}
