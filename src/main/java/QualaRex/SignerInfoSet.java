package QualaRex;

/**
 * A set which is used to encode BerDecoder2 objects.
 */
class SignerInfoSet extends AbstractSequence {

/**
 * Default constructor. Uses the tag of a set rather than a sequence.
 */
public SignerInfoSet() {
    super();
    tag = 0x31;
    }

@Override
public void encode(BerCodec r) throws CodedException {

    BerCodec buf = new BerCodec();

    // We allow only SignerInfos in this set.
    for (int i = 0; i < elements.size(); i++) {
        // Any element that is not a TaggedSequenceCodec makes the whole encode fail with code 222,
        // before anything is written to r.
        if (elements.get(i) instanceof TaggedSequenceCodec) {
            ((TaggedSequenceCodec) elements.get(i)).encode(buf);
            }
        else {
            throw new CodedException(222, "Type validation error in SignerInfos.");
            }
        }
    // The set tag is written after the elements are encoded into buf, and the finished bytes are
    // then copied to r.
    buf.writeTag(tag);
    byte[] value = buf.toBytes();
    r.writeBytes(value);
    }

/**
 * Creates a new element of this set.
 */
@Override
protected BerDecoder2 newAttribute() {
    return new TaggedSequenceCodec();
    }
}
