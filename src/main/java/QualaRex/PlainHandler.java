/*
 * Adds nothing to FileSizeFunction except a public no-argument constructor.
 */
package QualaRex;

public class PlainHandler extends FileSizeFunction
{
	public PlainHandler() { }
}
