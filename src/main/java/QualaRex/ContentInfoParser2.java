/*
 * Decodes a BER-encoded ContentInfo sequence (tag 48): headerParser reads the content-type object
 * identifier first, and the content under context tag [0] (160) is then handed to a decoder chosen
 * by that identifier. The stream factory is passed to the signed-data, data and compressed-data
 * decoders so they can deliver content. Encoding writes the header, then the content only while it
 * is active.
 */
package QualaRex;

class ContentInfoParser2 extends BerDecoder2 {
    Asn1Placeholder headerParser = new Asn1Placeholder();
    ConstructedBlock
    contentParser  = new ConstructedBlock(160);
    private DataSink streamFactory;
    public
    ContentInfoParser2() {
        tag = 48;
    }
    public ContentInfoParser2(DataSink streamFactory) {
        this.streamFactory = streamFactory;
        tag = 48;
    }

    @Override
    public void encode(BerCodec buffer) throws AsnException {
        BerCodec contentBuffer = new BerCodec();
        headerParser.writeTo(contentBuffer);
        if(contentParser.isActive())
            contentParser.writeTo(contentBuffer);
        contentBuffer.writeTag(tag);
        buffer.write(contentBuffer.toByteArray());

    }

    @Override
    protected int decodeContent(byte[] buffer, int offset){
        int i = headerParser.parse(buffer,offset);
        // Header not fully read yet: return the offset reached so far.
        if(! headerParser.complete)
            return i;
        int size = 0;
        // Bytes used by the identifier element. For example, contentLength 11 with a 2-byte header
        // and a 9-byte identifier gives 11, so there is no [0] content.
        size = headerParser.headerLength + headerParser.length;
        if(indefinite ) {
            // Two bytes are needed to test for end-of-contents, so wait until both are available.
            if(i+1 >=buffer.length) return i;
            int b1 = readByte(buffer,i);
            int b2 = readByte(buffer,i+1);
            // end-of-contents octets close the content
            if(0x00== b1 && 0x00 == b2)
                contentParser.setActive(false);
        } else
            if(size >= contentLength)
                contentParser.setActive(false);
        if( ! contentParser.isActive())
            ;// nothing left to parse
        else if(headerParser.oid.equals("1.2.840.113549.1.7.3"))
            // enveloped data
            i = contentParser.decodeContent(buffer,i,new AbstractSequence());
        else if(headerParser.oid.equals("1.2.840.113549.1.7.2"))
            // signed data
            i = contentParser.decodeContent(buffer,i,new RecordHeaderBlock(streamFactory));
        else if(headerParser.oid.equals("1.2.840.113549.1.7.1"))
            // data
            i = contentParser.decodeContent(buffer,i,new ChunkedBodyFilter(streamFactory));
        else if(headerParser.oid.equals("1.2.840.113549.1.9.16.1.9"))
            // compressed data
            i = contentParser.decodeContent(buffer,i,new ChainedCodec2(streamFactory));
        else if(headerParser.oid.equals("1.2.840.113549.1.7.6"))
            // encrypted data
            i = contentParser.decodeContent(buffer,i,new ChainedFilter());
        else
            throw new AsnException(224, "Unrecognized Content-Type object identifier " + headerParser.oid);
        // Once content is finished or absent, the trailing end-of-contents octets are consumed.
        if(! contentParser.isActive() || contentParser.complete )
            return i = skipEndOfContents(buffer,i);
        else
            return i;
    }
}
