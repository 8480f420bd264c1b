package QualaRex;

import java.math.BigInteger;

/**
 * Holds an ssh-rsa key decoded from two PuTTY blobs: the public exponent and modulus from the
 * public blob, then d, p, q and the CRT coefficient from the private blob.
 */
class SrpKeyParams extends KeyBase {
    public SrpKeyParams(PacketBuffer2 publicBlob, PacketBuffer2 privateBlob, String comment) {
        try {
            this.publicExponent = new BigInteger(1, publicBlob.readBlock());
            this.modulus = new BigInteger(1, publicBlob.readBlock());
            this.privateExponent = new BigInteger(1, privateBlob.readBlock());
            this.prime1 = new BigInteger(1, privateBlob.readBlock());
            this.prime2 = new BigInteger(1, privateBlob.readBlock());
            this.coefficient = new BigInteger(1, privateBlob.readBlock());
        } catch (Exception ex) {
            throw new EncodingException(280, "Error decoding key: password was incorrect.");
        }

        this.setPassword(comment);
    }
}
