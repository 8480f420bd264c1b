package QualaRex;

/**
 * The parts of a DSA key as the certificate stores and signers hand them on: the same p, q, g, y
 * and x bytes as DsaXmlParts, so either can be given to a DSA signer or key loader.
 */
public class DsaKeyData2 extends DsaXmlParts
{
}
