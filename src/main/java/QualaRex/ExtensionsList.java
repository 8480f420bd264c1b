/*
 * Encodes a list of CertExtension items as one SEQUENCE, and supplies CertExtension objects as the
 * items when decoding.
 */
package QualaRex;

class ExtensionsList extends AbstractSequence
{
    public ExtensionsList()
    {
        // constructed SEQUENCE tag
        expectedTag = 48;
    }

    @Override
    public void encode(BerCodec envelope) throws CodedException2
    {
        BerCodec list = new BerCodec();

        for (int i = 0; i < items.size(); i++)
        {
            // An item of any other type aborts the encode with error 222 before anything reaches
            // the envelope.
            if (!(items.get(i) instanceof CertExtension))
                throw new CodedException2(222, "Type validation error in Extensions.");

            ((CertExtension) items.get(i)).encode(list);
        }
        // Wrapping after the loop puts all items inside a single tag-48 element.
        list.wrap(expectedTag);

        envelope.writeRaw(list.toByteArray());
    }

    @Override
    protected BerDecoder2 createItem()
    {
        return new CertExtension();
    }
}
