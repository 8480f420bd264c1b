/*
 * Wraps a RequestContext as an AttributeItem and forwards each overridden call, with its arguments
 * unchanged, to the item returned by the context's getElementRef, passing back that item's result
 * or exception. The element is looked up again on every call rather than held, so if the context's
 * element reference changes between calls, later operations go to the new element. Members not
 * overridden here keep AttributeItem's own behaviour and do not reach the context's element.
 */
package QualaRex;

import java.util.HashMap;
import java.util.Vector;

/**
 * Forwards every call to the element of the wrapped request context.
 */
public class DelegatingContext extends AttributeItem {

    /**
     * Set only by the constructor; a null context makes every overridden method throw
     * NullPointerException on first use.
     */
    private RequestContext target = null;
    String separator = "_";
    
    /**
     * Stores the context without checking or touching it; the element is first fetched when a
     * method is called.
     */
    public DelegatingContext(RequestContext rc) {
		this.target = rc;
    }
    
    @Override
    public void putExtraAttribute(String name, String value)
	{
		// Writes go to the element, not to this wrapper, so the wrapper's own inherited state
		// stays as constructed.
		target.getElementRef().putExtraAttribute(name, value);
	}

    @Override
    public void addChild(AttributeItem child)
    {
		target.getElementRef().addChild(child);
    }

    @Override
    public void replaceValue(String name, String value) throws FunctionException
    {
		target.getElementRef().replaceValue(name, value);
    }

    @Override
    public void resetAttribute(String name)
	throws FunctionException
    {
		target.getElementRef().resetAttribute(name);
    }

    @Override
    public void clearChildren()
    {
		target.getElementRef().clearChildren();
    }

    @Override
    public AttributeItem filterItem(String name, boolean isRegex)
	throws FunctionException
    {
    	return target.getElementRef().filterItem(name, isRegex);
    }

    @Override
    public void assignFrom(AttributeItem source, boolean onlySelf)
	throws FunctionException
    {
		target.getElementRef().assignFrom(source, onlySelf);
    }

    @Override
    public String getAttributeValue(String name, boolean isRegex)
	throws FunctionException
    {
    	return target.getElementRef().getAttributeValue(name, isRegex);
    }

    @Override
    public String getAttributeAt(String name, boolean isRegex, int index)
	throws FunctionException
    {
    	return target.getElementRef().getAttributeAt(name, isRegex, index);
    }

    @Override
    public int countValues(String name, boolean isRegex)
    throws FunctionException
	{
    	return target.getElementRef().countValues(name, isRegex);
	}

    @Override
    public Vector lookupValues(String name, boolean includeDescendants)
    {
    	// The flag here is includeDescendants, and searchItems takes firstOnly; both are passed on
    	// for the element to interpret.
    	return target.getElementRef().lookupValues(name, includeDescendants);
    }

    @Override
    public String getFirstValue(String name, boolean isRegex)
    {
    	return target.getElementRef().getFirstValue(name, isRegex);
    }

    @Override
    public Vector getChildList()
    {
    	// Returns whatever Vector the element gives, so callers see the element's children rather
    	// than any list held by this wrapper.
    	return target.getElementRef().getChildList();
    }

    @Override
    public String getExtraAttribute(String name)
    {
    	return target.getElementRef().getExtraAttribute(name);
    }
    
    @Override
    public HashMap getExtraAttributes()
    {
    	return target.getElementRef().getExtraAttributes();
    }

    @Override
    public Vector searchItems(String name, boolean firstOnly)
    {
    	return target.getElementRef().searchItems(name, firstOnly);
    }
    
    @Override
    public void removeExtraAttribute(String name, String value)
    throws FunctionException
    {
		target.getElementRef().removeExtraAttribute(name, value);
    }

    @Override
    public boolean trySetValue(String name, String value)
    {
    	return target.getElementRef().trySetValue(name, value);
    }

    @Override
    public void setAttribute(String name, String value)
	throws FunctionException
    {
    	target.getElementRef().setAttribute(name, value);
    }

    @Override
    public void setValueRaw(String name, String value)
    {
    	target.getElementRef().setValueRaw(name, value);
    }

    @Override
    public void putValues(String name, Vector values)
    {
    	target.getElementRef().putValues(name, values);
    }

    @Override
    public void replaceChildren(Vector children)
    {
    	target.getElementRef().replaceChildren(children);
    }

}
