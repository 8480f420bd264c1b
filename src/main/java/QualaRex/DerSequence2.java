/*
 * Encodes and parses a SEQUENCE with tag 48 holding three Asn1Integer2 fields in a fixed order:
 * header, body, then trailer.
 */
package QualaRex;

class DerSequence2
    extends BerDecoder2
{
   public DerSequence2() {
         header = new Asn1Integer2();
         body = new Asn1Integer2();
         trailer = new Asn1Integer2();

         tag = 48;
    }

    public void encode(BerCodec writer) throws CryptoException {
         BerCodec ow = new BerCodec();

         header.encode(ow);
         body.encode(ow);
         trailer.encode(ow);

         ow.writeTag(tag);
         writer.write(ow.toByteArray());
    }

    protected int parseContent(byte data[], int offset) {
         // Each parse returns the position after its field. An incomplete field stops parsing
         // there and returns that position, so later fields are not read.
         int n = header.parse(data, offset);
         if (!header.complete)
                    return n;

             n = body.parse(data, n);
             if (!body.complete)
                   return n;

                n = trailer.parse(data, n);
                if (!trailer.complete)
                       return n;

                return parseEnd(data, n);
    }

    Asn1Integer2 header, body, trailer;
}
