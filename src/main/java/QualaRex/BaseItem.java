/*
 * An attribute item that stores nothing, whose value helpers route through setAttribute and
 * getAttributeValue. trySetValue, lookupValues, putValues and setValueRaw catch the
 * FunctionException those calls raise and turn it into false, null or no effect. getAttributeAt
 * and countValues let the same exception reach the caller. A subclass that overrides setAttribute
 * and getAttributeValue therefore changes how every helper behaves, without the helpers being
 * rewritten.
 */
package QualaRex;

import java.util.Hashtable;
import java.util.Vector;

/**
 * An item that holds no attributes of its own: setAttribute, appendAttr, clearAttr, getAttributeValue and
 * copyFrom all throw, and the value helpers below swallow those errors.
 */
class BaseItem extends AttributeItem 
{
	/**
	 * Appended to every error message, so a caller can change the item name these messages report
	 * by assigning this public field.
	 */
	public String name2 = "_dyntemp";
	
	@Override
	public boolean trySetValue(String attrName, String v)
	{
		// Returns true only if setAttribute comes back without throwing; with the setAttribute
		// below, the result is false.
		try
		{
			setAttribute(attrName, v);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	/**
	 * Returns null for any name, including null.
	 */
	public String lookupAttr(String s)
	{
		return null;
	}
	
	@Override
	public void setAttribute(String a, String v) throws FunctionException
	{
		throw new FunctionException("rsb:item", "setAttr operation is not supported by "+name2);
	}
	public void appendAttr(String a, String v) throws FunctionException
	{
		throw new FunctionException("rsb:item", "AppendAttr operation is not supported by "+name2);
	}
	public void clearAttr(String a) throws FunctionException
	{
		throw new FunctionException("rsb:item", "ClearAttr operation is not supported by "+name2);
	}
	
	/**
	 * Builds a new empty table on each call, so callers never share one.
	 */
	public Hashtable newAttrTable()
	{
		return new Hashtable();
	}
	
	@Override
	public String getAttributeValue(String attrName, boolean first) throws FunctionException
	{
		throw new FunctionException("rsb:item", "getAttr operation is not supported by "+name2);
	}
	
	@Override
	public void putExtraAttribute(String attrName, String extAttrName) 
	{
	}
	@Override
	public void removeExtraAttribute(String attrName, String extAttrName)
	{
		
	}
	
	@Override
	public Vector lookupValues(String attrName, boolean mustBeOne)
	{
		Vector tablme = new Vector();
		String tv = null;
		// Any exception is swallowed, leaving tv null.
		try {tv = getAttributeValue(attrName, mustBeOne);} catch (Exception e) {};
		// The result is either a one-element vector or null, never an empty vector.
		if (tv != null)
			tablme.add(tv);
		else
			tablme = null;
		return tablme; // null when there is no value
	}
	
	@Override
	public void putValues(String attrName, Vector tablme)
	{
		// Only element 0 is stored; a null or empty vector does nothing. A non-String element
		// fails the cast inside the try, and that error is swallowed too.
		if (tablme != null && tablme.size()>0)
		{
		try {setAttribute(attrName, (String)(tablme.elementAt(0)));}catch(Exception e){};
		};
		
	}
	
	@Override
    public void setValueRaw( String name, String value )
    {
		try{setAttribute(name, value);}catch (Exception e){};
    }
	
	public void copyFrom(AttributeItem copyFrom, boolean clear) throws FunctionException
	{
		throw new FunctionException("rsb:item", "CopyFrom operation is not supported by "+name2);
	}
	@Override
	public Vector searchItems(String name, boolean includeAlternatives)
	{
			return new Vector();
	}

	@Override
	public String getAttributeAt(String attrName, boolean mustBeOne, int order) throws FunctionException 
	{
		// order is 1-based: 1 delegates to getAttributeValue, and any other value, including 0,
		// throws.
		if (order == 1)
			return getAttributeValue(attrName, mustBeOne);
		throw new FunctionException("rsb:item", "Invalid index, there is only a single value for the attribute "+attrName+" in item "+name2);
	}

	/**
	 * Returns 1 when getAttributeValue gives a non-null value and 0 when it gives null, so the
	 * count never exceeds 1.
	 */
	@Override
	public int countValues(String attrName, boolean mustBeOne) throws FunctionException 
	{
		// Propagates an FunctionException from getAttr; it does not return 0 in that case.
		return (getAttributeValue(attrName, mustBeOne)==null)?0:1;
	}
}
