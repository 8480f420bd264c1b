package QualaRex;

/**
 * Processes an 8-byte block in place with three key schedules.
 */
public class WordBlockCipher extends AesCipherSpec4
{    
    /**
     * Encrypts the block: forward pass with ba, inverse pass with bs, forward pass with bt.
     */
    static void encrypt(byte[] b, int[] ba, int[] bs, int[] bt) {
        // Two little-endian 32-bit words are built from bytes 0-3 and 4-7; the block must hold at
        // least 8 bytes.
        int[] a = new int[2];

        for (int x = 0, y = 0; x < 2; x++) {
            int t;
            t = b[y++] & 0xff;
            t |= (b[y++] << 8) & 0xff00;
            t |= (b[y++] << 16) & 0xff0000;
            // Each byte is masked after shifting because Java bytes are signed and would otherwise
            // sign-extend into higher bits.
            t |= (b[y++] << 24) & 0xff000000;
            a[x] = t;
        }

        // The order ba forward, bs inverse, bt forward must stay mirrored exactly by decrypt.
        BlockPermuter.encryptBlock(a, ba);
        BlockPermuter.decryptBlock(a, bs);
        BlockPermuter.encryptBlock(a, bt);

        for (int x = 0, y = 0; x < 2; x++) {
            b[y++] = (byte)a[x];
            b[y++] = (byte)(a[x] >>> 8);
            b[y++] = (byte)(a[x] >>> 16);
            b[y++] = (byte)(a[x] >>> 24);
        }
    }
    
    /**
     * Decrypts the block: the steps of encrypt in reverse order.
     */
    static void decrypt(byte[] b, int[] ba, int[] bs, int[] bt) {
        int[] a = new int[2];
        
        for (int x = 0, y = 0; x < 2; x++) {
            int t;
            t = b[y++] & 0xff;
            t |= (b[y++] << 8) & 0xff00;
            t |= (b[y++] << 16) & 0xff0000;
            t |= (b[y++] << 24) & 0xff000000;
            a[x] = t;
        }
        
        // Undoes encrypt by running its steps backwards with each direction swapped.
        BlockPermuter.decryptBlock(a, bt);
        BlockPermuter.encryptBlock(a, bs);
        BlockPermuter.decryptBlock(a, ba);
        
        // Writes the words back in the same little-endian order so the block is modified in place.
        for (int x = 0, y = 0; x < 2; x++) {
            b[y++] = (byte)a[x];
            b[y++] = (byte)(a[x] >>> 8);
            b[y++] = (byte)(a[x] >>> 16);
            b[y++] = (byte)(a[x] >>> 24);
        }
    }
}
