/*
 * BER element whose expected tag is fixed at 0x03; encode writes value, or content when value is
 * null, under that tag.
 */
package QualaRex;

class OfxRetryHandler extends BerDecoder2 {
    public OfxRetryHandler(){
	super();
        super.expectedTag = 0x03; 
    }
    
    @Override
    public void encode(BerCodec buffer) throws CodedException2{
         buffer.writeElement(value != null ? value : content, super.expectedTag);

    }
}
