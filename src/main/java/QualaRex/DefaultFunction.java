/*
 * Adds only a public no-argument constructor; all behaviour comes from PathDirectoryFormatter.
 */
package QualaRex;

public class DefaultFunction extends PathDirectoryFormatter
{
    public DefaultFunction()
    {}
}
