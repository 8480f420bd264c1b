package QualaRex;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Helper methods for creating, checking and copying items.
 * 用于创建、检查和复制项的辅助方法.
 */
public class ItemHelper
{
	private boolean usesMap = false;
	
	/**
	 * @param u whether items use a name map
	 */
	protected void setUsesMap(final boolean u)
	{
		usesMap = u;
	}

	/**
	 * @return whether items use a name map
	 */
	protected boolean isUsesMap()
	{
		return usesMap;
	}

	/**
	 * Returns a copy of the table with all keys in lower case.
	 * 
	 * @param source the table to copy
	 */
	protected static Hashtable<String, Object> toLowerCaseKeys(final Hashtable<String, Object> source)
	{
		Hashtable<String, Object> result = new Hashtable<String, Object>();
		Enumeration<String> keys = source.keys();
		while(keys.hasMoreElements())
		{
			String key = keys.nextElement();
			// Keys that differ only in case collide, and whichever comes later in the enumeration
			// wins.
			result.put(key.toLowerCase(), source.get(key));
		}
		return result;
	}

	/**
	 * Returns a copy of the table with all keys in lower case.
	 * 
	 * @param source the table to copy
	 */
	protected static Hashtable<String, StringBuilder> toLowerCaseKeys2(final Hashtable<String, StringBuilder> source)
	{
		Hashtable<String, StringBuilder> result = new Hashtable<String, StringBuilder>();
		Enumeration<String> keys = source.keys();
		while(keys.hasMoreElements())
		{
			String key = keys.nextElement();
			// Values are shared with the source, not copied.
			result.put(key.toLowerCase(), source.get(key));
		}
		return result;
	}

	/**
	 * Returns a copy of the table with all keys in lower case.
	 * 
	 * @param source the table to copy
	 */
	protected static Hashtable<String, Vector<String>> toLowerCaseKeys3(final Hashtable<String, Vector<String>> source)
	{
		Hashtable<String, Vector<String>> result = new Hashtable<String, Vector<String>>();
		Enumeration<String> keys = source.keys();
		while(keys.hasMoreElements())
		{
			String key = keys.nextElement();
			result.put(key.toLowerCase(), source.get(key));
		}
		return result;
	}

	/**
	 * Creats a new item using the list as the source schema.
	 * 使用列表作为源模式创建新项.
	 * 
	 * @param list The list to copy as the schema.
	 * 
	 * @return An empty item.
	 * @throws FunctionException 
	 * 
	 */
	protected ColumnMetadata createItem(final RequestContext schema, final ColumnMetadata list) throws FunctionException
	{
		HashMap map = null;
		if(usesMap)
		{
			map = list.getMap();
		}

		ColumnMetadata item = new Arguments(schema.newItem());

		// Items built in map mode share the list's name map.
		if(usesMap)
		{
			item.setEnabled(true);
			item.setMap(map);
		}

		return item;
	}

	/**
	 * Returns a value indicating if the item has values.
	 * 返回指示项是否有值的值.
	 * 
	 * @return false if there are no values, true otherwise.
	 * @throws FunctionException 
	 */
	protected boolean hasValues(final ColumnMetadata item) throws FunctionException
	{
		boolean result = false;

		if(usesMap)
		{
			if(item.getList().size()>0)
			{
				result = true;
			}
		}
		else
		{
			if(item.getNames().length>0) 
			{
				result = true;
			}
		}
		return result;
	}

	/**
	 * 复制值.
	 */
	protected void copyValues(final ColumnMetadata source, final ColumnMetadata target, final boolean removeSchema) throws FunctionException
	{
		// Both items must be in map mode, or both must not.
		if(source.isEnabled() ^ target.isEnabled())
			throw new FunctionException("rsb:item", "You can only copy from similar items.");
		if(source.isEnabled())
		{
			HashMap map = source.getMap();
			Vector vector = source.getList();
			Enumeration e = StringUtil.keysEnumeration(map);
			while(e.hasMoreElements())
			{
				String key = (String) e.nextElement();
				Integer i = (Integer) map.get(key);
				String name = key;
				Object value = null;
				// A map index past the end of the list yields a null value, which is skipped.
				if(vector.size()>i.intValue()) 
					value = vector.get(i.intValue());
				if(value instanceof String) 
					target.setParameter(name, (String)value);
				else if(value instanceof Vector) 
					target.setValues(name, (Vector)value);
			}
		}
		else
		{
			String[] names = source.getValues("*");
			for(int n=0; n<names.length; n++)
			{
				String name = names[n];  
				String newName = null; 
				int size = source.getIntParameter(name);
				if(removeSchema)
				{
					// Removes everything up to the first ':', so "a:b" becomes "b".
					int index = name.indexOf(":");
					if(index!=-1) { newName = name.substring(index+1); }
				}
				if(newName==null) newName = name;
				for(int i=0; i<size; i++) 
					target.setParameterAt(newName, source.getParameterAt(name, i), i);
			}
		}
	}
}
