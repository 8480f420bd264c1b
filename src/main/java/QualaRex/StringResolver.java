package QualaRex;

/**
 * Maps an input string to an output within a named scheme.
 */
public interface StringResolver {
	/**
	 Resolves the given input to an output.
	 
	 @param in The input to process.
	 @param scheme The scheme to which the input belongs.
	 
	 @return The resolved output.
	 */
    public String resolve(String in, String scheme);
}
