package QualaRex;

/**
 * Represents the RDN Sequence ASN.1 type.
 */
class RdnSequence3 extends AbstractSequence {

    public RdnSequence3() {
        tag = 0x31;
    }

    @Override
    public void writeTo(BerCodec buf) throws CodedException2 {
        BerCodec output = new BerCodec();
        for (int i = 0; i < items.size(); i++) {
            if (!(items.get(i) instanceof CompositeCodec)) { // Internal error.
                throw new CodedException2(222, "Type validation error in RDNSequence.");
            }
            ((CompositeCodec) items.get(i)).writeTo(output);
        }
        output.wrap(tag);
        buf.write(output.toByteArray());
    }

    @Override
    protected BerDecoder2 createItem() {
        return new CompositeCodec();
    }
}
