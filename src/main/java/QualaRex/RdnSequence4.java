/*
 * Encodes every stage into a scratch buffer, then writes the result as one BER element tagged 0x31
 * (constructed SET); a stage that is not a BerDecoder2 fails with code 222.
 */
package QualaRex;

class RdnSequence4 extends StageChain {
	public RdnSequence4() {
		tag = 0x31;
	}

	@Override
	public void encode(BerCodec output) throws EncodingException {
		BerCodec set = new BerCodec();

		for (int i = 0; i < stages.size(); i++)
			if (stages.get(i) instanceof BerDecoder2)
				((BerDecoder2) stages.get(i)).encode(set);
			else
				throw new EncodingException(222, "Type validation error in RDNSequence.");

		set.setTag(tag);
		output.writeBuffer(set.encodeResult());
	}

	@Override
	protected BerDecoder2 createStage() {
		return new BerDecoder2();
	}
}
