/*
 * Duplicates every write and flush onto a primary sink and a secondary cache stream, sink first,
 * so the caller sees one OutputStream. Either target is skipped once it has been closed and
 * nulled, and closeCache ends caching while output to the sink goes on. With strict set, a failing
 * cache write is logged as a warning and swallowed so the sink still gets its data; with strict
 * cleared, the exception propagates to the caller.
 */
package QualaRex;

import java.io.IOException;
import java.io.OutputStream;

class CacheOutputStream extends OutputStream
{
	private RequestContext log = null;
	public boolean strict = true;
    private OutputStream sink = null;
    private OutputStream cache = null;

    public CacheOutputStream(OutputStream xout, OutputStream compcache, RequestContext log) throws IOException
    {
        sink = xout;
        cache = compcache;
        this.log = log;
    }

    @Override
    public void close() throws IOException
    {
        if (sink != null)
        {
            sink.close();
            // Nulling the field makes a second close, or a later write or flush, skip the sink
            // instead of touching a closed stream.
            sink = null;
        }

        if (cache != null)
        {
            cache.close();
            cache = null;
        }
    }

    public void closeCache() throws IOException
    {
        if (cache != null)
        {
            cache.close();
            cache = null;
        }
    }

    public OutputStream getCache()
    {
        return cache;
    }

    @Override
    public void flush() throws IOException
    {
        if (sink != null)
        {
            sink.flush();
        }

        if (cache != null)
        {
            cache.flush();
        }
    }

    @Override
    public void write(byte[] buff) throws IOException
    {
        if (sink != null)
        {
            sink.write(buff);
        }

        if (cache != null)
        {
        	if(!strict)
        	{
        		cache.write(buff);
        	}
        	else
        	{
        		try
        		{
        			cache.write(buff);
        		}
        		catch(Exception ex)
        		{
        			// Needs log to be non-null whenever strict is set and a cache write can fail.
        			log.logger.warn("Could not write to cache stream.", ex);
        		}
        	}
        }
    }

    @Override
    public void write(int cin) throws IOException
    {
        if (sink != null)
        {
            sink.write(cin);
        }

        if (cache != null)
        {
        	if(!strict)
        	{
        		cache.write(cin);
        	}
        	else
        	{
        		try
        		{
        			cache.write(cin);
        		}
        		catch(Exception ex)
        		{
        			log.logger.warn("Could not write to cache stream.", ex);
        		}
        	}
        }
    }

}
