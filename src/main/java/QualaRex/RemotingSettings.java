/*
 * Encodes and decodes a constructed element with tag 48 that holds four child elements in a fixed
 * order, the last of them retagged 160.
 */
package QualaRex;

class RemotingSettings extends AsnElement
{
    SessionBase sessionSettings;
    ProxyAsn1Encodable authSettings;
    PrivateKeyInfo queryCache;
    SetOfAttributes poolSettings;

    public RemotingSettings()
    {
        sessionSettings = new SessionBase();
        authSettings = new ProxyAsn1Encodable();
        queryCache = new PrivateKeyInfo();
        poolSettings = new SetOfAttributes();

        this.tag = 48;
        // The pool element's tag is overridden here, and both encode and decode rely on it.
        poolSettings.tag = 160;
    }

    @Override
    public void encode(BerCodec2 codec) throws ErrorUtil
    {
        // Children are encoded into a scratch codec in the same order that decode reads them;
        // changing one order without the other breaks round trips.
        BerCodec2 encoder = new BerCodec2();
        sessionSettings.encode(encoder);
        authSettings.encode(encoder);
        queryCache.encode(encoder);
        poolSettings.encode(encoder);

        encoder.setExplicitTag(this.tag);

        // Passes on the scratch codec's definite-length flag, byte count and end-marker flag
        // together with its bytes.
        codec.writeRaw(encoder.toEncodedBytes()
                , encoder.isDefinite()
                , encoder.getByteCount(), encoder.hasEndMarker());
    }

    @Override
    public void decode(BerCodec2 codec) throws ErrorUtil
    {
        // Reads from a duplicate of the caller's codec, checks the outer tag, then decodes the
        // children in encode order and finally skips an end marker.
        BerCodec2 decoder = codec.duplicate();
        verifyTag(decoder);
        sessionSettings.decode(decoder);
        authSettings.decode(decoder);
        queryCache.decode(decoder);
        poolSettings.decode(decoder);

        decoder.skipEndMarker();
    }
}
