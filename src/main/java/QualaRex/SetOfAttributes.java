package QualaRex;

import java.util.Vector;

/** Set of attribute values. */
class SetOfAttributes extends AsnElement
{
    Vector          attributes = new Vector();

    public SetOfAttributes()
    {
        this.tag = 49;
    }

    /**
     * Adds an attribute to the set.
     * @param attribute The attribute to add.
     */
    public void addAttribute(AsnElement attribute)
    {
        attributes.add(attribute);
    }

    @Override
    public void encode(BerCodec2 buffer) throws ErrorUtil
    {
        BerCodec2 inner = new BerCodec2();
        for (int i = 0; i < attributes.size(); i++)
        {
            // Elements must be AsnElement, because the Vector is a raw type and addAttribute
            // is not the only way to fill it.
            if (!(attributes.get(i) instanceof AsnElement))
                throw new ErrorUtil(222, "Type validation error in SetOfAttributeValues.");
            ((AsnElement)attributes.get(i)).encode(inner);
        }

        // Wrap in a tag.
        inner.setExplicitTag(tag);
        buffer.writeRaw(inner.toEncodedBytes(), inner.isDefinite(), inner.getByteCount(), inner.hasEndMarker());
    }

    @Override
    public void decode(BerCodec2 buffer) throws ErrorUtil
    {
        // This works on a duplicate, so the outer buffer's cursor does not move here.
        BerCodec2 inner = buffer.duplicate();
        verifyTag(inner);

        // Any attributes already held are thrown away, so decode replaces them and does not add to
        // them.
        attributes = new Vector();
        while (!inner.isEof())
        {
            AsnElement attribute = new AsnElement();
            // Tag checks on elements are turned off because only the outer set tag is verified.
            attribute.setValidateTag(false);
            attribute.decode(inner);
            attributes.add(attribute);
        }

        // Reads past the end marker that an indefinite-length encoding leaves.
        inner.skipEndMarker();
    }
}
