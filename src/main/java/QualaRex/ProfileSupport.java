package QualaRex;

/**
 * The profile a TLS socket handler is given by its owner: it tells whether the server certificate
 * reported to the owner carries the whole chain or only the leaf.
 */
public abstract class ProfileSupport
{
	public abstract boolean reportsFullChain();
}
