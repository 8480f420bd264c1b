package QualaRex;

/**
 * Where a script resource was found: its path and the folder it is resolved in.
 */
class ResourceLocation
{
	String path = null;
	String parentPath = null;
}
