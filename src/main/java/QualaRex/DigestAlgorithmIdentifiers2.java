/*
 * Encodes a set of digest algorithm entries by encoding each stage into a fresh inner codec,
 * tagging it 49 (0x31, a constructed BER SET) and appending the result to the caller's buffer.
 */
package QualaRex;

class DigestAlgorithmIdentifiers2 extends StageChain
{
    public DigestAlgorithmIdentifiers2()
    {
        tag = 49;
    }

    @Override
    public void encode(BerCodec buffer) throws EncodingException
    {
        BerCodec inner = new BerCodec();

        for (int i = 0; i < stages.size(); i++)
        {
            // Any stage that is not an XmlBaseAdapter aborts with error 222 before anything
            // reaches the caller's buffer.
            if (!(stages.get(i) instanceof XmlBaseAdapter))
                throw new EncodingException(222, "Type validation error in DigestAlgorithmIdentifiers.");
            ((XmlBaseAdapter)stages.get(i)).encode(inner);
        }

        inner.setTag(tag);
        buffer.appendBytes(inner.encodeResult());
    }

    @Override
    protected BerDecoder2 createStage()
    {
        return new XmlBaseAdapter();
    }
}
