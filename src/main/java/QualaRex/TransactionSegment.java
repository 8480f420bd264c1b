package QualaRex;

/**
 * A three-element constructed value with tag 48, with fields written and read in a fixed order.
 */
class TransactionSegment extends AsnElement {

    EncodedIntegerValue header = new EncodedIntegerValue();
    EncodedIntegerValue payload = new EncodedIntegerValue();
    EncodedIntegerValue footer = new EncodedIntegerValue();

    public TransactionSegment() {
        tag = 48;
    }
    
    @Override
    public void encode(BerCodec2 codec) throws ErrorUtil {
        // Children are encoded into a separate codec so the whole contents can be wrapped with
        // this element's tag and length.
        BerCodec2 tmpCodec = new BerCodec2();
        header.encode(tmpCodec);
        payload.encode(tmpCodec);
        footer.encode(tmpCodec);
        tmpCodec.setExplicitTag(this.tag);
        codec.writeRaw(tmpCodec.toEncodedBytes(), tmpCodec.isDefinite(), tmpCodec.getByteCount(), tmpCodec.hasEndMarker() );
    }
    
    @Override
    public void decode(BerCodec2 codec) throws ErrorUtil {
        // Decoding works on a duplicate codec positioned on this element; fields must be read in
        // encode order.
        BerCodec2 tmpCodec = codec.duplicate();
        verifyTag(tmpCodec);
        header.decode(tmpCodec);
        payload.decode(tmpCodec);
        footer.decode(tmpCodec);
        tmpCodec.skipEndMarker();
    }
    
}
