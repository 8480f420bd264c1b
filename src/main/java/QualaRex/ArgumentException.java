package QualaRex;

/**
 * Checked exception of the expression evaluator; the position is the 1-based offset in the
 * expression text where evaluation failed (0 when unknown).
 */
public class ArgumentException extends Exception {

    private int position;

    public ArgumentException(int position, String message) {
        super(message);
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
