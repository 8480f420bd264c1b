package QualaRex;

/**
 * Resolves names and looks up items for extensions.
 */
interface ExtensionRegistry {
	public void resolveName(String propertyPath, String value, String attributeName) throws FunctionException;
	public MethodLookup findItem(String lookupTarget, int resultType) throws FunctionException;
}
