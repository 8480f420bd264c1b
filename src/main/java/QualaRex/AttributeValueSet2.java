package QualaRex;

class AttributeValueSet2 extends StageChain
{

	/**
	 * Create a new set attribute value.
	 */
	public AttributeValueSet2()
	{
	    // 49 is 0x31, the constructed SET tag.
	    tag = 49; //Default tag
	}
	
	/**
	 * Add the contents of this object to the asnCodec object.
	 * @param asnCodec The BerCodec to encode.
	 */
	@Override
	public void encode(BerCodec asnCodec)throws EncodingException
	{
		BerCodec temp = new BerCodec();
		
		for(int i=0; i<stages.size(); i++)
        {
            // Every stage must be an BerDecoder2; otherwise it fails with error 222.
            if (!(stages.get(i) instanceof BerDecoder2))
                throw new EncodingException(222, "Type validation error in SetOfAttributeValues.");
            
            ((BerDecoder2)stages.get(i)).encode(temp);
        }
		
		// Members are encoded into a separate codec and then wrapped under this set's tag.
		temp.setTag(tag);
		asnCodec.appendBytes(temp.encodeResult());
	}

    @Override
    protected BerDecoder2 createStage()
    {
        return new BerDecoder2();
    }
}
