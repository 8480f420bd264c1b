/*
 * A sequence of EncryptedContentInfo items: encode writes each item into a buffer, wraps it under
 * tag 48 and writes that to the output, and decode reads items until its copy of the input ends.
 */
package QualaRex;

import java.util.Vector;

class SafeBagList extends AsnElement
{
	Vector items=new Vector();

	public SafeBagList()
	{
		// ASN.1 SEQUENCE
		tag=48;
	}

	public void addItem(EncryptedContentInfo o)
	{
		items.add(o);
	}

	@Override
	public void encode(BerCodec2 output) throws ErrorUtil
	{
		BerCodec2 temp=new BerCodec2();
		for (int i=0;i<items.size();i++)
		{
			// items is an untyped Vector, so each element is checked before encoding; a wrong type
			// fails with code 222.
			if (!(items.get(i) instanceof EncryptedContentInfo))
			{
				throw new ErrorUtil(222,"Type validation error in SafeContents.");
			}
			((EncryptedContentInfo)items.get(i)).encode(temp);
		}
		temp.setExplicitTag(this.tag);
		output.writeRaw(temp.toEncodedBytes(),temp.isDefinite(),temp.getByteCount(),temp.hasEndMarker());
	}

	@Override
	public void decode(BerCodec2 input) throws ErrorUtil
	{
		BerCodec2 temp=input.duplicate();
		this.verifyTag(temp);
		// Decoding replaces any items added earlier.
		items=new Vector();
		while (!temp.isEof())
		{
			EncryptedContentInfo b=new EncryptedContentInfo();
			// Each item is decoded without checking its own tag.
			b.setValidateTag(false);
			b.decode(temp);
			items.add(b);
		}
		temp.skipEndMarker();
	}
}
