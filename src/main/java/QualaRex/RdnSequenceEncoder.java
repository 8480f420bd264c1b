/*
 * Encodes its components as a SET (tag 49, 0x31). Each CompositeCodec is encoded into a scratch
 * writer, the result is wrapped with the tag, and the bytes go to the caller's writer. Decoding
 * creates CompositeCodec components.
 */
package QualaRex;

class RdnSequenceEncoder extends AbstractSequence
{
    public RdnSequenceEncoder()
    {
        super();

        tag = 49;
    }

    @Override
    public void encode(BerCodec asnWriter)
    throws CodedException
    {
        BerCodec local = new BerCodec();

        for (int i = 0; i < components.size(); i++)
        {
            // Every component must be an CompositeCodec or encoding aborts with code 222.
            if (!(components.get(i) instanceof CompositeCodec))
            {
                throw new CodedException(222, "Type validation error in RDNSequence.");
            }

            ((CompositeCodec)components.get(i)).encode(local);
        }

        // Wrapping only after all components are written lets the header cover their combined
        // content.
        local.wrap(tag);

        asnWriter.write(local.toBytes());
    }

    @Override
    protected BerDecoder2 newComponent()
    {
        return new CompositeCodec();
    }

}
