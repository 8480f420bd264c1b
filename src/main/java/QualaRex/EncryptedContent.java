package QualaRex;

/**
 * An explicitly tagged element ([0] EXPLICIT and the like): the tag given at construction wraps
 * the encoding of the element it holds.
 */
class EncryptedContent extends AsnElement
{
  AsnElement value = null;

  public EncryptedContent(int tag)
  {
    this.tag = tag;
  }

  @Override
  public void encode(BerCodec2 parent) throws ErrorUtil
  {
    BerCodec2 inner = new BerCodec2();
    value.encode(inner);
    inner.setExplicitTag(tag);
    parent.writeRaw(inner.toEncodedBytes(), inner.isDefinite(), inner.getByteCount(), inner.hasEndMarker());
  }

  /** Reads the wrapper and decodes its content as the given element, which it then holds. */
  public void decodeAs(BerCodec2 parent, AsnElement element) throws ErrorUtil
  {
    BerCodec2 inner = parent.duplicate();
    verifyTag(inner);
    value = element;
    value.decode(inner);
    inner.skipEndMarker();
  }
}
