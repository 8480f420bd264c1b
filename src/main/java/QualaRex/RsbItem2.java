/*
 * Stores named attributes, each mapped to a vector of string values, with names optionally
 * qualified as prefix:local. setValue and addValidValue first parse a name with the item's case
 * mode and then write to the rebuilt prefix:local key. replaceValue, putValues and appendValue use
 * the key exactly as given. getValues can fall back to a list of search prefixes, and
 * collectMatches reports which keys fit a parsed column definition. All of these share the one
 * attributes map, which getAttributes hands out directly.
 */
package QualaRex;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Holds named attributes, each with a vector of string values.
 */
public class RsbItem2
{
   /**
    * The keys are attribute names, possibly prefix:local, and each value is a Vector of Strings.
    * The map is shared with callers of getAttributes and setAttributes.
    */
   private HashMap attributes = new HashMap();
   /**
    * This stays null until requested or set; getValues falls back to prefixes only while it is
    * non-null.
    */
   private Vector searchPrefixes = null;
   private boolean caseSensitive = false;

   public RsbItem2(boolean caseSensitive)
   {
      this.caseSensitive = caseSensitive;
   }

   /**
    * Each value list gets a new Vector, so a later append to the copy does not change the source.
    * Search prefixes are not carried over.
    */
   public static RsbItem2 copyOf(RsbItem2 source) throws FunctionException
   {
      if(source == null)
      {
         return(null);
      }
      RsbItem2 copy = new RsbItem2(source.isCaseSensitive());

      Enumeration keys = FileUtil2.keysEnumeration(source.attributes);
      Vector value;
      String key;
      while(keys.hasMoreElements())
      {
         key = (String)keys.nextElement();
         value = new Vector((Vector)source.attributes.get(key));
         copy.putValues(key, value);
      }
      return(copy);
   }

   /**
    * When both items use the same case mode, each list is copied in under the same key and
    * replaces any existing list. Otherwise each value is re-set as name#1, name#2 and so on
    * through setValue, which parses the name with this item's case mode and silently drops any
    * value it rejects. Example: other holds a mapped to [x, y], which gives the calls
    * setValue("a#1", "x") and setValue("a#2", "y").
    */
   public void merge(RsbItem2 other) throws FunctionException
   {
      if(other == null)
      {
         return;
      }
      String key;
      Vector values;
      int i;
      Enumeration keys = FileUtil2.keysEnumeration(other.attributes);
      while(keys.hasMoreElements())
      {
         key = (String)keys.nextElement();
         values = new Vector((Vector)other.attributes.get(key));
         if(other.isCaseSensitive() == isCaseSensitive())
         {
            putValues(key, values);
         }
         else
         {
            for(i = 0; i < values.size(); i++)
            {
               setValue(key + "#" + (i + 1), (String)values.elementAt(i), true);
            }
         }
      }
   }

   public boolean isCaseSensitive()
   {
      return(caseSensitive);
   }

   /**
    * Switching to case-sensitive is always allowed; switching to case-insensitive is allowed only
    * while the map is empty.
    */
   public void setCaseSensitive(boolean b) throws FunctionException
   {
      if(!b && attributes.size() > 0)
      {
         // not allowed to change from case-sensitive to the
         // case-insensitive unless there are no pre-existing attributes
         throw(new FunctionException("RSBItem",
            "An item that already has attributes cannot be changed from "
               + "case-sensitive to case-insensitive."));
      }
      caseSensitive = b;
   }

   /**
    * Used to retrieve the internal implementation details of storing the list
    * of attributes.
    *
    * @return A map of attribute names and values.
    */
   public HashMap getAttributes()
   {
      return(attributes);
   }

   /**
    * Used to set the internal implementation details of storing the list
    * of attributes.
    * @param attributes The map of attribute names and values.
    */
   public void setAttributes(HashMap attributes)
   {
      this.attributes = attributes;
   }

   /**
    * Creates the vector lazily, so after this call getValues consults whatever prefixes are added
    * to it.
    */
   public Vector getSearchPrefixes()
   {
      if(searchPrefixes == null)
      {
         searchPrefixes = new Vector();
      }
      return(searchPrefixes);
   }

   public void setSearchPrefixes(Vector searchPrefixes)
   {
      this.searchPrefixes = searchPrefixes;
   }

   /**
    * Adds to "hashmap" the names of the attributes that match "def".
    *
    * @param def the definition to match names against.
    * @param hashmap the hashmap to collect names in.
    * @param case_sensitive not used.
    */
   public void collectMatches(ColumnDefinition def, HashMap hashmap,
      boolean case_sensitive)
   {
      // The definition's case_sensitive flag is never read; the local-name comparison below is an
      // exact equals, or the wildcard matcher for meta definitions.
      Enumeration names = FileUtil2.keysEnumeration(attributes);
      while(names.hasMoreElements())
      {
         boolean matchPrefix = false;
         boolean matchName = false;
         String name = (String)names.nextElement();
         String prefix = "";
         String localName = "";

         // NB: prefixes aren't normalized for comparison!
         int i = name.indexOf(':');
         // A colon that comes after an '@' does not split the name. For example, ns:id gives
         // prefix ns and local name id, while a@b:c stays whole as the local name.
         if(i != -1)
         {
            int j = name.indexOf('@');
            if(j >= 0 && i > j)
            {
               i = -1;
            }
         }
         if(i == -1)
         {
            localName = name;
         }
         else
         {
            prefix = name.substring(0, i);
            localName = name.substring(i + 1);
         }

         // A definition with a prefix matches by wildcard. A definition without one matches only
         // unprefixed names, unless feature 5 is on and the local name is "*".
         if(def.prefix != null)
         {
            if(WildcardMatcher2.matchPattern(prefix, def.prefix))
            {
               matchPrefix = true;
            }
         }
         else
         {
            if(prefix.equals(""))
            {
               matchPrefix = true;
            }
            if(ProductFeatures.isFeatureEnabled(5))
            {
               if(def.localName.equals("*"))
               {
                  matchPrefix = true;
               }
            }
         }

         if(def.localName != null)
         {
            if(def.meta)
            {
               if(WildcardMatcher2.matchPattern(localName, def.localName))
               {
                  matchName = true;
               }
            }
            else if(def.localName.equals(localName))
            {
               matchName = true;
            }
         }

         if(matchPrefix && matchName)
         {
            // multi-valued definitions without an index add one numbered
            // name per value
            Vector values = (Vector)attributes.get(name);
            // Only the keys matter, since each value stored is "". Example: name a holding three
            // values under an unindexed multi-valued definition adds a#1, a#2 and a#3.
            if(def.multiValued && def.maxValues == -1)
            {
               for(int k = 0; k < values.size(); k++)
               {
                  hashmap.put(name + "#" + (k + 1), "");
               }
            }
            else
            {
               hashmap.put(name, "");
            }
         }
      }
   }

   /**
    * Returns the stored vector itself, or null. An exact key hit wins. A name without a colon is
    * then tried as p:name for each search prefix in order, and the first hit is returned.
    */
   public Vector getValues(String name)
   {
      Vector v = (Vector)attributes.get(name);

      // try querying with known search prefixes, if name without prefix does
      // not match
      if(v == null && searchPrefixes != null && name.indexOf(':') == -1)
      {
         for(int i = 0; i < searchPrefixes.size(); i++)
         {
            String prefix = (String)searchPrefixes.elementAt(i);
            v = (Vector)attributes.get(prefix + ":" + name);
            if(v != null)
            {
               return(v);
            }
         }
      }
      else
      {
         return(v);
      }
      return(v);
   }

   /**
    * Returns false instead of throwing when ignoreErrors is set and the name is invalid, is meta,
    * or has an index over 16384. It also returns false when asked to remove from an attribute that
    * does not exist.
    */
   public boolean setValue(String name, String value, boolean ignoreErrors)
      throws FunctionException
   {
      ColumnDefinition colDef = FileUtil2.parseNameWithCase(name, caseSensitive);
      if(colDef != null)
      {
         if(colDef.meta)
         {
            if(ignoreErrors)
            {
               return(false);
            }
            else
            {
               throw(new FunctionException("rsb:item",
                  "Attribute '" + name + "' is a meta attribute used to "
                     + "find the number of values available. It cannot "
                     + "be set."));
            }
         }

         String prefixedName;
         if(colDef.prefix == null)
         {
            prefixedName = colDef.localName;
         }
         else
         {
            prefixedName = colDef.prefix + ":" + colDef.localName;
         }

         if(colDef.multiValued)
         {
            // a value is appended, or set at the given index; a null value
            // removes the value at the given index.
            //
            Vector values = (Vector)attributes.get(prefixedName);
            if(values == null)
            {
               if(value == null)
               {
                  return(false);
               }
               values = new Vector();
            }

            if(value != null)
            {
               // A maxValues of -1 means no index was given, so the value is appended.
               if(colDef.maxValues == -1)
               {
                  values.add(value);
               }
               else
               {
                  if(colDef.maxValues > 16384)
                  {
                     if(ignoreErrors)
                     {
                        return(false);
                     }
                     else
                     {
                        throw(new FunctionException("rsb:item",
                           "An attribute cannot hold more than "
                              + "16384 values."));
                     }
                  }
                  else
                  {
                     // Fills the list with empty strings up to the 1-based index, then sets that
                     // slot. Example: [a] with index 3 becomes [a, "", v].
                     for(int i = values.size(); i < colDef.maxValues; i++)
                     {
                        values.insertElementAt("", values.size());
                     }
                     values.setElementAt(value, colDef.maxValues - 1);
                  }
               }
               attributes.put(prefixedName, values);
            }
            else if(values.size() >= colDef.maxValues && colDef.maxValues > 0)
            {
               // Removing shifts later values down; for example, [a, b, c] with index 2 becomes
               // [a, c]. Removing the last value drops the attribute. A null value with no index
               // leaves the list unchanged and still returns true.
               values.removeElementAt(colDef.maxValues - 1);
               if(values.size() == 0)
               {
                  attributes.remove(prefixedName);
               }
            }
         }
         else
         {
            // A single-valued name replaces its whole list.
            replaceValue(prefixedName, value);
         }
      }
      else
      {
         if(ignoreErrors)
         {
            return(false);
         }
         else
         {
            throw(new FunctionException("rsb:item",
               "Invalid attribute name: '" + name + "'."));
         }
      }
      return(true);
   }

   /**
    * Stores a new one-element list, discarding any earlier values. A null value deletes the key.
    */
   public void replaceValue(String prefixedName, String value)
   {
      // replaces the value
      if(value != null)
      {
         Vector values = new Vector();
         values.insertElementAt(value, 0);
         attributes.put(prefixedName, values);
      }
      else
      {
         // if setting the value to NULL, then it's the same as removing the
         // value
         attributes.remove(prefixedName);
      }
   }

   /**
    * Stores the given vector itself, so the caller and this item share it afterwards. A null
    * vector deletes the key.
    */
   public void putValues(String prefixedName, Vector value)
   {
      if(value != null)
      {
         attributes.put(prefixedName, value);
      }
      else
      {
         // if setting the value to NULL, then it's the same as removing the
         // value
         attributes.remove(prefixedName);
      }
   }

   /**
    * Appends to a single-valued attribute without replacing it. A null value returns before the
    * name is parsed, so even an invalid name is accepted in that case. Meta and multi-valued names
    * are both rejected with the meta-attribute message.
    */
   public void addValidValue(String name, String value) throws FunctionException
   {
      if(value == null)
      {
         return;
      }
      ColumnDefinition colDef = FileUtil2.parseNameWithCase(name, caseSensitive);
      if(colDef == null)
      {
         throw(new FunctionException("rsb:item",
            "Invalid attribute name: '" + name + "'."));
      }
      if(colDef.meta || colDef.multiValued)
      {
         throw(new FunctionException("rsb:item",
            "Attribute '" + name + "' is a meta attribute used to "
               + "find the number of values available. It cannot "
               + "be set."));
      }

      String prefixedName;
      if(colDef.prefix == null)
      {
         prefixedName = colDef.localName;
      }
      else
      {
         prefixedName = colDef.prefix + ":" + colDef.localName;
      }

      Vector values = (Vector)attributes.get(prefixedName);
      if(values == null)
      {
         values = new Vector();
      }
      values.add(value);
      attributes.put(prefixedName, values);
   }

   /**
    * The key is used as given, with no parsing or case handling, and a null value is ignored.
    */
   public void appendValue(String prefixedName, String value)
   {
      if(value != null)
      {
         Vector values = (Vector)attributes.get(prefixedName);
         if(values == null)
         {
            values = new Vector();
         }
         values.add(value);
         attributes.put(prefixedName, values);
      }
   }

   /**
    * A null list replaces the map with a new one, so a map obtained earlier from getAttributes no
    * longer reflects this item.
    */
   public void removeAttributes(Vector keys) throws FunctionException
   {
      if(keys == null)
      {
         // remove everything
         attributes = new HashMap();
      }
      else
      {
         for(int i = 0; i < keys.size(); i++)
         {
            attributes.remove(keys.elementAt(i));
         }
      }
   }

   @Override
   public String toString()
   {
      // Writes one line per attribute, as name=v1, v2 followed by a space and CRLF, in whatever
      // order keysEnumeration returns.
      StringBuffer buf = new StringBuffer();

      Enumeration names = FileUtil2.keysEnumeration(attributes);
      while(names.hasMoreElements())
      {
         String name = (String)names.nextElement();
         buf.append(name).append("=");
         Vector values = getValues(name);
         for(int i = 0; i < values.size(); i++)
         {
            buf.append((String)values.get(i));
            if(i != values.size() - 1)
            {
               buf.append(", ");
            }
         }
         buf.append(" \r\n");
      }
      return(buf.toString());
   }
}
