package QualaRex;

/**
 * Encodes and decodes a SEQUENCE (tag 0x30) of the certificate fields below, kept in this fixed
 * order.
 */
class SequenceCodec4 extends BerDecoder2
{
    Asn1Integer2                 version                = new Asn1Integer2();
    BaseCipher                  serialNumber           = new BaseCipher();
    BaseCipher                  signatureAlgorithm     = new BaseCipher();
    BaseCipher                  issuer                 = new BaseCipher();
    BaseCipher                  validity               = new BaseCipher();
    BaseCipher                  subject                = new BaseCipher();
    BaseCipher                  subjectPublicKeyInfo   = new BaseCipher();
    BaseCipher                  issuerUniqueId         = new BaseCipher();
    BaseCipher                  subjectUniqueId        = new BaseCipher();
    PrimeInfoSequence extensions             = new PrimeInfoSequence();
    /**
     * Set once the tag after subjectUniqueId has been looked at, so later decodes do not look
     * again.
     */
    private boolean             tagChecked             = false;

    public SequenceCodec4()
    {
        d = 0x30;
    }

    @Override
    public void a(BerCodec der) throws CodedException
    {
        // Children are encoded into a separate buffer first, so the outer tag can wrap their
        // bytes.
        BerCodec out = new BerCodec();

        // Fields are written in declaration order, and the decoder reads them in the same order,
        // so both must change together.
        version.a(out);
        serialNumber.a(out);
        signatureAlgorithm.a(out);
        issuer.a(out);
        validity.a(out);
        subject.a(out);
        subjectPublicKeyInfo.a(out);
        issuerUniqueId.a(out);
        subjectUniqueId.a(out);

        // the optional trailing element is written with tag 0xa0
        if (extensions.b()) {
            extensions.a(0xa0);
            extensions.a(out);
        }

        out.d(d);
        der.a(out.q());
    }

    @Override
    protected int a(byte[] data, int pos)
    {
        // Each field is read in turn, and the method stops at the first one whose m flag is false,
        // returning the position reached.
        pos = version.b(data, pos);
        if (!version.m)  return pos;

        pos = serialNumber.b(data, pos);
        if (!serialNumber.m)  return pos;

        pos = signatureAlgorithm.b(data, pos);
        if (!signatureAlgorithm.m)  return pos;

        pos = issuer.b(data, pos);
        if (!issuer.m)  return pos;

        pos = validity.b(data, pos);
        if (!validity.m)  return pos;

        pos = subject.b(data, pos);
        if (!subject.m)  return pos;

        pos = subjectPublicKeyInfo.b(data, pos);
        if (!subjectPublicKeyInfo.m)  return pos;
        
        pos = issuerUniqueId.b(data, pos);
        if (!issuerUniqueId.m)  return pos;

        pos = subjectUniqueId.b(data, pos);
        if (!subjectUniqueId.m)  return pos;

        // The optional trailing element is marked present only when there are bytes left and the
        // next tag is 0x30.
        if (!tagChecked) {
            // At the end of the data the optional element is left absent.
            if (pos >= data.length)  return e(data, pos);
            checkLeadingTag(data, pos);
        }

        if (extensions.b()) {
            pos = extensions.b(data, pos);
        }

        return e(data, pos);
    }

    /**
     * Marks the optional trailing element as present when the tag at the
     * given position is 0x30.
     */
    private void checkLeadingTag(byte[] data, int start)
    {
        int tag = d(data, start);
        if (tag == 0x30) {
            extensions.b(true);
        }
        tagChecked = true;
    }

}
