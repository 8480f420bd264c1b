/*
 * Decodes and re-encodes a DER SEQUENCE (tag 48) holding an object identifier, an explicit [0]
 * block whose decoder is picked by that identifier, and an optional trailing SET (tag 0x31).
 * parseContent fills the three member fields in that order, and encode writes them back in the
 * same order inside the outer wrapper.
 */
package QualaRex;

class ContentInfoParser extends BerDecoder2
{
    public ContentInfoParser()
    {
        super();
        // 48 decimal is 0x30, the universal SEQUENCE tag.
        expectedTag = 48;
    }

    @Override
    public void encode(BerCodec out) throws CodedException2
    {
        //output all objects, one at a time:
        BerCodec oContent = new BerCodec();
        oidReader.encode(oContent);
        sequence.encode(oContent);
        if(optionalFlag.isPresent())
        {
            // Forces the SET tag 0x31 before writing, the same byte checkFlag requires on input.
            optionalFlag.setTag(0x31);
            optionalFlag.encode(oContent);
        }
        //push the wrapper tag:
        oContent.wrap(expectedTag);
        //and push this in the parent buffer:
        out.write(oContent.toByteArray());
    }

    KeyStoreCertStoreAdapter oidReader = new KeyStoreCertStoreAdapter();
    ConstructedBlock sequence = new ConstructedBlock(0xA0);
    DerSet optionalFlag = new DerSet();
    /**
     * Once checkFlag has run, later parses on this instance skip the check and reuse the earlier
     * presence result.
     */
    private boolean typeChecked = false;

    @Override
    protected int parseContent(byte[] input, int ofs)
    {
        Object parkingContent = null;
        ofs = oidReader.parse(input, ofs);
        if(!oidReader.valid)
        {
            return ofs;
        }

        if(oidReader.oid.equals("1.2.840.113549.1.12.10.1.2"))
        {
            ofs = sequence.parseWith(input, ofs, new EmptyCustomizer());
            if(!sequence.valid)
            {
                return ofs;
            }
        }
        else if (oidReader.oid.equals("1.2.840.113549.1.12.10.1.3"))
        {
            ofs = sequence.parseWith(input, ofs, new CertBagDecoder());//Type 3
            if(!sequence.valid)
            {
                return ofs;
            }
        }
        else
        {
            // Any other identifier aborts the whole parse with code 224 instead of marking the
            // object invalid.
            throw new CodedException2(224, "Unrecognized Content-Type object identifier " + oidReader.oid);
        }

        // The optional SET is looked for only when bytes remain after the [0] block.
        if(ofs < input.length)
        {
            if(!typeChecked)
            {
                checkFlag(input, ofs);
            }
            //only if the flag byte was seen:
            if(optionalFlag.isPresent())
            {
                ofs = optionalFlag.parse(input, ofs);
            }
        }
        return parseEnd(input, ofs);
    }
    
    private void checkFlag(byte[] input, int ofs)
    {
        // Peeks at the next byte without moving ofs, so the SET's parse still starts at its tag.
        if(readUnsigned(input, ofs) == 0x31)
        {
            optionalFlag.setPresent(true);
        }else{
            optionalFlag.setPresent(false);
        }
        typeChecked = true;
    }
}
