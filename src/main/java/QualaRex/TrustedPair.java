package QualaRex;

/**
 * A login the TDS server lets in: the user (host) and its password (fingerprint).
 */
class TrustedPair
{
    public String host;
    public String fingerprint;
}
