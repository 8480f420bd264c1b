/*
 * Declares no members, so it behaves exactly like PatternMatchFunction.
 */
package QualaRex;

public class PlaceholderType
extends PatternMatchFunction
{

}
