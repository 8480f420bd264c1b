package QualaRex;

// Forwards encoding and decoding to the wrapped element.
class ProxyAsn1Encodable extends AsnElement
{
	/**
	 * Starts as a plain AsnElement, and whatever is assigned here receives every encode and decode
	 * call.
	 */
	AsnElement delegate = new AsnElement();


	@Override
	public void encode(BerCodec2 berCodec2) throws ErrorUtil
	{
		delegate.encode(berCodec2);
	}

	@Override
	public void decode(BerCodec2 berCodec2) throws ErrorUtil
	{
		delegate.decode(berCodec2);
	}
}
