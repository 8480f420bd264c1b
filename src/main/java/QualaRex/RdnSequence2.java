/*
 * Encodes relative distinguished names by writing each element into a scratch codec, then tagging
 * that buffer and copying it to the caller's codec.
 */
package QualaRex;

/**
 * A SEQUENCE (tag 48) of RdnSequence3 elements.
 */
class RdnSequence2
    extends AbstractSequence
{
    public RdnSequence2() { tag = 48; }

    public void encode(BerCodec s) throws CryptoException {
         BerCodec ow = new BerCodec();

                for (int i=0; i<elements.size(); i++) {
                    // A wrong element type throws error 222 before s receives any bytes.
                    if (!(elements.get(i) instanceof RdnSequence3))
                    throw new CryptoException(222, "Type validation error in RDNSequence.");

                      RdnSequence3 rd = (RdnSequence3)elements.get(i);
                      rd.encode(ow);
                    }

         ow.writeTag(tag);
         s.write(ow.toByteArray());
      }

    /**
     * Parsing creates each element as a RdnSequence3.
     */
    protected BerDecoder2 newComponent()
    { return new RdnSequence3(); }
}
