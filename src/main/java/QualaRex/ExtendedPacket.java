/*
 * Encodes, and decodes in stages, a BER SEQUENCE (tag 0x30) made of a version integer, digest
 * algorithm identifiers and content info. These are followed by two optional context-tagged blocks
 * (0xA0, 0xA1) and a signer info sequence. parseContent resumes where it stopped: each stage
 * returns early while it is incomplete, so calling it again with more bytes continues the same
 * fields in order.
 */
package QualaRex;

class ExtendedPacket extends BerDecoder2 {
	
	Asn1Integer2 stageOne = new Asn1Integer2();
	DigestAlgorithmIdentifiers stageTwo = new DigestAlgorithmIdentifiers();
	ContentInfo stageThree = new ContentInfo();
	BerDecoder2 flagOneBlock = new BerDecoder2();
	BerDecoder2 flagTwoBlock = new BerDecoder2();
	SignerInfosSequence trailer = new SignerInfosSequence();
	
	/**
	 * Set once the tag byte at each optional block's position has been checked. This means
	 * presence is decided only once, even across repeated parseContent calls.
	 */
	private boolean flagOneRead = false;
	private boolean flagTwoRead = false;
	
	public ExtendedPacket() {
		super();
		expectedTag = 0x30;
		flagOneBlock.expectedTag = 0xA0;
		// The second optional block starts absent, and decoding marks it present only when it sees
		// tag 0xA1.
		flagTwoBlock.setPresent(false);
	}

	public ExtendedPacket(ByteSink sink) {
		super();
		stageThree = new ContentInfo(sink);
		expectedTag = 0x30;
		flagOneBlock.expectedTag = 0xA0;
		flagTwoBlock.setPresent(false);		
	}

	@Override
	public void encode(BerCodec out) throws CodedException2 {
		BerCodec b = new BerCodec();
		
		// The version is forced to 1 on every encode, whatever value was decoded.
		stageOne.value = 1;
		stageOne.encode(b);
		
		stageTwo.encode(b);
		
		// The optional blocks are written only when present, and each gets its context tag reset
		// right before encoding.
		stageThree.encode(b);
		
		if (flagOneBlock.isPresent()) {
			flagOneBlock.setTag(0xA0);
			flagOneBlock.encode(b);
		}
		
		if (flagTwoBlock.isPresent()) {
			flagTwoBlock.setTag(0xA1);
			flagTwoBlock.encode(b);
		}
		
		trailer.encode(b);

		// Fields are first encoded into a separate buffer so the outer tag and length can wrap the
		// full content.
		b.wrap(expectedTag);
		out.write(b.toByteArray());
	}

	@Override
	protected int parseContent(byte[] bytes, int start) {
		int p = stageOne.decode(bytes, start);
		if (!stageOne.complete)
			return p;
		
		p = stageTwo.decode(bytes, p);
		if (!stageTwo.complete)
			return p;
			
		p = stageThree.decode(bytes, p);
		if (!stageThree.complete)
			return p;
			
		// Each optional block's presence is decided by peeking at the next tag byte. If no byte is
		// available yet, decoding stops and waits for more input.
		if (!flagOneRead) {
			if (p < bytes.length)
				readFlagOne(bytes, p);
			else
				return p;
		}
		if (flagOneBlock.isPresent()) {
			p = flagOneBlock.decode(bytes, p);
			if (!flagOneBlock.complete)
				return p;
		}
		
		if (!flagTwoRead) {
			if (p < bytes.length)
				readFlagTwo(bytes, p);
			else
				return p;
		}
		if (flagTwoBlock.isPresent()) {
			p = flagTwoBlock.decode(bytes, p);
			if (!flagTwoBlock.complete)
				return p;
		}
			
		p = trailer.decode(bytes, p);
		if (!trailer.complete)
			return p;

		return parseEnd(bytes, p);
	}
	
	private void readFlagOne(byte[] bytes, int p) {
		int tag = readUnsigned(bytes, p);
		if (tag == 0xA0)
			flagOneBlock.setPresent(true);
		else
			flagOneBlock.setPresent(false);
		
		flagOneRead = true;
	}
	
	private void readFlagTwo(byte[] bytes, int p) {
		int tag = readUnsigned(bytes, p);
		if (tag == 0xA1)
			flagTwoBlock.setPresent(true);
		else
			flagTwoBlock.setPresent(false);
		
		flagTwoRead = true;
	}

}
