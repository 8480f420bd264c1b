package QualaRex;

import java.util.Vector;

/**
 * Builds a JSON tree from a series of XPath assignments. Repeated names with [n] indexes become
 * arrays or "Row" groups.
 */
public class XPathBuilder
{
  private Vector nodes = new Vector();
  private JsonElement current = null;

  protected boolean escapeValues = false;
  protected boolean mergeRows = false;
  protected boolean pretty = true;

  public XPathBuilder()
  {
  }

  public XPathBuilder(Vector columns, Vector values)
  {
    // When the two lists differ in length nothing is added. Failures on single entries are dropped
    // silently.
    if (columns.size() != values.size())
      return;

    for (int i = 0; i < columns.size(); i++)
    {
      try
      {
        addValue(StringUtil.defaultIfEmpty((String)columns.get(i), ""), StringUtil.defaultIfEmpty((String)values.get(i), ""));
      }
      catch (Exception e)
      {
      }
    }
  }

  public void setEscapeValues(boolean value)
  {
    this.escapeValues = value;
  }

  public void setMergeRows(boolean value)
  {
    this.mergeRows = value;
  }

  public void setPretty(boolean value)
  {
    this.pretty = value;
  }

  /**
   * Adds an XPath with an empty value to the JSON.
   * @param xPath The XPath to add.
   * @throws FunctionException
   */
  public void add(String xPath)
    throws FunctionException
  {
    addValueAt(xPath, "", JsonElement.TYPE_NULL);
  }

  /**
   * Adds a value to the JSON.
   * @param xPath The XPath of the element.
   * @param value The value for that element of the XPath
   * @throws FunctionException
   */
  public void addValue(String xPath, String value)
    throws FunctionException
  {
    addValueAt(xPath, value, JsonElement.TYPE_NULL);
  }

  /**
   * Adds a value to the JSON.
   * @param xPath The XPath of the element.
   * @param value The value for that element of the XPath
   * @param type The type of JSON geometry of that element of the XPath
   * @throws FunctionException
   */
  public void addValueAt(String xPath, String value, int type) throws FunctionException
  {
    // Always passes mergeRows=true; this parameter only affects the not-found array case. The
    // field this.mergeRows is what chooses the main branch.
    addValueAtMode(xPath, value, type, true);
  }

  /**
   * Adds a value to the JSON.
   * @param xPath The XPath of the element.
   * @param value The value for that element of the XPath
   * @param type The type of JSON geometry of that element of the XPath
   * @param mergeRows Whether a new array element always gets the value as a child
   * @throws FunctionException
   */
  public void addValueAtMode(String xPath, String value, int type, boolean mergeRows) throws FunctionException
  {
    try
    {
      // Leading, doubled and trailing "/" give empty segments, which are skipped. An empty last
      // segment still counts as the last element when computing isLast.
      String[] xPathElements = StringUtil.splitByChar(xPath, false, '/');
      String val = value;
      int index;
      if(!StringUtil.isNullOrEmpty(val)){
    	  if(type == JsonElement.TYPE_NULL)
    		  val = escapeValue(value);
    	  else if(type == JsonElement.TYPE_OBJECT)
    		  val = value.trim();
      }
      
      
      boolean isLast;
      JsonElement newElement;
      int compareIndex, matchNodeIndex;
      for (int i = 0; i < xPathElements.length; i++)
      {
        if (xPathElements[i].equals(""))
        {
          continue;
        }
        isLast = (i == xPathElements.length -1);
        String key = stripIndex(xPathElements[i]);
        index = 0;
        // An index is parsed only when "[" is not the first character. A segment like "[2]" keeps
        // index 0 and the key "".
        if(xPathElements[i].indexOf('[')>0)
          index = parseIndex(xPathElements[i]);
        // current is null only for the first real segment, so roots are looked up by name among
        // the top-level nodes.
        if (current == null)
        {
          for (Object node: nodes)
          {
            if (((JsonElement)node).getName().equals(key))
            {
              current = (JsonElement)node;
              break;
            }
          }
          if (current == null)//didn't find a node
          {
            current = new JsonElement(key, "");
            if (isLast)
            {
              if (type == JsonElement.TYPE_ARRAY && val != null)
              {
                JsonElement arr = new JsonElement("", val);
                current.addChild(arr);
              }
              else
              {
                current.setValue(val);
              }
              current.setType(type);
            }
            nodes.add(current);
          }
          else
          {
            if (type == JsonElement.TYPE_ARRAY && index > 0){
              newElement = new JsonElement("", val);
              if(current.getChildren().size()>0 && current.getChild(0).getName().equals("Row")){
                JsonElement child = new JsonElement("Row", "", JsonElement.TYPE_ARRAY);
                child.addChild(newElement);
                current.addChild(child);
              }
              else{
                current.addChild(newElement);
              }
            }else{
              if (isLast && type > JsonElement.TYPE_NULL)
                current.setType(type);
            }
          }
        }
        else
        {
          compareIndex = -1;
          matchNodeIndex = -1;
          boolean found = false;
          // Counts the earlier siblings with the same key until the requested index is reached.
          // For a final array key, compareIndex jumps to that array's last element position
          // instead.
          for (int c = 0; compareIndex < index && c < current.getChildren().size(); c++)
          {
            if (current.getChild(c).getName().equals(key))
            {
              found = true;
              matchNodeIndex = c;
              if (isLast && (
                  (type == JsonElement.TYPE_ARRAY && !key.equals("Row")) ||
                  (this.mergeRows && current.getChild(c).getType() == JsonElement.TYPE_ARRAY)
              ))
              {
                compareIndex = current.getChild(c).getChildren().size() - 1;
              }
              else
                compareIndex++;
            }
          }
          if (this.mergeRows)
          {
            if (!found)
            {
              newElement = new JsonElement(key, isLast ? val : "", type);
              if (current.getChildren().size() > 0 && !current.getName().equals("Row"))
                current.setType(JsonElement.TYPE_OBJECT);//if this current array is containing other elements, it will be treated as an object
              current.addChild(newElement);
              current = newElement;
            }
            else
            {//else we have elements with the same name
              // Example: with two "a" children, a[1] matches the second one (compareIndex 1),
              // while a[2] takes the add-to-row branch.
              if (compareIndex == index)
              {//if the element with that right index exists
                if (isLast)
                {//at the end of xpath, add the value
                  current = current.getChild(matchNodeIndex);
                  current.setValue(val);
                }
                else
                {
                  current = current.getChild(matchNodeIndex);
                }
              }
              else if (matchNodeIndex >= 0 && matchNodeIndex < current.getChildren().size())
              {//it will add to an existing row
                JsonElement theChild = current.getChild(matchNodeIndex);
                if(isLast)
                {
                  // A scalar that gets a second value becomes an array, and its old value turns
                  // into the first element.
                  if(theChild.getChildren().size() == 0 && theChild.getType() != JsonElement.TYPE_ARRAY){
                    // turn a plain value into an array holding that value
                    JsonElement rowElement = new JsonElement("", theChild.getValue());
                    theChild.setValue("");
                    theChild.setType(JsonElement.TYPE_ARRAY);
                    theChild.addChild(rowElement);
                  }
                  if(!theChild.getChild(0).getName().equals("Row"))
                    theChild.addChild(new JsonElement("", val));
                }
                else
                {
                  if (!theChild.getChild(0).getName().equals("Row"))
                  {
                    // The existing children are moved into the first "Row", and a new empty "Row"
                    // is started for the new index.
                    newElement = new JsonElement("Row", JsonElement.TYPE_OBJECT, new Vector(theChild.getChildren()));
                    theChild.clearChildren();
                    theChild.setType(JsonElement.TYPE_OBJECT);
                    theChild.addChild(newElement);
                    newElement = new JsonElement("Row", "", JsonElement.TYPE_OBJECT);
                    theChild.addChild(newElement);
                    current = newElement;
                  }
                  else
                  {
                    if(index == theChild.getChildren().size())
                    {
                      JsonElement element = new JsonElement("Row", "", JsonElement.TYPE_ARRAY);
                      theChild.addChild(element);
                      current = element;
                    }
                    else
                      current = theChild.getChild(theChild.getChildren().size() - 1);
                  }
                }
              }
              else//if the index isn't in bounds, throw an error
              {
                // Reached only when a same-name child was found but no index matched, so it does
                // not fire for an unseen name.
                throw new FunctionException("Invalid Xpath", "XPath index is invalid.  You have skipped a repeated element.");
              }
            }
          }
          else
          {
            if (!found)
            {
              if (isLast && type == JsonElement.TYPE_ARRAY && val != null)
              {
                current.setType(JsonElement.TYPE_OBJECT);
                if (!mergeRows && !StringUtil.isNullOrEmpty(val))
                {
                  newElement = new JsonElement(key, val, type);
                }
                else
                {
                  newElement = new JsonElement(key, "", type);
                  newElement.addChild(new JsonElement("", val));
                }
              }
              else if (key.equals("Row"))
              {
                for (int e = 0; e < current.getChildren().size(); e++)
                {
                  // Every non-Row sibling is wrapped into its own "Row" array, so a Row key never
                  // sits beside plain fields.
                  if (!current.getChild(e).getName().equals("Row"))
                  {
                    JsonElement theChild = current.getChild(e);
                    JsonElement theNewChild = new JsonElement(theChild.getName(), theChild.getValue(), theChild.getType(), new Vector(theChild.getChildren()));
                    theChild.clearChildren();
                    theChild.setName("Row");
                    theChild.setValue("");
                    theChild.setType(JsonElement.TYPE_ARRAY);
                    theChild.addChild(theNewChild);
                  }
                }
                newElement = new JsonElement(key, isLast ? val : "", type < JsonElement.TYPE_OBJECT ? JsonElement.TYPE_OBJECT : type);//at the end of the path, add the value
              }
              else if (isLast)
              {
                if (type == JsonElement.TYPE_ARRAY)
                  current.setType(JsonElement.TYPE_OBJECT);
                newElement = new JsonElement(key, val, type);
              }
              else{
                if(current.getName().equals("Row"))
                  current.setType(JsonElement.TYPE_OBJECT);
                newElement = new JsonElement(key, "", JsonElement.TYPE_OBJECT);
              }
              current.addChild(newElement);
              current = newElement;
            }
            else//else we have elements with the same name
            {
              if (compareIndex == index)//if the element with that right index exists
              {
                current = current.getChild(matchNodeIndex);//at the end of xpath, add the value
                if (isLast)
                {
                  current.setValue(val);
                }
              }
              else if (compareIndex == index - 1)//the next repeated element, add value
              {
                if(key.equals("Row"))
                {
                  newElement = new JsonElement("Row", "", type < JsonElement.TYPE_OBJECT ? JsonElement.TYPE_OBJECT : type);
                  if (isLast)
                  {
                    newElement.addChild(new JsonElement("", val, type));
                  }
                  current.addChild(newElement);
                  current = newElement;
                }
                else if (isLast && type == JsonElement.TYPE_ARRAY){
                  JsonElement theChild = current.getChild(matchNodeIndex);
                  JsonElement elem;
                  if(theChild.getChildren().size()>0 && theChild.getChild(0).getName().equals("Row")){
                    elem = new JsonElement("Row", "", JsonElement.TYPE_ARRAY);
                    elem.addChild(new JsonElement("", val));
                  }else{
                    elem = new JsonElement("", val);
                  }
                  current.getChild(matchNodeIndex).addChild(elem);
                }else{
                  newElement = new JsonElement(key, val);
                  current.addChild(newElement);
                  current = newElement;
                }
              }
              else if (isLast)//at the end of the path, only the type of the matched element is set
              {
                current = current.getChild(matchNodeIndex);
                current.setType(type);
              }
              else//if the index isn't in bounds, throw an error
              {
                throw new FunctionException("Invalid Xpath", "XPath index is invalid.  You have skipped a repeated element.");
              }
            }
          }
        }
      }
    }
    catch (FunctionException ex)
    {
      // FunctionException is rethrown as ExceptionWrapper. ExceptionWrapper is passed into the
      // catch in main, so it must be a FunctionException subtype.
      throw new ExceptionWrapper("Error adding XPath: " + ex.getDescription());
    }
    finally
    {
      // Resetting current makes the next call start again from the root list, also after an
      // exception.
      current = null;
    }
  }

  private int parseIndex(String xPath) throws FunctionException
  {
    int indexStart = xPath.indexOf('[');
    // The first "]" anywhere in the segment is used. Without both brackets the index is "0".
    int indexEnd = xPath.indexOf(']');
    String indexStr = "0";

    if (indexStart >= 0 && indexEnd >= 0)
    {
      indexStr = xPath.substring(indexStart + 1, indexEnd);
    }

    try
    {
      return StringUtil.parseInt(indexStr);
    }
    catch (Exception e)
    {
      throw new FunctionException("JsonWriter Error", "Illegal XPath, predicate only supports indicies. XPath=" + xPath);
    }
  }

  private String escapeValue(String value)
  {
    if (value == null || !this.escapeValues)
      return value;
    else
      return StringUtil.quoteJson(value);
  }

  private String stripIndex(String val)
  {
    int indexStart = val.indexOf('[');

    return indexStart >= 0 ? val.substring(0, indexStart) : val;
  }

  @Override
  public String toString()
  {
    StringBuilder jsonXpath = new StringBuilder();
    for (int i = 0; i < nodes.size(); i++)
    {
      ((JsonElement)nodes.get(i)).writeJson("", jsonXpath, this.pretty);
    }
    // A lone empty object or array is returned as "".
    if(jsonXpath.toString().equals("[]") || jsonXpath.toString().equals("{}"))
      return "";
    return jsonXpath.toString();
  }

  public static void main(String[] args)
  {
    try
    {
      XPathBuilder j = new XPathBuilder();
      j.addValueAt("/prim", "", JsonElement.TYPE_NULL);
      System.out.println(j.toString());
    }
    catch(FunctionException ex)
    {
      System.out.println(ex.getDescription());
    }
  }
}
