package QualaRex;

/**
 * Algorithm identifier with no changes from BaseDescriptorList.
 */
class AlgorithmIdentifier extends IndefiniteLengthSequence
{
}
