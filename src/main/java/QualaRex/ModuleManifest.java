package QualaRex;

/**
 * What a module or script connector says of itself: title, description, version, product,
 * company ..., and the file (jar or script) it comes from and the platforms it runs on.
 */
public class ModuleManifest
{
	public String title = null;
	public String description = null;
	public String version = null;
	public String product = null;
	public String configuration = null;
	public String company = null;
	public String copyright = null;
	public String keywords = null;
	public String url = null;
	public String platforms = null;
	/** The name of the file. */
	public String fileName = null;
	/** The full path of a script file. */
	public String path = null;
	/** The path of a jar. */
	public String jar = null;
}
