/*
 * Contract for loading a class from its name, reporting failure through FunctionException.
 */
package QualaRex;

public interface ClassResolver {
	public Class loadClass(String className) throws FunctionException;
}
