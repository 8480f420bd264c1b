package QualaRex;

/**
 * Sequence (tag 0x30) of a header followed by a body whose own tag is not validated.
 */
class MessageCodec extends AsnElement
{
StringAttribute header=new StringAttribute();
AsnElement body=new AsnElement();

public MessageCodec()
{super();
 tag=0x30; //set tag
 body.setValidateTag(false); //skip body tag validation
}

@Override
public void encode(BerCodec2 dest) throws ExceptionText
{BerCodec2 contents=new BerCodec2();
 header.encode(contents); //write contents
 body.encode(contents); //write contents
 // The sequence tag is set after both parts are written, so the length covers header and body.
 contents.setSequenceTag(); //write seq tag out
 dest.writeRaw(contents.toEncodedBytes(),contents.isDefinite(),contents.getByteCount(),contents.hasEndMarker());
}

@Override
public void decode(BerCodec2 content) throws ExceptionText
{BerCodec2 contents=content.duplicate(); //duplicate contents
 verifyTag(contents); //verify sequence tag
 header.decode(contents); //header goes first
 body.decode(contents); //process payload
 // Body tag is read after the body decode, then any indefinite-length end marker is skipped.
 body.readTag(contents); //read tag out
 contents.skipEndMarker(); //skip end marker
}

}
