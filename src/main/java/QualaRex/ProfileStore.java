package QualaRex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
* Profile Store. Reads and writes profile values through the profile event.
*/

class ProfileStore extends BaseItem implements Callback3 {
	/** The name of the profile item */
	public static String PROFILE_SUFFIX = "_profile";

	/** The name filter. By default, all files will be returned. */
	public String nameFilter = "*";

	/** Name of profile event */
	private static final String PROFILE_EVENT = "rsbProfile";

	/** The request context */
	private RequestContext session = null;

	private CompiledScript profileCache = null;

	/** The hashTable of profiles */
	private Hashtable profiles = new Hashtable();

	/**
	* Create a new <code>ProfileStore</code> for this session.
	* The item is named <code>PROFILE_SUFFIX</code>.
	*
	* @param session  The requestContext which for the session.
	*/
	public ProfileStore(RequestContext session){
		this.session = session;
		this.name2 = ProfileStore.PROFILE_SUFFIX; //_profile
	}

	/**
	* Build the Profile Name Filter. The return value is a new instance
	* of <code>ProfileStore</code>.
	*
	* @param pat       The <code>String</code> pattern.
	* @param clip      Not used.
	* @return          The <code>ProfileStore</code> instance related to the
	*                  <code>pattern</code> parameter.
	*/
	@Override
	public AttributeItem filterItem(String pat, boolean clip) {
		// The new store shares the session but starts with an empty profile table. clip is
		// ignored.
		ProfileStore item = new ProfileStore(session);
		item.nameFilter = pat;
		return item;
	}

	/**
	* Override the getAttributeValue method, so that when a profile
	* attribute is asked for, the appropriate item is asked of the
	* server.
	*
	* @param name     The name of a certain item in the list of attributes.
	* @param clip     Not used.
	* @return         The value of the attribute in question.
	*/
	@Override
	public String getAttributeValue(String name, boolean clip)
	throws FunctionException {
		// Dispatch profile event.
		AttributeItem ai = session.newItem();
		ai.setAttribute("action", "get");
		AttributeItem output = session.newItem();
		AttributeItem extras = session.newItem();
		// Every read fetches all profiles again. The value comes from profiles, which only process
		// fills, with this object passed as the callback.
		session.dispatch(PROFILE_EVENT, ai, this, output, extras);
		return (String)profiles.get(name);
	}

	/**
	* @param name     The name of a certain item in the list of attributes.
	* @param value    The new value of the attribute; null deletes it.
	* @throws FunctionException
	*/
	@Override
	public void setAttribute(String name, String value)
	throws FunctionException {
		// Dispatch profile event.
		AttributeItem ai = session.newItem();
		if(value==null){
			ai.setAttribute("action", "delete");
			// A delete sends an empty value under the "profile:" key.
			ai.setAttribute("profile:" + name, "");
		}else{
			ai.setAttribute("action", "update");
			ai.setAttribute("profile:" + name, value);
		}
		AttributeItem output = session.newItem();
		AttributeItem extras = session.newItem();
		session.dispatch(PROFILE_EVENT, ai, this, output, extras);
	}

	/**
	* Search items. Take the pattern and find the match.
	*
	* @param pattern     The <code>String</code> pattern to find.
	* @param prefix      Not used.
	* @return vecResult  The Vector results of the search.
	*/
	@Override
	public Vector searchItems(String pattern, boolean prefix) {
		Vector vecResult = new Vector();
		if (pattern == null) {
			pattern = "*";
		}

		// A store with a filter ignores the pattern argument, and every result must match the
		// filter.
		if (!nameFilter.equals("*")) {
			pattern = nameFilter;
		}
		// Dispatch failures are ignored. The search then runs over whatever profiles the last
		// process call left.
		try {

			// Dispatch profile event.
			AttributeItem ai = session.newItem();
			ai.setAttribute("action", "get");

			AttributeItem output = session.newItem();
			AttributeItem extras = session.newItem();
			session.dispatch(PROFILE_EVENT, ai, this, output, extras);

		} catch (Exception e) {
			// Ignore this.
		}
		Enumeration e = profiles.keys();
		while (e.hasMoreElements()) {
			String p = (String)e.nextElement();
			if (WildcardMatcher2.matchPattern(p, pattern) &&
			WildcardMatcher2.matchPattern(p, nameFilter))
			vecResult.add(p);
		}
		return vecResult;
	}

	/**
	* Process the <code>RequestContext</code> and it's current
	* stored <code>Item</code>, replacing the cached profiles.
	*
	* @param ctx     The <code>RequestContext</code>.
	* @param o       The current <code>Item</code>.
	* @throws FunctionException  If reading the item fails.
	*/
	public void process(RequestContext ctx, AttributeItem o) throws FunctionException {
		// The table is cleared, then refilled with the "profile:" prefix stripped from each key.
		// For example, "profile:color" is stored as "color".
		Vector v = o.findValues("profile:*");
		profiles.clear();
		for (int i=0;i<v.size();i++) {
			String s = (String)v.elementAt(i);
			String val = o.getAttribute(s);
			String name = s.substring("profile:".length());
			profiles.put(name, val);
		}
	}
}
