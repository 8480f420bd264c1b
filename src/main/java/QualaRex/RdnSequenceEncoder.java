package QualaRex;

/**
 * Encodes attribute type/value pairs as one SET (tag 49).
 */
class RdnSequenceEncoder extends SequenceType
{
    public RdnSequenceEncoder()
    {
        super();

        tag = 49;
    }

    @Override
    public void encode(Asn1Reader asnWriter)
    throws CodedException
    {
        Asn1Reader local = new Asn1Reader();

        for (int i = 0; i < components.size(); i++)
        {
            // Every component must be an AttributeTypeValue2 or encoding aborts with code 222.
            if (!(components.get(i) instanceof AttributeTypeValue2))
            {
                throw new CodedException(222, "Type validation error in RDNSequence.");
            }

            ((AttributeTypeValue2)components.get(i)).encode(local);
        }

        // Wrapping comes after all components so the length covers them all.
        local.wrap(tag);

        asnWriter.write(local.toBytes());
    }

    @Override
    protected Asn1Element newComponent()
    {
        return new AttributeTypeValue2();
    }

}
