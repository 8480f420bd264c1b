package QualaRex;

import java.math.BigInteger;

/**
 * Holds SRP values decoded from two blobs: the modulus and generator from the public blob, the
 * four remaining values from the private blob.
 */
class SrpKeyParams extends KeyBase {
    public SrpKeyParams(PacketBuffer2 publicBlob, PacketBuffer2 privateBlob, String comment) {
        try {
            this.modulusN = new BigInteger(1, publicBlob.readBlock());
            this.generatorG = new BigInteger(1, publicBlob.readBlock());
            this.clientPublicA = new BigInteger(1, privateBlob.readBlock());
            this.serverPublicB = new BigInteger(1, privateBlob.readBlock());
            this.sharedSecret = new BigInteger(1, privateBlob.readBlock());
            this.privateKeyX = new BigInteger(1, privateBlob.readBlock());
        } catch (Exception ex) {
            throw new EncodingException(280, "Error decoding key: password was incorrect.");
        }

        this.setComment(comment);
    }
}
