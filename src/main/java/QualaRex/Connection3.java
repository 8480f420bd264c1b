/*
 * Connection3 holds one connection's config name, server URL, event queue, logger and transport,
 * and builds RsbRequest objects whose options come from the named profile. Callers create a
 * request with createRequest, fill its _input section with setInputParams or setInputRecord, then
 * call setQuery or executeQuery, and each filling and executing step ends by refreshing the _meta
 * link. The constructor overwrites the static useNativeCaller and platform fields, so every
 * instance shares the values read by the latest one. A static registry of scripts, arrays and
 * results is kept in three parallel vectors that are looked up by index.
 */
package QualaRex;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

public class Connection3 {



    /**
     * Used in place of a null config name, so configName is never null.
     */
    static final String EMPTY = "";
    static final String CACHE_SUFFIX = ".cache";
    static final String CACHE_NAME = "x";
    static final String LOCAL_CACHE_URI = "rsbcache://local/";
    public final static String VERSION = "v2";
	/**
	 * sno is private and is never reassigned in this class, so every request built by
	 * createRequest carries this value.
	 */
	static final String INVALID_SNO = "INVALID_UNDEFINED_SNO";
    public static final String NS_URI = "http://www.ops-namespace.example/ns?Ops/" + VERSION + "/";
    public static final String ANONYMOUS_NS_URI = "http://www.ops-namespace.example/ns?Ops/" + VERSION + "/anonymous/";
    /**
     * Static and shared by all instances, and each constructor sets it again, so the latest
     * connection built decides it for all of them.
     */
    public static boolean useNativeCaller = false;

    private static Set pending = null;

    private File[] files = null;

    public static String platform = "Java";

    private String configName = null;
    private String serverUrl = null;
    private ErrorLog logger = null;
    private EventQueue2 eventQueue = null;
    private String sno = INVALID_SNO;
    private int flags = 0;

    private ConfigSource transport = null;
    private ClassResolver classResolver = null;
    
    /**
     * The three vectors run in parallel: index i in each refers to the same registration.
     * registerArrays appends to all three and reset replaces all three, so their sizes stay equal.
     */
    private static Vector registeredScripts = new Vector();
    private static Vector registeredArrays = new Vector();
    private static Vector registeredResults = new Vector();

    private static void addMetaLink(RequestContext ctx) throws FunctionException {
        String q = FileUtil2.toQueryString(ctx.getOutput());
        ctx.getSection("_meta").addAttribute("rss:link", FileUtil2.getServerRootUrl() + "?@html");
        ctx.options.queryString = q;
    }

    public Connection3(String configName, String serverUrl) throws FunctionException {

        if (configName == null) {
            this.configName = EMPTY;
        } else {
            this.configName = configName;
        }

        this.serverUrl = serverUrl;
        // The event queue must exist before the logger, which wraps it, and the logger before the
        // transport, which is given it.
        this.eventQueue = new EventQueue2(this);
        this.logger = new ErrorLog(this.eventQueue);

        this.transport = new JarTypeFinder(this.serverUrl, this.logger);

        String ret;

        ProfileStore2 pdc = new ProfileStore2(this.configName);

        ret = pdc.getValue("use_native_java_caller");

        // Calling equalsIgnoreCase on the literal handles a missing value: a null ret gives false,
        // which clears a flag that an earlier instance may have set.
        Connection3.useNativeCaller = "true".equalsIgnoreCase(ret);

        ret = pdc.getValue("platform");

        if (ret != null) {
            // A platform value of google_app_engine forces the native caller on, whatever
            // use_native_java_caller said. Any other non-null platform only replaces the static
            // platform name.
            if (ret.equalsIgnoreCase("google_app_engine")) {
                Connection3.useNativeCaller = true;
            }
            Connection3.platform = ret;
        }

    }

    public ConfigSource getTransport() {
        return this.transport;
    }

    public String getConfigName() {
        return configName;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public ErrorLog getLogger() {
        return logger;
    }

    public EventQueue2 getEventQueue() {
        return eventQueue;
    }

    public void setInputParams(SchemaAccessor req, Hashtable h) throws FunctionException {
        String key, k2;
        Object o;
        // The cast requires req to be an RsbRequest such as the ones createRequest returns; any
        // other SchemaAccessor throws ClassCastException.
        RequestContext ctx = ((RsbRequest)req).getContext();

        AttributeItem in = ctx.getSection("_input");

        // Every earlier input attribute is removed first, so a null h leaves _input empty.
        in.clearAttributes("*");

        if (h != null) {
            for (Enumeration e = h.keys() ; e.hasMoreElements() ;) {
                k2 = key = (String)e.nextElement();
                o = h.get(k2);

                // A key that FileUtil2.parseName rejects is stored under the name
                // StringUtil.toIdentifier gives for it; the original key is still used for the
                // lookup above.
                if (FileUtil2.parseName(key) == null) {
                    k2 = StringUtil.toIdentifier(key);
                }

                // A String value sets one attribute. An ArrayList sets one attribute per element
                // under the name plus "#", so ids = ["1","2"] makes two "ids#" entries. Any other
                // value type is skipped, and a list element that is not a String throws
                // ClassCastException.
                if (o instanceof String) {
                    in.setAttribute(k2, (String)o);
                } else if (o instanceof ArrayList) {

                    for (Object val : (ArrayList)o) {
                        in.setAttribute(k2 + "#", (String)val);
                    }

                }

            }
        }

        ctx.update();
        addMetaLink(ctx);
    }

    public void setInputRecord(SchemaAccessor req, ColumnMetadata ds) throws FunctionException {
        RequestContext ctx = ((RsbRequest)req).getContext();

        AttributeItem in = ctx.getSection("_input");

        in.clearAttributes("*");

        // Both casts must hold: req must be an RsbRequest and ds an Arguments, or
        // ClassCastException is thrown.
        in.assignFrom(((Arguments)ds).getAttributes(), false);
        ctx.update();

        addMetaLink(ctx);
    }

    /**
     * Create a request. Pass the event consumer and streams to handle operation results.
     */
    public SchemaAccessor createRequest(FeedResponder evdl, OutputStream os, OutputStream es) {

        SessionContext sesctx = null;
        ResourceSource2 cfg = null;
        RequestContext ctx = new RequestContext(this, evdl, os, es);
        // The session context is read for its settings, and cfg is assigned inside the condition,
        // but nothing below reads it.
        sesctx = RequestContext2.getContext();

        // The session settings are looked up but not used.
        if (sesctx != null && (cfg = sesctx.getSettings()) != null) {
        }

        ctx.options.serverUrl = this.serverUrl;

        ProfileStore2 pdc = new ProfileStore2(this.configName);
        String v;

        // Each proxy and logging option is copied only when the profile has a value, so otherwise
        // the option keeps whatever RequestContext set.
        if ((v = pdc.getValue("proxy_server")) != null) {
            ctx.options.proxyServer = v;
        }

        if ((v = pdc.getValue("proxy_port")) != null) {
            ctx.options.proxyPort = v;
        }

        if ((v = pdc.getValue("proxy_user")) != null) {
            ctx.options.proxyUser = v;
        }

        if ((v = pdc.getValue("proxy_password")) != null) {
            ctx.options.proxyPassword = v;
        }

        if ((v = pdc.getValue("proxy_ssl")) != null) {
            ctx.options.proxySsl = v;
        }

        if ((v = pdc.getValue("proxy_authscheme")) != null) {
            ctx.options.proxyAuthScheme = v;
        }

        if ((v = pdc.getValue("proxy_auto")) != null) {
            ctx.options.proxyAuto = v;
        }

        if ((v = pdc.getValue("logoperation")) != null) {
            ctx.options.logOperation = v;
        }

        ctx.options.configName = this.configName;
        ctx.options.sno = this.sno;
        
        return new RsbRequest(ctx);
    }


    public void setQuery(SchemaAccessor req, ResourceSource2 ts) throws FunctionException {
    	RequestContext ctx = ((RsbRequest)req).getContext();
        new ODataRequestBuilder().buildRequest(ctx, ts);
    }

    public void executeQuery(SchemaAccessor req, ResourceSource2 ts) throws FunctionException {
        RequestContext ctx = ((RsbRequest)req).getContext();

        // A non-null result from withSuffix("@soap") selects the SOAP executor; every other source
        // goes to the standard one.
        if (ts.withSuffix("@soap") != null) {
            new SoapOperationExecutor().execute(ctx, ts);
        } else {
            new StandardOperationExecutor().execute(ctx, ts);
        }

        // The context is updated before the upload attributes are read from its output.
        ctx.update();
        
        
        if (ctx.options.hasUploads) {

            // Copy each up_* attribute to its name without the prefix.
            AttributeItem out = ctx.getOutput();
            // Each up_ attribute is copied under its name without the three-character prefix:
            // "up_file" also sets "file" to the same value, and the up_ attribute is kept.
            Vector v = out.findAttributes("up_*");
            String upAttr, val;

            for (int i = 0; i < v.size(); i++) {
                upAttr = (String)v.get(i);
                val = out.getAttribute(upAttr);
                out.setAttribute(upAttr.substring(3), val);
            }

        }

        addMetaLink(ctx);
    }

    /**
     * After close, getEventQueue and getLogger return null. Calling close again does nothing more,
     * because of the null check.
     */
    public void close() {
        if (eventQueue != null) {
            eventQueue.stopDispatching();
        }

        eventQueue = null;
        logger = null;
    }

    @Override
    public void finalize() throws Throwable {
        close();
        super.finalize();
    }

    public ClassResolver getClassResolver() {
        return this.classResolver;
    }

    public void setClassResolver(ClassResolver r) {
        this.classResolver = r;
    }

	/**
	 * A null script is ignored, so nothing is added to any vector. The result slot starts as null
	 * until setResult fills it.
	 */
	public static void registerArrays(CompiledScript script, ColumnMetadata[] arrays) {
	    if (script != null) {
	        registeredScripts.add(script);
	        registeredArrays.add(arrays);
	        registeredResults.add(null);
	    }
	}

	public static void reset() {
		registeredScripts = new Vector();
		registeredArrays = new Vector();
		registeredResults= new Vector();
	}
	
	/**
	 * Matches by runtime class, not by identity, and does not stop at the first match, so the last
	 * matching index wins: with matching scripts at 0 and 2 it returns 2. It returns -1 when
	 * nothing matches, and a null key throws NullPointerException.
	 */
	public static int indexOfKey(CompiledScript key) {
	    CompiledScript out;
	    int index = -1;

	    for (int i = 0; i < registeredScripts.size(); i++) {
	    	out = (CompiledScript)registeredScripts.get(i);

	    	if (key.getClass() == out.getClass()) {
	    	    index = i;
	    	}
	    }
	    
	    return index;
	}

	/**
	 * An index of -1 gives null, while registered null arrays come back as an empty array, so
	 * callers can tell "not registered" from "registered without arrays".
	 */
	public static ColumnMetadata[] getArrays(int index) {
	    ColumnMetadata[] out = null;

	    if (index != -1) {
	        out = (ColumnMetadata[])registeredArrays.get(index);

	        if (out == null) {
	            out = new ColumnMetadata[0];
	        }

	    }
	    
	    return out;
	}

	/**
	 * The index must already exist, because Vector.set does not grow the vector; -1 or an index
	 * past the end throws.
	 */
	public static void setResult(ColumnMetadata rs, int index) {
		registeredResults.set(index, rs);
	}

	/**
	 * Finds the index by class match through indexOfKey, so the result is that of the last
	 * registration of the same script class. It returns null both when no script matches and when
	 * no result has been set yet.
	 */
	public static ColumnMetadata getResult(CompiledScript key) {
		ColumnMetadata out = null;

		int index = indexOfKey(key);
	    
		if (index != -1) {

			out = (ColumnMetadata)registeredResults.get(index);
	    }
	    
	    return out;
	}
}
