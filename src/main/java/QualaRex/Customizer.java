package QualaRex;

/**
 * The PKCS#8 EncryptedPrivateKeyInfo of a PKCS#12 shrouded key bag: a SEQUENCE of the
 * encryption algorithm identifier and the encrypted key (an OCTET STRING).
 */
class Customizer extends BerDecoder2
{
    AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
    RawBytesElement value = new RawBytesElement();

    public Customizer()
    {
        expectedTag = 0x30;
    }

    @Override
    public void encode(BerCodec codec) throws CodedException2
    {
        BerCodec content = new BerCodec();
        algorithm.encode(content);
        value.encode(content);
        content.setTag(expectedTag);
        codec.writeBuffer(content.encodeResult());
    }

    @Override
    protected int parseContent(byte[] data, int offset)
    {
        offset = algorithm.parse(data, offset);
        if (!algorithm.done)
            return offset;
        offset = value.parse(data, offset);
        if (!value.done)
            return offset;
        return parseEnd(data, offset);
    }
}
