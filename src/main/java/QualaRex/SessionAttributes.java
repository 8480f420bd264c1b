/*
 * Exposes an HttpSession's attributes as strings. Names are copied into an array, values are read
 * back through toString, and writes store the given string.
 */
package QualaRex;

import java.util.Enumeration;

import javax.servlet.http.HttpSession;

class SessionAttributes implements SessionAccess 
{
	private HttpSession session;
	
	public SessionAttributes(HttpSession session)
	{
		this.session = session;
	}
		
	public String[] getAttributeNames()
	{
		Enumeration e = session.getAttributeNames();
		
		int count = 0;
		// The enumeration is walked once to size the array, then fetched again to fill it.
		while(e.hasMoreElements())
		{
			e.nextElement();
			count++;
		}
		
		e = session.getAttributeNames();
		String[] names = new String[count];
		int i = 0;
		
		while(e.hasMoreElements())
			names[i++] = (String)e.nextElement();
		
		return names;
	}
		
	public String getAttribute(String name)
	{
		Object result = session.getAttribute(name);
		return (result != null) ? result.toString() : null;
	}

	public void setAttribute(String name, String value)
	{
		session.setAttribute(name, value);
	}
}
