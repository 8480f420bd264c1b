/*
 * Keeps one process-wide map from string keys to class loaders, reached through static helpers.
 * Looking up an unknown key creates a JarClassLoader for that key, with this class's loader as
 * parent, and caches it for later lookups.
 */
package QualaRex;

import java.io.IOException;
import java.util.Hashtable;

class ClassLoaderRegistry {
	
	private static final ClassLoaderRegistry INSTANCE = new ClassLoaderRegistry();
	
	public static ClassLoaderRegistry getInstance() {
		return INSTANCE;
	}
	
	public static void register(String key, ClassLoader classLoader) {
		getInstance().putLoader(key, classLoader);
	}
	
	public static ClassLoader getLoader(String key) throws IOException {
		return getInstance().findLoader(key);
	}
	
    private Hashtable loaders = null;
    private Object lock = null;
    
    private ClassLoaderRegistry() {
        loaders = new Hashtable();
        lock = new Object();
    }
    
    public void putLoader(String key, ClassLoader loader) {
        synchronized (lock) {
            loaders.put(key, loader);
        }
    }
    
    public ClassLoader findLoader(String key) throws IOException {
        // The check and the insert run under one lock, so two threads asking for the same new key
        // get the same loader; putLoader takes the lock again, which Java monitors allow because
        // they are re-entrant.
        synchronized (lock) {
	        ClassLoader loader = (ClassLoader) loaders.get(key);
	        if (loader == null) {
	            loader = new JarClassLoader(key, ClassLoaderRegistry.class.getClassLoader());
	            putLoader(key, loader);
	        }
	        return loader;        	
        }
    }	
	
	
}
