/*
 * Resolves extension names to runtime objects through the request's ExtensionRegistry.
 * loadExtension tries a fixed sequence of registry keys for the kind of extension requested. It
 * then either instantiates the registered class with its no-argument constructor or wraps a script
 * description in a ScriptOperation. The four typed load methods call it, turn a null result into a
 * FunctionException naming the missing item, and cast the result to the expected type.
 * loadFunction instead returns a reflective Method from the lookup registered under a namespace
 * URI. The log field is set only by the three-argument constructor and is used when class lookup
 * or instantiation fails.
 */
package QualaRex;

import java.lang.reflect.Method;

public class ClassLoaderUtil {
    /**
     * Prefixes placed in front of formatter names to form registry keys; operations use the
     * shorter "rssbus." prefix inside loadExtension.
     */
    public static final String FEED_FORMATTER_PREFIX = "rssbus.feedformatters.";
    public static final String FORMATTER_PREFIX = "rssbus.formatters.";
    public static final String ITEM_FORMATTER_PREFIX = "rssbus.itemformatters.";
    /**
     * Type codes passed to ExtensionRegistry.find; loadExtension checks for the formatter codes 2,
     * 3 and 4 to pick a prefix and treats any other code with the operation key sequence.
     */
    public static final int FEED_FORMATTER_TYPE = 4;
    public static final int FORMATTER_TYPE = 2;
    public static final int ITEM_FORMATTER_TYPE = 3;
    public static final int OPERATION_TYPE = 1;
    private ErrorLog log;

    /**
     * Relies on Class.newInstance, so the class needs an accessible no-argument constructor;
     * failures propagate to loadExtension, which logs and wraps them.
     */
    public static Object instantiate(Class cl) throws InstantiationException, IllegalAccessException {
        Object ret;
        ret = cl.newInstance();
        return ret;
    }

    public ClassLoaderUtil() {
    }

    public ClassLoaderUtil(String classPath, boolean isJars, ErrorLog log) {
        this.log = log;
    }

    /**
     * Loads and initializes the class with this class's own loader; a missing class is logged and
     * reported as null instead of thrown.
     */
    Class loadClass(String name) {
        try {
            return Class.forName(name, true, this.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            this.log.logException("Error while looking up extension class", e);
            return null;
        }
    }

    public FeedFormatter loadFeedFormatter(String formatterName, RequestContext context) throws FunctionException {
        Object feedFormatter = this.loadExtension(formatterName, FEED_FORMATTER_TYPE, context);
        if (feedFormatter == null) {
            throw new FunctionException("rsb:load_formatter", "The formatter '" + formatterName + "' could not be found.");
        } else {
            // The cast throws ClassCastException if the registry maps the name to an object of
            // another type; the same holds for the other typed loaders.
            return (FeedFormatter)feedFormatter;
        }
    }

    public FormatterBase loadFormatter(String formatterName, RequestContext context) throws FunctionException {
        Object formatter = this.loadExtension(formatterName, FORMATTER_TYPE, context);
        if (formatter == null) {
            throw new FunctionException("rsb:load_formatter", "The formatter '" + formatterName + "' could not be found.");
        } else {
            return (FormatterBase)formatter;
        }
    }

    public FunctionEvaluator loadItemFormatter(String formatterName, RequestContext context) throws FunctionException {
        Object itemFormatter = this.loadExtension(formatterName, ITEM_FORMATTER_TYPE, context);
        if (itemFormatter == null) {
            throw new FunctionException("rsb:load_formatter", "The formatter '" + formatterName + "' could not be found.");
        } else {
            return (FunctionEvaluator) itemFormatter;
        }
    }

    public CompiledScript loadOperation(String operationName, RequestContext context) throws FunctionException {
        Object operation = this.loadExtension(operationName, OPERATION_TYPE, context);
        if (operation == null) {
            throw new FunctionException("rsb:load_operation", "The operation '" + operationName + "' could not be found.");
        } else {
            return (CompiledScript)operation;
        }
    }

    /**
     * Searches the registry with type code 1, the same code used for operations, and needs a
     * lookup backed by a real class; a script-only lookup is reported as a missing function type.
     * findMethod receives the parameter strings along with the function name.
     */
    public Method loadFunction(String nsUri, String function, String[] params, RequestContext context) throws FunctionException {
        MethodLookup lookup = context.getExtensionRegistry().find(nsUri, 1);
        if (lookup != null && lookup.targetClass != null) {
            Method m = lookup.findMethod(function, params);
            if (m == null) {
                throw new FunctionException("rsb:load_function", "The function '" + function + "' could not be found.");
            } else {
                return m;
            }
        } else {
            throw new FunctionException("rsb:load_function", "The function type '" + nsUri + "' could not be found.");
        }
    }

    Object loadExtension(String className, int type, RequestContext context) throws FunctionException {
        Object result = null;
        ExtensionRegistry extensionRegistry = context.getExtensionRegistry();
        // Operation names may be rewritten by FileUtil2.toOpsName, and a null return falls back to
        // the name as given; the formatter branch below uses className directly, not opsName.
        String opsName = FileUtil2.toOpsName(className);
        if (opsName == null) {
            opsName = className;
        }

        MethodLookup methodLookup = null;
        // Formatter lookup order, for example loadFormatter("Atom"): "rssbus.formatters.atom",
        // then "rssbus.formatters.Atom", then bare "Atom"; the first non-null lookup wins.
        if (methodLookup == null && (type == FORMATTER_TYPE || type == ITEM_FORMATTER_TYPE || type == FEED_FORMATTER_TYPE)) {
            String prefix = "";
            if (type == FORMATTER_TYPE) {
                prefix = FORMATTER_PREFIX;
            } else if (type == ITEM_FORMATTER_TYPE) {
                prefix = ITEM_FORMATTER_PREFIX;
            } else if (type == FEED_FORMATTER_TYPE) {
                prefix = FEED_FORMATTER_PREFIX;
            }

            if (methodLookup == null) {
                methodLookup = extensionRegistry.find(prefix + className.toLowerCase(), type);
            }

            if (methodLookup == null) {
                methodLookup = extensionRegistry.find(prefix + className, type);
            }

            if (methodLookup == null) {
                methodLookup = extensionRegistry.find(className, type);
            }
        } else {
            // Operation lookup order: "rssbus." plus opsName first, then opsName alone.
            if (methodLookup == null) {
                methodLookup = extensionRegistry.find("rssbus." + opsName, type);
            }

            if (methodLookup == null) {
                methodLookup = extensionRegistry.find(opsName, type);
            }
        }

        if (methodLookup != null) {
            try {
                // A lookup with a class is instantiated; one without a class but with a
                // description and className becomes a script operation; any other lookup leaves
                // result null, which callers report as not found.
                if (methodLookup.targetClass != null) {
                    result = instantiate(methodLookup.targetClass);
                } else if (methodLookup.description != null && methodLookup.className != null) {
                    result = new ScriptOperation(methodLookup.description, methodLookup.className);
                }
            } catch (Exception e) {
                // Failures are logged and rethrown with code "rsb:load_operation" whichever kind
                // was requested, carrying the underlying exception's message.
                this.log.logException("Error while instantiating operation/formatter object", e);
                throw new FunctionException("rsb:load_operation", "Unable to instantiate class " + className + ". " + e.getMessage());
            }
        }

        return result;
    }
}
