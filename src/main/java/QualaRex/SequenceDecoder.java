/*
 * Decodes a BER SEQUENCE (0x30) of three FixedIntPacket elements and encodes them back in the same
 * order.
 */
package QualaRex;

class SequenceDecoder extends BerDecoder2 {
    FixedIntPacket first = new FixedIntPacket();
    FixedIntPacket second = new FixedIntPacket();
    FixedIntPacket third = new FixedIntPacket();

    public SequenceDecoder() {
        tag = 0x30;
    }

    @Override
    public void encode(BerCodec enc) throws EncodingException {
        BerCodec seq = new BerCodec();
        first.encode(seq);
        second.encode(seq);
        third.encode(seq);
        seq.setTag(tag);
        enc.writeBuffer(seq.encodeResult());
    }

    @Override
    protected int decodeContent(byte[] data, int offset) {
        offset = first.decodeFrom(data, offset);
        // Decoding stops at the first element that is still incomplete and returns how far it got;
        // the sequence stays incomplete until all three elements finish.
        if (!first.complete) {
            return offset;
        }
        offset = second.decodeFrom(data, offset);
        if (!second.complete) {
            return offset;
        }
        offset = third.decodeFrom(data, offset);
        if (!third.complete) {
            return offset;
        }
        return skipEndOfContents(data, offset);
    }
}
