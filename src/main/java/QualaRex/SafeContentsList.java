/*
 * Encodes and decodes a BER sequence whose items are ContentInfoParser objects.
 */
package QualaRex;

class SafeContentsList extends AbstractSequence
{
  SafeContentsList()
  {
    // 16 | 32 sets the tag to 48.
    tag = 16 | 32;
  }
  @Override
  public void encode(BerCodec output)
    throws CodedException2
  {
    // Items are encoded into a separate buffer first, so the tag can be wrapped around the
    // complete contents before anything is written to output.
    BerCodec content = new BerCodec();
    for (int i = 0; i < this.items.size(); i++)
    {
      if (this.items.get(i) instanceof ContentInfoParser)
        ((ContentInfoParser) this.items.get(i)).encode(content);
      else
        throw new CodedException2(222, "Type validation error in SafeContents.");
    }
    content.wrapInTag(tag);
    output.write(content.toByteArray());
  }
  @Override
  protected BerDecoder2 createItem()
  {
    return new ContentInfoParser();
  }
}
