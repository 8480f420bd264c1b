/*
 * Derives key bytes from a password and a salt by repeated HmacSha1, following the PBKDF2 pattern.
 * deriveKey splits the requested length into 20-byte blocks and asks computeBlock for each one.
 * computeBlock chains iterations HMACs and XORs every output into the block result. Password, salt
 * and iterations must be set, through the constructor or the setters, before deriveKey is called.
 */
package QualaRex;

/**
 * Описание: генератор ключей по паролю, основанный на HMAC
 */
public class Pbkdf2Generator
{
    byte password[] = null;
    byte salt[] = null;
    int iterations = 0;

    /**
     * Конструктор - создать генератор ключей по паролю
     */
    public Pbkdf2Generator()
    {
    }

    /**
     * Конструктор - создать генератор ключей по паролю
     */
    public Pbkdf2Generator(byte password[], byte salt[], int iterations)
    {
        this.password = password;
        this.salt = salt;
        this.iterations = iterations;
    }

    /**
     * Установить пароль
     */
    public void setPassword(byte password[])
    {
        this.password = password;
    }

    /**
     * Установить соль
     */
    public void setSalt(byte salt[])
    {
        this.salt = salt;
    }

    /**
     * Установить число итераций
     */
    public void setIterations(int iterations)
    {
        this.iterations = iterations;
    }


    /**
     * Процедура выравнивания на границу блока
     *
     * @return zero-padded key if necessary
     */
    private byte[] padToBlockSize(byte[] key)
    {
        // Copies at most 64 bytes; shorter keys are filled out with trailing zeros.
        byte[] paddedKey = new byte[64];
        if (key.length <= 64)
            System.arraycopy(key, 0, paddedKey, 0, key.length);
        else
            System.arraycopy(key, 0, paddedKey, 0, 64);
        return paddedKey;
    }

    /**
     * Вычислить HMAC по ключу
     */
    private byte[] hmac(byte[] key, byte[] data) throws AlgorithmException
    {
        // A new HmacSha1 is created for each call, keyed with the given key.
        HmacSha1 sha = new HmacSha1(key);
        return sha.digest(data);
    }


    /**
     * Вычислить блок
     */
    private byte[] computeBlock(byte[] key, byte[] salt, int counter)
            throws AlgorithmException
    {
        byte[] block = new byte[salt.length + 4]; // salt + counter
        System.arraycopy(salt, 0, block, 0, salt.length);
        // Only the low 8 bits of the counter go into the last of the four counter bytes; the other
        // three stay zero.
        block[salt.length + 3] = (byte) counter; // append counter
        byte result[] = new byte[20];
        // With iterations at 0 the loop never runs and the block is 20 zero bytes.
        for(int i = 1; i <= iterations; i++)
        {
            block = hmac(key, block);
            for (int j = 0; j < block.length; j++)
                result[j] ^= block[j];
        }
        return result;
    }

    public byte[] deriveKey(int byteCount) throws AlgorithmException
    {
        int hLen = 20;
        // l is the block count and r is the number of bytes taken from the last block; for 32
        // bytes, l = 2 and r = 12, so block two fills result[20..31].
        int l = 1 + (byteCount - 1) / hLen;
        int r = hLen - (hLen * l - byteCount);
        byte[] result = new byte[byteCount];
        byte[] block = new byte[hLen];
        for(int i = 0; i < l; i++)
        {
            block = computeBlock(password, salt, i + 1);
            int len = hLen;
            if (i + 1 == l)
                len = r;
            System.arraycopy(block, 0, result, 20 * i, len);
        }
        return result;
    }
}
