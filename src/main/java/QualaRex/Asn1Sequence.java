/*
 * Encodes and decodes a BER sequence with tag 48 that holds an integer field and then a
 * fixed-value field, in the same order both ways.
 */
package QualaRex;

class Asn1Sequence extends BerDecoder2	{
	Asn1Integer2 integerField = new Asn1Integer2();
	FixedValueEncoder oidField = new FixedValueEncoder();

	public Asn1Sequence() {
		tag = 48;
	}

	@Override
	public void encode(BerCodec p_dest) throws CodedException {
		BerCodec tempDest = new BerCodec();

		integerField.encode(tempDest);
		oidField.encode(tempDest);
		tempDest.wrapWithTag(tag);

		p_dest.write(tempDest.toByteArray());
	}

	@Override
	protected int decodeContent(byte[] p_data, int p_pos) {
		int startPos = integerField.read(p_data, p_pos);
		// If a field is incomplete, decoding stops at the position reached and does not read the
		// next field.
		if (! integerField.complete) return startPos;

		startPos = oidField.read(p_data, startPos);
		if (! oidField.complete) return startPos;

		return finishDecode(p_data, startPos);
	}
}
