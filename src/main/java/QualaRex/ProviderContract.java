/*
 * Combines ProviderCallbacks and ConnectionListener into one interface and declares nothing
 * further.
 */
package QualaRex;

public interface ProviderContract
extends ProviderCallbacks, ConnectionListener
{
}
