package QualaRex;

// Codec whose elements must all be BinaryChainCodec instances.
class RdnSequence5 extends SequenceType {

 /**
  * Construct a new codec with tag 49.
  */
 public RdnSequence5() {
  tag = 49;
 }

 @Override
 protected BerDecoder2 newElement() {
  return new BinaryChainCodec();
 }

 @Override
 public void encode(BerCodec out) throws CodedException {
  // encodes the elements into a buffer, then writes it wrapped with this codec's tag
  int i;
  BerCodec tmp = new BerCodec();

  for (i = 0; i < elements.size(); i++) {
   // Every element must be a BinaryChainCodec; any other type aborts encoding with error code 222
   // before anything is written to out.
   if (!(elements.get(i) instanceof BinaryChainCodec)) {
    throw new CodedException(222, "Type validation error in RDNSequence.");
   }
   ((BinaryChainCodec) elements.get(i)).encode(tmp);
  }

  // Elements are encoded into tmp first because the tag wrapper needs the complete content before
  // it can be written.
  tmp.wrap(tag);
  out.write(tmp.toByteArray());
 }
}
