package QualaRex;

import java.net.InetAddress;
import java.util.Calendar;

/**
 * License signature helpers: check-byte computation, node id retrieval,
 * runtime key creation and verification, and expiration checks.
 **/
public class LicenseUtil {   
    public static final int VERSIG_OK = 0;
    public static final int VERSIG_TOOSHORT = 1;
    public static final int VERSIG_NOMATCH = 2;
    public static final int VERSIG_TOOLONG = 3;
    public static final int VERSIG_NULLSIG = 4;
    public static final int VERSIG_NOREGKEY = 5;
    public static final int VERSIG_NOKEYVAL = 6;
    public static final int VERSIG_EMPTYVAL = 7;
    public static final int VERSIG_NONODESIG = 8;
    public static final int VERSIG_EXPIRED = 9;
    /**
     * The numbers do not follow declaration order (12 sits between 9 and 10), so compare against
     * the constants, not their positions.
     */
    public static final int VERSIG_PRE_EXPIRED = 12;
    public static final int VERSIG_BADCLASS = 10;
    public static final int VERSIG_WRONGCTL = 11;
    public static final int VERSIG_BADLEN = 17;
    public static final int VERSIG_NORTKEY = 18;
    public static final int VERSIG_NOTRTCLASS = 19;

    public static final int VERSIG_NORTMATCH = 20;
    public static final int VERSIG_NORTLIC = 22;

    public static final int VERSIG_EXPIRING_10X = 23;
    public static final int VERSIG_OK_NOENC = 24;
    public static final int VERSIG_NOT_FREE = 25;
    
    public static final String MESSAGE_NONODESIG = "This system contains a license for {0} that has been installed but not activated.  "
        + "You must run setup in order to activate the license on this system [code: {3} nodeid: {4}].";
    public static final String MESSAGE_EXPIRED = "This system contains a trial license for {0} that "
        + "has expired.  Please visit {1} or email {2} for information on "
        + "purchasing a license or extending your trial [code: {3} nodeid: {4}].";
    public static final String MESSAGE_DEFAULT = "Could not find a valid license for using {0} on "
        + "this system.  To obtain a trial license, please visit {1} or email {2} [code: {3} nodeid: {4}].";
    public static final String MESSAGE_EXPIRED_BETA = "The beta version of {0} used by this application has expired.\n" +
        "Please visit {1} for an updated version.";
    public static final String MESSAGE_READ = "Error reading registry: {0}";
    public static final String MESSAGE_JARPATH = "Could not find a valid license for using {0} on "
        + "this system.  To obtain a trial license, please visit {1} or email {2} [code: {3} nodeid: {4}]." +
        "If you believe you already have a license, please check the following path(s):{5}, {6}.";    
    public static final String MESSAGE_KEY = "You must enter a valid Product Key in order to continue.";
    public static final String MESSAGE_INVALID = "Invalid product key [code: {0} nodeid: {1}].";
    public static final String MESSAGE_INPUT = "Error validating user input: {0}";
    public static final String MESSAGE_HELP = "Contact {0} for further help.";
    public static final String MESSAGE_DOWNLOAD = "Error downloading license: {0}";
    public static final String MESSAGE_GOING = "\r\nPlease try to activate manually by going to:";
    public static final String MESSAGE_VERIFICATION = "License verification failed [code: {0}]. Please try again.";   
    public static final String MESSAGE_JAR = "Could not find {0}.jdbc.{1}.jar.";
    public static final String MESSAGE_CHECK = "The license check failed for the following reason: {0}, code: {1}";
    public static final String MESSAGE_SYSTEM = "Failed to get system version information. [code: {0} nodeid: {1}]";
    public static final String MESSAGE_TRIAL = "This application uses an evaluation version of the {0}. " +
        "You may test it for a period of 30 days as specified in the Licensing Agreement. Further use requires a license. " +
        "For more information, please visit {2}.";
    public static final String MESSAGE_USED = "This license can not be used in a Server Operating System [code: {1} nodeid: {2}]";
    
    public static final String MESSAGE_SUCCESSED = "License installation succeeded.";
    
    
    /**
     * 32 symbols, so each 5-bit value maps to one character. I, L, O and Q are left out, and
     * decodeChar folds them to 1 and 0.
     */
    static byte[] alphabet = {'0','1','2','3','4','5','6','7','8','9','A','B',
                    'C','D','E','F','G','H','J','K','M','N','P','R','S','T',
                    'U','V','W','X','Y','Z'};
    
    /**
     * Creates a String from eB bytes of the given byte[] starting at offset sB
     * @param bArray Byte array to be (re)transformed
     * @param sB Start position within the original byte array
     * @param eB Number of bytes to take
     * @return String
     */
    public static String getString(byte[] bArray, int sB, int eB) 
    {
        return new String(bArray, sB, eB);
    }

    /**
     * Turns a String into a byte array
     * @param b String to be changed
     * @return byte[]
     */
    public static byte[] getBytes(String b) 
    {
        return b.getBytes();
    }
    
    /**
     * Copies len bytes from src to dest
     * @param src Source byte array
     * @param srcPt Source position
     * @param dest Destination byte array
     * @param destPt Destination position to copy
     * @param len Number of positions to copy
     */
    public static void arraycopy(byte[] src, int srcPt, byte[] dest, int destPt, int len)
    {
        System.arraycopy(src, srcPt, dest, destPt, len);
    }

    public static String filter(String sIN) 
    {
        // The appended '\0' is the terminator that stripInvalid needs. Bytes come from the
        // platform default charset.
        byte[] bArray = getBytes(sIN + '\0');

        int max = stripInvalid(bArray, 0);

        return getString(bArray, 0, max);
    }

    public static boolean LIC_CLASS_VALID(byte lclass) 
    {
        switch ((char) lclass) 
    {
            case 'A':
            case 'B':
            case 'C':
            case 'P':
            case 'S':
            case 'T':
            case 'X':
            case 'Y': return true;
            default:  return false;
        }
    }

    public static boolean LIC_CLASS_EXPIRING(byte lclass) 
    {
        return (char) lclass == 'X' || (char) lclass == 'Y';
    }

    public static boolean LIC_CLASS_CPULIMIT(byte lclass) 
    {
        return (char) lclass == 'P';
    }

    // various permutation on the class character

    public static boolean LIC_CLASS_EMBEDDABLE(byte lclass) 
    {
        switch ((char) lclass) 
        {
            case 'A':
            case 'B':
            case 'C': return true;
            default:  return false;
        }
    }

    public static boolean LIC_CLASS_SINGLECONTROL(byte lclass) 
    {
        return (char) lclass == 'C' || (char) lclass == 'T';
    }

    public static boolean LIC_CLASS_NOACTIVATION(byte lclass)  
    {
        return (char) lclass == 'B'; // class B needs no activation
    }

    static void encipher(int[] v, int[] k) {
        int         y = v[0];
        int         z = v[1];
        int         sum = 0;
        final int   delta = 0x9e3779b9;
        int         n = 32;

        while (n-- > 0) {
            sum += delta;
            y += ((z << 4) + k[0]) ^ (z + sum) ^ ((z >>> 5) + k[1]);
            z += ((y << 4) + k[2]) ^ (y + sum) ^ ((y >>> 5) + k[3]);
        }
        v[0] = y;
        v[1] = z;
    }

    static void decipher(int[] v, int[] k) {
        int         y = v[0];
        int         z = v[1];
        int         sum = 0;
        final int   delta = 0x9e3779b9;
        int         n = 32;

        // Decryption starts from the sum the 32 encipher rounds end on: delta << 5 is delta * 32
        // modulo 2^32, and the rounds then run in reverse order.
        sum = delta << 5;
        while (n-- > 0) {
            z -= ((y << 4) + k[2]) ^ (y + sum) ^ ((y >>> 5) + k[3]);
            y -= ((z << 4) + k[0]) ^ (z + sum) ^ ((z >>> 5) + k[1]);
            sum -= delta;
        }
        v[0] = y;
        v[1] = z;
    }

    static int readInt(byte[] b, int s) {

        // Little-endian. For example, bytes 01 02 03 04 read as 0x04030201. writeInt below is its
        // inverse.
        return ((((b[s + 3] & 0xFF) * 256 + (b[s + 2] & 0xFF)) * 256 + (b[s + 1] & 0xFF)) * 256 + (b[s] & 0xFF));
    }

    static void writeInt(int z, byte[] b, int s) {
        b[s++] = (byte) z;
        b[s++] = (byte) ((z >>> 8) & 0xff);
        b[s++] = (byte) ((z >>> 16) & 0xff);
        b[s++] = (byte) ((z >>> 24) & 0xff);
    }

    static void encryptBlock(byte[] b, int offb, byte[] k) {
        int a[] = new int[2];
        int key[] = new int[4];

        for (int I = 0; I < 2; I++) {
            a[I] = readInt(b, offb + I * 4);
        }
        for (int I = 0; I < 4; I++) {
            key[I] = readInt(k, I * 4);
        }

        decipher(a, key);

        for (int I = 0; I < 2; I++) {
            writeInt(a[I], b, offb + I * 4);
        }

    }

    static void decryptBlock(byte[] b, int offb, byte[] k) {
        int a[] = new int[2];
        int key[] = new int[4];

        for (int I = 0; I < 2; I++) {
            a[I] = readInt(b, offb + I * 4);
        }
        for (int I = 0; I < 4; I++) {
            key[I] = readInt(k, offb + I * 4);
        }

        encipher(a, key);

        for (int I = 0; I < 2; I++) {
            writeInt(a[I], b, I * 4);
        }

    }

    // bit (de)compression subroutines.

    static void packBits5(byte bits[], int totalbits) {

        // Runs from the top bit down so the 5-bit groups can be packed in place. Group byte i/5
        // never lies past source byte i/8, and each source bit is read before its byte is
        // rewritten.
        for (int i = totalbits - 1; i >= 0; i--) {
            if ((bits[i / 8] & (1 << (i % 8))) > 0) {
                bits[i / 5] |= (byte) (1 << (i % 5));
            } else {
                bits[i / 5] &= (byte) (~(1 << (i % 5)));
            }
            // When i % 5 == 0 this byte has taken its last bit, so bits 5..7 left over from the
            // source are cleared. Each output byte then holds a value 0..31.
            if ((i % 5) == 0) {
                bits[i / 5] &= 0x1F;
            }
        }
    }

    static void unpackBits5(byte bits[], int totalbits) {

        // Runs upwards for the same reason: the write index i/8 never passes the read index i/5.
        for (int i = 0; i < totalbits; i++) {
            if ((bits[i / 5] & (1 << (i % 5))) > 0) {
                bits[i / 8] |= (byte) (1 << (i % 8));
            } else {
                bits[i / 8] &= (byte) (~(1 << (i % 8)));
            }
        }
    }

    // character encoding/decoding routines

    static byte encodeChar(byte c) {
        // Expects values 0..31, as produced by decodeChar or packBits5.
        return alphabet[c % 32];
    }

    static byte decodeChar(byte c) {

        // upper case this char

        if (c >= 'a' && c <= 'z') {
            c -= 32;
        }

        // fix possible transcription errors

        if (c == 'I') {
            c = '1'; // capital i
        }
        if (c == 'L') {
            c = '1';
        }
        if (c == 'O') {
            c = '0';
        }
        if (c == 'Q') {
            c = '0';
        }

        // look for matching symbol in our character set

        for (byte valid = 0; valid < alphabet.length; valid++) {
            if (c == alphabet[valid]) {
                return valid; // found it... accepted
            }
        }
        return -1; // denied
    }

    static byte toUpperCase(byte c) {
        if (c >= 'a' && c <= 'z') {
            c -= 32;
        }
        return c;
    }

    protected static int stripInvalid(byte[] bArray, int offset) {

        // ok, this gets a trifle complicated because we want to strip
        // invalid characters from the licsig and at the same time
        // try to fix every transcription error that's humanly possible.
        //
        // so, we maintain 2 pointers: one to keep the read point and
        // another one to keep the write point, which is generally 1 or
        // more characters lagging behind it.  the write point is where
        // we write back the cleaned up digit (if it's valid) and the
        // read point is where we read the unmodified one.
        //
        // at the end we check if the write pointer lags behind the read
        // pointer; if it does the space in between belongs to characters
        // that we had to dump.  these freed space are then zeroed out
        // to prevent any old values being carried over.

        int rpoint = offset, wpoint = offset;
        // Needs a 0 byte at or after offset, or the scan runs off the array. Returns the cleaned
        // length. For example, "ab-lo" becomes "AB10" and 4 is returned.
        while (bArray[rpoint] != 0) {
            byte filtered = decodeChar(bArray[rpoint++]);
            if (-1 != filtered) {
                bArray[wpoint++] = encodeChar(filtered);
            } else {
                // Invalid characters are zeroed as they are read. The slack loop below zeroes
                // whatever the write point left behind.
                bArray[rpoint - 1] = 0; // nullify the invalid char
            }
        }
        for (int slack = wpoint; slack < rpoint; slack++) {
            bArray[slack] = 0;
        }
        return wpoint - offset;
    }

    // routines to compress 64-bit binary information into readable
    // character string, and vice versa.

    static byte[] encodeBase32(byte[] abInput, int iOb) {

        // Pads the input with zeros to a multiple of 5 bytes, plus one more zero. abInput must be
        // long enough for that. Each 5 bytes become 8 characters.
        for (; ((iOb % 5) != 0); iOb++) {
            abInput[iOb] = 0;
        }
        abInput[iOb] = 0;
        int iOb32 = ((iOb / 5) * 8);
        byte[] abBase31 = new byte[iOb32 + 1];
        for (int i = 0; i < iOb; i++) {
            abBase31[i] = abInput[i];
        }
        packBits5(abBase31, iOb * 8);
        for (int i = 0; i < iOb32; i++) {
            abBase31[i] = encodeChar((byte) abBase31[i]);
        }
        abBase31[iOb32] = 0;
        return abBase31;
    }

    static int decodeBase32(byte[] abInput) {

        int iOb32 = stripInvalid(abInput, 0);
        // Pads with '0' to whole 8-character groups. Each group decodes to 5 bytes.
        for (; ((iOb32 % 8) != 0); iOb32++) {
            abInput[iOb32] = '0';
        }
        for (int i = 0; i < iOb32; i++) {
            abInput[i] = decodeChar((byte) abInput[i]);
        }
        int iOb = ((iOb32 / 8) * 5);
        unpackBits5(abInput, iOb32 * 5);
        return iOb;
    }

    // Mac calculation.

    protected static void mixDigits(byte[] abAcc, byte bDigA, byte bDigB) {
        for (int i = 0; i < 16; i++) {
            abAcc[i] += (bDigA - '0') + (bDigB - '0');
        }
    }

    /**
     * Chained MAC: each 8-byte block of the cleaned licsig (plus '*' and the cleaned regkey) is
     * XORed into the accumulator, which is then run through the block cipher keyed by the first 16
     * bytes of bNodesig. A licsig with no valid characters yields 14 zero bytes.
     */
    static byte[] computeMac(byte[] bLicsig, byte[] bRegkey, byte[] bNodesig) {
        
        byte[] abLicsig = new byte[301];
        byte[] abAcc = new byte[14];
        // bLicsig must fit in 301 bytes and carry a 0 terminator there, because stripInvalid scans
        // until it finds one.
        arraycopy(bLicsig, 0, abLicsig, 0, bLicsig.length);
        int iOb = stripInvalid(abLicsig, 0);
        if (iOb == 0) { // in case the license signature is without any valid content,
            return abAcc; // return immediately as there is nothing to process
        }
        if (bRegkey != null && bRegkey.length > 0) {
            // The '*' stays as a separator: the strip below starts after it, so it is never
            // removed.
            abLicsig[iOb++] = '*'; // append regkey to licsig (without crashing) if supplied
            int i = 0;
            // Stops one short of the buffer end so the terminator written below always fits.
            for (i = iOb; i < (abLicsig.length - 1); i++) {
                if (i - iOb >= bRegkey.length || bRegkey[i - iOb] == 0) {
                    break; // stop if regkey runs out of space or runs out of characters
                }
                abLicsig[i] = bRegkey[i - iOb];
            }
            abLicsig[i] = 0; // make sure we have a null terminator regardless
            iOb += stripInvalid(abLicsig, iOb); // and finally, strip all invalid characters and adjust length
        }
        // Zero-pads to whole 8-byte blocks. For example, 13 characters become 16, which is two
        // cipher passes.
        for (; ((iOb % 8) != 0); iOb++) {
            abLicsig[iOb] = 0;
        }

        // ok, length assured.  proceed with the actual computation.

        for (int i = 0; i < (iOb / 8); i++) {
            for (int n = 0; n < 8; n++) {
                abAcc[n] ^= abLicsig[i * 8 + n];
            }
            decryptBlock(abAcc, 0, bNodesig);
        }
        return abAcc;
    }

    static byte[] computeCheckBytes(byte[] bLicsig, byte[] bRegkey,
                byte[] bNodesig) {
        
        byte[] abAcc = computeMac(bLicsig, bRegkey, bNodesig);
        // 8 MAC bytes are padded to 10 and become 16 base-32 characters. Only the first 12 are
        // kept as check bytes. abAcc has 14 bytes, so the padding writes at indices 8..10 fit.
        byte[] abBytes = encodeBase32(abAcc, 8);
        abBytes[12] = '\0';
        return abBytes;
    }

    // main checksum routine
    // this gives you the formatted checksum (if the user types in)

    static String computeCheckString(byte[] bLicsig, byte[] bRegkey,
                byte[] bNodesig) {
        
        byte[] abChars = computeCheckBytes(bLicsig, bRegkey, bNodesig);
        
        // Moves characters from the end backwards so none is overwritten before it is moved. For
        // example, ABCDEFGHJKMN becomes ABCD-EFGH-JKMN, 14 characters.
        abChars[13] = abChars[11];
        abChars[12] = abChars[10];
        abChars[11] = abChars[9];
        abChars[10] = abChars[8];
        abChars[9] = '-';
        abChars[8] = abChars[7];
        abChars[7] = abChars[6];
        abChars[6] = abChars[5];
        abChars[5] = abChars[4];
        abChars[4] = '-';

        return getString(abChars, 0, 14);
    }

    /**
     * Compares the given license code against the check bytes computed
     * from the license node and the registration key.
     * @return one of the VERSIG_ codes
     */
    public static int LIC_VERSIG(byte[] LicNode, byte[] RegKey, byte[] LicenseCode, byte[] REGKEY_ULS_STUB)
    {
        // The code is cleaned in this 31-byte buffer, so LicenseCode may hold at most 30 bytes
        // before its terminator.
        byte actual[] = new byte[31];
        int p;
        for (p = 0; p < LicenseCode.length; p++) {
            if (LicenseCode[p] == 0) {
                break;
            }
            actual[p] = LicenseCode[p];
        }
        actual[p] = 0;
        stripInvalid(actual, 0);
        byte expect[] = computeCheckBytes(LicNode, RegKey, REGKEY_ULS_STUB);
        boolean nz = true;
        // Accepts either a short 6-character code or a full 12-character code. Only the first 6
        // are compared when nothing follows them.
        for (int i = 0; i < (actual[6] == 0 ? 6 : 12); i++) {
            if (actual[i] != 0) {
                nz = false;
            }
            if (actual[i] == 0) {
                return VERSIG_TOOSHORT;
            }
            if (actual[i] != expect[i]) {
                return VERSIG_NOMATCH;
            }
        }
        // A 13th character after the compared ones makes the code too long.
        if (actual[12] != 0) {
            return VERSIG_TOOLONG;
        }
        if (nz) {
            return VERSIG_NULLSIG;
        }
        return VERSIG_OK;
    }

    /**
     * The node id depends only on the host name, cut to 15 characters, so renaming the host
     * changes it. If the name lookup fails, it is "00000000".
     */
    public static String LIC_GETNODEID()
    {
    	String host = "";

        try {
            host = InetAddress.getLocalHost().getHostName();
            if (host.length() > 15) {
                host = host.substring(0, 15);
            }
        } catch (Throwable e) {
            return "00000000";
        }
        return LIC_GETNODEID(host);
    }
    
    public static String LIC_GETNODEID(String host) {
        // The host bytes go after the leading 'A' in a 100-byte buffer, so at most 99 bytes fit.
        // The zero bytes that follow serve as the terminator.
        byte[] aInbuf = new byte[100];
        byte[] aHost = getBytes(host);
        arraycopy(aHost, 0, aInbuf, 1, aHost.length);
        aInbuf[0] = 'A';

        byte[] aRegkey = {'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '_', 'K', 'E',
                        'Y', '!'};
        byte[] aSig = computeCheckBytes(aInbuf, new byte[0], aRegkey);
        // now we turn only the first 8 characters into the nodeid
        String nodesig = getString(aSig, 0, 8);
        return nodesig;
    }
    	
    /**
     * Converts the first rawm bytes of the given array, in place, into their
     * hexadecimal representation (two characters per byte).
     * @param hexInput Raw data. The array length must be at least twice rawm.
     * @param rawm Number of raw bytes to convert
     * @return byte[] The same array, now holding the hexadecimal characters.
     */
    public static byte[] LIC_RAW2HEX(byte[] hexInput, int rawm)
    {
        // Hexadecimal digit table
        final byte[] hexindex = {'0','1','2','3','4','5','6','7','8','9',
                                 'A','B','C','D','E','F'};
                                 
    	// Unused output buffer
    	byte[] hex_out = new byte[rawm * 2];
    	byte ch;
    	
    	// Expands in place from the last byte down. Output positions 2n and 2n+1 are never below
    	// n, so unread input is not overwritten.
    	for(int n = rawm - 1; n >= 0; --n)
        {
            ch = hexInput[n];
            hexInput[n * 2 + 1] = hexindex[ch & 0xF];
            ch >>= 4;
            hexInput[2 * n] = hexindex[ch];                        
        }

        return hexInput;
    }
    
    /**
     * Converts "size" hexadecimal characters of the given array, in place, into
     * size / 2 raw bytes written from hexInput[0] upwards (no size checks are made).
     * If any character is not an upper case hex digit, the first "size" bytes
     * are zeroed.
     * @param hexInput byte[] holding the hexadecimal characters
     * @param size Number of hexadecimal characters to convert
     * @return byte[] The same array, now holding the raw values.
     */
    public static byte[] LIC_HEX2RAW(byte[] hexInput, int size)
    {
        // The index of Hexadecimal chars in byte[] form
        final byte[] hexindex = {'0','1','2','3','4','5','6','7','8','9',
                                 'A','B','C','D','E','F'};
        
        // The iterator to translate the hexa "nums"
        int i = 0;
        
        // The byte which will build up each "squeezed" value
        byte temp_byte;
        
        // Let's translate every 2 chars 
        while(i < size / 2)
        {
            // Get the 1st one
            // First char: convert to numeric value cancels out "ascii values"                        
            temp_byte = hexInput[2 * i];
        
            if(temp_byte >= '0' && temp_byte <= '9')
            {
                // The high nibble is written first and the low nibble added below. For example,
                // "1F" gives 0x1F. Lowercase hex digits count as invalid.
                hexInput[i] = (byte)((temp_byte - 48) << 4);
            }
        
            else if(temp_byte >= 'A' && temp_byte <= 'F')
            {
                hexInput[i] = (byte)((temp_byte - 65 + 10) << 4);
            }
        
            else // Anything weird out of bounds
            {
                // Mark every character of the output as 0
                for(int n = 0; n < size; n++)
                {
                    hexInput[n] = 0;
                }
                return hexInput;
            }
        
            // Get the 2nd one
            temp_byte = hexInput[2 * i + 1];
        
            // Second char: convert to numeric value cancels out "ascii values"
            if(temp_byte >= '0' && temp_byte <= '9')
            {
                hexInput[i] += (byte)(temp_byte - 48);                        
            }
        
            else if(temp_byte >= 'A' && temp_byte <= 'F')
            {
                hexInput[i] += (byte)(temp_byte - 65 + 10);
            }
        
        
            // Anything weird out of bounds
            else
            {                        
                for(int n = 0; n < size; n++)
                {
                    hexInput[n] = 0;
                }
                return hexInput;
            };

        
            i++;
        } // while
        
        return hexInput;
    }
    
    /**
     * Builds a runtime key: the license signature, the registration key and the
     * check bytes are laid out in outBuff and converted to hexadecimal.
     * @param outBuff Output data. EXPECTED: at least 129 bytes long
     * @param licSig license signature. Will be cleaned up in place
     * @param macKey registration key (8 characters are used)
     * @param versigKey key used to compute the check bytes
     * @return the hexadecimal runtime key, or outBuff if licSig holds no valid content
     */
	public static byte[] LIC_MAKE_RTKEY(byte[] outBuff, byte[] licSig, byte[] macKey, byte[] versigKey)
    {
        if(outBuff != null)
        {
            outBuff[0] = 0;
        }        
        stripInvalid(licSig, 0);
 
  	       
        // Only an empty licsig after cleaning returns early. outBuff[0] is already 0 then, so
        // callers see an empty key.
        if(licSig[0] == 0)
        {
            return outBuff;
        }

        byte[] aChecks = computeCheckBytes(licSig, macKey, versigKey);
        // Raw layout before the hex conversion: bytes 0..39 hold the licsig, 40..47 the mac key
        // and 50..61 the check bytes. The 64 raw bytes become 128 hex characters plus the
        // terminator at 128.
        int p = 0;
        for(int n = 0; n < 40; n++)
        {
            outBuff[n]= licSig[n];
        }

        for(int n = 40; n < 48; n++)
        {
            outBuff[n] = macKey[n - 40];
        }

        for(int n = 50; n < 62; n++)
        {
            outBuff[n] = aChecks[n - 50];
        }

        byte[] result = LIC_RAW2HEX(outBuff, 64);

        // null terminate the hexadecimal key
        result[128] = 0;
        return result;
    }
    
	/**
	 * Convenience overload that uses the node id of this machine as
	 * registration key.
	 */
	public static byte[] LIC_MAKE_RTKEY(byte[] outBuff, byte[] licSig, byte[] versigKey)
	{
		// Placing this machine's node id at bytes 40..47 is what the class X/Y check in
		// LIC_VERIFY_RTKEY compares against.
		return LIC_MAKE_RTKEY(outBuff, licSig, getBytes(LIC_GETNODEID()),
				versigKey);
	}
    
    /**
     * Verifies a hexadecimal runtime key.
     * @param licSigNorun hexadecimal runtime key, at least 129 bytes long. Converted in place
     * @param macKey key used to compute the check bytes
     * @param ctlFlag control flag expected for class C licenses (0 skips the check)
     * @return one of the VERSIG_ codes
     */
    public static int LIC_VERIFY_RTKEY (byte [] licSigNorun, byte [] macKey, int ctlFlag)
    {
        if (licSigNorun == null)
        {
          return VERSIG_BADLEN;
        }

        if ((licSigNorun.length - 1) < 128)
        {
          return VERSIG_BADLEN;
        }

        /* construct licsig */

        byte[] LicSig = LIC_HEX2RAW (licSigNorun, 128);
        // Terminates the 64 decoded bytes. If any hex character was invalid, HEX2RAW zeroed the
        // buffer, and the check below reports VERSIG_NORTKEY.
        LicSig[64] = 0;

        if (LicSig[0] == 0)
        {
          return VERSIG_NORTKEY;
        }

        /* unpack licsig into the component variables */

        byte[] LicSig2 = new byte[40];
        // Takes bytes 40..48: the 8 key characters plus the gap byte that follows them.
        byte[] RegKey2 = new byte[9];
        // Only 12 of the 16 bytes are filled. The zeros after them give LIC_VERSIG its terminator.
        byte[] CheckBytes = new byte[16];

        for (int n = 0; n < 40; n++)
        {
          LicSig2[n] = LicSig[n];
        }

        for (int n = 40; n < 49; n++)
        {
          RegKey2 [n - 40] = LicSig[n];
        }

        for (int n = 50; n < 62; n++)
        {
          CheckBytes[n - 50] = LicSig[n];
        }

        int verify_t = LIC_VERSIG (LicSig2, RegKey2, CheckBytes, macKey);
        if (verify_t != VERSIG_OK)
        {
          return verify_t;
        }

        // Index 5 of the licsig is the license class character.
        switch ((char) toUpperCase (LicSig[5]))
        {
        case 'Z' : 
          return VERSIG_NOTRTCLASS;

        case 'C' : 
          if (ctlFlag == 0)
          {
            return VERSIG_OK;
          }

          // The control number is the two decimal digits at positions 6 and 7. For example, "07"
          // matches ctlFlag 7.
          if (ctlFlag != ((LicSig[6] - 48) * 10 + LicSig [7] - 48))
          {
            return VERSIG_WRONGCTL;
          }

          return VERSIG_OK;

        case 'X' :
        case 'Y' : 
          byte bNodeID[] = getBytes(LIC_GETNODEID());
          // Binds expiring runtime keys to this host: the stored node id must equal the one
          // computed now.
          for (int i = 0; i < 8; i++)
          {
            if (bNodeID[i] != LicSig[40 + i])
            {
              return VERSIG_NORTMATCH;
            }
          }
          return LIC_CHECK_EXPIRATION(LicSig);
          
        case 'A' :
        case 'B' : 
          byte abChars[] = new byte[41];
          arraycopy(LicSig, 0, abChars, 0, 40);
          abChars[40] = 0;
          int cleanLength = stripInvalid(abChars, 0);
          String checkN1R = getString(abChars, 0, cleanLength);
          // Only a cleaned licsig exactly equal to this string gets VERSIG_OK_NOENC. Any other
          // class A/B key returns VERSIG_OK.
          if (checkN1R.equals("N1RN1R"))
          {
            return VERSIG_OK_NOENC;
          }
          else
          {
            return verify_t;
          }
          
        default : 
          return VERSIG_BADCLASS;
        }
    }

    /**
     * Checks the expiration date of expiring license classes against the
     * current date, allowing the drift encoded in the license.
     * @param LicSig raw license signature. Cleaned up in place
     * @return VERSIG_EXPIRED, VERSIG_PRE_EXPIRED or VERSIG_OK
     */
    public static int LIC_CHECK_EXPIRATION(byte[] LicSig) 
    {

        // Forces a terminator and cleans the signature in place, uppercasing it, before the class
        // and digit positions are read.
        LicSig[LicSig.length - 1] = 0;
        stripInvalid(LicSig, 0);

        // we only do this for expiring classes

        if (LIC_CLASS_EXPIRING(LicSig[5]) || LicSig[5] == 'Z' || LicSig[5] == 'Y')
        {
            // now we check the expiry date, and deny the user if 
            // the date is exceeded with reasonable "drift zone"

            int EXPR_FUDGE = 10 * (LicSig[12] - '0') + (LicSig[13] - '0');
            if (LicSig[5] == 'Y')
            {
                // For example, drift digits "10" allow 100 days either side for class Y.
                EXPR_FUDGE *= 10;    // we give class Y 10 X the drift
            }

            Calendar c = Calendar.getInstance();
            // Approximate day numbers: 365 per year and 30 per month, with the 1-based month
            // matching the license digits. For example, 15 June 2025 is 25*365 + 6*30 + 15 = 9320.
            int siNowDate = (c.get(Calendar.YEAR) - 2000) * 365 + (c.get(Calendar.MONTH) + 1) * 30 + (c.get(Calendar.DATE));

            int siLicsigDate = ((LicSig[10] - '0') * 10 + (LicSig[11] - '0')) * 365 + 
            					((LicSig[6] - '0') * 10 + (LicSig[7] - '0')) * 30 + ((LicSig[8] - '0') * 10 + (LicSig[9] - '0'));

            // now compare
            if (siNowDate > siLicsigDate + EXPR_FUDGE)
            {
                return VERSIG_EXPIRED; // past the end of the drift zone
            }
            else if (siNowDate < siLicsigDate - EXPR_FUDGE)
            {
            	return VERSIG_PRE_EXPIRED; // before the start of the drift zone
            }
        }

        // now then, we read the cpu spec if present

        if (LIC_CLASS_CPULIMIT (LicSig[5]))
        {
        	// this value is not used yet
            int cpu_frac = (LicSig[6] <= '8') ? (LicSig[6] - '0') : 0;          
        }
        
        return VERSIG_OK;
    }
        
    /**
     * Computes the days left before an expiring license (class X, Y or Z) runs
     * out of its drift zone. Other classes return 0.
     * @param LicSig raw license signature. Cleaned up in place
     * @return Days remaining, or 0 if expired, not yet started or not expiring.
     */
    public static int LIC_DAYS_TO_EXPIRATION(byte[] LicSig)
    {
        LicSig[LicSig.length - 1] = 0;
        stripInvalid(LicSig, 0);

        // we only do this for expiring classes

        if (!LIC_CLASS_EXPIRING(LicSig[5]) && LicSig[5] != 'Z' && LicSig[5] != 'Y')
        {
            return 0;
        }

        // now we review the expiry date with its "drift zone"

        int EXPR_FUDGE = 10 * (LicSig[12] - '0') + (LicSig[13] - '0');
        if (LicSig[5] == 'Y')
        {
            EXPR_FUDGE *= 10;    // we give class Y 10 X the drift
        }

        //proceed to "now"
        Calendar c = Calendar.getInstance();
        int siNowDate = (c.get(Calendar.YEAR) - 2000) * 365 + (c.get(Calendar.MONTH) + 1) * 30 + (c.get(Calendar.DATE));

        //proceed to "license"
        int siLicsigDate = ((LicSig[10] - '0') * 10 + (LicSig[11] - '0')) * 365 + 
        					((LicSig[6] - '0') * 10 + (LicSig[7] - '0')) * 30 + ((LicSig[8] - '0') * 10 + (LicSig[9] - '0'));

        // now compare

        if (siNowDate > siLicsigDate + EXPR_FUDGE)
        {
        	//The license has expired
            return 0;
        }
        else if (siNowDate >= siLicsigDate)
        {
            //The drift zone is being used
            return ((siLicsigDate + EXPR_FUDGE) - siNowDate);
        }
        else 
        {
        	//The date is pre-expired
            return 0;
        }
    }
    
    /*Determines whether the license being used is a server bound one or not*/
    public static boolean LIC_IS_SERVER_LICENSE(String origLic)
    {
        String type = LIC_TYPE_OF_LICENSE(origLic);
        // Server licenses are recognised only by the raw type fields "SRRF" and "1SRV".
        return type.equals("SRRF") || type.equals("1SRV");
    }

    /**
     * We define the license type from the license encoded String
     * @param origLic the license key
     * @return "PRO", "STD", "ENT" or "SITE" if recognized, otherwise the raw
     * four character type field (empty if the key is too short)
     */
    public static String LIC_TYPE_OF_LICENSE(String origLic)
    {
    	String type = "";
    	// the 6th (index) char should say where type of license starts
    	int typePos = 6;
    	int KeyLength = origLic.length();
    	// A key with 'S' or 'Z' at index 6 followed by 'U' has its 4-character type field at index
    	// 12 instead of index 6.
    	if (KeyLength > 6 && (origLic.charAt(6) == 'S' || origLic.charAt(6) == 'Z'))
    	{
    	    if (origLic.charAt(7) == 'U')
    	    {
    	        typePos = 12;
    	    }
    	}
    	if (KeyLength >= typePos + 4)
    	{
    		type = origLic.substring(typePos, typePos + 4);
    	}
    	// Matching is by substring, so "XENT" reports "ENT". "S1TE" must match the whole field.
    	if (type.contains("ENT"))
    	{
    		return "ENT";
    	}
    	if (type.contains("STD"))
    	{
    		return "STD";
    	}
    	if (type.contains("PRO") || type.contains("PR0"))
    	{
    		return "PRO";
    	}
    	if (type.equals("S1TE"))
    	{
    		return "SITE";
    	}
    	return type;    	
    }
}
