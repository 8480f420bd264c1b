/*
 * Encodes its chain of stages as one BER element tagged 0x31, writing each stage in order into a
 * nested buffer.
 */
package QualaRex;

class CertificateSetNode extends StageChain
{
	public CertificateSetNode()
	{
		tag = 0x31;
	}

	@Override
	public void encode(BerCodec codec) throws EncodingException
	{
		BerCodec content = new BerCodec();
		for (int i = 0; i < stages.size(); i++)
		{
			// Any stage that is not a BerDecoder2 aborts the encode, and nothing reaches codec
			// because the wrapped buffer is written only after the loop.
			if (!(stages.get(i) instanceof BerDecoder2))
			{
				throw new EncodingException(222, "Type validation error in ExtendedCertificatesAndCertificates.");
			}
			BerDecoder2 e = (BerDecoder2)stages.get(i);
			e.encode(content);
		}
		content.setTag(tag);
		codec.writeBuffer(content.encodeResult());
	}

	@Override
	protected BerDecoder2 createStage()
	{
		return new BerDecoder2();	
	}
}
