/*
 * Decodes one BER element from a byte array in resumable steps. decodeFrom parses the header once
 * through decodeHeader, optionally checks the tag, and then hands the rest to decodeContent, which
 * subclasses override for constructed types. Progress is kept in the fields, so a call that runs
 * out of bytes returns an offset and a later call with more data continues from there.
 */
package QualaRex;

class BerDecoder {
    int tag = 5;
    byte[] content = new byte[0];
    boolean verifyTag = true;
    boolean definiteLength = true;

    /**
     * Header length in bytes, for example 4 for 82 01 00; it is set only on the definite-length
     * path.
     */
    int tagLength = 0;
    int readTag = 0;
    int contentLength = 0;
    boolean indefinite = false;
    boolean lengthParsed = false;
    boolean complete = false;

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setVerifyTag(boolean verifyTag) {
        this.verifyTag = verifyTag;
    }


    public void setDefiniteLength(boolean definiteLength) {
        this.definiteLength = definiteLength;
    }

    public boolean isDefiniteLength() {
        return definiteLength;
    }

    public void encode(BerCodec enc) throws EncodingException {
        enc.writeRawBytes(content, tag);
    }

    /**
     * Strict form of decodeFrom starting at offset 0: input that ends before the element is
     * complete fails with 447 instead of returning a partial offset.
     */
    public void decode(byte[] data) throws EncodingException {
        decodeFrom(data, 0);
        if (!complete) {
            throw new EncodingException(447, "No more data.");
        }
    }

    public int decodeFrom(byte[] data, int offset) throws EncodingException {
        // Parse at least the header from the BER-encoded stream.
        if (complete) {
            return offset;
        } else if (!lengthParsed) {
            offset = decodeHeader(data, offset);

            if (!lengthParsed) {
                return offset;
            } else if (!indefinite && contentLength == 0) {
                if (verifyTag) {
                    checkTagMatch();
                }
                complete = true;
                return offset;
            } else if (verifyTag) {
                // We need the content type to match what we expect.
                checkTagMatch();
            }
        }
        // Now we either have parsed the header or we have one complete element.
        offset = decodeContent(data, offset);
        if (complete) {
            onComplete();
        }

        return offset;
    }

    public int decodeHeader(byte[] data, int offset) {
        int hdrLen = 1;
        // Fewer than two bytes cannot hold both tag and length, so nothing is consumed and
        // lengthParsed stays false for a retry.
        if (data.length - offset < 2) {
            return offset;
        }

        readTag = readByte(data, offset++);

        // Long-Form ID Octets
        if ((readTag & 31) == 31) {
            throw new EncodingException(305, "Unsupported version.");
        }

        int len = readByte(data, offset++);
        hdrLen++;

        // A tag and a length that are both zero, ignoring bit 0x20, form an end-of-contents pair
        // (00 00), which counts as complete.
        complete = ((readTag & ~32) == 0 && (len & ~32) == 0);
        if (complete) {
            return offset;
        } else if ((len & 128) > 0) {
            // Long form: the low seven bits give how many length bytes follow; zero means
            // indefinite length, and more than four would not fit an int.
            len = (byte)(len & 127);
            indefinite = (len == 0);

            if (indefinite) {
                lengthParsed = true;
                return offset;
            } else if (len > 4) {
                throw new EncodingException(446, "Error decoding.");
            } else {
                contentLength = 0;

                if (offset + len > data.length) {
                    // The length bytes have not all arrived, so the offset rewinds to the tag and
                    // the next call rereads the whole header.
                    return offset - 2;
                }

                for (int x = 0; x < len; x++) {
                    // Length bytes are big-endian, so 82 01 00 gives contentLength 256 and hdrLen
                    // 4.
                    contentLength = (contentLength << 8) | readByte(data, offset++);
                    hdrLen++;
                }
            }
        } else {
            contentLength = len;
        }

        lengthParsed = true;
        tagLength = hdrLen;

        return offset;
    }

    protected int readByte(byte[] data, int offset) {
        return (data[offset] & 255);
    }

    public byte[] getContent() {
        return toTree().bytes;
    }

    public ByteRange toTree() throws EncodingException {
        BerCodec enc = new BerCodec();
        encode(enc);
        return enc.encodeResult();
    }

    protected void checkTagMatch() throws EncodingException {
        // Bit 0x20 (constructed) is masked off, so 0x30 and 0x10 match; the message still shows
        // the unmasked values.
        int rtag = (readTag & ~32);
        int ctag = (tag & ~32);

        if (rtag != ctag) {
            throw new EncodingException(222,
                "ASN type mismatch. Expected: " + tag + " Found: " + readTag);
        }
    }

    public void adoptTag() {
        tag = readTag;
    }

    public int skipEndOfContents(byte[] data, int offset) {
        if (indefinite) {
            // With fewer than two bytes left, complete is not set, so the end marker is checked
            // again once more data arrives.
            if (offset + 1 >= data.length) {
                return offset;
            } else if (readByte(data, offset) == 0 &&
                       readByte(data, offset + 1) == 0) {
                offset = (offset + 2);
            } else {
                throw new EncodingException(446, "Error decoding.");
            }
        }

        complete = true;
        return offset;
    }

    /**
     * Hook that decodeFrom runs after decodeContent finishes the element; subclasses override it.
     */
    protected void onComplete() {
        // Do nothing
    }


    protected int decodeContent(byte[] data, int offset) {
        // The base class just assumes a primitive datatype.
        if (indefinite) {
            // We should not get indefinite-length encodings for primitive types.
            throw new EncodingException(702, "Not implemented.");
        } else if (lengthParsed && (offset + contentLength <= data.length)) {
            content = BinaryCodec.copyRange(data, offset, contentLength);
            int cOffset = offset;
            cOffset += contentLength;
            complete = true;
            return skipEndOfContents(data, cOffset);
        } else {
            return offset;
        }
    }


}
