/*
 * Static Triple DES helpers in CBC mode with PKCS5 padding. Each call builds its own Cipher from
 * the given key and IV, so nothing is kept between calls. encrypt and decrypt work on whole
 * arrays. The stream methods pass input through the cipher in 1 MiB chunks, and encryptStream also
 * feeds the plaintext to optional digest objects.
 */
package QualaRex;

import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TripleDesCrypto {

    public static byte[] encrypt(byte[] buffer, byte[] key, byte[] iv) throws Exception {
        SecretKeySpec spec = new SecretKeySpec(key, "DESede");
        Cipher des = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        // Under JCE rules the IV must be 8 bytes to match the block size, and init fails on a key
        // the provider rejects for DESede.
        des.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(iv));
        return des.doFinal(buffer);
    }

    public static byte[] decrypt(byte[] in, byte[] key, byte[] iv) throws Exception {
        SecretKeySpec spec = new SecretKeySpec(key, "DESede");
        Cipher des = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        des.init(Cipher.DECRYPT_MODE, spec, new IvParameterSpec(iv));
        return des.doFinal(in);
    }

    /**
     * Reads from encryptedStream and writes ciphertext to plainStream. The buffer argument is
     * encrypted first, ahead of the stream's bytes.
     */
    public static void encryptStream(byte[] buffer, InputStream encryptedStream, OutputStream plainStream, byte[] key, byte[] iv, MessageDigestBase[] digestors

    ) throws Exception {
        SecretKeySpec spec = new SecretKeySpec(key, "DESede");
        Cipher des = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        des.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(iv));
        int blockSize = des.getBlockSize();

        // Each non-null digestor is reset and given the initial buffer first, in the same order
        // bytes reach the cipher.
        for (int i = 0; i < digestors.length; i++)
            if (digestors[i] != null) {
                digestors[i].reset();
                digestors[i].digestInto(buffer, 0, buffer.length, buffer, 0);
            }


        plainStream.write(des.update(buffer));
        buffer = new byte[1048576];
        int bytesIn = 0;

        // The loop ends when read returns 0 or -1; only the bytesIn bytes read go to the digestors
        // and the cipher.
        while ((bytesIn = encryptedStream.read(buffer)) > 0) {
            for (int i = 0; i < digestors.length; i++)
                if (digestors[i] != null)
                    digestors[i].digestInto(buffer, 0, bytesIn, buffer, 0);

            plainStream.write(des.update(buffer, 0, bytesIn));
        }

        // After the last chunk, every non-null digestor gets a zero-length update call.
        for (int i = 0; i < digestors.length; i++)
            if (digestors[i] != null)
                digestors[i].updateAndGetDigest(buffer, 0, 0);

        // doFinal adds the padding, so output is the total input rounded up to the next multiple
        // of 8 with at least one pad byte; 16 input bytes give 24.
        plainStream.write(des.doFinal());
    }

    public static void decryptStream(InputStream encryptedStream, OutputStream plainStream, byte[] key, byte[] iv

    ) throws Exception {
        SecretKeySpec raw = new SecretKeySpec(key, "DESede");
        Cipher des = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        des.init(Cipher.DECRYPT_MODE, raw, new IvParameterSpec(iv));
        byte[] buff = new byte[1048576];
        int bytesIn = 0;

        while ((bytesIn = encryptedStream.read(buff)) > 0)
            plainStream.write(des.update(buff, 0, bytesIn));

        // doFinal checks and strips the padding, throwing if the final block's padding is
        // malformed.
        plainStream.write(des.doFinal());
    }

    public static int getBlockSize(byte[] key, byte[] iv) throws Exception {
        SecretKeySpec raw = new SecretKeySpec(key, "DESede");
        Cipher des = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        des.init(Cipher.ENCRYPT_MODE, raw, new IvParameterSpec(iv));
        // For DESede this is 8; init runs first, so key and IV are validated as well.
        return des.getBlockSize();
    }
}
