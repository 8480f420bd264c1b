package QualaRex;

// SEQUENCE of the algorithm identifier and the public key BIT STRING
class SubjectPublicKeyDecoder extends BerDecoder2
{
	AlgorithmIdentifier  algorithm = new AlgorithmIdentifier();
	OfxRetryHandler publicKeyBits = new OfxRetryHandler();
	BerDecoder2 publicKey = null;		// set while decoding, depending on the algorithm
	
	public SubjectPublicKeyDecoder()
	{
		tag = 0x30;
	}
	
  @Override
	public void encode(BerCodec writer) throws CodedException
	{
		BerCodec nestedWriter = new BerCodec();
		
		algorithm.encode(nestedWriter);
		publicKeyBits.encode(nestedWriter);
		nestedWriter.setTag(tag);

		writer.writeEncoded(nestedWriter.getEncoded());
	}

  @Override
	protected int decodeContent(byte[] buffer, int start)
	{
		int val = algorithm.decode(buffer, start);
		if(!algorithm.parsed)
			return val;
		
		// Each step returns the next offset. An unparsed part returns early, and the offset it
		// returns is then the result.
		val = publicKeyBits.decode(buffer, val);
		if(!publicKeyBits.parsed)
			return val;
		
		// The first byte of the bit string counts the unused bits and must be zero
		byte[] unpadded = publicKeyBits.value;
		// A non-zero unused-bit count is rejected. An empty BIT STRING would fail here with an
		// index error.
		if(unpadded[0] != 0)
		{
			throw new CodedException(225, "Unrecognized public key format.");
		}
		
		byte[] realEncoded = new byte[unpadded.length-1];
		System.arraycopy(unpadded, 1, realEncoded, 0, realEncoded.length);
		
		// The encoding of the key depends on the algorithm
		if(algorithm.oid.value.equals("1.2.840.113549.1.1.1"))
		{
			this.publicKey = new DualCodec();
			publicKey.decode(realEncoded, 0);
		}
		else if(algorithm.oid.value.equals("1.2.840.10040.4.1"))
		{
			this.publicKey = new IntegerValue();
			publicKey.decode(realEncoded, 0);
		}
		else if(algorithm.oid.value.equals("1.2.840.10045.2.1"))
		{
		  // For this algorithm the key stays as the raw bit string, with its leading unused-bit
		  // byte.
		  this.publicKey = publicKeyBits;
		}
		else
			throw new CodedException(225, "Unrecognized public key format.");
		
		return endDecode(buffer, val);
	}
}
