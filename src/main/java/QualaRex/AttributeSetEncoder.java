package QualaRex;

/**
 * Implements serialization of attribute values.
 *
 */
class AttributeSetEncoder extends StageChain
{
    public AttributeSetEncoder()
    {
        // 0x31 is the ASN.1 SET OF tag.
        tag = 0x31;
    }

    /**
     * Encodes attribute values.
     */
    @Override
    public void encode(BerCodec b) throws EncodingException
    {
        // Items are encoded into a separate buffer so the tag and length can wrap the whole
        // content.
        BerCodec tb = new BerCodec();

        for (int i = 0; i < stages.size(); i++)
        {
            // Any stage that is not a BerDecoder2 aborts the encoding with error 222; the output is
            // left unchanged.
            if (stages.get(i) instanceof BerDecoder2)
            {
                ((BerDecoder2) stages.get(i)).encode(tb);
            }
            else
            {
                throw new EncodingException(222, "Type validation error in SetOfAttributeValues.");
            }
        }

        tb.setTag(tag);
        b.appendBytes(tb.encodeResult());
    }
    
    @Override
    protected BerDecoder2 createStage()
    {
        return new BerDecoder2();
    }
}
