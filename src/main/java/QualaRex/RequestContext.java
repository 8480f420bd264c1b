package QualaRex;

import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * The state of one script request: the named items (_input, _query, _feeds, _meta ...), the
 * stacks that rsb:call and rsb:push work on (current item, inputs, output items, callbacks), the
 * output stream that rsb:print writes to, and the options, settings and engine state the tags
 * and operations read.
 */
public class RequestContext
{
	/** Options of the request, set by the host before a script runs. */
	public static class Options
	{
		public boolean evaluateInputs = false;
		public boolean evaluateOutputs = false;
		/**
		 * The responder hands on a copy of each pushed item and clears the item, which the
		 * pushing tag reuses for its next row.
		 */
		public boolean detachItems = true;
		public boolean hasUploads = false;
		/** The request runs the script of an event. */
		public boolean fromEvent = false;
		public boolean isEvent = false;
		/** Console output: numbers right-aligned, and the widest column (characters). */
		public boolean rightAligned = false;
		public String columnWidth = null;
		public boolean collectResults = false;
		public boolean useResources = false;
		public String resourceDirectory = null;
		public String mode = null;
		public String format = null;
		public String serverUrl = null;
		public String queryString = null;
		public String configName = null;
		public String sno = null;
		public String proxyServer = null;
		public String proxyPort = null;
		public String proxyUser = null;
		public String proxyPassword = null;
		public String proxySsl = null;
		public String proxyAuthScheme = null;
		public String proxyAuto = null;
		public String logOperation = null;
		public Hashtable operations = new Hashtable();
	}

	/** A response prepared before the items are written (an info page, an error page). */
	public static class Response
	{
		public byte[] body = null;
		public int length = 0;
		public String contentType = null;
	}

	/** The libraries imported by rsb:import, with the namespace and prefix they are used by. */
	public static class Imports
	{
		public Vector entries = new Vector();

		public void addImport(String library, String namespace, String prefix)
		{
			entries.add(new String[] { library, namespace, prefix });
		}
	}

	/** The errors met while reading the request, each with its code. */
	public static class Errors extends Vector
	{
		public void add(String code, Exception error)
		{
			add(new Object[] { code, error });
		}
	}

	/** Settings of the response. */
	public static class Settings
	{
		public boolean cloneOnSave = false;
		public boolean resetInputs = false;
		public String outputName = null;
		public String outputFormat = null;
		public String authToken = null;
		/** The folder of the resources the request is for. */
		public String basePath = null;
		/** Names of the configuration sources registered for the request. */
		public Vector configNames = new Vector();
		public String firewallType = null;
		public String firewallServer = null;
		public String firewallPort = null;
		public String firewallUser = null;
		public String firewallPassword = null;
		public String timeout = null;
		public String sslServerCert = null;
		public String otherSettings = null;
	}

	/** State of the script run. */
	public static class State
	{
		public String mode = null;
		public String format = null;
		public String scriptFile = null;
		public String callbackName = null;
		public Hashtable formatters = new Hashtable();
		public Hashtable operations = new Hashtable();
		public Stack stack = new Stack();
		public Stack scopeStack = new Stack();
	}

	/**
	 * A compiled script: its element tree with the tag handlers attached, the handler of the
	 * root element, its operations and the tags being handled.
	 */
	public static class Script
	{
		public ElementNode root = null;
		public ResourceEntry handler = null;
		public InfoParser owner = null;
		public Hashtable operations = new Hashtable();
		public Stack tagStack = new Stack();
		public Stack scriptStack = tagStack;

		public Script()
		{
		}

		public Script(ElementNode root)
		{
			this.root = root;
			if (root != null)
			{
				this.owner = root.owner;
				if (root.userData instanceof ResourceEntry)
					this.handler = (ResourceEntry) root.userData;
			}
		}

		/**
		 * The info block of the script (its columns, inputs and methods), or null.
		 */
		public OperationInfo getUsage()
		{
			return handler == null ? null : handler.getPage();
		}

		public java.util.Vector getChildren()
		{
			return root == null ? new java.util.Vector() : root.getChildren();
		}

		public void removeChild(ElementNode child)
		{
			if (root != null)
				root.removeChild(child);
		}
	}

	/** The running operation. */
	public static class Info
	{
		public String operation = null;
		public Vector outlets = new Vector();
	}

	public Options options = new Options();
	public TraceLog request = new TraceLog();
	/** The trace of the steps taken for the request (the request settings hold it). */
	public TraceLog trace = request;
	public TraceLog serverSettings = new TraceLog();
	public Settings settings = new Settings();
	public State state = new State();
	public Script script = new Script();
	public Info info = new Info();

	public Hashtable resources = new Hashtable();
	public Vector namespaces = new Vector();
	public Stack nsStack = new Stack();
	public Stack pathStack = new Stack();
	public Stack scriptNames = new Stack();
	public Stack contextPaths = new Stack();
	public Hashtable cachedFeeds = new Hashtable();
	public Hashtable feedStore = new Hashtable();
	public Errors errors = new Errors();
	/** How remote feeds are fetched, by URL ("" for all others). */
	public Hashtable connections = new Hashtable();
	/** Metadata of the REST resources read in this request, by URL. */
	public Hashtable requestEntries = new Hashtable();
	/** Runs the event scripts (authorize, authenticate, log ...). */
	public EventQueue2 events = null;
	/** The log of the host (rsb:log and the cache stream write to it). */
	public ErrorLog logger = null;

	/** The response stream of the request. */
	public OutputStream output = null;
	/** Where tags write now (rsb:set and rsb:push capture their inner text through it). */
	public OutputStream outputStream = null;
	public Response response = new Response();
	/** The stream of the response document (the service writers write to it). */
	public OutputStream responseStream = null;
	/** Where rsb:print printtofeed="true" also writes. */
	public OutputStream feedStream = null;
	public OutputStream errorStream = null;

	private Connection3 manager = null;
	private RequestContext parent = null;
	private Hashtable items = new Hashtable();
	private Hashtable globals;
	private Stack itemStack = new Stack();
	private Stack inputStack = new Stack();
	private Stack outputStack = new Stack();
	private Stack callbackStack = new Stack();
	private Stack metaStack = new Stack();
	private Stack callOptionsStack = new Stack();
	private Stack attributesStack = new Stack();
	private Stack blockStack = new Stack();
	private ResultCollector entryHandler = null;
	private Stack entryHandlers = new Stack();
	private ExtensionRegistry extensionRegistry = null;
	private int position = 0;
	private int mode = 0;
	private Vector cachedItems = new Vector();
	private Hashtable configs = new Hashtable();
	private Imports imports = new Imports();

	public RequestContext(Connection3 manager, Callback3 callback, OutputStream out, OutputStream err)
	{
		this.manager = manager;
		this.output = out;
		this.outputStream = out;
		this.responseStream = out;
		this.errorStream = err;
		this.globals = new Hashtable();
		if (manager != null)
		{
			this.events = manager.getEventQueue();
			this.logger = manager.getLogger();
		}
		if (callback != null)
			callbackStack.push(callback);
		nsStack.push(new Hashtable());
		pathStack.push("");
		reset();
	}

	public RequestContext()
	{
		this(null, null, null, null);
	}

	/**
	 * A child context for a nested operation: it shares the globals and the output stream, and
	 * reports its items to the given callback.
	 */
	public RequestContext createChild(Callback3 callback, OutputStream out, OutputStream err)
	{
		RequestContext child = new RequestContext(manager, callback, out == null ? outputStream : out, err == null ? errorStream : err);
		child.parent = this;
		child.globals = this.globals;
		child.options = this.options;
		child.settings = this.settings;
		child.request = this.request;
		child.extensionRegistry = this.extensionRegistry;
		child.info = new Info();
		child.info.operation = this.info.operation;
		child.info.outlets = this.info.outlets;
		child.scriptNames = this.scriptNames;
		return child;
	}

	/**
	 * Sets up the standard items: _input, _query, _meta, _feeds, _params, _out and the current item.
	 */
	public void reset()
	{
		String[] names = { "_input", "_query", "_meta", "_feeds", "_params", "_extras", "_properties", "_arguments", "_result" };
		for (int i = 0; i < names.length; i++)
			if (!items.containsKey(names[i]))
				items.put(names[i], new AttributeItem(names[i]));
		if (itemStack.isEmpty())
		{
			// the default item reads through to the script input
			AttributeItem out = new AttributeItem("_out");
			out.addChild((AttributeItem) items.get("_input"));
			itemStack.push(out);
		}
	}

	public Connection3 getManager()
	{
		return manager;
	}

	public RequestContext getParent()
	{
		return parent;
	}

	// ---- named items

	/**
	 * The named item; an unknown name makes a new item under it (rsb:set item="x" creates x).
	 */
	public AttributeItem getItem(String name)
	{
		if (name == null || name.length() == 0)
			return getCurrentItem();
		AttributeItem item = findItem(name);
		if (item == null)
		{
			item = new AttributeItem(name);
			items.put(name, item);
		}
		return item;
	}

	/**
	 * The named item or null: local items first, then the items shared with the parent requests.
	 */
	public AttributeItem findItem(String name)
	{
		if (name == null)
			return null;
		AttributeItem item = (AttributeItem) items.get(name);
		if (item == null)
			item = (AttributeItem) globals.get(name);
		if (item == null && parent != null && name.startsWith("_"))
			item = parent.findItem(name);
		return item;
	}

	public AttributeItem getItem()
	{
		return getCurrentItem();
	}

	public void setItem(String name, AttributeItem item)
	{
		items.put(name, item);
	}

	public AttributeItem getOrCreateItem(String name)
	{
		return getItem(name);
	}

	public void removeItem(String name)
	{
		items.remove(name);
	}

	/**
	 * An item the tags use as working space.
	 */
	public AttributeItem getScratchItem()
	{
		return getItem("_scratch");
	}

	/**
	 * The response item (odata:nexturl ...).
	 */
	public AttributeItem getResponse()
	{
		return getItem("_response");
	}

	/**
	 * The info block of the running script (its columns and inputs) as info:* attributes.
	 */
	public AttributeItem getTableStructure()
	{
		AttributeItem item = new AttributeItem("_info");
		OperationInfo info = (script == null) ? null : script.getUsage();
		if (info != null)
			info.saveInfo(item);
		return item;
	}

	/**
	 * The registry of the modules (jars) operations are loaded from.
	 */
	public ConfigSource getRegistry()
	{
		return (manager == null) ? null : manager.getTransport();
	}

	public Imports getImports()
	{
		return imports;
	}

	public AttributeItem createItem(String name)
	{
		AttributeItem item = new AttributeItem(name);
		items.put(name, item);
		return item;
	}

	public AttributeItem newItem()
	{
		return new AttributeItem();
	}

	public AttributeItem getVariable(String name)
	{
		return getItem(name);
	}

	public AttributeItem getNamedElement(String name)
	{
		return getItem(name);
	}

	public AttributeItem getSection(String name)
	{
		return getItem(name);
	}

	/**
	 * An item that every request of this host shares.
	 */
	public AttributeItem getGlobalItem(String name)
	{
		AttributeItem item = (AttributeItem) globals.get(name);
		if (item == null)
		{
			item = (AttributeItem) items.get(name);
			if (item == null)
				item = new AttributeItem(name);
			globals.put(name, item);
		}
		return item;
	}

	public Hashtable getVariables()
	{
		return items;
	}

	public String getItemKey(String name)
	{
		return (name == null) ? null : name.toLowerCase();
	}

	/**
	 * The named items of this request, by name.
	 */
	public Hashtable getItems()
	{
		return items;
	}

	public String makeVariableName(String name)
	{
		if (name == null)
			return null;
		return name.startsWith("_") ? name : "_" + name;
	}

	public AttributeItem getInputs()
	{
		return getItem("_input");
	}

	public AttributeItem getParams()
	{
		return getItem("_params");
	}

	/**
	 * The request data (data:httpmethod ...).
	 */
	public AttributeItem getData()
	{
		return getParams();
	}

	/**
	 * The request data, read by name.
	 */
	public AttributeItem getScope()
	{
		return getParams();
	}

	/**
	 * A service the host registered for the request (file.service ...), or null.
	 */
	public Object getService(String name)
	{
		Object service = resources.get(name);
		// without another one registered, the request's files are those of this machine
		if (service == null && "file.service".equals(name))
		{
			service = OfxDataProvider.createHandler(this);
			resources.put(name, service);
		}
		else if (service == null && "language.service".equals(name))
		{
			service = new LanguageService(this);
			resources.put(name, service);
		}
		return service;
	}

	public AttributeItem getParameters()
	{
		return getItem("_params");
	}

	public AttributeItem getParamsItem()
	{
		return getItem("_params");
	}

	public AttributeItem getParameterItem()
	{
		return getItem("_params");
	}

	public AttributeItem getExtrasItem()
	{
		return getItem("_extras");
	}

	public AttributeItem getProperties()
	{
		return getItem("_properties");
	}

	/**
	 * The item an operation writes its outputs to: the output item of the rsb:call running it.
	 */
	public AttributeItem getArguments()
	{
		return getOutput();
	}

	public AttributeItem getResultItem()
	{
		return getItem("_result");
	}

	public Arguments getInputRecord()
	{
		return new Arguments(getInputs());
	}

	public Arguments getRequestRecord()
	{
		return new Arguments(getParams());
	}

	public Arguments getResultRecord()
	{
		return new Arguments(getResultItem());
	}

	public Arguments getMetaRecord()
	{
		return new Arguments(getMetaItem());
	}

	// ---- the current item (rsb:push writes it, rsb:call iterates over it)

	public AttributeItem getCurrentItem()
	{
		return (AttributeItem) itemStack.peek();
	}

	public AttributeItem currentItem()
	{
		return getCurrentItem();
	}

	public AttributeItem getFeedItem()
	{
		return getCurrentItem();
	}

	public AttributeItem getDefaultItem()
	{
		return (AttributeItem) itemStack.elementAt(0);
	}

	public AttributeItem getElement()
	{
		return getCurrentItem();
	}

	public AttributeItem getElementRef()
	{
		return getCurrentItem();
	}

	public AttributeItem getOutputItem()
	{
		return getOutput();
	}

	/**
	 * The item the running operation writes its fields (outputs) to.
	 */
	public AttributeItem getFields()
	{
		return getOutput();
	}

	public AttributeItem getOutputs()
	{
		return getOutput();
	}

	public void pushItem(AttributeItem item)
	{
		itemStack.push(item);
	}

	public AttributeItem pushItem()
	{
		AttributeItem item = new AttributeItem();
		itemStack.push(item);
		return item;
	}

	public AttributeItem popItem()
	{
		if (itemStack.size() <= 1)
			return getCurrentItem();
		return (AttributeItem) itemStack.pop();
	}

	public AttributeItem newOutputItem()
	{
		return pushItem();
	}

	/**
	 * Hands the item newOutputItem started (the current item) to the callback as one row.
	 */
	public AttributeItem pushOutputItem() throws FunctionException
	{
		AttributeItem item = popItem();
		emitItem(item);
		return item;
	}

	// ---- inputs and outputs of the operation being called

	public void pushInput(AttributeItem item)
	{
		inputStack.push(item);
	}

	public AttributeItem popInput()
	{
		return inputStack.isEmpty() ? null : (AttributeItem) inputStack.pop();
	}

	/**
	 * The input item of the operation being called, else the current item.
	 */
	public AttributeItem getInput()
	{
		return inputStack.isEmpty() ? getCurrentItem() : (AttributeItem) inputStack.peek();
	}

	public AttributeItem getInputItem()
	{
		return getInput();
	}

	public void pushOutput(AttributeItem item)
	{
		outputStack.push(item);
	}

	public AttributeItem popOutput()
	{
		return outputStack.isEmpty() ? null : (AttributeItem) outputStack.pop();
	}

	/**
	 * The output item of the operation being called, else the current item.
	 */
	public AttributeItem getOutput()
	{
		return outputStack.isEmpty() ? getCurrentItem() : (AttributeItem) outputStack.peek();
	}

	public void pushMeta(AttributeItem item)
	{
		metaStack.push(item);
	}

	public AttributeItem popMeta()
	{
		return metaStack.isEmpty() ? null : (AttributeItem) metaStack.pop();
	}

	/**
	 * The attributes of the feed itself (title, link ...): the meta item.
	 */
	public AttributeItem getAttributes()
	{
		return getMetaItem();
	}

	/**
	 * The item with the feed header (title, link ...): the meta item.
	 */
	public AttributeItem getHeaderItem()
	{
		return getMetaItem();
	}

	public AttributeItem getMetaItem()
	{
		return metaStack.isEmpty() ? getItem("_meta") : (AttributeItem) metaStack.peek();
	}

	public void pushAttributes(AttributeItem item)
	{
		attributesStack.push(item);
	}

	public AttributeItem popAttributes()
	{
		return attributesStack.isEmpty() ? null : (AttributeItem) attributesStack.pop();
	}

	public void pushCallOptions(HttpCallOptions callOptions)
	{
		callOptionsStack.push(callOptions);
	}

	public HttpCallOptions popCallOptions(HttpCallOptions callOptions)
	{
		return callOptionsStack.isEmpty() ? null : (HttpCallOptions) callOptionsStack.pop();
	}

	// ---- callbacks: who receives the pushed items

	public void pushCallback(Callback3 callback)
	{
		callbackStack.push(callback);
	}

	public Callback3 popCallback()
	{
		return callbackStack.isEmpty() ? null : (Callback3) callbackStack.pop();
	}

	public Callback3 getCallback()
	{
		return callbackStack.isEmpty() ? null : (Callback3) callbackStack.peek();
	}

	public Callback3 getSaver()
	{
		return getCallback();
	}

	/**
	 * Makes the responder the receiver of this request's output.
	 */
	public void setResponder(FeedResponder responder)
	{
		if (callbackStack.isEmpty())
			callbackStack.push(responder);
		else
			callbackStack.set(0, responder);
	}

	public FeedResponder getResponder()
	{
		for (int i = 0; i < callbackStack.size(); i++)
			if (callbackStack.elementAt(i) instanceof FeedResponder)
				return (FeedResponder) callbackStack.elementAt(i);
		return null;
	}

	/**
	 * Hands the item to the current callback (the rsb:call that runs the operation).
	 */
	public void emitItem(AttributeItem item) throws FunctionException
	{
		Callback3 callback = getCallback();
		if (callback != null)
			callback.process(this, item);
	}

	public void emitItem() throws FunctionException
	{
		emitItem(getCurrentItem());
	}

	/**
	 * Hands the item to the receiver of this request's output (rsb:push): the callback the
	 * request was made with, not the rsb:call being run.
	 */
	public void writeItem(AttributeItem item) throws FunctionException
	{
		if (entryHandler != null)
			entryHandler.evaluateEntry(this, item);
		if (!callbackStack.isEmpty())
			((Callback3) callbackStack.elementAt(0)).process(this, item);
	}

	public void setEntryHandler(ResultCollector handler)
	{
		entryHandlers.push(entryHandler);
		entryHandler = handler;
	}

	public ResultCollector getEntryHandler()
	{
		return entryHandler;
	}

	public void restoreEntryHandler()
	{
		entryHandler = entryHandlers.isEmpty() ? null : (ResultCollector) entryHandlers.pop();
	}

	// ---- the operation-side accessors: inputs in, output rows out

	public String getInput(String name) throws FunctionException
	{
		return getInput().getAttribute(name);
	}

	public String getInputAt(String name, int index) throws FunctionException
	{
		return getInput().getAttributeAt(name, index);
	}

	public int getInputCount(String name) throws FunctionException
	{
		return getInput().countValues(name);
	}

	public String getValue(String name) throws FunctionException
	{
		return getInput(name);
	}

	public String getValue(String name, int index) throws FunctionException
	{
		return getInputAt(name, index);
	}

	public String getValueAt(String name, int index) throws FunctionException
	{
		return getInputAt(name, index);
	}

	public String getIndexedValue(String name, int index) throws FunctionException
	{
		return getInputAt(name, index);
	}

	public int getValueCount(String name) throws FunctionException
	{
		return getInputCount(name);
	}

	public String getAttribute(String name) throws FunctionException
	{
		return getCurrentItem().getAttribute(name);
	}

	public void setAttribute(String name, String value) throws FunctionException
	{
		getCurrentItem().setAttribute(name, value);
	}

	public void addValue(String name, String value) throws FunctionException
	{
		getOutput().setAttribute(name + "#", value);
	}

	public void addEntry(String name, String value) throws FunctionException
	{
		addValue(name, value);
	}

	public void setOutput(String name, String value) throws FunctionException
	{
		getOutput().setAttribute(name, value);
	}

	/**
	 * Hands the output item to the callback as one row and starts the next row empty.
	 */
	public void pushRow() throws FunctionException
	{
		AttributeItem row = getOutput();
		AttributeItem copy = new AttributeItem();
		copy.assignFrom(row, false);
		emitItem(copy);
		row.resetAttribute(null);
	}

	public void writeRow() throws FunctionException
	{
		pushRow();
	}

	public Arguments createInput()
	{
		return new Arguments(new AttributeItem("_input"));
	}

	// ---- calling operations

	/**
	 * Runs the named operation with the input item; its output rows go to the callback (or to
	 * the current one when none is given), written into the output item.
	 */
	public void call(String op, AttributeItem input, Callback3 callback, AttributeItem output, AttributeItem extras) throws FunctionException
	{
		call(findOperation(op), input, callback, output, extras);
	}

	public void call(CompiledScript script, AttributeItem input, Callback3 callback, AttributeItem output, AttributeItem extras) throws FunctionException
	{
		pushInput(input == null ? new AttributeItem() : input);
		pushOutput(output == null ? new AttributeItem() : output);
		if (callback != null)
			pushCallback(callback);
		try
		{
			new RsbOperation(script).executeOperation(script, this);
		}
		finally
		{
			if (callback != null)
				popCallback();
			popOutput();
			popInput();
		}
	}

	/**
	 * Runs the script file. Without a callback it runs in this request, its rows going where this
	 * request's rows go; with one it runs in a child request that takes the input (else the params)
	 * as its script input and hands its rows to the callback.
	 */
	public void runScript(String path, AttributeItem input, Callback3 callback, AttributeItem output, AttributeItem params) throws FunctionException
	{
		RequestContext target = this;
		if (callback != null)
		{
			target = createChild(callback, null, null);
			AttributeItem in = (input != null) ? input : params;
			if (in != null)
				target.getInputs().assignFrom(in, false);
			if (output != null)
				target.pushOutput(output);
		}
		Rsb script = new Rsb(null);
		java.io.File file = new java.io.File(path);
		script.setSource(file.getParent(), file.getName(), null, null, null);
		script.run(target);
	}

	/**
	 * Runs the named operation; there is no background queue, so it runs before this returns.
	 */
	public void callAsync(String op, AttributeItem input) throws FunctionException
	{
		call(op, input, null, null, null);
	}

	/**
	 * Runs a script written in another language (rsb:script lang="...").
	 */
	public void execute(String function, AttributeItem input, Callback3 callback, AttributeItem output, AttributeItem params) throws FunctionException
	{
		throw new FunctionException("rsb:script", "The script function '" + function + "' can not be run: no script language engine is available.");
	}

	/**
	 * Keeps a copy of the item for the cached feed of the rsb:call being run.
	 */
	public void cacheItem(AttributeItem item) throws FunctionException
	{
		AttributeItem copy = new AttributeItem();
		copy.assignFrom(item, false);
		cachedItems.add(copy);
	}

	public Vector getCachedItems()
	{
		return cachedItems;
	}

	/**
	 * The feed formatter of a custom response format.
	 */
	public FeedFormatter loadDescription(String name) throws FunctionException
	{
		return getFormatter(name);
	}

	/**
	 * The feed formatter of the given name (rsb:call format="...").
	 */
	public FeedFormatter getFormatter(String name) throws FunctionException
	{
		return new ClassLoaderUtil().loadFeedFormatter(name, this);
	}

	// ---- operations and extensions

	public void setExtensionRegistry(ExtensionRegistry registry)
	{
		extensionRegistry = registry;
	}

	public ExtensionRegistry getExtensionRegistry()
	{
		if (extensionRegistry == null)
		{
			if (manager != null)
				extensionRegistry = new ClassLoaderResolver(manager.getTransport(), manager.getClassResolver());
			else
				extensionRegistry = new ClassLoaderResolver(new JarTypeFinder(".", null));
		}
		return extensionRegistry;
	}

	/**
	 * The formatter or function of the given name ([value | name(args)]), or null.
	 */
	public Function getFunction(String name) throws FunctionException
	{
		Object f = new ClassLoaderUtil().loadExtension(name, ClassLoaderUtil.FORMATTER_TYPE, this);
		// prefix:name is looked up in the libraries imported for that prefix
		int colon = name.indexOf(':');
		for (int i = 0; f == null && i < imports.entries.size(); i++)
		{
			String[] entry = (String[]) imports.entries.elementAt(i);
			String prefix = (colon == -1) ? null : name.substring(0, colon);
			if (prefix == null ? entry[2] == null : prefix.equals(entry[2]))
				f = new ClassLoaderUtil().loadExtension(entry[0] + "." + name.substring(colon + 1), ClassLoaderUtil.FORMATTER_TYPE, this);
		}
		return (f instanceof Function) ? (Function) f : null;
	}

	/**
	 * The operation registered under the name in this script, else the one the extension lookup
	 * finds (ofxadoGetOfxData is looked up as ofxadoops.GetOfxData).
	 */
	public CompiledScript findOperation(String name) throws FunctionException
	{
		Object op = script.operations.get(name);
		if (op == null)
			op = options.operations.get(name);
		if (op instanceof CompiledScript)
			return (CompiledScript) op;
		return new ClassLoaderUtil().loadOperation(name, this);
	}

	/**
	 * Runs the event script (profile ...) with the arguments: each item it pushes is copied to the
	 * output item and handed to the callback.
	 */
	public void dispatch(String event, AttributeItem args, Callback3 callback, AttributeItem output, AttributeItem extras) throws FunctionException
	{
		Vector results = (events == null) ? null : events.runEvent(event, args);
		for (int i = 0; results != null && i < results.size(); i++)
		{
			AttributeItem item = (AttributeItem) results.elementAt(i);
			if (output != null)
				output.assignFrom(item, false);
			if (callback != null)
				callback.process(this, item);
		}
	}

	// ---- blocks, positions and output

	public void begin()
	{
		blockStack.push(Integer.valueOf(position));
	}

	public void beginBlock()
	{
		begin();
	}

	public void startBlock()
	{
		begin();
	}

	public void beginCall()
	{
		begin();
	}

	public void beginTask()
	{
		begin();
	}

	public void prepare()
	{
		begin();
	}

	public void setPosition(int offset)
	{
		position = offset;
	}

	public void setOffset(int offset)
	{
		position = offset;
	}

	public void writeOffset(int offset)
	{
		position = offset;
	}

	public void moveTo(int offset)
	{
		position = offset;
	}

	/**
	 * The offset in the script of the tag being handled.
	 */
	public int getPosition()
	{
		return position;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public void clearErrors()
	{
		errors.clear();
	}

	public void clearState()
	{
		blockStack.clear();
	}

	public void resetState()
	{
		blockStack.clear();
	}

	/**
	 * Refreshes the request after its inputs were set: the method asked for with the
	 * @x-http-method input (GET for a query, POST, MERGE, DELETE ...) becomes the request method
	 * (data:httpmethod) that picks the rsb:script block of that method.
	 */
	public void update()
	{
		reset();
		String method = getInputs().getFirstValue("@x-http-method", false);
		if (method != null)
			getParams().setValueRaw("data:httpmethod", method.toLowerCase());
		// @info asks for the description of the script instead of running it
		if (getInputs().getFirstValue("@info", false) != null)
			state.mode = "info";
	}

	public OutputStream getOutputStream()
	{
		return outputStream;
	}

	public void setOutputStream(OutputStream out)
	{
		outputStream = out;
	}

	/**
	 * Writes the response to the stream.
	 */
	public void attachOutput(OutputStream out)
	{
		output = out;
		outputStream = out;
		responseStream = out;
	}

	/**
	 * The configuration sources registered for the request, by name.
	 */
	public Hashtable getConfigs()
	{
		return configs;
	}

	/**
	 * Replaces the request parameters (_params) with the item's attributes.
	 */
	public void setParams(AttributeItem params) throws FunctionException
	{
		AttributeItem p = getParams();
		p.resetAttribute(null);
		p.assignFrom(params, false);
	}

	/**
	 * The proxy (and server credentials) the request's connections use.
	 */
	public void setProxy(TraceLog proxy)
	{
		serverSettings = proxy;
	}

	public Options getOptions()
	{
		return options;
	}

	public TraceLog getRequest()
	{
		return request;
	}

	public Settings getRequestSettings()
	{
		return settings;
	}

	public Settings getSettings()
	{
		return settings;
	}

	public State getState()
	{
		return state;
	}
}
