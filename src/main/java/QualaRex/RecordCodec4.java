package QualaRex;

/**
 * A SEQUENCE (tag 0x30) of three values, encoded and decoded in order.
 */
class RecordCodec4 extends AsnElement
{
	AsnElement headerField;

	AsnElement bodyField;

	AsnElement trailerField;

	/**
	 * Creates a <code>RecordCodec4</code> object.
	 */
	public RecordCodec4()
	{
		super();
		headerField = new AsnElement();
		bodyField = new AsnElement();
		trailerField = new AsnElement();
		this.tag = 0x30;
	}

	/**
	 * Encodes the three values into <code>content</code>.
	 *
	 * @param content The buffer that receives the encoding.
	 * @exception ExceptionText If encoding fails.
	 */
	@Override
	public void encode(BerCodec2 content) throws ExceptionText
	{
		// The three fields are encoded into a separate buffer, which is then written out whole
		// under tag 0x30 with its byte count.
		BerCodec2 buf = new BerCodec2();
		headerField.encode(buf);
		bodyField.encode(buf);
		trailerField.encode(buf);

		buf.setExplicitTag(tag);
		content.writeRaw(buf.toEncodedBytes(),
			buf.isDefinite(),
			buf.getByteCount(),
			buf.hasEndMarker());
	}

	/**
	 * Decodes the three values from <code>content</code>.
	 *
	 * @exception ExceptionText If <code>content</code> is malformed.
	 */
	@Override
	public void decode(BerCodec2 content) throws ExceptionText
	{
		BerCodec2 buf = content.duplicate();
		verifyTag(buf);

		// The fields must be decoded in the same order encode writes them.
		headerField.decode(buf);
		bodyField.decode(buf);
		trailerField.decode(buf);
		buf.skipEndMarker();
	}
}
