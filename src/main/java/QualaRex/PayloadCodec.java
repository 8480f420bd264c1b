/*
 * Encodes and parses a 0x30-tagged sequence of an ObjectIdentifier, an optional compression
 * element tagged 1, and a checksum field. Whether the compression element is present is decided by
 * isEnabled when encoding and by a flag read from the data when parsing.
 */
package QualaRex;

class PayloadCodec extends BerDecoder2
{
    ObjectIdentifier headerCodec = new ObjectIdentifier();
    BerDecoder2 compression = new BerDecoder2();
    FieldCodecBase checksum = new FieldCodecBase();

    public PayloadCodec()
    {
        this.tag = 0x30;
        this.compression.setTag(1);
    }
    
    @Override
    public void encode(BerCodec buffer) throws CodedException
    {
        BerCodec dataBuffer = new BerCodec();

        headerCodec.encode(dataBuffer);
        if (this.compression.isEnabled())
        {
            this.compression.encode(dataBuffer);
        }
        checksum.encode(dataBuffer);
        
        dataBuffer.writeTag(tag);
        buffer.write(dataBuffer.toBytes());
    }
    
    @Override
    protected int decodeBody(byte[] data, int position)
    {
        position = headerCodec.parse(data, position);
        if (!headerCodec.complete)
            return position;

        // The flag is read once per instance, only after the identifier is complete and when a
        // byte remains at the current position.
        if (!headerProcessed)
        {
            if (position >= data.length)
                return position;

            readHeaderFlag(data, position);
        }
        if (this.compression.isEnabled())
        {
            position = this.compression.parse(data, position);
        }
        position = checksum.parse(data, position);
        if (!checksum.complete)
            return position;

        return parseEnd(data, position);
    }

    private boolean headerProcessed = false;

    private void readHeaderFlag(byte[] data, int position)
    {
        // The position is not advanced, so compression parsing starts at the same byte.
        int i = readUnsigned(data, position);
        if (i == 1)
        {
            compression.setEnabled(true);
        }
        else
        {
            compression.setEnabled(false);
        }

        headerProcessed = true;
    }
}
