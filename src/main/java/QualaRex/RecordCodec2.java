/*
 * Decodes and encodes an element whose content is three children, tagFrame, sequence and
 * retryHandler, read and written in that fixed order under outer tag 48.
 */
package QualaRex;

class RecordCodec2 extends BerDecoder2 {

    ExtendedTagFrame tagFrame;
    IndefiniteLengthSequence sequence;
    OfxRetryHandler retryHandler;

    public RecordCodec2() {
        tagFrame = new ExtendedTagFrame();
        sequence = new IndefiniteLengthSequence();
        retryHandler = new OfxRetryHandler();
        expectedTag = 48;
    }

    @Override
    protected int parseContent(byte[] data, int i) {
        // Each child decodes from where the previous one stopped. If a child reports it is not
        // parsed, the offset reached so far is returned and later children are not tried; parseEnd
        // runs only after all three parse.
        int j = tagFrame.decode(data, i);
        if (!tagFrame.parsed)
            return j;
        int k = sequence.decode(data, j);
        if (!sequence.parsed)
            return k;
        int l = retryHandler.decode(data, k);
        if (!retryHandler.parsed)
            return l;
        else
            return parseEnd(data, l);
    }

    @Override
    public void encode(BerCodec block) throws CodedException2 {
        // Children go into a scratch block first so their total length is known before wrapping;
        // their order must match parseContent.
        BerCodec tmpBlock = new BerCodec();
        tagFrame.encode(tmpBlock); // write child tags recursively
        sequence.encode(tmpBlock);
        retryHandler.encode(tmpBlock);
        tmpBlock.wrapWithTag(expectedTag); // write tag and writes block length
        block.write(tmpBlock.toByteArray());
    }
}
