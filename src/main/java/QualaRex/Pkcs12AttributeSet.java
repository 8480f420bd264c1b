package QualaRex;

class Pkcs12AttributeSet extends AbstractSequence {

/**
 * Default constructor. Uses the tag of a set rather than a sequence.
 */
public Pkcs12AttributeSet() {
    super();
    // Tag 0x31 is the DER tag for a constructed SET; the parent class uses its sequence tag
    // otherwise.
    tag = 0x31;
    }

@Override
public void encode(BerCodec r) throws CodedException {

    BerCodec buf = new BerCodec();

    // We allow PKCS12Attributes in this set.
    for (int i = 0; i < elements.size(); i++) {
        // Any element that is not a Placeholder makes the whole encode fail with code 222, before
        // anything is written to r.
        if (elements.get(i) instanceof Placeholder) {
            ((Placeholder) elements.get(i)).encode(buf);
            }
        else {
            throw new CodedException(222, "Type validation error in PKCS12AttrSet.");
            }
        }
    // The tag is written only after all elements are encoded into buf, and the finished bytes are
    // then copied to r in one write.
    buf.writeTag(tag);
    byte[] value = buf.toBytes();
    r.writeBytes(value);
    }

/**
 * Creates a new element of this set.
 */
@Override
protected BerDecoder2 newAttribute() {
    return new Placeholder();
    }
}
