package QualaRex;

/**
 * The PKCS#12 CertBag: a SEQUENCE of the certificate type identifier (x509Certificate,
 * 1.2.840.113549.1.9.22.1) and, in an explicit [0], the certificate as an OCTET STRING.
 */
class CertBagDecoder extends BerDecoder2
{
    KeyStoreCertStoreAdapter oid = new KeyStoreCertStoreAdapter();
    ConstructedBlock value = new ConstructedBlock(0xA0);

    public CertBagDecoder()
    {
        expectedTag = 0x30;
    }

    @Override
    public void encode(BerCodec codec) throws CodedException2
    {
        BerCodec content = new BerCodec();
        oid.encode(content);
        value.encode(content);
        content.setTag(expectedTag);
        codec.writeBuffer(content.encodeResult());
    }

    @Override
    protected int parseContent(byte[] data, int offset)
    {
        offset = oid.parse(data, offset);
        if (!oid.done)
            return offset;
        offset = value.parseWith(data, offset, new RawBytesElement());
        if (!value.done)
            return offset;
        return parseEnd(data, offset);
    }
}
