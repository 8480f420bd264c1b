/*
 * Encodes a set by writing each element into a scratch codec, then tagging that buffer and passing
 * its bytes to the caller's codec.
 */
package QualaRex;

/**
 * A DER SET (tag 49) whose elements must all be CompositeDecoder instances.
 */
class DerSet
    extends AbstractSequence
{
    public DerSet() {
         tag = 49;
    }

    public void encode(BerCodec s) throws AsnException {
         BerCodec ow = new BerCodec();
         CompositeDecoder a;

         // A wrong element type throws error 222 before s receives any bytes.
         for (int i = 0; i < elements.size(); i++) {
                if (!(elements.get(i) instanceof CompositeDecoder))
                   throw new AsnException(222, "Type validation error in PKCS12AttrSet.");

             a = (CompositeDecoder)elements.get(i);
             a.encode(ow);
            }

         ow.writeTag(tag);
         s.write(ow.toByteArray());
      }

    protected BerDecoder2 createItem()
    { return new CompositeDecoder(); }

}
