package QualaRex;

/**
 * Encodes its items as a SET of BerDecoder2 entries.
 */
class SignerInfos extends StageChain
{
	public SignerInfos ()
	{
		// SET tag
		tag = 49;
	}

	@Override
	protected BerDecoder2 createStage ()
	{
		return new BerDecoder2 ();
	}
	
	@Override
	public void encode (BerCodec buf)
		throws EncodingException
	{
		// Items go into a scratch codec first so the SET tag can wrap the complete content.
		BerCodec temp = new BerCodec ();
		int          i;

		for (i = 0; i < items.size (); i++)
		{
			// A non-BerDecoder2 item aborts with error 222 before anything reaches buf.
			if (!(items.get (i) instanceof BerDecoder2))
				throw new EncodingException (222, "Type validation error in SignerInfos.");

			((BerDecoder2)items.get (i)).encode (temp);
		}

		temp.wrapWithTag (tag);
		buf.write (temp.toByteArray ());
	}
}
