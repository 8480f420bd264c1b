/*
 * Combines ConnectionListener and TokenCallback into one type without adding members.
 */
package QualaRex;

public interface Codec extends ConnectionListener, TokenCallback
{

}
