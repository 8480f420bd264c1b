/*
 * Wraps fixed SQL text that buildSql emits exactly as it was given.
 */
package QualaRex;

/**
 *
 * @exclude
 */
public class ConstantValue extends SelectStatement2 {

    String text;

    public ConstantValue(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String buildSql(IdentifierQuoter qtr) {
        // The quoter is ignored, so nothing here is quoted.
        return this.text;
    }
}
