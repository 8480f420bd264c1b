/*
 * Package-private contract for registering property values and looking up a MethodLookup by target
 * and result type.
 */
package QualaRex;

interface ExtensionRegistry {
	public void register(String propertyPath, String value, String attributeName) throws FunctionException;
	public MethodLookup find(String lookupTarget, int resultType) throws FunctionException;
}
