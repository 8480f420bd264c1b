/*
 * Encodes and parses a BER SEQUENCE made of three groups of parts: an optional [0] prefix holding
 * an integer, six required component blocks in a fixed order, and up to three optional blocks
 * tagged 161, 162 and 163. encode writes each enabled part into a scratch codec, sets the sequence
 * tag and copies the bytes to the target. parseContent reads the parts in the same order and stops
 * at the first required block that fails, returning the position reached. Each optional block is
 * detected by peeking once at its tag byte, and the check flags keep that decision for later parse
 * calls.
 */
package QualaRex;

class ExtendedTagFrame extends BerDecoder2 
{
  ConstructedBlock prefixBlock = new ConstructedBlock(0xA0);
  SupportBase headerBlock = new SupportBase();
  IndefiniteLengthSequence infoBlock = new IndefiniteLengthSequence();
  RdnSequence2 dataBlock = new RdnSequence2();
  HeaderPacket extBlock = new HeaderPacket();
  RdnSequence2 trailerBlockA = new RdnSequence2();
  SubjectPublicKeyDecoder trailerBlock = new SubjectPublicKeyDecoder();
  BerDecoder2 block161 = new BerDecoder2();
  BerDecoder2 block162 = new BerDecoder2();
  BerDecoder2 block163 = new BerDecoder2();
  
  /**
   * Each flag records that the tag at an optional block's position has been tested, so the test
   * runs at most once per instance.
   */
  private boolean ids161Checked = false;
  private boolean ids162Checked = false;
  private boolean ids163Checked = false;
  
  public ExtendedTagFrame()
  {
    // 48 is 0x30, the BER constructed SEQUENCE tag.
    expectedTag = 48;
    block161.setTag(161);
    block162.setTag(162);
    block163.setTag(163);
    // The optional blocks start disabled; parseContent enables one only when its tag is found, and
    // encode writes only enabled blocks.
    block161.setEnabled(false);
    block162.setEnabled(false);
    block163.setEnabled(false);
    prefixBlock.inner = new Asn1Integer2();
  }
  
  @Override
  public void encode(BerCodec target) throws CodedException2
  {
    BerCodec val = new BerCodec();
    
    if (prefixBlock.enabled)
      prefixBlock.encode(val);
    
    headerBlock.encode(val);
    infoBlock.encode(val);
    dataBlock.encode(val);
    extBlock.encode(val);
    trailerBlockA.encode(val);
    trailerBlock.encode(val);
    // wrap only sets the tag, applied when the bytes are taken, so the optional blocks below are
    // still written inside the sequence.
    val.wrap(expectedTag);
    if (block161.isEnabled())
    {
      block161.setTag(161);
      block161.encode(val);
    }
    if (block162.isEnabled())
    {
      block162.setTag(162);
      block162.encode(val);
    }
    if (block163.isEnabled())
    {
      block163.setTag(163);
      block163.encode(val);
    }
    target.write(val.toByteArray());
  }
  
  @Override
  protected int parseContent(byte[] data, int pos)
  {
    // When no input remains, pos is returned unchanged and no block is parsed.
    if (pos >= data.length)
      return pos;
    
    // A leading 0xA0 byte marks the optional prefix; without it, the prefix is disabled so that
    // encode omits it.
    if (readUnsigned(data, pos) == 0xA0)
    {
      pos = prefixBlock.parse(data, pos);
    }
    else prefixBlock.setEnabled(false);

    pos = headerBlock.parse(data, pos);
    
    // Each required block must parse before the next is tried; on failure, the position reached so
    // far is returned and parseEnd is not called.
    if (!headerBlock.parsed)
      return pos;
    
    pos = infoBlock.parse(data, pos);
    
    if (!infoBlock.parsed)
      return pos;
    
    pos = dataBlock.parse(data, pos);
    
    if (!dataBlock.parsed)
      return pos;

    pos = extBlock.parse(data, pos);
    
    if (!extBlock.parsed)
      return pos;
    
    pos = trailerBlockA.parse(data, pos);
    
    if (!trailerBlockA.parsed)
      return pos;
    
    pos = trailerBlock.parse(data, pos);
    
    if (!trailerBlock.parsed)
      return pos;
    
    if (!ids161Checked)
    {
      // At end of data, the optional block stays unchecked and parseEnd is skipped.
      if (pos >= data.length)
        return pos;
      
      checkId161(data, pos);
    }
    
    if (block161.isEnabled())
      pos = block161.parse(data, pos);
    
    if (!ids162Checked)
    {
      if (pos >= data.length)
        return pos;
      
      checkId162(data, pos);
    }
    
    if (block162.isEnabled())
      pos = block162.parse(data, pos);

    if (!ids163Checked)
    {
      if (pos >= data.length)
        return pos;
      
      checkId163(data, pos);
    }
    
    if (block163.isEnabled())
      pos = block163.parse(data, pos);
    
    return parseEnd(data, pos);
  }
  
  /**
   * Peeks at the byte at pos without moving; block161 is enabled only if that byte is 161, and the
   * flag is set either way. checkId162 and checkId163 follow the same pattern.
   */
  private void checkId161(byte[] data, int pos)
  {
    if (readUnsigned(data, pos) == 161)
        block161.setEnabled(true);
    ids161Checked = true;
  }
  
  private void checkId162(byte[] data, int pos)
  {
    if (readUnsigned(data, pos) == 162)
        block162.setEnabled(true);
    ids162Checked = true;
  }

  private void checkId163(byte[] data, int pos)
  {
    if (readUnsigned(data, pos) == 163)
        block163.setEnabled(true);
    ids163Checked = true;
  }
  
}
