package QualaRex;

// Codec whose elements must all be BerDecoder2 instances.
class RdnSequence5 extends AbstractSequence {

 /**
  * Construct a new codec with tag 49.
  */
 public RdnSequence5() {
  tag = 49;
 }

 @Override
 protected BerDecoder2 newElement() {
  return new BerDecoder2();
 }

 @Override
 public void encode(BerCodec out) throws CodedException {
  // encodes the elements into a buffer, then writes it wrapped with this codec's tag
  int i;
  BerCodec tmp = new BerCodec();

  for (i = 0; i < elements.size(); i++) {
   // Every element must be a BerDecoder2; any other type aborts encoding with error code 222
   // before anything is written to out.
   if (!(elements.get(i) instanceof BerDecoder2)) {
    throw new CodedException(222, "Type validation error in RDNSequence.");
   }
   ((BerDecoder2) elements.get(i)).encode(tmp);
  }

  // Elements are encoded into tmp first because the tag wrapper needs the complete content before
  // it can be written.
  tmp.wrap(tag);
  out.write(tmp.toByteArray());
 }
}
