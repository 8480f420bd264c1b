/*
 * Decodes and encodes a BER object identifier with tag 0x06. After decoding, onComplete turns the
 * base-128 content into a dotted string and stores it in all three string fields, and encode
 * writes back oidString, else oid, else value.
 */
package QualaRex;

class ObjectIdentifier extends BerDecoder2
{

    String oidString;
    /** The identifier set or read under its other names. */
    String oid;
    String value;

    public ObjectIdentifier()
    {
        tag = 0x06;
    }

    @Override
    public void encode(BerCodec blc) throws ProtocolException2
    {
        blc.writeOidString(oidString != null ? oidString : (oid != null ? oid : value), tag);
    }

    @Override
    protected void onComplete()
    {
        oidString = toDottedString(parseSubIds());
        oid = oidString;
        value = oidString;
    }

    // Decodes base-128 subidentifiers; the first one holds the first two arcs (x * 40 + y).
    private int[] parseSubIds() throws ProtocolException2
    {
        int subids[] = new int[255];
        if(contentLength == 0)
            throw new ProtocolException2(446, "Error decoding.");
        int offset = 0;
        // Writing starts at index 1 so that slot 0 is free when the first subidentifier is split
        // into two arcs.
        int outIdx = 1;
        for(int l = contentLength; l > 0;)
        {
            int value = 0;
            int b;
            do
            {
                b = content[offset++] & 0xff;
                // Rejects a value whose top seven bits are already set, since the next seven-bit
                // shift would overflow an int.
                if((value & 0xfe000000) != 0)
                    throw new ProtocolException2(446, "Error decoding: subidentifier too loong.");
                value = (value << 7) + (b & 0x7f);
                l--;
            } while((b & 0x80) != 0);

            if(outIdx == 255)
                throw new ProtocolException2(446, "Error decoding: MaxObjID value (255) has been reached.");
            subids[outIdx++] = value;
        }

        int result[] = new int[outIdx];
        System.arraycopy(subids, 0, result, 0, outIdx);
        // Example: bytes 2A 86 48 give 42, then (6 << 7) + 0x48 = 840, and 42 splits into 1 and 2,
        // so the text is 1.2.840.
        int first = result[1];
        result[0] = first / 40;
        result[1] = first % 40;
        return result;
    }
    
    private static  String toDottedString(int ids[])
    {
        StringBuffer buf = new StringBuffer();
        for(int len = ids.length; len > 0;)
        {
            // The mask prints each subidentifier as an unsigned number.
            buf.append(0xffffffffL & ids[ids.length - len]);
            if(--len > 0)
                buf.append('.');
        }

        return buf.toString();
    }

}
