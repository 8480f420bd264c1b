package QualaRex;

/**
 * Checked exception of the script engine's functions; the code names the function that failed.
 * FunctionException extends it.
 */
public class EngineException extends Exception {

    private String code;

    public EngineException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
