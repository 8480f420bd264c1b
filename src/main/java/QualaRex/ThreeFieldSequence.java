package QualaRex;

/**
 *  ASN.1 sequence of three elements of the same type.
 */ 
class ThreeFieldSequence extends BerDecoder2
{
	/**
	 * The first field in the sequence
	 */
  IntegerValue first = new IntegerValue();
	/**
	 * The second field in the sequence
	 */
  IntegerValue second = new IntegerValue();
	/**
	 * The third field in the sequence
	 */
  IntegerValue third = new IntegerValue();

	/**
  	 * Constructs the sequence
	 */
  public ThreeFieldSequence() 
  {
	  // 0x30 is the ASN.1 SEQUENCE tag.
	  tag=0x30;
	}

  
	@Override
	public void encode(final BerCodec writer) throws CodedException
  	{
		// initialize the temporary storage writer
		BerCodec taw = new BerCodec();
		first.encode(taw);  
		second.encode(taw); 
		third.encode(taw);
		// wrap the encoded fields in a sequence
		taw.wrap(tag);
		// put this sequence in the output writer
		writer.write(taw.toByteArray());
  	}

	@Override
	protected int decodeContent(final byte[] buf, int   off)
	{
		off = first.decode(buf, off);
		// Decoding stops at the first absent field, so the later fields keep their defaults.
		if(!first.present) return off; 
		off = second.decode(buf, off);
		if(!second.present) return off; 
		off = third.decode(buf, off);
		if(!third.present) return off; 

	    return finishDecode(buf, off);
	}
}
