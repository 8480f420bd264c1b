package QualaRex;

class RoundKeyCipher extends BlockCipherMode4 {
    private int[] roundKeyA = new int[32];
    private int[] roundKeyB = new int[32];
    private int[] roundKeyC = new int[32];

    RoundKeyCipher(byte[] key, byte[] data, int offset, int length) {
        super(data, 8, 8, offset, length);

        KeyUtils.expandKey(key, 0, roundKeyA);
        KeyUtils.expandKey(key, 8, roundKeyB);
        if (key.length == 24) {
            roundKeyC = new int[32];
            KeyUtils.expandKey(key, 16, roundKeyC);
        } else {
            roundKeyC = roundKeyA;
        }

        keyInitialized = true;
        cipherInitialized = true;
    }

    @Override
    protected void processBlock() throws Exception {
        BlockCipherHelper.encryptBlock(block, roundKeyA, roundKeyB, roundKeyC);
    }
}
