/*
 * Encodes and decodes a BER SEQUENCE (tag 0x30) holding an object identifier, a fixed value and an
 * optional trailing INTEGER. Decoding runs the element parsers in order. Whenever one is
 * incomplete it returns the offset reached so far, so the method can be called again when more
 * data arrives. sawVersion records that the INTEGER presence check is done, so a later call does
 * not repeat it.
 */
package QualaRex;

/**
 * A SEQUENCE made of a header element and a body element, optionally
 * followed by an INTEGER element.
 */
class FramedMessageParser extends BerDecoder2 {

    ObjectIdentifier headerParser = new ObjectIdentifier();
    FixedValueEncoder bodyParser = new FixedValueEncoder();
    Asn1Integer2 extensionParser = new Asn1Integer2();

    private boolean sawVersion = false;

    public FramedMessageParser() {
        tag = 0x30;
    }

    @Override
    public void serialize(BerCodec buf) throws CodedException {
        BerCodec contentBuf = new BerCodec();
        headerParser.serialize(contentBuf);
        bodyParser.serialize(contentBuf);
        // The INTEGER is written only when marked present, for example after a decode that found
        // tag 2.
        if (extensionParser.isPresent()) {
            extensionParser.serialize(contentBuf);
        }
        contentBuf.wrap(tag);
        buf.write(contentBuf.toByteArray());
    }

    @Override
    protected int decodeContent(byte[] data, int offset) {
        int nextOffset = headerParser.decodeFrom(data, offset);
        // An incomplete header stops decoding before the body parser is touched.
        if (!headerParser.complete) {
            return nextOffset;
        }
        nextOffset = bodyParser.decodeFrom(data, nextOffset);
        if (!bodyParser.complete) {
            return nextOffset;
        }
        if (!sawVersion) {
            // Presence is decided by looking at the next byte, which needs at least one unread
            // byte. With none left the method returns, and the check runs on a later call.
            if (nextOffset < data.length) {
                readVersionFlag(data, nextOffset);
            } else {
                return nextOffset;
            }
        }
        if (extensionParser.isPresent()) {
            nextOffset = extensionParser.decodeFrom(data, nextOffset);
            if (!extensionParser.complete) {
                return nextOffset;
            }
        }
        // finishContent receives the offset after the last element that was decoded.
        return finishContent(data, nextOffset);
    }

    private void readVersionFlag(byte[] data, int nextOffset) {
        // The optional element is present when the next tag is INTEGER.
        int tag = readByte(data, nextOffset);
        // Tag byte 0x02 is the BER INTEGER tag. Any other byte marks the element absent, and
        // decoding goes straight to finishContent.
        extensionParser.setPresent(tag == 2);
        sawVersion = true;
    }
}
