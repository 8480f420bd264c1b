package QualaRex;

/**
 * Algorithm identifier: the object identifier and the optional parameters of
 * IndefiniteLengthSequence, under their own names.
 */
class AlgorithmIdentifier extends IndefiniteLengthSequence
{
    /** The algorithm object identifier (the header). */
    ObjectIdentifier oid = header;
    /** The parameters (the child). */
    BerDecoder2 parameters = child;
}
