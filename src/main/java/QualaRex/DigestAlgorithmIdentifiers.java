/*
 * Encodes a list of TransformBase items as a BER SET. Each item is encoded into a scratch buffer,
 * which is then wrapped with the SET tag and appended to the caller's buffer.
 */
package QualaRex;

class DigestAlgorithmIdentifiers extends AbstractSequence
{
	public DigestAlgorithmIdentifiers ()
	{
		// SET tag
		tag = 49;
	}

	@Override
	protected BerDecoder2 createItem ()
	{
		// Each new item is a TransformBase, the only type that encode accepts.
		return new TransformBase ();
	}

	@Override
	public void encode (BerCodec buf)
		throws AsnException
	{
		BerCodec temp = new BerCodec ();
		int          i;

		for (i = 0; i < items.size (); i++)
		{
			// A wrong item type throws before anything is written to buf.
			if (!(items.get (i) instanceof TransformBase))
				throw new AsnException (222, "Type validation error in DigestAlgorithmIdentifiers.");

			((TransformBase)items.get (i)).encode (temp);
		}

		// Tag 49 is 0x31, the BER tag for a constructed SET.
		temp.wrapWithTag (tag);
		buf.write (temp.toByteArray ());
	}
}
