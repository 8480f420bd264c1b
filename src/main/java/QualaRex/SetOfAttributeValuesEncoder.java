/*
 * Encodes its components as a SET with tag 49 (0x31): each CompositeDecoder is encoded into a
 * scratch writer, which is wrapped with the tag and written out. Decoding creates CompositeDecoder
 * components.
 */
package QualaRex;

class SetOfAttributeValuesEncoder extends AbstractSequence
{
    public SetOfAttributeValuesEncoder()
    {
        super();

        tag = 49;
    }

    @Override
    public void encode(BerCodec asnWriter)
    throws CodedException2
    {
        BerCodec local = new BerCodec();

        for (int i = 0; i < components.size(); i++)
        {
            // Any other component type aborts with code 222 before anything is written to
            // asnWriter.
            if (!(components.get(i) instanceof CompositeDecoder))
            {
                throw new CodedException2(222, "Type validation error in SetOfAttributeValues.");
            }

            ((CompositeDecoder)components.get(i)).encode(local);
        }

        local.wrap(tag);

        asnWriter.write(local.toBytes());
    }

    @Override
    protected BerDecoder2 newComponent()
    {
        return new CompositeDecoder();
    }

}
