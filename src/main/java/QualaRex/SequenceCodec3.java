/*
 * Encodes and decodes a BER SEQUENCE (tag 48, 0x30) holding header, body and trailer elements,
 * followed by an optional element under context tag 0xa0. encode gathers the parts into a nested
 * codec and writes it raw along with its length form. decode reads them back in the same fixed
 * order, so the two methods must stay in step.
 */
package QualaRex;

class SequenceCodec3
    extends AsnElement {
    SessionBase headerCodec = new SessionBase();
    DefaultStageChain bodyCodec = new DefaultStageChain();
    AsnElement trailerCodec = new AsnElement();
    SetOfAttributes flagCodec = new SetOfAttributes();

    public SequenceCodec3() {
        tag = 48;
        flagCodec.setPresent(false);
        flagCodec.tag = 0xa0;
    }

    @Override
    public void encode(BerCodec2 enc) throws ErrorUtil {
        BerCodec2 seq = new BerCodec2();
        headerCodec.encode(seq);
        bodyCodec.encode(seq);
        trailerCodec.encode(seq);
        // The flag is absent by default, so this element is written only after decode has found it
        // or setPresent(true) has been called.
        if (flagCodec.isPresent()) {
            flagCodec.setContextTag(0xa0);
            flagCodec.encode(seq);
        }

        seq.setExplicitTag(tag);
        enc.writeRaw(seq.toEncodedBytes(),
                        seq.isDefinite(), seq.getByteCount(),
                        seq.hasEndMarker());
    }

    @Override
    public void decode(BerCodec2 dec) throws ErrorUtil {
        BerCodec2 seq = dec.duplicate();

        verifyTag(seq);
        headerCodec.decode(seq);
        bodyCodec.decode(seq);
        trailerCodec.decode(seq);

        // The optional element is taken only when the next tag is 0xa0; any other value leaves it
        // absent.
        if (seq.peekOrNegative() == 0xa0) {
            flagCodec.setPresent(true);
            flagCodec.decode(seq);
        } else {
            flagCodec.setPresent(false);
        }
        seq.skipEndMarker();
    }
}
