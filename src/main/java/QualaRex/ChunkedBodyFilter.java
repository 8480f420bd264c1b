package QualaRex;

//===========================================================================
/**
 * ChunkedBodyFilter implementation.
 *
 * Parses its value in segments. The data is either collected in the content
 * buffer or passed to a DataSink.
 */
class ChunkedBodyFilter extends FixedValueEncoder {
	DataSink source = null;
	int consumed = 0;

	public ChunkedBodyFilter() {
		// Tag 4 is stored here; writeTo ORs 0x20 into it only for empty content.
		tag = 4;
	}

	public ChunkedBodyFilter(DataSink listener) {
		tag = 4;
		source = listener;
		consumed = 0;
	}

	@Override
	public void writeTo(BerCodec out) throws CodedException {
		// Empty content is written as a definite-length header with only the 0x20 bit added to the
		// tag and no body.
		if (content.length == 0) {
			BerCodec header = new BerCodec();
			header.setIndefinite(false);

			header.setTag(tag | 0x20);
			out.write(header.toBytes());
		} else {
			super.writeTo(out);
		}
	}

	@Override
	protected int decodeContent(byte buf[], int iOffset) {

		int iLocOffset = iOffset;

		// In header state, complete blocks are read in a loop until a header is incomplete or the
		// value is finished.
		if (indefinite) {
			// We are in header state

			while (!done) {
				lengthKnown = false;

				// Read the header block
				int iValueOffset = readHeader(buf, iLocOffset);
				indefinite = true;

				if (done) {
					break;
				}

				if (!lengthKnown) {
					lengthKnown = true;
					// An incomplete header returns the offset where it started, so that header is
					// read again when more data arrives.
					return iLocOffset;
				}

				if (done) {
					break;
				}

				// -- At this stage we read a valid data block

				 if ((headerLength > 0) && (iValueOffset + contentLength < buf.length)) {
				 	// Copy it into buffer
				 	if (source != null) {
				 		// Pass it to the listener
				 		source.write(buf, iValueOffset, contentLength);
				 	} else {
				 		// Append it to the end of our buffer
				 		byte old[] = StringCodec2.copy(content);
				 		// Content grows by one copy per block, so many small blocks cost quadratic
				 		// copying.
				 		content = new byte[old.length + contentLength];
				 		System.arraycopy(old, 0, content, 0, old.length);
				 		System.arraycopy(buf, iValueOffset, content, old.length, contentLength);
				 	}
				 	// Move iLocOffset to the next position
				 	iLocOffset = iValueOffset + contentLength;
				 } else {
				 	// The block is not fully in buf. The offset stays before its header so it is
				 	// parsed again later.
				 	return iLocOffset;
				 }
			}

		} else if (lengthKnown) {
			// We are in data consuming state
			if ((iLocOffset + contentLength) <= buf.length) {
				if (source != null) {
					// Pass it to the listener
					source.write(buf, iLocOffset, contentLength);
				} else {
					// With no sink, this replaces content instead of adding to it.
					content = StringCodec2.copyRange(buf, iLocOffset, contentLength);
				}
				iLocOffset = iLocOffset + contentLength;
			} else if (source != null) {
				// We cannot consume the whole data block at once
				// --- Just consume what we can and pass it to the listener
				int iCnt = Math.min(contentLength - consumed, buf.length - iLocOffset);
				source.write(buf, iLocOffset, iCnt);
				iLocOffset += iCnt;
				consumed += iCnt;

				if (consumed < contentLength) {
					// We cannot get more data from the buffer
					return iLocOffset;
				}
			} else {
				return iLocOffset;
			}
		} else {
			// Neither state is active, so nothing is consumed.
			return iLocOffset;
		}

		// Only reached after a complete block has been handled.
		return parseEnd(buf, iLocOffset);
	}

}
