package QualaRex;

/**
 * Text element written with tag 0x17; on decode, the tag actually read is kept rather than
 * checked.
 */
class TextPacket extends BerDecoder2
{//texts
String text="";

public TextPacket()
{super();
 tag=0x17; //tag number
 setVerifyTag(false); //don't verify tag
}

@Override
public void encode(BerCodec dest) throws ProtocolException2
{//encode parts
 dest.writeRawBytes(StringCodec2.textToBytes(text),tag);
}

@Override
protected void onComplete()
{//decode text from content
 this.text=StringCodec2.bytesToText(content);
 // Keeps the received tag so re-encoding writes back the same tag.
 this.tag=readTag;
}

}
