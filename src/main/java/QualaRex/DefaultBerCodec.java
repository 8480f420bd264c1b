package QualaRex;

/**
 * Adds no members to BerCodecBase.
 */
public class DefaultBerCodec extends BerCodecBase {}
