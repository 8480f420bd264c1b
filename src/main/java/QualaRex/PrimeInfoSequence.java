/*
 * Encodes a list of items as one ASN.1 SEQUENCE (tag 0x30). Every item must be a DerSequence2 and
 * encodes into a temporary codec. The tagged result is then appended to the caller's codec.
 * newItem supplies DerSequence2 instances for decoding.
 */
package QualaRex;

/**
 * Implements serialization of other prime info blocks.
 *
 */
class PrimeInfoSequence extends AbstractSequence
{
    public PrimeInfoSequence()
    {
        tag = 0x30;
    }

    /**
     * Packs structure into ASN.1 data element.
     */
    @Override
    public void encode(BerCodec b) throws CryptoException
    {
        BerCodec tb = new BerCodec();

        for (int i = 0; i < items.size(); i++)
        {
            if (items.get(i) instanceof DerSequence2)
            {
                ((SimpleMessageCodec) items.get(i)).encode(tb);
            }
            else
            {
                // Because items are written to the temporary codec, a failing item leaves the
                // caller's codec unchanged.
                throw new CryptoException(222, "Type validation error in OtherPrimeInfos.");
            }
        }

        tb.setTag(tag);
        b.appendBytes(tb.encodeResult());
    }

    @Override
    protected BerDecoder2 newItem()
    {
        return new DerSequence2();
    }
}
