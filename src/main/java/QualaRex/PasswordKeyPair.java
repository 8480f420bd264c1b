/*
 * Decodes an RSA public key from two length-prefixed byte fields and then loads it with the
 * password.
 */
package QualaRex;

import java.math.BigInteger;

class PasswordKeyPair extends RsaKeyBase {

  public PasswordKeyPair(PacketBuffer buf, String password) {
    try {
      // Signum 1 reads the bytes as an unsigned magnitude, so a leading byte of 0x80 or above
      // still gives a positive modulus.
      this.modulus = new BigInteger(1, buf.readLengthPrefixedBytes());
      this.publicExponent = new BigInteger(1, buf.readLengthPrefixedBytes());
    }
    catch (Exception ex) {
      // Any decode failure is reported as a wrong password, whatever its actual cause.
      throw new AsnException(280, "Error decoding key: password was incorrect.");
    }
    // load runs only after both numbers were read.
    load(password);
  }
}
