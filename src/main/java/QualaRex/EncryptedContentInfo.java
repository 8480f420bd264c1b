/*
 * Encodes and decodes a sequence of an identifier element, a content element and an optional set
 * of tag 49. Decoding chooses the content's parser from the identifier's value and records whether
 * the set is present; encode later reads that flag to decide whether to write the set.
 */
package QualaRex;

class EncryptedContentInfo extends AsnElement {

    DnSetItem algorithm = new DnSetItem();
    EncryptedContent encryptedContent = new EncryptedContent(160);
    AttributeValueSet implicitTag = new AttributeValueSet();

    public EncryptedContentInfo() {
        tag = 48;
    }

    // SEQUENCE of a type identifier, its content and an optional SET.
    @Override
    public void encode(BerCodec2 berCodec) throws ErrorUtil {
        BerCodec2 bcLocal = new BerCodec2();
        algorithm.encode (bcLocal);
        encryptedContent.encode (bcLocal);
        if (implicitTag.isPresent()) {
            // The set's tag is forced to 49 just before writing, which is the tag decode looks
            // for.
            implicitTag.setTag(49);
            implicitTag.encode(bcLocal);
        }
        bcLocal.setExplicitTag(tag);
        berCodec.writeRaw (bcLocal.toEncodedBytes(), bcLocal.isDefinite(), bcLocal.getByteCount(), bcLocal.hasEndMarker());
    }

    @Override
    public void decode(BerCodec2 berCodec) throws ErrorUtil {

        BerCodec2 codecLocal = berCodec.duplicate();
        verifyTag(codecLocal);
        algorithm.decode(codecLocal);

        // An unknown identifier is held here instead of being thrown at once, so the optional set
        // and the end marker are still read from the local codec before the error is raised; the
        // content is then left undecoded.
        ErrorUtil exContentType = null;
        if (algorithm.value.equals("1.2.840.113549.1.12.10.1.2")) {
            encryptedContent.decodeAs(codecLocal, new SqlBaseStatement());
        }
        else if (algorithm.value.equals("1.2.840.113549.1.12.10.1.3")) {
            encryptedContent.decodeAs(codecLocal, new PkcsContentInfo());
        }
        else {
            exContentType = new ErrorUtil (224, "Unrecognized Content-Type object identifier " + algorithm.value);
        }

        if (codecLocal.peekOrNegative() == 49) {
            implicitTag.setPresent(true);
            implicitTag.decode(codecLocal);
        }
        else {
            implicitTag.setPresent(false);
        }

        codecLocal.skipEndMarker();

        if (exContentType != null)
            throw exContentType;
    }
}
