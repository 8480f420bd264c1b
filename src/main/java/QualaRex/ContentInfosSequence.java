/*
 * SEQUENCE type (tag 0x30) whose elements must all be PkcsContentParser items. encode writes each
 * element into a separate BerCodec, applies the tag there with writeTag, and copies the resulting
 * bytes into the caller's writer. createItem makes decoding produce PkcsContentParser elements.
 */
package QualaRex;


class ContentInfosSequence extends AbstractSequence
{

    public ContentInfosSequence ()
    {
        super ();
        this.tag = 0x30;
    }


    @Override
    public void encode (BerCodec writer) throws CodedException
    {
        BerCodec inner = new BerCodec ();

        for (int j = 0; j < elements.size (); j++)
        {
            if (elements.get (j) instanceof PkcsContentParser)
            {
                ((PkcsContentParser)elements.get (j)).encode (inner);
            }
            else
            {
                // Any other element type stops the encoding with code 222 before anything reaches
                // the caller's writer.
                throw (new CodedException (222, "Type validation error in ContentInfos."));
            }
        }

        inner.writeTag (tag);
        writer.write (inner.toByteArray ());
    }


    @Override
    protected BerDecoder2 createItem ()
    {
        return (new PkcsContentParser ());
    }

}
