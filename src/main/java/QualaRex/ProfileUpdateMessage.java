package QualaRex;

/**
 * A constructed value with tag 48 holding a header, eight integer blocks and an optional trailing
 * field.
 */
class ProfileUpdateMessage extends AsnElement {

    SessionBase header = new SessionBase();
    EncodedIntegerValue addressBlock = new EncodedIntegerValue();
    EncodedIntegerValue nameBlock = new EncodedIntegerValue();
    EncodedIntegerValue contactBlock = new EncodedIntegerValue();
    EncodedIntegerValue routingBlock = new EncodedIntegerValue();
    EncodedIntegerValue statusBlock = new EncodedIntegerValue();
    EncodedIntegerValue flagBlock = new EncodedIntegerValue();
    EncodedIntegerValue extraBlock = new EncodedIntegerValue();
    EncodedIntegerValue finalBlock = new EncodedIntegerValue();
    AsnElement optionalBlock = new AsnElement();

    public ProfileUpdateMessage() {
        tag = 48;
    }
    
    @Override
    public void encode(BerCodec2 codec) throws ErrorUtil {
        BerCodec2 tmpCodec = new BerCodec2();
        header.encode(tmpCodec);
        addressBlock.encode(tmpCodec);
        nameBlock.encode(tmpCodec);
        contactBlock.encode(tmpCodec);
        routingBlock.encode(tmpCodec);
        statusBlock.encode(tmpCodec);
        flagBlock.encode(tmpCodec);
        extraBlock.encode(tmpCodec);
        finalBlock.encode(tmpCodec);
        // The optional field is written with tag 160 only when marked present.
        if (optionalBlock.isPresent()) {
            optionalBlock.setTag(160);
            optionalBlock.encode(tmpCodec);
        }
        tmpCodec.setExplicitTag(this.tag);
        codec.writeRaw(tmpCodec.toEncodedBytes(), tmpCodec.isDefinite(), tmpCodec.getByteCount(), tmpCodec.hasEndMarker() );
    }
    
    @Override
    public void decode(BerCodec2 codec) throws ErrorUtil {
        BerCodec2 tmpCodec = codec.duplicate();
        verifyTag(tmpCodec);
        header.decode(tmpCodec);
        addressBlock.decode(tmpCodec);
        nameBlock.decode(tmpCodec);
        contactBlock.decode(tmpCodec);
        routingBlock.decode(tmpCodec);
        statusBlock.decode(tmpCodec);
        flagBlock.decode(tmpCodec);
        extraBlock.decode(tmpCodec);
        finalBlock.decode(tmpCodec);
        // Presence is detected by the next tag being 48; when it is not, the optional field is
        // marked absent and left unread.
        if (tmpCodec.peekOrNegative() == 48) {
            optionalBlock.setPresent(true);
            optionalBlock.decode(tmpCodec);
        } else {
            optionalBlock.setPresent(false);
        }
        tmpCodec.skipEndMarker();
    }
    
}
