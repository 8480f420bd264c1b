/*
 * Decodes DSA key data from BER into p, q, g and y, then calls buildKeys to create the key
 * objects. The parameters come from the first element, optionally unwrapped from an OID-prefixed
 * form, and y comes from the next element, optionally unwrapped from a bit string.
 */
package QualaRex;

import java.math.BigInteger;

class DsaKeyParser
    extends KeyLoader
{
    DsaKeyParser(byte[] data,String password)
    {
        try
        {
            BerCodec obj=new BerCodec(data);
            BerCodec asn=obj;
            byte[] temp=null;
            try
            {
                asn.compactToContent();
                temp=asn.readBytes();
            }
            catch (Exception ex)
            {
                throw new EncodingException(280,"Error decoding key: password was incorrect.");
            }
            // Tag bit 16 set is taken as a wrapped form: the OID is read past and the parameters
            // come from the next nested element.
            if ((asn.getTagByte()&16)==16)
            {
                /* possible pkcs8, skip oid */
                asn=new BerCodec(temp);
                asn.readOid();
                asn=new BerCodec(asn.readBytes());
                temp=asn.readBytes();
            }
            // Bit 2 must be set on the element holding p; q and g are then read from the same
            // element in order.
            if ((asn.getTagByte()&2)!=2)
            {
                throw new EncodingException(280,"Unknown ASN.1 format for DSA key.");
            }
            this.p=new BigInteger(1,temp);
            this.q=new BigInteger(1,asn.readBytes());
            this.g=new BigInteger(1,asn.readBytes());
            temp=obj.readBytes();
            // When both low tag bits are set, the first content byte is skipped as the bit-string
            // unused-bits count before y is read.
            if (((obj.getTagByte()&3)==3))
            {
                /* bit string wrapper, skip the unused-bits byte */
                byte unused=temp[0];
                obj=new BerCodec(StringCodec2.copyRange(temp,1,temp.length-1));
                temp=obj.readBytes();
            }
            if ((obj.getTagByte()&2)!=2)
            {
                throw new EncodingException(280,"Unknown ASN.1 format for DSA key.");
            }
            this.publicY=new BigInteger(1,temp);
        }
        catch (Exception ex)
        {
            // The outer catch replaces every decoding error, including the format errors above,
            // with this one message.
            throw new EncodingException(280,"Error decoding key: password was incorrect.");
        }
        // The password string is handed to buildKeys, which uses its argument as the KeyFactory
        // provider.
        buildKeys(password);
    }
}
