/*
 * Encodes a BER sequence with tag 0x30 whose items must all be SubjectAltNameExtension values, and
 * creates that type for each item while decoding.
 */
package QualaRex;

/**
 * Represents the Extensions sequence.
 */
class ExtensionsSequence extends AbstractSequence {

    public ExtensionsSequence() {
        tag = 0x30;
    }

    @Override
    public void writeTo(BerCodec buf) throws CodedException2 {
        // Items are written into a separate buffer first, so the total length is known when wrap
        // adds the tag and length header.
        BerCodec output = new BerCodec();
        for (int i = 0; i < items.size(); i++) {
            if (!(items.get(i) instanceof SubjectAltNameExtension)) { // Internal error.
                // Any item of another type stops the write with code 222.
                throw new CodedException2(222, "Type validation error in Extensions.");
            }
            ((SubjectAltNameExtension) items.get(i)).writeTo(output);
        }
        output.wrap(tag);
        buf.write(output.toByteArray());
    }

    @Override
    protected BerDecoder2 createItem() {
        return new SubjectAltNameExtension();
    }
}
