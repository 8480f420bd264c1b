/*
 * Exposes the current session's cookie settings as named attributes, where a scoped name
 * "scope:name" is stored under "scope___name" with the scope lowercased. Reads come from the
 * session settings, writes go to the session response, and searches turn stored names back into
 * the colon form.
 */
package QualaRex;

import java.util.Vector;

/**
 * Attribute collection backed by the session cookies.
 */
class CookieVars extends BaseItem
{
  public static final String COOKIE_SCOPE = "_cookies";
  private final static String SEPARATOR = "___";
  /**
   * Glob applied in searchItems on top of the search expression; filterItem sets it on a new
   * instance.
   */
  public String namePattern = "*";

  private SessionContext store = null;
  private RequestContext context = null;

  public CookieVars(RequestContext context)
  {
    name = COOKIE_SCOPE;
    this.store = RequestContext2.getContext();
    this.context = context;
  }

  @Override
  public AttributeItem filterItem(String filterExpr, boolean allowScript)
  {
	  CookieVars vari = new CookieVars(this.context);
	  vari.namePattern = filterExpr;
    return vari;
  }

  @Override
  public String getAttributeValue(String nameToGet, boolean allowScript)
  {
    String scope = "";
    String name = nameToGet;
	String value = "";
    // Only the first colon splits: "Prefs:a:b" gives scope "prefs" and name "a:b".
    int pos = nameToGet.indexOf(':');
	if (pos != -1) 
	{
	  scope = nameToGet.substring(0, pos).toLowerCase();
	  name = nameToGet.substring(pos+1);
	}
    
    if (scope.length()<=0)
	{
      if (this.store.getSettings().getValue(name)!=null)
	  {
		value = this.store.getSettings().getValue(name);
	  }
	}
    else
    {
      // For "Prefs:Color" this looks up "prefs___Color"; a missing key yields "", just as in the
      // unscoped branch.
      value = this.store.getSettings().getValue(scope + "___" +  name);
      if (value == null) value="";
    }
	
	return value;
 }

  @Override
  public Vector searchItems(String exp, boolean allowScript)
  {
	if (exp==null) exp = "*";
	
    Vector matches = new Vector();
	String localScope = "";
	
	if (this.store!=null)
	{
	  String[] cookieNames = this.store.getSettings().getNames();
      String cookieName;
      
      for (int i=0;i<cookieNames.length;i++)
      {
        cookieName = "";
        
        // A name without the separator, or one that starts with it, is kept as is; otherwise only
        // the first separator becomes a colon, so "prefs___Color" lists as "prefs:Color".
        if (cookieNames[i].indexOf(SEPARATOR)==-1 || cookieNames[i].indexOf(SEPARATOR)==0)
        {
          cookieName = cookieNames[i];
        }
        else
        {
          cookieName = cookieNames[i].replaceFirst(SEPARATOR,":");
        }
        
        if (!WildcardMatcher2.matchPattern(cookieName, exp)) continue;
        if (!WildcardMatcher2.matchPattern(cookieName, this.namePattern)) continue;
       
        matches.add(cookieName);
      }
    }
	return matches;
  }

  @Override
  public void setAttribute(String nameToSet, String newValue)
  {
	String scope = "";
    String name = nameToSet;
	
    int pos = nameToSet.indexOf(':');
	if (pos != -1) 
	{
	  scope = nameToSet.substring(0, pos).toLowerCase();
	  name = nameToSet.substring(pos+1);
	}
    
	if (this.store!=null)
	{
      if (scope.length()<=0)
      {
         this.store.getResponse().setNamespace(name, newValue);
      }
      else
      {
        this.store.getResponse().setNamespace(scope + SEPARATOR + name, newValue);
      }
    }
  }
}
