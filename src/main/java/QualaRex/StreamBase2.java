package QualaRex;

/**
 * BaseDescriptorList with no extra behaviour.
 */
class StreamBase2 extends BaseDescriptorList
{

    StreamBase2()
    {
    }
}
