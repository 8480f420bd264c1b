package QualaRex;

import java.io.File;
import java.io.IOException;
import java.util.Vector;


public class CachedFeedCall implements ResponseHandler2
{

    private String urlSuffix = "";


    private String urlPrefix = "";


    private String fullUrl;


    public CachedFeedCall (String urlPrefix)
    {
        this.urlPrefix = urlPrefix;
    }


    public void setLocation (String urlSuffix)
    {
        this.urlSuffix = urlSuffix;
    }


    public void writeResponse (RequestContext context, boolean scriptOwned)
        throws FunctionException
    {
        // Rebuilt on every call, so a setLocation made between calls takes effect.
        fullUrl = urlPrefix + urlSuffix;


        Vector items = null;


        String message = "";

        int cacheType;


        // indexOf finds the marker anywhere in the URL, and the memory marker is checked before
        // the disk marker.
        if (fullUrl.indexOf ("rsbcache://local/mem/") != -1)
        {
            items = (Vector)context.cachedFeeds.get (fullUrl);
        }
        else if (fullUrl.indexOf ("rsbcache://local/disk/") != -1)
        {
            String path = fullUrl.substring ("rsbcache://local/disk/".length ());
            int purgeMode;

            purgeMode = FeedCache.MODE_READ;

            String basePath = (String)context.contextPaths.peek ();
            String cacheName = FileUtil2.decodeQueryValue (path);

            // Rejects names that are absolute or resolve outside the base folder, such as
            // "../other", before any cache file is opened.
            if (!isInsideFolder (basePath, cacheName))
            {
                throw (
                       new FunctionException (
                             "rsb:saved_feed",
                             "The URL specified " +
                             "'" + fullUrl + "', " +
                             "is not a valid FeedHub saved feed URL."
                       )
                );
            }

            FeedCache i_cache = new FeedCache (basePath, cacheName);

            i_cache.cacheMode = purgeMode;

            i_cache.updateMode = FeedCache.MODE_UPDATE;

            i_cache.update (context);

            items = i_cache.getItems ();
        }
        else
        {
             throw (
                    new FunctionException (
                          "rsb:saved_feed",
                          "The URL specified " +
                          "'" + fullUrl + "', " +
                          "is not a valid FeedHub saved feed URL."
                    )
             );
        }

        // An empty list produces no output and no error; only a feed that was not found (null)
        // throws.
        if (items != null)
        {
            if (items.size () > 0)
            {
                AttributeItem resultItem = context.getResultItem ();
                AttributeItem scratchItem = context.getScratchItem ();


                // The first cached item fills the result item itself rather than being emitted.
                resultItem.assignFrom ((AttributeItem)items.get (0), true);

                for (int j = 1; j < items.size (); j++)
                {
                    AttributeItem item = (AttributeItem)items.get (j);

                    // Clearing every attribute first stops values from the previous item from
                    // leaking into items that lack them.
                    scratchItem.resetAttribute ("*");
                    scratchItem.assignFrom (item, true);

                    context.emitItem (scratchItem);
                }
            }
        }
        else
        {
            throw (
                new FunctionException (
                    "rsb:saved_feed",
                    "The feed '" + fullUrl + "' is not one of the saved feeds."
              )
            );
        }
    }


    /**
     * Canonicalizes the base (the current directory when it is null or empty) and base+name, then
     * walks the target's parents up to the root; true if the target or any ancestor equals the
     * base. Example: base "/data", name "a/../b" gives "/data/b", whose parent is "/data", so
     * true; "../etc" gives "/etc", which never reaches "/data", so false. Null names, absolute
     * names and canonicalization errors give false.
     */
    private static boolean isInsideFolder (String basePath, String name)
    {
        if (name == null || new File (name).isAbsolute ())
        {
            return false;
        }

        try
        {
            File base = new File (basePath == null || basePath.length () == 0 ? "." : basePath).getCanonicalFile ();
            File target = new File (base, name).getCanonicalFile ();

            for (File f = target; f != null; f = f.getParentFile ())
            {
                if (f.equals (base))
                {
                    return true;
                }
            }

            return false;
        }
        catch (IOException ex)
        {
            return false;
        }
    }


    public OperationInfo readResponse (RequestContext context) throws FunctionException
    {
        throw (
            new FunctionException (
                "info_not_available",
                "Info is not available for cached calls."
            )
        );
    }
}
