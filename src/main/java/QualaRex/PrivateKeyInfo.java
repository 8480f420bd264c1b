/*
 * Decodes a BER element with tag 48 that holds an algorithm identifier and a byte string of key
 * data. It then parses the key bytes as RSA or DSA key data, chosen by that identifier. Encoding
 * writes back only the algorithm and the raw key bytes.
 */
package QualaRex;

class PrivateKeyInfo extends AsnElement
{
    public static final int ERROR_CODE=225;

    ChainedCodec algorithm = new ChainedCodec();
    ByteArrayPacket publicKey = new ByteArrayPacket();
    /**
     * This is set only by decode and stays null until then; encode does not write it.
     */
    AsnElement keyData=null;

    public PrivateKeyInfo()
    {
        tag = 48;
    }

    @Override
    public void encode(BerCodec2 parent) throws ErrorUtil
    {
        BerCodec2 berValue = new BerCodec2();

        algorithm.encode(berValue);
        publicKey.encode(berValue);

        berValue.setExplicitTag(tag);
        parent.writeRaw(berValue.toEncodedBytes(),berValue.isDefinite(),berValue.getByteCount(),berValue.hasEndMarker());
    }

    @Override
    public void decode(BerCodec2 parent) throws ErrorUtil
    {
        BerCodec2 berValue = parent.duplicate();
        verifyTag(berValue);

        algorithm.decode(berValue);
        publicKey.decode(berValue);

        byte[] payload = publicKey.payload;
        // The leading byte must be zero. It is dropped before the remaining bytes are parsed, so a
        // 141-byte payload yields 140 key bytes.
        if (payload[0]!=0)
            throw new ErrorUtil(ERROR_CODE,"Unrecognized public key format.");

        byte[] newPayload = new byte[payload.length-1];
        System.arraycopy(payload,1,newPayload,0,newPayload.length);
        BerCodec2 keyBits = new BerCodec2(newPayload);

        // The RSA encryption identifier selects RsaKeyData and the DSA identifier selects
        // EncodedIntegerValue; any other identifier raises ERROR_CODE.
        if (algorithm.head.value.equals("1.2.840.113549.1.1.1"))
        {
            keyData = new RsaKeyData();
            keyData.decode(keyBits);
        }
        else if (algorithm.head.value.equals("1.2.840.10040.4.1"))
        {
            keyData = new EncodedIntegerValue();
            keyData.decode(keyBits);
        }
        else
            throw new ErrorUtil(ERROR_CODE,"Unrecognized public key format.");

        berValue.skipEndMarker();
    }
}
