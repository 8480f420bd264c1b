/*
 * Keeps one connected OfxConnection per function name, looked up case-insensitively. On a miss,
 * getOrCreate applies the name's connection string from the config headers as properties,
 * connects, and only then caches the connection; clearAll closes and drops every entry. Both
 * methods lock the cache table, so creation and clearing never overlap.
 */
package QualaRex;

import java.util.Enumeration;
import java.util.Hashtable;

class FunctionCache
{
    private TdsContext config;
    private Hashtable<String, OfxConnection> cache = new Hashtable<String, OfxConnection>();
    
    public FunctionCache(TdsContext config)
    {
        this.config = config;
    }
    
    public OfxConnection getOrCreate(String functionName) throws Exception
    {
        // A null name is treated as the built-in function name, so all null lookups share one
        // entry.
        if (functionName == null) functionName = "DB_BUILD_IN_FUNCTION";
        
        synchronized(cache)
        {
            // Upper-casing makes "Foo" and "FOO" share a connection, matching the case-insensitive
            // header search.
            String key = functionName.toUpperCase();
            
            if (cache.containsKey(key))
                return cache.get(key);
            
            OfxConnection conn = new OfxConnection();
            
            String customFunc = findFunctionDefinition(functionName);
            
            if (customFunc != null && customFunc.length() > 0)
            {    
                ConnectionStringParser connStringParser = new ConnectionStringParser(customFunc);
                NameValuePair6 nvp;
                                
                while ((nvp = connStringParser.nextPair()) != null)
                {    
                    if (nvp.name != null)
                        conn.setProperty(nvp.name, nvp.value);
                }
            }
            
            // If connect throws, nothing is cached and the next call tries again.
            conn.connect();
            
            cache.put(key, conn);
            
            return conn;
        }
    }
    
    public void clearAll()
    {
        synchronized(cache)
        {
            for (Enumeration e = cache.keys(); e.hasMoreElements();)
            {
                String key = (String)e.nextElement();
                
                OfxConnection conn = cache.get(key);
                
                // Close failures are ignored, so one bad connection does not stop the rest from
                // closing or the table from being cleared.
                try { conn.closeConnection(); }
                catch (Exception ex) {    }
            }
            
            cache.clear();
        }
    }
    
    private String findFunctionDefinition(String functionName)
    {
        // No match yields an empty string, which getOrCreate treats as no extra properties.
        if (functionName == null || this.config == null || this.config.headers == null) return "";
        
        for (NamePair item: this.config.headers)
        {
            if (item != null && functionName.equalsIgnoreCase(item.name))
                return item.value;
        }
        
        return "";
    }
}
