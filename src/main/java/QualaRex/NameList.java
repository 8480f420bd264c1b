package QualaRex;

/**
 * The ASN.1 RDNSequence: a SEQUENCE whose elements are all RdnSequence4 values.
 */
class NameList extends StageChain
{
//////////////////////////////////////////////////////////////////////
	/**
		* Creates an RDN sequence with the SEQUENCE tag.
		*/
	public NameList()
	{
		tag = 0x30;
	}

//////////////////////////////////////////////////////////////////////
	/**
		* Encodes every relative distinguished name into a SEQUENCE.
		* @param client The stream to encode into.
		*/
	@Override
	public void encode(BerCodec client) throws ProtocolException2
	{
		// The elements are encoded into a separate buffer first, so the outer tag and length can
		// wrap the finished content.
		BerCodec enc = new BerCodec();

		for (int i = 0; i < stages.size(); i++)
		{
			if (stages.get(i) instanceof RdnSequence4)
			{
				((RdnSequence4)stages.get(i)).encode(enc);
			}
			else
			{
				// Any element that is not a RdnSequence4 stops encoding with error
				// 222.
				throw new ProtocolException2(222, "Type validation error in RDNSequence.");
			}
		}

		enc.setTag(tag);
		client.writeBuffer(enc.encodeResult());
	}

//////////////////////////////////////////////////////////////////////
	/**
		* @return BerDecoder2. Returns a RdnSequence4 instance to support decoding the list element.
		*/
	@Override
	protected BerDecoder2 createStage()
	{
		return new RdnSequence4();
	}
}
