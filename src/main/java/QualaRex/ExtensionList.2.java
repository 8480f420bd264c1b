package QualaRex;

/**
 * Sequence whose elements must all be ExtensionEntry; new decoded elements are created as
 * ExtensionEntry.
 */
class ExtensionList extends SequenceType
{
    public ExtensionList() {
        this.tag = 48;
    }
    
    /**
     * Encodes the elements into a separate buffer first, then wraps them in the tag, because the
     * length prefix needs the full content size.
     */
    @Override
    public void encode(final DerOutput stream) throws CodedException {
        final DerOutput ms = new DerOutput();
        // every element must be an extension entry
        for (int i = 0; i < this.elements.size(); ++i) {
            if (!(this.elements.get(i) instanceof ExtensionEntry)) {
                throw new CodedException(222, "Type validation error in Extensions.");
            }
            ((ExtensionEntry)this.elements.get(i)).encode(ms);
        }
        ms.wrap(this.tag);
        stream.write(ms.toByteArray());
    }
    
    @Override
    protected Asn1Element createElement() {
        return new ExtensionEntry();
    }
}
