package QualaRex;

/**
 * Adds no members to BerCodec.
 */
public class DefaultBerCodec extends BerCodec {}
