/*
 * Carries an integer error code with the message and keeps its own copy for getErrorCode.
 * mapErrorCode folds codes into a byte.
 */
package QualaRex;

class ProtocolException3 extends ProtocolException {
    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_10 = 10;
    public static final int CODE_11 = 11;
    public static final int CODE_13 = 13;
    public static final int CODE_14 = 14;
    public static final int CODE_15 = 15;
    public static final int CODE_16 = 16;
    public static final int CODE_17 = 17;
    public static final int CODE_19 = 19;
    public static final int CODE_20 = 20;

    private int errorCode;

    public ProtocolException3(int errorCode, String message) {
        super(errorCode, message);

        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Codes 1 and 2 both give 16 and code 3 gives 14. Code 0 and every other value give 20, so 4
     * and 19 each give 20.
     */
    public static byte mapErrorCode(int errorCode) {
        switch (errorCode) {
            case CODE_0: return (byte)CODE_20;
            case CODE_1: return (byte)CODE_16;
            case CODE_2: return (byte)CODE_16;
            case CODE_3: return (byte)CODE_14;
            default: return (byte)CODE_20;
        }
    }
}
