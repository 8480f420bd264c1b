package QualaRex;

/**
 * Encodes and decodes a SEQUENCE (tag 0x30) of the certificate fields below, kept in this fixed
 * order.
 */
class SequenceCodec4 extends BerDecoder2
{
    Asn1Integer2                 version                = new Asn1Integer2();
    IntegerValue                serialNumber           = new IntegerValue();
    IntegerValue                signatureAlgorithm     = new IntegerValue();
    IntegerValue                issuer                 = new IntegerValue();
    IntegerValue                validity               = new IntegerValue();
    IntegerValue                subject                = new IntegerValue();
    IntegerValue                subjectPublicKeyInfo   = new IntegerValue();
    IntegerValue                issuerUniqueId         = new IntegerValue();
    IntegerValue                subjectUniqueId        = new IntegerValue();
    PrimeInfoSequence extensions             = new PrimeInfoSequence();
    /**
     * Set once the tag after subjectUniqueId has been looked at, so later decodes do not look
     * again.
     */
    private boolean             tagChecked             = false;

    public SequenceCodec4()
    {
        tag = 0x30;
    }

    @Override
    public void encode(BerCodec der) throws CodedException
    {
        // Children are encoded into a separate buffer first, so the outer tag can wrap their
        // bytes.
        BerCodec out = new BerCodec();

        // Fields are written in declaration order, and the decoder reads them in the same order,
        // so both must change together.
        version.encode(out);
        serialNumber.encode(out);
        signatureAlgorithm.encode(out);
        issuer.encode(out);
        validity.encode(out);
        subject.encode(out);
        subjectPublicKeyInfo.encode(out);
        issuerUniqueId.encode(out);
        subjectUniqueId.encode(out);

        // the optional trailing element is written with tag 0xa0
        if (extensions.isPresent()) {
            extensions.setTag(0xa0);
            extensions.encode(out);
        }

        out.wrap(tag);
        der.write(out.toByteArray());
    }

    @Override
    protected int parseContent(byte[] data, int pos)
    {
        // Each field is read in turn, and the method stops at the first one not yet done,
        // returning the position reached.
        pos = version.parse(data, pos);
        if (!version.done)  return pos;

        pos = serialNumber.parse(data, pos);
        if (!serialNumber.done)  return pos;

        pos = signatureAlgorithm.parse(data, pos);
        if (!signatureAlgorithm.done)  return pos;

        pos = issuer.parse(data, pos);
        if (!issuer.done)  return pos;

        pos = validity.parse(data, pos);
        if (!validity.done)  return pos;

        pos = subject.parse(data, pos);
        if (!subject.done)  return pos;

        pos = subjectPublicKeyInfo.parse(data, pos);
        if (!subjectPublicKeyInfo.done)  return pos;
        
        pos = issuerUniqueId.parse(data, pos);
        if (!issuerUniqueId.done)  return pos;

        pos = subjectUniqueId.parse(data, pos);
        if (!subjectUniqueId.done)  return pos;

        // The optional trailing element is marked present only when there are bytes left and the
        // next tag is 0xa0.
        if (!tagChecked) {
            // At the end of the data the optional element is left absent.
            if (pos >= data.length)  return parseEnd(data, pos);
            checkLeadingTag(data, pos);
        }

        if (extensions.isPresent()) {
            pos = extensions.parse(data, pos);
            if (!extensions.done)  return pos;
        }

        return parseEnd(data, pos);
    }

    /**
     * Marks the optional trailing element as present when the tag at the
     * given position is 0xa0, the tag the encoder writes it with.
     */
    private void checkLeadingTag(byte[] data, int start)
    {
        int tag = readUnsigned(data, start);
        if (tag == 0xa0) {
            extensions.setTag(0xa0);
            extensions.setPresent(true);
        }
        tagChecked = true;
    }

}
