/*
 * Models a SEQUENCE of three IntegerValue fields. Encoding writes them in order inside tag 48, and
 * parsing reads them back in the same order.
 */
package QualaRex;

class TripleSequence extends BerDecoder2
{
    IntegerValue first = new IntegerValue();
    IntegerValue second = new IntegerValue();
    IntegerValue third = new IntegerValue();

    public TripleSequence()
    {
        // constructed SEQUENCE tag
        expectedTag = 48;
    }

    @Override
    public void encode(BerCodec outBuf) throws CodedException2
    {
        BerCodec newBuf = new BerCodec();

        first.encode(newBuf);
        second.encode(newBuf);
        third.encode(newBuf);

        // Wrapping after all three nests them in one tag-48 element, whose bytes are then appended
        // raw to outBuf.
        newBuf.wrap(expectedTag);
        outBuf.writeRaw(newBuf.toByteArray());
    }

    @Override
    protected int parseContent(byte[] inBuf, int position)
    {
        // Each field parses from where the previous one stopped. An incomplete field returns the
        // position reached, so later fields stay unread, and parseEnd runs only after all three
        // are parsed.
        position = first.parse(inBuf, position);
        if (!first.parsed)
            return position;

        position = second.parse(inBuf, position);
        if (!second.parsed)
            return position;

        position = third.parse(inBuf, position);
        if (!third.parsed)
            return position;

        return parseEnd(inBuf, position);
    }
}
