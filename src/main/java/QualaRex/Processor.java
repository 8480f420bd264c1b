package QualaRex;

/**
 * A configuration source that can produce a module manifest.
 */
interface Processor extends ConfigSource
{
	/**
	 * Produces the resulting manifest.
	 * 
	 * @return the resulting manifest.
	 */
	ModuleManifest process() throws FunctionException;
}
