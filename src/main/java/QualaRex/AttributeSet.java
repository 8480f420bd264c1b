/*
 * Holds an ordered list of PrivateKeyAttribute values and converts it to and from BER under tag
 * 48. Encoding builds the children in a separate codec and writes them to the parent as one tagged
 * element. Decoding reads untagged attributes until that element ends.
 */
package QualaRex;

import java.util.Vector;

class AttributeSet extends AsnElement
{
    /**
     * This is a raw Vector, so any object can be added; encode rejects entries that are not
     * PrivateKeyAttribute with error 222.
     */
    Vector items=new Vector();
    public AttributeSet()
    {
        tag = 48;
    }

    public void addItem(PrivateKeyAttribute attrs)
    {
         items.add(attrs);
    }

    @Override
    public void encode(BerCodec2 parent) throws ErrorUtil
    {
        BerCodec2 berValue = new BerCodec2();

        for (int i=0; i<items.size(); i++)
            if (items.get(i) instanceof PrivateKeyAttribute)
                (((PrivateKeyAttribute)items.get(i))).encode(berValue);
            else
                throw new ErrorUtil(222,"Type validation error in PrivateKeyAttributes.");

        berValue.setExplicitTag(tag);
        parent.writeRaw(berValue.toEncodedBytes(),berValue.isDefinite(),berValue.getByteCount(),berValue.hasEndMarker());
    }

    @Override
    public void decode(BerCodec2 parent) throws ErrorUtil
    {
        BerCodec2 berValue = parent.duplicate();
        verifyTag(berValue);

        // Decoding replaces any items held before instead of appending to them.
        items = new Vector();
        while (!berValue.isEof())
        {
            PrivateKeyAttribute attrs = new PrivateKeyAttribute();
            // Each child is read without checking a tag of its own.
            attrs.setTagged(false);
            attrs.decode(berValue);
            items.add(attrs);
        }

        // Consumes the end marker that an indefinite-length element carries.
        berValue.skipEndMarker();
    }
}
