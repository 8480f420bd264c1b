/*
 * Parses a cache directive in one of two forms: SCHEMA CACHE, which sets schemaOnly, or MAX
 * CONNECTIONS followed by an integer, which sets maxConnections; any other leading token is a
 * syntax error.
 */
package QualaRex;

public class CacheDirective extends SelectStatement2
{
	public boolean schemaOnly = false;
	/**
	 * Stays -1 unless a MAX CONNECTIONS clause is parsed.
	 */
	public int maxConnections = -1;
	
	public CacheDirective()
    {
    }
    
    public CacheDirective(SqlTokenizer st)
    	throws Exception
    {
    	parse(st);
    }
    

    public void parse(SqlTokenizer st)
    	throws Exception
    {
    	// Only peeks, so the keyword is consumed by nextToken inside the chosen branch.
    	Token2 token = st.peekToken();
    	
    	if (token.equals("SCHEMA"))
   	   	{
	   	   	st.nextToken();
	   	   	st.expectSymbol("CACHE");
	   	   	
	   	   	schemaOnly = true;
   	   	}
    	else if (token.equals("MAX"))
    	{
    		st.nextToken();
    		st.expectSymbol("CONNECTIONS");
    		
    		try
    		{
    			token = st.nextToken();
    			
    			maxConnections = Integer.parseInt(token.value);
    		}
    		catch (Exception e)
    		{
    			throw st.syntaxError(ErrorFactory.format("Syntax error near [{0}]. Expected an integer value.", new Object[] {token.value}));
    		}
    	}
    	else
    	{
    		throw st.syntaxError(ErrorFactory.format("Syntax error near [{0}]", new Object[] {token.value}));
    	}
    }
}
