package QualaRex;

/**
 * Implements serialization of a sequence of two elements.
 *
 */
class DoubleCodec extends BerDecoder2
{
	RawBytesElement iv1 = new RawBytesElement();
	Asn1Integer2 iv2 = new Asn1Integer2();
		
    public DoubleCodec()
    {
        // 0x30 SEQUENCE holding iv1 and then iv2; encode and parseContent must keep that order.
        expectedTag = 0x30;
    }

    /**
     * Serializes data to ASN.1 structure.
     */
    @Override
    public void encode(BerCodec b) throws CodedException2
    {
        BerCodec tb = new BerCodec();

        iv1.encode(tb);
        iv2.encode(tb);

        tb.setTag(expectedTag);
        b.appendBytes(tb.encodeResult());
    }

    /**
     * Parses the structure from DER data.
     */
    @Override
    protected int parseContent(byte[] data, int pos)
    {
    	pos = iv1.parse(data, pos);
        // If either element fails to parse, the position is returned at once without calling
        // parseEnd.
        if (!iv1.parsed)
        {
            return pos;
        }

    	pos = iv2.parse(data, pos);
        if (!iv2.parsed)
        {
            return pos;
        }
        
        return parseEnd(data, pos);
    }
}
