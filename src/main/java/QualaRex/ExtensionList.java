package QualaRex;

/**
 *  This class identifies a TlsExtension list.
 */
class ExtensionList
    extends StageChain
{
    public ExtensionList()
    {
        // Tag 48 (0x30) is the DER SEQUENCE tag.
        this.tag = 48;
    }

    @Override
    public void encode(BerCodec aos)
        throws EncodingException
    {
	    // Every stage must be an CertExtension; encoding stops at the first stage of any other type.
	    BerCodec out = new BerCodec();

	    for (int i = 0; i < this.stages.size(); i++)
	    {
            if (this.stages.get(i) instanceof CertExtension)
                ((CertExtension) this.stages.get(i)).encode(out);
            else
                throw new EncodingException(222, "Type validation error in Extensions.");

		}

        // The pairs are wrapped in a single sequence, which is then written to the caller's
        // output.
        out.setTag(this.tag);
        aos.writeBuffer(out.encodeResult());
    }

    @Override
    protected BerDecoder2 createStage()
    {
        return new CertExtension();
    }
}
