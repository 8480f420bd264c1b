package QualaRex;

import java.util.Vector;

/**
 * Encapsulates the DigestAlgorithmIdentifiers ASN.1 type.
 */

class DigestAlgorithmIdentifiers3 extends AsnElement {

    Vector items = new Vector();

    /**
     * Create an empty DigestAlgorithmIdentifiers object.
     */
	public DigestAlgorithmIdentifiers3() {
        // 49 is passed as the tag that encode writes and decode verifies.
        this.tag = 49;
    }

    /**
     * Add an item to the DigestAlgorithmIdentifiers object.
     */
    public void add(ChainedCodec x) {
        items.add(x);
    }

    /**
     * Get the number of items in the DigestAlgorithmIdentifiers object.
     */
    public int size() {
        return items.size();
    }

    /**
     * Get an item of the DigestAlgorithmIdentifiers object.
     * @param i the index of the item
     */
    public ChainedCodec get(int i) {
        return (ChainedCodec)items.get(i);
    }

    @Override
    public void encode(BerCodec2 buf) throws ExceptionText {
        BerCodec2 b = new BerCodec2();

        for (int i = 0; i < items.size(); i++) {

            // Only ChainedCodec items are encoded; any other item aborts the encoding
            // with error 222.
            if (items.get(i) instanceof ChainedCodec) {
                ((ChainedCodec)items.get(i)).encode(b);
            } else {
                throw new ExceptionText(222, "Type validation error in DigestAlgorithmIdentifiers.");
            }

        }

        b.setExplicitTag(tag);
        buf.writeRaw(b.toEncodedBytes(), b.isDefinite(), b.getByteCount(), b.hasEndMarker());
    }

    @Override
    public void decode(BerCodec2 buf) throws ExceptionText {
        // Decodes from a duplicate, so the caller's buffer position is not advanced by this
        // method.
        BerCodec2 b = buf.duplicate();

        verifyTag(b);
        // Decoding replaces the whole list, dropping any items added before.
        items = new Vector();

        while (!b.isEof()) {
            ChainedCodec p = new ChainedCodec();
            p.decode(b);
            items.add(p);
        }

        b.skipEndMarker();
    }

}
