/*
 * SHA1 digest built on DigestBase2; the no-argument constructor passes a null key.
 */
package QualaRex;

public class Sha1Digest extends DigestBase2
{
public Sha1Digest() throws DigestException
{this(null);
}

public Sha1Digest(byte[] macKey) throws DigestException
{super("SHA1",macKey);
}

}
