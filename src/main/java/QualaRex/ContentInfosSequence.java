package QualaRex;


class ContentInfosSequence extends SequenceType
{

    public ContentInfosSequence ()
    {
        super ();
        this.tagNumber = 0x30;
    }


    @Override
    public void encode (Asn1Reader writer) throws CodedException
    {
        Asn1Reader w2 = new Asn1Reader ();

        for (int j = 0; j < elements.size (); j++)
        {
            if (elements.get (j) instanceof PkcsContentParser)
            {
                ((PkcsContentParser)elements.get (j)).encode (w2);
            }
            else
            {
                throw (new CodedException (222, "Type validation error in ContentInfos."));
            }
        }

        w2.writeTag (tagNumber);
        writer.write (w2.toByteArray ());
    }


    @Override
    protected Asn1Element createItem ()
    {
        return (new PkcsContentParser ());
    }

}
