package QualaRex;

/**
 * A DER SET (tag 49) whose elements must all be Pkcs12Attribute instances.
 */
class DerSet
    extends AbstractSequence
{
    public DerSet() {
         tag = 49;
    }

    public void encode(BerCodec s) throws AsnException {
         BerCodec ow = new BerCodec();
         Pkcs12Attribute a;

         for (int i = 0; i < elements.size(); i++) {
                // Any other element type fails with error 222 before anything is written to s.
                if (!(elements.get(i) instanceof Pkcs12Attribute))
                   throw new AsnException(222, "Type validation error in PKCS12AttrSet.");

             a = (Pkcs12Attribute)elements.get(i);
             a.encode(ow);
            }

         // The tag is written after the content, so every element must be encoded first.
         ow.writeTag(tag);
         s.write(ow.toByteArray());
      }

    protected BerDecoder2 createItem()
    { return new Pkcs12Attribute(); }

}
