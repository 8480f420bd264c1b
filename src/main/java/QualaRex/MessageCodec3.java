/*
 * Encodes and parses a 0x30-tagged structure made of three parts in fixed order: an Asn1Integer2
 * header, an RdnSequenceParser body and a TaggedSequence2 footer. The constructors differ only in
 * whether the footer gets a padding sink.
 */
package QualaRex;

class MessageCodec3 extends BerDecoder2
{
    Asn1Integer2 header = new Asn1Integer2();
    RdnSequenceParser body = new RdnSequenceParser();
    TaggedSequence2 footer;

    public MessageCodec3()
    {
        this.expectedTag = 0x30;
        footer = new TaggedSequence2();
    }

    public MessageCodec3(ByteSink padding)
    {
        this.expectedTag = 0x30;
        footer = new TaggedSequence2(padding);
    }

    @Override
    public void encode(BerCodec buffer) throws CodedException2
    {
        // The parts go into a scratch buffer first, so writeTag runs once all content is present.
        BerCodec dataBuffer = new BerCodec();

        header.encode(dataBuffer);
        body.encodeTo(dataBuffer);
        footer.encode(dataBuffer);

        dataBuffer.writeTag(this.expectedTag);
        buffer.write(dataBuffer.toBytes());
    }

    @Override
    protected int parseContent(byte[] data, int position)
    {
        int originalPosition = position;

        // HEADER
        position = header.parse(data, originalPosition);
        // A part that is not done stops parsing at the position it reached; parseEnd runs only
        // after all three finish.
        if (!this.header.done)
            return position;

        // BODY
        position = body.parse(data, position);
        if (!this.body.done)
            return position;

        // FOOTER
        position = this.footer.parse(data, position);
        if (!this.footer.done)
            return position;

        return parseEnd(data, position);
    }
}
