package QualaRex;

public class HmacSha256 extends DigestBase2
{
public HmacSha256() throws DigestException
{this(null);
}

/**
 * A null key gives a plain HMAC-SHA-256 with an empty key; a key is handed to the base class.
 */
public HmacSha256(byte[] macKey) throws DigestException
{super("SHA256",macKey);
}

}
