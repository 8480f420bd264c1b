package QualaRex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Vector;

/**
* RSS Feed cacher.
* <p>Runs the feed reader to collect the feed items and caches them
* using the specified file name.
* <p>Either compiled script or XML feed can be specified.</p> 
*/

public class FeedCache implements Callback3 {

    //cache mode constants
    public static int MODE_READ = 1;
    /**
     * MODE_WRITE shares value 1 with MODE_READ, and MODE_DEFAULT shares 0 with MODE_NONE, so
     * comparisons cannot tell these pairs apart.
     */
    public static int MODE_WRITE = 1;
    public static int MODE_UPDATE = 2;
    public static int MODE_NONE = 0;
    public static int MODE_DEFAULT = 0;

    /** Cached date */
    public String cachedDate = null;
    /** File name */
    public String cacheFile = null;
    /** Cache mode */
    public int cacheMode = MODE_DEFAULT;
    /** Enforce URL matching */
    public boolean matchLinks = false;
    /** Items */
    private Vector items = new Vector();
    /** Update mode */
    public int updateMode = MODE_WRITE;
    /** Header */
    public AttributeItem feedHeader = null;
    /** Old items */
    private Vector previousItems = new Vector();
    /** The reader that produces the feed items */
    private ResponseHandler2 feedReader = null;
    public int itemLimit = 0;
    private String baseUrl = "";
    public boolean appendQuery = false;

    /**
     * Element 0 is the header and the rest are items; an empty list writes nothing, and not even
     * the file name is checked.
     */
    public static void writeCache(RequestContext reqContext, Vector aitems, String fileName) throws FunctionException {
        if (aitems == null || aitems.size() == 0) return;
        if (fileName == null) throw new FunctionException("rsb:cache", "A file name should be specified to use feed caching.");

        AttributeItem header = (AttributeItem) aitems.elementAt(0);
        String dead = new Date().toGMTString();

        OutputStream out = null;
        FeedWriter writer = null;
        try {
            try {
                // The header is stamped with the write time before anything goes to the file.
                header.setAttribute("rsb:cached_date", "" + dead);
                out = new FileOutputStream(fileName);
                writer = new FeedWriter();
                writer.header = header;
                writer.output = out;
                for (int index = 1; index < aitems.size(); index++) {
                    writer.writeItem(null, (AttributeItem) aitems.elementAt(index));
                }
            } catch (IOException e) {
                throw new FunctionException("rsb:cache", "Failed to cache the feed due to the following error. " + ErrorUtil.describe(e));
            } catch (FunctionException sqe) {
                // A FunctionException while writing is recorded into the output rather than
                // rethrown, so the caller sees success.
                if (writer != null) writer.writeError(null, sqe);
            }
        }
        finally {
            // writeEnd and close run even after an error so the file is closed.
            if (writer != null)
                writer.writeEnd(null);
            if (out != null)
                try {
                    out.close();
                } catch (Exception e) {
                }
        }

    }

    /**
     * Creates the cache for a feed resource
     *
     * @param fileName
     * @param base
     */
    public FeedCache(String fileName, String base) throws FunctionException {
        this.baseUrl = base;
        feedReader = FileUtil2.openResource(fileName, base);
    }

    /**
     * Creates the cache for a feed resource resolved in the request context
     *
     * @param reqContext
     * @param fileName
     * @param base
     */
    public FeedCache(RequestContext reqContext, String fileName, String base) throws FunctionException {
        this.baseUrl = base;
        feedReader = FileUtil2.resolveResource(reqContext, fileName, base);
    }

    /**
     * Creates the cache for a compiled script
     *
     * @param reqContext
     * @param profile
     * @param executable
     * @throws FunctionException
     */
    public FeedCache(RequestContext reqContext, String profile, CompiledScript executable) throws FunctionException {
        feedReader = new RsbOperation(executable);
    }

    /**
     * A GUID on both items decides the match even if the links differ; links are compared only
     * when a GUID is missing and link matching is on.
     */
    private boolean sameItem(AttributeItem targetItem, AttributeItem item, boolean checkLinks) {
        //first check for exact GUID match
        String id1 = targetItem.getAttribute("rss:guid", false);
        String id2 = item.getAttribute("rss:guid", false);
        String link1 = targetItem.getAttribute("rss:link", false);
        String link2 = item.getAttribute("rss:link", false);
        if (id1 != null && id2 != null)
            return id1.equals(id2);
        //or if link matching is enabled, try to match the link
        if (link1 != null && link2 != null && checkLinks)
            return link1.equals(link2);
        return false;
    }

    /**
     * Stores a copy of the item.
     *
     * @param reqContext
     * @param aitem
     * @throws FunctionException of anything went wrong
     */
    public void process(RequestContext reqContext, AttributeItem aitem) throws FunctionException {
        //make a copy of the item before storing it
        aitem = AttributeItem.copyItem(aitem, false);
        items.addElement(aitem);

    }

    public Vector getItems() {
        return items;
    }

    /**
     * Reads the feed
     *
     * @param reqContext
     * @throws FunctionException
     */
    public void update(RequestContext reqContext) throws FunctionException {
        loadFeed(reqContext, new AttributeItem());
    }

    /**
     * Runs the feed reader and, depending on the update mode, merges the
     * items with the cache and writes the cache file.
     *
     * @param reqContext
     * @param dnode
     */
    public void loadFeed(RequestContext reqContext, AttributeItem dnode) throws FunctionException {
        // Both modes rerun the reader; items then hold the fresh feed, with dnode at index 0 as
        // the header.
        if (updateMode == MODE_NONE || updateMode == MODE_WRITE) {
            //execute the program so that we can call process on each item
            reqContext.pushAttributes(new AttributeItem());
            reqContext.pushOutput(dnode);
            try {
                // Unless the query is appended, an empty input is pushed so the reader does not
                // see the request parameters.
                if (!appendQuery)
                    reqContext.pushInput(new AttributeItem());
                reqContext.pushCallback(this);
                feedReader.writeResponse(reqContext, false);
                items.insertElementAt(dnode, 0);
            } finally {
                // Pops happen in reverse order of the pushes, so the context stacks are restored
                // even when the reader throws.
                reqContext.popCallback();
                reqContext.popOutput();
                reqContext.popAttributes();
                if (!appendQuery)
                    reqContext.popInput();
            }
        } else if (updateMode == MODE_UPDATE) {
            loadCachedFeed(reqContext);
        }

        Vector cacheItems = null;

        // Only reached for value 0; since MODE_WRITE equals MODE_READ, MODE_WRITE takes the
        // plain-write path below.
        if (updateMode == MODE_NONE) {
            previousItems = items;
            items = new Vector();
            // try load from the cache
            loadCachedFeed(reqContext);
            cacheItems = items;
            items = new Vector();
            //restore the header from the new feed
            items.insertElementAt(previousItems.elementAt(0), 0);
            //now figure out what we have match between the 2 
            AttributeItem item;
            AttributeItem target;
            //build the new cached feed
            dnode = new AttributeItem();
            dnode.setAttribute("rss:treatas", "");
            //replace the header of the cache list
            if (cacheItems.size() > 0)
                cacheItems.remove(0);
            // The cache list gets a new empty header, so it keeps only index entries.
            cacheItems.insertElementAt(dnode, 0);

            for (int i = 1; i < previousItems.size(); i++) {
                target = (AttributeItem) previousItems.elementAt(i);
                boolean found = false;
                // Searches from the same position forward first, then backwards, because items
                // usually keep their order across runs.
                for (int j = i; j < cacheItems.size(); j++) {
                    item = (AttributeItem) cacheItems.elementAt(j);
                    found = sameItem(target, item, matchLinks);
                    if (found)
                        break;
                }
                if (!found) {
                    for (int j = Math.min(i - 1, cacheItems.size() - 1); j >= 1; j--) {
                        item = (AttributeItem) cacheItems.elementAt(j);
                        found = sameItem(target, item, matchLinks);
                        if (found)
                            break;
                    }
                }
                // New items go into items for output and, as a GUID/link-only stub, into the cache
                // so that the next run sees them as known.
                if (!found) {
                    //build and index of the node just like it would have been written
                    items.add(target);
                    int indexed = 0;
                    dnode = new AttributeItem();
                    if (target.getAttribute("rss:guid") != null) {
                        dnode.setValueRaw("rss:guid", target.getAttribute("rss:guid"));
                        indexed = 1;
                    }
                    if (target.getAttribute("rss:link") != null && matchLinks) {
                        dnode.setValueRaw("rss:link", target.getAttribute("rss:link"));
                        indexed = 1;
                    }
                    //only if we have something stored
                    if (indexed != 0)
                        cacheItems.add(dnode);
                }
            }
        }

        //write the cache to the filesystem
        if (cacheFile != null)
            if (updateMode == MODE_WRITE)
                writeCache(reqContext, items, cacheFile);
            else if (updateMode == MODE_NONE)
                writeCache(reqContext, cacheItems, cacheFile);
    }
    
    private String buildUrl(String baseUrl, AttributeItem queryItems){
        
        String url = baseUrl;
        String query = FileUtil2.toQueryString(queryItems);
        if (!query.equals("")) url += "?" + query;
        return url;
    }
    
    public AttributeItem getItem(int index){
        try{
            // Indexes out of range give null instead of throwing.
            return (AttributeItem) items.elementAt(index);
        }catch (Exception e){
        }
        return null;
    }
    
    public int getItemCount(){
        return items.size();
    }

    /**
     * Loads the cached items from the cache file when reading from the
     * cache is enabled.
     *
     * @param reqContext
     * @throws FunctionException
     */
    private void loadCachedFeed(RequestContext reqContext) throws FunctionException {

        // The encoded URL is computed and then dropped.
        if (appendQuery)
            FileUtil2.encodeQueryValue(buildUrl(baseUrl, reqContext.getParameters()));
        else
            FileUtil2.encodeQueryValue(baseUrl);
        AttributeItem attr;
        // Reading happens only when cacheMode is 1; a missing file leaves items unchanged without
        // an error.
        if (cacheMode == MODE_READ) {
            if (cacheFile == null) throw new FunctionException("rsb:cache", "A file name should be specified to use feed caching.");
            // first check the file date
            File feedFile = new File(cacheFile);
            if (feedFile.exists()) {
                // set the cache date to the file date
                cachedDate = new Date(feedFile.lastModified()).toGMTString();
                try {
                    attr = reqContext.getInput();
                    //reset the attributes
                    AttributeItem dnode = new AttributeItem();
                    reqContext.pushOutput(dnode);
                    reqContext.pushAttributes(attr);
                    reqContext.pushCallback(this);
                    String fileName = this.cacheFile;
                    if (fileName.indexOf("://") != -1) fileName = "file://" + fileName;
                    new FileFeed(fileName).writeResponse(reqContext, false);
                    // The cache's header goes first, matching the layout writeCache expects.
                    items.add(0, dnode);
                } finally {
                    reqContext.popAttributes();
                    reqContext.popOutput();
                    reqContext.popCallback();
                }
            }
        }
    }
}
