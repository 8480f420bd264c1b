/*
 * Lets an implementer report its argument names and whether those arguments are required.
 */
package QualaRex;

public interface ArgumentProvider
{
    public String[] getArgumentNames();
    public boolean isRequired();
}
