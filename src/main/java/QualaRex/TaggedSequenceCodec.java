/*
 * Encodes and decodes a BER sequence of seven elements in fixed order, two of them optional and
 * recognized only by the context tags 0xa0 and 0xa1. Encoding writes the present elements into a
 * separate BerCodec, wraps the result under the sequence tag and appends it to the output.
 * Decoding can resume across calls. Each child keeps its own done flag, and parsing stops at the
 * first unfinished child, continuing there when more bytes arrive.
 */
package QualaRex;

/**
 * BER/DER Sequence codec with unknown optional element tags.
 * 
 * 
 */
class TaggedSequenceCodec extends BerDecoder2 {
  
  //~ Instance fields --------------------------------------------------------------------------------------
  
  Asn1Integer2 statusCodec = new Asn1Integer2();
  BerDecoder2 accountCodec = new BerDecoder2();
  AlgorithmIdentifier currencyCodec = new AlgorithmIdentifier();
  BerDecoder2 optionalCodecA = new BerDecoder2();
  StreamBase2 itemCodec = new StreamBase2();
  BerDecoder2 endCodec = new BerDecoder2();
  BerDecoder2 optionalCodecB = new BerDecoder2();
  /**
   * Set once the first optional tag has been checked, so a resumed parse does not check it again
   * at a later offset.
   */
  private boolean tagSeenA = false;
  private boolean tagSeenB = false;

  //~ Constructors -----------------------------------------------------------------------------------------

  public TaggedSequenceCodec() {
    // 48 is 0x30, the universal constructed SEQUENCE tag.
    tag = 48;
    optionalCodecA.setPresent(false);
    optionalCodecB.setPresent(false);
    // 0xa0 and 0xa1 are context-specific constructed tags 0 and 1; expectedTag stays at its
    // default, so tagValue falls back to these.
    optionalCodecA.tag = 0xa0;
    optionalCodecB.tag = 0xa1;
  }

  //~ Methods ----------------------------------------------------------------------------------------------

  @Override
  public void encode(BerCodec anOut)
      throws CodedException {
    BerCodec anEngine = new BerCodec();
    statusCodec.encode(anEngine);
    accountCodec.encode(anEngine);
    currencyCodec.encode(anEngine);
    
    if(optionalCodecA.isPresent()) {
      optionalCodecA.setTag(0xa0);
      optionalCodecA.encode(anEngine);
    }
    
    itemCodec.encode(anEngine);
    endCodec.encode(anEngine);
    
    if(optionalCodecB.isPresent()) {
      optionalCodecB.setTag(0xa1);
      optionalCodecB.encode(anEngine);
    }
    
    // Children are encoded into anEngine first, so their total length is known when the sequence
    // header is added.
    anEngine.wrapWithTag(tag);
    anOut.append(anEngine.getEncoded());
  }

  @Override
  protected int parseContent(byte[] bytes, int anOffset) {
    // A child that is already done returns the offset it is given. On a resumed call, finished
    // children pass result through unchanged and parsing continues at the first unfinished one.
    int result = statusCodec.parse(bytes, anOffset);
    if(!statusCodec.done) {
      return result;
    }
    
    result = accountCodec.parse(bytes, result);
    if(!accountCodec.done) {
      return result;
    }
    
    result = currencyCodec.parse(bytes, result);
    if(!currencyCodec.done) {
      return result;
    }
    
    if(tagSeenA == false) {                      
      // At least one byte is needed to peek the tag; without it the check waits for the next call.
      if(result >= bytes.length) {
        return result;
      }
      
      this.detectTagA(bytes, result);
    }
    
    if(optionalCodecA.isPresent()) {
      result = optionalCodecA.parse(bytes, result);
    }
    
    result = itemCodec.parse(bytes, result);
    if(!itemCodec.done) {
      return result;
    }
    
    result = endCodec.parse(bytes, result);
    if(!endCodec.done) {
      return result;
    }
    
    // The second optional element is considered only when bytes remain after endCodec; at the end
    // of the buffer it stays absent.
    if(result < bytes.length) {
      if(tagSeenB == false) {
        this.detectTagB(bytes, result);
      }
      
      if(optionalCodecB.isPresent()) {
        result = optionalCodecB.parse(bytes, result);
      }
    }
    
    // parseEnd consumes the two zero end-of-contents octets when the sequence used indefinite
    // length, and marks this codec done.
    return parseEnd(bytes, result);
  }
  
  /**
   * Only the tag octet is compared, so an element with any other tag leaves optional A absent and
   * is left for itemCodec.
   */
  protected void detectTagA(byte[] bytes, int anOffset) {
    if(readUnsigned(bytes, anOffset) == 0xa0) {
      optionalCodecA.setPresent(true);
    }
    else {
      optionalCodecA.setPresent(false);
    }
    tagSeenA = true;
  }
  
  protected void detectTagB(byte[] bytes, int anOffset) {
    if(readUnsigned(bytes, anOffset) == 0xa1) {
      optionalCodecB.setPresent(true);
    }
    else {
      optionalCodecB.setPresent(false);
    }
    tagSeenB = true;
  }
}
