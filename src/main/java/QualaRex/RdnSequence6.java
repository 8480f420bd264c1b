/*
 * Encodes a SET (tag 0x31) of CompositeCodec stages into a scratch BerCodec, tags it, and appends
 * the result to der; decoding creates CompositeCodec stages.
 */
package QualaRex;

/**
 * A SET (tag 0x31) whose stages must all be CompositeCodec.
 */
class RdnSequence6 extends StageChain
{
  public RdnSequence6()
  {
    tag = 0x31;
  }

  @Override
  public void encode(BerCodec der) throws ProtocolException2
  {
    BerCodec out = new BerCodec();
    for (int i = 0; i < stages.size(); i++) {
      // A stage that is not a CompositeCodec throws before der receives any bytes.
      if (!(stages.get(i) instanceof CompositeCodec)) throw new ProtocolException2(222, "Type validation error in RDNSequence.");
      ((CompositeCodec)stages.get(i)).encode(out);
    }
    out.setTag(tag);
    der.appendBytes(out.encodeResult());
  }

  @Override
  protected BerDecoder2 createStage() { return new CompositeCodec(); }
}
