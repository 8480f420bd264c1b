package QualaRex;

/**
 * Sequence of relative distinguished names; every element must be an Asn1EncryptedInfo, both when
 * decoding through newEntry and when encoding.
 */
class RdnSequenceParser extends AbstractSequence
{
    /**
     * Creates an empty sequence of relative distinguished names.
     */
    public RdnSequenceParser()
    {
        // Constructed SET tag (0x31)
        tag = 49;
    }


    /**
     * Writes the relative distinguished names to the output buffer
     * specified, wrapped in this sequence's tag.
     *
     * @param buffer the output buffer to be used during the encoding process
     *
     * @throws CodedException2 when an element has an unexpected type
     */
    @Override
    public void encodeTo(BerCodec buffer) throws CodedException2
    {
        // The elements are encoded into a separate buffer first, because wrap needs the full
        // content length before it can write the tag and length.
        BerCodec encoded = new BerCodec();

        // Add all RDN objects one after another ...
        for (int i = 0; i < elements.size(); ++i)
            if (elements.get(i) instanceof Asn1EncryptedInfo)
                ((Asn1EncryptedInfo)elements.get(i)).encodeTo(encoded);
            else
                throw new CodedException2(222, "Type validation error in RDNSequence.");

        // Write the RDNSequence to the output stream ...
        encoded.wrap(tag);
        // Only the wrapped bytes reach the caller's buffer, so a type error leaves that buffer
        // untouched.
        buffer.write(encoded.toByteArray());
    }


    /**
     * Creates a new instance of the decoder for elements of the sequence.
     *
     * @return a new element instance
     */
    @Override
    protected BerDecoder2 newEntry()
    {
        // Each decoded element becomes an Asn1EncryptedInfo, which is the only type encodeTo
        // accepts.
        return new Asn1EncryptedInfo();
    }
}
