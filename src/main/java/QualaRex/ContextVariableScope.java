package QualaRex;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Exposes pre-defined context variables to the template.
 */
class ContextVariableScope extends BaseItem
{
	/**
	 * A lookup of this exact name returns the literal "CONTEXT" rather than a scope listing.
	 */
	public static final String CONTEXT_NAME = "_context";
	public String namePattern = "*";
	
	private RequestContext context = null;
	
	@Override
	public void setAttribute(String name, String value)
		throws FunctionException
	{
		// Only names containing "settings:" are accepted. The prefix length is then cut off from
		// the start, so the name is expected to begin with it.
		if (name.indexOf("settings:") == -1)
			throw new FunctionException("rsb:context", "You can only change the settings using the context object.");
		
		// detect whether this is a setting	
		String settingName = name.substring("settings:".length()).toLowerCase();
		if (settingName.equals("outputformat"))
			context.settings.outputFormat = value;
		else
			throw new FunctionException("rsb:context", "Invalid setting " + name);
	}
	
	public ContextVariableScope(RequestContext context)
	{		
		this.context = context;
		name2 = CONTEXT_NAME;
	}
	
	@Override
	public AttributeItem filterItem(String namePattern, boolean modify)
	{
		// Returns a new scope sharing the same context that only narrows which names it lists. The
		// original is not changed.
		ContextVariableScope newItem = new ContextVariableScope(context);
		newItem.namePattern = namePattern;
		return newItem;
	}
	
	@Override
	public String getAttributeValue(String name, boolean modify)
		throws FunctionException
	{
		if (name.equals(CONTEXT_NAME))
			return "CONTEXT";
		else
		{
			String retVal = "";
			AttributeItem scope = context.findItem(name);
			if (scope != null)
			{
				// add all the subitems in the scope
				Vector attribNames = scope.getAttributeNames("*");
				for (int i = 0; i < attribNames.size(); i++)
				{
					if (i != 0)
						retVal += ",";
					
					String attribName = (String)attribNames.get(i);
			
					int repCount = scope.getValueCount(attribName);
					// A single value is written as name=value. Repeated values are written as
					// name#1=v1,name#2=v2, using a 1-based index, and null values become empty.
					if (repCount <= 1)
					{
						String attribValue = scope.getValue(attribName);
						if (attribValue == null)
							attribValue = "";
						
						retVal += attribName + "=" + attribValue;
					}
					else
					{
						for (int j = 1; j <= repCount; j++)
						{
							if (j != 1)
								retVal += ",";
							
							String attribValue = scope.getValueAt(attribName, j);
							if (attribValue == null)
								attribValue = "";
							
							retVal += attribName + "#" + j + "=" + attribValue;
						}
					}
				}
			}
			
			return retVal;
		}
	}
	
	@Override
	public Vector searchItems(String namePattern, boolean modify)
	{
		if (namePattern == null)
			namePattern = "*";
		
		Vector results = new Vector();
		Enumeration names = context.getVariables().keys();
		while (names.hasMoreElements())
		{
			String varName = (String)names.nextElement();
			// A variable must match both the requested pattern and this scope's own pattern.
			if (WildcardMatcher2.matchPattern(varName, namePattern) && WildcardMatcher2.matchPattern(varName, this.namePattern))
				results.add(varName);
		}
		
		return results;
	}
}
