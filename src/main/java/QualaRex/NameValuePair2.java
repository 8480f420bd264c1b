/*
 * Holds a name and a primary value, plus an optional list of extra values that is created on the
 * first addValue and searched case-insensitively by containsValue.
 */
package QualaRex;

import java.util.Vector;

public class NameValuePair2
{
    protected String name;
    protected String value;
    protected Vector values;

    public NameValuePair2()
    {
        this("", "");
    }

    public NameValuePair2(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    public void addValue(String value)
    {
        if(values == null)
        	values = new Vector();
        values.add(value);
    }

    public boolean containsValue(String value)
    {
        // A null list, a null query and null entries never match.
        if(values == null || value == null)
            return false;
        for(int i = 0; i < values.size(); i++)
        {
            String curVal = (String)values.get(i);
            if(curVal != null && value.equalsIgnoreCase(curVal))
                return true;
        }
        return false;
    }

    @Override
    public Object clone()
    {
        // The copy gets only name and value, not the extra values, so containsValue on it returns
        // false.
        return new NameValuePair2(this.name, this.value);
    }
}
