/*
 * Resolves extension names by first trying an optional ClassResolver and otherwise delegating to
 * the parent ConfigSource; register does nothing.
 */
package QualaRex;

class ClassLoaderResolver implements ExtensionRegistry {

	private ConfigSource parent;
	private ClassResolver loader;

	public ClassLoaderResolver(ConfigSource parent) {
		this.parent = parent;
	}

	public ClassLoaderResolver(ConfigSource parent, ClassResolver loader) {
		this.parent = parent;
		this.loader = loader;
	}

	public void register(String name, String alias, String className) throws FunctionException {
		// do nothing
	}

	public MethodLookup find(String name, int type) throws FunctionException {
		Class extClass = null;
		if (loader != null) {
			// The name is uppercased before loading. A null class, or the null loader left by the
			// one-argument constructor, falls back to the parent lookup.
			extClass = loader.loadClass(name.toUpperCase());
			if (extClass != null) {
				MethodLookup res = new MethodLookup();
				res.targetClass = extClass;
				return res;
			}
		}

		return parent.lookupValue(name, type);
	}
}
