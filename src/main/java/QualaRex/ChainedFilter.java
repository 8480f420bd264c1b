package QualaRex;

//----------------------------------------------------------------------
class ChainedFilter extends BerDecoder2 {

Asn1Integer2 inner = new Asn1Integer2();
TaggedSequence2 next = new TaggedSequence2();

//----------------------------------------------------------------------
public ChainedFilter() {
  // 48 is 0x30, the DER tag for a constructed SEQUENCE.
  expectedTag = 48;

}

//----------------------------------------------------------------------
@Override
public void encode(BerCodec recipe) throws CodedException2 {
  // Both children are encoded into a buffer of their own first, because the SEQUENCE header needs
  // the total content length before it can be written.
  BerCodec dst = new BerCodec();
  inner.encode(dst);
  next.encode(dst);
  dst.wrap(expectedTag);
  recipe.write(dst.toByteArray());

  
}

//----------------------------------------------------------------------
@Override
protected int parseContent(byte[] source, int offset) {
  // next is decoded only when inner was present, and the end is checked only when both are
  // present. Otherwise the offset reached so far is returned.
  offset = inner.decode(source, offset);

  
  if (inner.present) {
    offset = next.decode(source, offset);

    if (next.present) {
      return parseEnd(source, offset);
    } else {
      return offset;

    }
  } else {
    return offset;
  }

  
}
}
