/*
 * Declares no members; every behavior it has comes from PathFunction.
 */
package QualaRex;

public class ProfileSettings extends PathFunction
{
}
