package QualaRex;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Item holding named attribute values, backed either by an RsbItem2 or by an RsbItem.
 * Optional child items are consulted when a value is not found in this item.
 * @see QualaRex.RsbItem
 * @see QualaRex.RsbItem2
 */
public class AttributeItem {
  /**
   * Selects the backing structure: when true only vectorImpl is set, otherwise only hashImpl;
   * every method branches on this flag.
   */
  private boolean vectorBased = true;
  private RsbItem2 vectorImpl = null;
  private RsbItem hashImpl = null;
  /**
   * Re-entrancy flag set while lookupValues or collectValues runs on this item, so a child list
   * that leads back here returns nothing instead of recursing forever.
   */
  private boolean resolving = false;
  /**
   * Created lazily; null means no child items, and getChildren or getChildList replace it with an
   * empty vector on first call.
   */
  private java.util.Vector children = null;

  /**
   * The optional name of this item.
   */
  public String name = null;

  /**
   * Created lazily by putExtraAttribute or getExtraAttributes; keys are stored after
   * FileUtil2.sanitizeAlnum.
   */
  private java.util.HashMap extraAttributes = null;

  /**
   * Creates a new instance of an item named "anonymous".
   */
  public AttributeItem() {
    this("anonymous", false);
  }

  /**
   * Creates a new instance of an item named "anonymous".
   * @param caseSensitive whether the attribute name lookup within the item is
   * case sensitive
   */
  public AttributeItem(boolean caseSensitive) {
    this("anonymous", caseSensitive);
  }

  /**
   * Creates a new instance of an item with the given name.
   * @param itemName the item name
   */
  public AttributeItem(String itemName) {
    this(itemName, false);
  }

  /**
   * Creates a new instance of an item with the given name.
   * @param itemName the item name
   * @param caseSensitive whether the attribute name lookup within the item is
   * case sensitive
   */
  public AttributeItem(String itemName, boolean caseSensitive) {
    name = itemName;
    // vectorBased is still at its initializer here, so this constructor always builds an RsbItem2.
    if (vectorBased) {
      vectorImpl = new RsbItem2(caseSensitive);
    } else {
      hashImpl = new RsbItem(caseSensitive);
    }
  }

  /**
   * Creates an item with the given name backed by the given RsbItem2.
   * @param itemName the item name
   * @param impl the backing implementation object
   */
  public AttributeItem(String itemName, RsbItem2 impl) {
    name = itemName;
    vectorBased = true;
    vectorImpl = impl;
  }

  /**
   * Creates an item with the given name backed by the given RsbItem.
   * @param itemName the item name
   * @param impl the backing implementation object
   */
  public AttributeItem(String itemName, RsbItem impl) {
    name = itemName;
    vectorBased = false;
    hashImpl = impl;
  }

  /**
   * Creates a copy of the given item with a copied backing structure, its extra attributes
   * and its value vector.
   * @param source the item to copy
   * @param withChildren if <code>true</code>, the child items are added to the copy as well
   * @return the copy
   * @throws FunctionException any error while copying
   */
  public static AttributeItem copy(AttributeItem source, boolean withChildren)
          throws FunctionException {
    AttributeItem retValue;
    if (source.isVectorBased()) {
      // Only the backing structure is copied through copyOf; the child items below are added by
      // reference, so the copy and the source share the same child objects.
      retValue = new AttributeItem(source.name, RsbItem2.copyOf(source.vectorImpl));
    } else {
      retValue = new AttributeItem(source.name, RsbItem.copyOf(source.hashImpl));
    }

    if (withChildren && (source.children != null)) {
      retValue.children = new Vector();
      for (int i = 0; i < source.children.size(); i++) {
        AttributeItem item = (AttributeItem) source.children.elementAt(i);
        retValue.children.add(item);
      }
    }

    if (source.extraAttributes != null) {
      Enumeration keys = FileUtil2.keysEnumeration(source.extraAttributes);
      while (keys.hasMoreElements()) {
        String key = (String) keys.nextElement();
        retValue.putExtraAttribute(key, (String) source.extraAttributes.get(key));
      }
    }

    // Runs last so the value vector of the source replaces whatever the copied backing structure
    // carried.
    retValue.setValues(source.getValues());
    return retValue;
  }

  /**
   * Creates a new item that shares the attribute structures of the given item.
   * @param source the item to copy
   * @param withChildren if <code>true</code>, the new item shares the child list of the source
   * @return the new item
   */
  public static AttributeItem shallowCopy(AttributeItem source, boolean withChildren) {
    AttributeItem retValue;
    if (source.isVectorBased()) {
      // isPresent returns the case sensitivity flag, so the new structure keeps the lookup mode of
      // the source.
      RsbItem2 impl = new RsbItem2(source.isPresent());
      try {
        // getAttributeMap throws only for RsbItem-backed items, which cannot reach this branch.
        impl.setAttributes(source.getAttributeMap());
      } catch (FunctionException e) {
        // the attribute map is left unset
      }
      retValue = new AttributeItem(source.name, impl);
    } else {
      RsbItem impl = new RsbItem(source.isPresent());
      impl.setAttributes(source.hashImpl.getAttributes());
      impl.setValues(source.hashImpl.getValues());
      retValue = new AttributeItem(source.name, impl);
    }

    if (withChildren) {
      // The child vector itself is shared, so adding or clearing children on either item affects
      // both.
      retValue.children = source.children;
    }

    retValue.setValues(source.getValues());
    return retValue;
  }

  /**
   * Creates a copy of the given item filtering only by the given key value.
   * @param key a string containing the key to filter.
   * @param resolve if <code>true</code> a resolving operation is done.
   * @return a new copy of item containing only the filtered elements.
   * @throws FunctionException
   * @see #getAttribute(String)
   */
  public AttributeItem filterItem(String key, boolean resolve)
          throws FunctionException {
    boolean present = false;
    // The copy keeps the case sensitivity of this item.
    if (vectorBased) {
      present = vectorImpl.isCaseSensitive();
    } else {
      present = hashImpl.isCaseSensitive();
    }
    AttributeItem retValue = new AttributeItem(name, present);
    // Names matching the key, including those of child items when resolve is true.
    Vector searchResults = searchItems(key, resolve);

    // now that selected element names are retrieved, get filter values and store those
    for (int i = 0; i < searchResults.size(); i++) {
      String value = (String) searchResults.elementAt(i);
      if (vectorBased) {
        // A new vector is built for each name, so the filtered item does not share value lists
        // with this item or its children.
        Vector vec = new Vector(lookupValues(value, resolve));
        retValue.putValues(value, vec);
      } else {
        String vec = getAttributeValue(value, resolve);
        // In this branch each match is stored under its own matched name.
        retValue.setAttribute(value, vec);
      }
    }

    return retValue;
  }

  /**
   * Indicates whether the attribute name lookup of this item is case sensitive.
   * @return the case sensitivity flag of the backing structure
   */
  public boolean isPresent() {
    if (vectorBased) {
      return vectorImpl.isCaseSensitive();
    }
    return hashImpl.isCaseSensitive();
  }

  /**
   * Sets whether the attribute name lookup of this item is case sensitive.
   * @param _present the flag to set
   */
  public void setPresent(boolean _present) throws FunctionException {
    if (vectorBased) {
      vectorImpl.setCaseSensitive(_present);
    } else {
      hashImpl.setCaseSensitive(_present);
    }
  }

  /**
   * Appends a child item to this parent item. If child items are fed to a parent, then
   * the get operations on this parent consults the given child items to get values when the
   * attribute is not found in this parent.
   * @param object the child item to declare
   */
  public void addChild(AttributeItem object) {
    if (children == null) {
      children = new Vector();
    }

    // avoids duplicates
    for (int i = 0; i < children.size(); i++) {
      // Compares identity, not equals, so two distinct items with equal content can both be added.
      if (((AttributeItem) children.get(i)) == object) {
        return;
      }
    }

    children.add(object);
  }

  /**
   * Gets the list of child items registered to this item.
   * @return a vector of childs
   */
  public java.util.Vector getChildren() {
    if (children == null) {
      children = new Vector();
    }
    return children;
  }

  /**
   * Replaces the full list of children by a new vector.
   * @param list the new child list
   */
  public void setChildren(java.util.Vector list) {
    children = list;
  }

  /**
   * Removes all the child items that were registered to this item using e.g. {@link #addChild(QualaRex.AttributeItem)}.
   */
  public void clearChildren() {
    if (children != null) {
      children.clear();
    }
  }

  /**
   * Replaces an existing value or adds a new one under the given name.
   * @param name the attribute name
   * @param value the value to add
   */
  public void replaceValue(String name, String value)
          throws FunctionException {
    if (vectorBased) {
      vectorImpl.addValidValue(name, value);
    } else {
      hashImpl.addValue(name, value);
    }
  }

  /**
   * Resets the attributes matching the given name.
   * If the name is <code>null</code>, '*' or '*:*', no name list is passed, which selects everything.
   * @param name an attribute name
   */
  public void resetAttribute(String name)
          throws FunctionException {
    Vector list = null;
    // Each of these selects every attribute, so the backing structure is given a null list.
    if ((name == null) || (name.equals("*"))
            || (name.equals("*:*"))) {
      list = null;
    } else {
      // Children are not searched here, so only names held by this item are reset.
      list = searchItems(name, false);
    }
    if (vectorBased) {
      vectorImpl.removeAttributes(list);
    } else {
      hashImpl.removeKeys(list);
    }
  }

  /**
   * Obtains the attribute hash for the current item.
   * @return the attribute hash
   * @throws FunctionException if the item is not backed by an RsbItem2
   */
  public java.util.HashMap getAttributeMap()
          throws FunctionException {
    if (vectorBased) {
      return vectorImpl.getAttributes();
    }
    throw new FunctionException("rsbVectorItem", "The attribute hash is not available for the Vector items.");
  }

  /**
   * Gets a reference to the current value vector.
   * @return the value vector
   */
  public java.util.Vector getValues() {
    if (vectorBased) {
      return vectorImpl.getSearchPrefixes();
    }
    return hashImpl.getNamespaces();
  }

  /**
   * Adds a new value to the value vector.
   * @param name a value to set
   */
  public void addValue(String name)
          throws FunctionException {
    java.util.Vector namespaces = getValues();
    // getValues returns the live vector of the backing structure, so the value is appended in
    // place.
    namespaces.add(name);
  }

  /**
   * Replaces the current value vector.
   * @param values the new value vector
   */
  public void setValues(java.util.Vector values) {
    if (vectorBased) {
      vectorImpl.setSearchPrefixes(values);
    } else {
      hashImpl.setNamespaces(values);
    }
  }

  /**
   * Assigns all the attributes and values of the given source item to this
   * item.
   * @param source a source item to assign
   * @param undoable if <code>true</code>, the child items of the source are added as well
   */
  public void assignFrom(AttributeItem source, boolean undoable)
          throws FunctionException {
    // handle attribute names and values here
    if (vectorBased) {
      // Reads source.vectorImpl directly, so the source must use the same backing kind as this
      // item.
      vectorImpl.merge(source.vectorImpl);
    } else {
      hashImpl.mergeItem(source.hashImpl);
    }

    if (undoable && (source.children != null)) {
      // handles the children
      if (children == null) {
        children = new Vector();
      }

      for (int i = 0; i < source.children.size(); i++) {
        AttributeItem item = (AttributeItem) source.children.elementAt(i);
        // Unlike addChild, no duplicate check is made; a child already present is added again.
        children.add(item);
      }
    }
  }

  /**
   * Looks in the internal structure for the given key and returns its location.
   * @param key the key to look for
   * @return the index reported by the backing structure
   * @throws FunctionException if the item is backed by an RsbItem2
   */
  public int findKeyIndex(String key) throws FunctionException {
    if (vectorBased) {
      // The error text speaks of a hashtable, but it is raised for RsbItem2-backed items.
      throw new FunctionException("rsbHashItem", "Using a key index is not applicable for a hashtable based item.");
    }
    return hashImpl.getIndex(key);
  }

  /**
   * This method returns the first available string value in the attribute string. If
   * there is several value parts and no index is given, this method will return an exception.<br>
   * It handles the look up in the optional child items.
   * @param name   a namespace:name or a My name
   * @return a value or null
   * @throws QualaRex.FunctionException
   * @see #getAttributeValue(String, boolean)
   */
  public String getAttribute(String name) throws FunctionException {
    return getAttributeValue(name, true);
  }

  /**
   * This method returns the first available string value in the attribute string. If
   * there is several value parts and no index is given, this method will return an exception.
   * @param name   a namespace:name or a My name
   * @param lookup if <code>true</code>, the child items are also looked up.
   * @return a value or null
   * @throws QualaRex.FunctionException
   */
  public String getAttributeValue(String name, boolean lookup)
          throws FunctionException {
    String nmOnly = name;
    ColumnDefinition col = null;

    if (vectorBased) {
      // A null result means the name could not be parsed, and the method then returns null rather
      // than throwing.
      col = FileUtil2.parseNameWithCase(nmOnly, vectorImpl.isCaseSensitive());
    } else {
      col = FileUtil2.parseNameWithCase(nmOnly, hashImpl.isCaseSensitive());
    }
    String retValue = null;

    if (col == null) {
      return retValue;
    }

    return resolveValue(col, lookup);
  }

  /**
   * Resolves an attribute name using the parsed column definition.
   * @param col a previously parsed column name with or without a namespace.
   * @param resolve <code>true</code> if the child items must be consulted too.
   * @return the string value result.
   * @throws FunctionException if several values exist and no index was given.
   */
  public String resolveValue(ColumnDefinition col, boolean resolve)
          throws FunctionException {
    String retValue = null;
    Vector v = null;

    // countAll asks for the number of distinct matching names, not of values: three matching names
    // give "3".
    if (col.countAll) {
      // counting the matching names
      java.util.HashMap hm = new java.util.HashMap();
      collectValues(col, hm, resolve);
      retValue = "" + hm.size();
    } else {
      if (col.namespace == null) {
        v = lookupValues(col.name, resolve);
      } else {
        v = lookupValues(col.namespace + ":" + col.name, resolve);
      }

      if (v != null) {
        if (col.indexed) {
          // An index of -1 asks for the list size, so two values give "2".
          if (col.index == -1) {
            retValue = "" + v.size(); // returns list size
          } else if (v.size() >= col.index) {
            retValue = (String) v.elementAt(col.index - 1); // indices start with 1 for users
          }
        } else {
          // With no index, a name holding several values is an error rather than a silent first
          // pick.
          if (v.size() > 1) {
            throw new FunctionException("rsb:item",
                    "More than one value is available for the attribute '" + col.name
                            + "'. Please be explicit by using a name of the form attrname#1.");
          } else if (v.size() == 1) {
            retValue = (String) v.elementAt(0);
          }
        }
      }
    }
    return retValue;
  }

  /**
   * This method returns the string value of the attribute at the given index.
   * @param name a namespace:name or a My name
   * @param index the one based index
   * @return the value or null
   * @exception FunctionException generic error
   * @see #getAttributeAt(String,boolean,int)
   */
  public String getAttributeAt(String name, int index) throws FunctionException {
    return getAttributeAt(name, true, index);
  }

  /**
   * Gets an indexed attribute. The index is a 1 based value.
   * @param name an attribute name
   * @param doLookup if <code>true</code>, the child items are also looked up
   * @param index an index
   * @return the value if found
   * @throws FunctionException for a 0 index or an invalid name
   * @see #getAttributeAt(String, int)
   */
  public String getAttributeAt(String name, boolean doLookup, int index)
          throws FunctionException {
    String retValue = null;
    Vector v = null;

    if (index == 0) {
      throw new FunctionException("rsb:item", "Attribute value index cannot be 0. Attribute value index start from 1.");
    }

    if (vectorBased) {
      ColumnDefinition col = FileUtil2.parseNameWithCase(name, vectorImpl.isCaseSensitive());
      // Indexed or counting names are rejected here because the index comes from the parameter.
      if ((col == null) || col.indexed || col.countAll) {
        throw new FunctionException("rsb:item", "Invalid attribute name: '" + name + "'.");
      }

      if (col.namespace == null) {
        v = lookupValues(col.name, doLookup);
      } else {
        v = lookupValues(col.namespace + ":" + col.name, doLookup);
      }
    } else {
      // RsbItem-backed items pass the raw name without parsing, so a namespace prefix is kept as
      // written.
      v = lookupValues(name, doLookup);
    }

    if ((v != null) && (v.size() >= index)) {
      retValue = (String) v.elementAt(index - 1);
    }
    return retValue;
  }

  /**
   * Returns the value found at a given index in the map.
   * This method throws an exception for multiple values at this index.
   * @param index the zero based index to apply in the map
   * @return a string or null
   * @exception FunctionException generic error
   */
  public String getValueByIndex(int index) throws FunctionException {
    if (vectorBased) {
      throw new FunctionException("rsbHashItem", "Using an index is not applicable for a hashtable based item.");
    }

    // Out-of-range zero based indices give null instead of an exception.
    if ((index < 0) || (index >= hashImpl.getValues().size())) {
      return null;
    }

    // A Vector means several values, and a single String means one value; any other type is
    // rejected.
    if (hashImpl.getValueAt(index) instanceof Vector) {
      throw new FunctionException("rsb:item",
              "More than one value is available for the attribute at index '" + index
                      + "'. Please be explicit by using the getAttr(index, arrayIndex) method.");
    } else if (hashImpl.getValueAt(index) instanceof String) {
      return (String) hashImpl.getValueAt(index);
    } else if (hashImpl.getValueAt(index) == null) {
      return null;
    } else {
      throw new FunctionException("rsbgetAttrCount",
              "Object type returned by getValue is not supported:" + hashImpl.getValueAt(index).getClass().getName());
    }
  }

  /**
   * Gets the value string at the given index and the given array index.
   * @param index the zero based index
   * @param ai the array index
   * @return a string or null
   * @throws FunctionException any error in table
   */
  public String getValueByIndex(int index, int ai)
          throws FunctionException {
    if (vectorBased) {
      throw new FunctionException("rsbHashItem", "Using an index is not applicable for a hashtable based item.");
    }
    return hashImpl.getStringAt(index, ai);
  }

  /**
   * This method counts the number of values for a given attribute value string.
   * @param name a namespace:name or a My name
   * @return the number of values for this attribute.
   * @throws QualaRex.FunctionException
   */
  public int countValues(String name)
          throws FunctionException {
    return countValues(name, true);
  }

  /**
   * This method counts the number of values for a given attribute value string.
   * @param name a namespace:name or a My name
   * @param lookup if <code>true</code>, the child items are also looked up
   * @return the number of values for this attribute.
   * @throws QualaRex.FunctionException
   */
  public int countValues(String name, boolean lookup)
          throws FunctionException {
    ColumnDefinition col = null;

    if (vectorBased) {
      col = FileUtil2.parseNameWithCase(name, vectorImpl.isCaseSensitive());
    } else {
      col = FileUtil2.parseNameWithCase(name, hashImpl.isCaseSensitive());
    }
    if ((col == null) || col.countAll) {
      throw new FunctionException("rsb:item", "Invalid attribute name: '" + name + "'.");
    }

    Vector v = null;

    if (col.namespace == null) {
      v = lookupValues(col.name, lookup);
    } else {
      v = lookupValues(col.namespace + ":" + col.name, lookup);
    }

    int cnt = 0;
    if (v != null) {
      // An indexed name counts as 1 when that position exists; otherwise every value is counted,
      // so "a#5" on three values gives 3.
      if (col.indexed && (v.size() >= col.index)) {
        // the indexed value exists
        cnt = 1;
      } else {
        cnt = v.size();
      }
    }

    return cnt;
  }

  /**
   * This method counts the number of values for a given attribute value string.
   * @param index the hashtable <i>zero based</i> index
   * @return the number of values for this attribute.
   * @throws QualaRex.FunctionException
   */
  public int countValuesAt(int index) throws FunctionException {
    if (vectorBased) {
      throw new FunctionException("rsbHashItem", "Using an index is not applicable for a hashtable based item.");
    }

    // Out-of-range indices count as zero values.
    if ((index < 0) || (index >= hashImpl.getValues().size())) {
      return 0;
    }

    if (hashImpl.getValueAt(index) instanceof Vector) {
      return ((Vector) hashImpl.getValueAt(index)).size();
    } else if (hashImpl.getValueAt(index) instanceof String) {
      return 1;
    } else if (hashImpl.getValueAt(index) == null) {
      return 0;
    } else {
      throw new FunctionException("rsbgetAttrCount",
              "Object type returned by getValue is not supported:" + hashImpl.getValueAt(index).getClass().getName());
    }
  }

  /**
   * Gets a reference to the value vector for the given name.
   * @param namespace the attribute name.
   * @param lookup if <code>true</code>, the child items are searched when nothing is found here
   * @return a reference to a vector
   */
  public java.util.Vector lookupValues(String namespace, boolean lookup) {
    Vector retValue = null;

    // Already inside a lookup on this item, so the cycle ends here with null.
    if (resolving) {
      return retValue; // guards against cyclic child references
    }

    resolving = true;

    // calls either child type
    if (vectorBased) {
      retValue = vectorImpl.getValues(namespace);
    } else {
      retValue = hashImpl.getValueList(namespace);
    }

    // if none found, look into the children starting with the head
    if ((retValue == null) && lookup && (children != null)) {
      // Children are tried in insertion order and the first non-null result wins; deeper children
      // are searched recursively.
      for (int i = 0; i < children.size(); i++) {
        AttributeItem item = (AttributeItem) children.elementAt(i);
        retValue = item.lookupValues(namespace, lookup);
        if (retValue != null) {
          break;
        }
      }
    }

    // restores flag for next calls
    resolving = false;

    return retValue;
  }

  /**
   * Same as {@link #lookupValues(String, boolean)}, but returns the first value.
   * @param namespace the attribute name
   * @param lookup if <code>true</code>, the child items are also looked up
   * @return the first value or null.
   */
  public String getFirstValue(String namespace, boolean lookup) {
    Vector vv = lookupValues(namespace, lookup);
    if ((vv != null) && (vv.size() >= 1)) {
      return (String) vv.elementAt(0);
    }
    return null;
  }

  /**
   * Gets the list of child items registered to this item.
   * @return a vector of childs
   */
  public java.util.Vector getChildList() {
    if (children == null) {
      children = new Vector();
    }
    return children;
  }

  /**
   * Returns the names matching the given column name, including the child items.
   * @param col a column name/namespace definition.
   * @return a list of names
   * @see #searchItems(String, boolean)
   */
  public Vector findValues(String col) {
    return searchItems(col, true);
  }

  /**
   * Collects the matching names into the given hashmap. This method
   * is used to feed the counters and value lists.
   * @param col the parsed column to search
   * @param hm the hashmap that will be fed
   * @param exten <code>true</code> if the child items must be searched too
   */
  private void collectValues(ColumnDefinition col, java.util.HashMap hm,
                             boolean exten) {
    if (resolving) {
      return;
    }

    resolving = true;

    // calls either child type
    if (vectorBased) {
      vectorImpl.collectMatches(col, hm, exten);
    } else {
      hashImpl.filterByPrefix(col, hm, exten);
    }

    // Unlike lookupValues, every child is visited, and the names are merged into one map so
    // duplicates count once.
    if (exten && (children != null)) {
      for (int i = 0; i < children.size(); i++) {
        AttributeItem item = (AttributeItem) children.elementAt(i);
        item.collectValues(col, hm, exten);
      }
    }

    // restores flag for next calls
    resolving = false;
  }

  /**
   * Retrieves the attribute names matching the given name.
   * @param name the name to search, <code>null</code> meaning "*:*"
   * @param deep <code>true</code> if the child items must be searched too
   * @return a list of names
   */
  public Vector searchItems(String name, boolean deep) {
    HashMap subset = null;
    String columnName = name;
    if (columnName == null) {
      // A null name searches everything.
      columnName = "*:*"; // default is searching all extended attributes...
    }

    subset = new java.util.HashMap();

    ColumnDefinition col = null;

    if (vectorBased) {
      col = FileUtil2.parseNameWithCase(columnName, vectorImpl.isCaseSensitive());
    } else {
      col = FileUtil2.parseNameWithCase(columnName, hashImpl.isCaseSensitive());
    }
    // An unparsable name yields an empty list, never null.
    if (col == null) {
      return new Vector();
    }

    collectValues(col, subset, deep);

    // now that we have the list of names, we can create the array
    java.util.Vector namingList = new java.util.Vector();
    java.util.Enumeration keys = FileUtil2.keysEnumeration(subset);
    while (keys.hasMoreElements()) {
      String retrievedKey = (String) keys.nextElement();
      namingList.add(retrievedKey);
    }

    return namingList;
  }

  /**
   * Sets the given value and does not raise any errors.
   * @return the result of the set operation, or <code>false</code> on error
   */
  public boolean trySetValue(String columnName, String value) {
    try {
      // The true flag is passed down to the backing structure; any FunctionException still thrown
      // becomes false.
      return setValueChecked(columnName, value, true);
    } catch (FunctionException e) {
    }
    return false;
  }

  /**
   * Sets the given attribute names value.
   * @param key the attribute name
   * @param value the value
   * @throws FunctionException
   */
  public void setAttribute(String key, String value) throws FunctionException {
    setValueChecked(key, value, false);
  }

  /**
   * Sets the values list to the given key. The key value
   * must be valid.
   * @param key a namespace:name or a My name
   * @param value the values
   */
  public void setValueList(String key, Vector value) throws FunctionException {
    if (vectorBased) {
      String nmOnly = key;
      ColumnDefinition col = FileUtil2.parseNameWithCase(nmOnly, vectorImpl.isCaseSensitive());
      // Only a plain name or namespace:name is accepted; the values are stored under the parsed
      // full name.
      if ((col == null) || col.indexed || col.countAll) {
        throw new FunctionException("rsb:item", "Invalid attribute name: '" + key + "'.");
      }

      putValues(col.fullName, value);
    } else {
      putValues(key, value);
    }
  }

  /**
   * Sets a value to a given key field.
   * @param key the key to look up
   * @param value the value to set
   * @param ignoreEx flag passed to the backing structure
   * @return the result of the backing structure
   */
  private boolean setValueChecked(String key, String value, boolean ignoreEx)
          throws FunctionException {
    if (vectorBased) {
      return vectorImpl.setValue(key, value, ignoreEx);
    } else {
      return hashImpl.setValueChecked(key, value, ignoreEx);
    }
  }

  /**
   * Replaces the full list of children by a new vector.
   * @param list the new child list
   */
  public void replaceChildren(java.util.Vector list) {
    children = list;
  }

  /**
   * Sets a value for the given name.
   * @param namespace the name
   * @param value a value string
   */
  public void setValueRaw(String namespace, String value) {
    if (vectorBased) {
      vectorImpl.replaceValue(namespace, value);
    } else {
      hashImpl.setStringValue(namespace, value);
    }
  }

  /**
   * Sets a value for the given key; only applies when backed by an RsbItem2.
   * @param value a value string
   */
  public void setVectorValue(String key, String value) {
    // No effect on RsbItem-backed items.
    if (vectorBased) {
      vectorImpl.replaceValue(key, value);
    }
  }

  /**
   * Puts a vector of values for the given key.
   * @param key the key to set
   * @param value the vector to set for this key name
   */
  public void putValues(String key, java.util.Vector value) {
    if (vectorBased) {
      vectorImpl.putValues(key, value);
    } else {
      hashImpl.setObject(key, value);
    }
  }

  /**
   * Sets the given attribute hash.
   * @param hm the new attribute hashtable to inject
   * @throws FunctionException if the item is not backed by an RsbItem2
   * @see #getAttributeMap()
   */
  public void setAttributeMap(java.util.HashMap hm)
          throws FunctionException {
    if (vectorBased) {
      vectorImpl.setAttributes(hm);
    } else {
      throw new FunctionException("rsbVectorItem", "Hashes are not supported in vector based items.");
    }
  }

  /**
   * Transforms the data to a string representation.
   *
   * @return the string
   */
  @Override
  public String toString() {
    if (vectorBased) {
      return vectorImpl.toString();
    }
    return hashImpl.toString();
  }

  /**
   * Switches the backing structure; a change replaces it by a new empty one.
   * @param hashBased <code>true</code> to use an RsbItem
   */
  public void setHashBased(boolean hashBased) {
    // Equal flags mean the requested backing is already in use.
    if (vectorBased == !hashBased) {
      // no change here
      return;
    }

    vectorBased = !hashBased;
    // The old structure is dropped, so all attributes and values are lost and case sensitivity
    // resets to false.
    if (vectorBased) {
      vectorImpl = new RsbItem2(false);
      hashImpl = null;
    } else {
      vectorImpl = null;
      hashImpl = new RsbItem(false);
    }
  }

  /**
   * Returns the key index of the backing RsbItem.
   * @return the key index.
   */
  public java.util.HashMap getKeyIndex() throws FunctionException {
    if (vectorBased) {
      throw new FunctionException("rsbHashItem", "Getting key index is not applicable for a hashtable based item.");
    }
    return hashImpl.getAttributes();
  }

  /**
   * Sets the key index of the backing RsbItem.
   * @see #getKeyIndex
   */
  public void setKeyIndex(java.util.HashMap keyIndex) throws FunctionException {
    if (vectorBased) {
      throw new FunctionException("rsbHashItem", "Setting key index is not applicable for a hashtable based item.");
    }
    hashImpl.setAttributes(keyIndex);
  }

  /**
   * Indicates if the item is backed by an {@link QualaRex.RsbItem}.
   *
   * @return <code>true</code> if the attribute names and values are contained in a {@link QualaRex.RsbItem}
   */
  public boolean isHashBased() {
    return !vectorBased;
  }

  /**
   * Gets access to the raw values inside an array of objects.
   *
   * @return the values object.
   * @throws QualaRex.FunctionException if the current item is backed by an RsbItem2.
   */
  public java.util.Vector getRawValues() throws FunctionException {
    if (vectorBased) {
      throw new FunctionException("rsbHashItem", "Getting values is not applicable for a hashtable based item.");
    }
    return hashImpl.getValues();
  }

  /**
   * Assign the values inside an array of objects.
   *
   * @param values a vector of objects
   * @throws QualaRex.FunctionException if the current item is backed by an RsbItem2.
   */
  public void setRawValues(java.util.Vector values) throws FunctionException {
    if (vectorBased) {
      throw new FunctionException("rsbHashItem", "Setting values is not applicable for a hashtable based item.");
    }
    hashImpl.setValues(values);
  }

  /**
   * Indicates if the item is backed by an {@link QualaRex.RsbItem2}.
   *
   * @return <code>true</code> if the attribute names and values are contained in a {@link QualaRex.RsbItem2}
   */
  public boolean isVectorBased() {
    return vectorBased;
  }

  /**
   * Gets an extra attribute from the extra attribute map.
   */
  public String getExtraAttribute(String key) {
    String keyName = null;

    // Lookups use the same sanitized key as putExtraAttribute, so keys that differ only in dropped
    // characters map to one entry.
    keyName = FileUtil2.sanitizeAlnum(key);
    if (keyName == null) {
      return null;
    }

    if (extraAttributes == null) {
      return null;
    }

    return (String) extraAttributes.get(keyName);
  }

  public java.util.HashMap getExtraAttributes() {
    if (extraAttributes == null) {
      extraAttributes = new java.util.HashMap();
    }
    return (extraAttributes);
  }

  /**
   * Sets an extra attribute in this element.
   * @param key the value namespace and name
   * @param value the attribute value
   */
  public void putExtraAttribute(String key, String value) {
    // Empty keys or values are ignored rather than stored or removed.
    if (FileUtil2.isEmpty(key) || FileUtil2.isEmpty(value)) {
      return;
    }

    String keyName = FileUtil2.sanitizeAlnum(key);
    if (keyName == null) {
      return;
    }

    if (extraAttributes == null) {
      extraAttributes = new java.util.HashMap();
    }

    extraAttributes.put(keyName, value);
  }

  /**
   * Removes an extra attribute if it holds the given value.
   */
  public void removeExtraAttribute(String key, String val)
          throws FunctionException {
    if (extraAttributes == null) {
      return;
    }

    if (FileUtil2.isEmpty(key) || FileUtil2.isEmpty(val)) {
      return;
    }

    String keyName = FileUtil2.sanitizeAlnum(key);
    if (keyName == null) {
      return;
    }

    // Removal happens only when the stored value equals val; a different value is left in place.
    String current = (String) extraAttributes.get(keyName);
    if ((current != null) && current.equals(val)) {
      extraAttributes.remove(keyName);
    }
  }


  // The same operations under the names the script tags and operations call them by.

  /**
   * A copy of the item (with its child items when withChildren is set). Its callers copy cached
   * rows outside any error path, so a failed copy is thrown unchecked.
   */
  public static AttributeItem cloneItem(AttributeItem source, boolean withChildren) {
    try {
      return copy(source, withChildren);
    } catch (FunctionException ex) {
      throw new RuntimeException(ex.getMessage(), ex);
    }
  }

  public static AttributeItem copyItem(AttributeItem source, boolean withChildren) throws FunctionException {
    return copy(source, withChildren);
  }

  /**
   * Adds the attributes and the child items of the other item to this one.
   */
  public void addAll(AttributeItem other) throws FunctionException {
    if (other != null) {
      assignFrom(other, true);
    }
  }

  public void copyAttributesFrom(AttributeItem other, boolean withChildren) throws FunctionException {
    assignFrom(other, withChildren);
  }

  /**
   * A new item with the attributes whose names match the pattern (* for all).
   */
  public AttributeItem select(String pattern, boolean resolve) throws FunctionException {
    return filterItem(pattern, resolve);
  }

  public void addAttribute(String name, String value) throws FunctionException {
    setAttribute(name, value);
  }

  /**
   * Declares a namespace: unprefixed names are also looked up under the prefix, and the prefix
   * maps to the uri in the namespace map.
   */
  public void addNamespace(String prefix, String uri) throws FunctionException {
    if (!getValues().contains(prefix)) {
      addValue(prefix);
    }
    putExtraAttribute(prefix, uri);
  }

  /**
   * The declared namespaces, prefix to uri.
   */
  public java.util.HashMap getNamespaceMap() {
    return getExtraAttributes();
  }

  public void clearAttributes(String pattern) throws FunctionException {
    resetAttribute(pattern);
  }

  public int count(String name) throws FunctionException {
    return countValues(name);
  }

  public int countOf(String name) throws FunctionException {
    return countValues(name);
  }

  public int getCount(String name) throws FunctionException {
    return countValues(name);
  }

  public int valueCount(String name) throws FunctionException {
    return countValues(name);
  }

  public int getValueCount(String name) throws FunctionException {
    return countValues(name);
  }

  public Vector findAttributes(String pattern) {
    return searchItems(pattern, false);
  }

  public String[] findNames(String pattern) {
    Vector names = searchItems(pattern, false);
    return (String[]) names.toArray(new String[names.size()]);
  }

  public String[] matchNames(String pattern) {
    return findNames(pattern);
  }

  /**
   * Clears the attributes matching the pattern (* for all): the item starts a new record.
   */
  public void setFilter(String pattern) throws FunctionException {
    resetAttribute(pattern);
  }

  public void setPattern(String pattern) throws FunctionException {
    resetAttribute(pattern);
  }

  public Vector getAttributeNames(String pattern) {
    return searchItems(pattern, false);
  }

  public Vector findValues(String name, boolean lookup) {
    return lookupValues(name, lookup);
  }

  public Vector getValues(String name, boolean lookup) {
    return lookupValues(name, lookup);
  }

  public void setValues(String name, Vector values) {
    putValues(name, values);
  }

  public String get(String name) throws FunctionException {
    return getAttribute(name);
  }

  public String getValue(String name) throws FunctionException {
    return getAttribute(name);
  }

  /**
   * The first value of the attribute, or null.
   */
  public String getAttribute(String name, boolean lookup) {
    return getFirstValue(name, lookup);
  }

  public String getOptional(String name, boolean lookup) throws FunctionException {
    return getAttributeValue(name, lookup);
  }

  public String getValueAt(String name, int index) throws FunctionException {
    return getAttributeAt(name, index);
  }

  public void setValue(String name, String value) throws FunctionException {
    setAttribute(name, value);
  }

  public void put(String name, String value) throws FunctionException {
    setAttribute(name, value);
  }

  public void addValue(String name, String value) throws FunctionException {
    setAttribute(name, value);
  }
}
