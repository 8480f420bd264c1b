/*
 * XORs data in place with keystream bytes, drawing a fresh mask of data.length bytes on each call;
 * applyKeystream simply delegates to it.
 */
package QualaRex;

public class XorCipher2 extends XorCipherBase {

    static void xorWithKeystream(byte[] data, KeystreamGenerator keystream) {
        byte[] mask = new byte[data.length];
        keystream.nextBytes(mask);
        for (int i = 0; i < data.length; i++)
            data[i] ^= mask[i];
    }

    static void applyKeystream(byte[] data, KeystreamGenerator keystream) {
        xorWithKeystream(data, keystream);
    }
}
